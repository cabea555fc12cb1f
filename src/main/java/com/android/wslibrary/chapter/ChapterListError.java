/*
 * Runnable posted to the loader's mainHandler; it passes a chapter-list failure's message and code
 * to the loader's listener.
 */
package com.android.wslibrary.chapter;

class ChapterListError implements Runnable {
    final ChapterListCallback parent;
    final String message;
    final int code;

    ChapterListError(ChapterListCallback parent, String message, int code) {
        this.parent = parent;
        this.message = message;
        this.code = code;
    }


    @Override
    public void run() {
        parent.loader.listener.onWSResultFailed(message, code);
    }
}
