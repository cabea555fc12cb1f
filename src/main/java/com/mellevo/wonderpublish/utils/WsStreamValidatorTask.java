/*
 * Checks a stream URL off the main thread with an HTTP GET and hands the status code, or -1 on I/O
 * failure, to the listener on the main thread.
 */
package com.mellevo.wonderpublish.utils;

import android.os.AsyncTask;

import com.mellevo.wonderpublish.webinterface.StreamValidatorListener;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WsStreamValidatorTask extends AsyncTask<String, Void, Integer> {
    StreamValidatorListener callback;
    public WsStreamValidatorTask(StreamValidatorListener callback){
        this.callback = callback;
    }
    @Override
    protected Integer doInBackground(String... strings) {
        // Only the first argument is used as the URL.
        HttpGet request = new HttpGet(strings[0]);
        HttpResponse response = null;
        HttpClient client = new DefaultHttpClient();
        try {
            // On IOException, no status code is available and -1 is passed on, which the
            // listener reads as a failed stream.
            response = client.execute(request);
            return response.getStatusLine().getStatusCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // The finally block shuts the client down after either a status code or a failure, so
            // each task releases its connections.
            client.getConnectionManager().shutdown();
        }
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
