/*
 * Fetches flash cards for a subject through ChapterApi, puts the response JSON into an HTML
 * template and shows the page in a WebView, with a loading indicator shown until the page
 * finishes. The flow is onCreateView, where init shows the loader, then onFlashCardRequest, whose
 * success handler calls processFlashCards, which calls processFlashCardsWeb. That last step
 * returns without loading when no WebView is held. The WebView and loader are static, so every
 * instance shares them, and onDestroyView clears them only when they still belong to the view
 * being destroyed. The host context must implement the listener, which supplies the snackbar used
 * for empty or failed results.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.processing.HtmlTemplates;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashCardFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "FlashCardFragment";
    /**
     * Static, so it is shared by every instance; onDestroyView resets it only when it still holds
     * the view being destroyed.
     */
    private static WebView flashCardWebview;
    /**
     * Public and static, so it can be reached without an instance; it is cleared the same way as
     * the WebView.
     */
    public static AVLoadingIndicatorView flashCardLoader;
    private HtmlTemplates dataRepo;
    private String mParam1;
    private OnFragmentInteractionListener mListener;
    /**
     * Also static, so it holds the value from the arguments of the most recently created instance.
     */
    private static Boolean mContextValue;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        SnackbarHelper getCustomSnackBar();
        void getContentList();
    }

    public FlashCardFragment() {
        // Required empty public constructor
    }

    private void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not start.
        webView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // process JS message here
                if (cmsg != null && cmsg.sourceId().length() > 10) {
                    // A source id longer than ten characters is logged from its eleventh character
                    // on, so a 15-character id logs its last 5; a shorter id is left out of the
                    // log line.
                    Log.e(TAG, cmsg.message() + " -- From line " + cmsg.lineNumber() + " of " + cmsg.sourceId().substring(10));
                }else if (cmsg != null){
                    Log.e(TAG, cmsg.message() + " -- From line " + cmsg.lineNumber());
                 }
                // Returning true marks the console message as handled, so the WebView does not log
                // it again itself.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Progress 100 means the page has loaded, so the loader hides then; the null check
                // covers a view that has already been destroyed.
                if(progress == 100 && flashCardLoader != null) {
                    flashCardLoader.smoothToHide();

                }
            }
        });


    }

    /**
     * Shows the loader as soon as the view exists; it stays until the page reaches 100 or the
     * request fails.
     */
    private void init(View v) {
        flashCardWebview = (WebView) v.findViewById(R.id.flashcardwebview);

        flashCardLoader = (AVLoadingIndicatorView) v.findViewById(R.id.flashcardloader);

        flashCardLoader.smoothToShow();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment FlashCardFragment.
     */
    public static FlashCardFragment newInstance(String param1, Boolean Ctype) {
        // Ctype is stored under ARG_PARAM2 and read back in onCreate into the static
        // mContextValue.
        FlashCardFragment fragment = new FlashCardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, Ctype);
          fragment.setArguments(args);
        return fragment;
    }

    private void processFlashCardsWeb(String html) {

        // Returns silently when no view is held, for example when a response arrives after
        // onDestroyView.
        if (flashCardWebview == null) {
            return;
        }
        configureWebView(flashCardWebview);


        // The page is loaded from the string as UTF-8 text/html, with about:blank recorded as its
        // history URL.
        flashCardWebview.loadDataWithBaseURL("null", html, "text/html", "UTF-8", "about:blank");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mContextValue = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_flash_card, container, false);
        init(v);
     return v;
    }

    @Override
    public void onDestroyView() {
        View v = getView();
        // Each static field is cleared only if it still holds this view's widget, because a newer
        // instance may already have replaced it and must keep its own.
        if (v != null && flashCardWebview == v.findViewById(R.id.flashcardwebview)) {
            flashCardWebview = null;
        }
        if (v != null && flashCardLoader == v.findViewById(R.id.flashcardloader)) {
            flashCardLoader = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Only listSubject.get(0) is used, so the list must not be empty. The other parameters, apart
     * from s, are not read. A failed request hides the loader and shows a snackbar.
     */
    public void onFlashCardRequest(List<String> listLevel, List<String> listStandard, List<String> listSubject, String contentType, int categoryType, String s, JSONArray selectedIndeces) {

        ChapterApi chapterApi = new ChapterApi();

        chapterApi.getFlashCards(listSubject.get(0),false, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject productObject, int requestCode) {
                // Cards are rendered only when keyValues is a non-empty array; a missing or empty
                // array shows a snackbar instead.
                JSONArray keyValues = ServerResponseProcessingEngine.getJsonArray(productObject, "keyValues");
                if(keyValues != null && keyValues.length()>0){
                    processFlashCards(productObject,s);
                }
                else{
                    if (mListener != null) {
                        mListener.getCustomSnackBar().show("No Flashcards were found", Snackbar.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onWSResultFailed(String errorMessage, int requestCode) {
                if (flashCardLoader != null) {
                    flashCardLoader.smoothToHide();
                }
                if (mListener != null) {
                    mListener.getCustomSnackBar().show("Could not load Flashcards", Snackbar.LENGTH_SHORT);
                }
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void processFlashCards(JSONObject response, String title ) {
        // The template must contain the exact text displayFlashCards(data);, which is replaced by
        // a call that passes the whole response as a JavaScript object literal, such as
        // displayFlashCards({"keyValues":[...]}); without that text the page loads with no data.
        dataRepo = new HtmlTemplates();
        String html = dataRepo.getFlashCardTemplate();
        String newHtml = html.replace("displayFlashCards(data);", "displayFlashCards(" + response.toString() + ");");
        // JSONObject.toString escapes "/" as "\/". This reverses that across the whole page,
        // template included, except in "<\/", so a "</script>" in the data cannot close the
        // template's script block.
        newHtml = newHtml.replaceAll("(?<!<)\\\\/", "/");
        processFlashCardsWeb (newHtml);
    }

}
