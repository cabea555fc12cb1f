/*
 * Stand-in for YoutubeMedia of the ytextractor library (com.naveed.ytextractor), which no registry
 * this build reaches serves. One stream of a video: its address, its resolution and whether it
 * carries video, audio or both.
 */
package com.naveed.ytextractor.model;

public class YoutubeMedia {
    private final String url;
    private final String resolution;
    private final boolean hasVideo;
    private final boolean hasAudio;

    public YoutubeMedia(String url, String resolution, boolean hasVideo, boolean hasAudio) {
        this.url = url;
        this.resolution = resolution;
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
    }

    public String getUrl() {
        return url;
    }

    public String getResolution() {
        return resolution;
    }

    public boolean isMuxed() {
        return hasVideo && hasAudio;
    }

    public boolean isVideoOnly() {
        return hasVideo && !hasAudio;
    }

    public boolean isAudioOnly() {
        return hasAudio && !hasVideo;
    }
}
