/*
 * Pairs a WSButton with a ContentLoadingProgressBar so both change together when loading starts or
 * stops. Either reference may be null; the checks make each call skip the missing view.
 * showLoading and hideLoading touch the two views in opposite order.
 */
package com.mellevo.wonderpublish.utils.CustomViews;

import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;

public class LoadingButtonHelper {
    private WSButton button;
    private ContentLoadingProgressBar progressBar;

    public LoadingButtonHelper(WSButton button, ContentLoadingProgressBar bar) {
        this.button = button;
        this.progressBar = bar;
    }

    private boolean hasButton() {
        return button != null;
    }

    private boolean hasProgressBar() {
        return progressBar != null;
    }

    public WSButton getButton() {
        return button;
    }

    /**
     * Shows the button first and then the bar; with no button, only the bar is shown.
     */
    public void showLoading() {
        if (hasButton()) {
            button.setVisibility(View.VISIBLE);
        }
        if (hasProgressBar()) {
            progressBar.show();
        }
    }

    /**
     * Hides the bar before hiding the button, so the order is the reverse of showLoading.
     */
    public void hideLoading() {
        if (hasProgressBar()) {
            progressBar.hide();
        }
        if (hasButton()) {
            button.setVisibility(View.GONE);
        }
    }
}
