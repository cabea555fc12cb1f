/*
 * Stand-in for FirebaseCrashlytics (com.google.firebase.crashlytics). Maven Central serves
 * Crashlytics only from 18.4.3 on, which needs firebase-common 21 and Play services 18 and so does
 * not go together with the Firebase 17/19/20 libraries this app is built with. Crashlytics sends
 * reports to Google's servers, which are not rebuilt: this keeps the user id and custom keys and
 * writes breadcrumbs and recorded exceptions, with those keys, to the device log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final Map<String, String> customKeys = new TreeMap<>();
    private String userId = "";

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public synchronized void recordException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception for user '" + userId + "', keys " + customKeys, throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, int value) {
        setCustomKey(key, Integer.toString(value));
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
    }
}
