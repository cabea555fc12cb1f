/*
 * Binds five WSEbooksActivity fields through Utils.findRequiredViewAsType (a title, a back button, a WebView, a progress
 * bar and an error layout) and clears them in unbind. It mirrors
 * WSCurrentAffairsActivity_ViewBinding without the WebView container and sets no listeners.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSEbooksActivity_ViewBinding implements Unbinder {
  private WSEbooksActivity target;

  public WSEbooksActivity_ViewBinding(WSEbooksActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WSEbooksActivity_ViewBinding(WSEbooksActivity target, View source) {
    this.target = target;

    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The error layout here uses id noDatalayout, not the nohistorylayout used by the
    // current-affairs binding.
    target.webPageErrorLayout = Utils.findRequiredViewAsType(source, R.id.noDatalayout, "field 'webPageErrorLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WSEbooksActivity target = this.target;
    // Throws on a second unbind because target is already null from the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pageTitle = null;
    target.btnBack = null;
    target.webView = null;
    target.progressBar = null;
    target.webPageErrorLayout = null;
  }
}
