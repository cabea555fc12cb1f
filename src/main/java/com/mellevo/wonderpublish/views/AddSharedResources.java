/*
 * Background task that registers a shared link as a chapter resource on the server and reports the
 * outcome through AddResourcesCallBack. doInBackground takes the URL as its first argument and
 * decides whether it is a web page or a YouTube video. It then finds a display name and POSTs the
 * link with the chapter id to ApiEndpoints.ADD_LINK. onPostExecute runs on the main thread and
 * turns the returned JSON into a success or failure callback. resourceContext is written in
 * doInBackground and read in onPostExecute. Use a new instance for each URL, since an AsyncTask
 * can be executed only once.
 */
package com.mellevo.wonderpublish.views;

import android.os.AsyncTask;
import android.util.Log;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.WpHttpClient;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.WonderPublishApp;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AddSharedResources extends AsyncTask<String, Void, JSONObject> {

    private static final String TAG = "AddSharedResources";
    /**
     * mChapterId and chapterName come from the constructor, and chapterName is also the fallback
     * resource name when no title can be found. resourceContext becomes "web" or "video" once
     * doInBackground picks a branch, and stays null otherwise.
     */
    String mChapterId, chapterName, resourceContext;
    AddSharedResources.AddResourcesCallBack addResourcesCallBack;

    @Override
    protected JSONObject doInBackground(String... args) {
        try {
            String url = args[0];
            String userId = WonderPublishApplication.getInstance().getSessionManager().getUserId();
            // A user id of "nil" means no signed-in user, so nothing is posted and the method
            // reaches the final return null, which onPostExecute reports as "URL not valid".
            if (!userId.equalsIgnoreCase("nil")) {
                if (url != null && !url.isEmpty() && !url.contains("youtube.com") && !url.contains("youtu.be")) {
                    // Search result pages are rejected with a null result, which is reported as a
                    // failure.
                    if(!url.contains("www.google.com/search?")) {
                        resourceContext = "web";
                        // Jsoup fetches and parses the page here on the background thread; a
                        // network or HTTP error throws, and the outer catch turns it into a null
                        // result.
                        Document doc = Jsoup.connect(url).get();
                        Elements meta = doc.select("meta[property=og:title]");
                        String title = null;
                        // The Open Graph title is preferred, and Elements.attr takes it from the
                        // first matched tag that has the attribute; without such a tag the page
                        // title is used.
                        if (meta != null && !meta.isEmpty())
                            title = meta.attr("content");
                        else
                            title = doc.title();
                        HashMap<String, String> params = new HashMap<>();
                        params.put("link", url);
                        params.put("resourceType", "Reference Web Links");
                        params.put("chapterId", mChapterId);
                        // An empty or missing title is replaced by the chapter name.
                        if(title != null && !title.equalsIgnoreCase("")) {
                            params.put("resourceName", title);
                        } else {
                            params.put("resourceName", chapterName);
                        }
                        params.put("from", "app");
                        params.put("siteId", WonderPublishApp.siteId);
                        WpHttpClient client = new WpHttpClient(ApiEndpoints.ADD_LINK, params, "POST");
                        client.run();
                        // After run returns, getResponse holds the server's JSON, and
                        // onPostExecute looks for a "resId" key in it.
                        return client.getResponse();
                    } else {
                        return null;
                    }
                } else if (url != null && !url.isEmpty() && (url.contains("youtube.com") || url.contains("youtu.be"))) {
                    Log.d(TAG, "video link: " + url);
                    resourceContext = "video";
                    // The oEmbed endpoint is only read inside the inner try below, so if it fails
                    // only the title is lost and the upload still happens.
                    URL embededURL = new URL("http://www.youtube.com/oembed?url=" + url + "&format=json");
                    String id = "";
                    Matcher matcher = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*").matcher(url);
                    if (matcher.find()) {
                        id = matcher.group();
                        Log.d(TAG, "video id: " + id);
                    }
                    // Only the video id is sent as the link, not the full URL; if no id matched,
                    // nothing is posted and the method returns null.
                    if (id != null && !id.equalsIgnoreCase("")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("link", id);
                        params.put("resourceType", "Reference Videos");
                        params.put("chapterId", mChapterId);
                        try {
                            // The "title" field of the oEmbed JSON names the resource; any failure
                            // to fetch or parse it, or a missing key, falls back to the chapter
                            // name.
                            JSONObject json = new JSONObject(IOUtils.toString(embededURL, StandardCharsets.UTF_8));
                            params.put("resourceName", json.getString("title"));
                        } catch (Exception e) {
                            params.put("resourceName", chapterName);
                        }
                        params.put("from", "app");
                        params.put("siteId", WonderPublishApp.siteId);
                        WpHttpClient client = new WpHttpClient(ApiEndpoints.ADD_LINK, params, "POST");
                        client.run();
                        JSONObject respJson = client.getResponse();
                        Log.e(TAG, "respJson: " + respJson);
                        return respJson;
                    }
                }
            }
        } catch (Exception e) {
            // any failure is reported as a null result
        }
        return null;
    }

    public AddSharedResources(String chapterId, String chapterName, AddSharedResources.AddResourcesCallBack addResourcesCallBack) {
        this.mChapterId = chapterId;
        this.chapterName = chapterName;
        this.addResourcesCallBack = addResourcesCallBack;
    }

    @Override
    protected void onPostExecute(JSONObject respJson) {
        // A null result from any rejected or failed branch, or a response without "resId", counts
        // as a failure.
        if ((respJson != null) && respJson.has("resId")) {
            try {
                // Web and video successes are reported the same way, with key 0; every failure
                // uses key -1.
                if (resourceContext != null && resourceContext.equalsIgnoreCase("web")) {
                    Log.d(TAG, "resId: " + respJson.getString("resId"));
                    addResourcesCallBack.onAddResourceSuccess(respJson, 0);
                } else if (resourceContext != null && resourceContext.equalsIgnoreCase("video")) {
                    Log.d(TAG, "resId: " + respJson.getString("resId"));
                    addResourcesCallBack.onAddResourceSuccess(respJson, 0);
                } else
                    addResourcesCallBack.onAddResourceFailed("Error", -1);
            } catch (JSONException e) {
                // If reading resId throws, the error is only logged and neither callback runs.
                Log.e(TAG, "JSONException", e);
            }
        } else {
            addResourcesCallBack.onAddResourceFailed("URL not valid", -1);
        }
    }

    /**
     * Both methods are called from onPostExecute, so they run on the main thread.
     */
    public interface AddResourcesCallBack {
        void onAddResourceSuccess(JSONObject respJson, int key);
        void onAddResourceFailed(String errorMessage, int key);
    }
}
