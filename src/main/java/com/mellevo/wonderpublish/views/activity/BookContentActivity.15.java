/*
 * Hosts a book chapter's content screen and lets the reader attach their own reference videos and
 * web links to the current chapter. An add dialog checks that the typed link is non-empty and
 * matches Patterns.WEB_URL, shows the shared loading indicator, and hands the link to a background
 * task. That task finds a title and posts the link, title, chapterId (from the static mChapterId)
 * and site id to the add-resource endpoint. Its onPostExecute then hides the indicator, reports
 * the outcome in a snack bar, sets a refresh flag and calls getUserAddedResources(true). A
 * separate task sends a request using a Google account credential and passes its failures to
 * recovery dialogs or the log.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.WpHttpClient;
import com.github.clans.fab.FloatingActionMenu;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.fragment.AllElementsFragment;
import com.mellevo.wonderpublish.views.fragment.AllElementsFragmentWA;
import com.mellevo.wonderpublish.views.fragment.ChapterActivitiesFragment;
import com.mellevo.wonderpublish.views.fragment.ChapterSectionsFragment;
import com.mellevo.wonderpublish.views.fragment.FlashCardFragment;
import com.mellevo.wonderpublish.views.fragment.QAFragment;
import com.mellevo.wonderpublish.views.fragment.RevisionFragment;
import com.mellevo.wonderpublish.views.fragment.ShareNotesFragment;
import com.mellevo.wonderpublish.views.fragment.VideoLinksFragment;
import com.mellevo.wonderpublish.views.fragment.WebLinksFragment;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class BookContentActivity extends BaseActivity implements View.OnClickListener,
        ChapterSectionsFragment.OnFragmentInteractionListener,
        ChapterActivitiesFragment.OnFragmentInteractionListener,
        VideoLinksFragment.OnFragmentInteractionListener,
        WebLinksFragment.OnFragmentInteractionListener,
        FlashCardFragment.OnFragmentInteractionListener,
        RevisionFragment.OnFragmentInteractionListener,
        QAFragment.OnFragmentInteractionListener,
        ShareNotesFragment.OnFragmentInteractionListener,
        AllElementsFragment.OnFragmentInteractionListener,
        AllElementsFragmentWA.OnFragmentInteractionListener,
        RevisionFragment.noInternetListener {

    private WonderPublishApplication application;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Static, so the dialogs and tasks all reach the same indicator; it is shown when a valid link
     * is submitted and hidden first thing in each task's onPostExecute, whatever the outcome.
     */
    private static AVLoadingIndicatorView bookLoadingIndicator;

    /**
     * Used as the resource name for a web link when no page title can be found.
     */
    private String chapterName;

    /**
     * When true, cancelling an add dialog leaves the pager where it is instead of jumping back to
     * page 0.
     */
    public static boolean showOnlyAllTab = false;
    /**
     * Sent as chapterId with every resource the tasks below add; being static, it holds one value
     * shared by all instances.
     */
    private static String mChapterId;
    /**
     * Marks that an add dialog was opened from the All tab; every cancel button clears it.
     */
    private boolean isFromAllTab = false;
    /**
     * Both menus are collapsed with g(true) right after a valid link is submitted, before the task
     * finishes.
     */
    private static FloatingActionMenu videoFloatingActionMenu, webFloatingActionMenu;

    /**
     * Each flag is set to true only after the server answers with a resId, just before
     * getUserAddedResources(true) is called.
     */
    private static boolean refreshVideo, refreshWebLink;
    private CustomViewPager mSectionsViewPager;

    /**
     * Last server response from an add-resource request; it is written on the tasks' background
     * threads and then copied into their results.
     */
    JSONObject respJson;

    /**
     * Turns single taps on RecyclerView rows into onItemClick calls without taking over the touch
     * stream.
     */
    public static class ChapterListItemClickListener implements RecyclerView.OnItemTouchListener {
        private final OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        ChapterListItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // The detector returns true only from onSingleTapUp, so scrolls, flings and long
            // presses never count as a click.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // All three checks must pass: a row lies under the finger, a listener exists, and the
            // detector saw a tap-up; the position passed on is whatever view.i0 returns for that
            // child.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.i0(childView));
            }
            // Returning false lets the RecyclerView keep handling the event, so scrolling still
            // works after a tap is reported.
            return false;
        }

        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
    }

    /**
     * Asks only for a video link; the title field is hidden because RetrieveVideoTitleTask looks
     * the title up.
     */
    public class AddVideoDialog {
        EditText videoTitleEditText;

        public void showDialog(Activity activity){
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.add_video_dialog);

            videoUrlEditText = dialog.findViewById(R.id.videourledittext);
            videoTitleEditText = dialog.findViewById(R.id.videotitleedittext);
            videoTitleEditText.setVisibility(View.GONE);
            addVideoBtn = dialog.findViewById(R.id.addvideobtn);
            cancelVideoBtn = dialog.findViewById(R.id.cancelvideobtn);

            addVideoBtn.setOnClickListener(view -> {
                // Empty input and text failing Patterns.WEB_URL both keep the dialog open with a
                // field error, so the task never receives empty input from here.
                if(videoUrlEditText.getText().toString().isEmpty()){
                    videoUrlEditText.setError("Cannot be empty");
                }else{
                    videoUrl = videoUrlEditText.getText().toString();
                    if(Patterns.WEB_URL.matcher(videoUrl).matches()){
                        Uri.parse(videoUrl);
                        bookLoadingIndicator.smoothToShow();
                        // The task starts before the dialog is dismissed; the indicator stays
                        // visible until the task's onPostExecute.
                        new RetrieveVideoTitleTask().execute(videoUrl);

                        dialog.dismiss();
                        videoFloatingActionMenu.g(true);
                    }else{
                        videoUrlEditText.setError("Enter valid link");
                    }
                }
            });

            cancelVideoBtn.setOnClickListener(view -> {
                dialog.dismiss();
                // Returns to the first page only when the dialog came from the All tab and the
                // screen is not in All-tab-only mode; isFromAllTab is reset on every cancel either
                // way.
                if(isFromAllTab && !showOnlyAllTab){
                    mSectionsViewPager.setCurrentItem(0, false);
                }
                isFromAllTab = false;
            });

            dialog.show();
        }

        String videoUrl, videoTitle;
        EditText videoUrlEditText;
        TextView addVideoBtn,cancelVideoBtn;
    }

    /**
     * Web-link version of the video dialog, with the same validation and cancel rules;
     * RetrieveWebLinkTitleTask finds the page title.
     */
    public class AddWebRefDialog {
        EditText webLinkTitleEditText;

        public void showDialog(Activity activity){
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.add_weblink_dialog);

            webLinkUrlEditText = dialog.findViewById(R.id.webrefurledittext);
            webLinkTitleEditText = dialog.findViewById(R.id.webreftitleedittext);
            webLinkTitleEditText.setVisibility(View.GONE);
            addWebLinkBtn = dialog.findViewById(R.id.addwebrefbtn);
            cancelWebLinkBtn = dialog.findViewById(R.id.cancelvideobtn);

            addWebLinkBtn.setOnClickListener(view -> {
                if(webLinkUrlEditText.getText().toString().isEmpty()){
                    webLinkUrlEditText.setError("Cannot be empty");
                }else{
                    webLinkUrl = webLinkUrlEditText.getText().toString();
                    if(Patterns.WEB_URL.matcher(webLinkUrl).matches()){
                        bookLoadingIndicator.smoothToShow();
                        new RetrieveWebLinkTitleTask().execute(webLinkUrl);

                        dialog.dismiss();
                        webFloatingActionMenu.g(true);
                    }else{
                        webLinkUrlEditText.setError("Enter valid link");
                    }
                }
            });

            cancelWebLinkBtn.setOnClickListener(view -> {
                dialog.dismiss();
                if(isFromAllTab && !showOnlyAllTab){
                    mSectionsViewPager.setCurrentItem(0, false);
                }
                isFromAllTab = false;
            });

            dialog.show();
        }


        String webLinkUrl;
        EditText webLinkUrlEditText;
        TextView addWebLinkBtn,cancelWebLinkBtn;
    }

    /**
     * Extracts a YouTube video id, fetches its title and registers it as a "Reference Videos"
     * resource. It returns null for an invalid link or any failure, an empty object when the
     * server gives no response, and otherwise the server's JSON.
     */
    private class RetrieveVideoTitleTask extends AsyncTask<String, Void, JSONObject> {

        private Exception exception;

        protected JSONObject doInBackground(String... strings) {
            // Starts as an empty object rather than null, so a null server response reaches
            // onPostExecute as the showError case and not as an invalid link.
            JSONObject jsonResponse = new JSONObject();
            try {
                String magnetLink = strings[0];
                Log.d("BookContentActivity", "video link: " + magnetLink);
                URL url = null;

                // The YouTube oEmbed request URL is only built here; it is read inside the
                // resourceName put below, and only when an id was found.
                url = new URL("https://www.youtube.com/oembed?url="+strings[0]+"&format=json");
                String videoId = "";

                // The lookbehind matches the text right after a marker such as "watch?v=",
                // "embed/", "youtu.be/" or "/v/" and takes everything up to the first '#', '&',
                // '?' or newline. For example, "...watch?v=abc123&t=10" yields "abc123" and
                // "youtu.be/xyz?si=q" yields "xyz".
                String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

                Pattern compiledPattern = Pattern.compile(pattern);
                Matcher matcher = compiledPattern.matcher(magnetLink);

                // Only the first match is used; with no match videoId stays empty.
                if (matcher.find()) {
                    videoId = matcher.group();
                    Log.d("BookContentActivity", "video link: " + magnetLink);
                }

                // Without an id the task returns null before any network call, and onPostExecute
                // reports an invalid URL.
                if(videoId != null && !videoId.isEmpty()) {

                    HashMap<String, String> hashMap = new HashMap<>();
                    // The extracted id, not the full link, is sent as the link.
                    hashMap.put("link", videoId);
                    hashMap.put("resourceType", "Reference Videos");
                    hashMap.put("chapterId", mChapterId);
                    // Reads the oEmbed JSON and takes its "title"; a network error or a response
                    // without "title" throws, and the catch turns that into null.
                    hashMap.put("resourceName", new JSONObject(IOUtils.toString(url, StandardCharsets.UTF_8)).getString("title"));
                    hashMap.put("from", "app");
                    hashMap.put("siteId", WonderPublishApp.siteId);
                    WpHttpClient wpHttpClient = new WpHttpClient(ApiEndpoints.ADD_RESOURCE_URL, hashMap, "POST");
                    wpHttpClient.run();

                    respJson = wpHttpClient.getResponse();
                    Log.e("BookContentActivity", "respJson: " + respJson);
                    if(respJson != null){
                        jsonResponse = respJson;
                    }
                }else{
                    return null;
                }

            } catch (Exception e) {
                // Every exception, whether network or JSON, becomes a null result and therefore
                // the invalid-URL message.
                this.exception = e;

                return null;
            }
            return jsonResponse;
        }

        /**
         * Null shows the invalid-URL snack bar with an OK dismiss action, an empty object calls
         * showError(-1), and an object with resId logs an analytics event, shows the success snack
         * bar and reloads resources. A non-empty object without resId only hides the indicator.
         */
        protected void onPostExecute(JSONObject jsonObject) {
            Log.d("BookContentActivity", "video add resp: " + jsonObject);
            bookLoadingIndicator.smoothToHide();
            if(jsonObject == null){
                customSnackBar.showWithAction( getString(R.string.invalid_url), "OK", -2, () -> {
                    customSnackBar.dismiss();
                });
            }else if(jsonObject.length() < 1){
                customSnackBar.showError(-1);
            }else{
                if(jsonObject.has("resId")){
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"ResId: "+ jsonObject.getString("resId"));
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"add_video_link");
                        mFirebaseAnalytics.logEvent("Add_Video_Link_Clicked",bundle);
                        customSnackBar.showWithAction( getString(R.string.resource_added_to_chapter), "OK", -2, () -> {
                            customSnackBar.dismiss();
                        });

                        Log.d("BookContentActivity", "resId: " + jsonObject.getString("resId"));
                        // Set before getUserAddedResources(true) runs, so the flag is already true
                        // during that reload.
                        refreshVideo = true;
                        getUserAddedResources(true);
                    } catch (JSONException e) {
                        Log.e("BookContentActivity","JSONException", e);
                    }
                }
            }
        }
    }

    /**
     * Fetches the linked page, picks a title and registers the link as a "Reference Web Links"
     * resource.
     */
    private class RetrieveWebLinkTitleTask extends AsyncTask<String, Void, JSONObject> {

        private Exception exception;

        protected JSONObject doInBackground(String... strings) {
            // Starts as null, unlike the video task, so a missing server response gives the same
            // invalid-URL message as a bad link.
            JSONObject jsonResponse = null;
            try {
                String magnetLink = strings[0];
                Log.d("BookContentActivity", "web ref link: " + magnetLink);
                String title = "";
                // Google search links are never fetched or posted; the task then returns null and
                // the invalid-URL message appears.
                if(magnetLink != null && !magnetLink.contains("www.google.com/search?")) {
                    Document doc = Jsoup.connect(magnetLink).get();
                    Elements metaOgTitle = doc.F0("meta[property=og:title]");
                    // The og:title meta tag is preferred; without it, doc.T0() supplies the title.
                    if (metaOgTitle != null && metaOgTitle.size() > 0) {
                        title = metaOgTitle.attr("content");
                        Log.d("BookContentActivity", "web ref link title: " + title);
                    } else {
                        title = doc.T0();
                        Log.d("BookContentActivity", "web ref link title: " + title);
                    }

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("link", magnetLink);
                    hashMap.put("resourceType", "Reference Web Links");
                    hashMap.put("chapterId", mChapterId);
                    // Titles longer than 50 characters are cut to their first 50; for example, a
                    // 72-character title is sent as characters 0 to 49, and a 50-character one is
                    // sent unchanged.
                    if(title != null && !title.equalsIgnoreCase("") && title.length() > 50){
                        title = title.substring(0, 50);
                    }
                    // An empty title falls back to chapterName, so resourceName is always sent.
                    if(title != null && !title.equalsIgnoreCase("")) {
                        hashMap.put("resourceName", title);
                    }else{
                        hashMap.put("resourceName", chapterName);
                    }
                    hashMap.put("from", "app");
                    hashMap.put("siteId", WonderPublishApp.siteId);
                    WpHttpClient wpHttpClient = new WpHttpClient(ApiEndpoints.ADD_RESOURCE_URL, hashMap, "POST");
                    wpHttpClient.run();
                    respJson = wpHttpClient.getResponse();
                    Log.e("BookContentActivity", "respJson: " + respJson);
                    if (respJson != null) {
                        jsonResponse = respJson;
                    }
                }

            } catch (Exception e) {
                this.exception = e;

                return null;
            }
            return jsonResponse;
        }

        /**
         * Same three outcomes as the video task, but success logs "Add_Solution_Clicked", shows
         * solution_added_to_chapter and sets refreshWebLink.
         */
        protected void onPostExecute(JSONObject jsonObject) {
            Log.d("BookContentActivity", "web link add resp: " + jsonObject);
            bookLoadingIndicator.smoothToHide();
            if (jsonObject == null) {
                customSnackBar.showWithAction(getString(R.string.invalid_url), "OK", -2, () -> {
                    customSnackBar.dismiss();
                });
            } else if (jsonObject.length() < 1) {
                customSnackBar.showError(-1);
            } else {
                if (jsonObject.has("resId")) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ResId: " + jsonObject.getString("resId"));
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "add_solution");
                        mFirebaseAnalytics.logEvent("Add_Solution_Clicked", bundle);
                        customSnackBar.showWithAction(getString(R.string.solution_added_to_chapter), "OK", -2, () -> {
                            customSnackBar.dismiss();
                        });

                        Log.d("BookContentActivity", "resId: " + jsonObject.getString("resId"));
                        refreshWebLink = true;
                        getUserAddedResources(true);
                    } catch (JSONException e) {
                        Log.e("BookContentActivity", "JSONException", e);
                    }
                }
            }
        }
    }

    /**
     * Sends a request with the given Google account credential; any failure goes through
     * cancel(true) to onCancelled.
     */
    private class MakeRequestTask extends AsyncTask<Void, Void, List<String>> {
        private c.e.b.b.a.a mService = null;
        private Exception mLastError = null;

        MakeRequestTask(GoogleAccountCredential credential) {
            HttpTransport transport = c.e.b.a.a.a.b.a.a();
            com.google.api.client.json.i.a jsonFactory = com.google.api.client.json.i.a.j();
            mService = new c.e.b.b.a.a.a_2(transport, jsonFactory, credential)
                    .i("Example Reader")
                    .h();
        }

        /**
         * Background task to call YouTube Data API.
         * @param params no parameters needed for this task.
         */
        @Override
        protected List<String> doInBackground(Void... params) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                // The error is stored before cancel(true), because onCancelled, which then runs
                // instead of onPostExecute, decides what to show from mLastError.
                mLastError = e;
                cancel(true);
                return null;
            }
        }

        /**
         * Fetch information about a YouTube channel.
         * @return List of Strings containing information about the channel.
         * @throws IOException
         */
        private List<String> getDataFromApi() throws IOException {
            List<String> channelInfo = new ArrayList<String>();
            c.e.b.b.a.c.b_2 result = mService.k().a("snippet,contentDetails,statistics")
                    .w("SAMPLE CHANNEL")
                    .i();
            List<c.e.b.b.a.c.a> channels = result.m();
            // When no list comes back, the empty channelInfo is returned and onPostExecute shows
            // the no-results toast.
            if (channels != null) {
                c.e.b.b.a.c.a channel = channels.get(0);
                new StringBuilder().append("This channel's ID is ").append(channel.m()).append(". Its title is '");
                channel.n();
                // Reading the channel title always fails here.
                throw null;
            }
            return channelInfo;
        }


        @Override
        protected void onPreExecute() { }

        @Override
        protected void onPostExecute(List<String> output) {
            // A null or empty list shows a "No results returned" toast through the application
            // context.
            if (output == null || output.size() == 0) {
                Toast.makeText(application,"No results returned", Toast.LENGTH_SHORT).show();
            } else {
                output.add(0, "Data retrieved using the YouTube Data API:");
            }
        }

        @Override
        protected void onCancelled() {
            if (mLastError != null) {
                // A Google Play services problem opens the availability dialog for its connection
                // status code.
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    // A recoverable auth error launches the intent it carries; the result returns
                    // to this activity under request code 1001.
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            1001);
                } else {
                    Log.e("BookContentActivity","The following error occurred: " + mLastError.getMessage(), mLastError);
                }
            } else {
                // A null mLastError means the task was cancelled without a recorded failure, so
                // only the request_cancelled toast is shown.
                Toast.makeText(application,R.string.request_cancelled, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
