/*
 * Wraps the library's network calls and its local book store: each public method builds a URL from
 * ApiEndpoints, sends it through VolleyHelper.getInstance and reports the outcome to a listener
 * supplied by the caller. The three library loaders read books from a LibraryDataSource first and
 * answer from it with code 0 when it holds books and no refresh is asked. Otherwise they fetch,
 * parse with WSResponseParser and write the result back through syncBooks, which clears the book,
 * chapter, quiz and link tables and then inserts book rows. Each database access opens its own
 * LibraryDataSource and closes it after use. Cached answers reach the listener before the method
 * returns, while network answers arrive later through ResponseCallback.
 */
package com.android.wslibrary.chapter;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.BookChaptersResultListener;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderLinkBase;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.models.WonderWebReference;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.processing.WSResponseParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data layer for library and content fetching: API calls,
 * local database sync and response parsing.
 *
 * <p>Uses VolleyHelper for HTTP calls, LibraryDataSource for SQLite,
 * and WSResponseParser for JSON parsing.</p>
 */
public final class LibraryRepository {

    private final RequestHelper helper;

    /**
     * Create a new LibraryRepository.
     */
    public LibraryRepository() {
        this.helper = new RequestHelper();
    }

    // ==================== DB Helper Methods ====================

    /**
     * Query user books from the given local database.
     */
    private static List<WonderBook> queryBooks(String userId, Boolean fetchLast) {
        // The userId argument is handed to the LibraryDataSource constructor as is. Every caller
        // in this class passes the fixed name WonderLibraryUserDB, so all reads here and all
        // writes in the sync helpers target that one store.
        LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), userId);
        // The source is opened only for this single read and closed before the list is returned,
        // so no open connection is kept between calls.
        dataSource.openDatabase();

        List<WonderBook> userBooks = dataSource.getUserBooks();
        dataSource.close();
        return userBooks;
    }

    /**
     * Query user books from the given local database, filtered by book IDs.
     */
    private static List<WonderBook> queryBooksByIds(String userId, List<String> bookIds, Boolean fetchLast) {
        LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), userId);
        dataSource.openDatabase();

        // The caller's ID list goes to getUserBooksWithPrice unchanged. Both library loaders that
        // use this helper pass a list that starts out empty.
        List<WonderBook> userBooks = dataSource.getUserBooksWithPrice(bookIds);
        dataSource.close();
        return userBooks;
    }

    // ==================== Sync Helpers ====================

    /**
     * Synchronize a single book's data in the local database.
     */
    private void syncBook(WonderBook book, String userId, String mode) {
        // The mode is matched case-insensitively, so "ALL" or "Book" also work, and any other mode
        // does nothing. A dbID of -1 marks an object that has no stored row yet. Only such objects
        // are inserted, and objects with any other dbID are left untouched.
        if (mode.equalsIgnoreCase("all")) {
            // In "all" mode each chapter is written before the book row, along with its quizzes,
            // notes and web references.
            for (WonderBookChapter chapter : book.getChapters()) {
                syncChapter(chapter, userId);
            }
            if (book.getDbID() == -1) {
                LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), userId);
                dataSource.openDatabase();
                dataSource.insertUserBook(book);
                dataSource.close();
            }
        } else if (mode.equalsIgnoreCase("book")) {
            // In "book" mode only the book row is considered. Chapters are not visited, so nothing
            // below the book is written on this path.
            if (book.getDbID() == -1) {
                LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), userId);
                dataSource.openDatabase();
                dataSource.insertUserBook(book);
                dataSource.close();
            }
        }
    }

    /**
     * Synchronize a chapter with its notes, quizzes, and web references in the local database.
     */
    private void syncChapter(WonderBookChapter chapter, String userId) {
        // A single data source serves every save for this chapter. It is opened once and closed
        // after the chapter row, and the saves run in order: quizzes, notes, web references, then
        // the chapter itself.
        List<WonderNotes> chapterNotes = chapter.getNotes();
        List<WonderQuiz> chapterQuizzes = chapter.getQuizList();
        List<WonderWebReference> chapterWebReferences = chapter.getAllWebRef();

        LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), userId);
        dataSource.openDatabase();

        // Only quizzes with dbID -1 are saved. For example, three quizzes with dbIDs -1, 12 and -1
        // lead to two saveQuiz calls, and the quiz with ID 12 is skipped.
        for (WonderQuiz quiz : chapterQuizzes) {
            if (quiz.getDbID() == -1) {
                dataSource.saveQuiz(quiz);
            }
        }

        // Notes and web references both go through saveLink. Each is read through a WonderLinkBase
        // loop variable and cast back to its concrete type before its dbID is checked.
        for (WonderLinkBase notes : chapterNotes) {
            WonderNotes note = (WonderNotes) notes;
            if (note.getDbID() == -1) {
                dataSource.saveLink(note);
            }
        }

        for (WonderLinkBase webReferences : chapterWebReferences) {
            WonderWebReference webReference = (WonderWebReference) webReferences;
            if (webReference.getDbID() == -1) {
                dataSource.saveLink(webReference);
            }
        }

        // The chapter row is saved only after all of its children have been handled, under the
        // same dbID -1 rule.
        if (chapter.getDbID() == -1) {
            dataSource.saveChapter(chapter);
        }
        dataSource.close();
    }

    /**
     * Synchronize multiple books: clear existing local data and insert the given books.
     */
    private synchronized void syncBooks(List<WonderBook> wonderBooks, String userId) {
        // The method is synchronized on this repository, so two syncs started on the same instance
        // cannot interleave their clearing and inserting. Syncs through different
        // LibraryRepository instances are not kept apart. The tables are cleared only when the new
        // list holds at least one book, so an empty list leaves the stored library as it was.
        if (wonderBooks.size() > 0) {
            LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), userId);
            dataSource.openDatabase();
            // All four tables are wiped before any insert, so books the server no longer returns
            // drop out of the local store.
            dataSource.clearUserBooks();
            dataSource.clearBookChapters();
            dataSource.clearQuizzes();
            dataSource.clearReferenceLinks();
            dataSource.close();
        }

        // Each book is written in "book" mode, which inserts only the book row and only when its
        // dbID is -1. The chapter, quiz and link tables cleared above are not refilled on this
        // path.
        for (WonderBook wonderBook : wonderBooks) {
            syncBook(wonderBook, userId, "book");
        }
    }

    // ==================== Library Operations ====================

    /**
     * Fetch library books.
     * Checks local DB first; if empty or refreshing, calls API.
     */
    public void fetchLibraryBooks(boolean isRefresh, BookResultListener listener) {
        // The outer try covers the database read, building the URL and queuing the request. An
        // exception in any of these is printed, and the listener is then never called.
        try {
            // This uses the price-aware query with an empty ID list, against the same fixed store
            // that syncBooks writes after a fetch.
            List<WonderBook> userBooks = queryBooksByIds("WonderLibraryUserDB", new ArrayList<String>(), false);
            // Cached rows are used only when the read returned at least one book and no refresh
            // was asked. A null or empty result, or isRefresh true, falls through to the network.
            // Cached results carry code 0 and network results carry the HTTP code, so listeners
            // can tell them apart.
            if (userBooks != null && userBooks.size() != 0 && !isRefresh) {
                // return cached data
                listener.onWSBookResultSuccess(userBooks, 0);
            } else {
                Date callTime = new Date();
                HashMap<String, String> queryParams = new HashMap<>();
                // apiMode=optimized is sent on every fetch, and mode=refresh is added only for a
                // refresh. With isRefresh true the URL carries both parameters, even when the
                // cache held books.
                queryParams.put("apiMode", "optimized");
                if (isRefresh) {
                    queryParams.put("mode", "refresh");
                }
                String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_USERS_BOOKS, queryParams);

                // This loader uses GET. loadLibraryContent and loadLibraryContentWithBooks send
                // POST to the same endpoint constant with the same parameters.
                VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                        new VolleyHelper.ResponseCallback() {
                            @Override
                            public void onSuccess(String response, int responseCode, boolean fromCache) {
                                // Only code 200 is handled. Any other code that reaches onSuccess
                                // ends with no listener call, and a JSONException is only logged,
                                // so in that case the listener hears nothing either.
                                if (responseCode == 200) {
                                    try {
                                        List<WonderBook> wonderBooks = new ArrayList<>();
                                        // The body is parsed as plain JSON here. The POST loaders
                                        // use parseEmbeddedJson instead.
                                        JSONObject data = new JSONObject(response);
                                        wonderBooks = WSResponseParser.parseBookList(data);

                                        // The listener is called before the sync below. A listener
                                        // that reads the database right away on this thread still
                                        // sees the rows from before this fetch.
                                        listener.onWSBookResultSuccess(wonderBooks, responseCode);

                                        // Every fetched book is written to the local database,
                                        // so the cached library read on the next non-refresh call
                                        // holds the whole list. A null list from the parser skips
                                        // syncing entirely.
                                        if (wonderBooks != null) {
                                            // syncBooks runs on the thread that delivered this
                                            // callback, and only after the listener has returned.
                                            syncBooks(wonderBooks, "WonderLibraryUserDB");
                                        }
                                    } catch (JSONException e) {
                                        Log.e("WSLib Library", e.getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onError(String error, int responseCode) {
                                // Failures reported by the helper go straight to the listener with
                                // its error text and code. Nothing is read from or written to the
                                // database on this path.
                                listener.onWSBookResultFailed(error, responseCode);
                            }
                        });
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Fetch the full book list from the API.
     */
    public void fetchBookList(BookResultListener listener) {
        // This never touches the local database. The parsed list is passed on as fetched, and
        // buildEndpointUrl is called without any parameter map.
        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.GET_USER_BOOKS);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int responseCode, boolean fromCache) {

                        // Handle response based on response code
                        if (responseCode == 200) {
                            // As in fetchLibraryBooks, a non-200 code or a body that cannot be
                            // parsed produces no listener call. Only the log line records it.
                            try {
                                     List<WonderBook> wonderBooks = new ArrayList<>();
                                    JSONObject data = new JSONObject(response);
                                wonderBooks = WSResponseParser.parseBookList(data);
                                listener.onWSBookResultSuccess(wonderBooks, responseCode);

                            } catch (JSONException e) {
                                Log.e("WSLib Library", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String error, int responseCode) {
                        listener.onWSBookResultFailed(error, responseCode);
                    }
                });
    }

    /**
     * Remove a book from the user's institute queue.
     */
    public void removeBookFromQueue(String bookId, String batchId, ResultListener listener) {
        // The outer try covers only building the URL and queuing the request. Exceptions there are
        // printed and the listener is not called.
        try {
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("bookId", bookId);
            // Both IDs travel in the query string, since the POST is sent with a null body.
            queryParams.put("batchId", batchId);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.REMOVE_BOOK_FROM_USER_QUEUE, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            // This callback does not check responseCode, so every onSuccess
                            // reaches onWSResultSuccess with the code the helper reported. If the
                            // body cannot be parsed, or parsing raises a NullPointerException, the
                            // listener gets an empty JSONObject with that same code rather than a
                            // failure. Callers must therefore inspect the keys and the code, and
                            // cannot rely on onWSResultFailed for bad bodies.
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Return a borrowed institute book.
     */
    public void returnBook(String bookId, String batchId, ResultListener listener) {
        // The request has the same shape as removeBookFromQueue: bookId and batchId as query
        // parameters on a POST with a null body, sent to the return endpoint.
        try {
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("bookId", bookId);
            queryParams.put("batchId", batchId);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.RETURN_BOOK_FROM_USER, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            // Parse failures again become an empty JSONObject delivered as success
                            // with the original code.
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Fetch whether the user has bought the book (bookAlreadyPurchased).
     */
    public void fetchBookDetails(String bookId, ResultListener listener) {
        // There is no outer try here, so an exception while building the URL or queuing the
        // request reaches the caller.
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("bookId", bookId);

        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.BOOK_PURCHASE_CHECK, queryParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int responseCode, boolean fromCache) {
                        // Unlike the lenient methods, this one answers only for code 200. Other
                        // codes that reach onSuccess, and bodies that fail to parse, produce no
                        // callback at all.
                        if (responseCode == 200) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (JSONException e) {
                                Log.e("WSLib Library", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String error, int responseCode) {
                        listener.onWSResultFailed(error, responseCode);
                    }
                });
    }

    /**
     * Add an institute book to the user's books.
     */
    public void addBookToUser(String bookId, String batchId, ResultListener listener) {
        // bookId and batchId go to the add-to-user endpoint as query parameters on a POST.
        // Response handling is lenient, so any onSuccess becomes onWSResultSuccess, whether or not
        // the body parses.
        try {
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("bookId", bookId);
            queryParams.put("batchId", batchId);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.ADD_BOOK_TO_USER_BY_USER, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Add an institute book to the user's queue.
     */
    public void addBookToQueue(String bookId, String batchId, ResultListener listener) {
        // The parameters and handling match addBookToUser. Only the endpoint constant differs.
        try {
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("bookId", bookId);
            queryParams.put("batchId", batchId);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.ADD_INSTITUTE_BOOK_TO_USER_QUEUE, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Redeem an access code.
     */
    public void redeemAccessCode(String accessCode, String bookId, ResultListener listener) {
        try {
            // Only the access code is placed in the query string, and the request is a GET.
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("accessCode", accessCode);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.REDEEM_ACCESS_CODE, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                // Whatever JSON the server returns is forwarded unchanged.
                                // Deciding whether the code was accepted is left to the listener
                                // reading that object.
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Apply a coupon to a book.
     */
    public void applyCoupon(String bookId, String coupon, ResultListener listener) {
        try {
            // bookId and coupon are both sent on a GET. The reply is forwarded, and judging it is
            // left to the listener.
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("bookId", bookId);
            queryParams.put("coupon", coupon);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.CHECK_MANUAL_COUPON, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Fetch book details by book code.
     */
    public void fetchBookByCode(String bookCode, ResultListener listener) {
        // There is no outer try, so exceptions from building the URL or queuing the request
        // propagate to the caller. The response handling is lenient, and a body that cannot be
        // parsed becomes an empty JSONObject.
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("bookCode", bookCode);

        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.BOOK_BY_CODE, queryParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int responseCode, boolean fromCache) {
                        try {
                            JSONObject data = new JSONObject(response);
                            listener.onWSResultSuccess(data, responseCode);
                        } catch (NullPointerException | JSONException e) {
                            listener.onWSResultSuccess(new JSONObject(), responseCode);
                        }
                    }

                    @Override
                    public void onError(String error, int responseCode) {
                        listener.onWSResultFailed(error, responseCode);
                    }
                });
    }

    /**
     * Fetch institute batch details.
     */
    public void fetchInstituteBatch(String bookCode, String topicId, String instituteId, ResultListener listener) {
        try {
            // The bookCode argument is sent under the bookId key and topicId under batchId,
            // alongside instituteId. For example, bookCode "B7" and topicId "T2" give bookId=B7
            // and batchId=T2 in the URL.
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("instituteId", instituteId);
            queryParams.put("bookId", bookCode);
            queryParams.put("batchId", topicId);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.INSTITUTE_BATCH, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Fetch rank details with custom query parameters.
     */
    public void fetchRankDetails(HashMap<String, String> queryParams, ResultListener listener) {
        // The caller's map is passed straight to buildQueryUrl. Its entries are the only query
        // parameters, and nothing is added here.
        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_RANK_DETAILS, queryParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int responseCode, boolean fromCache) {
                        // Handling is strict: only code 200 with a body that parses reaches
                        // onWSResultSuccess, and anything else ends without a callback.
                        if (responseCode == 200) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (JSONException e) {
                                Log.e("WSLib Library", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String error, int responseCode) {
                        listener.onWSResultFailed(error, responseCode);
                    }
                });
    }

    /**
     * Remove a book from the user's library.
     */
    public void removeBookFromLibrary(String bookId, ResultListener listener) {
        // This GET sends bookId and changes only server state. The local book tables are not
        // touched here, so a cached library read can still list the book until a sync rewrites the
        // tables.
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("bookId", bookId);

        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.REMOVE_BOOK_FROM_LIBRARY, queryParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int responseCode, boolean fromCache) {
                        // Handling is strict, as in fetchRankDetails: non-200 or unparsable
                        // responses produce no callback.
                        if (responseCode == 200) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (JSONException e) {
                                Log.e("WSLib Library", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String error, int responseCode) {
                        listener.onWSResultFailed(error, responseCode);
                    }
                });
    }

    /**
     * Fetch the discounts offered on a book.
     */
    public void getBookDiscounts(String bookId, ResultListener listener) {
        try {
            // Handling is lenient: every onSuccess reaches onWSResultSuccess, with an empty
            // JSONObject when parsing fails.
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("bookId", bookId);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_BOOK_DISCOUNT, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Fetch book access details.
     */
    public void fetchBookAccess(String bookId, ResultListener listener) {
        try {
            // Like fetchBookDetails, this sends a POST with bookId in the query string, but it
            // uses the lenient handling: any code is forwarded, and unparsable bodies become an
            // empty object.
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("bookId", bookId);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.BOOK_ACCESS, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Fetch the books in the user's queue.
     */
    public void fetchQueuedBooks(ResultListener listener) {
        try {
            // buildQueryUrl receives null instead of a map, so this method supplies no parameters
            // of its own.
            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_BOOKS_IN_QUEUE_FOR_USER, null);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Update the book's view count.
     */
    public void updateBookViews(String bookId, ResultListener listener) {
        try {
            // The server's reply is forwarded as is, and this repository keeps no view count of
            // its own.
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("bookId", bookId);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.UPDATE_APP_BOOK_VIEWS, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Fetch an information item by ID.
     */
    public void fetchInformationDetails(String itemId, ResultListener listener) {
        try {
            HashMap<String, String> queryParams = new HashMap<>();
            // The item ID is sent under the key id.
            queryParams.put("id", itemId);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_INFORMATION_DETAILS, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Fetch a page of information items by resource type and page number.
     */
    public void fetchInformationList(String type, String itemId, ResultListener listener) {
        try {
            HashMap<String, String> queryParams = new HashMap<>();
            // type goes out as resType and the itemId argument as pageNo, so callers pass the page
            // number in the itemId position. For example, ("news", "2") requests resType=news and
            // pageNo=2.
            queryParams.put("resType", type);
            queryParams.put("pageNo", itemId);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_INFORMATION_LIST, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                // The whole parsed object is written to the error log under the
                                // tag fun before the listener sees it.
                                Log.e("fun",""+data);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                // A parse failure still reports success with an empty JSONObject,
                                // and a second log line follows it.
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                                Log.e("fun","because json praseing ");

                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Fetch a page of the batch's institute books.
     */
    public void fetchInstituteBooks(String bookId, String pageId, ResultListener listener) {
        try {
            HashMap<String, String> queryParams = new HashMap<>();
            // bookId is sent as batchId and pageId as pageNo. For example, ("42", "3") requests
            // page 3 of batch 42.
            queryParams.put("batchId", bookId);
            queryParams.put("pageNo", pageId);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_PAGINATED_INSTITUTE_BOOKS, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Fetch a page of the batch's institute books filtered by type.
     */
    public void fetchInstituteBooksByType(String bookId, String pageId, String type, ResultListener listener) {
        try {
            HashMap<String, String> queryParams = new HashMap<>();
            // The mapping is the same as in fetchInstituteBooks, with type added, and the request
            // goes to a separate paginated endpoint constant.
            queryParams.put("batchId", bookId);
            queryParams.put("pageNo", pageId);
            queryParams.put("type", type);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_PAGINATED_INSTITUTE_BOOKS_NEW, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Check access for a given IP address.
     */
    public void fetchIpAccess(String ip, ResultListener listener) {
        try {
            HashMap<String, String> queryParams = new HashMap<>();
            // app=yes is sent on every call, and the ip argument is sent as ipAddress.
            queryParams.put("app", "yes");
            queryParams.put("ipAddress", ip);

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.WS_LIBRARY_GET_INSTITUTES_FOR_USER, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Load library content.
     * Checks local DB first; if empty or refreshing, calls API.
     */
    public void loadLibraryContent(boolean isRefresh, BookResultListener listener) {
        // The two log lines around the read record millisecond timestamps at the start and end of
        // the database check.
        Log.e("WSLib Library", "get library content db check started: " + System.currentTimeMillis());
        // This read goes through queryBooks and getUserBooks, not the price-aware query that the
        // other two loaders use.
        List<WonderBook> userBooks = queryBooks("WonderLibraryUserDB", false);
        Log.e("WSLib Library", "get library content db check stopped: " + System.currentTimeMillis());

        // There is no outer try, so a failure in the database read or in building the URL reaches
        // the caller. Cached books are returned with code 0 under the same rule as in
        // fetchLibraryBooks.
        if (userBooks != null && userBooks.size() != 0 && !isRefresh) {
            // return cached data
            listener.onWSBookResultSuccess(userBooks, 0);
        } else {
            Log.e("WSLib Library", "get library content api started: " + System.currentTimeMillis());
            // callTime is taken before the request is queued, so both callbacks can log the
            // round-trip time.
            Date callTime = new Date();
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("apiMode", "optimized");
            if (isRefresh) {
                queryParams.put("mode", "refresh");
            }

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_USERS_BOOKS, queryParams);
            // This is a POST to the endpoint that fetchLibraryBooks reaches with GET, with the
            // same apiMode and mode parameters.
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            Date returnTime = new Date();
                            long diff = returnTime.getTime() - callTime.getTime();
                            // toSeconds truncates. A reply after 2,750 ms logs 2, and one after
                            // 999 ms logs 0.
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                            Log.e("WSLib Library",
                                    "get library books time api: " + seconds);
                            if (responseCode == 200) {
                                // The response body may carry nested arrays and objects as quoted,
                                // escaped strings, so those are parsed back into plain JSON. For
                                // example, "list":"[{\"id\":1}]" becomes "list":[{"id":1}].
                                Log.e("WSLib Library", "get library content api stopped: " + System.currentTimeMillis());

                                try {
                                    List<WonderBook> wonderBooks = new ArrayList<>();
                                    // parseEmbeddedJson takes the place of new JSONObject here.
                                    // The price-aware parser then gets a fresh empty list as its
                                    // second argument.
                                    JSONObject data = WSResponseParser.parseEmbeddedJson(response);
                                    wonderBooks = WSResponseParser.parseBookListWithPrice(data, new ArrayList<>());

                                    // As in fetchLibraryBooks, every parsed book is synced.
                                    // Here the sync happens before the listener is called.
                                    if (wonderBooks != null) {
                                        syncBooks(wonderBooks, "WonderLibraryUserDB");
                                    }
                                    // By the time the listener runs, syncBooks has returned, so
                                    // the tables have already been cleared and rewritten for this
                                    // list.
                                    listener.onWSBookResultSuccess(wonderBooks, responseCode);

                                } catch (JSONException e) {
                                    // A parse failure is only logged, and neither listener method
                                    // is called.
                                    Log.e("WSLib Library", e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            // Failures log the elapsed seconds in the same way before reporting
                            // onWSBookResultFailed.
                            Date returnTime = new Date();
                            long diff = returnTime.getTime() - callTime.getTime();
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                            Log.e("WSLib Library",
                                    "get library books time: " + seconds);
                            Log.e("WSLib Library", "get library content api stopped: " + System.currentTimeMillis());
                            listener.onWSBookResultFailed(error, responseCode);
                        }
                    });
        }
    }

    /**
     * Load library content and report it together with the book ID list.
     * Checks local DB first; if empty or refreshing, calls API.
     */
    public void loadLibraryContentWithBooks(boolean isRefresh, BookChaptersResultListener listener) {
        // One list instance is used as the ID filter for both database reads and is the list
        // handed to the listener, on the cached path and after a fetch alike. It starts empty, and
        // this method adds nothing to it.
        List<String> bookId = new ArrayList<>();

        List<WonderBook> userBooks = queryBooksByIds("WonderLibraryUserDB", bookId, false);
        // On the cached path the rule and the code 0 match the other loaders, and the ID list is
        // passed alongside the books.
        if (userBooks != null && userBooks.size() != 0 && !isRefresh) {
            // return cached data
            listener.onWSBookResultSuccess(userBooks, bookId, 0);
        } else {
            Date callTime = new Date();
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("apiMode", "optimized");
            if (isRefresh) {
                queryParams.put("mode", "refresh");
            }

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_USERS_BOOKS, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            if (responseCode == 200) {
                                // Quoted arrays and objects are parsed as in loadLibraryContent.
                                try {
                                    JSONObject data = WSResponseParser.parseEmbeddedJson(response);
                                    // The price-aware parser receives null here, while
                                    // loadLibraryContent passes it an empty list.
                                    List<WonderBook> wonderBooks = WSResponseParser.parseBookListWithPrice(data, null);
                                    if (wonderBooks != null) {
                                        syncBooks(wonderBooks, "WonderLibraryUserDB");
                                    }
                                    // After the sync the listener gets a fresh read of the stored
                                    // books rather than the parsed list. It therefore sees exactly
                                    // what the database now returns for this query, including any
                                    // book a sync skipped.
                                    List<WonderBook> books = queryBooksByIds("WonderLibraryUserDB", bookId, false);
                                    listener.onWSBookResultSuccess(books, bookId, responseCode);

                                } catch (JSONException e) {
                                    Log.e("WSLib Library", e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSBookResultFailed(error, responseCode);
                        }
                    });
        }
    }

    /**
     * Fetch the live videos. Checks network first; if unavailable, returns cached data.
     */
    public void fetchLiveVideos(ResultListener listener) {
        // Connectivity is checked before any request. With no network the method answers at once
        // from stored preferences and sends no request.
        Context context = Mellevo.getInstance().getContext();
        NetworkChecker checkNetwork = new NetworkChecker();
        if (checkNetwork.isNetworkAvailable(context)) {
            String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.GET_LIVE_VIDEOS);

            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            // Handle response based on response code
                            if (responseCode == 200) {
                                try {
                                    JSONObject data = new JSONObject(response);
                                    listener.onWSResultSuccess(data, responseCode);

                                } catch (JSONException e) {
                                    Log.e("WSLib Library", e.getMessage());
                                    // A body that fails to parse is reported as a failure with
                                    // code -1 and the text JSON Exception. The lenient methods
                                    // would turn such a body into an empty success instead.
                                    listener.onWSResultFailed("JSON Exception", -1);
                                }
                            } else {
                                // A non-200 code that reaches onSuccess becomes a failure, with
                                // the raw body used as the error text.
                                listener.onWSResultFailed(response, responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } else {
            // In the offline fallback, the string from getCachedUserProfile is parsed and
            // delivered as a success with code 200, so the code alone does not distinguish it from
            // a live reply. The getter is called up to three times here.
            if (Mellevo.getInstance().getWonderPrefs().getCachedUserProfile() != null && !Mellevo.getInstance().getWonderPrefs().getCachedUserProfile().isEmpty()) {
                try {
                    listener.onWSResultSuccess(new JSONObject(Mellevo.getInstance().getWonderPrefs().getCachedUserProfile()), 200);
                } catch (JSONException e) {
                    Log.e("WSLib Library", e.getMessage());
                    // If the cached string cannot be parsed, the failure is reported with code -1,
                    // the same as an unparsable live body.
                    listener.onWSResultFailed("JSON Exception", -1);
                }
            } else {
                // With no cached string, null or empty, success is reported with null data and
                // code 200, so listeners must handle a null JSONObject.
                listener.onWSResultSuccess(null, 200);
            }
        }
    }

    /**
     * Fetch the to-do list by batch ID, or by date when no batch ID is given.
     */
    public void fetchToDoList(String batchId, String date, ResultListener listener) {
        try {
            HashMap<String, String> queryParams = new HashMap<>();
            // A batchId that is neither null nor empty takes precedence, and date is then left
            // out. Otherwise date is sent as given, even when it is null. For example, an empty
            // batchId with any date sends only date.
            if (batchId != null && !batchId.isEmpty()) {
                queryParams.put("batchId", batchId);
            } else {
                queryParams.put("date", date);
            }

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_TO_DO_LIST, queryParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null,
                    new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int responseCode, boolean fromCache) {
                            // Handling is lenient: any code is forwarded, and parse failures reach
                            // the listener as an empty JSONObject with the original code.
                            try {
                                JSONObject data = new JSONObject(response);
                                listener.onWSResultSuccess(data, responseCode);
                            } catch (NullPointerException | JSONException e) {
                                listener.onWSResultSuccess(new JSONObject(), responseCode);
                            }
                        }

                        @Override
                        public void onError(String error, int responseCode) {
                            listener.onWSResultFailed(error, responseCode);
                        }
                    });
        } catch (Exception er) {
            er.printStackTrace();
        }
    }
}
