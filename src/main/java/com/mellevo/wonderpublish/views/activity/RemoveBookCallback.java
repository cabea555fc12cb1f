/*
 * Handles the server reply to removing the book held in LibraryActivity.selectedBook. On failure
 * it shows an error toast for the result code, then makes the progress dialog cancelable and
 * dismisses it. On success it runs a new RemoveBook task on a one-element list holding
 * selectedBook, read when the reply arrives.
 */
package com.mellevo.wonderpublish.views.activity;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.models.WonderBook;
import com.mellevo.wonderpublish.views.Utils;

import java.util.Arrays;

import org.json.JSONObject;

class RemoveBookCallback implements ResultListener {

    final LibraryActivity libraryActivity;

    RemoveBookCallback(LibraryActivity _libraryActivity) {
        this.libraryActivity = _libraryActivity;
    }

    @Override
    public void onWSResultFailed(String message, int resultCode) {
        Utils.showErrorToast(libraryActivity, resultCode);
        libraryActivity.progressDialog.setCancelable(true);
        libraryActivity.progressDialog.dismiss();
    }

    @Override
    public void onWSResultSuccess(JSONObject jsonObject, int apiResponseStatusCode) {
        libraryActivity.new RemoveBook().execute(Arrays.asList(new WonderBook[]{libraryActivity.selectedBook}));
    }

}
