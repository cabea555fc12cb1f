/*
 * Runs as an IntentService that takes one request at a time, picked by the string extra opcode.
 * Each request calls a backend endpoint through WpHttpClient, caches books, chapters, quizzes and
 * notes in the local library database, and reports back with a local broadcast whose action is a
 * response opcode. Book lists are parsed by ServerResponseProcessingEngine and placed in one of
 * two application slots: SLOT_ONE holds the shop, search and paging lists and SLOT_ZERO the
 * library lists. Later chapter and quiz requests look books up in whichever slot the isActive flag
 * selects. The static fields and quizResponse keep their values between requests handled by the
 * same instance.
 */
package com.mellevo.wonderpublish.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.database.TableColumns;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.WpHttpClient;
import com.android.wslibrary.models.QuizQuestion;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.models.WonderWebReference;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.BackendAPIManager;
import com.mellevo.wonderpublish.views.Categories;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.WonderComponentMessagingInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 * @see android.app.IntentService
 */
public class WonderContentPullService extends IntentService {
    private static final String logTag = WonderContentPullService.class.getName();
    /**
     * Set by the chapters case to the book being processed. Being static, it keeps its last value
     * after the request ends; only the start of a chapters request resets it to null.
     */
    static WonderBook currentBook;
    private JSONArray quizArray = new JSONArray();
    /**
     * quizResponse is filled either by loadQuiz from the cached quiz JSON, under the key results,
     * or by fetchQuiz with the raw server reply, and the quiz case broadcasts it as jsonData. The
     * object outlives a single request, so a later cache hit replaces only results and leaves any
     * other keys from an earlier server reply in place.
     */
    private JSONObject quizResponse = new JSONObject();

    /**
     * Holds the last successful category reply from the categoties case and can be read from other
     * classes. It is replaced only on success, so a failed request leaves the previous categories
     * here.
     */
    public static JSONObject categories = new JSONObject();

    static List<WonderBookChapter> chapterList = new ArrayList<>();

    /**
     * Empty String
     */
    static String emptyString = "";

    /**
     * Default Constructor
     */
    public WonderContentPullService() {
        // The name given to IntentService labels its worker thread. Intents queue up and are
        // handled one after another on that thread, so the cases below never run at the same time
        // within this service.
        super("WonderPublish");
    }

    /**
     * Listen to the messages sent and form a request based on the message.
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // responseOpCode becomes the broadcast action, so a case that leaves it empty broadcasts
        // with an empty action. responseStatus starts as success and changes only when a case
        // detects a failure or copies a server code.
        String responseOpCode = "";
        Integer responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_SUCCESS;
        // Only the BookIdList case clears this. Every other case, including the default for an
        // unknown opcode, ends in a broadcast.
        Boolean sendResult = true;
        Map<String, String> responseMap = new HashMap<String, String>(0);
        // Extra pairs that sendResultBroadcast attaches whatever the status, unlike responseMap.
        // Only usernameCheck fills it.
        Map<String, String> sharedData = new HashMap<>();
        JSONObject resObj = null;

        WonderPublishApplication wonderApplication = WonderPublishApplication.getInstance();
        // Callers must supply opcode, because switching on a null String throws
        // NullPointerException before any case runs.
        String opcode = intent.getStringExtra("opcode");

        switch (opcode) {
            case "quiz": {
                Boolean quizStatus;
                String quizId = intent.getStringExtra("quizId");
                Boolean updateDatabase = intent.getBooleanExtra("updateDatabase", false);
                // loadQuiz fills quizResponse as a side effect, either from the database or
                // through fetchQuiz, and that object becomes jsonData on success.
                quizStatus = loadQuiz(wonderApplication, quizId, updateDatabase);
                if (!quizStatus) {
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                } else
                    responseMap.put("jsonData", quizResponse.toString());
                responseOpCode = "getQuiz";
                break;
            }

            case "bookList": {
                JSONObject obj3;
                // With refreshBooks false, loadBookList prefers saved user books. A non-null
                // return is a failed server reply whose errorResponse code becomes the status. The
                // book list itself goes into SLOT_ZERO, not into the broadcast.
                obj3 = loadBookList(wonderApplication, false);
                if (obj3 != null && obj3.has("errorResponse"))
                    responseStatus = getErrorCode(obj3);
                responseOpCode = "getBookList";
                break;
            }

            case "shopPage": {
                int startIndex = intent.getIntExtra("startIndex", 0);
                int count = intent.getIntExtra("bookCount", 0);
                // Failures in loadBooksPage are not reported back, so this broadcast always
                // carries the starting success status and no jsonData.
                loadBooksPage(wonderApplication, startIndex, count);
                responseOpCode = "readDatabase";
                break;
            }

            case "readDatabase": {
                JSONObject obj2;
                // refreshShop makes the server list replace the saved shop books even when the
                // database already holds some.
                boolean refreshBookList = intent.getBooleanExtra("refreshShop", false);
                obj2 = loadShopBooks(wonderApplication, refreshBookList);
                if (obj2 != null && obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                responseOpCode = "readDatabase";
                break;
            }

            case "serviceLogin": {
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("username", intent.getStringExtra("username"));
                    requestObject.put("password", intent.getStringExtra("password"));

                    // The status below is the raw HTTP response code, not a RESULT_STATUS
                    // constant. A 200 reply passes the filter in sendResultBroadcast, so the reply
                    // is attached; a code equal to neither 200 nor a RESULT_STATUS constant sends
                    // only the status. A JSONException skips the rest of the block, including the
                    // opcode, so the broadcast then goes out with an empty action.
                    WpHttpClient httpClient = new WpHttpClient(ApiEndpoints.LOGIN, null, "POST", requestObject);
                    httpClient.run();

                    responseStatus = httpClient.getResponseCode();

                    resObj = httpClient.getResponse();
                    responseMap.put("jsonData", resObj != null ? resObj.toString() : null);
                    responseOpCode = "serviceLogin";
                } catch (JSONException e) {
                    Log.e(logTag, "JSONException", e);
                }
                break;
            }

            case "BookIdList": {
                // Does no work and suppresses the broadcast entirely.
                sendResult = false;
                responseOpCode = "";
                break;
            }

            case "chapters": {
                String[] bookIdList;
                String bookId;
                // Either a bookIds array or a single bookId is accepted; the array wins when both
                // are present.
                if (intent.getStringArrayExtra("bookIds") != null) {
                    bookIdList = intent.getStringArrayExtra("bookIds");
                    bookId = null;
                } else {
                    bookId = intent.getStringExtra("bookId");
                    bookIdList = null;
                }
                Boolean includeQuiz = intent.getBooleanExtra("includeQuiz", false);
                WonderQuizFinder wf;

                // isActive picks the slot to search: SLOT_ONE, filled by shop, search and paging
                // loads, or SLOT_ZERO, filled by library loads. An empty slot or an unknown id
                // means nothing is fetched, yet getBook is still broadcast with success status.
                if (WonderPublishApplication.isActive)
                    wf = wonderApplication.getSlotData(WonderPublishApplication.SLOT_ONE);
                else
                    wf = wonderApplication.getSlotData(WonderPublishApplication.SLOT_ZERO);
                currentBook = null;
                // A missing or empty bookIds array falls back to the single bookId extra.
                if (bookIdList == null || bookIdList.length <= 0) {
                    if (wf != null) {
                        currentBook = wf.getBookById(bookId);
                    }
                    if (currentBook != null) {
                        // Three modes apply to the book. isActive fetches the preview chapter
                        // content; isSyncing requests the book's chapter list; otherwise every
                        // chapter's details, plus quizzes when includeQuiz is set, are fetched and
                        // the book is saved with its chapters.
                        if (WonderPublishApplication.isActive) {
                            fetchBookPreview(currentBook);
                        } else if (WonderPublishApplication.isSyncing) {
                            getBookChapters(currentBook);
                        } else {
                            loadBookChapters(currentBook, includeQuiz);
                            // Mode all stores each chapter with its quizzes, notes and links
                            // first, then inserts the book only when its getDbID is -1.
                            saveBookToDb(currentBook, "WonderLibraryUserDB", "all");
                        }
                    }
                } else {
                    // Only books that reach the isSyncing branch are added to this list. After the
                    // loop the slot chosen by isActive is replaced by a finder built from it.
                    List<WonderBook> books = new ArrayList<>();

                    for (int i = 0; i < bookIdList.length; i++) {
                        if (wf != null) {
                            currentBook = wf.getBookById(bookIdList[i]);
                        }
                        if (currentBook != null) {
                            if (WonderPublishApplication.isActive) {
                                fetchBookPreview(currentBook);
                            } else if (WonderPublishApplication.isSyncing) {
                                List<WonderBookChapter> wblist = new ArrayList<>();
                                books.add(currentBook);

                                if (wblist.size() > 0) {
                                    for (int j = 0; j < wblist.size(); j++) {
                                        saveChapter(wblist.get(j), "WonderLibraryUserDB");
                                    }
                                }
                            } else {
                                loadBookChapters(currentBook, includeQuiz);
                                saveBookToDb(currentBook, "WonderLibraryUserDB", "all");
                            }
                        }
                    }
                    WonderQuizFinder qf = new WonderQuizFinder(books);
                    if (WonderPublishApplication.isActive)
                        wonderApplication.setSlotData(qf, WonderPublishApplication.SLOT_ONE);
                    else
                        wonderApplication.setSlotData(qf, WonderPublishApplication.SLOT_ZERO);
                    sendResult = true;
                }

                responseOpCode = "getBook";
                break;
            }

            case "getNotesAnnotationList": {
                String resId = intent.getStringExtra("resId");
                // The notes and annotations for one resource id are requested. A missing reply,
                // one with errorResponse, or one lacking total leaves the database untouched; only
                // errorResponse changes the status.
                JSONObject obj2 = getNotesAnnotation(resId);
                try {
                    if (obj2 == null || obj2.has("errorResponse") || !obj2.has("total")) {
                        if (obj2 != null && obj2.has("errorResponse"))
                            responseStatus = obj2.getInt("errorResponse");
                    } else {
                        LibraryDataSource db = new LibraryDataSource(this, "WonderLibraryUserDB");
                        db.openDatabase();
                        // total is compared as a string. Any value other than 0 stores the whole
                        // reply as that resource's notes; 0 deletes the stored notes, and only
                        // when some exist.
                        if (!obj2.getString("total").equalsIgnoreCase("0")) {
                            // The connection is closed before saveNotes because saveNotes opens
                            // its own connection to the same database.
                            db.close();
                            saveNotes(resId, obj2);
                        } else {
                            if (db.getNotesJson(resId) != null)
                                db.deleteNotesForResource(resId);
                            db.close();
                        }
                        responseMap.put("jsonData", obj2.toString());
                    }
                } catch (JSONException e) {
                    Log.e(logTag, e.getMessage());
                }
                sendResult = true;
                responseOpCode = "bookDetails";
                break;
            }

            case "serviceRegistration": {
                JSONObject requestObject = new JSONObject();

                try {
                    // email goes into the body only when supplied. siteId is sent both in the body
                    // and as a request variable.
                    requestObject.put("name", intent.getStringExtra("name"));
                    requestObject.put("username", intent.getStringExtra("username"));
                    requestObject.put("password", intent.getStringExtra("password"));
                    requestObject.put("mobile", intent.getStringExtra("mobile"));
                    requestObject.put("siteId", intent.getStringExtra("siteId"));
                    if (intent.getStringExtra("email") != null)
                        requestObject.put("email", intent.getStringExtra("email"));
                    HashMap<String, String> variables = new HashMap<>();
                    variables.put("siteId", intent.getStringExtra("siteId"));
                    WpHttpClient httpClient = new WpHttpClient(ApiEndpoints.ADD_USER, variables, "POST", requestObject);
                    httpClient.run();

                    resObj = httpClient.getResponse();
                    // No reply, or any status other than OK, is a failure. A reply without a
                    // status key throws inside getString; the exception is logged and the opcode
                    // stays empty.
                    if (resObj == null) {
                        responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                    } else {
                        if (!resObj.getString("status").equals("OK"))
                            responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                    }
                    responseOpCode = "serviceRegistration";
                } catch (JSONException e) {
                    Log.e(logTag, "JSONException", e);
                }
                break;
            }
            case "serviceLoginExistCheck": {
                JSONObject requestObject = new JSONObject();

                try {
                    // The emailId extra is sent under the username key.
                    requestObject.put("username", intent.getStringExtra("emailId"));
                    HashMap<String, String> variables = new HashMap<>();
                    variables.put("siteId", intent.getStringExtra("siteId"));
                    WpHttpClient httpClient = new WpHttpClient(ApiEndpoints.CHECK_USER_NAME_EXISTS, variables, "POST", requestObject);
                    httpClient.run();

                    resObj = httpClient.getResponse();
                    if (resObj == null) {
                        responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                    } else {
                        // A status of 1 is reported as failure. Any other status string counts as
                        // success; a missing status throws, is logged, and leaves the opcode
                        // empty.
                        if (resObj.getString("status").equals("1"))
                            responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                    }
                    responseOpCode = "serviceUsernameExists";
                } catch (JSONException e) {
                    Log.e(logTag, "JSONException", e);
                }
                break;
            }
            case "updateUserProfile": {
                JSONObject requestObject = new JSONObject();
                try {
                    // A failure while building the body is only logged. The request is still sent
                    // with whatever fields were added.
                    requestObject.put("name", intent.getStringExtra("name"));
                    requestObject.put("email", intent.getStringExtra("email"));
                    requestObject.put("mobile", intent.getStringExtra("mobile"));
                } catch (JSONException e) {
                    Log.e(logTag, e.getMessage());
                }

                HashMap<String, String> variables = new HashMap<>();
                WpHttpClient httpClient = new WpHttpClient(BackendAPIManager.SERVICE_UPDATE_USER_PROFILE, variables, "POST", requestObject);
                httpClient.run();

                resObj = httpClient.getResponse();
                if (resObj == null) {
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                } else {
                    if (resObj.has("errorResponse")) {
                        responseStatus = getErrorCode(resObj);
                        sendResult = true;
                    }
                }
                // The annotation cases broadcast under this same opcode, so its receivers get
                // replies from both profile updates and annotation changes.
                responseOpCode = "serviceUpdateUserProfile";
                break;
            }

            case "userProfileDetails": {
                HashMap<String, String> variables = new HashMap<>();
                // Only a reply without errorResponse is forwarded as jsonData.
                resObj = WpHttpClient.execute(BackendAPIManager.SERVICE_GET_USER_PROFILE_DETAILS, "POST", variables);
                if (resObj == null) {
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                } else if (resObj.has("errorResponse")) {
                    responseStatus = getErrorCode(resObj);
                } else {
                    responseMap.put("jsonData", resObj.toString());
                }
                responseOpCode = "serviceUserProfileDetails";
                break;
            }

            case "searchSuggestion": {
                JSONObject obj2;
                String query = intent.getStringExtra("query");
                // searchSuggestions turns a non-200 HTTP code into an errorResponse key, which is
                // read back here as the status. The JSON is put in the map either way, but
                // sendResultBroadcast drops it unless the status is one it accepts.
                obj2 = searchSuggestions(query);
                if (obj2.has("errorResponse")) {
                    try {
                        responseStatus = obj2.getInt("errorResponse");
                    } catch (JSONException e) {
                        Log.e(logTag, e.getMessage());
                    }
                }
                responseMap.put("jsonData", obj2.toString());
                sendResult = true;
                responseOpCode = "serviceSearchSuggestion";
                break;
            }

            case "searchResult": {
                JSONObject obj2;
                String searchString = intent.getStringExtra("searchString");
                boolean isLoggedIn = intent.getBooleanExtra("isLoggedIn", false);
                // isLoggedIn selects which search endpoint is called.
                obj2 = searchResults(searchString, isLoggedIn);
                if (obj2.has("errorResponse")) {
                    try {
                        responseStatus = obj2.getInt("errorResponse");
                    } catch (JSONException e) {
                        Log.e(logTag, e.getMessage());
                    }
                } else {
                    // On success every returned book is inserted, and SLOT_ONE is replaced by the
                    // results whatever isActive says. The broadcast reuses readDatabase, the
                    // action of the shop loads.
                    List<WonderBook> response = ServerResponseProcessingEngine.processBookListResponse(obj2);
                    for (WonderBook book : response) {
                        saveBookToDb(book, "WonderLibraryUserDB", "book");
                    }

                    wonderApplication.setSlotData(new WonderQuizFinder(response), WonderPublishApplication.SLOT_ONE);
                }
                sendResult = true;
                responseOpCode = "readDatabase";
                break;
            }

            case "payment": {
                HashMap<String, String> variables = new HashMap<>();
                // Every value except siteId is copied from the intent's string extras. The reply
                // is used only for its errorResponse code; no jsonData is sent.
                variables.put("siteId", WonderPublishApp.siteId);
                variables.put("bookId", intent.getStringExtra("bookId"));
                variables.put("chaptersId", intent.getStringExtra("chaptersId"));
                variables.put("amount", intent.getStringExtra("amount"));
                variables.put("currency", intent.getStringExtra("currency"));
                variables.put("razorpay_payment_id", intent.getStringExtra("razorpay_payment_id"));
                variables.put("type", intent.getStringExtra("type"));
                variables.put("paymentFrom", intent.getStringExtra("paymentFrom"));
                JSONObject obj2 = WpHttpClient.execute(ApiEndpoints.PAYMENT, "POST", variables);
                if (obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                responseOpCode = "appPurchase";

                break;
            }

            case "changePassword": {
                JSONObject requestObject = new JSONObject();
                try {
                    // A failure while building the body is only logged, and the request is still
                    // sent.
                    requestObject.put("oldPassword", intent.getStringExtra("oldPassword"));
                    requestObject.put("password", intent.getStringExtra("password"));
                } catch (JSONException e) {
                    Log.e(logTag, e.getMessage());
                }

                HashMap<String, String> variables = new HashMap<>();
                WpHttpClient httpClient = new WpHttpClient(BackendAPIManager.SERVICE_CHANGE_PASSWORD, variables, "POST", requestObject);
                httpClient.run();

                resObj = httpClient.getResponse();
                if (resObj == null) {
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                } else {
                    if (resObj.has("errorResponse")) {
                        responseStatus = getErrorCode(resObj);
                        sendResult = true;
                    }
                }
                // jsonData is put in the map even on failure. A missing reply is stored as a null
                // value.
                responseMap.put("jsonData", resObj != null ? resObj.toString() : null);
                responseOpCode = "serviceChangePassword";
                break;
            }

            case "reqPromoCodeCheck": {
                JSONObject requestObject = new JSONObject();
                try {
                    // The same reqPromoCodeCheck extra is sent as bookCd in both the body and the
                    // request variables.
                    requestObject.put("bookCd", intent.getStringExtra("reqPromoCodeCheck"));
                    HashMap<String, String> variables = new HashMap<>();
                    variables.put("siteId", WonderPublishApp.siteId);
                    variables.put("bookCd", intent.getStringExtra("reqPromoCodeCheck"));
                    WpHttpClient httpClient = new WpHttpClient(BackendAPIManager.SERVICE_SUBMIT_PROMO_CODE, variables, "POST", requestObject);
                    httpClient.run();
                    resObj = httpClient.getResponse();
                    Log.e("my log status", "" + resObj);
                    // Only a missing reply counts as failure. Any server reply, including one
                    // carrying an error, is forwarded unchanged.
                    if (resObj == null) {
                        responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                    }
                    responseMap.put("jsonData", resObj != null ? resObj.toString() : null);
                    responseOpCode = "servicepromoCodeCheck";
                } catch (JSONException e) {
                    Log.e(logTag, "JSONException", e);
                }
                break;
            }

            case "bookChaptersList": {
                JSONObject obj2;
                String bookId = intent.getStringExtra("bookId");
                // Chapters for a book id are requested; a reply without errorResponse is forwarded
                // as jsonData under the getBook action.
                obj2 = getChapterList(bookId);
                if (obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                else
                    responseMap.put("jsonData", obj2.toString());
                responseOpCode = "getBook";
                break;
            }

            case "getPurchasedChapters": {
                JSONObject obj2;
                String bookId = intent.getStringExtra("bookId");
                // Unlike bookChaptersList, a missing reply is handled here and reported as
                // failure.
                obj2 = getPurchasedChapters(bookId);
                if (obj2 == null)
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                else if (obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                else
                    responseMap.put("jsonData", obj2.toString());
                responseOpCode = "getBook";
                break;
            }

            case "addedToLib": {
                JSONObject obj2;
                // Same flow as bookList, but refreshBooks is true, so the server list always
                // replaces the saved user books.
                obj2 = loadBookList(wonderApplication, true);
                if (obj2 != null && obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                responseOpCode = "getBookList";
                break;
            }

            case "bookLibrary": {
                JSONObject obj2;
                // The includeQuiz extra reaches setupLibrary as its imageDownload parameter.
                boolean includeQuiz = intent.getBooleanExtra("includeQuiz", false);
                obj2 = setupLibrary(wonderApplication, includeQuiz);
                if (obj2 != null && obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                responseOpCode = "librarySetup";
                break;
            }

            case "getPurchaseHistory": {
                JSONObject obj2;
                // The purchase history reply is forwarded as jsonData under the same action that
                // userProfileDetails uses.
                obj2 = getPurchaseHistory();
                if (obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                else
                    responseMap.put("jsonData", obj2.toString());
                responseOpCode = "serviceUserProfileDetails";
                break;
            }

            case "addFreeBook": {
                JSONObject obj2;
                String bookId = intent.getStringExtra("bookId");
                // The book id is posted to the free-book endpoint; a reply without errorResponse
                // is forwarded under appPurchase, the action payment also uses.
                obj2 = addFreeBook(bookId);
                if (obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                else
                    responseMap.put("jsonData", obj2.toString());
                responseOpCode = "appPurchase";
                break;
            }

            case "paymentCheck": {
                HashMap<String, String> map = new HashMap<>();
                map.put("siteId", WonderPublishApp.siteId);
                map.put("bookId", intent.getStringExtra("bookId"));
                JSONObject obj2 = WpHttpClient.execute(ApiEndpoints.PAYMENT_CHECK, "POST", map);
                try {
                    if (obj2 != null) {
                        // bookAlreadyPurchased equal to false is reported as failure, but the
                        // reply is still attached below. Any other reply without errorResponse,
                        // including bookAlreadyPurchased true, keeps success.
                        if (obj2.has("bookAlreadyPurchased") && obj2.getString("bookAlreadyPurchased").equals("false"))
                            responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                        else if (obj2.has("errorResponse")) {
                            responseStatus = getErrorCode(obj2);
                            responseOpCode = "bookPurchased";
                            // This break sits inside the try and leaves the switch at once, so an
                            // error reply is broadcast without jsonData.
                            break;
                        }
                    } else
                        responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                    responseMap.put("jsonData", obj2 != null ? obj2.toString() : null);
                } catch (JSONException e) {
                    Log.e(logTag, "JSONException", e);
                }

                responseOpCode = "bookPurchased";
                break;
            }

            case "categoties": {
                JSONObject obj2;
                // The case label is matched exactly as spelled. A successful reply also replaces
                // the static categories.
                obj2 = getBookCategories();

                if (obj2 == null)
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                else if (obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                else {
                    categories = obj2;
                    responseMap.put("jsonData", obj2.toString());
                }
                responseOpCode = "getCategories";
                break;
            }

            case "usernameCheck": {
                String newUser = intent.getStringExtra("Username");

                // switchUser's result reaches receivers through sharedData as userChanged, the
                // string true or false. sendResultBroadcast adds it whatever the status.
                boolean result = removeBookFromLibrary(newUser);

                sharedData = new HashMap<>();
                sharedData.put("userChanged", "" + result);

                responseOpCode = "usernameCheck";
                break;
            }

            case "testBookList": {
                JSONObject obj2;
                // The test-generator book list is fetched with no parameters; failure is a missing
                // reply or one with errorResponse.
                obj2 = getTestBooks();

                if (obj2 == null)
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                else if (obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                else {
                    responseMap.put("jsonData", obj2.toString());
                }
                responseOpCode = "testBookList";
                break;
            }

            case "testChapterList": {
                JSONObject obj2;
                String bookIdList = intent.getStringExtra("bookIdList");
                obj2 = getTestChapters(bookIdList);

                if (obj2 == null)
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                else if (obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                else {
                    responseMap.put("jsonData", obj2.toString());
                    // The requested id list is echoed back under bookId next to the reply.
                    responseMap.put("bookId", bookIdList);
                }
                responseOpCode = "testChapList";
                break;
            }

            case "testCreate": {
                JSONObject obj2;
                String chapIdList, quizType, quizLevel, numQues;
                chapIdList = intent.getStringExtra("chapterIdList");
                quizType = intent.getStringExtra("quizType");
                quizLevel = intent.getStringExtra("quizLevel");
                numQues = intent.getStringExtra("numQues");
                // All four values are passed through as strings exactly as received.
                obj2 = createTest(chapIdList, quizType, quizLevel, numQues);
                if (obj2 == null)
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                else if (obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                else {
                    responseMap.put("jsonData", obj2.toString());
                }
                responseOpCode = "testCreate";
                break;
            }

            case "testTotalQuestions": {
                JSONObject obj2;
                String chapIdList, quizType, quizLevel;
                chapIdList = intent.getStringExtra("chapterIdList");
                quizType = intent.getStringExtra("quizType");
                quizLevel = intent.getStringExtra("quizLevel");
                // Asks how many questions exist for the chosen chapters, quiz type and level; the
                // reply is forwarded unchanged.
                obj2 = getTestQuestionCount(chapIdList, quizType, quizLevel);

                if (obj2 == null)
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                else if (obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                else {
                    responseMap.put("jsonData", obj2.toString());
                }
                responseOpCode = "testNumQues";
                break;
            }

            case "testQuizTypes": {
                JSONObject obj2;
                String chapIdList = intent.getStringExtra("chapterIdList");
                // Asks which quiz types exist for the chosen chapters.
                obj2 = getTestQuizTypes(chapIdList);
                if (obj2 == null)
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                else if (obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                else {
                    responseMap.put("jsonData", obj2.toString());
                }
                responseOpCode = "testQuizTypes";
                break;
            }

            case "testQuizLevel": {
                JSONObject obj2 = null;
                String chapIdList = intent.getStringExtra("chapterIdList");
                String quizType = intent.getStringExtra("quizType");
                // Asks which difficulty levels exist for the chosen chapters and quiz type.
                obj2 = getTestQuizLevels(chapIdList, quizType);
                if (obj2 == null)
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                else if (obj2.has("errorResponse"))
                    responseStatus = getErrorCode(obj2);
                else {
                    responseMap.put("jsonData", obj2.toString());
                }
                responseOpCode = "testQuizLevels";
                break;
            }

            case "createAnnotation": {
                JSONObject obj2 = new JSONObject();
                try {
                    String json = intent.getStringExtra("json");
                    // The body is the json extra plus uri. If the extra fails to parse, obj2 keeps
                    // the empty object made above, and that empty object is sent.
                    obj2 = new JSONObject(json);
                    obj2.put("uri", intent.getStringExtra("resId"));
                } catch (JSONException e) {
                    Log.e("PullService", e.getMessage());
                }
                resObj = createAnnotation(obj2);

                if (resObj == null)
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                else {
                    try {
                        // The server's id is copied into the local object before broadcast; a
                        // reply without id is logged and the object goes out without it.
                        obj2.put("id", resObj.getString("id"));
                    } catch (JSONException e) {
                        Log.e("WonderPullService", e.getMessage());
                    }
                    responseMap.put("jsonData", obj2.toString());
                }
                responseOpCode = "serviceUpdateUserProfile";
                break;
            }

            case "updateAnnotation": {
                JSONObject obj2 = new JSONObject();
                HashMap<String, String> map = new HashMap<>();
                String json;
                // id travels both as a request variable and inside the body.
                map.put("id", intent.getStringExtra("id"));
                try {
                    json = intent.getStringExtra("json");
                    obj2 = new JSONObject(json);
                    obj2.put("uri", intent.getStringExtra("resId"));
                    obj2.put("id", intent.getStringExtra("id"));
                } catch (JSONException e) {
                    Log.e("PullService", e.getMessage());
                }
                obj2 = updateAnnotation(map, obj2);

                // Only a missing reply is reported. No jsonData is sent for updates.
                if (obj2 == null)
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;

                responseOpCode = "serviceUpdateUserProfile";
                break;
            }

            case "deleteAnnotation": {
                JSONObject obj2;
                HashMap<String, String> map = new HashMap<>();
                String id = intent.getStringExtra("id");
                map.put("id", id);
                String resId = intent.getStringExtra("resId");
                map.put("uri", resId);
                // Only variables, id and uri, are sent, with no body.
                obj2 = deleteAnnotation(map);

                if (obj2 == null)
                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;

                responseOpCode = "serviceUpdateUserProfile";
                break;
            }

            case "updatePendingAnnotationActions": {
                LibraryDataSource db = new LibraryDataSource(this, "WonderLibraryUserDB");
                db.openDatabase();
                // Replays annotation actions queued in the database. Each action goes to the
                // endpoint named by its action field. Its queued row is removed only when the
                // reply's status equals success, ignoring case, so other replies leave it for the
                // next run. A missing reply marks the whole request failed, but the loop carries
                // on.
                List<JSONObject> actionList = db.getAnnotationActions();
                for (int i = 0; i < actionList.size(); i++) {
                    JSONObject action = actionList.get(i);
                    try {
                        JSONObject obj2;
                        // A JSONException for one action, such as a missing field, is logged and
                        // the loop moves on to the next action.
                        switch (action.getString("action")) {
                            case "create":
                                obj2 = createAnnotation(action);
                                if (obj2 != null) {
                                    if (obj2.getString("status").equalsIgnoreCase("success"))
                                        db.deleteAnnotation(action.getString("id"), action.getString("uri"));
                                } else
                                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                                break;

                            case "delete":
                                HashMap<String, String> map1 = new HashMap<>();
                                map1.put("id", action.getString("id"));
                                map1.put("uri", action.getString("uri"));
                                obj2 = deleteAnnotation(map1);
                                if (obj2 != null) {
                                    if (obj2.getString("status").equalsIgnoreCase("success"))
                                        db.deleteAnnotation(action.getString("id"), action.getString("uri"));
                                } else
                                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                                break;
                            case "update":
                                HashMap<String, String> map = new HashMap<>();
                                map.put("id", action.getString("id"));
                                obj2 = updateAnnotation(map, action);
                                if (obj2 != null) {
                                    if (obj2.getString("status").equalsIgnoreCase("success"))
                                        db.deleteAnnotation(action.getString("id"), action.getString("uri"));
                                } else
                                    responseStatus = WonderComponentMessagingInterface.RESULT_STATUS_FAILED;
                                break;
                            default:
                                break;
                        }

                    } catch (JSONException e) {
                        Log.e("WonderPullService", e.getMessage());
                    }
                }

                // After the replay, notes are fetched again only for the uri of the first queued
                // action. They are stored or cleared by the same total rule as
                // getNotesAnnotationList.
                if (!actionList.isEmpty()) {
                    try {
                        JSONObject annotations;
                        String uri = actionList.get(0).getString("uri");
                        annotations = getNotesAnnotation(uri);

                        if (annotations != null && annotations.has("total")) {
                            if (!annotations.getString("total").equalsIgnoreCase("0"))
                                saveNotes(uri, annotations);
                            else if (annotations.getString("total").equalsIgnoreCase("0") && db.getNotesJson(uri) != null)
                                db.deleteNotesForResource(uri);
                        }
                    } catch (JSONException e) {
                        Log.e("PullService", e.getMessage());
                    }
                }

                db.close();
                // The broadcast is still sent, with an empty action.
                responseOpCode = "";
                break;
            }

            default:
                break;
        }
        if (sendResult)
            sendResultBroadcast(responseOpCode, responseStatus, responseMap, sharedData);

        return;
    }


    /**
     * Service call for getting booklist.
     * @return - JSON Object which contains booklist.
     */
    private JSONObject getBookList() {
        // Posts with an empty parameter map. Callers treat null or a reply with errorResponse as
        // failure.
        HashMap<String, String> map = new HashMap<>();
        return WpHttpClient.execute(BackendAPIManager.SERVICE_GET_BOOKLIST, "POST", map);
    }

    /**
     * Service call to get chapter list for given bookId.
     * @param bookId - BookId for which to fetch chapters for.
     * @return - Json Object containing the response.
     */
    private JSONObject getChapterList(String bookId) {
        HashMap<String, String> map = new HashMap<>();
        // bookId and siteId are sent as request variables.
        map.put("bookId", bookId);
        map.put("siteId", WonderPublishApp.siteId);
        return WpHttpClient.execute(BackendAPIManager.SERVICE_GET_CHAPTER_LIST, "POST", map);
    }

    /**
     * Method to fetch chapter details.
     * @param book - Book object for which chapter details need to be fetched.
     * @param chapter - Chapter details to fetch.
     * @return - JSONObject containing the chapter details.
     */
    private JSONObject fetchChapterDetails(WonderBook book,WonderBookChapter chapter)
    {
        // Details are requested by the chapter's id, sent as topicId. A reply without
        // errorResponse is processed into the book and chapter objects. The raw reply, null or
        // not, is returned either way.
        HashMap<String, String> map = new HashMap<>();
        map.put("mode", "chapter");
        map.put("topicId", chapter.getID());
        map.put("siteId", WonderPublishApp.siteId);

        JSONObject obj = WpHttpClient.execute(BackendAPIManager.SERVICE_GET_CHAPTER_DETAILS, "POST", map);
        if (obj != null && !obj.has("errorResponse"))
            ServerResponseProcessingEngine.processChapterDetailsResponse(book, chapter, obj);
        return obj;
    }

    /**
     * Service call to fetch details of the given quiz.
     * @param quiz
     * @return
     */
    private Boolean fetchQuiz(WonderQuiz quiz)
    {
        // isActive selects the preview endpoint. Any non-null reply, even one carrying
        // errorResponse, is processed into quiz and kept in quizResponse for the quiz broadcast.
        // Only a missing reply returns false.
        Boolean quizStatus = true;
        HashMap<String, String> map = new HashMap<>();
        JSONObject obj;
        map.put("quizId", quiz.getID());
        map.put("siteId", WonderPublishApp.siteId);
        if (WonderPublishApplication.isActive)
            obj = WpHttpClient.execute(BackendAPIManager.SERVICE_CREATE_QUIZ_PREVIEW, "POST", map);
        else
            obj = WpHttpClient.execute(BackendAPIManager.SERVICE_CREATE_QUIZ, "POST", map);
        if (obj != null) {
            ServerResponseProcessingEngine.processQuizDetails(quiz, obj);
            this.quizResponse = obj;
        } else
            quizStatus = false;
        return quizStatus;
    }

    /**
     * Service call to fetch details of a given book.
     * @param book
     */
    private void fetchBookPreview(WonderBook book) {
        // The preview is requested by book id. Only status OK is processed; a reply lacking status
        // throws JSONException inside getString, which is logged, and a null reply does nothing.
        HashMap<String, String> map = new HashMap<>();
        map.put("mode", "bookpreview");
        map.put("bookId", book.getID());
        map.put("siteId", WonderPublishApp.siteId);
        JSONObject obj = WpHttpClient.execute(BackendAPIManager.SERVICE_CHAPTER_DETAILS, "POST", map);
        try {
            if (obj != null) {
                if (obj.getString("status").equals("OK")) {
                    List<WonderBookChapter> chapters = ServerResponseProcessingEngine.processPreviewChapterListResponse(book, obj);
                    WonderBookChapter chapter = null;
                    // Only the first preview chapter receives the details. When the chapter list
                    // is null or empty, a null chapter is passed on.
                    if (chapters != null && !chapters.isEmpty())
                        chapter = chapters.get(0);
                    ServerResponseProcessingEngine.processChapterDetailsResponse(book, chapter, obj);
                }
            }
        } catch (JSONException e) {
            Log.e(logTag, "JSONException", e);
        }
    }

    /**
     * Get client's existing Purchase history.
     * @return - Return JSON object containing the purchase history.
     */
    private JSONObject getPurchaseHistory() {
        // siteId is the only parameter; the caller checks errorResponse.
        HashMap<String, String> map = new HashMap<>();
        map.put("siteId", WonderPublishApp.siteId);
        return WpHttpClient.execute(BackendAPIManager.SERVICE_GET_PURCHASE_HISTORY, "POST", map);
    }

    /**
     * Get chapters whose purchase is complete.
     * @param bookId
     * @return - Return JSON object containing purchased chapters.
     */
    private JSONObject getPurchasedChapters(String bookId) {
        // bookId and siteId go as request variables; the caller handles null and errorResponse.
        HashMap<String, String> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("siteId", WonderPublishApp.siteId);
        return WpHttpClient.execute(BackendAPIManager.SERVICE_GET_PURCHASED_CHAPTERS, "POST", map);
    }

    /**
     * siteId is the only parameter; the categoties case checks for null and errorResponse.
     */
    private static JSONObject getBookCategories() {
        HashMap<String, String> map = new HashMap<>();
        map.put("siteId", WonderPublishApp.siteId);

        return WpHttpClient.execute(BackendAPIManager.SERVICE_BOOK_CATEGORIES, "POST", map);
    }

    /**
     * The database is checked first. A non-empty stored quiz JSON string is parsed as an array and
     * returned under results, with no network call. Otherwise the quiz is looked up in the slot
     * that isActive selects and fetched from the server. When updateDatabase is set, its
     * challenges are then written back. Returns false when the quiz is in neither place or the
     * fetch fails.
     */
    private Boolean loadQuiz(WonderPublishApplication wonderApplication, String quizId, Boolean updateDatabase) {
        Boolean quizStatus = false;
        WonderQuizFinder wf;
        WonderQuiz quiz;
        LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), "WonderLibraryUserDB");
        db.openDatabase();
        quiz = db.findQuiz(TableColumns.quizColumns, "quizId=?", new String[]{quizId});
        db.close();
        if (quiz.getQuizJsonString() != null && !quiz.getQuizJsonString().isEmpty()) {
            try {
                quizArray = new JSONArray(quiz.getQuizJsonString());
                quizResponse.put("results", quizArray);
                return true;
            } catch (JSONException e) {
                Log.e(logTag, "error while getting quiz json from db", e);
                Log.e(logTag, "JSONException", e);
                return false;
            }
        }
        if (WonderPublishApplication.isActive)
            wf = wonderApplication.getSlotData(WonderPublishApplication.SLOT_ONE);
        else
            wf = wonderApplication.getSlotData(WonderPublishApplication.SLOT_ZERO);
        if (wf != null) {
            quiz = wf.findQuizById(quizId);
            if (quiz != null) {
                quizStatus = fetchQuiz(quiz);
                if (quizStatus && updateDatabase) {
                    saveQuizChallenges(quiz, "WonderLibraryUserDB");
                }
            }
        }

        return quizStatus;
    }

    private JSONObject getTestBooks() {
        HashMap<String, String> map = new HashMap<>();
        // Posts with an empty parameter map.
        return WpHttpClient.execute(BackendAPIManager.SERVICE_TESTGEN_GET_BOOKS, "POST", map);
    }

    private JSONObject getTestChapters(String bknList) {
        HashMap<String, String> map = new HashMap<>();
        // The whole list string is sent under the single key bookId.
        map.put("bookId", bknList);
        map.put("siteId", WonderPublishApp.siteId);
        return WpHttpClient.execute(BackendAPIManager.SERVICE_TESTGEN_GET_CHAPS, "POST", map);
    }

    private JSONObject createTest(String chapIdList, String quizType, String quizLevel, String numQues) {
        HashMap<String, String> map = new HashMap<>();
        map.put("siteId", WonderPublishApp.siteId);
        map.put("chaptersList", chapIdList);
        map.put("resType", quizType);
        map.put("difficultyLevel", quizLevel);
        // Posts to the endpoint fetchQuiz uses outside preview, with createtest set to true and
        // the question count as noOfQuestions.
        map.put("createtest", "true");
        map.put("noOfQuestions", numQues);
        return WpHttpClient.execute(BackendAPIManager.SERVICE_CREATE_QUIZ, "POST", map);
    }


    private JSONObject getTestQuestionCount(String chapIdList, String quizType, String quizLevel) {
        HashMap<String, String> map = new HashMap<>();
        map.put("siteId", WonderPublishApp.siteId);
        map.put("chaptersList", chapIdList);
        map.put("resType", quizType);
        map.put("difficultyLevel", quizLevel);
        // Same chapter, type and level keys that createTest sends, without the question count.
        return WpHttpClient.execute(BackendAPIManager.SERVICE_TESTGEN_NUM_QUESTIONS, "POST", map);
    }

    private JSONObject getTestQuizLevels(String chapIdList, String quizType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("siteId", WonderPublishApp.siteId);
        map.put("chaptersList", chapIdList);
        map.put("resType", quizType);
        // chaptersList and resType narrow the levels asked for.
        return WpHttpClient.execute(BackendAPIManager.SERVICE_TESTGEN_QUIZ_LEVELS, "POST", map);
    }

    private JSONObject getTestQuizTypes(String chapIdList) {
        HashMap<String, String> map = new HashMap<>();
        map.put("siteId", WonderPublishApp.siteId);
        map.put("chaptersList", chapIdList);
        // Only chaptersList and siteId are sent.
        return WpHttpClient.execute(BackendAPIManager.SERVICE_TESTGEN_QUIZ_TYPES, "POST", map);
    }

    /**
     * Delivers the result in-process through LocalBroadcastManager, and status is always attached.
     */
    private void sendResultBroadcast(String responseOpCode, Integer responseStatus, Map<String, String> responseMap, Map<String, String> sharedData) {
        // The response opcode is used as the broadcast action
        Intent intent = new Intent(responseOpCode);

        intent.putExtra("status", responseStatus);
        // responseMap entries are attached only when the map is non-empty and the status equals
        // 200 or one of the two RESULT_STATUS constants. A status of -1 from getErrorCode
        // therefore sends no jsonData unless a constant also equals -1.
        if (!responseMap.isEmpty() && (responseStatus.intValue() == 200
                || responseStatus.intValue() == WonderComponentMessagingInterface.RESULT_STATUS_SUCCESS.intValue()
                || responseStatus.intValue() == WonderComponentMessagingInterface.RESULT_STATUS_FAILED.intValue()))
            for (Map.Entry<String, String> entry : responseMap.entrySet()) {
                intent.putExtra(entry.getKey().toString(), entry.getValue());
            }
        // sharedData is added whatever the status.
        if (sharedData != null && !sharedData.isEmpty())
            for (Map.Entry<String, String> entry : sharedData.entrySet())
                intent.putExtra(entry.getKey().toString(), entry.getValue().toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private JSONObject loadShopBooks(WonderPublishApplication wonderApplication, boolean refreshBookList) {
        // The filtered server list is always requested first. With filterApplied set, its books
        // replace the saved shop books and fill SLOT_ONE. Without it, saved books are preferred,
        // and the server list is used only when the database is empty or refreshBookList is set.
        // Returns null on success; on failure it returns the failed reply, which is itself null
        // when the server gave none.
        BookListResult bookResult = getBookList(WonderPublishApplication.SLOT_ONE, false, false);
        JSONObject obj2 = null;
        if (bookResult.isSuccess()) {

            if (WonderPublishApp.filterApplied) {
                List<WonderBook> response = bookResult.getBooks();
                saveBookList(response, "WonderLibraryUserDB");
                wonderApplication.setSlotData(new WonderQuizFinder(response), WonderPublishApplication.SLOT_ONE);
            } else {
                List<WonderBook> books = loadBooksFromDb("WonderLibraryUserDB", false);

                if (books == null || books.size() <= 0 || refreshBookList) {
                    List<WonderBook> response = bookResult.getBooks();
                    if (response != null) {
                        saveBookList(response, "WonderLibraryUserDB");
                        wonderApplication.setSlotData(new WonderQuizFinder(response), WonderPublishApplication.SLOT_ONE);
                    }
                } else {
                    wonderApplication.setSlotData(new WonderQuizFinder(books), WonderPublishApplication.SLOT_ONE);
                }
            }
        } else
            obj2 = bookResult.getJson();
        return obj2;
    }

    private JSONObject loadBookList(WonderPublishApplication wonderApplication, boolean refreshBooks) {
        JSONObject obj3 = null;
        // Without an access token nothing is loaded and null is returned.
        if (wonderApplication.getSessionManager().getAccessToken() != null) {
            // refreshBooks forces a server fetch into the user-book table. Otherwise the saved
            // user books fill SLOT_ZERO, and the server is asked only when none are saved.
            if (refreshBooks) {
                BookListResult bookResult = getBookList(WonderPublishApplication.SLOT_ZERO, false, false);
                if (bookResult.isSuccess()) {
                    List<WonderBook> response = bookResult.getBooks();
                    if (response != null) {
                        saveBookListFresh(response, "WonderLibraryUserDB");
                        wonderApplication.setSlotData(new WonderQuizFinder(response), WonderPublishApplication.SLOT_ZERO);
                    }
                } else
                    obj3 = bookResult.getJson();
            } else {
                List<WonderBook> books = loadAllBooksFromDb("WonderLibraryUserDB", false);
                if (books == null || books.size() == 0) {
                    BookListResult bookResult = getBookList(WonderPublishApplication.SLOT_ZERO, false, false);
                    if (bookResult.isSuccess()) {
                        List<WonderBook> response = bookResult.getBooks();
                        if (response != null) {
                            saveBookListFresh(response, "WonderLibraryUserDB");
                            wonderApplication.setSlotData(new WonderQuizFinder(response), WonderPublishApplication.SLOT_ZERO);
                        }
                    } else
                        obj3 = bookResult.getJson();
                } else {
                    wonderApplication.setSlotData(new WonderQuizFinder(books), WonderPublishApplication.SLOT_ZERO);
                }
            }
        }
        return obj3;
    }

    private JSONObject setupLibrary(WonderPublishApplication wonderApplication, Boolean imageDownload) {
        JSONObject obj2 = null;
        // Returns null without an access token or when books are already saved; in both cases
        // SLOT_ZERO is left unchanged.
        if (wonderApplication.getSessionManager().getAccessToken() != null) {
            List<WonderBook> bookList = loadBooksFromDb("WonderLibraryUserDB", true);
            if (bookList.size() == 0) {
                // imageDownload is forced true here, so every book's chapter details are fetched.
                // The caller's flag, arriving as this method's imageDownload, is passed on as
                // includeQuiz.
                BookListResult bookResult = getBookList(WonderPublishApplication.SLOT_ZERO, true, imageDownload);
                if (bookResult.isSuccess()) {
                    List<WonderBook> response = bookResult.getBooks();

                    if (response != null)
                        saveBookList(response, "WonderLibraryUserDB");

                    // SLOT_ZERO is filled from a fresh database read that includes chapters, not
                    // from the server list.
                    bookList = loadBooksFromDb("WonderLibraryUserDB", true);
                    wonderApplication.setSlotData(new WonderQuizFinder(bookList), WonderPublishApplication.SLOT_ZERO);

                } else
                    obj2 = bookResult.getJson();
            }
        }
        return obj2;
    }

    private boolean removeBookFromLibrary(String newUser) {
        boolean result = false;
        LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), "WonderLibraryUserDB");
        db.openDatabase();
        // Returns switchUser's result for the given user name.
        result = db.switchUser(newUser);
        db.close();

        if (result) {
            db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), "WonderLibraryUserDB");
            db.openDatabase();
            db.switchUser(newUser);
            db.close();
        }
        return result;
    }

    private void saveBookToDb(WonderBook book, String dbName, String mode) {

        // Mode all stores chapters first and inserts the book only when getDbID is -1. Mode book
        // inserts the book alone without that check. Any other mode writes nothing.
        if (mode.equalsIgnoreCase("all")) {
            List<WonderBookChapter> chapterList = book.getChapters();
            for (WonderBookChapter chapter : chapterList) {
                saveChapter(chapter, dbName);
            }
            if (book.getDbID() == -1) {
                LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), dbName);
                db.openDatabase();
                db.insertBook(book);
                db.close();
            }
        } else if (mode.equalsIgnoreCase("book")) {
            LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), dbName);
            db.openDatabase();
            db.insertBook(book);
            db.close();
        }
    }

    private void saveNewBookToDb(WonderBook book, String dbName, String mode) {

        // Like saveBookToDb, but writes through insertUserBook. In mode book it also skips books
        // whose getDbID is not -1.
        if (mode.equalsIgnoreCase("all")) {
            List<WonderBookChapter> chapterList = book.getChapters();
            for (WonderBookChapter chapter : chapterList) {
                saveChapter(chapter, dbName);
            }
            if (book.getDbID() == -1) {
                LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), dbName);
                db.openDatabase();
                db.insertUserBook(book);
                db.close();
            }
        } else if (mode.equalsIgnoreCase("book")) {
            if (book.getDbID() == -1) {
                LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), dbName);
                db.openDatabase();
                db.insertUserBook(book);
                db.close();
            }
        }
    }

    /**
     * One connection stores, in order, the quizzes, notes, web references and the chapter itself,
     * each only when its getDbID is -1. Items with any other id are skipped.
     */
    private void saveChapter(WonderBookChapter chapter, String dbName) {
        List<WonderNotes> noteList = chapter.getNotes();
        List<WonderQuiz> quizList = chapter.getQuizList();
        List<WonderWebReference> webReflist = chapter.getAllWebRef();

        LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), dbName);
        db.openDatabase();
        for (WonderQuiz quiz : quizList)
            if (quiz.getDbID() == -1) {
                db.saveQuiz(quiz);
            }

        for (WonderNotes note : noteList)
            if (note.getDbID() == -1)
                db.saveLink(note);

        for (WonderWebReference webRef : webReflist)
            if (webRef.getDbID() == -1)
                db.saveLink(webRef);

        if (chapter.getDbID() == -1)
            db.saveChapter(chapter);

        db.close();

    }

    private void saveBookList(List<WonderBook> bookList, String dbName) {
        // A non-empty list first wipes the saved books, chapters, quizzes and reference links.
        // Each book is then inserted alone in mode book. An empty list leaves the database as it
        // was.
        if (bookList.size() > 0) {
            LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), dbName);
            db.openDatabase();
            db.clearBooks();
            db.clearBookChapters();
            db.clearQuizzes();
            db.clearReferenceLinks();
            db.close();
        }

        for (WonderBook book : bookList)
            saveBookToDb(book, dbName, "book");

    }

    private void saveBookListFresh(List<WonderBook> bookList, String dbName) {
        // Same as saveBookList, but it clears the user-book table instead of the book table and
        // inserts through saveNewBookToDb.
        if (bookList.size() > 0) {
            LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), dbName);
            db.openDatabase();
            db.clearUserBooks();
            db.clearBookChapters();
            db.clearQuizzes();
            db.clearReferenceLinks();
            db.close();
        }

        for (WonderBook book : bookList)
            saveNewBookToDb(book, dbName, "book");

    }

    private void saveNotes(String uri, JSONObject json) {
        // Stores the whole reply JSON against the resource uri on its own connection.
        LibraryDataSource db = new LibraryDataSource(this, "WonderLibraryUserDB");
        db.openDatabase();
        db.saveNotes(uri, json);
        db.close();
    }

    private void saveQuizChallenges(WonderQuiz quiz, String dbName) {
        // updateQuiz runs once for each challenge whose position is -1. When no challenge has that
        // position, nothing is written.
        List<QuizQuestion> challenges = quiz.getChallenges();
        LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), dbName);
        db.openDatabase();
        for (QuizQuestion ques : challenges)
            if (ques.getPosition() == -1)
                db.updateQuiz(quiz, TableColumns.quizColumns);
        db.close();
    }

    private void refreshBooks(List<WonderBook> books, Boolean includeQuiz) {
        // Fetches chapter details, and quizzes when includeQuiz is set, for each book; a null or
        // empty list does nothing.
        if (books != null && books.size() != 0) {
            for (WonderBook book : books) {
                loadBookChapters(book, includeQuiz);
            }
        }
    }

    /**
     * SLOT_ZERO requests the plain list, any other position the filtered list. A null reply or one
     * with errorResponse gives a failure that carries that reply. Otherwise the parsed books count
     * as success even when parsing returns null. Chapter details are fetched only when
     * imageDownload is set.
     */
    private BookListResult getBookList(int position, Boolean imageDownload, Boolean includeQuiz) {
        JSONObject obj = null;
        if (position == WonderPublishApplication.SLOT_ZERO)
            obj = getBookList();
        else
            obj = getBookListForFilters();
        BookListResult result = new BookListResult();
        if (obj == null || obj.has("errorResponse")) {
            result.setSuccess(false);
            result.setJson(obj);
        } else {
            List<WonderBook> bookList = ServerResponseProcessingEngine.processBookListResponse(obj);
            if (bookList != null) {
                if (imageDownload) {
                    refreshBooks(bookList, includeQuiz);
                }
            }

            result.setSuccess(true);
            result.setBooks(bookList);
        }
        return result;
    }

    /**
     * Carries either the parsed books on success or the failed reply on failure. Whatever is not
     * set stays null.
     */
    private class BookListResult {
        private boolean success;
        private JSONObject json;
        private List<WonderBook> books;

        public List<WonderBook> getBooks() {
            return books;
        }

        public JSONObject getJson() {
            return json;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setBooks(List<WonderBook> books) {
            this.books = books;
        }

        public void setJson(JSONObject json) {
            this.json = json;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    /**
     * Posts the JSON as the body with an empty variable map and returns the reply, or null when
     * there is none.
     */
    private JSONObject createAnnotation(JSONObject json) {
        HashMap<String, String> header = new HashMap<>();
        WpHttpClient client = new WpHttpClient(BackendAPIManager.SERVICE_CREATE_ANNOTATION, header, "POST", json);
        client.run();
        return client.getResponse();
    }

    private JSONObject deleteAnnotation(HashMap<String, String> map) {
        // Sends variables only, with a null body.
        WpHttpClient client = new WpHttpClient(BackendAPIManager.SERVICE_DELETE_ANNOTATION, map, "POST", null);
        client.run();
        return client.getResponse();
    }

    private JSONObject updateAnnotation(HashMap<String, String> map, JSONObject json) {
        // map supplies the request variables and json the body.
        WpHttpClient client = new WpHttpClient(BackendAPIManager.SERVICE_UPDATE_ANNOTATION, map, "POST", json);
        client.run();
        return client.getResponse();
    }

    /**
     * Reads errorResponse as an int. For example {"errorResponse":404} gives 404. A null object, a
     * missing key or a value that is not a number gives -1, and the exception is logged.
     */
    private int getErrorCode(JSONObject error) {
        int errorResponse = -1;

        if (error != null) {
            try {
                errorResponse = error.getInt("errorResponse");
            } catch (JSONException e) {
                Log.e(logTag, e.getMessage());
            }
        }
        return errorResponse;
    }

    private JSONObject getNotesAnnotation(String resId) {
        HashMap<String, String> map = new HashMap<>();
        // siteId and the resource id, sent as uri, select the notes to return.
        map.put("siteId", WonderPublishApp.siteId);
        map.put("uri", resId);

        return WpHttpClient.execute(BackendAPIManager.SERVICE_GET_NOTES_ANNOTATION, "POST", map);
    }

    private JSONObject searchResults(String str, boolean isLoggedIn) {
        JSONObject obj = new JSONObject();
        HashMap<String, String> map = new HashMap<>();
        map.put("searchString", str);
        // isLoggedIn picks the endpoint. The three-argument constructor sends variables without a
        // body.
        WpHttpClient client = new WpHttpClient(isLoggedIn ? BackendAPIManager.SERVICE_LOGGED_IN_SEARCH_RESULT : BackendAPIManager.SERVICE_SEARCH_RESULT, map, "POST");
        client.run();
        // Any code but 200 returns a new object holding only that code. For example 503 gives
        // {"errorResponse":503}, which onHandleIntent reads back as the status.
        if (client.getResponseCode() == 200) {
            obj = client.getResponse();
        } else {
            try {
                obj.put("errorResponse", client.getResponseCode());
            } catch (JSONException e) {
                Log.e(logTag, e.getMessage());
            }
        }
        return obj;
    }

    private JSONObject searchSuggestions(String str) {
        JSONObject obj = new JSONObject();
        HashMap<String, String> map = new HashMap<>();
        map.put("query", str);
        WpHttpClient client = new WpHttpClient(BackendAPIManager.SERVICE_SEARCH_SUGGESTION, map, "POST");
        client.run();
        // Same rule as searchResults: a non-200 code comes back as {"errorResponse":code}.
        if (client.getResponseCode() == 200) {
            obj = client.getResponse();
        } else {
            try {
                obj.put("errorResponse", client.getResponseCode());
            } catch (JSONException e) {
                Log.e(logTag, e.getMessage());
            }
        }
        return obj;
    }

    private void loadBooksPage(WonderPublishApplication wonderApplication, int startIndex, int count) {
        HashMap<String, String> map = new HashMap<>();
        map.put("siteId", WonderPublishApp.siteId);
        // Both numbers are sent as decimal strings. For example startIndex 20 and count 10 send 20
        // and 10.
        map.put("startIndex", String.valueOf(startIndex));
        map.put("noOfBooksRequired", String.valueOf(count));
        JSONObject obj = WpHttpClient.execute(BackendAPIManager.SERVICE_BOOKLIST, "POST", map);

        List<WonderBook> bookList = null;
        if (obj != null)
            bookList = ServerResponseProcessingEngine.processBookListResponse(obj);

        if (bookList != null) {
            // SLOT_ONE is replaced by just this page rather than added to. Each book is inserted
            // in mode book, without the getDbID check.
            wonderApplication.setSlotData(new WonderQuizFinder(bookList), WonderPublishApplication.SLOT_ONE);
            for (WonderBook book : bookList) {
                saveBookToDb(book, "WonderLibraryUserDB", "book");
            }
        }
    }

    /**
     * A null book does nothing.
     */
    private void loadBookChapters(WonderBook book, Boolean includeQuiz) {
        if (book != null) {
            List<WonderBookChapter> chapters = book.getChapters();
            try {

                // A single catch wraps the loop, so an exception from any chapter or quiz skips
                // all remaining chapters.
                for (WonderBookChapter chapter : chapters) {
                    fetchChapterDetails(book, chapter);
                    if(includeQuiz) {
                        for (WonderQuiz quiz : chapter.getQuizList()) {
                            fetchQuiz(quiz);
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(logTag, "Exception", e);
            }
    }}


    /**
     * Each chapter is completed with its notes, links and quizzes before it is added to book. The
     * book's existing chapters are not cleared first.
     */
    private static void loadChaptersFromDb(WonderBook book, String dbName) {

        LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), dbName);
        db.openDatabase();
        List<WonderBookChapter> chapters = db.getChapters(book);
        db.close();
        for (WonderBookChapter chapter : chapters) {
            loadChapterDetailsFromDb(chapter, dbName);
            book.addChapter(chapter);
        }
    }

    /**
     * Quizzes are looked up with the chapter id through getQuizzesForBook. The connection is
     * closed before the quiz loop.
     */
    private static void loadChapterDetailsFromDb(WonderBookChapter chapter, String dbName) {
        String chapId = chapter.getID();

        LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), dbName);
        db.openDatabase();

        List<WonderNotes> notesList = db.getNotes(chapId);
        for (WonderNotes notes : notesList)
            chapter.addNotes(notes);

        List<WonderWebReference> links = db.getWebReferences(chapId);
        for (WonderWebReference webLink : links)
            chapter.addWebRefLink(webLink);

        List<WonderQuiz> quizList = db.getQuizzesForBook(chapId);
        db.close();

        for (WonderQuiz quiz : quizList) {
            loadQuizFromDb(quiz, dbName);
            chapter.addQuiz(quiz);
        }
    }

    /**
     * Reads the user-book table. With imageDownload set, each book is also filled with its saved
     * chapters. Being public and static, it depends only on the application instance.
     */
    public static List<WonderBook> loadAllBooksFromDb(String dbName, Boolean imageDownload) {
        LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), dbName);
        db.openDatabase();
        List<WonderBook> bookList1 = db.getUserBooks();
        db.close();
        if (imageDownload) {
            for (WonderBook book : bookList1) {
                loadChaptersFromDb(book, dbName);
            }
        }
        return bookList1;
    }

    private static WonderQuiz loadQuizFromDb(WonderQuiz quiz, String dbName) {
        String quizId = quiz.getID();

        LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), dbName);
        db.openDatabase();
        db.close();
        return quiz;
    }

    /**
     * Same as loadAllBooksFromDb but reads the book table through getBooks, which holds shop and
     * filtered lists.
     */
    public static List<WonderBook> loadBooksFromDb(String dbName, Boolean imageDownload) {
        LibraryDataSource db = new LibraryDataSource(WonderPublishApplication.getInstance().getAppContext(), dbName);
        db.openDatabase();
        List<WonderBook> bookList = db.getBooks();
        db.close();
        if (imageDownload) {
            for (WonderBook book : bookList) {
                loadChaptersFromDb(book, dbName);
            }
        }
        return bookList;
    }

    private JSONObject addFreeBook(String bookId) {
        JSONObject obj;
        HashMap<String, String> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("siteId", WonderPublishApp.siteId);
        // bookId and siteId go as variables, and the reply is returned unchanged.
        obj = WpHttpClient.execute(BackendAPIManager.SERVICE_ADD_FREE_BOOK, "POST", map);
        return obj;
    }

    private JSONObject getBookListForFilters() {
        JSONObject obj;
        HashMap<String, String> map = new HashMap<>();
        map.put("siteId", WonderPublishApp.siteId);
        // When isLoading is false every filter, and categories, is sent as the literal string
        // null. When true, the four filters come from Categories' static inputs and categories is
        // true.
        map.put("level", WonderPublishApplication.isLoading ? Categories.inputLevel : "null");
        map.put("syllabus", WonderPublishApplication.isLoading ? Categories.inputSyllabus : "null");
        map.put("grade", WonderPublishApplication.isLoading ? Categories.inputGrade : "null");
        map.put("subject", WonderPublishApplication.isLoading ? Categories.inputSubject : "null");
        map.put("categories", WonderPublishApplication.isLoading ? "true" : "null");
        obj = WpHttpClient.execute(BackendAPIManager.SERVICE_BOOKLIST, "POST", map);

        return obj;
    }

    private JSONObject getBookChapters(WonderBook book) {
        JSONObject obj;
        HashMap<String, String> map = new HashMap<>();
        map.put("bookId", book.getID());
        map.put("siteId", WonderPublishApp.siteId);
        // Requests the chapter list by book id and siteId, the same call getChapterList makes for
        // a bare id.
        obj = WpHttpClient.execute(BackendAPIManager.SERVICE_GET_CHAPTER_LIST, "POST", map);
        return obj;

    }
}
