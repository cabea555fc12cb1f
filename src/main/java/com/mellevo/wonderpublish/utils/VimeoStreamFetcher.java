package com.mellevo.wonderpublish.utils;

import android.os.AsyncTask;

import com.mellevo.wonderpublish.webinterface.StringResultListener;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.DataNode;

/**
 * Fetches a Vimeo page and extracts an HLS stream URL from its player config script; an empty
 * result is reported through the listener as an error.
 */
public class VimeoStreamFetcher extends AsyncTask<String, Void, String> {
    StringResultListener listener;
    String errorMessage;
    /**
     * The same 400 is reported for fetch failures, parse failures and pages with no .m3u8 link.
     */
    int errorCode = 400;

    // Constructor to initialize the listener
    public VimeoStreamFetcher(StringResultListener listener) {
        this.listener = listener;
    }

    // Executes in the background thread to fetch the Vimeo stream URL
    @Override
    protected String doInBackground(String... strings) {
        String url = "";
        Element doc = null;

        try {
            // Attempt to fetch the HTML document from the provided URL
            doc = Jsoup.connect(strings[0]).get();
        } catch (IOException e) {
            // Handle HTTP request errors
            errorMessage = e.getMessage();
            errorCode = 400; // Assign error code for bad request
            return "";
        }

        try {
            // Parse all <script> tags in the document to locate the Vimeo configuration JSON
            String innerHTML = "";
            for (Element e : doc.select("script")) {
                for (DataNode node : e.dataNodes()) {
                    // Identify the <script> tag containing 'var config ='
                    if (node.getWholeData().contains("var config =")) {
                        innerHTML = node.getWholeData();
                        // Remove unnecessary boilerplate code from the script tag content
                        innerHTML = innerHTML.replace("(function(document, player) ", "");
                        // Only the inner loop stops, so a later script holding the marker replaces
                        // the earlier match.
                        break;
                    }
                }
            }

            // Extract the stream URL using substring operations
            String subString = innerHTML.substring(innerHTML.indexOf("https://live-api.cloud.vimeo.com"), innerHTML.indexOf("json_url") - 3);
            if (subString.contains(".m3u8")) {
                url = subString; // Return the stream URL if it contains '.m3u8'
            }
        } catch (StringIndexOutOfBoundsException e) {
            // Handle parsing errors
            errorMessage = e.getMessage();
            errorCode = 400; // Assign error code for invalid response structure
            return "";
        }

        return url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    // Executes on the main thread with the result from doInBackground()
    @Override
    protected void onPostExecute(String url) {
        super.onPostExecute(url);
        // Invoke the listener with the result or error message
        if (url == null || url.isEmpty()) {
            // errorMessage is null when the page parsed but held no .m3u8 link.
            listener.onError(String.valueOf(errorCode), errorMessage);
        } else {
            listener.onSuccess(url);
        }
    }
}
