/*
 * Runnable posted when the basic-record request fails or its answer cannot be parsed. It reports
 * the earlier details as a success, with that request's status code.
 */
package com.android.wslibrary.chapter;

class ResultNotifier implements Runnable {
    private final BookInfoCallback infoCallback;
    final         int              statusCode;

    ResultNotifier(BookInfoCallback infoCallback, int statusCode) {
        this.infoCallback = infoCallback;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        // Falls back to the details already received
        infoCallback.saver.callback.loader.listener.onWSResultSuccess(infoCallback.details, statusCode);
    }
}
