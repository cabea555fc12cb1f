/*
 * Copies the ImageView with id ivShowPass from the inflated layout into the fragment's field
 * during ButterKnife.bind, failing if the view is missing. unbind clears that field and the target
 * reference.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class WSSignUpFragment_ViewBinding implements Unbinder {
  private WSSignUpFragment target;

  public WSSignUpFragment_ViewBinding(WSSignUpFragment target, View source) {
    this.target = target;

    target.ivShowPass = Utils.findRequiredViewAsType(source, R.id.ivShowPass, "field 'ivShowPass'", ImageView.class);
  }

  @Override
  public void unbind() {
    WSSignUpFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShowPass = null;
  }
}
