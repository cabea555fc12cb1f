/*
 * Shows a list of IconItem rows. Each row has the subtitle as its name, the title in parentheses
 * as a count, and an icon drawable. A click on a row is passed with its adapter position to an
 * ItemClickListener, if one was set through setClickListener.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.IconItem;
import com.mellevo.wonderpublish.R;

import java.util.List;

public class ContainsBookDetalsAdapter  extends RecyclerView.Adapter<ContainsBookDetalsAdapter.ViewHolder> {

    private final List<IconItem> mData;
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;


    // data is passed into the constructor
    public ContainsBookDetalsAdapter(Context context, List<IconItem> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ContainsBookDetalsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_contains, parent, false);
        return new ContainsBookDetalsAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ContainsBookDetalsAdapter.ViewHolder holder, int position) {
        try {
            IconItem item = mData.get(position);
            holder.myTextView.setText(item.getSubtitle());
            // The title is wrapped in parentheses, so a title of 12 shows as (12); through string
            // concatenation a null title shows as (null).
            holder.myTextViewCount.setText("("+item.getTitle()+")");
            holder.icon.setImageDrawable(item.getIcon());
        } catch (Exception e) {
            // An exception here is only printed, so a recycled row keeps the text and icon it
            // showed before.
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
        TextView myTextViewCount;
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.textView_contains_name);
            myTextViewCount = itemView.findViewById(R.id.textView_contains_count);
            icon = itemView.findViewById(R.id.imageView_contains_icon);
            // The holder itself is the click listener, registered once when the row view is
            // created rather than on each bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, clicks are ignored; getAdapterPosition can return
            // RecyclerView.NO_POSITION while the adapter's data is being updated.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }


    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
