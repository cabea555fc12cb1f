package com.android.wslibrary.chapter;

/**
 * Runnable posted to mainHandler when the chapter list API call fails.
 */
class ApiChaptersFailed implements Runnable {

    private final ApiChaptersCallback callback;
    private final String message;
    private final int code;

    ApiChaptersFailed(ApiChaptersCallback callback, String message, int code) {
        this.callback = callback;
        this.message = message;
        this.code = code;
    }

    @Override
    public void run() {
        // Passes the error message and code through unchanged, so the listener sees exactly what
        // the request layer reported.
        callback.loader.listener.onWSResultFailed(message, code);
    }
}
