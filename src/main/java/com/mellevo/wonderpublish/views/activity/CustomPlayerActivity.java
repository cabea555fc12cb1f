/*
 * Plays one video resource full screen, either an encrypted file stored on the device or streams
 * extracted from a YouTube link, and for live videos it shows a comment chat beside the player.
 * onCreate reads the intent extras and calls init, which wires the controls and then calls either
 * playOfflineVideo or extractYoutubeUrl. Extraction sorts the available resolutions, picks one
 * from the saved preference or the measured bandwidth, and calls initPlayer. Playback errors reach
 * ComponentListener, which either switches resolution through changeVideoSource or rebuilds the
 * offline player once. Static fields hold the play position, the play/pause state and the chosen
 * source while the player is released and rebuilt across lifecycle calls, and onDestroy resets
 * them. Chat messages arrive by broadcast and are kept in messageMap and idList, which the chat
 * adapter reads directly.
 */
package com.mellevo.wonderpublish.views.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chat.ChatApi;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.NotificationModel;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.util.ServerTimeHelper;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.crypto.AesCipherDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.snackbar.Snackbar;
import com.naveed.ytextractor.ExtractorException;
import com.naveed.ytextractor.YoutubeStreamExtractor;
import com.naveed.ytextractor.model.YoutubeMedia;
import com.naveed.ytextractor.model.YoutubeMeta;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.ChatEditPopup;
import com.mellevo.wonderpublish.utils.ElapsedTimer;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.PrefManager;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.ChatMessageAdapter;
import com.mellevo.wonderpublish.views.adapters.VideoPopUpMenuAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the keyboard listener so that ChatEditPopup can report the soft keyboard height to
 * onKeyboardHeightChanged. The listener is attached in onResume and detached in onPause, so
 * keyboard moves are only tracked while the activity is in the foreground.
 */
public class CustomPlayerActivity extends BaseActivity implements com.mellevo.wonderpublish.utils.ChatEditPopup.KeyboardListener {

    /**
     * videoPlayer is the view that renders frames and holds the controls. player is the ExoPlayer
     * instance; it is null until one is built and again after onPause, onStop, onDestroy or
     * onBackPressed release it, and onResume treats null as the signal to rebuild.
     */
    PlayerView videoPlayer;
    SimpleExoPlayer player;
    /**
     * Both URIs are set in initPlayer from youtubeUri and the first audio-only URL; audioUri stays
     * unset when extraction found no audio-only stream, and it is only read on the merged
     * video-plus-audio path.
     */
    private Uri videoUri, audioUri;
    /**
     * Shared bandwidth sampler from the connection-class library. extractYoutubeUrl starts it so
     * that extraction traffic is measured, and the connection quality it produces is read once the
     * stream lists are built; every release path stops it.
     */
    private com.facebook.network.connectionclass.DeviceBandwidthSampler mDeviceBandwidthSampler;
    /**
     * These fields are static, so they outlive this activity instance and are shared by every
     * instance. They are reset in onBackPressed when a player still exists, and always in
     * onDestroy.
     */
    private static long playPosition;
    private static boolean playStatus = true;
    /**
     * Set to true on create and on every player build. Only the offline branch of onPlayerError
     * sets it to false, and networkStatusChecker rebuilds the player on reconnect only while it is
     * false.
     */
    private static boolean playerInitialized;
    /**
     * URL of the video stream currently chosen; initPlayer parses it into videoUri. It is written
     * by the selection in extractYoutubeUrl, by changeVideoQuality and by changeVideoSource, and
     * is set to an empty string on exit.
     */
    private static String youtubeUri;
    /**
     * Resolutions in pixel height, for example 720, filled during extraction and sorted descending
     * before selection, so index 0 is the highest available and the last index the lowest.
     */
    private List<Integer> sparseAdaptiveResolutionList;
    /**
     * Resolutions whose URL is a muxed stream that already carries audio; initPlayer plays such a
     * URL alone instead of merging it with a separate audio stream.
     */
    private List<Integer> sparseMuxedResolutionList;
    /**
     * Maps each resolution in sparseAdaptiveResolutionList to its stream URL; the quality menu,
     * changeVideoQuality and changeVideoSource all look up URLs here by resolution.
     */
    private HashMap<Integer, String> sparseAdaptiveVideoUrlList;
    private HashMap<Integer, String> sparseMuxedVideoUrlList;
    /**
     * Audio-only stream URLs in extraction order with duplicates dropped; only the first entry is
     * played.
     */
    private List<String> sparseOPUSAudioUrl;
    private SparseArray<?> sparseVideoMetaArray;
    /**
     * Resolution of the stream playing now, or 0 when none has been chosen; changeVideoSource
     * treats 0 as a request to extract the links again instead of stepping to another resolution.
     */
    private static int currentVideoSource = 0;
    // The resolution left on the last playback error, or null once playback is ready again.
    private Integer lastFailedVideoSource;

    /**
     * Stream type flags written during extraction and read by initPlayer to pick the media source
     * type. isLiveStream also decides whether the chat box is shown and whether a resume position
     * is saved on exit.
     */
    private boolean isDashContent, isHlsContent, isProgressive, isLiveStream;
    /**
     * Bandwidth class read once per extraction, after sampling has run while the links were
     * fetched; UNKNOWN until then.
     */
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
    /**
     * The speed or quality popup most recently opened; showPopUpMenu replaces it on each call and
     * changeVideoQuality dismisses it after a choice.
     */
    private PopupWindow popupWindow;
    private ImageButton pauseBtn, playBtn, fullScreenBtn, resizeBtn, playSpeedBtn, playQualityBtn;
    private TextView videoTitle, videoTitleLand, liveStatusText, overlayTextView, startOverVideo, resumeVideo;
    private LinearLayout resumeVideoLayout, chatBoxLayout;
    private RelativeLayout customPlayerLayout;
    private RecyclerView popupList, chatMessageRecyclerView;
    private List<Integer> sparseKeyList;
    private RecyclerView.LayoutManager mLayoutManager;
    private VideoPopUpMenuAdapter mAdapter;
    /**
     * Link passed in the intent. It is both the input to the YouTube extractor and the key under
     * which streamed videos store their resume position.
     */
    private static String resLink;
    private Context mContext;
    private ChapterElementsModel chapterDetails;

    /**
     * Last known screen orientation, set in init and onConfigurationChanged. The controller
     * visibility listener and showPopUpMenu read it, and it is reset to 0 on exit.
     */
    private static int newOrientation;
    private String[] videoUrls;
    /**
     * True when the intent asked for offline playback. It sends onResume and onPlayerError to
     * playOfflineVideo, and makes videoPath the resume key instead of resLink.
     */
    private boolean isDownloadedVideo;
    /**
     * Limits offline error recovery to a single rebuild for each activity instance, so a file that
     * fails again is not retried in a loop.
     */
    private boolean offlineRetried;
    /**
     * File name under the app's external files ".Videos" folder; it also keys the offline resume
     * position.
     */
    private String videoPath;
    private RelativeLayout chatParentLayout;
    /**
     * Screen position of the overlay text, captured by startOverlayAnimation before it moves the
     * view.
     */
    private int currentOverlayX, currentOverlayY;
    /**
     * Portrait height of the player, the full screen height divided by 2.6 and truncated, for
     * example 2340 pixels gives 900.
     */
    private int videoHeight;

    // Chat Window Components
    private WonderPrefs sharedPrefs;
    /**
     * Chat input field; the send button reads it, and keyboard height changes move chatBoxLayout,
     * which contains it, instead of resizing the window.
     */
    private TextInputEditText commentInputText;
    private ImageView sendCommentImageView;
    private BroadcastReceiver chatMessageReceiver;
    /**
     * Message id to message, shared by reference with ChatMessageAdapter, so every change here
     * must be followed by the matching notify call on the adapter.
     */
    private final HashMap<String, NotificationModel> messageMap = new HashMap<>();
    /**
     * Message ids in display order, also shared with the adapter. A locally sent message is listed
     * as "localId_" plus its text until the server copy replaces it at the same index.
     */
    private final List<String> idList = new ArrayList<>();
    private ChatMessageAdapter messageAdapter;
    /**
     * Recreated for each player that is built; every release path removes it from the player
     * before releasing it.
     */
    private ComponentListener componentListener;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_custom_player;
    }

    /**
     * Log tag used by most log calls in this class, though some calls spell "CustomPlayer" out
     * directly.
     */
    private static final String TAG = "CustomPlayer";

    /**
     * Sets up the window and reads the intent extras before init runs, because init reads
     * chapterDetails at once and its streaming path extracts from resLink. A NullPointerException
     * raised in init, for example from a missing view or a missing "chapterDetail" extra, is
     * logged and the screen is left partly wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Set before any player exists, so networkStatusChecker cannot rebuild before the first
        // player is built.
        playerInitialized = true;
        internetConnectionChecker = new InternetConnectionChecker();
        // Uses the system display metrics, so the value is fixed for this instance; setFullScreen
        // applies it to the player whenever the orientation is portrait.
        videoHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels / 2.6);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens;
        // instead onKeyboardHeightChanged moves the chat box up by the keyboard height.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        isFromDeepLink = getIntent().getBooleanExtra("isFromDeepLink", false);
        // Stored in a static field, so a later instance created without this extra would see null
        // here.
        resLink = getIntent().getStringExtra("resLink");
        chapterDetails = getIntent().getParcelableExtra("chapterDetail");
        videoUrls = getIntent().getStringArrayExtra("videoUrls");
        try {
            init();
            TabLayout bottomNavigation = findViewById(R.id.bottom_navigation_tabLayout);
            new BottomNavigation(mContext, this, bottomNavigation);
        } catch (NullPointerException e) {
            Log.e("CustomPlayer", "init method try catch", e);
        }
        // Starts the usage timer from server time in milliseconds and keeps the start time as a
        // string; onBackPressed stops the timer and sends both with the usage history. A failure
        // here, for example when the server time is unavailable, is only logged, and onBackPressed
        // then catches its own error.
        try {
            historyTimer = new ElapsedTimer();
            historyTimer.start(ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis());
            HiststartTime = ServerTimeHelper.getInstance().getServerTime() + "";


            // Only set when the extra exists; otherwise SelectedChapter stays null and is sent as
            // null with the usage history.
            if (getIntent().hasExtra("SelectedChapter"))
                SelectedChapter = getIntent().getStringExtra("SelectedChapter");


        } catch (Exception e) {
            Log.e("CustomPlayer", "error in timer", e);
        }

    }

    /**
     * Returns the used native heap as a percentage of the allocated heap.
     * For example, 80 MB allocated with 20 MB free gives 75. With a zero heap size, the division
     * throws and 50 is returned.
     */
    private long getUsedNativeMemoryPercent() {
        long allocatedMemory = Debug.getNativeHeapSize();
        long availNativeHeapSize = allocatedMemory - Debug.getNativeHeapFreeSize();
        // Multiplying by 100 before dividing keeps the percentage in whole numbers; the long
        // division below truncates, so 74.9 percent is reported as 74.
        long availableMemory = availNativeHeapSize * 100;
        try {
            return availableMemory / allocatedMemory;
        } catch (ArithmeticException e) {
            return 50;
        }
    }

    /**
     * Returns how many megabytes the Java heap can still grow, as maximum heap minus used heap,
     * each rounded down to whole megabytes first. For example a 256 MB maximum with 100 MB
     * allocated and 40 MB free gives 256 minus 60, which is 196.
     */
    private long getAvailHeapMemoryMB() {
        Runtime runtime = Runtime.getRuntime();
        long allocatedMemory = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
        long maxMemory = runtime.maxMemory() / (1024 * 1024);
        return maxMemory - allocatedMemory;
    }

    /**
     * Frees memory when isEnoughMemory reports a shortage, by clearing Glide's memory and disk
     * caches and then deleting the app cache folder. Any exception on the way is logged and stops
     * the remaining steps, so the cache folder is not deleted if a Glide call throws.
     */
    private void deleteCache() {
        try {
            com.bumptech.glide.Glide.get(this).clearMemory();
            com.bumptech.glide.Glide.get(this).clearDiskCache();
            deleteDir(getCacheDir());
        } catch (Exception e) {
            Log.e("CustomPlayer", "********** ERROR AT CACHE DELETE ***********", e);
        }
    }

    // Deletes a file or a directory tree; returns false as soon as one entry can't be removed
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            // Children are deleted before their parent because File.delete only removes an empty
            // directory.
            for (int i = 0; i < children.length; i++) {
                if (!deleteDir(new File(dir, children[i]))) {
                    return false;
                }
            }
            return dir.delete();
        }
        if (dir != null && dir.isFile()) {
            return dir.delete();
        }
        // Reached for null or for a path that is neither a file nor a directory, such as one that
        // does not exist.
        return false;
    }

    /**
     * Wires every view and listener, then starts playback. Requires chapterDetails to be non-null,
     * since it is read for the chat settings and title; the order matters because the playback
     * start at the end expects the views, sharedPrefs and the bandwidth sampler to be set.
     */
    private void init() {
        sharedPrefs = Mellevo.getInstance().getWonderPrefs();
        keyboardHeightProvider = new ChatEditPopup(this);
        videoPlayer = findViewById(R.id.video_view);
        // Marks the video surface as secure, which on Android keeps its content out of screenshots
        // and non-secure displays; the check skips this when the view has no surface view.
        View volume = videoPlayer.getVideoSurfaceView();
        if (volume != null) {
            ((SurfaceView)volume).setSecure(true);
        }
        newOrientation = getResources().getConfiguration().orientation;
        // Called with false, so it only sizes the player to the current orientation and requests
        // no rotation.
        setFullScreen(getResources().getConfiguration().orientation, false);
        playSpeedBtn = findViewById(R.id.exo_playspeed);
        playBtn = findViewById(R.id.exo_play);
        pauseBtn = findViewById(R.id.exo_pause);
        videoTitle = findViewById(R.id.exo_videotitle);
        videoTitleLand = findViewById(R.id.exo_videotitle_land);
        playQualityBtn = findViewById(R.id.exo_videoquality);
        customPlayerLayout = findViewById(R.id.customplayerholder);
        chatParentLayout = findViewById(R.id.chatParentLayout);
        overlayTextView = findViewById(R.id.overlaytext);
        overlayTextView.setVisibility(View.GONE);
        fullScreenBtn = findViewById(R.id.exo_fullscreen);
        resizeBtn = findViewById(R.id.exo_resize);
        liveStatusText = findViewById(R.id.exo_live_video);
        //resume scenario
        resumeVideoLayout = findViewById(R.id.resumevideolayout);
        resumeVideoLayout.setVisibility(View.GONE);
        resumeVideo = findViewById(R.id.resumevideo);
        startOverVideo = findViewById(R.id.startovervideo);


        commentInputText = findViewById(R.id.commentInputText);
        sendCommentImageView = findViewById(R.id.sendCommentImageView);
        chatBoxLayout = findViewById(R.id.chatBoxLayout);
        chatRefreshBtn = findViewById(R.id.chatRefreshBtn);
        chatRefreshBtn.setVisibility(View.GONE);
        // Posted so that the Y position is read after layout, when it is real; initialY is the
        // place the chat box returns to when the keyboard closes.
        chatBoxLayout.post(() -> initialY = chatBoxLayout.getY());

        mDeviceBandwidthSampler = com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance();
        playQualityBtn.setVisibility(View.GONE);
        // In landscape the title row follows the controller, appearing and hiding with it; in
        // portrait the separate portrait title is used and this listener leaves it alone.
        videoPlayer.setControllerVisibilityListener(visibility -> {
            if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (visibility == View.VISIBLE) {
                    videoTitleLand.setVisibility(View.VISIBLE);
                }
                else {
                    videoTitleLand.setVisibility(View.GONE);
                }
            }
        });
        chatMessageRecyclerView = findViewById(R.id.chatMessageRecyclerView);
        // The chat area is hidden only when both display and allow settings are something other
        // than "on", compared without case; then the player is centred on black with a white
        // title. If either is "on" the chat area stays and the title is black.
        if (!"on".equalsIgnoreCase(chapterDetails.getDisplayComments()) && !"on".equalsIgnoreCase(
                chapterDetails.getAllowComments()
        )) {
            if (this.chatParentLayout != null) {
                this.chatParentLayout.setVisibility(View.GONE);
            }
            customPlayerLayout.setGravity(Gravity.CENTER_VERTICAL);
            customPlayerLayout.setBackgroundColor(Color.BLACK);
            videoTitle.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            if (this.chatParentLayout != null) {
                this.chatParentLayout.setVisibility(View.VISIBLE);
            }
            videoTitle.setTextColor(getResources().getColor(R.color.black));
        }
        chatMessageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each broadcast is handled 500 ms later on a Handler made inside onReceive, which runs on
        // the main thread. A "deleteMessage" extra takes precedence; otherwise the "addMessage"
        // extra is expected to be present.
        chatMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new Handler().postDelayed(() -> {
                    if (intent.getParcelableExtra("deleteMessage") != null) {
                        NotificationModel model = intent.getParcelableExtra("deleteMessage");
                        removeMessage(model);
                    }
                    else {
                        NotificationModel remoteMessage = intent.getParcelableExtra("addMessage");
                        Log.i("Notification 3", "from broadcaster " + remoteMessage.getMessage());
                        addMessage(remoteMessage);
                    }
                }, 500);
            }
        };

        // The adapter receives the shared map and list by reference, the activity for callbacks,
        // and a boolean showing whether the user holds the "ROLE_USER_LOGIN_RESET_MANAGER"
        // privilege.
        messageAdapter = new ChatMessageAdapter(this.messageMap,
                this.idList,
                CustomPlayerActivity.this,
                sharedPrefs.getUserPrivileges()
                        .contains("ROLE_USER_LOGIN_RESET_MANAGER")
        );
        chatMessageRecyclerView.setAdapter(messageAdapter);
        // Builds a local message whose id is "localId_" followed by its text, so the server copy
        // with the same text from the same sender can replace it in addMessage. Empty input is
        // ignored, and two local messages with the same text share one id.
        sendCommentImageView.setOnClickListener(view -> {
            if (commentInputText.getText() != null) {
                if (!commentInputText.getText().toString().isEmpty()) {
                    NotificationModel model = new NotificationModel();
                    model.setMessage(commentInputText.getText().toString());
                    model.setMessageId("localId_" + commentInputText.getText().toString());
                    model.setResId(chapterDetails.getId());
                    model.setSender(sharedPrefs.getUserName());
                    model.setAdminUser(sharedPrefs.getUserPrivileges()
                            .contains("ROLE_USER_LOGIN_RESET_MANAGER") + "");
                    // The sent time uses the device clock in the same "dd-MM-yyyy HH:mm" form that
                    // getAllComments gives to server messages.
                    model.setSentTime(new LocalDate().toString("dd-MM-yyyy") + " " + new LocalTime().toString(
                            "HH:mm"));
                    addMessage(model);
                    commentInputText.setText("");
                    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(commentInputText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                }
            }
        });
        // Sets the full-screen icon and which title is in use from the starting orientation; the
        // portrait title shows the resource name, while the landscape one gets its text here but
        // is shown only with the controller.
        if ((fullScreenBtn != null) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
            fullScreenBtn.setImageResource(R.drawable.ic_fullscreen_white);
            videoTitle.setText(chapterDetails.getResName());
            videoTitleLand.setVisibility(View.GONE);
        }
        else if ((fullScreenBtn != null) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            fullScreenBtn.setImageResource(R.drawable.ic_fullscreen_exit_white);
            videoTitle.setVisibility(View.GONE);
            videoTitleLand.setText(chapterDetails.getResName());
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            resizeBtn.setVisibility(View.GONE);
        }
        // Flips the icon based on the current configuration, then asks setFullScreen, with the
        // button flag set, to request the opposite orientation; newOrientation holds the
        // orientation being left.
        fullScreenBtn.setOnClickListener(view -> {
            if ((fullScreenBtn != null) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                fullScreenBtn.setImageResource(R.drawable.ic_fullscreen_exit_white);
                resizeBtn.setVisibility(View.VISIBLE);
            }
            else if ((fullScreenBtn != null) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                fullScreenBtn.setImageResource(R.drawable.ic_fullscreen_white);
                videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                resizeBtn.setVisibility(View.GONE);
            }
                setFullScreen(newOrientation, true);
        });
        playBtn.setOnClickListener(view -> {
            if (player != null) {
                // Taps are ignored unless the player is ready, so play and pause do nothing while
                // buffering.
                if (player.getPlaybackState() == Player.STATE_READY) {
                    playBtn.setVisibility(View.GONE);
                    pauseBtn.setVisibility(View.VISIBLE);
                    // playStatus is static, so a pause chosen here survives the player being
                    // rebuilt; onPlayerStateChanged re-applies it when the new player becomes
                    // ready.
                    playStatus = true;
                    player.setPlayWhenReady(playStatus);
                }
            }
        });
        pauseBtn.setOnClickListener(view -> {
            if (player != null) {
                if (player.getPlaybackState() == Player.STATE_READY) {
                    playBtn.setVisibility(View.VISIBLE);
                    pauseBtn.setVisibility(View.GONE);
                    playStatus = false;
                    player.setPlayWhenReady(playStatus);
                }
            }
        });
        // Toggles between fitting the whole frame and zooming to fill the view; the button is
        // shown only when the device is going to or is in landscape.
        resizeBtn.setOnClickListener(view -> {
            if (videoPlayer.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            }
            else {
                videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            }
        });
        // The speed menu needs a live player because the adapter is handed it to change the speed.
        playSpeedBtn.setOnClickListener(view -> {
            if (player != null) {
                showPopUpMenu("speed", playSpeedBtn);
            }
        });
        // The quality button is set GONE earlier in init, so this listener only runs if the button
        // is made visible again.
        playQualityBtn.setOnClickListener(view -> showPopUpMenu("quality", playQualityBtn));
        // Checked once before playback starts, and again by the player listener while it buffers.
        if (!isEnoughMemory()) {
            deleteCache();
        }
        // The "playOffline" extra decides between the encrypted local file and online extraction;
        // isDownloadedVideo is set first because error handling and resume keys read it.
        if (getIntent().getBooleanExtra("playOffline", false)) {
            isDownloadedVideo = true;
            playOfflineVideo();
        }
        else {
            extractYoutubeUrl();
        }
    }

    /**
     * Plays the downloaded file from the ".Videos" folder through an AES cipher data source whose
     * key is the bytes of the first 16 characters of the access token, so the token must be at
     * least 16 characters long. The chat box is hidden because offline videos have no chat.
     */
    private void playOfflineVideo() {
        this.chatBoxLayout.setVisibility(View.GONE);
        videoPath = getIntent().getStringExtra("videoPath");
        DataSpec dataSpec = new DataSpec(Uri.fromFile(new File(this.getExternalFilesDir(
                null) + "/.Videos/", getIntent().getStringExtra("videoPath"))));
        AesCipherDataSource fileDataSource = new AesCipherDataSource(
                sharedPrefs.getAccessToken()
                        .substring(0, 16)
                        .getBytes(), new FileDataSource());

        try {
            // The source is opened here only to check the file and obtain its URI, then closed;
            // the factory returns this same instance, so the player opens it again when it loads.
            // A missing or unreadable file raises an IOException, which skips building the player
            // and is only logged.
            fileDataSource.open(dataSpec);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(() -> fileDataSource).createMediaSource(fileDataSource.getUri());
            fileDataSource.close();
            componentListener = new ComponentListener();
            playerInitialized = true;
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            player = new SimpleExoPlayer.Builder(CustomPlayerActivity.this, new DefaultRenderersFactory(CustomPlayerActivity.this)).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();
            player.addListener(componentListener);
            videoPlayer.setPlayer(player);
            player.setPlayWhenReady(true);
            player.prepare(mediaSource);
            try {
                // Resume order: the static playPosition saved by a pause, stop or quality change
                // comes first, then the stored resume entry for videoPath, and otherwise the
                // start.
                if (playPosition > 0) {
                    player.seekTo(playPosition);

                }
                else if (!WonderPrefs.getInstance(CustomPlayerActivity.this).getVideoResumePosition().isEmpty()) {
                    HashMap<String, Long> resumeValueList = new HashMap<>();
                    String poppedVideoResumePosition = WonderPrefs.getInstance(CustomPlayerActivity.this).getVideoResumePosition();
                    // The stored value is parsed as "{key=millis, key=millis}", for example
                    // "{a.mp4=5000, b.mp4=0}" gives a.mp4 at 5000 and b.mp4 at 0. A position that
                    // is not a number throws NumberFormatException, handled below by starting at
                    // 0.
                    String[] videoResumeValue = poppedVideoResumePosition.split(",");
                    for (int i = 0; i < videoResumeValue.length; i++) {
                        String[] resumeTime = videoResumeValue[i].split("=");
                        resumeValueList.put(resumeTime[0].replace("{", "").trim(), Long.valueOf(resumeTime[1].replace("}", "").trim()));

                    }
                    // Seeks only when this file has a positive stored position; a missing entry or
                    // 0 leaves the player at the start.
                    if (!resumeValueList.isEmpty() && resumeValueList.get(videoPath) != null && resumeValueList.get(videoPath) > 0) {
                        player.seekTo(resumeValueList.get(videoPath));

                    }
                }
                else {
                    player.seekTo(0);
                }
            } catch (NumberFormatException e) {
                player.seekTo(0);

            }
        } catch (IOException e) {
            // Handle the exception
            Log.i(TAG, e.getMessage());
        }

    }


    /**
     * Returns true when at least 10 MB of Java heap can still be allocated and the system is not
     * in its low memory state; from API 26 on, native heap use must also stay under 95 percent.
     * For example 12 MB free with 96 percent native use on API 26 gives false, so the cache is
     * cleared.
     */
    private boolean isEnoughMemory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getAvailHeapMemoryMB() >= 10 &&
                    getUsedNativeMemoryPercent() < 95 &&
                    getLowMemoryStatus() == Boolean.FALSE;
        }
        else {
            return getAvailHeapMemoryMB() >= 10 &&
                    getLowMemoryStatus() == Boolean.FALSE;
        }
    }

    /**
     * Asks ActivityManager whether the system considers memory low; if the service is unavailable
     * the empty MemoryInfo reports false.
     */
    private boolean getLowMemoryStatus() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
        }
        return mi.lowMemory;
    }

    /**
     * The click listener is attached after show because AlertDialog creates its buttons only when
     * shown. Pressing Okay restarts link extraction when no video was playing and then closes the
     * dialog.
     */
    private void showMemoryWarningDialog(boolean isVideoPlaying) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Insufficient memory! ");
        String message = "Not enough memory left to continue the video!!!\nSystem may close the app without warning!!!";
        builder.setMessage(message);
        builder.setPositiveButton("Okay", null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setOnClickListener(view -> {
            if (!isVideoPlaying) {
                extractYoutubeUrl();
            }
            alertDialog.dismiss();
        });
    }

    /**
     * Posts one comment for the resource to the server. The result is only logged; the local entry
     * keeps its "localId_" id until the server copy arrives through the broadcast.
     */
    private void sendMessage(String commentString, String resId) {
        new ChatApi().askQuestion(resId, commentString, new ResultListener() {
            @Override
            public void onWSResultFailed(String error, int requestCode) {
                Log.e(TAG, "message" + error);
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int requestCode) {
                Log.e(TAG, "message" + response);
            }
        });
    }

    /**
     * Adds a chat message or replaces a pending local one. When a server message with a real id
     * has the same text and sender as a pending "localId_" entry, the entry's id is swapped in at
     * the same index so the order holds. For example "localId_hi" at index 3 becomes "abc" for a
     * server message "hi" with id "abc". If the local id is not listed, indexOf returns -1 and the
     * caught IndexOutOfBoundsException leaves the list unchanged.
     */
    private synchronized void addMessage(NotificationModel message) {
        if (!message.getMessageId()
                .contains("localId_") && this.messageMap.containsKey("localId_" + message.getMessage()) &&
                message.getSender()
                        .equalsIgnoreCase(sharedPrefs.getUserName())) {
            try {
                Log.i("Notification 4", "from notification change " + message.getMessage());
                this.messageMap.put(message.getMessageId(), message);
                this.idList.set(this.idList.indexOf("localId_" + message.getMessage()), message.getMessageId());
                this.messageMap.remove("localId_" + message.getMessage());
                this.messageAdapter.notifyItemChanged(this.idList.indexOf(message.getMessageId()));
            } catch (IndexOutOfBoundsException e) {
                Log.i(TAG, e.getMessage());
            }

        }
        else {
            // Duplicate ids are not listed again, though a repeated local message is still sent.
            // Only locally created messages, whose ids start with
            // "localId_", are sent to the server, so echoes and history are never sent again.
            if (!this.idList.contains(message.getMessageId())) {
                this.messageMap.put(message.getMessageId(), message);
                this.idList.add(message.getMessageId());
                Log.i("Notification 1", "from local save " + message.getMessage());
                if (message.getMessageId()
                        .contains("localId_")) {
                    Log.i("Notification 2", "Message sent " + message.getMessage());
                    sendMessage(message.getMessage(), chapterDetails.getId());
                }
                    // The new entry is always last, so the adapter is told of one insert at the
                    // end and the list scrolls to it.
                    this.messageAdapter.notifyItemInserted(this.idList.size() - 1);
                    this.chatMessageRecyclerView.scrollToPosition(this.idList.size() - 1);

            }
            else if (message.getMessageId()
                    .contains("localId_")) {
                sendMessage(message.getMessage(), chapterDetails.getId());
            }
        }
    }

    /**
     * Removes a message and tells the adapter its old position. A delete for the user's own
     * message also removes a pending local copy with the same text; otherwise the entry is found
     * by its server id. The position is read before removal because notifyItemRemoved needs the
     * old index, and an unknown id changes nothing.
     */
    private synchronized void removeMessage(NotificationModel message) {
        if (this.messageMap.containsKey("localId_" + message.getMessage()) && message.getSender()
                .equalsIgnoreCase(sharedPrefs.getUserName())) {
            int position = this.idList.indexOf("localId_" + message.getMessage());
            this.idList.remove("localId_" + message.getMessage());
            this.messageMap.remove("localId_" + message.getMessage());
            this.messageAdapter.notifyItemRemoved(position);
        }
        else {
            if (this.messageMap.containsKey(message.getMessageId())) {
                int position = this.idList.indexOf(message.getMessageId());
                this.idList.remove(message.getMessageId());
                this.messageMap.remove(message.getMessageId());
                this.messageAdapter.notifyItemRemoved(position);
            }
        }
    }

    /**
     * Asks the server to delete a comment by its id; results are only logged, and the local list
     * was already updated by the caller.
     */
    private void removeComment(String messageId) {
        new ChatApi().removeQuestion(messageId, new ResultListener() {
            @Override
            public void onWSResultFailed(String error, int requestCode) {
                Log.e(TAG, "message" + error);
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int requestCode) {
                Log.e(TAG, "message" + response);
            }
        });
    }

    /**
     * Blocks comments from the author of the given message, identified by message id; the result
     * is only logged.
     */
    private void blockUser(String messageId) {
        new ChatApi().blockUserComments(messageId, new ResultListener() {
            @Override
            public void onWSResultFailed(String error, int requestCode) {
                Log.e(TAG, "message" + error);
            }

            @Override
            public void onWSResultSuccess(JSONObject result, int requestCode) {
                Log.e(TAG, "message" + result);
            }
        });
    }

    /**
     * Unblocks a user by sender name rather than by message id; the result is only logged.
     */
    private void unBlockUser(String senderName) {
        new ChatApi().unblockUserComments(senderName, new ResultListener() {
            @Override
            public void onWSResultFailed(String error, int requestCode) {
                Log.e(TAG, "message" + error);
            }

            @Override
            public void onWSResultSuccess(JSONObject result, int requestCode) {
                Log.e(TAG, "message" + result);
            }
        });
    }

    /**
     * Handles a chat message's menu choice. Delete removes the message locally first and asks the
     * server to delete it only when its id is a server id, since ids starting with "localId_"
     * exist only on this device.
     */
    public void optionItemCLicked(MenuItem item, NotificationModel model) {
        int itemId = item.getItemId();
        if (itemId == R.id.blockUser) {
            blockUser(model.getMessageId());
        }
        else if (itemId == R.id.deleteComment) {
            removeMessage(model);
            if (!model.getMessageId().contains("localId_")) {
                removeComment(model.getMessageId());
            }
        }
        else if (itemId == R.id.unBlockUser) {
            unBlockUser(model.getSender());
        }
    }

    /**
     * Registers this device's token as a viewer of a live resource, only when comments are
     * allowed; removeWatchingUser, called from onDestroy, is the matching call. The result is only
     * logged.
     */
    private void addWatchingUser(String resId, String deviceToken) {

        if (!"on".equalsIgnoreCase(chapterDetails.getAllowComments())) {
            return;
        }
        new ChatApi().addLiveVideoUser(resId, deviceToken, new ResultListener() {
            @Override
            public void onWSResultFailed(String error, int requestCode) {
                Log.e(TAG, "message" + error);
            }

            @Override
            public void onWSResultSuccess(JSONObject result, int requestCode) {
                Log.e(TAG, "message" + result);
            }
        });
    }


    /**
     * Loads all comments for the resource and merges them into the shared list. The array is read
     * from its last element to its first, so the response's last element is appended first. Ids
     * already listed are not appended again, but their map entry is replaced with the server copy.
     */
    private void getAllComments(String resId) {
        ChatApi chatApi = new ChatApi();
        // Captured before the request so the success callback can log the response time in
        // milliseconds.
        long startTime = System.currentTimeMillis();

        chatApi.getAllUserComments(resId, new ResultListener() {
            @Override
            public void onWSResultFailed(String error, int requestCode) {
                Log.e(TAG, "message" + error);
            }

            @Override
            public void onWSResultSuccess(JSONObject result, int requestCode) {
                if (result != null) {
                    long totalTime = System.currentTimeMillis() - startTime;
                    Log.d(TAG, "Get All Comments Response Time: " + totalTime);
                    JSONArray allMessagesArray = result.optJSONArray("comments");
                    List<NotificationModel> messages = new ArrayList<NotificationModel>();
                    for (int index = allMessagesArray.length() - 1; index >= 0; index--) {
                        JSONObject messageObj = allMessagesArray.optJSONObject(index);
                        NotificationModel message = WSResponseParser.fromJson(messageObj.toString(),
                                NotificationModel.class
                        );
                        // The trailing "Z" is removed, so the time is read as local wall time
                        // rather than UTC, and the zone offset added next moves it to local time.
                        // For example a time of 10:00 UTC in a +05:30 zone is displayed as 15:30.
                        DateTime unFormattedDate = new DateTime(messageObj.optString("dateCreated")
                                .replace("Z", "")
                        );
                        // The zone's offset, for example +05:30, is then added to the time.
                        DateTime formattedDate = unFormattedDate.plusMillis(
                                unFormattedDate.getZone().getOffset(unFormattedDate));
                        message.setSentTime(new LocalDate(formattedDate).toString(
                                "dd-MM-yyyy") + " " + new LocalTime(formattedDate).toString("HH:mm"));
                        messages.add(message);
                        messageMap.put(message.getMessageId(), message);
                        if (!idList.contains(message.getMessageId())) {
                            idList.add(message.getMessageId());
                        }
                    }
                    // The whole list is refreshed in one call because many entries may have been
                    // added or replaced, then scrolled to the newest message.
                    messageAdapter.notifyDataSetChanged();
                    chatMessageRecyclerView.scrollToPosition(idList.size() - 1);
                }
            }
        });
    }

    /**
     * Removes this device's token from the live viewers of the resource, only when comments are
     * allowed; the result is only logged.
     */
    private void removeWatchingUser(String resId, String deviceToken) {

        if (!"on".equalsIgnoreCase(chapterDetails.getAllowComments())) {
            return;
        }
        new ChatApi().removeLiveVideoUser(resId, deviceToken, new ResultListener() {
            @Override
            public void onWSResultFailed(String error, int requestCode) {
                Log.e(TAG, "message" + error);
            }

            @Override
            public void onWSResultSuccess(JSONObject result, int requestCode) {
                Log.e(TAG, "message" + result);
            }
        });
    }


    /**
     * Fetches the stream list for resLink and, in the extractor callback, fills the resolution
     * lists and flags, chooses one stream and calls initPlayer. Bandwidth sampling runs from here
     * until a choice is made or extraction finds nothing, so the download of the stream list feeds
     * the connection quality.
     */
    private void extractYoutubeUrl() {
        mDeviceBandwidthSampler.startSampling();
        Log.d(TAG, "youtube link: " + youtubeUri);
        YoutubeStreamExtractor ytEx = new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
            @Override
            public void onExtractionDone(List<YoutubeMedia> adaptiveStream,
                                         List<YoutubeMedia> muxedStream,
                                         YoutubeMeta ytMeta
            ) {
                Log.d(TAG, "youtube link details: " + adaptiveStream);
                Log.d(TAG, "youtube link details: " + muxedStream);
                Log.d(TAG, "youtube link details: " + ytMeta);

                // The lists are rebuilt on every extraction, so entries from an earlier run of the
                // same activity are not kept.
                sparseAdaptiveResolutionList = new ArrayList<>();
                sparseMuxedResolutionList = new ArrayList<>();
                sparseAdaptiveVideoUrlList = new HashMap<>();
                sparseMuxedVideoUrlList = new HashMap<>();
                sparseOPUSAudioUrl = new ArrayList<>();
                // A live video registers this device as a viewer, shows the live label and, if
                // comments are allowed, records the chat box position, opens the keyboard tracker
                // after layout and loads earlier comments.
                if (ytMeta.getisLive()) {
                    addWatchingUser(chapterDetails.getId(), getFirebaseToken());
                    isLiveStream = true;
                    liveStatusText.setVisibility(View.VISIBLE);
                    if ("on".equalsIgnoreCase(chapterDetails.getAllowComments())) {
                        initialY = chatBoxLayout.getY();
                        customPlayerLayout.post(() -> keyboardHeightProvider.show());
                        getAllComments(chapterDetails.getId());
                        chatBoxLayout.setVisibility(View.VISIBLE);
                    }

                    // Live resolutions come from each stream's position in the muxed list through
                    // getLiveIndexResolution, not from the stream itself. A repeated resolution or
                    // one above 1080 is skipped, and live streams are played as HLS.
                    for (int index = 0; index < muxedStream.size(); index++) {
                        YoutubeMedia stream = muxedStream.get(index);
                        if (stream.isMuxed()) {
                            int resolution = getLiveIndexResolution(index);
                            if (sparseAdaptiveResolutionList.contains(resolution) || resolution > 1080) {
                                continue;
                            }
                            isHlsContent = true;
                            isDashContent = false;
                            sparseAdaptiveResolutionList.add(resolution);
                            sparseAdaptiveVideoUrlList.put(resolution, stream.getUrl());
                        }
                    }

                }
                else {
                    // A recorded video with adaptive streams: video-only and muxed streams share
                    // one resolution list, so whichever comes first for a height wins, and a muxed
                    // stream is also added to the muxed list. For example a video-only 720
                    // followed by a muxed 720 keeps the video-only URL. Audio-only URLs are
                    // collected once each.
                    if (adaptiveStream.size() > 0) {
                        isLiveStream = false;
                        chatBoxLayout.setVisibility(View.GONE);
                        liveStatusText.setVisibility(View.GONE);
                        for (YoutubeMedia stream : adaptiveStream) {
                            if (stream.isVideoOnly()) {
                                // Heights are parsed from labels such as "720p" by removing the
                                // "p", giving 720.
                                int resolution = Integer.valueOf(stream.getResolution().replace("p", ""));
                                if (resolution > 1080 || sparseAdaptiveResolutionList.contains(resolution)) {
                                    continue;
                                }
                                isHlsContent = false;
                                isDashContent = false;
                                sparseAdaptiveResolutionList.add(resolution);
                                sparseAdaptiveVideoUrlList.put(resolution, stream.getUrl());
                            }
                            else if (stream.isAudioOnly()) {
                                if (!sparseOPUSAudioUrl.contains(stream.getUrl())) {
                                    sparseOPUSAudioUrl.add(stream.getUrl());
                                }
                            }
                            else if (stream.isMuxed()) {
                                int resolution = Integer.valueOf(stream.getResolution().replace("p", ""));
                                if (sparseAdaptiveResolutionList.contains(resolution) || resolution > 1080) {
                                    continue;
                                }
                                isHlsContent = false;
                                isDashContent = false;
                                // Once any muxed stream is seen, isProgressive stays true for the
                                // whole video. initPlayer plays the chosen URL on its own only
                                // when it is a muxed stream or no audio stream exists, and
                                // otherwise merges it with audio.
                                isProgressive = true;
                                sparseAdaptiveResolutionList.add(resolution);
                                sparseAdaptiveVideoUrlList.put(resolution, stream.getUrl());
                                sparseMuxedResolutionList.add(resolution);
                            }
                        }

                    }
                    else if (muxedStream.size() > 0) {
                        isLiveStream = false;
                        chatBoxLayout.setVisibility(View.GONE);
                        liveStatusText.setVisibility(View.GONE);
                        for (int index = 0; index < muxedStream.size(); index++) {
                            YoutubeMedia stream = muxedStream.get(index);
                            if (stream.isMuxed()) {
                                int resolution = getLiveIndexResolution(index);
                                if (sparseAdaptiveResolutionList.contains(resolution) || resolution > 1080) {
                                    continue;
                                }
                                isHlsContent = true;
                                isDashContent = false;
                                sparseAdaptiveResolutionList.add(resolution);
                                sparseAdaptiveVideoUrlList.put(resolution, stream.getUrl());
                            }
                        }

                    }
                    else {
                        // No streams at all: a video that was live, is flagged low latency and is
                        // no longer live gets a "being processed" message, and any other video
                        // gets "not available"; in both cases OK leaves the screen through
                        // onBackPressed.
                        if (ytMeta.getIsLiveContent() && ytMeta.getIsLowLatencyLiveStream() && !ytMeta.getisLive()) {
                            customSnackBar.showWithAction("Video is being processed. Please check later.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                Log.i(TAG, "No streaming Links were found. Video transitioning from live to uploaded.");
                                customSnackBar.dismiss();
                                onBackPressed();
                            });

                        }
                        else {
                            customSnackBar.showWithAction("Video is not available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                Log.i(TAG, "Video not found.");
                                customSnackBar.dismiss();
                                onBackPressed();
                            });

                        }

                    }

                }
                // With nothing to play, sampling stops and no player is built; the snackbar chosen
                // above stays on screen.
                if (sparseAdaptiveResolutionList.isEmpty()) {
                    mDeviceBandwidthSampler.stopSampling();
                    return;
                }
                // Sort the List descending so that higher resolution track can be played first
                Collections.sort(sparseAdaptiveResolutionList, Collections.reverseOrder());
                // Read after extraction so the quality reflects the samples taken while the links
                // were downloaded.
                mConnectionClass = com.facebook.network.connectionclass.ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                // A saved preferred resolution is used when this video offers it. Otherwise the
                // choice follows the bandwidth class: POOR takes the lowest of 144, 240 and 360
                // that exists, MODERATE the first of 480, 360, 240 and 144, GOOD and EXCELLENT the
                // highest, and UNKNOWN the lowest. For example [1080, 720, 360] under MODERATE
                // gives 360.
                if (Mellevo.getInstance().getWonderPrefs().getPreferredVideoQuality() != 0) {
                    if (sparseAdaptiveVideoUrlList.containsKey(Mellevo.getInstance()
                            .getWonderPrefs()
                            .getPreferredVideoQuality())) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(Mellevo.getInstance()
                                .getWonderPrefs()
                                .getPreferredVideoQuality());
                        currentVideoSource = Mellevo.getInstance().getWonderPrefs().getPreferredVideoQuality();
                    }
                    else {
                        switch (mConnectionClass.name()) {
                            case "POOR":
                                if (sparseAdaptiveVideoUrlList.containsKey(144)) {
                                    youtubeUri = sparseAdaptiveVideoUrlList.get(144);
                                    currentVideoSource = 144;
                                }
                                else if (sparseAdaptiveVideoUrlList.containsKey(240)) {
                                    youtubeUri = sparseAdaptiveVideoUrlList.get(240);
                                    currentVideoSource = 240;
                                }
                                else if (sparseAdaptiveVideoUrlList.containsKey(360)) {
                                    youtubeUri = sparseAdaptiveVideoUrlList.get(360);
                                    currentVideoSource = 360;
                                }
                                else {
                                    youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                    currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                }
                                break;

                            case "MODERATE":
                                if (sparseAdaptiveVideoUrlList.containsKey(480)) {
                                    youtubeUri = sparseAdaptiveVideoUrlList.get(480);
                                    currentVideoSource = 480;
                                }
                                else if (sparseAdaptiveVideoUrlList.containsKey(360)) {
                                    youtubeUri = sparseAdaptiveVideoUrlList.get(360);
                                    currentVideoSource = 360;
                                }
                                else if (sparseAdaptiveVideoUrlList.containsKey(240)) {
                                    youtubeUri = sparseAdaptiveVideoUrlList.get(240);
                                    currentVideoSource = 240;
                                }
                                else if (sparseAdaptiveVideoUrlList.containsKey(144)) {
                                    youtubeUri = sparseAdaptiveVideoUrlList.get(144);
                                    currentVideoSource = 144;
                                }
                                else {
                                    youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                    currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                }
                                break;

                            case "EXCELLENT":
                                youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                break;

                            case "GOOD":
                                youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                break;

                            // UNKNOWN takes the last entry of the descending list, the lowest
                            // resolution available.
                            case "UNKNOWN":
                                youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(
                                        sparseAdaptiveResolutionList.size() - 1));
                                currentVideoSource = sparseAdaptiveResolutionList.get(sparseAdaptiveResolutionList.size() - 1);
                                break;
                        }
                    }
                }
                else {
                    // Same choice rules as above, applied when no preferred resolution is saved; a
                    // class name that matches no case leaves youtubeUri and currentVideoSource as
                    // they were.
                    switch (mConnectionClass.name()) {
                        case "POOR":
                            if (sparseAdaptiveVideoUrlList.containsKey(144)) {
                                youtubeUri = sparseAdaptiveVideoUrlList.get(144);
                                currentVideoSource = 144;
                            }
                            else if (sparseAdaptiveVideoUrlList.containsKey(240)) {
                                youtubeUri = sparseAdaptiveVideoUrlList.get(240);
                                currentVideoSource = 240;
                            }
                            else if (sparseAdaptiveVideoUrlList.containsKey(360)) {
                                youtubeUri = sparseAdaptiveVideoUrlList.get(360);
                                currentVideoSource = 360;
                            }
                            else {
                                youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                currentVideoSource = sparseAdaptiveResolutionList.get(0);
                            }
                            break;

                        case "MODERATE":
                            if (sparseAdaptiveVideoUrlList.containsKey(480)) {
                                youtubeUri = sparseAdaptiveVideoUrlList.get(480);
                                currentVideoSource = 480;
                            }
                            else if (sparseAdaptiveVideoUrlList.containsKey(360)) {
                                youtubeUri = sparseAdaptiveVideoUrlList.get(360);
                                currentVideoSource = 360;
                            }
                            else if (sparseAdaptiveVideoUrlList.containsKey(240)) {
                                youtubeUri = sparseAdaptiveVideoUrlList.get(240);
                                currentVideoSource = 240;
                            }
                            else if (sparseAdaptiveVideoUrlList.containsKey(144)) {
                                youtubeUri = sparseAdaptiveVideoUrlList.get(144);
                                currentVideoSource = 144;
                            }
                            else {
                                youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                currentVideoSource = sparseAdaptiveResolutionList.get(0);
                            }
                            break;

                        case "EXCELLENT":
                            youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                            currentVideoSource = sparseAdaptiveResolutionList.get(0);
                            break;
                        case "UNKNOWN":
                            youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(
                                    sparseAdaptiveResolutionList.size() - 1));
                            currentVideoSource = sparseAdaptiveResolutionList.get(sparseAdaptiveResolutionList.size() - 1);
                            break;
                        case "GOOD":
                            youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                            currentVideoSource = sparseAdaptiveResolutionList.get(0);
                            break;
                    }
                }
                // Sampling is stopped before the player starts so video traffic does not feed the
                // bandwidth measurement.
                mDeviceBandwidthSampler.stopSampling();
                initPlayer();
            }

            @Override
            public void onExtractionGoesWrong(ExtractorException e, String s1, String s2) {
                Log.e(TAG, "Exception while getting youtube links", e);
                customSnackBar.showWithAction("Video Is Not Available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                    customSnackBar.dismiss();
                    onBackPressed();
                });


            }
        });
        ytEx.Extract(resLink);
    }

    /**
     * Maps a position in the muxed stream list to a resolution: 1 to 240, 2 to 360, 3 to 480, 4 to
     * 720, 5 to 1080, 6 to 1440, and 0 or any other position to 144. For example position 3 gives
     * 480; position 6 gives 1440, which callers skip as above 1080.
     */
    private int getLiveIndexResolution(int index) {

        switch (index) {
            case 1:
                return 240;
            case 2:
                return 360;
            case 3:
                return 480;
            case 4:
                return 720;
            case 5:
                return 1080;
            case 6:
                return 1440;
            default:
                return 144;
        }

    }

    /**
     * Builds a new player for youtubeUri and seeks to the resume point. It must run after
     * extraction, because it reads sparseOPUSAudioUrl and the content flags; onResume checks the
     * resolution list before calling it. Each call creates a new track selector, listener and
     * player, so callers release the previous player first.
     */
    private void initPlayer() {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        componentListener = new ComponentListener();
        playerInitialized = true;

        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();
        player.addListener(componentListener);
        videoPlayer.setPlayer(player);
        this.videoUri = Uri.parse(youtubeUri);
        if (!sparseOPUSAudioUrl.isEmpty()) {
            this.audioUri = Uri.parse(sparseOPUSAudioUrl.get(0));
        }
        // The HTTP user agent is built from the app name string resource.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(
                R.string.appNameID)));
        // The source type is chosen from flags set during extraction. HLS is used for live and
        // muxed-only lists, progressive is used when the chosen stream is muxed, and otherwise
        // separate video and audio streams are merged.
        if (isDashContent) {
            DashMediaSource dashMediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(
                    this.videoUri);
            player.setPlayWhenReady(true);
            player.prepare(dashMediaSource);
        }
        else if (isHlsContent) {
            HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(
                    this.videoUri);
            player.setPlayWhenReady(true);
            player.prepare(hlsMediaSource);
        }
        else if (isProgressive && (sparseOPUSAudioUrl.isEmpty() || sparseMuxedResolutionList.contains(currentVideoSource))) {
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                    videoUri);
            player.setPlayWhenReady(true);
            player.prepare(videoSource);
        }
        else {
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(
                    audioUri);
            // Combines the video-only and audio-only streams so the player treats them as one
            // source and plays them in sync.
            MergingMediaSource videoSource1 = new MergingMediaSource(videoSource, audioSource);
            player.setPlayWhenReady(true);
            player.prepare(videoSource1);
        }
        try {
            // A static playPosition left by a pause, stop, quality change or earlier run of this
            // activity takes precedence over the stored resume entry.
            if (playPosition > 0) {
                player.seekTo(playPosition);

            }
            else if (!WonderPrefs.getInstance(CustomPlayerActivity.this).getVideoResumePosition().isEmpty()) {
                HashMap<String, Long> resumeValueList = new HashMap<>();
                String poppedVideoResumePosition = WonderPrefs.getInstance(CustomPlayerActivity.this).getVideoResumePosition();
                String[] videoResumeValue = poppedVideoResumePosition.split(",");
                for (int i = 0; i < videoResumeValue.length; i++) {
                    String[] resumeTime = videoResumeValue[i].split("=");
                    resumeValueList.put(resumeTime[0].replace("{", "").trim(), Long.valueOf(resumeTime[1].replace("}", "").trim()));

                }
                // Online videos are looked up by resLink, while offline videos are looked up by
                // videoPath. onBackPressed saves under the key matching the video type, while
                // onDestroy saves a live player's position under resLink.
                if (!resumeValueList.isEmpty() && resumeValueList.get(this.resLink) != null && resumeValueList.get(this.resLink) > 0) {
                    player.seekTo(resumeValueList.get(this.resLink));

                }
            }
            else {
                player.seekTo(0);
            }
        } catch (NumberFormatException e) {
            player.seekTo(0);

        }
    }

    /**
     * Switches to the chosen resolution and keeps the place: the position goes into playPosition
     * so initPlayer seeks there, and the choice is saved as the preferred quality for later
     * extractions. The old player is released but not set to null, because initPlayer replaces it
     * at once. Does nothing before a player exists or when no resolutions were extracted.
     */
    public void changeVideoQuality(int videoSourceKey) {
        if (player != null) {
            if (sparseAdaptiveVideoUrlList != null && sparseAdaptiveVideoUrlList.size() > 0) {
                playPosition = player.getCurrentPosition();
                player.removeListener(componentListener);
                player.release();
                youtubeUri = sparseAdaptiveVideoUrlList.get(videoSourceKey);
                currentVideoSource = videoSourceKey;
                Mellevo.getInstance().getWonderPrefs().setPreferredVideoQuality(videoSourceKey);
                // Resets the adapter's shared speed selection to 3 because the new player starts
                // with its own playback parameters.
                VideoPopUpMenuAdapter.selectedPlayBackSpeed = 3;
                if (popupList != null) {
                    final PopupWindow thisPopup = popupWindow;
                    if (thisPopup != null) {
                        if (thisPopup.isShowing()) {
                            // The popup is closed 250 ms later rather than at once.
                            new Handler().postDelayed(() -> popupWindow.dismiss(), 250);
                        }
                    }
                }
                initPlayer();

            }
        }
    }

    /**
     * Moves playback to a neighbouring resolution after an error. When no neighbour qualifies, as
     * with a single resolution or both neighbours ruled out, the loop ends without rebuilding and
     * only the speed selection is reset. playPosition is not updated here, so initPlayer seeks to
     * whatever it last held or to the stored resume entry. With no chosen source, the player is
     * released and links are extracted again.
     */
    private void changeVideoSource() {
        if (currentVideoSource != 0) {
            if (sparseAdaptiveResolutionList != null && sparseAdaptiveResolutionList.size() > 0) {
                for (int i = 0; i < sparseAdaptiveResolutionList.size(); i++) {
                    if (sparseAdaptiveResolutionList.get(i) == currentVideoSource) {
                        // On an error the code steps down to the next lower resolution, because
                        // the list is sorted in descending order. For example, with [720, 480,
                        // 360] and the current value 480, it switches to 360. From the lowest
                        // entry it steps back up one, so with 360 it switches to 480. It never
                        // steps back to the resolution it just left, which failed already.
                        int nextVideoSource = i + 1;
                        // The lower neighbour is used only if it exists and is not the resolution
                        // that failed just before, which lastFailedVideoSource records until
                        // playback becomes ready.
                        if (nextVideoSource < sparseAdaptiveResolutionList.size() && !sparseAdaptiveResolutionList.get(nextVideoSource).equals(lastFailedVideoSource)) {
                            youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(nextVideoSource));
                            lastFailedVideoSource = currentVideoSource;
                            currentVideoSource = sparseAdaptiveResolutionList.get(nextVideoSource);
                            if (player != null) {
                                player.removeListener(componentListener);
                                player.release();
                                // Set to null before initPlayer so nothing touches the released
                                // player if the build fails.
                                player = null;
                                initPlayer();
                                return;
                            }
                        }
                        else {
                            int previousVideoSource = i - 1;
                            // The higher neighbour is checked against both ends of the list and
                            // against the last failed resolution, so from index 0 with a failed
                            // lower entry nothing is chosen.
                            if (previousVideoSource < sparseAdaptiveResolutionList.size() && previousVideoSource >= 0 && !sparseAdaptiveResolutionList.get(previousVideoSource).equals(lastFailedVideoSource)) {
                                youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(previousVideoSource));
                                lastFailedVideoSource = currentVideoSource;
                                currentVideoSource = sparseAdaptiveResolutionList.get(previousVideoSource);
                                if (player != null) {
                                    player.removeListener(componentListener);
                                    player.release();
                                    player = null;
                                    initPlayer();
                                    return;
                                }
                            }

                        }
                    }
                }
                VideoPopUpMenuAdapter.selectedPlayBackSpeed = 3;
            }
        }
        else {
            if (player != null) {
                player.removeListener(componentListener);
                player.release();
                extractYoutubeUrl();
            }
        }
    }

    /**
     * After the network returns, rebuilds the player only when a network error cleared
     * playerInitialized. The released player's position was stored under resLink by onPlayerError,
     * so initPlayer resumes from there when playPosition is 0. Losing the network only shows the
     * offline message.
     */
    @Override
    protected void networkStatusChecker(boolean isConnected) {
        if (isConnected && !playerInitialized) {
            customSnackBar.show(getResources().getString(R.string.internet_connection_online_text), Snackbar.LENGTH_SHORT);
            if (player != null) {
                player.removeListener(componentListener);
                player.release();
                playStatus = true;
                initPlayer();
            }
        }
        else if (!isConnected) {
            customSnackBar.show(getResources().getString(R.string.internet_connection_offline_text), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Keeps the window full screen, records the new orientation, swaps which title shows the
     * resource name and resizes the player through setFullScreen without requesting another
     * rotation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        newOrientation = newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if ((videoTitle != null) && (videoTitleLand != null)) {
                videoTitle.setVisibility(View.GONE);
                videoTitleLand.setVisibility(View.VISIBLE);
                videoTitleLand.setText(chapterDetails.getResName());
            }
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if ((videoTitle != null) && (videoTitleLand != null)) {
                videoTitle.setVisibility(View.VISIBLE);
                videoTitleLand.setVisibility(View.GONE);
                videoTitle.setText(chapterDetails.getResName());
            }
        }
        setFullScreen(newConfig.orientation, false);
    }

    /**
     * With the button flag, requests the opposite orientation: portrait goes to sensor landscape,
     * and landscape requests sensor portrait and then clears the request with UNSPECIFIED. Without
     * the flag it sizes the player, fixed height in portrait and full height in landscape, and
     * sets the icon. In both cases the chat box is shown only in portrait for a live video that
     * allows comments.
     */
    private void setFullScreen(int orientation, boolean isButtonClicked) {
        if (isButtonClicked) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
        else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The height is changed on the existing layout params, so requestLayout is needed
                // for the view to measure again.
                videoPlayer.getLayoutParams().height = videoHeight;
                videoPlayer.requestLayout();
            }
            else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                videoPlayer.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                videoPlayer.requestLayout();
            }

            //Longer Layout Fullscreen button conditions
            if ((fullScreenBtn != null) && (orientation == Configuration.ORIENTATION_PORTRAIT)) {
                fullScreenBtn.setImageResource(R.drawable.ic_fullscreen_white);
            }
            else if ((fullScreenBtn != null) && (orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                fullScreenBtn.setImageResource(R.drawable.ic_fullscreen_exit_white);
            }
        }
        if ((sendCommentImageView != null) &&
                (orientation == Configuration.ORIENTATION_PORTRAIT) &&
                ("on".equalsIgnoreCase(chapterDetails.getAllowComments())) && this.isLiveStream) {
            chatBoxLayout.setVisibility(View.VISIBLE);
            // Captures the chat box baseline again because the layout just changed;
            // onKeyboardHeightChanged moves the box relative to this value.
            initialY = chatBoxLayout.getY();
        }
        else if (sendCommentImageView != null) {
            chatBoxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the position, releases the player, stops keyboard tracking and stops listening for
     * chat broadcasts.
     */
    @Override
    public void onPause() {
        // The player is released on pause and on stop, and onResume rebuilds it for offline
        // videos and, once streams have been extracted, for streamed videos, with playPosition
        // holding the saved place.
        if (player != null) {
            mDeviceBandwidthSampler.stopSampling();
            playPosition = player.getCurrentPosition();
            player.removeListener(componentListener);
            player.release();
            player = null;
        }
        super.onPause();
        // The keyboard listener is detached so no height callbacks reach the chat box while the
        // activity is not in front.
        keyboardHeightProvider.setKeyboardListener(null);
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, as happens when comments are not allowed, so that exception is ignored.
            unregisterReceiver(chatMessageReceiver);
        } catch (Exception e) {
            //ignored
        }
    }

    /**
     * Rebuilds the player before super.onResume: offline videos reopen the file, and streamed
     * videos rebuild only when extraction already produced resolutions, so a resume during
     * extraction waits for the extractor callback. The chat receiver is registered only when the
     * stored access token is not "nil" and comments are allowed.
     */
    @Override
    public void onResume() {
        if (player == null) {
            if (isDownloadedVideo) {
                playOfflineVideo();
            }
            else if (sparseAdaptiveResolutionList != null && !sparseAdaptiveResolutionList.isEmpty()) {
                initPlayer();
            }
        }
        super.onResume();
        keyboardHeightProvider.setKeyboardListener(this);
        if (!sharedPrefs.getAccessToken()
                .equalsIgnoreCase("nil")) {

            if ((chapterDetails != null) && "on".equalsIgnoreCase(chapterDetails.getAllowComments())) {
                registerReceiver(chatMessageReceiver,
                        new IntentFilter("CHAT_MESSAGE")
                );

            }
        }
    }

    /**
     * Releases the player and keeps its position in the same way as onPause; when onPause already
     * released it, player is null and the position saved there is kept.
     */
    @Override
    public void onStop() {

        if (player != null) {
            mDeviceBandwidthSampler.stopSampling();
            playPosition = player.getCurrentPosition();
            player.removeListener(componentListener);
            player.release();
            player = null;
        }
        super.onStop();
    }


    /**
     * Stores the resume point and resets the shared static state. With a live player the position
     * is saved under resLink; after a pause or stop it comes from playPosition under the key for
     * the video type. Live videos and positions at 0 or at the full duration are not stored. The
     * device is then removed from live viewers and the keyboard tracker is closed.
     */
    @Override
    public void onDestroy() {

        if (player != null) {
            if (!isLiveStream) {
                if (player.getCurrentPosition() != player.getDuration() && player.getCurrentPosition() != 0) {
                    try {
                        WonderPrefs.getInstance(CustomPlayerActivity.this).saveVideoResumePosition(player.getCurrentPosition(), resLink);
                    } catch (NumberFormatException e) {
                        Log.e("CustomPlayer", "Number Format exception", e);
                    }
                }
            }
            mDeviceBandwidthSampler.stopSampling();
            player.removeListener(componentListener);
            player.release();
            player = null;
            playerInitialized = true;
        }
        else if (!isLiveStream && playPosition > 0) {
            try {
                WonderPrefs.getInstance(CustomPlayerActivity.this).saveVideoResumePosition(playPosition, isDownloadedVideo ? videoPath : resLink);
            } catch (NumberFormatException e) {
                Log.e("CustomPlayer", "Number Format exception", e);
            }
        }
        // These statics are shared by all instances, so they are reset here to keep the next video
        // from inheriting this one's position, source or state.
        playPosition = 0;
        youtubeUri = "";
        currentVideoSource = 0;
        playStatus = true;
        newOrientation = 0;
        VideoPopUpMenuAdapter.selectedPlayBackSpeed = 3;
        removeWatchingUser(chapterDetails.getId(), getFirebaseToken());
        keyboardHeightProvider.close();
        super.onDestroy();
    }

    /**
     * Saves the resume point under the key for the video type, releases the player and resets the
     * statics, then opens the book details screen when the video came from a deep link. Stops the
     * usage timer and sends the viewing record to the server; any error there is only logged
     * before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (player != null) {
            if (!isLiveStream) {
                // A position of 0 or one equal to the duration is not stored, so a video that has
                // not started or has finished does not overwrite the stored entry.
                if (player.getCurrentPosition() != player.getDuration() && player.getCurrentPosition() != 0) {
                    try {
                        WonderPrefs.getInstance(CustomPlayerActivity.this).saveVideoResumePosition(player.getCurrentPosition(), isDownloadedVideo ? videoPath : resLink);
                    } catch (NumberFormatException e) {
                        Log.e("CustomPlayer", "Number Format exception", e);
                    }
                }
            }
            mDeviceBandwidthSampler.stopSampling();
            if (componentListener != null) {
                player.removeListener(componentListener);
            }
            player.release();
            player = null;
            playPosition = 0;
            youtubeUri = "";
            currentVideoSource = 0;
            playStatus = true;
            newOrientation = 0;
            VideoPopUpMenuAdapter.selectedPlayBackSpeed = 3;
        }
        if (isFromDeepLink) {
            Intent homeIntent = new Intent(this, WSBookDetailsActivity.class);
            // The deep-link path opens the book details screen for the chapter's book with
            // "deepLinked" set to true.
            homeIntent.putExtra("BOOK_ID", chapterDetails.getBookId());
            homeIntent.putExtra("deepLinked", true);
            startActivity(homeIntent);
        }
        try {
            // The timer's stop result is the elapsed time string sent with the start time, the
            // current server time and the chapter details.
            String HistimediffStr = historyTimer.stop();
            new ChapterApi().saveUsageHistory(chapterDetails.getBookId(),
                    chapterDetails.getId(),
                    chapterDetails.getResType(),
                    chapterDetails.getResName(),
                    HiststartTime,
                    String.valueOf(ServerTimeHelper.getInstance().getServerTime()),
                    HistimediffStr,
                    Mellevo.getInstance().getWonderPrefs().getUserId(),
                    chapterDetails.getTopicId(),
                    chapterDetails.getTopicName(),
                    resLink,
                    SelectedChapter, "", "");
        } catch (Exception e) {
            Log.e("CustomPlayer", "error on back pressed", e);
        }
        super.onBackPressed();
        this.finish();
    }

    /**
     * Shows the overlay text and records its screen position, then animates it in a chain: down by
     * the screen height, right by the screen width, up to minus the screen height and left to
     * minus the screen width. Each step starts after the previous one ends, as set by the
     * play/after calls.
     */
    private void startOverlayAnimation() {
        overlayTextView.setVisibility(View.VISIBLE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int xPos, yPos;
        Random random = new Random();
        xPos = random.nextInt(screenWidth);
        yPos = random.nextInt(screenHeight);

        int textXPosition[] = new int[2];
        overlayTextView.getLocationOnScreen(textXPosition);
        currentOverlayX = textXPosition[0];
        currentOverlayY = textXPosition[1];
        ObjectAnimator translateXLeft = ObjectAnimator.ofFloat(
                overlayTextView,
                "translationX",
                screenWidth
        );
        translateXLeft.setDuration(1500);
        ObjectAnimator translateYDown = ObjectAnimator.ofFloat(
                overlayTextView,
                "translationY",
                screenHeight
        );
        translateYDown.setDuration(1500);
        ObjectAnimator translateYUp = ObjectAnimator.ofFloat(
                overlayTextView,
                "translationY",
                -screenHeight
        );
        translateYDown.setDuration(1500);
        ObjectAnimator translateXRight = ObjectAnimator.ofFloat(
                overlayTextView,
                "translationX",
                -screenWidth
        );
        translateYDown.setDuration(1500);
        AnimatorSet animatorSet = new AnimatorSet();
        // Each call links one step after the previous, giving the order down, right, up, left.
        animatorSet.play(translateXLeft).after(translateYDown);
        animatorSet.play(translateYUp).after(translateXLeft);
        animatorSet.play(translateXRight).after(translateYUp);
        animatorSet.start();

    }

    /**
     * Builds a new popup each time with a list adapter for playback speeds or for the extracted
     * resolutions with the current one marked. The window is focusable and touchable outside, so a
     * tap outside closes it. In portrait it drops below the button; otherwise it is placed in
     * window coordinates at the button's horizontal centre and 50 pixels below its bottom.
     */
    private void showPopUpMenu(String menuName, View iconView) {
        View popupMenuLayout = getLayoutInflater().inflate(R.layout.video_pop_up_menu_layout, null);
        popupWindow = new PopupWindow(popupMenuLayout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupList = popupMenuLayout.findViewById(R.id.videopopuplist);
        mLayoutManager = new LinearLayoutManager(this);
        popupList.setLayoutManager(mLayoutManager);
        popupList.setHasFixedSize(true);
        switch (menuName) {
            case "speed":
                mAdapter = new VideoPopUpMenuAdapter(this, getResources().getStringArray(R.array.video_playback_speed), player, "speed");
                popupList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                break;
            case "quality":
                mAdapter = new VideoPopUpMenuAdapter(this, this.sparseAdaptiveResolutionList, player, "quality", currentVideoSource);
                popupList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                break;
        }

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        int[] buttonLocation = new int[2];

        Rect vg = new Rect();

        iconView.getLocationInWindow(buttonLocation);
        iconView.getLocalVisibleRect(vg);
        if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            popupWindow.showAsDropDown(iconView);
        }
        else {
            if (menuName.equalsIgnoreCase("speed")) {
                // Both branches use the same position: a 48 by 48 button at (1000, 40) places the
                // popup at (1024, 138).
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, buttonLocation[0] + iconView.getWidth() / 2, buttonLocation[1] + iconView.getHeight() + 50);
            }
            else {
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, buttonLocation[0] + iconView.getWidth() / 2, buttonLocation[1] + iconView.getHeight() + 50);
            }
        }
    }

    /**
     * Player callbacks for the current player: only state changes and errors act, and the other
     * callbacks are empty or defer to the interface defaults.
     */
    private class ComponentListener implements Player.EventListener {

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Player.EventListener.super.onIsPlayingChanged(isPlaying);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            //Ignore
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            //Ignore
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            //Ignore
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
            //Ignore
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            //Ignore
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            //do nothing
        }

        @Override
        public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters playbackParameters) {
            //do nothing
        }

        @Override
        public void onSeekProcessed() {
            //do nothing
        }

        /**
         * Keeps the player in line with playStatus across rebuilds. A rebuilt player starts with
         * play-when-ready set, so if the user had paused, reaching ready or buffering pauses it
         * again and shows the play button. While buffering during play, memory is checked and
         * caches are cleared when short. When playback ends the play button is shown and the
         * player paused.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // States: 1 idle, 2 buffering, 3 ready, 4 ended
            if (playWhenReady && playbackState == Player.STATE_READY) {
                // Active playback.
                lastFailedVideoSource = null;
                // Reaching ready with playStatus false means the user paused before the player was
                // rebuilt, so the pause is applied again here.
                if (!playStatus) {
                    playBtn.setVisibility(View.VISIBLE);
                    pauseBtn.setVisibility(View.GONE);
                    playStatus = false;
                    player.setPlayWhenReady(playStatus);
                }
            }
            else if (playWhenReady && playbackState == Player.STATE_BUFFERING) {
                if (playStatus) {
                    // Buffering is where new data is loaded, so memory is checked there and caches
                    // cleared if needed.
                    if (!isEnoughMemory()) {
                        deleteCache();
                    }
                }
                else {
                    playBtn.setVisibility(View.VISIBLE);
                    pauseBtn.setVisibility(View.GONE);
                    playStatus = false;
                    player.setPlayWhenReady(playStatus);
                }
            }
            else if (playWhenReady && playbackState == Player.STATE_IDLE) {
                // Idle; nothing to do.
            }
            else if (playWhenReady && playbackState == Player.STATE_ENDED) {
                // Finished playing media.
                playBtn.setVisibility(View.VISIBLE);
                pauseBtn.setVisibility(View.GONE);
                playStatus = false;
                player.setPlayWhenReady(playStatus);
            }
        }

        /**
         * Routes a playback error by type. Downloaded videos release the player and rebuild once.
         * Streamed videos whose error message contains "302" or "IllegalState" switch resolution.
         * A stuck live playlist pauses playback. An HTTP error without a connection saves the
         * position under resLink and clears playerInitialized, so networkStatusChecker rebuilds
         * later; with a connection it switches resolution. Any other error also switches
         * resolution.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e(TAG, "playback error", error);
            // For downloaded videos a playback error releases the player, and the offline player
            // is rebuilt once.
            if (isDownloadedVideo) {
                if (player != null) {
                    player.removeListener(componentListener);
                    player.release();
                    player = null;
                }
                // offlineRetried is never reset in this class, so a second failure of the offline
                // file only leaves the player released.
                if (!offlineRetried) {
                    offlineRetried = true;
                    playOfflineVideo();
                }
            }
            else {
                if (error.getMessage()
                        .contains("302")) {
                    customSnackBar.show("Changing Video Source", Snackbar.LENGTH_LONG);
                    changeVideoSource();
                }
                else if (error.getMessage()
                        .contains("IllegalState")) {
                    customSnackBar.show("Error While Streaming Video, Trying Again...", Snackbar.LENGTH_LONG);
                    changeVideoSource();
                }
                else {
                    if (error.getSourceException() instanceof HlsPlaylistTracker.PlaylistStuckException) {
                        playBtn.setVisibility(View.VISIBLE);
                        pauseBtn.setVisibility(View.GONE);
                        playStatus = false;
                        player.setPlayWhenReady(playStatus);
                    }
                    else if (error.getSourceException() instanceof HttpDataSource.HttpDataSourceException) {
                        if (!internetConnectionChecker.isNetworkConnected(CustomPlayerActivity.this)) {
                            customSnackBar.showWithAction("No Internet. Please connect device to internet", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                customSnackBar.dismiss();
                            });
                            if (!isLiveStream) {
                                if (player.getCurrentPosition() != player.getDuration() && player.getCurrentPosition() != 0) {
                                    try {
                                        WonderPrefs.getInstance(CustomPlayerActivity.this).saveVideoResumePosition(
                                                player.getCurrentPosition(), resLink);
                                    } catch (NumberFormatException e) {
                                        Log.e("CustomPlayer", "Number Format exception", e);
                                    }
                                }
                            }
                            // playStatus is set so the player plays again after the rebuild, and
                            // clearing playerInitialized is what lets networkStatusChecker rebuild
                            // when the connection returns.
                            playStatus = true;
                            playerInitialized = false;
                        }
                        else {
                            customSnackBar.show("Error While Streaming Video, Trying Again...", Snackbar.LENGTH_LONG);
                            changeVideoSource();
                        }
                    }
                    else {
                        customSnackBar.show("Loading Video", Snackbar.LENGTH_LONG);
                        changeVideoSource();
                    }
                }

            }

        }

    }

    /**
     * Y position the chat box returns to when the keyboard closes, and the base from which it is
     * raised while the keyboard is open.
     */
    private float initialY;
    /**
     * Set once the baseline has been measured on the first keyboard callback, so later callbacks
     * do not measure it again.
     */
    private boolean commentBoxMeasure;
    private ChatEditPopup keyboardHeightProvider;
    //Online and offline handling
    InternetConnectionChecker internetConnectionChecker;
    private boolean isFromDeepLink;
    ElapsedTimer historyTimer;
    private Button chatRefreshBtn;
    String HiststartTime = null;
    private String SelectedChapter;

    /**
     * Returns the device id held by PrefManager; it is passed as the device token when this device
     * is added to or removed from the live viewers.
     */
    private String getFirebaseToken() {
        final String[] firebaseToken = {"null"};
        PrefManager pref = new PrefManager(this);
        firebaseToken[0] = pref.getDeviceID();
        return firebaseToken[0];
    }

    /**
     * Moves the chat box with the keyboard instead of letting the window resize. The first
     * callback measures the baseline after layout. A height of zero or less puts the box back at
     * initialY, and a positive height raises it by that many pixels; for example initialY 1500 and
     * height 700 place it at 800.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        if (!commentBoxMeasure) {
            chatBoxLayout.post(() -> {
                initialY = chatBoxLayout.getY();
            });
            commentBoxMeasure = true;
        }
        if (height == 0) {
            chatBoxLayout.setY(initialY);
            chatBoxLayout.requestLayout();
        }
        else if (height < 0) {
            chatBoxLayout.setY(initialY);
            chatBoxLayout.requestLayout();
        }
        else {
            float layoutY = this.initialY;
            float y = layoutY - height;
            chatBoxLayout.getMeasuredHeight();
            chatBoxLayout.getHeight();
            chatBoxLayout.setY(y);
            chatBoxLayout.requestLayout();
        }
    }
}
