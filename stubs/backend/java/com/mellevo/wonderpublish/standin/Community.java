/*
 * Stand-in for the app's backend (part of StandinServer, for the tests and the start command): the study groups
 * (groups/*) and the doubts board (api/addDiscussionQuestion, addAnswer, editQuestin, getQuestionById), kept in
 * memory. Each test begins from the seed in stubs/backend/resources/standin/groups.json; requests change the store
 * as the backend would, for the user whose session token (X-Auth-Token, a session of Store) they carry.
 * Admin-only actions of others are refused.
 */
package com.mellevo.wonderpublish.standin;

import com.mellevo.wonderpublish.standin.StandinServer.Answer;
import com.mellevo.wonderpublish.standin.StandinServer.Recorded;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Every request is routed through answer, which sends the doubts paths to doubt and the rest to
 * group, and both read and change one shared static JSON store. That store is parsed lazily from
 * groups.json on first use and dropped by reset, so the next request starts again from the seed.
 * The synchronized entry points serialise that access. A handler's null result makes answer return
 * null as well, which leaves the path to other handlers. Posts, comments and replies take ids from
 * one shared nextId counter that starts at 100.
 */
final class Community {

    private static JSONObject store;

    private Community() {
    }

    /** Puts the seed back. */
    static synchronized void reset() {
        store = null;
    }

    private static JSONObject store() throws JSONException {
        if (store == null) {
            store = new JSONObject(new String(Fixtures.bytes("groups.json"), StandardCharsets.UTF_8));
        }
        return store;
    }

    /** The answer for a group or doubts request, or null when the path is not one of them. */
    static synchronized Answer answer(Recorded request) throws JSONException {
        String path = request.path;
        boolean doubts = path.equals("api/addDiscussionQuestion") || path.equals("api/addAnswer")
                || path.equals("api/editQuestin") || path.equals("api/getQuestionById");
        if (!doubts && (!path.startsWith("groups/") || path.startsWith("groups/show"))) {
            return null;
        }
        String me = Store.username(request);
        if (me == null) {
            return new Answer(401, "application/json",
                    "{\"status\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> p = new HashMap<>(request.params());
        String type = String.valueOf(request.header("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            p.putAll(formParts(request.body()));
        }
        JSONObject result = doubts ? doubt(path, p, me) : group(path, p, me);
        return result == null ? null
                : new Answer(200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject doubt(String path, Map<String, String> p, String me) throws JSONException {
        JSONArray doubts = store().getJSONArray("doubts");
        if (path.equals("api/addDiscussionQuestion")) {
            JSONObject doubt = new JSONObject().put("timestamp", 1700000000 + doubts.length()).put("machineIdentifier", 1234567)
                    .put("processIdentifier", 4321).put("counter", 100 + doubts.length()).put("question", p.get("question"))
                    .put("username", me).put("date", "2026-12-18T09:00:00Z").put("tags", new JSONArray())
                    .put("answers", new JSONArray());
            doubts.put(doubt);
            return idOf(doubt);
        }
        JSONObject doubt = null;
        for (int i = 0; i < doubts.length(); i++) {
            JSONObject d = doubts.getJSONObject(i);
            boolean same = true;
            for (String key : new String[]{"timestamp", "machineIdentifier", "processIdentifier", "counter"}) {
                same &= d.getString(key).equals(p.get(key));
            }
            doubt = same ? d : doubt;
        }
        if (doubt == null) {
            return new JSONObject();
        }
        switch (path) {
            case "api/editQuestin":
                doubt.put("tags", new JSONArray(p.get("tags")));
                return new JSONObject().put("status", "OK");
            case "api/addAnswer":
                doubt.getJSONArray("answers").put(new JSONObject().put("answerText", p.get("answerText")).put("username", me));
                return idOf(doubt);
            default:
                return new JSONObject().put("discussionQuestion", new JSONObject().put("question", doubt.getString("question"))
                        .put("userName", user(doubt.getString("username")).getString("name")).put("uImgName", "").put("uImgId", "")
                        .put("_id", new JSONObject().put("date", doubt.getString("date"))));
        }
    }

    private static JSONObject idOf(JSONObject doubt) throws JSONException {
        JSONObject id = new JSONObject();
        for (String key : new String[]{"timestamp", "machineIdentifier", "processIdentifier", "counter"}) {
            id.put(key, doubt.get(key));
        }
        return new JSONObject().put("discussionQuestion", new JSONObject().put("id", id));
    }

    private static JSONObject group(String path, Map<String, String> p, String me) throws JSONException {
        JSONArray groups = store().getJSONArray("groups");
        String name = path.substring("groups/".length());
        if (name.equals("getMyGroupsList") || name.equals("getGroupsList")) {
            JSONArray list = new JSONArray();
            String search = p.get("search") == null ? "" : p.get("search").toLowerCase();
            for (int i = 0; i < groups.length(); i++) {
                JSONObject g = groups.getJSONObject(i);
                boolean member = g.getJSONObject("members").has(me);
                boolean listed = name.equals("getMyGroupsList") ? member : !"hidden".equals(g.optString("visibility")) || member;
                if (listed && g.getString("groupName").toLowerCase().contains(search)) {
                    list.put(summary(g, me));
                }
            }
            JSONArray page = new JSONArray();
            int start = Integer.parseInt(p.get("start"));
            for (int i = start; i < list.length() && i < start + Integer.parseInt(p.get("length")); i++) {
                page.put(list.get(i));
            }
            return page.length() == 0 ? new JSONObject().put("status", "No records")
                    : new JSONObject().put("status", "OK").put("groupsList", page);
        }
        if (name.equals("groupCreate") && p.get("groupId") == null) {
            if (p.get("name") == null || p.get("name").trim().isEmpty()) {
                return new JSONObject().put("status", "failed");
            }
            int id = groups.getJSONObject(groups.length() - 1).getInt("id") + 1;
            groups.put(new JSONObject().put("id", id).put("groupName", p.get("name")).put("privacyType", p.get("privacyType"))
                    .put("visibility", p.get("visibility")).put("colorCode", "").put("description", "").put("image", "")
                    .put("dateAdded", "2026-12-18 09:00:00").put("members", new JSONObject().put(me, "admin"))
                    .put("requests", new JSONArray()).put("reportedPosts", new JSONArray())
                    .put("reportedUsers", new JSONArray()).put("posts", new JSONArray()));
            return new JSONObject().put("status", "success").put("groupId", String.valueOf(id));
        }
        if (name.equals("getCommentListForPost")) {
            for (int i = 0; i < groups.length(); i++) {
                JSONObject post = find(groups.getJSONObject(i).getJSONArray("posts"), p.get("postId"));
                if (post != null) {
                    return new JSONObject().put("commentsList", comments(post));
                }
            }
            return new JSONObject().put("commentsList", new JSONArray());
        }
        JSONObject g = find(groups, p.get("groupId"));
        if (g == null) {
            return new JSONObject().put("status", "No records");
        }
        JSONObject members = g.getJSONObject("members");
        boolean member = members.has(me);
        boolean admin = "admin".equals(members.optString(me));
        JSONObject ok = new JSONObject().put("status", "OK");
        JSONObject denied = new JSONObject().put("status", "access denied");
        JSONArray posts = g.getJSONArray("posts");
        JSONObject post = find(posts, p.get("postId"));
        String user = p.get("username");
        switch (name) {
            case "groupCreate":
                if (!admin) {
                    return denied;
                }
                g.put("groupName", p.get("name")).put("privacyType", p.get("privacyType")).put("visibility", p.get("visibility"));
                return new JSONObject().put("status", "success").put("groupId", g.getString("id"));
            case "updateGroupDescription":
                if (!admin) {
                    return denied;
                }
                g.put("description", p.get("description")).put("colorCode", p.get("colorCode"));
                return new JSONObject().put("status", "success");
            case "addGroupCoverImage":
                if (!admin || p.get("file") == null) {
                    return denied;
                }
                g.put("image", p.get("file"));
                return new JSONObject().put("status", "success");
            case "getGroupDetailsById":
                return summary(g, me).put("userExist", member ? "yes" : "no").put("status", "OK");
            case "getGroupPostsDetails":
                JSONArray page = new JSONArray();
                int pageNo = Integer.parseInt(p.get("pageNo"));
                for (int i = posts.length() - 1 - pageNo * 10; i >= 0 && page.length() < 10
                        && (member || g.getString("privacyType").equalsIgnoreCase("public")); i--) {
                    JSONObject each = posts.getJSONObject(i);
                    page.put(withAuthor(new JSONObject().put("id", each.getInt("id")).put("description", each.getString("description"))
                            .put("dateCreated", each.getString("dateCreated")).put("postImage", each.opt("postImage") == null ? JSONObject.NULL : each.get("postImage"))
                            .put("fileName", each.opt("fileName") == null ? JSONObject.NULL : each.get("fileName")).put("filePath", JSONObject.NULL)
                            .put("userType", members.optString(each.getString("username"))).put("comments", comments(each))
                            .put("commentsCount", each.getJSONArray("comments").length())
                            .put("postLikesCount", each.getJSONArray("likes").length())
                            .put("likedPost", contains(each.getJSONArray("likes"), me) ? "true" : "false"), each.getString("username")));
                }
                return new JSONObject().put("groupPostDetails", page);
            case "joinGroup":
                if (member) {
                    return new JSONObject().put("status", "already present");
                }
                if (g.getString("privacyType").equalsIgnoreCase("public")) {
                    members.put(me, "user");
                } else if (!contains(g.getJSONArray("requests"), me)) {
                    g.getJSONArray("requests").put(me);
                }
                return ok;
            case "getUserRequestStatus":
                return new JSONObject().put("status", contains(g.getJSONArray("requests"), me) ? "requested" : "not requested");
            case "userExitGroup":
                members.remove(me);
                return ok;
            case "createPostDescriptionForGroup":
                if (!member || p.get("description") == null || p.get("description").trim().isEmpty()
                        || post != null && !post.getString("username").equals(me)) {
                    return new JSONObject().put("status", "failed");
                }
                if (post == null) {
                    post = new JSONObject().put("id", nextId()).put("username", me).put("dateCreated", "2026-12-18 09:00:00")
                            .put("likes", new JSONArray()).put("comments", new JSONArray());
                    posts.put(post);
                }
                post.put("description", p.get("description"));
                return new JSONObject().put("status", "success").put("groupId", g.getString("id")).put("postId", post.getString("id"));
            case "createPostImgFileForGroup":
                if (post == null || !post.getString("username").equals(me) || p.get("file") == null) {
                    return new JSONObject().put("status", "failed");
                }
                post.put("image".equals(p.get("type")) ? "postImage" : "fileName", p.get("file"));
                return new JSONObject().put("status", "success");
            case "likePostOfGroup":
            case "dislikePostOfGroup":
                boolean like = name.startsWith("like");
                if (post == null || !member || contains(post.getJSONArray("likes"), me) == like) {
                    return new JSONObject().put("status", like ? "already liked" : "not liked");
                }
                if (like) {
                    post.getJSONArray("likes").put(me);
                } else {
                    post.getJSONArray("likes").remove(indexOf(post.getJSONArray("likes"), me));
                }
                return ok;
            case "commentPostOfGroup":
            case "replyForCommentOfGroup":
                JSONObject comment = post == null ? null : find(post.getJSONArray("comments"), p.get("commentId"));
                JSONArray into = name.startsWith("comment") ? (post == null ? null : post.getJSONArray("comments"))
                        : (comment == null ? null : comment.getJSONArray("replies"));
                if (into == null || !member) {
                    return new JSONObject().put("status", "failed");
                }
                into.put(new JSONObject().put("id", nextId()).put("description", p.get("description")).put("username", me)
                        .put("dateCreated", "2026-12-18 09:00:00").put("replies", new JSONArray()));
                return ok;
            case "reportPostAsSpam":
                if (post == null) {
                    return new JSONObject().put("status", "failed");
                }
                g.getJSONArray("reportedPosts").put(post.getInt("id"));
                return ok;
            case "reportGroupUser":
                g.getJSONArray("reportedUsers").put(user);
                return ok;
            case "reportGroupAsSpam":
                return ok;
            case "viewGroupUsers":
                JSONArray users = new JSONArray();
                for (Iterator<String> names = members.keys(); names.hasNext(); ) {
                    String each = names.next();
                    users.put(withAuthor(new JSONObject().put("id", user(each).getInt("userId")).put("userType", members.getString(each))
                            .put("dateAdded", g.getString("dateAdded")), each));
                }
                return new JSONObject().put("groups", users);
            case "fetchGroupPendingRequests":
                JSONArray requests = new JSONArray();
                for (int i = 0; admin && i < g.getJSONArray("requests").length(); i++) {
                    String each = g.getJSONArray("requests").getString(i);
                    requests.put(withAuthor(new JSONObject().put("id", user(each).getInt("userId"))
                            .put("dateAdded", "2026-12-10 09:00:00"), each));
                }
                return new JSONObject().put("groupsRequest", requests.length() == 0 ? "no records found" : requests);
            case "getGroupReportedUser":
                JSONArray reported = new JSONArray();
                for (int i = 0; admin && i < g.getJSONArray("reportedUsers").length(); i++) {
                    String each = g.getJSONArray("reportedUsers").getString(i);
                    reported.put(withAuthor(new JSONObject().put("id", user(each).getInt("userId")), each));
                }
                return new JSONObject().put("reportedUsers", reported.length() == 0 ? "no records found" : reported);
            case "getGroupReportedPosts":
                JSONArray reportedPosts = new JSONArray();
                for (int i = 0; admin && i < g.getJSONArray("reportedPosts").length(); i++) {
                    JSONObject each = find(posts, g.getJSONArray("reportedPosts").getString(i));
                    reportedPosts.put(withAuthor(new JSONObject().put("id", each.getInt("id")).put("createdBy", each.getString("username"))
                            .put("dateAdded", each.getString("dateCreated")).put("description", each.getString("description"))
                            .put("postFilePath", JSONObject.NULL).put("postFileName", JSONObject.NULL).put("postFileImage", JSONObject.NULL), each.getString("username")));
                }
                return new JSONObject().put("reportedGroupsPost", reportedPosts.length() == 0 ? "no records found" : reportedPosts);
            default:
                break;
        }
        if (!admin) {
            return denied;
        }
        JSONArray requests = g.getJSONArray("requests");
        switch (name) {
            case "acceptJoinRequest":
            case "deleteJoinRequest":
                if (indexOf(requests, user) < 0) {
                    return new JSONObject().put("status", "failed");
                }
                requests.remove(indexOf(requests, user));
                if (name.startsWith("accept")) {
                    members.put(user, "user");
                    return ok;
                }
                return new JSONObject().put("status", "Deleted");
            case "approveAllGroupRequest":
            case "rejectAllGroupRequest":
                while (requests.length() > 0) {
                    if (name.startsWith("approve")) {
                        members.put(requests.getString(0), "user");
                    }
                    requests.remove(0);
                }
                return ok;
            case "makeUserAsGroupAdmin":
            case "removeUserAsGroupAdmin":
                if (!members.has(user)) {
                    return new JSONObject().put("status", "failed");
                }
                members.put(user, name.startsWith("make") ? "admin" : "user");
                return ok;
            case "deleteUserFromGroup":
                members.remove(user);
                int at = indexOf(g.getJSONArray("reportedUsers"), user);
                if (at >= 0) {
                    g.getJSONArray("reportedUsers").remove(at);
                }
                return ok;
            case "deletePostFromGroup":
            case "ignoreReportedGroupPost":
                if (post == null) {
                    return new JSONObject().put("status", "failed");
                }
                if (name.startsWith("delete")) {
                    posts.remove(indexOf(posts, post));
                }
                int reportedAt = indexOf(g.getJSONArray("reportedPosts"), post.getInt("id"));
                if (reportedAt >= 0) {
                    g.getJSONArray("reportedPosts").remove(reportedAt);
                }
                return ok;
            default:
                return null;
        }
    }

    private static JSONObject summary(JSONObject g, String me) throws JSONException {
        JSONObject s = new JSONObject();
        for (String key : new String[]{"id", "groupName", "colorCode", "description", "privacyType", "visibility", "image", "dateAdded"}) {
            s.put(key, g.getString(key));
        }
        return s.put("membersCount", String.valueOf(g.getJSONObject("members").length()))
                .put("postCount", String.valueOf(g.getJSONArray("posts").length()))
                .put("userType", g.getJSONObject("members").optString(me));
    }

    private static JSONArray comments(JSONObject post) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray comments = post.getJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            JSONArray replies = new JSONArray();
            for (int j = 0; j < c.getJSONArray("replies").length(); j++) {
                JSONObject r = c.getJSONArray("replies").getJSONObject(j);
                replies.put(withAuthor(new JSONObject().put("id", r.getInt("id")).put("description", r.getString("description"))
                        .put("dateCreated", r.getString("dateCreated")), r.getString("username")));
            }
            result.put(withAuthor(new JSONObject().put("id", c.getInt("id")).put("description", c.getString("description"))
                    .put("dateCreated", c.getString("dateCreated")).put("repliedDetailsByCommentsId", replies)
                    .put("repliedCount", String.valueOf(replies.length())), c.getString("username")));
        }
        return result;
    }

    private static JSONObject withAuthor(JSONObject item, String username) throws JSONException {
        return item.put("username", username).put("createdBy", username).put("name", user(username).getString("name"))
                .put("userId", user(username).getInt("userId")).put("profilepic", "null");
    }

    private static JSONObject user(String username) throws JSONException {
        JSONObject user = store().getJSONObject("users").optJSONObject(username);
        return user != null ? user : new JSONObject().put("userId", 0).put("name", username);
    }

    private static int nextId() throws JSONException {
        int next = store().optInt("nextId", 100);
        store().put("nextId", next + 1);
        return next;
    }

    static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; id != null && i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray items, Object value) throws JSONException {
        return indexOf(items, value) >= 0;
    }

    private static int indexOf(JSONArray items, Object value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (String.valueOf(items.get(i)).equals(String.valueOf(value)) || items.get(i) == value) {
                return i;
            }
        }
        return -1;
    }

    /** The parts of a multipart/form-data body, a file part by its file name; its first line is the boundary. */
    private static Map<String, String> formParts(String body) {
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote(body.substring(0, Math.max(0, body.indexOf("\r\n")))))) {
            int header = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (header < 0 || name < 0) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            int file = part.substring(0, header).indexOf("filename=\"");
            parts.putIfAbsent(key, file >= 0 ? part.substring(file + 10, part.indexOf('"', file + 10))
                    : part.substring(header + 4).replaceFirst("\r\n$", ""));
        }
        return parts;
    }
}
