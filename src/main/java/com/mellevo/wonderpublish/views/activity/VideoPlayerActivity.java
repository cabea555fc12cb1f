/*
 * Plays a YouTube video in a WebView by filling an HTML template with the video ID and viewer
 * details from the launch intent. A JavaScript bridge lets the page ask for a rotation. The
 * resulting configuration change is handled in onConfigurationChanged, which swaps the WebView
 * between full-screen layout params and the ones saved at the end of init. The toolbar and the
 * window's full-screen flag follow the same orientation, and the WebView is destroyed with the
 * activity.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.HtmlTemplates;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.ObservableWebView;

public class VideoPlayerActivity extends BaseActivity {
    private static final String TAG = "VideoPlayerActivity";

    private ObservableWebView videoWebView;
    private Toolbar videoToolbar;
    private VideoInterface videoInterface;

    /**
     * Captured once at the end of init. The full-screen case copies them and portrait puts them
     * back.
     */
    private LinearLayout.LayoutParams paramsNotFullscreen;

    private boolean mShopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        videoToolbar = findViewById(R.id.videoToolbar);
        if (getSupportActionBar() == null) {
            setSupportActionBar(videoToolbar);
            if (getSupportActionBar() == null) {
                return;
            }
            getSupportActionBar().setTitle(getIntent().getStringExtra("videoTitle"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            // Starting in landscape goes straight to full screen, since no configuration change
            // arrives for the orientation the activity opens in.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                videoToolbar.setVisibility(View.GONE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // The page calls this as VideoInterface.videoFullscreenClicked(). It requests the
            // opposite of the current orientation, for example landscape to portrait, and the
            // rotation then reaches onConfigurationChanged.
            videoInterface = new VideoInterface() {
                @JavascriptInterface
                @Override
                public void videoFullscreenClicked() {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            };
        }
        mShopView = getIntent().getBooleanExtra("shopView", false);
        videoWebView = (ObservableWebView) findViewById(R.id.videoWebView);
        videoWebView.getSettings().setJavaScriptEnabled(true);
        videoWebView.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
        videoWebView.addJavascriptInterface(videoInterface, "VideoInterface");
        // Consuming every long press stops the WebView from starting text selection or a context
        // menu over the player.
        videoWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        HtmlTemplates htmlTemplates = new HtmlTemplates();
        // The video ID is the text after the first "v=" in resourceUrl_View, so a value ending in
        // watch?v=abc123 yields abc123. A value without "v=" throws
        // ArrayIndexOutOfBoundsException. The swap only takes effect if the template contains that
        // exact default src string.
        String htmlContent = htmlTemplates.getVideoPlayerHtml().replace("src=\"https://www.youtube.com/embed/PXrDPDBejmE?enablejsapi=1&rel=0&controls=0\"", "src=\"https://www.youtube.com/embed/" + getIntent().getStringExtra("resourceUrl_View").split("v=")[1] + "?enablejsapi=1&rel=0&controls=0\"");
        // When "sharable" is true, the stored user mobile is written into studentDetails and
        // showStudentDetails is switched on in the page script.
        if(getIntent().getBooleanExtra("sharable", false)) {
            htmlContent = htmlContent.replace("var studentDetails=\"\"", "var studentDetails=\"" +
                    WonderPrefs.getInstance(this).getUserMobile() + "\";")
                    .replace("var showStudentDetails=false;", "var showStudentDetails=true;");
        }
        // Each replace matches literal template text, so a change in the template's spacing or
        // quoting leaves the default value in place without any error.
        htmlContent = htmlContent.replace("var bottomLogo=true", "var bottomLogo=false");
        videoWebView.loadDataWithBaseURL("null", htmlContent, "text/html", "UTF-8", "about:blank");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This setting is process-wide, so it turns off remote debugging for every WebView in
            // the app.
            WebView.setWebContentsDebuggingEnabled(false);
        }
        paramsNotFullscreen = (LinearLayout.LayoutParams) videoWebView.getLayoutParams();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_video_player;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        videoWebView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Full-screen layout is applied only on KitKat and later; on older versions a landscape
        // change leaves the layout and toolbar as they are.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // fullscreen
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Hide the status bar.
                LinearLayout.LayoutParams paramsFullscreen = new LinearLayout.LayoutParams(paramsNotFullscreen);
                // Copying leaves paramsNotFullscreen intact for the return to portrait; zero
                // margins and MATCH_PARENT let the player fill the window.
                paramsFullscreen.setMargins(0, 0, 0, 0);
                paramsFullscreen.height = ViewGroup.LayoutParams.MATCH_PARENT;
                paramsFullscreen.width  = ViewGroup.LayoutParams.MATCH_PARENT;
                videoWebView.setLayoutParams(paramsFullscreen);
                videoToolbar.setVisibility(View.GONE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            // Orientations other than landscape and portrait change nothing.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Show the status bar.
                videoWebView.setLayoutParams(paramsNotFullscreen);
                videoToolbar.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private void loadMethod() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            videoWebView.evaluateJavascript("methodName('params');", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.d(TAG, "result form submit callback: " + s);
                }
            });
        } else {
            videoWebView.loadUrl("javascript:methodName('params');");
        }
    }

    interface VideoInterface {
        @JavascriptInterface
        void videoFullscreenClicked();
    }
}
