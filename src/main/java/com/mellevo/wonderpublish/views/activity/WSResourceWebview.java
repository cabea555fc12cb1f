/*
 * Shows a web page for one resource type (videos, tests or notes) in a WebView and links the
 * page's JavaScript to native navigation. onCreate binds the views, sets up the toolbar and reads
 * the "Resource" extra. init then builds the URL from the base URL, the page type and the session
 * token, configures the WebView and creates a connectivity receiver. onResume registers that
 * receiver and onPause unregisters it. A failed load blanks the page and shows an error layout,
 * and a later connectivity change reloads the page. Page scripts call the JSInterface bridge to
 * leave with a result, open other screens, vibrate, or show and hide the native header.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.Mellevo;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;

public class WSResourceWebview extends BaseActivity {
    private static final String TAG = "WSResourceWebview";
    @BindView(R.id.collapsingToolbarLayout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.flashcard_header)
    RelativeLayout headerToolBarWs;
    @BindView(R.id.pageTitle)
    WSTextView pageTitle;
    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.btnBackFlashHome)
    ImageView btnBackFlash;
    @BindView(R.id.nohistorylayout)
    LinearLayout webPageErrorLayout;
    private AVLoadingIndicatorView chapterLoader;
    /**
     * Static, so it holds the base URL set by the last instance whose init ran with a token.
     */
    public static String service;
    private IntentFilter intentFilter;
    private InternetConnectionChecker broadcastReceiver;
    Context mContext;
    /**
     * Set in onCreate from the "Resource" extra and used as the path segment after the base URL,
     * so it must be set before init runs.
     */
    String IntentPageType;
    /**
     * Stays empty until init builds it; configureWebView loads it first and netViewController
     * reloads it on connectivity changes.
     */
    private String webLink="";

    /**
     * All settings, the JS bridge and both clients are attached before loadUrl, so the error and
     * progress callbacks already see the first load.
     */
    private void configureWebView(WebView webView) {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
            webView.getSettings().setDisplayZoomControls(false);

            // Returning true consumes the long press, so the WebView's default long-press
            // handling, such as text selection, never starts.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }

            });

            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Remote debugging of page content is turned on only for debuggable builds and only on
            // KitKat and later, where this static method exists.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Passing true also removes cached files on disk, so the page is fetched again instead
            // of served from an earlier cache.
            webView.clearCache(true);

            // Page scripts reach the bridge as the global object "JSInterface". Only its
            // @JavascriptInterface methods can be called, and they run off the UI thread.
            webView.addJavascriptInterface(new WSResourceWebview.JSInterface(WSResourceWebview.this), "JSInterface");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    try {
                        // Loading about:blank replaces the browser's error page. The visible error
                        // layout is what later lets the sticky connectivity broadcast trigger a
                        // reload.
                        webView.loadUrl("about:blank");
                        webPageErrorLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {

                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    // substring(10) drops the first ten characters of the source id; a source id
                    // no longer than that is logged without a source.
                    if (cmsg != null && cmsg.sourceId().length() > 10) {
                        Log.e(TAG, cmsg.message() + " -- From line " + cmsg.lineNumber() + " of " + cmsg.sourceId().substring(10));
                    } else if (cmsg != null) {
                        Log.e(TAG, cmsg.message() + " -- From line " + cmsg.lineNumber());
                    }
                    // Returning true marks the message as handled, so the WebView does not also
                    // log it itself.
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    // The bar is hidden only when progress reaches exactly 100, so it stays on
                    // while a load is partial.
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            // Same reset as netViewController: show progress and hide any earlier error before the
            // load.
            progressBar.setVisibility(View.VISIBLE);
            webPageErrorLayout.setVisibility(View.GONE);
            webView.loadUrl(webLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            chapterLoader=findViewById(R.id.chapterLoader);
            // An access token of "nil" means no session. In that case webLink stays empty and the
            // WebView is neither configured nor loaded, although the receiver below is still
            // created.
            if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                String token = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();

                service = Mellevo.wonderpublishBaseUrl;

                // For example, page type "videos" and token "abc" give base +
                // "videos?tokenId=abc&appType=android". The token is appended exactly as it is.
                webLink = service + IntentPageType + "?tokenId=" + token + "&appType=android";

                configureWebView(webView);



            }
            // Listens for network connectivity changes. The filter is used by registerReceiver in
            // onResume.
            intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // The receiver is created here and registered in onResume, so init must run before
            // onResume. The sticky broadcast given at each registration reloads only a page that
            // failed to load.
            broadcastReceiver = new InternetConnectionChecker() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!isInitialStickyBroadcast() || webPageErrorLayout.getVisibility() == View.VISIBLE)
                        netViewController(WSResourceWebview.this.isNetworkAvailable());
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads only when b is true. A false value changes nothing, so the error layout stays as it
     * was.
     */
    private void netViewController(boolean b) {
        if (b) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                webPageErrorLayout.setVisibility(View.GONE);
                webView.loadUrl(webLink);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Colours the status and navigation bars on Lollipop and later, wires both back controls, and
     * hides the title group in the shared header layout.
     */
    private void setUpToolBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));

                View decor = getWindow().getDecorView();
                // Clearing the light-status-bar flag makes the status bar icons draw light over
                // the gradient colour.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            // These lookups use the same ids as the bound fields, so they reassign the views
            // ButterKnife already set.
            btnBack = findViewById(R.id.btnBack);
            pageTitle = findViewById(R.id.pageTitle);

            // This button runs onBackPressed, which also plays the slide-out transition, and then
            // finish. The header text below runs only onBackPressed.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WSResourceWebview.this.onBackPressed();
                    WSResourceWebview.this.finish();
                }
            });
            TextView tvMoreInfoBackHeader = findViewById(R.id.textview_header_back);
            tvMoreInfoBackHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WSResourceWebview.this.onBackPressed();
                }
            });
            RelativeLayout lnHeaderTitleGroup  = findViewById(R.id.lnHeaderTitleGroup);
            lnHeaderTitleGroup.setVisibility(View.GONE);
            RelativeLayout root_view  = findViewById(R.id.ballon_header_root_view);
            root_view.setBackgroundColor(getResources().getColor(R.color.white));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 21 up to but not including N_MR1 (25), the night-mode bits are cleared from
        // uiMode before super applies it, so those versions always get the day configuration.
        if(Build.VERSION. SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION. SDK_INT  < Build.VERSION_CODES. N_MR1) {
            overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The right-slide transition is applied after super, which by default finishes the
        // activity.
        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        mContext = this;
        // setUpToolBar runs before the extras are read because the title is written into the
        // pageTitle it looks up.
        setUpToolBar();
        // Only "videos", "tests" and "notes" are matched, ignoring case. A missing or different
        // value leaves both the title and IntentPageType unset.
        if(getIntent().hasExtra("Resource")) {
            if (getIntent().getStringExtra("Resource").equalsIgnoreCase("videos")) {
                pageTitle.setText("Videos");
                IntentPageType = "videos";
            } else if (getIntent().getStringExtra("Resource").equalsIgnoreCase("tests")) {
                pageTitle.setText("MCQs");
                IntentPageType = "tests";
            } else if (getIntent().getStringExtra("Resource").equalsIgnoreCase("notes")) {
                pageTitle.setText("notes");
                IntentPageType = "notes";
            }
        }
        // init must come after IntentPageType is set, because the URL is built from it.
        init();
        new BottomNavigation(mContext,this, (TabLayout) findViewById(R.id.bottom_navigation_tabLayout));
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registering for this action delivers the current sticky connectivity broadcast
        // immediately. The receiver in init filters that broadcast.
        registerReceiver(broadcastReceiver, intentFilter);
        super.onResume();
    }

    /**
     * Bridge object exposed to page JavaScript. Its methods run on the WebView's JavaScript
     * thread, which is why view changes are posted with runOnUiThread.
     */
    private class JSInterface {
        Context mContext;

        JSInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void backToFlashcard() {
            try {
                Intent activityToBeLaunched = new Intent(mContext, WSFlashCardActivity.class);
                // setFlags replaces any existing flags with CLEAR_TASK only. The flashcard screen
                // is started for a result with request code 100.
                activityToBeLaunched.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(activityToBeLaunched, 100);
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backToHome() {
            try {
                Intent intent = new Intent();
                intent.putExtra("NAVIGATE_SCREEN", "Home");
                // Returns RESULT_OK to the caller with NAVIGATE_SCREEN set to "Home"; backToDoubts
                // does the same with "Doubts". The caller chooses the screen from that extra.
                setResult(Activity.RESULT_OK, intent);
                WSResourceWebview.this.finish();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backToDoubts() {
            try {
                Intent intent = new Intent();
                intent.putExtra("NAVIGATE_SCREEN", "Doubts");
                setResult(Activity.RESULT_OK, intent);
                WSResourceWebview.this.finish();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void callVibrate() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses VibrationEffect on Oreo (API 26) and later and the older
                        // vibrate(long) below it. Both vibrate for 500 ms.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        }else{
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void appShareUrl(String p)
        {
        }

        @JavascriptInterface
        public void backToDashboard() {
            try {
                Intent activityToBeLaunched = new Intent(mContext, WSLandingActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a running landing activity and clears the
                // activities above it. The "context" extra then arrives in that existing instance.
                activityToBeLaunched.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityToBeLaunched.putExtra("context","navigate_to_home");
                startActivity(activityToBeLaunched);
                overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                WSResourceWebview.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void hideNativeHeader() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides both the collapsing toolbar and the flashcard header.
                        collapsingToolbarLayout.setVisibility(View.GONE);
                        headerToolBarWs.setVisibility(View.GONE);
                    }
                });

            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showNativeHeader() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        collapsingToolbarLayout.setVisibility(View.VISIBLE);
                        // The flashcard header stays hidden while the collapsing toolbar is shown,
                        // as in backToFlashcardHome.
                        headerToolBarWs.setVisibility(View.GONE);
                    }
                });

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        @JavascriptInterface
        public void flashCardLoaderEvent() {
            try{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created inside the UI-thread runnable, so it posts to the
                        // main looper. Both headers are hidden after an 850 ms delay.
                        new android.os.Handler().postDelayed(
                                () -> {
                                    collapsingToolbarLayout.setVisibility(View.GONE);
                                    headerToolBarWs.setVisibility(View.GONE);
                                },
                                850);
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backToFlashcardHome() {
            try{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        collapsingToolbarLayout.setVisibility(View.VISIBLE);
                        headerToolBarWs.setVisibility(View.GONE);
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * BaseActivity uses this layout for the content view that the bindings and findViewById calls
     * search.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_resource_webview;
    }
}
