/*
 * Binds WSVideosActivity's pageTitle and btnBack to views found under the window's decor view or a
 * given root. Construction fails if either id is missing or the view has the wrong type.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSVideosActivity_ViewBinding implements Unbinder {
  private WSVideosActivity target;

  public WSVideosActivity_ViewBinding(WSVideosActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WSVideosActivity_ViewBinding(WSVideosActivity target, View source) {
    this.target = target;

    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
  }

  @Override
  public void unbind() {
    WSVideosActivity target = this.target;
    // target is nulled after the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pageTitle = null;
    target.btnBack = null;
  }
}
