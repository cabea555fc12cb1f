/*
 * Application subclass holding app-wide static values: Intent extra key names shared by screens, a
 * site id, and mutable flags any class can read or change.
 */
package com.mellevo.wonderpublish.utils;

import android.app.Application;

public class WonderPublishApp extends Application {
    public static String keyId = "id";
    public static String keyResLink = "reslink";
    public static String keyChapterLink = "chapterlink";
    public static String keyResName = "resName";
    public static String siteId = "1";
    public static String keyVideoPlayer = "videoPlayer";
    public static String pendingKey = null;
    public static boolean filterApplied = false;
    public static boolean reloadLibrary = false;
    public static boolean flagThree = false;

}
