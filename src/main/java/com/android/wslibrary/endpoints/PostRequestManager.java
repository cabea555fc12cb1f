/*
 * Builds a POST request that downloads a file for one of two endpoints and keeps it with a
 * DownloadRunnable that wraps this manager. The constructor takes the shared RequestExecutor and
 * builds the request right away. buildResponse stores the WpHttpClient in `request`. execute runs
 * that stored client. tryStart rebuilds only while both `response` and `worker` are null.
 */
package com.android.wslibrary.endpoints;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class PostRequestManager {

    private final RequestExecutor dispatcher;

    private Handler handler;
    private Thread worker;

    private DownloadRunnable response;

    private WpHttpClient request;

    public PostRequestManager(Integer endPoint, String id, String path) {

        dispatcher = RequestExecutor.getInstance();
        response = buildResponse(endPoint,id,path);
        worker = null;

    }

    /**
     * Comparing the Integer with == unboxes it, so a null endPoint throws NullPointerException
     * here.
     */
    private DownloadRunnable buildResponse(Integer endPoint, String id, String path){
        // Builds the POST request for the given endpoint; an unknown endpoint yields null
        HashMap<String,String> params = new HashMap<>();
        Integer endPointUrl;
        params.put("id",id);
        // Endpoint 1 maps to DOWNLOAD_UPDATED_FILE and 2 maps to GET_MP3. Any other value returns
        // before `request` is assigned, so the previous client stays in place.
        if (endPoint == 1){
            endPointUrl = ApiEndpoints.DOWNLOAD_UPDATED_FILE;
        }
        else if(endPoint == 2){
            endPointUrl = ApiEndpoints.GET_MP3;
        }
        else{
            return null;
        }
        // Overwrites the shared `request` field on every successful build. The only parameter sent
        // is "id", and the body is fetched as a file saved under `path`.
        request = new WpHttpClient(endPointUrl, params,"POST",null,WpHttpClient.TYPE_FILE, path);

        return new DownloadRunnable(this);

    }

    public Handler getHandler() {
        return handler;
    }

    public DownloadRunnable getResponse() {
        return response;
    }

    /**
     * Returns TRUE only when a new response was built. This needs no response yet and no worker
     * thread, for example after a constructor call with an unknown endpoint.
     */
    public Boolean tryStart(Integer endPoint, String id, String path) {
        if (response == null && worker == null) {
            response = buildResponse(endPoint,id,path);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Calls run() directly on the calling thread. It is not handed to `dispatcher` or to `worker`.
     */
    public void execute() {
        request.run();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
