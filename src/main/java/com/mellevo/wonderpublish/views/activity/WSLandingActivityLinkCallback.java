/*
 * Handles the result of a deep link lookup for the landing screen. A found book is routed by
 * redirectToScreen, while a failure or a null book falls back to the shop details page for the
 * link's bookId. Progress text goes to the activity's deepLinkLoader. linkUri must be non-null,
 * because both fallbacks read its query.
 */
package com.mellevo.wonderpublish.views.activity;

import android.net.Uri;
import android.widget.Toast;

import com.mellevo.wonderpublish.utils.DeepLinkTarget;
import com.mellevo.wonderpublish.webinterface.TaskCallback;

class WSLandingActivityLinkCallback implements TaskCallback<DeepLinkTarget> {

    final WSLandingActivity activity;
    final Uri linkUri;

    WSLandingActivityLinkCallback(WSLandingActivity activity, Uri linkUri) {
        this.activity = activity;
        this.linkUri = linkUri;
    }

    @Override
    public void onFailure(Exception e) {
        // The message is shown only when an exception is given; the fallback below runs either
        // way.
        if (e != null) {
            Toast.makeText(
                            activity.getApplicationContext(),
                            e.getMessage(),
                            Toast.LENGTH_LONG)
                    .show();
        }
        DeepLinkTarget book = new DeepLinkTarget();
        // If the link has no bookId query parameter, the stored value is null.
        book.setBookId(linkUri.getQueryParameter("bookId"));
        activity.openShopBookDetails(book);
    }

    @Override
    public void updateStatus(String message) {
        // Posted to the UI thread, so updateStatus may be called from any thread.
        activity.runOnUiThread(
                () -> {
                    activity.deepLinkLoader.setMessage(message);
                });
    }

    @Override
    public void onSuccess(DeepLinkTarget book) {
        activity.deepLinkLoader.setMessage("Navigating to resource...");
        if (book != null) {
            activity.redirectToScreen(book);
        } else {
            DeepLinkTarget bookVal = new DeepLinkTarget();
            bookVal.setBookId(linkUri.getQueryParameter("bookId"));
            activity.openShopBookDetails(bookVal);
        }
    }
}
