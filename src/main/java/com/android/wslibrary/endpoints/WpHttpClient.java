/*
 * Blocking HTTPS client: run builds the url from an endpoint id and query parameters, opens a
 * connection through TlsSocketFactory with JSON and auth headers, writes the optional JSON body,
 * then either parses a 200 response into a JSONObject or streams it to filePath. Only a method
 * string equal to "POST" opens a connection; for any other value urlConnection stays null and no
 * request is made. Results stay in response and responseCode for the getters after run returns,
 * and execute wraps one run, turning certain failure codes that came with no body into an
 * errorResponse object.
 */
package com.android.wslibrary.endpoints;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.os.EnvironmentCompat;

import com.android.wslibrary.Mellevo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class WpHttpClient
{
    public static final Integer TYPE_JSON = 1;
    public static final Integer TYPE_FILE = 2;

    /**
     * Returned by saveToFile; RESULT_ERROR's -1 equals the initial responseCode, which execute
     * treats as a failure.
     */
    public static final Integer RESULT_SUCCESS = 0;
    public static final Integer RESULT_ERROR = -1;

    private static final Boolean DEBUG = Boolean.TRUE;
    private final String method;
    private final Integer responseType;
    private final Integer urlId;
    private final String filePath;
    private final HashMap<String, String> params;
    private final JSONObject body;
    private JSONObject response = null;
    /**
     * Stays -1 until getResponseCode succeeds, so it is still -1 when no connection was opened or
     * the request failed before a status arrived.
     */
    private int responseCode;

    public WpHttpClient(Integer urlId,HashMap<String,String> params, String method)
    {
        this(urlId, params, method, null, TYPE_JSON, null);
    }

    public WpHttpClient(Integer urlId,HashMap<String,String> params, String method,JSONObject body)
    {
        this(urlId, params, method, body, TYPE_JSON, null);
    }

    public WpHttpClient(Integer urlId,HashMap<String,String> params, String method,JSONObject body,Integer responseType,String path)
    {
        this.urlId = urlId;
        this.method = method;
        this.params = params;
        this.responseType = responseType;
        this.filePath = path;
        this.responseCode = -1;
        this.body = body;
    }

    public JSONObject getResponse()
    {
        return response;
    }

    public int getResponseCode()
    {
        return responseCode;
    }

    public void run()
    {
        if(responseType.equals(TYPE_FILE))
        {
            Log.e("WpHttpClient","Inside WPHttpClient run method");

        }
        HttpsURLConnection urlConnection = null;
        URL mUrl;
        String urlString = ApiEndpoints.getInstance().buildQueryUrl(urlId,params);
        String token = Mellevo.getInstance().getWonderPrefs().getAccessToken();
        if(method.equals("POST"))
        {
            try
            {
                mUrl = new URL(urlString);
                // Before Android 5.0, TLS 1.1 and 1.2 are supported but not enabled by default, so
                // the process-wide default factory is replaced as well.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    if(DEBUG)
                        Log.e("WPHttpClient", "HTTPS : OS prior to 5.0 ");

                    try
                    {
                        HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                    }
                    catch (NoSuchAlgorithmException | KeyManagementException e)
                    {
                        Log.e("WPHttpClient", "NoSuchAlgorithmException | KeyManagementException", e);
                    }
                }

                if (DEBUG)
                    Log.e("WPHttpClient", "HTTP POST requested: " + urlString);


                urlConnection = (HttpsURLConnection) mUrl.openConnection();
                // The per-connection factory is set on every OS version; the branch above only
                // changes the default for other connections.
                urlConnection.setSSLSocketFactory(new TlsSocketFactory());
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                if(!token.matches("nil"))
                    urlConnection.setRequestProperty("X-Auth-Token",token);

                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-type", "application/json");


                // Reads time out after 10 seconds and connects after 30; a timeout is an
                // IOException, logged by whichever catch surrounds it.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(30000);

                urlConnection.connect();
                // The body has to go out before readJson or saveToFile calls getResponseCode,
                // which completes the request.
                writeBody(urlConnection);
            }
            catch (IOException e)
            {
                Log.e("WPHttpClient", "IOException", e);
            }
            catch (NoSuchAlgorithmException e) {
                Log.e("WPHttpClient", "NoSuchAlgorithmException", e);
            }
            catch (KeyManagementException e) {
                Log.e("WPHttpClient", "KeyManagementException", e);
            }
        }

        if (responseType == TYPE_JSON)
        {
            // For TYPE_JSON, response stays null unless the status is 200 and the body parses.
            response = readJson(urlConnection);
        }

        if (responseType == TYPE_FILE)
        {
            // saveToFile's result code is dropped, so callers learn a file download's outcome only
            // through responseCode.
            saveToFile(urlConnection);
        }


        if(urlConnection != null)
            urlConnection.disconnect();
    }

    /**
     * Returns null with no connection or a non-200 status; on a read or parse error it logs and
     * returns what was parsed so far, normally null.
     */
    private JSONObject readJson(HttpsURLConnection urlConnection)
    {
        if (urlConnection == null)
            return null;

        InputStream in;
        JSONObject jsonResponse = null;
        try
        {
            // Stored before the status check, so execute sees codes such as 404 even though no
            // body is read.
            responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator; that is harmless for JSON, where line
                    // breaks outside strings are only whitespace.
                    result.append(line);
                }
                jsonResponse = new JSONObject(result.toString());
                in.close();
                Log.e("WpHttpClient:",""+jsonResponse);
                if ((jsonResponse != null) && DEBUG)
                {
                }
            }
            else
                return null;

        }
        catch (IOException | JSONException e)
        {
            Log.e("WPHttpClient", "IOException | JSONException",e);
        }
        return jsonResponse;
    }

    /**
     * Skipped when body is null; sends the JSON text as UTF-8, and a write failure is only logged
     * so run still reads the response.
     */
    private void writeBody(HttpsURLConnection urlConnection)
    {
        if (this.body == null)
            return;

        DataOutputStream wr;
        try
        {
            wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(this.body.toString().getBytes(StandardCharsets.UTF_8));
            wr.flush();
            wr.close();
        }
        catch (IOException e)
        {
            Log.e("WPHttpClient", "IOException",e);
        }
    }

    private Integer saveToFile(HttpsURLConnection urlConnection)
    {
        // Refuses to write without a non-empty path and mounted external storage, returning before
        // any network read.
        if (filePath == null || filePath.isEmpty() || !isStorageMounted())
        {
            return RESULT_ERROR;
        }

        OutputStream output = null;
        InputStream input;

        try
        {
            this.responseCode = urlConnection.getResponseCode();
            // A non-200 status leaves responseCode set and writes nothing.
            if (this.responseCode != HttpURLConnection.HTTP_OK)
            {
                return RESULT_ERROR;
            }

            File file = new File(filePath);
            if (!file.exists())
            {
                // Missing parent directories are created only when the target is new;
                // FileOutputStream truncates an existing file either way.
                file.getParentFile().mkdirs();
                output = new FileOutputStream(file);
                input = new BufferedInputStream(urlConnection.getInputStream());
            }
            else
            {
                output = new FileOutputStream(file);
                input = new BufferedInputStream(urlConnection.getInputStream());
            }
        }
        catch (IOException e)
        {
            Log.e("WPHttpClient", "IOException",e);
            discardPartialFile(output);
            return RESULT_ERROR;
        }

        // getContentLength is -1 when the server sends no length; the loop then stops after about
        // 10 MiB (10 * 1024 * 1024 = 10485760 bytes).
        int contentLength = urlConnection.getContentLength();
        if (contentLength == -1)
            contentLength = 10 * 1024 * 1024;

        byte[] data = new byte[2048];
        int progress = 0;

        try
        {
            int count;
            while ((count = input.read(data)) > 0)
            {
                // writing data to file
                output.write(data, 0, count);

                // check if interrupted
                if (Thread.interrupted())
                    throw new InterruptedException();

                // Example: with contentLength 5000 and full 2048-byte reads, progress goes 2048,
                // 4096, then 5000 after a 904-byte read, and the loop breaks; with no length it
                // can pass 10485760 by less than one buffer.
                progress += count;
                if (progress >= contentLength)
                    break;
            }

            output.flush();
            output.close();
        }
        catch (IOException | InterruptedException e)
        {
            // An interrupt or I/O failure mid-download deletes the partial file.
            Log.e("WPHttpClient", "IOException | InterruptedException",e);
            discardPartialFile(output);
            return RESULT_ERROR;
        }

        return RESULT_SUCCESS;
    }

    /**
     * Null output means the file was never opened, so nothing is deleted; otherwise the stream is
     * closed before filePath is deleted.
     */
    private void discardPartialFile(OutputStream output)
    {
        if (output == null)
            return;
        try
        {
            output.close();
        }
        catch (IOException e)
        {
            Log.e("WPHttpClient", "IOException",e);
        }
        new File(filePath).delete();
    }

    private boolean isStorageMounted()
    {
        Context context = Mellevo.getInstance().getContext();
        String status = EnvironmentCompat.getStorageState(context.getExternalFilesDir(null));
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * Runs one synchronous request; for 408, 404, 500, 504 or -1 with no parsed body it returns
     * {"errorResponse": code}, while other failures, such as 401, return null.
     */
    public static JSONObject execute(Integer urlId,String method,HashMap<String,String> params)
    {
        WpHttpClient client = new WpHttpClient(urlId,params,method);
        client.run();
        JSONObject response = client.getResponse();

        int responseCode = client.getResponseCode();
        if ((responseCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT
                || responseCode == HttpsURLConnection.HTTP_NOT_FOUND
                || responseCode == HttpsURLConnection.HTTP_INTERNAL_ERROR
                || responseCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
                || responseCode == RESULT_ERROR
        )
                && response == null)

            try
            {
                response = new JSONObject();
                // Example: with no connection responseCode stays -1, giving {"errorResponse":-1}.
                response.put("errorResponse", responseCode);
            }
            catch (JSONException e)
            {
                Log.e("WPHttpClient", "JSONException",e);
            }

        return response;

    }
}
