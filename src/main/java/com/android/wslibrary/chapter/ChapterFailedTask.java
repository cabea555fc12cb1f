/*
 * Forwards a failure message and status code to the loader's chapter callback through
 * onWSChapterFailedCallBack, reaching the loader via the ChapterApiCallback it holds.
 */
package com.android.wslibrary.chapter;

class ChapterFailedTask implements Runnable {
    final ChapterApiCallback callback;
    final String message;
    final int statusCode;

    ChapterFailedTask(ChapterApiCallback callback, String message, int statusCode) {
        this.callback = callback;
        this.message = message;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        callback.loader.callback.onWSChapterFailedCallBack(message, statusCode);
    }
}
