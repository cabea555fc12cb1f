/*
 * Defines integer ids for the server calls of an e-book library client, the URL each id resolves
 * to, and the code that turns an id plus parameters into a request URL. Static initialization runs
 * first: base URLs are copied from Mellevo, then paths are appended to them to build the URL
 * constants, in the order the fields appear. getInstance builds one shared instance under a lock
 * and fills its id-to-ApiResult table before any other thread can see it. The three build methods
 * look up an entry by id, append parameters, and add the session token from Mellevo as the siteId
 * parameter. The two methods that take a parameter map URL-encode each value as UTF-8.
 */
package com.android.wslibrary.endpoints;

import android.util.Log;

import com.android.wslibrary.Mellevo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The class is final and its only constructor is private, so the builder methods are reached
 * through the instance that getInstance returns. The static id and URL constants need no instance
 * and are read directly by callers.
 */
public final class ApiEndpoints {

    /**
     * Holds the shared instance once built. It is volatile so that a thread reading a non-null
     * value also sees the table that was written before the assignment in getInstance.
     */
    private static volatile ApiEndpoints instance = null;
    /**
     * Private lock used only while the instance is built. Outside code cannot synchronize on it,
     * so only getInstance contends for it.
     */
    private static final Object instanceLock = new Object();

    /**
     * Table from endpoint id to its ApiResult, set once by initEndpoints and afterwards only read
     * by the build methods. Keys are matched with equals, so any Integer of the same value,
     * including an alias constant declared further down, finds the same entry.
     */
    private volatile HashMap<Integer, ApiResult> endpointsById;
    /**
     * Parameter defaults kept on the instance; initEndpoints stores a single pair in it, mode set
     * to chapter.
     */
    private HashMap<String, String> defaultParams;

    /**
     * These base URLs are copied from Mellevo's static fields once, when this class is loaded.
     * Later changes to Mellevo's fields are not seen here.
     */
    public static String wsLibraryBaseUrl = Mellevo.baseUrl;
    /**
     * Static fields are initialized in the order they appear, and every URL constant below is
     * built by concatenating one of these fields. If a derived constant were moved above the base
     * it uses, it would be built while that base is still null and begin with the text "null", for
     * example "nullapi/getChatMessages".
     */
    public static String wonderpublishBaseUrl = Mellevo.wonderpublishBaseUrl;
    /**
     * These base fields are public and not final, so they can be reassigned, but each constant
     * derived from them already holds the text built at class load and does not follow the change.
     */
    public static String contentBaseUrl = Mellevo.contentBaseUrl;
    public static String securityBaseUrl = Mellevo.securityBaseUrl;
    public static String mainBaseUrl = Mellevo.mainBaseUrl;
    public static String rankBaseUrl = Mellevo.rankBaseUrl;
    public static String metaInfoBaseUrl = Mellevo.metaInfoBaseUrl;
    /**
     * apiBaseUrl takes Mellevo.currentServerUrl rather than a dedicated base field. The API_API_
     * constants, such as those for chat messages, questions, live-video users, user comments and
     * banner details, are built on it.
     */
    public static String apiBaseUrl = Mellevo.currentServerUrl;

    /**
     * The ids are boxed Integer values. Table lookups use equals, so they work for any Integer of
     * the same value. Comparing two of these constants with == is reliable only within the range
     * Integer.valueOf caches, -128 to 127; for example, two fields that both hold 223 may be
     * separate objects.
     */
    public static final Integer GET_DAILY_TESTS = 223;
    /**
     * This has the same value as GET_DAILY_TESTS, so both constants select the same map entry.
     */
    public static final Integer GET_DAILY_TESTS_ALT = 223;
    public static final Integer GET_DAILY_TESTS_LATEST_AND_START_DATES = 222;
    public static final Integer GET_DAILY_TEST_LIST_FOR_SITE = 221;
    public static final Integer GET_DAILY_TEST_TYPES_FOR_SITE = 220;
    public static final Integer UPDATE_YOUTUBE_LINK = 219;
    public static final Integer GET_YOUTUBE_LINK = 218;
    public static final Integer GET_USERS_CART_COUNT = 217;
    /**
     * The table entry for 216 points to wsshop/addCartBooksToBuy on the wonderpublish base.
     * BUY_CART, declared below, is the same id under another name.
     */
    public static final Integer ENDPOINT_ID_216 = 216;
    public static final Integer ADD_BOOK_TO_CART = 215;
    /**
     * The table entry for 214 points to wsshop/deleteBookFromCart on the wonderpublish base.
     * CHECK_PURCHASED, declared below, selects this same entry.
     */
    public static final Integer ENDPOINT_ID_214 = 214;
    public static final Integer GET_USERS_CART_DETAILS = 213;
    public static final Integer WONDERPUBLISH_GET_BANNER_DETAILS = 212;
    public static final Integer GET_PAGINATED_INSTITUTE_BOOKS_NEW = 211;
    public static final Integer CHECK_MANUAL_COUPON = 210;
    public static final Integer GET_BOOK_DISCOUNT = 209;
    public static final Integer GET_INFORMATION_DETAILS = 208;
    public static final Integer GET_INFORMATION_LIST = 207;
    /**
     * The table entry for 206 points to wsLibrary/checkInstituteAccessCode on the ws library base.
     * REDEEM_ACCESS_CODE selects it.
     */
    public static final Integer ENDPOINT_ID_206 = 206;
    public static final Integer CHECK_NOTIFICATION = 205;
    public static final Integer DOWNLOAD_POST_FILE = 204;
    public static final Integer GET_COMMENT_LIST_FOR_POST = 203;
    public static final Integer USER_EXIT_GROUP = 202;
    public static final Integer GET_USER_REQUEST_STATUS = 201;
    public static final Integer DISLIKE_POST_OF_GROUP = 200;
    public static final Integer IGNORE_REPORTED_GROUP_POST = 199;
    public static final Integer REMOVE_USER_AS_GROUP_ADMIN = 198;
    public static final Integer MAKE_USER_AS_GROUP_ADMIN = 197;
    public static final Integer GET_GROUP_REPORTED_POSTS = 196;
    public static final Integer GET_GROUP_POSTS_DETAILS = 195;
    public static final Integer REPLY_FOR_COMMENT_OF_GROUP = 194;
    public static final Integer COMMENT_POST_OF_GROUP = 193;
    public static final Integer LIKE_POST_OF_GROUP = 192;
    public static final Integer DELETE_POST_FROM_GROUP = 191;
    public static final Integer REPORT_POST_AS_SPAM = 190;
    public static final Integer GET_GROUP_REPORTED_USER = 189;
    public static final Integer REPORT_GROUP_USER = 188;
    public static final Integer DELETE_USER_FROM_GROUP = 187;
    public static final Integer GET_GROUP_DETAILS_BY_ID = 186;
    public static final Integer GET_GROUPS_LIST = 185;
    public static final Integer REJECT_ALL_GROUP_REQUEST = 184;
    public static final Integer APPROVE_ALL_GROUP_REQUEST = 183;
    public static final Integer REPORT_GROUP_AS_SPAM = 182;
    public static final Integer VIEW_GROUP_USERS = 181;
    public static final Integer DELETE_JOIN_REQUEST = 180;
    public static final Integer ACCEPT_JOIN_REQUEST = 179;
    public static final Integer FETCH_GROUP_PENDING_REQUESTS = 178;
    public static final Integer JOIN_GROUP = 177;
    public static final Integer GET_MY_GROUPS_LIST = 176;
    public static final Integer CREATE_POST_DESCRIPTION_FOR_GROUP = 175;
    /**
     * No table entry is put for 174. Passing it to any build method gets null from the lookup, and
     * reading that entry then throws a NullPointerException.
     */
    public static final Integer ENDPOINT_ID_174 = 174;
    public static final Integer UPDATE_GROUP_DESCRIPTION = 173;
    public static final Integer GET_GROUP_IDS_USER = 172;
    public static final Integer GROUP_CREATE = 171;
    public static final Integer GET_USER_TIME_LOG = 170;
    public static final Integer UPDATE_NO_OF_TREES = 169;
    public static final Integer UPDATE_USER_DURATION_LOG = 168;
    public static final Integer ADD_FEEDBACK = 167;
    public static final Integer GET_INSTITUTES_FOR_USER = 166;
    /**
     * The table entry for 165 points to api/eBookDtlForApp on the ws library base. BOOK_ACCESS
     * selects it.
     */
    public static final Integer ENDPOINT_ID_165 = 165;
    public static final Integer SEND_INQUIRY_EMAIL = 164;
    public static final Integer GET_RELATED_BOOKS = 163;
    public static final Integer GET_PUBLISHED_PUBLISHERS_LIST = 162;
    public static final Integer GET_TO_DO_LIST = 161;
    /**
     * The table entry for 160 points to wsLibrary/bookAccessForUserBooks on the security base.
     * Both INSTITUTE_BOOK_ACCESS and BOOK_BY_IP select it, so the two names build identical URLs.
     */
    public static final Integer ENDPOINT_ID_160 = 160;
    public static final Integer UPDATE_APP_BOOK_VIEWS = 159;
    /**
     * The table entry for 158 points to wsLibrary/checkBookQueueValidity on the ws library base.
     * INSTITUTE_BATCH selects it.
     */
    public static final Integer ENDPOINT_ID_158 = 158;
    public static final Integer GET_USERS_BOOKS = 157;
    public static final Integer RETURN_BOOK_FROM_USER = 156;
    public static final Integer REMOVE_BOOK_FROM_USER_QUEUE = 155;
    public static final Integer GET_BOOKS_IN_QUEUE_FOR_USER = 154;
    public static final Integer ADD_INSTITUTE_BOOK_TO_USER_QUEUE = 153;
    public static final Integer ADD_BOOK_TO_USER_BY_USER = 152;
    public static final Integer GET_PAGINATED_INSTITUTE_BOOKS = 151;
    /**
     * Three similarly named ids lead to three different URLs: 150 to
     * wsLibrary/getInstitutesForUser and 142 to ebouquet/getInstituteforUser, both on the ws
     * library base, and 166 to api/getInstitutesForUser on the security base. Choose by the URL
     * needed rather than by the name.
     */
    public static final Integer WS_LIBRARY_GET_INSTITUTES_FOR_USER = 150;
    public static final Integer WONDERPUBLISH_UPDATE_USER_VIEW = 149;
    public static final Integer GET_ANNOTATIONS_FOR_FULL_BOOK = 148;
    public static final Integer GET_ENCODED_PDF = 147;
    public static final Integer ADD_TO_DO_TASK = 146;
    public static final Integer GET_QUESTION_BY_ID = 145;
    public static final Integer EDIT_QUESTION = 144;
    public static final Integer GET_CHAT_MESSAGES = 143;
    public static final Integer GET_INSTITUTE_FOR_USER = 142;
    public static final Integer GET_LATEST_VIDEOS_FOR_CHANNEL = 141;
    public static final Integer GET_INDEPENDENT_RESOURCE_DETAILS = 140;
    public static final Integer GET_BANNER_DETAILS = 139;
    /**
     * The table entry for 138 points to api/bookCdValidate on apiBaseUrl, and BOOK_BY_CODE selects
     * it. Id 60 also names a bookCdValidate path, but under wonderpublish/ and with no base URL in
     * front.
     */
    public static final Integer ENDPOINT_ID_138 = 138;
    public static final Integer GET_LIVE_VIDEOS = 137;
    public static final Integer CALL_OTP = 136;
    public static final Integer GET_INTRO_VIDEOS = 135;
    public static final Integer FUNLEARN_COLLECT_CHAPTER_DETAILS = 134;
    public static final Integer COLLECT_CHAPTER_DETAILS = 133;
    public static final Integer GET_USER_RESOURCES = 132;
    public static final Integer GET_DETAILS_FOR_DEEP_LINK = 131;
    public static final Integer GET_NEW_BOOKS_LIST = 130;
    public static final Integer UPDATE_USER_PREFERENCE = 129;
    public static final Integer GET_USER_PREFERENCES = 128;
    public static final Integer GET_MAIN_AND_FEATURED_CATEGORIES = 127;
    public static final Integer USER_EXISTS_CHECK = 126;
    public static final Integer GET_LATEST_NOTIFICATIONS = 125;
    public static final Integer GET_ALL_USER_COMMENTS = 124;
    public static final Integer UNBLOCK_USER_COMMENTS = 123;
    public static final Integer BLOCK_USER_COMMENTS = 122;
    public static final Integer REMOVE_LIVE_VIDEO_USER = 121;
    public static final Integer ADD_LIVE_VIDEO_USER = 120;
    public static final Integer REMOVE_QUESTION = 119;
    public static final Integer ADD_QUESTION = 118;
    public static final Integer UPDATE_MIGRATE_USER_PASSWORD = 117;
    public static final Integer CHECK_UM_OTP = 116;
    public static final Integer GENERATE_UM_OTP = 115;
    public static final Integer GET_BOOK_ID = 114;
    public static final Integer GET_BOOK_AND_CHAPTER_ID = 113;
    public static final Integer GET_SITE_MST = 112;
    public static final Integer GET_SINGLE_BOOK_DETAIL = 111;
    public static final Integer LOGGED_OUT_FROM_DEVICE = 110;
    /**
     * Both device-id ids use the path api/insertDeviceId. Id 108 puts the security base in front
     * of it and id 109 the main base, so the two calls differ only in the server they reach.
     */
    public static final Integer INSERT_DEVICE_ID_FALLBACK = 109;
    public static final Integer INSERT_DEVICE_ID_PRIMARY = 108;
    /**
     * Ids 106 and 107 resolve to the same text, metainfo/getAllChaptersMetaInfo on the meta info
     * base, through two constants with equal content. They differ only in id.
     */
    public static final Integer GET_ALL_CHAPTERS_META_INFO_FOR_UPDATE = 107;
    public static final Integer GET_ALL_CHAPTERS_META_INFO = 106;
    public static final Integer GET_LATEST_APP_VERSION = 105;
    public static final Integer REMOVE_RESOURCE = 104;
    public static final Integer REMOVE_BOOK_FROM_LIBRARY = 103;
    public static final Integer GET_LATEST_TEST_SERIES = 102;
    public static final Integer ADD_QUIZ_ISSUE = 101;
    public static final Integer GET_TEST_SERIES_DTL = 100;
    public static final Integer GET_RANK_DETAILS = 99;
    public static final Integer WONDERPUBLISH_GET_RANK_DETAILS = 98;
    /**
     * No table entry is put for 97, so a build call with it fails with a NullPointerException when
     * the missing entry is read.
     */
    public static final Integer ENDPOINT_ID_97 = 97;
    public static final Integer CHECK_OTP = 96;
    public static final Integer GENERATE_OTP = 95;
    /**
     * The table entry for 94 points to security/checkNumberOfSimultaneousUsers on the security
     * base. USER_BY_NAME selects it.
     */
    public static final Integer ENDPOINT_ID_94 = 94;
    public static final Integer MOBILE_LOGOUT = 93;
    public static final Integer GET_TEST_SERIES = 92;
    /**
     * Three view-logging ids differ by path and base: 91 goes to log/updateView and 90 to
     * api/updateUserView, both on the rank base, while 149 goes to api/updateUserView on the
     * wonderpublish base.
     */
    public static final Integer UPDATE_VIEW = 91;
    public static final Integer UPDATE_USER_VIEW = 90;
    public static final Integer GET_LATEST_BOOKS_LIST = 89;
    public static final Integer GET_LAST_READ_BOOKS = 88;
    public static final Integer UPDATE_CHAPTER_ACCESS = 87;
    public static final Integer GET_POPULAR_BOOKS_LIST = 86;
    public static final Integer GET_SHARED_QUIZ_QUESTION_ANSWERS = 85;
    public static final Integer GET_ASSIGNMENTS_FOR_STUDENTS = 84;
    public static final Integer GET_USER_ANALYTICS_FOR_STUDY_SETS = 83;
    public static final Integer KEY_VALUE_RECORDER = 82;
    public static final Integer GET_FLASH_CARD_AS_MCQ_QUESTIONS = 81;
    public static final Integer ADD_KEY_VALUES = 80;
    public static final Integer FUNLEARN_GET_FLASH_CARDS = 79;
    public static final Integer GET_FLASH_CARDS = 78;
    public static final Integer WONDERPUBLISH_GET_CHAPTERS_LIST = 77;
    public static final Integer ADD_LINK = 76;
    public static final Integer SEARCH = 75;
    public static final Integer DISCOVER_SEARCH = 74;
    public static final Integer SEARCH_LIST = 73;
    public static final Integer ANNOTATE_DESTROY = 72;
    public static final Integer ANNOTATE_UPDATE = 71;
    public static final Integer ANNOTATE_SAVE = 70;
    public static final Integer ANNOTATE_SEARCH = 69;
    public static final Integer GET_USER_ORDERS_LIST = 68;
    public static final Integer ADD_FREE_BOOK_TO_LIBRARY = 67;
    public static final Integer GET_PURCHASED_CHAPTERS = 66;
    public static final Integer UPDATE_USER_PROFILE = 65;
    public static final Integer UPDATE_USER_PASSWORD = 64;
    public static final Integer USER_DETAILS = 63;
    public static final Integer NEW_QUIZ_QA = 62;
    /**
     * The table entry for 60 holds the bare path wonderpublish/bookCdValidate with no base URL, so
     * every URL built from it starts with that path and is relative. Its first name list is siteId
     * and bookCd.
     */
    public static final Integer ENDPOINT_ID_60 = 60;
    /**
     * The table entry for 59 points to api/bookPurchased on the security base. PAYMENT_CHECK and
     * BOOK_PURCHASE_CHECK select it.
     */
    public static final Integer ENDPOINT_ID_59 = 59;
    /**
     * The table entry for 58 points to api/appPurchase on the wonderpublish base. PAYMENT and
     * PAYMENT_ORDER select it.
     */
    public static final Integer ENDPOINT_ID_58 = 58;
    public static final Integer GET_QUIZ_SCORE_ANALYTICS = 57;
    public static final Integer GET_BOOK_CATEGORIES = 56;
    /**
     * No table entry is put for 55, so a build call with it fails with a NullPointerException.
     */
    public static final Integer ENDPOINT_ID_55 = 55;
    public static final Integer CHECK_USER_NAME_EXISTS = 54;
    public static final Integer FORGOTTEN_PASSWORD = 53;
    public static final Integer ADD_USER = 52;
    /**
     * The table entry for 51 holds the bare path funlearn/getMP3 with no base URL, so a URL built
     * from it is relative.
     */
    public static final Integer GET_MP3 = 51;
    public static final Integer DOWNLOAD_UPDATED_FILE = 50;
    public static final Integer QUIZ_QUESTION_ANSWERS = 49;
    public static final Integer GET_USER_BOOKS = 48;
    public static final Integer GET_TEST_CHAPTERS = 47;
    public static final Integer GET_TEST_NUMBER_OF_QUESTIONS = 46;
    public static final Integer GET_TEST_DIFFICULTY_LEVELS = 45;
    public static final Integer GET_TEST_QUIZ_TYPES = 44;
    public static final Integer GET_CHAPTERS_LIST = 43;
    public static final Integer CHAPTER_DETAILS = 42;
    public static final Integer GET_BOOKS_LIST_FOR_USER = 41;
    public static final Integer LOGIN = 40;
    public static final Integer FUNLEARN_CHAPTER_DETAILS = 39;
    public static final Integer GET_BOOK_DETAILS = 38;
    public static final Integer GET_BOOKS_LIST = 37;
    /**
     * No table entry is put for 36, so a build call with it fails with a NullPointerException.
     */
    public static final Integer ENDPOINT_ID_36 = 36;

    // Endpoint ids under the names their callers use; each name selects an entry of the table below.
    // login, session, sign-up, OTP, profile
    public static final Integer USER_BY_NAME = ENDPOINT_ID_94;
    // store, search, categories, cart, purchase
    public static final Integer BUY_CART = ENDPOINT_ID_216;
    /**
     * PAYMENT and PAYMENT_ORDER are both id 58, so they build identical URLs from identical
     * parameters.
     */
    public static final Integer PAYMENT = ENDPOINT_ID_58;
    public static final Integer PAYMENT_ORDER = ENDPOINT_ID_58;
    /**
     * PAYMENT_CHECK and BOOK_PURCHASE_CHECK are both id 59 and select the same purchase check
     * entry.
     */
    public static final Integer PAYMENT_CHECK = ENDPOINT_ID_59;
    public static final Integer BOOK_PURCHASE_CHECK = ENDPOINT_ID_59;
    public static final Integer CHECK_PURCHASED = ENDPOINT_ID_214;
    public static final Integer INSTITUTE_BOOK_ACCESS = ENDPOINT_ID_160;
    public static final Integer BOOK_BY_CODE = ENDPOINT_ID_138;
    // library, institutes, batches
    public static final Integer INSTITUTE_BATCH = ENDPOINT_ID_158;
    public static final Integer BOOK_ACCESS = ENDPOINT_ID_165;
    public static final Integer BOOK_BY_IP = ENDPOINT_ID_160;
    public static final Integer REDEEM_ACCESS_CODE = ENDPOINT_ID_206;

    /**
     * Private URL constants such as this one are reachable from outside only through their table
     * entry, by id; the public ones can also be read directly as strings.
     */
    private static final String API_API_GET_CHAT_MESSAGES = ApiEndpoints.apiBaseUrl + "api/getChatMessages";
    /**
     * The _QUERY constants end with a parameter name and '=', so a caller appends only the value.
     * For example, CONTENT_API_DOWNLOAD_ID_QUERY followed by 42 gives the content base plus
     * api/download?id=42. Nothing here encodes that value. These fields are not final and can be
     * reassigned at run time.
     */
    public static String CONTENT_API_DOWNLOAD_UPDATED_FILE_ID_QUERY = ApiEndpoints.contentBaseUrl + "api/downloadUpdatedFile?id=";
    private static final String API_API_UNBLOCK_USER_COMMENTS = ApiEndpoints.apiBaseUrl + "api/unblockUserComments";
    /**
     * These two hold only a path and the start of a query, with no base URL, so a base has to be
     * put in front of them before the text is a full URL.
     */
    public static String API_GET_HTMLS_RES_ID_QUERY = "api/getHtmls?resId=";
    public static String API_GET_HTMLS_FILE_RES_ID_QUERY = "api/getHtmlsFile?resId=";
    public static String CONTENT_API_DOWNLOAD_READ_ZIPPED_FILE_RES_ID_QUERY = ApiEndpoints.contentBaseUrl + "api/downloadReadZippedFile?resId=";
    public static String CONTENT_API_DOWNLOAD_ID_QUERY = ApiEndpoints.contentBaseUrl + "api/download?id=";
    private static final String SECURITY_API_UPDATE_MIGRATE_USER_PASSWORD = ApiEndpoints.securityBaseUrl + "api/updateMigrateUserPassword";
    private static final String MAIN_API_GET_LATEST_NOTIFICATIONS = ApiEndpoints.mainBaseUrl + "api/getLatestNotifications";
    /**
     * Same pattern as the api/getHtmls pair above but under funlearn/, again with no base URL in
     * front.
     */
    public static String FUNLEARN_GET_HTMLS_RES_ID_QUERY = "funlearn/getHtmls?resId=";
    public static String FUNLEARN_GET_HTMLS_FILE_RES_ID_QUERY = "funlearn/getHtmlsFile?resId=";
    /**
     * Unlike the funlearn getHtmls pair just above, these download constants already start with
     * the content base.
     */
    public static String CONTENT_FUNLEARN_DOWNLOAD_ID_QUERY = ApiEndpoints.contentBaseUrl + "funlearn/download?id=";
    public static String CONTENT_FUNLEARN_DOWNLOAD_READ_ZIPPED_FILE_RES_ID_QUERY = ApiEndpoints.contentBaseUrl + "funlearn/downloadReadZippedFile?resId=";
    public static final String CONTENT_API_ADD_KEY_VALUES = ApiEndpoints.contentBaseUrl + "api/addKeyValues";
    public static final String RANK_API_UPDATE_USER_VIEW = ApiEndpoints.rankBaseUrl + "api/updateUserView";
    private static final String MAIN_YOUTUBE_UPDATE_YOUTUBE_LINK = ApiEndpoints.mainBaseUrl + "youtube/updateYoutubeLink";
    public static final String RANK_LOG_UPDATE_VIEW = ApiEndpoints.rankBaseUrl + "log/updateView";
    /**
     * The WS_LIBRARY_ constants are built on wsLibraryBaseUrl, the copy of Mellevo.baseUrl, and
     * back the library, book queue, institute, to-do, coupon and discount entries.
     */
    public static final String WS_LIBRARY_EBOUQUET_GET_INSTITUTE_FOR_USER = ApiEndpoints.wsLibraryBaseUrl + "ebouquet/getInstituteforUser";
    public static final String WS_LIBRARY_WS_LIBRARY_GET_INSTITUTES_FOR_USER = ApiEndpoints.wsLibraryBaseUrl + "wsLibrary/getInstitutesForUser";
    public static final String WS_LIBRARY_USERMANAGEMENT_GET_USER_TIME_LOG = ApiEndpoints.wsLibraryBaseUrl + "usermanagement/getUserTimeLog";
    public static final String WS_LIBRARY_WS_LIBRARY_GET_INSTITUTES_BOOKS_FOR_USER_OPTIMISED = ApiEndpoints.wsLibraryBaseUrl + "wsLibrary/getInstitutesBooksForUserOptimised";
    public static final String WS_LIBRARY_WS_LIBRARY_GET_PAGINATED_INSTITUTE_BOOKS = ApiEndpoints.wsLibraryBaseUrl + "wsLibrary/getPaginatedInstituteBooks";
    public static final String WS_LIBRARY_WS_LIBRARY_GET_PAGINATED_INSTITUTE_BOOKS_NEW = ApiEndpoints.wsLibraryBaseUrl + "wsLibrary/getPaginatedInstituteBooksNew";
    public static final String WS_LIBRARY_WS_LIBRARY_GET_USERS_BOOKS = ApiEndpoints.wsLibraryBaseUrl + "wsLibrary/getUsersBooks";
    public static final String WS_LIBRARY_WS_LIBRARY_ADD_BOOK_TO_USER_BY_USER = ApiEndpoints.wsLibraryBaseUrl + "wsLibrary/addBookToUserByUser";
    public static final String WS_LIBRARY_WS_LIBRARY_ADD_INSTITUTE_BOOK_TO_USER_QUEUE = ApiEndpoints.wsLibraryBaseUrl + "wsLibrary/addInstituteBookToUserQueue";
    public static final String WS_LIBRARY_WS_LIBRARY_GET_BOOKS_IN_QUEUE_FOR_USER = ApiEndpoints.wsLibraryBaseUrl + "wsLibrary/getBooksInQueueForUser";
    public static final String WS_LIBRARY_WS_LIBRARY_REMOVE_BOOK_FROM_USER_QUEUE = ApiEndpoints.wsLibraryBaseUrl + "wsLibrary/removeBookFromUserQueue";
    public static final String WS_LIBRARY_WS_LIBRARY_RETURN_BOOK_FROM_USER = ApiEndpoints.wsLibraryBaseUrl + "wsLibrary/returnBookFromUser";
    public static final String WS_LIBRARY_API_GET_TO_DO_LIST = ApiEndpoints.wsLibraryBaseUrl + "api/getToDoList";
    public static final String WS_LIBRARY_API_EBOOK_DTL_FOR_APP = ApiEndpoints.wsLibraryBaseUrl + "api/eBookDtlForApp";
    public static final String WS_LIBRARY_ADMIN_GET_BOOK_DISCOUNT = ApiEndpoints.wsLibraryBaseUrl + "admin/getBookDiscount";
    public static final String WS_LIBRARY_ADMIN_CHECK_MANUAL_COUPON = ApiEndpoints.wsLibraryBaseUrl + "admin/checkManualCoupon";
    public static final String CONTENT_WONDERPUBLISH_GET_CHAPTERS_LIST = ApiEndpoints.contentBaseUrl + "wonderpublish/getChaptersList";
    public static final String WS_LIBRARY_WS_LIBRARY_CHECK_BOOK_QUEUE_VALIDITY = ApiEndpoints.wsLibraryBaseUrl + "wsLibrary/checkBookQueueValidity";
    public static final String SECURITY_WS_LIBRARY_UPDATE_APP_BOOK_VIEWS = ApiEndpoints.securityBaseUrl + "wsLibrary/updateAppBookViews";
    public static final String SECURITY_WS_LIBRARY_BOOK_ACCESS_FOR_USER_BOOKS = ApiEndpoints.securityBaseUrl + "wsLibrary/bookAccessForUserBooks";
    public static final String WONDERPUBLISH_WONDERPUBLISH_GET_POPULAR_BOOKS_LIST = ApiEndpoints.wonderpublishBaseUrl + "wonderpublish/getPopularBooksList";
    public static final String RANK_API_UPDATE_CHAPTER_ACCESS = ApiEndpoints.rankBaseUrl + "api/updateChapterAccess";
    public static final String RANK_API_GET_LAST_READ_BOOKS = ApiEndpoints.rankBaseUrl + "api/getLastReadBooks";
    private static final String WONDERPUBLISH_WONDERPUBLISH_GET_LATEST_BOOKS_LIST = ApiEndpoints.wonderpublishBaseUrl + "wonderpublish/getLatestBooksList";
    private static final String CONTENT_API_GET_TEST_SERIES = ApiEndpoints.contentBaseUrl + "api/getTestSeries";
    private static final String MAIN_YOUTUBE_GET_YOUTUBE_LINK = ApiEndpoints.mainBaseUrl + "youtube/getYoutubeLink";
    /**
     * The prepjoy constants use the main base and back ids 220 to 223. GET_DAILY_TESTS and
     * GET_DAILY_TESTS_ALT both reach the last of them.
     */
    private static final String MAIN_PREPJOY_GET_DAILY_TEST_TYPES_FOR_SITE = ApiEndpoints.mainBaseUrl + "prepjoy/getDailyTestTypesForSite";
    private static final String MAIN_PREPJOY_GET_DAILY_TEST_LIST_FOR_SITE = ApiEndpoints.mainBaseUrl + "prepjoy/getDailyTestListForSite";
    private static final String MAIN_PREPJOY_GET_DAILY_TESTS_LATEST_AND_START_DATES = ApiEndpoints.mainBaseUrl + "prepjoy/getDailyTestsLatestAndStartDates";
    private static final String MAIN_PREPJOY_GET_DAILY_TESTS = ApiEndpoints.mainBaseUrl + "prepjoy/getDailyTests";
    /**
     * The account creation calls sit under creation/ on the security base. Their entries list the
     * names each call expects, such as username and siteId for the forgotten password and user
     * name checks.
     */
    public static final String SECURITY_CREATION_ADD_USER = ApiEndpoints.securityBaseUrl + "creation/addUser";
    public static final String SECURITY_CREATION_FORGOTTEN_PASSWORD = ApiEndpoints.securityBaseUrl + "creation/forgottenPassword";
    public static final String SECURITY_CREATION_CHECK_USER_NAME_EXISTS = ApiEndpoints.securityBaseUrl + "creation/checkUserNameExists";
    public static final String WONDERPUBLISH_WONDERPUBLISH_GET_BOOKS_LIST = ApiEndpoints.wonderpublishBaseUrl + "wonderpublish/getBooksList";
    public static final String WONDERPUBLISH_WONDERPUBLISH_GET_BOOK_DETAILS = ApiEndpoints.wonderpublishBaseUrl + "wonderpublish/getBookDetails";
    public static final String CONTENT_FUNLEARN_CHAPTER_DETAILS = ApiEndpoints.contentBaseUrl + "funlearn/chapterDetails";
    public static final String CONTENT_API_GET_FLASH_CARDS = ApiEndpoints.contentBaseUrl + "api/getFlashCards";
    public static final String CONTENT_FUNLEARN_GET_FLASH_CARDS = ApiEndpoints.contentBaseUrl + "funlearn/getFlashCards";
    public static final String CONTENT_API_GET_FLASH_CARD_AS_MCQ_QUESTIONS = ApiEndpoints.contentBaseUrl + "api/getFlashCardAsMCQQuestions";
    public static final String CONTENT_API_KEY_VALUE_RECORDER = ApiEndpoints.contentBaseUrl + "api/keyValueRecorder";
    public static final String CONTENT_API_GET_USER_ANALYTICS_FOR_STUDY_SETS = ApiEndpoints.contentBaseUrl + "api/getUserAnalyticsForStudySets";
    /**
     * The LOGIN entry uses this URL on the wonderpublish base, with username, password and siteId
     * as its listed names.
     */
    public static final String WONDERPUBLISH_LOG_LOGIN = ApiEndpoints.wonderpublishBaseUrl + "log/login";
    public static final String SECURITY_API_GET_BOOKS_LIST_FOR_USER = ApiEndpoints.securityBaseUrl + "api/getBooksListForUser";
    public static final String CONTENT_API_CHAPTER_DETAILS = ApiEndpoints.contentBaseUrl + "api/chapterDetails";
    public static final String CONTENT_API_GET_CHAPTERS_LIST = ApiEndpoints.contentBaseUrl + "api/getChaptersList";
    public static final String CONTENT_API_GET_PURCHASED_CHAPTERS = ApiEndpoints.contentBaseUrl + "api/getPurchasedChapters";
    public static final String CONTENT_API_GET_TEST_QUIZ_TYPES = ApiEndpoints.contentBaseUrl + "api/getTestQuizTypes";
    public static final String CONTENT_API_GET_TEST_DIFFICULTY_LEVELS = ApiEndpoints.contentBaseUrl + "api/getTestDifficultyLevels";
    public static final String CONTENT_API_GET_TEST_NUMBER_OF_QUESTIONS = ApiEndpoints.contentBaseUrl + "api/getTestNumberOfQuestions";
    public static final String CONTENT_API_GET_TEST_CHAPTERS = ApiEndpoints.contentBaseUrl + "api/getTestChapters";
    public static final String SECURITY_API_GET_USER_BOOKS = ApiEndpoints.securityBaseUrl + "api/getUserBooks";
    public static final String CONTENT_API_QUIZ_QUESTION_ANSWERS = ApiEndpoints.contentBaseUrl + "api/quizQuestionAnswers";
    public static final String CONTENT_FUNLEARN_NEW_QUIZ_QA = ApiEndpoints.contentBaseUrl + "funlearn/newQuizQA";
    public static final String CONTENT_API_DOWNLOAD_UPDATED_FILE = ApiEndpoints.contentBaseUrl + "api/downloadUpdatedFile";
    /**
     * These image URLs already carry a query string, type plus imgType, so any further parameter
     * must be joined with '&' and not '?'. The books and user variants differ only in the type
     * value; the first is on the wonderpublish base and the other two on the security base.
     */
    public static final String WONDERPUBLISH_FUNLEARN_SHOW_PROFILE_IMAGE_BOOKS_PASSPORT = ApiEndpoints.wonderpublishBaseUrl + "funlearn/showProfileImage?type=books&imgType=passport";
    public static final String SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_BOOKS_PASSPORT = ApiEndpoints.securityBaseUrl + "funlearn/showProfileImage?type=books&imgType=passport";
    public static final String SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_USER_PASSPORT = ApiEndpoints.securityBaseUrl + "funlearn/showProfileImage?type=user&imgType=passport";
    /**
     * Unlike the showProfileImage URLs above, this one has no query string yet.
     */
    public static final String SECURITY_WONDERPUBLISH_SHOW_IMAGE = ApiEndpoints.securityBaseUrl + "wonderpublish/showImage";
    public static final String WONDERPUBLISH_WONDERPUBLISH_GET_BOOK_CATEGORIES = ApiEndpoints.wonderpublishBaseUrl + "wonderpublish/getBookCategories";
    /**
     * Creating a purchase and checking one use different bases: appPurchase is on wonderpublish,
     * bookPurchased is on security.
     */
    public static final String WONDERPUBLISH_API_APP_PURCHASE = ApiEndpoints.wonderpublishBaseUrl + "api/appPurchase";
    public static final String SECURITY_API_BOOK_PURCHASED = ApiEndpoints.securityBaseUrl + "api/bookPurchased";
    public static final String RANK_API_GET_QUIZ_SCORE_ANALYTICS = ApiEndpoints.rankBaseUrl + "api/getQuizScoreAnalytics";
    public static final String SECURITY_API_ADD_FREE_BOOK_TO_LIBRARY = ApiEndpoints.securityBaseUrl + "api/addFreeBookToLibrary";
    public static final String CONTENT_API_ADDLINK = ApiEndpoints.contentBaseUrl + "api/addlink";
    public static final String WONDERPUBLISH_API_EDIT_QUESTIN = ApiEndpoints.wonderpublishBaseUrl + "api/editQuestin";
    public static final String WONDERPUBLISH_API_GET_QUESTION_BY_ID = ApiEndpoints.wonderpublishBaseUrl + "api/getQuestionById";
    public static final String WONDERPUBLISH_API_GET_ANNOTATIONS_FOR_FULL_BOOK = ApiEndpoints.wonderpublishBaseUrl + "api/getAnnotationsForFullBook";
    public static final String WONDERPUBLISH_API_UPDATE_USER_VIEW = ApiEndpoints.wonderpublishBaseUrl + "api/updateUserView";
    public static final String WONDERPUBLISH_USERMANAGEMENT_UPDATE_USER_DURATION_LOG = ApiEndpoints.wonderpublishBaseUrl + "usermanagement/updateUserDurationLog";
    public static final String WONDERPUBLISH_USERMANAGEMENT_UPDATE_NO_OF_TREES = ApiEndpoints.wonderpublishBaseUrl + "usermanagement/updateNoOfTrees";
    public static final String SECURITY_API_GET_ASSIGNMENTS_FOR_STUDENTS = ApiEndpoints.securityBaseUrl + "api/getAssignmentsForStudents";
    public static final String CONTENT_FUNLEARN_GET_SHARED_QUIZ_QUESTION_ANSWERS = ApiEndpoints.contentBaseUrl + "funlearn/getSharedQuizQuestionAnswers";
    public static final String SECURITY_LOG_GET_INTRO_VIDEOS = ApiEndpoints.securityBaseUrl + "log/getIntroVideos";
    public static final String SECURITY_API_GET_INSTITUTES_FOR_USER = ApiEndpoints.securityBaseUrl + "api/getInstitutesForUser";
    public static final String SECURITY_API_ADD_FEEDBACK = ApiEndpoints.securityBaseUrl + "api/addFeedback";
    public static final String SECURITY_WONDERPUBLISH_GET_BANNER_DETAILS = ApiEndpoints.securityBaseUrl + "wonderpublish/getBannerdetails";
    /**
     * The wsshop cart constants are all on the wonderpublish base and back ids 213 to 217.
     */
    public static final String WONDERPUBLISH_WSSHOP_GET_USERS_CART_DETAILS = ApiEndpoints.wonderpublishBaseUrl + "wsshop/getUsersCartDetails";
    public static final String WONDERPUBLISH_WSSHOP_DELETE_BOOK_FROM_CART = ApiEndpoints.wonderpublishBaseUrl + "wsshop/deleteBookFromCart";
    public static final String WONDERPUBLISH_WSSHOP_ADD_BOOK_TO_CART = ApiEndpoints.wonderpublishBaseUrl + "wsshop/addBookToCart";
    public static final String WONDERPUBLISH_WSSHOP_ADD_CART_BOOKS_TO_BUY = ApiEndpoints.wonderpublishBaseUrl + "wsshop/addCartBooksToBuy";
    public static final String WONDERPUBLISH_WSSHOP_GET_USERS_CART_COUNT = ApiEndpoints.wonderpublishBaseUrl + "wsshop/getUsersCartCount";
    /**
     * The four annotate constants share the security base and back ids 69 to 72: search, save,
     * update and destroy.
     */
    public static final String SECURITY_API_ANNOTATE_SEARCH = ApiEndpoints.securityBaseUrl + "api/annotateSearch";
    public static final String SECURITY_API_USER_DETAILS = ApiEndpoints.securityBaseUrl + "api/userDetails";
    public static final String SECURITY_API_UPDATE_USER_PASSWORD = ApiEndpoints.securityBaseUrl + "api/updateUserPassword";
    public static final String SECURITY_API_UPDATE_USER_PROFILE = ApiEndpoints.securityBaseUrl + "api/updateUserProfile";
    public static final String SECURITY_API_GET_USER_ORDERS_LIST = ApiEndpoints.securityBaseUrl + "api/getUserOrdersList";
    public static final String WS_LIBRARY_WS_LIBRARY_CHECK_INSTITUTE_ACCESS_CODE = ApiEndpoints.wsLibraryBaseUrl + "wsLibrary/checkInstituteAccessCode";
    public static final String SECURITY_API_ANNOTATE_SAVE = ApiEndpoints.securityBaseUrl + "api/annotateSave";
    public static final String SECURITY_API_ANNOTATE_UPDATE = ApiEndpoints.securityBaseUrl + "api/annotateUpdate";
    public static final String SECURITY_API_ANNOTATE_DESTROY = ApiEndpoints.securityBaseUrl + "api/annotateDestroy";
    /**
     * Three search URLs back three separate ids: discover/searchList is 73, discover/search is 74
     * and api/search is 75, all on the wonderpublish base.
     */
    public static final String WONDERPUBLISH_DISCOVER_SEARCH_LIST = ApiEndpoints.wonderpublishBaseUrl + "discover/searchList";
    public static final String WONDERPUBLISH_DISCOVER_SEARCH = ApiEndpoints.wonderpublishBaseUrl + "discover/search";
    public static final String WONDERPUBLISH_API_SEARCH = ApiEndpoints.wonderpublishBaseUrl + "api/search";
    public static final String WONDERPUBLISH_WSSHOP_GET_PUBLISHED_PUBLISHERS_LIST = ApiEndpoints.wonderpublishBaseUrl + "wsshop/getPublishedPublishersList";
    public static final String SECURITY_API_ADD_TO_DO_TASK = ApiEndpoints.securityBaseUrl + "api/addToDoTask";
    public static final String WONDERPUBLISH_WSSHOP_GET_RELATED_BOOKS = ApiEndpoints.wonderpublishBaseUrl + "wsshop/getRelatedBooks";
    public static final String WONDERPUBLISH_ADMIN_GET_INFORMATION_LIST = ApiEndpoints.wonderpublishBaseUrl + "admin/getInformationList";
    public static final String WONDERPUBLISH_ADMIN_GET_INFORMATION_DETAILS = ApiEndpoints.wonderpublishBaseUrl + "admin/getInformationDetails";
    /**
     * Each groups/ constant backs one of the group ids between 171 and 205, and every one of those
     * entries lists siteId as its only name.
     */
    public static final String WONDERPUBLISH_GROUPS_GROUP_CREATE = ApiEndpoints.wonderpublishBaseUrl + "groups/groupCreate";
    public static final String WONDERPUBLISH_GROUPS_UPDATE_GROUP_DESCRIPTION = ApiEndpoints.wonderpublishBaseUrl + "groups/updateGroupDescription";
    public static final String WONDERPUBLISH_GROUPS_GET_MY_GROUPS_LIST = ApiEndpoints.wonderpublishBaseUrl + "groups/getMyGroupsList";
    public static final String WONDERPUBLISH_GROUPS_GET_GROUPS_LIST = ApiEndpoints.wonderpublishBaseUrl + "groups/getGroupsList";
    public static final String WONDERPUBLISH_GROUPS_JOIN_GROUP = ApiEndpoints.wonderpublishBaseUrl + "groups/joinGroup";
    public static final String WONDERPUBLISH_GROUPS_GET_USER_REQUEST_STATUS = ApiEndpoints.wonderpublishBaseUrl + "groups/getUserRequestStatus";
    public static final String WONDERPUBLISH_GROUPS_FETCH_GROUP_PENDING_REQUESTS = ApiEndpoints.wonderpublishBaseUrl + "groups/fetchGroupPendingRequests";
    public static final String WONDERPUBLISH_GROUPS_ACCEPT_JOIN_REQUEST = ApiEndpoints.wonderpublishBaseUrl + "groups/acceptJoinRequest";
    public static final String WONDERPUBLISH_GROUPS_DELETE_JOIN_REQUEST = ApiEndpoints.wonderpublishBaseUrl + "groups/deleteJoinRequest";
    public static final String WONDERPUBLISH_GROUPS_VIEW_GROUP_USERS = ApiEndpoints.wonderpublishBaseUrl + "groups/viewGroupUsers";
    public static final String WONDERPUBLISH_GROUPS_REPORT_GROUP_AS_SPAM = ApiEndpoints.wonderpublishBaseUrl + "groups/reportGroupAsSpam";
    public static final String WONDERPUBLISH_GROUPS_APPROVE_ALL_GROUP_REQUEST = ApiEndpoints.wonderpublishBaseUrl + "groups/approveAllGroupRequest";
    public static final String WONDERPUBLISH_GROUPS_REJECT_ALL_GROUP_REQUEST = ApiEndpoints.wonderpublishBaseUrl + "groups/rejectAllGroupRequest";
    public static final String WONDERPUBLISH_GROUPS_GET_GROUP_DETAILS_BY_ID = ApiEndpoints.wonderpublishBaseUrl + "groups/getGroupDetailsById";
    public static final String WONDERPUBLISH_GROUPS_DELETE_USER_FROM_GROUP = ApiEndpoints.wonderpublishBaseUrl + "groups/deleteUserFromGroup";
    public static final String WONDERPUBLISH_GROUPS_IGNORE_REPORTED_GROUP_POST = ApiEndpoints.wonderpublishBaseUrl + "groups/ignoreReportedGroupPost";
    public static final String WONDERPUBLISH_GROUPS_MAKE_USER_AS_GROUP_ADMIN = ApiEndpoints.wonderpublishBaseUrl + "groups/makeUserAsGroupAdmin";
    public static final String WONDERPUBLISH_GROUPS_REMOVE_USER_AS_GROUP_ADMIN = ApiEndpoints.wonderpublishBaseUrl + "groups/removeUserAsGroupAdmin";
    public static final String WONDERPUBLISH_GROUPS_REPORT_GROUP_USER = ApiEndpoints.wonderpublishBaseUrl + "groups/reportGroupUser";
    public static final String WONDERPUBLISH_GROUPS_GET_GROUP_REPORTED_USER = ApiEndpoints.wonderpublishBaseUrl + "groups/getGroupReportedUser";
    public static final String WONDERPUBLISH_GROUPS_REPORT_POST_AS_SPAM = ApiEndpoints.wonderpublishBaseUrl + "groups/reportPostAsSpam";
    public static final String WONDERPUBLISH_GROUPS_DELETE_POST_FROM_GROUP = ApiEndpoints.wonderpublishBaseUrl + "groups/deletePostFromGroup";
    public static final String WONDERPUBLISH_GROUPS_DOWNLOAD_POST_FILE = ApiEndpoints.wonderpublishBaseUrl + "groups/downloadPostFile";
    public static final String WONDERPUBLISH_GROUPS_LIKE_POST_OF_GROUP = ApiEndpoints.wonderpublishBaseUrl + "groups/likePostOfGroup";
    public static final String WONDERPUBLISH_GROUPS_DISLIKE_POST_OF_GROUP = ApiEndpoints.wonderpublishBaseUrl + "groups/dislikePostOfGroup";
    public static final String WONDERPUBLISH_GROUPS_COMMENT_POST_OF_GROUP = ApiEndpoints.wonderpublishBaseUrl + "groups/commentPostOfGroup";
    public static final String WONDERPUBLISH_GROUPS_REPLY_FOR_COMMENT_OF_GROUP = ApiEndpoints.wonderpublishBaseUrl + "groups/replyForCommentOfGroup";
    public static final String WONDERPUBLISH_GROUPS_GET_GROUP_POSTS_DETAILS = ApiEndpoints.wonderpublishBaseUrl + "groups/getGroupPostsDetails";
    public static final String WONDERPUBLISH_GROUPS_CREATE_POST_DESCRIPTION_FOR_GROUP = ApiEndpoints.wonderpublishBaseUrl + "groups/createPostDescriptionForGroup";
    public static final String WONDERPUBLISH_GROUPS_GET_GROUP_REPORTED_POSTS = ApiEndpoints.wonderpublishBaseUrl + "groups/getGroupReportedPosts";
    /**
     * These two are private, unlike the group constants around them, so they are used only through
     * ids 202 and 203.
     */
    private static final String WONDERPUBLISH_GROUPS_USER_EXIT_GROUP = ApiEndpoints.wonderpublishBaseUrl + "groups/userExitGroup";
    private static final String WONDERPUBLISH_GROUPS_GET_COMMENT_LIST_FOR_POST = ApiEndpoints.wonderpublishBaseUrl + "groups/getCommentListForPost";
    public static final String WONDERPUBLISH_GROUPS_CHECK_NOTIFICATION = ApiEndpoints.wonderpublishBaseUrl + "groups/checkNotification";
    public static final String WONDERPUBLISH_GROUPS_GET_GROUP_IDS_USER = ApiEndpoints.wonderpublishBaseUrl + "groups/getGroupIdsUser";
    public static final String WONDERPUBLISH_FUNLEARN_SEND_INQUIRY_EMAIL = ApiEndpoints.wonderpublishBaseUrl + "funlearn/sendInquiryEmail";
    public static final String WONDERPUBLISH_FUNLEARN_GET_ENCODED_PDF = ApiEndpoints.wonderpublishBaseUrl + "funlearn/getEncodedPdf";
    /**
     * Live videos come from the content base under wonderpublish/, backing id 137.
     */
    private static final String CONTENT_WONDERPUBLISH_GET_LIVE_VIDEOS = ApiEndpoints.contentBaseUrl + "wonderpublish/getLiveVideos";

    /**
     * This block is built on apiBaseUrl, the copy of Mellevo.currentServerUrl, so these calls go
     * to whichever server that field named at class load.
     */
    private static final String API_API_GET_BANNER_DETAILS = apiBaseUrl + "api/getBannerdetails";
    private static final String API_API_BOOK_CD_VALIDATE = apiBaseUrl + "api/bookCdValidate";
    private final static String API_API_ADD_QUESTION = apiBaseUrl + "api/addQuestion";
    private final static String API_API_REMOVE_QUESTION = apiBaseUrl + "api/removeQuestion";
    private static final String API_API_ADD_LIVE_VIDEO_USER = apiBaseUrl + "api/addLiveVideoUser";
    private static final String API_API_REMOVE_LIVE_VIDEO_USER = apiBaseUrl + "api/removeLiveVideoUser";
    private static final String API_API_BLOCK_USER_COMMENTS = apiBaseUrl + "api/blockUserComments";
    private static final String API_API_GET_ALL_USER_COMMENTS = apiBaseUrl + "api/getAllUserComments";

    /**
     * This block is built on the security base and covers the OTP, logout, device, preference,
     * site and version calls.
     */
    private static final String SECURITY_API_GENERATE_UM_OTP = securityBaseUrl + "api/generateUmOTP";
    private static final String SECURITY_API_CHECK_UM_OTP = securityBaseUrl + "api/checkUmOTP";
    /**
     * Two library-removal URLs exist on the security base, log/removeBookFromLibrary and
     * api/removeBookFromLibrary; id 103 is registered with the log/ one.
     */
    private static final String SECURITY_LOG_REMOVE_BOOK_FROM_LIBRARY = securityBaseUrl + "log/removeBookFromLibrary";
    private static final String SECURITY_ADMIN_GET_SITE_MST = securityBaseUrl + "admin/getSiteMst";
    private static final String SECURITY_LOG_GET_LATEST_APP_VERSION = securityBaseUrl + "log/getLatestAppVersion";
    private static final String SECURITY_API_REMOVE_BOOK_FROM_LIBRARY = securityBaseUrl + "api/removeBookFromLibrary";
    private static final String SECURITY_API_GENERATE_OTP = securityBaseUrl + "api/generateOTP";
    private static final String SECURITY_CREATION_CALL_OTP = securityBaseUrl + "creation/callOTP";
    private static final String SECURITY_SECURITY_MOBILE_LOGOUT = securityBaseUrl + "security/mobileLogout";
    private static final String SECURITY_SECURITY_CHECK_NUMBER_OF_SIMULTANEOUS_USERS = securityBaseUrl + "security/checkNumberOfSimultaneousUsers";
    private static final String SECURITY_API_CHECK_OTP = securityBaseUrl + "api/checkOTP";
    private static final String SECURITY_API_INSERT_DEVICE_ID = securityBaseUrl + "api/insertDeviceId";
    private static final String SECURITY_CREATION_USER_EXISTS_CHECK = securityBaseUrl + "creation/userExistsCheck";
    private static final String SECURITY_API_GET_USER_PREFERENCES = securityBaseUrl + "api/getUserPreferences";
    private static final String SECURITY_API_UPDATE_USER_PREFERENCE = securityBaseUrl + "api/updateUserPreference";

    /**
     * The content base block backs the book id, single book, deep link, chapter detail, resource
     * and test series entries.
     */
    private static final String CONTENT_WONDERPUBLISH_GET_BOOK_AND_CHAPTER_ID = ApiEndpoints.contentBaseUrl + "wonderpublish/getBookAndChapterId";
    private static final String CONTENT_WONDERPUBLISH_GET_BOOK_ID = ApiEndpoints.contentBaseUrl + "wonderpublish/getBookId";
    /**
     * The _2 constant below holds the same text as this one. The table puts id 131 twice, first
     * with the _2 constant and later with this one; the later put replaces the earlier entry, and
     * since both texts are equal the resulting URL is the same either way.
     */
    private static final String CONTENT_LOG_GET_DETAILS_FOR_DEEP_LINK = ApiEndpoints.contentBaseUrl + "log/getDetailsForDeepLink";
    private static final String CONTENT_WONDERPUBLISH_GET_SINGLE_BOOK_DETAIL = ApiEndpoints.contentBaseUrl + "wonderpublish/getSingleBookDetail";
    private static final String CONTENT_LOG_GET_DETAILS_FOR_DEEP_LINK_2 = ApiEndpoints.contentBaseUrl + "log/getDetailsForDeepLink";
    private static final String CONTENT_FUNLEARN_COLLECT_CHAPTER_DETAILS = ApiEndpoints.contentBaseUrl + "funlearn/collectChapterDetails";
    private static final String CONTENT_API_COLLECT_CHAPTER_DETAILS = ApiEndpoints.contentBaseUrl + "api/collectChapterDetails";
    private static final String CONTENT_API_GET_USER_RESOURCES = ApiEndpoints.contentBaseUrl + "api/getUserResources";
    private static final String CONTENT_API_REMOVE_RESOURCE = ApiEndpoints.contentBaseUrl + "api/removeResource";
    private static final String CONTENT_API_GET_TEST_SERIES_DTL = ApiEndpoints.contentBaseUrl + "api/getTestSeriesDtl";

    /**
     * Both meta info constants hold the same text; ids 106 and 107 each use one of them.
     */
    private static final String META_INFO_METAINFO_GET_ALL_CHAPTERS_META_INFO = ApiEndpoints.metaInfoBaseUrl + "metainfo/getAllChaptersMetaInfo";
    private static final String META_INFO_METAINFO_GET_ALL_CHAPTERS_META_INFO_2 = ApiEndpoints.metaInfoBaseUrl + "metainfo/getAllChaptersMetaInfo";

    /**
     * Built on the main base. The insertDeviceId path here backs id 109, while id 108 uses the
     * same path on the security base.
     */
    private static final String MAIN_API_INSERT_DEVICE_ID = mainBaseUrl + "api/insertDeviceId";
    private static final String MAIN_LOG_LOGGED_OUT_FROM_DEVICE = mainBaseUrl + "log/loggedOutFromDevice";

    /**
     * Rank details come from two places: api/getRankDetails on the rank base for id 99, and
     * wonderpublish/getRankDetails on the content base for id 98.
     */
    private static final String RANK_API_GET_RANK_DETAILS = ApiEndpoints.rankBaseUrl + "api/getRankDetails";

    private static final String CONTENT_WONDERPUBLISH_GET_RANK_DETAILS = ApiEndpoints.contentBaseUrl + "wonderpublish/getRankDetails";
    /**
     * Both latest test series constants hold the same text; the table entry for id 102 is built
     * with this _2 one.
     */
    private static final String WONDERPUBLISH_WONDERPUBLISH_GET_LATEST_TEST_SERIES_2 = wonderpublishBaseUrl + "wonderpublish/getLatestTestSeries";
    private static final String RANK_API_ADD_QUIZ_ISSUE = rankBaseUrl + "api/addQuizIssue";
    private static final String WONDERPUBLISH_WONDERPUBLISH_GET_LATEST_TEST_SERIES = ApiEndpoints.wonderpublishBaseUrl + "wonderpublish/getLatestTestSeries";

    private static final String WONDERPUBLISH_LOG_GET_MAIN_AND_FEATURED_CATEGORIES = ApiEndpoints.wonderpublishBaseUrl + "log/getMainAndFeaturedCategories";
    private static final String WONDERPUBLISH_WONDERPUBLISH_GET_NEW_BOOKS_LIST = ApiEndpoints.wonderpublishBaseUrl + "wonderpublish/getNewBooksList";
    /**
     * These two on the ws library base back ids 141 and 140, the channel video list and the
     * independent resource details.
     */
    private static final String WS_LIBRARY_YOUTUBE_GET_LATEST_VIDEOS_FOR_CHANNEL = ApiEndpoints.wsLibraryBaseUrl + "youtube/getLatestVideosForChannel";
    private static final String WS_LIBRARY_WONDERPUBLISH_GET_INDEPENDENT_RESOURC_DETAILS = ApiEndpoints.wsLibraryBaseUrl + "wonderpublish/getindependentResourcDetails";

    // URL prefixes under the names their callers use; callers append "&fileName=..&id=.." or a path.
    public static final String BOOK_COVER_IMAGE = SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_BOOKS_PASSPORT;
    /**
     * All of these book image names hold the same text, so for example BOOK_COVER_URL followed by
     * "&fileName=cover.png&id=7" gives the security base plus
     * funlearn/showProfileImage?type=books&imgType=passport&fileName=cover.png&id=7.
     */
    public static final String BOOK_COVER_IMAGE_URL = SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_BOOKS_PASSPORT;
    public static final String BOOK_COVER_URL = SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_BOOKS_PASSPORT;
    public static final String bookCoverUrl = SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_BOOKS_PASSPORT;
    public static final String coverImageBaseUrl = SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_BOOKS_PASSPORT;
    public static final String coverImageUrl = SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_BOOKS_PASSPORT;
    public static final String imageBaseUrl = SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_BOOKS_PASSPORT;
    public static final String SCALED_IMAGE_URL = SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_BOOKS_PASSPORT;
    public static final String shareBaseUrl = SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_BOOKS_PASSPORT;
    /**
     * These four carry type=user instead of type=books and are otherwise joined the same way, with
     * '&' before each appended parameter.
     */
    public static final String imageUrlBase = SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_USER_PASSPORT;
    public static final String getImageUrlNew = SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_USER_PASSPORT;
    public static final String profileImageUrl = SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_USER_PASSPORT;
    public static final String userProfileImageUrl = SECURITY_FUNLEARN_SHOW_PROFILE_IMAGE_USER_PASSPORT;
    /**
     * downloadFileUrl has no query string yet. downloadEndpoint and sharedDownloadEndpoint end in
     * id= and take the id directly, from the api/ and funlearn/ download paths on the content
     * base.
     */
    public static final String downloadFileUrl = WONDERPUBLISH_GROUPS_DOWNLOAD_POST_FILE;
    public static final String downloadEndpoint = CONTENT_API_DOWNLOAD_ID_QUERY;
    public static final String sharedDownloadEndpoint = CONTENT_FUNLEARN_DOWNLOAD_ID_QUERY;
    /**
     * baseUrl and SECURITY_URL copy the base fields at class load; reassigning wsLibraryBaseUrl or
     * securityBaseUrl later leaves these two unchanged.
     */
    public static final String baseUrl = wsLibraryBaseUrl;
    public static final String SECURITY_URL = securityBaseUrl;

    /**
     * Instances are made only inside getInstance, which fills the table before handing one out.
     */
    private ApiEndpoints() {
    }

    /**
     * Returns the one shared instance, building it on first use with double-checked locking. Once
     * built, callers pass only the unsynchronized volatile read and never take the lock. Several
     * threads arriving together all block on the lock, and only the first to enter builds the
     * instance.
     */
    public static ApiEndpoints getInstance() {
        // Reads the volatile field once into a local, so the check and the return use the same
        // value even if another thread publishes in between.
        ApiEndpoints result = instance;
        if (result == null) {
            synchronized (instanceLock) {
                // Reads again under the lock, because another thread may have built and published
                // the instance while this one waited; without this second check the table would be
                // built twice.
                result = instance;
                if (result == null) {
                    result = new ApiEndpoints();
                    // The map is filled before the instance is published to the field, so no other
                    // thread sees it half built.
                    initEndpoints(result);
                    // Assigning the volatile field comes after initEndpoints, so the filled table
                    // is visible to any thread that later reads a non-null instance.
                    instance = result;
                }
            }
        }
        return result;
    }

    /**
     * Fills the instance's table with one put per id and then sets its defaults. Where an id is
     * put more than once, as with 92 and 131, the later put replaces the earlier entry.
     * getInstance runs this once, under the lock, before the instance is published.
     */
    private static Boolean initEndpoints(ApiEndpoints endpoints) {
        // Starts with capacity 0 and grows as entries are added.
        endpoints.endpointsById = new HashMap<Integer, ApiResult>(0);

        // Only this entry's second list holds the catalogue filter names level, syllabus, grade,
        // subject and categories; most other entries leave the second list empty.
        endpoints.endpointsById.put(GET_BOOKS_LIST,
                new ApiResult(GET_BOOKS_LIST, WONDERPUBLISH_WONDERPUBLISH_GET_BOOKS_LIST, new String[]{"siteId"}, new String[]{"level", "syllabus", "grade", "subject", "categories"}));

        endpoints.endpointsById.put(GET_BOOK_DETAILS,
                new ApiResult(GET_BOOK_DETAILS, WONDERPUBLISH_WONDERPUBLISH_GET_BOOK_DETAILS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(FUNLEARN_CHAPTER_DETAILS,
                new ApiResult(FUNLEARN_CHAPTER_DETAILS, CONTENT_FUNLEARN_CHAPTER_DETAILS, new String[]{"bookId", "mode", "siteId"}, new String[]{}));

        // The LOGIN entry lists username, password and siteId. Through buildQueryUrl these go into
        // the query string, URL-encoded, like every other parameter.
        endpoints.endpointsById.put(LOGIN,
                new ApiResult(LOGIN, WONDERPUBLISH_LOG_LOGIN, new String[]{"username", "password", "siteId"}, new String[]{}));

        // Entries with two empty lists, like this one and id 135, still build URLs normally; the
        // lists do not decide which parameters are written.
        endpoints.endpointsById.put(GET_BOOKS_LIST_FOR_USER,
                new ApiResult(GET_BOOKS_LIST_FOR_USER, SECURITY_API_GET_BOOKS_LIST_FOR_USER, new String[]{}, new String[]{}));

        // CHAPTER_DETAILS lists mode, topicId and siteId. With params holding topicId 12 and mode
        // chapter, buildQueryUrl writes the content base plus api/chapterDetails, then those two
        // pairs and siteId in the map's iteration order.
        endpoints.endpointsById.put(CHAPTER_DETAILS,
                new ApiResult(CHAPTER_DETAILS, CONTENT_API_CHAPTER_DETAILS, new String[]{"mode", "topicId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_CHAPTERS_LIST,
                new ApiResult(GET_CHAPTERS_LIST, CONTENT_API_GET_CHAPTERS_LIST, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(ENDPOINT_ID_138,
                new ApiResult(ENDPOINT_ID_138, API_API_BOOK_CD_VALIDATE, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_PURCHASED_CHAPTERS,
                new ApiResult(GET_PURCHASED_CHAPTERS, CONTENT_API_GET_PURCHASED_CHAPTERS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_CHAT_MESSAGES,
                new ApiResult(GET_CHAT_MESSAGES, API_API_GET_CHAT_MESSAGES, new String[]{"bookId", "siteId"}, new String[]{}));

        // Many of the entries that follow carry the same pair of names, bookId and siteId. The
        // pair is recorded per entry and is not used to filter or reorder the parameters the build
        // methods write.
        endpoints.endpointsById.put(ADD_QUESTION,
                new ApiResult(ADD_QUESTION, API_API_ADD_QUESTION, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(REMOVE_QUESTION,
                new ApiResult(REMOVE_QUESTION, API_API_REMOVE_QUESTION, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(ADD_LIVE_VIDEO_USER,
                new ApiResult(ADD_LIVE_VIDEO_USER, API_API_ADD_LIVE_VIDEO_USER, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(REMOVE_LIVE_VIDEO_USER,
                new ApiResult(REMOVE_LIVE_VIDEO_USER, API_API_REMOVE_LIVE_VIDEO_USER, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(BLOCK_USER_COMMENTS,
                new ApiResult(BLOCK_USER_COMMENTS, API_API_BLOCK_USER_COMMENTS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(UNBLOCK_USER_COMMENTS,
                new ApiResult(UNBLOCK_USER_COMMENTS, API_API_UNBLOCK_USER_COMMENTS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_ALL_USER_COMMENTS,
                new ApiResult(GET_ALL_USER_COMMENTS, API_API_GET_ALL_USER_COMMENTS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(REMOVE_BOOK_FROM_LIBRARY,
                new ApiResult(REMOVE_BOOK_FROM_LIBRARY, SECURITY_LOG_REMOVE_BOOK_FROM_LIBRARY, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GENERATE_UM_OTP,
                new ApiResult(GENERATE_UM_OTP, SECURITY_API_GENERATE_UM_OTP, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(CHECK_UM_OTP,
                new ApiResult(CHECK_UM_OTP, SECURITY_API_CHECK_UM_OTP, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(REMOVE_RESOURCE,
                new ApiResult(REMOVE_RESOURCE, CONTENT_API_REMOVE_RESOURCE, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(ADD_FREE_BOOK_TO_LIBRARY,
                new ApiResult(ADD_FREE_BOOK_TO_LIBRARY, SECURITY_API_ADD_FREE_BOOK_TO_LIBRARY, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(UPDATE_MIGRATE_USER_PASSWORD,
                new ApiResult(UPDATE_MIGRATE_USER_PASSWORD, SECURITY_API_UPDATE_MIGRATE_USER_PASSWORD, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_USER_ORDERS_LIST,
                new ApiResult(GET_USER_ORDERS_LIST, SECURITY_API_GET_USER_ORDERS_LIST, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_USER_RESOURCES,
                new ApiResult(GET_USER_RESOURCES, CONTENT_API_GET_USER_RESOURCES, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_POPULAR_BOOKS_LIST,
                new ApiResult(GET_POPULAR_BOOKS_LIST, WONDERPUBLISH_WONDERPUBLISH_GET_POPULAR_BOOKS_LIST, new String[]{"bookId", "siteId"}, new String[]{}));

        // Id 92 is put again further down with the same URL and lists; that later put replaces
        // this entry with an equal one.
        endpoints.endpointsById.put(GET_TEST_SERIES,
                new ApiResult(GET_TEST_SERIES, CONTENT_API_GET_TEST_SERIES, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_SINGLE_BOOK_DETAIL,
                new ApiResult(GET_SINGLE_BOOK_DETAIL, CONTENT_WONDERPUBLISH_GET_SINGLE_BOOK_DETAIL, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_TEST_SERIES_DTL,
                new ApiResult(GET_TEST_SERIES_DTL, CONTENT_API_GET_TEST_SERIES_DTL, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(ADD_QUIZ_ISSUE,
                new ApiResult(ADD_QUIZ_ISSUE, RANK_API_ADD_QUIZ_ISSUE, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_ALL_CHAPTERS_META_INFO,
                new ApiResult(GET_ALL_CHAPTERS_META_INFO, META_INFO_METAINFO_GET_ALL_CHAPTERS_META_INFO, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(UPDATE_CHAPTER_ACCESS,
                new ApiResult(UPDATE_CHAPTER_ACCESS, RANK_API_UPDATE_CHAPTER_ACCESS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(FUNLEARN_COLLECT_CHAPTER_DETAILS,
                new ApiResult(FUNLEARN_COLLECT_CHAPTER_DETAILS, CONTENT_FUNLEARN_COLLECT_CHAPTER_DETAILS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(COLLECT_CHAPTER_DETAILS,
                new ApiResult(COLLECT_CHAPTER_DETAILS, CONTENT_API_COLLECT_CHAPTER_DETAILS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_LAST_READ_BOOKS,
                new ApiResult(GET_LAST_READ_BOOKS, RANK_API_GET_LAST_READ_BOOKS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_LATEST_BOOKS_LIST,
                new ApiResult(GET_LATEST_BOOKS_LIST, WONDERPUBLISH_WONDERPUBLISH_GET_LATEST_BOOKS_LIST, new String[]{"bookId", "siteId"}, new String[]{}));

        // Id 131 is put again further down with the other deep-link constant; that later put
        // replaces this entry.
        endpoints.endpointsById.put(GET_DETAILS_FOR_DEEP_LINK,
                new ApiResult(GET_DETAILS_FOR_DEEP_LINK, CONTENT_LOG_GET_DETAILS_FOR_DEEP_LINK_2, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(ANNOTATE_SAVE,
                new ApiResult(ANNOTATE_SAVE, SECURITY_API_ANNOTATE_SAVE, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(ANNOTATE_UPDATE,
                new ApiResult(ANNOTATE_UPDATE, SECURITY_API_ANNOTATE_UPDATE, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(ADD_LINK,
                new ApiResult(ADD_LINK, CONTENT_API_ADDLINK, new String[]{"bookId", "siteId"}, new String[]{}));

        // The second list quizId, createtest, chaptersList appears on this entry and also on ids
        // 49, 62, 58 and 59.
        endpoints.endpointsById.put(WONDERPUBLISH_GET_CHAPTERS_LIST,
                new ApiResult(WONDERPUBLISH_GET_CHAPTERS_LIST, CONTENT_WONDERPUBLISH_GET_CHAPTERS_LIST, new String[]{"siteId"}, new String[]{"quizId", "createtest", "chaptersList"}));

        endpoints.endpointsById.put(ANNOTATE_DESTROY,
                new ApiResult(ANNOTATE_DESTROY, SECURITY_API_ANNOTATE_DESTROY, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_TEST_SERIES,
                new ApiResult(GET_TEST_SERIES, CONTENT_API_GET_TEST_SERIES, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GENERATE_OTP,
                new ApiResult(GENERATE_OTP, SECURITY_API_GENERATE_OTP, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(CALL_OTP,
                new ApiResult(CALL_OTP, SECURITY_CREATION_CALL_OTP, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(MOBILE_LOGOUT,
                new ApiResult(MOBILE_LOGOUT, SECURITY_SECURITY_MOBILE_LOGOUT, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(ENDPOINT_ID_94,
                new ApiResult(ENDPOINT_ID_94, SECURITY_SECURITY_CHECK_NUMBER_OF_SIMULTANEOUS_USERS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(CHECK_OTP,
                new ApiResult(CHECK_OTP, SECURITY_API_CHECK_OTP, new String[]{"bookId", "siteId"}, new String[]{}));

        // Same URL text as id 106 under a separate id, so both can be looked up independently.
        endpoints.endpointsById.put(GET_ALL_CHAPTERS_META_INFO_FOR_UPDATE,
                new ApiResult(GET_ALL_CHAPTERS_META_INFO_FOR_UPDATE, META_INFO_METAINFO_GET_ALL_CHAPTERS_META_INFO_2, new String[]{"bookId", "siteId"}, new String[]{}));

        // Ids 108 and 109 share a path but not a base; pick the id by the server the call must
        // reach.
        endpoints.endpointsById.put(INSERT_DEVICE_ID_PRIMARY,
                new ApiResult(INSERT_DEVICE_ID_PRIMARY, SECURITY_API_INSERT_DEVICE_ID, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_LATEST_NOTIFICATIONS,
                new ApiResult(GET_LATEST_NOTIFICATIONS, MAIN_API_GET_LATEST_NOTIFICATIONS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_LIVE_VIDEOS,
                new ApiResult(GET_LIVE_VIDEOS, CONTENT_WONDERPUBLISH_GET_LIVE_VIDEOS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(INSERT_DEVICE_ID_FALLBACK,
                new ApiResult(INSERT_DEVICE_ID_FALLBACK, MAIN_API_INSERT_DEVICE_ID, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(LOGGED_OUT_FROM_DEVICE,
                new ApiResult(LOGGED_OUT_FROM_DEVICE, MAIN_LOG_LOGGED_OUT_FROM_DEVICE, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_SITE_MST,
                new ApiResult(GET_SITE_MST, SECURITY_ADMIN_GET_SITE_MST, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_BOOK_AND_CHAPTER_ID,
                new ApiResult(GET_BOOK_AND_CHAPTER_ID, CONTENT_WONDERPUBLISH_GET_BOOK_AND_CHAPTER_ID, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_BOOK_ID,
                new ApiResult(GET_BOOK_ID, CONTENT_WONDERPUBLISH_GET_BOOK_ID, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_DETAILS_FOR_DEEP_LINK,
                new ApiResult(GET_DETAILS_FOR_DEEP_LINK, CONTENT_LOG_GET_DETAILS_FOR_DEEP_LINK, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(SEARCH_LIST,
                new ApiResult(SEARCH_LIST, WONDERPUBLISH_DISCOVER_SEARCH_LIST, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_PUBLISHED_PUBLISHERS_LIST,
                new ApiResult(GET_PUBLISHED_PUBLISHERS_LIST, WONDERPUBLISH_WSSHOP_GET_PUBLISHED_PUBLISHERS_LIST, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_RELATED_BOOKS,
                new ApiResult(GET_RELATED_BOOKS, WONDERPUBLISH_WSSHOP_GET_RELATED_BOOKS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(SEND_INQUIRY_EMAIL,
                new ApiResult(SEND_INQUIRY_EMAIL, WONDERPUBLISH_FUNLEARN_SEND_INQUIRY_EMAIL, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(DISCOVER_SEARCH,
                new ApiResult(DISCOVER_SEARCH, WONDERPUBLISH_DISCOVER_SEARCH, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_BANNER_DETAILS,
                new ApiResult(GET_BANNER_DETAILS, API_API_GET_BANNER_DETAILS, new String[]{"bookId", "siteId"}, new String[]{}));

        // Id 102 uses the _2 latest test series constant, whose text equals the other one.
        endpoints.endpointsById.put(GET_LATEST_TEST_SERIES,
                new ApiResult(GET_LATEST_TEST_SERIES, WONDERPUBLISH_WONDERPUBLISH_GET_LATEST_TEST_SERIES_2, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(SEARCH,
                new ApiResult(SEARCH, WONDERPUBLISH_API_SEARCH, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(ANNOTATE_SEARCH,
                new ApiResult(ANNOTATE_SEARCH, SECURITY_API_ANNOTATE_SEARCH, new String[]{"bookId", "siteId"}, new String[]{}));

        // Ids 44, 98 and 99 list chaptersList instead of bookId alongside siteId.
        endpoints.endpointsById.put(GET_TEST_QUIZ_TYPES,
                new ApiResult(GET_TEST_QUIZ_TYPES, CONTENT_API_GET_TEST_QUIZ_TYPES, new String[]{"chaptersList", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_RANK_DETAILS,
                new ApiResult(GET_RANK_DETAILS, RANK_API_GET_RANK_DETAILS, new String[]{"chaptersList", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(WONDERPUBLISH_GET_RANK_DETAILS,
                new ApiResult(WONDERPUBLISH_GET_RANK_DETAILS, CONTENT_WONDERPUBLISH_GET_RANK_DETAILS, new String[]{"chaptersList", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(UPDATE_USER_VIEW,
                new ApiResult(UPDATE_USER_VIEW, RANK_API_UPDATE_USER_VIEW, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(UPDATE_VIEW,
                new ApiResult(UPDATE_VIEW, RANK_LOG_UPDATE_VIEW, new String[]{"bookId", "siteId"}, new String[]{}));

        // The test option lists grow step by step: 45 adds resType to chaptersList and siteId, and
        // 46 adds difficultyLevel as well.
        endpoints.endpointsById.put(GET_TEST_DIFFICULTY_LEVELS,
                new ApiResult(GET_TEST_DIFFICULTY_LEVELS, CONTENT_API_GET_TEST_DIFFICULTY_LEVELS, new String[]{"resType", "chaptersList", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_TEST_NUMBER_OF_QUESTIONS,
                new ApiResult(GET_TEST_NUMBER_OF_QUESTIONS, CONTENT_API_GET_TEST_NUMBER_OF_QUESTIONS, new String[]{"resType", "chaptersList", "difficultyLevel", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_TEST_CHAPTERS,
                new ApiResult(GET_TEST_CHAPTERS, CONTENT_API_GET_TEST_CHAPTERS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_LATEST_APP_VERSION,
                new ApiResult(GET_LATEST_APP_VERSION, SECURITY_LOG_GET_LATEST_APP_VERSION, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_USER_BOOKS,
                new ApiResult(GET_USER_BOOKS, SECURITY_API_GET_USER_BOOKS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(QUIZ_QUESTION_ANSWERS,
                new ApiResult(QUIZ_QUESTION_ANSWERS, CONTENT_API_QUIZ_QUESTION_ANSWERS, new String[]{"siteId"}, new String[]{"quizId", "createtest", "chaptersList"}));

        endpoints.endpointsById.put(NEW_QUIZ_QA,
                new ApiResult(NEW_QUIZ_QA, CONTENT_FUNLEARN_NEW_QUIZ_QA, new String[]{"siteId"}, new String[]{"quizId", "createtest", "chaptersList"}));

        endpoints.endpointsById.put(DOWNLOAD_UPDATED_FILE,
                new ApiResult(DOWNLOAD_UPDATED_FILE, CONTENT_API_DOWNLOAD_UPDATED_FILE, new String[]{"id", "siteId"}, new String[]{}));

        // The URL here is a bare path with no base, so the string that buildQueryUrl returns for
        // id 51 begins with funlearn/getMP3.
        endpoints.endpointsById.put(GET_MP3,
                new ApiResult(GET_MP3, "funlearn/getMP3", new String[]{"id", "siteId"}, new String[]{}));

        // ADD_USER lists five names: username, password, name, mobile and siteId.
        endpoints.endpointsById.put(ADD_USER,
                new ApiResult(ADD_USER, SECURITY_CREATION_ADD_USER, new String[]{"username", "password", "name", "mobile", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(FORGOTTEN_PASSWORD,
                new ApiResult(FORGOTTEN_PASSWORD, SECURITY_CREATION_FORGOTTEN_PASSWORD, new String[]{"username", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(CHECK_USER_NAME_EXISTS,
                new ApiResult(CHECK_USER_NAME_EXISTS, SECURITY_CREATION_CHECK_USER_NAME_EXISTS, new String[]{"username", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_BOOK_CATEGORIES,
                new ApiResult(GET_BOOK_CATEGORIES, WONDERPUBLISH_WONDERPUBLISH_GET_BOOK_CATEGORIES, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_INSTITUTE_FOR_USER,
                new ApiResult(GET_INSTITUTE_FOR_USER, WS_LIBRARY_EBOUQUET_GET_INSTITUTE_FOR_USER, new String[]{"siteId"}, new String[]{}));

        // Ids 58 and 59 carry the quiz names in their second list even though they point to
        // purchase URLs; the build methods write whatever params holds regardless.
        endpoints.endpointsById.put(ENDPOINT_ID_58,
                new ApiResult(ENDPOINT_ID_58, WONDERPUBLISH_API_APP_PURCHASE, new String[]{"siteId"}, new String[]{"quizId", "createtest", "chaptersList"}));

        endpoints.endpointsById.put(ENDPOINT_ID_59,
                new ApiResult(ENDPOINT_ID_59, SECURITY_API_BOOK_PURCHASED, new String[]{"siteId"}, new String[]{"quizId", "createtest", "chaptersList"}));

        // The second list here spells quizid in lower case. Name matching in buildQueryUrl uses
        // List.contains, which is case-sensitive, so a parameter named quizId would not count as
        // listed.
        endpoints.endpointsById.put(GET_QUIZ_SCORE_ANALYTICS,
                new ApiResult(GET_QUIZ_SCORE_ANALYTICS, RANK_API_GET_QUIZ_SCORE_ANALYTICS, new String[]{"siteId"}, new String[]{"quizid"}));

        // Id 60's URL is a relative path, so the result of buildEndpointUrl for it starts with
        // wonderpublish/bookCdValidate?siteId=.
        endpoints.endpointsById.put(ENDPOINT_ID_60,
                new ApiResult(ENDPOINT_ID_60, "wonderpublish/bookCdValidate", new String[]{"siteId", "bookCd"}, new String[]{}));

        endpoints.endpointsById.put(USER_DETAILS,
                new ApiResult(USER_DETAILS, SECURITY_API_USER_DETAILS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(UPDATE_USER_PASSWORD,
                new ApiResult(UPDATE_USER_PASSWORD, SECURITY_API_UPDATE_USER_PASSWORD, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_ASSIGNMENTS_FOR_STUDENTS,
                new ApiResult(GET_ASSIGNMENTS_FOR_STUDENTS, SECURITY_API_GET_ASSIGNMENTS_FOR_STUDENTS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_SHARED_QUIZ_QUESTION_ANSWERS,
                new ApiResult(GET_SHARED_QUIZ_QUESTION_ANSWERS, CONTENT_FUNLEARN_GET_SHARED_QUIZ_QUESTION_ANSWERS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(UPDATE_USER_PROFILE,
                new ApiResult(UPDATE_USER_PROFILE, SECURITY_API_UPDATE_USER_PROFILE, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_FLASH_CARDS,
                new ApiResult(GET_FLASH_CARDS, CONTENT_API_GET_FLASH_CARDS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(FUNLEARN_GET_FLASH_CARDS,
                new ApiResult(FUNLEARN_GET_FLASH_CARDS, CONTENT_FUNLEARN_GET_FLASH_CARDS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(ADD_KEY_VALUES,
                new ApiResult(ADD_KEY_VALUES, CONTENT_API_ADD_KEY_VALUES, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_FLASH_CARD_AS_MCQ_QUESTIONS,
                new ApiResult(GET_FLASH_CARD_AS_MCQ_QUESTIONS, CONTENT_API_GET_FLASH_CARD_AS_MCQ_QUESTIONS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(KEY_VALUE_RECORDER,
                new ApiResult(KEY_VALUE_RECORDER, CONTENT_API_KEY_VALUE_RECORDER, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_USER_ANALYTICS_FOR_STUDY_SETS,
                new ApiResult(GET_USER_ANALYTICS_FOR_STUDY_SETS, CONTENT_API_GET_USER_ANALYTICS_FOR_STUDY_SETS, new String[]{"bookId", "siteId"}, new String[]{}));

        // Ids 126 to 130 list mobile and siteId.
        endpoints.endpointsById.put(USER_EXISTS_CHECK,
                new ApiResult(USER_EXISTS_CHECK, SECURITY_CREATION_USER_EXISTS_CHECK, new String[]{"mobile", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_MAIN_AND_FEATURED_CATEGORIES,
                new ApiResult(GET_MAIN_AND_FEATURED_CATEGORIES, WONDERPUBLISH_LOG_GET_MAIN_AND_FEATURED_CATEGORIES, new String[]{"mobile", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_USER_PREFERENCES,
                new ApiResult(GET_USER_PREFERENCES, SECURITY_API_GET_USER_PREFERENCES, new String[]{"mobile", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(UPDATE_USER_PREFERENCE,
                new ApiResult(UPDATE_USER_PREFERENCE, SECURITY_API_UPDATE_USER_PREFERENCE, new String[]{"mobile", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_NEW_BOOKS_LIST,
                new ApiResult(GET_NEW_BOOKS_LIST, WONDERPUBLISH_WONDERPUBLISH_GET_NEW_BOOKS_LIST, new String[]{"mobile", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_INDEPENDENT_RESOURCE_DETAILS,
                new ApiResult(GET_INDEPENDENT_RESOURCE_DETAILS, WS_LIBRARY_WONDERPUBLISH_GET_INDEPENDENT_RESOURC_DETAILS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_LATEST_VIDEOS_FOR_CHANNEL,
                new ApiResult(GET_LATEST_VIDEOS_FOR_CHANNEL, WS_LIBRARY_YOUTUBE_GET_LATEST_VIDEOS_FOR_CHANNEL, new String[]{"siteId"}, new String[]{}));

        // Id 135 lists no names at all; buildQueryUrl still appends siteId whenever a parameter
        // map is passed.
        endpoints.endpointsById.put(GET_INTRO_VIDEOS,
                new ApiResult(GET_INTRO_VIDEOS, SECURITY_LOG_GET_INTRO_VIDEOS, new String[]{}, new String[]{}));

        // This entry lists link and id but not siteId; the build methods add siteId anyway.
        endpoints.endpointsById.put(GET_ENCODED_PDF,
                new ApiResult(GET_ENCODED_PDF, WONDERPUBLISH_FUNLEARN_GET_ENCODED_PDF, new String[]{"link", "id"}, new String[]{}));

        // Ids 144 and 145 list the same identifier names counter, machineIdentifier,
        // processIdentifier and timestamp plus siteId; 144 also lists tags.
        endpoints.endpointsById.put(EDIT_QUESTION,
                new ApiResult(EDIT_QUESTION, WONDERPUBLISH_API_EDIT_QUESTIN, new String[]{"counter", "machineIdentifier", "processIdentifier", "tags", "timestamp", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_QUESTION_BY_ID,
                new ApiResult(GET_QUESTION_BY_ID, WONDERPUBLISH_API_GET_QUESTION_BY_ID, new String[]{"counter", "machineIdentifier", "processIdentifier", "timestamp", "siteId"}, new String[]{}));

        // The to-do entry lists taskName, taskDate, fromTime, toTime and priority, with no siteId;
        // the builders add siteId to any map passed in regardless.
        endpoints.endpointsById.put(ADD_TO_DO_TASK,
                new ApiResult(ADD_TO_DO_TASK, SECURITY_API_ADD_TO_DO_TASK, new String[]{"taskName", "taskDate", "fromTime", "toTime", "priority"}, new String[]{}));

        endpoints.endpointsById.put(GET_ANNOTATIONS_FOR_FULL_BOOK,
                new ApiResult(GET_ANNOTATIONS_FOR_FULL_BOOK, WONDERPUBLISH_API_GET_ANNOTATIONS_FOR_FULL_BOOK, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(WONDERPUBLISH_UPDATE_USER_VIEW,
                new ApiResult(WONDERPUBLISH_UPDATE_USER_VIEW, WONDERPUBLISH_API_UPDATE_USER_VIEW, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(UPDATE_USER_DURATION_LOG,
                new ApiResult(UPDATE_USER_DURATION_LOG, WONDERPUBLISH_USERMANAGEMENT_UPDATE_USER_DURATION_LOG, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(UPDATE_NO_OF_TREES,
                new ApiResult(UPDATE_NO_OF_TREES, WONDERPUBLISH_USERMANAGEMENT_UPDATE_NO_OF_TREES, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(WS_LIBRARY_GET_INSTITUTES_FOR_USER,
                new ApiResult(WS_LIBRARY_GET_INSTITUTES_FOR_USER, WS_LIBRARY_WS_LIBRARY_GET_INSTITUTES_FOR_USER, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_USER_TIME_LOG,
                new ApiResult(GET_USER_TIME_LOG, WS_LIBRARY_USERMANAGEMENT_GET_USER_TIME_LOG, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_PAGINATED_INSTITUTE_BOOKS,
                new ApiResult(GET_PAGINATED_INSTITUTE_BOOKS, WS_LIBRARY_WS_LIBRARY_GET_PAGINATED_INSTITUTE_BOOKS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_PAGINATED_INSTITUTE_BOOKS_NEW,
                new ApiResult(GET_PAGINATED_INSTITUTE_BOOKS_NEW, WS_LIBRARY_WS_LIBRARY_GET_PAGINATED_INSTITUTE_BOOKS_NEW, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(ADD_BOOK_TO_USER_BY_USER,
                new ApiResult(ADD_BOOK_TO_USER_BY_USER, WS_LIBRARY_WS_LIBRARY_ADD_BOOK_TO_USER_BY_USER, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(ADD_INSTITUTE_BOOK_TO_USER_QUEUE,
                new ApiResult(ADD_INSTITUTE_BOOK_TO_USER_QUEUE, WS_LIBRARY_WS_LIBRARY_ADD_INSTITUTE_BOOK_TO_USER_QUEUE, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_BOOKS_IN_QUEUE_FOR_USER,
                new ApiResult(GET_BOOKS_IN_QUEUE_FOR_USER, WS_LIBRARY_WS_LIBRARY_GET_BOOKS_IN_QUEUE_FOR_USER, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(REMOVE_BOOK_FROM_USER_QUEUE,
                new ApiResult(REMOVE_BOOK_FROM_USER_QUEUE, WS_LIBRARY_WS_LIBRARY_REMOVE_BOOK_FROM_USER_QUEUE, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(RETURN_BOOK_FROM_USER,
                new ApiResult(RETURN_BOOK_FROM_USER, WS_LIBRARY_WS_LIBRARY_RETURN_BOOK_FROM_USER, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_USERS_BOOKS,
                new ApiResult(GET_USERS_BOOKS, WS_LIBRARY_WS_LIBRARY_GET_USERS_BOOKS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(ENDPOINT_ID_158,
                new ApiResult(ENDPOINT_ID_158, WS_LIBRARY_WS_LIBRARY_CHECK_BOOK_QUEUE_VALIDITY, new String[]{"siteId"}, new String[]{}));

        // Among the ws library path entries, id 159 is on the security base and lists bookId
        // besides siteId.
        endpoints.endpointsById.put(UPDATE_APP_BOOK_VIEWS,
                new ApiResult(UPDATE_APP_BOOK_VIEWS, SECURITY_WS_LIBRARY_UPDATE_APP_BOOK_VIEWS, new String[]{"bookId", "siteId"}, new String[]{}));

        endpoints.endpointsById.put(ENDPOINT_ID_160,
                new ApiResult(ENDPOINT_ID_160, SECURITY_WS_LIBRARY_BOOK_ACCESS_FOR_USER_BOOKS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_TO_DO_LIST,
                new ApiResult(GET_TO_DO_LIST, WS_LIBRARY_API_GET_TO_DO_LIST, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(ENDPOINT_ID_165,
                new ApiResult(ENDPOINT_ID_165, WS_LIBRARY_API_EBOOK_DTL_FOR_APP, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_BOOK_DISCOUNT,
                new ApiResult(GET_BOOK_DISCOUNT, WS_LIBRARY_ADMIN_GET_BOOK_DISCOUNT, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(CHECK_MANUAL_COUPON,
                new ApiResult(CHECK_MANUAL_COUPON, WS_LIBRARY_ADMIN_CHECK_MANUAL_COUPON, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_INSTITUTES_FOR_USER,
                new ApiResult(GET_INSTITUTES_FOR_USER, SECURITY_API_GET_INSTITUTES_FOR_USER, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(ADD_FEEDBACK,
                new ApiResult(ADD_FEEDBACK, SECURITY_API_ADD_FEEDBACK, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(WONDERPUBLISH_GET_BANNER_DETAILS,
                new ApiResult(WONDERPUBLISH_GET_BANNER_DETAILS, SECURITY_WONDERPUBLISH_GET_BANNER_DETAILS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_USERS_CART_DETAILS,
                new ApiResult(GET_USERS_CART_DETAILS, WONDERPUBLISH_WSSHOP_GET_USERS_CART_DETAILS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(ENDPOINT_ID_214,
                new ApiResult(ENDPOINT_ID_214, WONDERPUBLISH_WSSHOP_DELETE_BOOK_FROM_CART, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(ADD_BOOK_TO_CART,
                new ApiResult(ADD_BOOK_TO_CART, WONDERPUBLISH_WSSHOP_ADD_BOOK_TO_CART, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(ENDPOINT_ID_216,
                new ApiResult(ENDPOINT_ID_216, WONDERPUBLISH_WSSHOP_ADD_CART_BOOKS_TO_BUY, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_USERS_CART_COUNT,
                new ApiResult(GET_USERS_CART_COUNT, WONDERPUBLISH_WSSHOP_GET_USERS_CART_COUNT, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(ENDPOINT_ID_206,
                new ApiResult(ENDPOINT_ID_206, WS_LIBRARY_WS_LIBRARY_CHECK_INSTITUTE_ACCESS_CODE, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_INFORMATION_LIST,
                new ApiResult(GET_INFORMATION_LIST, WONDERPUBLISH_ADMIN_GET_INFORMATION_LIST, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_INFORMATION_DETAILS,
                new ApiResult(GET_INFORMATION_DETAILS, WONDERPUBLISH_ADMIN_GET_INFORMATION_DETAILS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GROUP_CREATE,
                new ApiResult(GROUP_CREATE, WONDERPUBLISH_GROUPS_GROUP_CREATE, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(UPDATE_GROUP_DESCRIPTION,
                new ApiResult(UPDATE_GROUP_DESCRIPTION, WONDERPUBLISH_GROUPS_UPDATE_GROUP_DESCRIPTION, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_MY_GROUPS_LIST,
                new ApiResult(GET_MY_GROUPS_LIST, WONDERPUBLISH_GROUPS_GET_MY_GROUPS_LIST, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_GROUPS_LIST,
                new ApiResult(GET_GROUPS_LIST, WONDERPUBLISH_GROUPS_GET_GROUPS_LIST, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(JOIN_GROUP,
                new ApiResult(JOIN_GROUP, WONDERPUBLISH_GROUPS_JOIN_GROUP, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_USER_REQUEST_STATUS,
                new ApiResult(GET_USER_REQUEST_STATUS, WONDERPUBLISH_GROUPS_GET_USER_REQUEST_STATUS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(FETCH_GROUP_PENDING_REQUESTS,
                new ApiResult(FETCH_GROUP_PENDING_REQUESTS, WONDERPUBLISH_GROUPS_FETCH_GROUP_PENDING_REQUESTS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(ACCEPT_JOIN_REQUEST,
                new ApiResult(ACCEPT_JOIN_REQUEST, WONDERPUBLISH_GROUPS_ACCEPT_JOIN_REQUEST, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(DELETE_JOIN_REQUEST,
                new ApiResult(DELETE_JOIN_REQUEST, WONDERPUBLISH_GROUPS_DELETE_JOIN_REQUEST, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(VIEW_GROUP_USERS,
                new ApiResult(VIEW_GROUP_USERS, WONDERPUBLISH_GROUPS_VIEW_GROUP_USERS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(REPORT_GROUP_AS_SPAM,
                new ApiResult(REPORT_GROUP_AS_SPAM, WONDERPUBLISH_GROUPS_REPORT_GROUP_AS_SPAM, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(APPROVE_ALL_GROUP_REQUEST,
                new ApiResult(APPROVE_ALL_GROUP_REQUEST, WONDERPUBLISH_GROUPS_APPROVE_ALL_GROUP_REQUEST, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(REJECT_ALL_GROUP_REQUEST,
                new ApiResult(REJECT_ALL_GROUP_REQUEST, WONDERPUBLISH_GROUPS_REJECT_ALL_GROUP_REQUEST, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_GROUP_DETAILS_BY_ID,
                new ApiResult(GET_GROUP_DETAILS_BY_ID, WONDERPUBLISH_GROUPS_GET_GROUP_DETAILS_BY_ID, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(DELETE_USER_FROM_GROUP,
                new ApiResult(DELETE_USER_FROM_GROUP, WONDERPUBLISH_GROUPS_DELETE_USER_FROM_GROUP, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(IGNORE_REPORTED_GROUP_POST,
                new ApiResult(IGNORE_REPORTED_GROUP_POST, WONDERPUBLISH_GROUPS_IGNORE_REPORTED_GROUP_POST, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(MAKE_USER_AS_GROUP_ADMIN,
                new ApiResult(MAKE_USER_AS_GROUP_ADMIN, WONDERPUBLISH_GROUPS_MAKE_USER_AS_GROUP_ADMIN, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(REMOVE_USER_AS_GROUP_ADMIN,
                new ApiResult(REMOVE_USER_AS_GROUP_ADMIN, WONDERPUBLISH_GROUPS_REMOVE_USER_AS_GROUP_ADMIN, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(REPORT_GROUP_USER,
                new ApiResult(REPORT_GROUP_USER, WONDERPUBLISH_GROUPS_REPORT_GROUP_USER, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_GROUP_REPORTED_USER,
                new ApiResult(GET_GROUP_REPORTED_USER, WONDERPUBLISH_GROUPS_GET_GROUP_REPORTED_USER, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(REPORT_POST_AS_SPAM,
                new ApiResult(REPORT_POST_AS_SPAM, ApiEndpoints.WONDERPUBLISH_GROUPS_REPORT_POST_AS_SPAM, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(DELETE_POST_FROM_GROUP,
                new ApiResult(DELETE_POST_FROM_GROUP, WONDERPUBLISH_GROUPS_DELETE_POST_FROM_GROUP, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(LIKE_POST_OF_GROUP,
                new ApiResult(LIKE_POST_OF_GROUP, WONDERPUBLISH_GROUPS_LIKE_POST_OF_GROUP, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(DISLIKE_POST_OF_GROUP,
                new ApiResult(DISLIKE_POST_OF_GROUP, WONDERPUBLISH_GROUPS_DISLIKE_POST_OF_GROUP, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(COMMENT_POST_OF_GROUP,
                new ApiResult(COMMENT_POST_OF_GROUP, WONDERPUBLISH_GROUPS_COMMENT_POST_OF_GROUP, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(REPLY_FOR_COMMENT_OF_GROUP,
                new ApiResult(REPLY_FOR_COMMENT_OF_GROUP, WONDERPUBLISH_GROUPS_REPLY_FOR_COMMENT_OF_GROUP, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_GROUP_POSTS_DETAILS,
                new ApiResult(GET_GROUP_POSTS_DETAILS, WONDERPUBLISH_GROUPS_GET_GROUP_POSTS_DETAILS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(CREATE_POST_DESCRIPTION_FOR_GROUP,
                new ApiResult(CREATE_POST_DESCRIPTION_FOR_GROUP, WONDERPUBLISH_GROUPS_CREATE_POST_DESCRIPTION_FOR_GROUP, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_GROUP_REPORTED_POSTS,
                new ApiResult(GET_GROUP_REPORTED_POSTS, ApiEndpoints.WONDERPUBLISH_GROUPS_GET_GROUP_REPORTED_POSTS, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(USER_EXIT_GROUP,
                new ApiResult(USER_EXIT_GROUP, WONDERPUBLISH_GROUPS_USER_EXIT_GROUP, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_COMMENT_LIST_FOR_POST,
                new ApiResult(GET_COMMENT_LIST_FOR_POST, WONDERPUBLISH_GROUPS_GET_COMMENT_LIST_FOR_POST, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(DOWNLOAD_POST_FILE,
                new ApiResult(DOWNLOAD_POST_FILE, WONDERPUBLISH_GROUPS_DOWNLOAD_POST_FILE, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(CHECK_NOTIFICATION,
                new ApiResult(CHECK_NOTIFICATION, WONDERPUBLISH_GROUPS_CHECK_NOTIFICATION, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_GROUP_IDS_USER,
                new ApiResult(GET_GROUP_IDS_USER, WONDERPUBLISH_GROUPS_GET_GROUP_IDS_USER, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_YOUTUBE_LINK,
                new ApiResult(GET_YOUTUBE_LINK, MAIN_YOUTUBE_GET_YOUTUBE_LINK, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(UPDATE_YOUTUBE_LINK,
                new ApiResult(UPDATE_YOUTUBE_LINK, MAIN_YOUTUBE_UPDATE_YOUTUBE_LINK, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_DAILY_TEST_TYPES_FOR_SITE,
                new ApiResult(GET_DAILY_TEST_TYPES_FOR_SITE, MAIN_PREPJOY_GET_DAILY_TEST_TYPES_FOR_SITE, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_DAILY_TEST_LIST_FOR_SITE,
                new ApiResult(GET_DAILY_TEST_LIST_FOR_SITE, MAIN_PREPJOY_GET_DAILY_TEST_LIST_FOR_SITE, new String[]{"siteId"}, new String[]{}));

        endpoints.endpointsById.put(GET_DAILY_TESTS_LATEST_AND_START_DATES,
                new ApiResult(GET_DAILY_TESTS_LATEST_AND_START_DATES, MAIN_PREPJOY_GET_DAILY_TESTS_LATEST_AND_START_DATES, new String[]{"siteId"}, new String[]{}));

        // GET_DAILY_TESTS_ALT has the same value, so lookups with either constant find this entry.
        endpoints.endpointsById.put(GET_DAILY_TESTS,
                new ApiResult(GET_DAILY_TESTS, MAIN_PREPJOY_GET_DAILY_TESTS, new String[]{"siteId"}, new String[]{}));


        // Stores the single default pair, mode set to chapter, on the instance after the table is
        // complete.
        endpoints.defaultParams = new HashMap<String, String>(0);
        endpoints.defaultParams.put("mode", "chapter");

        // Always returns true once every put has run.
        return true;
    }

    /**
     * Builds a URL from the entry's name followed by ?siteId= and the session token from Mellevo.
     * It takes no other parameters.
     */
    public String buildEndpointUrl(final Integer endpointId) {
        // Instances come only from getInstance, which fills the table before returning one, so the
        // table is already set by the time this runs.
        if (endpointsById == null) {
            getInstance();
        }
        // An id with no entry, such as ENDPOINT_ID_36, makes get return null and getName throw a
        // NullPointerException. For LOGIN the result is the wonderpublish base plus
        // log/login?siteId= and the token, appended as is, without the encoding buildQueryUrl
        // applies.
        return endpointsById.get(endpointId).getName() + "?siteId=" + Mellevo.getInstance().getSessionToken();
    }

    /**
     * Builds a URL from the entry's name and every pair in params, with the session token from
     * Mellevo written as siteId. Values are URL-encoded as UTF-8; keys are appended as given. With
     * null params the result is the bare entry name.
     */
    public String buildQueryUrl(final Integer endpointId, HashMap<String, String> params) {
        if (endpointsById == null) {
            getInstance();
        }
        // An id with no entry makes this null, and the next line then throws a
        // NullPointerException.
        final ApiResult result = endpointsById.get(endpointId);
        final String name = result.getName();
        final List<String> values = Arrays.asList(result.getValues());
        final List<String> keys = Arrays.asList(result.getKeys());
        // keysMap starts with every listed name set to false and flips a name to true when params
        // holds it.
        final HashMap<String, Boolean> keysMap = new HashMap<String, Boolean>(values.size());
        for (final String key : keys) {
            keysMap.put(key, false);
        }

        final StringBuilder queryBuilder = new StringBuilder();
        // The entry name comes first; for the two bare-path entries, 51 and 60, it has no base, so
        // the result is relative.
        queryBuilder.append(name);

        // When params is null no query is added, not even siteId, and the method returns the name
        // alone.
        if (params != null) {

            // keySet is a live view of the caller's map, so the siteId added on the next line is
            // included when the loop runs. The put happens before iteration starts, so it does not
            // disturb the loop.
            final Set<String> keySet = params.keySet();

            // This writes into the caller's map: after the call it holds siteId, replacing any
            // value the caller had set. An empty map still yields a URL ending in ?siteId= and the
            // encoded token.
            params.put("siteId", Mellevo.getInstance().getSessionToken());

            // The first pair gets '?' and every later pair '&', which suits names that carry no
            // query string of their own.
            String sep = "?";
            // HashMap iteration order depends on hashes and capacity, not insertion order, so the
            // order of pairs in the query is not fixed and callers should not rely on it.
            for (final String key : keySet) {
                // Listing only marks a name in keysMap; unlisted keys are written to the query all
                // the same.
                if (keys.contains(key)) {
                    keysMap.put(key, true);
                }
                try {
                    // A null value is written as the literal text null. URLEncoder turns spaces
                    // into '+' and escapes reserved characters, so a b&c becomes a+b%26c and
                    // cannot break the query.
                    queryBuilder
                            .append(sep)
                            .append(key)
                            .append("=")
                            .append(URLEncoder.encode((params.get(key) != null ? params.get(key) : "null"), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run.
                    Log.e("EbookLibrary", "UnsupportedEncodingException", e);
                }
                // Set after the first pair so that all later pairs are joined with '&'.
                sep = "&";
            }
        }
        // Returns the built URL; for example, with params holding only topicId 12, CHAPTER_DETAILS
        // gives the content base, api/chapterDetails, then ?topicId=12&siteId= and the token, or
        // the same two pairs in the other order.
        return queryBuilder.toString();
    }

    /**
     * Same parameter handling as buildQueryUrl, but the URL always starts from a fixed absolute
     * address for a traffic shouldContinue call instead of the entry's name. Params is changed in
     * the same way, and null params give the fixed address alone.
     */
    public String buildShouldContinueUrl(final Integer endpointId, HashMap<String, String> params) {
        if (endpointsById == null) {
            getInstance();
        }
        // The entry is still looked up, so an id with no entry throws a NullPointerException here
        // even though its name is not used in the result.
        final ApiResult result = endpointsById.get(endpointId);
        final List<String> values = Arrays.asList(result.getValues());
        final List<String> keys = Arrays.asList(result.getKeys());
        final HashMap<String, Boolean> keysMap = new HashMap<String, Boolean>(values.size());
        for (final String key : keys) {
            keysMap.put(key, false);
        }

        final StringBuilder queryBuilder = new StringBuilder();
        // The fixed address replaces the entry name, so the same parameters produce the same URL
        // whatever valid id is passed.
        queryBuilder.append("https://control.ebook-platform.example/traffic/shouldContinue");

        if (params != null) {

            final Set<String> keySet = params.keySet();

            // As in buildQueryUrl, this adds or overwrites siteId in the caller's map before the
            // loop reads the live key set.
            params.put("siteId", Mellevo.getInstance().getSessionToken());

            String sep = "?";
            for (final String key : keySet) {
                if (keys.contains(key)) {
                    keysMap.put(key, true);
                }
                try {
                    queryBuilder
                            .append(sep)
                            .append(key)
                            .append("=")
                            .append(URLEncoder.encode(params.get(key) == null ? "null" : params.get(key), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e("EbookLibrary", "UnsupportedEncodingException", e);
                }
                sep = "&";
            }
        }
        // Returns the fixed address followed by the pairs in the map's iteration order, each value
        // UTF-8 encoded.
        return queryBuilder.toString();
    }

}
