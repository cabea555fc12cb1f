/*
 * Posted on the UI handler when offline chapter details cannot be built. It logs the end time and
 * reports failure with an empty body and -1.
 */
package com.android.wslibrary.chapter;

import android.util.Log;

class DbChapterFailedTask implements Runnable {
    final ChapterDetailsLoader loader;
    DbChapterFailedTask(ChapterDetailsLoader loader){
    this.loader=loader;
    }

    @Override
    public void run() {
        Log.e("WSLib Chapter", "get chapter details db ends: " + System.currentTimeMillis());
        loader.callback.onWSChapterFailedCallBack("", -1);
    }
}
