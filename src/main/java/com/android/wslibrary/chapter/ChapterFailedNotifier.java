package com.android.wslibrary.chapter;

/**
 * Reports a failure with an empty body and -1 when chapter details, cached or fetched, could not be
 * parsed.
 */
class ChapterFailedNotifier implements Runnable {
    final ChapterDetailsLoader loader;

    ChapterFailedNotifier(ChapterDetailsLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.callback.onWSChapterFailedCallBack("", -1);
    }
}
