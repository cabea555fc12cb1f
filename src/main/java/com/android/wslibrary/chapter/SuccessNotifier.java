/*
 * Runnable posted to the loader's mainHandler. It reports details merged into an already stored
 * book, with the saver's HTTP status code.
 */
package com.android.wslibrary.chapter;

import org.json.JSONObject;

class SuccessNotifier implements Runnable {
    private final BookDetailsSaver saver;
    final  JSONObject    details;

    SuccessNotifier(BookDetailsSaver saver, JSONObject details) {
        this.saver = saver;
        this.details = details;
    }

    @Override
    public void run() {
        saver.callback.loader.listener.onWSResultSuccess(details, saver.statusCode);
    }
}
