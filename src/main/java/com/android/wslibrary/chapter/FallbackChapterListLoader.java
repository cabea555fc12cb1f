/*
 * Runnable that loads a book's chapter data and delivers results to a ResultListener through
 * mainHandler. When the network is available, it looks in the local LibraryDataSource for a reply
 * cached under the URL path. If a cached reply exists and skipCache is false, it reuses that data
 * and then either requests chapter details or serves stored ones. Otherwise it resolves the
 * current book and requests the full-book chapter details. Offline, it serves the chapter list
 * saved in WonderPrefs, or requests the list when prefs hold nothing usable. The resolved book is
 * written into api.currentBook, a field of the shared ChapterApi.
 */
package com.android.wslibrary.chapter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.database.LibraryDataSource;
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

class FallbackChapterListLoader implements Runnable {

    /**
     * Its currentBook field is overwritten on every online run.
     */
    final ChapterApi api;
    final String bookId;
    /**
     * When true, an online run ignores the cached database reply and goes straight to the details
     * request; offline runs do not read it.
     */
    final boolean skipCache;
    /**
     * Selects the alternate chapter-details and chapter-list endpoints. It also makes book lookup
     * use getBook only, instead of preferring getUserBook.
     */
    final boolean useAltEndpoint;
    final ResultListener listener;
    /**
     * Fallback used when neither database lookup finds the book.
     */
    final WonderBook book;
    /**
     * Results reach the listener through runnables posted to this handler.
     */
    final Handler mainHandler;
    /**
     * Gets an empty Message right after stored chapter details are posted.
     */
    final Handler doneHandler;

    FallbackChapterListLoader(ChapterApi api,
                              String bookId,
                              boolean skipCache,
                              boolean useAltEndpoint,
                              WonderBook book,
                              Handler mainHandler,
                              ResultListener listener,
                              Handler doneHandler) {

        this.api = api;
        this.bookId = bookId;
        this.skipCache = skipCache;
        this.useAltEndpoint = useAltEndpoint;
        this.book = book;
        this.mainHandler = mainHandler;
        this.listener = listener;
        this.doneHandler = doneHandler;
    }


    @Override
    public void run() {
        WonderPrefs prefs = WonderPrefs.getInstance(Mellevo.getInstance().getContext());
        String apiEndpoint = "";
        int method;
        // Network availability chooses between the database-cache path and the prefs path.
        boolean checkOnline = new NetworkChecker().isNetworkAvailable(Mellevo.getInstance().getContext());
        if (checkOnline) {
            HashMap<String, String> params = new HashMap<>();
            params.put("bookId", bookId);
            String path = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_CHAPTERS_LIST, params);

            // the part of the url after the host is the key of the cached response
            String[] strings = path.split(".com/");
            LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
            dataSource.openDatabase();

            // The lookup key is strings[1]. For example, a URL ending in ".com/x?bookId=5" gives
            // the key "x?bookId=5".
            String savedData = dataSource.getGeneralData(strings[1]);
            // The cache is used only when a saved reply exists and skipCache is false. Otherwise
            // the database is closed and the request path below runs.
            if (savedData != null && !skipCache) {
                try {
                    // The cached reply is copied into WonderPrefs first, then read back from prefs
                    // to build obj, so the prefs entry for bookId matches what is parsed.
                    prefs.setUserChapters(bookId, savedData);
                    // With useAltEndpoint, only getBook is tried; otherwise the user's copy from
                    // getUserBook wins and getBook is the fallback. The request path below repeats
                    // the same rule.
                    if (useAltEndpoint) api.currentBook = dataSource.getBook(bookId);
                    else {
                        if (dataSource.getUserBook(bookId) != null) {
                            api.currentBook = dataSource.getUserBook(bookId);
                        } else {
                            api.currentBook = dataSource.getBook(bookId);
                        }
                    }
                    dataSource.close();

                    JSONObject obj = new JSONObject(prefs.getUserChapters(bookId));
                    // If neither lookup found the book, the constructor's book is used, so
                    // api.currentBook is null only when that is null too.
                    if (api.currentBook == null) {
                        api.currentBook = book;
                    }

                    List<WonderBookChapter> bookChapters = null;
                    bookChapters = WSResponseParser.parseChapterList(api.currentBook == null ? book : api.currentBook, obj);
                    // Details are considered only when the list has at least one chapter and a
                    // book is known. Otherwise control falls through to the request path below.
                    if (bookChapters != null && bookChapters.size() >= 1) {
                        if (api.currentBook != null) {
                            try {
                                // Whether details were already saved is judged by the first
                                // chapter's ID alone. A null or empty entry means fetch them for
                                // the full book; anything else means serve obj from the cache.
                                String savedChapterDetails = prefs.getUserChaptersDetails(bookChapters.get(0).getID());
                                if (savedChapterDetails == null || savedChapterDetails.isEmpty()) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("mode", "chapter");
                                    map.put("bookId", bookId);
                                    map.put("fullBook", "true");
                                    String chapterApi = useAltEndpoint ? ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.FUNLEARN_COLLECT_CHAPTER_DETAILS, map) : ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.COLLECT_CHAPTER_DETAILS, map);
                                    VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, chapterApi, null, new DbChapterCallback(this, prefs, dataSource, strings[1]));
                                } else {
                                    mainHandler.post(new ChapterDetailsDbSuccess(this, obj));
                                    doneHandler.sendMessage(new Message());
                                }
                                // Both the fetch and the stored-details branch end run here. Only
                                // an exception, an empty or null chapter list, or no book lets run
                                // reach the request path.
                                return;
                            } catch (Exception e) {
                                Log.e("WSLib Chapter", e.getMessage());
                            }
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

            // Request path, reached when there is no saved reply, skipCache is true, or the cache
            // branch did not return. The database is opened again before the book lookups.
            try {
                dataSource.openDatabase();
                if (useAltEndpoint) api.currentBook = dataSource.getBook(bookId);
                else {
                    if (dataSource.getUserBook(bookId) != null) {
                        api.currentBook = dataSource.getUserBook(bookId);
                    } else {
                        api.currentBook = dataSource.getBook(bookId);
                    }
                }
                if (api.currentBook == null) {
                    api.currentBook = book;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("mode", "chapter");
                map.put("bookId", bookId);
                map.put("fullBook", "true");
                String chapterApi = useAltEndpoint ? ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.FUNLEARN_COLLECT_CHAPTER_DETAILS, map) : ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.COLLECT_CHAPTER_DETAILS, map);
                // Same query and endpoint choice as in the cache branch, but the reply goes to
                // ApiChapterCallback instead of DbChapterCallback.
                VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, chapterApi, null, new ApiChapterCallback(this, prefs, dataSource, strings[1]));
            } catch (Exception e) {
                Log.e("WSLib Chapter", e.getMessage());
            }
        } else {
            // GET for the alternate endpoint, POST otherwise; the value is passed straight to
            // requestJson.
            method = Request.Method.GET;
            if (useAltEndpoint) {
                HashMap<String, String> map = new HashMap<>();
                map.put("bookId", bookId);
                apiEndpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.WONDERPUBLISH_GET_CHAPTERS_LIST, map);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("bookId", bookId);
                apiEndpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_CHAPTERS_LIST, map);
                method = Request.Method.POST;
            }
            Log.e("WSLib Chapter", "get chapters list db started: " + System.currentTimeMillis());
            // A non-empty chapter list in prefs is served without any request; offline requests
            // only go out when prefs hold nothing or a list that does not parse.
            if (prefs.getUserChapters(bookId) != null && !prefs.getUserChapters(bookId).isEmpty()) {
                try {
                    Log.e("WSLib Chapter", "get chapters list db stopped: " + System.currentTimeMillis());
                    JSONObject jsonObject = new JSONObject(prefs.getUserChapters(bookId));
                    // The parsed prefs list is posted as it is; this path sends nothing to
                    // doneHandler.
                    mainHandler.post(new ChapterDetailsSuccess(this, jsonObject));
                } catch (JSONException e) {
                    Log.e("WSLib Chapter", "get chapters list db stopped: " + System.currentTimeMillis());
                    Log.e("WSLib Chapter", "Exception In Chapter List: ", e);
                    // ChapterListCallback writes a parseable reply back into prefs, so a later
                    // offline run can serve it without a request.
                    VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(method, apiEndpoint, null, new ChapterListCallback(this, prefs));
                }
            }
            else {
                Log.e("WSLib Chapter", "get chapters list api started: " + System.currentTimeMillis());
                VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(method, apiEndpoint, null, new ChapterListCallback(this, prefs));
            }
        }
    }
}
