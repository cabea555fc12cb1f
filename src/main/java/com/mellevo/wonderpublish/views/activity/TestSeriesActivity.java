/*
 * Runs a test inside a WebView. The testData intent extra is parsed, and its parts are spliced
 * into an HTML test template by replacing known JavaScript placeholder statements; the result is
 * loaded as the page. Before loading, the activity registers itself as the JavaScript bridge
 * JSInterface, so the page's scripts can call its annotated methods. submitTest posts the answers
 * through ChapterApi, and on success deletes this test's locally stored entry and closes the
 * screen. onTestSeriesResponse shows a confirmation dialog and keeps the data the page sent.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.processing.HtmlTemplates;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.ObservableWebView;
import com.mellevo.wonderpublish.views.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class TestSeriesActivity extends BaseActivity implements DialogInterface.OnClickListener {

    private static final String TAG = "TestSeriesActivity";
    private ObservableWebView testWebView;
    private AVLoadingIndicatorView testLoader;
    private String testId;
    private boolean isSubmitionMendatory;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_test_series;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Latest data sent by the page through onTestSeriesResponse; starts as an empty JSON object.
     */
    private String testJSonStr = "{}";

    /**
     * evaluateJavascript exists from API 19; older versions run the script through a javascript:
     * URL.
     */
    private void callWebView(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            testWebView.evaluateJavascript(script, null);
        } else {
            testWebView.loadUrl("javascript:" + script);
        }
    }

    private void configureWebView(WebView testWebView) {
        testWebView.getSettings().setJavaScriptEnabled(true);
        testWebView.getSettings().setSupportZoom(false);
        testWebView.getSettings().setBuiltInZoomControls(false);
        testWebView.setVerticalScrollBarEnabled(true);
        testWebView.setHorizontalScrollBarEnabled(true);
        testWebView.getSettings().setDisplayZoomControls(false);
        // Consuming long presses suppresses the WebView's default long-press handling, such as
        // text selection.
        testWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View arg0) {
                return true;
            }
        });
        testWebView.getSettings().setLoadsImagesAutomatically(true);
        testWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        testWebView.setWebViewClient(new WebViewClient());
        testWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // substring(10) drops a 10-character prefix, so only longer ids are cut; shorter
                // ones are logged without a source.
                if (consoleMessage != null && consoleMessage.sourceId().length() > 10) {
                    Log.e("TestSeriesActivity", consoleMessage.message() + " -- From line "
                            + consoleMessage.lineNumber() + " of "
                            + consoleMessage.sourceId().substring(10));
                } else if (consoleMessage != null) {
                    Log.e("TestSeriesActivity", consoleMessage.message() + " -- From line "
                            + consoleMessage.lineNumber());
                }
                // Returning true marks the message as handled.
                return true;
            }

            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (progress == 100) {
                    Log.d("TestSeriesActivity", "" + progress);
                }
            }
        });
    }

    private void init() {
        testWebView = findViewById(R.id.testWebView);
        testLoader = findViewById(R.id.testLoader);
        isSubmitionMendatory = true;
        testWebView.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before resumeTest loads the page, so scripts can reach
        // JSInterface on the first load.
        testWebView.addJavascriptInterface(this, "JSInterface");
        resumeTest();
    }

    private void resumeTest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This static setting applies to every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(false);
        }
        String subjectiveTemplateHtml = new HtmlTemplates().getTestTemplate();
        String testData = getIntent().getStringExtra("testData");
        try {
            JSONObject jsonObject = new JSONObject(testData);

            // For example, "\/funlearn/downloadEpubImage?x" becomes the base URL plus
            // "funlearn/downloadEpubImage?x", and "</p>" becomes "<\/p>", so the JSON pasted into
            // a script cannot close the script element early. A missing array becomes the text
            // "null".
            String results = String.valueOf(jsonObject.optJSONArray("results"))
                    .replace("\\/", "/")
                    .replaceAll("/funlearn/downloadEpubImage", ApiEndpoints.wonderpublishBaseUrl + "funlearn/downloadEpubImage")
                    .replace("</", "<\\/");
            // optJSONObject and optJSONArray return null when the key is missing: missing results
            // are written as null (no questions), and a missing exam value keeps its placeholder.
            String tempExamMst = jsonObject.optJSONObject("examMst") != null ? jsonObject.optJSONObject("examMst").toString() : null;
            String tempExamDtl = jsonObject.optJSONArray("examDtl") != null ? jsonObject.optJSONArray("examDtl").toString() : null;
            // optString returns an empty string for a missing key, which skips the testSeries
            // placeholder below.
            String tempTestSeries = jsonObject.optString("testSeries");
            jsonObject.optString("isPassage");

            // A JSON null language2 reads as the text "null", which is not empty and so also
            // switches the flag.
            if (!jsonObject.optString("language2").isEmpty()) {
                subjectiveTemplateHtml = subjectiveTemplateHtml.replace("var useDiffLanguage=false", "var useDiffLanguage=true");
            }

            subjectiveTemplateHtml = subjectiveTemplateHtml.replace("\\/", "/").replaceAll("/funlearn/downloadEpubImage", ApiEndpoints.wonderpublishBaseUrl + "funlearn/downloadEpubImage");
            // Each replace must match the template's placeholder text exactly; a placeholder that
            // is not found leaves the template unchanged, with no error.
            subjectiveTemplateHtml = subjectiveTemplateHtml.replace("var jsonstring='';", "var jsonstring=" + results + ";");
            if (tempExamMst != null && !tempExamMst.equalsIgnoreCase("")) {
                subjectiveTemplateHtml = subjectiveTemplateHtml.replace("var tempExamMst='';", "var tempExamMst=" + tempExamMst + ";");
            }
            if (tempExamDtl != null && !tempExamDtl.equalsIgnoreCase("")) {
                subjectiveTemplateHtml = subjectiveTemplateHtml.replace("var tempExamDtl='';", "var tempExamDtl=" + tempExamDtl + ";");
            }
            if (tempTestSeries != null && !tempTestSeries.equalsIgnoreCase("")) {
                // quote turns the text into an escaped JSON string literal, which is also a valid
                // JavaScript string.
                subjectiveTemplateHtml = subjectiveTemplateHtml.replace("var tempTestSeries='';", "var tempTestSeries=" + JSONObject.quote(tempTestSeries) + ";");
            }
            // The whole parsed object is also injected as the page's data variable.
            subjectiveTemplateHtml = subjectiveTemplateHtml.replace("var data = jsonData", "var data =" + jsonObject.toString());
            Log.e("TestSeriesActivity", "Test Series Log - " + subjectiveTemplateHtml);
            configureWebView(testWebView);
            // The spliced HTML is loaded directly, with "null" as the base URL and about:blank as
            // the history URL.
            testWebView.loadDataWithBaseURL("null", subjectiveTemplateHtml, "text/html", "UTF-8", "about:blank");
        } catch (JSONException e) {
            // If parsing fails, the error is logged and no page is loaded, so the screen stays
            // blank.
            Log.e("TestSeriesActivity", "JSONException", e);
        }
    }

    private void showWarningAlert() {
        AlertDialog.Builder alertDialog
                = new AlertDialog.Builder(this);
        alertDialog.setTitle("Exit Test?");
        alertDialog.setMessage("All your unattempted questions will be marked skipped.")
                .setPositiveButton("SUBMIT", null);
        alertDialog.setNegativeButton("CANCEL", null);
        AlertDialog dialog = alertDialog.create();
        dialog.show();
        // getButton returns the buttons only after show(); both replaced listeners only dismiss
        // the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored on this screen.
    }

    @JavascriptInterface
    public void getTestCurrentState(String testJSonStr) {
    }

    /**
     * Called by the page with the answer JSON. On success, the stored entry keyed by testId
     * followed by the testName extra is deleted before the screen closes.
     */
    @JavascriptInterface
    public void submitTest(String testJSonStr) {
        Toast.makeText(TestSeriesActivity.this, "Submitting test. Please wait.", Toast.LENGTH_LONG).show();
        testLoader.show();
        new ChapterApi().submitTestData(testId, testJSonStr, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject data, int status) {
                LibraryDataSource libraryDataSource = new LibraryDataSource(TestSeriesActivity.this
                        , "WonderLibraryUserDB");
                libraryDataSource.openDatabase();
                libraryDataSource.deleteGeneralData(testId + getIntent().getStringExtra("testName"));
                Toast.makeText(TestSeriesActivity.this, "Submitted Successfully.", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onWSResultFailed(String errorMessage, int status) {
                // On failure, only an error toast is shown, and the screen stays open.
                Utils.showErrorToast(TestSeriesActivity.this, status);
            }
        });
    }

    /**
     * The dialog is shown before testSeriesData is stored; its buttons are handled by this
     * activity's onClick.
     */
    @JavascriptInterface
    public void onTestSeriesResponse(String objectData, String testSeriesData) {
        AlertDialog.Builder alert = new AlertDialog.Builder(TestSeriesActivity.this);
        alert
                .setTitle("Submit Practice?")
                .setMessage("All your unattempted questions will be marked skipped.")
                .setPositiveButton("SUBMIT", this)
                .setNegativeButton("NO", this)
                .show();
        testJSonStr = testSeriesData;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Both buttons only dismiss the dialog; neither starts a submission.
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                dialogInterface.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.dismiss();
                break;
        }
    }

    public void reportIssue(String issueDescription) {
        new ChapterApi();
    }

    @Override
    protected void onStop() {
      super.onStop();
    }

    public void sendToServer(String sharedString, int curQuesNo, int remainingTime, int totalAttempted, int totalCorrect, int totalIncorrect, int totalSkipped) {
    }
}
