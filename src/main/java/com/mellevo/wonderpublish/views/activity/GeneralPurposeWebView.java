/*
 * Loads the URL passed in the "webUrl" intent extra into a WebView and shows a loading indicator
 * while pages load. GeneralPurposeWebClient shows the indicator when a page starts and hides it
 * when the page finishes. Both callbacks use generalPurposeWebLoader, so it must be assigned
 * before loadWebViewLoad starts the load.
 */
package com.mellevo.wonderpublish.views.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;

public class GeneralPurposeWebView extends AppCompatActivity {

	AVLoadingIndicatorView generalPurposeWebLoader;
	String globalUrl;

	/**
	 * Inner class, so its callbacks can reach the activity's loader field.
	 */
	public class GeneralPurposeWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			generalPurposeWebLoader.smoothToHide();

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			generalPurposeWebLoader.smoothToShow();

		}
	}

	private void loadWebViewLoad(WebView mWebView) {
		// JavaScript is allowed and pop-ups open in this same view so pages that open pop-ups can run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setSupportMultipleWindows(false);
		// SINGLE_COLUMN asks the WebView to lay content out to fit the screen width.
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setWebViewClient(new GeneralPurposeWebClient());
		mWebView.loadUrl(globalUrl);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_wonder_terms_and_condition);

		globalUrl = getIntent().getStringExtra("webUrl");
		WebView mWebView = (WebView) findViewById(R.id.mWebView);
		// Assigned before loadWebViewLoad, because the client's onPageStarted dereferences this
		// field.
		generalPurposeWebLoader = (AVLoadingIndicatorView) findViewById(R.id.generalpurposewebloader);
		loadWebViewLoad(mWebView);

	}


}
