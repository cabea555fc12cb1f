/*
 * Binds the views of WSWebViewActivity in the usual ButterKnife pattern. The constructor finds
 * each required view by id in a source view and assigns it straight to the activity's
 * package-visible fields. unbind nulls those fields and clears the stored target, so the binding
 * can be released only once.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSWebViewActivity_ViewBinding implements Unbinder {
    private WSWebViewActivity target;

    public WSWebViewActivity_ViewBinding(WSWebViewActivity target) {
        // The default source is the window's decor view, so the content layout must already be set
        // when this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    public WSWebViewActivity_ViewBinding(WSWebViewActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type; the
        // quoted field name is used in that error message.
        target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbarLayout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
        target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.webPageErrorLayout = Utils.findRequiredViewAsType(source, R.id.nohistorylayout, "field 'webPageErrorLayout'", LinearLayout.class);
        target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.emptytextview, "field 'emptyTextView'", WSTextView.class);
    }

    @Override
    public void unbind() {
        WSWebViewActivity target = this.target;
        // A second unbind finds target already null and throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.collapsingToolbarLayout = null;
        target.pageTitle = null;
        target.btnBack = null;
        target.webView = null;
        target.progressBar = null;
        target.webPageErrorLayout = null;
        target.emptyTextView = null;
    }
}
