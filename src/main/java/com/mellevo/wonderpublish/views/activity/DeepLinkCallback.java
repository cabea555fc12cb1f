/*
 * Turns a resolved deep link into navigation in MainActivity. updateStatus posts status text to
 * deepLinkLoader through runOnUiThread, so it may be called from any thread. Non-null details on
 * success are handed to redirectToScreen. Null details, or a failure, fall back to the shop book
 * details screen. The fallback uses a BookDetails whose category holds the link's "bookId" query
 * parameter. A failure carrying an exception first toasts its message.
 */
package com.mellevo.wonderpublish.views.activity;

import android.net.Uri;
import android.widget.Toast;

import com.mellevo.wonderpublish.utils.BookDetails;
import com.mellevo.wonderpublish.webbridge.ResultCallback;

class DeepLinkCallback implements ResultCallback<BookDetails> {

    final MainActivity mainActivity;
    final Uri linkUri;
    DeepLinkCallback(MainActivity _mainActivity, Uri _linkUri) {
        this.mainActivity = _mainActivity;
        this.linkUri = _linkUri;
    }

    @Override
    public void onFailure(Exception e) {
        if (e != null) {
            Toast.makeText(mainActivity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        BookDetails bookDetails = new BookDetails();
        // If the link has no "bookId" parameter, getQueryParameter returns null and the category
        // is set to null.
        bookDetails.setCategory(linkUri.getQueryParameter("bookId"));
        mainActivity.openShopBookDetails(bookDetails);
    }

    @Override
    public void updateStatus(String status) {
        mainActivity.runOnUiThread(() -> mainActivity.deepLinkLoader.setMessage(status));
    }

    @Override
    public void onSuccess(BookDetails bookDetails) {
        mainActivity.deepLinkLoader.setMessage("Navigating to resource...");
        if (bookDetails != null) {
            mainActivity.redirectToScreen(bookDetails);
        } else {
            bookDetails = new BookDetails();
            bookDetails.setCategory(linkUri.getQueryParameter("bookId"));
            mainActivity.openShopBookDetails(bookDetails);
        }
    }

}
