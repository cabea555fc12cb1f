package com.mellevo.wonderpublish.utils;

import android.os.AsyncTask;

import com.mellevo.wonderpublish.webinterface.StreamValidatorListener;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs a GET request on the URL in strings[0] and passes the HTTP status code to the listener on
 * the UI thread.
 */
public class WsStreamValidatorTask extends AsyncTask<String, Void, Integer> {
    StreamValidatorListener callback;
    public WsStreamValidatorTask(StreamValidatorListener callback){
        this.callback = callback;
    }
    @Override
    protected Integer doInBackground(String... strings) {
        HttpGet request = new HttpGet(strings[0]);
        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        try {
            // On IOException, response stays null, and the next line then throws
            // NullPointerException on the background thread.
            response = client.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response.getStatusLine().getStatusCode();
    }

    @Override
    protected void onPostExecute(Integer s) {
        super.onPostExecute(s);
        callback.onWSStreamValidatorResponse(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
