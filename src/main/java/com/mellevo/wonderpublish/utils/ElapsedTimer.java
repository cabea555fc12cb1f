/*
 * Re-posts a Runnable every 500 ms on a Handler to rebuild an HH:MM:SS string of the time since
 * start; stop cancels it and returns the last string built.
 */
package com.mellevo.wonderpublish.utils;

import android.os.Handler;
import android.util.Log;

public class ElapsedTimer {
    long startTime = 0;
    String elapsedText = null;
    Handler handler = new Handler();
    Runnable ticker = new Runnable() {
        public void run() {
            long millis = System.currentTimeMillis() - startTime;
            // Example: 3,725,000 ms gives 3725 s, then 62 min and 5 s, then 1 h and 2 min,
            // formatted as 01:02:05.
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int hours = minutes / 60;
            minutes = minutes % 60;

                Log.v("Timer", (":" + String.format("%02d:%02d:%02d", hours, minutes, seconds)));
            elapsedText = (String.format("%02d:%02d:%02d", hours, minutes, seconds));

            handler.postDelayed(this, 500);
        }
    };
    public void start(long startTime){
        this.startTime = startTime;
        handler.postDelayed(ticker, 0);

    }
    public String stop(){
        handler.removeCallbacks(ticker);
        return elapsedText;
    }
}
