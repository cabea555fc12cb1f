/*
 * Swaps a button for a progress indicator while work runs and swaps them back when it ends. Either
 * view may be null, and each call touches only the ones given; the loading flag records which
 * state was last requested.
 */
package com.mellevo.wonderpublish.utils.CustomViews;

import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;

import com.mellevo.wonderpublish.R;

public class LoadingButtonController {
    private final WSButton button;
    private final ContentLoadingProgressBar progressBar;
    private final String placeholder = "";
    private boolean loading = false;
    private final int backgroundResId = R.drawable.button_background_transparent_rounded;


    public LoadingButtonController(WSButton button, ContentLoadingProgressBar progressBar) {
        this.button = button;
        this.progressBar = progressBar;
    }
    private boolean hasButton(){
        return button != null;
    }
    private boolean hasProgressBar(){
        return progressBar != null;
    }
    public WSButton getButton() {
        return button;
    }

    public void stopLoading() {
        loading = false;
        if(hasButton()){
            button.setVisibility(View.VISIBLE);
        }
        if(hasProgressBar()){
            progressBar.hide();
        }
    }

    public void startLoading() {
        loading = true;
        if(hasProgressBar()){
            // The progress bar's show may wait a short delay before appearing, while the button is
            // hidden at once.
            progressBar.show();
        }
        if(hasButton()){
            button.setVisibility(View.GONE);
        }
    }
}
