/*
 * Client for the store's web API, covering book lists, search, book details, cart, grade
 * preferences and cached resource pages. Most public methods build a URL through ApiEndpoints,
 * send it through VolleyHelper and pass the parsed JSON to a listener. Several also write books or
 * whole responses to the local library database or to preferences, so that later calls can answer
 * from cache. loadBookDetails and getBooksWithCache share one worker HandlerThread counted by
 * pendingRuns, and each of their runs has to end with one message to its worker handler. Writes
 * that hit a locked database are retried later through a Handler of the calling thread.
 */
package com.android.wslibrary.chapter;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.GenericResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.models.WonderWebReference;
import com.android.wslibrary.models.cart.CartBook;
import com.android.wslibrary.models.cart.CartBooksResponse;
import com.android.wslibrary.processing.CartJson;
import com.android.wslibrary.processing.WSResponseParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WonderStoreApi {

    private final RequestHelper requestHelper = new RequestHelper();
    /**
     * Shared worker thread for loadBookDetails and getBooksWithCache. The worker's own message
     * handler resets it to null and quits it when the last pending run finishes, so the next call
     * starts a fresh thread. Guarded by this instance, together with pendingRuns.
     */
    private HandlerThread handlerThread;
    /**
     * Counts the runs posted to the current handlerThread that have not yet sent their end
     * message. The thread is quit when this drops to zero.
     */
    private int pendingRuns;
    /**
     * BookDetailsLoader and BookDetailsSaver also read this to build their URLs.
     */
    final ApiEndpoints apiEndpoints = ApiEndpoints.getInstance();

    /**
     * Called from a worker handler when one run ends. Because of the identity check, a message
     * from a thread that was already replaced does nothing, not even the decrement. Example: two
     * loads posted to the same thread raise pendingRuns to 2. The first end message lowers it to
     * 1. The second lowers it to 0, which clears the field and calls quitSafely, so messages
     * already due still run but delayed ones are dropped.
     */
    private synchronized void releaseWorker(HandlerThread thread) {
        if (handlerThread == thread && --pendingRuns == 0) {
            handlerThread = null;
            thread.quitSafely();
        }
    }

    /**
     * This is the network path of getCachedBooksByLevel. On a 200 response it normalizes the books
     * field, refreshes the cached book entries from booksTag, stores the whole response in
     * preferences, saves the books on a background thread, and then reports the object. A 200 body
     * that fails to parse is only logged.
     */
    private void fetchBooks(String url, final ResultListener listener) {
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = new JSONObject(response);
                                // optString returns the text of books whether the server sent an
                                // array or a JSON-encoded string, so parsing it again and putting
                                // it back always leaves a real array. A missing books key gives an
                                // empty string, which throws and is only logged.
                                JSONArray myJsonArray = new JSONArray(myJsonObject.optString("books"));
                                myJsonObject.put("books", myJsonArray);
                                WSResponseParser.setCachedBookEntries(myJsonObject.optJSONArray("booksTag"));
                                // Stored as text. getCachedBooksByLevel reads this copy back and
                                // normalizes it again.
                                Mellevo.getInstance().getWonderPrefs().setStoreBooksData(myJsonObject.toString());
                                // The saves run on their own thread, so the listener call below
                                // does not wait for them.
                                storeBooksInBackground(myJsonObject);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    /**
     * Synchronized on this instance, the same lock that guards handlerThread, so lookups from
     * concurrent loaders do not overlap. Each call opens and closes its own data source.
     * isUserBook chooses getUserBook over getBook.
     */
    final synchronized WonderBook getBookFromDatabase(String db_name, String bookId, boolean isUserBook) {
        LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), db_name);
        dataSource.openDatabase();
        WonderBook book = isUserBook ? dataSource.getUserBook(bookId) : dataSource.getBook(bookId);
        dataSource.close();
        return book;
    }

    /**
     * Saves every parsed book on a new HandlerThread so the caller returns at once. Each call
     * starts its own thread, separate from the shared worker. A null book list starts no thread.
     */
    private void storeBooksInBackground(JSONObject response) {
        List<WonderBook> books = WSResponseParser.parseBookList(response);
        if (books != null) {
            HandlerThread bgThread = new HandlerThread("WSLibThread");
            bgThread.start();

            // Any message ends the background work
            final Handler handler = new Handler(bgThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Quitting the looper lets the thread end once the queued work has run.
                    getLooper().quitSafely();
                    Thread.currentThread().interrupt();
                }
            };

            // Posted with no delay. The closing message is sent at the end of the loop, so the
            // looper is quit only after every book has been saved.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < books.size(); i++) {
                        WonderBook bookObject = books.get(i);
                        // Target "book" inserts each book and falls back to an update when the
                        // insert returns -1.
                        saveBookToDatabase(bookObject, "WonderLibraryUserDB", "book");
                    }
                    handler.sendMessage(new Message());
                }
            }, 0);
        }
    }

    /**
     * Updates only the columns named in params, in whichever table already holds the book. The
     * store-book table is checked first, then the user-book table. A book found in neither table
     * is left unchanged.
     */
    final void updateBookInDatabase(WonderBook bookObject, String db_name, boolean isUserBook) {
        final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), db_name);
        try {
            dataSource.openDatabase();
            String[] params = new String[]{"bookDesc", "author", "publisher", "chaptersPrice", "syllabus", "grade", "subject"};
            if (dataSource.getBook(bookObject.getID()) != null)
                dataSource.updateBook(bookObject, params);
            else if (dataSource.getUserBook(bookObject.getID()) != null)
                dataSource.updateUserBook(bookObject, params);

            dataSource.close();
        } catch (SQLiteDatabaseLockedException e) {
            dataSource.close();
            // On a locked database the whole update is retried after 250 ms through a Handler on
            // the calling thread, so that thread needs a Looper. Each retry that again finds the
            // database locked schedules another retry.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    updateBookInDatabase(bookObject, db_name, isUserBook);
                    Log.e("SQLDatabaseExce", "updateBookInDatabase");
                }
            }, 250);
        }

    }

    /**
     * target is compared ignoring case. "all" saves the chapters and inserts the book only if it
     * has no row yet. "book" inserts the book and falls back to an update. Any other value does
     * nothing. A locked database is retried after 1000 ms through a Handler of the calling thread;
     * other SQLite errors are dropped.
     */
    private void saveBookToDatabase(final WonderBook bookObject, final String db_name, String target) {
        if (target.equalsIgnoreCase(("all"))) {
            // Chapters, with their quizzes and links, are saved before the book itself.
            for (WonderBookChapter chapter : bookObject.getChapters()) {
                saveChapter(chapter, db_name);
            }

            // A dbID of -1 marks a book that has no database row yet.
            if (bookObject.getDbID() == -1) {
                final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), db_name);
                try {
                    dataSource.openDatabase();
                    dataSource.insertBook(bookObject);
                    dataSource.close();
                } catch (SQLiteException e) {
                    if (e instanceof SQLiteDatabaseLockedException) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // The retry reuses the same data source object and has no catch of
                                // its own, so it is attempted only once.
                                dataSource.openDatabase();
                                dataSource.insertBook(bookObject);
                                dataSource.close();
                            }
                        }, 1000);
                    }
                }
            }
        } else if (target.equalsIgnoreCase(("book"))) {
            final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), db_name);
            try {
                dataSource.openDatabase();
                long insertId = dataSource.insertBook(bookObject);
                // An insert id of -1 hands the book to updateBookInDatabase, which updates
                // whichever table already holds it.
                if (insertId == -1) {
                    updateBookInDatabase(bookObject, db_name, false);
                }
                dataSource.close();
            } catch (SQLiteException e) {
                if (e instanceof SQLiteDatabaseLockedException) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            dataSource.openDatabase();
                            // As on the first attempt, an id of -1 falls back to an update.
                            if (dataSource.insertBook(bookObject) == -1) {
                                updateBookInDatabase(bookObject, db_name, false);
                            }
                            dataSource.close();
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Saves only the items that have no database row yet (dbID -1), all through one open data
     * source. Quizzes go through saveQuiz, notes and web references both go through saveLink, and
     * the chapter itself is saved last.
     */
    private void saveChapter(WonderBookChapter chapter, String db_name) {
        List<WonderNotes> notesList = chapter.getNotes();
        List<WonderQuiz> quizList = chapter.getQuizList();
        List<WonderWebReference> webRefList = chapter.getAllWebRef();

        LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), db_name);
        dataSource.openDatabase();

        for (WonderQuiz quiz : quizList) {
            if (quiz.getDbID() == -1) {
                dataSource.saveQuiz(quiz);
            }
        }

        for (WonderNotes notes : notesList) {
            if (notes.getDbID() == -1) {
                dataSource.saveLink(notes);
            }
        }

        for (WonderWebReference webRef : webRefList) {
            if (webRef.getDbID() == -1) {
                dataSource.saveLink(webRef);
            }
        }
        if (chapter.getDbID() == -1) {
            dataSource.saveChapter(chapter);
        }
        dataSource.close();
    }

    /**
     * Shared by getIndependentResources and getLatestVideos. Only the first page (page 0) is written to the
     * general-data cache, under the part of the URL after ".com".
     */
    private void fetchAndCache(final int page, final String url,
                                final boolean hasCache, ResultListener callback) {
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject mainObject = new JSONObject(response);
                                // Later pages are passed on to the callback but are never cached.
                                if (page == 0) {
                                    LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(),
                                            "WonderLibraryUserDB");
                                    // The cache key is keys[1], the text after the first ".com".
                                    // A URL with no match would throw
                                    // ArrayIndexOutOfBoundsException here.
                                    String[] keys = url.split("\\.com", 2);
                                    dataSource.openDatabase();
                                    dataSource.saveGeneralData(keys[1], mainObject.toString());
                                    dataSource.close();
                                }
                                // Reported with the HTTP status. A caller that already got the
                                // cached copy with code 1 therefore receives this fresh object as
                                // a second call.
                                callback.onWSResultSuccess(mainObject, httpCode);
                            } catch (JSONException e) {
                                Log.e("WSLib StoreBooks", "onSuccessResponse: ", e);
                                callback.onWSResultFailed(response, httpCode);
                            }
                        } else {
                            // A non-200 status is reported as a failure even when cached data was
                            // already delivered, unlike onError below.
                            callback.onWSResultFailed(response, httpCode);
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        // Cached data was already delivered, so network errors are not reported
                        if (!hasCache) callback.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    /**
     * Same request and books normalization as getBooksByLevel, but the cached book entries from
     * booksTag are not refreshed. The books are still saved in the background.
     */
    public void getOptimizedBooksByLevel(String level, final ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("level", level);
        params.put("apiMode", "optimized");
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.GET_BOOKS_LIST, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = new JSONObject(response);
                                JSONArray myJsonArray = new JSONArray(myJsonObject.optString("books"));
                                myJsonObject.put("books", myJsonArray);
                                storeBooksInBackground(myJsonObject);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }


    public void getPublishers(final ResultListener listener) {

        HashMap<String, String> params = new HashMap<>();
        // No query parameters are added; the empty map still goes through buildQueryUrl.
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.GET_PUBLISHED_PUBLISHERS_LIST, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = new JSONObject(response);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void getBestSellers(String filter, final ResultListener listener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("bestSellers", filter);
        // Uses the same endpoint as getRelatedBooks, with bookId mapped to null instead of a
        // product id.
        params.put("bookId", null);
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.GET_RELATED_BOOKS, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = new JSONObject(response);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void getRelatedBooks(String filter, String productId, final ResultListener listener) {

        // The catch covers only building the URL and enqueuing the request. Exceptions there are
        // printed, and the listener is never called.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("bestSellers", filter);
            params.put("bookId", productId);
            String url = apiEndpoints.buildQueryUrl(ApiEndpoints.GET_RELATED_BOOKS, params);


            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int httpCode, boolean fromCache) {
                            if (httpCode == 200) {
                                try {
                                    JSONObject myJsonObject = new JSONObject(response);
                                    listener.onWSResultSuccess(myJsonObject, httpCode);
                                } catch (JSONException exe) {
                                    Log.e("WSLib StoreBooks", exe.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(String errorResponse, int httpCode) {
                            listener.onWSResultFailed(errorResponse, httpCode);
                        }
                    });
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void searchBooks(String query, final BookResultListener listener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("searchString", query);
        String url;
        // A stored access token other than "nil" (compared ignoring case) selects SEARCH; "nil"
        // selects DISCOVER_SEARCH. The token must not be null, because equalsIgnoreCase is called
        // on it.
        if (!Mellevo.getInstance().getWonderPrefs().getAccessToken().equalsIgnoreCase("nil")) {
            url = apiEndpoints.buildQueryUrl(ApiEndpoints.SEARCH, params);
        } else {
            url = apiEndpoints.buildQueryUrl(ApiEndpoints.DISCOVER_SEARCH, params);
        }

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = new JSONObject(response);
                                List<WonderBook> books = WSResponseParser.parseBookList(myJsonObject);
                                if (books != null && !books.isEmpty()) {
                                    // Each book is saved to the database inside this callback,
                                    // before the list is reported. The list may be null.
                                    for (WonderBook book : books) {
                                        saveBookToDatabase(book, "WonderLibraryUserDB", "book");
                                    }
                                }
                                listener.onWSBookResultSuccess(books, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSBookResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void searchCatalog(String query, final ResultListener listener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("query", query);
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.SEARCH_LIST, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                // Unwraps JSON that was sent as escaped strings. For example,
                                // "a":"[1]" becomes "a":[1].
                                JSONObject myJsonObject = WSResponseParser.parseEmbeddedJson(response);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void loadBookDetails(final String bookId, final boolean isUserBook, final boolean forceNetwork,
                                 final ResultListener listener) {
        // A null bookId returns without any listener call.
        if (bookId == null) return;
        // This Handler is bound to the calling thread's Looper, so the caller needs a Looper, and
        // the notifier runnables run on that thread.
        final Handler mainHandler = new Handler();
        final HandlerThread workerThread;
        // Creating the thread and counting the run happen under one lock. A concurrent
        // releaseWorker therefore cannot quit the thread between the two steps.
        synchronized (this) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("WSLibThread");
                handlerThread.start();
            }
            pendingRuns++;
            // The run keeps its own reference, so releaseWorker can tell whether the thread it is
            // ending is still the shared one.
            workerThread = handlerThread;
        }
        final Handler dataHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any message to this handler ends one run, and the last pending run resets the
                // shared thread field, so every load path has to send exactly one message when it
                // finishes.
                releaseWorker(workerThread);
                Thread.currentThread().interrupt();
            }
        };

        // The 500 ms delay applies to every load, including the database-only path. forceNetwork
        // becomes the loader's fetchOnline.
        dataHandler.postDelayed(new BookDetailsLoader(this, bookId, isUserBook, forceNetwork, dataHandler, mainHandler,
                listener), 500);
    }

    public void getBooksPage(int page, int count, final BookResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        // page is sent as startIndex exactly as given. Example: page 20 with count 10 sends
        // startIndex "20" and noOfBooksRequired "10" along with apiMode "optimized".
        params.put("startIndex", String.valueOf(page));
        params.put("noOfBooksRequired", String.valueOf(count));
        params.put("apiMode", "optimized");
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.GET_BOOKS_LIST, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                // parseEmbeddedJson unwraps string-encoded fields before
                                // parseBookList reads the books. Each book is then saved before
                                // the list is reported.
                                JSONObject myJsonObject = WSResponseParser.parseEmbeddedJson(response);
                                List<WonderBook> books = WSResponseParser.parseBookList(myJsonObject);
                                if (books != null && !books.isEmpty()) {
                                    for (WonderBook book : books) {
                                        saveBookToDatabase(book, "WonderLibraryUserDB", "book");
                                    }
                                }
                                listener.onWSBookResultSuccess(books, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSBookResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void getBooksByGrade(String level, String syllabus, String grade, String gradeId, final BookResultListener listener) {
        HashMap<String, String> params = new HashMap<>();

        // A non-empty gradeId is sent on its own. Otherwise level and syllabus are sent, plus
        // grade when it is non-empty. isEmpty is called on gradeId, and on grade when gradeId is
        // empty, so neither may be null there. Example: gradeId "" and grade "" send only level
        // and syllabus.
        if (!gradeId.isEmpty()) {
            params.put("gradeId", gradeId);
        } else {
            params.put("level", level);
            params.put("syllabus", syllabus);
            if (!grade.isEmpty()) {
                params.put("grade", grade);
            }
        }

        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.GET_NEW_BOOKS_LIST, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = WSResponseParser.parseEmbeddedJson(response);
                                List<WonderBook> books = WSResponseParser.parseBookList(myJsonObject);
                                if (books != null && !books.isEmpty()) {
                                    for (WonderBook book : books) {
                                        saveBookToDatabase(book, "WonderLibraryUserDB", "book");
                                    }
                                }
                                listener.onWSBookResultSuccess(books, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSBookResultFailed(errorResponse, httpCode);
                    }
                });
    }


    public void deleteBookFromCart(String bookId, final GenericResultListener<Boolean> listener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("bookId", bookId);
        // The request goes to the CHECK_PURCHASED endpoint with the bookId, and the reply is
        // turned into a Boolean for the listener.
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.CHECK_PURCHASED, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = new JSONObject(response);
                                String status = myJsonObject.optString("status");
                                // Only status "OK" (case ignored) counts as deleted. Parse
                                // errors also report false, as a success.
                                if ("OK".equalsIgnoreCase(status)) {
                                    listener.onWSResultSuccess(true, httpCode);
                                } else {
                                    listener.onWSResultSuccess(false, httpCode);
                                }
                            } catch (Exception exe) {
                                listener.onWSResultSuccess(false, httpCode);
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void addGradeEntry(String level, String gradeId, String grade, final ResultListener listener) {

        HashMap<String, String> params = new HashMap<>();
        // mode is always "add". gradeId, level (sent under the syllabus key) and grade are each
        // sent only when non-empty. None of them may be null, because isEmpty is called on all
        // three.
        params.put("mode", "add");
        if (!gradeId.isEmpty()) {
            params.put("gradeId", gradeId);
        }
        if (!level.isEmpty()) {
            params.put("syllabus", level);
        }
        if (!grade.isEmpty()) {
            params.put("grade", grade);
        }
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.UPDATE_USER_PREFERENCE, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = WSResponseParser.parseEmbeddedJson(response);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void addBookToCart(String bookId, final GenericResultListener<JSONObject> listener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("bookId", bookId);
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.ADD_BOOK_TO_CART, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = new JSONObject(response);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (Exception exe) {
                                // Any failure to parse a 200 body is reported with this fixed
                                // message instead of the server text.
                                listener.onWSResultFailed("Problem while adding book in cart", httpCode);
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void getTestSeries(HashMap<String, String> params, final ResultListener listener) {

        // The caller's map becomes the query parameters as it is, without any added keys.
        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_TEST_SERIES, params);

        // GET here, while most calls in this class use POST.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = WSResponseParser.parseEmbeddedJson(response);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void sendContactRequest(String name, String email, final ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.SEND_INQUIRY_EMAIL, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = new JSONObject(response);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }


    public void buyCartBooks(List<CartBook> books, final GenericResultListener<JSONObject> listener) {

        // This URL carries no query parameters. The cart contents go in the JSON request body
        // built by CartJson.
        final String url = apiEndpoints.buildEndpointUrl(ApiEndpoints.BUY_CART);
        JSONObject params = CartJson.toCartJson(books);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, params,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject jObject = new JSONObject(response);
                                listener.onWSResultSuccess(jObject, httpCode);
                            } catch (Exception exe) {
                                listener.onWSResultFailed("Problem while buying", httpCode);
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void removeGradeEntry(String id, String grade, final ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mode", "delete");
        // Only mode "delete" and the entry id are sent.
        params.put("id", id);
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.UPDATE_USER_PREFERENCE, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = WSResponseParser.parseEmbeddedJson(response);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    /**
     * Returns the book list for params on the shared worker thread, from the general-data cache
     * when possible and otherwise from the network. The cached copy is used only when forceNetwork
     * is false, no dataUpdated_ markers match, and it parses to a non-empty list; that answer
     * carries code 0. Listener calls go through mainHandler, bound to the calling thread's Looper.
     * params is changed in place, because apiMode "optimized" is added to it.
     */
    public void getBooksWithCache(final HashMap<String, String> params, final boolean forceNetwork, final BookResultListener listener) {
        final Handler mainHandler = new Handler();
        final HandlerThread workerThread;
        synchronized (this) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("WSLibThread");
                handlerThread.start();
            } else if (!handlerThread.isAlive()) {
                handlerThread.start();
            }
            pendingRuns++;
            // The run is counted the same way as in loadBookDetails. The cache hit, the parsed 200
            // response, its JSON failure and onError each send one message to dataHandler.
            workerThread = handlerThread;
        }
        final Handler dataHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                releaseWorker(workerThread);
                Thread.currentThread().interrupt();
            }
        };

        // Runs after 200 ms on the worker thread. The data source opened below stays open until
        // one of the branches closes it.
        dataHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                params.put("apiMode", "optimized");
                String url = apiEndpoints.buildQueryUrl(ApiEndpoints.GET_BOOKS_LIST, params);
                boolean check = false;

                final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                dataSource.openDatabase();
                // The cache key comes from the same split on ".com" that fetchAndCache uses.
                String dbID = url.split("\\.com", 2)[1];
                String data = dataSource.getGeneralData(dbID);
                String syllabus = "", grade = "";
                // The level value is passed as the grade filter of findDataIds. Example: level "A"
                // with syllabus "B" looks up markers for syllabus "B" and grade "A". With no level
                // key, both filters stay empty strings.
                if (params.containsKey("level")) {
                    grade = params.get("level");
                    syllabus = params.get("syllabus");
                }
                List<String> dbList = dataSource.findDataIds("dataUpdated_", syllabus, grade);
                // Pending update markers or a forced refresh bypass the cached copy
                if (forceNetwork || !dbList.isEmpty()) check = true;

                if (data != null && !check) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        dataSource.saveGeneralData(dbID, jsonObject.toString());
                        // new JSONArray over optString throws when booksTag is missing. The
                        // exception is logged, and the code falls through to the network request.
                        WSResponseParser.setCachedBookEntries(new JSONArray(jsonObject.optString("booksTag")));
                        final List<WonderBook> books = WSResponseParser.parseBookList(jsonObject);
                        // An empty or null cached list also falls through to the network request,
                        // with the data source still open.
                        if (books != null && !books.isEmpty()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onWSBookResultSuccess(books, 0);
                                }
                            });
                            // The data source is closed and the run ended before the return, which
                            // skips the network request.
                            dataSource.close();
                            dataHandler.sendMessage(new Message());
                            return;
                        }
                    } catch (JSONException exe) {
                        Log.e("WSLib StoreBooks", exe.getMessage());
                    }
                }

                VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                        new VolleyHelper.ResponseCallback() {
                            @Override
                            public void onSuccess(final String response, final int httpCode, boolean fromCache) {
                                if (httpCode == 200) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // The books field is normalized to a real array, as in
                                        // fetchBooks, before it is cached.
                                        JSONArray jsonArray = new JSONArray(jsonObject.optString("books"));
                                        jsonObject.put("books", jsonArray);
                                        // The data source stays open across the async request and
                                        // is closed once the response has been handled.
                                        dataSource.saveGeneralData(dbID, jsonObject.toString());
                                        // Each marker found before the request is deleted once
                                        // fresh data is saved. With no markers left, the next call
                                        // can answer from the cache.
                                        for (String dataId : dbList)
                                            dataSource.deleteGeneralData(dataId);
                                        dataSource.close();
                                        WSResponseParser.setCachedBookEntries(new JSONArray(jsonObject.optString("booksTag")));
                                        final List<WonderBook> books = WSResponseParser.parseBookList(jsonObject);
                                        if (books != null && !books.isEmpty()) {

                                            // The saves run on a separate short-lived thread, not
                                            // on the worker. Each is posted with the same 200 ms
                                            // delay, so they run in posting order. The listener
                                            // below is notified without waiting for them.
                                            HandlerThread dataThread = new HandlerThread("dataThread");
                                            dataThread.start();
                                            // This local dataHandler hides the worker handler only
                                            // inside this block; the sendMessage call below it goes
                                            // to the worker and ends the run.
                                            final Handler dataHandler = new Handler(dataThread.getLooper());
                                            for (final WonderBook book : books)
                                                dataHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        saveBookToDatabase(book, "WonderLibraryUserDB", "book");
                                                    }
                                                }, 200);
                                            // Queued after the saves with the same delay, so it
                                            // runs once they are done.
                                            dataHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dataThread.quitSafely();
                                                }
                                            }, 200);
                                        }
                                        // books may be null or empty here and is reported anyway,
                                        // with the HTTP status.
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onWSBookResultSuccess(books, httpCode);
                                            }
                                        });
                                        dataHandler.sendMessage(new Message());
                                    } catch (JSONException exe) {
                                        Log.e("WSLib StoreBooks", exe.getMessage());
                                        dataSource.close();
                                        dataHandler.sendMessage(new Message());
                                    }
                                } else {
                                    dataSource.close();
                                }
                            }

                            @Override
                            public void onError(final String errorResponse, final int httpCode) {
                                // The data source is closed before the failure is posted, and the
                                // run then ends with one message.
                                dataSource.close();
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onWSBookResultFailed(errorResponse, httpCode);
                                    }
                                });
                                dataHandler.sendMessage(new Message());
                            }
                        });
            }
        }, 200);
    }

    public void getCategories(final ResultListener listener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("apiMode", "optimized");
        // GET with apiMode "optimized". The results field is normalized to a real array, the same
        // way books is elsewhere; a missing results key throws and is only logged.
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.GET_BOOK_CATEGORIES, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = new JSONObject(response);
                                JSONArray myJsonArray = new JSONArray(myJsonObject.optString("results"));
                                myJsonObject.put("results", myJsonArray);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void searchBooksBasic(String query, final ResultListener listener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("searchString", query);
        // Always uses DISCOVER_SEARCH and returns the raw object. Unlike searchBooks, it does no
        // book parsing and no database writes.
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.DISCOVER_SEARCH, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = new JSONObject(response);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void getCartCount(final GenericResultListener<Integer> listener) {

        String url = apiEndpoints.buildEndpointUrl(ApiEndpoints.GET_USERS_CART_COUNT);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // userCartCount is read as text and then parsed, so both a number
                                // and a numeric string work. Example: {"userCartCount":"3"}
                                // reports 3. A missing key gives an empty string, and its
                                // NumberFormatException is reported through onWSResultFailed.
                                int cartCount = Integer.parseInt(jsonObject.optString("userCartCount"));
                                listener.onWSResultSuccess(cartCount, httpCode);
                            } catch (Exception exe) {
                                listener.onWSResultFailed("Problem while adding book in cart", httpCode);
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void getCartBooks(final GenericResultListener<CartBooksResponse> listener) {

        final String url = apiEndpoints.buildEndpointUrl(ApiEndpoints.GET_USERS_CART_DETAILS);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                // The whole body is mapped to CartBooksResponse by
                                // WSResponseParser.fromJson. Any exception there is reported as a
                                // failure with a fixed message.
                                CartBooksResponse cartBooksResponse = WSResponseParser.fromJson(response, CartBooksResponse.class);
                                listener.onWSResultSuccess(cartBooksResponse, httpCode);
                            } catch (Exception exe) {
                                Log.e("WSLib StoreBooks", "onSuccessResponse: ", exe);
                                listener.onWSResultFailed("Problem while preparing details", httpCode);
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    /**
     * Delivers the cached first page, if there is one, synchronously with code 1 before the
     * network request. fetchAndCache then reports the fresh page with its HTTP status. Example:
     * start_offset 0 with a cached copy gives one call with code 1 now and one with 200 later, and
     * a later network error is not reported.
     */
    public void getIndependentResources(String pageType, final int start_offset, final int end_offset, final ResultListener responseHandler) {

        HashMap<String, String> params = new HashMap<>();
        params.put("pageType", pageType);
        params.put("start", String.valueOf(start_offset));
        // end_offset is sent as the length parameter, exactly as given.
        params.put("length", String.valueOf(end_offset));
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.GET_INDEPENDENT_RESOURCE_DETAILS, params);
        boolean hasCache = false;

        LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
        dataSource.openDatabase();
        // Only offset 0 reads the cache, matching fetchAndCache, which writes only page 0.
        if (start_offset == 0) {
            String resultData = dataSource.getGeneralData(url.split("\\.com", 2)[1]);
            // An empty cached string counts as no cache, so network errors are still reported for
            // it.
            if (resultData != null && !resultData.isEmpty()) {
                hasCache = true;
                try {
                    JSONObject responseObject = new JSONObject(resultData);
                    // Code 1 lets the caller tell this cached answer apart from the later network
                    // answer.
                    responseHandler.onWSResultSuccess(responseObject, 1);
                } catch (JSONException exe) {
                    Log.e("WSLib StoreBooks", "getIndependentResList: ", exe);
                }
            }
        }
        dataSource.close();
        fetchAndCache(start_offset, url, hasCache, responseHandler);
    }

    /**
     * Same cache-then-network flow as getIndependentResources, always treated as the first page.
     */
    public void getLatestVideos(final ResultListener responseHandler) {

        String url = apiEndpoints.buildEndpointUrl(ApiEndpoints.GET_LATEST_VIDEOS_FOR_CHANNEL);
        boolean hasCache = false;

        LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
        dataSource.openDatabase();
        // The cache key is the endpoint URL text after ".com". fetchAndCache writes under the same
        // key because it is called with page 0.
        String resultData = dataSource.getGeneralData(url.split("\\.com", 2)[1]);
        if (resultData != null && !resultData.isEmpty()) {
            hasCache = true;
            try {
                JSONObject responseObject = new JSONObject(resultData);
                responseHandler.onWSResultSuccess(responseObject, 1);
            } catch (JSONException exe) {
                Log.e("WSLib StoreBooks", "getIndependentResList: ", exe);
            }
        }
        dataSource.close();
        fetchAndCache(0, url, hasCache, responseHandler);
    }

    /**
     * Works like fetchBooks, but the response is not stored in preferences. The books field is
     * normalized, the cached book entries are refreshed from booksTag, and the books are saved in
     * the background.
     */
    public void getBooksByLevel(String level, final ResultListener listener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("level", level);
        params.put("apiMode", "optimized");
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.GET_BOOKS_LIST, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = new JSONObject(response);
                                JSONArray myJsonArray = new JSONArray(myJsonObject.optString("books"));
                                myJsonObject.put("books", myJsonArray);
                                WSResponseParser.setCachedBookEntries(myJsonObject.optJSONArray("booksTag"));
                                storeBooksInBackground(myJsonObject);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void getCachedBooksByLevel(String level, boolean forceNetwork, final ResultListener listener) {

        HashMap<String, String> params = new HashMap<>();
        params.put("level", level);
        params.put("apiMode", "optimized");
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.GET_BOOKS_LIST, params);

        // A single preferences slot holds the last books response, whatever level it was fetched
        // for. Without forceNetwork, a stored copy is returned for any level with code 200. A
        // missing or empty copy, or one that fails to parse, goes to fetchBooks, which refreshes
        // the slot.
        if (forceNetwork) {
            fetchBooks(url, listener);
        } else if (Mellevo.getInstance().getWonderPrefs().getStoreBooksData() != null && !Mellevo.getInstance().getWonderPrefs().getStoreBooksData().isEmpty()) {
            String response = Mellevo.getInstance().getWonderPrefs().getStoreBooksData();
            try {
                JSONObject bookObject = new JSONObject(response);
                JSONArray myJsonArray = new JSONArray(bookObject.optString("books"));
                bookObject.put("books", myJsonArray);
                WSResponseParser.setCachedBookEntries(bookObject.optJSONArray("booksTag"));
                listener.onWSResultSuccess(bookObject, 200);
            } catch (JSONException exe) {
                Log.e("WSLib StoreBooks", exe.getMessage());
                fetchBooks(url, listener);
            }
        } else {
            fetchBooks(url, listener);
        }
    }

    public void getBooksByFilters(String level, String syllabus, String grade, String subject, String schoolId, final ResultListener listener) {

        HashMap<String, String> params = new HashMap<>();
        // level, syllabus, grade and subject are sent only when the first three are all non-empty.
        // Otherwise a non-empty schoolId is sent as publisherId. categories "true" is always
        // added. Example: level "" and schoolId "12" send only publisherId and categories. A null
        // string that reaches equalsIgnoreCase throws NullPointerException.
        if (!level.equalsIgnoreCase("") && !syllabus.equalsIgnoreCase("") && !grade.equalsIgnoreCase("")) {
            params.put("level", level);
            params.put("syllabus", syllabus);
            params.put("grade", grade);
            params.put("subject", subject);
        } else if (!schoolId.equalsIgnoreCase("")) {
            params.put("publisherId", schoolId);
        }
        params.put("categories", "true");
        String url = apiEndpoints.buildQueryUrl(ApiEndpoints.GET_NEW_BOOKS_LIST, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        if (httpCode == 200) {
                            try {
                                JSONObject myJsonObject = new JSONObject(response);
                                listener.onWSResultSuccess(myJsonObject, httpCode);
                            } catch (JSONException exe) {
                                Log.e("WSLib StoreBooks", exe.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }

    public void getBooksByPage(String level, String syllabus, String grade, String subject, String publisherId, String pageNo, final ResultListener listener) {

        // Every argument is put into the query as given, whether empty or not. The catch covers
        // only building and enqueuing the request.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("level", level);
            params.put("syllabus", syllabus);
            params.put("grade", grade);
            params.put("subject", subject);
            params.put("publisherId", publisherId);
            params.put("pageNo", pageNo);
            String url = apiEndpoints.buildQueryUrl(ApiEndpoints.GET_NEW_BOOKS_LIST, params);

            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int httpCode, boolean fromCache) {
                            if (httpCode == 200) {
                                try {
                                    JSONObject myJsonObject = new JSONObject(response);
                                    listener.onWSResultSuccess(myJsonObject, httpCode);
                                } catch (JSONException exe) {
                                    Log.e("WSLib StoreBooks", exe.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(String errorResponse, int httpCode) {
                            listener.onWSResultFailed(errorResponse, httpCode);
                        }
                    });
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void getCategoriesByLevel(final String level, final ResultListener listener) {

        HashMap<String, String> params = new HashMap<>();
        if (level != null && !level.isEmpty()) {
            params.put("level", level);
        }
        // A null level passes a null map to buildQueryUrl, while an empty level passes an empty
        // map.
        HashMap<String, String> levelParams = (level == null) ? null : params;
        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_MAIN_AND_FEATURED_CATEGORIES, levelParams);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int httpCode, boolean fromCache) {
                        // The body is parsed and reported as a success for any status code, with
                        // that code. A parse failure is only logged.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            listener.onWSResultSuccess(jsonObject, httpCode);
                        } catch (JSONException exe) {
                            Log.d("WSLib StoreBooks", exe.getMessage());
                        }
                    }

                    @Override
                    public void onError(String errorResponse, int httpCode) {
                        listener.onWSResultFailed(errorResponse, httpCode);
                    }
                });
    }
}
