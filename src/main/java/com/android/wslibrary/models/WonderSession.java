package com.android.wslibrary.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The test generator's choices for the current process: the books picked (bookmarks), the chapters
 * picked (recent items), the test type (user name), the difficulty level (user type) and the
 * number of questions (user id).
 */
public final class WonderSession {
    private static List<String> bookmarks = new ArrayList<>();
    private static ArrayList<String> recentItems = new ArrayList<>();
    private static String userName;
    private static String userType;
    private static String userId;

    private WonderSession() {
    }

    public static void setBookmarks(List<String> items) { bookmarks = items; }

    public static ArrayList<String> getRecentItems() { return recentItems; }

    public static void setRecentItems(ArrayList<String> items) { recentItems = items; }

    public static String getUserName() { return userName; }

    public static void setUserName(String name) { userName = name; }

    public static String getUserType() { return userType; }

    public static void setUserType(String type) { userType = type; }

    public static String getUserId() { return userId; }

    public static void setUserId(String id) { userId = id; }
}
