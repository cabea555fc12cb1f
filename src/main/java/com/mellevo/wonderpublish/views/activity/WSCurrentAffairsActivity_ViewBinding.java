/*
 * Binds six WSCurrentAffairsActivity fields through Utils.findRequiredViewAsType: a title, a back button, a WebView with
 * its container, a progress bar and an error layout. unbind nulls them again. No listeners are
 * set, so unbind only needs the once-only guard and the field clearing.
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

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSCurrentAffairsActivity_ViewBinding implements Unbinder {
  private WSCurrentAffairsActivity target;

  public WSCurrentAffairsActivity_ViewBinding(WSCurrentAffairsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Assigns fields in the same order unbind clears them; none is clickable here, so btnBack gets
   * no listener from this class.
   */
  public WSCurrentAffairsActivity_ViewBinding(WSCurrentAffairsActivity target, View source) {
    this.target = target;

    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
    target.relativeLayoutWebView = Utils.findRequiredViewAsType(source, R.id.relative_layout_webView, "field 'relativeLayoutWebView'", RelativeLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // webPageErrorLayout comes from id nohistorylayout; WSEbooksActivity_ViewBinding binds the
    // same field name to noDatalayout instead.
    target.webPageErrorLayout = Utils.findRequiredViewAsType(source, R.id.nohistorylayout, "field 'webPageErrorLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WSCurrentAffairsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pageTitle = null;
    target.btnBack = null;
    target.relativeLayoutWebView = null;
    target.webView = null;
    target.progressBar = null;
    target.webPageErrorLayout = null;
  }
}
