/*
 * Checks in the background whether the device's Firebase instance token is still known to the
 * instance-id info endpoint held in baseUrl, sending the supplied token as the Authorization
 * header. onPreExecute loads the stored id and that address, so the task must be started through
 * execute. doInBackground either checks the stored id directly or, when none is stored, asks
 * Firebase for a token and runs the same check in handleInstanceId on a pool thread. A non-200
 * reply clears the registration and subscription flags and deletes the instance id; a 200 reply
 * subscribes or registers through WSFirebaseMessagingService only where the matching flag is still
 * false.
 */
package com.mellevo.wonderpublish.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.views.PrefManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

public class DeviceIdChecker extends AsyncTask<Void, Void, Void> {

    WonderPrefs prefs;
    String authToken;
    /**
     * Held in an AtomicReference because handleInstanceId writes it from a pool thread after
     * doInBackground has returned.
     */
    AtomicReference<String> deviceId;
    String requestUrl;
    String baseUrl;
    private final PrefManager prefManager;

    public DeviceIdChecker(WonderPrefs prefs, String token, PrefManager prefManager) {
        this.prefs = prefs;
        this.authToken = token;
        this.prefManager = prefManager;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (deviceId.get().isEmpty()) {
            // The listener runs on THREAD_POOL_EXECUTOR, so doInBackground returns at once and
            // onPostExecute does not wait for the token check.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(AsyncTask.THREAD_POOL_EXECUTOR, task -> handleInstanceId(task));
        } else {
            HttpURLConnection connection = null;
            try {
                // The request address is baseUrl followed by the id and "?details=true"; the id is
                // inserted without encoding.
                requestUrl = String.format(baseUrl + "%s?details=true", deviceId.get());
                URL url = new URL(requestUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-type", "application/json");
                connection.setRequestProperty("Authorization", authToken);
                connection.connect();
                // getResponseCode blocks until the reply headers arrive; network errors go to the
                // catch below and change no flags.
                int status = connection.getResponseCode();
                // The stream is opened only to close it, and only on success; other statuses
                // go to the reset branch below.
                if (status == HttpURLConnection.HTTP_OK) {
                    connection.getInputStream().close();
                }
                connection.disconnect();

                if (status != HttpURLConnection.HTTP_OK) {
                    Log.e("WSIDChecker", "Logged in device add: " + status);
                    try {
                        prefs.setDeviceRegistration(false);
                        prefs.setTopicSubscription(false);
                        // deleteInstanceId blocks, so it is made here on the background thread;
                        // its IOException is logged and the flags stay cleared.
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        Log.e("WSIDChecker", "Exception while deleting device instance", e);
                    }
                } else {
                    // Each follow-up runs only when its flag is unset, so repeated checks on a
                    // valid id do nothing further.
                    if(!prefs.isTopicSubscription()) {
                        new WSFirebaseMessagingService().subscribeToAllUsers();
                    }
                    if(!prefs.isDeviceRegistration()) {
                        new WSFirebaseMessagingService().registerDeviceIfNeeded();
                    }
                }
            } catch (Exception e) {
                Log.e("WSIDChecker", "Exception while getting FCM Device Info", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the calling thread before doInBackground, so the fields read there are already
        // set.
        this.deviceId = new AtomicReference<>(prefManager.getDeviceID());
        this.baseUrl = "https://iid.googleapis.com/iid/info/";
    }

    private void handleInstanceId(Task<InstanceIdResult> task) {
        // A failed token fetch resets the flags and the instance id in the same way as a rejected
        // id.
        if (!task.isSuccessful()) {
            Log.w("WSIDChecker", "getInstanceId failed", task.getException());
            try {
                prefs.setDeviceRegistration(false);
                prefs.setTopicSubscription(false);
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                Log.e("WSIDChecker", "Exception while deleting device instance", e);
            }
            return;
        }

        // The fresh token is kept only in this task; the code here does not write it back to
        // prefManager.
        deviceId.set(task.getResult().getToken());
        Log.d("WSIDChecker", "Sending Device Id");
        HttpURLConnection connection = null;
        try {
            requestUrl = String.format(baseUrl + "%s?details=true", deviceId.get());
            URL url = new URL(requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-type", "application/json");
            connection.setRequestProperty("Authorization", authToken);
            connection.connect();

            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                connection.getInputStream().close();
            }
            connection.disconnect();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.e("WSIDChecker", "Logged in device add: " + status);
                try {
                    prefs.setDeviceRegistration(false);
                    prefs.setTopicSubscription(false);
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    Log.e("WSIDChecker", "Exception while deleting device instance", e);
                }
            } else {
                if(!prefs.isTopicSubscription()) {
                    new WSFirebaseMessagingService().subscribeToAllUsers();
                }
                if(!prefs.isDeviceRegistration()) {
                    new WSFirebaseMessagingService().registerDeviceIfNeeded();
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            Log.e("WSIDChecker", "Exception while getting FCM Device Info", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
