/*
 * Runnable posted to the loader's mainHandler when the book-details request fails. It reports the
 * error text and HTTP code from the network layer to the listener.
 */
package com.android.wslibrary.chapter;

class FailureNotifier implements Runnable {
    private final BookDetailsCallback callback;
    final         String              message;
    private final int                 code;

    FailureNotifier(BookDetailsCallback callback, String message, int code) {
        this.callback = callback;
        this.message = message;
        this.code = code;
    }

    @Override
    public void run() {
        callback.loader.listener.onWSResultFailed(message, code);
    }
}
