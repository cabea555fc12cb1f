/*
 * Parses a chapter details response on doneHandler for ChapterListApiCallback. For a 200 body that
 * parses, it caches the raw text in prefs under chapterKey, applies the details to the chapter at
 * chapterIndex of the current book, stores the parsed object as pendingJson, saves that chapter as
 * unsynced, posts ChapterListNotifyTask to the UI handler and sends the finish message. For any
 * other status it does nothing at all: there is no callback and no message to doneHandler.
 */
package com.android.wslibrary.chapter;

import android.os.Message;
import android.util.Log;

import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.processing.WSResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ChapterListSuccessTask implements Runnable {
    final ChapterListApiCallback callback;
    final int statusCode;
    final String response;

    ChapterListSuccessTask(ChapterListApiCallback callback, int statusCode, String response) {
        this.callback = callback;
        this.statusCode = statusCode;
        this.response = response;
    }

    @Override
    public void run() {
        if (statusCode == 200) {
            try {
                ChapterDetailsLoader detailsLoader = callback.detailsLoader;
                JSONObject chapterDetails = new JSONObject(response);
                // The raw response is cached in prefs once it parses, so an invalid body leaves
                // the cached details as they were.
                callback.prefs.setUserChaptersDetails(callback.detailsLoader.chapterKey, response);

                // chapterIndex must lie within the chapter list held by the callback, and only
                // JSONException is caught here.
                WSResponseParser.processChapterDetails(detailsLoader.chapterApi.currentBook, (WonderBookChapter) callback.chapters.get(callback.detailsLoader.chapterIndex), chapterDetails);
                // This is set before the notify task is posted, because ChapterListNotifyTask
                // reads it when it runs.
                detailsLoader.chapterApi.pendingJson = chapterDetails;

                List<WonderBook> books = new ArrayList<>();
                books.add(detailsLoader.chapterApi.currentBook);
                // The finder is built over a one-element list that holds only the current book.
                WonderQuizFinder finder = new WonderQuizFinder(books);
                detailsLoader.chapterApi.saveUnsyncedChapter((WonderBookChapter) callback.chapters.get(callback.detailsLoader.chapterIndex));

                detailsLoader.uiHandler.post(new ChapterListNotifyTask(this, finder));
                detailsLoader.doneHandler.sendMessage(new Message());
            } catch (JSONException error) {
                // A parse failure is reported to the chapter callback as a failure, and the worker
                // is ended as on the other paths.
                Log.e("WSLib Chapter", error.getMessage());
                callback.detailsLoader.uiHandler.post(new ChapterFailedNotifier(callback.detailsLoader));
                callback.detailsLoader.doneHandler.sendMessage(new Message());
            }
        }
    }
}
