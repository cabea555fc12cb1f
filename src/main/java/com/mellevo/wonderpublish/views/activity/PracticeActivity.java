/*
 * Runs a quiz inside a WebView. onCreate reads the launching intent and picks a mode: a book
 * practice, test or learn quiz; a test-generator set; a revision MCQ set; an assignment; or a bare
 * default. init then gets the question JSON from a static hand-off, the intent or a network
 * request, and processTestSeriesWeb and its siblings splice it into an HTML template by plain
 * string replacement before processQuizWeb loads the result. When the page finishes loading, the
 * WebView callbacks push ids and credentials into it through javascript:receiveData, and the page
 * calls back through the QuizBridge registered as JSInterface into the public request*Params,
 * showLoader and quizSubmitted methods. Several ids, the page context, the loader and the toolbar
 * are static, so they outlive one instance until onDestroy resets most of them. Leaving through
 * back or the exit dialogs ends in onNavigate, which saves a usage-history record timed from
 * onCreate.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.processing.HtmlTemplates;
import com.android.wslibrary.chapter.AssignmentClient;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.util.ServerTimeHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.webinterface.QuizBridge;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.LoadingDialogHelper;
import com.mellevo.wonderpublish.utils.ElapsedTimer;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.QuizListAdapter;
import com.mellevo.wonderpublish.views.adapters.ShoppingCartIcon;

import java.io.File;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to the BottomNavigation built in onCreate as both listener arguments;
 * callExitPopup below receives a tab position and asks before leaving the quiz.
 */
public class PracticeActivity extends BaseActivity implements BottomNavigation.BottomNavigationInterface {

    private static final String TAG = "PracticeActivity";
    /**
     * Static so that lambdas, anonymous callbacks and bridge-triggered methods can reach it as
     * PracticeActivity.practiceLoader; each init call reassigns it, so it always refers to the
     * view of the most recently initialised instance.
     */
    public static AVLoadingIndicatorView practiceLoader;
    /**
     * Selects the rendering path ("learn", "revision", "assignments", "testSeries" or other).
     * Because it is static and only some onCreate branches assign it, the test-generator and
     * default branches see whatever value is left, which is null once onDestroy has run.
     */
    private static String pageContext = null;
    /**
     * Passage text for passage-based quizzes; processAssignmentQuiz turns a literal "null" into an
     * empty string, and the template builders turn line breaks into <br> or strip them.
     */
    private static String mPassageText = null;
    static Toolbar mPracticeToolbar;
    /**
     * These static ids default to empty strings and onDestroy puts them back; the default onCreate
     * branch sets bookId to the text "null", which processQuiz treats as "no book".
     */
    private static String bookId = "";
    private static String quizId = "";
    private static String resId = "";
    private static String resType = "";
    private static String quizType = "";
    /**
     * Submission stamp written by callJSInterface as UTC "dd/MM/yyyy HH:mm:ss" and handed to the
     * bridge's store and submit calls.
     */
    private static String quizDateTime = "";
    /**
     * Chooses which cached slot of the application is searched: SLOT_ONE when true, SLOT_ZERO
     * otherwise; read by processQuiz, getQuiz, onNavigate and the analytics bundle.
     */
    private static boolean shopView;
    private WebView qaWebview;
    private QuizBridge jsInterface;
    private BottomNavigation bottomNavigation;
    private Context mContext;
    private String activityTypeText, activityType;
    private WSTextView pageTitle;
    private RelativeLayout newWsHeader;
    private ImageView btnBack;
    private InternetConnectionChecker internetConnectionChecker;
    private int chapterid;
    private Boolean mIsPassage;
    private ShoppingCartIcon shoppingCartIcon;
    private String[] userSelections;
    private String practiceType;
    /**
     * Once true, back navigation on a non-result title skips the exit confirmation, and on a
     * "Result" title setResult(RESULT_OK) is sent back to the caller.
     */
    private boolean isTestSubmitted = false;
    /**
     * Becomes true only when the page has finished loading; onOptionsItemSelected ignores the
     * submit action until then.
     */
    private Boolean practiceSubmitStatus = false;
    /**
     * Server time as text, captured in onCreate and sent as the start time of the usage-history
     * record in onNavigate.
     */
    String HiststartTime = null;
    private boolean showNewHeader = false;
    /**
     * Raw extras of the test-generator launch: the question array and chapter list as JSON text,
     * the user name, and a "true"/other flag with its passage.
     */
    private String testGenContext, testGenDataArray, testGenChaptersData, testGenUserName, testGenIsPassage, testGenPassage;
    private String revisionMCQString;
    /**
     * Kept as a string: String.valueOf on a missing extra yields "null", which counts as not
     * present. Only "true" (case-insensitive) makes processQuizWeb load the generated HTML and
     * configureWebView install the chrome client.
     */
    private String isStartDatePresent = "false";
    private HtmlTemplates dataRepo;
    /**
     * The quiz response object; both page-load callbacks add quizId, userId, siteId, baseUrl and
     * the stored access token to it and pass it to the page's receiveData.
     */
    JSONObject jsonData;
    private JSONObject respDataObject;
    private WonderPublishApplication application;
    private LoadingDialogHelper deepLinkLoader;
    private Boolean isFromDeepLink;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * 21 means practice, 22 test series and 24 learn, as mapped in onCreate; the WebViewClient
     * path turns it into the quizType and learn fields sent to the page, and any other value is
     * treated like 21.
     */
    private int quizMode = 21;
    private boolean isPreviewBook = false;
    private QuizListAdapter quizListAdapter;
    /**
     * Date shown on a test-series result; onCreate rewrites it into "yyyy-MM-dd HH:mm:ss" form
     * after init has already run.
     */
    String testResultDate;
    private String batchId = "";
    private String instituteId = "";
    private String SelectedChapter;
    private long quizStartTime;
    private long quizEndTime;
    /**
     * Started in onCreate with the server time; onNavigate stops it to get the active-time value
     * for the history record.
     */
    ElapsedTimer historyTimer;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_practice;
    }

    /**
     * Switches the screen into result mode: it builds a title such as "Result - Algebra" (from
     * activityTypeText "Algebra") or "Result - Test Generator", stamps quizDateTime, retitles the
     * action bar and marks the test as submitted. The word "Result" in the title is what
     * onBackPressed, onCreateOptionsMenu and onSupportNavigateUp later test for.
     */
    private void callJSInterface() {

        String toolbarTitle = "Result";

        if (activityTypeText != null) {
            toolbarTitle = toolbarTitle + " - " + activityTypeText;
        } else {
            if (testGenContext != null && testGenContext.equalsIgnoreCase("testGen")) {
                toolbarTitle = toolbarTitle + " - Test Generator";
            }
        }

        final String resultText = toolbarTitle;

        // Instant.toString gives an ISO UTC text with milliseconds, which this UTC pattern parses
        // back; the printer has no zone of its own, so the DateTime's UTC zone decides the printed
        // clock time.
        Instant instant = Instant.now();
        DateTimeFormatter date = DateTimeFormat
                .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC();
        DateTime datetime = date.parseDateTime(instant.toString());
        DateTimeFormatter dtf = DateTimeFormat
                .forPattern("dd/MM/yyyy HH:mm:ss");
        PracticeActivity.quizDateTime = dtf.print(datetime);

        // If the WebView was never looked up, init runs first; that repeats the whole data
        // dispatch, so the quiz content may load again before the title is changed.
        if (qaWebview == null) {
            init();
            if (testGenContext != null && testGenContext.equalsIgnoreCase("testGen")) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(resultText);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
                    // invalidateOptionsMenu makes onCreateOptionsMenu run again, and with the new
                    // "Result" title it hides the submit action.
                    invalidateOptionsMenu();
                }
            } else {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(resultText);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
                    invalidateOptionsMenu();
                }
            }
        } else {
            if (testGenContext != null && testGenContext.equalsIgnoreCase("testGen")) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(resultText);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
                    invalidateOptionsMenu();
                }
            } else {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(resultText);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
                    this.invalidateOptionsMenu();
                }
            }
        }
        // The flag is set and the loader hidden even when no action bar exists, so the caller's
        // result and back behaviour still see the test as submitted.
        isTestSubmitted = true;
        practiceLoader.smoothToHide();
    }

    /**
     * Always works on the qaWebview field. It enables JavaScript and file access, registers the
     * bridge, picks the cache mode from connectivity, and then installs one of two load callbacks;
     * both end by sending jsonData to the page's receiveData.
     */
    private void configureWebView(WebView qaWebView) {

        try {
            WebSettings webSettings = qaWebview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            qaWebview.getSettings().setSupportZoom(false);
            qaWebview.getSettings().setBuiltInZoomControls(false);
            qaWebview.setVerticalScrollBarEnabled(true);
            qaWebview.setHorizontalScrollBarEnabled(true);
            qaWebview.getSettings().setDisplayZoomControls(false);
            // Returning true consumes every long press, so no text-selection or context menu
            // appears over the quiz.
            qaWebview.setOnLongClickListener(v -> true);
            qaWebview.getSettings().setLoadsImagesAutomatically(true);
            qaWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            qaWebview.getSettings().setAllowFileAccessFromFileURLs(true);
            qaWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);

            // Remote WebView debugging is turned on only for debuggable builds and only where the
            // API exists (KitKat and later).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // The page reaches QuizBridge as window.JSInterface; answers, submission and loader
            // calls come back into this activity through it.
            qaWebview.addJavascriptInterface(jsInterface, "JSInterface");

            qaWebview.getSettings().setDomStorageEnabled(true);
            qaWebview.getSettings().setAppCacheEnabled(true);
            qaWebview.getSettings().setAllowFileAccess(true);
            // The application cache is stored under the app's cache directory, which is created if
            // it is missing.
            File AppCacheDirectory = getCacheDir();
            if (!AppCacheDirectory.exists()) {
                AppCacheDirectory
                        .mkdir();
            }

            qaWebview.getSettings().setAppCachePath(AppCacheDirectory.getPath());

            // Offline, LOAD_CACHE_ELSE_NETWORK lets previously cached page resources be used
            // instead of failing straight away.
            if (new InternetConnectionChecker().isNetworkConnected(getBaseContext())) {
                qaWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                qaWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            // With a start date present and not a preview, the generated HTML is loaded by
            // processQuizWeb and only a chrome client is attached. In every other case a
            // WebViewClient is attached and the bundled asset page is loaded here instead.
            if (isStartDatePresent.equalsIgnoreCase("true") && !isPreviewBook) {
                qaWebview.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        // The source id is cut to drop its first ten characters; Math.min keeps
                        // substring in range for ids shorter than ten characters.
                        if (consoleMessage != null && consoleMessage.sourceId().length() > 0) {
                            Log.e(TAG, consoleMessage.message() + " -- From line "
                                    + consoleMessage.lineNumber() + " of "
                                    + consoleMessage.sourceId().substring(Math.min(10, consoleMessage.sourceId().length())));
                        } else if (consoleMessage != null) {
                            Log.e(TAG, consoleMessage.message() + " -- From line "
                                    + consoleMessage.lineNumber());
                        }
                        return true;
                    }

                    @Override
                    public void onProgressChanged(WebView webView, int progress) {
                        super.onProgressChanged(webView, progress);
                        // The data is pushed each time progress reports 100, not once per page,
                        // and each push also marks the submit action as available.
                        if (progress == 100) {
                            runOnUiThread(() -> PracticeActivity.practiceLoader.smoothToHide());

                            // A deep-link launch showed a blocking loader in onCreate; it is
                            // closed here once the page has content.
                            if (isFromDeepLink) {
                                startStopDeepLinkLoader(false);
                            }
                            practiceSubmitStatus = true;
                            try {
                                jsonData.put("quizId", quizId);
                                // resId is deliberately filled with quizId as well, so the page
                                // sees the same id under both keys.
                                jsonData.put("resId", quizId);
                                // The page user id is the session token, an underscore and the
                                // alternate user id when one is set, otherwise the regular user
                                // id; for example, token "3" and user id "42" give "3_42".
                                if (Mellevo.getInstance().getWonderPrefs().getAlternateUserId() == null || Mellevo.getInstance().getWonderPrefs().getAlternateUserId().isEmpty()) {
                                    jsonData.put("userId", Mellevo.getInstance().getSessionToken() + "_" + Mellevo.getInstance().getWonderPrefs().getUserId());
                                } else {
                                    jsonData.put("userId", Mellevo.getInstance().getSessionToken() + "_" + Mellevo.getInstance().getWonderPrefs().getAlternateUserId());
                                }
                                jsonData.put("siteId", Mellevo.getInstance().getSessionToken());
                                jsonData.put("quizType", "practice");
                                jsonData.put("baseUrl", Mellevo.getInstance().baseUrl);
                                jsonData.put("xauth", Mellevo.getInstance().getWonderPrefs().getAccessToken());
                                // JSONObject.toString produces a JSON object literal that is valid
                                // JavaScript, so the page receives an object rather than a string.
                                // If jsonData is still null, the first put throws and the
                                // exception is only logged.
                                webView.loadUrl("javascript:receiveData(" + jsonData + ")");
                            } catch (Exception e) {
                                Log.e(TAG, "JSONException", e);
                            }
                        }
                    }
                });
            } else {
                qaWebview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        try {
                            runOnUiThread(() -> PracticeActivity.practiceLoader.smoothToHide());

                            if (isFromDeepLink) {
                                startStopDeepLinkLoader(false);
                            }
                            practiceSubmitStatus = true;
                            try {
                                jsonData.put("quizId", quizId);
                                jsonData.put("resId", quizId);
                                if ((Mellevo.getInstance().getWonderPrefs().getAlternateUserId() == null) || (Mellevo.getInstance().getWonderPrefs().getAlternateUserId().isEmpty())) {
                                    jsonData.put("userId", Mellevo.getInstance().getSessionToken() + "_" + Mellevo.getInstance().getWonderPrefs().getUserId());
                                } else {
                                    jsonData.put("userId", Mellevo.getInstance().getSessionToken() + "_" + Mellevo.getInstance().getWonderPrefs().getAlternateUserId());
                                }
                                jsonData.put("siteId", Mellevo.getInstance().getSessionToken());
                                // resourceDate and testId are always sent empty on this path; only
                                // quizType and learn vary, through quizMode.
                                jsonData.put("resourceDate", "");
                                // Mapping: 21 gives practice without learn, 22 gives testSeries,
                                // 24 gives practice with learn true, and anything else falls back
                                // to the 21 values.
                                if (quizMode == 21) {
                                    jsonData.put("quizType", "practice");
                                    jsonData.put("learn", false);
                                } else if (quizMode == 22) {
                                    jsonData.put("quizType", "testSeries");
                                    jsonData.put("learn", false);
                                } else if (quizMode == 24) {
                                    jsonData.put("quizType", "practice");
                                    jsonData.put("learn", true);
                                } else {
                                    jsonData.put("quizType", "practice");
                                    jsonData.put("learn", false);
                                }
                                jsonData.put("testId", "");
                                jsonData.put("baseUrl", Mellevo.getInstance().baseUrl);
                                jsonData.put("xauth", Mellevo.getInstance().getWonderPrefs().getAccessToken());
                                webView.loadUrl("javascript:receiveData(" + jsonData + ")");
                            } catch (Exception e) {
                                Log.e(TAG, "JSONException", e);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Asset URLs keep loading in this WebView. Any other URL is handed to an
                    // outside ACTION_VIEW activity, and true is always returned so the WebView
                    // never follows such a link itself; a missing handler or an unparseable URL is
                    // only logged.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && url.startsWith("file:///android_asset/")) {
                            view.loadUrl(url);
                            return true;
                        }
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            Log.e(TAG, "no activity to open link", e);
                        }
                        return true;
                    }
                });
                // The bundled asset page is what this path shows; the template HTML built
                // elsewhere is not loaded unless processQuizWeb's condition also holds.
                qaWebview.loadUrl("file:///android_asset/prepJoyGame.html");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views, creates the bridge and, only if no action bar exists yet, installs the
     * toolbar. It then picks the data source in order: test-generator JSON from the intent,
     * revision JSON from the intent, a one-time hand-off from BookContentActivity, and otherwise a
     * network request through getQuiz. It relies on onCreate having read the intent first.
     */
    private void init() {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        dataRepo = new HtmlTemplates();
        application = WonderPublishApplication.getInstance();
        qaWebview = findViewById(R.id.qawebview);
        practiceLoader = findViewById(R.id.qaloader);
        internetConnectionChecker = new InternetConnectionChecker();
        jsInterface = new QuizBridge(qaWebview, this);
        // On a re-attempt launch, the bridge is told not to save answers.
        jsInterface.setSaveDisabled(getIntent().getBooleanExtra("isReAttempt", false));
        // Learn screens get a back arrow; every other context gets a close (X) icon. Both branches
        // skip this setup when an action bar is already present.
        if (pageContext != null && pageContext.equalsIgnoreCase("learn")) {
            if (getSupportActionBar() == null) {

                setSupportActionBar(mPracticeToolbar);

                // If no action bar can be installed, init stops here and no quiz content is
                // requested or loaded.
                if (getSupportActionBar() == null) {
                    return;
                }

                getSupportActionBar().setTitle(activityType);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            }
        } else {
            if (getSupportActionBar() == null) {

                setSupportActionBar(mPracticeToolbar);

                if (getSupportActionBar() == null) {
                    return;
                }

                getSupportActionBar().setTitle(activityType);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
            }
        }

        // contains matches the exact practiceType values "Practice" and "MCQ" and any value that
        // includes "assignments"; "Test" and "Learn" keep the toolbar.
        if (practiceType.contains("Practice") || practiceType.contains("MCQ") || practiceType.contains("assignments")) {
            mPracticeToolbar.setVisibility(View.GONE);
        }

        if (testGenContext != null && testGenContext.equalsIgnoreCase("testGen")) {
            try {
                // Malformed test-generator JSON is only logged, which leaves the WebView empty.
                processTestSeriesWeb(new JSONArray(testGenDataArray), testGenChaptersData, testGenUserName);
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
            }
        } else {
            if (pageContext != null && pageContext.equalsIgnoreCase("revision")) {
                // An empty or missing revision payload loads nothing and leaves the loader state
                // unchanged.
                if (revisionMCQString != null && !revisionMCQString.isEmpty()) {
                    processRevisionWeb(revisionMCQString, Mellevo.getInstance().getWonderPrefs().getUserName());
                }
            } else {
                // The static hand-off, when present, replaces the network request entirely.
                if (BookContentActivity.quizJsonData != null) {
                    try {
                        jsonData = new JSONObject(BookContentActivity.quizJsonData);
                        // handed over once: a test opened later from the same book page fetches its own questions
                        BookContentActivity.quizJsonData = null;
                        setupJsonData(jsonData);
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException", e);
                    }
                } else {
                    getQuiz();
                }
            }
        }
    }

    /**
     * Stores the passage flag and text from an assignment response; optString gives the text
     * "null" for a JSON null, which is turned into an empty passage.
     */
    private void processAssignmentQuiz(boolean isPassage, String passage) {
        mIsPassage = isPassage;
        mPassageText = passage;
        if (mPassageText.equalsIgnoreCase("null")) {
            mPassageText = "";
        }
    }

    /**
     * Fills the quiz template for an assignment: the results array as the question data, the
     * escaped user name, unescaped slashes, absolute image URLs, activityType 'assignments', and a
     * table style injected before </head>.
     */
    private void processAssignmentWeb(JSONArray jsonArray, String userName, JSONObject jsonObject) {
        // the page's load callback adds the test's ids to jsonData
        jsonData = jsonObject;
        processAssignmentQuiz(jsonObject.optBoolean("isPassage"), jsonObject.optString("passage") == null ? "" : jsonObject.optString("passage"));
        processQuizWeb(dataRepo.getQuizTemplate()
                .replace("var jsonstring='';", "var jsonstring=" + jsonArray.toString() + ";")
                .replace("var cList='';", "var cList='';")
                .replace("var name='';", "var name='" + jsStringContent(userName) + "';")
                .replaceAll("(?<!<)\\\\/", "/")
                .replaceAll("/funlearn/downloadEpubImage", ApiEndpoints.wonderpublishBaseUrl + "funlearn/downloadEpubImage")
                .replace("var activityType=''", "var activityType='assignments'")
                .replaceAll("</head>", "<style>table {\n"+
                        "      display: block !important;\n"+
                        "      width: 100% !important;\n"+
                        "      max-width: 100% !important;\n"+
                        "      overflow-x: auto !important;\n"+
                        "      height: auto !important;\n"+
                        "      padding-bottom: 20px !important;\n"+
                        "    }"+
                        "  </style></head>" ));
    }

    /**
     * Called by setupJsonData with the results array, the chapter-list JSON text (or "") and the
     * user name; it hands all three to processTestSeriesWeb.
     */
    private void processQAWeb(JSONArray jsonArray, String cList, String userName) {
        // This condition never holds, so every call goes on to processTestSeriesWeb
        if (pageContext == null && pageContext != null) {
            if (jsonArray != null) {
                processQuiz();
            }
            String finalQuizHTMLString = dataRepo.getQuizTemplate();
            if (cList != null && !cList.equalsIgnoreCase("")) {
                finalQuizHTMLString = finalQuizHTMLString
                        .replace("var jsonstring='';", "var jsonstring=" + jsonArray.toString() + ";")
                        .replace("var cList='';", "var cList=" + cList + ";")
                        .replace("var name='';", "var name='" + jsStringContent(userName) + "';");
            } else {
                finalQuizHTMLString = finalQuizHTMLString
                        .replace("var jsonstring='';", "var jsonstring=" + jsonArray.toString() + ";")
                        .replace("var cList='';", "var cList='';")
                        .replace("var name='';", "var name='" + jsStringContent(userName) + "';");
            }
            finalQuizHTMLString = finalQuizHTMLString
                    .replace("\\/", "/")
                    .replaceAll("/funlearn/downloadEpubImage", ApiEndpoints.wonderpublishBaseUrl + "funlearn/downloadEpubImage");
            if (mIsPassage != null && mIsPassage) {
                mPassageText = mPassageText.replaceAll("\\n", "<br>");
                mPassageText = mPassageText.replaceAll("\\r", "<br>");
                finalQuizHTMLString = finalQuizHTMLString
                        .replace("var isPassage=false;", "var isPassage=true;")
                        .replace("var passage='';", "var passage='" + jsStringContent(mPassageText) + "';");
            }
            if (pageContext != null && pageContext.equalsIgnoreCase("learn")) {
                finalQuizHTMLString = finalQuizHTMLString
                        .replace("createMCQ(jsonstring, isPassage, passage, cList, name,tempExamMst,tempExamDtl,tempTestSeries,useDiffLanguage,'app', activityType)",
                                "scoreAndShowAnswersMCQ(true,jsonstring,isPassage,passage,'app')");
            }
            finalQuizHTMLString = finalQuizHTMLString
                    .replace("var activityType=''", "var activityType='Practice'");
            processQuizWeb(finalQuizHTMLString.replaceAll("</head>", "<style>table {\n"+
                    "      display: block !important;\n"+
                    "      width: 100% !important;\n"+
                    "      max-width: 100% !important;\n"+
                    "      overflow-x: auto !important;\n"+
                    "      height: auto !important;\n"+
                    "      padding-bottom: 20px !important;\n"+
                    "    }"+
                    "  </style></head>" ));
            return;
        }
        processTestSeriesWeb(jsonArray, cList, userName);
    }

    /**
     * Looks up the current quiz in the application's cached slot by bookId, chapterid and quizId,
     * only to set the passage flag and text. Any null along that lookup throws; when this is
     * reached through setupJsonData, the NullPointerException there turns into the "problem while
     * getting data" snackbar.
     */
    private void processQuiz() {

        WonderQuizFinder slot = shopView ? application.getSlotData(WonderPublishApplication.SLOT_ONE) : application.getSlotData(WonderPublishApplication.SLOT_ZERO);
        // The default onCreate branch stores the text "null" as bookId, so that case is also
        // reported as a server error here.
        if (bookId == null || bookId.equalsIgnoreCase("null")) {
            customSnackBar.showWithAction("There was error while getting activities from server", "OK", Snackbar.LENGTH_INDEFINITE,
                    () -> customSnackBar.dismiss());
            return;
        }
        WonderQuiz quizitem = slot
                .getBookById(bookId)
                .getChapters().get(PracticeActivity.this.chapterid)
                .getQuiz(PracticeActivity.this.quizId);
        if (quizitem != null) {
            // A passage counts as valid only when getPassageValid is non-null and positive; any
            // other value clears the passage.
            if (quizitem.getPassageValid() != null && quizitem.getPassageValid() > 0) {
                mIsPassage = Boolean.TRUE;
                mPassageText = quizitem.getPassageText();
            } else {
                mIsPassage = Boolean.FALSE;
                mPassageText = "";
            }
        }
    }

    private static String jsStringContent(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': case '\'': case '"': case '<': case '>': case '&':
                // U+2028 and U+2029 are escaped because older JavaScript engines treat them as
                // line terminators inside string literals.
                case '\n': case '\r': case '\u2028': case '\u2029':
                    sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Configures the WebView on every call, then loads the finished HTML only when a start date is
     * present or the book is a preview; otherwise the asset page loaded by configureWebView stays
     * and this HTML is dropped. The base URL argument is the literal text "null", and
     * "about:blank" is the history URL.
     */
    private void processQuizWeb(String text) {
        try {
            configureWebView(qaWebview);
            if (isStartDatePresent.equalsIgnoreCase("true") || isPreviewBook) {
                qaWebview.loadDataWithBaseURL("null", text, "text/html", "UTF-8", "about:blank");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the revision MCQ page. The raw array is wrapped as {"results": [...]} in jsonData so
     * the load callback has an object to extend, while the same array text is inlined as
     * jsonstring. If the JSON does not parse, jsonData keeps its earlier value and the template is
     * still filled with the raw text.
     */
    private void processRevisionWeb(String json, String userName) {
        try {
            jsonData = new JSONObject().put("results", new JSONArray(json));
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }

        String revisionQuizHTMLString = dataRepo.getQuizTemplate();

        revisionQuizHTMLString = revisionQuizHTMLString
                .replace("var jsonstring='';", "var jsonstring=" + json + ";")
                .replace("var cList='';", "var cList='';")
                .replace("var name='';", "var name='" + jsStringContent(userName) + "';")
                .replaceAll("(?<!<)\\\\/", "/")
                .replaceAll("/funlearn/downloadEpubImage", ApiEndpoints.wonderpublishBaseUrl + "funlearn/downloadEpubImage");

        // mIsPassage stays null until a passage lookup has set it, so on this path the passage
        // block runs only after an earlier lookup.
        if (mIsPassage != null && mIsPassage) {
            mPassageText = mPassageText.replaceAll("\\n", "<br>");
            mPassageText = mPassageText.replaceAll("\\r", "<br>");
            revisionQuizHTMLString = revisionQuizHTMLString
                    .replace("var isPassage=false;", "var isPassage=true;")
                    .replace("var passage='';", "var passage='" + jsStringContent(mPassageText) + "';");
        }

        revisionQuizHTMLString = revisionQuizHTMLString
                .replace("var activityType=''", "var activityType='MCQ'");

        // The injected style turns tables into scrollable blocks at most the screen's width, so
        // wide tables scroll sideways instead of widening the page.
        processQuizWeb(revisionQuizHTMLString.replaceAll("</head>", "<style>table {\n"+
                "      display: block !important;\n"+
                "      width: 100% !important;\n"+
                "      max-width: 100% !important;\n"+
                "      overflow-x: auto !important;\n"+
                "      height: auto !important;\n"+
                "      padding-bottom: 20px !important;\n"+
                "    }"+
                "  </style></head>" ));
    }

    private void processTestGenWeb(String data, String chaptersData, String userName) {

        String cClassHTMLString = dataRepo.getQuizTemplate();
        cClassHTMLString = cClassHTMLString
                .replace("var jsonstring='';", "var jsonstring= " + data + ";")
                .replace("var cList='';", "var cList= " + chaptersData + ";")
                .replace("var name='';", "var name='" + jsStringContent(userName) + "';")
                .replaceAll("(?<!<)\\\\/", "/")
                .replaceAll("/funlearn/downloadEpubImage", ApiEndpoints.wonderpublishBaseUrl + "funlearn/downloadEpubImage");
        if (testGenIsPassage != null && testGenIsPassage.equalsIgnoreCase("true")) {
            testGenPassage = testGenPassage.replaceAll("\\n", "<br>");
            testGenPassage = testGenPassage.replaceAll("\\r", "<br>");
            cClassHTMLString = cClassHTMLString
                    .replace("var isPassage=false;", "var isPassage=true;")
                    .replace("var passage='';", "var passage='" + jsStringContent(testGenPassage) + "';");
        }
        cClassHTMLString = cClassHTMLString.replace("var activityType=''", "var activityType='Practice'");
        processQuizWeb(cClassHTMLString.replaceAll("</head>", "<style>table {\n"+
                "      display: block !important;\n"+
                "      width: 100% !important;\n"+
                "      max-width: 100% !important;\n"+
                "      overflow-x: auto !important;\n"+
                "      height: auto !important;\n"+
                "      padding-bottom: 20px !important;\n"+
                "    }"+
                "  </style></head>" ));
    }

    /**
     * The main template builder for book quizzes and test-generator sets. It first decides the
     * passage source, fills the question data, chapter list and name, sets the language flag, exam
     * details and test-series text from jsonData, adds the passage, and then changes the start-up
     * call or dates depending on pageContext.
     */
    private void processTestSeriesWeb(JSONArray jsonArray, String cList, String userName) {
        // The cached-slot lookup is used only for non-test-generator quizzes that have questions
        // and a non-null pageContext other than "testSeries"; every other case reads isPassage and
        // passage from jsonData, and a jsonData without isPassage leaves the earlier passage state
        // untouched.
        if ((testGenContext == null || !testGenContext.equalsIgnoreCase("testGen")) && jsonArray != null
                && pageContext != null && !pageContext.equalsIgnoreCase("testSeries")) {
            processQuiz();
        } else {
            if (jsonData != null && jsonData.has("isPassage")) {
                if (jsonData.optString("isPassage") != null && !jsonData.optString("isPassage").isEmpty()
                        && jsonData.optString("isPassage").equalsIgnoreCase("true")) {
                    mIsPassage = Boolean.TRUE;
                    mPassageText = jsonData.optString("passage");
                } else {
                    mIsPassage = Boolean.FALSE;
                    mPassageText = "";
                }
            }
        }
        String finalQuizHTMLString = dataRepo.getQuizTemplate();
        // A non-empty cList is inlined as a raw JavaScript value (the chapter-list JSON array
        // text); otherwise the placeholder stays the empty string. A null jsonArray throws at
        // toString on both branches.
        if (cList != null && !cList.equalsIgnoreCase("")) {
            finalQuizHTMLString = finalQuizHTMLString
                    .replace("var jsonstring='';", "var jsonstring=" + jsonArray.toString() + ";")
                    .replace("var cList='';", "var cList=" + cList + ";")
                    .replace("var name='';", "var name='" + jsStringContent(userName) + "';");
        } else {
            finalQuizHTMLString = finalQuizHTMLString
                    .replace("var jsonstring='';", "var jsonstring=" + jsonArray.toString() + ";")
                    .replace("" +
                            "var cList='';", "var cList='';")
                    .replace("var name='';", "var name='" + jsStringContent(userName) + "';");
        }


        // The "language" extra switches the page's useDiffLanguage variable to true.
        boolean hasChapters = getIntent().getBooleanExtra("language", false);
        finalQuizHTMLString = finalQuizHTMLString.replaceAll("(?<!<)\\\\/", "/");

        if(hasChapters){
            finalQuizHTMLString = finalQuizHTMLString.replace("var useDiffLanguage=false","var useDiffLanguage=true");
        }

        if(jsonData != null){

            // optString returns "" for a missing key and "null" for a JSON null, so both are
            // excluded before examMst is inlined as an object literal.
            if(jsonData.has("examMst") && jsonData.optString("examMst") != null
                    && !jsonData.optString("examMst").isEmpty() && !jsonData.optString("examMst").equalsIgnoreCase("null")){
                String tempExamMst = jsonData.optJSONObject("examMst").toString();
                if(tempExamMst != null && !tempExamMst.equalsIgnoreCase("")){
                    finalQuizHTMLString = finalQuizHTMLString.replace("var tempExamMst='';","var tempExamMst=" + tempExamMst+ ";");
                }
            }

            // examDtl is inlined only when it is a non-empty JSON array.
            if(jsonData.optJSONArray("examDtl") != null && !jsonData.optString("examDtl").equalsIgnoreCase("null")
                    && jsonData.optJSONArray("examDtl").length()>0){
                String tempExamDtl = jsonData.optJSONArray("examDtl").toString();
                if(tempExamDtl != null && !tempExamDtl.equalsIgnoreCase("")){
                    finalQuizHTMLString = finalQuizHTMLString.replace("var tempExamDtl='';","var tempExamDtl=" + tempExamDtl+ ";");
                }
            }

            // A non-empty testSeries value also flags the bridge through setFlagged(true) before
            // being embedded as an escaped string.
            if(jsonData.optString("testSeries") != null && !jsonData.optString("testSeries").isEmpty()
                    && !jsonData.optString("testSeries").equalsIgnoreCase("null")){
                String tempSeries = jsonData.optString("testSeries");
                if(tempSeries != null && !tempSeries.equalsIgnoreCase("")){
                    this.jsInterface.setFlagged(true);
                    finalQuizHTMLString = finalQuizHTMLString.replace("var tempTestSeries='';","var tempTestSeries='" + jsStringContent(tempSeries)+ "';");
                }
            }

        }

        finalQuizHTMLString = finalQuizHTMLString
                .replaceAll("/funlearn/downloadEpubImage", ApiEndpoints.wonderpublishBaseUrl + "funlearn/downloadEpubImage");
        // Unlike the other builders, this one removes line breaks from the passage instead of
        // turning them into <br>.
        if (mIsPassage != null && mIsPassage) {
            mPassageText = mPassageText.replaceAll("\\n", "");
            mPassageText = mPassageText.replaceAll("\\r", "");
            finalQuizHTMLString = finalQuizHTMLString
                    .replace("var isPassage=false;", "var isPassage=true;")
                    .replace("var passage='';", "var passage='" + jsStringContent(mPassageText) + "';");
        }
        finalQuizHTMLString = finalQuizHTMLString
                .replace("var activityType=''", "var activityType='Practice'");
        // For learn screens the template's createMCQ start-up call is swapped for
        // scoreAndShowAnswersMCQ, so the questions open with answers already shown; the swap needs
        // the template text to match exactly.
        if (pageContext != null && pageContext.equalsIgnoreCase("learn")) {
            finalQuizHTMLString = finalQuizHTMLString
                    .replace("createMCQ(jsonstring, isPassage, passage, cList, name,tempExamMst,tempExamDtl,tempTestSeries,useDiffLanguage,'app', activityType)",
                            "scoreAndShowAnswersMCQ(true,jsonstring,isPassage,passage,'app')");
        } else if (pageContext != null && pageContext.equalsIgnoreCase("testSeries")) {
            // onCreate rewrites testResultDate only after init has run, so on the synchronous
            // paths (test generator, hand-off) this may see the raw extra; the T and Z replacement
            // here covers both forms.
            if (testResultDate != null && !testResultDate.isEmpty() && !testResultDate.equalsIgnoreCase("null")) {

                finalQuizHTMLString = finalQuizHTMLString
                        .replace("var testResultDate=''", "var testResultDate='" + jsStringContent(testResultDate.replace("T", " ").replace("Z", "")) + "'");
            } else {
                // Without a result date, a test series shows its end date instead, converted the
                // same way, for example "...T10:30:00Z" to "... 10:30:00".
                if (pageContext != null && pageContext.equalsIgnoreCase("testSeries") && jsonData.optString("testEndDate") != null
                        && !jsonData.optString("testEndDate").isEmpty() && !jsonData.optString("testEndDate").equalsIgnoreCase("null")) {
                    String testEndDateText = jsonData.optString("testEndDate").replace("T", " ").replace("Z", "");
                    finalQuizHTMLString = finalQuizHTMLString
                            .replace("var testEndDate=''", "var testEndDate='" + jsStringContent(testEndDateText) + "'");

                }
            }
        }

        // In this regex, \" matches a plain double quote, so an opening math-tex span directly
        // followed by a math/tex span becomes the single math-tex opening tag; the closing tags
        // are not changed.
        finalQuizHTMLString = finalQuizHTMLString.replaceAll("<span class=\\\"math-tex\\\"><span class=\\\"math/tex\\\">", "<span class=\\\"math-tex\\\">");
        processQuizWeb(finalQuizHTMLString);
    }

    /**
     * Sets up the alternative header used when SHOW_NEW_HEADER is set: title text, status and
     * navigation bar colour from gradientColorEnd, light status-bar icons turned off, and a back
     * button that goes through onBackPressed.
     */
    private void setUpToolBar() {
        try {
            btnBack = findViewById(R.id.btnBack);
            pageTitle = findViewById(R.id.pageTitle);

            pageTitle.setText(activityType);
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                Window window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a quiz response to a template. The first response seen is kept as jsonData. With no
     * chaptersList, a "QA" quizType uses the QA template and everything else uses the MCQ path
     * with an empty chapter list; with a chaptersList, its JSON text is passed along with the
     * results. A JSONException is only logged, and a NullPointerException anywhere in the chain
     * shows a retry snackbar.
     */
    private void setupJsonData(JSONObject jsonData){
        try {
            if (PracticeActivity.this.jsonData == null) {
                PracticeActivity.this.jsonData = jsonData;
            }
            // chaptersList is read from a copy made by reparsing the JSON text, so the helper
            // cannot change the object kept in jsonData.
            JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(new JSONObject(jsonData.toString()), "chaptersList");
            if (jsonArray == null) {
                if (!quizType.isEmpty() && quizType.equalsIgnoreCase("QA")) {
                    processqaWeb(jsonData);
                } else {
                    if (Mellevo.getInstance().getWonderPrefs().getUserName() != null) {
                        processQAWeb(ServerResponseProcessingEngine.getJsonArray(jsonData, "results"), "", Mellevo.getInstance().getWonderPrefs().getUserName());
                    } else {
                        processQAWeb(ServerResponseProcessingEngine.getJsonArray(jsonData, "results"), "", "user");
                    }
                }
            } else if (Mellevo.getInstance().getWonderPrefs().getUserId() != null) {
                if (ServerResponseProcessingEngine.getJsonArray(jsonData, "results") != null) {
                    processQAWeb(ServerResponseProcessingEngine.getJsonArray(jsonData, "results"), ServerResponseProcessingEngine.getJsonArray(new JSONObject(jsonData.toString()), "chaptersList").toString(), Mellevo.getInstance().getWonderPrefs().getUserName());
                } else {
                    // When getJsonArray finds no array under "results", the value is read as a
                    // string and parsed as a JSON array; a missing key throws JSONException and is
                    // only logged.
                    String quizDataString = jsonData.getString("results");
                    processQAWeb(new JSONArray(quizDataString), ServerResponseProcessingEngine.getJsonArray(new JSONObject(jsonData.toString()), "chaptersList").toString(), Mellevo.getInstance().getWonderPrefs().getUserName());
                }
            } else {
                processQAWeb(ServerResponseProcessingEngine.getJsonArray(jsonData, "results"), ServerResponseProcessingEngine.getJsonArray(new JSONObject(jsonData.toString()), "chaptersList").toString(), "user");
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        } catch (NullPointerException npe) {
            customSnackBar.showWithAction("There was problem while getting data.\nPlease try again", "OK", Snackbar.LENGTH_INDEFINITE,
                    () -> customSnackBar.dismiss());
        }
    }

    /**
     * Confirms leaving an unsubmitted test. EXIT after a deep-link launch first opens the book
     * details screen, since no earlier screen exists to go back to, and then finishes through
     * onNavigate; NO only closes the dialog.
     */
    private void showCloseDialog() {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (isFromDeepLink) {
                                Intent intent = new Intent(PracticeActivity.this, WSBookDetailsActivity.class);
                                intent.putExtra("bookId", bookId);
                                intent.putExtra("deepLinked", true);
                                startActivity(intent);
                            }
                            PracticeActivity.this.onNavigate(false);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Exit Test?");
            builder.setMessage("You will loose all your progress in current session if you exit.").setPositiveButton("EXIT", dialogClickListener)
                    .setNegativeButton("NO", dialogClickListener).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms submission from the menu. SUBMIT shows the loader, logs a Book_Practice_Submit
     * analytics event with book, chapter, quiz and shop-origin values, and switches to result mode
     * through callJSInterface; no JavaScript is called here.
     */
    private void showSubmitDialog() {

        try {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        practiceLoader.smoothToShow();
                        Bundle itemData = new Bundle();
                        itemData.putString(FirebaseAnalytics.Param.ITEM_NAME, "BookId: "+bookId );
                        itemData.putString("chapter_id", "ChapterId: "+chapterid);
                        itemData.putString("quiz_id", "QuizId: "+quizId);
                        if(shopView) itemData.putString("from_shop", "From_Shop: true");
                        else    itemData.putString("from_shop", "From_Shop: false");
                        itemData.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"item_practice_submit");

                        mFirebaseAnalytics.logEvent("Book_Practice_Submit", itemData);
                        callJSInterface();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        //No button clicked
                        break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Submit Practice?");
            builder.setMessage("All your unattempted questions will be marked skipped.").setPositiveButton("SUBMIT", dialogClickListener)
                    .setNegativeButton("NO", dialogClickListener).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finishes the activity (also calling the default back handling when pressed is true) and then
     * saves a usage-history record for the quiz found by quizId in the current slot. If the quiz
     * is not in the slot or the timer never started, the resulting exception is logged and no
     * record is saved; the finish has already happened.
     */
    private void onNavigate(boolean pressed) {

        try {
            if (pressed) {
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                super.onBackPressed();
            }
            else {
                finish();
                if(showNewHeader){
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }
            }

            WonderQuiz thisQuiz = null;

            WonderQuizFinder thisSlot;

            if(shopView){
                thisSlot = application.getSlotData(WonderPublishApplication.SLOT_ONE);
            }else {
                thisSlot = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            }

            if(thisSlot != null && thisSlot.findQuizById(quizId) != null){
                thisQuiz = thisSlot.findQuizById(quizId);
            }

            // stop gives the active time since onCreate started the timer; the end time is taken
            // from the server clock, not the device clock.
            String activeTime = historyTimer.stop();
            ChapterApi chapterApi = new ChapterApi();
            chapterApi.saveUsageHistory(PracticeActivity.bookId, thisQuiz.getChapId(), thisQuiz.getQuizType(), thisQuiz.getQuizName(), HiststartTime, String.valueOf(ServerTimeHelper.getInstance().getServerTime()), activeTime, Mellevo.getInstance().getWonderPrefs().getUserId(), thisQuiz.getID(), thisQuiz.getChapterName(), practiceType, SelectedChapter, batchId, instituteId);
        }catch (Exception e){
            Log.e(TAG, "error on onNavigate", e);
        }
    }

    /**
     * The helper is created on demand in both branches, so a dismiss works even when no loader was
     * ever shown.
     */
    private void startStopDeepLinkLoader(boolean shouldStart){
        if(shouldStart) {
            if(deepLinkLoader == null){
                deepLinkLoader = new LoadingDialogHelper(this);
            }
            deepLinkLoader.showLoader("deepLink");
        } else {
            if(deepLinkLoader == null){
                deepLinkLoader = new LoadingDialogHelper(this);
            }
            deepLinkLoader.dismissDialog();
        }
    }

    /**
     * On API 21 to 24 the night-mode bits are cleared from the override configuration before it is
     * applied, so those versions always get the non-night resources.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            int uiMode = overrideConfiguration.uiMode;
            uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Position 0 opens the landing screen with "navigate_to_home" and position 1 with
     * "navigate_to_ebook". The flags bring an existing landing instance to the front and clear
     * what is above it. Any other position only finishes this activity after EXIT.
     */
    @Override
    public void callExitPopup(int position) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                    if (position == 0) {
                        Intent intent = new Intent(PracticeActivity.this.mContext, WSLandingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("context", "navigate_to_home");
                        PracticeActivity.this.startActivity(intent);
                        PracticeActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                    } else if (position == 1) {
                        Intent intent = new Intent(PracticeActivity.this.mContext, WSLandingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("context", "navigate_to_ebook");
                        PracticeActivity.this.startActivity(intent);
                        PracticeActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }

                    finish();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit Test?");
        builder.setMessage("You will loose all your progress in current session if you exit.").setPositiveButton("EXIT", dialogClickListener)
                .setNegativeButton("NO", dialogClickListener).show();
    }

    /**
     * Marks the test as submitted and asks the page to submit through its submitFromAndroid
     * function; it is posted to the UI thread because WebView calls must run there.
     */
    public void checkConnectionSuccess() {
        runOnUiThread(() -> {
            try {
                isTestSubmitted = true;
                qaWebview.loadUrl("javascript:submitFromAndroid();");
            } catch (Exception e) {
                Log.e(TAG, "callJsInterface", e);
            }
        });

    }

    /**
     * Requests questions from the network. The loader is skipped for deep links because the
     * deep-link dialog is already showing. Assignments use AssignmentClient with quizId and the
     * resId extra. Everything else uses ChapterApi.requestQuiz with the current slot and the resId
     * extra, falling back to quizId, and its success goes through setupJsonData.
     */
    public void getQuiz() {
        try {
            if (!isFromDeepLink) {
                practiceLoader.show();
            }
            if (pageContext != null && pageContext.equalsIgnoreCase("assignments")) {
                AssignmentClient assignmentClient = new AssignmentClient();
                assignmentClient.fetchAssignmentQuestions(quizId, getIntent().getStringExtra("resId"), new ResultListener() {
                    @Override
                    public void onWSResultFailed(String message, int failureCode) {
                        Utils.showErrorToast(PracticeActivity.this, failureCode);
                        // A failed assignment fetch shows the error toast and leaves through
                        // onNavigate, which also tries to save usage history.
                        onNavigate(false);
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int responceCode) {

                        if (Mellevo.getInstance().getWonderPrefs().getUserName() != null) {
                            processAssignmentWeb(ServerResponseProcessingEngine.getJsonArray(jsonObject, "results"), Mellevo.getInstance().getWonderPrefs().getUserName(), jsonObject);
                        } else {
                            processAssignmentWeb(ServerResponseProcessingEngine.getJsonArray(jsonObject, "results"), "user", jsonObject);
                        }
                    }

                });

            } else {
                ChapterApi chapterApi = new ChapterApi();
                WonderQuizFinder slot = shopView ? application.getSlotData(WonderPublishApplication.SLOT_ONE) : application.getSlotData(WonderPublishApplication.SLOT_ZERO);
                if (getIntent().getStringExtra("resId") != null) {
                    resId = getIntent().getStringExtra("resId");
                } else {
                    resId = getIntent().getStringExtra("quizId");
                }
                chapterApi.requestQuiz(slot, resId, true, shopView, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String message, int failureCode) {
                        Utils.showErrorToast(PracticeActivity.this, failureCode);
                        // The failure callback can arrive after the activity is gone, so back
                        // navigation is triggered only while it still exists.
                        if (!isDestroyed()) {
                            PracticeActivity.this.onBackPressed();
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int responceCode) {
                        setupJsonData(jsonObject);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the exit path from the action-bar title. A "Result" title returns RESULT_OK if
     * submitted and, for deep links, either just finishes (new header) or opens the book details
     * first. A "Learn" title finishes with the default back handling. Any other title asks for
     * confirmation until the test is submitted. Without an action bar, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (getSupportActionBar() != null) {
            if (getSupportActionBar().getTitle().toString().contains("Result")) {
                if(isTestSubmitted){
                    setResult(RESULT_OK);
                }
                if (isFromDeepLink) {
                    if(showNewHeader){
                        finish();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    } else {
                        Intent intent = new Intent(PracticeActivity.this, WSBookDetailsActivity.class);
                        intent.putExtra("bookId", bookId);
                        intent.putExtra("deepLinked", true);
                        startActivity(intent);
                    }
                    onNavigate(false);
                } else {
                    onNavigate(false);
                }
            } else if (getSupportActionBar().getTitle().toString().contains("Learn")) {
                onNavigate(true);
            } else {
                if (!isTestSubmitted) {
                    showCloseDialog();
                } else if(showNewHeader){
                    finish();
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }else {
                    onNavigate(false);
                }
            }
        }
    }

    /**
     * Reads the intent into fields before anything else, because init and the template builders
     * depend on them. Each launch kind is marked by one extra, tried in this order: activityType,
     * testGen, revision, assignmentType, and otherwise the default. The method then picks the
     * header, runs init, builds the bottom navigation, normalises testResultDate and starts the
     * history timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        isFromDeepLink = getIntent().getBooleanExtra("isFromDeepLink", false);
        if (isFromDeepLink) {
            // The deep-link loader is shown before any content work and closed by the page-load
            // callbacks.
            startStopDeepLinkLoader(true);
            deepLinkLoader.setMessage("Processing...");
        }
        if (getIntent() != null) {
            // Institute and batch ids are kept only when both are present; they go into the
            // usage-history record.
            if ((getIntent().getStringExtra("instituteId") != null) && (getIntent().getStringExtra("batchId") != null) ) {
                this.instituteId = getIntent().getStringExtra("instituteId");
                this.batchId = getIntent().getStringExtra("batchId");
            }
        }

        if (getIntent().getStringExtra("activityType") != null) {
            activityTypeText = getIntent().getStringExtra("activityType");
            bookId = getIntent().getStringExtra("bookId");
            chapterid = getIntent().getIntExtra("chapterid", 0);
            quizId = getIntent().getStringExtra("quizId");
            pageContext = getIntent().getStringExtra("pageContext");
            shopView = getIntent().getBooleanExtra("shopview", false);
            if (pageContext != null && pageContext.equalsIgnoreCase("learn")) {
                activityType = "Learn" + " - " + activityTypeText;
                practiceType = "Learn";
            } else {
                activityType = "Practice" + " - " + activityTypeText;
                practiceType = "Practice";
            }

            // A quizType extra switches the title to "Learn", but the quizMode block below always
            // runs and sets activityType and practiceType again, so quizMode decides the final
            // values.
            if (getIntent().getStringExtra("quizType") != null) {
                quizType = getIntent().getStringExtra("quizType");
                activityType = "Learn - " + activityTypeText;
            }

            if(getIntent() != null) {
                quizMode = getIntent().getIntExtra("quizMode", 21);
                // String.valueOf turns a missing extra into "null", which never equals "true".
                isStartDatePresent = String.valueOf(getIntent().getStringExtra("isStartDatePresent"));
                isPreviewBook = getIntent().getBooleanExtra("isPreviewBook", false);
                if (quizMode == 21) {
                    activityType = "Practice" + " - " + activityTypeText;
                    practiceType = "Practice";
                } else if (quizMode == 22) {
                    activityType = "Test" + " - " + activityTypeText;
                    practiceType = "Test";
                } else if (quizMode == 24) {
                    activityType = "Learn" + " - " + activityTypeText;
                    practiceType = "Learn";
                }else {
                    activityType = "Practice" + " - " + activityTypeText;
                    practiceType = "Practice";
                }
            }

        } else if (getIntent().getStringExtra("testGen") != null) {
            // A test-generator launch always counts as having a start date, so processQuizWeb
            // loads the generated page instead of the asset page.
            isStartDatePresent ="true";
            testGenContext = getIntent().getStringExtra("testGen");
            testGenDataArray = getIntent().getStringExtra("testGenData");
            testGenChaptersData = getIntent().getStringExtra("testGenChaptersData");
            testGenUserName = getIntent().getStringExtra("userName");

            testGenIsPassage = getIntent().getStringExtra("testGenIsPassage");
            if (testGenIsPassage.equalsIgnoreCase("true")) {
                testGenPassage = getIntent().getStringExtra("testGenPassage");
            }

            activityType = "Practice" + " - " + "Test Generator";
            practiceType = "Practice";
        } else if (getIntent().getStringExtra("revision") != null) {
            activityType = "MCQ";
            practiceType = "MCQ";
            pageContext = "revision";
            revisionMCQString = getIntent().getStringExtra("revision");
            quizId = getIntent().getStringExtra("quizId");
            resId = getIntent().getStringExtra("resId");
            resType = getIntent().getStringExtra("resType");
            // as on the test generator's path: the page processRevisionWeb fills (activityType 'MCQ') is shown
            isStartDatePresent = "true";
        } else if (getIntent().getStringExtra("assignmentType") != null) {
            activityTypeText = getIntent().getStringExtra("assignmentType");
            quizId = getIntent().getStringExtra("quizId");
            pageContext = getIntent().getStringExtra("pageContext");
            practiceType = getIntent().getStringExtra("assignments");
            shopView = getIntent().getBooleanExtra("shopview", false);
            // as on the test generator's path: the page processAssignmentWeb fills (activityType 'assignments') is shown
            isStartDatePresent = "true";

            activityType = "Practice" + " - " + activityTypeText;
        } else {
            activityType = "Practice";
            practiceType = "Practice";
            // The text "null" makes processQuiz report a server error rather than look up a book.
            bookId = "null";
        }

       testResultDate = getIntent().getStringExtra("testResultDate");

        // Static flag on the application class set when this screen is created; nothing here
        // clears it.
        WonderPublishApplication.isVisible = true;

        mPracticeToolbar = (Toolbar) findViewById(R.id.practicetoolbar);

        // SHOW_NEW_HEADER shows the custom header and hides the toolbar; otherwise the toolbar is
        // the visible header.
        showNewHeader = getIntent().getBooleanExtra("SHOW_NEW_HEADER", false);
        newWsHeader = findViewById(R.id.ws_new_header);
        if(showNewHeader){
            newWsHeader.setVisibility(View.VISIBLE);
            mPracticeToolbar.setVisibility(View.GONE);
            setUpToolBar();
        } else {
            newWsHeader.setVisibility(View.GONE);
            mPracticeToolbar.setVisibility(View.VISIBLE);
        }

        shoppingCartIcon = new ShoppingCartIcon(this, (FrameLayout) findViewById(R.id.flCart));

        init();

        try {
            bottomNavigation = new BottomNavigation(mContext, this,
                    (TabLayout) findViewById(R.id.bottom_navigation_tabLayout), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replacement order matters: "#" becomes ":" first, then "UTC" is removed before "T" is
        // replaced, because replacing "T" first would break "UTC" apart. A value shaped like
        // yyyy-MM-ddTHH#mm#ssZ ends as yyyy-MM-dd HH:mm:ss.
        if((testResultDate != null)&&(!testResultDate.isEmpty())) {

                testResultDate = testResultDate.replace("#", ":");
                testResultDate = testResultDate.replace("UTC", "");
                testResultDate = testResultDate.replace("T", " ");
                testResultDate = testResultDate.replace("Z", "");

        }

        // starting timer for the history record
        try {
            // The timer and the start text both come from the server clock; a failure is only
            // logged, which leaves historyTimer null and later makes onNavigate skip the history
            // record.
            historyTimer = new ElapsedTimer();
            historyTimer.start(ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis());
            HiststartTime = String.valueOf(ServerTimeHelper.getInstance().getServerTime());

            if(getIntent().hasExtra("SelectedChapter")){
                SelectedChapter = getIntent().getStringExtra("SelectedChapter");
            }
        } catch (Exception e) {
            Log.e(TAG, "error in timer",e);
        }

    }

    /**
     * The practice menu is always inflated; its submit action is hidden while the title contains
     * "Result" or "Learn", so it shows only during an unsubmitted practice or test.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (getSupportActionBar() != null) {
            if (getSupportActionBar().getTitle().toString().contains("Result")) {
                this.getMenuInflater().inflate(R.menu.practice_menu, menu);
                menu.findItem(R.id.action_submit).setVisible(false);
            } else {
                if (getSupportActionBar().getTitle().toString().contains("Learn")) {
                    this.getMenuInflater().inflate(R.menu.practice_menu, menu);
                    menu.findItem(R.id.action_submit).setVisible(false);
                } else {
                    this.getMenuInflater().inflate(R.menu.practice_menu, menu);
                }
            }
        } else {
            this.getMenuInflater().inflate(R.menu.practice_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Resets the static ids and context so the next instance does not inherit them; the static
     * loader, toolbar and shopView are left as they are.
     */
    @Override
    protected void onDestroy() {
        pageContext = null;
        mPassageText = null;
        bookId = "";
        quizId = "";
        resId = "";
        resType = "";
        quizType = "";
        quizDateTime = "";
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            case R.id.action_submit:
                // Submit does nothing until the page has loaded and set practiceSubmitStatus.
                if (practiceSubmitStatus) {
                    this.showSubmitDialog();
                }
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Refreshes the cart badge each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(shoppingCartIcon != null){
            shoppingCartIcon.updateCountUI();
        }
    }

    /**
     * Up navigation is routed to onBackPressed only for "Result" and "Learn" titles. With an
     * action bar it returns false, and without one it returns true without doing anything.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (getSupportActionBar() != null) {
            if (getSupportActionBar().getTitle().toString().contains("Result")) {
                onBackPressed();
            } else {
                if (getSupportActionBar().getTitle().toString().contains("Learn")) {
                    onBackPressed();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Builds the question-and-answer page: the template's displayQA(data1) call is replaced with
     * displayQA applied to the response object's JSON text, then slashes, image URLs and table
     * styling are handled as in the other builders.
     */
    public void processqaWeb(JSONObject jsonObject) {

        String quiz_HTMLString = dataRepo.getQaTemplate().replace("displayQA(data1);", "displayQA(" + jsonObject + ");")
                .replaceAll("(?<!<)\\\\/", "/")
                .replaceAll("/funlearn/downloadEpubImage", ApiEndpoints.wonderpublishBaseUrl + "funlearn/downloadEpubImage");

        processQuizWeb(quiz_HTMLString.replaceAll("</head>", "<style>table {\n"+
                "      display: block !important;\n"+
                "      width: 100% !important;\n"+
                "      max-width: 100% !important;\n"+
                "      overflow-x: auto !important;\n"+
                "      height: auto !important;\n"+
                "      padding-bottom: 20px !important;\n"+
                "    }"+
                "  </style></head>" ));
    }

    /**
     * Marks quizId as a seen resource in the stored preferences.
     */
    public void quizSubmitted(boolean flag) {
        Mellevo.getInstance().getWonderPrefs().addSeenResource(quizId);
    }

    /**
     * Hides the loader and asks the bridge to store the answers under quizId with the submission
     * stamp; posted to the UI thread because the bridge calls arrive off it.
     */
    public void requestAssignmentParams() {
        runOnUiThread(() -> {
            PracticeActivity.practiceLoader.smoothToHide();
            jsInterface.storeQuizAnswers(quizId, quizDateTime);
        });
    }

    /**
     * callJSInterface runs before the store call so quizDateTime is stamped before
     * storeQuizAnswersIfEnabled reads it; any exception hides the loader again and is logged.
     */
    public void requestQuizParams() {
        isTestSubmitted = true;
        runOnUiThread(() -> {
            try {
                practiceLoader.smoothToShow();
                callJSInterface();
                jsInterface.storeQuizAnswersIfEnabled(quizId, quizDateTime);
            } catch (Exception e) {
                practiceLoader.smoothToHide();
                Log.e(TAG, "callJsInterface", e);
            }
        });
    }

    /**
     * Marks the test as submitted and hands the revision answers to the bridge with quizId, resId,
     * resType and the stamp; the completion callback passed is empty.
     */
    public void requestRevisionQuizParams() {
        runOnUiThread(() -> {
            isTestSubmitted = true;
            practiceLoader.smoothToHide();
            jsInterface.submitRevisionQuiz(quizId, resId, resType, quizDateTime,()->{});
        });
    }

    /**
     * Shows the loader and a short "Submitting your answers" snackbar on the UI thread.
     */
    public void showLoader() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PracticeActivity.practiceLoader.smoothToShow();
                PracticeActivity.this.customSnackBar.show("Submitting your answers. Please wait.", Snackbar.LENGTH_SHORT);
            }
        });
    }

    public interface OnRevisionSuccess {
        void onRevisionSuccess();
    }
}
