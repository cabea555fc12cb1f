/*
 * Stand-in for YoutubeStreamExtractor of the ytextractor library (com.naveed.ytextractor), which no
 * registry this build reaches serves. Reading a video's stream addresses needs YouTube itself,
 * which this app's hosts here cannot reach, so every extraction ends in the listener's failure
 * callback, delivered on the main thread after Extract returns, as a real extraction would be.
 */
package com.naveed.ytextractor;

import android.os.Handler;
import android.os.Looper;

import com.naveed.ytextractor.model.YoutubeMedia;
import com.naveed.ytextractor.model.YoutubeMeta;

import java.util.List;

public class YoutubeStreamExtractor {
    private final ExtractorListner listener;

    public interface ExtractorListner {
        void onExtractionDone(List<YoutubeMedia> adaptiveStream, List<YoutubeMedia> muxedStream, YoutubeMeta meta);

        void onExtractionGoesWrong(ExtractorException e, String message, String videoUrl);
    }

    public YoutubeStreamExtractor(ExtractorListner listener) {
        this.listener = listener;
    }

    public void Extract(String videoUrl) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ExtractorException e = new ExtractorException("YouTube cannot be reached to extract " + videoUrl);
            listener.onExtractionGoesWrong(e, e.getMessage(), videoUrl);
        });
    }
}
