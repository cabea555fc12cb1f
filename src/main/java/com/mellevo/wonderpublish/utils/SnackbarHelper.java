package com.mellevo.wonderpublish.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.Utils;

/**
 * Shows snackbars on the given anchor view, falling back to a toast below Lollipop.
 */
public class SnackbarHelper {
    /**
     * Holds only the most recently shown snackbar, so dismiss affects just that one.
     */
    private Snackbar snackbar;
    private final View anchorView;
    private final Context context;

    public SnackbarHelper(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    /**
     * Callback interface for Snackbar action clicks
     */
    public interface ActionCallback {
        void onActionClicked();
    }

    /* ---------- Public API ---------- */

    /**
     * Shows a basic Snackbar with default styling
     * @param message The message to display
     * @param duration Snackbar duration constant
     */
    public void show(String message, int duration) {
        showWithBackground(message, duration, null);
    }

    /**
     * Shows a Snackbar with custom background and message only
     * @param message The message to display
     * @param duration Snackbar duration constant
     * @param background Custom Drawable background (null for default)
     */
    public void showWithBackground(String message, int duration, Drawable background) {
        if (isLollipopOrLater()) {
            snackbar = Snackbar.make(anchorView, message, duration);
            styleSnackbar(snackbar, background);
        } else {
            showToast(message, duration);
        }
    }

    /**
     * Shows a Snackbar with action button
     * @param message The message to display
     * @param actionText Text for the action button
     * @param duration Snackbar duration constant
     * @param callback Callback for action button click
     */
    public void showWithAction(String message, String actionText,
                               int duration, ActionCallback callback) {
        showWithActionAndBackground(message, actionText, null, duration, callback);
    }

    /**
     * Shows a Snackbar with both action button and custom background
     * @param message The message to display
     * @param actionText Text for the action button
     * @param background Custom Drawable background (null for default)
     * @param duration Snackbar duration constant
     * @param callback Callback for action button click
     */
    public void showWithActionAndBackground(String message,
                                            String actionText,
                                            Drawable background,
                                            int duration,
                                            ActionCallback callback) {
        if (isLollipopOrLater()) {
            snackbar = Snackbar.make(anchorView, message, duration)
                    .setAction(actionText, v -> callback.onActionClicked());

            // Apply styling
            snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.white));
            styleSnackbar(snackbar, background);
        } else {
            showToast(message, duration);
        }
    }

    public void dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    public void showError(int errorCode) {
        show(Utils.getErrorMessage(errorCode), Snackbar.LENGTH_SHORT);
    }

    /* ---------- Private Helpers ---------- */

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private void styleSnackbar(Snackbar snackbar, Drawable background) {
        View view = snackbar.getView();
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // Adds 20 pixels to the left, right and bottom margins each time, on top of the current
        // values.
        params.setMargins(
                params.leftMargin + 20, // Left
                params.topMargin,       // Top
                params.rightMargin + 20,// Right
                params.bottomMargin + 20// Bottom
        );
        view.setLayoutParams(params);

        // Set background
        if (background == null) {
            // Default gray background
            int color = Color.rgb(60, 60, 60);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            shape.setCornerRadius(8);
            view.setBackground(shape);
        } else {
            // Custom background
            view.setBackground(background);
        }

        snackbar.show();
    }

    private void showToast(String message, int duration) {
        Toast.makeText(context, message,
                duration == Snackbar.LENGTH_SHORT ?
                        Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

}
