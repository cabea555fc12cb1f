/*
 * Answers one book-details request on the shared worker thread, either from the network or from
 * the local database. It first reads the stored book. Then it either starts a GET request whose
 * answer goes to BookDetailsCallback, or it builds a details object from the stored fields.
 * Results reach the listener through runnables posted to mainHandler. Each failure or success
 * notification posted here is followed by one message to workerHandler, which counts the run as
 * finished so the shared thread can be released.
 */
package com.android.wslibrary.chapter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.models.WonderBook;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BookDetailsLoader implements Runnable {
    final  Handler       mainHandler;
    final  String        bookId;
    final  boolean       userBook;
    /**
     * When true, the stored book is only handed to the callback for updating. When false, the
     * stored book is the only source of the answer.
     */
    final  boolean       fetchOnline;
    final  Handler       workerHandler;
    final  ResultListener listener;
    final WonderStoreApi store;

    BookDetailsLoader(WonderStoreApi store, String bookId, boolean userBook, boolean fetchOnline,
                      Handler workerHandler, Handler mainHandler, ResultListener listener) {
        this.store = store;
        this.bookId = bookId;
        this.userBook = userBook;
        this.fetchOnline = fetchOnline;
        this.workerHandler = workerHandler;
        this.mainHandler = mainHandler;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The book is read before either branch because the network path needs it too. A non-null
        // book is updated in place when the response arrives.
        WonderBook book = store.getBookFromDatabase("WonderLibraryUserDB", bookId, userBook);
        if (fetchOnline) {
            HashMap<String, String> params = new HashMap();
            params.put("bookId", bookId);
            Log.e("WSLib StoreBooks", "get book details api started: " + System.currentTimeMillis());
            String url = store.apiEndpoints.buildQueryUrl(ApiEndpoints.GET_BOOK_DETAILS, params);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null, new BookDetailsCallback(this, book));

        } else {
            // Only non-print books with stored details can be answered from the database
            if (book == null || book.getAuthor() == null || book.getBookType() == null || book.getBookType().equalsIgnoreCase("print")) {
                // A missing or unusable stored book is reported as failed with code 408. The
                // message that follows ends the run.
                mainHandler.post(new TimeoutNotifier(this));
                workerHandler.sendMessage(new Message());
                return;
            }

            // Rebuilds a details object from the stored fields. reviewratings is always an empty
            // array on this path.
            JSONObject bookObject = new JSONObject();

            try {
                bookObject.put("bookId", book.getID());
                bookObject.put("title", book.getTitle());
                bookObject.put("bookAuthor", book.getAuthor());
                bookObject.put("listPrice", book.getListPrice());
                bookObject.put("price", book.getOfferPrice());
                // The key is left out entirely when the book has no description.
                if (book.getDescription() != null) {
                    bookObject.put("bookDesc", book.getDescription());
                }

                bookObject.put("coverImage", book.getDisplayImage());
                bookObject.put("rating", book.getStoreRating());
                bookObject.put("publisher", book.getPublisher());
                bookObject.put("chaptersPrice", book.getChaptersPrice());
                bookObject.put("reviewratings", new JSONArray());
                Log.d("PullService: ", "book details from db: " + bookObject.toString());
                // The listener receives code 0 for this database answer, unlike the HTTP status it
                // receives on the network path.
                mainHandler.post(new CachedSuccessNotifier(this, bookObject));
                workerHandler.sendMessage(new Message());
            } catch (JSONException exc) {
                Log.e("WSLib StoreBooks", exc.getMessage());
            }
        }

    }
}
