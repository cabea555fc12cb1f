/*
 * Builds annotation requests for the server and mirrors fetched notes into the local user
 * database. createAnnotation and updateAnnotation write their fields into the caller's JSONObject
 * and send it as the body, while fetchAnnotations and deleteAnnotation pass their fields as URL
 * query parameters. Each method turns a status-200 body into a JSONObject for the listener. The
 * private helpers each open and close their own LibraryDataSource, so the network callbacks never
 * share a connection. syncPending reuses the public request methods with listeners of its own and
 * stops its background thread by posting a message to its Handler.
 */
package com.android.wslibrary.chapter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the annotation endpoints. Every request goes through VolleyHelper as a POST,
 * and failures are handed to the caller's ResultListener. syncPending replays actions queued in
 * the local user database.
 */
public final class AnnotationSync {
    private final RequestHelper requestHelper = new RequestHelper();
    /**
     * Only syncPending and the Handler it creates touch this field: each call stores a new thread
     * here, and that call's Handler sets it back to null.
     */
    private HandlerThread syncThread;


    /**
     * Stores provided Annotation locally
     *
     * @param uri   Resource identifier of the annotation
     * @param notes Notes Response json
     */
    private void storeAnnotation(String uri, JSONObject notes) {
        // Each call opens its own connection and closes it after saving, so callers need no open
        // LibraryDataSource.
        LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
        dataSource.openDatabase();
        dataSource.saveNotes(uri, notes);
        dataSource.close();
    }

    /**
     * Removes the local record for this id and uri through LibraryDataSource.deleteAnnotation.
     * syncPending calls it only after the server's reply has "status" equal to "success".
     */
    private void deleteQueuedAction(String id, String uri) throws JSONException {
        LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
        dataSource.openDatabase();
        dataSource.deleteAnnotation(id, uri);
        dataSource.close();
    }

    /**
     * getNotesJson is checked first, so a uri with nothing stored leads to no delete call.
     */
    private void deleteStoredNotes(String uri) throws JSONException {
        LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
        dataSource.openDatabase();
        if (dataSource.getNotesJson(uri) != null) {
            dataSource.deleteNotesForResource(uri);
        }
        dataSource.close();
    }

    /**
     * Writes uri (the numeric chapterId), bookId, the optional link and siteId (the value of
     * getSessionToken) into the caller's object, changing it in place, and posts it to
     * ANNOTATE_SAVE. If a put throws, the error is only logged and the request is still sent with
     * whatever fields were already set.
     */
    public void createAnnotation(JSONObject annotation, int chapterId, String bookId, String ebupChapterLink, ResultListener resultListener) {
        final String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.ANNOTATE_SAVE);
        try {
            annotation.put("uri", chapterId);
            annotation.put("bookId", bookId);
            // The link is added only when it is non-empty and does not contain the text "null", so
            // a value such as "ch/null" is left out. The other request methods apply the same
            // test.
            if (ebupChapterLink != null && !ebupChapterLink.isEmpty() && !ebupChapterLink.contains("null"))
                annotation.put("ebupChapterLink", ebupChapterLink);
            annotation.put("siteId", Mellevo.getInstance().getSessionToken());
        } catch (JSONException e) {
            Log.e("WSLib Annotation", e.getMessage());
        }

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, annotation, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int statusCode, boolean cached) {
                // A success callback with any status other than 200 is reported to the listener
                // as a failure.
                if (statusCode == 200) {
                    try {
                        // A 200 body that is not a JSON object reaches the listener as a failure
                        // carrying the parse message.
                        JSONObject responseJson = new JSONObject(response);
                        resultListener.onWSResultSuccess(responseJson, statusCode);
                    } catch (JSONException e) {
                        Log.e("WSLib Annotation", e.getMessage());
                        resultListener.onWSResultFailed(e.getMessage(), statusCode);
                    }

                } else {
                    resultListener.onWSResultFailed(response, statusCode);
                }
            }

            @Override
            public void onError(String errorMessage, int statusCode) {
                resultListener.onWSResultFailed(errorMessage, statusCode);
            }
        });
    }

    /**
     * Sends id, bookId, uri and the optional link only as query parameters to ANNOTATE_DESTROY,
     * with no body. A 200 reply whose body parses is passed to onWSResultSuccess, and onError is
     * passed on as a failure.
     */
    public void deleteAnnotation(String annotationId, String uri, String bookId, String ebupChapterLink, ResultListener resultListener) {
        HashMap<String, String> query = new HashMap<>();
        query.put("id", annotationId);
        query.put("bookId", bookId);
        if (ebupChapterLink != null && !ebupChapterLink.isEmpty() && !ebupChapterLink.contains("null"))
            query.put("ebupChapterLink", ebupChapterLink);
        query.put("uri", uri);
        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.ANNOTATE_DESTROY, query);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int statusCode, boolean cached) {
                if (statusCode == 200) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        resultListener.onWSResultSuccess(responseJson, statusCode);
                    } catch (JSONException e) {
                        Log.e("WSLib Annotation", e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String errorMessage, int statusCode) {
                resultListener.onWSResultFailed(errorMessage, statusCode);
            }
        });
    }

    /**
     * On status 200 this also updates the local copy before calling the listener. A non-zero
     * "total" replaces the stored notes for uri, and a zero total removes any stored notes. A
     * reply without "total" throws, so it is logged and reported to the listener as a failure.
     */
    public void fetchAnnotations(final String uri, String bookId, String ebupChapterLink, ResultListener resultListener) {
        // uri is final because the success callback passes it to storeAnnotation and getNotesJson
        // after this method has returned.
        HashMap<String, String> query = new HashMap<>();
        query.put("uri", uri);
        query.put("bookId", bookId);
        if (ebupChapterLink != null && !ebupChapterLink.isEmpty() && !ebupChapterLink.contains("null"))
            query.put("ebupChapterLink", ebupChapterLink);
        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.ANNOTATE_SEARCH, query);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int statusCode, boolean cached) {
                if (statusCode == 200) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // This connection serves only the zero-total check and delete.
                        // storeAnnotation opens its own, and the finally block closes this one
                        // even when getString throws.
                        LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                        dataSource.openDatabase();
                        try {
                            // "total" is compared as text, so a reply with a total of 3 saves the
                            // whole response under uri, while a total of 0 clears it.
                            if (!responseJson.getString("total").equalsIgnoreCase("0")) {
                                storeAnnotation(uri, responseJson);
                            } else {
                                // The delete runs only if getNotesJson finds notes, so an empty
                                // result for a uri with nothing stored changes nothing.
                                if (responseJson.getString("total").equalsIgnoreCase("0") && dataSource.getNotesJson(uri) != null) {
                                    dataSource.deleteNotesForResource(uri);
                                }
                            }
                        } finally {
                            dataSource.close();
                        }
                        // The listener is called only after the local write has finished and the
                        // connection is closed.
                        resultListener.onWSResultSuccess(responseJson, statusCode);
                    } catch (JSONException e) {
                        Log.e("WSLib Annotation", e.getMessage());
                        resultListener.onWSResultFailed(e.getMessage(), statusCode);
                    }
                }
            }

            @Override
            public void onError(String errorMessage, int statusCode) {
                resultListener.onWSResultFailed(errorMessage, statusCode);
            }
        });
    }

    /**
     * The id goes into the query string. It also goes into annotationData, together with uri,
     * bookId, the optional link and siteId; that object is changed in place and posted to
     * ANNOTATE_UPDATE. A failed put is only logged, and the request is still sent.
     */
    public void updateAnnotation(String annotationId, String uri, String bookId, String ebupChapterLink, JSONObject annotationData, ResultListener resultListener) {
        HashMap<String, String> query = new HashMap<>();
        query.put("id", annotationId);
        try {
            annotationData.put("uri", uri);
            annotationData.put("bookId", bookId);
            annotationData.put("id", annotationId);
            if (ebupChapterLink != null && !ebupChapterLink.isEmpty() && !ebupChapterLink.contains("null"))
                annotationData.put("ebupChapterLink", ebupChapterLink);
            annotationData.put("id", annotationId);
            annotationData.put("siteId", Mellevo.getInstance().getSessionToken());
        } catch (JSONException e) {
            Log.e("WSLib Annotation", e.getMessage());
        }
        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.ANNOTATE_UPDATE, query);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, annotationData, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int statusCode, boolean cached) {
                if (statusCode == 200) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        resultListener.onWSResultSuccess(responseJson, statusCode);
                    } catch (JSONException e) {
                        Log.e("WSLib Annotation", e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String errorMessage, int statusCode) {
                resultListener.onWSResultFailed(errorMessage, statusCode);
            }
        });
    }


    /**
     * Starts a new HandlerThread on each call. After 100 ms it replays every queued create, update
     * and delete against the server and then refreshes the local notes for the first queued
     * action's uri. Each queued entry is removed from the local queue only when the server replies
     * with status "success". Any message posted to processHandler clears syncThread and interrupts
     * the looper thread, then quits its looper.
     */
    public void syncPending() {
        syncThread = new HandlerThread("AnnotationUpdate");
        // start() has to run before getLooper() so the Handler can be bound to the new thread's
        // looper; getLooper waits until that looper exists.
        syncThread.start();

        final Handler processHandler = new Handler(syncThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                syncThread = null;
                Thread.currentThread().interrupt();
                // Quitting the looper drops any messages still queued and lets the thread finish
                // after this message.
                getLooper().quit();
            }
        };

        // The replay runs on syncThread 100 ms after the call, not on the caller's thread.
        processHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This connection is closed at the end of run(). The network replies come back
                // later, so their callbacks open connections of their own.
                final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                dataSource.openDatabase();

                // The queue is read once, so actions queued after this point wait for the next
                // syncPending call.
                List<JSONObject> annotationActions = dataSource.getAnnotationActions();
                for (int index = 0; index < annotationActions.size(); index++) {
                    JSONObject annotationAction = annotationActions.get(index);
                    try {
                        // An entry whose "action" is not create, update or delete matches no case
                        // and stays queued. An entry missing a field throws JSONException, which
                        // is logged, and the loop moves on to the next entry.
                        switch (annotationAction.getString("action")) {
                            case "create":
                                // The stored uri string is parsed as an int because
                                // createAnnotation takes a numeric chapterId. The queued object
                                // itself becomes the request body, so its own fields, such as
                                // "action" and "id", are sent along with the added ones.
                                createAnnotation(annotationAction, Integer.valueOf(annotationAction.getString("uri")), annotationAction.getString("bookId"), null, new ResultListener() {

                                    @Override
                                    public void onWSResultSuccess(JSONObject response, int code) {
                                        try {
                                            // Only a "status" of "success", in any letter case,
                                            // removes the queued entry; any other reply leaves it
                                            // for the next sync.
                                            if (response != null && response.getString("status").equalsIgnoreCase("success")) {
                                                deleteQueuedAction(annotationAction.getString("id"), annotationAction.getString("uri"));
                                            }
                                        } catch (JSONException e) {
                                            Log.e("WSLib Annotation", e.getMessage());
                                            processHandler.sendMessage(new Message());
                                        }
                                    }

                                    @Override
                                    public void onWSResultFailed(String error, int statusCode) {
                                        Log.e("WSLib Annotation", "Couldn't create annotation on Annotation update!!!");
                                    }
                                });
                                break;
                            case "update":
                                // The queued object is passed as annotationData, so
                                // updateAnnotation writes uri, bookId, id and siteId into it
                                // before sending it.
                                updateAnnotation(annotationAction.getString("id"), annotationAction.getString("uri"), annotationAction.getString("bookId"), null, annotationAction, new ResultListener() {
                                    @Override
                                    public void onWSResultSuccess(JSONObject response, int code) {
                                        try {
                                            if (response != null && response.getString("status").equalsIgnoreCase("success")) {
                                                deleteQueuedAction(annotationAction.getString("id"), annotationAction.getString("uri"));
                                            }
                                        } catch (JSONException e) {
                                            Log.e("WSLib Annotation", e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onWSResultFailed(String error, int statusCode) {
                                        Log.e("WSLib Annotation", "Couldn't update annotation on Annotation update!!!");
                                    }
                                });
                                break;
                            case "delete":
                                // Delete sends query parameters only, so no other field of the
                                // queued object reaches the server.
                                deleteAnnotation(annotationAction.getString("id"), annotationAction.getString("uri"), annotationAction.getString("bookId"), null, new ResultListener() {
                                    @Override
                                    public void onWSResultSuccess(JSONObject response, int code) {
                                        try {
                                            if (response != null && response.getString("status").equalsIgnoreCase("success")) {
                                                deleteQueuedAction(annotationAction.getString("id"), annotationAction.getString("uri"));
                                            }
                                        } catch (JSONException e) {
                                            Log.e("WSLib Annotation", e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onWSResultFailed(String error, int statusCode) {
                                        Log.e("WSLib Annotation", "Couldn't delete annotation on Annotation update!!!");
                                    }
                                });
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("WSLib Annotation", e.getMessage());
                    }
                }

                // Only the first action's uri and bookId are refreshed. When the queue is empty,
                // the stop message is posted at once.
                if (annotationActions.size() > 0) {
                    try {
                        final String uri = annotationActions.get(0).getString("uri");
                        String bookId = annotationActions.get(0).getString("bookId");
                        fetchAnnotations(uri, bookId, null, new ResultListener() {
                            @Override
                            public void onWSResultSuccess(JSONObject response, int statusCode) {
                                // A reply without "total" is reported by fetchAnnotations as a
                                // failure, so it reaches onWSResultFailed instead.
                                if (response != null && response.has("total")) {
                                    try {
                                        if (!response.getString("total").equalsIgnoreCase("0")) {
                                            storeAnnotation(uri, response);
                                        } else {
                                            if (response.getString("total").equalsIgnoreCase("0")) {
                                                deleteStoredNotes(uri);
                                            }
                                        }
                                        // Posting the stop message after the refreshed notes are
                                        // written makes the refresh the last step before the
                                        // looper quits.
                                        processHandler.sendMessage(new Message());
                                    } catch (JSONException e) {
                                        Log.e("WSLib Annotation", e.getMessage());
                                        processHandler.sendMessage(new Message());
                                    }
                                }
                            }

                            @Override
                            public void onWSResultFailed(String error, int statusCode) {
                                Log.e("WSLib Annotation", "Could'nt update local annotation!!!");
                                processHandler.sendMessage(new Message());
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("WSLib Annotation", e.getMessage());
                        processHandler.sendMessage(new Message());
                    }
                } else {
                    processHandler.sendMessage(new Message());
                }
                dataSource.close();
            }
        }, 100);
    }
}
