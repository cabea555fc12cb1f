/*
 * Binds ReadNotesActivity's pageTitle and btnBack fields to views looked up by id, either under
 * the window's decor view or under a given root view, and clears those fields again on unbind. The
 * lookups are required, so a view that is missing or of the wrong type fails at bind time.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class ReadNotesActivity_ViewBinding implements Unbinder {
  private ReadNotesActivity target;

  @UiThread
  public ReadNotesActivity_ViewBinding(ReadNotesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadNotesActivity_ViewBinding(ReadNotesActivity target, View source) {
    this.target = target;

    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadNotesActivity target = this.target;
    // unbind may run only once, because a second call finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pageTitle = null;
    target.btnBack = null;
  }
}
