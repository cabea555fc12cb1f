/*
 * Handles the result of a deep link lookup for the landing screen. A found book is routed by
 * redirectToScreen, while a failure or a null book falls back to the shop details page for the
 * link's bookId. Progress text goes to the activity's deepLinkLoader. linkUri must be non-null,
 * because both fallbacks read its query.
 */
package com.mellevo.wonderpublish.views.activity;

import android.net.Uri;
import android.widget.Toast;

import com.mellevo.wonderpublish.utils.BookDetails;
import com.mellevo.wonderpublish.webbridge.ResultCallback;

class WSLandingActivityLinkCallback implements ResultCallback<BookDetails> {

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
        BookDetails book = new BookDetails();
        // The bookId query parameter is stored through setCategory; if the link has no such
        // parameter, the stored value is null.
        book.setCategory(linkUri.getQueryParameter("bookId"));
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
    public void onSuccess(BookDetails book) {
        activity.deepLinkLoader.setMessage("Navigating to resource...");
        if (book != null) {
            activity.redirectToScreen(book);
        } else {
            BookDetails bookVal = new BookDetails();
            bookVal.setCategory(linkUri.getQueryParameter("bookId"));
            activity.openShopBookDetails(bookVal);
        }
    }
}
