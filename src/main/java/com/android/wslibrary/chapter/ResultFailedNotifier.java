/*
 * Runs on the loader's main handler to pass the failed response body and its status code,
 * unchanged, to the listener of the ChapterListLoader held by the cached callback.
 */
package com.android.wslibrary.chapter;

class ResultFailedNotifier implements Runnable {
    final CachedResponseCallback cachedCallback;
    final String response;
    final  int statusCode;

    ResultFailedNotifier(CachedResponseCallback cachedCallback,String jsonResponse, int statusCode) {
        this.cachedCallback=cachedCallback;
        this.response = jsonResponse;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        cachedCallback.listLoader.listener.onWSResultFailed(response, statusCode);
    }
}
