/*
 * Binds fourteen WSBookDetailsActivity fields for the coupon and discount views, and sends clicks
 * on the apply-coupon and check-coupons text views to the activity's onClick. The constructor
 * assigns each field from a Utils call; the two clickable views also get a DebouncingOnClickListener and are kept
 * in private fields. unbind() can run only once: it drops the target, nulls all fourteen fields,
 * then removes and drops both listeners.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;

public class WSBookDetailsActivity_ViewBinding implements Unbinder {
  private WSBookDetailsActivity target;

  /**
   * Keeps the apply-coupon view so unbind can remove its listener; textViewCheckCouponsView does the same for
   * the check-coupons view.
   */
  private View textViewApplyCouponView;

  private View textViewCheckCouponsView;

  public WSBookDetailsActivity_ViewBinding(WSBookDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because both anonymous listeners capture it and call target.onClick(v);
   * onClick receives the view itself, which is the only thing telling the two clicks apart.
   */
  public WSBookDetailsActivity_ViewBinding(final WSBookDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.editTextCouponCode = Utils.findRequiredViewAsType(source, R.id.editText_coupon_code, "field 'editTextCouponCode'", EditText.class);
    // The untyped view from Utils.findRequiredView is narrowed to TextView for the field by Utils.castView and also given
    // the listener; setOnClickListener would throw if it were null, so after construction both
    // stored views are set.
    view = Utils.findRequiredView(source, R.id.textView_apply_coupon, "field 'textViewApplyCoupon' and method 'onClick'");
    target.textViewApplyCoupon = Utils.castView(view, R.id.textView_apply_coupon, "field 'textViewApplyCoupon'", TextView.class);
    textViewApplyCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.animationViewDiscount = Utils.findRequiredViewAsType(source, R.id.animationView_discount, "field 'animationViewDiscount'", LottieAnimationView.class);
    view = Utils.findRequiredView(source, R.id.textView_check_coupons, "field 'textViewCheckCoupons' and method 'onClick'");
    target.textViewCheckCoupons = Utils.castView(view, R.id.textView_check_coupons, "field 'textViewCheckCoupons'", TextView.class);
    textViewCheckCouponsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Field names and ids differ here: bottomSheetSelectCoupons is bound to bottom_sheet and
    // imageViewCloseDiscount to imageView_close_coupnes, so a search by one name won't find the
    // other. The close image gets no listener in this class.
    target.bottomSheetSelectCoupons = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottomSheetSelectCoupons'", RelativeLayout.class);
    target.viewPagerCoupons = Utils.findRequiredViewAsType(source, R.id.viewPager_coupons, "field 'viewPagerCoupons'", ViewPager2.class);
    target.imageViewCloseDiscount = Utils.findRequiredViewAsType(source, R.id.imageView_close_coupnes, "field 'imageViewCloseDiscount'", ImageView.class);
    target.tabLayoutIndicator = Utils.findRequiredViewAsType(source, R.id.tab_layout_intdicator, "field 'tabLayoutIndicator'", TabLayout.class);
    target.lottieAnimationViewSuccess = Utils.findRequiredViewAsType(source, R.id.animationView_success, "field 'lottieAnimationViewSuccess'", LottieAnimationView.class);
    target.textViewCouponCount = Utils.findRequiredViewAsType(source, R.id.textView_coupon_count, "field 'textViewCouponCount'", TextView.class);
    target.disableView = Utils.findRequiredViewAsType(source, R.id.disable_view, "field 'disableView'", FrameLayout.class);
    target.layoutDiscount = Utils.findRequiredViewAsType(source, R.id.layout_discount, "field 'layoutDiscount'", RelativeLayout.class);
    target.layoutDiscountedAmount = Utils.findRequiredViewAsType(source, R.id.layout_discounted_amount_view, "field 'layoutDiscountedAmount'", LinearLayout.class);
    target.textViewDiscountedAmount = Utils.findRequiredViewAsType(source, R.id.textView_discounted_amount, "field 'textViewDiscountedAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    WSBookDetailsActivity target = this.target;
    // Throws IllegalStateException on a second call, since the first call has already set target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextCouponCode = null;
    target.textViewApplyCoupon = null;
    target.animationViewDiscount = null;
    target.textViewCheckCoupons = null;
    target.bottomSheetSelectCoupons = null;
    target.viewPagerCoupons = null;
    target.imageViewCloseDiscount = null;
    target.tabLayoutIndicator = null;
    target.lottieAnimationViewSuccess = null;
    target.textViewCouponCount = null;
    target.disableView = null;
    target.layoutDiscount = null;
    target.layoutDiscountedAmount = null;
    target.textViewDiscountedAmount = null;

    // Removes the listeners last, through the stored views, which releases the captured activity
    // from each view.
    textViewApplyCouponView.setOnClickListener(null);
    textViewApplyCouponView = null;
    textViewCheckCouponsView.setOnClickListener(null);
    textViewCheckCouponsView = null;
  }
}
