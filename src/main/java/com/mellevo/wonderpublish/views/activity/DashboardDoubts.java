/*
 * Shows the discussion board web page in a WebView, with a bottom navigation bar and a cart count
 * in the header. onCreate binds the views and calls init, which styles the header, stores the base
 * URL in the static service field and loads the board with the session's access token in the
 * query. Pages on the same host and scheme as service stay in the WebView, and other links go to
 * an outside viewer. Through JSInterface the page can open the ask or answer screen, jump to the
 * landing or flashcard screens, or share a link. onResume refreshes the cart count.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.Mellevo;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.ShoppingCartIcon;

public class DashboardDoubts extends BaseActivity {

    private static final String TAG = "DashboardDoubts";

    private WSTextView pageTitle;
    private ImageView btnBack;
    private ShoppingCartIcon shoppingCartIcon;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.noDatalayout)
    LinearLayout webPageErrorLayout;

    /**
     * Static base URL, set in init and read by isServiceUrl; while it is null, no URL counts as
     * the service.
     */
    public static String service;
    /**
     * Full board URL, built in init and loaded by loadWibView.
     */
    private String webLink = "";

    Context mContext;
    RelativeLayout lnHeaderTitleGroup;

    /**
     * Compares only host and scheme, both case-insensitively, so any path or query on the service
     * host matches. A different host or a switch between http and https does not, and a URL with
     * no host never matches.
     */
    private boolean isServiceUrl(String url) {
        if (url == null || service == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(service);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme());
    }

    /**
     * Reports whether PackageManager knows the package; the returned info is discarded, so
     * GET_ACTIVITIES changes nothing in the result.
     */
    private boolean checkAppInstall(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens WSAskDoubtsActivity; the four reply identifiers are added only for an answer, so a new
     * question carries just IS_ANSWER set to false.
     */
    private void openAskAndAnswerQuestionWindow(boolean isAnswer, String timestamp, String machineId, String processId, String counter) {
        try {
            Intent intent = new Intent(mContext, WSAskDoubtsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("IS_ANSWER", isAnswer);
            if(isAnswer){
                intent.putExtra("TIMESTAMP", timestamp);
                intent.putExtra("MACHINE_ID", machineId);
                intent.putExtra("PROCESS_ID", processId);
                intent.putExtra("COUNTER", counter);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class JSInterface {
        Context mContext;

        JSInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void openAnswerEvent(String timestamp, String machineId, String processId, String counter) {
            try {
                openAskAndAnswerQuestionWindow(true, timestamp, machineId, processId, counter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openQuestionEvent() {
            try {
                openAskAndAnswerQuestionWindow(false, "", "", "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backToHome() {
            try {

                Intent intent = new Intent(mContext, WSLandingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // backToHome and backToDashboard build the same intent and differ only in this
                // "context" extra: navigate_to_ebook here, navigate_to_home below.
                intent.putExtra("context", "navigate_to_ebook");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public void backToFlashcard() {
            try {

                Intent intent = new Intent(mContext, WSFlashCardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The flashcard screen is started for a result with request code 100.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void backToDashboard() {
            try {

                Intent intent = new Intent(mContext, WSLandingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("context", "navigate_to_home");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void shareEvent(String package_name, String description,String Url_link) {
            try {
                Log.d("shareEvent", "==========================    "+package_name+"   "+description+"    "+Url_link);
                // The fixed Facebook package is the target, the page's package_name becomes the
                // share text with Url_link appended, and description is only logged.
                sharingToSocialMedia("com.facebook.katana",package_name ,Url_link);

            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Colors the system bars, sets the title, and hides the title group, which onReceivedError
     * shows again. Any missing view throws here, and the catch skips the remaining steps.
     */
    private void setUpToolBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                final View view = this.getWindow().getDecorView();
                view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            btnBack = findViewById(R.id.btnBack);
            pageTitle = findViewById(R.id.pageTitle);
            pageTitle.setText("Doubts");

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    finish();
                }
            });

            TextView headerBackImg  = (TextView) findViewById(R.id.textview_header_back);
            headerBackImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Hidden while the board shows; it reappears together with the error layout when a
            // load fails.
            lnHeaderTitleGroup=(RelativeLayout)findViewById(R.id.lnHeaderTitleGroup);
            lnHeaderTitleGroup.setVisibility(View.GONE);

            RelativeLayout ballon_header_root_view = (RelativeLayout) findViewById(R.id.ballon_header_root_view);
           ballon_header_root_view.setBackgroundColor(getResources().getColor(R.color.white));



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins package_name and the text with no separator and targets WhatsApp; if no activity
     * handles the send, a toast is shown instead.
     */
    private void shareOnWhatsApp(String package_name, String descriptionText) {
        try {
            String shareBody = package_name+descriptionText;
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
            try {
                startActivity(sendIntent);
            } catch ( ActivityNotFoundException ex ) {
                Toast.makeText(mContext, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        try {
            // The link is the base URL plus the board path, with the access token and
            // appType=android in the query, whether or not the token equals "nil". webLink is set
            // before loadWibView reads it.
            setUpToolBar();

            service = Mellevo.wonderpublishBaseUrl;
            String token = "";
            if (!WonderPublishApplication.getInstance().getSessionManager().getAccessToken().equalsIgnoreCase("nil")) {
                token = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();
                webLink = service + "discussion/discussionBoard?tokenId=" + token + "&appType=android";
                loadWibView();
            } else {
                token = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();
                webLink = service + "discussion/discussionBoard?tokenId=" + token + "&appType=android";
                loadWibView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadWibView() {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);
            webView.getSettings().setDisplayZoomControls(false);
            // Returning true consumes every long press, so the page shows no selection or context
            // menu.
            webView.setOnLongClickListener(v -> true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Remote WebView debugging is turned on only for debuggable builds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            // Passing true also clears disk files, so the board is fetched again instead of loaded
            // from cache.
            webView.clearCache(true);

            // Registered before loadUrl so the bridge is present when the page's scripts run.
            webView.addJavascriptInterface(new JSInterface((DashboardDoubts.this)), "JSInterface");
            // This plain client is replaced by the subclass below before any URL is loaded.
            WebViewClient webViewClient = new WebViewClient();
            webView.setWebViewClient(webViewClient);
            webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load service pages. Other URLs go to an
                    // ACTION_VIEW intent, and true is returned even when no app can open them, so
                    // the WebView never loads outside pages.
                    if (isServiceUrl(url)) {
                        return false;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    try {
                        webView.loadUrl("about:blank");
                        webPageErrorLayout.setVisibility(View.VISIBLE);
                        lnHeaderTitleGroup.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // substring(10) drops the first 10 characters of the source id; a source id
                    // no longer than that is logged without a source.
                    if (consoleMessage != null && consoleMessage.sourceId().length() > 10) {
                        Log.e(TAG, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of "
                                + consoleMessage.sourceId().substring(10));
                    } else if (consoleMessage != null) {
                        Log.e(TAG, consoleMessage.message() + " -- From line " + consoleMessage.lineNumber());
                    }
                    // Returning true marks the message as handled.
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The progress bar, shown in onCreate, is hidden only when loading reaches
                    // 100.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            webView.loadUrl(webLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The right-slide exit animation is applied after the activity finishes.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding comes first so progressBar and webView exist before init uses them. mContext is
        // set here before any bridge or share call reads it.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        mContext = DashboardDoubts.this;
        progressBar.setVisibility(View.VISIBLE);
        init();
        new BottomNavigation(mContext, this, findViewById(R.id.bottom_navigation_tabLayout));
        shoppingCartIcon = new ShoppingCartIcon(this, findViewById(R.id.flCart));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart badge each time the screen comes to the front.
        if (shoppingCartIcon != null)
            shoppingCartIcon.updateCountUI();
    }

    /**
     * The share text goes into EXTRA_TEXT. The send is attempted only when
     * the target package is installed.
     */
    public void sharingToSocialMedia(String package_name, String descriptionText,String Url_link) {
        try {
            // The link is appended right after the text with no separator. Any exception shows a
            // not-installed toast, even when the cause lies elsewhere.
            String shareBody = descriptionText+Url_link;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            if (checkAppInstall(package_name)) {
                intent.setPackage(package_name);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "Install application first", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Application have not been installed.", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_ws_doubts;
    }

}
