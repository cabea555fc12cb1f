/*
 * Shows a web page inside a WebView and exposes a JavaScript bridge so the page can drive native
 * actions. init reads the intent extras, builds the final URL and calls loadWibView, which
 * configures the WebView and starts the load. The bridge methods open the doubts screen, return a
 * NAVIGATE_SCREEN result, share text, vibrate, or finish after a flashcard is added. When a
 * chapterDetail extra is present, an elapsed timer starts in init, and CaptureHistory reports the
 * time through ChapterApi on back navigation and on the two flashcard exits. A connectivity
 * receiver, registered in onResume and unregistered in onPause, reloads webLink when the network
 * is available.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.util.ServerTimeHelper;
import com.android.wslibrary.models.ChapterElementsModel;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.ElapsedTimer;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.ShoppingCartIcon;

public class WSWebViewActivity extends BaseActivity {

    //region GLOBAL

    private static final String TAG = "WSWebViewActivity";

    /**
     * Server time captured as a string in init, only when the chapterDetail extra is present, and
     * sent as the start time by CaptureHistory; it stays null otherwise.
     */
    String HiststartTime = null;

    /**
     * These fields are assigned by WSWebViewActivity_ViewBinding through ButterKnife.bind in
     * onCreate, so they must not be private.
     */
    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.collapsingToolbarLayout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Shown when a page load fails; the connectivity receiver also reads its visibility to decide
     * whether a reload is needed.
     */
    @BindView(R.id.nohistorylayout)
    LinearLayout webPageErrorLayout;
    @BindView(R.id.emptytextview)
    WSTextView emptyTextView;

    /**
     * Created and started in init only together with chapterDetails, so CaptureHistory can stop it
     * only after checking chapterDetails for null.
     */
    ElapsedTimer historyTimer;

    private String SelectedChapter;

    Context mContext;
    private InternetConnectionChecker broadcastReceiver;
    private IntentFilter intentFilter;

    @BindView(R.id.pageTitle)
    WSTextView pageTitle;

    /**
     * Holds the raw WEB_VIEW_URL extra until init rewrites it into the full URL; netViewController
     * reloads this final value.
     */
    private String webLink = "";
    private String screenTitle = "";
    private String chapterId = "";
    private String resourceId = "";
    private String resourceName = "";
    private ChapterElementsModel chapterDetails;

    /**
     * Keeps the link as it was before the token query was appended; it is the value logged and
     * sent in the usage history, so the access token stays out of both.
     */
    private String tempweblink="";

    private ShoppingCartIcon shoppingCartIcon;

    /**
     * Both ids keep their empty defaults unless init finds both extras non-empty.
     */
    private String batchId= "";
    private String instituteId= "";

    /**
     * Static, so it is shared by every instance; init assigns the base URL before any relative
     * link is joined to it.
     */
    public static String service;

    //endregion

    //region H5 interface callbacks

    private class JSInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JSInterface(Context c) {
            mContext = c;
        }


        /** Opens the doubts screen to ask a new question */
        @JavascriptInterface
        public void openQuestionEvent() {
            // A false flag selects ask mode: the four answer fields are passed empty and are not
            // put on the intent. Exceptions are printed instead of being thrown back to the page
            // script.
            try {
                openAskAndAnswerQuestionWindow(false, "", "", "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** Opens the doubts screen to answer the given question */
        @JavascriptInterface
        public void openAnswerEvent(String customTStxt,String customMCIimg,String customPIDtxt,String CC) {
            // In answer mode the four strings become the TIMESTAMP, MACHINE_ID, PROCESS_ID and
            // COUNTER extras of the doubts screen.
            try {
                openAskAndAnswerQuestionWindow(true, customTStxt, customMCIimg,
                        customPIDtxt, CC);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backToHome() {
            try {
                // The NAVIGATE_SCREEN value reaches the caller only if that caller started this
                // activity for a result; backToDashboard and backToFlashcard differ only in the
                // value they send. This path does not call CaptureHistory.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("NAVIGATE_SCREEN", "Home");
                setResult(RESULT_OK, resultIntent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backToDashboard() {
            try {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("NAVIGATE_SCREEN", "Dashboard");
                setResult(RESULT_OK, resultIntent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backToFlashcard() {
            try {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("NAVIGATE_SCREEN", "Flashcard");
                setResult(RESULT_OK, resultIntent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backToFlashcardHome() {
            // Posted to the UI thread because bridge calls arrive on a WebView worker thread.
            // History is saved before finish so the timer covers the whole visit, and
            // overridePendingTransition must come right after finish to take effect.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    try {
                        CaptureHistory();

                        finish();

                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

        }

        /** Called by the page after a flashcard has been added */
        @JavascriptInterface
        public void flashCardAddedEvent() {
            flashCardAdded();

        }

        @JavascriptInterface
        public void shareEvent(String text,String caption, String url) {
            try {
                // The text and url are joined with no separator by shareOnWhatsApp.
                shareOnWhatsApp( text, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** Vibrates the device for half a second */
        @JavascriptInterface
        public void callVibrate() {
            try {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        // API 26 and above use a one-shot VibrationEffect; older versions use the
                        // millisecond overload. Both vibrate for 500 ms at the default strength.
                        if (Build.VERSION.SDK_INT >= 26) {
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //endregion

    //region SHARE ON WHATSAPP

    private void shareOnWhatsApp(String textTitle, String url) {
        try {
            String shareBody = textTitle + url;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // Setting the package sends the intent straight to one app with no chooser. If that
            // app is not installed, startActivity throws ActivityNotFoundException, which the
            // inner catch turns into a toast.
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(WSWebViewActivity.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    //endregion

    //region METHODS


    @Override
    public void applyOverrideConfiguration(Configuration newConfiguration) {
        // On API 21 through 24 (N_MR1 is excluded), the night bits of uiMode are masked off, which
        // leaves UI_MODE_NIGHT_UNDEFINED before the configuration is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // clear the night mode bits
            newConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(newConfiguration);
    }

    /**
     * onCreate calls this once, after ButterKnife.bind and setUpToolBar. Any exception in it is
     * printed, and the rest of the setup is then skipped.
     */
    public void init() {
        try {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.bottom_navigation_tabLayout);
            // BottomNavigation is constructed only for its effect on the tab layout; the instance
            // is not kept.
            new BottomNavigation(mContext, this, tabLayout);

            webLink = getIntent().getStringExtra("WEB_VIEW_URL");
            service= Mellevo.wonderpublishBaseUrl;
            screenTitle = getIntent().getStringExtra("WEB_VIEW_SCREEN");
            chapterId = getIntent().getStringExtra("chapter_Id");
            resourceId = getIntent().getStringExtra("resource_Id");
            resourceName = getIntent().getStringExtra("name");

            // Both extras must be present and non-empty. If only one is supplied, neither is
            // stored.
            if(getIntent() != null && getIntent().getStringExtra("instituteId") != null
                    && !getIntent().getStringExtra("instituteId").isEmpty()
                    && getIntent().getStringExtra("batchId") != null
                    && !getIntent().getStringExtra("batchId").isEmpty()) {
                instituteId = getIntent().getStringExtra("instituteId");
                batchId = getIntent().getStringExtra("batchId");
            }

            // onCreate already ran setUpToolBar while screenTitle was still empty, so this second
            // call is what shows the real title. Doubts screens keep the empty title.
            if(!screenTitle.contains("Doubts")) {
                setUpToolBar();
            }

            // Flashcard display pages hide the collapsing toolbar; every other page shows it.
            if(webLink.contains("displayFlashCards")) {
                collapsingToolbarLayout.setVisibility(View.GONE);
            } else {
                collapsingToolbarLayout.setVisibility(View.VISIBLE);
            }

            if (webLink != null && !webLink.isEmpty()) {
                // When the stored token equals "nil" (ignoring case), no branch runs: nothing is
                // loaded and no message is shown.
                if(!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                    // The four branches differ only in the extra query parameters. Doubts adds
                    // none, a chapterId adds chapterId, a resource name and id add resId and name,
                    // and the fallback adds none. A link containing ".com" is used unchanged in
                    // every branch.
                    if(screenTitle != null && screenTitle.contains("Doubts")) { // this url is not required additional parameters
                        String AccessToken = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();

                        if(!webLink.contains(".com")) {
                            tempweblink = webLink;
                            // The base, the link and the query are joined directly. With base S,
                            // link L and token T the result is S + L +
                            // "?tokenId=T&appType=android", so any slash between S and L must come
                            // from one of them.
                            webLink = service + webLink + "?tokenId=" + AccessToken + "&appType=android";
                        } else {
                            tempweblink = webLink;
                            webLink = webLink;
                        }

                        loadWibView();
                    }
                    else if(chapterId != null && !chapterId.isEmpty()) {
                        String AccessToken = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();

                        if(!webLink.contains(".com")) {
                            tempweblink = webLink;
                            // For example, chapterId "42" gives S + L +
                            // "?tokenId=T&appType=android&chapterId=42".
                            webLink = service + webLink + "?tokenId=" + AccessToken + "&appType=android&chapterId=" + chapterId;
                        } else {
                            tempweblink = webLink;
                            webLink = webLink;
                        }

                        loadWibView();
                    }
                    else if(resourceName != null && resourceId != null && !resourceName.isEmpty() & !resourceId.isEmpty()) {
                        String AccessToken = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();

                        if(!webLink.contains(".com")) {
                            tempweblink = webLink;
                            webLink = service + webLink + "?tokenId=" + AccessToken + "&appType=android&resId=" + resourceId+"&name="+resourceName;
                        } else {
                            tempweblink = webLink;
                            webLink = webLink;
                        }

                        loadWibView();
                    }
                    else {

                        String AccessToken = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();

                        if(!webLink.contains(".com")) {
                            tempweblink = webLink;
                            webLink = service + webLink + "?tokenId=" + AccessToken + "&appType=android";
                        } else {
                            tempweblink = webLink;
                            webLink = webLink;
                        }

                        loadWibView();
                    }
                }
            } else {
                // An empty link shows only this message; the receiver below is still created.
                Toast.makeText(this, "Something went wrong, Please try again.",
                        Toast.LENGTH_SHORT).show();
            }

            try {
                // Usage tracking is enabled only by this extra. The timer starts at the current
                // server time in milliseconds, and the same moment is kept as a string for the
                // report.
                if(getIntent().hasExtra("chapterDetail")) {
                    chapterDetails = getIntent().getParcelableExtra("chapterDetail");
                    historyTimer = new ElapsedTimer();
                    historyTimer.start(ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis());
                    HiststartTime = String.valueOf(ServerTimeHelper.getInstance().getServerTime());
                    if (getIntent().hasExtra("SelectedChapter")) {
                        SelectedChapter = getIntent().getStringExtra("SelectedChapter");
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The filter is only prepared here; onResume registers the receiver with it.
            intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // The sticky broadcast given at each registration in onResume loads only a page that
            // was not loaded yet (without an access token it is the first load) or failed to load.
            broadcastReceiver = new InternetConnectionChecker() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any later, non-sticky connectivity change passes the first test, so each
                    // such broadcast reloads webLink while the network is up.
                    if (!isInitialStickyBroadcast() || webView.getUrl() == null || webPageErrorLayout.getVisibility() == View.VISIBLE)
                        netViewController(WSWebViewActivity.this.isNetworkAvailable());
                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads only when connected. A disconnected state changes nothing, so the current page or
     * the error layout stays on screen.
     */
    private void netViewController(boolean isNetConnected) {
        if (isNetConnected) {
            try {
                // The progress bar shown here is hidden by onProgressChanged once progress reaches
                // 100.
                progressBar.setVisibility(View.VISIBLE);
                webPageErrorLayout.setVisibility(View.GONE);
                webView.loadUrl(webLink);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each init branch that has a link calls this once. It sets up JavaScript, zoom and scroll
     * options, installs the bridge and the clients, clears the cache, then loads webLink.
     */
    public void loadWibView() {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);

            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
            webView.getSettings().setDisplayZoomControls(false);

            // Returning true consumes every long press, which suppresses the WebView's default
            // long-press handling.
            webView.setOnLongClickListener(view -> true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Remote content debugging is enabled only for debuggable builds on API 19 and above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                WebView.setWebContentsDebuggingEnabled(true);

            webView.clearCache(true);
            // Page script reaches the bridge as window.JSInterface; only methods annotated with
            // @JavascriptInterface are callable from it.
            webView.addJavascriptInterface(new JSInterface(this), "JSInterface");
            webView.setWebViewClient(new WebViewClient());
            // This client is the one left in effect. On a load error it blanks the page and shows
            // the error layout, and the connectivity receiver then treats that as a page to
            // reload.
            webView.setWebViewClient(new WebViewClient() {
                public void onReceivedError(WebView webview, int i, String s, String s1) {
                    try
                    {
                        webView.loadUrl("about:blank");
                        webPageErrorLayout.setVisibility(View.VISIBLE);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                public boolean onConsoleMessage(ConsoleMessage cmsg) {

                    // A source id longer than ten characters is logged without its first ten
                    // characters; a shorter one is left out of the log line.
                    if (cmsg != null && cmsg.sourceId().length() > 10) {
                        Log.e(TAG,cmsg.message() + " -- From line "
                                + cmsg.lineNumber() + " of "
                                + cmsg.sourceId().substring(10));
                    } else if (cmsg != null) {
                        Log.e(TAG,cmsg.message() + " -- From line "
                                + cmsg.lineNumber());
                    }
                    // Returning true marks the console message as handled.
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            // log the link without the access token
            Log.e("webLink", ":" + tempweblink);

            // The error layout is hidden before each fresh load, so a successful page never sits
            // under a stale error view.
            webPageErrorLayout.setVisibility(View.GONE);
            webView.loadUrl(webLink);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the title text, colours the status and navigation bars on API 21 and above, and wires
     * the back button. onCreate calls it, and init may call it again.
     */
    private void setUpToolBar() {
        try {
            pageTitle.setText(screenTitle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.gradientColorEnd));
            }

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onBackPressed already saves history and finishes; the extra finish call
                    // after it returns immediately once the activity is finishing.
                    onBackPressed();
                    finish();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openAskAndAnswerQuestionWindow(boolean isAnswer, String customTStxt, String customMCIimg, String customPIDtxt, String CC) {
        try {
            Intent intent = new Intent(this, WSAskDoubtsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("IS_ANSWER",isAnswer);
            // The answer extras are added only in answer mode; ask mode carries only
            // IS_ANSWER=false.
            if(isAnswer) {
                intent.putExtra("TIMESTAMP", customTStxt);
                intent.putExtra("MACHINE_ID", customMCIimg);
                intent.putExtra("PROCESS_ID", customPIDtxt);
                intent.putExtra("COUNTER", CC);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * History is saved first so the timer stops at the moment the flashcard is added. The toast
     * and BookContentActivity.refreshRevision follow, then the activity finishes with a
     * slide-right transition.
     */
    private void flashCardAdded() {
        try {
            CaptureHistory();
            Toast.makeText(this, "Flashcard added successfully", Toast.LENGTH_SHORT).show();
            BookContentActivity.refreshRevision();
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed(){
        // History is captured before super.onBackPressed finishes the activity, so the elapsed
        // time ends at the back press.
        CaptureHistory();
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Does nothing without chapterDetails. Otherwise it stops the timer and sends the book,
     * chapter and resource ids, both server times, the elapsed time, the user id, the raw link and
     * the batch and institute ids. Failures are only logged, so leaving the screen is never
     * blocked.
     */
    private void CaptureHistory() {
        try {
            if (chapterDetails != null) {

                String TimeTaken = historyTimer.stop();
                ChapterApi chapterApi = new ChapterApi();
                chapterApi.saveUsageHistory(chapterDetails.getBookId(), chapterDetails.getId(), chapterDetails.getResType(), chapterDetails.getResName(), HiststartTime, String.valueOf(ServerTimeHelper.getInstance().getServerTime()), TimeTaken, WonderPublishApplication.getInstance()
                                .getSessionManager().getUserId(),
                        resourceId, chapterDetails.getTopicName(), tempweblink, SelectedChapter, batchId, instituteId);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG,"error on back pressed",ex);
        }
    }

    //endregion

    //region LIFE CYCLE METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bind must follow super.onCreate, because the binding looks up each view in the window's
        // decor view and throws when a required view is missing.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // mContext is read by init when it builds the bottom navigation, so it must be set before
        // init runs.
        mContext = this;
        shoppingCartIcon = new ShoppingCartIcon(this,
                (FrameLayout) findViewById(R.id.flCart));
        // This first call runs while screenTitle is still empty; init sets the title afterwards.
        setUpToolBar();
        init();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ws_web_view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregistering here balances the registration in onResume. Each onResume registration
        // then delivers the sticky connectivity broadcast again, which the receiver filters.
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerReceiver(broadcastReceiver, intentFilter);
        super.onResume();
        // The cart badge count is refreshed on every resume.
        if(shoppingCartIcon!=null) {
            shoppingCartIcon.updateCountUI();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //endregion
}
