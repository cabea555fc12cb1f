/*
 * Handles a chapter list response. For status 200 it opens the user database and picks the current
 * book: the getBook result when preferBook is set, otherwise the getUserBook result if there is
 * one, otherwise the getBook result. The loader's own book is the fallback. It then parses the
 * chapter list and requests details for the chapter at chapterIndex through
 * ChapterDetailsApiCallback. When no request is started, it sends the finish message to
 * doneHandler itself, after posting ChapterFetchEmptyTask on errors.
 */
package com.android.wslibrary.chapter;

import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.processing.WSResponseParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ChapterFetchTask implements Runnable {
    final ChapterApiCallback callback;
    /**
     * This is the chapter list response status, and only 200 leads to any work.
     */
    final int statusCode;
    final String response;

    ChapterFetchTask(ChapterApiCallback callback, int statusCode, String response) {
        this.callback = callback;
        this.statusCode = statusCode;
        this.response = response;
    }

    @Override
    public void run() {
        // Any other status does nothing here: there is no callback and no message to doneHandler.
        if (statusCode == 200) {
            LibraryDataSource dataSource = null;
            try {
                dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                dataSource.openDatabase();
                if (callback.loader.preferBook) {
                    callback.loader.chapterApi.currentBook = dataSource.getBook(callback.loader.bookId);
                } else if (dataSource.getUserBook(callback.loader.bookId) != null) {
                    callback.loader.chapterApi.currentBook = dataSource.getUserBook(callback.loader.bookId);
                } else {
                    callback.loader.chapterApi.currentBook = dataSource.getBook(callback.loader.bookId);
                }
                JSONObject chaptersJson = new JSONObject(response);
                ChapterDetailsLoader detailsLoader = callback.loader;
                // If the database has no row for bookId, the loader's own book is used instead.
                if (detailsLoader.chapterApi.currentBook == null) {
                    detailsLoader.chapterApi.currentBook = detailsLoader.book;
                }
                List chapters = WSResponseParser.parseChapterList(detailsLoader.chapterApi.currentBook != null ? detailsLoader.chapterApi.currentBook : detailsLoader.book, chaptersJson);
                // An empty or null list skips the request.
                if (chapters != null && chapters.size() >= 1) {
                    // With no current book, no request is made and only the finish message below
                    // is sent.
                    if (detailsLoader.chapterApi.currentBook != null) {
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("mode", "chapter");
                            // chapterIndex must be within the parsed list; an out-of-range index
                            // throws and is caught below, which posts an empty callback.
                            params.put("topicId", ((WonderBookChapter) chapters.get(callback.loader.chapterIndex)).getID());
                            Log.e("WSLib Chapter", "get chapter details api started: " + System.currentTimeMillis());
                            // Both parameters, mode=chapter and the chapter's topicId, are passed
                            // to buildQueryUrl with CHAPTER_DETAILS to form the request URL.
                            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.CHAPTER_DETAILS, params), null, new ChapterDetailsApiCallback(this, chapters));
                            // The details answer still runs on doneHandler, so
                            // ChapterDetailsApiCallback sends the finish message.
                            return;
                        } catch (Exception requestError) {
                            // Any failure while building or sending the request posts the empty
                            // callback and then falls through to the finish message below.
                            callback.loader.uiHandler.post(new ChapterFetchEmptyTask(this));
                            Log.e("WSLib Chapter", requestError.getMessage());
                        }
                    }
                }
                // Sent when no details request was started.
                detailsLoader.doneHandler.sendMessage(new Message());
            } catch (JSONException jsonException) {
                Log.e("WSLib Chapter", jsonException.getMessage());
                // An invalid list body or a NullPointerException gets an empty callback.
                callback.loader.uiHandler.post(new ChapterFetchEmptyTask(this));
                callback.loader.doneHandler.sendMessage(new Message());
            } catch (NullPointerException e) {
                e.printStackTrace();
                callback.loader.uiHandler.post(new ChapterFetchEmptyTask(this));
                callback.loader.doneHandler.sendMessage(new Message());
            } finally {
                // The finally block also runs after the return that follows a started request, so
                // the database is closed once requestJson returns, not when the answer arrives.
                // dataSource is still null if its constructor threw.
                if (dataSource != null) {
                    dataSource.close();
                }
            }
        }
    }
}
