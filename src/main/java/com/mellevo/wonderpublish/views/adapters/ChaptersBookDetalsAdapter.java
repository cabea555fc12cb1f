package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;

import java.util.List;

/**
 * Shows a numbered list of chapter names; clicks are reported through ItemClickListener by adapter
 * position.
 */
public class ChaptersBookDetalsAdapter extends RecyclerView.Adapter<ChaptersBookDetalsAdapter.ViewHolder> {

    /**
     * The caller's list is kept, not copied, so changes to it show only after the caller notifies
     * the adapter.
     */
    private final List<String> mData;
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;


    // data is passed into the constructor
    public ChaptersBookDetalsAdapter(Context context, List<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ChaptersBookDetalsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chapters_name, parent, false);
        return new ChaptersBookDetalsAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ChaptersBookDetalsAdapter.ViewHolder holder, int position) {
        try {
            String item = mData.get(position);
            // Numbering is one-based, so position 0 with "Algebra" shows "1. Algebra".
            holder.myTextView.setText(position+1 +". "+item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.textView_chapter);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may be NO_POSITION while a change is pending, so listeners should
            // check it before indexing.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Throws IndexOutOfBoundsException for an id outside the list; there is no bounds check
        // here.
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
