/*
 * Finds a book's chapter list in the local database, in prefs or on the server and reports it to
 * the listener through mainHandler. With a network, a list stored in the database under the list
 * URL's path is copied into prefs. If the first chapter also has stored details, that list is
 * delivered at once and doneHandler is signalled. Otherwise the all-chapters meta info is POSTed,
 * and ChapterResponseCallback or CachedResponseCallback takes over with the prefs, data source and
 * path. Without a network the prefs copy is parsed and delivered, and the list endpoint is
 * requested only when prefs hold nothing usable.
 */
package com.android.wslibrary.chapter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.processing.WSResponseParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the chapter list for a book (List of Chapters)
 *
 * Callbacks:
 * 1. onWSResultSuccess
 * 2. onWSResultFailed
 */
class ChapterListLoader implements Runnable {

    /**
     * run sets its currentBook on the network branch before any details request.
     */
    final ChapterApi chapterApi;
    final String bookId;
    /**
     * Only the network branch reads it: true skips the stored list and goes straight to the
     * details request.
     */
    final boolean skipCache;
    /**
     * Chooses getBook over getUserBook and the FOR_UPDATE details endpoint; offline it chooses a
     * GET to the WONDERPUBLISH list endpoint.
     */
    final boolean isUpdate;
    final WonderBook book;
    final Handler mainHandler;
    final ResultListener listener;
    /**
     * run signals it directly only when the stored list and details are delivered.
     */
    final Handler doneHandler;

    ChapterListLoader(ChapterApi api, String bookId, boolean skipCache, boolean isUpdate,
                      WonderBook book, Handler mainHandler, ResultListener listener, Handler doneHandler) {
        this.chapterApi  = api;
        this.bookId      = bookId;
        this.skipCache   = skipCache;
        this.isUpdate    = isUpdate;
        this.book        = book;
        this.mainHandler = mainHandler;
        this.listener    = listener;
        this.doneHandler = doneHandler;
    }

    @Override
    public void run() {
        WonderPrefs wonderPrefs = WonderPrefs.getInstance(Mellevo.getInstance().getContext());

        if (new NetworkChecker().isNetworkAvailable(Mellevo.getInstance().getContext())) {
            LibraryDataSource dataSource;
            HashMap<String, String> requestParams = new HashMap<>();
            JSONObject jsonObject;
            List<WonderBookChapter> chapters;
            String queryParams;

            requestParams.put("bookId", bookId);

            queryParams = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_CHAPTERS_LIST, requestParams);

            // Database key: the list URL with everything up to and including the first ".com/"
            // match removed; the same key goes to both details callbacks.
            String path = queryParams.split(".com/")[1];

            dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");

            dataSource.openDatabase();

            String result = dataSource.getGeneralData(path);

            if (result != null && !skipCache) {
                try {
                    // The database copy overwrites prefs, and the JSON below is read back from
                    // prefs, so the delivered list is the stored text.
                    wonderPrefs.setUserChapters(bookId, result);

                    // With isUpdate only getBook is used, otherwise the user's book wins. If both
                    // give null the book argument is used; e.g. no user book and no stored book
                    // yields currentBook = book.
                    if (isUpdate) {
                        chapterApi.currentBook = dataSource.getBook(bookId);
                    } else {
                        if (dataSource.getUserBook(bookId) != null) {
                            chapterApi.currentBook = dataSource.getUserBook(bookId);
                        } else {
                            chapterApi.currentBook = dataSource.getBook(bookId);
                        }
                    }

                    // Closed before parsing, so ChapterResponseCallback below receives a closed
                    // data source.
                    dataSource.close();

                    jsonObject = new JSONObject(wonderPrefs.getUserChapters(bookId));

                    if (chapterApi.currentBook == null) {
                        chapterApi.currentBook = book;
                    }

                    chapters = WSResponseParser.parseChapterList(chapterApi.currentBook == null ? book : chapterApi.currentBook, jsonObject);

                    // An empty parse result or no book skips the shortcut and falls through to the
                    // request after the outer try.
                    if (chapters != null && chapters.size() >= 1 && chapterApi.currentBook != null) {
                        try {
                            // Only the first chapter's details are checked: with 10 chapters,
                            // details stored for chapter 0 alone serve all of them from cache.
                            String chapterResponse = wonderPrefs.getUserChaptersDetails(chapters.get(0).getID());

                            if (chapterResponse != null && !chapterResponse.isEmpty()) {
                                mainHandler.post(new CachedChaptersSuccess(this, jsonObject));
                                doneHandler.sendMessage(new Message());
                            } else {
                                requestParams = new HashMap<>();
                                requestParams.put("bookId", bookId);

                                String detailsUrl;

                                if (isUpdate) {
                                    detailsUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_ALL_CHAPTERS_META_INFO_FOR_UPDATE, requestParams);
                                } else {
                                    detailsUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_ALL_CHAPTERS_META_INFO, requestParams);
                                }

                                // Details missing: the meta info is POSTed with no body and the
                                // response goes to ChapterResponseCallback.
                                VolleyHelper.getInstance(Mellevo.getInstance().getContext())
                                        .requestFile(
                                                Request.Method.POST,
                                                detailsUrl,
                                                null,
                                                new ChapterResponseCallback(this, wonderPrefs, dataSource, path));
                            }
                            // Both sub-branches end here; only an exception or a failed check
                            // above reaches the request below.
                            return;
                        } catch (Exception e) {
                            Log.e("WSLib Chapter", "Exception", e);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("WSLib Chapter", e.getMessage());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                dataSource.close();
            }

            // Reached with no stored list, with skipCache, or after a failure above; the database
            // is opened again because the earlier branches may have closed it.
            try {
                // 0 -> Get book data from Local Database
                dataSource.openDatabase();

                if (isUpdate) {
                    chapterApi.currentBook = dataSource.getBook(bookId);
                } else {
                    if (dataSource.getUserBook(bookId) != null) {
                        chapterApi.currentBook = dataSource.getUserBook(bookId);
                    } else {
                        chapterApi.currentBook = dataSource.getBook(bookId);
                    }
                }

                if (chapterApi.currentBook == null) {
                    chapterApi.currentBook = book;
                }

                requestParams = new HashMap<>();
                requestParams.put("bookId", bookId);

                String detailsUrl;

                if (isUpdate) {
                    detailsUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_ALL_CHAPTERS_META_INFO_FOR_UPDATE, requestParams);
                } else {
                    detailsUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_ALL_CHAPTERS_META_INFO, requestParams);
                }

                // Here the data source stays open and CachedResponseCallback receives it open.
                VolleyHelper.getInstance(Mellevo.getInstance().getContext())
                        .requestFile(Request.Method.POST, detailsUrl, null, new CachedResponseCallback(this, wonderPrefs, dataSource, path));
            } catch (Exception e) {
                Log.e("WSLib Chapter", "Exception", e);
            }
        } else {
            // Offline branch: only prefs are read locally, keyed by book id, and skipCache is
            // ignored.
            String queryParams;

            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("bookId", bookId);

            // POST is used by default; the update endpoint is called with GET instead.
            int method = Request.Method.POST;
            if (isUpdate) {
                method = Request.Method.GET;
                queryParams = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.WONDERPUBLISH_GET_CHAPTERS_LIST, requestParams);
            } else {
                queryParams = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_CHAPTERS_LIST, requestParams);
            }

            Log.e("WSLib Chapter", "get chapters list db started: " + System.currentTimeMillis());

            // With nothing in prefs the list is still requested even though the network check
            // failed.
            if (wonderPrefs.getUserChapters(bookId) == null || wonderPrefs.getUserChapters(bookId).isEmpty()) {
                Log.e("WSLib Chapter", "get chapters list api started: " + System.currentTimeMillis());
                VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(method, queryParams, null, new ApiChaptersCallback(this, wonderPrefs));
            } else {
                try {
                    Log.e("WSLib Chapter", "get chapters list db stopped: " + System.currentTimeMillis());
                    JSONObject jsonObject = new JSONObject(wonderPrefs.getUserChapters(bookId));
                    mainHandler.post(new DbChaptersSuccess(this, jsonObject));
                } catch (JSONException e) {
                    Log.e("WSLib Chapter", "get chapters list db stopped: " + System.currentTimeMillis());
                    Log.e("WSLib Chapter", "Exception In Chapter List: ", e);
                    // Prefs text that is not valid JSON is handled like an empty entry: the list
                    // is requested.
                    VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(method, queryParams, null, new ApiChaptersCallback(this, wonderPrefs));
                }
            }
        }
    }
}
