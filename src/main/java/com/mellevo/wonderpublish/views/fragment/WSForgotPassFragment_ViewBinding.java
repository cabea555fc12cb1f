/*
 * Fills the fragment's two eye-icon ImageView fields from the inflated layout when constructed,
 * and sets them to null on unbind.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class WSForgotPassFragment_ViewBinding implements Unbinder {
  private WSForgotPassFragment target;

  public WSForgotPassFragment_ViewBinding(WSForgotPassFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or not an ImageView.
    target.ivShowPass = Utils.findRequiredViewAsType(source, R.id.ivShowPass, "field 'ivShowPass'", ImageView.class);
    target.ivShowCnfPass = Utils.findRequiredViewAsType(source, R.id.ivShowCnfPass, "field 'ivShowCnfPass'", ImageView.class);
  }

  @Override
  public void unbind() {
    WSForgotPassFragment target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShowPass = null;
    target.ivShowCnfPass = null;
  }
}
