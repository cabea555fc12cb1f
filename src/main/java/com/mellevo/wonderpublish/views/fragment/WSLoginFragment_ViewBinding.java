/*
 * Binds the fragment's required ivShowPass ImageView from the inflated view on construction.
 * unbind sets that field back to null and may run only once.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class WSLoginFragment_ViewBinding implements Unbinder {
  private WSLoginFragment target;

  public WSLoginFragment_ViewBinding(WSLoginFragment target, View source) {
    this.target = target;

    target.ivShowPass = Utils.findRequiredViewAsType(source, R.id.ivShowPass, "field 'ivShowPass'", ImageView.class);
  }

  @Override
  public void unbind() {
    WSLoginFragment target = this.target;
    // A second unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShowPass = null;
  }
}
