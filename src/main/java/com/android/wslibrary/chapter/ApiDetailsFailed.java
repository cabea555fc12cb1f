package com.android.wslibrary.chapter;

/**
 * Runnable posted to mainHandler when the chapter details API call fails.
 */
class ApiDetailsFailed implements Runnable {

    private final ApiChapterCallback callback;
    private final String message;
    private final int code;

    ApiDetailsFailed(ApiChapterCallback callback, String message, int code) {
        this.callback = callback;
        this.message = message;
        this.code = code;
    }

    @Override
    public void run() {
        // Reports the details failure through the same listener that receives chapter list
        // results.
        callback.loader.listener.onWSResultFailed(message, code);
    }
}
