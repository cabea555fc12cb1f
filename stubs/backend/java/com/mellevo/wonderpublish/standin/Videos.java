/*
 * Stand-in for the app's backend (part of StandinServer, for the tests and the start command): the videos. They are
 * seeded from stubs/backend/resources/standin/videos.json and reseeded before each test: the videos that the video
 * hosts' stand-in (Hosts) serves, each with its host, title, length and whether it is live; the site's live classes
 * (their times relative to now, in the server's zone) and the channel's latest videos. The stream links that the
 * player reports for a resource are kept and read back.
 */
package com.mellevo.wonderpublish.standin;

import com.mellevo.wonderpublish.standin.StandinServer.Answer;
import com.mellevo.wonderpublish.standin.StandinServer.Recorded;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

final class Videos {

    /** The backend's zone, in which it writes the times of classes. */
    private static final ZoneId SERVER_ZONE = ZoneId.of("Asia/Kolkata");
    private static final DateTimeFormatter CLASS_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S");

    private static JSONObject seed;
    private static final Map<String, String> streamLinks = new HashMap<>();

    private Videos() {
    }

    /** Back to the seeded state. */
    static synchronized void reset() {
        try {
            seed = new JSONObject(new String(Fixtures.bytes("videos.json"), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException("videos.json: " + e, e);
        }
        streamLinks.clear();
    }

    /** The seeded video of that host ("youtube", "jwplayer", "vimeo") with that id, or null. */
    static synchronized JSONObject video(String host, String id) throws JSONException {
        if (seed == null) {
            reset();
        }
        JSONArray videos = seed.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if (video.getString("host").equals(host) && video.getString("id").equals(id)) {
                return video;
            }
        }
        return null;
    }

    /** The answer for the backend's video calls, or null when the request is not one of them. */
    static synchronized Answer answer(Recorded request) throws JSONException {
        if (seed == null) {
            reset();
        }
        switch (request.path) {
            case "wonderpublish/getLiveVideos":
                // the site's classes, and the books of the user's library that the app shows them for
                JSONArray classes = new JSONArray();
                ZonedDateTime now = ZonedDateTime.now(SERVER_ZONE);
                JSONArray seeded = seed.getJSONArray("liveClasses");
                for (int i = 0; i < seeded.length(); i++) {
                    JSONObject liveClass = new JSONObject(seeded.getJSONObject(i).toString());
                    liveClass.put("startTime", now.plusMinutes(liveClass.getLong("startMinutes")).format(CLASS_TIME))
                            .put("endTime", now.plusMinutes(liveClass.getLong("endMinutes")).format(CLASS_TIME));
                    liveClass.remove("startMinutes");
                    liveClass.remove("endMinutes");
                    classes.put(liveClass);
                }
                StringBuilder bookIds = new StringBuilder();
                JSONArray books = new JSONObject(new String(Fixtures.bytes("books.json"), StandardCharsets.UTF_8))
                        .getJSONArray("books");
                for (int i = 0; i < books.length(); i++) {
                    String bookId = books.getJSONObject(i).getString("id");
                    if (Store.owns(request, bookId)) {
                        bookIds.append(bookIds.length() == 0 ? "" : ",").append(bookId);
                    }
                }
                return json(new JSONObject().put("videos", classes.toString()).put("bookIds", bookIds.toString()));
            case "youtube/getLatestVideosForChannel":
                return json(new JSONObject().put("allVideos", seed.getJSONArray("channel").toString()));
            case "youtube/updateYoutubeLink":
                streamLinks.put(request.param("resId"), request.param("youtubeUrl"));
                return json(new JSONObject().put("status", "OK"));
            case "youtube/getYoutubeLink":
                String links = streamLinks.get(request.param("resId"));
                return json(links == null ? new JSONObject().put("status", "No records")
                        : new JSONObject().put("status", "OK").put("youtubeUrl", links));
            default:
                return null;
        }
    }

    private static Answer json(JSONObject json) {
        return new Answer(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
