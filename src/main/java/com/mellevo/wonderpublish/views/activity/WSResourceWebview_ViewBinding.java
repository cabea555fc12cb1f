/*
 * Looks up each view field of WSResourceWebview by id in a root view, checks its type and assigns
 * it. unbind clears those fields again and can run only once.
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

public class WSResourceWebview_ViewBinding implements Unbinder {
  private WSResourceWebview target;

  public WSResourceWebview_ViewBinding(WSResourceWebview target) {
    // With no root given, the activity's decor view is searched, which covers its whole content.
    this(target, target.getWindow().getDecorView());
  }

  public WSResourceWebview_ViewBinding(WSResourceWebview target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type, and the
    // message names the field it failed to fill.
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbarLayout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.headerToolBarWs = Utils.findRequiredViewAsType(source, R.id.flashcard_header, "field 'headerToolBarWs'", RelativeLayout.class);
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.btnBackFlash = Utils.findRequiredViewAsType(source, R.id.btnBackFlashHome, "field 'btnBackFlash'", ImageView.class);
    target.webPageErrorLayout =Utils.findRequiredViewAsType(source, R.id.nohistorylayout, "field 'webPageErrorLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WSResourceWebview target = this.target;
    // A second unbind throws instead of clearing the fields again.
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
