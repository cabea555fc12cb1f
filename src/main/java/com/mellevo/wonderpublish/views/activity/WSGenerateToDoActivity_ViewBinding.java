/*
 * Assigns WSGenerateToDoActivity's back button and title fields from its layout and nulls them on
 * unbind; a second unbind throws.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSGenerateToDoActivity_ViewBinding implements Unbinder {
  private WSGenerateToDoActivity target;

  /**
   * Roots the lookup at the window's decor view, so the layout must already be set when this runs.
   */
  public WSGenerateToDoActivity_ViewBinding(WSGenerateToDoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WSGenerateToDoActivity_ViewBinding(WSGenerateToDoActivity target, View source) {
    this.target = target;

    // Fails with an exception naming the field when the id is missing or the view has a different
    // type.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
  }

  @Override
  public void unbind() {
    WSGenerateToDoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.pageTitle = null;
  }
}
