/*
 * Parses a successful chapter-list response on the loader's done handler. It saves the chapters
 * list to prefs and to the general-data cache, and posts the list to the listener on the main
 * handler. For each entry of jsonChapterDetails it builds a results object of default and batch
 * resources, stores it in prefs under the chapter id, and applies it to the chapter at the same
 * position. It leaves the data source open and uses chapterApi.currentBook as is when building and
 * applying details.
 */
package com.android.wslibrary.chapter;

import android.os.Message;
import android.util.Log;

import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.processing.WSResponseParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ChapterResponseParser implements Runnable {
    final ChapterResponseCallback responseCallback;
    final int statusCode;
    final String response;

    ChapterResponseParser(ChapterResponseCallback responseCallback,int statusCode, String response) {
        this.responseCallback = responseCallback;
        this.statusCode = statusCode;
        this.response = response;
    }

    @Override
    public void run() {
        // Other statuses are not parsed here.
        if (statusCode == 200) {
            try {
                JSONObject obj = new JSONObject(response);
                // A missing "jsonChapterDetails" makes this null, and the loop below then
                // processes no chapter details.
                JSONArray chapterDetailsArray = new JSONObject(response).optJSONArray("jsonChapterDetails");
                // Only chaptersList is kept, stored under the key chapters.
                JSONObject result = new JSONObject().put("chapters", obj.optJSONArray("chaptersList"));
                responseCallback.prefs.setUserChapters(responseCallback.listLoader.bookId, result.toString());
                // Opened only when closed, because the cache write and the per-chapter deletes
                // need it; nothing in this runnable closes it.
                if (!responseCallback.dataSource.isOpen())
                    responseCallback.dataSource.openDatabase();
                responseCallback.dataSource.saveGeneralData(responseCallback.cacheKey, result.toString());
                List<WonderBookChapter> parsedChapters = WSResponseParser.parseChapterList(responseCallback.listLoader.chapterApi.currentBook == null ? responseCallback.listLoader.book : responseCallback.listLoader.chapterApi.currentBook, result);
                responseCallback.listLoader.mainHandler.post(new ChapterResultSuccessNotifier(this, result));
                // Entry i is applied to parsed chapter i.
                for (int index = 0; chapterDetailsArray != null && index < chapterDetailsArray.length(); index++) {
                    JSONObject detailJSON = chapterDetailsArray.optJSONObject(index);
                    JSONArray formatedArray = new JSONArray();
                    try {
                        // Each resource string is parsed only when present, non-empty and not the
                        // text null, after tabs are removed. Default resources are appended before
                        // batch resources.
                        if (detailJSON.opt("defaultResources") != null && !detailJSON.opt("defaultResources").toString().isEmpty() && !detailJSON.opt("defaultResources").toString().equalsIgnoreCase("null")) {
                            JSONArray defResources = new JSONArray(detailJSON.opt("defaultResources").toString().replaceAll("\t", ""));
                            for (int resourceIterator = 0; resourceIterator < defResources.length(); resourceIterator++) {
                                formatedArray.put(defResources.optJSONObject(resourceIterator));
                            }
                        }
                        if (detailJSON.opt("batchResources") != null && !detailJSON.opt("batchResources").toString().isEmpty() && !detailJSON.opt("batchResources").toString().equalsIgnoreCase("null")) {
                            JSONArray batchResources = new JSONArray(detailJSON.opt("batchResources").toString().replaceAll("\t", ""));
                            for (int res = 0; res < batchResources.length(); res++) {
                                formatedArray.put(batchResources.optJSONObject(res));
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("WSLib Chapter", "JSONException", e);
                    }
                    final WonderBookChapter chapter = parsedChapters.get(index);
                    formatedArray = WSResponseParser.addRequiredParamsToElements(formatedArray, responseCallback.listLoader.chapterApi.buildChapterParams(responseCallback.listLoader.bookId, chapter.getTitle(), responseCallback.listLoader.chapterApi.currentBook, false));
                    HashMap<String, String> query = new HashMap<>();
                    query.put("chapterId", chapter.getID());
                    String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_DETAILS_FOR_DEEP_LINK, query);
                    // The general-data entry keyed by the deep-link URL text after .com/ is
                    // deleted for each chapter.
                    String cacheKey = url.split(".com/")[1];
                    responseCallback.dataSource.deleteGeneralData(cacheKey);
                    // result now holds this chapter's details as results plus seenResouces, the
                    // object stored in prefs under the chapter id.
                    result = new JSONObject().put("results", formatedArray);
                    result.put("seenResouces", detailJSON.optString("seenResouces"));
                    responseCallback.prefs.setUserChaptersDetails(chapter.getID(), result.toString());
                    WSResponseParser.processChapterDetails(responseCallback.listLoader.chapterApi.currentBook, chapter, result);
                    responseCallback.listLoader.chapterApi.saveUnsyncedChapter(chapter);
                }
                // The done handler is signalled only after every details entry has been processed.
                responseCallback.listLoader.doneHandler.sendMessage(new Message());
            } catch (JSONException e) {
                Log.e("WSLib Chapter", "JSONException", e);
            }
        }
    }
}
