/*
 * Keeps the app's per-user settings and cached state in one private SharedPreferences file named
 * "WonderPublishSP", reached through a single lazily built instance. getInstance must run first:
 * it opens the file and copies a set of keys into fields. Most getters then read the file
 * directly, but getAccessToken, isFirstRun, getPublicIpAddress and getGoogleAccountName return
 * fields that their setters update together with the file. Values are stored as plain strings,
 * booleans, ints and floats, as JSON text written and read with Gson or org.json, or as
 * comma-delimited lists edited in place. Every write goes through a synchronous commit(), and
 * clearAll also empties the user database through LibraryDataSource.
 */
package com.android.wslibrary.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.processing.CipherUtil;
import com.android.wslibrary.models.ChapterElementsModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.internal.StringUtil;

public class WonderPrefs {

    private Context context = null;
    private SharedPreferences preferences = null;
    /**
     * The one shared instance. It is built on the first getInstance call and never replaced, so
     * the Context passed on that first call is the one kept.
     */
    private static WonderPrefs instance = null;
    /**
     * Cached copy of the "publicIpAddress" key. getInstance loads it and setPublicIpAddress
     * updates it; getPublicIpAddress returns this field rather than reading the file.
     */
    private String publicIpAddress = "";
    /**
     * Cached first-run flag. getInstance loads it with a default of true, so a fresh install
     * reports a first run until setFirstRun(false) is called.
     */
    private Boolean firstRun;
    /**
     * Cached token that getAccessToken returns. It holds "nil" when no token is stored or after
     * clearAccessToken, and addResAddedToDo and addSeenResource record nothing while it equals
     * "nil" (compared ignoring case).
     */
    private String accessToken;
    private String userEmail;
    private String userMobile;
    private Boolean bookHistoryValid;
    private String acceptedTouVersion;
    private String latestTouVersion;
    private Boolean userPermStorage;
    private Boolean userPermSms;
    private String userName;
    private String googleAccountName;
    private String pendingApiRequests;
    private String siteId;
    private String keys;
    private String userImage;
    private String userId;
    private boolean isUserHasBooks;


    /**
     * Only getInstance calls this. The preferences field is still null when the constructor
     * returns, so getInstance assigns it before any other use.
     */
    private WonderPrefs(Context context) {
        this.context = context;
    }

    /**
     * Static scratch field. The read-image and SVG-updated methods assign the id here and then
     * build their key from it, so it always holds the id of the most recent such call across all
     * callers.
     */
    private static String resourceKey;

    /**
     * Stamps when the access token was last set, as the text from currentDateTime under
     * "tokenStoredDate", which getTokenStoredDate returns unchanged.
     */
    private void saveTokenDate() {
        preferences.edit().putString("tokenStoredDate", currentDateTime()).commit();
    }

    /**
     * Formats the device's local time, with no zone, as two-digit day, two-digit month, four-digit
     * year, then 24-hour hours, minutes and seconds, separated by dashes and colons.
     */
    private String currentDateTime() {
        DateTimeFormatter format = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
        LocalDateTime now = LocalDateTime.now();
        return now.toString(format);
    }

    /**
     * Builds and loads the instance only when none exists; later calls ignore their context
     * argument. The defaults chosen here define the empty states the rest of the class tests: a
     * missing token reads as "nil", a missing site id as "1" and a missing first-run flag as true.
     */
    public static WonderPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new WonderPrefs(context);
            // MODE_PRIVATE limits the file to this app. Every accessor below relies on this field
            // being assigned here before the instance is returned.
            instance.preferences = context.getSharedPreferences("WonderPublishSP", Context.MODE_PRIVATE);
            instance.acceptedTouVersion = instance.preferences.getString("acceptedTOUVersion", "invalid");
            instance.latestTouVersion = instance.preferences.getString("latestTOUVersion", "unknown");
            instance.userPermStorage = instance.preferences.getBoolean("userPermStorage", false);
            instance.userPermSms = instance.preferences.getBoolean("userPermSMS", false);
            instance.accessToken = instance.preferences.getString("AccessToken", "nil");
            instance.publicIpAddress = instance.preferences.getString("publicIpAddress", "");
            instance.siteId = instance.preferences.getString("SiteId", "1");
            instance.bookHistoryValid = instance.preferences.getBoolean("bookHistoryValid", false);
            instance.firstRun = instance.preferences.getBoolean("firstrun", true);
            instance.keys = instance.preferences.getString("keys", "nil");
            instance.userImage = instance.preferences.getString("UserImage", "");
            instance.userId = instance.preferences.getString("UserId", "");
            // The default is null, not empty, so getGoogleAccountName returns null until
            // setGoogleAccountName has stored a name.
            instance.googleAccountName = instance.preferences.getString("googleAccountName", null);
            instance.pendingApiRequests = instance.preferences.getString("pendingAPIRequests", "");
            instance.isUserHasBooks = instance.preferences.getBoolean("isUserHasBooks", false);
        }
        return instance;
    }

    /**
     * Reads the file with an empty default, whereas the cached keys field defaults to "nil". Both
     * cipher calls use this method, so they see the empty default when nothing is stored.
     */
    public String getKeys() {
        return instance.preferences.getString("keys", "");
    }

    public String getUserSchool() {
        return instance.preferences.getString("UserSchool", "");
    }

    public void setAffiliationTime(String affiliationTime) {
        preferences.edit().putString("affiliationTime", affiliationTime).commit();
    }

    /**
     * Gson returns null for null input, so this returns null, not an empty list, when
     * setLastGlobalSearch has never run.
     */
    public List<String> getLastGlobalSearch() {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(instance.preferences.getString("LastGlobalSearch", null), listType);
    }

    public String getUserSelectedCourse() {
        return preferences.getString("user_selected_course", "");
    }

    public void setAppVersion(String version) {
        preferences.edit().putString("appVersion", version).commit();
    }

    public String getLastAppLogedUser() {
        return instance.preferences.getString("LastAppLogedUser", "");
    }

    public String getUserSelectedLevel() {
        return preferences.getString("user_selected_level", "");
    }

    public void setChapterOpen(int chapterOpen) {
        preferences.edit().putInt("ChapterOpen", chapterOpen).commit();
    }

    public String getLastAppLogedTime() {
        return instance.preferences.getString("LastAppLogedTime", "0");
    }

    public String getUserState() {
        return instance.preferences.getString("UserState", "");
    }

    public void setLastLevelSearch(String lastLevelSearch) {
        preferences.edit().putString("LastLevelSearch", lastLevelSearch).commit();
    }

    public String getLatestReleaseBooks() {
        return preferences.getString("LatestReleaseBooks", "");
    }

    public String getUserEmail() {
        return instance.preferences.getString("UserEmail", "");
    }

    public void setLastSyllabusSearch(String lastSyllabusSearch) {
        preferences.edit().putString("LastSyllabusSearch", lastSyllabusSearch).commit();
    }

    public String getLiveVideos() {
        return preferences.getString("liveVideos", "");
    }

    public String getUserMobile() {
        return instance.preferences.getString("UserMobile", "");
    }

    public void setRateUsStatus(String rateUsStatus) {
        preferences.edit().putString("rateUsStatus", rateUsStatus).commit();
    }

    public String getUserLocation() {
        return instance.preferences.getString("UserLocation", "");
    }

    public String getUserName() {
        return instance.preferences.getString("UserName", "");
    }

    /**
     * The key is per book: a bookHash of "abc" writes "userChaptersDetails_abc".
     * getAllUserChaptersDetails later finds every such entry by this prefix.
     */
    public void setUserChaptersDetails(String bookHash, String chaptersObject) {
        preferences.edit().putString("userChaptersDetails" + "_" + bookHash, chaptersObject).commit();
    }

    public String getLoginWith() {
        return instance.preferences.getString("loginWith", "");
    }

    /**
     * Returns a new empty map when the key is missing or empty. Otherwise it returns the
     * hash-to-link JSON map written by putVideoDownloadPausedLinkMap.
     */
    public HashMap<String, String> getVideoDownloadPausedLinkMap() {
        HashMap<String, String> videoDownloadPausedLinkMap = new HashMap<>();
        String videoDownloadPausedLinkMapString = preferences.getString("videoDownloadPausedLinkMap", "");

        if (videoDownloadPausedLinkMapString != null && !videoDownloadPausedLinkMapString.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            videoDownloadPausedLinkMap = gson.fromJson(videoDownloadPausedLinkMapString, type);
        }
        return videoDownloadPausedLinkMap;
    }

    /**
     * Per-book key built like the chapter details: a bookHash of "abc" gives "userChapters_abc".
     */
    public void setUserChapters(String bookHash, String userChapters) {
        preferences.edit().putString("userChapters" + "_" + bookHash, userChapters).commit();
    }

    /**
     * Defaults to true, so a device that never stored the flag is treated as already having the
     * password set.
     */
    public boolean isMigrationPasswordSet() {
        return instance.preferences.getBoolean("migrationPasswordSet", true);
    }

    /**
     * Decodes the hash-to-paused-time map kept by putVideoDownloadPausedMap and
     * removeVideoDownloadPausedMap. Missing or empty text gives an empty map.
     */
    public HashMap<String, Long> getVideoDownloadPausedMap() {
        HashMap<String, Long> videoDownloadPausedMap = new HashMap<>();
        String videoDownloadPausedMapString = preferences.getString("videoDownloadPausedMap", "");

        if (videoDownloadPausedMapString != null && !videoDownloadPausedMapString.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Long>>() {
            }.getType();
            videoDownloadPausedMap = gson.fromJson(videoDownloadPausedMapString, type);
        }
        return videoDownloadPausedMap;
    }

    /**
     * Stores the list as JSON array text such as ["8","9"]. getUserGradePref turns it back into a
     * list, or returns null if nothing was stored.
     */
    public void setUserGradePref(List<String> userGradePref) {
        Gson gson = new Gson();
        String json = gson.toJson(userGradePref);
        preferences.edit().putString("UserGradePref", json).commit();
    }

    public boolean isNotifIntent() {
        return preferences.getBoolean("notifIntent", false);
    }

    /**
     * Decodes the hash-to-percentage map kept by saveDownloadVideoPercentage, or returns an empty
     * map when nothing is stored.
     */
    public HashMap<String, Integer> getDownloadVideoPercentage() {
        HashMap<String, Integer> downloadVideoPercentageMap = new HashMap<>();
        String downloadVideoPercentageString = preferences.getString("downloadVideoPercentage", "");

        if (downloadVideoPercentageString != null && !downloadVideoPercentageString.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            downloadVideoPercentageMap = gson.fromJson(downloadVideoPercentageString, type);
        }
        return downloadVideoPercentageMap;
    }

    /**
     * A null institute is stored as empty text, which getUserInstitute turns into an empty
     * JSONObject instead of failing to parse.
     */
    public void setUserInstitute(JSONObject userInstitute) {
        if (userInstitute != null) {
            preferences.edit().putString("userInstitute", userInstitute.toString()).commit();
        } else
            preferences.edit().putString("userInstitute", "").commit();
    }

    public int getNotifId() {
        return preferences.getInt("notifId", 0);
    }

    public String getVideoResumePosition() {
        return preferences.getString("video_resume_position", "");
    }

    public void setUserLangPref(String userLangPref) {
        preferences.edit().putString("userLangPref", userLangPref).commit();
    }

    /**
     * Decodes the hash-to-length map kept by putVideoFileLength. The lengths stay text, exactly as
     * they were put.
     */
    public HashMap<String, String> getVideoFileLength() {
        HashMap<String, String> videoFileLengthMap = new HashMap<>();
        String videoFileLengthString = preferences.getString("videoFileLength", "");

        if (videoFileLengthString != null && !videoFileLengthString.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            videoFileLengthMap = gson.fromJson(videoFileLengthString, type);
        }
        return videoFileLengthMap;
    }

    /**
     * Returns the cached field loaded by getInstance and updated by setFirstRun; the file is not
     * read again.
     */
    public boolean isFirstRun() {
        return firstRun;
    }

    public void setUserLastReadBook(String lastReadBook) {
        preferences.edit().putString("userLastReadBook", lastReadBook).commit();
    }

    /**
     * Reads the "hshd" text written by saveHashedValue and decrypts it with a CipherUtil built
     * from getKeys(), the given user id and a new 16-byte array, the same inputs saveHashedValue
     * encrypts with. If no cipher is returned or nothing is stored, the stored text is returned as
     * it is, which is empty in the second case.
     */
    public String getDecryptedHash(String userId) {
        String hash = preferences.getString("hshd", "");
        // The cipher is obtained twice: once to test for null and once to decrypt.
        if (CipherUtil.getInstance(getKeys(), userId, new byte[16]) != null && !hash.isEmpty()) {
            hash = CipherUtil.getInstance(getKeys(), userId, new byte[16]).decrypt(hash);
        }
        return hash;
    }

    public boolean isDeviceRegistration() {
        return preferences.getBoolean("DeviceRegistration", false);
    }

    public void setUserLastReadBooks(String lastReadBooks) {
        preferences.edit().putString("userLastReadBooks", lastReadBooks).commit();
    }

    public String getPlayStoreVersion() {
        return instance.preferences.getString("playStoreVersion", "");
    }

    /**
     * The key is "<resourceId>_READ_IMAGE". Its default is true, so an id that was never set reads
     * as true.
     */
    public boolean isReadImage(String resourceId) {
        resourceKey = resourceId;
        return preferences.getBoolean(resourceKey + "_READ_IMAGE", true);
    }

    public void setUserLevelPref(String userLevelPref) {
        preferences.edit().putString("UserLevelPref", userLevelPref).commit();
    }

    /**
     * Synchronized on the instance, and so is getAccessToken. The setter is not synchronized.
     */
    public synchronized String getPublicIpAddress() {
        return publicIpAddress;
    }

    /**
     * Searches the resAddedToDo list for the id wrapped in commas, so "12" does not match inside
     * ",112,". A null id or an id that is not listed gives false.
     */
    public boolean isResourceAdded(String resourceId) {
        boolean doWork = false;
        if (resourceId != null) {
            String s = getResAddedToDo();
            if (s != null && s.contains("," + resourceId + ",")) {
                doWork = true;
            }
        }
        return doWork;
    }

    public void setUserPermStatus(boolean userPermStatus) {
        preferences.edit().putBoolean("userPermStatus", userPermStatus).commit();
    }

    /**
     * Returns an empty JSONObject when the key is missing, empty or not valid JSON. A parse
     * failure is logged at debug level.
     */
    public JSONObject getQuizInstructionJson() {
        if (!preferences.getString("quizInstructionJSON", "").isEmpty()) {
            try {
                return new JSONObject(preferences.getString("quizInstructionJSON", ""));
            } catch (JSONException e) {
                Log.d("WPSharedPrefs", "Exception while getting quiz instruction json", e);
                return new JSONObject();
            }

        }
        return new JSONObject();
    }

    /**
     * The key is "<chapterId>_SVG_UPDATED". Its default is false, the opposite of isReadImage.
     */
    public boolean isSvgUpdated(String chapterId) {
        resourceKey = chapterId;
        return preferences.getBoolean(resourceKey + "_SVG_UPDATED", false);
    }

    public void setUserPrivileges(String userPrivileges) {
        preferences.edit().putString("userPrivileges", userPrivileges).commit();
    }

    /**
     * A comma-delimited list with a comma at both ends, such as ",a,b,", so that every member can
     * be matched as ",id,". An empty list is stored as "".
     */
    public String getResAddedToDo() {
        return preferences.getString("resAddedToDo", "");
    }

    public boolean isTopicSubscription() {
        return preferences.getBoolean("TopicSubscription", false);
    }

    public void setUserRecentReadBooks(String recentReadBooks) {
        preferences.edit().putString("userRecentReadBooks", recentReadBooks).commit();
    }

    public String getAffiliationContent() {
        return instance.preferences.getString("affiliationContent", "");
    }

    /**
     * Removing "a" from ",a,b," matches ",a," and replaces it with ",", which leaves ",b,". Ids
     * that are not present leave the list unchanged.
     */
    public void removeResAddedToDo(String hash) {

        String s = hash + ",";
        if (getResAddedToDo().contains("," + s)) {
            String str = getResAddedToDo().replace("," + s, ",");
            // A single comma means the last id was removed, for example removing "b" from ",b,".
            // The list is saved as "" so that addResAddedToDo's empty-list branch rebuilds the
            // leading comma.
            if (str.length() == 1)
                saveResAddedToDo("");
            else saveResAddedToDo(str);
        }
    }

    public void setUserSyllabusPref(List<String> userSyllabusPref) {
        Gson gson = new Gson();
        String json = gson.toJson(userSyllabusPref);
        preferences.edit().putString("UserSyllabusPref", json).commit();
    }

    public String getAffiliationTime() {
        return instance.preferences.getString("affiliationTime", "");
    }

    /**
     * Read-modify-write of the JSON map: it parses the stored map, puts the hash's percentage
     * (replacing any earlier value) and commits the whole map again. When nothing is stored it
     * starts from an empty map, so the first call for hash "h1" at 40 stores {"h1":40}.
     */
    public void saveDownloadVideoPercentage(String hash, int percentage) {
        HashMap<String, Integer> videoPercentageMap = new HashMap<>();
        String videoPercentageMapString = preferences.getString("downloadVideoPercentage", "");

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Integer>>() {
        }.getType();

        if (videoPercentageMapString != null && !videoPercentageMapString.isEmpty()) {
            videoPercentageMap = gson.fromJson(videoPercentageMapString, type);
            videoPercentageMap.put(hash, percentage);
            preferences.edit().putString("downloadVideoPercentage", gson.toJson(videoPercentageMap)).commit();
        } else {
            // This blank write is immediately overwritten by the commit two lines below, which
            // stores the one-entry map.
            preferences.edit().putString("downloadVideoPercentage", "").commit();
            videoPercentageMap.put(hash, percentage);
            preferences.edit().putString("downloadVideoPercentage", gson.toJson(videoPercentageMap)).commit();
        }
    }

    public void setSiteMst(String siteMst) {
        preferences.edit().putString("siteMst", siteMst).commit();
    }

    /**
     * Defaults to 0 when no chapter was recorded by setChapterOpen.
     */
    public Integer getChapterOpen() {
        return instance.preferences.getInt("ChapterOpen", 0);
    }

    /**
     * The model is stored as Gson JSON. A null model becomes JSON null, which
     * getDownloadVideoChapterObject reads back as null, and isDownloading then reports no
     * download.
     */
    public void setDownloadVideoChapterObject(ChapterElementsModel chapterElementsModel) {
        Gson gson = new Gson();
        String json = gson.toJson(chapterElementsModel);
        preferences.edit().putString("downloadVideoChapterObject", json).commit();
    }

    public String getLastLevelSearch() {
        return instance.preferences.getString("LastLevelSearch", "");
    }

    /**
     * Same read-modify-write pattern as saveDownloadVideoPercentage. The extra isBlank check also
     * treats text that is only whitespace as nothing stored, so that Gson is never asked to parse
     * it.
     */
    public void putVideoFileLength(String hash, String length) {
        HashMap<String, String> videoFileLengthMap = new HashMap<>();
        String videoFileLongMapString = preferences.getString("videoFileLength", "");

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        if (videoFileLongMapString != null && !videoFileLongMapString.isEmpty() && !StringUtil.isBlank(videoFileLongMapString)) {
            videoFileLengthMap = gson.fromJson(videoFileLongMapString, type);
            videoFileLengthMap.put(hash, length);
            preferences.edit().putString("videoFileLength", gson.toJson(videoFileLengthMap)).commit();
        } else {
            preferences.edit().putString("videoFileLength", "").commit();
            videoFileLengthMap.put(hash, length);
            preferences.edit().putString("videoFileLength", gson.toJson(videoFileLengthMap)).commit();
        }
    }

    public void setUserBatches(String userBatches) {
        preferences.edit().putString("userBatches", userBatches).commit();
    }

    public String getLastSyllabusSearch() {
        return instance.preferences.getString("LastSyllabusSearch", "");
    }

    /**
     * Null input, empty input and the literal text "null" (in any case) are skipped. The result of
     * encrypt is written only when it is not null, so a failed encryption leaves the earlier
     * "hshd" value in place.
     */
    public void saveHashedValue(String hashedValue, String userId) {
        if (CipherUtil.getInstance(getKeys(), userId, new byte[16]) != null && hashedValue != null && !hashedValue.isEmpty() && !hashedValue.equalsIgnoreCase("null")) {
            hashedValue = CipherUtil.getInstance(getKeys(), userId, new byte[16]).encrypt(hashedValue);
            if (hashedValue != null)
                preferences.edit().putString("hshd", hashedValue).commit();
        }
    }

    public void setUserCountry(String userCountry) {
        preferences.edit().putString("UserCountry", userCountry).commit();
    }

    /**
     * Defaults to "later" when no rate-us choice was ever stored.
     */
    public String getRateUsStatus() {
        return instance.preferences.getString("rateUsStatus", "later");
    }

    /**
     * Writes the file first, then stamps tokenStoredDate, then updates the cached field that
     * getAccessToken returns. Callers that read the field therefore see the new token only after
     * both commits.
     */
    public void setAccessToken(String accessToken) {
        preferences.edit().putString("AccessToken", accessToken).commit();
        saveTokenDate();
        Log.e("WonderPublish: ", "Update Access Token");
        this.accessToken = accessToken;

    }

    public void setUserDesignation(String userDesignation) {
        preferences.edit().putString("UserDesigination", userDesignation).commit();
    }

    public String getSeenResources() {
        return instance.preferences.getString("seenResources", "");
    }

    public void setAllCourseArray(String allCourseArray) {
        preferences.edit().putString("all_course_array", allCourseArray).commit();
    }

    public void setUserDistrict(String userDistrict) {
        preferences.edit().putString("UserDistrict", userDistrict).commit();
    }

    /**
     * Reads the per-book entry written by setUserChaptersDetails, or returns empty text when none
     * exists.
     */
    public String getUserChaptersDetails(String bookHash) {
        return instance.preferences.getString("userChaptersDetails" + "_" + bookHash, "");
    }

    public void setLastAppUsageTime(String lastAppUsageTime) {
        preferences.edit().putString("LastAppUsageTime", lastAppUsageTime).commit();
    }

    /**
     * Null, empty and "null" in any case are all normalized to "", so getUserEmailOrMobile falls
     * back to the mobile number in each of those cases.
     */
    public void setUserEmail(String email) {
        Log.e("WonderPublish: ", "Update Useremail to " + email);
        if (email == null || email.isEmpty() || email.equalsIgnoreCase("null"))
            email = "";
        preferences.edit().putString("UserEmail", email).commit();
        this.userEmail = email;
    }

    public String getUserChapters(String bookHash) {
        return instance.preferences.getString("userChapters" + "_" + bookHash, "");
    }

    public void setCurrentAudioSpeed(String audioSpeed) {
        preferences.edit().putString("current_audio_speed", audioSpeed).commit();
    }

    /**
     * Updates the file and the userId field. getUserId reads the file, not this field.
     */
    public void setUserId(String userId) {
        preferences.edit().putString("UserId", userId).commit();
        Log.e("WonderPublish: ", "Update UserId to " + userId);
        this.userId = userId;
    }

    /**
     * Builds the list one id at a time: adding "a" to an empty list stores ",a,", and adding "b"
     * afterwards stores ",a,b,". Nothing is stored for an empty hash, for an id already listed, or
     * while the access token is "nil".
     */
    public void addResAddedToDo(String hash) {
        if (!getResAddedToDo().contains("," + hash + ",")) {

            if (hash.length() > 0 && !getAccessToken().equalsIgnoreCase("nil")) {
                if (getResAddedToDo().isEmpty())
                    hash = "," + hash + ",";
                else {
                    if (hash.charAt(hash.length() - 1) != ',')
                        hash = getResAddedToDo() + hash + ",";
                }

                preferences.edit().putString("resAddedToDo", hash).commit();
            }
        }
    }

    /**
     * Returns null when nothing is stored, and otherwise the list that setUserGradePref
     * serialized.
     */
    public List<String> getUserGradePref() {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(instance.preferences.getString("UserGradePref", null), listType);
    }

    /**
     * Changing the track also resets the speed: an empty track clears the speed to "", and any
     * other track sets it to "NORMAL".
     */
    public void setCurrentAudioTrack(String audioTrack) {
        preferences.edit().putString("current_audio_track", audioTrack).commit();
        if (audioTrack.isEmpty())
            setCurrentAudioSpeed("");
        else setCurrentAudioSpeed("NORMAL");
    }

    public void setUserImage(String userImage) {
        preferences.edit().putString("UserImage", userImage).commit();
        Log.e("WonderPublish: ", "Update UserImage to " + userImage);
        this.userImage = userImage;
    }

    /**
     * Uses the same comma-wrapped list scheme as addResAddedToDo, but under "seenResources". For
     * example, ",x," plus "y" becomes ",x,y,", and nothing is stored while the token is "nil".
     */
    public void addSeenResource(String hash) {
        if (!getSeenResources().contains("," + hash + ",")) {
            if (hash.length() > 0 && !getAccessToken().equalsIgnoreCase("nil")) {
                if (getSeenResources().isEmpty())
                    hash = "," + hash + ",";
                else {
                    if (hash.charAt(hash.length() - 1) != ',')
                        hash = getSeenResources() + hash + ",";
                }

                preferences.edit().putString("seenResources", hash).commit();
            }
        }
    }

    /**
     * Returns an empty JSONObject when the key is missing, empty or unparsable, which mirrors
     * getQuizInstructionJson.
     */
    public JSONObject getUserInstitute() {
        if (!preferences.getString("userInstitute", "").isEmpty()) {
            try {
                return new JSONObject(preferences.getString("userInstitute", ""));
            } catch (JSONException e) {
                Log.d("WPSharedPrefs", "Exception while getting quiz instruction json", e);
                return new JSONObject();
            }

        }
        return new JSONObject();
    }

    /**
     * A null link is stored as empty text, so getDeepLink then parses "" instead of a real link.
     */
    public void setDeepLink(Uri deepLink) {
        if (deepLink != null) {
            preferences.edit().putString("deepLink", deepLink.toString()).commit();
        } else
            preferences.edit().putString("deepLink", "").commit();
    }

    public void setUserLibraryBooks(String libraryBooks) {
        preferences.edit().putString("userLibraryBooks", libraryBooks).commit();
    }

    /**
     * Same read-modify-write pattern as putVideoFileLength, keyed by hash with the link as value.
     * An existing hash has its link replaced.
     */
    public void putVideoDownloadPausedLinkMap(String hash, String link) {
        HashMap<String, String> videoDownloadPausedLinkMap = new HashMap<>();
        String videoDownloadPausedLinkMapString = preferences.getString("videoDownloadPausedLinkMap", "");

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        if (videoDownloadPausedLinkMapString != null && !videoDownloadPausedLinkMapString.isEmpty() && !StringUtil.isBlank(videoDownloadPausedLinkMapString)) {
            videoDownloadPausedLinkMap = gson.fromJson(videoDownloadPausedLinkMapString, type);
            videoDownloadPausedLinkMap.put(hash, link);
            preferences.edit().putString("videoDownloadPausedLinkMap", gson.toJson(videoDownloadPausedLinkMap)).commit();
        } else {
            preferences.edit().putString("videoDownloadPausedLinkMap", "").commit();
            videoDownloadPausedLinkMap.put(hash, link);
            preferences.edit().putString("videoDownloadPausedLinkMap", gson.toJson(videoDownloadPausedLinkMap)).commit();
        }
    }

    /**
     * Defaults to "en" when no language preference is stored.
     */
    public String getUserLangPref() {
        return instance.preferences.getString("userLangPref", "en");
    }

    public void setFeaturedCourse(String featuredCourse) {
        preferences.edit().putString("featured_course", featuredCourse).commit();
    }

    public void setLoginType(String loginType) {
        preferences.edit().putString("loginType", loginType).commit();
        Log.e("WonderPublish: ", "Update LoginType to " + loginType);
        this.userImage = loginType;
    }

    /**
     * Records the paused time for a hash in the JSON map, replacing any earlier time for that
     * hash. removeVideoDownloadPausedMap deletes an entry from the same map.
     */
    public void putVideoDownloadPausedMap(String hash, Long time) {
        HashMap<String, Long> videoDownloadPausedMap = new HashMap<>();
        String videoDownloadPausedMapString = preferences.getString("videoDownloadPausedMap", "");

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Long>>() {
        }.getType();

        if (videoDownloadPausedMapString != null && !videoDownloadPausedMapString.isEmpty() && !StringUtil.isBlank(videoDownloadPausedMapString)) {
            videoDownloadPausedMap = gson.fromJson(videoDownloadPausedMapString, type);
            videoDownloadPausedMap.put(hash, time);
            preferences.edit().putString("videoDownloadPausedMap", gson.toJson(videoDownloadPausedMap)).commit();
        } else {
            preferences.edit().putString("videoDownloadPausedMap", "").commit();
            videoDownloadPausedMap.put(hash, time);
            preferences.edit().putString("videoDownloadPausedMap", gson.toJson(videoDownloadPausedMap)).commit();
        }
    }

    public String getUserLastReadBook() {
        return instance.preferences.getString("userLastReadBook", "");
    }

    public void setFilterArrayString(String filterArrayString) {
        preferences.edit().putString("filterArrayString", filterArrayString).commit();
    }

    public void setUserPincode(String userPincode) {
        preferences.edit().putString("UserPincode", userPincode).commit();
    }

    /**
     * Same read-modify-write pattern as the other video maps, under "videoDownloadSizeMap", with
     * sizes kept as text.
     */
    public void putVideoDownloadSizeMap(String hash, String size) {
        HashMap<String, String> videoDownloadSizeMap = new HashMap<>();
        String videoDownloadSizeMapString = preferences.getString("videoDownloadSizeMap", "");

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        if (videoDownloadSizeMapString != null && !videoDownloadSizeMapString.isEmpty() && !StringUtil.isBlank(videoDownloadSizeMapString)) {
            videoDownloadSizeMap = gson.fromJson(videoDownloadSizeMapString, type);
            videoDownloadSizeMap.put(hash, size);
            preferences.edit().putString("videoDownloadSizeMap", gson.toJson(videoDownloadSizeMap)).commit();
        } else {
            preferences.edit().putString("videoDownloadSizeMap", "").commit();
            videoDownloadSizeMap.put(hash, size);
            preferences.edit().putString("videoDownloadSizeMap", gson.toJson(videoDownloadSizeMap)).commit();
        }
    }

    /**
     * Returns the raw text stored by setUserLastReadBooks, or empty text when none exists.
     */
    public String getUserLastReadBooks() {
        return instance.preferences.getString("userLastReadBooks", "");
    }

    public void setGoogleAccountName(String googleAccountName) {
        preferences.edit().putString("googleAccountName", googleAccountName).commit();
        this.googleAccountName = googleAccountName;
    }

    public void setAppUserRating(float appUserRating) {
        preferences.edit().putFloat("appUserRating", appUserRating).commit();
    }

    /**
     * Puts the "nil" sentinel back into both the file and the cached field, and also sets "Data"
     * to "nil". All other keys are kept, which is what clearSession relies on.
     */
    public void clearAccessToken() {
        preferences.edit().putString("AccessToken", "nil").commit();
        preferences.edit().putString("Data", "nil").commit();
        Log.e("WonderPublish: ", "Clear Access Token");
        this.accessToken = "nil";
    }

    public String getUserLevelPref() {
        return instance.preferences.getString("UserLevelPref", "");
    }

    /**
     * Writes the key that isReadImage reads, "<resourceId>_READ_IMAGE", through the shared
     * resourceKey field.
     */
    public void setReadImage(String resourceId, boolean isReadImage) {
        resourceKey = resourceId;
        preferences.edit().putBoolean(resourceKey + "_READ_IMAGE", isReadImage).commit();
    }

    public void setPreferredVideoQuality(int preferredVideoQuality) {
        preferences.edit().putInt("user_preferred_video_quality", preferredVideoQuality).commit();
    }

    /**
     * Clears every key in the file, including the token, keys and "hshd". The cached fields
     * (accessToken, firstRun, publicIpAddress and the others) keep their values until their
     * setters run again.
     */
    public void clearAll() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

        // The database gets its context from Mellevo, not from this class's stored context. It is
        // opened before being cleared and closed afterwards.
        LibraryDataSource db = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
        db.openDatabase();
        db.clearAll();
        db.close();
    }

    public boolean isUserPermStatus() {
        return instance.preferences.getBoolean("userPermStatus", false);
    }

    public void setUserHasBooks(boolean userHasBooks) {
        preferences.edit().putBoolean("isUserHasBooks", userHasBooks).commit();
    }

    /**
     * Stores List.toString text, such as "[1, 2, 3]", which getPurchasedBookIds takes apart again.
     */
    public void setPurchasedBookIds(List<String> purchasedBookIds) {
        preferences.edit().putString("purchasedBookIds", purchasedBookIds.toString()).commit();
    }

    /**
     * Parses the paused map, removes the hash and commits the rest, which may be an empty map
     * "{}". When nothing parseable is stored, it writes empty text instead.
     */
    public void removeVideoDownloadPausedMap(String hash) {
        HashMap<String, Long> videoDownloadPausedMap = new HashMap<>();
        String videoDownloadPausedMapString = preferences.getString("videoDownloadPausedMap", "");

        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Long>>() {
        }.getType();

        if (videoDownloadPausedMapString != null && !videoDownloadPausedMapString.isEmpty() && !StringUtil.isBlank(videoDownloadPausedMapString)) {
            videoDownloadPausedMap = gson.fromJson(videoDownloadPausedMapString, type);
            videoDownloadPausedMap.remove(hash);
            preferences.edit().putString("videoDownloadPausedMap", gson.toJson(videoDownloadPausedMap)).commit();
        } else {
            preferences.edit().putString("videoDownloadPausedMap", "").commit();
        }
    }

    public String getUserPrivileges() {
        return instance.preferences.getString("userPrivileges", "");
    }

    /**
     * Updates both the file and the cached keys field. getKeys and the cipher calls read the file.
     */
    public void setKeys(String keys) {
        preferences.edit().putString("keys", keys).commit();
        this.keys = keys;
    }

    public void setUserRole(String userRole) {
        preferences.edit().putString("userRole", userRole).commit();
    }

    public void clearUserLog() {
        preferences.edit().putString("userLog", "").commit();
    }

    public String getUserRecentReadBooks() {
        return instance.preferences.getString("userRecentReadBooks", "");
    }

    /**
     * Stores the list as Gson JSON text, which getLastGlobalSearch decodes back into a list.
     */
    public void setLastGlobalSearch(List<String> lastGlobalSearch) {
        Gson gson = new Gson();
        String json = gson.toJson(lastGlobalSearch);
        preferences.edit().putString("LastGlobalSearch", json).commit();
    }

    public void setUserSchool(String userSchool) {
        preferences.edit().putString("UserSchool", userSchool).commit();
    }

    public void setDeviceRegistration(boolean deviceEnrolled) {
        preferences.edit().putBoolean("DeviceRegistration", deviceEnrolled).commit();
    }

    public List<String> getUserSyllabusPref() {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(instance.preferences.getString("UserSyllabusPref", null), listType);
    }

    public void setLastAppLogedUser(String lastAppLogedUser) {
        preferences.edit().putString("LastAppLogedUser", lastAppLogedUser).commit();
    }

    public void setUserSelectedCourse(String userSelectedCourse) {
        preferences.edit().putString("user_selected_course", userSelectedCourse).commit();
    }

    /**
     * Parses "APICallDate" with the pattern yyyy-MM-dd. A missing, empty or badly formatted value
     * throws inside the try block and the method returns null, so callers must handle null.
     */
    public LocalDate getApiCallDate() {
        try {
            return LocalDate.parse(preferences.getString("APICallDate", ""), DateTimeFormat.forPattern("yyyy-MM-dd"));
        } catch (Exception e) {
        }
        return null;
    }

    public String getSiteMst() {
        return preferences.getString("siteMst", "");
    }

    public void setLastAppLogedTime(String lastAppLogedTime) {
        preferences.edit().putString("LastAppLogedTime", lastAppLogedTime).commit();
    }

    public void setUserSelectedLevel(String userSelectedLevel) {
        preferences.edit().putString("user_selected_level", userSelectedLevel).commit();
    }

    /**
     * Returns the cached field, not the file. The field changes only through getInstance,
     * setAccessToken and clearAccessToken.
     */
    public synchronized String getAccessToken() {
        return accessToken;
    }

    public String getTokenStoredDate() {
        return instance.preferences.getString("tokenStoredDate", "");
    }

    public void setLastFilterUsed(String lastFilterUsed) {
        preferences.edit().putString("LastFilerUsed", lastFilterUsed).commit();
    }

    public void setUserState(String userState) {
        preferences.edit().putString("UserState", userState).commit();
    }

    public String getAllCourseArray() {
        return preferences.getString("all_course_array", "");
    }

    /**
     * Splits the stored text on commas into a mutable list, so "b1,b2" gives [b1, b2]. Empty text
     * gives an empty list.
     */
    public List<String> getUserBatches() {
        String userBatches = preferences.getString("userBatches", "");
        List<String> myList = new ArrayList<>();
        if (!userBatches.isEmpty()) {
            myList = new ArrayList<String>(Arrays.asList(userBatches.split(",")));
        }
        return myList;
    }

    public void setLatestReleaseBooks(String latestReleaseBooks) {
        preferences.edit().putString("LatestReleaseBooks", latestReleaseBooks).commit();
    }

    /**
     * Normalizes null, empty and "null" in any case to "" before writing, just as setUserEmail
     * does.
     */
    public void setUserMobile(String mobile) {
        if (mobile == null || mobile.isEmpty() || mobile.equalsIgnoreCase("null"))
            mobile = "";

        preferences.edit().putString("UserMobile", mobile).commit();
        Log.e("WonderPublish: ", "Update Usermobile to " + mobile);
        this.userMobile = mobile;
    }

    /**
     * Defaults to "0", which is also the default of getLastAppLogedTime.
     */
    public String getLastAppUsageTime() {
        return instance.preferences.getString("LastAppUsageTime", "0");
    }

    public String getUserCountry() {
        return instance.preferences.getString("UserCountry", "");
    }

    public void setLiveVideos(String liveVideos) {
        preferences.edit().putString("liveVideos", liveVideos).commit();
    }

    public void setUserName(String userName) {
        preferences.edit().putString("UserName", userName).commit();
        Log.e("WonderPublish: ", "Update Username to " + userName);
        this.userName = userName;
    }

    public String getAppVersion() {
        return instance.preferences.getString("appVersion", "");
    }

    public String getUserDesignation() {
        return instance.preferences.getString("UserDesigination", "");
    }

    public void setUserLocation(String location) {
        Log.e("WonderPublish: ", "Update Location to " + location);
        preferences.edit().putString("UserLocation", location).commit();
    }

    public void setDownloadVideoFirstTime(boolean downloadVideoFirstTime) {
        preferences.edit().putBoolean("downloadVideoFirstTime", downloadVideoFirstTime).commit();
    }

    public String getCurrentAudioSpeed() {
        return preferences.getString("current_audio_speed", "");
    }

    public String getUserDistrict() {
        return instance.preferences.getString("UserDistrict", "");
    }

    public void setLoginWith(String loginWith) {
        preferences.edit().putString("loginWith", loginWith).commit();
    }

    /**
     * Keeps one resume time per chapter in a single string. A call is ignored unless the hash is
     * non-empty and remTime is above zero. Any exception while parsing, such as a value that is
     * not a number, is logged, and the stored value is left unchanged.
     */
    public void saveVideoResumePosition(Long remTime, String chapterHash) {
        try {
            if (!chapterHash.isEmpty() && remTime > 0) {
                if (!getVideoResumePosition().isEmpty()) {
                    HashMap<String, Long> map = new HashMap<>();
                    String s = getVideoResumePosition();
                    // The stored value is a HashMap.toString() form: "{key=value, key=value}"
                    String[] array = s.split(",");
                    int k = 0;


                    String key;
                    String value;
                    while (k < array.length) {
                        String resumeTime = array[k];
                        // Splits at the last "=", so the text after it is the number: " c2=45}"
                        // gives the key " c2" and the value "45}", and the braces and spaces are
                        // stripped below.
                        int lastIndex = resumeTime.lastIndexOf("=");
                        key = resumeTime.substring(0, lastIndex);
                        value = resumeTime.substring(lastIndex).replace("=", "");
                        map.put(key.replace("{", "").trim(), Long.valueOf(value.replace("}", "").trim()));

                        k++;

                    }
                    // Overwrites the chapter's old time with the new one. For example, "{c1=120}"
                    // with c2 at 45 is stored back as HashMap text containing both entries.
                    if (!map.isEmpty()) {

                        map.remove(chapterHash);
                        map.put(chapterHash, remTime);
                        preferences.edit().putString("video_resume_position", map.toString()).commit();

                    }
                } else {
                    // When nothing is stored yet, the map starts with this chapter alone, for
                    // example "{c1=120}".
                    HashMap<String, Long> map = new HashMap<>();
                    map.put(chapterHash, remTime);
                    preferences.edit().putString("video_resume_position", map.toString()).commit();
                }


            }
        } catch (Exception e) {
            Log.e("WPSharedPrefs", "Exception while saving video resume position", e);
        }
    }

    public String getCurrentAudioTrack() {
        return preferences.getString("current_audio_track", "");
    }

    public String getUserId() {
        return instance.preferences.getString("UserId", "");
    }

    public void setMigrationPasswordSet(boolean migrationPasswordSet) {
        preferences.edit().putBoolean("migrationPasswordSet", migrationPasswordSet).commit();
    }

    /**
     * Updates both the file and the cached field that isFirstRun returns.
     */
    public void setFirstRun(boolean firstRun) {
        preferences.edit().putBoolean("firstrun", firstRun).commit();
        this.firstRun = firstRun;
    }

    public String getUserImage() {
        return instance.preferences.getString("UserImage", "");
    }

    public void setUserMigration(boolean userMigration) {
        preferences.edit().putBoolean("userMigration", userMigration).commit();
        Log.e("WonderPublish: ", "Update Username to " + userMigration);
    }

    /**
     * Appends the entry to a JSON array stored as text. When the stored text is not a valid array,
     * the failure is logged, the entry is dropped and the stored text is kept. Being synchronized,
     * appends through this instance run one at a time, so one append cannot overwrite another.
     */
    public synchronized void addUserLog(JSONObject userLog) {
        String dataUserLog = getUserLog();
        JSONArray userLogArray = new JSONArray();
        if (dataUserLog.isEmpty()) {
            userLogArray.put(userLog);
            preferences.edit().putString("userLog", userLogArray.toString()).commit();
        } else {
            try {
                JSONArray array = new JSONArray(dataUserLog);
                array.put(userLog);
                preferences.edit().putString("userLog", array.toString()).commit();

            } catch (JSONException e) {
                Log.e("WPSharedPrefs", "JSON user log storing", e);
            }
        }
    }

    /**
     * Parses whatever text is stored, which is empty when nothing was set or when setDeepLink was
     * given null.
     */
    public Uri getDeepLink() {
        return Uri.parse(preferences.getString("deepLink", ""));
    }

    /**
     * Same comma split as getUserBatches: empty text gives an empty mutable list.
     */
    public List<String> getUserLibraryBooks() {
        String userLibraryBooks = preferences.getString("userLibraryBooks", "");
        List<String> myList = new ArrayList<>();
        if (!userLibraryBooks.isEmpty()) {
            myList = new ArrayList<String>(Arrays.asList(userLibraryBooks.split(",")));
        }
        return myList;
    }

    public void setNotifIntent(boolean notifIntent) {
        if (notifIntent) {
            preferences.edit().putBoolean("notifIntent", true).commit();
        } else {
            preferences.edit().putBoolean("notifIntent", false).commit();
        }
    }

    public void setTopicSubscription(boolean topicSubscription) {
        preferences.edit().putBoolean("TopicSubscription", topicSubscription).commit();
    }

    public String getDeviceId() {
        return preferences.getString("deviceID", "");
    }

    public String getUserLog() {
        return instance.preferences.getString("userLog", "");
    }

    /**
     * Ignores null, empty and "null" input. Any other text goes through Integer.valueOf, which
     * throws NumberFormatException when the text is not a number.
     */
    public void setNotifId(String notifId) {
        if (notifId != null && !notifId.isEmpty() && !notifId.equalsIgnoreCase("null")) {
            preferences.edit().putInt("notifId", Integer.valueOf(notifId)).commit();
        }
    }

    /**
     * Returns null when nothing is stored or when JSON null was stored. isDownloading uses that
     * null as "no download in progress".
     */
    public ChapterElementsModel getDownloadVideoChapterObject() {
        Gson gson = new Gson();
        return gson.fromJson(preferences.getString("downloadVideoChapterObject", ""), ChapterElementsModel.class);
    }

    public String getLoginType() {
        return instance.preferences.getString("loginType", "");
    }

    public void setPlayStoreVersion(String version) {
        preferences.edit().putString("playStoreVersion", version).commit();
    }

    public boolean isDownloadVideoFirstTime() {
        return preferences.getBoolean("downloadVideoFirstTime", false);
    }

    public String getUserPincode() {
        return instance.preferences.getString("UserPincode", "");
    }

    /**
     * Updates the file and the cached field read by the synchronized getPublicIpAddress.
     */
    public void setPublicIpAddress(String publicIpAddress) {
        preferences.edit().putString("publicIpAddress", publicIpAddress).commit();
        this.publicIpAddress = publicIpAddress;
    }

    public String getFeaturedCourse() {
        return preferences.getString("featured_course", "");
    }

    public float getAppUserRating() {
        return preferences.getFloat("appUserRating", 0);
    }

    /**
     * A null object is stored as empty text, which getQuizInstructionJson reads back as an empty
     * JSONObject.
     */
    public void setQuizInstructionJson(JSONObject quizInstructionJson) {
        if (quizInstructionJson != null) {
            preferences.edit().putString("quizInstructionJSON", quizInstructionJson.toString()).commit();
        } else
            preferences.edit().putString("quizInstructionJSON", "").commit();
    }

    /**
     * Returns the cached field, which is null until a name is stored or loaded by getInstance.
     */
    public String getGoogleAccountName() {
        return googleAccountName;
    }


    public int getPreferredVideoQuality() {
        return preferences.getInt("user_preferred_video_quality", 0);
    }

    /**
     * Takes apart List.toString text: "[1, 2, 3]" loses its brackets and spaces to become "1,2,3"
     * and splits into [1, 2, 3]. A stored "[]" becomes "" and splits into a single empty string,
     * whereas an absent key gives an empty list.
     */
    public List<String> getPurchasedBookIds() {
        String purchasedBookIds = preferences.getString("purchasedBookIds", "");
        List<String> myList = new ArrayList<>();
        if (!purchasedBookIds.isEmpty()) {
            purchasedBookIds = purchasedBookIds.replace("[", "").replace("]", "").replace(" ", "");
            myList = new ArrayList<String>(Arrays.asList(purchasedBookIds.split(",")));
        }
        return myList;
    }

    /**
     * Replaces the whole resAddedToDo list; removeResAddedToDo is the only caller.
     */
    private void saveResAddedToDo(String hash) {
        preferences.edit().putString("resAddedToDo", hash).commit();
    }

    /**
     * Writes the key that isSvgUpdated reads, "<chapterId>_SVG_UPDATED".
     */
    public void setSvgUpdated(String chapterId, boolean svgUpdated) {
        resourceKey = chapterId;
        preferences.edit().putBoolean(resourceKey + "_SVG_UPDATED", svgUpdated).commit();
    }

    /**
     * Reads the file, so it reflects setUserHasBooks at once; the isUserHasBooks field loaded by
     * getInstance is not consulted.
     */
    public boolean isUserHasBooks() {
        return preferences.getBoolean("isUserHasBooks", false);
    }

    public String getUserRole() {
        return instance.preferences.getString("userRole", "");
    }

    public void setAffiliationContent(String affiliationContent) {
        preferences.edit().putString("affiliationContent", affiliationContent).commit();
    }

    /**
     * The e-mail address when one is stored, else the mobile number.
     */
    public String getUserEmailOrMobile() { return getUserEmail().isEmpty() ? getUserMobile() : getUserEmail(); }

    /**
     * Uses the same comma-wrapped test as isResourceAdded but has no null check. A null id is
     * turned into the text "null" and searched for as ",null,".
     */
    public boolean isTodoAdded(String resId) { return getResAddedToDo().contains("," + resId + ","); }

    /**
     * Every stored chapter's details, keyed by chapter id.
     */
    public Map<String, String> getAllUserChaptersDetails() {
        // Scans every key in the file and keeps those starting with "userChaptersDetails_", keyed
        // by the text after that prefix: "userChaptersDetails_abc" gives the key "abc". Each value
        // is converted with String.valueOf.
        Map<String, String> details = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith("userChaptersDetails_")) {
                details.put(entry.getKey().substring("userChaptersDetails_".length()), String.valueOf(entry.getValue()));
            }
        }
        return details;
    }

    /**
     * True when a chapter model is stored under "downloadVideoChapterObject" and decodes to a
     * non-null object.
     */
    public boolean isDownloading() { return getDownloadVideoChapterObject() != null; }

    /** The login id (mobile number or e-mail) under which the user signed in. */
    public String getAlternateUserId() { return preferences.getString("loginId", ""); }

    /**
     * getAlternateUserId reads this same "loginId" key.
     */
    public void setLoginId(String loginId) { preferences.edit().putString("loginId", loginId).commit(); }

    public void setLoginIdType(String loginIdType) { preferences.edit().putString("loginIdType", loginIdType).commit(); }

    public void setUserWho(String who) { preferences.edit().putString("userWho", who).commit(); }

    public void setNewLoginFlow(boolean newLoginFlow) { preferences.edit().putBoolean("newLoginFlow", newLoginFlow).commit(); }

    public void setOtpVerified(boolean otpVerified) { preferences.edit().putBoolean("otpVerified", otpVerified).commit(); }

    public void setLoggedIn(boolean loggedIn) { preferences.edit().putBoolean("loggedIn", loggedIn).commit(); }

    public void setBooksDisplayed(boolean displayed) { preferences.edit().putBoolean("booksDisplayed", displayed).commit(); }

    public void setFilterJson(String filterJson) { preferences.edit().putString("filterJson", filterJson).commit(); }

    public String getReadBookIds() { return preferences.getString("readBookIds", ""); }

    public void setReadBookIds(String readBookIds) { preferences.edit().putString("readBookIds", readBookIds).commit(); }

    /** The ids of the books the live classes are filtered by: the comma-separated "bookIds" text, split. */
    public List<String> getUserBookIds() { return Arrays.asList(preferences.getString("userBookIds", "").split(",")); }

    /**
     * getUserBookIds splits this text on commas into a fixed-size list. When nothing is stored it
     * yields a single empty string rather than an empty list.
     */
    public void setUserBookIds(String bookIds) { preferences.edit().putString("userBookIds", bookIds).commit(); }

    /** The ids of the books of the user's batches, as sent with the notifications. */
    public String getBatchBookIds() { return preferences.getString("batchBookIds", ""); }

    public void setBatchBookIds(String bookIds) { preferences.edit().putString("batchBookIds", bookIds).commit(); }

    /**
     * Only all-digit text is parsed, so "42" gives 42, while "", "-3" and "4a" give 0. All-digit
     * text beyond the int range still makes parseInt throw.
     */
    public int getLatestNotificationId() {
        String id = preferences.getString("latestNotificationId", "");
        return id.matches("\\d+") ? Integer.parseInt(id) : 0;
    }

    public void setLatestNotificationId(String id) { preferences.edit().putString("latestNotificationId", id).commit(); }

    public String getStoreBooksData() { return preferences.getString("storeBooksData", ""); }

    public void setStoreBooksData(String data) { preferences.edit().putString("storeBooksData", data).commit(); }

    public String getCachedUserProfile() { return preferences.getString("cachedUserProfile", ""); }

    public void setCachedUserProfile(String profile) { preferences.edit().putString("cachedUserProfile", profile).commit(); }

    /**
     * Ends the session more lightly than clearAll: the token goes back to "nil" (so getAccessToken
     * reports no token) and siteMst is emptied. Every other key stays, and the database is left as
     * it is.
     */
    public void clearSession() {
        clearAccessToken();
        setSiteMst("");
    }
}
