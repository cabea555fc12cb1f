/*
 * Parses a successful chapter-list response on the loader's done handler. The chapter list is
 * stored in prefs and in the general-data cache under the callback's key, and the listener is
 * notified on the main handler. Each entry of the chapter-details array is then merged into a
 * per-chapter results object, saved in prefs and applied to the matching chapter. A 200 response
 * that ends normally, or in a JSON or null failure, closes the data source and sends a message to
 * the done handler. Parsing uses the chapter API's current book, or the loader's book when that is
 * null.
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

class CachedResponseParser implements Runnable {
    final CachedResponseCallback cachedCallback;
    final int statusCode;
    final String response;

    CachedResponseParser(CachedResponseCallback cachedCallback,int statusCode, String response) {
        this.cachedCallback = cachedCallback;
        this.statusCode = statusCode;
        this.response = response;
    }

    @Override
    public void run() {
        // Any status other than 200 is not parsed here.
        if (statusCode == 200) {
        try
        {
            JSONObject obj = new JSONObject(response);
            // A missing array yields null here, so the loop throws NullPointerException; that
            // catch also closes and signals.
            JSONArray chapterDetailsArray = new JSONObject(response).optJSONArray("jsonChapterDetails");
            // Only the chaptersList array is kept, under the key chapters: {"chaptersList":[a,b]}
            // becomes {"chapters":[a,b]}. This same string goes to prefs and to the cache.
            JSONObject result = new JSONObject().put("chapters", obj.optJSONArray("chaptersList"));
            cachedCallback.prefs.setUserChapters(cachedCallback.listLoader.bookId, result.toString());
            // Reopened only when closed, since both the cache write and the per-chapter deletes
            // below need an open database.
            if (!cachedCallback.dataSource.isOpen())
                cachedCallback.dataSource.openDatabase();
            cachedCallback.dataSource.saveGeneralData(cachedCallback.cacheKey, result.toString());
            List<WonderBookChapter> parsedChapters = WSResponseParser.parseChapterList(cachedCallback.listLoader.chapterApi.currentBook == null ? cachedCallback.listLoader.book : cachedCallback.listLoader.chapterApi.currentBook, result);
            // The listener receives the chapter-list object, not the per-chapter details built in
            // the loop below.
            cachedCallback.listLoader.mainHandler.post(new CachedResultSuccessNotifier(this,result));
            // Details are matched to chapters by position: the i-th details entry is applied to
            // the i-th parsed chapter.
            for (int index = 0; index < chapterDetailsArray.length(); index++) {
                JSONObject detailJSON = chapterDetailsArray.optJSONObject(index);
                JSONArray formatedArray = new JSONArray();
                try {
                    // A resource string is used only when present, non-empty and not the literal
                    // text null. Tabs are stripped before it is parsed as an array. Default
                    // resources come first in the merged array, then batch resources, so two
                    // defaults and one batch resource give three elements.
                    if (detailJSON.opt("defaultResources") != null && (!detailJSON.opt("defaultResources").toString().isEmpty()) && (!detailJSON.opt("defaultResources").toString().equalsIgnoreCase("null"))) {
                        JSONArray defResources = new JSONArray(detailJSON.opt("defaultResources").toString().replaceAll("\t", ""));
                        for (int resourceIterator = 0; resourceIterator < defResources.length(); resourceIterator++) {
                            formatedArray.put(defResources.optJSONObject(resourceIterator));
                        }
                    }
                    if (detailJSON.opt("batchResources") != null && (!detailJSON.opt("batchResources").toString().isEmpty()) && (!detailJSON.opt("batchResources").toString().equalsIgnoreCase("null"))) {
                        JSONArray batchResources = new JSONArray(detailJSON.opt("batchResources").toString().replaceAll("\t", ""));
                        for (int res = 0; res < batchResources.length(); res++) {
                            formatedArray.put(batchResources.optJSONObject(res));
                        }
                    }
                } catch (JSONException e) {
                    Log.e("WSLib Chapter", e.getMessage());
                }
                final WonderBookChapter chapter = parsedChapters.get(index);
                formatedArray = WSResponseParser.addRequiredParamsToElements(formatedArray, cachedCallback.listLoader.chapterApi.buildChapterParams(cachedCallback.listLoader.bookId, chapter.getTitle(), cachedCallback.listLoader.chapterApi.currentBook == null ? cachedCallback.listLoader.book : cachedCallback.listLoader.chapterApi.currentBook, false));
                HashMap<String, String> query = new HashMap<>();
                query.put("chapterId", chapter.getID());
                String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_DETAILS_FOR_DEEP_LINK, query);
                // The key is the deep-link URL text after the first .com/, and the general-data
                // entry stored under it for this chapter is removed.
                String cacheKey = url.split(".com/")[1];
                cachedCallback.dataSource.deleteGeneralData(cacheKey);
                // result is reused for the per-chapter object holding results and seenResouces,
                // which is saved in prefs under the chapter id.
                result = new JSONObject().put("results", formatedArray);
                result.put("seenResouces", detailJSON.optString("seenResouces"));
                cachedCallback.prefs.setUserChaptersDetails(chapter.getID(), result.toString());
                WSResponseParser.processChapterDetails(cachedCallback.listLoader.chapterApi.currentBook == null ? cachedCallback.listLoader.book : cachedCallback.listLoader.chapterApi.currentBook, chapter, result);
                cachedCallback.listLoader.chapterApi.saveUnsyncedChapter(chapter);
            }
            // Closing and signalling here matches the two catch blocks, so the done handler is
            // signalled on success as well as on JSON or null failures.
            cachedCallback.dataSource.close();
            cachedCallback.listLoader.doneHandler.sendMessage(new Message());

        } catch (JSONException e) {
            cachedCallback.dataSource.close();
            cachedCallback.listLoader.doneHandler.sendMessage(new Message());
            Log.e("WSLib Chapter", e.getMessage());
        }
        catch (NullPointerException npe)
        {
            cachedCallback.dataSource.close();
            cachedCallback.listLoader.doneHandler.sendMessage(new Message());
            npe.printStackTrace();
        }
    }
    }
}
