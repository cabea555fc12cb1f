/*
 * Shows the user's live classes, split into live, upcoming and completed sections, and starts
 * playback when one is picked. getLiveVideos first shows the JSON list cached in shared prefs,
 * then fetches the user profile. The profile's video array goes to prepareLiveClasses, which keeps
 * only videos whose bookId is among the user's book ids, compares their times with the server
 * clock and builds a sectioned RecyclerView adapter. The public onVideoClicked and onAudioClicked
 * methods look a video up by resId in userLiveVideoObjects, so they depend on prepareLiveClasses
 * having filled that list first. They then open an in-app player, an external viewer or the audio
 * service, or say when the class will start.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.OpenUtils;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.util.ServerTimeHelper;
import com.android.wslibrary.processing.NetworkChecker;
import com.android.wslibrary.processing.WSResponseParser;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.adapters.LiveVideoListAdapter;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.base.AbstractPartial;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists live classes. It keeps the last fetched list and the filtered result so that
 * later taps can be resolved by resId.
 */
public class LiveVideosActivity extends BaseActivity {

    private static final String TAG = "LiveVideosActivity";
    private RecyclerView liveVideosRecyclerView;
    /**
     * Set by init to a new vertical LinearLayoutManager for the current list.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    private AVLoadingIndicatorView liveVideosLoader;
    private ImageView btnBack;
    private WSTextView pageTitle = null;
    private Button refreshBtn;
    private TextView liveClassesRefreshBtn;
    private RelativeLayout noLiveClassesLayout;
    /**
     * Rebuilt from scratch on every prepareLiveClasses call and swapped into the RecyclerView, so
     * older sections are dropped rather than merged.
     */
    private SectionedRecyclerViewAdapter adapter;
    /* new WS header having refresh option */
    private RelativeLayout newWsHeader;
    /**
     * Loaded in setUpToolBar and played once on the refresh layout when the new header is shown.
     */
    private Animation slideOut;
    private FrameLayout newRefreshLytWS;
    /**
     * Read from the SHOW_NEW_HEADER intent extra. It picks the header style, is forwarded to the
     * video player intents and decides which back transition onBackPressed plays.
     */
    private boolean showNewHeader = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_live_videos;
    }

    /**
     * Turns taps on RecyclerView rows into item clicks. Each event passes through a
     * GestureDetector, and the listener fires only when the detector reports a single tap over a
     * child view. It never consumes events, so the rows and the list still scroll and handle
     * touches as usual.
     */
    private static class VideoItemClickListener implements RecyclerView.OnItemTouchListener {

        GestureDetector mGestureDetector;
        private final OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        VideoItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Only onSingleTapUp returns true, so the detector answers true just for the up event
            // that completes a simple tap. Scrolls, flings and long presses never trigger a click.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // A touch outside every child, or a missing listener, is ignored. The detector is fed
            // only when those checks pass, because && short-circuits.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false keeps interception off, so the touch still reaches the row views and
            // scrolling is not blocked.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {    }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {    }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view lookup, header setup and the first data load happen in init, after the base
        // class has set the layout from getLayoutResource.
        init();
    }

    /**
     * Filtered list of videos that belong to the user's books. It stays null until
     * prepareLiveClasses first finds at least one match. startLiveClass and onAudioClicked search
     * it by resId.
     */
    List<JSONObject> userLiveVideoObjects;
    /**
     * Loads live classes in two stages. Any cached list is drawn at once, then the profile request
     * refreshes it. Every branch either ends in prepareLiveClasses, which hides the loader itself,
     * or shows the empty-state layout.
     */
    private void getLiveVideos(){

        // The cache holds the raw JSON array string written by prepareLiveClasses. An empty string
        // marks "no cache", so each check tests both null and empty.
        if(Mellevo.getInstance().getWonderPrefs().getLiveVideos()!= null && !Mellevo.getInstance().getWonderPrefs().getLiveVideos().isEmpty()) {
            try {
                customSnackBar.show("Updating Live Classes.", Snackbar.LENGTH_LONG);
                JSONArray cacheArray = new JSONArray(Mellevo.getInstance().getWonderPrefs().getLiveVideos());
                prepareLiveClasses(cacheArray);
            } catch (JSONException e) {
                // Clearing a cache that cannot be parsed stops every later load from failing on
                // the same bad JSON.
                Mellevo.getInstance().getWonderPrefs().setLiveVideos("");
                customSnackBar.show("Updating Live Classes.", Snackbar.LENGTH_LONG);
                liveVideosRecyclerView.setVisibility(View.GONE);
                noLiveClassesLayout.setVisibility(View.VISIBLE);
            }
        }else {
            // With no cache, both the list and the empty-state layout are hidden. Only the loader
            // and snackbar show until the network answer arrives.
            customSnackBar.show("Updating Live Classes.", Snackbar.LENGTH_LONG);
            liveVideosRecyclerView.setVisibility(View.GONE);
            noLiveClassesLayout.setVisibility(View.GONE);
        }

        LibraryRepository libraryRepository = new LibraryRepository();
        // Both callbacks lead to the same outcome: either prepareLiveClasses runs on some array,
        // or the empty-state layout is shown with the loader hidden.
        libraryRepository.fetchLiveVideos(new com.android.wslibrary.callbacks.ResultListener() {
            @Override
            public void onWSResultFailed(String message, int errorCode) {
                // On a failed request the cached list is shown again, so a user who is offline or
                // hits a server error still sees the last known classes.
                if(Mellevo.getInstance().getWonderPrefs().getLiveVideos()!= null && !Mellevo.getInstance().getWonderPrefs().getLiveVideos().isEmpty()) {
                    try {
                        JSONArray cacheArray = new JSONArray(Mellevo.getInstance().getWonderPrefs().getLiveVideos());
                        prepareLiveClasses(cacheArray);
                    } catch (JSONException e) {
                        Mellevo.getInstance().getWonderPrefs().setLiveVideos("");
                        liveVideosRecyclerView.setVisibility(View.GONE);
                        noLiveClassesLayout.setVisibility(View.VISIBLE);
                        liveVideosLoader.smoothToHide();
                    }
                }else {
                    liveVideosRecyclerView.setVisibility(View.GONE);
                    noLiveClassesLayout.setVisibility(View.VISIBLE);
                    liveVideosLoader.smoothToHide();
                }
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int successType) {
                if (response != null) {
                    try {
                        // videos arrives as a JSON array string. If the key is missing, optString
                        // gives an empty string, and JSONArray then throws JSONException, which
                        // leads to the empty-state branch below.
                        JSONArray liveVideoList = new JSONArray(response.optString("videos"));
                        String bookIds = response.optString("bookIds");
                        // The book ids must be saved before prepareLiveClasses runs, because it
                        // reads them back through getUserBookIds to filter the videos.
                        Mellevo.getInstance().getWonderPrefs().setUserBookIds(bookIds);
                        prepareLiveClasses(liveVideoList);
                    } catch (JSONException e) {
                        Log.e(TAG, "exception while getting videos array");
                        liveVideosLoader.smoothToHide();
                        liveVideosRecyclerView.setVisibility(View.GONE);
                        noLiveClassesLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null response is handled like a failure: the cached list is used if it
                    // parses, otherwise the empty state is shown.
                    if(Mellevo.getInstance().getWonderPrefs().getLiveVideos()!= null && !Mellevo.getInstance().getWonderPrefs().getLiveVideos().isEmpty()) {
                        try {
                            JSONArray cacheArray = new JSONArray(Mellevo.getInstance().getWonderPrefs().getLiveVideos());
                            prepareLiveClasses(cacheArray);
                        } catch (JSONException e) {
                            Mellevo.getInstance().getWonderPrefs().setLiveVideos("");
                            liveVideosLoader.smoothToHide();
                            liveVideosRecyclerView.setVisibility(View.GONE);
                            noLiveClassesLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        liveVideosLoader.smoothToHide();
                        liveVideosRecyclerView.setVisibility(View.GONE);
                        noLiveClassesLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Sets up the screen in order: server time, action bar, list views, header style, refresh
     * handler, then the first load. The refresh handler must be attached before getLiveVideos can
     * leave the empty-state layout showing.
     */
    private void init() {
        // Refreshes the server clock early so that the first classification in prepareLiveClasses
        // compares against fresh time.
        ServerTimeHelper.getInstance().refreshAndLogTime();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is installed only if no action bar exists yet. If one still cannot be
        // obtained, init returns here, and no views are bound and nothing is loaded.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() == null) {
                return;
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }
        // Defaults to the old toolbar when the extra is absent.
        showNewHeader = getIntent().getBooleanExtra("SHOW_NEW_HEADER", false);
        liveVideosLoader = findViewById(R.id.videoLoader);
        liveVideosRecyclerView = findViewById(R.id.liveVideosRecyclerView);
        liveVideosRecyclerView.invalidateItemDecorations();
        mLayoutManager = new LinearLayoutManager(this);
        liveVideosRecyclerView.setLayoutManager(mLayoutManager);
        liveVideosRecyclerView.setVisibility(View.VISIBLE);
        noLiveClassesLayout = findViewById(R.id.noliveclasseslayout);
        noLiveClassesLayout.setVisibility(View.GONE);
        liveClassesRefreshBtn = findViewById(R.id.liveClassesRefreshText);
        newWsHeader = findViewById(R.id.ws_new_header);
        // Exactly one header is visible. The new header also recolours the system bars and adds
        // its own refresh button through setUpToolBar.
        if (showNewHeader) {
            newWsHeader.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);
            setUpToolBar();
        } else {
            newWsHeader.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        }
        // The refresh text in the empty-state layout reruns the same load as the initial one, but
        // only when online. Offline it keeps the empty state and hides the loader.
        liveClassesRefreshBtn.setOnClickListener(v -> {
            NetworkChecker netcon = new NetworkChecker();
            if (netcon.isNetworkAvailable(LiveVideosActivity.this)) {
                liveVideosLoader.smoothToShow();
                customSnackBar.show("Updating Live Classes.", Snackbar.LENGTH_LONG);
                getLiveVideos();
            } else {
                customSnackBar.show("No internet connection.", Snackbar.LENGTH_SHORT);
                liveVideosLoader.smoothToHide();
                liveVideosRecyclerView.setVisibility(View.GONE);
                noLiveClassesLayout.setVisibility(View.VISIBLE);
            }
        });
        liveVideosRecyclerView.addOnItemTouchListener(new LiveVideosActivity.VideoItemClickListener(this, (view, position) -> {

        }));

        // With no connection, the cache is not read here. The empty-state layout is shown straight
        // away, so the refresh text is the way back.
        NetworkChecker netcon = new NetworkChecker();
        if (netcon.isNetworkAvailable(LiveVideosActivity.this)) {
            getLiveVideos();
        } else {
            customSnackBar.show("No internet connection.", Snackbar.LENGTH_SHORT);
            liveVideosLoader.smoothToHide();
            liveVideosRecyclerView.setVisibility(View.GONE);
            noLiveClassesLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filters videoArray down to the user's books, caches the full array, sorts the matches into
     * live, upcoming and completed by comparing with server time, and installs a new sectioned
     * adapter. It is the single place that sets userLiveVideoObjects and clears the cache when
     * nothing matches.
     */
    private void prepareLiveClasses(JSONArray videoArray) {
        List<JSONObject> liveVideoDis = new ArrayList<>();
        try {
            // Book ids come from shared prefs. The network path refreshes them before calling
            // here, while cache paths reuse whatever was stored last.
            List<String> bookIdlist = Mellevo.getInstance().getWonderPrefs().getUserBookIds();
            // An empty video array or an empty book-id list means nothing can match. The cache is
            // cleared and the empty-state layout is shown.
            if (videoArray.length() > 0 && bookIdlist.size() > 0) {
                for (int i = 0; i < videoArray.length(); i++) {
                    JSONObject getItem = videoArray.getJSONObject(i);
                    for (int j = 0; j < bookIdlist.size(); j++) {
                        // Only the stored id is trimmed, and the match ignores case. For example,
                        // stored ids "12 " and "34" keep a video with bookId "12" and drop one
                        // with "56".
                        if (bookIdlist.get(j).trim().equalsIgnoreCase(getItem.optString("bookId"))) {
                            if (!liveVideoDis.contains(getItem))
                                liveVideoDis.add(getItem);
                            // Leaving the inner loop after the first matching id means each video
                            // is considered once, whatever the number of book ids.
                            break;
                        }
                    }
                }

                if (liveVideoDis.size() > 0) {
                    userLiveVideoObjects = liveVideoDis;
                    // cache the fetched videos
                    Mellevo.getInstance().getWonderPrefs().setLiveVideos(videoArray.toString());

                    liveVideosRecyclerView.setVisibility(View.VISIBLE);
                    noLiveClassesLayout.setVisibility(View.GONE);
                    List<JSONObject> completedClasses = new ArrayList<>();
                    List<JSONObject> upcomingClasses = new ArrayList<>();
                    List<JSONObject> liveclasses = new ArrayList<>();

                    // Refreshed again just before classifying, since this method can run long
                    // after init, for example on a refresh tap.
                    ServerTimeHelper.getInstance().refreshAndLogTime();
                    for (int i = 0; i < liveVideoDis.size(); i++) {
                        // A start time that is empty or the literal string "null" sends the item
                        // straight to completed classes, through the else branch below.
                        if (liveVideoDis.get(i) != null && (!liveVideoDis.get(i).optString("startTime").isEmpty()) && !liveVideoDis.get(i).optString("startTime").equalsIgnoreCase("null")) {
                            // Stored times use '~' in place of ':', so a value shaped like
                            // HH~mm~ss becomes HH:mm:ss before stringToDate parses it.
                            String st = liveVideoDis.get(i).optString("startTime").replace("~", ":");
                            LocalDateTime startLdt = stringToDate(st);

                            if (liveVideoDis.get(i) != null && (!liveVideoDis.get(i).optString("endTime").isEmpty()) && !liveVideoDis.get(i).optString("endTime").equalsIgnoreCase("null")) {
                                String et = liveVideoDis.get(i).optString("endTime").replace("~", ":");
                                LocalDateTime endLdt = stringToDate(et);
                                // Live means strictly after start and strictly before end. For
                                // example, a start of 10:00, an end of 11:00 and a server time of
                                // 10:30 give live. The three tests are independent, so a time
                                // exactly equal to the start or the end matches none of them and
                                // the item joins no section.
                                if (startLdt.isBefore(ServerTimeHelper.getInstance().getServerTime()) && endLdt.isAfter(ServerTimeHelper.getInstance().getServerTime())) {
                                    // The live flag is written into the same JSONObject that
                                    // userLiveVideoObjects holds, so the change is visible
                                    // wherever that object is used later.
                                    liveVideoDis.get(i).put("live", true);
                                    liveclasses.add(liveVideoDis.get(i));
                                    // live class
                                }
                                if (startLdt.isAfter(ServerTimeHelper.getInstance().getServerTime())) {
                                    //upcoming class
                                    liveVideoDis.get(i).put("live", false);
                                    upcomingClasses.add(liveVideoDis.get(i));
                                }
                                if (endLdt.isBefore(ServerTimeHelper.getInstance().getServerTime())) {
                                    //completed class
                                    liveVideoDis.get(i).put("live", false);
                                    completedClasses.add(liveVideoDis.get(i));
                                }
                            } else {
                                if (startLdt.isAfter(ServerTimeHelper.getInstance().getServerTime())) {
                                    //upcoming class
                                    liveVideoDis.get(i).put("live", false);
                                    upcomingClasses.add(liveVideoDis.get(i));
                                } else {
                                    liveVideoDis.get(i).put("live", false);
                                    completedClasses.add(liveVideoDis.get(i));
                                }
                            }
                        }else {
                            // These items get no live key at all, unlike the other branches, which
                            // always write one.
                            completedClasses.add(liveVideoDis.get(i));
                        }
                    }

                    // Sections are added in a fixed order of live, upcoming and completed, and
                    // empty lists get no section, so the screen only ever shows headers that have
                    // rows.
                    adapter = new SectionedRecyclerViewAdapter();
                    if (!liveclasses.isEmpty()) {
                        // Sorts by start time, earliest first, parsing both times again for every
                        // comparison. An item whose start time is empty becomes "now" through
                        // stringToDate's fallback.
                        Collections.sort(liveclasses, (o1, o2) -> {
                            String s1 = o1.optString("startTime").replace("~", ":");
                            LocalDateTime f1 = stringToDate(s1);
                            String s2 = o2.optString("startTime").replace("~", ":");
                            LocalDateTime f2 = stringToDate(s2);
                            return (f1.compareTo(f2));
                        });
                        adapter.addSection(new LiveVideoListAdapter(this, "Live Classes", liveclasses, LiveVideosActivity.this));
                    }
                    if (!upcomingClasses.isEmpty()) {
                        Collections.sort(upcomingClasses, (o1, o2) -> {
                            String s1 = o1.optString("startTime").replace("~", ":");
                            LocalDateTime f1 = stringToDate(s1);
                            String s2 = o2.optString("startTime").replace("~", ":");
                            LocalDateTime f2 = stringToDate(s2);
                            return (f1.compareTo(f2));
                        });
                        adapter.addSection(new LiveVideoListAdapter(this, "Upcoming Classes", upcomingClasses, LiveVideosActivity.this));
                    }
                    if (!completedClasses.isEmpty()) {
                        // Completed classes also sort earliest first, so the oldest finished class
                        // is at the top of its section.
                        Collections.sort(completedClasses, (o1, o2) -> {
                            String s1 = o1.optString("startTime").replace("~", ":");
                            LocalDateTime f1 = stringToDate(s1);
                            String s2 = o2.optString("startTime").replace("~", ":");
                            LocalDateTime f2 = stringToDate(s2);
                            return (f1.compareTo(f2));
                        });
                        adapter.addSection(new LiveVideoListAdapter(this, "Completed Classes", completedClasses, LiveVideosActivity.this));
                    }
                    liveVideosRecyclerView.setAdapter(adapter);
                    // The loader hides only after the new adapter is attached, which avoids a
                    // blank flash between the old list and the new one.
                    liveVideosLoader.smoothToHide();

                } else { // liveVideoDis.size()
                    // None of the videos belongs to the user's books. The cache is cleared so a
                    // stale list is not shown on the next launch.
                    Mellevo.getInstance().getWonderPrefs().setLiveVideos("");
                    liveVideosRecyclerView.setVisibility(View.GONE);
                    noLiveClassesLayout.setVisibility(View.VISIBLE);
                    liveVideosLoader.smoothToHide();
                }
            } else {
                Mellevo.getInstance().getWonderPrefs().setLiveVideos("");
                liveVideosRecyclerView.setVisibility(View.GONE);
                noLiveClassesLayout.setVisibility(View.VISIBLE);
                liveVideosLoader.smoothToHide();
            }
        } catch (JSONException e) {
            // Reached when an array element is not an object or when writing the live flag fails.
            // The cache is left as it is on this path.
            Log.e(TAG, "exception while getting videos array");
            liveVideosRecyclerView.setVisibility(View.GONE);
            noLiveClassesLayout.setVisibility(View.VISIBLE);
            liveVideosLoader.smoothToHide();
        }
    }

    /**
     * Wires the new-style header: page title, system bar colours, back button and a delayed
     * slide-in refresh control. Everything is inside one try, so a missing view only logs and
     * leaves the rest of init running.
     */
    private void setUpToolBar() {
        try {
            btnBack = findViewById(R.id.btnBack);
            pageTitle = findViewById(R.id.pageTitle);
            pageTitle.setText("Live Classes");
            // Bar colours can only be set from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
            // added before the colours take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
            }
            refreshBtn = findViewById(R.id.refresh_button);
            newRefreshLytWS = findViewById(R.id.refresh_new_layout);
            slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onBackPressed already calls finish, so the second finish call adds nothing
                    // visible.
                    onBackPressed();
                    finish();
                }
            });

            // The refresh layout appears 1000 ms after setup and slides in from the right. The
            // Handler is bound to the main looper, because it is created on the UI thread.
            new Handler().postDelayed(() -> {
                newRefreshLytWS.setVisibility(View.VISIBLE);
                newRefreshLytWS.startAnimation(slideOut);
            }, 1000);
            // Does the same as the empty-state refresh text. Its own try only logs, so a failed
            // tap does not crash the screen.
            refreshBtn.setOnClickListener(_v -> {
                try {
                    NetworkChecker netcon = new NetworkChecker();
                    if (netcon.isNetworkAvailable(LiveVideosActivity.this)) {
                        liveVideosLoader.smoothToShow();
                        customSnackBar.show("Updating Live Classes.", Snackbar.LENGTH_LONG);
                        getLiveVideos();
                    } else {
                        customSnackBar.show("No internet connection.", Snackbar.LENGTH_SHORT);
                        liveVideosLoader.smoothToHide();
                        liveVideosRecyclerView.setVisibility(View.GONE);
                        noLiveClassesLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the video whose resId matches, ignoring case. A class that has started, or one with no
     * start time, is played. A future class only shows a snackbar with its start time. The loader
     * shown by onVideoClicked is hidden here before any branch runs.
     */
    private void startLiveClass(String resId) {
        JSONObject liveVideo = new JSONObject();
        // If no resId matches, liveVideo stays an empty JSONObject. Every optString then returns
        // an empty string, which sends it down the no-start-time path.
        for(int i = 0; i<userLiveVideoObjects.size(); i++){
            if(userLiveVideoObjects.get(i).optString("resId").equalsIgnoreCase(resId)){
                liveVideo = userLiveVideoObjects.get(i);
                break;
            }
        }
        // A history model passed to the player. Only the custom, non-vimeo branches attach it as
        // HistoryModel.
        ChapterElementsModel chapterElementsModel = new ChapterElementsModel();
        try {
            chapterElementsModel.setBookId(liveVideo.optString("bookId"));
            chapterElementsModel.setTopicName(liveVideo.optString("chapterName"));
            chapterElementsModel.setTopicId(liveVideo.optString("resId"));
            chapterElementsModel.setResName(liveVideo.optString("name").trim());
            chapterElementsModel.setResType("Reference Videos");

        } catch (Exception e) {
            e.printStackTrace();
        }
        liveVideosLoader.smoothToHide();

        if (liveVideo != null) {
            // An empty start time skips the time check and plays immediately, through the else
            // branch further down.
            String st = liveVideo.optString("startTime").replace("~", ":");

            if (!st.isEmpty()) {
                LocalDateTime startLdt = stringToDate(st);

                // Both times are turned into DateTime in the default zone so their milliseconds
                // can be subtracted.
                DateTime startDateTime = startLdt.toDateTime();
                AbstractPartial fromNow = ServerTimeHelper.getInstance().getServerTime();
                // The cast requires getServerTime to return a LocalDateTime. Any other
                // AbstractPartial throws ClassCastException here.
                DateTime dt = ((LocalDateTime) fromNow).toDateTime();
                // Start time minus server time, in milliseconds. For example, a start of 10:00 and
                // a server time of 10:05 give -300000, so playback begins. An ended class also has
                // a negative value, so completed classes are replayed through this same branch.
                long timeFromNow = startDateTime.getMillis() - dt.getMillis();

                // start the Live class
                if (timeFromNow < 0) {
                    // Any running audio service is stopped before video starts, so the two do not
                    // play at once.
                    stopAudio();
                    // "custom" keeps playback inside the app's CustomMediaPlayer. Any other value,
                    // including a missing one, hands the link to an external viewer.
                    if (liveVideo.optString("videoPlayer").equalsIgnoreCase("custom")) {

                        // resLink stores ':' as '#', so the vimeo test runs on the restored text
                        // and the restored link is the one passed on as resLink.
                        if ((liveVideo.optString("resLink").replace("#", ":").contains("vimeo"))) {
                            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                            if (liveVideo.optString("resLink").contains("https://vimeo") || (liveVideo.optString("resLink").contains("https://api.vimeo.com"))) {
                                // Takes everything after the last '/' as the video id and replaces
                                // resLink with a player URL built from it. For example, a link
                                // ending in /123 gives the id 123.
                                String vimeoID = liveVideo.optString("resLink").substring(liveVideo.optString("resLink").lastIndexOf("/") + 1);
                                String newURL = "https://player.vimeo.com/video/" + vimeoID;
                                try {
                                    liveVideo.put("resLink", newURL);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Intent videoIntent = new Intent(LiveVideosActivity.this, CustomMediaPlayer.class);
                            videoIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + liveVideo.optString("resLink"));
                            videoIntent.putExtra("intent", "videos");
                            // Unlike the non-vimeo branch, this one restores '#' to ':' and sends
                            // no HistoryModel.
                            videoIntent.putExtra("resLink", liveVideo.optString("resLink").replace("#", ":"));
                            videoIntent.putExtra("allowComments", liveVideo.optString("allowComments"));
                            videoIntent.putExtra("displayComments", liveVideo.optString("displayComments"));
                            videoIntent.putExtra("videoResName", liveVideo.optString("name"));
                            videoIntent.putExtra("videoResId", liveVideo.optString("resId"));
                            videoIntent.putExtra("SHOW_NEW_HEADER", showNewHeader);
                            startActivity(videoIntent);
                        } else {
                            Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                            Intent videoIntent = new Intent(LiveVideosActivity.this, CustomMediaPlayer.class);
                            videoIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + liveVideo.optString("resLink"));
                            videoIntent.putExtra("intent", "videos");
                            videoIntent.putExtra("resLink", liveVideo.optString("resLink"));
                            videoIntent.putExtra("allowComments", liveVideo.optString("allowComments"));
                            videoIntent.putExtra("displayComments", liveVideo.optString("displayComments"));
                            videoIntent.putExtra("videoResName", liveVideo.optString("name"));
                            videoIntent.putExtra("videoResId", liveVideo.optString("resId"));
                            videoIntent.putExtra("HistoryModel", chapterElementsModel);
                            videoIntent.putExtra("SHOW_NEW_HEADER", showNewHeader);
                            startActivity(videoIntent);
                        }
                    } else {
                        // you tube
                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                        // ACTION_VIEW lets any installed app that handles the URL open it. If none
                        // exists, startActivity throws ActivityNotFoundException, and the catch
                        // opens the link in the in-app web view.
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + liveVideo.optString("resLink")));
                        try {
                            startActivity(webIntent);
                        } catch (ActivityNotFoundException ex) {
                            stopAudio();
                            Intent videoIntent = new Intent(LiveVideosActivity.this, WebLinkResourceWebView.class);
                            videoIntent.putExtra("resourceUrl_View", "http://www.youtube.com/watch?v=" + liveVideo.optString("resLink"));
                            videoIntent.putExtra("intent", "videos");
                            startActivity(videoIntent);
                        }
                    }
                } else {
                    // calculate the time to start
                    // The start time is shown as day-month-year with a 12-hour clock and an AM/PM
                    // marker.
                    org.joda.time.format.DateTimeFormatter format = DateTimeFormat.forPattern("dd-MM-yyyy hh:mma");
                    // The start time already parsed by stringToDate is reused, so every form it
                    // accepts can be shown here.
                    LocalDateTime formatedst = startLdt;
                    // LENGTH_INDEFINITE keeps the message up until OK dismisses it.
                    customSnackBar.showWithAction("This class has not started yet. It will start on " + formatedst.toString(format), "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
                }
            } else {
                // start time is empty
                stopAudio();
                // Same dispatch as the started-class branch, used when no start time is stored.
                // Here the non-vimeo intent carries no videoResId.
                if (liveVideo.optString("videoPlayer").equalsIgnoreCase("custom")) {

                    if ((liveVideo.optString("resLink").replace("#", ":").contains("vimeo"))) {
                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                        if (liveVideo.optString("resLink").contains("https://vimeo") || (liveVideo.optString("resLink").contains("https://api.vimeo.com"))) {
                            String vimeoID = liveVideo.optString("resLink").substring(liveVideo.optString("resLink").lastIndexOf("/") + 1);
                            String newURL = "https://player.vimeo.com/video/" + vimeoID;
                            try {
                                liveVideo.put("resLink", newURL);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Intent videoIntent = new Intent(LiveVideosActivity.this, CustomMediaPlayer.class);
                        videoIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + liveVideo.optString("resLink"));
                        videoIntent.putExtra("intent", "videos");
                        videoIntent.putExtra("resLink", liveVideo.optString("resLink").replace("#", ":"));
                        videoIntent.putExtra("allowComments", liveVideo.optString("allowComments"));
                        videoIntent.putExtra("displayComments", liveVideo.optString("displayComments"));
                        videoIntent.putExtra("videoResName", liveVideo.optString("name"));
                        videoIntent.putExtra("videoResId", liveVideo.optString("resId"));
                        videoIntent.putExtra("SHOW_NEW_HEADER", showNewHeader);
                        startActivity(videoIntent);
                    } else {
                        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                        Intent videoIntent = new Intent(LiveVideosActivity.this, CustomMediaPlayer.class);
                        videoIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + liveVideo.optString("resLink"));
                        videoIntent.putExtra("intent", "videos");
                        videoIntent.putExtra("resLink", liveVideo.optString("resLink"));
                        videoIntent.putExtra("allowComments", liveVideo.optString("allowComments"));
                        videoIntent.putExtra("displayComments", liveVideo.optString("displayComments"));
                        videoIntent.putExtra("videoResName", liveVideo.optString("name"));
                        videoIntent.putExtra("HistoryModel", chapterElementsModel);
                        videoIntent.putExtra("SHOW_NEW_HEADER", showNewHeader);
                        startActivity(videoIntent);
                    }
                } else {
                    // you tube
                    Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + liveVideo.optString("resLink")));
                    try {
                        startActivity(webIntent);
                    } catch (ActivityNotFoundException ex) {
                        stopAudio();
                        Intent videoIntent = new Intent(LiveVideosActivity.this, WebLinkResourceWebView.class);
                        videoIntent.putExtra("resourceUrl_View", "http://www.youtube.com/watch?v=" + liveVideo.optString("resLink"));
                        videoIntent.putExtra("intent", "videos");
                        startActivity(videoIntent);
                    }
                }
            }
        } else {
            // Problem while playing Live Class. Please try again later.
            liveVideosLoader.smoothToHide();
            customSnackBar.showWithAction("Problem while playing Live Classes. Please try again later.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                customSnackBar.dismiss();
                onBackPressed();
            });
        }
    }

    /**
     * Tries four patterns in turn, and the first one that parses wins. A null or empty input
     * returns LocalDateTime.now() from the device clock, not the server clock. If none of the
     * patterns match, the last parse's IllegalArgumentException reaches the caller.
     */
    private LocalDateTime stringToDate(String startTime) {
        if (startTime != null && !startTime.isEmpty()) {
            try {
                org.joda.time.format.DateTimeFormatter formatter = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy").withLocale(Locale.ENGLISH);
                return LocalDateTime.parse(startTime, formatter);
            } catch (IllegalArgumentException e1) {
                try {
                    // The quoted 'Z' is matched as a plain character. LocalDateTime keeps no zone,
                    // so the wall-clock fields are used as written.
                    org.joda.time.format.DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    return LocalDateTime.parse(startTime, formatter);
                } catch (IllegalArgumentException e2) {
                    try {
                        org.joda.time.format.DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.S");
                        // A value in the yyyy-MM-dd HH:mm:ss.S form is printed as an ISO string
                        // with three fraction digits and parsed once more. The result is the same
                        // instant with millisecond precision.
                        String formatedstr = LocalDateTime.parse(startTime, formatter).toString("yyyy-MM-dd'T'HH:mm:ss.SSS");
                        org.joda.time.format.DateTimeFormatter formatter1 = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
                        return LocalDateTime.parse(formatedstr, formatter1);
                    } catch (IllegalArgumentException e3) {
                        org.joda.time.format.DateTimeFormatter formatter = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss z yyyy").withLocale(Locale.ENGLISH);
                        return LocalDateTime.parse(startTime, formatter);

                    }
                }
            }
        }
        return LocalDateTime.now();
    }

    /**
     * Entry point for a video tap. It shows the loader, and startLiveClass hides it again. When
     * offline, it hides the loader and shows the "view" dialog instead.
     */
    public void onVideoClicked(String resId) {
        liveVideosLoader.smoothToShow();
        NetworkChecker netcon = new NetworkChecker();
        if (netcon.isNetworkAvailable(LiveVideosActivity.this)) {
            // open the video
            startLiveClass(resId);
        } else {
            liveVideosLoader.smoothToHide();
            showNoNetDialog("view");
        }
    }

    /**
     * Shows a no-internet alert whose message depends on from: "add" or "view", ignoring case. Any
     * other value, or null, shows nothing.
     */
    public void showNoNetDialog(String from) {
        AlertDialog.Builder alertDialog;
        // The device-default light alert theme is used from API 22. Older devices get the
        // builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            alertDialog = new AlertDialog.Builder(LiveVideosActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(LiveVideosActivity.this);
        }
        if (from != null && from.equalsIgnoreCase("add")) {
            alertDialog.setTitle("No Internet")
                    .setMessage("Adding videos will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.dismiss())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        } else if (from != null && from.equalsIgnoreCase("view")) {
            alertDialog.setTitle("No Internet")
                    .setMessage("Live classes will work only when you are online.")
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.dismiss())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow reports android.R.id.home, and it goes back the same way as
            // the system back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts audio-only playback for a class. It fetches the resource details by resId, parses the
     * first entry into a ChapterElementsModel and checks its start time. A started or untimed
     * class gets a deep-link URL, which is shortened through Firebase Dynamic Links. Only when
     * that link is ready is AudioPlayerService started, with the link as shareAudio. Failures show
     * an error snackbar whose OK also leaves the screen.
     */
    public void onAudioClicked(String resId) {
        JSONObject liveVideo = new JSONObject();
        // If no video matches, liveVideo stays empty and the request below is sent with an empty
        // resId.
        for(int i = 0; i<userLiveVideoObjects.size(); i++){
            if(userLiveVideoObjects.get(i).optString("resId").equalsIgnoreCase(resId)){
                liveVideo = userLiveVideoObjects.get(i);
                break;
            }
        }

        customSnackBar.show("Preparing Audio Channel", Snackbar.LENGTH_SHORT);
        liveVideosLoader.smoothToShow();
        OpenUtils openUtils = new OpenUtils();
        openUtils.getChapterResource("", "", liveVideo.optString("resId"), new com.android.wslibrary.callbacks.ResultListener() {
            @Override
            public void onWSResultFailed(String errorMsg, int errorCode) {
                liveVideosLoader.smoothToHide();
                customSnackBar.showWithAction("Problem while playing Live Classes. Please try again later.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                    customSnackBar.dismiss();
                    onBackPressed();
                });
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int successType) {
                try {
                    // resourceDetails must hold a JSON array string that is neither empty nor the
                    // literal "null". Otherwise the error snackbar below is shown.
                    if (!response.optString("resourceDetails").isEmpty() && !"null".equalsIgnoreCase(response.optString("resourceDetails"))) {
                        JSONArray responseArray = new JSONArray(response.optString("resourceDetails"));
                        // Only the first resource entry is used. An empty array makes
                        // getJSONObject throw, which leads to the catch at the end.
                        JSONObject resp = responseArray.getJSONObject(0);
                        ChapterElementsModel chapterElementsModel = WSResponseParser.fromJson(resp.toString(), ChapterElementsModel.class);
                        String st = "";
                        // The audio start time comes from testStartDate, where ':' is stored as
                        // '#'. A null, empty or "null" value leaves st empty, so the class plays
                        // at once.
                        if (chapterElementsModel.getTestStartDate() != null && (!chapterElementsModel.getTestStartDate().isEmpty()) && !chapterElementsModel.getTestStartDate().equalsIgnoreCase("null"))
                            st = (chapterElementsModel.getTestStartDate().replace("#", ":"));
                        if (!st.isEmpty()) {
                            LocalDateTime startLdt = stringToDate(st);

                            DateTime startDateTime = startLdt.toDateTime();
                            AbstractPartial fromNow = ServerTimeHelper.getInstance().getServerTime();
                            DateTime dt = ((LocalDateTime) fromNow).toDateTime();
                            // Same rule as in startLiveClass: a negative difference means the
                            // class has started, so the audio may play.
                            long timeFromNow = startDateTime.getMillis() - dt.getMillis();

                            if (timeFromNow < 0) {
                                LibraryDataSource libraryDataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
                                libraryDataSource.openDatabase();
                                libraryDataSource.close();
                                // A one-element array lets the completion lambda below write a
                                // value that it captures from this scope.
                                String[] shareStr = {""};
                                // The %s slots are filled in order: bookId, topicId as chapterId,
                                // resLink as resId, AUDIOLINK as the type, resPaid (true here,
                                // false in the untimed branch), chapter index 0, liveClasses as
                                // the source screen, the topic name and the id.
                                String playURL = String.format(ApiEndpoints.wsLibraryBaseUrl + getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s", chapterElementsModel.getBookId(), chapterElementsModel.getTopicId(), chapterElementsModel.getResLink(), "AUDIOLINK", true, 0, "liveClasses", Uri.encode(chapterElementsModel.getTopicName()), chapterElementsModel.getId());
                                // Shortening runs asynchronously. The service starts inside the
                                // completion listener and only when the task succeeded, so nothing
                                // below this call waits for it.
                                FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(playURL))
                                        .setDomainUriPrefix("https://links.example")
                                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish").build())
                                        .buildShortDynamicLink()
                                        .addOnCompleteListener(task -> {
                                            if (task.isSuccessful()) {
                                                shareStr[0] = task.getResult().getShortLink().toString();

                                                Intent audioIntent = new Intent(LiveVideosActivity.this, AudioPlayerService.class);
                                                audioIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                                audioIntent.putExtra("intent", "videos");
                                                audioIntent.putExtra("resLink", chapterElementsModel.getResLink());
                                                audioIntent.putExtra("chapterDetail", chapterElementsModel);
                                                try {
                                                    // The resource name is URL-decoded as UTF-8 for the
                                                    // player title. If decoding fails, the raw name is
                                                    // used and the error is logged.
                                                    audioIntent.putExtra("audioTitle", URLDecoder.decode(chapterElementsModel.getResName(), "utf-8"));
                                                } catch (UnsupportedEncodingException e) {
                                                    audioIntent.putExtra("audioTitle", chapterElementsModel.getResName());
                                                    Log.e(TAG,"error while decoding video name", e);
                                                }
                                                audioIntent.putExtra("audioOnly", true);
                                                audioIntent.setAction("Start_Service");
                                                audioIntent.putExtra("shareAudio", task.getResult().getShortLink().toString());
                                                liveVideosLoader.smoothToHide();
                                                // This helper calls startForegroundService on API 26
                                                // and above, and startService on older versions.
                                                Util.startForegroundService(LiveVideosActivity.this, audioIntent);
                                            }
                                        });


                            } else {
                                // calculate the time to start
                                org.joda.time.format.DateTimeFormatter format = DateTimeFormat.forPattern("dd-MM-yyyy hh:mma");
                                // As in startLiveClass, the time parsed by stringToDate is used
                                // when building this message.
                                LocalDateTime formatedst = startLdt;
                                customSnackBar.showWithAction("This class has not started yet. It will start on " + formatedst.toString(format), "OK", Snackbar.LENGTH_INDEFINITE, () -> customSnackBar.dismiss());
                            }
                        } else {
                            String[] shareStr = {""};
                            // Same deep link as the started branch, except that resPaid is false.
                            String playURL = String.format(ApiEndpoints.wsLibraryBaseUrl + getResources().getString(R.string.resource_deep_link) + "bookId=%s&chapterId=%s&resId=%s&resType=%s&resPaid=%s&boughtBook=false&chapterIndex=%s&fromAudio=true&fromScreen=%s&chapterName=%s&id=%s", chapterElementsModel.getBookId(), chapterElementsModel.getTopicId(), chapterElementsModel.getResLink(), "AUDIOLINK", false, 0, "liveClasses", Uri.encode(chapterElementsModel.getTopicName()), chapterElementsModel.getId());
                            customSnackBar.show("Preparing Audio Channel", Snackbar.LENGTH_SHORT);
                            FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(playURL))
                                    .setDomainUriPrefix("https://links.example")
                                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish").build())
                                    .buildShortDynamicLink()
                                    .addOnCompleteListener(task -> {
                                        if (task.isSuccessful()) {
                                            Intent audioIntent = new Intent(LiveVideosActivity.this, AudioPlayerService.class);
                                            audioIntent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + chapterElementsModel.getResLink());
                                            audioIntent.putExtra("intent", "videos");
                                            audioIntent.putExtra("resLink", chapterElementsModel.getResLink());
                                            audioIntent.putExtra("chapterDetail", chapterElementsModel);
                                            try {
                                                audioIntent.putExtra("audioTitle", URLDecoder.decode(chapterElementsModel.getResName(), "utf-8"));
                                            } catch (UnsupportedEncodingException e) {
                                                audioIntent.putExtra("audioTitle", chapterElementsModel.getResName());
                                                Log.e(TAG,"error while decoding video name", e);
                                            }
                                            audioIntent.putExtra("audioOnly", true);
                                            audioIntent.setAction("Start_Service");
                                            audioIntent.putExtra("shareAudio", task.getResult().getShortLink().toString());
                                            liveVideosLoader.smoothToHide();
                                            Util.startForegroundService(LiveVideosActivity.this, audioIntent);
                                        } else {
                                            shareStr[0] = playURL;
                                        }
                                    });
                        }
                    } else {
                        liveVideosLoader.smoothToHide();
                        // Missing resource details are reported with the same indefinite snackbar.
                        // Its OK button also navigates back.
                        customSnackBar.showWithAction("Problem while playing Live Classes. Please try again later.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                            customSnackBar.dismiss();
                            onBackPressed();
                        });
                    }
                } catch (JSONException e) {
                    // Any JSON parsing failure in the response ends in the same error snackbar as
                    // a failed request.
                    liveVideosLoader.smoothToHide();
                    customSnackBar.showWithAction("Problem while playing Live Classes. Please try again later.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                        customSnackBar.dismiss();
                        onBackPressed();
                    });
                }
            }
        });
    }


    /**
     * Sends Stop_Service to AudioPlayerService only when the player is active and the device is
     * online. When the device is offline, the no-internet snackbar is shown instead. Any
     * exception is logged and not thrown on.
     */
    public void stopAudio() {
        try {
            NetworkChecker netcon = new NetworkChecker();
            if (AudioPlayerService.isPlayerActive == true && netcon.isNetworkAvailable(LiveVideosActivity.this)) {
                // The current-resource pref is cleared before stopping, as every playback branch
                // in this screen also does.
                Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");
                Intent audioIntent = new Intent(LiveVideosActivity.this, AudioPlayerService.class);
                audioIntent.setAction("Stop_Service");

                Util.startForegroundService(LiveVideosActivity.this, audioIntent);
            } else if (!netcon.isNetworkAvailable(LiveVideosActivity.this)) {
                customSnackBar.show("No internet connection.", Snackbar.LENGTH_SHORT);
            }
        } catch (Exception e) {
            Log.e(TAG,"stopAudio: ", e);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then finish. With the new header, the right-slide
        // transition is applied after finish, which is the order overridePendingTransition needs
        // to affect this exit.
        super.onBackPressed();
        if(showNewHeader) {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }else finish();
    }

}
