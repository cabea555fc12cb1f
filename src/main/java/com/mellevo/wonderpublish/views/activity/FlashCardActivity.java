/*
 * Shows a set of flashcards in a WebView. onCreate reads the flashcardobject extra, init sets up
 * the toolbar and the static loader, and processFlashCards splices the data into the HtmlTemplates
 * flashcard page before loading it. The loader hides when the page reports full progress, and
 * onDestroy clears the static loader reference only if it still belongs to this instance.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.android.wslibrary.processing.HtmlTemplates;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FlashCardActivity extends BaseActivity {


    public  Toolbar flashCardToolBar;
    private HtmlTemplates dataRepo;
    /**
     * The loader field is static, so it points at the last created instance's loader.
     */
    public static AVLoadingIndicatorView flashCardLoader;
    private WebView flashCardWebview;
    private String flashCardObject;
    private static final String TAG = "FlashCardActivity";

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_flash_card;
    }

    private void configureWebView(WebView webview) {
        // Captured in a local so the progress callback hides this instance's loader even after
        // another instance reassigns the static field.
        final AVLoadingIndicatorView loader = flashCardLoader;
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(true);
        webview.getSettings().setDisplayZoomControls(false);
        // Consuming long clicks stops the WebView's default long-press handling, such as text
        // selection.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Remote inspection of the page is turned on only for debuggable builds on KitKat and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // The length check guards substring(10); shorter source ids are logged with the
                // line number only.
                if (consoleMessage != null && consoleMessage.sourceId().length() > 10) {
                    Log.e( TAG, consoleMessage.message() + " -- From line "
                            + consoleMessage.lineNumber() + " of "
                            + consoleMessage.sourceId().substring(10));
                } else if (consoleMessage != null) {
                    Log.e(TAG, consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber());
                }

                // Returning true marks the message as handled so the WebView does not log it
                // again.
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                if (i == 100) loader.smoothToHide();

            }
        });
    }

    private void init(){
        flashCardToolBar = findViewById(R.id.flashcardtoolbar);
        flashCardLoader = findViewById(R.id.flashcardloader);
        flashCardWebview = findViewById(R.id.flashcardwebview);

        if(getSupportActionBar() == null ){
            setSupportActionBar(flashCardToolBar);

            // If the toolbar still yields no action bar, init returns here, so the flashcards are
            // neither shown nor reported missing.
            if(getSupportActionBar() == null){
                return;
            }else{
                getSupportActionBar().setTitle("Flashcards");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
            }
        }

        // A null or empty extra shows an indefinite snack bar with an OK action instead of loading
        // anything.
        if(flashCardObject!=null && !flashCardObject.isEmpty()){
            processFlashCards(flashCardObject);
        }else{
            customSnackBar.showWithAction("There was an error getting the data\nPlease try again.", "OK", Snackbar.LENGTH_INDEFINITE,
                    () -> {
                        customSnackBar.dismiss();
                    });
        }
    }

    private void processFlashCardsWeb(String response){
        configureWebView(flashCardWebview);
        flashCardWebview.loadDataWithBaseURL("null",response,"text/html","UTF-8","about:blank");
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getStringExtra("flashcardobject") != null) {
            flashCardObject =  getIntent().getStringExtra("flashcardobject");
        }
        init();
    }

    @Override
    protected void onDestroy() {
        // Compares against this instance's view so that destroying an older instance does not
        // clear a loader that a newer instance now owns.
        if (flashCardLoader == findViewById(R.id.flashcardloader)) {
            flashCardLoader = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                FlashCardActivity.super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }


    public void processFlashCards(String flashCardObject) {
        dataRepo = new HtmlTemplates();
        String htmlString = dataRepo.getFlashCardTemplate();
        // Turns every backslash-slash pair in the template into a plain slash before the data is
        // inserted, so slashes inside the data are left as they are.
        String tempHtmlString = htmlString.replace("\\/", "/");
        // Only the exact text displayFlashCards(data); is replaced; if the template lacks it, the
        // page loads with no data injected.
        String finalHtmlString = tempHtmlString.replace("displayFlashCards(data);", "displayFlashCards(" + toScriptLiteral(flashCardObject) + ");");
        processFlashCardsWeb(finalHtmlString);
    }

    /**
     * Returns text to paste into the script: an object or array is re-serialised as is, and
     * anything else, including input that fails to parse, becomes a quoted string. For example
     * {"q":"a"} stays {"q":"a"} while hello becomes "hello", so the inserted value is a JSON
     * literal either way.
     */
    private static String toScriptLiteral(String json) {
        try {
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
        } catch (JSONException e) {
            Log.e(TAG, "Invalid flashcard data", e);
        }
        return JSONObject.quote(json);
    }
}
