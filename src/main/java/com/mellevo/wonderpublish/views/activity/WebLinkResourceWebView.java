/*
 * Loads one URL in a WebView and, after a search, can attach the page the user has reached to a
 * chapter. onCreate uses the resource URL or, failing that, the search_query extra itself as the
 * URL. It shows the add button only for a search that has a chapter id and is not a preview.
 * addPageToChapter sends the WebView's current URL through AddSharedResources and, on success,
 * flags the chapter list to reload. Back steps through the WebView's history before leaving.
 */
package com.mellevo.wonderpublish.views.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.AddSharedResources;

import org.json.JSONObject;

/**
 * Shows a web link resource ("resourceUrl_View") or a web / YouTube search for a chapter
 * ("search_query"). From a search, the page the user has reached can be added to the chapter
 * ("chapterId", "chapterName") unless the book is only previewed ("shopView").
 */
public class WebLinkResourceWebView extends BaseActivity {
    private WebView webView;
    private AVLoadingIndicatorView loader;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web_link_resource;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            String chapterName = getIntent().getStringExtra("chapterName");
            getSupportActionBar().setTitle(chapterName != null ? chapterName : "");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        loader = findViewById(R.id.webLinkLoader);
        webView = findViewById(R.id.webLinkWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The plain WebViewClient keeps link clicks inside this WebView, which is what gives
        // onBackPressed a history to walk.
        webView.setWebViewClient(new WebViewClient());

        String searchQuery = getIntent().getStringExtra("search_query");
        String url = getIntent().getStringExtra("resourceUrl_View");
        // When both extras are present, the resource URL wins. The search query is loaded exactly
        // as given, so it must already be a full URL.
        if (url == null) url = searchQuery;
        // With neither extra, the WebView stays blank.
        if (url != null) webView.loadUrl(url);

        TextView addToChapterBtn = findViewById(R.id.addToChapterBtn);
        String chapterId = getIntent().getStringExtra("chapterId");
        if (searchQuery != null && chapterId != null && !getIntent().getBooleanExtra("shopView", false)) {
            addToChapterBtn.setVisibility(View.VISIBLE);
            addToChapterBtn.setOnClickListener(v -> addPageToChapter(chapterId));
        }
    }

    private void addPageToChapter(String chapterId) {
        loader.smoothToShow();
        // webView.getUrl() is read at tap time, so the page the user has navigated to is sent, not
        // the starting search.
        new AddSharedResources(chapterId, getIntent().getStringExtra("chapterName"), new AddSharedResources.AddResourcesCallBack() {
            @Override
            public void onAddResourceSuccess(JSONObject respJson, int key) {
                loader.smoothToHide();
                // The chapter list reloads the chapter the search was started from.
                NewChaptersListActivity.refreshChapterContent = true;
                Toast.makeText(WebLinkResourceWebView.this, R.string.resource_added_to_chapter, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAddResourceFailed(String errorMessage, int key) {
                loader.smoothToHide();
                Toast.makeText(WebLinkResourceWebView.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }).execute(webView.getUrl());
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; the activity closes only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes at once, without stepping back through the page history.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
