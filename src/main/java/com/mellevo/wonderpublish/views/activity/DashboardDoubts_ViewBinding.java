/*
 * Attaches the web view, progress bar and error layout fields of DashboardDoubts to the views with
 * matching ids under a root view, and sets those fields back to null on unbind.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class DashboardDoubts_ViewBinding implements Unbinder {
  private DashboardDoubts target;

  public DashboardDoubts_ViewBinding(DashboardDoubts target) {
    // With only the activity given, views are looked up under its window's decor view, and each
    // required lookup throws if its id is missing there.
    this(target, target.getWindow().getDecorView());
  }

  public DashboardDoubts_ViewBinding(DashboardDoubts target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.webPageErrorLayout = Utils.findRequiredViewAsType(source, R.id.noDatalayout, "field 'webPageErrorLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DashboardDoubts target = this.target;
    // A second unbind throws instead of doing nothing, because the target was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressBar = null;
    target.webPageErrorLayout = null;
  }
}
