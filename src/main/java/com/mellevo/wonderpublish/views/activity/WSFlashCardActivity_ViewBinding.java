/*
 * Connects WSFlashCardActivity's bound view fields to the views in its layout and clears them
 * again. The constructor looks up each field by id under a root view and assigns it; unbind nulls
 * them all and can run only once per instance.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSFlashCardActivity_ViewBinding implements Unbinder {
  private WSFlashCardActivity target;

  /**
   * Uses the window's decor view as root, so the activity's content view must already be set when
   * this runs.
   */
  public WSFlashCardActivity_ViewBinding(WSFlashCardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WSFlashCardActivity_ViewBinding(WSFlashCardActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is absent under source or
    // the view has another type. chapterLoader is not listed because the activity finds it itself.
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbarLayout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.headerToolBarWs = Utils.findRequiredViewAsType(source, R.id.flashcard_header, "field 'headerToolBarWs'", RelativeLayout.class);
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source,R.id.btnBack, "field 'btnBack'",ImageView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.btnBackFlash = Utils.findRequiredViewAsType(source, R.id.btnBackFlashHome, "field 'btnBackFlash'", ImageView.class);
    target.webPageErrorLayout = Utils.findRequiredViewAsType(source,R.id.nohistorylayout, "field 'webPageErrorLayout'",LinearLayout.class);
  }

  @Override
  public void unbind() {
    WSFlashCardActivity target = this.target;
    // Clearing target before the fields makes a second unbind fail instead of working on a
    // released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collapsingToolbarLayout = null;
    target.headerToolBarWs = null;
    target.pageTitle = null;
    target.btnBack = null;
    target.webView = null;
    target.progressBar = null;
    target.btnBackFlash = null;
    target.webPageErrorLayout = null;
  }
}
