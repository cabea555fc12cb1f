/*
 * Handles a book-details response on the worker thread, and acts only on status 200. If the loader
 * found the book stored, the details are merged into that book, written back, and reported through
 * SuccessNotifier. If the book is not stored yet, this saver requests the book's basic record
 * instead and leaves the rest to BookInfoCallback. That callback keeps this saver so it can reach
 * the original response body and the loader.
 */
package com.android.wslibrary.chapter;

import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.processing.WSResponseParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class BookDetailsSaver implements Runnable {

    final  String               responseBody;
    final  int                  statusCode;
    final  BookDetailsCallback callback;

    BookDetailsSaver(BookDetailsCallback callback, int statusCode, String responseBody) {
        this.callback = callback;
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    @Override
    public void run() {
        if (statusCode == 200) {
            Log.e("WSLib StoreBooks", "get book details api stopped: " + System.currentTimeMillis());

            try {
                Log.e("WSLib StoreBooks", "add book details to library started: " + System.currentTimeMillis());
                JSONObject myJsonObject = new JSONObject(responseBody);
                // callback.book is the copy the loader read before the details request was made.
                if (callback.book != null) {
                    WSResponseParser.processBookDetails(callback.book, myJsonObject);
                    callback.loader.store.updateBookInDatabase(callback.book, "WonderLibraryUserDB", callback.loader.userBook);
                    // SuccessNotifier reports the parsed response with this saver's status code,
                    // which is always 200 on this path. The message that follows ends the worker
                    // run.
                    callback.loader.mainHandler.post(new SuccessNotifier(this, myJsonObject));
                    callback.loader.workerHandler.sendMessage(new Message());
                } else {
                    // The book is not stored yet, so its basic data is fetched first
                    HashMap<String, String> params = new HashMap<>();
                    params.put("bookId", callback.loader.bookId);
                    String url = callback.loader.store.apiEndpoints.buildQueryUrl(ApiEndpoints.GET_SINGLE_BOOK_DETAIL, params);
                    // This request uses POST, unlike the GET of the details request. The parsed
                    // details travel with the callback so they can still be reported if this
                    // request fails.
                    VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                            new BookInfoCallback(this, myJsonObject));
                }
            } catch (JSONException exe) {
                Log.e("WSLib StoreBooks", exe.getMessage());
            }
        }
    }
}
