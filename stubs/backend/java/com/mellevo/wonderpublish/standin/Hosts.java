/*
 * Stand-in for the outside hosts that the app's code names (part of StandinServer, for the tests and the start
 * command), answered from the videos in Videos' store:
 * - the time probe www.google.com: a page, with the current time in its Date header;
 * - the public IP api.ipify.org: the caller's address as text;
 * - YouTube www.youtube.com: oEmbed (the title), the player call youtubei/v1/player (the video's details and
 *   streams: muxed and adaptive formats of a recorded video, the HLS manifest of a live one; an unknown video is
 *   "unavailable", a live event that has not begun is "offline"), and the streams themselves (videoplayback);
 * - JW Player cdn.jwplayer.com: the media feed v2/media/<id> (its sources: an HLS manifest, MP4 renditions and
 *   the audio), the renditions and the poster;
 * - Vimeo player.vimeo.com: the player configuration video/<id>/config (progressive files and HLS), the files.
 * A progressive stream is a WAV clip of the video's length (Media), served with Range; an HLS stream is a master
 * playlist of renditions whose media playlists list fragmented-MP4 segments of two seconds: all of them for a
 * recorded video, a moving window over the wall clock for a live one. Unknown videos answer 404 (403 for a stream),
 * as the hosts do.
 */
package com.mellevo.wonderpublish.standin;

import com.mellevo.wonderpublish.standin.StandinServer.Answer;
import com.mellevo.wonderpublish.standin.StandinServer.Recorded;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Hosts {

    static final String TIME = "www.google.com";
    static final String IP = "api.ipify.org";
    static final String YOUTUBE = "www.youtube.com";
    static final String JWPLAYER = "cdn.jwplayer.com";
    static final String VIMEO = "player.vimeo.com";

    /** The renditions of a video: height and width; JW Player's own ladder for its videos. */
    private static final int[][] RENDITIONS = {{144, 256}, {240, 426}, {360, 640}, {480, 854}, {720, 1280}};
    private static final int[][] JW_RENDITIONS = {{180, 320}, {270, 480}, {360, 640}, {540, 960}, {720, 1280}};
    /** YouTube's format numbers: muxed 360p and 720p; video-only 144p to 720p; audio. */
    private static final int[] MUXED_ITAGS = {18, 22};
    private static final int[] VIDEO_ITAGS = {160, 133, 134, 135, 136};
    private static final int AUDIO_ITAG = 140;
    private static final int SEGMENT_MILLIS = 2000;
    private static final int LIVE_WINDOW = 6;
    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:v=|youtu\\.be/|embed/|/v/|shorts/)([\\w-]{11})");

    private Hosts() {
    }

    /** The answer of an outside host, or null for a path that host does not have. */
    static Answer answer(Recorded request) throws JSONException {
        switch (request.host) {
            case TIME:
                // The body is an empty HTML page, and only its Date header carries the current UTC
                // time. Google instead serves its full page.
                return text(200, "text/html; charset=ISO-8859-1", "<!doctype html><html><body></body></html>")
                        .header("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
            case IP:
                // This gives the caller's address as this server sees it, which is a loopback
                // address here. ipify instead answers the caller's public internet address.
                return text(200, "text/plain", request.remote);
            case YOUTUBE:
                return youtube(request);
            case JWPLAYER:
                return jwplayer(request);
            case VIMEO:
                return vimeo(request);
            default:
                return null;
        }
    }

    private static Answer youtube(Recorded request) throws JSONException {
        String path = request.path;
        if (path.equals("oembed")) {
            Matcher id = YOUTUBE_ID.matcher(String.valueOf(request.param("url")));
            if (!id.find()) {
                return text(400, "text/html", "Bad Request");
            }
            JSONObject video = Videos.video("youtube", id.group(1));
            if (video == null) {
                return text(404, "text/html", "Not Found");
            }
            // The author name, the 200 by 113 size and the thumbnail link are fixed for every
            // video. YouTube's oEmbed instead reports the video's own channel, size and thumbnail.
            return json(new JSONObject().put("title", video.getString("title")).put("type", "video")
                    .put("version", "1.0").put("provider_name", "YouTube").put("provider_url", "https://www.youtube.com/")
                    .put("author_name", "Stand-in Learning").put("width", 200).put("height", 113)
                    .put("thumbnail_url", "https://i.ytimg.com/vi/" + id.group(1) + "/hqdefault.jpg")
                    .put("html", "<iframe width=\"200\" height=\"113\" src=\"https://www.youtube.com/embed/" + id.group(1)
                            + "\" frameborder=\"0\" allowfullscreen></iframe>"));
        }
        if (path.equals("youtubei/v1/player")) {
            String id = String.valueOf(request.param("videoId"));
            JSONObject video = Videos.video("youtube", id);
            if (video == null) {
                return json(new JSONObject().put("playabilityStatus",
                        new JSONObject().put("status", "ERROR").put("reason", "Video unavailable")));
            }
            boolean live = video.optBoolean("live");
            JSONObject details = new JSONObject().put("videoId", id).put("title", video.getString("title"))
                    .put("lengthSeconds", String.valueOf(video.getInt("seconds"))).put("isLive", live)
                    .put("isLiveContent", live || video.optBoolean("upcoming") || video.optBoolean("wasLive"))
                    .put("isLowLatencyLiveStream", live).put("isUpcoming", video.optBoolean("upcoming"));
            if (video.optBoolean("upcoming")) {
                return json(new JSONObject().put("videoDetails", details).put("playabilityStatus",
                        new JSONObject().put("status", "LIVE_STREAM_OFFLINE").put("reason", "This live event has not begun")));
            }
            JSONObject streams = new JSONObject().put("expiresInSeconds", "21540");
            if (live) {
                streams.put("hlsManifestUrl", "https://" + YOUTUBE + "/hls/" + id + "/master.m3u8");
            } else {
                JSONArray muxed = new JSONArray();
                for (int i = 0; i < MUXED_ITAGS.length; i++) {
                    int[] size = RENDITIONS[2 + 2 * i];
                    muxed.put(format(id, MUXED_ITAGS[i], "video/mp4; codecs=\"avc1.42001E, mp4a.40.2\"", size));
                }
                JSONArray adaptive = new JSONArray();
                for (int i = 0; i < VIDEO_ITAGS.length; i++) {
                    adaptive.put(format(id, VIDEO_ITAGS[i], "video/mp4; codecs=\"avc1.4d401e\"", RENDITIONS[i]));
                }
                adaptive.put(new JSONObject().put("itag", AUDIO_ITAG).put("url", stream(id, AUDIO_ITAG))
                        .put("mimeType", "audio/mp4; codecs=\"mp4a.40.2\"").put("audioQuality", "AUDIO_QUALITY_MEDIUM"));
                streams.put("formats", muxed).put("adaptiveFormats", adaptive);
            }
            return json(new JSONObject().put("playabilityStatus", new JSONObject().put("status", "OK"))
                    .put("videoDetails", details).put("streamingData", streams));
        }
        if (path.equals("videoplayback")) {
            JSONObject video = Videos.video("youtube", String.valueOf(request.param("id")));
            String itag = String.valueOf(request.param("itag"));
            if (video == null || video.optBoolean("live") || !itags().contains("," + itag + ",")) {
                return text(403, "text/plain", "Forbidden");
            }
            // Every listed format gets the same WAV clip of the video's length: muxed and
            // video-only formats as video/mp4, the audio format as audio/mp4. YouTube instead
            // serves an encoded stream specific to each format.
            return clip(video, itag.equals(String.valueOf(AUDIO_ITAG)) ? "audio/mp4" : "video/mp4");
        }
        return hls(request, "youtube");
    }

    private static Answer jwplayer(Recorded request) throws JSONException {
        Matcher feed = Pattern.compile("v2/media/([\\w]+)(/poster\\.jpg)?").matcher(request.path);
        Matcher rendition = Pattern.compile("videos/([\\w]+)-(\\d+|audio)\\.(mp4|m4a)").matcher(request.path);
        if (feed.matches()) {
            JSONObject video = Videos.video("jwplayer", feed.group(1));
            if (video == null) {
                return json(404, new JSONObject().put("message", "Not Found").put("status_code", 404));
            }
            if (feed.group(2) != null) {
                // The poster is an image.png fixture sent as image/png, even though the path names
                // a .jpg file.
                return new Answer(200, "image/png", Fixtures.bytes("image.png"));
            }
            String id = feed.group(1);
            JSONArray sources = new JSONArray().put(new JSONObject()
                    .put("file", "https://" + JWPLAYER + "/hls/" + id + "/master.m3u8")
                    .put("type", "application/vnd.apple.mpegurl"));
            for (int[] size : JW_RENDITIONS) {
                sources.put(new JSONObject().put("file", "https://" + JWPLAYER + "/videos/" + id + "-" + size[0] + ".mp4")
                        .put("type", "video/mp4").put("height", size[0]).put("width", size[1]).put("label", size[0] + "p"));
            }
            sources.put(new JSONObject().put("file", "https://" + JWPLAYER + "/videos/" + id + "-audio.m4a")
                    .put("type", "audio/mp4").put("label", "AAC Audio"));
            JSONObject item = new JSONObject().put("mediaid", id).put("title", video.getString("title"))
                    .put("duration", video.getInt("seconds")).put("image", "https://" + JWPLAYER + "/v2/media/" + id
                            + "/poster.jpg").put("sources", sources);
            return json(200, new JSONObject().put("title", video.getString("title")).put("kind", "Single Item")
                    .put("playlist", new JSONArray().put(item)));
        }
        if (rendition.matches()) {
            JSONObject video = Videos.video("jwplayer", rendition.group(1));
            return video == null || !heightOrAudio(JW_RENDITIONS, rendition.group(2))
                    ? text(404, "text/plain", "Not Found")
                    : clip(video, rendition.group(3).equals("m4a") ? "audio/mp4" : "video/mp4");
        }
        return hls(request, "jwplayer");
    }

    private static Answer vimeo(Recorded request) throws JSONException {
        Matcher config = Pattern.compile("video/(\\d+)/config").matcher(request.path);
        Matcher file = Pattern.compile("progressive/(\\d+)/(\\d+)\\.mp4").matcher(request.path);
        if (config.matches()) {
            JSONObject video = Videos.video("vimeo", config.group(1));
            if (video == null) {
                return json(404, new JSONObject().put("message", "Sorry, we couldn't find that video"));
            }
            String id = config.group(1);
            boolean live = video.optBoolean("live");
            JSONArray progressive = new JSONArray();
            for (int i = 0; !live && i < RENDITIONS.length; i++) {
                progressive.put(new JSONObject().put("height", RENDITIONS[i][0]).put("width", RENDITIONS[i][1])
                        .put("quality", RENDITIONS[i][0] + "p").put("mime", "video/mp4")
                        .put("url", "https://" + VIMEO + "/progressive/" + id + "/" + RENDITIONS[i][0] + ".mp4"));
            }
            JSONObject hls = new JSONObject().put("default_cdn", "akfire_interconnect_quic").put("cdns",
                    new JSONObject().put("akfire_interconnect_quic",
                            new JSONObject().put("url", "https://" + VIMEO + "/hls/" + id + "/master.m3u8")));
            return json(200, new JSONObject()
                    .put("video", new JSONObject().put("id", Long.parseLong(id)).put("title", video.getString("title"))
                            .put("duration", video.getInt("seconds")).put("live_event", live ? new JSONObject() : JSONObject.NULL))
                    .put("request", new JSONObject().put("files",
                            new JSONObject().put("progressive", progressive).put("hls", hls))));
        }
        if (file.matches()) {
            JSONObject video = Videos.video("vimeo", file.group(1));
            return video == null || !heightOrAudio(RENDITIONS, file.group(2)) ? text(404, "text/plain", "Not Found")
                    : clip(video, "video/mp4");
        }
        return hls(request, "vimeo");
    }

    /** hls/<id>/master.m3u8, hls/<id>/<height>.m3u8, hls/<id>/init.mp4, hls/<id>/<sequence>.m4s; else null. */
    private static Answer hls(Recorded request, String host) throws JSONException {
        Matcher part = Pattern.compile("hls/([\\w-]+)/(master|\\d+|init)\\.(m3u8|mp4|m4s)").matcher(request.path);
        JSONObject video = part.matches() ? Videos.video(host, part.group(1)) : null;
        if (video == null) {
            return part.matches() ? text(404, "text/plain", "Not Found") : null;
        }
        String name = part.group(2);
        boolean live = video.optBoolean("live");
        int[][] renditions = host.equals("jwplayer") ? JW_RENDITIONS : RENDITIONS;
        switch (part.group(3)) {
            case "m3u8":
                StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n");
                if (name.equals("master")) {
                    for (int[] size : renditions) {
                        playlist.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(size[0] * 1000).append(",RESOLUTION=")
                                .append(size[1]).append('x').append(size[0]).append('\n').append(size[0]).append(".m3u8\n");
                    }
                    return text(200, "application/vnd.apple.mpegurl", playlist.toString());
                }
                if (!heightOrAudio(renditions, name)) {
                    return text(404, "text/plain", "Not Found");
                }
                long last = live ? System.currentTimeMillis() / SEGMENT_MILLIS
                        : (video.getInt("seconds") * 1000L + SEGMENT_MILLIS - 1) / SEGMENT_MILLIS - 1;
                long first = live ? last - LIVE_WINDOW + 1 : 0;
                playlist.append("#EXT-X-TARGETDURATION:").append(SEGMENT_MILLIS / 1000).append("\n#EXT-X-MEDIA-SEQUENCE:")
                        .append(first).append(live ? "" : "\n#EXT-X-PLAYLIST-TYPE:VOD").append("\n#EXT-X-MAP:URI=\"init.mp4\"\n");
                for (long sequence = first; sequence <= last; sequence++) {
                    playlist.append("#EXTINF:2.000,\n").append(sequence).append(".m4s\n");
                }
                if (!live) {
                    playlist.append("#EXT-X-ENDLIST\n");
                }
                return text(200, "application/vnd.apple.mpegurl", playlist.toString());
            case "mp4":
                return name.equals("init") ? new Answer(200, "video/mp4", Media.mp4Init())
                        : text(404, "text/plain", "Not Found");
            default:
                if (!name.matches("\\d+")) {
                    return text(404, "text/plain", "Not Found");
                }
                long sequence = Long.parseLong(name);
                boolean exists = live ? sequence <= System.currentTimeMillis() / SEGMENT_MILLIS
                        : sequence * SEGMENT_MILLIS < video.getInt("seconds") * 1000L;
                // Each segment holds only PCM audio from Media, so the renditions in the master
                // playlist differ only in their names and their declared bandwidth and resolution.
                // The hosts' renditions instead carry encoded video of that size.
                return exists ? new Answer(200, "video/iso.segment", Media.mp4Fragment(sequence, SEGMENT_MILLIS))
                        : text(404, "text/plain", "Not Found");
        }
    }

    private static JSONObject format(String id, int itag, String mimeType, int[] size) throws JSONException {
        return new JSONObject().put("itag", itag).put("url", stream(id, itag)).put("mimeType", mimeType)
                .put("qualityLabel", size[0] + "p").put("height", size[0]).put("width", size[1]);
    }

    private static String stream(String id, int itag) {
        return "https://" + YOUTUBE + "/videoplayback?id=" + id + "&itag=" + itag;
    }

    private static String itags() {
        StringBuilder all = new StringBuilder(",");
        for (int itag : MUXED_ITAGS) {
            all.append(itag).append(',');
        }
        for (int itag : VIDEO_ITAGS) {
            all.append(itag).append(',');
        }
        return all.append(AUDIO_ITAG).append(',').toString();
    }

    private static boolean heightOrAudio(int[][] renditions, String name) {
        for (int[] size : renditions) {
            if (name.equals(String.valueOf(size[0]))) {
                return true;
            }
        }
        return name.equals("audio");
    }

    /** The video's stream: a clip of its length. */
    private static Answer clip(JSONObject video, String contentType) throws JSONException {
        return new Answer(200, contentType, Media.wav(video.getInt("seconds") * 1000));
    }

    private static Answer text(int status, String contentType, String text) {
        return new Answer(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer json(JSONObject json) {
        return json(200, json);
    }

    private static Answer json(int status, JSONObject json) {
        return new Answer(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
