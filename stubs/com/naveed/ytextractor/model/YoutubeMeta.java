/*
 * Stand-in for YoutubeMeta of the ytextractor library (com.naveed.ytextractor), which no registry
 * this build reaches serves. Whether a video is live now, was a live stream, and streams with low
 * latency.
 */
package com.naveed.ytextractor.model;

public class YoutubeMeta {
    private final boolean live;
    private final boolean liveContent;
    private final boolean lowLatencyLiveStream;

    public YoutubeMeta(boolean live, boolean liveContent, boolean lowLatencyLiveStream) {
        this.live = live;
        this.liveContent = liveContent;
        this.lowLatencyLiveStream = lowLatencyLiveStream;
    }

    public boolean getisLive() {
        return live;
    }

    public boolean getIsLiveContent() {
        return liveContent;
    }

    public boolean getIsLowLatencyLiveStream() {
        return lowLatencyLiveStream;
    }
}
