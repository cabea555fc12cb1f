/*
 * Handles the server reply to returning a book, and always dismisses the activity's progress
 * dialog first. A successful call counts only when the JSON "status" equals "ok", ignoring case.
 * In that case institute books are reloaded and a "Return" bottom sheet follows. Any other status
 * shows a generic snackbar error.
 */
package com.mellevo.wonderpublish.views.activity;

import android.os.Handler;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.models.WonderBook;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.views.Utils;

import org.json.JSONObject;

class ReturnBookCallback implements ResultListener {

    final LibraryActivity libraryActivity;
    /**
     * Captured at construction, so the batch id reloaded below is the one from when the request
     * was made.
     */
    final WonderBook selectedBookToReturn;

    ReturnBookCallback(LibraryActivity _libraryActivity, WonderBook _selectedBookToReturn) {
        this.libraryActivity = _libraryActivity;
        this.selectedBookToReturn = _selectedBookToReturn;
    }

    @Override
    public void onWSResultFailed(String message, int resultCode) {
        libraryActivity.progressDialog.dismiss();
        Utils.showErrorToast(libraryActivity, resultCode);
    }

    @Override
    public void onWSResultSuccess(JSONObject jsonObject, int apiResponseStatusCode) {
        libraryActivity.progressDialog.dismiss();
        if (jsonObject.optString("status").equalsIgnoreCase("ok")) {
            libraryActivity.getInstituteBooks(selectedBookToReturn.getBatchId());
            // The no-argument Handler binds to the calling thread's looper, so this success path
            // needs to run on a looper thread such as the main thread. The bottom sheet opens 500
            // ms after the reload is started.
            Handler handler = new Handler();
            handler.postDelayed(() -> libraryActivity.showBottomSheetFroBookOperation("Return", "", "", null, false, null), 500);
        } else {
            libraryActivity.customSnackBar.show("Something went wrong, Please try after some time.", Snackbar.LENGTH_SHORT);
        }
    }

}
