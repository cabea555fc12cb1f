/*
 * Downloads a whole book for offline use. It requests the chapter metadata, trying a second
 * endpoint once if the first fails, stores the chapters and their resources in the user database
 * and preferences, then fetches details for quizzes not yet stored and files for notes not yet on
 * disk. The work runs on several Android Handler threads: downloadThread parses the chapter
 * response and queues the per-resource work, each note still to download gets its own short-lived
 * thread, each fetched quiz gets its own save thread, and the shared quizThread counts and saves
 * quizzes one at a time. Every listener callback is posted through mainHandler, the Handler of the
 * thread that built the object. The book counts as finished when the last resource of the last
 * chapter has been reached, in some paths also requiring remainingQuizCount to equal the size of
 * downloadedQuizIds; release() stops the run from any thread.
 */
package com.android.wslibrary.chapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.database.TableColumns;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.TlsSocketFactory;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.models.WonderWebReference;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class downloads chapters and resources of book.
 */

public class BookDownloader {
    /**
     * Book being downloaded. Worker tasks read it to build URLs and DB keys. release() and the
     * shutdown message set it to null.
     */
    String bookId;
    /**
     * Handler of the thread that created this object; every listener callback is posted through
     * it. It is null after release(), so most posts check it first and otherwise drop the
     * notification.
     */
    Handler mainHandler;
    /**
     * Receives progress callbacks on mainHandler's thread. It is set to null on release, so each
     * callback task checks it before use.
     */
    DownloadListener listener;
    /**
     * chapterHandler runs on downloadThread and handles the chapter response, quiz errors and the
     * shutdown message; quizHandler runs on quizThread, where quizzes are counted and saved one
     * after another.
     */
    Handler chapterHandler, quizHandler;
    /**
     * User database shared by all worker threads. It is opened on the download thread before the
     * chapter request, and the save methods reopen it when they find it closed.
     */
    final LibraryDataSource userDb;
    final WonderPrefs prefs;
    /**
     * IDs of every quiz queued during this run, across all chapters, so a quiz listed in several
     * chapters is queued once. Its size is the target remainingQuizCount is compared with, and the
     * list object is also the lock held while that count is raised.
     */
    final List<String> downloadedQuizIds;

    /**
     * Number of queued quizzes that are already stored or have been parsed and counted; it only
     * grows. Example: three quizzes queued, two already stored and one fetched; the count reaches
     * 3 once the fetched one is counted on quizThread.
     */
    volatile int remainingQuizCount;
    /**
     * Set once the last resource of the book, a quiz, has been counted or its details have arrived.
     * From then on any quiz counted after it may complete the book.
     */
    volatile boolean lastQuizReached;
    /**
     * Last constructed downloader, returned by getInstance(). Each new constructor call replaces
     * it; release() and the shutdown message set it to null.
     */
    private static BookDownloader instance;
    /**
     * Download Thread
     */
    HandlerThread downloadThread, quizThread;

    /**
     * Log tag for this class
     */
    final String logTag = BookDownloader.class.getSimpleName();

    /**
     * Constructor of class
     *
     * @param bookId   is id of book which will be download
     * @param listener is listener which will be used to notify user regarding the process of book
     *                 downloading
     */
    public BookDownloader(String bookId, Context context, DownloadListener listener) {
        this.bookId = bookId;
        // The no-argument Handler binds to the current thread's Looper, so the constructor must
        // run on a thread that has one, and that thread receives every listener callback.
        this.mainHandler = new Handler();
        this.listener = listener;
        userDb = new LibraryDataSource(context, "WonderLibraryUserDB");
        prefs = WonderPrefs.getInstance(context);
        // Registers this object as the one getInstance() returns, replacing any earlier
        // downloader.
        instance = this;
        downloadedQuizIds = new ArrayList<>();
        remainingQuizCount = 0;

    }

    /**
     * get instance of this class
     *
     * @return object of book downloader class
     */
    public static BookDownloader getInstance() {
        // Null before any construction and after release().
        return instance;
    }


    /**
     * Create handler threads and start fetching the chapter details of the book on the download
     * thread.
     */
    public void startDownload() {
        downloadThread = new HandlerThread("BookDownloadThread" + bookId);
        quizThread = new HandlerThread("quizDataHandleThread" + bookId);
        // The quiz thread and its handler are set up before the download thread starts, so
        // quizHandler already exists when chapter processing queues quiz work.
        quizThread.start();
        quizHandler = new Handler(quizThread.getLooper());
        downloadThread.start();
        // Any message sent to this handler counts as a shutdown request, whatever the message
        // holds. It clears the shared state, quits quizThread, and quits the download
        // thread itself. release() triggers it with an empty Message.
        chapterHandler = new Handler(downloadThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                instance = null;
                bookId = null;
                listener = null;
                chapterHandler = null;
                mainHandler = null;
                if (quizThread != null) {
                    // The field is cleared before quit() so that code testing quizThread for null
                    // stops using the thread being stopped.
                    HandlerThread moribund = quizThread;
                    quizThread = null;
                    moribund.quit();
                }
                downloadThread = null;
                // Looper.quit() drops any messages still queued on downloadThread, so queued
                // chapter or quiz-error tasks never run.
                getLooper().quit();
            }
        };
        // The database is opened on the download thread rather than on the caller's thread, just
        // before the chapter request is made.
        chapterHandler.post(new Runnable() {
            @Override
            public void run() {
                userDb.openDatabase();
                fetchChapterDetails(bookId);
            }
        });
    }

    /**
     * get book id
     *
     * @return id of a book
     */
    public String getBookId() {
        return this.bookId;
    }

    /**
     * Get free space of external storage
     *
     * @return size of free space
     */
    private long getFreeSpace() {
        // Measures the volume that holds the app's external files directory, the same place
        // downloadFile writes to.
        StatFs stats = new StatFs(Mellevo.getInstance().getContext().getExternalFilesDir(null).getPath());
        long availableBlocks, blockSize;
        // API 18 added the long getters; older releases only have the int ones. The int values are
        // widened to long on assignment, so the product cannot overflow int: 2,000,000 blocks of
        // 4096 bytes give 8,192,000,000 bytes, above Integer.MAX_VALUE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stats.getBlockSizeLong();
            availableBlocks = stats.getAvailableBlocksLong();
        } else {
            blockSize = stats.getBlockSize();
            availableBlocks = stats.getAvailableBlocks();
        }
        // Available space in external memory
        return availableBlocks * blockSize;
    }

    /**
     * Method checks if available space is more than required space.
     *
     * @param size is required size.
     * @return true if available space is more than required space.
     */
    private boolean hasEnoughSpace(long size) {
        // Strictly greater: a file exactly as large as the free space counts as not fitting.
        // Example: 4096 bytes free and a size of 4096 gives false, which leads to onStorageFull.
        return this.getFreeSpace() > size;
    }

    /**
     * Method performs resource downloading action. It establishes https connection and copies the
     * downloaded content to a file. The listener is notified if downloading fails or if there is not
     * enough free space.
     *
     * @param path     is reference of the resource, used in the local file name
     * @param fileId   is id of the resource
     * @param isShared whether the shared download endpoint is used
     */
    final synchronized void downloadFile(final String path, final String fileId, boolean isShared) {
        // The method is synchronized on this downloader, as is volleySyncRequest, so the note
        // threads run their file downloads and encoded-link requests one at a time. The token is
        // sent as X-Auth-Token unless it is the literal "nil"; matches() tests the whole string,
        // so it acts as an equality test here.
        String requestType = Mellevo.getInstance().getWonderPrefs().getAccessToken();
        final InputStream inputStream;
        final FileOutputStream outputStream;
        HttpsURLConnection urlConnection = null;
        URL downloadURL;
        final boolean sharing;
        try {
            sharing = isShared;
            downloadURL = new URL(ApiEndpoints.downloadEndpoint + fileId);
            // The same id + "_" + reference name is built as outputPath in ChapterSyncTask, so the
            // existence checks there and here look at the same file. Example: ID 42 with reference
            // notes.zip gives 42_notes.zip.
            final String fileName = fileId + "_" + path;
            // The shared endpoint replaces the default one; both take the file ID as suffix.
            if (sharing) {
                downloadURL = new URL(ApiEndpoints.sharedDownloadEndpoint + fileId);

            }
            final File baseDir = new File(Mellevo.getInstance().getContext().getExternalFilesDir(null) + "/.BooksMojo/");
            final File outputFile = new File(baseDir, fileName);
            // Only write files which resolve to a location inside the download folder
            if (!outputFile.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                return;
            }
            // Do nothing if file already exists
            if (outputFile.exists()) {
                // An existing file counts as done with no size or content check, which is why a
                // partial file is deleted when copying fails.
                return;
            }
            //Tls for Android versions below Lollipop
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // This sets the process-wide default factory for every HttpsURLConnection, not
                    // only this one; a failure is logged and the per-connection factory below is
                    // still tried.
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                } catch (NoSuchAlgorithmException | KeyManagementException e) {
                    Log.e(logTag, "SSL Exception: ", e);
                }
            }
            urlConnection = (HttpsURLConnection) downloadURL.openConnection();
            // Building TlsSocketFactory can throw NoSuchAlgorithmException or
            // KeyManagementException; both reach the catch blocks below, which report
            // onDownloadFailed.
            urlConnection.setSSLSocketFactory(new TlsSocketFactory());
            // Misc headers
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Accept-Charset", "utf-8");
            if (!(requestType.matches("nil"))) {
                urlConnection.setRequestProperty("X-Auth-Token", requestType);
            }
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-type", "application/json");
            // The read timeout limits each wait for data to 100 s; connecting is limited to 30 s.
            // Either timeout surfaces as an IOException.
            urlConnection.setReadTimeout(100000); //milliseconds
            urlConnection.setConnectTimeout(30000); // milliseconds
            urlConnection.connect();
            final int responseCode = urlConnection.getResponseCode();
            final String contentLength = urlConnection.getHeaderField("content-length");
            // Proceeds only on HTTP 200 with a usable Content-Length. Any other status, a missing
            // header, or the text "null", "0" or "22" ends the method here: no file is written and
            // the listener is not told.
            if (!(responseCode == HttpURLConnection.HTTP_OK && (contentLength != null) && !(contentLength.equalsIgnoreCase("null")) && !("0".equalsIgnoreCase(contentLength)) && !("22".equalsIgnoreCase(contentLength)))) {
                return;
            }
            // Long.parseLong throws NumberFormatException for a non-numeric header, reported below
            // as a failed download. Example: Content-Length "5242880" needs more than 5,242,880
            // bytes free.
            if (this.hasEnoughSpace(Long.parseLong(contentLength))) {
                // mkdirs creates .BooksMojo on first use; the file itself is known not to exist
                // from the check above.
                outputFile.getParentFile().mkdirs();
                outputFile.createNewFile();
                outputStream = new FileOutputStream(outputFile);
                inputStream = urlConnection.getInputStream();
                byte[] buffer = new byte[4096];
                int bufferSize;
                try {
                    // read() returns -1 at end of stream, which ends the loop; the 4096-byte
                    // buffer keeps memory use fixed whatever the file size.
                    while ((bufferSize = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bufferSize);
                    }
                    outputStream.close();
                    inputStream.close();
                } catch (IOException ex) {
                    Log.e(logTag, "IOException Exception in Downloading ", ex);
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                    // A partial file would be taken as complete by later runs.
                    outputFile.delete();
                    // After release() mainHandler is null and this failure is dropped without a
                    // listener call.
                    if (mainHandler == null)
                        return;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDownloadFailed(new JSONObject());
                            }

                        }
                    });
                }
            } else {
                if (mainHandler == null)
                    return;
                // The listener receives the Content-Length text that did not fit.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onStorageFull(contentLength);
                        }

                    }
                });
                // Stops the whole book download, not just this file; release() may be called here
                // from a note thread.
                release();
            }

        } catch (IOException ex) {
            // Any I/O failure outside the copy loop, such as a connection, timeout or
            // canonical-path error, is reported as onDownloadFailed with an empty JSON object.
            Log.e(logTag, "IOException Exception in Downloading ", ex);
            if (mainHandler == null)
                return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownloadFailed(new JSONObject());
                    }

                }
            });
        } catch (NoSuchAlgorithmException ex) {
            // TLS setup failures are reported like I/O errors, with an empty JSON object.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownloadFailed(new JSONObject());
                    }

                }
            });
            Log.e(logTag, "NoSuchAlgorithmException Exception in Downloading ", ex);
        } catch (KeyManagementException ex) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownloadFailed(new JSONObject());
                    }

                }
            });
            Log.e(logTag, "KeyManagementException Exception in Downloading ", ex);
        } catch (NumberFormatException ex) {
            // Reached when Content-Length is not a valid number.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownloadFailed(new JSONObject());
                    }

                }
            });
            Log.e(logTag, "NumberFormatException Exception in Downloading ", ex);
        } finally {
            // Runs on every exit, including the early returns, so any opened connection is
            // disconnected; before openConnection the variable is still null.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * @param fileName key under which the content is saved in DB
     * @param content  content which need to be saved in DB
     */
    final void saveQuizJson(String fileName, String content) {
        // Stores raw JSON text under a resource ID. ResourceDownloadTask stores encoded-link
        // responses here under the note ID and reads the same key to skip repeat requests.
        userDb.saveEpubContent(fileName, content);
    }

    /**
     * @param quiz saves quiz details in local DB
     */
    final void saveQuiz(WonderQuiz quiz, boolean finished) {
        // Called by QuizCountTask on quizThread after parseQuizDetails has filled the quiz; the
        // quiz row itself was inserted earlier by saveChapterData when its DB ID was -1.
        if (!userDb.isOpen())
            userDb.openDatabase();
        userDb.updateQuiz(quiz, TableColumns.quizColumns);
    }

    /**
     * Saves the chapter and its notes, quizzes and web references which are not yet in DB
     *
     * @param chapter chapter whose data need to be saved into DB
     */

    final void saveChapterData(WonderBookChapter chapter) {
        // The lists are copied first, so the loops below iterate over snapshots of the chapter's
        // notes, quizzes and web references.
        List<WonderNotes> notes = new ArrayList<>(chapter.getNotes());
        List<WonderQuiz> quizzes = new ArrayList<>(chapter.getQuizList());
        List<WonderWebReference> webRef = new ArrayList<>(chapter.getAllWebRef());
        if (!(userDb == null) &&
                !userDb.isOpen())
            userDb.openDatabase();
        // A DB ID of -1 marks an object not yet in the database; only those are inserted, quizzes
        // first, then notes, then web references.
        for (WonderQuiz quiz : quizzes) {
            if (quiz.getDbID() == -1) {
                userDb.saveQuiz(quiz);
            }
        }
        for (WonderNotes wonderNotes : notes) {
            if (wonderNotes.getDbID() == -1) {
                // Notes and web references are both stored through saveLink.
                userDb.saveLink(wonderNotes);
            }
        }

        for (WonderWebReference webReference : webRef) {
            if (webReference.getDbID() == -1) {
                userDb.saveLink(webReference);
            }
        }

        // The chapter row is written after its resources.
        if (chapter.getDbID() == -1) {
            userDb.saveChapter(chapter);
        }
    }

    /**
     * This method requests the chapter details of a book, falling back to a second endpoint on error
     *
     * @param bookId is given id of book for which chapter details are requested
     */
    private void fetchChapterDetails(final String bookId) {
        try {
            // The same params map is used for both the primary and the fallback URL.
            HashMap<String, String> params = new HashMap<>();
            params.put("mode", "chapter");
            params.put("bookId", bookId);
            params.put("fullBook", "true");
            final String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_ALL_CHAPTERS_META_INFO, params);
            // Called on the download thread, but the response callbacks run on the thread
            // VolleyHelper delivers them on; postChapterResult moves the parsing back to the
            // download thread.
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestFile(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int code) {
                    // On any error the second endpoint is tried once with the same params;
                    // onDownloadFailed is posted only if that also fails.
                    final String fallbackUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.COLLECT_CHAPTER_DETAILS, params);
                    VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, fallbackUrl, null, new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onError(String error, int code) {
                            if (mainHandler == null) {
                                return;
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDownloadFailed(new JSONObject());
                                    }
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String response, int code, boolean cached) {
                            // true marks the fallback response, which makes ChapterSyncTask mark
                            // each chapter's resources as synced instead of adding book params to
                            // them.
                            postChapterResult(response, code, true);
                        }
                    });
                    // Logged right after the fallback request is queued, before its response
                    // arrives.
                    Log.e(logTag, "get chapter details api ends: " + System.currentTimeMillis());
                }

                @Override
                public void onSuccess(String responseBody, int responseCode, boolean cached) {
                    postChapterResult(responseBody, responseCode, false);
                }
            });
        } catch (Exception ex) {
            // An exception while building or queuing the request is reported as a failed download.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownloadFailed(new JSONObject());
                    }

                }
            });
            Log.e(logTag, "getChapterDetailsAsynchronous: ", ex);
        }
    }

    private void postChapterResult(final String response, final int code, final boolean isSynchronous) {
        // After release() chapterHandler is null and the response is dropped unparsed.
        // isSynchronous becomes ChapterSyncTask.resourcesOnly.
        if (chapterHandler == null)
            return;
        chapterHandler.post(new ChapterSyncTask(this, code, response, isSynchronous));
    }


    /**
     * Runs on downloadThread and drives the rest of the run: it saves the chapter list, processes
     * each chapter's resources in order, and queues note downloads and quiz detail requests with
     * 500 ms pauses between them. Later outcomes are reported from other threads, using the
     * chapter and resource indexes each task carries.
     */
    static class ChapterSyncTask implements Runnable {

        /**
         * Outer class
         */
        final BookDownloader downloader;
        /**
         * Response code
         */
        final int responseCode;
        /**
         * Response body
         */
        final String responseBody;
        /**
         * Whether the response came from the fallback chapter details endpoint
         */
        final boolean resourcesOnly;

        ChapterSyncTask(BookDownloader downloader, int responseCode, String responseBody, boolean resourcesOnly) {
            this.downloader = downloader;
            this.responseCode = responseCode;
            this.responseBody = responseBody;
            this.resourcesOnly = resourcesOnly;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void run() {
            // Any status other than 200 ends the task with no listener call.
            if (responseCode == 200) {
                final List<WonderBookChapter> chapterList;
                try {
                    final JSONObject bookInfo = new JSONObject(responseBody);
                    final HashMap<String, String> params = new HashMap<>();
                    params.put("bookId", downloader.bookId);
                    final String chaptersListUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_CHAPTERS_LIST, params);
                    // The sync key is the URL text after ".com/"; split(...)[1] requires the built
                    // URL to contain that text.
                    final String syncManagerKey = chaptersListUrl.split(".com/")[1];
                    final WonderBook book = downloader.userDb.getUserBook(downloader.bookId);
                    // Only chaptersList is kept, wrapped as {"chapters": [...]}; the same text is
                    // parsed, saved in the DB under the sync key and saved in prefs.
                    final JSONObject responseJson = new JSONObject().put("chapters", bookInfo.optJSONArray("chaptersList"));
                    downloader.userDb.saveGeneralData(syncManagerKey, responseJson.toString());
                    chapterList = WSResponseParser.parseChapterList(book, responseJson);
                    // The listener receives the chapter list before any resource work starts; the
                    // loop below keeps filling the same chapter objects.
                    downloader.mainHandler.post(new ChapterListCallbackTask(this, chapterList));
                    downloader.prefs.setUserChapters(downloader.bookId, responseJson.toString());
                    final JSONArray chapterDetails;

                    // A missing jsonChapterDetails becomes an empty array, so no resources are
                    // processed.
                    chapterDetails = bookInfo.optJSONArray("jsonChapterDetails") != null ? bookInfo.optJSONArray("jsonChapterDetails") : new JSONArray();
                    final List<String> quizzesQuizIds = new ArrayList<>();
                    // Collects IDs of the book's quizzes whose stored JSON, once trimmed, starts
                    // with '{'. Those quizzes are counted below without a new request. Example:
                    // stored text "  {...}" qualifies, a blank string does not.
                    for (WonderQuiz quiz : downloader.userDb.getQuizzesForBook(downloader.bookId)) {
                        if (quiz.getQuizJsonString() != null && !quiz.getQuizJsonString().trim().isEmpty() && quiz.getQuizJsonString().trim().charAt(0) == '{') {
                            quizzesQuizIds.add(quiz.getID());
                        }
                    }
                    // Index of the last chapter. It is -1 for an empty or missing array, so the loop
                    // below does not run. chapterList must have at least as many entries, in the
                    // same order, as jsonChapterDetails.
                    final int numChapters = chapterDetails.length() - 1;
                    for (int i = 0; i < chapterDetails.length(); i++) {
                        // Get i'th chapter details
                        final JSONObject json = chapterDetails.optJSONObject(i);
                        final WonderBookChapter chapter = chapterList.get(i);
                        // Gathers the three resource groups of the chapter into one array. A
                        // JSONException in any group stops collecting for this chapter only and
                        // keeps the resources already gathered.
                        JSONArray defaultArray = new JSONArray();
                        try {
                            // Collect default, batch and user-added resources of the chapter
                            if (json.opt("defaultResources") != null && !(json.opt("defaultResources").toString().isEmpty() || json.opt("defaultResources").toString().equalsIgnoreCase("null")))
                                for (int j = 0, size = new JSONArray(json.opt("defaultResources").toString().replaceAll("\t", "")).length(); j < size; j++) {
                                    JSONObject object = new JSONArray(json.opt("defaultResources").toString().replaceAll("\t", "")).optJSONObject(j);
                                    // Default and batch resources get sharing "null"; user-added
                                    // ones get "createdbyuser" below.
                                    object.put("sharing", "null");
                                    defaultArray.put(object);
                                }
                            if (json.opt("batchResources") != null && !(json.opt("batchResources").toString().isEmpty() || json.opt("batchResources").toString().equalsIgnoreCase("null")))
                                for (int j = 0, size = new JSONArray(json.opt("batchResources").toString().replaceAll("\t", "")).length(); j < size; j++) {
                                    JSONObject object = new JSONArray(json.opt("batchResources").toString().replaceAll("\t", "")).optJSONObject(j);
                                    object.put("sharing", "null");
                                    defaultArray.put(object);
                                }
                            // optString gives "" for a missing key, which the isEmpty test
                            // catches.
                            if (!(json.optString("addedResources") == null || json.optString("addedResources").isEmpty() || json.optString("addedResources").equalsIgnoreCase("null")))
                                for (int j = 0, size = new JSONArray(json.opt("addedResources").toString().replaceAll("\t", "")).length(); j < size; j++) {
                                    JSONObject object = new JSONArray(json.opt("addedResources").toString().replaceAll("\t", "")).optJSONObject(j);
                                    object.put("sharing", "createdbyuser");
                                    defaultArray.put(object);
                                }
                        } catch (JSONException ex) {
                            Log.e(downloader.logTag, "getChapterDetailsAsynchronous: ", ex);
                        }
                        final JSONObject jsonObject;
                        // Add book params to the resources, or mark the chapter resources as synced for the fallback response
                        if (!resourcesOnly) {
                            // Primary response: each resource gets bookId, topicName set to the
                            // chapter title, syllabus, level, grade and subject; sharing is passed
                            // as null, so no sharing param is added.
                            defaultArray = WSResponseParser.addRequiredParamsToElements(defaultArray, downloader.buildChapterParams
                                    (downloader.bookId, chapter.getTitle(), book, null));
                            jsonObject = new JSONObject().put("results", defaultArray);
                        } else {
                            // Fallback response: the resources are not changed, and the chapter's
                            // user-resources URL key, cut after ".com/" as above, is stored as
                            // "true" in the DB.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("chapterId", chapter.getID());
                            final String chapterResourcesUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_USER_RESOURCES, map);
                            final String chapterResourcesSyncTag = chapterResourcesUrl.split(".com/")[1];
                            downloader.userDb.saveGeneralData(chapterResourcesSyncTag, String.valueOf(true));
                            jsonObject = new JSONObject().put("results", defaultArray);
                        }
                        // Saved under the chapterId field of the details JSON, before the details
                        // are parsed into the chapter.
                        downloader.prefs.setUserChaptersDetails(json.optString("chapterId"), jsonObject.toString());
                        WSResponseParser.processChapterDetails(book, chapter, jsonObject);
                        // Once processChapterDetails has filled the chapter, its new quizzes,
                        // notes, web references and the chapter row are written to the DB before
                        // any quiz or note work for it is queued.
                        downloader.saveChapterData(chapter);
                        final List<WonderNotes> noteList = new ArrayList<>();
                        final List<WonderQuiz> quizList = new ArrayList<>();
                        final List<Serializable> mResources = new ArrayList<>();

                        for (WonderQuiz quiz : chapter.getQuizList()) {
                            // Queue only quizzes which are not queued yet
                            if (!downloader.downloadedQuizIds.contains(quiz.getID())) {
                                downloader.downloadedQuizIds.add(quiz.getID());
                                quizList.add(quiz);
                            }
                        }
                        // Notes are de-duplicated within this chapter only, by equals(); a note
                        // listed in two chapters is handled in both.
                        for (WonderNotes notes : chapter.getNotes()) {
                            if (!noteList.contains(notes)) {
                                noteList.add(notes);
                            }
                        }

                        // Quizzes come first and notes after, so the last index belongs to a note
                        // whenever the chapter has one. Example: 2 quizzes and 3 notes give
                        // indexes 0-1 for quizzes and 2-4 for notes, with resourceCount 4; only
                        // the note at index 4 can post the chapter's success or the book's
                        // completion.
                        mResources.addAll(quizList);
                        mResources.addAll(noteList);

                        // -1 for a chapter with nothing new to queue; the loop then does not run
                        // and this chapter posts no notification.
                        final int resourceCount = mResources.size() - 1;
                        for (int j = 0; j < mResources.size(); j++) {
                            if (mResources.get(j) instanceof WonderNotes) {
                                // Created anew for each resource, so in the existing-file branch
                                // it is always 1 when tested.
                                int[] resourceCounter = new int[1];
                                // Item j_th is a part of ArrayList of WonderNotes
                                final WonderNotes notes = (WonderNotes) mResources.get(j);
                                // Path of file in local storage where notes will be downloaded.
                                final String outputPath = Mellevo.getInstance().getContext().getExternalFilesDir(null) + "/.BooksMojo/" + notes.getID() + "_" + notes.getReference();
                                // A note uses the shared endpoint only if it has a file type that
                                // is not empty or "null" and isSharing() is true.
                                boolean isSharedRes = false;
                                if (!(notes.getFileType() == null || notes.getFileType().isEmpty() || notes.getFileType().equalsIgnoreCase("null")) && notes.isSharing())
                                    isSharedRes = true;
                                // A note whose file is already at outputPath skips the download
                                // and goes straight to the progress checks in the else branch.
                                if (!new File(outputPath).exists()) {
                                    // Each note gets its own HandlerThread. ResourceDownloadTask
                                    // quits its handler's looper when done.
                                    HandlerThread notesHandlerThread = new HandlerThread("notesDownloadThread" + notes.getID());
                                    notesHandlerThread.start();

                                    // For asynchronous download, we are going to use this thread
                                    final Handler notesHandler = new Handler(notesHandlerThread.getLooper());
                                    final boolean isSharedResource = isSharedRes;
                                    // The indexes j, resourceCount, i and numChapters let the task
                                    // decide which notification to post once its download ends.
                                    notesHandler.post(new ResourceDownloadTask(this, notes, isSharedResource, j, resourceCount, i, numChapters, chapter, notesHandler));
                                    try {
                                        // Waits 500 ms between queued downloads. If interrupted,
                                        // both worker threads are interrupted too, and the loop
                                        // stops, as at every wait of this loop.
                                        Thread.sleep(500);
                                    } catch (InterruptedException ex) {
                                        Log.e(downloader.logTag, "getChapterDetailsAsynchronous: ", ex);

                                        if (downloader.downloadThread != null && !downloader.downloadThread.isInterrupted()) {
                                            downloader.downloadThread.interrupt();
                                        }
                                        if (downloader.quizThread != null && !downloader.quizThread.isInterrupted()) {
                                            downloader.quizThread.interrupt();
                                        }
                                        return;
                                    }
                                } else {
                                    // An existing file counts as done at once; the pause still
                                    // applies before the next resource.
                                    resourceCounter[0]++;
                                    Log.e(downloader.logTag, "Download quiz DB from notes1 remaining Quiz count = " + downloader.remainingQuizCount + " quiz size " + downloader.downloadedQuizIds.size());
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException ex) {
                                        Log.e(downloader.logTag, "InterruptedException", ex);
                                        return;
                                    }

                                    // This completion path does not wait for quizzes or for note
                                    // downloads still running on other threads.
                                    if (j == resourceCount && i == numChapters) {
                                        if (downloader.mainHandler == null)
                                            return;
                                        if (resourceCounter[0] > 0)
                                            downloader.mainHandler.postDelayed(new ChapterCompleteTask(this, chapter), 0);
                                    } else if (j == resourceCount) {
                                        if (downloader.mainHandler != null && resourceCounter[0] > 0)
                                            downloader.mainHandler.postDelayed(new ChapterSuccessTask(this, chapter, notes), 0);
                                    }
                                }
                            } else if (mResources.get(j) instanceof WonderQuiz) {
                                final WonderQuiz quiz = (WonderQuiz) mResources.get(j);
                                final String quizDetailsUrl;
                                // A quiz whose stored JSON already holds details is counted here
                                // on the download thread, under the same lock QuizCountTask uses,
                                // instead of being requested again.
                                if (quizzesQuizIds.contains(downloader.userDb.getQuiz(quiz.getID()).getID())) {
                                    synchronized (downloader.downloadedQuizIds) {
                                        downloader.remainingQuizCount++;
                                    }
                                    if (j == resourceCount && i == numChapters)
                                        downloader.lastQuizReached = true;
                                    Log.e(downloader.logTag, "Download quiz DB from quiz1 remaining Quiz count = " + downloader.remainingQuizCount + " quiz size " + downloader.downloadedQuizIds.size());
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException ex) {
                                        Log.e(downloader.logTag, "InterruptedException", ex);

                                        if (downloader.downloadThread != null && !downloader.downloadThread.isInterrupted()) {
                                            downloader.downloadThread.interrupt();
                                        }
                                        if (downloader.quizThread != null && !downloader.quizThread.isInterrupted()) {
                                            downloader.quizThread.interrupt();
                                        }
                                        return;
                                    }
                                    // The book completes here only if every queued quiz is counted
                                    // and this is the last resource of the last chapter. Example:
                                    // 4 queued and 4 counted at the final index posts
                                    // BookCompleteTask after 200 ms; if a fetched quiz is still
                                    // pending, QuizSaveTask completes the book later.
                                    if (downloader.remainingQuizCount == downloader.downloadedQuizIds.size() && (j == resourceCount && i == numChapters)) {
                                        if (downloader.mainHandler == null)
                                            return;
                                        downloader.mainHandler.postDelayed(new BookCompleteTask(this, chapter), 200);
                                    } else if (j == resourceCount && downloader.mainHandler != null) {
                                        downloader.mainHandler.postDelayed(new QuizSuccessTask(this, chapter, quiz), 200);
                                    }
                                } else {
                                    // A quiz without stored details is requested by resource ID;
                                    // QuizDetailsCallback handles the reply off this thread.
                                    HashMap<String, String> quizParams = new HashMap<>();
                                    quizParams.put("resId", quiz.getID());
                                    quizDetailsUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.NEW_QUIZ_QA, quizParams);
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException ex) {
                                        Log.e(downloader.logTag, "InterruptedException", ex);

                                        if (downloader.downloadThread != null && !downloader.downloadThread.isInterrupted()) {
                                            downloader.downloadThread.interrupt();
                                        }
                                        if (downloader.quizThread != null && !downloader.quizThread.isInterrupted()) {
                                            downloader.quizThread.interrupt();
                                        }
                                        return;
                                    }
                                    VolleyHelper.getInstance(Mellevo.getInstance().getContext())
                                            .requestJson(Request.Method.POST, quizDetailsUrl, null, new QuizDetailsCallback(this, quiz, j, resourceCount, i, numChapters, chapter));
                                    // This second pause means each fetched quiz holds the download
                                    // thread for about one second before the next resource.
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException ex) {
                                        Log.e(downloader.logTag, "getChapterDetailsAsynchronous: ", ex);

                                        if (downloader.downloadThread != null && !downloader.downloadThread.isInterrupted()) {
                                            downloader.downloadThread.interrupt();
                                        }
                                        if (downloader.quizThread != null && !downloader.quizThread.isInterrupted()) {
                                            downloader.quizThread.interrupt();
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException j) {
                    Log.e(downloader.logTag, "getChapterDetailsAsynchronous: ", j);
                }
            }
        }

        /**
         * ListResponseCallback task
         */
        static class ChapterListCallbackTask implements Runnable {
            /**
             * Object of chapterSync Runnable
             */
            final ChapterSyncTask syncTask;

            /**
             * List of chapters to be downloaded
             */
            final List<WonderBookChapter> chapters;

            ChapterListCallbackTask(ChapterSyncTask syncTask, List<WonderBookChapter> chapters) {
                this.syncTask = syncTask;
                this.chapters = chapters;
            }

            @Override
            public void run() {
                // Runs on mainHandler's thread; the list holds the same chapter objects that the
                // download thread then fills with resources.
                if (syncTask.downloader.listener != null) {
                    syncTask.downloader.listener.downloadChaptersCallback(chapters);
                }
            }
        }

        /**
         * QuizDetailsCallback implementation
         */
        static class QuizDetailsCallback implements VolleyHelper.ResponseCallback {
            /**
             * Object of chapterSync Runnable
             */
            final ChapterSyncTask syncTask;
            /**
             * Object of quiz
             */
            final WonderQuiz quiz;
            /**
             * Index of resource item
             */
            final int resourceIndex;
            /**
             * Index of last resource item
             */
            final int lastResourceIndex;
            /**
             * Index of chapter item
             */
            final int chapterIndex;
            /**
             * Index of last chapter item
             */
            final int lastChapterIndex;
            /**
             * Object of chapter
             */
            final WonderBookChapter chapter;

            QuizDetailsCallback(ChapterSyncTask syncTask, WonderQuiz quiz, int resourceIndex, int lastResourceIndex, int chapterIndex, int lastChapterIndex, WonderBookChapter chapter) {
                this.syncTask = syncTask;
                this.quiz = quiz;
                this.resourceIndex = resourceIndex;
                this.lastResourceIndex = lastResourceIndex;
                this.chapterIndex = chapterIndex;
                this.lastChapterIndex = lastChapterIndex;
                this.chapter = chapter;
            }

            @Override
            public void onSuccess(final String response, int code, boolean cached) {
                /* Quiz details */
                HandlerThread quizSaveThread = new HandlerThread("quizSaveThread" + quiz.getID());
                // Each successful reply gets its own thread, so parsing and the pause in
                // QuizSaveTask do not run on the thread that delivered the reply; QuizSaveHandler
                // quits it when QuizSaveTask sends its message.
                quizSaveThread.start();

                // For asynchronous quiz data handle, we are going to use this thread
                QuizSaveHandler saveHandler = new QuizSaveHandler(this, quizSaveThread.getLooper());
                saveHandler.post(new QuizSaveTask(this, response, saveHandler));
            }

            @Override
            public void onError(String error, int code) {
                // QuizErrorTask is queued on the download thread behind the running
                // ChapterSyncTask, so error notifications wait until chapter processing ends;
                // after release() the error is dropped.
                if (syncTask.downloader.chapterHandler == null) {
                    return;
                }
                syncTask.downloader.chapterHandler.post(new QuizErrorTask(this, error));
            }
        }
        /**
         * Runs on a note's own thread: downloads the note's file, or for a youtube link fetches
         * and stores its encoded JSON once, then posts chapter success or book completion if the
         * note is the last resource, and quits its looper.
         */
        static class ResourceDownloadTask implements Runnable {
            final ChapterSyncTask syncTask;
            final WonderNotes notes;
            final boolean sharing;
            final int resourceIndex, lastResourceIndex, chapterIndex, lastChapterIndex;
            final WonderBookChapter chapter;
            final Handler handler;

            ResourceDownloadTask(ChapterSyncTask syncTask, WonderNotes notes, boolean sharing, int resourceIndex, int lastResourceIndex, int chapterIndex, int lastChapterIndex, WonderBookChapter chapter, Handler handler) {
                this.syncTask = syncTask;
                this.notes = notes;
                this.sharing = sharing;
                this.resourceIndex = resourceIndex;
                this.lastResourceIndex = lastResourceIndex;
                this.chapterIndex = chapterIndex;
                this.lastChapterIndex = lastChapterIndex;
                this.chapter = chapter;
                this.handler = handler;
            }

            @Override
            public void run() {
                // Non-PDF resources other than youtube links are downloaded as files
                if (notes.getReference().contains(".pdf") || notes.getReference().contains(".PDF") || "youtube".equalsIgnoreCase(notes.getVideoPlayer())) {
                    // PDF references reach this branch but make no request; only youtube links do.
                    if (notes.getVideoPlayer().equalsIgnoreCase("youtube")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("link", notes.getReference());
                        params.put("id", notes.getID());
                        // The link and note ID are sent as query params to the encoded-link
                        // endpoint.
                        final String youtubeUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_ENCODED_PDF, params);
                        if (!syncTask.downloader.userDb.isOpen()) {
                            syncTask.downloader.userDb.openDatabase();
                        }
                        // Skips the request when content is already stored under the note ID.
                        if (syncTask.downloader.userDb.readEpubContent(notes.getID()).isEmpty()) {
                            // Blocks this note thread until Volley returns or the 30 s timeout
                            // passes.
                            final String json = syncTask.downloader.volleySyncRequest(Request.Method.GET, youtubeUrl, null);
                            // Text containing "errorJson" is the error wrapper from
                            // volleySyncRequest and is not saved.
                            if (json != null && !json.contains("errorJson")) {
                                syncTask.downloader.saveQuizJson(notes.getID(), json);
                            }
                        }
                    }
                } else {
                    // Waits for any other note's file download or encoded-link request, since both
                    // methods lock this downloader.
                    syncTask.downloader.downloadFile(notes.getReference(), notes.getID(), sharing);
                }
                Log.e(syncTask.downloader.logTag, "Download quiz DB from notes2 remaining Quiz count = " + syncTask.downloader.remainingQuizCount + " quiz size " + syncTask.downloader.downloadedQuizIds.size());
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    Log.e(syncTask.downloader.logTag, "InterruptedException", ex);

                    if (syncTask.downloader.downloadThread != null && !syncTask.downloader.downloadThread.isInterrupted()) {
                        syncTask.downloader.downloadThread.interrupt();
                    }
                    if (syncTask.downloader.quizThread != null && !syncTask.downloader.quizThread.isInterrupted()) {
                        syncTask.downloader.quizThread.interrupt();
                    }
                }
                // As for existing files, the last resource of the last chapter completes the book
                // without checking quiz progress; the last resource of any other chapter reports
                // chapter success.
                if (resourceIndex == lastResourceIndex && chapterIndex == lastChapterIndex && syncTask.downloader.mainHandler != null) {
                    syncTask.downloader.mainHandler.postDelayed(new ResourceCompleteTask(this), 200);
                } else if (resourceIndex == lastResourceIndex && syncTask.downloader.mainHandler != null) {
                    syncTask.downloader.mainHandler.postDelayed(new ResourceSuccessTask(this), 200);
                }
                // Quits this note's own looper once the download work is finished.
                handler.getLooper().quit();
            }

            /**
             * Runs on mainHandler's thread: stores "true" under "downloadedBook_" plus the book
             * ID, for book 17 the key downloadedBook_17, closes the DB and reports completion with
             * the chapter ID.
             */
            static class ResourceCompleteTask implements Runnable {
                final ResourceDownloadTask resourceTask;

                ResourceCompleteTask(ResourceDownloadTask resourceTask) {
                    this.resourceTask = resourceTask;
                }

                @Override
                public void run() {
                    // Update download state
                    if (resourceTask.syncTask.downloader.userDb.isOpen()) {
                        resourceTask.syncTask.downloader.userDb.openDatabase();
                    }
                    resourceTask.syncTask.downloader.userDb.saveGeneralData("downloadedBook_" + resourceTask.syncTask.downloader.bookId, "true");
                    resourceTask.syncTask.downloader.userDb.close();
                    if (resourceTask.syncTask.downloader.listener != null) {
                        resourceTask.syncTask.downloader.listener.onDownloadCompleted(resourceTask.chapter.getID());
                    }
                }
            }

            /**
             * Reports the chapter as done, naming this note as its last resource.
             */
            static class ResourceSuccessTask implements Runnable {
                final ResourceDownloadTask resourceTask;

                ResourceSuccessTask(ResourceDownloadTask resourceTask) {
                    this.resourceTask = resourceTask;
                }

                @Override
                public void run() {
                    if (resourceTask.syncTask.downloader.listener != null) {
                        resourceTask.syncTask.downloader.listener.onDownloadChapterSuccess(resourceTask.chapter.getID(), resourceTask.chapter.getTitle(), resourceTask.notes.getID(), resourceTask.notes.getRescName());
                    }
                }
            }
        }
        /**
         * Runs on the quiz's own save thread: parses the details into the quiz, hands counting and
         * saving to quizThread, then decides whether this quiz completes the book or reports its
         * chapter.
         */
        static class QuizSaveTask implements Runnable {
            final QuizDetailsCallback quizDetailsCallback;
            final String body;
            final Handler handler;

            QuizSaveTask(QuizDetailsCallback quizDetailsCallback, String body, Handler handler) {
                this.quizDetailsCallback = quizDetailsCallback;
                this.body = body;
                this.handler = handler;
            }

            @Override
            public void run() {
                try {
                    final JSONObject questionsJson = new JSONObject(body);
                    // Fills the quiz object in memory; QuizCountTask later writes it to the DB
                    // through saveQuiz.
                    WSResponseParser.parseQuizDetails(quizDetailsCallback.quiz, questionsJson);
                    final boolean allFinished = quizDetailsCallback.resourceIndex == quizDetailsCallback.lastResourceIndex &&
                                                quizDetailsCallback.chapterIndex == quizDetailsCallback.lastChapterIndex;
                    // Set before the count is queued, so the check below and any quiz counted
                    // later see the flag.
                    if (allFinished)
                        quizDetailsCallback.syncTask.downloader.lastQuizReached = true;

                    // Counting goes to the single quizThread, so increments and DB writes from all
                    // save threads run one after another there.
                    quizDetailsCallback.syncTask.downloader.quizHandler.post(new QuizCountTask(this, allFinished));
                    try {
                        // The count read below is raised by the QuizCountTask just posted; this
                        // pause gives that task time to run first but does not guarantee the
                        // order.
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        Log.e(quizDetailsCallback.syncTask.downloader.logTag, "InterruptedException", ex);

                        if (quizDetailsCallback.syncTask.downloader.downloadThread != null && !quizDetailsCallback.syncTask.downloader.downloadThread.isInterrupted()) {
                            quizDetailsCallback.syncTask.downloader.downloadThread.interrupt();
                        }
                        if (quizDetailsCallback.syncTask.downloader.quizThread != null && !quizDetailsCallback.syncTask.downloader.quizThread.isInterrupted()) {
                            quizDetailsCallback.syncTask.downloader.quizThread.interrupt();
                        }
                    }
                    // The book is complete once every queued quiz is counted, and the last resource
                    // of the last chapter has been reached, by this quiz or by one counted before.
                    if (quizDetailsCallback.syncTask.downloader.remainingQuizCount == quizDetailsCallback.syncTask.downloader.downloadedQuizIds.size()
                            && quizDetailsCallback.syncTask.downloader.lastQuizReached && quizDetailsCallback.syncTask.downloader.mainHandler != null) {
                        // Update download state
                        if (quizDetailsCallback.syncTask.downloader.userDb.isOpen())
                            quizDetailsCallback.syncTask.downloader.userDb.openDatabase();
                        quizDetailsCallback.syncTask.downloader.userDb.saveGeneralData("downloadedBook_" + quizDetailsCallback.syncTask.downloader.bookId, "true");
                        quizDetailsCallback.syncTask.downloader.userDb.close();
                        quizDetailsCallback.syncTask.downloader.mainHandler.postDelayed(new QuizBookCompleteTask(this), 0);
                    } else if (quizDetailsCallback.resourceIndex == quizDetailsCallback.lastResourceIndex && quizDetailsCallback.syncTask.downloader.mainHandler != null) {
                        quizDetailsCallback.syncTask.downloader.mainHandler.postDelayed(new QuizSuccessNotifyTask(this), 0);
                    }
                    // Makes QuizSaveHandler quit this save thread. A JSON error skips this
                    // message and sends no notification.
                    handler.sendMessage(new Message());

                } catch (JSONException e) {
                    Log.e(quizDetailsCallback.syncTask.downloader.logTag, "getChapterDetailsAsynchronous: ", e);
                }
            }

            /**
             * Runs on quizThread. It raises remainingQuizCount under the downloadedQuizIds lock,
             * the lock ChapterSyncTask also takes for stored quizzes, logs, and saves the parsed
             * quiz.
             */
            static class QuizCountTask implements Runnable {
                final QuizSaveTask quizSaveTask;
                final boolean isLast;

                QuizCountTask(QuizSaveTask quizSaveTask, boolean isLast) {
                    this.quizSaveTask = quizSaveTask;
                    this.isLast = isLast;
                }

                @Override
                public void run() {
                    synchronized (quizSaveTask.quizDetailsCallback.syncTask.downloader.downloadedQuizIds) {
                        quizSaveTask.quizDetailsCallback.syncTask.downloader.remainingQuizCount++;
                    }
                    Log.e(quizSaveTask.quizDetailsCallback.syncTask.downloader.logTag, "Download quiz DB from quiz2 remaining Quiz count = " + quizSaveTask.quizDetailsCallback.syncTask.downloader.remainingQuizCount + " quiz size " + quizSaveTask.quizDetailsCallback.syncTask.downloader.downloadedQuizIds.size());
                    quizSaveTask.quizDetailsCallback.syncTask.downloader.saveQuiz(quizSaveTask.quizDetailsCallback.quiz, isLast);
                }
            }

            /**
             * Posted after QuizSaveTask has already marked the book downloaded in the DB, so it
             * only reports completion with this quiz's chapter ID.
             */
            static class QuizBookCompleteTask implements Runnable {
                final QuizSaveTask quizSaveTask;

                QuizBookCompleteTask(QuizSaveTask quizSaveTask) {
                    this.quizSaveTask = quizSaveTask;
                }

                @Override
                public void run() {
                    if (quizSaveTask.quizDetailsCallback.syncTask.downloader.listener != null) {
                        quizSaveTask.quizDetailsCallback.syncTask.downloader.listener.onDownloadCompleted(quizSaveTask.quizDetailsCallback.chapter.getID());
                    }
                }
            }

            /**
             * Reports chapter success, naming this quiz as the chapter's last resource.
             */
            static class QuizSuccessNotifyTask implements Runnable {
                final QuizSaveTask quizSaveTask;

                QuizSuccessNotifyTask(QuizSaveTask quizSaveTask) {
                    this.quizSaveTask = quizSaveTask;
                }

                @Override
                public void run() {
                    if (quizSaveTask.quizDetailsCallback.syncTask.downloader.listener != null) {
                        quizSaveTask.quizDetailsCallback.syncTask.downloader.listener.onDownloadChapterSuccess(quizSaveTask.quizDetailsCallback.chapter.getID(), quizSaveTask.quizDetailsCallback.chapter.getTitle(), quizSaveTask.quizDetailsCallback.quiz.getID(), quizSaveTask.quizDetailsCallback.quiz.getQuizName());
                    }
                }
            }
        }
        /**
         * Any message makes it quit its own thread.
         */
        static class QuizSaveHandler extends Handler {
            final QuizDetailsCallback quizDetailsCallback;

            QuizSaveHandler(QuizDetailsCallback quizDetailsCallback, Looper looper) {
                super(looper);
                this.quizDetailsCallback = quizDetailsCallback;
            }

            @Override
            public void handleMessage(Message msg) {
                getLooper().quit();
            }
        }
        /**
         * Runs on the download thread after a quiz request fails; the failed quiz is not counted
         * in remainingQuizCount. Only the last resource of a chapter reports: of the last chapter,
         * a whole-book failure; of any other, a chapter failure.
         */
        static class QuizErrorTask implements Runnable {
            final QuizDetailsCallback quizDetailsCallback;
            final String error;

            QuizErrorTask(QuizDetailsCallback quizDetailsCallback, String error) {
                this.quizDetailsCallback = quizDetailsCallback;
                this.error = error;
            }

            @Override
            public void run() {
                if (quizDetailsCallback.resourceIndex == quizDetailsCallback.lastResourceIndex && quizDetailsCallback.chapterIndex == quizDetailsCallback.lastChapterIndex
                        && quizDetailsCallback.syncTask.downloader.mainHandler != null) {
                    quizDetailsCallback.syncTask.downloader.mainHandler.post(new QuizFailedNotifyTask(this));
                } else if (quizDetailsCallback.resourceIndex == quizDetailsCallback.lastResourceIndex && quizDetailsCallback.syncTask.downloader.mainHandler != null) {
                    quizDetailsCallback.syncTask.downloader.mainHandler.post(new QuizChapterFailedTask(this));
                }
                Log.e(quizDetailsCallback.syncTask.downloader.logTag, error);
            }

            /**
             * Passes an empty JSON object, as the other failure reports do.
             */
            static class QuizFailedNotifyTask implements Runnable {
                final QuizErrorTask errorTask;

                QuizFailedNotifyTask(QuizErrorTask errorTask) {
                    this.errorTask = errorTask;
                }

                @Override
                public void run() {
                    if (errorTask.quizDetailsCallback.syncTask.downloader.listener != null) {
                        errorTask.quizDetailsCallback.syncTask.downloader.listener.onDownloadFailed(new JSONObject());
                    }
                }
            }

            /**
             * Names the failed quiz and its chapter.
             */
            static class QuizChapterFailedTask implements Runnable {
                final QuizErrorTask errorTask;

                QuizChapterFailedTask(QuizErrorTask errorTask) {
                    this.errorTask = errorTask;
                }

                @Override
                public void run() {
                    if (errorTask.quizDetailsCallback.syncTask.downloader.listener != null) {
                        errorTask.quizDetailsCallback.syncTask.downloader.listener.onDownloadChapterFailed(errorTask.quizDetailsCallback.chapter.getID(), errorTask.quizDetailsCallback.chapter.getTitle(), errorTask.quizDetailsCallback.quiz.getID(), errorTask.quizDetailsCallback.quiz.getQuizName());
                    }
                }
            }
        }
        /**
         * Used for an already stored quiz at the last index of its chapter when the book is not
         * yet complete.
         */
        static class QuizSuccessTask implements Runnable {
            final ChapterSyncTask syncTask;
            final WonderBookChapter chapter;
            final WonderQuiz quiz;

            QuizSuccessTask(ChapterSyncTask syncTask, WonderBookChapter chapter, WonderQuiz quiz) {
                this.syncTask = syncTask;
                this.chapter = chapter;
                this.quiz = quiz;
            }

            @Override
            public void run() {
                if (syncTask.downloader.listener != null) {
                    syncTask.downloader.listener.onDownloadChapterSuccess(chapter.getID(), chapter.getTitle(), quiz.getID(), quiz.getQuizName());
                }
            }
        }
        /**
         * Used for a note whose file already existed at the last index of its chapter, outside the
         * last chapter.
         */
        static class ChapterSuccessTask implements Runnable {
            final ChapterSyncTask syncTask;
            final WonderBookChapter chapter;
            final WonderNotes notes;

            ChapterSuccessTask(ChapterSyncTask syncTask, WonderBookChapter chapter, WonderNotes notes) {
                this.syncTask = syncTask;
                this.chapter = chapter;
                this.notes = notes;
            }

            @Override
            public void run() {
                if (syncTask.downloader.listener != null) {
                    syncTask.downloader.listener.onDownloadChapterSuccess(chapter.getID(), chapter.getTitle(), notes.getID(), notes.getRescName());
                }
            }
        }

        /**
         * Book completion for a note whose file already existed at the last index of the last
         * chapter: marks the book downloaded in the DB, closes it, and reports the chapter ID.
         */
        static class ChapterCompleteTask implements Runnable {
            final ChapterSyncTask syncTask;
            final WonderBookChapter chapter;

            ChapterCompleteTask(ChapterSyncTask syncTask, WonderBookChapter chapter) {
                this.syncTask = syncTask;
                this.chapter = chapter;
            }

            @Override
            public void run() {
                // Update download state
                if (syncTask.downloader.userDb.isOpen()) {
                    syncTask.downloader.userDb.openDatabase();
                }
                syncTask.downloader.userDb.saveGeneralData("downloadedBook_" + syncTask.downloader.bookId, "true");
                syncTask.downloader.userDb.close();
                if (syncTask.downloader.listener != null) {
                    syncTask.downloader.listener.onDownloadCompleted(chapter.getID());
                }
            }
        }

        /**
         * Book completion when the last resource is an already stored quiz and every queued quiz
         * is counted; the DB is marked and closed as in the other completion tasks.
         */
        static class BookCompleteTask implements Runnable {
            final ChapterSyncTask syncTask;
            final WonderBookChapter chapter;

            BookCompleteTask(ChapterSyncTask syncTask, WonderBookChapter chapter) {
                this.syncTask = syncTask;
                this.chapter = chapter;
            }

            @Override
            public void run() {
                // Update download state
                if (syncTask.downloader.userDb.isOpen()) {
                    syncTask.downloader.userDb.openDatabase();
                }
                syncTask.downloader.userDb.saveGeneralData("downloadedBook_" + syncTask.downloader.bookId, "true");
                syncTask.downloader.userDb.close();
                if (syncTask.downloader.listener != null) {
                    syncTask.downloader.listener.onDownloadCompleted(chapter.getID());
                }
            }
        }
    }
    /**
     * Method removes handler and exit handler thread.
     */
    public void release() {
        // Callable from any thread, including a note thread when storage runs out. Interrupting
        // downloadThread wakes a sleeping ChapterSyncTask, which returns so the shutdown message
        // can run; per-note and per-quiz save threads are not quit here.
        instance = null;
        if (downloadThread != null) {
            Thread moribund = downloadThread;
            downloadThread = null;
            moribund.interrupt();
        }
        if (chapterHandler != null) {
            // The message makes chapterHandler clear the shared state and quit quizThread. It
            // has to be sent before chapterHandler is set to null below.
            chapterHandler.sendMessage(new Message());
        }
        // The fields are cleared here as well as in the shutdown handler, so callers see the
        // cleared state at once rather than when the message is handled.
        instance = null;
        bookId = null;
        listener = null;
        chapterHandler = null;
        mainHandler = null;
    }
    /**
     * Request helper method for volley in synchronous environment
     *
     * @param requestMethod HTTP method like POST,GET etc.
     * @param url           is URL for which response is required
     * @param requestObject JSON object for request
     * @return response in form JSON object String form
     */
    final synchronized String volleySyncRequest(int requestMethod, String url, final JSONObject requestObject) {
        // Blocks the caller until a response or error arrives, so it must run off the main thread;
        // in this class only ResourceDownloadTask calls it, on a note thread. It returns the raw
        // body on success, {"errorJson": message} after interruption or a request error, and ""
        // after a TLS setup error.
        String response = "";
        RequestFuture<String> future = RequestFuture.newFuture();
        final JSONObject errorJson = new JSONObject();
        try {
            StringRequest request = new StringRequest(requestMethod, url, future, future) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // A null request object is sent as "{}".
                    JSONObject newObject = requestObject != null ? requestObject : new JSONObject();
                    return newObject.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Accept-Charset", "utf-8");
                    headers.put("Content-Type", "application/json");
                    // The token header is left out when the stored token is "nil".
                    if (!prefs.getAccessToken().matches("nil")) {
                        headers.put("X-Auth-Token", prefs.getAccessToken());
                    }
                    return headers;
                }
            };
            // 30 s timeout, no retries, backoff multiplier 1.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
            // A new queue is built for each call with a TLS-enabled HurlStack, and the finally
            // block stops it so its threads end with the call.
            RequestQueue queue = Volley.newRequestQueue(Mellevo.getInstance().getContext(), new HurlStack(null, new TlsSocketFactory()));
            queue.add(request);
            try {
                return future.get();
            } finally {
                queue.stop();
            }
        } catch (InterruptedException e) {
            response = e.getMessage();
            Log.e(logTag, "InterruptedException", e);

        } catch (NoSuchAlgorithmException v) {
            Log.e(logTag, "volleySynchronous: ", v);
            return response;
        } catch (KeyManagementException k) {
            Log.e(logTag, "volleySynchronous: ", k);
            return response;
        } catch (ExecutionException e) {
            response = e.getMessage();
            // The cause's class name selects a log branch; each branch logs the same way, and the
            // message is wrapped below in every case.
            if (e.getCause().toString().contains("NoConnectionError")) {
                //the server could not be found.
                Log.e(logTag, "volleySynchronous: ", e);
            } else if (e.getCause().toString().contains("AuthFailureError")) {

                //error occurs due to failure during authentication
                Log.e(logTag, "volleySynchronous: ", e);
            } else if (e.getCause().toString().contains("NetworkError")) {
                //errors occur when general network connectivity cannot be established
                Log.e(logTag, "volleySynchronous: ", e);
            } else if (e.getCause().toString().contains("ParseError")) {
                //errors occur when the data encoding could not be parsed properly
                Log.e(logTag, "volleySynchronous: ", e);
            } else if (e.getCause().toString().contains("ServerError")) {

                //errors are simply returned by the server
                Log.e(logTag, "volleySynchronous: ", e);
            } else if (e.getCause().toString().contains("TimeoutError")) {
                //network has become slow
                //server is overloaded
                Log.e(logTag, "volleySynchronous: ", e);
            }
        }
        // Wrap the error message so that callers can recognise a failed request
        try {
            errorJson.put("errorJson", response);
            return errorJson.toString();
        } catch (JSONException ex) {
            Log.e(logTag, "volleySynchronous: ", ex);
            return response;
        }
    }
    /**
     * This method constructs a map of request params for the resources of a chapter
     *
     * @param bookId    is given id of book
     * @param chapterId is the title of the chapter, sent as topic name
     * @param book      is given object of book whose syllabus, level, grade and subject are added
     * @return a map
     */
    final HashMap<String, String> buildChapterParams(String bookId, String chapterId, WonderBook book, Boolean sharing) {
        // book must be non-null, since four of its fields are read. A null sharing leaves the
        // sharing key out; true maps to "createdbyuser" and false to "null", the same tags set on
        // resources in ChapterSyncTask.
        HashMap<String, String> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("topicName", chapterId);
        params.put("syllabus", book.getSyllabus());
        params.put("level", book.getLevel());
        params.put("grade", book.getGrade());
        params.put("subject", book.getSubject());
        if (sharing != null) {
            params.put("sharing", sharing ? "createdbyuser" : "null");
        }
        return params;
    }
    /**
     * Interface that provides methods to notify user during download progress.
     */
    public interface DownloadListener {
        /**
         * method notifies user when the whole book is downloaded.
         *
         * @param bookId is id of the last chapter
         */
        void onDownloadCompleted(String bookId);

        /**
         * method notifies user in case of failure occurred during downloading
         *
         * @param response is object with error details
         */
        void onDownloadFailed(JSONObject response);

        /**
         * callback method for chapter list
         *
         * @param chapterList prepared list of chapters
         */
        void downloadChaptersCallback(List<WonderBookChapter> chapterList);

        /**
         * on successful download of a chapter
         *
         * @param topicId      id of the chapter
         * @param topicName    title of the chapter
         * @param resourceId   id of the last resource of the chapter
         * @param resourceName name of the last resource of the chapter
         */
        void onDownloadChapterSuccess(String topicId, String topicName, String resourceId, String resourceName);

        /**
         * on failed download of a chapter
         *
         * @param topicId      id of the chapter
         * @param topicName    title of the chapter
         * @param resourceId   id of the resource which failed
         * @param resourceName name of the resource which failed
         */
        void onDownloadChapterFailed(String topicId, String topicName, String resourceId, String resourceName);

        /**
         * no space
         *
         * @param size content length of the file which did not fit
         */
        void onStorageFull(String size);
    }
}
