package com.mellevo.wonderpublish.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.mellevo.wonderpublish.webinterface.ExtractorListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Reads the player configuration of a Vimeo video (given as its page or API URL, with or without a
 * query, or as its id) and reports its stream URLs: the HLS stream under the key 0, each progressive
 * file under its height.
 */
public class VideoUrlExtractTask extends AsyncTask<String, Void, HashMap<Integer, String>> {
    private static final String CONFIG_URL = "https://player.vimeo.com/video/%s/config";
    private final ExtractorListener listener;
    private String requestUrl;
    private int errorCode = 400;

    public VideoUrlExtractTask(ExtractorListener listener) {
        this.listener = listener;
    }

    @Override
    protected HashMap<Integer, String> doInBackground(String... params) {
        String link = params[0].split("\\?")[0];
        String videoId = link.substring(link.lastIndexOf('/') + 1);
        requestUrl = String.format(CONFIG_URL, videoId);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            errorCode = connection.getResponseCode();
            if (errorCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            JSONObject files = new JSONObject(JwPlayerExtractTask.readAll(connection.getInputStream()))
                    .getJSONObject("request").getJSONObject("files");
            HashMap<Integer, String> urls = new HashMap<>();
            JSONObject hls = files.optJSONObject("hls");
            if (hls != null) {
                JSONObject cdn = hls.getJSONObject("cdns").optJSONObject(hls.optString("default_cdn"));
                if (cdn != null) {
                    urls.put(0, cdn.getString("url"));
                }
            }
            JSONArray progressive = files.optJSONArray("progressive");
            for (int i = 0; progressive != null && i < progressive.length(); i++) {
                JSONObject file = progressive.getJSONObject(i);
                urls.put(file.getInt("height"), file.getString("url"));
            }
            return urls;
        } catch (Exception e) {
            Log.e("VideoUrlExtractTask", "doInBackground: ", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(HashMap<Integer, String> urls) {
        if (urls == null || urls.isEmpty()) {
            listener.onExtractorError(errorCode, requestUrl);
        } else {
            listener.onExtractorSuccess(0, urls);
        }
    }
}
