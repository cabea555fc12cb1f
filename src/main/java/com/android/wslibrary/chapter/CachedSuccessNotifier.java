/*
 * Runnable posted to the loader's mainHandler. It delivers details built from the database to the
 * listener, with code 0 in place of an HTTP status.
 */
package com.android.wslibrary.chapter;

import org.json.JSONObject;

class CachedSuccessNotifier implements Runnable {
    private final BookDetailsLoader loader;
    final         JSONObject        details;

    CachedSuccessNotifier(BookDetailsLoader loader, JSONObject details) {
        this.loader = loader;
        this.details = details;
    }

    @Override
    public void run() {
        loader.listener.onWSResultSuccess(details, 0);
    }
}
