/*
 * Shows a quiz's score history as an HTML page inside a WebView. onCreate reads the quiz, book and
 * chapter ids and an optional title prefix from the launching intent. init then binds the views
 * and toolbar, and requestScoreAnalytics passes a view action to logActions and asks the server
 * for the score history of quizId. On a non-null success the whole response JSON is kept in
 * respJson and written into an HTML template as a script variable, and the page is loaded with
 * JavaScript enabled. A null response or a failed request shows a toast and closes the screen.
 */
package com.mellevo.wonderpublish.views.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.processing.HtmlTemplates;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.WonderPublishBroadcastReceiver;
import com.mellevo.wonderpublish.views.adapters.QuizListAdapter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreReviewActivity extends BaseActivity implements WonderPublishBroadcastReceiver.updateActivityMethods {
    private static final String TAG = "ScoreReviewActivity";
    /**
     * Static, so it is shared by every instance of this activity; onCreate overwrites it from the
     * intent before requestScoreAnalytics reads it.
     */
    private static String quizId = "";
    private static String bookId = "";
    private long quizStartTime;
    private long quizEndTime;
    /**
     * Set only when a non-null response arrives, and read by processScoreWeb, so processScoreWeb
     * must not run before that point.
     */
    private JSONObject respJson;
    private String respJsonStatus;
    private WonderPublishBroadcastReceiver mReceiver;
    private String[] userSelections;
    private HtmlTemplates dataRepo;
    private WonderPublishApplication application;
    private int chapterid;
    private WebView scoreReviewWebView;
    private QuizListAdapter quizListAdapter;
    private String activityType;
    private AVLoadingIndicatorView scoreReviewLoader;
    private String activityTypeText;

    /**
     * Configure the webview settings
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView mWebView) {
        // JavaScript is enabled because the score data reaches the page only as the script
        // variable written in processScoreWeb.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // Returning true consumes every long press, so the WebView's default long-press handling,
        // such as text selection, never starts.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        // A plain WebViewClient keeps any link navigation inside this WebView instead of passing
        // it to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
    }

    private void init() {

        dataRepo = new HtmlTemplates();
        mReceiver = new WonderPublishBroadcastReceiver(this);
        application = WonderPublishApplication.getInstance();
        Toolbar actionBarToolBar = findViewById(R.id.scoretoolbar);
        scoreReviewWebView = findViewById(R.id.scorereviewwebview);
        scoreReviewLoader = findViewById(R.id.scorereviewloader);

        // The toolbar is installed only when no action bar exists yet, and its title comes from
        // activityType, so onCreate must set activityType before init runs.
        if (getSupportActionBar() == null) {
            setSupportActionBar(actionBarToolBar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(activityType);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            }
        }
    }

    private void processScoreReviewWeb(String quizLinkUrl) {
        configureWebView(scoreReviewWebView);
        // The argument is the complete HTML document built in processScoreWeb, not a link, and it
        // is loaded as inline text/html data in UTF-8.
        scoreReviewWebView.loadDataWithBaseURL("null", quizLinkUrl, "text/html", "UTF-8", "about:blank");
    }

    private void requestScoreAnalytics() {
        RequestHelper requestHelper = new RequestHelper();
        HashMap<String,String> contentMap = new HashMap<>();
        // The same resId extra fills both the id and resId keys, and viewFrom is sent empty.
        contentMap.put("id", getIntent().getStringExtra("resId"));
        contentMap.put("resId", getIntent().getStringExtra("resId"));
        contentMap.put("actionName", "view");
        contentMap.put("viewFrom", "");
        logActions(contentMap);
        requestHelper.getScoreHistory(quizId, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject response, int tag) {
                try {

                        // A null response means there is nothing to draw, so the user gets a toast
                        // and the screen closes.
                        if (response != null) {
                            // If the response has no status key, getString throws, so the loader
                            // is not hidden and nothing is rendered; the exception is only logged.
                            respJsonStatus = response.getString("status");
                            respJson = response;
                            scoreReviewLoader.hide();
                            processScoreWeb();
                        } else {
                            Toast.makeText(ScoreReviewActivity.this, "No score history available yet.", Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }

                } catch (JSONException e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onWSResultFailed(String error, int progressTag) {
                // The connectivity check only chooses which message to show; in both cases the
                // screen then closes.
                InternetConnectionChecker connectionChecker = new InternetConnectionChecker();
                Boolean isNetworkConnected = connectionChecker.isNetworkConnected(getApplicationContext());
                if(isNetworkConnected) {
                    Utils.showErrorToast(ScoreReviewActivity.this, progressTag);
                } else {
                    Toast.makeText(ScoreReviewActivity.this, "Please connect to internet to check score history.", Toast.LENGTH_SHORT).show();
                }
                onBackPressed();
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_score_review;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow is handled in onOptionsItemSelected through android.R.id.home, so this
        // method adds no navigation of its own.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A prefix such as "Quiz" gives the title "Quiz - Score"; without the extra the title is
        // empty.
        if (getIntent().getStringExtra("activityType") != null) {
            activityTypeText = getIntent().getStringExtra("activityType");
            activityType = activityTypeText + " - Score";
        } else {
            activityType = "";
            bookId = "null";
        }
        quizId = getIntent().getStringExtra("quizId");
        bookId = getIntent().getStringExtra("bookId");
        // chapterId falls back to 0 when the extra is absent.
        chapterid = getIntent().getIntExtra("chapterId", 0);
        // init must come before the request, because both callbacks use the loader and the WebView
        // that init binds.
        init();
        requestScoreAnalytics();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void processScoreWeb() {
        // String.replace swaps every "var data;" in the template, so a response of {"status":"OK"}
        // becomes var data= {"status":"OK"};. A template without that text is loaded unchanged.
        String scoreResponseHtml = dataRepo.getScoreReviewHtml().replace("var data;", "var data= " + respJson.toString() + ";");
        Log.d(TAG, "html string: " + scoreResponseHtml);
        processScoreReviewWeb(scoreResponseHtml);
    }

    /**
     * Both receiver callbacks do nothing on this screen.
     */
    @Override
    public void handleStatus(String orderId, Integer statusCode) {

    }

    @Override
    public void handleStatusIntent(Intent intent) {

    }
}
