/*
 * Loads one chapter's details for a book, from the local cache or from the server. With a network,
 * it reads the cached chapter list keyed by the chapter-list URL and resolves the book into the
 * shared chapterApi.currentBook. It then either reuses the chapter's cached details from prefs or
 * requests them from the server. When a step finds nothing usable or fails, it requests the whole
 * chapter list instead. Without a network it works only from prefs and the database, and reports
 * success or failure through tasks posted to uiHandler, with doneHandler receiving a message when
 * that load ends.
 */
package com.android.wslibrary.chapter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.processing.WSResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ChapterDetailsLoader implements Runnable {
    final ChapterApi chapterApi;
    final String bookId;
    /**
     * When true, the catalogue book from getBook is used; otherwise the user's copy from
     * getUserBook is preferred, with getBook as the fallback.
     */
    final boolean preferBook;
    final WonderBook book;
    /**
     * Prefs key read for the cached details of the requested chapter.
     */
    final String chapterKey;
    final boolean forceFetch;
    /**
     * Position of the requested chapter in the parsed chapter list.
     */
    final int chapterIndex;
    final Handler uiHandler;
    final ChapterApi.ChapterCallback callback;
    /**
     * Receives an empty message when a load ends, sent either by this runnable or by the callbacks
     * it hands off to.
     */
    final Handler doneHandler;


    ChapterDetailsLoader(ChapterApi chapterApi, String bookId, boolean preferBook, WonderBook book, String key, boolean forceFetch, int idx, Handler uiHandler, ChapterApi.ChapterCallback callback, Handler doneHandler) {
        this.chapterApi = chapterApi;
        this.bookId = bookId;
        this.preferBook = preferBook;
        this.book = book;
        this.chapterKey = key;
        this.forceFetch = forceFetch;
        this.chapterIndex = idx;
        this.uiHandler = uiHandler;
        this.callback = callback;
        this.doneHandler = doneHandler;
    }

    @Override
    public void run() {
        WonderPrefs wonderPrefs = WonderPrefs.getInstance(Mellevo.getInstance().getContext());
        if (Boolean.valueOf(new NetworkChecker().isNetworkAvailable(Mellevo.getInstance().getContext()))) {
            String setURL;
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("bookId", bookId);
            setURL = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_CHAPTERS_LIST, requestParams);
            // The cache key is the URL after the first .com/. For example, host.com/api/x?bookId=7
            // gives api/x?bookId=7.
            String cacheKey = setURL.split(".com/")[1];
            LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
            dataSource.openDatabase();
            String jsonString = dataSource.getGeneralData(cacheKey);
            if (jsonString != null) {
                try {
                    // The cached list is copied into prefs first, because the list is then read
                    // back from prefs rather than from jsonString.
                    wonderPrefs.setUserChapters(bookId, jsonString);
                    if (preferBook)
                        chapterApi.currentBook = dataSource.getBook(bookId);
                    else if (dataSource.getUserBook(bookId) != null)
                        chapterApi.currentBook = dataSource.getUserBook(bookId);
                    else chapterApi.currentBook = dataSource.getBook(bookId);
                    dataSource.close();
                    JSONObject jsonObject = new JSONObject(wonderPrefs.getUserChapters(bookId));
                    // When neither table has the book, the passed-in book is used, so the null
                    // check below fails only when that is null too.
                    if (chapterApi.currentBook == null)
                        chapterApi.currentBook = book;
                    List<WonderBookChapter> chapterList = WSResponseParser.parseChapterList(chapterApi.currentBook == null ? book : chapterApi.currentBook, jsonObject);
                    // An empty list or a missing book skips straight to the full list request
                    // below.
                    if (chapterList != null && !(chapterList.size() < 1) && chapterApi.currentBook != null) {
                        try {
                            String cachedData = wonderPrefs.getUserChaptersDetails(chapterKey);
                            JSONObject data = new JSONObject(cachedData);
                            // Fetch the chapter from the server when no cached results exist or a refresh is forced
                            if (data.toString().isEmpty() || data.toString().equalsIgnoreCase("{}") || data.optJSONArray("results") == null || data.optJSONArray("results").length() <= 0 || forceFetch) {
                                // The topic id comes from chapterIndex. An index past the end of
                                // the list throws here, is caught below, and leads to the full
                                // list request.
                                String chapterListUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.CHAPTER_DETAILS, new HashMap<String, String>() {
                                    {
                                        put("mode", "chapter");
                                        put("topicId", chapterList.get(chapterIndex).getID());
                                    }
                                });
                                // ChapterListApiCallback takes over from here, so this thread
                                // sends no done message on this path.
                                VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, chapterListUrl, null, new ChapterListApiCallback(this, wonderPrefs, chapterList));
                            } else {
                                JSONObject resultObj = new JSONObject(cachedData);
                                // If chapterIndex is out of range, the cached details are applied
                                // to the first chapter instead.
                                try {
                                    WSResponseParser.processChapterDetails(chapterApi.currentBook, chapterList.get(chapterIndex), resultObj);
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    WSResponseParser.processChapterDetails(chapterApi.currentBook, chapterList.get(0), resultObj);
                                }
                                // pendingJson holds the details shared with the tasks posted to
                                // the UI handler.
                                chapterApi.pendingJson = resultObj;
                                List<WonderBook> bookList = new ArrayList<>();
                                bookList.add(chapterApi.currentBook);
                                WonderQuizFinder finder = new WonderQuizFinder(bookList);
                                uiHandler.post(new ChapterCallbackTask(this, finder));
                                doneHandler.sendMessage(new Message());
                            }
                            // Both the cached and the fetched paths return here, skipping the
                            // fallback request.
                            return;
                        } catch (Exception ex) {
                            Log.e("WSLib Chapter", ex.getMessage());
                        }
                    }
                } catch (JSONException e) {
                    Log.e("WSLib Chapter", e.getMessage());
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            } else {
                dataSource.close();
            }
            // Fall back to loading the book details from the server
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, setURL, null, new ChapterApiCallback(this, wonderPrefs));
        } else {
            // Offline, the load needs both the chapter list and this chapter's details already
            // stored in prefs; otherwise a failure task is posted.
            if (wonderPrefs.getUserChapters(bookId) != null && !wonderPrefs.getUserChapters(bookId).isEmpty()) {
                Log.e("WSLib Chapter", "get chapter details db started: " + System.currentTimeMillis());
                LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                dataSource.openDatabase();
                if (wonderPrefs.getUserChaptersDetails(chapterKey) != null && !wonderPrefs.getUserChaptersDetails(chapterKey).isEmpty()) {
                    try {
                        if (preferBook)
                            chapterApi.currentBook = dataSource.getBook(bookId);
                        else if (dataSource.getUserBook(bookId) != null)
                            chapterApi.currentBook = dataSource.getUserBook(bookId);
                        else chapterApi.currentBook = dataSource.getBook(bookId);
                        dataSource.close();
                        JSONObject jsonObject = new JSONObject(wonderPrefs.getUserChapters(bookId));
                        if (chapterApi.currentBook == null)
                            chapterApi.currentBook = book;
                        List<WonderBookChapter> chapterList = WSResponseParser.parseChapterList(chapterApi.currentBook == null ? book : chapterApi.currentBook, jsonObject);
                        // When the list is empty or no book is found, a failure callback is posted
                        // and doneHandler is still signalled.
                        if (chapterList != null && !(chapterList.size() < 1) && chapterApi.currentBook != null) {
                            try {
                                String cachedChapter = wonderPrefs.getUserChaptersDetails(chapterKey);
                                JSONObject cachedObj = new JSONObject(cachedChapter);
                                // There is no first-chapter fallback here: an out-of-range index
                                // is caught below and reported through ChapterFailedNotifier.
                                WSResponseParser.processChapterDetails(chapterApi.currentBook, chapterList.get(chapterIndex), cachedObj);
                                // DbChapterSuccessTask reads pendingJson when it runs, so it is
                                // set before that task is posted.
                                chapterApi.pendingJson = cachedObj;
                                List<WonderBook> bookList = new ArrayList<>();
                                bookList.add(chapterApi.currentBook);
                                WonderQuizFinder finder = new WonderQuizFinder(bookList);
                                uiHandler.post(new DbChapterSuccessTask(this, finder));
                            } catch (Exception ex) {
                                Log.e("WSLib Chapter", ex.getMessage());
                                uiHandler.post(new ChapterFailedNotifier(this));
                            }
                        } else {
                            uiHandler.post(new DbChapterFailedTask(this));
                        }
                        // Signalled whether or not the list check passed, since each branch has
                        // already posted its result.
                        doneHandler.sendMessage(new Message());

                    } catch (JSONException e) {
                        Log.e("WSLib Chapter", "JSONException", e);
                        uiHandler.post(new DbChapterFailedTask(this));
                        doneHandler.sendMessage(new Message());
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                        uiHandler.post(new DbChapterFailedTask(this));
                        doneHandler.sendMessage(new Message());
                    }
                    dataSource.close();
                } else {
                    uiHandler.post(new DbChapterFailedTask(this));
                    doneHandler.sendMessage(new Message());
                }
                dataSource.close();
            } else {
                uiHandler.post(new NoDataFailedTask(this));
                doneHandler.sendMessage(new Message());
            }

        }
    }
}
