/*
 * Handles each queued intent on the IntentService worker thread. It builds a target path under the
 * app's external files directory and opens an HTTPS GET through a TlsSocketFactory, adding the
 * session token header unless the token is "nil". It reads only the content-length header, then
 * broadcasts the path, the outcome and the size with the "service receiver" action. fileSize and
 * resultCode carry state from onHandleIntent to sendResultBroadcast and are reset at the start of
 * every intent.
 */
package com.mellevo.wonderpublish.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.wslibrary.endpoints.TlsSocketFactory;
import com.mellevo.wonderpublish.WonderPublishApplication;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class DownloadService extends IntentService{
    /**
     * Stays 0 when the request fails or the header is missing or unparsable, so the broadcast then
     * carries size "0".
     */
    private long fileSize;
    private int resultCode=0;
    public DownloadService() {
        super("DownloadService");
    }

    /**
     * The result is 0 on any failure and Activity.RESULT_OK (-1) only after the size was read, so
     * receivers learn success from the result extra, not from the size.
     */
    private void sendResultBroadcast(String path, int result) {
        Intent intent = new Intent("service receiver");
        intent.putExtra("filepath", path);
        intent.putExtra("result", result);
        intent.putExtra("size", "" + fileSize);
        sendBroadcast(intent);
        Log.e("myLog END", "service END");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        resultCode = 0;
        fileSize = 0;
        String urlPath = intent.getStringExtra("urlpath");
        String filename=intent.getStringExtra("filename");
        File file = new File(getExternalFilesDir(null)+"/.BooksMojo/"+filename);

        String token = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();
        // mkdirs creates the parent directories of the target path, not the path itself.
        if(!file.exists()) {
            file.getParentFile().mkdirs();
        }
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(urlPath);
            urlConnection =(HttpsURLConnection) url.openConnection();
            SSLSocketFactory sslSocketFactory1 = new TlsSocketFactory();
            urlConnection.setSSLSocketFactory(sslSocketFactory1);

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            // matches tests the whole string as a regex, so only a token exactly equal to "nil"
            // skips the header.
            if(!token.matches("nil")) {
                urlConnection.setRequestProperty("X-Auth-Token", token);
            }
            urlConnection.connect();

            // A missing header gives null, which Long.parseLong rejects with
            // NumberFormatException, so resultCode stays 0; "Content-Length: 2048" yields fileSize
            // 2048.
            fileSize = Long.parseLong(urlConnection.getHeaderField("content-length")); //total size
            Log.e("myLog size",""+fileSize);

            resultCode = Activity.RESULT_OK;


        } catch (MalformedURLException e) {
            Log.e("DownloadService", "MalformedURLException", e);
        } catch (IOException e) {
            Log.e("DownloadService", "IOException", e);
        } catch (NumberFormatException e){
            Log.e("Download Service",e.getMessage());
        } catch (Exception e) {
            Log.e("DownloadService", "Exception", e);
        } finally {
            // close the http connection to the webserver
            if (urlConnection != null) {
                // the result code is set only after the headers were read
                urlConnection.disconnect();
            }
        }


        // Only the header is read; no body bytes are written, so the file at the path is not
        // created here.
        sendResultBroadcast(file.getAbsolutePath(), resultCode);
    }
}
