/*
 * Shows coupon cards from a list of ReviewEntry objects and lets the book details activity apply
 * one. Each entry's date is shown as the coupon code and its name as the rupee amount. Its comment
 * is the key sent to applyCoupon and is also compared with the applied coupon to switch the card
 * to its applied look. updateCoupons replaces the list and the applied key together and redraws
 * every card.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.models.ReviewEntry;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.WSBookDetailsActivity;

import java.util.List;

import soup.neumorphism.NeumorphCardView;

public class ViewPager2Adapter extends RecyclerView.Adapter<ViewPager2Adapter.ViewHolder> {

    /**
     * Typed as the concrete activity because the apply button calls its applyCoupon; it also
     * supplies the inflater and the colours.
     */
    private WSBookDetailsActivity context;
    private List<ReviewEntry> coupnesList;
    /**
     * Compared ignoring case with each entry's comment to decide which card shows as applied.
     */
    private String couponApplyed = "";

    public ViewPager2Adapter(WSBookDetailsActivity context, List<ReviewEntry> coupnesList) {
        this.context = context;
        this.coupnesList = coupnesList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_counps_view, parent, false);
        return new ViewHolder(view);
    }

    /**
     * ButterKnife.bind fills these annotated fields through
     * ViewPager2Adapter$ViewHolder_ViewBinding, which throws if any id is missing from
     * item_counps_view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textView_coupon_discount)
        TextView textViewCouponDiscount;

        @BindView(R.id.images)
        RelativeLayout images;

        @BindView(R.id.textView_coupon_code)
        TextView textViewCouponCode;

        @BindView(R.id.textView_coupon_message)
        TextView textViewCouponMessage;

        @BindView(R.id.layoutTopBook)
        NeumorphCardView layoutTopBook;

        @BindView(R.id.textView_coupon_apply)
        TextView textViewCouponApply;

        @BindView(R.id.layout_container)
        RelativeLayout layoutContainer;
        @BindView(R.id.layout_content)
        RelativeLayout layoutContent;
        @BindView(R.id.textView_coupon_count)
        TextView couponCount;
        @BindView(R.id.imageview_applyed)
        ImageView imageViewApplyed;
        @BindView(R.id.layout_aplly)
        RelativeLayout layoutApply;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        return coupnesList.size();
    }

    /**
     * Both values change before notifyDataSetChanged, so every card is rebound against the new
     * list and the new applied key together.
     */
    public void updateCoupons(List<ReviewEntry> couponsList, String applyedCoupon) {
        this.coupnesList = couponsList;
        this.couponApplyed = applyedCoupon;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception while binding, for example a null applied key reaching equalsIgnoreCase,
        // is printed, and the card keeps whatever was set before it.
        try {
            ReviewEntry coupon = coupnesList.get(position);
            // The listener passes the entry and its comment; the card changes to its applied look
            // only when a later bind sees a matching applied key.
            holder.textViewCouponApply.setOnClickListener(v -> {
                context.applyCoupon(coupon, coupon.getComment());
            });
            holder.textViewCouponCode.setText(coupon.getDate());
            holder.textViewCouponDiscount.setText("₹" + coupon.getName());
            holder.textViewCouponMessage.setText("₹" + coupon.getName() + " offer on your book price.");
            // One-based counter; the card at position 0 shows "1".
            holder.couponCount.setText("" + (position + 1));

            // Each branch sets alpha, clickability, both visibilities and the background, so a
            // recycled card never keeps the other state's look. setClickable(false) runs after
            // setOnClickListener, which makes a view clickable, so this order is what leaves the
            // applied card's button inert.
            if (this.couponApplyed.equalsIgnoreCase(coupon.getComment())) {
                holder.layoutContainer.setAlpha(0.7f);
                holder.textViewCouponApply.setClickable(false);
                holder.layoutApply.setVisibility(View.GONE);
                holder.imageViewApplyed.setVisibility(View.VISIBLE);
                holder.layoutContent.setBackgroundColor(ContextCompat.getColor(context, R.color.lib_line_view_color));
            } else {
                holder.layoutContainer.setAlpha(1.0f);
                holder.textViewCouponApply.setText("Apply");
                holder.textViewCouponApply.setClickable(true);
                holder.layoutApply.setVisibility(View.VISIBLE);
                holder.imageViewApplyed.setVisibility(View.GONE);
                holder.layoutContent.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
