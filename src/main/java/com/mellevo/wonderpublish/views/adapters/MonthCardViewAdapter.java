/*
 * Shows a list of day/date cards from CustomDates and highlights the one whose position equals
 * currentPosition. That index starts at 0, so the first date is highlighted at first. Each bind
 * paints the card with either seletedItem (red background, white text, fixed padding) or
 * unSeletedItem (white background, black text, the layout's padding). Tapping a different card
 * moves currentPosition and rebinds the whole list, which clears the previous highlight.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.CustomDates;

import java.util.List;

public class MonthCardViewAdapter extends RecyclerView.Adapter<MonthCardViewAdapter.ViewHolder> {
    private final List<CustomDates> datesList;
    private final Context context;
    boolean isClicked = false;

    /**
     * Index of the highlighted row; it changes only when a card is tapped, and it always takes a
     * position that was bound.
     */
    int currentPosition = 0;

    public class ViewHolder extends RecyclerView.ViewHolder{
        private final LinearLayout indicator;
        private final CardView cardView;
        private final TextView day;
        private final TextView date;
        /**
         * Captured right after inflation, before any selection styling, so it holds the layout's
         * own content padding that unSeletedItem restores on reused holders.
         */
        private final int[] defaultPadding;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            indicator = itemView.findViewById(R.id.indicatorLayout);
            cardView = itemView.findViewById(R.id.dateCardWA);
            day = itemView.findViewById(R.id.dayCurrentAffairs);
            date = itemView.findViewById(R.id.dateCurrentAffairs);
            defaultPadding = new int[]{cardView.getContentPaddingLeft(), cardView.getContentPaddingTop(),
                    cardView.getContentPaddingRight(), cardView.getContentPaddingBottom()};
        }
    }
    public MonthCardViewAdapter(Context context, List<CustomDates> datesList){
        this.datesList = datesList;
        this.context = context;
    }

    private void seletedItem(ViewHolder holder){
        holder.indicator.setBackgroundColor(ContextCompat.getColor(context, R.color.main_theme_red));
        holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.main_theme_red));
        // Padding is only set when selected; unSeletedItem restores the padding from the layout.
        holder.cardView.setContentPadding(10, 15, 15, 10);
        holder.date.setTextColor(ContextCompat.getColor(context, R.color.white));
        holder.day.setTextColor(ContextCompat.getColor(context, R.color.white));
    }
    private void unSeletedItem(ViewHolder holder){
        holder.indicator.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
        holder.cardView.setContentPadding(holder.defaultPadding[0], holder.defaultPadding[1],
                holder.defaultPadding[2], holder.defaultPadding[3]);
        holder.date.setTextColor(ContextCompat.getColor(context, R.color.black));
        holder.day.setTextColor(ContextCompat.getColor(context, R.color.black));
    }

    @Override
    public int getItemCount() {
        return datesList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MonthCardViewAdapter.ViewHolder holder, int position) {
        holder.date.setText(datesList.get(position).getDate());
        holder.day.setText(datesList.get(position).getDay());
        // Both branches must run on every bind because holders are reused; without the unselected
        // styling, a recycled row could keep a red card.
        if (position == currentPosition){
            seletedItem(holder);
        }else{
            unSeletedItem(holder);
        }
        // The listener captures the bind-time position. Tapping the card that is already
        // highlighted does nothing; otherwise the card is styled at once, the index is stored, and
        // notifyDataSetChanged rebinds every row so the old highlight turns white.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPosition != position){
                    seletedItem(holder);
                    currentPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @NonNull
    @Override
    public MonthCardViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_date_item, parent, false);
        return new MonthCardViewAdapter.ViewHolder(view);
    }
}
