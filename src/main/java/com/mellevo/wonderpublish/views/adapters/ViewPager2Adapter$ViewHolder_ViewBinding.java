/*
 * Connects the view fields of a ViewPager2Adapter.ViewHolder to the views of one coupon row, and
 * disconnects them again. The constructor looks up each field by id in the row view and casts it
 * to its type. unbind clears the same fields and may run once per binding.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

import soup.neumorphism.NeumorphCardView;

public class ViewPager2Adapter$ViewHolder_ViewBinding implements Unbinder {
    private ViewPager2Adapter.ViewHolder target;

    /**
     * findRequiredViewAsType throws if an id is missing from source or its view has another class,
     * naming the quoted field in the message. A layout that drops or retypes one of these ids
     * therefore fails when the holder is created.
     */
    public ViewPager2Adapter$ViewHolder_ViewBinding(ViewPager2Adapter.ViewHolder target, View source) {
        this.target = target;
        target.textViewCouponDiscount = Utils.findRequiredViewAsType(source, R.id.textView_coupon_discount, "field 'textViewCouponDiscount'", TextView.class);
        target.images = Utils.findRequiredViewAsType(source, R.id.images, "field 'images'", RelativeLayout.class);
        target.textViewCouponCode = Utils.findRequiredViewAsType(source, R.id.textView_coupon_code, "field 'textViewCouponCode'", TextView.class);
        target.textViewCouponMessage = Utils.findRequiredViewAsType(source, R.id.textView_coupon_message, "field 'textViewCouponMessage'", TextView.class);
        target.layoutTopBook = Utils.findRequiredViewAsType(source, R.id.layoutTopBook, "field 'layoutTopBook'", NeumorphCardView.class);
        target.textViewCouponApply = Utils.findRequiredViewAsType(source, R.id.textView_coupon_apply, "field 'textViewCouponApply'", TextView.class);
        target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", RelativeLayout.class);
        target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", RelativeLayout.class);
        target.imageViewApplyed = Utils.findRequiredViewAsType(source, R.id.imageview_applyed, "field 'imageViewApplyed'", ImageView.class);
        target.layoutApply = Utils.findRequiredViewAsType(source, R.id.layout_aplly, "field 'layoutApply'", RelativeLayout.class);
        target.couponCount = Utils.findRequiredViewAsType(source, R.id.textView_coupon_count, "field 'couponCount'", TextView.class);
    }

    @Override
    public void unbind() {
        ViewPager2Adapter.ViewHolder target = this.target;
        // A second unbind finds target already null and throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the holder reference and each view field leaves neither this object nor the
        // holder pointing at the row's views.
        this.target = null;
        target.textViewCouponDiscount = null;
        target.images = null;
        target.textViewCouponCode = null;
        target.textViewCouponMessage = null;
        target.layoutTopBook = null;
        target.textViewCouponApply = null;
        target.layoutContainer = null;
        target.layoutContent = null;
        target.imageViewApplyed = null;
        target.layoutApply = null;
        target.couponCount = null;
    }
}
