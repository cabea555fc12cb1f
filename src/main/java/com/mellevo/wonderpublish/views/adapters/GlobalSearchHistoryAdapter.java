/*
 * Shows past search strings as rows of tappable text. Tapping a row sends its trimmed text to the
 * e-book fragment's onSearchHistoryClicked. The list given to the constructor is held directly, so
 * its contents at bind time decide what appears.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.WSEbookNativeFragment;

import java.util.ArrayList;

public class GlobalSearchHistoryAdapter extends RecyclerView.Adapter<GlobalSearchHistoryAdapter.MyViewHolder>  {
    private LayoutInflater inflater;
    private Context context;
    private WSEbookNativeFragment wsEbookNativeFragment;
    /**
     * The empty list set here is always replaced by the constructor argument, which must be
     * non-null for getItemCount.
     */
    private ArrayList<String> arraylistHistory = new ArrayList<>();

    public GlobalSearchHistoryAdapter(Context context, WSEbookNativeFragment wsEbookNativeFragment, ArrayList<String> Historylist){
        // The inflater is built once from the constructor context and reused for every row.
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.arraylistHistory = Historylist;
        this.wsEbookNativeFragment = wsEbookNativeFragment;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_global_search_history, parent, false);
        GlobalSearchHistoryAdapter.MyViewHolder holder = new GlobalSearchHistoryAdapter.MyViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        try {
            // A failing lookup, such as a position past the list's end, is printed and swallowed
            // by the catch below.
            holder.lastSearchText.setText(arraylistHistory.get(position));
            holder.lastSearchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read back from the view at click time rather than from the list,
                    // and trimmed, so surrounding spaces never reach the fragment.
                    wsEbookNativeFragment.onSearchHistoryClicked(holder.lastSearchText.getText().toString().trim());
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arraylistHistory.size();
    }

    /**
     * Holds the single text view of item_global_search_history, looked up once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView lastSearchText;

        public MyViewHolder(View itemView) {
            super(itemView);

            lastSearchText = itemView.findViewById(R.id.awgtd_inc_h_text_time);

        }
    }
}
