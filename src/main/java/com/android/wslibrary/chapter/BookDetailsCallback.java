/*
 * Passes the network answer for one book-details request on to the next step. An error is reported
 * to the listener through the main handler, and the worker run ends. A response is posted to the
 * worker thread for parsing and saving.
 */
package com.android.wslibrary.chapter;

import android.os.Message;
import android.util.Log;

import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.models.WonderBook;

class BookDetailsCallback implements VolleyHelper.ResponseCallback {
    /**
     * This is the copy the loader read from the database before the request. It is null when the
     * book is not stored, which sends the saver down the path that first fetches the book's basic
     * record.
     */
    final  WonderBook      book;
    final BookDetailsLoader loader;

    BookDetailsCallback(BookDetailsLoader loader, WonderBook book) {
        this.loader = loader;
        this.book = book;
    }

    @Override
    public void onError(String errorResponse, int httpCode) {
        Log.e("WSLib StoreBooks", "get book details api stopped: " + System.currentTimeMillis());
        loader.mainHandler.post(new FailureNotifier(this, errorResponse, httpCode));
        loader.workerHandler.sendMessage(new Message());
    }

    @Override
    public void onSuccess(String response, int httpCode, boolean fromCache) {
        loader.workerHandler.post(new BookDetailsSaver(this, httpCode, response));
    }
}
