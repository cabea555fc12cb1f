/*
 * Fills WSTestGenBooksFragment's five @BindView fields from the inflated view when
 * ButterKnife.bind(this, view) runs, and clears them again in unbind.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSTestGenBooksFragment_ViewBinding implements Unbinder {
  private WSTestGenBooksFragment target;

  @UiThread
  public WSTestGenBooksFragment_ViewBinding(WSTestGenBooksFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing or the view is not of the given type, so
    // the layout must contain all five.
    target.tvSelBooksCount = Utils.findRequiredViewAsType(source, R.id.tvBooksCount, "field 'tvSelBooksCount'", WSTextView.class);
    target.tvSelectMsg = Utils.findRequiredViewAsType(source, R.id.tvSelectMsg, "field 'tvSelectMsg'", WSTextView.class);
    target.tvMaxBooks = Utils.findRequiredViewAsType(source, R.id.tvMaxBooks, "field 'tvMaxBooks'", WSTextView.class);
    target.lnBookCount = Utils.findRequiredViewAsType(source, R.id.lnBookCount, "field 'lnBookCount'", LinearLayout.class);
    target.proceedBtnLayout = Utils.findRequiredViewAsType(source, R.id.proceedBtnLayout, "field 'proceedBtnLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WSTestGenBooksFragment target = this.target;
    // unbind works only once; a second call throws because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSelBooksCount = null;
    target.tvSelectMsg = null;
    target.tvMaxBooks = null;
    target.lnBookCount = null;
    target.proceedBtnLayout = null;
  }
}
