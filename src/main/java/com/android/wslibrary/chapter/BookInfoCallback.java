/*
 * Handles the basic-record request made when a book's details arrived before the book was stored
 * locally. On a 200 answer, it inserts each returned book, applies the earlier details to it,
 * saves the result, and reports those details. On an error, or when the answer cannot be parsed,
 * it still reports the earlier details as a success through ResultNotifier, with this request's
 * code. The error path and the 200 path each end the worker run with one message.
 */
package com.android.wslibrary.chapter;

import android.os.Message;
import android.util.Log;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.processing.WSResponseParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class BookInfoCallback implements VolleyHelper.ResponseCallback {
    final BookDetailsSaver saver;
    /**
     * This is the details response the saver already parsed. It is the object reported when this
     * request fails.
     */
    final  JSONObject    details;

    BookInfoCallback(BookDetailsSaver saver, JSONObject details) {
        this.saver = saver;
        this.details = details;
    }

    @Override
    public void onError(String errorResponse, int httpCode) {
        saver.callback.loader.mainHandler.post(new ResultNotifier(this, httpCode));
        saver.callback.loader.workerHandler.sendMessage(new Message());
    }

    @Override
    public void onSuccess(String response, int httpCode, boolean fromCache) {
        if (httpCode == 200) {
            try {
                JSONObject bookDetailsObject = new JSONObject(response);
                List<WonderBook> bookDetails = WSResponseParser.parseBookList(bookDetailsObject);
                LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(),
                        "WonderLibraryUserDB");
                dataSource.openDatabase();
                try {

                if (bookDetails != null && !bookDetails.isEmpty()) {
                    for (WonderBook book : bookDetails) {
                        dataSource.insertBook(book);
                        // The saver's details body is parsed again for each book, so every book
                        // gets a fresh object.
                        WSResponseParser.processBookDetails(book, new JSONObject(saver.responseBody));
                        saver.callback.loader.store.updateBookInDatabase(book, "WonderLibraryUserDB", saver.callback.loader.userBook);
                    }
                }

                } finally {
                    // The close is in finally, so a JSONException inside the loop still releases
                    // the database before the catch below reports the earlier details.
                    dataSource.close();
                }
                JSONObject myJsonObject = new JSONObject(saver.responseBody);
                // On this path the listener is called directly on the current thread, not through
                // mainHandler.
                saver.callback.loader.listener.onWSResultSuccess(myJsonObject, httpCode);
            } catch (JSONException exe) {
                Log.e("WSLib StoreBooks", exe.getMessage());
                saver.callback.loader.mainHandler.post(new ResultNotifier(this, httpCode));
            }

            // This message is sent after both the success branch and the JSON-failure branch, so a
            // 200 answer ends the run exactly once.
            saver.callback.loader.workerHandler.sendMessage(new Message());
        }
    }
}
