/*
 * Wraps the library's chapter, quiz, resource and usage-log web calls, and keeps local copies of
 * some answers in the "WonderLibraryUserDB" data source and in WonderPrefs. Most methods put query
 * values in a HashMap, turn it into a URL through ApiEndpoints, send it with the VolleyHelper
 * singleton and hand the parsed JSONObject or the error to a listener. Several reads look in the
 * local store first, under a key cut from the request URL, and store the network answer
 * afterwards; answers read from the store arrive with response code 0. Chapter lists, chapter
 * details and quizzes load on a HandlerThread kept in the shared chapterThread field, with a
 * Handler made on the calling thread for results; each such request replaces the field and the
 * worker clears it when it quits. Usage entries are written locally and then sent to the server,
 * and a sent app-usage entry is deleted once the server accepts it.
 */
package com.android.wslibrary.chapter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.database.TableColumns;
import com.android.wslibrary.callbacks.AvailabilityListener;
import com.android.wslibrary.callbacks.HistoryResultListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.models.LabelHolder;
import com.android.wslibrary.models.QuizQuestion;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderBookDetails;
import com.android.wslibrary.models.WonderLinkBase;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.models.WonderWebReference;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps the current worker thread and the last quiz JSON fetched over the network, so
 * every request started on the same instance shares and overwrites them.
 */
final public class ChapterApi {

    /**
     * Worker thread for the most recent background load. fetchAllChapters, fallbackAllChapters,
     * requestChapterDetails, requestQuiz and requestTestQuiz each assign a new thread here, and
     * that worker's handler sets it back to null when it quits. When two loads overlap, the first
     * to finish can clear the field while the later one is still running.
     */
    private HandlerThread chapterThread;

    /**
     * Replaced by getQuiz with each quiz parsed from a network answer. Quizzes served from the
     * local store do not touch it.
     */
    JSONObject quizJson = new JSONObject();
    WonderBook currentBook;
    JSONObject pendingJson;

    /**
     * Used only by trackResource to record resource views, so getChapterResource records each
     * resource id before it sends its request.
     */
    private final RequestHelper tracker;

    public ChapterApi() {
        currentBook = null;
        tracker = new RequestHelper();
    }

    /**
     * Result contract for requestChapterDetails. On success it gets the chapter JSON, the
     * WonderQuizFinder and a code. On failure it gets a message and a code, and -2 means the
     * worker thread could not be set up.
     */
    public interface ChapterCallback {
        /**
         * quizFinder is a WonderQuizFinder; requestQuiz takes this type as its first argument.
         */
        void onWSChapterCallBack(JSONObject jsonObject, WonderQuizFinder quizFinder, int code);

        void onWSChapterFailedCallBack(String errorMsg, int errorCode);
    }

    /**
     * Posts to the last-read-books endpoint with no body and passes the parsed object on
     * unchanged. A success with any code other than 200, or a body that is not a JSON object, only
     * logs and never reaches the listener. Transport errors go to onWSResultFailed.
     */
    public void getLastReadBooks(final ResultListener listener) {
        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.GET_LAST_READ_BOOKS);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int responseCode, boolean isCache) {
                // Only a 200 answer is parsed. Other codes that Volley reports as success end here
                // without a callback.
                if (responseCode == 200) {
                    final List<String> topicList = new ArrayList<>();
                    try {
                        JSONObject object = new JSONObject(response);
                        listener.onWSResultSuccess(object, responseCode);
                    } catch (JSONException e) {
                        Log.e("WSLib Chapter", e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                listener.onWSResultFailed(error, errorCode);
            }
        });
    }


    /**
     * Returns one quiz's JSON, from the local quiz table when a usable copy is stored and from the
     * network otherwise. liveMode picks NEW_QUIZ_QA instead of QUIZ_QUESTION_ANSWERS. The network
     * answer is parsed into a WonderQuiz and saved before the listener runs. A stored copy is
     * returned with code 0. The database opened here is closed on every path, including the
     * network callbacks.
     */
    public void getQuiz(String quizId, boolean liveMode, final ResultListener listener) {

        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("resId", quizId);
        final String quizUrl;
        if (liveMode)
            quizUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.NEW_QUIZ_QA, headParams);
        else
            quizUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.QUIZ_QUESTION_ANSWERS, headParams);

        // The data source is opened before the lookup and must stay open until the asynchronous
        // callback has saved the quiz. That is why it is final and captured by the callback
        // instead of being closed right after getQuiz.
        final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
        dataSource.openDatabase();

        WonderQuiz wonderQuiz = dataSource.getQuiz(quizId);
        String quizJsonString = null;
        if (wonderQuiz != null)
            quizJsonString = wonderQuiz.getQuizJsonString();

        // A stored string counts as usable only if it is non-null, not blank, and starts with '{'
        // once trimmed. For example, a stored "   {...}" is used, but an empty string or a JSON
        // array such as "[...]" forces a network fetch.
        if (quizJsonString == null || quizJsonString.trim().isEmpty() || quizJsonString.trim().charAt(0) != '{') {
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, quizUrl, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onSuccess(String response, int responseCode, boolean isCache) {
                    if (responseCode == 200) {
                        try {
                            // This assignment replaces the instance field, so a second getQuiz on
                            // the same ChapterApi overwrites what the first one stored.
                            quizJson = new JSONObject(response);
                            // The quiz is built from quizId with an empty second argument, and
                            // parseQuizDetails then fills it from the response before it is saved.
                            WonderQuiz wonderQuiz = new WonderQuiz(quizId, "");
                            WSResponseParser.parseQuizDetails(wonderQuiz, quizJson);

                            dataSource.saveQuiz(wonderQuiz);


                            // The database stays open until the network answer arrives. It is
                            // closed once that answer is handled.
                            dataSource.close();
                            listener.onWSResultSuccess(quizJson, responseCode);
                        } catch (JSONException e) {
                            Log.e("WSLib Chapter", e.getMessage());
                            dataSource.close();
                            listener.onWSResultFailed(response, responseCode);
                        }
                    } else {
                        // A non-200 success closes the database but calls neither listener method,
                        // so the caller gets no answer on this path.
                        dataSource.close();
                    }
                }

                @Override
                public void onError(String error, int errorCode) {
                    dataSource.close();
                    listener.onWSResultFailed(error, errorCode);

                }
            });
        } else {
            // The database is closed before parsing because the stored string is already in
            // memory. Code 0 tells the listener the quiz came from the local store. Code -2 marks
            // a stored string that starts with '{' but still fails to parse.
            dataSource.close();
            try {
                listener.onWSResultSuccess(new JSONObject(wonderQuiz.getQuizJsonString()), 0);
            } catch (JSONException e) {
                Log.e("WSLib Chapter", "error while getting quiz json from db", e);
                listener.onWSResultFailed("error while getting quiz json from db", -2);
            }
        }
    }


    /**
     * Reports one viewing session to the chapter-access endpoint with fixed source, fromTab and
     * viewFrom values. bookDetails is not read. The server answer is parsed and discarded, and
     * errors are only logged. The method is static and needs no ChapterApi instance, so
     * saveUsageHistory can call it directly.
     */
    public static void sendUsageToServer(JSONObject bookDetails,String id,String duration,String type,String sortOrder) {

        try {
            HashMap<String, String> headParams = new HashMap<>();
            headParams.put("siteId", Mellevo.getInstance().getSiteId());
            headParams.put("id", id);
            headParams.put("source", "Android");
            headParams.put("fromTab", "all");
            headParams.put("viewFrom", "all");

            // duration is formatted as HH:mm:ss and sent in seconds
            int totalDuration = (duration != null ?Integer.parseInt(duration.substring(0,2)) : 0)* 60*60 + (duration != null ?Integer.parseInt(duration.substring(3,5)) : 0)*60 + (duration != null ?Integer.parseInt(duration.substring(6,8)) : 0);
            // Worked example: a duration of "01:02:03" gives 1*3600 + 2*60 + 3 = 3723, and a null
            // duration gives 0. A string shorter than eight characters throws from substring, and
            // a non-digit pair throws NumberFormatException. Either way the catch blocks below end
            // the method before any request is sent.
            headParams.put("duration", String.valueOf(totalDuration));

            String action;

            // Only a type of "Multiple Choice Questions" (any case) looks at sortOrder. "Practice"
            // in any case is sent back exactly as the caller wrote it, "Learn" in any case becomes
            // "learn", and anything else sends the type itself. Every other type, including null,
            // sends "view". A null sortOrder with that type throws, and the catch below stops the
            // request.
            if (type != null && type.equalsIgnoreCase("Multiple Choice Questions")){
                if (sortOrder.equalsIgnoreCase("Practice")){
                    action = sortOrder;
                }else if (sortOrder.equalsIgnoreCase("Learn")){
                    action = "learn";
                }else {
                    action = type;
                }
            }else {
                action = "view";
            }
            headParams.put("action", action);

            final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.UPDATE_CHAPTER_ACCESS, headParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onSuccess(String response, int responseCode, boolean isCache) {
                    // The response is only checked for being valid JSON. Nothing from it is used.
                    if (responseCode == 200) {
                        try {
                            JSONObject json = new JSONObject(response);

                        } catch (JSONException e) {
                            Log.e("WSLib Chapter", e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String error, int errorCode) {
                    Log.v("sendHistoryOnServer","error"+error);

                }
            });
        } catch (NumberFormatException e) {
            // Reached when the duration string cannot be cut or parsed. The request is never built
            // in that case.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends one stored app-usage entry, the caption as logDate and the summary as logDuration. The
     * local copy is kept until the server accepts it. A 200 answer that parses as JSON starts
     * sendUpdateTree and then deletes the entry whose caption matches. Any other outcome leaves
     * the entry in place, so it can be sent again.
     */
    public void sendAppUsage(String appCaption,String sumary) {
        try {
            HashMap<String, String> headParams = new HashMap<>();
            headParams.put("logDate", appCaption);

            headParams.put("logDuration", sumary);

            final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.UPDATE_USER_DURATION_LOG, headParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onSuccess(String response, int responseCode, boolean isCache) {
                    if (responseCode == 200) {
                        try {
                            JSONObject json = new JSONObject(response);

                            // The tree-count update is started only after the usage log was
                            // accepted. It runs as its own request, and its outcome does not
                            // affect the deletion below.
                            sendUpdateTree();

                            final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                            dataSource.openDatabase();
                            // Deletion is keyed by the same caption that was sent as logDate,
                            // matching the caption saveAppUsage stored.
                            dataSource.deleteAppUsage(appCaption);
                            dataSource.close();


                        } catch (JSONException e) {
                            Log.e("WSLib Chapter", e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String error, int errorCode) {
                    Log.v("sendAppUsageToServer", "error" + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every stored app-usage entry through loadAppUsages. The database is opened and closed
     * within the call, so the list is a snapshot.
     */
    public List<LabelHolder> getAppUsageList() {
        return loadAppUsages("WonderLibraryUserDB");
    }

    /**
     * Reads the entry that LibraryDataSource.getLastAppUsage selects and closes the database
     * before returning it.
     */
    public LabelHolder getLastAppUsage() {
        final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
        dataSource.openDatabase();
        LabelHolder labelHolder = dataSource.getLastAppUsage();
        dataSource.close();
        return labelHolder;
    }

    /**
     * Loads all stored usage-history records. skipCallback true still performs the read but
     * discards the list. Otherwise the listener receives it with code 0, synchronously on the
     * calling thread.
     */
    public void getUsageHistory(boolean skipCallback, final HistoryResultListener historyListener) {
        List<WonderBookDetails> wonderBookDetailsList = loadUsageRecords("WonderLibraryUserDB");
        if (!skipCallback) {
            historyListener.onWSHistoryResultSuccess(wonderBookDetailsList, 0);
        }
    }


    /**
     * Opens the named data source only for the read and closes it before returning. The caller
     * therefore gets a detached list and holds no open database.
     */
    private static List<LabelHolder> loadAppUsages(String dbName) {
        final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), dbName);
        dataSource.openDatabase();
        List<LabelHolder> appUsageList = dataSource.getAppUsages();
        dataSource.close();
        return appUsageList;
    }

    /**
     * Same open-read-close pattern as loadAppUsages, for the usage-history table that
     * saveUsageHistory fills.
     */
    private static List<WonderBookDetails> loadUsageRecords(String dbName) {
        final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), dbName);
        dataSource.openDatabase();
        List<WonderBookDetails> wonderBookDetailsHolderList = dataSource.getUsageHistory();
        dataSource.close();
        return wonderBookDetailsHolderList;
    }

    /**
     * Sends a GET with an empty parameter map to the tree-count endpoint. The answer is only
     * checked for valid JSON, and errors are logged, never rethrown. It is static because the
     * success path of sendAppUsage calls it.
     */
    public static void sendUpdateTree() {
        try {
            HashMap<String, String> headParams = new HashMap<>();
            final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.UPDATE_NO_OF_TREES, headParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onSuccess(String response, int responseCode, boolean isCache) {
                    if (responseCode == 200) {
                        try {
                            JSONObject json = new JSONObject(response);

                        } catch (JSONException e) {
                            Log.e("WSLib Chapter", e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String error, int errorCode) {
                    Log.v("sendUpdateTreeToServer", "error" + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's time log with a GET and forwards the parsed object. A non-200 success or
     * an unparsable body ends without a callback, while transport errors reach onWSResultFailed.
     */
    public void getUserTimeLog(final ResultListener resultListener) {
        try {
            String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.GET_USER_TIME_LOG);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onSuccess(String response, int responseCode, boolean isCache) {
                    if (responseCode == 200) {
                        try {
                            JSONObject json = new JSONObject(response);
                            resultListener.onWSResultSuccess(json, responseCode);
                        } catch (JSONException e) {
                            Log.e("WSLib Chapter", e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String error, int errorCode) {
                    resultListener.onWSResultFailed(error, errorCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes a chapter and everything attached to it into the user database, skipping items
     * already stored. A db id of -1 marks an item that has never been saved. Quizzes are written
     * first, then notes, then web references, and the chapter itself last, so its children already
     * exist when the chapter row is written. Any exception is printed and not rethrown.
     */
    final void saveUnsyncedChapter(WonderBookChapter bookChapter) {
        try {
            // The notes and quiz lists are copied into new ArrayLists before the loops. The
            // web-reference list returned by getAllWebRef is iterated as returned.
            List<WonderNotes> wonderNotesList = new ArrayList<>(bookChapter.getNotes());
            List<WonderQuiz> quizList = new ArrayList<>(bookChapter.getQuizList());
            List<WonderWebReference> wonderWebReferenceList = bookChapter.getAllWebRef();

            final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
            dataSource.openDatabase();

            // Only quizzes whose getDbID() returns -1 are saved. Any other id is taken to mean the
            // quiz is already in the table.
            for (WonderQuiz quiz : quizList) {
                if (quiz.getDbID() == -1) {
                    dataSource.saveQuiz(quiz);
                }
            }

            // Notes and web references both go through saveLink as WonderLinkBase, so the same -1
            // rule decides for both lists.
            for (WonderLinkBase link : wonderNotesList) {
                if (link.getDbID() == -1) {
                    dataSource.saveLink(link);
                }
            }
            for (WonderLinkBase link : wonderWebReferenceList) {
                if (link.getDbID() == -1) {
                    dataSource.saveLink(link);
                }
            }
            // The chapter row is written only when the chapter itself still has id -1. Children
            // are saved by their own ids even when the chapter is already stored.
            if (bookChapter.getDbID() == -1) {
                dataSource.saveChapter(bookChapter);
            }

            dataSource.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For every challenge in the quiz whose position is -1, the whole quiz is passed to updateQuiz
     * with TableColumns.quizColumns. When no challenge has position -1, nothing is written. The
     * named database is opened and closed here.
     */
    final void saveQuizChallenges(WonderQuiz wonderQuiz, String dbName) {
        List<QuizQuestion> challengesList = wonderQuiz.getChallenges();
        final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), dbName);
        dataSource.openDatabase();
        for (QuizQuestion quizQuestion : challengesList) {
            if (quizQuestion.getPosition() == -1) {
                dataSource.updateQuiz(wonderQuiz, TableColumns.quizColumns);
            }
        }
        dataSource.close();
    }

    /**
     * Records a view of the resource id through the RequestHelper, with an empty string as the
     * second argument.
     */
    private void trackResource(String id) {
        tracker.recordResourceView(id, "");
    }

    /**
     * Starts the primary chapter-list load on a new worker thread. The loader gets this instance,
     * the request values, a handler on the calling thread for results, and the worker handler
     * whose message shuts the worker down. getAllChapters passes a listener that redirects any
     * failure to fallbackAllChapters.
     */
    private void fetchAllChapters(String bookId, boolean refreshLiveData, WonderBook bookDetails, boolean checkPrevious,
                                  ResultListener all_chapters) {
        // The no-argument Handler binds to the calling thread's Looper. These methods must
        // therefore run on a thread that has one, such as the main thread, and results posted
        // through it come back on that thread.
        Handler mainHandler = new Handler();
        chapterThread = new HandlerThread("WSLibChapterThread");
        chapterThread.start();
        try {
            // Any message that reaches this handler ends the worker: the shared field is cleared
            // and the worker looper is quit. The loader sends such a message when it finishes.
            Handler mHandler = new Handler (chapterThread.getLooper()) {
                @Override
                public void handleMessage(Message msg){
                    chapterThread = null;
                    getLooper().quit();
                }
            };
            // The loader runs as the first task on the worker looper, so the load happens off the
            // calling thread.
            mHandler.post(new ChapterListLoader(this,bookId,checkPrevious,
                    refreshLiveData,bookDetails,mainHandler,all_chapters,mHandler));
        }catch (NullPointerException e){
            // HandlerThread.getLooper() returns null when the thread is not alive, and the Handler
            // constructor then throws NullPointerException. That case becomes an immediate failure
            // with code -2 and an empty message.
            Log.e("WSLib Chapter", "getAllChaptersDetails: ", e);
            all_chapters.onWSResultFailed("", -2);
        }
    }

    /**
     * Second attempt at the chapter list, made through FallbackChapterListLoader with the same
     * arguments as the primary load. It is reached from getAllChapters only after the primary
     * listener reports a failure. Its result, success or failure, goes straight to the caller's
     * listener.
     */
    private void fallbackAllChapters(String bookId, boolean refreshLiveData, final WonderBook bookDetails, boolean
            checkPrevious, ResultListener all_chapters) {
        Handler mainHandler = new Handler();
        chapterThread = new HandlerThread("WSLibChapterThread");
        chapterThread.start();
        try {
            Handler mHandler = new Handler (chapterThread.getLooper()) {
                @Override
                public void handleMessage(Message msg){
                    // This variant checks the field for null first and interrupts the stored
                    // thread object, then quits the looper of the thread running the handler.
                    if(chapterThread != null) {
                        Thread oldChapterThread = chapterThread;
                        chapterThread = null;
                        oldChapterThread.interrupt();
                    }
                    getLooper().quit();
                }
            };
            mHandler.post(new FallbackChapterListLoader(this,bookId,checkPrevious,refreshLiveData,bookDetails,mainHandler,
                    all_chapters,mHandler));
        }catch (NullPointerException e){
            Log.e("WSLib Chapter", "getAllChaptersFallBack: ", e);
            all_chapters.onWSResultFailed("", -2);
        }
    }
    
    /**
     * Entry point for a book's chapter list. A null bookId fails at once with code 0. An empty
     * bookId matches neither branch, so no listener method is ever called. Any other id runs the
     * primary load, passes its success through unchanged, and sends any failure, including -2, to
     * the fallback load.
     */
    public void getAllChapters(final String bookId, final boolean refreshLiveData, final WonderBook bookDetails,
                               final boolean hashTopic, final ResultListener
                                       all_chapters) {
        if (bookId == null) {
            all_chapters.onWSResultFailed("BookId not found", 0);
        } else if (!bookId.isEmpty()) {
            // on failure the chapters are loaded through the fallback path
            fetchAllChapters(bookId, refreshLiveData, bookDetails, hashTopic, new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject response, int responseCode) {
                    all_chapters.onWSResultSuccess(response, responseCode);
                }

                @Override
                public void onWSResultFailed(String error, int errorCode) {
                    // The fallback gets the caller's listener directly, so a failure there is
                    // final and triggers no further retry.
                    fallbackAllChapters(bookId, refreshLiveData, bookDetails, hashTopic, all_chapters);
                }
            });
        }
    }



    /**
     * Builds the query values for a chapter-list request. bookDetails must be non-null because its
     * syllabus, level, grade and subject are read without checks. checkPrevious decides "sharing":
     * true sends "createdbyuser", false sends the literal text "null", and null leaves the key
     * out.
     */
    final HashMap<String, String> buildChapterParams(String bookId, String selectedTopic, WonderBook bookDetails,
                                                      Boolean checkPrevious) {
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("bookId", bookId);
        headParams.put("topicName", selectedTopic);
        headParams.put("syllabus", bookDetails.getSyllabus());
        headParams.put("level", bookDetails.getLevel());
        headParams.put("grade", bookDetails.getGrade());
        headParams.put("subject", bookDetails.getSubject());
        // The nested if has no braces, so the else belongs to the inner test. A null checkPrevious
        // therefore adds nothing.
        if (checkPrevious != null)
            if (checkPrevious)
                headParams.put("sharing", "createdbyuser");
            else
                headParams.put("sharing", "null");
        return headParams;
    }

    /**
     * Returns a book's chapter details, from the general-data cache when present and from the
     * network otherwise. A cache hit arrives with code 0. A network answer is passed on first and
     * stored afterwards under the same key. A stored value that does not parse is logged, and the
     * listener is not called.
     */
    public void getBookDetails(String bookId, final ResultListener resultListener) {
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("bookId", bookId);
        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.FUNLEARN_CHAPTER_DETAILS, headParams);
        // String.split treats ".com/" as a regular expression, where '.' matches any character.
        // The key is the piece after the first match, up to the next match. A URL with no match
        // has no second piece and throws ArrayIndexOutOfBoundsException. requestTestQuiz,
        // getTestResult and loadAddedResources derive their keys the same way.
        final String key = url.split(".com/")[1];
        final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
        dataSource.openDatabase();
        String cachedJson = dataSource.getGeneralData(key);
        // An empty stored string counts as missing and triggers a network fetch.
        if (cachedJson != null && !cachedJson.equals("")) {
            dataSource.close();
            try {
                resultListener.onWSResultSuccess(new JSONObject(cachedJson), 0);
            } catch (JSONException e) {
                Log.e("WSLib Chapter", e.getMessage());
            }
        } else {
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onSuccess(String response, int responseCode, boolean isCache) {
                    if (responseCode == 200) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // The listener runs before the answer is stored. A caller that reads
                            // the cache again from inside the callback will not yet find the new
                            // entry.
                            resultListener.onWSResultSuccess(json, responseCode);
                            // The data source was opened before the request was sent, and this
                            // check reopens it only if it was closed in the meantime.
                            if (!dataSource.isOpen())
                                dataSource.openDatabase();
                            dataSource.saveGeneralData(key, json.toString());
                        } catch (JSONException e) {
                            Log.e("WSLib Chapter", e.getMessage());
                        }
                    }
                    // Runs for every success code, so a non-200 answer closes the database without
                    // calling the listener.
                    dataSource.close();
                }

                @Override
                public void onError(String error, int errorCode) {
                    resultListener.onWSResultFailed(error, errorCode);
                    dataSource.close();
                }
            });
        }
    }

    /**
     * Asks the encoded-PDF endpoint for one document by link and id with a GET, and forwards the
     * parsed answer. A non-200 success or an unparsable body gives no callback.
     */
    public void getPdfData(String pdfLink, String resId, final ResultListener resultListener){
        try {
            HashMap<String, String> headParams = new HashMap<>();
            headParams.put("link", pdfLink);
            // String.valueOf on a null String reference yields the text "null", so a missing id is
            // still sent as a value.
            headParams.put("id", String.valueOf(resId));
            final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_ENCODED_PDF, headParams);
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onSuccess(String response, int responseCode, boolean isCache) {
                    if (responseCode == 200) {
                        try {
                            JSONObject json = new JSONObject(response);
                            resultListener.onWSResultSuccess(json, responseCode);
                        } catch (JSONException e) {
                            Log.e("WSLib Chapter", e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(String error, int errorCode) {
                    resultListener.onWSResultFailed(error, errorCode);
                }
            });
        }catch (Exception e){
            // Errors raised while building or queuing the request, rather than errors from the
            // network, are reported with code -2 and the exception message.
            Log.e("WSLib Chapter", "getPDFData: ", e);
            resultListener.onWSResultFailed(e.getMessage(), -2);
        }
    }

    /**
     * Loads chapter details on a worker thread through ChapterDetailsLoader and reports through a
     * ChapterCallback instead of a ResultListener. The loader receives the book, the starting
     * chapter, the number of chapters, the connectivity flag, and both handlers. The queryParams
     * map built below is filled but not passed to the loader.
     */
    public void requestChapterDetails(final String bookId, final int noOfChapters, final String startChapter,
                                      boolean checkPrevious, final WonderBook bookDetails, boolean hasInterNetConnection,
                                      final ChapterCallback
                                              all_chapters) {
        Handler mainHandler = new Handler();
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("chapterId", startChapter);
        queryParams.put("actionName", "view");
        queryParams.put("viewFrom", "");
        chapterThread = new HandlerThread("WSLibChapterThread");
        chapterThread.start();
        try {

            Handler mHandler = new Handler (chapterThread.getLooper()) {
                @Override
                public void handleMessage(Message msg){
                    chapterThread = null;
                    getLooper().quit();
                }
            };
            // As in the other loaders, the main handler carries results back and mHandler receives
            // the shutdown message.
            mHandler.post(new ChapterDetailsLoader(this,bookId,checkPrevious,bookDetails,startChapter,
                    hasInterNetConnection,noOfChapters,mainHandler,all_chapters,mHandler));
        }catch (NullPointerException e){
            Log.e("WSLib Chapter", "requestBookChapterDetails: ", e);
            all_chapters.onWSChapterFailedCallBack("", -2);
        }
    }

    /**
     * Loads a quiz on a worker thread through QuizLoadTask. The quiz finder, sequence and
     * connectivity flag are passed on. shareQuiz is not passed to the task.
     */
    public void requestQuiz(WonderQuizFinder quizFinder, String sequence, Boolean shareQuiz, boolean hasInterNetConnection, final
    ResultListener
                                    quizCallBack) {
        Handler mainHandler = new Handler();
        chapterThread = new HandlerThread("WSLibChapterThread");
        chapterThread.start();
        try {

            Handler mHandler = new Handler (chapterThread.getLooper()) {
                @Override
                public void handleMessage(Message msg){
                    chapterThread = null;
                    getLooper().quit();
                }
            };
            mHandler.post(new QuizLoadTask(this,sequence,mainHandler,quizCallBack,mHandler,quizFinder,hasInterNetConnection));
        }catch (NullPointerException e){
            Log.e("WSLib Chapter", "requestQuiz: ", e);
            quizCallBack.onWSResultFailed("", -2);
        }
    }

    /**
     * Loads a test quiz by sequence id. Everything, including the cache read, runs on the worker
     * thread. Results are posted to a handler bound to the calling thread, and every outcome sends
     * one message to the worker handler so the worker quits. Unlike getQuiz, the JSON is kept in
     * general data under a URL-derived key rather than in the quiz table.
     */
    public void requestTestQuiz(final String sequence, boolean hasInterNetConnection, final ResultListener quizCallBack){

        Handler mainHandler = new Handler();
        chapterThread = new HandlerThread("WSLibChapterThread");
        chapterThread.start();
        try {
            Handler mHandler = new Handler (chapterThread.getLooper()) {
                @Override
                public void handleMessage(Message msg){
                    chapterThread = null;
                    getLooper().quit();
                }
            };
            // The database is opened and read inside this task, so the read and any write back
            // happen off the calling thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(),
                            "WonderLibraryUserDB");
                    dataSource.openDatabase();
                    HashMap<String, String> headParams = new HashMap<>();
                    headParams.put("resId", sequence);
                    final String quizUrl;
                    quizUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.QUIZ_QUESTION_ANSWERS, headParams);
                    // The quiz JSON is cached under the URL part after ".com/", the same key
                    // scheme used by getBookDetails and getTestResult.
                    final String urlName = quizUrl.split(".com/")[1];
                    String quizJson = dataSource.getGeneralData(urlName);

                    // With a connection the network is always used, even when a stored copy
                    // exists. Without a connection it is used only when nothing is stored. Offline
                    // with an empty store still tries the request, and its error is reported.
                    if (hasInterNetConnection || quizJson == null || quizJson.equals("")) {
                        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, quizUrl, null,
                                new VolleyHelper.ResponseCallback() {
                                    @Override
                                    public void onSuccess(String response, int responseCode, boolean isCache) {
                                        if (responseCode == 200) {
                                            try {
                                                final JSONObject json = new JSONObject(response);
                                                // The request callback can run after the data source
                                                // has been closed, so the database is reopened
                                                // before the answer is saved.
                                                if (!dataSource.isOpen())
                                                    dataSource.openDatabase();
                                                dataSource.saveGeneralData(urlName, json.toString());
                                                // The caller's listener always runs on the thread
                                                // that created mainHandler, never on the worker or
                                                // in the Volley callback.
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        quizCallBack.onWSResultSuccess(json, responseCode);
                                                    }
                                                });
                                                // This empty message reaches the worker handler,
                                                // which clears chapterThread and quits the looper.
                                                // The network branches send it from the Volley
                                                // callback, after the task itself has returned.
                                                Message msg = new Message();
                                                mHandler.sendMessage(msg);
                                            } catch (JSONException e) {
                                                Log.e("WSLib Chapter", e.getMessage());
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        quizCallBack.onWSResultFailed(response, responseCode);
                                                    }
                                                });
                                                Message msg = new Message();
                                                mHandler.sendMessage(msg);
                                            }
                                            dataSource.close();
                                        } else {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    quizCallBack.onWSResultFailed(response, responseCode);
                                                }
                                            });
                                            dataSource.close();
                                            Message msg = new Message();
                                            mHandler.sendMessage(msg);
                                        }
                                    }

                                    @Override
                                    public void onError(String error, int errorCode) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                quizCallBack.onWSResultFailed(error, errorCode);
                                            }
                                        });
                                        dataSource.close();
                                        Message msg = new Message();
                                        mHandler.sendMessage(msg);
                                    }
                                });
                    } else {
                        // Offline path with a stored copy. The database is closed first, the
                        // stored JSON is returned with code 0, and a string that fails to parse is
                        // reported with code -2.
                        dataSource.close();
                        try {
                            final JSONObject json = new JSONObject(quizJson);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    quizCallBack.onWSResultSuccess(json, 0);
                                }
                            });
                            Message msg = new Message();
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            Log.e("WSLib Chapter", "error while getting quiz json from db", e);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    quizCallBack.onWSResultFailed("error while getting quiz json from db", -2);
                                }
                            });
                            Message msg = new Message();
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            });
        }catch (NullPointerException e){
            Log.e("WSLib Chapter", "requestTestQuiz: ", e);
            quizCallBack.onWSResultFailed("", -2);
        }
    }

    /**
     * Returns the stored result of a quiz attempt. It looks first under the URL-derived key for
     * this recorder and sequence, then under sequence plus "_testResult". A stored entry that
     * parses arrives with code 0. When neither key holds a value, the listener gets an empty
     * JSONObject with code 0 instead of a failure.
     */
    public void getTestResult(final String quizRecId, final String sequence, final ResultListener resultListener) {

        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("quizRecorderId", quizRecId);
        headParams.put("resId", sequence);
        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.QUIZ_QUESTION_ANSWERS, headParams);
        final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
        dataSource.openDatabase();
        final String key = url.split(".com/")[1];
        String quizJson = dataSource.getGeneralData(key);
        // Second lookup, tried only when the URL-derived key has nothing stored.
        if (quizJson == null)
            quizJson = dataSource.getGeneralData(sequence + "_testResult");
        if (quizJson != null) {
            try {
                // A stored value that fails to parse is logged, and the listener gets no call. The
                // finally block closes the database either way.
                final JSONObject json = new JSONObject(quizJson);
                resultListener.onWSResultSuccess(json, 0);
            } catch (JSONException e) {
                Log.e("WSLib Chapter", e.getMessage());
            }finally {
                dataSource.close();
            }
        } else if (quizJson == null) {
            resultListener.onWSResultSuccess(new JSONObject(), 0);
            dataSource.close();
        } else {
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onSuccess(String response, int responseCode, boolean isCache) {
                    if (responseCode == 200) {
                        try {
                            final JSONObject json = new JSONObject(response);
                            JSONArray resultsArray = json.optJSONArray("results");
                            JSONObject quizObject = resultsArray.optJSONObject(0);
                            WonderQuiz wonderQuiz = new WonderQuiz(quizObject.optString("quizId"), quizObject.optString("resType"));
                            if (!dataSource.isOpen())
                                dataSource.openDatabase();
                            dataSource.saveGeneralData(key, json.toString());
                            dataSource.close();

                            // parseQuizDetails fills the WonderQuiz from the answer before
                            // saveQuizChallenges reads its challenges, so this order matters.
                            WSResponseParser.parseQuizDetails(wonderQuiz, json);
                            saveQuizChallenges(wonderQuiz, "WonderLibraryUserDB");

                            resultListener.onWSResultSuccess(json, responseCode);
                        } catch (JSONException e) {
                            Log.e("WSLib Chapter", e.getMessage());
                            resultListener.onWSResultFailed(response, responseCode);
                        }
                    }
                }

                @Override
                public void onError(String error, int errorCode) {
                    resultListener.onWSResultFailed(error, errorCode);
                }
            });
        }
    }

    /**
     * Merges the user-added resources for a chapter into the chapter details kept in WonderPrefs.
     */
    public void loadAddedResources(final String chapterId, boolean forceRefresh, final AvailabilityListener availabilityListener) {
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("chapterId", chapterId);
        final WonderPrefs dataStore = WonderPrefs.getInstance(Mellevo.getInstance().getContext());
        final String chapterData = dataStore.getUserChaptersDetails(chapterId);
        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_USER_RESOURCES, headParams);
        final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
        dataSource.openDatabase();
        final String key = url.split(".com/")[1];
        // A non-null entry under this key means the resources for this chapter were merged
        // earlier, since the success handler below stores the marker "true" there. A forced
        // refresh skips this check.
        if (dataSource.getGeneralData(key) != null && !forceRefresh) {
            availabilityListener.availabilityStatus(true);
            dataSource.close();
            return;
        }
        // The listener hears false before the request starts, and it can hear true later once the
        // merge is stored or the added list turns out to be empty.
        availabilityListener.availabilityStatus(false);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int responseCode, boolean isCache) {
                try {
                    JSONObject json = new JSONObject(response);
                    String addedResources = json.optString("addedResources");
                    // "addedResources" holds a JSON array as a string. When the key is missing,
                    // optString returns "", which is not valid array text, so the JSONException
                    // path runs and the listener gets no further call.
                    JSONArray addedArray = new JSONArray(addedResources);
                    if (addedArray.length() < 1) {
                        // An empty added list reports true at once, but the merge and the marker
                        // below still run, so a later call without forceRefresh is answered from
                        // the marker.
                        availabilityListener.availabilityStatus(true);
                    }
                    HashMap<String, String> sharingParams = new HashMap<>();
                    sharingParams.put("sharing", "createdbyuser");
                    // Every added resource is tagged with sharing = "createdbyuser", the same
                    // value buildChapterParams sends for user-created content.
                    JSONArray parsedArray = WSResponseParser.addRequiredParamsToElements(addedArray, sharingParams);
                    if (!dataSource.isOpen())
                        dataSource.openDatabase();
                    // Missing stored chapter data or a missing "results" array counts as empty.
                    JSONArray storedArray = chapterData != null && !chapterData.isEmpty() ? new JSONObject(chapterData).optJSONArray("results") : null;
                    if (storedArray == null)
                        storedArray = new JSONArray();
                    String seenResources = json.optString("seenResouces");
                    // the smaller list is appended to the larger one
                    boolean storedIsLarger = storedArray.length() > parsedArray.length();
                    JSONArray mergedArray = storedIsLarger ? storedArray : parsedArray;
                    JSONArray appendedArray = storedIsLarger ? parsedArray : storedArray;
                    for (int i = 0; i < appendedArray.length(); i++) {
                        // put() appends to the larger array itself, so that JSONArray object
                        // changes in place.
                        mergedArray.put(appendedArray.optJSONObject(i));
                    }
                    JSONObject chapterJson = new JSONObject().put("results", mergedArray);
                    chapterJson.put("seenResouces", seenResources);
                    dataStore.setUserChaptersDetails(chapterId, chapterJson.toString());
                    // The value is only a marker, and the lookup above checks only for non-null.
                    // Any stored value skips the request on later calls until forceRefresh is set.
                    dataSource.saveGeneralData(key, "true");
                    // Code 0 tells the listener the merge added nothing new. Otherwise the HTTP
                    // code is passed through.
                    if (parsedArray.length() > 0) {
                        availabilityListener.onWSResultSuccess(json, responseCode);
                    } else {
                        availabilityListener.onWSResultSuccess(json, 0);
                    }
                } catch (JSONException e) {
                    Log.e("WSLib Chapter", e.getMessage());
                } finally {
                    dataSource.close();
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                dataSource.close();
                availabilityListener.onWSResultFailed(error, errorCode);
            }
        });
    }


    /**
     * Fetches the purchased chapters of one book. The body is parsed whatever the response code,
     * and start and stop times are logged around the call. On a transport error only the stop time
     * is logged, and the listener gets no call.
     */
    public void getPurchasedChapters(String bookId, final ResultListener ResultListener) {
        Log.e("WSLib Chapter","get purchased chapters list api started: "+ System.currentTimeMillis());
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("bookId", bookId);
        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_PURCHASED_CHAPTERS, headParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int responseCode, boolean isCache) {
                Log.e("WSLib Chapter","get purchased chapters list api stopped: "+ System.currentTimeMillis());

                try {

                    JSONObject json = new JSONObject(response);

                    ResultListener.onWSResultSuccess(json, responseCode);
                } catch (JSONException e) {
                    Log.e("WSLib Chapter", e.getMessage());

                }
            }

            @Override
            public void onError(String error, int errorCode) {
                Log.e("WSLib Chapter","get purchased chapters list api stopped: "+ System.currentTimeMillis());
            }
        });
    }

    /**
     * Adds chapterId and noOfItems to the map the caller passed in, so the caller's map holds them
     * after the call. Any existing keys with those names are replaced. A parse failure is logged
     * and gives no callback.
     */
    public void addKeyValues(String chapterId, HashMap<String, String> headParams, int noOfItems, final ResultListener resultListener) {
        headParams.put("chapterId", chapterId);
        headParams.put("noOfItems", "" + noOfItems);
        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.ADD_KEY_VALUES, headParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int responseCode, boolean isCache) {
                try {
                    JSONObject json = new JSONObject(response);
                    resultListener.onWSResultSuccess(json, responseCode);
                } catch (JSONException e) {
                    Log.e("WSLib Chapter", e.getMessage());
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                resultListener.onWSResultFailed(error, errorCode);
            }
        });
    }


    /**
     * Resolves one resource for a deep link from book, chapter and resource ids. The view is
     * recorded through trackResource before the request, so it counts even when the request fails.
     */
    public void getChapterResource(final String bookid, final String chapterId, String resId, final ResultListener resultListener){
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("bookId", bookid);
        headParams.put("chapterId", chapterId);
        headParams.put("resourceId", resId);
        trackResource(resId);
        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_DETAILS_FOR_DEEP_LINK, headParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int responseCode, boolean isCache) {
                if (responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response);
                        resultListener.onWSResultSuccess(json, responseCode);
                    } catch (JSONException e) {
                        Log.e("WSLib Chapter", e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                resultListener.onWSResultFailed(error, errorCode);
            }
        });
    }

    /**
     * Asks for the flash cards of a resource as multiple-choice questions and forwards the parsed
     * answer. A non-200 success or an unparsable body gives no callback.
     */
    public void getFlashCardsAsMcq(final String resId, final ResultListener resultListener){
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("resId", resId);
        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_FLASH_CARD_AS_MCQ_QUESTIONS, headParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int responseCode, boolean isCache) {
                if (responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response);
                        resultListener.onWSResultSuccess(json, responseCode);
                    } catch (JSONException e) {
                        Log.e("WSLib Chapter", e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                resultListener.onWSResultFailed(error, errorCode);
            }
        });
    }

    /**
     * Requests a quiz resource in a given language through the same NEW_QUIZ_QA endpoint that
     * getQuiz uses in live mode, with an extra "language" value. The answer is not cached.
     */
    public void getLanguageResource(final String resId, final String language,final ResultListener resultListener){
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("language", language);
        headParams.put("resId", resId);
        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.NEW_QUIZ_QA,headParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int responseCode, boolean isCache) {
                if (responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response);
                        resultListener.onWSResultSuccess(json, responseCode);
                    } catch (JSONException e) {
                        Log.e("WSLib Chapter", e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                resultListener.onWSResultFailed(error, errorCode);
            }
        });
    }

    /**
     * Fetches the user's analytics for one study set and forwards them. Non-200 successes and
     * unparsable bodies give no callback.
     */
    public void getStudySetAnalytics(String id, final ResultListener resultListener) {
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("resId", id);
        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_USER_ANALYTICS_FOR_STUDY_SETS, headParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int responseCode, boolean isCache) {
                if (responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject((response));
                        resultListener.onWSResultSuccess(json, responseCode);
                    } catch (JSONException e) {
                        Log.e("WSLib Chapter", e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                resultListener.onWSResultFailed(error, errorCode);
            }
        });
    }

    /**
     * Sends a quiz issue report and waits for nothing. Both outcomes are only logged, and no
     * listener is involved.
     */
    public void reportIssue(String id, String issuesList, String issue) {
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("id", id);
        headParams.put("issuesList", issuesList);
        headParams.put("issue", issue);
        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.ADD_QUIZ_ISSUE, headParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int responseCode, boolean isCache) {
                Log.d("WSLib Chapter", response);
            }

            @Override
            public void onError(String error, int errorCode) {
                Log.e("WSLib Chapter", error);
            }
        });
    }

    /**
     * Returns flash cards for a resource, and liveMode picks GET_FLASH_CARDS over
     * FUNLEARN_GET_FLASH_CARDS. Unlike getQuiz, nothing is cached locally.
     */
    public void getFlashCards(String id, boolean liveMode, final ResultListener resultListener) {
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("resId", id);
        final String url;
        if (liveMode)
            url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_FLASH_CARDS, headParams);
        else
            url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.FUNLEARN_GET_FLASH_CARDS, headParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int responseCode, boolean isCache) {
                if (responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response);
                        resultListener.onWSResultSuccess(json, responseCode);
                    } catch (JSONException e) {
                        Log.e("WSLib Chapter", e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                resultListener.onWSResultFailed(error, errorCode);
            }
        });
    }


    /**
     * Removes a resource from a chapter with a GET request. The local merged chapter data and the
     * marker set in loadAddedResources are not changed here.
     */
    public void removeResource(String chapterId, String resId, final ResultListener resultListener) {
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("resId", resId);
        headParams.put("chapterId", chapterId);
        final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.REMOVE_RESOURCE, headParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int responseCode, boolean isCache) {
                if (responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response);
                        resultListener.onWSResultSuccess(json, responseCode);
                    } catch (JSONException e) {
                        Log.e("WSLib Chapter", e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                resultListener.onWSResultFailed(error, errorCode);
            }
        });
    }

    /**
     * Submits a test's data as the "testData" query value, so the whole payload travels inside the
     * URL rather than in a request body.
     */
    public void submitTestData(String resId, String data, final ResultListener resultListener) {
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("resId", resId);
        headParams.put("testData", data);
        final String url = ApiEndpoints.getInstance().buildQueryUrl(0, headParams);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int responseCode, boolean isCache) {
                if (responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response);
                        resultListener.onWSResultSuccess(json, responseCode);
                    } catch (JSONException e) {
                        Log.e("WSLib Chapter", e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                resultListener.onWSResultFailed(error, errorCode);
            }
        });
    }


    /**
     * The only method here that sends a JSON body. jsonToPost goes as the request body to the
     * key-value recorder endpoint, and the parsed 200 answer is forwarded.
     */
    public void postToServer(JSONObject jsonToPost, final ResultListener resultListener){
        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.KEY_VALUE_RECORDER);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url,
                jsonToPost, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int responseCode, boolean isCache) {
                if (responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response);
                        resultListener.onWSResultSuccess(json, responseCode);
                    } catch (JSONException e) {
                        Log.e("WSLib Chapter", e.getMessage());
                    }
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                resultListener.onWSResultFailed(error,errorCode);
            }
        });
    }

    /**
     * The usage entry is written to a data source named "WonderLibraryUserDB". Errors are logged and not
     * rethrown.
     */
    public void saveAppUsage(String caption, String summary){
        try{
            LabelHolder labelHolder = new LabelHolder();
            labelHolder.setCaption(caption);
            labelHolder.setSummary(summary);

            final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
            dataSource.openDatabase();
            // Entries stored here are what getAppUsageList and getLastAppUsage return, and
            // sendAppUsage later deletes them by this caption.
            dataSource.insertAppUsage(labelHolder);
            dataSource.close();
        }catch (Exception e){
            Log.e("WSLib Chapter", "saveAppUsage"+e);
        }
    }

    /**
     * Stores one usage-history record built from the given book fields, then reports the session
     * through sendUsageToServer. The local write happens first, so a failed server call does not
     * undo it. Any exception is logged without rethrowing. sendUsageToServer catches its own
     * errors, so only failures in the local write reach this catch.
     */
    public void saveUsageHistory(String subject,String grade, String syllabus, String edition, String isbn, String language, String coverUrl,String description,String publishedYear,
                                 String level,String sortOrder,String title,String status,String code) {
        try {
            WonderBookDetails wonderBookDetails = new WonderBookDetails();
            wonderBookDetails.setSubject(subject);

            wonderBookDetails.setGrade(grade);

            wonderBookDetails.setSyllabus(syllabus);

            wonderBookDetails.setEdition(edition);

            wonderBookDetails.setIsbn(isbn);

            wonderBookDetails.setLanguage(language);

            wonderBookDetails.setCoverUrl(coverUrl);

            wonderBookDetails.setDescription(description);

            wonderBookDetails.setPublishedYear(publishedYear);

            wonderBookDetails.setLevel(level);

            wonderBookDetails.setSortOrder(sortOrder);

            wonderBookDetails.setTitle(title);

            wonderBookDetails.setStatus(status);

            wonderBookDetails.setCode(code);

            final LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
            dataSource.openDatabase();
            // getUsageHistory reads this table back, and the record stays stored whatever the
            // server report below returns.
            dataSource.insertUsageHistory(wonderBookDetails);
            dataSource.close();

            sendUsageToServer(new JSONObject(),publishedYear,coverUrl,syllabus,sortOrder);
        } catch (Exception e) {
            Log.e("WSLib Chapter","saveUsageHistory"+e);
        }

    }

}
