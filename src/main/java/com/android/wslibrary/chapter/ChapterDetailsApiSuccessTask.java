/*
 * Parses a chapter details response on doneHandler, where ChapterDetailsApiCallback posts it. For
 * a 200 body that parses, it stores the raw text in prefs, applies the details to the chapter at
 * chapterIndex of the current book, keeps the parsed object as pendingJson, saves that chapter as
 * unsynced and posts a notify task to the UI handler. A parse error posts ChapterFailedNotifier
 * instead. Whatever the status, it ends by sending one message to doneHandler.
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

class ChapterDetailsApiSuccessTask implements Runnable {
    final ChapterDetailsApiCallback callback;
    final int statusCode;
    final String response;

    ChapterDetailsApiSuccessTask(ChapterDetailsApiCallback callback, int statusCode, String response) {
        this.callback = callback;
        this.statusCode = statusCode;
        this.response = response;
    }

    @Override
    public void run() {
        // For a status other than 200, nothing is posted to the UI, and only the finish message
        // below is sent.
        if (statusCode == 200) {
            Log.e("WSLib Chapter", "get chapter details api ends: " + System.currentTimeMillis());
            try {
                ChapterApiCallback apiCallback = callback.fetchTask.callback;
                JSONObject chapterDetails = new JSONObject(response);
                // The raw response is stored in prefs under chaptersKey once it parses, so an
                // unreadable one leaves the stored details as they were.
                apiCallback.prefs.setUserChaptersDetails(apiCallback.loader.chapterKey, response);

                ChapterDetailsLoader detailsLoader = callback.fetchTask.callback.loader;
                // chapterIndex indexes the same list that ChapterFetchTask used to pick the
                // topicId for this request.
                WSResponseParser.processChapterDetails(detailsLoader.chapterApi.currentBook,
                        (WonderBookChapter) callback.chapters.get(callback.fetchTask.callback.loader.chapterIndex),
                        chapterDetails);
                // This is set before posting, so the notify task, which reads pendingJson when it
                // runs, sees this response.
                detailsLoader.chapterApi.pendingJson = chapterDetails;

                // The finder is built over a one-element list that holds only the current book.
                List<WonderBook> books = new ArrayList<>();
                books.add(detailsLoader.chapterApi.currentBook);
                WonderQuizFinder finder = new WonderQuizFinder(books);
                detailsLoader.chapterApi.saveUnsyncedChapter((WonderBookChapter) callback.chapters.get(callback.fetchTask.callback.loader.chapterIndex));

                detailsLoader.uiHandler.post(new ChapterDetailsApiNotifyTask(this, finder));
            } catch (JSONException jsonException) {
                // A JSON error is reported to the chapter callback as a failure.
                Log.e("WSLib Chapter", jsonException.getMessage());
                // The chapter callback gets a failure notice here, whereas a request error
                // produces an empty success-style callback.
                callback.fetchTask.callback.loader.uiHandler.post(new ChapterFailedNotifier(callback.fetchTask.callback.loader));
            }
        }
        // Ends this load's worker thread, whatever the outcome.
        callback.fetchTask.callback.loader.doneHandler.sendMessage(new Message());
    }
}
