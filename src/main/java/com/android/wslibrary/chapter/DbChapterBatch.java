/*
 * Runs on doneHandler's thread with the body that DbChapterCallback received, and stores the
 * chapter list and each chapter's resources from it. The wrapped list goes to prefs and to the
 * database under callback.path and is parsed into chapters. It is posted through
 * DbChapterLoadSuccess before the loop, so the listener may get it while details are still being
 * stored. Details entry i is merged, cached in prefs and passed to WSResponseParser for chapter i,
 * and that chapter's marker is rewritten. The data source is left open when run ends.
 */
package com.android.wslibrary.chapter;

import android.os.Message;
import android.util.Log;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.processing.WSResponseParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posted to doneHandler after the chapter details call succeeds.
 * Saves the chapter list, delivers it to the listener, then stores
 * the default and batch resources of each chapter.
 * Signals doneHandler when all chapters have been processed.
 */
class DbChapterBatch implements Runnable {

    final DbChapterCallback callback;
    private final int code;
    private final String body;

    DbChapterBatch(DbChapterCallback callback, int code, String body) {
        this.callback = callback;
        this.code = code;
        this.body = body;
    }

    @Override
    public void run() {
        // Any code other than 200 makes run return without side effects.
        if (code == 200) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                // The body is parsed twice. A missing "jsonChapterDetails" key gives null, and the
                // loop is then skipped.
                JSONArray chapterDetails = new JSONObject(body).optJSONArray("jsonChapterDetails");

                JSONObject chaptersListObject = new JSONObject();
                // A missing "chaptersList" gives null, and put with null leaves the wrapper
                // without a "chapters" key.
                chaptersListObject = chaptersListObject.put("chapters", jsonObject.optJSONArray("chaptersList"));

                callback.prefs.setUserChapters(callback.loader.bookId, chaptersListObject.toString());

                // Reopened if closed, since the saves and deletes below need it open.
                if (!callback.dataSource.isOpen()) {
                    callback.dataSource.openDatabase();
                }

                callback.dataSource.saveGeneralData(callback.path, chaptersListObject.toString());

                List<WonderBookChapter> bookChapters = WSResponseParser.parseChapterList(
                        callback.loader.api.currentBook == null
                                ? callback.loader.book : callback.loader.api.currentBook,
                        chaptersListObject);

                callback.loader.mainHandler.post(new DbChapterLoadSuccess(this, chaptersListObject));


                // The null check lets a response without details end after the list is stored;
                // entry i must line up with chapter i of the parsed list.
                for (int i = 0; chapterDetails != null && i < chapterDetails.length(); i++) {
                    JSONObject jsobject = chapterDetails.optJSONObject(i);
                    JSONArray jsonArray = new JSONArray();
                    WonderBookChapter currentChapter = bookChapters.get(i);
                    HashMap<String, String> requestParams = new HashMap<>();
                    requestParams.put("chapterId", currentChapter.getID());

                    // Key for the chapter's marker: the resources URL with everything up to and
                    // including the first ".com/" match removed.
                    String path = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_USER_RESOURCES, requestParams).split(".com/")[1];

                    try {
                        // The value's text is parsed as an array, so a JSON string and an embedded
                        // array both work; empty text and JSON null are skipped and tabs are
                        // stripped.
                        if (jsobject.opt("defaultResources") != null && !jsobject.opt("defaultResources").toString().isEmpty() && !jsobject.opt("defaultResources").toString().equalsIgnoreCase("null")) {
                            JSONArray jsObjectBatchResources = new JSONArray(jsobject.opt("defaultResources").toString().replaceAll("\t", ""));
                            for (int j = 0; j < jsObjectBatchResources.length(); j++) {
                                JSONObject batchJson = jsObjectBatchResources.optJSONObject(j);
                                jsonArray.put(batchJson);
                            }
                        }

                        // Appended after the defaults, e.g. 1 default and 4 batch items give 5
                        // results; a default parse error also skips this block, as both share one
                        // try.
                        if (jsobject.opt("batchResources") != null && !jsobject.opt("batchResources").toString().isEmpty() && !jsobject.opt("batchResources").toString().equalsIgnoreCase("null")) {
                            JSONArray jsObjectBatchResources = new JSONArray(jsobject.opt("batchResources").toString().replaceAll("\t", ""));
                            for (int j = 0; j < jsObjectBatchResources.length(); j++) {
                                JSONObject batchJson = jsObjectBatchResources.optJSONObject(j);
                                jsonArray.put(batchJson);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("WSLib Chapter", e.getMessage());
                    }

                    requestParams = new HashMap<>();
                    requestParams.put("chapterId", currentChapter.getID());
                    path = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_USER_RESOURCES, requestParams).split(".com/")[1];

                    // Deleted first and written back as "true" only after processChapterDetails
                    // returns, so an exception in between leaves the chapter unmarked.
                    callback.dataSource.deleteGeneralData(path);

                    JSONObject itemJsonObj = new JSONObject();
                    itemJsonObj = itemJsonObj.put("results", jsonArray);
                    itemJsonObj.put("seenResouces", jsobject.optString("seenResouces"));

                    callback.prefs.setUserChaptersDetails(currentChapter.getID(), itemJsonObj.toString());

                    WSResponseParser.processChapterDetails(
                            callback.loader.api.currentBook == null
                                    ? callback.loader.book : callback.loader.api.currentBook,
                            currentChapter, itemJsonObj);

                    callback.dataSource.saveGeneralData(path, "true");

                    callback.loader.api.saveUnsyncedChapter(currentChapter);
                }

                // Completion is signalled after the last chapter; the JSONException handler below
                // only logs.
                callback.loader.doneHandler.sendMessage(new Message());

            } catch (JSONException e) {
                Log.e("WSLib Chapter", e.getMessage());
            }
        }
    }
}
