/*
 * Shows one swipe card per date string, each with Practice, Learn and Test buttons that forward
 * the card's date, a mode string and the holder to WSDailyTestActivity. A click disables all three
 * buttons on that card. The next bind of the holder makes them clickable again.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.WSDailyTestActivity;

import java.util.List;

public class HomeSwipingAdapter extends RecyclerView.Adapter<HomeSwipingAdapter.HomeSwipingHolder> {
    private String mode = "Daily";
    private final List<String> date;
    private final String lastElement;
    private WSDailyTestActivity mContext;

    /**
     * The date list sets both the card count and each card's date text, while the activity
     * receives every button click.
     */
    public HomeSwipingAdapter( List<String> date, String lastElement, WSDailyTestActivity dailyTestActivity) {
        this.date = date;
        this.lastElement = lastElement;
        mContext = dailyTestActivity;
    }

    @Override
    public int getItemCount() {
        return date.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(HomeSwipingAdapter.HomeSwipingHolder holder, int position) {
        inflateDailyTests(holder, position);
    }

    @Override
    public HomeSwipingAdapter.HomeSwipingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the stored activity.
        return new HomeSwipingAdapter.HomeSwipingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_swipe_card, parent, false));
    }

    private void inflateDailyTests(HomeSwipingHolder holder, int position) {
        String displayDate = date.get(position);

        // Clickability is restored here because a click turns all three buttons off, and the
        // holder may be recycled to another date.
        holder.textDate.setText(displayDate);
        holder.option1.setClickable(true);
        holder.option2.setClickable(true);
        holder.option3.setClickable(true);
        holder.option1.setText("Practice");
        // Practice and Learn both pass "practice" as the second argument, while Test passes
        // "testSeries". The buttons are disabled only after the activity callback returns, so the
        // callback still sees them clickable.
        holder.option1.setOnClickListener(v -> {
            mContext.onPracticeOptionClicked(displayDate, "practice", holder);
            holder.option2.setClickable(false);
            holder.option3.setClickable(false);
            holder.option1.setClickable(false);
        });
        holder.option2.setText("Learn");
        holder.option2.setOnClickListener(v -> {
            mContext.onLearnOptionClicked(displayDate, "practice", holder);
            holder.option1.setClickable(false);
            holder.option2.setClickable(false);
            holder.option3.setClickable(false);
        });
        holder.option3.setText("Test");
        holder.option3.setOnClickListener(v -> {
            mContext.onTestOptionClicked(displayDate, "testSeries", holder);
            holder.option2.setClickable(false);
            holder.option1.setClickable(false);
            holder.option3.setClickable(false);
        });
    }

    private void unClick() {
    }

    public static class HomeSwipingHolder extends RecyclerView.ViewHolder {
        public final Button option1;
        public final Button option2;
        public final Button option3;
        public final Button option4;
        public final TextView textDate;
        public RelativeLayout rlcard;

        public HomeSwipingHolder(View itemView) {
            super(itemView);

            option1 = itemView.findViewById(R.id.btnOption1);
            // Field and id names cross for the middle buttons: option2 ("Learn") is btnOption3 and
            // option3 ("Test") is btnOption2.
            option2 = itemView.findViewById(R.id.btnOption3);
            option3 = itemView.findViewById(R.id.btnOption2);
            option4 = itemView.findViewById(R.id.btnOption4);
            textDate = itemView.findViewById(R.id.txtDateVal);
            rlcard = itemView.findViewById(R.id.rlcard);
        }
    }
}
