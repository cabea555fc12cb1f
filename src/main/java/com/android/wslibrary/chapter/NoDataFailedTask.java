/*
 * Logs the end time, then reports failure with an empty body and -1 when the device is offline and
 * no chapter list is stored in prefs.
 */
package com.android.wslibrary.chapter;

import android.util.Log;

class NoDataFailedTask implements Runnable {
    final ChapterDetailsLoader loader;
    NoDataFailedTask(ChapterDetailsLoader loader){
    this.loader=loader;
    }

    @Override
    public void run() {
        Log.e("WSLib Chapter", "get chapter details db ends: " + System.currentTimeMillis());
        loader.callback.onWSChapterFailedCallBack("", -1);
    }
}
