/*
 * Runnable posted when an offline lookup finds no usable stored book. It reports the lookup as
 * failed with code 408.
 */
package com.android.wslibrary.chapter;

class TimeoutNotifier implements Runnable {
    private final BookDetailsLoader loader;

    TimeoutNotifier(BookDetailsLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.listener.onWSResultFailed("Failed", 408);
    }
}
