/*
 * Lists offer strings one per row and places a decor view below every row except the last, so the
 * decoration sits only between items.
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

import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ViewHolder> {
    private final List<String> offerList;
    private final Context context;

    public OffersAdapter(Context context, List<String> offerList) {
        this.context = context;
        this.offerList = offerList;
    }

    @Override
    public int getItemCount() {
        return offerList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.offerTxt.setText(offerList.get(position));
        // For example, with three offers, rows 0 and 1 show the decor view and row 2 hides it.
        // Both branches set visibility because holders are recycled across positions.
        if (position == offerList.size() - 1) {
            holder.offerDecorView.setVisibility(View.GONE);
        } else {
            holder.offerDecorView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.chapters_offer_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView offerTxt;
        View offerDecorView;

        public ViewHolder(final View itemView) {
            super(itemView);
            offerTxt = (TextView) itemView.findViewById(R.id.offerTxt);
            offerDecorView = itemView.findViewById(R.id.offerdecorview);
        }
    }
}
