/*
 * Runs on the loader's main handler to hand the stored chapter-list object to the listener, always
 * reporting status 200.
 */
package com.android.wslibrary.chapter;

import org.json.JSONObject;

class CachedResultSuccessNotifier implements Runnable {
    final CachedResponseParser parser;
    final JSONObject result;

    CachedResultSuccessNotifier(CachedResponseParser parser,JSONObject result) {
        this.parser = parser;
        this.result=result;
    }

    @Override
    public void run() {
        parser.cachedCallback.listLoader.listener.onWSResultSuccess(result, 200);
    }
}
