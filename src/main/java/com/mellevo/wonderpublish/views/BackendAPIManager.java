package com.mellevo.wonderpublish.views;

import android.util.Log;

import com.android.wslibrary.Mellevo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class BackendAPIManager {
    protected static final String TAG = BackendAPIManager.class.getSimpleName();

    /**
     * Holds fallback values for required keys, filled in during table setup. Only "mode" ->
     * "chapter" is set.
     */
    private HashMap<String, String> requiredCpmpsDefaults;

    public static final String SERVICE = Mellevo.serverUrl;
    public static final String URL_BOOKLIST_GEN = SERVICE + "wonderpublish/getBooksList";
    public static final String URL_BOOK_DETAILS_GEN = SERVICE+"wonderpublish/getBookDetails";
    public static final String URL_CHAPTER_DETAILS_GEN = SERVICE+"funlearn/chapterDetails";
    public static final String URL_LOGIN_API = SERVICE+"api/login";
    public static final String URL_BOOKLIST_USER_API = SERVICE+"api/getBooksListForUser";
    public static final String URL_CHAPTER_DETAILS_API = SERVICE+"api/chapterDetails";
    public static final String URL_CHAPTER_LIST_API = SERVICE+"api/getChaptersList";
    public static final String URL_PURCHASED_CHAPTERS_API = SERVICE+"api/getPurchasedChapters";
    public static final String URL_ADD_FREE_BOOK_API = SERVICE+"api/addFreeBookToLibrary";
    public static final String URL_PURCHASE_HISTORY = SERVICE+"api/getUserOrdersList";
    public static final String URL_CREATE_ANNOTATION = SERVICE+"api/annotateSave";
    public static final String URL_UPDATE_ANNOTATION = SERVICE+"api/annotateUpdate";
    public static final String URL_DELETE_ANNOTATION = SERVICE+"api/annotateDestroy";
    public static final String URL_GET_SEARCH_SUGGESTIONS = SERVICE+"discover/searchList";
    public static final String URL_GET_SEARCH_RESULT = SERVICE+"discover/search";
    public static final String URL_GET_LOGGED_IN_SEARCH_RESULT = SERVICE+"api/search";
    public static final String URL_GET_NOTES_ANNOTATIONS = SERVICE+"api/annotateSearch";
    public static final String URL_ADD_RESOURCES = SERVICE+"api/addlink";
    public static final String URL_TESTGEN_QUIZTYPES_API = SERVICE+"api/getTestQuizTypes";
    public static final String URL_TESTGEN_QUIZLEVEL_API = SERVICE+"api/getTestDifficultyLevels";
    public static final String URL_TESTGEN_NUMQS_API = SERVICE+"api/getTestNumberOfQuestions";
    public static final String URL_TESTGEN_MULTICHAP_API = SERVICE+"api/getTestChapters";
    public static final String URL_TESTGEN_BOOKS_USER_API = SERVICE+"api/getUserBooks";
    public static final String URL_TESTGEN_CREATE_API = SERVICE+"api/quizQuestionAnswers";
    public static final String URL_TESTGEN_CREATE_PREVIEW_API = SERVICE+"funlearn/quizQuestionAnswers";
    public static final String URL_ANALYTICS_API = SERVICE+"api/getQuizScoreAnalytics";
    public static final String URL_DOWNLOAD_OBJECT_API = SERVICE+"api/download";
    public static final String URL_DOWNLOAD_MEDIA_API = SERVICE+"funlearn/getMP3";
    public static final String URL_REGISTRATION_API = SERVICE+"creation/addUser";
    public static final String URL_FORGOTTEN_PASSWORD_API = SERVICE+"creation/forgottenPassword";
    /**
     * This holds the same endpoint as URL_CHECKING_USERNAME_API. It is not registered in the
     * service table.
     */
    public static final String URL_CATRGORIED_API = SERVICE+"creation/checkUserNameExists";
    public static final String URL_CHECKING_USERNAME_API = SERVICE+"creation/checkUserNameExists";
    /**
     * This URL already carries a query string, and no service ID in the table uses it. Any extra
     * parameters must be joined to it with "&".
     */
    public static final String URL_SELECTED_BOOK_IMAGE_API = SERVICE+"funlearn/showProfileImage?type=books&imgType=passport";
    public static final String URL_BOOK_CATEGORIES_API = SERVICE+"wonderpublish/getBookCategories";
    public static final String URL_SUBMIT_PAYMENT_API = SERVICE+"api/appPurchase";
    public static final String URL_SUBMIT_PAYMENT_CHECK_API = SERVICE+"api/bookPurchased";
    public static final String URL_PROMO_CODE_CHECK = SERVICE+"wonderpublish/bookCdValidate";
    public static final String URL_CHANGE_PASSWORD = SERVICE+"api/updateUserPassword";
    public static final String URL_UPDATE_USER_PROFILE = SERVICE+"api/updateUserProfile";
    public static final String URL_GET_USER_PROFILE_DETAILS = SERVICE+"api/userDetails";
    /**
     * This ends in "resId=", so the resource ID is appended directly as a string rather than
     * passed through getServiceURL.
     */
    public static final String URL_GET_HTML_FOR_EPUB = SERVICE+"api/getHtmls?resId=";
    public static final String URL_GET_HTML_FOR_EPUB2 = SERVICE+"funlearn/getHtmls?resId=";

    public static final String GRADE = "grade";
    public static final String LEVEL = "level";
    public static final String SUBJECT = "subject";
    public static final String SYLLABUS = "syllabus";
    private static final String SITEID = "siteId";
    public static final String CATEGORIES = "categories";
    public static final String USER_NAME = "name";
    public static final String USER_EMAILID = "username";
    public static final String USER_PASSWORD = "password";
    public static final String MOBILE = "mobile";
    public static final String BOOK_CD = "bookCd";

    /**
     * The service IDs are boxed Integer keys into serviceAccessTable. Compare them with equals,
     * not ==, because == only matches values inside the Integer cache.
     */
    public static final Integer SERVICE_MARKER_LOW = 36;
    public static final Integer SERVICE_BOOKLIST = SERVICE_MARKER_LOW+1;
    public static final Integer SERVICE_BOOK_DETAILS = SERVICE_BOOKLIST+1;
    public static final Integer SERVICE_CHAPTER_DETAILS = SERVICE_BOOK_DETAILS+1;
    public static final Integer SERVICE_LOGIN = SERVICE_CHAPTER_DETAILS+1;
    public static final Integer SERVICE_GET_BOOKLIST = SERVICE_LOGIN+1;
    public static final Integer SERVICE_GET_CHAPTER_DETAILS = SERVICE_GET_BOOKLIST+1;

    public static final Integer SERVICE_GET_CHAPTER_LIST = SERVICE_GET_CHAPTER_DETAILS+1;

    public static final Integer SERVICE_TESTGEN_QUIZ_TYPES = SERVICE_GET_CHAPTER_LIST+1;
    public static final Integer SERVICE_TESTGEN_QUIZ_LEVELS = SERVICE_TESTGEN_QUIZ_TYPES+1;
    public static final Integer SERVICE_TESTGEN_NUM_QUESTIONS = SERVICE_TESTGEN_QUIZ_LEVELS+1;
    public static final Integer SERVICE_TESTGEN_GET_CHAPS = SERVICE_TESTGEN_NUM_QUESTIONS+1;
    public static final Integer SERVICE_TESTGEN_GET_BOOKS = SERVICE_TESTGEN_GET_CHAPS+1;
    public static final Integer SERVICE_CREATE_QUIZ = SERVICE_TESTGEN_GET_BOOKS+1;

    public static final Integer SERVICE_DOWNLOAD_OBJECT = SERVICE_CREATE_QUIZ+1;
    public static final Integer SERVICE_DOWNLOAD_MEDIA = SERVICE_DOWNLOAD_OBJECT+1;
    public static final Integer SERVICE_REGISTRATION = SERVICE_DOWNLOAD_MEDIA+1;
    public static final Integer SERVICE_FORGOTTEN_PASSWORD = SERVICE_REGISTRATION+1;
    public static final Integer SERVICE_CHECKING_USERNAME_EXISTS = SERVICE_FORGOTTEN_PASSWORD+1;
    public static final Integer SERVICE_SELECTED_BOOK_IMAGE = SERVICE_CHECKING_USERNAME_EXISTS+1;
    public static final Integer SERVICE_BOOK_CATEGORIES = SERVICE_SELECTED_BOOK_IMAGE+1;
    public static final Integer SERVICE_USER_ANALYTICS = SERVICE_BOOK_CATEGORIES+1;

    /**
     * The markers bound the ID range for this group: SERVICE_MARKER_LOW is 36, the IDs count up
     * from 37 (SERVICE_BOOKLIST) to 57 (SERVICE_USER_ANALYTICS), and SERVICE_MARKER_HIGH is 57+18
     * = 75.
     */
    public static final Integer SERVICE_MARKER_HIGH = SERVICE_USER_ANALYTICS+18;

    /**
     * This chain continues on from SERVICE_USER_ANALYTICS (57), so SERVICE_SUBMIT_PAYMENT is 58.
     * Each ID depends on the one before it, so inserting or reordering a line here shifts every
     * later value.
     */
    public static final Integer SERVICE_SUBMIT_PAYMENT = SERVICE_USER_ANALYTICS+1;
    public static final Integer SERVICE_SUBMIT_PAYMENT_CHECK = SERVICE_SUBMIT_PAYMENT+1;
    public static final Integer SERVICE_SUBMIT_PROMO_CODE = SERVICE_SUBMIT_PAYMENT_CHECK+1;

    /**
     * The +2 skips one value: promo code is 60 and the quiz preview is 62, so 61 is not used. The
     * chain then runs on to SERVICE_ADD_RESOURCE, which comes to 76.
     */
    public static final Integer SERVICE_CREATE_QUIZ_PREVIEW = SERVICE_SUBMIT_PROMO_CODE+2;
    public static final Integer SERVICE_GET_USER_PROFILE_DETAILS = SERVICE_CREATE_QUIZ_PREVIEW+1;
    public static final Integer SERVICE_CHANGE_PASSWORD = SERVICE_GET_USER_PROFILE_DETAILS+1;
    public static final Integer SERVICE_UPDATE_USER_PROFILE = SERVICE_CHANGE_PASSWORD+1;
    public static final Integer SERVICE_GET_PURCHASED_CHAPTERS = SERVICE_UPDATE_USER_PROFILE+1;
    public static final Integer SERVICE_ADD_FREE_BOOK = SERVICE_GET_PURCHASED_CHAPTERS+1;
    public static final Integer SERVICE_GET_PURCHASE_HISTORY = SERVICE_ADD_FREE_BOOK+1;
    public static final Integer SERVICE_GET_NOTES_ANNOTATION = SERVICE_GET_PURCHASE_HISTORY+1;
    public static final Integer SERVICE_CREATE_ANNOTATION = SERVICE_GET_NOTES_ANNOTATION+1;
    public static final Integer SERVICE_UPDATE_ANNOTATION = SERVICE_CREATE_ANNOTATION+1;
    public static final Integer SERVICE_DELETE_ANNOTATION = SERVICE_UPDATE_ANNOTATION+1;
    public static final Integer SERVICE_SEARCH_SUGGESTION = SERVICE_DELETE_ANNOTATION+1;
    public static final Integer SERVICE_SEARCH_RESULT = SERVICE_SEARCH_SUGGESTION+1;
    public static final Integer SERVICE_LOGGED_IN_SEARCH_RESULT = SERVICE_SEARCH_RESULT+1;
    public static final Integer SERVICE_ADD_RESOURCE = SERVICE_LOGGED_IN_SEARCH_RESULT+1;

    /**
     * These download URLs are mutable statics that end in "id=" or "resId=". The caller appends
     * the ID itself, and the ID is not encoded on the way.
     */
    public static String epubDownloadURL = SERVICE + "api/downloadUpdatedFile?id=";
    public static String htmlTextDownloadURL = SERVICE+"api/getHtmls?resId=";
    public static String publicEpubDownloadURL = SERVICE + "funlearn/downloadUpdatedFile?id=";
    public static String publicHtmlTextDownloadURL = SERVICE + "funlearn/getHtmls?resId=";
    public static String MellevoURL = SERVICE + "funlearn/downloadFile?id=";
    public static String MellevoURL2 = SERVICE + "api/download?id=";
    public static String MellevoURL3 = SERVICE + "funlearn/downloadUpdatedFile?id=";
    public static String MellevoURL4 = SERVICE + "api/downloadUpdatedFile?id=";

    /**
     * Keyed by the SERVICE_* IDs. It is written only during setup, so after getInstance returns it
     * is only read.
     */
    private HashMap<Integer, ServiceAccessPort> serviceAccessTable;

    private static BackendAPIManager apiManager = null;

    private BackendAPIManager() {
    }

    /**
     * Lazy singleton. The service table is filled in on the first call, before the instance is
     * returned, so every caller sees a table that is already populated. The check and the
     * assignment are not synchronized.
     */
    public static BackendAPIManager getInstance() {
        if (apiManager == null) {
            apiManager = new BackendAPIManager();

            // Setup the Service table - they contain the URL BASE, required and optional params
            setupServiceAccessTable(apiManager);
        }

        return (apiManager);
    }

    /**
     * Fills serviceAccessTable with one record per service ID and creates the defaults map. It
     * always returns TRUE, and the caller ignores the result.
     */
    private static Boolean setupServiceAccessTable(BackendAPIManager apiManager) {
        Integer serviceId;

        // This is the main hash-table for the service access structures. Keys into this are
        // well defined ID constants, and the values are structures that contain the various
        // parts to a service access URL.
        apiManager.serviceAccessTable = new HashMap(0);

        // This service is to obtain the booklist
        String [] bookListRequiredParms = {
                SITEID
        };
        // Optional keys are listed for reference only. getServiceURL appends whatever customParms
        // holds, so leaving an optional key out simply omits it from the URL.
        String [] bookListOptionalParms = {
                LEVEL, SYLLABUS, GRADE, SUBJECT, CATEGORIES
        };
        // Each ServiceAccessPort bundles one service ID, the base URL and its required and
        // optional query keys. Every block below follows this same pattern, so a new service needs
        // an ID constant, a URL constant, both arrays and a put into the table; leaving out the
        // put makes getServiceURL fail for that ID.
        ServiceAccessPort booklistAccess = new ServiceAccessPort(
                SERVICE_BOOKLIST,// Service ID
                URL_BOOKLIST_GEN,// URL complete before the arguments are appended as the query string
                bookListRequiredParms, bookListOptionalParms); // Required and optional parameters to the query string
        // The key passed to put must match the ID given to the ServiceAccessPort, or lookups will
        // return a record for a different service. The assignment to serviceId only keeps the most
        // recent key and nothing reads it afterwards.
        apiManager.serviceAccessTable.put(serviceId = SERVICE_BOOKLIST, booklistAccess); // Setup the table search key, and the structure associated

        // This service is to request the details of a specific book given an ID
        String [] bookDetailsRequiredParms = {
                SITEID
        };
        // An empty array means the service takes no optional keys. It is still passed as a real
        // array rather than null, because getServiceURL turns it into a list.
        String [] bookDetailsOptionalParms = new String[0];
        ServiceAccessPort bookdetailsAccess = new ServiceAccessPort(
                SERVICE_BOOK_DETAILS,// Service ID
                URL_BOOK_DETAILS_GEN,// URL complete before the arguments are appended as the query string
                bookDetailsRequiredParms, bookDetailsOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_BOOK_DETAILS, bookdetailsAccess); // Setup the table search key, and the structure associated

        // This service is to obtain chapter details of a selected book
        String [] chapterDetailsRequiredParms = {
                "bookId", "mode", SITEID
        };
        String [] chapterDetailsOptionalParms = new String[0];
        ServiceAccessPort chapterdetailsAccess = new ServiceAccessPort(
                SERVICE_CHAPTER_DETAILS,// Service ID
                URL_CHAPTER_DETAILS_GEN,// URL complete before the arguments are appended as the query string
                chapterDetailsRequiredParms, chapterDetailsOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_CHAPTER_DETAILS, chapterdetailsAccess); // Setup the table search key, and the structure associated

        // This service is to authenticate the user login
        String [] loginRequiredParms = {
                USER_EMAILID, USER_PASSWORD, SITEID
        };
        String [] loginOptionalParms = new String[0];
        ServiceAccessPort loginAccess = new ServiceAccessPort(
                SERVICE_LOGIN,// Service ID
                URL_LOGIN_API,// URL complete before the arguments are appended as the query string
                loginRequiredParms, loginOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_LOGIN, loginAccess); // Setup the table search key, and the structure associated

        // This service is to get the booklist for authenticated user
        String [] getBookListRequiredParms = new String[0];
        String [] getBookListOptionalParms = new String[0];
        ServiceAccessPort getBookListAccess = new ServiceAccessPort(
                SERVICE_GET_BOOKLIST,// Service ID
                URL_BOOKLIST_USER_API,// URL complete before the arguments are appended as the query string
                getBookListRequiredParms, getBookListOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_GET_BOOKLIST, getBookListAccess); // Setup the table search key, and the structure associated

        // This service is to get the chapter details for authenticated user
        String [] getChapterDetailsRequiredParms = {
                "mode", "topicId", SITEID
        };
        String [] getChapterDetailsOptionalParms = new String[0];
        ServiceAccessPort getChapterDetailsAccess = new ServiceAccessPort(
                SERVICE_GET_CHAPTER_DETAILS,// Service ID
                URL_CHAPTER_DETAILS_API,// URL complete before the arguments are appended as the query string
                getChapterDetailsRequiredParms, getChapterDetailsOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_GET_CHAPTER_DETAILS, getChapterDetailsAccess); // Setup the table search key, and the structure associated

        // This service is to get the chapter list for authenticated user
        String [] getChapterListRequiredParms = {
                "bookId",SITEID
        };
        String [] getChapterListOptionalParms = new String[0];
        ServiceAccessPort getChapterListAccess = new ServiceAccessPort(
                SERVICE_GET_CHAPTER_LIST,// Service ID
                URL_CHAPTER_LIST_API,// URL complete before the arguments are appended as the query string
                getChapterListRequiredParms, getChapterListOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_GET_CHAPTER_LIST, getChapterListAccess); // Setup the table search key, and the structure associated

        // This service is get the purchased chapters for the book
        String [] purchasedChaptersRequiredParms = {
                "bookId",SITEID
        };
        String [] purchasedChaptersOptionalParms = new String[0];
        ServiceAccessPort purchasedChaptersAccess = new ServiceAccessPort(
                SERVICE_GET_PURCHASED_CHAPTERS,// Service ID
                URL_PURCHASED_CHAPTERS_API,// URL complete before the arguments are appended as the query string
                purchasedChaptersRequiredParms, purchasedChaptersOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_GET_PURCHASED_CHAPTERS, purchasedChaptersAccess); // Setup the table search key, and the structure associated

        // This service is add the free book to the library of user
        String [] addFreeBookRequiredParms = {
                "bookId",SITEID
        };
        String [] addFreeBookOptionalParms = new String[0];
        ServiceAccessPort addFreeBookAccess = new ServiceAccessPort(
                SERVICE_ADD_FREE_BOOK,// Service ID
                URL_ADD_FREE_BOOK_API,// URL complete before the arguments are appended as the query string
                addFreeBookRequiredParms, addFreeBookOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_ADD_FREE_BOOK, addFreeBookAccess); // Setup the table search key, and the structure associated

        // This service is to get the purchase history of the user
        String [] getPurchaseHistoryRequiredParms = {
                "bookId",SITEID
        };
        String [] getPurchaseHistoryOptionalParms = new String[0];
        ServiceAccessPort getPurchaseHistoryAccess = new ServiceAccessPort(
                SERVICE_GET_PURCHASE_HISTORY,// Service ID
                URL_PURCHASE_HISTORY,// URL complete before the arguments are appended as the query string
                getPurchaseHistoryRequiredParms, getPurchaseHistoryOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_GET_PURCHASE_HISTORY, getPurchaseHistoryAccess); // Setup the table search key, and the structure associated

        // This service is add the notes and annotations against any page
        String [] createAnnotationRequiredParms = {
                "bookId",SITEID
        };
        String [] createAnnotationOptionalParms = new String[0];
        ServiceAccessPort createAnnotationAccess = new ServiceAccessPort(
                SERVICE_CREATE_ANNOTATION,// Service ID
                URL_CREATE_ANNOTATION,// URL complete before the arguments are appended as the query string
                createAnnotationRequiredParms, createAnnotationOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_CREATE_ANNOTATION, createAnnotationAccess); // Setup the table search key, and the structure associated

        // This service is update the notes and annotations against any page
        String [] updateAnnotationRequiredParms = {
                "bookId",SITEID
        };
        String [] updateAnnotationOptionalParms = new String[0];
        ServiceAccessPort updateAnnotationAccess = new ServiceAccessPort(
                SERVICE_UPDATE_ANNOTATION,// Service ID
                URL_UPDATE_ANNOTATION,// URL complete before the arguments are appended as the query string
                updateAnnotationRequiredParms, updateAnnotationOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_UPDATE_ANNOTATION, updateAnnotationAccess); // Setup the table search key, and the structure associated

        // This service is delete notes/annotation
        String [] deleteAnnotationRequiredParms = {
                "bookId",SITEID
        };
        String [] deleteAnnotationOptionalParms = new String[0];
        ServiceAccessPort deleteAnnotationAccess = new ServiceAccessPort(
                SERVICE_DELETE_ANNOTATION,// Service ID
                URL_DELETE_ANNOTATION,// URL complete before the arguments are appended as the query string
                deleteAnnotationRequiredParms, deleteAnnotationOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_DELETE_ANNOTATION, deleteAnnotationAccess); // Setup the table search key, and the structure associated

        // This service is to get search suggestion
        String [] searchSuggestionRequiredParms = {
                "bookId",SITEID
        };
        String [] searchSuggestionOptionalParms = new String[0];
        ServiceAccessPort searchSuggestionAccess = new ServiceAccessPort(
                SERVICE_SEARCH_SUGGESTION,// Service ID
                URL_GET_SEARCH_SUGGESTIONS,// URL complete before the arguments are appended as the query string
                searchSuggestionRequiredParms, searchSuggestionOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_SEARCH_SUGGESTION, searchSuggestionAccess); // Setup the table search key, and the structure associated

        // This service is to get search result
        String [] searchResultRequiredParms = {
                "bookId",SITEID
        };
        String [] searchResultOptionalParms = new String[0];
        ServiceAccessPort searchResultAccess = new ServiceAccessPort(
                SERVICE_SEARCH_RESULT,// Service ID
                URL_GET_SEARCH_RESULT,// URL complete before the arguments are appended as the query string
                searchResultRequiredParms, searchResultOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_SEARCH_RESULT, searchResultAccess); // Setup the table search key, and the structure associated

        // This service is to get search result for loggedIn mode
        String [] loggedInSearchRequiredParms = {
                "bookId",SITEID
        };
        String [] loggedInSearchOptionalParms = new String[0];
        ServiceAccessPort loggedInSearchAccess = new ServiceAccessPort(
                SERVICE_LOGGED_IN_SEARCH_RESULT,// Service ID
                URL_GET_LOGGED_IN_SEARCH_RESULT,// URL complete before the arguments are appended as the query string
                loggedInSearchRequiredParms, loggedInSearchOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_LOGGED_IN_SEARCH_RESULT, loggedInSearchAccess); // Setup the table search key, and the structure associated

        // This service is to get notes & annotations for the book
        String [] getNotesRequiredParms = {
                "bookId",SITEID
        };
        String [] getNotesOptionalParms = new String[0];
        ServiceAccessPort getNotesAccess = new ServiceAccessPort(
                SERVICE_GET_NOTES_ANNOTATION,// Service ID
                URL_GET_NOTES_ANNOTATIONS,// URL complete before the arguments are appended as the query string
                getNotesRequiredParms, getNotesOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_GET_NOTES_ANNOTATION, getNotesAccess); // Setup the table search key, and the structure associated

        // This service is to add external resources to book
        String [] addResourceRequiredParms = {
                "bookId",SITEID
        };
        String [] addResourceOptionalParms = new String[0];
        ServiceAccessPort addResourceAccess = new ServiceAccessPort(
                SERVICE_ADD_RESOURCE,// Service ID
                URL_ADD_RESOURCES,// URL complete before the arguments are appended as the query string
                addResourceRequiredParms, addResourceOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_ADD_RESOURCE, addResourceAccess); // Setup the table search key, and the structure associated

        // This service is to get the quiz types
        String [] quizTypesRequiredParms = {
                "chaptersList", SITEID
        };
        String [] quizTypesOptionalParms = new String[0];
        ServiceAccessPort quizTypesAccess = new ServiceAccessPort(
                SERVICE_TESTGEN_QUIZ_TYPES,// Service ID
                URL_TESTGEN_QUIZTYPES_API,// URL complete before the arguments are appended as the query string
                quizTypesRequiredParms, quizTypesOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_TESTGEN_QUIZ_TYPES, quizTypesAccess); // Setup the table search key, and the structure associated

        // This service is to get the quiz level
        String [] quizLevelsRequiredParms = {
                "resType", "chaptersList", SITEID
        };
        String [] quizLevelsOptionalParms = new String[0];
        ServiceAccessPort quizLevelsAccess = new ServiceAccessPort(
                SERVICE_TESTGEN_QUIZ_LEVELS,// Service ID
                URL_TESTGEN_QUIZLEVEL_API,// URL complete before the arguments are appended as the query string
                quizLevelsRequiredParms, quizLevelsOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_TESTGEN_QUIZ_LEVELS, quizLevelsAccess); // Setup the table search key, and the structure associated

        // This service is to get the number of questions
        String [] numQuestionsRequiredParms = {
                "resType", "chaptersList", "difficultyLevel", SITEID
        };
        String [] numQuestionsOptionalParms = new String[0];
        ServiceAccessPort numQuestionsAccess = new ServiceAccessPort(
                SERVICE_TESTGEN_NUM_QUESTIONS,// Service ID
                URL_TESTGEN_NUMQS_API,// URL complete before the arguments are appended as the query string
                numQuestionsRequiredParms, numQuestionsOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_TESTGEN_NUM_QUESTIONS, numQuestionsAccess); // Setup the table search key, and the structure associated

        // This service is to get the test chapters for book
        String [] getTestChaptersRequiredParms = {
                "bookId", SITEID
        };
        String [] getTestChaptersOptionalParms = new String[0];
        ServiceAccessPort getTestChaptersAccess = new ServiceAccessPort(
                SERVICE_TESTGEN_GET_CHAPS,// Service ID
                URL_TESTGEN_MULTICHAP_API,// URL complete before the arguments are appended as the query string
                getTestChaptersRequiredParms, getTestChaptersOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_TESTGEN_GET_CHAPS, getTestChaptersAccess); // Setup the table search key, and the structure associated

        // This service is to get the books for user
        String [] getUserBooksRequiredParms = {
                SITEID
        };
        String [] getUserBooksOptionalParms = new String[0];
        ServiceAccessPort getUserBooksAccess = new ServiceAccessPort(
                SERVICE_TESTGEN_GET_BOOKS,// Service ID
                URL_TESTGEN_BOOKS_USER_API,// URL complete before the arguments are appended as the query string
                getUserBooksRequiredParms, getUserBooksOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_TESTGEN_GET_BOOKS, getUserBooksAccess); // Setup the table search key, and the structure associated

        // This service is to create the quiz
        String [] createQuizRequiredParms = {
                SITEID
        };
        String [] createQuizOptionalParms = {
                "quizId", "createtest", "chaptersList"
        };
        ServiceAccessPort createQuizAccess = new ServiceAccessPort(
                SERVICE_CREATE_QUIZ,// Service ID
                URL_TESTGEN_CREATE_API,// URL complete before the arguments are appended as the query string
                createQuizRequiredParms, createQuizOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_CREATE_QUIZ, createQuizAccess); // Setup the table search key, and the structure associated

        // This service is to create the quiz preview
        String [] createQuizPreviewRequiredParms = {
                SITEID
        };
        String [] createQuizPreviewOptionalParms = {
                "quizId", "createtest", "chaptersList"
        };
        ServiceAccessPort createQuizPreviewAccess = new ServiceAccessPort(
                SERVICE_CREATE_QUIZ_PREVIEW,// Service ID
                URL_TESTGEN_CREATE_PREVIEW_API,// URL complete before the arguments are appended as the query string
                createQuizPreviewRequiredParms, createQuizPreviewOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_CREATE_QUIZ_PREVIEW, createQuizPreviewAccess); // Setup the table search key, and the structure associated

        // This service is to download an object for any chapter
        String [] downloadObjectRequiredParms = {
                "id", SITEID
        };
        String [] downloadObjectOptionalParms = new String[0];
        ServiceAccessPort downloadObjectAccess = new ServiceAccessPort(
                SERVICE_DOWNLOAD_OBJECT,// Service ID
                URL_DOWNLOAD_OBJECT_API,// URL complete before the arguments are appended as the query string
                downloadObjectRequiredParms, downloadObjectOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_DOWNLOAD_OBJECT, downloadObjectAccess); // Setup the table search key, and the structure associated

        // This service is to download the MP3
        String [] downloadMediaRequiredParms = {
                "id", SITEID
        };
        String [] downloadMediaOptionalParms = new String[0];
        ServiceAccessPort downloadMediaAccess = new ServiceAccessPort(
                SERVICE_DOWNLOAD_MEDIA,// Service ID
                URL_DOWNLOAD_MEDIA_API,// URL complete before the arguments are appended as the query string
                downloadMediaRequiredParms, downloadMediaOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_DOWNLOAD_MEDIA, downloadMediaAccess); // Setup the table search key, and the structure associated

        // This service is to register the user
        String [] registrationRequiredParms = {
                USER_EMAILID, USER_PASSWORD, USER_NAME, MOBILE, SITEID
        };
        String [] registrationOptionalParms = new String[0];
        ServiceAccessPort registrationAccess = new ServiceAccessPort(
                SERVICE_REGISTRATION,// Service ID
                URL_REGISTRATION_API,// URL complete before the arguments are appended as the query string
                registrationRequiredParms, registrationOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_REGISTRATION, registrationAccess); // Setup the table search key, and the structure associated

        // This service is for a forgotten password
        String [] frgtPasswordRequiredParms = {
                USER_EMAILID, SITEID
        };
        String [] frgtPasswordOptionalParms = new String[0];
        ServiceAccessPort frgtPasswordAccess = new ServiceAccessPort(
                SERVICE_FORGOTTEN_PASSWORD,// Service ID
                URL_FORGOTTEN_PASSWORD_API,// URL complete before the arguments are appended as the query string
                frgtPasswordRequiredParms, frgtPasswordOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_FORGOTTEN_PASSWORD, frgtPasswordAccess); // Setup the table search key, and the structure associated

        // This service is to check the username exists
        String [] checkUsernameRequiredParms = {
                USER_EMAILID, SITEID
        };
        String [] checkUsernameOptionalParms = new String[0];
        ServiceAccessPort checkUsernameAccess = new ServiceAccessPort(
                SERVICE_CHECKING_USERNAME_EXISTS,// Service ID
                URL_CHECKING_USERNAME_API,// URL complete before the arguments are appended as the query string
                checkUsernameRequiredParms, checkUsernameOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_CHECKING_USERNAME_EXISTS, checkUsernameAccess); // Setup the table search key, and the structure associated

        // This service is to get the book categories
        String [] bookCategoriesRequiredParms = {
                SITEID
        };
        String [] bookCategoriesOptionalParms = new String[0];
        ServiceAccessPort bookCategoriesAccess = new ServiceAccessPort(
                SERVICE_BOOK_CATEGORIES,// Service ID
                URL_BOOK_CATEGORIES_API,// URL complete before the arguments are appended as the query string
                bookCategoriesRequiredParms, bookCategoriesOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_BOOK_CATEGORIES, bookCategoriesAccess); // Setup the table search key, and the structure associated

        // This service is to submit the payment
        String [] submitPaymentRequiredParms = {
                SITEID
        };
        // The payment services share the quiz creation optional keys. Because the optional list is
        // never checked against customParms, these entries do not change the URL that gets built.
        String [] submitPaymentOptionalParms = {
                "quizId", "createtest", "chaptersList"
        };
        ServiceAccessPort submitPaymentAccess = new ServiceAccessPort(
                SERVICE_SUBMIT_PAYMENT,// Service ID
                URL_SUBMIT_PAYMENT_API,// URL complete before the arguments are appended as the query string
                submitPaymentRequiredParms, submitPaymentOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_SUBMIT_PAYMENT, submitPaymentAccess); // Setup the table search key, and the structure associated

        // This service is to submit the payment check
        String [] submitPaymentCheckRequiredParms = {
                SITEID
        };
        String [] submitPaymentCheckOptionalParms = {
                "quizId", "createtest", "chaptersList"
        };
        ServiceAccessPort submitPaymentCheckAccess = new ServiceAccessPort(
                SERVICE_SUBMIT_PAYMENT_CHECK,// Service ID
                URL_SUBMIT_PAYMENT_CHECK_API,// URL complete before the arguments are appended as the query string
                submitPaymentCheckRequiredParms, submitPaymentCheckOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_SUBMIT_PAYMENT_CHECK, submitPaymentCheckAccess); // Setup the table search key, and the structure associated

        // This service is to get the quiz score analytics
        String [] userAnalyticsRequiredParms = {
                SITEID
        };
        // The key here is the lowercase "quizid", while the quiz services use "quizId". Query keys
        // are case-sensitive, so callers must use the exact spelling the server expects.
        String [] userAnalyticsOptionalParms = {
                "quizid"
        };
        ServiceAccessPort userAnalyticsAccess = new ServiceAccessPort(
                SERVICE_USER_ANALYTICS,// Service ID
                URL_ANALYTICS_API,// URL complete before the arguments are appended as the query string
                userAnalyticsRequiredParms, userAnalyticsOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_USER_ANALYTICS, userAnalyticsAccess); // Setup the table search key, and the structure associated

        // This service is to check the coupon validity
        String [] submitPromoCodeRequiredParms = {
                SITEID, BOOK_CD
        };
        String [] submitPromoCodeOptionalParms = new String[0];
        ServiceAccessPort submitPromoCodeAccess = new ServiceAccessPort(
                SERVICE_SUBMIT_PROMO_CODE,// Service ID
                URL_PROMO_CODE_CHECK,// URL complete before the arguments are appended as the query string
                submitPromoCodeRequiredParms, submitPromoCodeOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId = SERVICE_SUBMIT_PROMO_CODE, submitPromoCodeAccess); // Setup the table search key, and the structure associated

        // This service is to get the profile details of the user
        String [] getUserProfileRequiredParms = {
                SITEID
        };
        String [] getUserProfileOptionalParms = new String[0];
        ServiceAccessPort getUserProfileAccess = new ServiceAccessPort(
                SERVICE_GET_USER_PROFILE_DETAILS,// Service ID
                URL_GET_USER_PROFILE_DETAILS,// URL complete before the arguments are appended as the query string
                getUserProfileRequiredParms, getUserProfileOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId =  SERVICE_GET_USER_PROFILE_DETAILS, getUserProfileAccess); // Setup the table search key, and the structure associated

        // This service is to change the user password
        String [] changePasswordRequiredParms = {
                SITEID
        };
        String [] changePasswordOptionalParms = new String[0];
        ServiceAccessPort changePasswordAccess = new ServiceAccessPort(
                SERVICE_CHANGE_PASSWORD,// Service ID
                URL_CHANGE_PASSWORD,// URL complete before the arguments are appended as the query string
                changePasswordRequiredParms, changePasswordOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId =  SERVICE_CHANGE_PASSWORD, changePasswordAccess); // Setup the table search key, and the structure associated

        // This service is to update the profile associated with the user
        String [] updateProfileRequiredParms = {
                SITEID
        };
        String [] updateProfileOptionalParms = new String[0];
        ServiceAccessPort updateProfileAccess = new ServiceAccessPort(
                SERVICE_UPDATE_USER_PROFILE,// Service ID
                URL_UPDATE_USER_PROFILE,// URL complete before the arguments are appended as the query string
                updateProfileRequiredParms, updateProfileOptionalParms); // Required and optional parameters to the query string
        apiManager.serviceAccessTable.put(serviceId =  SERVICE_UPDATE_USER_PROFILE, updateProfileAccess); // Setup the table search key, and the structure associated

        // Setup the defaults of required CPMPs for a given service.
        HashMap defaults = apiManager.requiredCpmpsDefaults = new HashMap<>(0);

        // Default value for the "mode" parameter
        defaults.put("mode", "chapter");
        return (Boolean.TRUE);
    }

    /**
     * Builds the request URL for a registered service: the base URL, then every entry of
     * customParms as key=value, the first joined with "?" and the rest with "&". A serviceId that
     * was never put into the table makes serviceAccess null, so getBaseURL throws
     * NullPointerException. A null or empty customParms returns the base URL unchanged, for
     * example URL_LOGIN_API with no query string at all.
     */
    public String getServiceURL(Integer serviceId, HashMap<String, String> customParms) {
        String serviceURL;
        ServiceAccessPort serviceAccess;
        List optionalList;
        List required;

        // Capture essentials from the service record from the service table as stored with the
        // serviceID key
        serviceAccess = serviceAccessTable.get(serviceId);
        // The base URL is used as given, so it must not already end in "?" unless parameters are
        // meant to follow straight after it.
        String baseURL = serviceAccess.getBaseURL();

        // Turn the arrays of the required and optional parameters into list objects
        optionalList = Arrays.asList(serviceAccess.getOptionalURLComps());
        required = Arrays.asList(serviceAccess.getRequiredURLComps());

        // Construct a list to remember one by one which parts of the required parameters we
        // already have, and which ones we have yet to find in the custom parameters, if any.
        HashMap identifiedRequiredURLs = new HashMap(optionalList.size());
        for (Object parmKey : required) {
            identifiedRequiredURLs.put((String)parmKey, Boolean.FALSE);
        }

        // Now we have sufficient data to start the construction of the URL.
        // Start with the base.
        StringBuilder serviceURLBuilder;
        serviceURLBuilder = new StringBuilder();
        serviceURLBuilder.append(baseURL);

        String leaderChar = "?";

        // Then we deal with the parameters, but only so long as we have one or more of the same.
        if (customParms != null) {
            // HashMap gives no iteration order, so the order of parameters in the URL can differ
            // between calls and maps. Every key in customParms is appended, whether it is listed
            // as required, listed as optional or not listed at all; the two arrays only feed the
            // presence flags.
            for (Object parmKey : customParms.keySet()) {
                if (required.contains(parmKey)) {
                    identifiedRequiredURLs.put((String) parmKey, Boolean.TRUE);
                }
                try {
                    // The key is appended as given and only the value is URL-encoded, so keys must
                    // already be query-safe. Encoding turns a space into "+" and "&" into "%26";
                    // for example {"bookId" -> "12 a"} becomes "?bookId=12+a".
                    serviceURLBuilder.append(leaderChar);
                    serviceURLBuilder.append(parmKey);
                    serviceURLBuilder.append("=");

                    // If we don't find the corresponding value in the custom parameters, add null string instead in order
                    // not to appear to be dropping the value completely
                    String value = customParms.get(parmKey);
                    // A null value is sent as the literal text "null" rather than an empty value,
                    // so the server receives "key=null".
                    if(value == null)
                        value = "null";

                    // UTF-8 is a charset every Java platform must support, so the catch below is
                    // not expected to run. If it did run, the "key=" already written would stay in
                    // the URL with no value after it.
                    serviceURLBuilder.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "UnsupportedEncodingException", e);
                }
                // This is set after the first key is written, so exactly one "?" appears and every
                // later pair starts with "&". Base URLs that already carry a query, such as the
                // ones ending in "?resId=", would get a second "?" if passed through here.
                leaderChar = "&";
            } // for
        } // if

        // The presence flags of the required parameters are walked but not enforced
        Collection<Boolean> foundFlags = identifiedRequiredURLs.values();
        for (Boolean curFlag : foundFlags) {
        } // for

        serviceURL = serviceURLBuilder.toString();
        // Finally return the customized URL string based on the parameter/search criteria set.
        return (serviceURL);
    }
}
