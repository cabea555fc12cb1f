/*
 * Hosts a bundled HTML quiz page in a WebView and feeds it the quiz questions and user details
 * passed to this screen. onCreate sets up the toolbar first, then init reads the intent extras,
 * sets the title from the mode, and loadWebView configures the WebView and loads the asset page.
 * When that page finishes loading, the WebViewClient packs the extras, the stored user profile and
 * the session values into one JSON object and hands it to the page's receiveData function. The
 * page calls back through the JSInterface bridge to submit, leave, or report a question issue,
 * while the back key always goes through an exit confirmation dialog.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends BaseActivity {

    private static final String TAG = "WSDailyTestActivity";
    private static final String ASSET_BASE_URL = "file:///android_asset/";
    private Context mContext;

    private WebView webViewMain;
    private JSInterface jsInterface;
    private ImageView btnBack;
    private WSTextView pageTitle;

    /**
     * Defaults that hold only until init copies the intent extras over them; getStringExtra
     * returns null for a key the intent lacks, so each of these can end up null.
     */
    private String quizData ="", selectedDate ="", challengerName = "",
            challengerPlace = "", realDailyTestDtlId = "", language1 = "", language2 = "", selectedQuizMode = "testSeries";

    /**
     * True selects learn mode, which overrides the quiz mode in the title and is passed to the
     * page as the learn flag.
     */
    private boolean learn = false;

    private JSONObject JsonquizData = null;
    private String testId = "";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_quiz;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Must run before init, because init writes the title into pageTitle, which setUpToolBar
        // looks up; an exception in init before loadWebView is printed and leaves the WebView
        // empty.
        setUpToolBar();

        init();

    }

    private void init() {
        try {
            webViewMain = findViewById(R.id.webView);
            jsInterface = new JSInterface(mContext);

            if (getIntent()!=null) {
                quizData = getIntent().getStringExtra("quizData");
                selectedDate = getIntent().getStringExtra("selectedDate");

                challengerName = getIntent().getStringExtra("challengerName");
                challengerPlace = getIntent().getStringExtra("challengerPlace");

                realDailyTestDtlId = getIntent().getStringExtra("realDailyTestDtlId");

                language1 = getIntent().getStringExtra("language1");
                language2 = getIntent().getStringExtra("language2");

                selectedQuizMode = getIntent().getStringExtra("testMode");

                testId = getIntent().getStringExtra("testId");

                learn = getIntent().getBooleanExtra("learn", false);
            }

            // Learn mode wins over the quiz mode; otherwise only a mode equal to practice,
            // ignoring case, gives the Practice title, and any other value gives Test.
            if (learn) {
                pageTitle.setText("Daily Quiz - Learn");
            } else {
                if (!selectedQuizMode.equalsIgnoreCase("practice")) {
                    pageTitle.setText("Daily Quiz - Test");
                } else {
                    pageTitle.setText("Daily Quiz - Practice");
                }
            }

            loadWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadWebView() {
        try {
            webViewMain.getSettings().setJavaScriptEnabled(true);
            webViewMain.getSettings().setSupportZoom(false);
            webViewMain.getSettings().setBuiltInZoomControls(false);
            webViewMain.setVerticalScrollBarEnabled(true);
            webViewMain.setHorizontalScrollBarEnabled(true);
            webViewMain.getSettings().setDisplayZoomControls(false);
            // Consuming every long click stops the WebView's default long-press behaviour, such as
            // text selection, inside the quiz.
            webViewMain.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    return true;
                }
            });

            webViewMain.getSettings().setLoadsImagesAutomatically(true);

            webViewMain.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webViewMain.getSettings().setAllowUniversalAccessFromFileURLs(true);
            }


            // Remote WebView debugging is switched on only when the app is built debuggable and
            // the platform is KitKat or newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Clearing the cache, disk files included, makes each visit load the asset page and
            // its resources afresh.
            webViewMain.clearCache(true);

            // The bridge appears in the page as window.JSInterface, and only its methods marked
            // @JavascriptInterface can be called from script.
            webViewMain.addJavascriptInterface(jsInterface, "JSInterface");

            webViewMain.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // Only the bundled asset page receives the payload; any other finished
                        // URL, and missing or empty quiz data, send nothing.
                        if (!isAssetUrl(url)) {
                            return;
                        }
                        if (quizData == null || quizData.isEmpty()) {
                            return;
                        }
                        JSONObject jsonObjectMain = new JSONObject();
                        // quizData must be the JSON text of an array of questions; anything else
                        // throws JSONException, which is caught below, and nothing is sent.
                        JSONArray jsonArray = new JSONArray(quizData);

                        if (jsonArray.length() <= 0 || jsonArray.equals("[]")) {
                            return;
                        }

                        // userId joins the session token and the stored mobile number with an
                        // underscore, so a token abc and mobile 12345 give abc_12345.
                        jsonObjectMain.put("userId", Mellevo.getInstance().getSessionToken()+"_"+ WonderPrefs.getInstance(mContext).getUserMobile());
                        jsonObjectMain.put("userName", WonderPrefs.getInstance(mContext).getUserName());
                        jsonObjectMain.put("city", WonderPrefs.getInstance(mContext).getUserDistrict());
                        jsonObjectMain.put("state", WonderPrefs.getInstance(mContext).getUserState());

                        // A missing or empty stored image becomes an empty string, so the
                        // userImage key is always present in the payload.
                        String userImage = WonderPrefs.getInstance(mContext).getUserImage();
                        if (userImage == null || userImage.isEmpty()) {
                            jsonObjectMain.put("userImage", "");

                        } else {
                            jsonObjectMain.put("userImage", userImage);
                        }

                        jsonObjectMain.put("xauth", WonderPrefs.getInstance(mContext).getAccessToken());
                        jsonObjectMain.put("baseUrl", Mellevo.getInstance().baseUrl);
                        jsonObjectMain.put("siteId", Mellevo.getInstance().getSessionToken());
                        jsonObjectMain.put("source", "android");
                        // Empty text and the literal text null both reach the page as an empty
                        // string for the language.
                        if (!language1.isEmpty() && !language1.equals("null")) {
                            jsonObjectMain.put("language1", language1);
                        } else {
                            jsonObjectMain.put("language1", "");
                        }

                        if (!language2.isEmpty() && !language2.equals("null")) {
                            jsonObjectMain.put("language2", language2);
                        } else {
                            jsonObjectMain.put("language2", "");
                        }


                        jsonObjectMain.put("sound", "off");
                        jsonObjectMain.put("quizType", selectedQuizMode);
                        jsonObjectMain.put("learn", learn);
                        jsonObjectMain.put("testId", testId);


                        jsonObjectMain.put("realDailyTestDtlId", realDailyTestDtlId);
                        jsonObjectMain.put("resourceDate", selectedDate);
                        jsonObjectMain.put("timeValue", "");
                        // The question array is wrapped as an object with a results key, and that
                        // wrapper is what the page receives under quizData.
                        JSONObject quizDataContainer = new JSONObject();
                        quizDataContainer.put("results", jsonArray);

                        jsonObjectMain.put("quizData", quizDataContainer);

                        jsonObjectMain.put("nextChallenger", challengerName);
                        jsonObjectMain.put("nextchallengerPlace", challengerPlace);

                        // The object's JSON text is spliced in as a literal argument, so
                        // receiveData gets an object rather than a string to parse.
                        view.loadUrl("javascript:receiveData("+jsonObjectMain+")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Asset URLs stay in this WebView; every other URL is offered to an app that
                    // handles ACTION_VIEW, and returning true in both branches means the WebView
                    // itself never navigates away from the assets. A URL no app can open just has
                    // its exception printed.
                    if (isAssetUrl(url)) {
                        view.loadUrl(url);
                        return true;
                    }
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });

            // Loading this page is what later triggers onPageFinished and so the delivery of the
            // quiz payload.
            webViewMain.loadUrl(ASSET_BASE_URL + "prepJoyGame.html");

        }catch (Exception e){
            showTopSnackBar("Some thing went wrong. Please try again later.");
            e.printStackTrace();
        }
    }

    private static boolean isAssetUrl(String url) {
        return url != null && url.startsWith(ASSET_BASE_URL) && !url.contains("..");
    }

    private void setUpToolBar() {
        try {
            // On Lollipop and later both system bars take the gradient end colour, and clearing
            // the light-status-bar flag keeps the status bar icons in their default light style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this,R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.gradientColorEnd));
                View decor = this.getWindow().getDecorView();
                int flags = decor.getSystemUiVisibility();   // get current flag
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;   // clear LIGHT_STATUS_BAR from flags

                decor.setSystemUiVisibility(flags);
            }

            btnBack = findViewById(R.id.btnBack);
            pageTitle = findViewById(R.id.pageTitle);

            pageTitle.setText("Daily Quiz");
            // Both back controls route through onBackPressed, so they share the exit confirmation.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            TextView headerBack = findViewById(R.id.textview_header_back);

            headerBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        showCloseDialog();
    }

    private void showCloseDialog() {
        try {
            // One listener serves both buttons: EXIT finishes the activity, and NO only closes the
            // dialog.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Exit Test?");
            builder.setMessage("Are you sure, Do you want to exit?").setPositiveButton("EXIT", dialogClickListener)
                    .setNegativeButton("NO", dialogClickListener).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static so bridge calls can finish this activity and reach its WebView; the WebView runs
     * these methods on a background thread, not the UI thread.
     */
    private class JSInterface {
        Context mContext;

        JSInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void checkConnection() {
            checkConnectionSuccess();
        }

        @JavascriptInterface
        public void backPressed() {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }

        @JavascriptInterface
        public void finishLearn() {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }

        @JavascriptInterface
        public void reportQuizIssue(String data) {
            ChapterApi apiCall = new ChapterApi();
            try {
                JSONObject obj = new JSONObject(data);
                apiCall.reportIssue(obj.optString("questionIssueId"),obj.optString("selectedIssue"),obj.optString("issuetext"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * WebView calls must run on the UI thread, and this method is reached from the bridge thread,
     * so the script call is posted with runOnUiThread.
     */
    public void checkConnectionSuccess() {
        runOnUiThread(() -> {
            try {
                webViewMain.loadUrl("javascript:submitFromAndroid();");
            } catch (Exception e) {
                Log.e(TAG, "callJsInterface", e);
            }
        });
    }
}
