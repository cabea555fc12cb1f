/*
 * Shows a list of standalone video resources from the store API and lets the user play each one as
 * a video in a separate activity or as audio through a foreground service. onCreate binds views
 * and sets up the toolbar. init then loads the helper, builds the recycler and calls getVideos. A
 * successful response's "allVideos" text becomes a JSONArray, then models on a background task,
 * and displayVideosList copies them into resourcesList. The adapter receives resourcesList once in
 * initRecycler and is only notified after that, so later updates change that same list in place.
 * The playing track is stored in the database helper and mirrored on the adapter, and an
 * AUDIO_ERROR broadcast stops audio.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.IndependentResModel;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.IndependentResHelper;
import com.mellevo.wonderpublish.views.adapters.IndependentVideoAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSVideosActivity extends BaseActivity {

    private final String TAG = WSVideosActivity.class.getSimpleName();

    @BindView(R.id.pageTitle)
    WSTextView pageTitle;

    @BindView(R.id.btnBack)
    ImageView btnBack;

    private RecyclerView recyclerView;
    private IndependentVideoAdapter videosAdapterWA;
    private RelativeLayout resourceUpdateView;
    private AVLoadingIndicatorView resourceLoader;
    private TextView comingSoonTxt;

    private IndependentResHelper indHelper;

    /**
     * The list is replaced in init before initRecycler hands it to the adapter. After that it is
     * only cleared and refilled, never reassigned.
     */
    private List<IndependentResModel> resourcesList = new ArrayList<>();
    private AudioPlayerBroadcastReceiver audioBroadcastReceiver;

    /**
     * Id of the refresh action added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private static final int REFRESH_ITEM_ID = 101;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ws_videos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before setUpToolBar, which uses pageTitle and btnBack. Unbound, those
        // calls would throw inside its catch, and the toolbar setup would be skipped.
        ButterKnife.bind(this);
        setUpToolBar();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated menu creation from stacking duplicate refresh items.
        menu.clear();
        menu.add(Menu.NONE, REFRESH_ITEM_ID, Menu.NONE, "").setIcon(R.drawable.ic_web_resource_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case REFRESH_ITEM_ID:
                // Reloads the helper, then starts a new request. The snackbar appears at once,
                // before the request completes.
                indHelper.load();
                getVideos();
                customSnackBar.show("Refreshing videos...", Snackbar.LENGTH_SHORT);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        recyclerView = findViewById(R.id.videoRecyclerViewWA);
        comingSoonTxt = findViewById(R.id.comingSoonTxt);
        resourceLoader = findViewById(R.id.resourceLoader);
        resourcesList = new ArrayList<>();

        // The helper must be loaded before initRecycler, which reads its user id and JSON for the
        // adapter.
        indHelper = new IndependentResHelper(this, "dataUpdated_IndependentRes_indvideos");
        indHelper.load();

        initRecycler();
        getVideos();
    }


    /**
     * Failures show the error, and a 401 also opens the session-timeout dialog. The placeholder
     * appears only if nothing is listed yet, so a failed refresh keeps earlier items on screen.
     * Any exception thrown while starting the request is printed and otherwise ignored.
     */
    private void getVideos() {
        try {
            WonderStoreApi wonderStoreApi = new WonderStoreApi();
            wonderStoreApi.getLatestVideos(new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int responseCode) {
                    customSnackBar.showError(responseCode);
                    if (responseCode == 401){
                        showSessionTimeOutDialog(()-> customSnackBar.show("Logging out. Please wait...", Snackbar.LENGTH_INDEFINITE));
                    }
                    if (resourcesList.isEmpty()) comingSoonTxt.setVisibility(View.VISIBLE);
                    else comingSoonTxt.setVisibility(View.GONE);
                    resourceLoader.smoothToHide();
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int responseCode) {
                    String videos = response.optString("allVideos");
                    JSONArray array = null;
                    try {
                        // Text that does not parse as a JSON array lands in the catch. There the
                        // placeholder is shown only when the list is still empty.
                        array = new JSONArray(videos);
                        prepareVideos(array);
                    } catch (JSONException jsonException) {
                        Log.e(TAG, "onWSResultSuccess: ", jsonException);
                        if (resourcesList.isEmpty()) comingSoonTxt.setVisibility(View.VISIBLE);
                    }
                    // The loader is hidden for every success code except 1, in which case it stays
                    // visible.
                    if (responseCode != 1){
                        resourceLoader.smoothToHide();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void displayVideosList(List<IndependentResModel> videosList) {

        // In this branch resourcesList is left untouched, so old items stay in the adapter's list
        // while the recycler is hidden.
        if (videosList == null || videosList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            comingSoonTxt.setVisibility(View.VISIBLE);
        } else {
            if (resourcesList == null) resourcesList = new ArrayList<>();
            resourcesList.clear();
            resourcesList.addAll(videosList);
            recyclerView.setVisibility(View.VISIBLE);
            comingSoonTxt.setVisibility(View.GONE);
            videosAdapterWA.notifyDataSetChanged();
        }
    }


    private void initRecycler() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        // The adapter gets a snapshot of the helper's user id and JSON. Clicks push fresh values
        // through adapter.refresh.
        videosAdapterWA = new IndependentVideoAdapter(this, resourcesList, indHelper.getUserId(), indHelper.toJson());
        videosAdapterWA.setClickListener(new VideoItemClickListener() {
            @Override
            public void onVideoClicked(int position, IndependentResModel resModel) {
                // The helper is refreshed only when online, but startVideo runs either way.
                if (isNetworkAvailable()) indHelper.refresh(resModel);
                startVideo(resModel);
                if (videosAdapterWA != null) {
                    videosAdapterWA.refresh(position, indHelper.getUserId(), indHelper.toJson());
                } else {
                    customSnackBar.showWithAction(getString(R.string.internet_connection_offline_text), "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
                }
            }

            @Override
            public void onAudioClicked(int position, IndependentResModel resModel) {
                // Audio starts only when online, because it needs a Firebase short link before the
                // service is started.
                if (isNetworkAvailable()) {
                    startAudio(resModel);
                } else {
                    customSnackBar.showWithAction(getString(R.string.internet_connection_offline_text), "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
                }
            }

            @Override
            public void onAudioStop() {
                stopAudio();
            }
        });
        recyclerView.setAdapter(videosAdapterWA);
    }
    private void prepareVideos(JSONArray array){
        // Each call starts a new task, so parsing stays off the main thread and results arrive in
        // onPostExecute.
        new PrepareVideosList(array).execute();
    }

    private void setUpToolBar() {
        try {
            pageTitle.setText("Audio Player");
            // The status and navigation bar color setters need API 21 or higher.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));

            }
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startAudio(IndependentResModel resModel) {
        // The resource deep-link string is appended to the base URL, followed by a query template
        // whose placeholders are filled in order by the ten arguments.
        String deepLink = String.format(ApiEndpoints.wsLibraryBaseUrl + getResources().getString(R.string.resource_deep_link)
                        + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s",
                resModel.getBookId(), resModel.getResId(), resModel.getResLink(),
                "AUDIOLINK", false, 0, "indVideos",Uri.encode(resModel.getResName()), resModel.getResId());
        customSnackBar.show("Preparing Audio Channel", Snackbar.LENGTH_SHORT);
        // remembers which track is marked as playing
        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack(resModel.getResLink());
        // The helper and adapter mark the track as playing before the link exists, so the list
        // updates immediately. On link failure, stopAudio runs.
        indHelper.refresh(resModel);
        if(videosAdapterWA!=null){
            videosAdapterWA.refresh(indHelper.getUserId(), indHelper.toJson());
            videosAdapterWA.setPlayingTrack(resModel.getResLink());
        }

        // Building the short link is asynchronous. The service is started only inside the
        // completion listener, and only on success, with the short link passed as "shareAudio".
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(deepLink))
                .setDomainUriPrefix("https://share.example")
                .setAndroidParameters(new DynamicLink
                        .AndroidParameters
                        .Builder("com.mellevo.wonderpublish")
                        .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(task -> {
                    if(task.isSuccessful()){
                        Intent intent = new Intent(this, AudioPlayerService.class);
                        intent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + resModel.getResLink());
                        intent.putExtra("shopView", false);
                        intent.putExtra("intent", "videos");
                        intent.putExtra("resLink", resModel.getResLink());
                        intent.putExtra("audioTitle", resModel.getResName());
                        intent.putExtra("audioOnly", true);
                        intent.setAction("Start_Service");
                        intent.putExtra("shareAudio", task.getResult().getShortLink().toString());
                        // ExoPlayer's Util uses startForegroundService on API 26 and above, and
                        // startService below that.
                        Util.startForegroundService(this, intent);
                    }else {
                        customSnackBar.show("Error while preparing Audio", Snackbar.LENGTH_SHORT);
                        stopAudio();
                    }
                });

    }


    /**
     * Any running audio is stopped first so it does not play alongside the video. The resLink is
     * used as the YouTube video id in the watch URL.
     */
    private void startVideo(IndependentResModel resModel) {
        stopAudio();

        Intent intent = new Intent(this, CustomMediaPlayer.class);
        intent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + resModel.getResLink());
        intent.putExtra("shopView", false);
        intent.putExtra("intent", "videos");
        intent.putExtra("resLink", resModel.getResLink());
        intent.putExtra("allowComments", false);
        intent.putExtra("displayComments", false);
        intent.putExtra("videoResName", resModel.getResName());
        intent.putExtra("videoResId", resModel.getResId());

        startActivity(intent);

    }

    /**
     * Acts only while the service's static isPlayerActive flag is set. It sends Stop_Service, then
     * resets the stored playing link and the adapter's marked track. Called from the adapter's
     * onAudioStop, from the error receiver and before a video starts.
     */
    public void stopAudio() {
        if (AudioPlayerService.isPlayerActive) {
            Intent intent = new Intent(this, AudioPlayerService.class);
            intent.setAction("Stop_Service");
            Util.startForegroundService(this, intent);
            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
            if (videosAdapterWA != null) videosAdapterWA.setPlayingTrack("");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The slide transition applies to the finish triggered by back.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is paired with registration in onResume. Nothing unregisters on pause, so the
        // receiver keeps listening while the activity is in the background until the next resume
        // or destroy.
        if (audioBroadcastReceiver != null) this.unregisterReceiver(audioBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // drop the receiver of an earlier resume so only one stays registered
        if (audioBroadcastReceiver != null) this.unregisterReceiver(audioBroadcastReceiver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AUDIO_ERROR");
        audioBroadcastReceiver = new AudioPlayerBroadcastReceiver();
        registerReceiver(audioBroadcastReceiver, intentFilter);
    }

    /**
     * Item callbacks the adapter fires. The only implementation is the inline one in initRecycler.
     */
    public interface VideoItemClickListener {
        void onVideoClicked(int position, IndependentResModel resModel);

        void onAudioClicked(int position, IndependentResModel resModel);

        void onAudioStop();
    }

    private class AudioPlayerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // Reacts only to AUDIO_ERROR, and only once the adapter exists.
                if (intent.getAction().equalsIgnoreCase("AUDIO_ERROR") && videosAdapterWA != null) {
                    stopAudio();
                    customSnackBar.showWithAction("Audio Channel Is Not Available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
                }
            }
        }
    }

    private class PrepareVideosList extends AsyncTask<Void, Void, Void> {
        private JSONArray array;
        /**
         * A fresh list for each task. displayVideosList copies it into resourcesList, so this list
         * itself never reaches the adapter.
         */
        private final List<IndependentResModel> resModelList = new ArrayList<>();
        private PrepareVideosList(JSONArray array) {
            this.array = array;
        }

        /**
         * With this constructor the array stays null. doInBackground then adds nothing, and
         * onPostExecute clears the shown list.
         */
        private PrepareVideosList() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (array!=null && array.length()>0){
                for (int i = 0; i < array.length(); i++){
                    JSONObject jsonObject;
                    try {
                        jsonObject = array.getJSONObject(i);
                        // getString throws on any missing key, so that entry is logged and skipped
                        // while the others are kept. For example, if the second of three entries
                        // lacks "language", two models result.
                        IndependentResModel model = new IndependentResModel(jsonObject.getString("id"), jsonObject.getString("title"), jsonObject.getString("videoId"), "", "indNotes");
                        model.setLanguage(jsonObject.getString("language"));
                        model.setVideoType(jsonObject.getString("videoType"));
                        resModelList.add(model);
                    } catch (JSONException e) {
                        Log.e(TAG, "doInBackground: Error while parsing json", e);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread. An empty result clears resourcesList so stale items
            // disappear and the placeholder shows.
            if (resModelList.size()>0){
                displayVideosList(resModelList);
                comingSoonTxt.setVisibility(View.GONE);

            }else {
                resourcesList.clear();
                if (videosAdapterWA!=null) videosAdapterWA.notifyDataSetChanged();
                comingSoonTxt.setVisibility(View.VISIBLE);
            }
        }
    }
}
