/*
 * Hosts a flashcard web page inside a WebView and lets that page drive parts of the native screen.
 * onCreate binds views and styles the system bars. init then builds the page URL from the stored
 * access token, and configureWebView loads it. A connectivity receiver, registered only between
 * onResume and onPause, reloads the same URL when the network returns. The page calls back through
 * JSInterface to vibrate, hide or show the header, or finish with a result naming the next screen.
 * webLink is the shared state: it stays empty until init sets it, and every later reload reuses
 * it.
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
import android.os.Handler;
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

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.Mellevo;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.WonderPublishApplication;

public class WSFlashCardActivity extends BaseActivity {

    /**
     * Bound fields must stay non-private, because the binding class assigns them directly by id; a
     * missing view or a wrong type fails at bind time, not later.
     */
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
    /**
     * Found with findViewById in init rather than bound, so it is not part of the binding class.
     */
    private AVLoadingIndicatorView chapterLoader;

    /**
     * Both this and the receiver are built in init and used by onResume and onPause; onResume runs
     * after onCreate, so they exist before the first registration unless init threw first.
     */
    private IntentFilter intentFilter;
    private InternetConnectionChecker broadcastReceiver;
    private static final String TAG = "WSFlashcardActivity";
    /**
     * Empty until init finds a usable token; every load and reload reads it.
     */
    private String webLink = "";
    /**
     * Public and static, so the base URL set in init is held at class level and outlives the
     * activity instance.
     */
    public static String service;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ws_flash_card;
    }

    /**
     * Sets the title text, recolors the status and navigation bars, and wires the back arrow; any
     * exception is printed and the rest of onCreate still runs.
     */
    private void setUpToolBar() {
        try {
            pageTitle.setText("Flashcard");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // Without this flag the window does not draw the system bar backgrounds, and the
                // two color calls below have no visible effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.gradientColorEnd));
                View decor = getWindow().getDecorView();
                // Clearing the light-status-bar flag keeps the status bar icons light, so they
                // contrast with the colored bar; the AND with the inverted mask keeps every other
                // visibility flag.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility()  &   ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            // The overridden onBackPressed already plays the right-slide exit animation before
            // finish is called.
            btnBackFlash.setOnClickListener(v -> {
                onBackPressed();
                finish();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setUpToolBar();
        init();

    }

    /**
     * On API 21 through 24 the night bits of uiMode are cleared before the configuration is
     * applied, so night-qualified resources are not picked on those versions. Example: uiMode 0x21
     * (night yes, normal type) AND NOT 0x30 gives 0x01, which keeps the type and leaves night
     * undefined. Other API levels pass the configuration through unchanged.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the right-slide animation replaces the default transition of
        // the finishing activity.
        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
    }

    /**
     * Applies settings, attaches the clients and the JS bridge, then starts loading webLink, so it
     * must run only after webLink has been set.
     */
    private void configureWebView(final WebView webView){
        try{
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
            webView.getSettings().setDisplayZoomControls(false);
            // Returning true consumes the long press, so the WebView shows no selection or context
            // menu for it.
            webView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    return true;
                }
            });
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            // Clearing the cache, disk files included, makes the first load fetch fresh page
            // content.
            webView.clearCache(true);
            // Page scripts reach this as window.JSInterface; only the methods marked
            // @JavascriptInterface can be called from the page.
            webView.addJavascriptInterface(new JSInterface(this), "JSInterface");
            webView.setWebViewClient(new WebViewClient() {
                // On a load error the page is swapped for a blank one and the error layout is
                // shown; a later reload from the connectivity receiver hides the layout again.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    try {
                        webView.loadUrl("about:blank");
                        webPageErrorLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            webView.setWebChromeClient(new WebChromeClient(){

                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    // Returning true marks each console message as handled, so it reaches the log
                    // only through TAG here; sourceId is logged with its first ten characters
                    // dropped.
                    if (cm != null && cm.sourceId().length() > 10)
                        Log.e(TAG, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId().substring(10));
                    else if(cm!=null) {
                        Log.e(TAG, cm.message() + " -- From line " + cm.lineNumber());
                    }
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view,progress);
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }

                }
            });
            // The error layout is hidden before loadUrl, so each attempt starts from a clean
            // screen and only a new error brings it back.
            progressBar.setVisibility(View.VISIBLE);
            webPageErrorLayout.setVisibility(View.GONE);
            webView.loadUrl(webLink);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When the stored access token equals "nil" (case ignored), no URL is built and the WebView is
     * left unconfigured and unloaded. The connectivity receiver is created in every case.
     */
    private void init() {
        try {
            chapterLoader = findViewById(R.id.chapterLoader);
            if(!Mellevo.getInstance().getWonderPrefs().getAccessToken().equalsIgnoreCase("nil")) {
                String token = Mellevo.getInstance().getWonderPrefs().getAccessToken();
                service = Mellevo.wonderpublishBaseUrl;
                // Example: base "B/" and token "T" give
                // "B/resources/flashCardHome?tokenId=T&appType=android"; any slash before
                // "resources" has to come from the base.
                webLink = service +"resources/flashCardHome?tokenId="+token+"&appType=android";
                configureWebView(webView);
            }
            intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Ignores the broadcast's contents and checks availability again itself; only a
            // connected result leads to a reload. The sticky broadcast given at each registration
            // in onResume reloads only a page that failed to load.
            broadcastReceiver = new InternetConnectionChecker() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean isConnected = WSFlashCardActivity.this.isNetworkAvailable();
                    if (!isInitialStickyBroadcast() || webPageErrorLayout.getVisibility() == View.VISIBLE)
                        netViewController(isConnected);
                }
            };
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
   Reloads the flashcard page when the network is available
   */
    private void netViewController(boolean isConnected){
        // A disconnected state does nothing, so whatever page or error layout is showing stays as
        // it is.
        if(isConnected){
            try {
                progressBar.setVisibility(View.VISIBLE);
                webPageErrorLayout.setVisibility(View.GONE);
                webView.loadUrl(webLink);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        // Registration and unregistration are paired across onResume and onPause, so the receiver
        // runs only while the activity is in the foreground; unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerReceiver(broadcastReceiver,intentFilter);
        super.onResume();
    }

    /*Application Interface for HTML Page*/
    private class JSInterface {
        Context mContext;

        /**
         * Being an inner, non-static class, each bridge method reaches the activity's
         * runOnUiThread, setResult and finish directly.
         */
        JSInterface(Context c) {
            mContext = c;
        }

        /*Vibrates the device for 500 ms*/
        @JavascriptInterface
        public void callVibrate(){
            try {
                // Bridge methods run on a WebView background thread, not the main thread, so the
                // work is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // API 26 and later use a one-shot VibrationEffect at default amplitude;
                        // older versions fall back to the millisecond overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Returns RESULT_OK with NAVIGATE_SCREEN set to "Dashboard" and closes, so an activity
         * that started this one for a result learns where to go; backToDoubts and backToHome
         * differ only in the value.
         */
        @JavascriptInterface
        public void backToDashboard(){
            try {
                Intent intent = new Intent();
                intent.putExtra("NAVIGATE_SCREEN", "Dashboard");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backToDoubts() {
            try {
                Intent intent = new Intent();
                intent.putExtra("NAVIGATE_SCREEN", "Doubts");
                setResult(Activity.RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public void backToHome(){
            try {
                Intent intent = new Intent();
                intent.putExtra("NAVIGATE_SCREEN", "Home");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Shows the collapsing toolbar and header again, undoing flashCardLoaderEvent.
         */
        @JavascriptInterface
        public void backToFlashcardHome(){
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        collapsingToolbarLayout.setVisibility(View.VISIBLE);
                        headerToolBarWs.setVisibility(View.VISIBLE);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void flashCardLoaderEvent(){
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created inside the UI-thread runnable, so it binds to the
                        // main looper and the delayed hide also runs there. The header disappears
                        // 850 ms after the page signals, and a backToFlashcardHome inside that
                        // window is undone when the hide fires.
                        new Handler().postDelayed(() -> {
                            collapsingToolbarLayout.setVisibility(View.GONE);
                            headerToolBarWs.setVisibility(View.GONE);
                        }, 850);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
