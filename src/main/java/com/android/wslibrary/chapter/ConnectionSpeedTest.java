/*
 * Reports through a ResultListener whether NetworkChecker.isFastConnection judges the current
 * connection fast.
 */
package com.android.wslibrary.chapter;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.processing.NetworkChecker;

import org.json.JSONObject;

public final class ConnectionSpeedTest {

    private long lastCheckTime;
    private final int lowThreshold = 150;
    private final int highThreshold = 550;
    private final int sampleSize = 2048;
    private final double scaleFactor = 5.281;

    /**
     * A fast connection yields onWSResultSuccess with an empty JSONObject and code 0; otherwise
     * onWSResultFailed gets code -2. Each call records its start time in lastCheckTime. Exceptions
     * are printed, not reported to the listener.
     */
    public void check(final ResultListener listener) {
        try {
            lastCheckTime = System.currentTimeMillis();
            NetworkChecker nwChecker = new NetworkChecker();
            if(nwChecker.isFastConnection(Mellevo.getInstance().getContext()))
                listener.onWSResultSuccess(new JSONObject(), 0);
            else
            {
                listener.onWSResultFailed("Slow connection type", -2);
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
}
