/*
 * Runs on doneHandler's thread with the body that ApiChapterCallback received, and turns one
 * response holding "chaptersList" and "jsonChapterDetails" into stored chapter data. The list is
 * wrapped under "chapters" and written to prefs and to the database under callback.path. It is
 * then parsed into chapters and posted to the listener through ApiChapterLoadSuccess before any
 * details are handled. Each details entry is then paired by index with a parsed chapter, its
 * resources are merged and cached in prefs, and a per-chapter database marker is rewritten.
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
 * Posted to doneHandler after the chapter details API call succeeds.
 * Saves the chapter list, delivers it to the listener, then stores
 * the default and batch resources of each chapter.
 * Closes the data source and signals doneHandler when done, on a JSON error or on a missing
 * details array.
 */
class ApiChapterBatch implements Runnable {

    final ApiChapterCallback callback;
    private final int code;
    private final String body;

    ApiChapterBatch(ApiChapterCallback callback, int code, String body) {
        this.callback = callback;
        this.code = code;
        this.body = body;
    }

    @Override
    public void run() {
        // Only status 200 is processed; any other code leaves prefs, the database and both
        // handlers untouched.
        if (code == 200) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                // A missing "jsonChapterDetails" key gives null, and the loop throws
                // NullPointerException. That is caught below, which also closes the data source
                // and signals doneHandler.
                JSONArray chapterDetails = new JSONObject(body).optJSONArray("jsonChapterDetails");

                JSONObject chaptersListObject = new JSONObject();
                // optJSONArray gives null for a missing "chaptersList", and put with null leaves
                // the wrapper without a "chapters" key.
                chaptersListObject = chaptersListObject.put("chapters", jsonObject.optJSONArray("chaptersList"));

                callback.prefs.setUserChapters(callback.loader.bookId, chaptersListObject.toString());

                // The data source is shared with the callback and may be closed, so it is reopened
                // before the first database write.
                if (!callback.dataSource.isOpen()) {
                    callback.dataSource.openDatabase();
                }

                callback.dataSource.saveGeneralData(callback.path, chaptersListObject.toString());

                // The API's current book is preferred and the loader's book is the fallback;
                // processChapterDetails below makes the same choice, so both work on one book.
                List<WonderBookChapter> bookChapters = WSResponseParser.parseChapterList(
                        callback.loader.api.currentBook == null
                                ? callback.loader.book : callback.loader.api.currentBook,
                        chaptersListObject);

                // Deliver the chapter list before the chapter details are processed.
                callback.loader.mainHandler.post(new ApiChapterLoadSuccess(this, chaptersListObject));


                // Entry i is matched to bookChapters.get(i), so the details array must follow the
                // order of "chaptersList".
                for (int i = 0; i < chapterDetails.length(); i++) {
                    JSONObject jsobject = chapterDetails.optJSONObject(i);
                    JSONArray jsonArray = new JSONArray();
                    WonderBookChapter currentChapter = bookChapters.get(i);
                    HashMap<String, String> requestParams = new HashMap<>();
                    requestParams.put("chapterId", currentChapter.getID());

                    // The database key is the resources URL with everything up to and including
                    // the first ".com/" match removed.
                    String path = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_USER_RESOURCES, requestParams).split(".com/")[1];

                    try {
                        // The value is turned into text and parsed again, which handles both an
                        // embedded array and a JSON string. Empty text and JSON null, whose text
                        // is "null", are skipped, and tabs are stripped first.
                        if (jsobject.opt("defaultResources") != null && !jsobject.opt("defaultResources").toString().isEmpty() && !jsobject.opt("defaultResources").toString().equalsIgnoreCase("null")) {
                            JSONArray jsObjectBatchResources = new JSONArray(jsobject.opt("defaultResources").toString().replaceAll("\t", ""));
                            for (int j = 0; j < jsObjectBatchResources.length(); j++) {
                                JSONObject batchJson = jsObjectBatchResources.optJSONObject(j);
                                jsonArray.put(batchJson);
                            }
                        }

                        // Batch resources follow the defaults: 2 default and 3 batch entries give
                        // 5 results in that order. Both blocks share one try, so a parse error in
                        // defaultResources skips batchResources too, while one in batchResources
                        // keeps the defaults.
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

                    // The marker is removed before the details are rewritten and saved again only
                    // after processChapterDetails returns, so a failure in between leaves none.
                    callback.dataSource.deleteGeneralData(path);

                    JSONObject itemJsonObj = new JSONObject();
                    itemJsonObj = itemJsonObj.put("results", jsonArray);
                    // optString gives an empty string when "seenResouces" is absent, so the key is
                    // always written.
                    itemJsonObj.put("seenResouces", jsobject.optString("seenResouces"));

                    callback.prefs.setUserChaptersDetails(currentChapter.getID(), itemJsonObj.toString());

                    WSResponseParser.processChapterDetails(
                            callback.loader.api.currentBook == null
                                    ? callback.loader.book : callback.loader.api.currentBook,
                            currentChapter, itemJsonObj);

                    callback.dataSource.saveGeneralData(path, "true");

                    callback.loader.api.saveUnsyncedChapter(currentChapter);
                }

                callback.dataSource.close();
                callback.loader.doneHandler.sendMessage(new Message());

            } catch (JSONException e) {
                callback.dataSource.close();
                callback.loader.doneHandler.sendMessage(new Message());
                Log.e("WSLib Chapter", e.getMessage());
            } catch (NullPointerException e) {
                callback.dataSource.close();
                callback.loader.doneHandler.sendMessage(new Message());
                e.printStackTrace();
            }
        }
    }
}
