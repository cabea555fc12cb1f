/*
 * Stand-in for the app's backend (part of StandinServer, for the tests and the start command): the videos. They are
 * seeded from stubs/backend/resources/standin/videos.json and reseeded before each test: the videos that the video
 * hosts' stand-in (Hosts) serves, each with its host, title, length and whether it is live; the site's live classes
 * (their times relative to now, in the server's zone), the chat under the live classes and the channel's latest
 * videos. A chapter video's downloads (its resource's download links, media/<video id>-<height>.mp4) are the video's
 * clip (Media), served with Range; a file of no recorded video is not found. The stream links that the player reports for a resource are kept and read back, and so are the questions
 * asked in a class's chat.
 */
package com.mellevo.wonderpublish.standin;

import com.mellevo.wonderpublish.standin.StandinServer.Answer;
import com.mellevo.wonderpublish.standin.StandinServer.Recorded;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

final class Videos {

    /** The backend's zone, in which it writes the times of classes. */
    private static final ZoneId SERVER_ZONE = ZoneId.of("Asia/Kolkata");
    private static final DateTimeFormatter CLASS_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S");
    /** The chat's times, in UTC. */
    private static final DateTimeFormatter CHAT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static JSONObject seed;
    private static JSONArray chat;
    private static final Map<String, String> streamLinks = new HashMap<>();

    private Videos() {
    }

    /** Back to the seeded state. */
    static synchronized void reset() {
        try {
            seed = new JSONObject(new String(Fixtures.bytes("videos.json"), StandardCharsets.UTF_8));
            chat = new JSONArray();
            JSONArray seeded = seed.getJSONArray("chat");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject message = seeded.getJSONObject(i);
                chat.put(message(message.getString("resId"), message.getString("message"), message.getString("sender"),
                        message.getLong("minutesAgo")));
            }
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
        if (request.path.startsWith("media/")) {
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("media/([\\w-]+)-\\d+\\.mp4").matcher(request.path);
            JSONObject video = file.matches() ? video("youtube", file.group(1)) : null;
            return video == null || video.getInt("seconds") == 0
                    ? new Answer(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8))
                    : new Answer(200, "video/mp4", Media.wav(video.getInt("seconds") * 1000));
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
            // the chat under a live class
            case "api/addQuestion":
                String username = Store.username(request);
                if (username == null) {
                    return new Answer(401, "application/json",
                            "{\"status\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
                }
                JSONObject asked = message(request.param("resId"), request.param("question"), username, 0);
                chat.put(asked);
                return json(new JSONObject().put("status", "OK").put("messageId", asked.getString("messageId")));
            case "api/getChatMessages":
                // the messages after requestChatNo, or before it when the chat scrolls back
                boolean back = "back".equals(request.param("chatDirection"));
                long after = Long.parseLong(String.valueOf(request.param("requestChatNo")));
                JSONArray messages = new JSONArray();
                for (int i = 0; i < chat.length(); i++) {
                    JSONObject message = chat.getJSONObject(i);
                    long number = message.getLong("chatMessageNo");
                    if (message.getString("resId").equals(request.param("resId")) && (back ? number < after : number > after)) {
                        messages.put(message);
                    }
                }
                return json(messages.length() == 0 ? new JSONObject().put("status", "No records")
                        : new JSONObject().put("status", "OK").put("chatMessages", messages.toString()));
            case "api/getAllUserComments":
                JSONArray comments = new JSONArray();
                for (int i = 0; i < chat.length(); i++) {
                    if (chat.getJSONObject(i).getString("resId").equals(request.param("resId"))) {
                        JSONObject comment = new JSONObject(chat.getJSONObject(i).toString());
                        comments.put(comment.put("dateCreated", comment.getString("dateCreated").replace(' ', 'T') + "Z"));
                    }
                }
                return json(new JSONObject().put("status", "OK").put("comments", comments));
            default:
                return null;
        }
    }

    /** A chat message, numbered after the others. */
    private static JSONObject message(String resId, String text, String sender, long minutesAgo) throws JSONException {
        int number = chat.length() + 1;
        return new JSONObject().put("messageId", "c" + number).put("chatMessageNo", number).put("resId", resId)
                .put("message", text).put("sender", sender).put("adminUser", "false")
                .put("dateCreated", ZonedDateTime.now(ZoneOffset.UTC).minusMinutes(minutesAgo).format(CHAT_TIME));
    }

    private static Answer json(JSONObject json) {
        return new Answer(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
