/*
 * Stand-in for YoutubeStreamExtractor of the ytextractor library (com.naveed.ytextractor), which no
 * registry this build reaches serves; a small form of its own, written from the app's callers. It
 * asks YouTube's player endpoint (https://www.youtube.com/youtubei/v1/player) for the video's
 * details and streams, on a worker thread, and hands them to the listener on the main thread,
 * adaptive and muxed streams apart: the adaptive list holds the host's adaptive formats as it
 * lists them, video-only and audio-only (each video stream with its resolution, e.g. "720p"); the
 * muxed list holds its muxed formats, then the renditions of the video's HLS manifest, which a
 * live video has (resolution from the manifest); the meta tells whether the video is live. It
 * fails when YouTube refuses the video (not playable) or cannot be reached.
 */
package com.naveed.ytextractor;

import android.os.Handler;
import android.os.Looper;

import com.naveed.ytextractor.model.YoutubeMedia;
import com.naveed.ytextractor.model.YoutubeMeta;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeStreamExtractor {
    private static final String PLAYER_URL = "https://www.youtube.com/youtubei/v1/player";
    private static final Pattern VIDEO_ID = Pattern.compile("(?:v=|youtu\\.be/|embed/|/v/|shorts/)([\\w-]{11})");
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=\\d+x(\\d+)");

    private final ExtractorListner listener;

    public interface ExtractorListner {
        void onExtractionDone(List<YoutubeMedia> adaptiveStream, List<YoutubeMedia> muxedStream, YoutubeMeta meta);

        void onExtractionGoesWrong(ExtractorException e, String message, String videoUrl);
    }

    public YoutubeStreamExtractor(ExtractorListner listener) {
        this.listener = listener;
    }

    /** Extracts the streams of a video given by its link or its id. */
    public void Extract(String videoUrl) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<YoutubeMedia> adaptive = new ArrayList<>();
            List<YoutubeMedia> muxed = new ArrayList<>();
            try {
                Matcher id = VIDEO_ID.matcher(String.valueOf(videoUrl));
                String videoId = id.find() ? id.group(1) : String.valueOf(videoUrl).trim();
                JSONObject request = new JSONObject().put("videoId", videoId).put("context", new JSONObject()
                        .put("client", new JSONObject().put("clientName", "ANDROID").put("clientVersion", "19.09.37")));
                JSONObject player = new JSONObject(read(PLAYER_URL, request.toString()));
                JSONObject status = player.optJSONObject("playabilityStatus");
                if (status == null || !"OK".equals(status.optString("status"))) {
                    throw new ExtractorException(status == null ? "No playability status for " + videoId
                            : status.optString("status") + ": " + status.optString("reason"));
                }
                JSONObject details = player.getJSONObject("videoDetails");
                JSONObject streams = player.optJSONObject("streamingData");
                JSONArray formats = streams == null ? null : streams.optJSONArray("formats");
                for (int i = 0; formats != null && i < formats.length(); i++) {
                    JSONObject format = formats.getJSONObject(i);
                    muxed.add(new YoutubeMedia(format.getString("url"), format.optString("qualityLabel"), true, true));
                }
                JSONArray adaptiveFormats = streams == null ? null : streams.optJSONArray("adaptiveFormats");
                for (int i = 0; adaptiveFormats != null && i < adaptiveFormats.length(); i++) {
                    JSONObject format = adaptiveFormats.getJSONObject(i);
                    String mimeType = format.optString("mimeType");
                    adaptive.add(new YoutubeMedia(format.getString("url"), format.optString("qualityLabel"),
                            mimeType.startsWith("video/"), mimeType.startsWith("audio/")));
                }
                String manifest = streams == null ? "" : streams.optString("hlsManifestUrl");
                if (!manifest.isEmpty()) {
                    String[] lines = read(manifest, null).split("\n");
                    for (int i = 0; i + 1 < lines.length; i++) {
                        Matcher height = RESOLUTION.matcher(lines[i]);
                        if (lines[i].startsWith("#EXT-X-STREAM-INF") && height.find()) {
                            muxed.add(new YoutubeMedia(new URL(new URL(manifest), lines[i + 1].trim()).toString(),
                                    height.group(1) + "p", true, true));
                        }
                    }
                }
                YoutubeMeta meta = new YoutubeMeta(details.optBoolean("isLive"), details.optBoolean("isLiveContent"),
                        details.optBoolean("isLowLatencyLiveStream"));
                main.post(() -> listener.onExtractionDone(adaptive, muxed, meta));
            } catch (Exception e) {
                ExtractorException failure = e instanceof ExtractorException ? (ExtractorException) e
                        : new ExtractorException("YouTube cannot be reached to extract " + videoUrl + ": " + e);
                main.post(() -> listener.onExtractionGoesWrong(failure, failure.getMessage(), videoUrl));
            }
        }, "ytextractor").start();
    }

    /** The text at url: a POST of the JSON body when one is given, else a GET. */
    private static String read(String url, String body) throws IOException, ExtractorException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new ExtractorException("YouTube answered " + connection.getResponseCode() + " for " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
