/*
 * Plays a lesson video and, for live streams, runs a comment chat beside it. The intent's link is
 * routed by type to a YouTube, JW or Vimeo extractor. Each extractor fills a height-to-URL map,
 * picks a start height from the measured connection class and calls initPlayer, which builds the
 * ExoPlayer source. Player errors lead back to changeVideoSource or to a server copy of the URLs.
 * Static fields keep the position and chosen stream across pause, resume and quality changes until
 * back press or onDestroy clears them. Chat arrives by broadcast and by a randomised poll, and is
 * kept in an ordered id list plus an id-keyed map.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.OpenUtils;
import com.android.wslibrary.chat.ChatApi;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.NotificationModel;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.util.ServerTimeHelper;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.naveed.ytextractor.ExtractorException;
import com.naveed.ytextractor.YoutubeStreamExtractor;
import com.naveed.ytextractor.model.YoutubeMedia;
import com.naveed.ytextractor.model.YoutubeMeta;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.FloatingViewService;
import com.mellevo.wonderpublish.utils.ChatEditPopup;
import com.mellevo.wonderpublish.utils.ElapsedTimer;
import com.mellevo.wonderpublish.utils.EndlessScrollListener2;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.JwPlayerExtractTask;
import com.mellevo.wonderpublish.utils.VideoUrlExtractTask;
import com.mellevo.wonderpublish.utils.VimeoStreamFetcher;
import com.mellevo.wonderpublish.utils.WsStreamValidatorTask;
import com.mellevo.wonderpublish.webinterface.ExtractorListener;
import com.mellevo.wonderpublish.webinterface.NetworkCheckListener;
import com.mellevo.wonderpublish.webinterface.StreamValidatorListener;
import com.mellevo.wonderpublish.webinterface.StringResultListener;
import com.mellevo.wonderpublish.webinterface.UrlValidatorListener;
import com.mellevo.wonderpublish.views.PrefManager;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.ChatMessageAdapter;
import com.mellevo.wonderpublish.views.adapters.VideoPopUpMenuAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.DataNode;

/**
 * Also receives the keyboard height callback from ChatEditPopup, which it uses to lift the comment
 * box above the soft keyboard.
 */
public class CustomMediaPlayer extends BaseActivity implements ChatEditPopup.KeyboardListener {
    private static final String TAG = "CustomPlayer";
    /**
     * Request code for the overlay-permission settings screen. onActivityResult matches it to
     * continue into the floating player.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    /**
     * Position in ms to seek to when the player is next built. It is static, so it outlives a
     * released player. onPause, changeVideoQuality and pictureInPicture set it; back press and
     * onDestroy reset it to 0.
     */
    private static long playPosition;
    /**
     * The URL that initPlayer plays as the video track. It is set for every source type: YouTube,
     * JW, Vimeo and live HLS.
     */
    private static String youtubeUri;
    /**
     * Height of the stream now playing, such as 720. A value of 0 means no height has been chosen
     * yet; then changeVideoSource re-extracts and onResume skips rebuilding.
     */
    private static int currentVideoSource;
    private static String stringCurrentVideoSource;
    /**
     * Whether the user wants playback running. The pause button sets it false, and while it is
     * false the state listener keeps the player paused even after it becomes ready.
     */
    private static boolean playStatus = true;
    /**
     * Link or id from the intent. A value with no "/" is handled as a YouTube id. It is also the
     * key under which the resume position is saved and looked up.
     */
    private static String resLink;
    /**
     * Last known orientation, from init or onConfigurationChanged. The controller listener and the
     * popup placement read it.
     */
    private static int newOrientation;
    /**
     * Cleared when a playback error happens while offline. networkStatusChecker rebuilds the
     * player only while it is false, and initPlayer sets it back to true.
     */
    private static boolean playerInitialized;
    private static String audioThumbnail;
    PlayerView videoPlayer;
    SimpleExoPlayer player;
    /**
     * Player event listener. A new one is made for each player and removed from the old player
     * before that player is released.
     */
    private ComponentListener componentListener;
    private ImageButton playQualityBtn;
    private ImageButton playSpeedBtn;
    private ImageButton resizeBtn;
    private ImageButton playBtn;
    AVLoadingIndicatorView videoLoader;
    TextView videoLoadingText;
    private ImageButton pauseBtn;
    private ImageButton fullScreenBtn;
    private RelativeLayout customPlayerLayout;
    private VideoPopUpMenuAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Heights on offer, sorted highest first after extraction. changeVideoSource steps through
     * this order and the quality menu lists it.
     */
    private List<Integer> sparseAdaptiveResolutionList;
    private List<Integer> sparseKeyList;
    /**
     * Heights whose stream already carries audio. initPlayer plays these alone instead of merging
     * them with an audio stream.
     */
    private List<Integer> sparseMuxedResolutionList;
    private SparseArray<?> sparseVideoMetaArray;
    private HashMap<Integer, Boolean> sparseVideoMetaList;
    /**
     * Maps height to stream URL. After extraction its keys match sparseAdaptiveResolutionList.
     */
    private HashMap<Integer, String> sparseAdaptiveVideoUrlList;
    private HashMap<Integer, String> sparseMuxedVideoUrlList;
    /**
     * Audio-only stream URLs from YouTube extraction. Only the first is used, merged with a
     * video-only track.
     */
    private List<String> sparseOPUSAudioUrl;
    private RecyclerView popupList;
    /**
     * The open speed or quality menu. changeVideoQuality closes it.
     */
    private PopupWindow popupWindow;
    private TextView overlayTextView;
    private TextView videoTitle;
    private TextView videoTitleLand;
    private TextView liveStatusText;
    private LinearLayout resumeVideoLayout;
    private TextView resumeVideo;
    private TextView startOverVideo;
    private Context mContext;
    private TextInputEditText commentInputText;
    private ImageView sendCommentImageView;
    RelativeLayout bottom_view;
    private LinearLayout chatBoxLayout;
    private float initialY;
    private float initialZ;
    private RelativeLayout chatParentLayout;
    private RecyclerView chatMessageRecyclerView;
    private ChatMessageAdapter messageAdapter;
    /**
     * Message content keyed by message id. A message typed here uses the id "localId_" plus its
     * text until a server copy with the same text and sender takes its place.
     */
    private final HashMap<String, NotificationModel> messageMap = new HashMap<>();
    /**
     * Display order of message ids, oldest first. The adapter reads positions from here and
     * content from messageMap, so both must change together.
     */
    private final List<String> idList = new ArrayList<>();
    private BroadcastReceiver chatMessageReceiver;
    private ImageButton scrollDownBtn;
    private EndlessScrollListener2 chatScrollListener;
    private WonderPrefs sharedPrefs;
    private ChatEditPopup keyboardHeightProvider;
    /**
     * Set once the first keyboard callback has recorded the chat box's resting Y.
     */
    private boolean commentBoxMeasure;
    private Button refreshBtn;
    private Button chatRefreshBtn;
    /**
     * Alternative refresh control, shown instead of chatRefreshBtn when showNewHeader is set.
     */
    private FrameLayout newRefreshLytWS;
    private Button buttonPlayFloating;
    private boolean isInitialResChanged;
    private DefaultTrackSelector trackSelector;
    /**
     * One-shot poll timer for new chat messages. It is recreated after each cancel, because a
     * cancelled java.util.Timer cannot schedule again.
     */
    private Timer getLatestMsgTimer;
    /**
     * The value "on" (any case) enables comment sending, the watching-user calls and the chat
     * broadcast receiver.
     */
    private String allowComments;
    private String displayComments;
    private String thumbnailUrl = "https://github.com/mkaflowski/HybridMediaPlayer/blob/master/images/cover.jpg?raw=true";
    private int currentOverlayX;
    private int currentOverlayY;
    private String videoResName;
    private String videoPlayerName;
    /**
     * Id of the video resource. It is used for every chat call and as the key for the stored
     * YouTube URLs.
     */
    private String videoResId;

    /**
     * Buffer settings for on-demand playback, built in onCreate. Live streams use a default
     * DefaultLoadControl instead.
     */
    DefaultLoadControl loadControl;
    private boolean isVimeo;
    private boolean isJWPlayer;
    private boolean isLiveStream;
    /**
     * These flags choose which ExoPlayer source type initPlayer builds. The extraction paths set
     * them before initPlayer runs.
     */
    private boolean isHlsContent;
    private boolean isDashContent;
    /**
     * True when a saved or carried-over position was sought before prepare. In that case prepare
     * must not reset the position.
     */
    boolean haveCustomStartPosition;
    /**
     * Timestamps used only to log how long each loading step took.
     */
    DateTime startTime;
    DateTime endTime;
    List<Integer> refinedResolutionList;
    HashMap<Integer, String> refinedStreamMap;
    com.google.android.exoplayer2.source.MediaSource mediaSource;
    /**
     * Shared by every media source that initPlayer builds. onCreate creates it with a user agent
     * built from the app name.
     */
    DataSource.Factory dataSourceFactory;
    DefaultBandwidthMeter defaultBandwidthMeter;
    private Uri videoUri ;
    private Uri audioUri ;
    private boolean isFromDeepLink;
    private boolean showNewHeader =false;
    /**
     * Sent with the usage history. Both stay empty unless the intent carries both extras.
     */
    private String batchId ="";
    private String instituteId ="";

    InternetConnectionChecker internetConnectionChecker;
    /**
     * Number of playback errors since the player was last ready. changeVideoSource retries the
     * same height while this is at most 1.
     */
    int videoFirstTry = 0;
    // The resolution left on the last playback error, or null once playback is ready again.
    private Integer lastFailedVideoSource;
    /**
     * Server time when the screen opened. It is sent with the usage history on back press.
     */
    String HiststartTime = null;
    ElapsedTimer historyTimer;
    /**
     * Usage history is reported for chapterDetails when present, otherwise for
     * HistorychapterDetails.
     */
    private ChapterElementsModel HistorychapterDetails, chapterDetails;
    private String SelectedChapter;
    /**
     * Set when the YouTube adaptive list contains muxed streams. While it is set, checkUrlValidity
     * skips its checks.
     */
    private boolean isProgressive;
    String tempLiveUrl;
    /**
     * Portrait player height in px: the screen height divided by 2.6. For example, a 2340 px
     * screen gives 900.
     */
    private int videoHeight;
    private String[] videoUrls;
    /**
     * Stream URLs and position handed to the floating player service.
     */
    private String floatingYoutubeUri = "";
    private String floatingAudioUri = "";
    private long floatingPlayPosition = 0L;
    /**
     * Bandwidth class read from the connection-class library while the start height is picked.
     */
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
    private com.facebook.network.connectionclass.DeviceBandwidthSampler mDeviceBandwidthSampler;


    /**
     * Adds one message to the chat list. updateLocalMessage runs first, so a server echo of a
     * message typed here takes over the local entry's slot instead of being listed twice. New
     * entries go at the end; the adapter is told about that one position and the list scrolls to
     * it. The method ends by refreshing the min and max message numbers held by the scroll
     * listener, which the poll uses to ask for newer messages.
     */
    private synchronized void addMessage(NotificationModel message) {
        if (updateLocalMessage(message)) {   // updating the sending recent message.
            return;
        }
        // idList decides what the adapter shows, so a message id already in it is not listed again,
        // though a repeated local message is still sent.
        if (!idList.contains(message.getMessageId())) {
            messageMap.put(message.getMessageId(), message);
            idList.add(message.getMessageId());
            // Only messages built by the send button carry a localId_ id, so only those are posted
            // to the server here.
            if(message.getMessageId().contains("localId_")){
                sendMessage(message.getMessage(), videoResId);
            }
            // Index of the appended item. For example, it is 5 when idList now holds 6 ids.
            int newMessageIndex = idList.size()-1;
            messageAdapter.notifyItemInserted(newMessageIndex);
            chatMessageRecyclerView.scrollToPosition(newMessageIndex);
        } else if (message.getMessageId().contains("localId_")) {
            sendMessage(message.getMessage(), videoResId);
        }
        updateCurrentMinMaxMessageNo();
    }

    /**
     * Registers this device as watching the live video, but only when comments are allowed. The
     * server's answer is only logged.
     */
    private void addWatchingUser(String videoId, String token) {
        try {
            if(!"on".equalsIgnoreCase(allowComments))
                return;
            ChatApi chatApi = new ChatApi();
            chatApi.addLiveVideoUser(videoId, token, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int code) {
                    Log.e(TAG, "message" + message);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    Log.e(TAG, "message" + jsonObject);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the chat server to block the author of the given message. The answer is only logged.
     */
    private void blockUser(String messageId) {
        try {
            ChatApi chatApi = new ChatApi();
            chatApi.blockUserComments(messageId, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int code) {
                    Log.e(TAG, "message" + message);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    Log.e(TAG, "message" + jsonObject);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops any pending poll and drops the timer, so getTimerInstance builds a new one next time.
     */
    private void cancelGetLatestMsgTimer() {
        if(getLatestMsgTimer != null) {
            getLatestMsgTimer.cancel();
            getLatestMsgTimer = null;
        }
    }

    /**
     * Picks another stream after a playback error. Example with [720, 480, 360] playing 720 and no
     * ready state between errors: the first error (count 1) retries 720. The second moves to 480
     * and records 720 as failed. The third moves to 360 and records 480. At a fourth error there
     * is no next entry, and the previous entry is 480, the recorded failure, so nothing is
     * rebuilt.
     */
    private void changeVideoSource() {
        if (currentVideoSource != 0) {
            if (sparseAdaptiveResolutionList != null && sparseAdaptiveResolutionList.size() > 0) {
                for (int i = 0; i < sparseAdaptiveResolutionList.size(); i++) {
                    // For the first two failures (videoFirstTry 0 or 1), the same resolution is
                    // tried again. After that it moves to the next entry. When the list is sorted
                    // in descending order, that next entry is lower; the previous entry is the
                    // fallback at the end of the list. Neither is taken when it is the resolution
                    // just left, which failed already.
                    if (sparseAdaptiveResolutionList.get(i) == currentVideoSource && videoFirstTry <= 1) {
                        // Same height: the URL is read from the map again, which getYTUrlsRemote
                        // may have just refreshed.
                        youtubeUri = sparseAdaptiveVideoUrlList.get(currentVideoSource);
                        if (player != null) {
                            // The listener is removed before release, so the old player reports
                            // nothing more. Release comes before initPlayer, so only one player
                            // holds decoders at a time.
                            player.removeListener(componentListener);
                            player.release();
                            player = null;
                            initPlayer();
                            return;
                        }
                    } else if (sparseAdaptiveResolutionList.get(i) == currentVideoSource && (i + 1 < sparseAdaptiveResolutionList.size()) && !sparseAdaptiveResolutionList.get(i + 1).equals(lastFailedVideoSource)) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(i + 1));
                        lastFailedVideoSource = currentVideoSource;
                        currentVideoSource = sparseAdaptiveResolutionList.get(i + 1);
                        if (player != null) {
                            player.removeListener(componentListener);
                            player.release();
                            player = null;
                            initPlayer();
                            return;
                        }
                    } else if (sparseAdaptiveResolutionList.get(i) == currentVideoSource && (i - 1 < sparseAdaptiveResolutionList.size() && i - 1 >= 0) && !sparseAdaptiveResolutionList.get(i - 1).equals(lastFailedVideoSource)) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(i - 1));
                        lastFailedVideoSource = currentVideoSource;
                        currentVideoSource = sparseAdaptiveResolutionList.get(i - 1);
                        if (player != null) {
                            player.removeListener(componentListener);
                            player.release();
                            player = null;
                            initPlayer();
                            return;
                        }
                    }
                }
                // Reached when no neighbouring height could be used. The player is left as it is,
                // and the speed menu selection is set back to index 3.
                VideoPopUpMenuAdapter.selectedPlayBackSpeed = 3;
            }
        } else {
            // No height chosen yet, so extraction starts again from resLink, routed by link type
            // the same way init does it.
            if (player != null) {
                player.removeListener(componentListener);
                player.release();
                if (resLink != null && !resLink.isEmpty() && ((!resLink.contains("/")) || resLink.contains("youtube") || resLink.contains("youtu.be"))) {
                    isJWPlayer = false;
                    isVimeo = false;
                    Log.i(TAG, "extract yotube url");
                    endTime = DateTime.now();
                    Log.i(TAG, "Duration to reach youtube extractor: " + new Duration(startTime, endTime).getStandardSeconds());
                    extractYoutubeUrl();
                } else if (resLink != null && !resLink.isEmpty() && resLink.contains("jwplatform")) {
                    isJWPlayer = true;
                    isVimeo = false;
                    // The id is the text after the last "/" up to its first "-", if any. For
                    // example, ".../abc123-xyz.js" gives "abc123".
                    String videoId = resLink.substring(resLink.lastIndexOf("/") + 1).split("-")[0];
                    String JW_PLAYER = "https://cdn.jwplayer.com/v2/media/" + videoId;
                    extractJWPlayerUrl(JW_PLAYER);
                } else if (resLink != null && !resLink.isEmpty() && resLink.contains("vimeo")) {
                    isVimeo = true;
                    // The Vimeo id is everything after the last "/". The API URL asks only for the
                    // type, pictures, files and status fields.
                    String videoId = resLink.substring(resLink.lastIndexOf("/") + 1);
                    String API_VIMEO_LINK = "https://api.vimeo.com/videos/"+videoId+"?fields=type,pictures,files,status";
                    extractVimeoUrl(API_VIMEO_LINK);
                    }
            }
        }
    }



    /**
     * Reads the active network's estimated downstream bandwidth (API 23 and above; 0 below). If
     * the converted figure is 5 or less, it asks the user before going on. The figure is kbps
     * divided by 8000 and then by 8, so 64000 kbps shows as 1.00, and only more than 320000 kbps
     * skips the dialog. An exception is printed, and then neither listener method is called.
     */
    private void checkNetwork(final NetworkCheckListener networkCheckListener) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            connManager.getActiveNetworkInfo();
            int upSpeed = 0;
            int downSpeed = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities nc = connManager.getNetworkCapabilities(connManager.getActiveNetwork());
                if (nc != null) {
                    downSpeed = nc.getLinkDownstreamBandwidthKbps();
                    upSpeed = nc.getLinkUpstreamBandwidthKbps();
                }
            }
            String networkName = "DownSpeed :" + String.format("%.2f", (downSpeed / (double) (8 * 1000) / 8)) + " Mb/s";
            if (downSpeed / (double) (8 * 1000) / 8 <= 5) {
                showSlowNetworkAlertDialog(connManager, networkName, networkCheckListener);
            } else {
                networkCheckListener.onProceed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks each stream URL with a WsStreamValidatorTask and hands the heights that pass to the
     * listener. refinedStreamMap and refinedResolutionList are the caller's own objects, not
     * copies, so an answer other than 200 also removes the height from the caller's map and list.
     * Live, HLS and progressive sets are passed through unchecked. If starting the checks throws,
     * the listener gets the lists as they stand.
     */
    private void checkUrlValidity(HashMap<Integer, String> sparseAdaptiveVideoUrlList, List<Integer> sparseAdaptiveResolutionList, final UrlValidatorListener urlValidityCheckerCallBack) {
        refinedStreamMap = sparseAdaptiveVideoUrlList;
        refinedResolutionList =sparseAdaptiveResolutionList;
        if (!isLiveStream && !isHlsContent && !isProgressive) {
            try {
                // A one-element array, so the anonymous listener can change the count. A local int
                // could not be changed from inside it.
                final int[] i = {0};
                final int total = sparseAdaptiveVideoUrlList.size();
                for (final Map.Entry<Integer, String> streamPair : sparseAdaptiveVideoUrlList.entrySet()) {
                    WsStreamValidatorTask urlChecker = new WsStreamValidatorTask(new StreamValidatorListener() {
                        @Override
                        public void onWSStreamValidatorResponse(int result) {
                            i[0]++;
                            if (result != 200) {
                                //invalid url remove url and resolution
                                refinedStreamMap.remove(streamPair.getKey());
                                // getKey() returns an Integer, so this calls remove(Object) and
                                // drops the height by value, not by index.
                                refinedResolutionList.remove(streamPair.getKey());
                            }

                            // The count is compared with the number of checks started, so the
                            // callback runs once, when the last check answers.
                            if (i[0] == total) {
                                Log.d("CustomPlayer", "valid resolutions: " + refinedResolutionList.toString());
                                urlValidityCheckerCallBack.onUrlValidatorResponse(refinedStreamMap, refinedResolutionList);
                            }

                        }
                    });

                    urlChecker.execute(streamPair.getValue());
                }
            } catch (Exception e) {
                urlValidityCheckerCallBack.onUrlValidatorResponse(refinedStreamMap, refinedResolutionList);
            }

        } else {
            urlValidityCheckerCallBack.onUrlValidatorResponse(sparseAdaptiveVideoUrlList, sparseAdaptiveResolutionList);
        }


    }

    /**
     * Deletes a file, or a directory tree depth first with children before their parent. It
     * returns false at the first child that cannot be deleted, leaving the rest in place. It also
     * returns false for null and for a path that is neither a file nor a directory.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Fetches the stream list for a JW media URL and picks a start height from the connection
     * class. A failure shows the restart dialog. With several streams: POOR prefers 180, then 270,
     * then 360; GOOD and EXCELLENT take the highest; MODERATE prefers 540, 360, 270, 180; UNKNOWN
     * takes the second lowest. Each preference list falls back to the highest. The player is built
     * only if the activity is neither finishing nor destroyed.
     */
    private void extractJWPlayerUrl(String videoId){
        JwPlayerExtractTask jware = new JwPlayerExtractTask(new ExtractorListener() {
            @Override
            public void onExtractorError(int errorCode, String error) {
                showRestartAlertDialog();
            }

            @Override
            public void onExtractorSuccess(int code, HashMap<Integer, String> sparseAdaptiveVideoUrlList) {

                initChatBox();

                HashMap<Integer, String> JWPLAYER_sparseAdaptiveVideoUrlList = sparseAdaptiveVideoUrlList;
                // The extractor's map becomes the activity's map by reference. Later changes act
                // on that same object.
                CustomMediaPlayer.this.sparseAdaptiveVideoUrlList = sparseAdaptiveVideoUrlList;
                sparseAdaptiveResolutionList = new ArrayList<>();
                sparseAdaptiveResolutionList.addAll(JWPLAYER_sparseAdaptiveVideoUrlList.keySet());

                if (sparseAdaptiveVideoUrlList != null && sparseAdaptiveVideoUrlList.size() > 0) {
                    // Sorts highest first, for example [1080, 720, 360]. From here on, index 0 is
                    // the highest quality.
                    Collections.sort(sparseAdaptiveResolutionList, Collections.reverseOrder());
                    // Sampling runs around the read of the connection class and stops once the
                    // height is chosen.
                    mDeviceBandwidthSampler.startSampling();
                    mConnectionClass = com.facebook.network.connectionclass.ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                    // With a single stream there is nothing to choose, so it is used directly.
                    if (CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.size() == 1){
                        youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                        currentVideoSource = sparseAdaptiveResolutionList.get(0);
                    }else {
                        switch (mConnectionClass) {
                            case POOR:
                                if (CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.containsKey(180)) {
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(180);
                                    currentVideoSource = 180;
                                } else if (CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.containsKey(270)) {
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(270);
                                    currentVideoSource = 270;
                                } else if (CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.containsKey(360)) {
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(360);
                                    currentVideoSource = 360;
                                } else {
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                    currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                }
                                break;
                            case GOOD:
                                if (CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.containsKey(1080)) {
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                    currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                } else {
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                    currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                }
                                break;
                            case EXCELLENT:
                                if (CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.containsKey(1080)) {
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                    currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                } else {
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                    currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                }
                                break;
                            case MODERATE:
                                if (CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.containsKey(540)) {
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(540);
                                    currentVideoSource = 540;
                                } else if (CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.containsKey(360)) {
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(360);
                                    currentVideoSource = 360;
                                } else if (CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.containsKey(270)) {
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(270);
                                    currentVideoSource = 270;
                                } else if (CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.containsKey(180)) {
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(180);
                                    currentVideoSource = 180;
                                } else {
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                    currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                }
                                break;
                            case UNKNOWN:

                                // UNKNOWN takes the second lowest; for example, [720, 480, 360]
                                // gives 480. Only a map with two or more entries reaches this
                                // point, so size() - 2 is at least 0.
                                youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(sparseAdaptiveResolutionList.size() - 2));
                                currentVideoSource = sparseAdaptiveResolutionList.get(sparseAdaptiveResolutionList.size() - 2);
                                break;
                        }
                    }
                    mDeviceBandwidthSampler.stopSampling();
                    Log.i(TAG, "Coming from youtube extractor, is finishing: " + isFinishing());
                    Log.i(TAG, "Coming from youtube extractor, is destroyed: " + isDestroyed());
                    // The result arrives through a callback, so the activity may have closed in
                    // the meantime. In that case no player is built.
                    if (!isFinishing() && !isDestroyed())
                        initPlayer();
                } else {
                    // With an empty map, the user sees a message whose OK button closes the
                    // screen.
                    customSnackBar.showWithAction("This video is not available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                        Log.i(TAG, "Video not found.");
                        customSnackBar.dismiss();
                        onBackPressed();
                    });
                }
            }
        });
        jware.execute(videoId);
    }

    /**
     * Fetches Vimeo file links on AsyncTask's thread pool. An empty result is handled as live:
     * resLink is resolved to an HLS URL, the watching user is registered and the chat is shown.
     * Otherwise the highest of 1080, 720, 480, 360, 240 and 144 with a non-empty URL plays; the
     * connection class is not used for the choice. Errors go to Crashlytics and to a dialog that
     * leads back.
     */
    private void extractVimeoUrl(String videoId) {
        try {
            VideoUrlExtractTask vimeoStreamFetcher = new VideoUrlExtractTask(new ExtractorListener() {
                @Override
                public void onExtractorError(int errorCode, String error) {
                    // Each Crashlytics block sets the user and the keys first and then records an
                    // exception, so the keys are attached to that report.
                    FirebaseCrashlytics.getInstance().setUserId(Mellevo.getInstance().getWonderPrefs().getUserMobile());
                    FirebaseCrashlytics.getInstance().setCustomKey("Video Exception Message", error);
                    FirebaseCrashlytics.getInstance().setCustomKey("Video Link", resLink);
                    FirebaseCrashlytics.getInstance().recordException(new Exception());
                    showAlertDialog(error);
                }

                @Override
                public void onExtractorSuccess(int code, HashMap<Integer, String> sparseAdaptiveVideoUrlList) {
                    Log.i(TAG, "Vimeo Extraction done");
                    FirebaseCrashlytics.getInstance().setUserId(Mellevo.getInstance().getWonderPrefs().getUserMobile());
                    FirebaseCrashlytics.getInstance().setCustomKey("Status", "Vimeo Extraction Success");
                    FirebaseCrashlytics.getInstance().setCustomKey("Video Link", resLink);
                    FirebaseCrashlytics.getInstance().setCustomKey("Vimeo MediResponse", sparseAdaptiveVideoUrlList.size());
                    FirebaseCrashlytics.getInstance().log("Inside Vimeo Extraction");
                    FirebaseCrashlytics.getInstance().recordException(new Exception());
                    // No files in the answer: resLink itself is resolved by VimeoStreamFetcher,
                    // and the result is played as a live HLS stream.
                    if(sparseAdaptiveVideoUrlList.size()==0)
                    {
                        // A one-element array, so the anonymous listener can store the result.
                        final String[] videoLink = new String[1];
                        VimeoStreamFetcher liveStreamTask = new VimeoStreamFetcher(new StringResultListener() {
                            @Override
                            public void onError(String errorCode, String error) {
                                showAlertDialog("There seems to be something wrong with the video. Please try again after some time.");

                            }

                            @Override
                            public void onSuccess(String result) {
                                videoLink[0] = result;
                                if (videoLink[0] != null && !videoLink[0].isEmpty()) {
                                    // For live playback the watching user is registered and the
                                    // chat is shown before the player is built.
                                    isLiveStream = true;
                                    addWatchingUser(videoResId, getFirebaseToken());
                                    liveStatusText.setVisibility(View.VISIBLE);
                                    initChatBox();

                                    youtubeUri = videoLink[0];
                                    // isHlsContent makes initPlayer build an HLS source from
                                    // youtubeUri.
                                    isHlsContent = true;
                                    initPlayer();
                                } else {
                                    showAlertDialog("There seems to be something wrong with the video. Please try again after some time.");
                                }
                            }
                        });
                        liveStreamTask.execute(resLink);
                    }else {

                        initChatBox();

                        HashMap<Integer, String> VIMEO_sparseAdaptiveVideoUrlList = sparseAdaptiveVideoUrlList;
                        CustomMediaPlayer.this.sparseAdaptiveVideoUrlList = sparseAdaptiveVideoUrlList;
                        sparseAdaptiveResolutionList = new ArrayList<>();
                        sparseAdaptiveResolutionList.addAll(VIMEO_sparseAdaptiveVideoUrlList.keySet());

                        if (sparseAdaptiveVideoUrlList != null && sparseAdaptiveVideoUrlList.size() > 0) {
                            Collections.sort(sparseAdaptiveResolutionList, Collections.reverseOrder());
                            mDeviceBandwidthSampler.startSampling();
                            mConnectionClass = com.facebook.network.connectionclass.ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                            if (CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.size() == 1){
                                youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                currentVideoSource = sparseAdaptiveResolutionList.get(0);
                            }else {
                                // Heights are checked from highest to lowest; for example, a map
                                // with {720, 360} plays 720.
                                if(CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(1080) != null && !CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(1080).isEmpty()){
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(1080);
                                    currentVideoSource = 1080;
                                } else if(CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(720) != null && !CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(720).isEmpty()){
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(720);
                                    currentVideoSource = 720;
                                } else if(CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(480) != null && !CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(480).isEmpty()){
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(480);
                                    currentVideoSource = 480;
                                } else if(CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(360) != null && !CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(360).isEmpty()){
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(360);
                                    currentVideoSource = 360;
                                } else if(CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(240) != null && !CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(240).isEmpty()){
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(240);
                                    currentVideoSource = 240;
                                } else if(CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(144) != null && !CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(144).isEmpty()){
                                    youtubeUri = CustomMediaPlayer.this.sparseAdaptiveVideoUrlList.get(144);
                                    currentVideoSource = 144;
                                }
                            }
                            mDeviceBandwidthSampler.stopSampling();
                            Log.i(TAG, "Coming from youtube extractor, is finishing: " + isFinishing());
                            Log.i(TAG, "Coming from youtube extractor, is destroyed: " + isDestroyed());
                            Log.i(TAG,"Init Player");
                            if (!isFinishing() && !isDestroyed())
                                initPlayer();
                        } else {
                            showAlertDialog("There seems to be something wrong with the video. Please try again after some time.");
                        }
                    }

                }
            });
            // THREAD_POOL_EXECUTOR lets this task run alongside tasks started with execute(),
            // which share one serial queue.
            vimeoStreamFetcher.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoId);
        }catch (Exception e){
                       e.printStackTrace();
            FirebaseCrashlytics.getInstance().setUserId(Mellevo.getInstance().getWonderPrefs().getUserMobile());
            FirebaseCrashlytics.getInstance().setCustomKey("Video Exception Message", e.toString());
            FirebaseCrashlytics.getInstance().setCustomKey("Video Link", resLink);
            FirebaseCrashlytics.getInstance().recordException(new Exception());
        }
    }

    /**
     * Resolves resLink into YouTube streams and fills the height and URL collections from scratch.
     * Live videos and muxed-only results are keyed by list index through getLiveIndexResolution
     * and marked as HLS. A normal video takes video-only streams by their stated height, collects
     * audio-only URLs and marks muxed streams as progressive. Heights above 1080 and repeats are
     * skipped. The URLs are then checked, 144 is dropped, a start height is chosen, the map is
     * posted to the server and the player is built.
     */
    private void extractYoutubeUrl() {
        Log.i(TAG, "youtube extraction started");
        startTime = DateTime.now();
        YoutubeStreamExtractor ytEx = new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
            @Override
            public void onExtractionDone(List<YoutubeMedia> adaptiveStream, List<YoutubeMedia> muxedStream, YoutubeMeta videoMeta) {
                Log.i(TAG, "extract youtube url done");
                endTime = DateTime.now();
                Log.i(TAG, "Duration to extract -- success: " + new Duration(startTime, endTime).getStandardSeconds());
                customSnackBar.show("Loading Video.. Please Wait.", Snackbar.LENGTH_LONG);
                List<YoutubeMedia> sparseAdaptiveYoutubeStream = adaptiveStream;
                List<YoutubeMedia> sparseMuxedYoutubeStream = muxedStream;
                YoutubeMeta sparseVideoMeta = videoMeta;
                Log.i(TAG, "parse youtube url started");
                startTime = DateTime.now();
                // All collections are new objects for each extraction, so a retry does not mix in
                // streams from an earlier run.
                sparseAdaptiveResolutionList = new ArrayList<>();
                sparseMuxedResolutionList = new ArrayList<>();
                sparseAdaptiveVideoUrlList = new HashMap<>();
                sparseMuxedVideoUrlList = new HashMap<>();
                sparseOPUSAudioUrl = new ArrayList<>();
                // The live flag decides live handling before the stream lists are examined.
                if (sparseVideoMeta != null && sparseVideoMeta.getisLive()) {
                    addWatchingUser(videoResId, getFirebaseToken());
                    isLiveStream = true;
                    liveStatusText.setVisibility(View.VISIBLE);
                    for (int i = 0; i < sparseMuxedYoutubeStream.size(); i++) {
                        YoutubeMedia media = sparseMuxedYoutubeStream.get(i);
                        if (media.isMuxed()) {
                            String url = media.getUrl();
                            // Live entries are keyed by list index, not by a stated height. Index
                            // 2 becomes 360, index 6 becomes 1440 and is skipped as above 1080,
                            // and index 0 becomes 144.
                            int indexRes = getLiveIndexResolution(i);
                            if (sparseAdaptiveResolutionList.contains(indexRes) || indexRes > 1080)
                                continue;
                            isHlsContent = true;
                            isDashContent = false;
                            sparseAdaptiveResolutionList.add(indexRes);
                            sparseAdaptiveVideoUrlList.put(indexRes, url);
                        }
                    }
                } else if (sparseAdaptiveYoutubeStream.size() > 0) {
                    // A normal upload hides the chat controls straight away.
                    isLiveStream = false;
                    chatParentLayout.setVisibility(View.GONE);
                    chatRefreshBtn.setVisibility(View.GONE);
                    liveStatusText.setVisibility(View.GONE);
                    for (int i = 0; i < sparseAdaptiveYoutubeStream.size(); i++) {
                        YoutubeMedia media = sparseAdaptiveYoutubeStream.get(i);
                        if (media.isVideoOnly()) {
                            String quality = media.getResolution();
                            // The stated resolution, such as "720p", becomes 720.
                            int dimensionRes = Integer.valueOf(quality.replace("p", ""));
                            if (dimensionRes > 1080 || sparseAdaptiveResolutionList.contains(dimensionRes))
                                continue;
                            isHlsContent = false;
                            isDashContent = false;
                            sparseAdaptiveResolutionList.add(dimensionRes);
                            sparseAdaptiveVideoUrlList.put(dimensionRes, media.getUrl());
                        } else if (media.isAudioOnly()) {
                            String audioURI = media.getUrl();
                            // Each audio URL is kept once, and only the first entry is played.
                            if (!sparseOPUSAudioUrl.contains(audioURI)) {
                                sparseOPUSAudioUrl.add(audioURI);
                            }
                        } else if (media.isMuxed()) {
                            String quality = media.getResolution();
                            int dimensionRes = Integer.valueOf(quality.replace("p", ""));
                            if (sparseAdaptiveResolutionList.contains(dimensionRes) || dimensionRes > 1080)
                                continue;
                            isHlsContent = false;
                            isDashContent = false;
                            // A muxed stream in the adaptive list marks the whole set as
                            // progressive, which also makes checkUrlValidity skip checking.
                            isProgressive = true;
                            sparseAdaptiveResolutionList.add(dimensionRes);
                            sparseAdaptiveVideoUrlList.put(dimensionRes, media.getUrl());
                            // Heights recorded here carry their own audio, so initPlayer plays
                            // them without merging.
                            sparseMuxedResolutionList.add(dimensionRes);
                        }
                    }

                } else if (sparseMuxedYoutubeStream.size() > 0) {
                    isLiveStream = false;
                    if (newRefreshLytWS != null) {
                        newRefreshLytWS.setVisibility(View.GONE);
                    }

                    liveStatusText.setVisibility(View.GONE);
                    for (int i = 0; i < sparseMuxedYoutubeStream.size(); i++) {
                        YoutubeMedia media = sparseMuxedYoutubeStream.get(i);
                        if (media.isMuxed()) {
                            String url = media.getUrl();
                            int indexRes = getLiveIndexResolution(i);
                            if (sparseAdaptiveResolutionList.contains(indexRes) || indexRes > 1080)
                                continue;
                            isHlsContent = true;
                            isDashContent = false;
                            sparseAdaptiveResolutionList.add(indexRes);
                            sparseAdaptiveVideoUrlList.put(indexRes, url);
                        }
                    }
                } else if(sparseVideoMeta.getIsLiveContent() && sparseVideoMeta.getIsLowLatencyLiveStream() && !sparseVideoMeta.getisLive()){
                    customSnackBar.showWithAction("Video is being processed. Please check later.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                        Log.i(TAG, "No streaming Links were found. Video transitioning from live to uploaded.");
                        customSnackBar.dismiss();
                        onBackPressed();
                    });
                } else {
                    customSnackBar.showWithAction("Video is not available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                        Log.i(TAG, "Video not found.");
                        customSnackBar.dismiss();
                        onBackPressed();
                    });
                }
                // initChatBox runs after isLiveStream has been settled above, because it shows the
                // chat only for live streams.
                initChatBox();

                /*
                 * Parsing Done
                 * */
                Log.i(TAG, "parse youtube url done");
                endTime = DateTime.now();
                Log.i(TAG, "Duration to parse -- success: " + new Duration(startTime, endTime).getStandardSeconds());
                Log.i(TAG, "check youtube url started");
                startTime = DateTime.now();

                checkUrlValidity(sparseAdaptiveVideoUrlList, sparseAdaptiveResolutionList, new UrlValidatorListener() {
                    @Override
                    public void onUrlValidatorResponse(HashMap<Integer, String> validStreamMap, List<Integer> validResolutionList) {
                        /*
                         *  Validating Links
                         */
                        Log.i(TAG, "check youtube url done");
                        endTime = DateTime.now();
                        Log.i(TAG, "Duration to check -- success: " + new Duration(startTime, endTime).getStandardSeconds());
                        Log.i(TAG, "map youtube url started");
                        startTime = DateTime.now();
                        // The validated map and list replace the fields. They are the same objects
                        // that were passed in, with failed heights removed.
                        sparseAdaptiveVideoUrlList = validStreamMap;

                        // 144 is removed from both the map and the list, so after YouTube
                        // extraction it is neither offered nor chosen. Index-keyed entries at
                        // index 0 and at 7 or higher also map to 144 and go here.
                        sparseAdaptiveVideoUrlList.remove(144);
                        sparseAdaptiveResolutionList = validResolutionList;
                        // Iterator.remove drops every 144 entry safely while iterating the list.
                        Iterator<Integer> iterator = sparseAdaptiveResolutionList.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next() == 144) {
                                iterator.remove();
                            }
                        }

                        if (sparseAdaptiveVideoUrlList != null && sparseAdaptiveVideoUrlList.size() > 0) {
                            Collections.sort(sparseAdaptiveResolutionList, Collections.reverseOrder());
                            mDeviceBandwidthSampler.startSampling();
                            mConnectionClass = com.facebook.network.connectionclass.ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                            // Both branches below choose the height from the connection class in
                            // the same way. The saved preference only selects which branch runs.
                            int resolutionPref = WonderPublishApplication.getInstance().getSessionManager().getPreferredVideoQuality();
                            if (resolutionPref == 0) {
                                switch (mConnectionClass) {
                                    // POOR prefers 240, then 360, else the highest. MODERATE
                                    // prefers 480, 360, 240, else the highest. GOOD and EXCELLENT
                                    // take the highest. UNKNOWN takes the lowest; for example,
                                    // [720, 480, 240] gives 240.
                                    case POOR:
                                        if (sparseAdaptiveVideoUrlList.containsKey(240)) {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(240);
                                            currentVideoSource = 240;
                                        } else if (sparseAdaptiveVideoUrlList.containsKey(360)) {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(360);
                                            currentVideoSource = 360;
                                        } else {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                            currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                        }
                                        break;
                                    case GOOD:
                                        youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                        currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                        break;
                                    case EXCELLENT:
                                        youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                        currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                        break;
                                    case MODERATE:
                                        if (sparseAdaptiveVideoUrlList.containsKey(480)) {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(480);
                                            currentVideoSource = 480;
                                        } else if (sparseAdaptiveVideoUrlList.containsKey(360)) {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(360);
                                            currentVideoSource = 360;
                                        } else if (sparseAdaptiveVideoUrlList.containsKey(240)) {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(240);
                                            currentVideoSource = 240;
                                        } else {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                            currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                        }
                                        break;
                                    case UNKNOWN:

                                        youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(sparseAdaptiveResolutionList.size() - 1));
                                        currentVideoSource = sparseAdaptiveResolutionList.get(sparseAdaptiveResolutionList.size() - 1);
                                        break;
                                }
                            } else {
                                switch (mConnectionClass) {
                                    case POOR:
                                        if (sparseAdaptiveVideoUrlList.containsKey(240)) {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(240);
                                            currentVideoSource = 240;
                                        } else if (sparseAdaptiveVideoUrlList.containsKey(360)) {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(360);
                                            currentVideoSource = 360;
                                        } else {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                            currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                        }
                                        break;
                                    case GOOD:
                                        youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                        currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                        break;
                                    case EXCELLENT:
                                        youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                        currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                        break;
                                    case MODERATE:
                                        if (sparseAdaptiveVideoUrlList.containsKey(480)) {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(480);
                                            currentVideoSource = 480;
                                        } else if (sparseAdaptiveVideoUrlList.containsKey(360)) {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(360);
                                            currentVideoSource = 360;
                                        } else if (sparseAdaptiveVideoUrlList.containsKey(240)) {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(240);
                                            currentVideoSource = 240;
                                        } else {
                                            youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                            currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                        }
                                        break;
                                    case UNKNOWN:

                                        youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(sparseAdaptiveResolutionList.size() - 1));
                                        currentVideoSource = sparseAdaptiveResolutionList.get(sparseAdaptiveResolutionList.size() - 1);
                                        break;
                                }
                            }

                            mDeviceBandwidthSampler.stopSampling();
                            // send map of youtube urls to the server
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                String urls = sparseAdaptiveVideoUrlList.entrySet().stream()
                                        .map(k -> String.valueOf(k.getKey()) + "~" + k.getValue())
                                        .collect(Collectors.joining("~~"));
                                postYTUrlsRemote(videoResId, urls);
                            }

                            Log.i(TAG, "Coming from youtube extractor, is finishing: " + isFinishing());
                            Log.i(TAG, "Coming from youtube extractor, is destroyed: " + isDestroyed());
                            // The checks answer through callbacks, so the button and the player
                            // are set up only while the activity is still alive.
                            if (!isFinishing() && !isDestroyed()) {
                                Log.i(TAG, "map youtube url done");
                                endTime = DateTime.now();
                                Log.i(TAG, "Duration to map -- success: " + new Duration(startTime, endTime).getStandardSeconds());
                                // The floating-player button is made visible only at this point,
                                // after YouTube extraction; initPlayer hides it again for live
                                // streams.
                                buttonPlayFloating.setVisibility(View.VISIBLE);
                                initPlayer();
                            }
                        } else {
                            customSnackBar.showWithAction("This video is not available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                Log.i(TAG, "Video not found.");
                                customSnackBar.dismiss();
                                onBackPressed();
                            });
                        }

                    }
                });
            }

            @Override
            public void onExtractionGoesWrong(ExtractorException e, String Errormsg, String data) {
                Log.i(TAG, "extract youtube url done");
                endTime = DateTime.now();
                Log.i(TAG, "Duration to extract -- error: " + new Duration(startTime, endTime).getStandardSeconds());
                FirebaseCrashlytics.getInstance().setUserId(Mellevo.getInstance().getWonderPrefs().getUserMobile());
                FirebaseCrashlytics.getInstance().setCustomKey("Video Exception Message", Errormsg);
                FirebaseCrashlytics.getInstance().setCustomKey("Video Exception data", data);
                FirebaseCrashlytics.getInstance().setCustomKey("Video Link", resLink);
                FirebaseCrashlytics.getInstance().log("Video Exception Message "+Errormsg);
                FirebaseCrashlytics.getInstance().log("Video Exception data "+data);
                FirebaseCrashlytics.getInstance().setCustomKey("Video Link", resLink);
                FirebaseCrashlytics.getInstance().recordException(e);
                showRestartAlertDialog();
            }

        });
        ytEx.Extract(resLink);
    }

    /**
     * Loads every comment for the video, refreshes the whole adapter and scrolls to the end. The
     * response array is read from last to first, and ids not yet listed are appended. For example,
     * a new [a, b, c] is listed as c, b, a. An id already present keeps its position, and its
     * content in messageMap is replaced. A null body only shows a message.
     */
    private void getAllComments(String videoId) {
        try {
            customSnackBar.show("Getting new comments...", Snackbar.LENGTH_SHORT);
            ChatApi chatApi = new ChatApi();
            long startTime = System.currentTimeMillis();
            chatApi.getAllUserComments(videoId, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int code) {
                    Log.e(TAG, "message" + message);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    if (jsonObject != null) {
                        Log.d(TAG, "Get All Comments Response Time: "+(System.currentTimeMillis()-startTime));
                        JSONArray chatMessages = jsonObject.optJSONArray("comments");
                        List<NotificationModel> notificationModels = new ArrayList<NotificationModel>();
                        // Reading backwards, each new id lands after those already appended from
                        // this response.
                        for (int i = chatMessages.length()-1; i >= 0; i--) {
                            JSONObject chatMessageObject = chatMessages.optJSONObject(i);
                            NotificationModel notificationModel = WSResponseParser
                                    .fromJson(chatMessageObject.toString(), NotificationModel.class);

                            // dateCreated has its "Z" removed before parsing, so Joda reads it in
                            // the device's default zone. The time is then moved by that zone's
                            // offset, e.g. forward 5 h 30 min for +05:30.
                            DateTime dt = new DateTime(chatMessageObject.optString("dateCreated").replace("Z",""));
                            dt = dt.plusMillis(dt.getZone().getOffset(dt));


                            // The sent time is stored as dd-MM-yyyy HH:mm, taken from the shifted
                            // time.
                            notificationModel.setSentTime(new LocalDate(dt).toString("dd-MM-yyyy")+" "+new LocalTime(dt).toString("HH:mm"));
                            notificationModels.add(notificationModel);
                            messageMap.put(notificationModel.getMessageId(), notificationModel);
                            if (!idList.contains(notificationModel.getMessageId())) {
                                idList.add(notificationModel.getMessageId());
                            }
                        }
                        messageAdapter.notifyDataSetChanged();
                        chatMessageRecyclerView.scrollToPosition(idList.size() - 1);
                    }else {
                        customSnackBar.show("No new comments", Snackbar.LENGTH_SHORT);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Free room left in the Java heap in MiB: the heap limit minus the memory in use. For example,
     * a 256 MiB limit with 200 MiB used gives 56.
     */
    private long getAvailHeapMemoryMB() {
        Runtime rt = Runtime.getRuntime();
        return rt.maxMemory() / 1048576L - (rt.totalMemory() - rt.freeMemory()) / 1048576L;
    }

    /**
     * Share of the native heap in use, as a whole percent rounded down. For example, 45 MiB
     * allocated out of 60 MiB gives 75.
     */
    private long getUsedNativeMemoryPercent() {
        long nativeHeapSize, nativeHeapAllocated;
        nativeHeapSize = Debug.getNativeHeapSize();
        nativeHeapAllocated = nativeHeapSize - Debug.getNativeHeapFreeSize();
        return nativeHeapAllocated * 100 / nativeHeapSize;
    }

    /**
     * Returns the device id stored by PrefManager. The array's starting value is overwritten
     * before the return.
     */
    private String getFirebaseToken() {
        final String[] token = {"null"};


        PrefManager prefManager = new PrefManager(CustomMediaPlayer.this);
        token[0] = prefManager.getDeviceID();

        return token[0];
    }

    /**
     * Gets the messages newer than the given message number.
     */
    private void getLatestMessages(String videoId, int messageNo) {
        // Not marked as coming from the timer, so an answer with nothing new shows the "up to
        // date" message.
        getLatestMessages(videoId, messageNo, false);
    }

    private boolean getLowMemoryStatus() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        return mi.lowMemory;
    }

    /**
     * Fetches older messages from the given offset in the "back" direction and puts them above the
     * current list. The array is walked from last to first, and each new id is inserted at index
     * 0. The block therefore ends up at the top in the array's own order; for example, [x, y, z]
     * gives x, y, z followed by the old list. A failed call or an unreadable array is reported to
     * the scroll listener.
     */
    private void getPreviousMessages(String videoId, int offset) {
        try {
            customSnackBar.show("Getting older comments...", Snackbar.LENGTH_SHORT);
            ChatApi chatApi = new ChatApi();
            chatApi.fetchChatHistoryByDirection("back", offset, videoId, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int code) {
                    if (chatScrollListener != null) {
                        chatScrollListener.lastLoadingFailed();
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    if (jsonObject != null) {
                        JSONArray chatMessages = null;
                        try {
                            chatMessages = new JSONArray(jsonObject.optString("chatMessages"));
                        } catch (JSONException e) {
                            if (chatScrollListener != null) {
                                chatScrollListener.lastLoadingFailed();
                            }
                            return;
                        }
                        int insertedCount = 0;
                        for (int i = chatMessages.length()-1; i >= 0; i--) {
                            JSONObject chatMessageObject = chatMessages.optJSONObject(i);
                            NotificationModel notificationModel = WSResponseParser
                                    .fromJson(chatMessageObject.toString(), NotificationModel.class);

                            // The server's time text uses a space before the time and ~ in place
                            // of colons. Both are swapped back before parsing; for example,
                            // 10~15~00 becomes 10:15:00.
                            DateTime dt = new DateTime(chatMessageObject.optString("dateCreated").replace(" ","T").replace("~",":" ));
                            // Moves the parsed time forward by the device zone's offset at that
                            // instant, as getAllComments does.
                            dt = dt.plusMillis(dt.getZone().getOffset(dt));

                            notificationModel.setSentTime(new LocalDate(dt).toString("dd-MM-yyyy")+" "+new LocalTime(dt).toString("HH:mm"));

                            // A server echo of one of our local messages replaces the local entry
                            // in place and is not inserted again.
                            if (!updateLocalMessage(notificationModel)) {
                                messageMap.put(notificationModel.getMessageId(), notificationModel);
                                if (!idList.contains(notificationModel.getMessageId())) {
                                    idList.add(0, notificationModel.getMessageId());
                                    insertedCount++;
                                }
                            }
                        }
                        // Only the ids inserted at the top are reported to the adapter. Messages
                        // already listed only have their content replaced.
                        messageAdapter.notifyItemRangeInserted(0, insertedCount);
                        updateCurrentMinMaxMessageNo();
                    } else {
                        customSnackBar.show("No new comments", Snackbar.LENGTH_SHORT);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a random whole number of seconds from min to max inclusive, in ms. For example, (8,
     * 13) gives 8000 to 13000 in steps of 1000. min must be below max.
     */
    private int getRandomSecondsFrom(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        Random r = new Random();
        int randomSecond = r.nextInt((max - min) + 1) + min;
        return randomSecond * 1000;
    }

    /**
     * Creates the poll timer on first use; a fresh one is created after each cancel.
     */
    private Timer getTimerInstance() {
        if (getLatestMsgTimer == null) {
            getLatestMsgTimer = new Timer();
        }
        return getLatestMsgTimer;
    }

    /**
     * Recovery path after a YouTube playback error. It fetches the height~url list stored by
     * postYTUrlsRemote and, when at least one pair comes back, switches stream through
     * changeVideoSource. A failed call, an empty result or any parse error falls back to a full
     * extraction. The pairs replace the contents of sparseAdaptiveVideoUrlList, while the height
     * list is left as it was.
     */
    private void getYTUrlsRemote(final String videoId) {
        OpenUtils openUtils = new OpenUtils();
        openUtils.getYoutubeUrls(videoId, new ResultListener() {

            @Override
            public void onWSResultFailed(String message, int code) {
                extractYoutubeUrl();
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int code) {
                try {
                    // The stored value is split the same way postYTUrlsRemote joined it.
                    String[] videos = jsonObject.optString("youtubeUrl").split("~~");
                    sparseAdaptiveVideoUrlList.clear();
                    for (int i = 0; i < videos.length; i++) {
                        String[] urlPair = videos[i].split("~");
                        // Entries without a ~ separator are skipped.
                        if (urlPair.length > 1) {
                            String key = urlPair[0], url = urlPair[1];
                            // A height that is not a number makes parseInt throw, and the catch
                            // below falls back to extraction.
                            sparseAdaptiveVideoUrlList.put(Integer.parseInt(key), url);
                        }
                    }
                    if (sparseAdaptiveVideoUrlList.size() > 0) {
                        changeVideoSource();
                    } else {
                        extractYoutubeUrl();
                    }
                } catch (Exception e) {
                    extractYoutubeUrl();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the views, wires every control, sets up the chat and starts the extractor that matches
     * resLink's type. onCreate calls it once, after reading the intent extras, because the
     * routing, titles and chat setup use resLink, videoResName and the comment flags. A slow-load
     * timer shows a wait message after 5 s unless playback starts first; onIsPlayingChanged stops
     * it.
     */
    private void init() {
        try {
            Log.d(TAG, "inside init");
            sharedPrefs = Mellevo.getInstance().getWonderPrefs();
            keyboardHeightProvider = new ChatEditPopup(CustomMediaPlayer.this);
            keyboardHeightProvider.setKeyboardListener(CustomMediaPlayer.this);
            videoPlayer = (PlayerView) findViewById(R.id.video_view);
            videoLoader = (AVLoadingIndicatorView) findViewById(R.id.videoLoader);
            videoLoadingText = (TextView) findViewById(R.id.video_loading_text);
            playSpeedBtn = (ImageButton) findViewById(R.id.exo_playspeed);
            playBtn = (ImageButton) findViewById(R.id.exo_play);
            resizeBtn = (ImageButton) findViewById(R.id.exo_resize);
            pauseBtn = (ImageButton) findViewById(R.id.exo_pause);
            videoTitle = (TextView) findViewById(R.id.exo_videotitle);
            videoTitleLand = (TextView) findViewById(R.id.exo_videotitle_land);
            overlayTextView = (TextView) findViewById(R.id.overlaytext);
            playQualityBtn = (ImageButton) findViewById(R.id.exo_videoquality);
            customPlayerLayout = (RelativeLayout) findViewById(R.id.customplayerholder);
            chatParentLayout = (RelativeLayout) findViewById(R.id.chatParentLayout);
            overlayTextView.setVisibility(View.GONE);
            fullScreenBtn = (ImageButton) findViewById(R.id.exo_fullscreen);
            liveStatusText = (TextView) findViewById(R.id.exo_live_video);
            resumeVideoLayout = (LinearLayout) findViewById(R.id.resumevideolayout);
            resumeVideoLayout.setVisibility(View.GONE);
            resumeVideo = (TextView) findViewById(R.id.resumevideo);
            startOverVideo = (TextView) findViewById(R.id.startovervideo);

            commentInputText = (TextInputEditText) findViewById(R.id.commentInputText);
            sendCommentImageView = (ImageView) findViewById(R.id.sendCommentImageView);
            bottom_view = (RelativeLayout) findViewById(R.id.bottom_view);
            chatBoxLayout = (LinearLayout) findViewById(R.id.chatBoxLayout);
            chatRefreshBtn = (Button) findViewById(R.id.chatRefreshBtn);
            scrollDownBtn = (ImageButton) findViewById(R.id.scrollToLastBtn);
            // Posted so they run after layout, since the view's position is only known once it has
            // been placed. The keyboard callback moves the box relative to these values.
            chatBoxLayout.post(() -> initialY = chatBoxLayout.getY());
            chatBoxLayout.post(() -> initialZ = chatBoxLayout.getZ());
            mDeviceBandwidthSampler = com.facebook.network.connectionclass.DeviceBandwidthSampler.getInstance();

            // The orientation is read before setFullScreen, so the player height and the chat box
            // match the starting orientation.
            newOrientation = getResources().getConfiguration().orientation;
            setFullScreen(getResources().getConfiguration().orientation, false);
            buttonPlayFloating = (Button) findViewById(R.id.button_play_floating);
            buttonPlayFloating.setVisibility(View.GONE);
            // The floating player needs the overlay permission. Without it, the settings screen
            // opens and onActivityResult continues from there.
            buttonPlayFloating.setOnClickListener(view -> {

                // On API 23 and above the draw over other apps permission has to be granted at runtime.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(CustomMediaPlayer.this)) {
                        Log.d("OVERLAY_PERMISSION", "======================   Asing");
                        //If the draw over permission is not available open the settings screen
                        //to grant the permission.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                    } else {
                        initializeView();
                    }
                } else {
                    initializeView();
                }
            });
            videoLoader.setVisibility(View.VISIBLE);
            videoLoadingText.setVisibility(View.VISIBLE);

            // Tapping the live badge seeks to the player's current duration.
            liveStatusText.setOnClickListener(v -> {
                if (player != null) {
                    player.seekTo(player.getDuration());
                    floatingPlayPosition = player.getDuration();
                }
            });

            videoPlayer.setControllerVisibilityListener(visibility -> {
                // The landscape title follows the controller's visibility.
                if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (visibility == View.VISIBLE) {
                        videoTitleLand.setVisibility(View.VISIBLE);
                    } else {
                        videoTitleLand.setVisibility(View.GONE);
                    }
                }
            });
            chatMessageRecyclerView = (RecyclerView) findViewById(R.id.chatMessageRecyclerView);
            videoTitle.setTextColor(getResources().getColor(R.color.black));
            // initChat needs chatMessageRecyclerView, so it runs after that lookup.
            initChat();
            // Titles and the full-screen icon follow the starting orientation. In portrait, the
            // video fits the view and the resize button is hidden.
            if (fullScreenBtn != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                fullScreenBtn.setImageResource(R.drawable.ic_fullscreen_white);
                videoTitle.setText(videoResName);
                videoTitleLand.setVisibility(View.GONE);
               bottom_view.setVisibility(View.VISIBLE);
            } else if (fullScreenBtn != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                fullScreenBtn.setImageResource(R.drawable.ic_fullscreen_exit_white);
                videoTitle.setVisibility(View.GONE);
                videoTitleLand.setText(videoResName);
                bottom_view.setVisibility(View.VISIBLE);
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                resizeBtn.setVisibility(View.GONE);
            }
            // Only icons and button visibility change here. setFullScreen then requests the
            // opposite orientation.
            fullScreenBtn.setOnClickListener(view -> {
                if (fullScreenBtn != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    fullScreenBtn.setImageResource(R.drawable.ic_fullscreen_exit_white);
                    resizeBtn.setVisibility(View.VISIBLE);
                    bottom_view.setVisibility(View.VISIBLE);
                } else if (fullScreenBtn != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fullScreenBtn.setImageResource(R.drawable.ic_fullscreen_white);
                    videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    resizeBtn.setVisibility(View.GONE);
                    bottom_view.setVisibility(View.VISIBLE);
                }
                setFullScreen(newOrientation, true);
            });


            playBtn.setOnClickListener(view -> {
                if (player != null) {
                    // Play and pause are ignored while buffering or idle, so the button state cannot
                    // get out of step.
                    if (player.getPlaybackState() == Player.STATE_READY) {
                        playBtn.setVisibility(View.GONE);
                        pauseBtn.setVisibility(View.VISIBLE);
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

            // The speed menu needs a player to act on, so it opens only when one exists.
            playSpeedBtn.setOnClickListener(view -> {
                if (player != null) {
                    showPopUpMenu("speed", playSpeedBtn);
                }
            });

            playQualityBtn.setOnClickListener(view -> {
                showPopUpMenu("quality", playQualityBtn);
            });


            // Toggles between fitting the whole video and zooming to fill the view.
            resizeBtn.setOnClickListener(view -> {
                if (videoPlayer.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                    videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                } else {
                    videoPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                }
            });

            // Set after initChat, so this listener replaces the one initChat installed. Both
            // scroll to the last message.
            scrollDownBtn.setOnClickListener(v -> chatMessageRecyclerView.smoothScrollToPosition(idList.size() - 1));

            FirebaseCrashlytics.getInstance().setUserId(Mellevo.getInstance().getWonderPrefs().getUserMobile());
            FirebaseCrashlytics.getInstance().setCustomKey("Status", "Before Extraction");
            FirebaseCrashlytics.getInstance().setCustomKey("Video Link", resLink);
            FirebaseCrashlytics.getInstance().log("Inside Init");
            // recordException is given a new Exception, so the status keys set above reach
            // Crashlytics as a non-fatal report.
            FirebaseCrashlytics.getInstance().recordException(new Exception());

            // After 5000 ms without playback, the wait message appears; its OK button stops the
            // timer.
            startApiTimer(() -> {
                if (customSnackBar != null) {
                    customSnackBar.showWithAction("Taking longer than expected. We are getting your video data. Please wait...", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                        if (customSnackBar != null)
                            customSnackBar.dismiss();
                        stopApiTimer();

                    });
                }
            }, 5000);

            // Routing by link: no "/" or a YouTube host means YouTube, "jwplatform" means JW,
            // "vimeo" means Vimeo. A link matching none of these starts no extraction.
            if (resLink != null && !resLink.isEmpty() && ((!resLink.contains("/")) || resLink.contains("youtube") || resLink.contains("youtu.be"))) {
                isJWPlayer = false;
                isVimeo = false;
                Log.i(TAG, "extract yotube url");
                endTime = DateTime.now();
                Log.i(TAG, "Duration to reach youtube extractor: " + new Duration(startTime, endTime).getStandardSeconds());


                FirebaseCrashlytics.getInstance().setUserId(Mellevo.getInstance().getWonderPrefs().getUserMobile());
                FirebaseCrashlytics.getInstance().setCustomKey("Status", "Youtube Extraction");
                FirebaseCrashlytics.getInstance().setCustomKey("Video Link", resLink);
                FirebaseCrashlytics.getInstance().log("Inside Init");
                FirebaseCrashlytics.getInstance().recordException(new Exception());

                extractYoutubeUrl();
            } else if (resLink != null && !resLink.isEmpty() && resLink.contains("jwplatform")) {
                isJWPlayer = true;
                isVimeo = false;
                String videoId = resLink.substring(resLink.lastIndexOf("/") + 1).split("-")[0];
                String JW_PLAYER = "https://cdn.jwplayer.com/v2/media/" + videoId;
                extractJWPlayerUrl(JW_PLAYER);
            } else if (resLink != null && !resLink.isEmpty() && resLink.contains("vimeo")) {
                isVimeo = true;
                String videoId = resLink.substring(resLink.lastIndexOf("/") + 1);
                String API_VIMEO_LINK = "https://api.vimeo.com/videos/" + videoId + "?fields=type,pictures,files,status";




                Log.i(TAG, "Going in Vimeo Extraction");
                FirebaseCrashlytics.getInstance().setUserId(Mellevo.getInstance().getWonderPrefs().getUserMobile());
                FirebaseCrashlytics.getInstance().setCustomKey("Status", "Vimeo Extraction");
                FirebaseCrashlytics.getInstance().setCustomKey("Video Link", resLink);
                FirebaseCrashlytics.getInstance().log("Inside Init");
                FirebaseCrashlytics.getInstance().recordException(new Exception());

                extractVimeoUrl(API_VIMEO_LINK);
            }

            // Manual refresh asks for messages after the current max number, the same request the
            // poll makes.
            chatRefreshBtn.setOnClickListener(view -> {
                customSnackBar.show("Getting new comments...", Snackbar.LENGTH_SHORT);
                getLatestMessages(videoResId, chatScrollListener.getCurrMax());

            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the chat list, its scroll listener, the broadcast receiver and the send action. The
     * receiver is only built here; onResume registers it and onPause unregisters it. Sending adds
     * a local message at once and posts it to the server through addMessage.
     */
    private void initChat() {
        try {
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(CustomMediaPlayer.this);
            chatMessageRecyclerView.setLayoutManager(layoutManager);
            chatScrollListener = new EndlessScrollListener2(layoutManager) {
                @Override
                public void onLastItemVisibilityChanged(boolean visible) {
                    scrollDownBtn.setVisibility(visible ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onLoadPreviousMessages(int startId, int relativeOffset, RecyclerView rvLayout) {
                    // Older messages are requested from one below startId.
                    int offset = startId - 1;
                    getPreviousMessages(videoResId, offset);
                }
            };
            chatMessageRecyclerView.clearOnScrollListeners();
            chatMessageRecyclerView.addOnScrollListener(chatScrollListener);
            chatMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Handling is delayed by 500 ms through a Handler on the main looper, so the
                    // list changes also run on the main thread.
                    new Handler().postDelayed(() -> {
                        if (intent.getParcelableExtra("deleteMessage") != null) {
                            NotificationModel notificationModel = ((NotificationModel) intent
                                    .getParcelableExtra("deleteMessage"));
                            removeMessage(notificationModel);
                            resetGetLatestMsgTimer();
                        } else {
                            NotificationModel notificationModel = ((NotificationModel) intent
                                    .getParcelableExtra("addMessage"));

                            // Messages numbered below the highest already held are ignored as old.
                            if (notificationModel.getChatMessageNo() < chatScrollListener.getCurrMax())
                                return;
                            // Underscores in the sender become spaces unless the user's own name
                            // contains one. Underscores in the text become spaces in every case.
                            if (!sharedPrefs.getUserName().contains("_"))
                                notificationModel.setSender(notificationModel.getSender().replace("_", " "));
                            if (notificationModel.getMessage().contains("_"))
                                notificationModel.setMessage(notificationModel.getMessage().replace("_", " "));
                            // A gap of more than one number means messages were missed, so the
                            // latest messages are fetched from the server. For example, with max
                            // 40, incoming 43 triggers a fetch, while incoming 41 is added
                            // directly.
                            int diff = notificationModel.getChatMessageNo() - chatScrollListener.getCurrMax();
                            if (diff > 1) {
                                getLatestMessages(videoResId, chatScrollListener.getCurrMax());
                            } else {
                                addMessage(notificationModel);
                                resetGetLatestMsgTimer();
                            }
                        }
                    }, 500);
                }
            };
            // The last argument tells the adapter whether the user holds the reset-manager
            // privilege; adminUser on sent messages records the same thing.
            messageAdapter = new ChatMessageAdapter(messageMap, idList, CustomMediaPlayer.this, sharedPrefs.getUserPrivileges().contains("ROLE_USER_LOGIN_RESET_MANAGER"));
            chatMessageRecyclerView.setAdapter(messageAdapter);

            /*
             *
             * Send Messages
             */
            sendCommentImageView.setOnClickListener(view -> {
                if (commentInputText.getText() == null || commentInputText.getText().toString().trim().isEmpty())
                    return;

                NotificationModel notificationModel = new NotificationModel();
                notificationModel.setMessage(commentInputText.getText().toString().trim());
                // The local id is the trimmed text with underscores turned into spaces. A later
                // server copy with the same text is matched through this id.
                notificationModel.setMessageId("localId_" + commentInputText.getText().toString().trim().replace("_", " "));
                notificationModel.setResId(videoResId);
                notificationModel.setSender(sharedPrefs.getUserName());
                notificationModel.setAdminUser("" + sharedPrefs.getUserPrivileges().contains("ROLE_USER_LOGIN_RESET_MANAGER"));
                notificationModel.setSentTime(new LocalDate().toString("dd-MM-yyyy")+" "+new LocalTime().toString("HH:mm"));
                // A provisional number one past the current max, stored as a string; for example,
                // 13 after 12.
                notificationModel.setChatMessageNo(chatScrollListener.getCurrMax() + 1 + "");

                addMessage(notificationModel);

                commentInputText.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentInputText.getWindowToken(), 0);

            });

            /*
             * Scroll down recyclerView
             * */
            scrollDownBtn.setOnClickListener(view -> {
                // scroll down recycler view
                chatMessageRecyclerView.smoothScrollToPosition(idList.size()-1);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the chat area only for a live stream whose comments are allowed or displayed, then
     * starts loading messages. Otherwise it hides the chat area. showNewHeader picks which refresh
     * control is shown. The keyboard height provider is shown once the player layout has been laid
     * out, and the chat box's resting position is measured again after layout.
     */
    private void initChatBox() {
        try {
            videoTitle.setTextColor(getResources().getColor(R.color.black));
            if (("on".equalsIgnoreCase(allowComments) || "on".equalsIgnoreCase(displayComments)) && isLiveStream) {
                if (chatParentLayout != null && chatParentLayout.getVisibility() != View.VISIBLE) {
                    chatParentLayout.setVisibility(View.VISIBLE);
                    if(!showNewHeader){
                        chatRefreshBtn.setVisibility(View.VISIBLE);
                        newRefreshLytWS.setVisibility(View.GONE);
                    } else {
                        newRefreshLytWS.setVisibility(View.VISIBLE);
                        chatRefreshBtn.setVisibility(View.GONE);
                    }
                }
                chatBoxLayout.post(() -> initialY = chatBoxLayout.getY());
                chatBoxLayout.post(() -> initialZ = chatBoxLayout.getZ());
                customPlayerLayout.post(() -> keyboardHeightProvider.show());
                customSnackBar.show("Getting new comments...", Snackbar.LENGTH_SHORT);
                getLatestMessages(videoResId, chatScrollListener.getCurrMax());
            } else {
                if (chatParentLayout != null) {
                    chatParentLayout.setVisibility(View.GONE);
                    chatRefreshBtn.setVisibility(View.GONE);
                    if(newRefreshLytWS != null){
                        newRefreshLytWS.setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().setUserId(Mellevo.getInstance().getWonderPrefs().getUserMobile());
            FirebaseCrashlytics.getInstance().setCustomKey("Video Exception Message", e.toString());
            FirebaseCrashlytics.getInstance().setCustomKey("Video Link", resLink);
            FirebaseCrashlytics.getInstance().recordException(new Exception());
        }
    }

    /**
     * Builds a new ExoPlayer for youtubeUri and prepares it, releasing any earlier player first.
     * The source type follows the flags set by the extraction paths, in this order: DASH, HLS,
     * progressive, JW, Vimeo, and otherwise a video stream merged with the first audio stream. For
     * on-demand video the start position comes from playPosition, else from the saved resume list
     * for resLink, else 0. Exceptions are reported to Crashlytics.
     */
    private void initPlayer() {
        try {


            videoLoader.setVisibility(View.GONE);
            videoLoadingText.setVisibility(View.GONE);
            Log.i(TAG, "init player started");
            startTime = DateTime.now();

            // Uri.parse throws on null, so youtubeUri must be set before this method is called.
            videoUri = Uri.parse(youtubeUri);
            floatingYoutubeUri = youtubeUri;
            // Only the first audio URL is used. The floating fields keep copies for the floating
            // player.
            if (sparseOPUSAudioUrl != null && !sparseOPUSAudioUrl.isEmpty()) {
                audioUri = Uri.parse(sparseOPUSAudioUrl.get(0));
                floatingAudioUri = sparseOPUSAudioUrl.get(0);
            }
            // A fresh listener is made for each player. Callers remove the old one from the old
            // player before releasing it.
            componentListener = new ComponentListener();
            if (player != null) {
                player.release();
                player = null;
            }
            trackSelector = new DefaultTrackSelector();
            // Live playback uses ExoPlayer's default buffering. On-demand playback uses
            // loadControl from onCreate, which keeps 20 s buffered and needs 1.5 s of media to
            // start or resume.
            if (isLiveStream) {
                player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();

                buttonPlayFloating.setVisibility(View.GONE);
            } else {
                player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
            }

            if (isDashContent) {
                mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            } else if (isHlsContent) {
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            } else if (isProgressive && (sparseOPUSAudioUrl.isEmpty() || sparseMuxedResolutionList.contains(currentVideoSource))) {
                // A video-only stream of a progressive set still gets merged with audio below.
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            } else if (isJWPlayer) {
                // A JW URL containing m3u8 gets an HLS source and the quality button is hidden.
                // Any other JW URL plays progressively with the button shown. The Vimeo branch
                // does the same.
                if (videoUri.toString().contains("m3u8")) {
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
                    playQualityBtn.setVisibility(View.GONE);
                } else {
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
                    playQualityBtn.setVisibility(View.VISIBLE);
                }
            } else if (isVimeo) {
                if (videoUri.toString().contains("m3u8")) {
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
                    playQualityBtn.setVisibility(View.GONE);
                } else {
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
                    playQualityBtn.setVisibility(View.VISIBLE);
                }
            } else {
                // This is the MediaSource representing the media to be played.
                ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
                // audioUri comes from the first entry of sparseOPUSAudioUrl, set above.
                ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(audioUri);
                // Prepare the player with the source.
                mediaSource = new MergingMediaSource(videoSource, audioSource);
            }

            // Marks the player as built, so networkStatusChecker does not rebuild it.
            playerInitialized = true;
            player.addListener(componentListener);
            // Playback starts as soon as the player is ready. The state listener turns it off
            // again if the user had paused.
            player.setPlayWhenReady(true);

            videoPlayer.setPlayer(player);


            // The loading snackbar is cleared once a player exists.
            if (CustomMediaPlayer.this.customSnackBar != null) {
                CustomMediaPlayer.this.customSnackBar.dismiss();
            }

            if (!isLiveStream) {
                try {
                    // A position carried in memory, for example after a quality change or a pause,
                    // wins over the saved one.
                    if (playPosition > 0) {
                        haveCustomStartPosition = true;
                        player.seekTo(playPosition);
                        floatingPlayPosition = playPosition;
                    } else {

                        if (!WonderPrefs.getInstance(CustomMediaPlayer.this).getVideoResumePosition().isEmpty()) {
                            HashMap<String, Long> videoLinkList = new HashMap<>();
                            // Saved positions are parsed as comma-separated key=value pairs with
                            // braces stripped. For example, "{abc=12000, def=500}" gives abc →
                            // 12000 and def → 500. A bad number throws NumberFormatException, and
                            // playback then starts at 0.
                            String[] videoPositionListWithKey = WonderPrefs.getInstance(CustomMediaPlayer.this).getVideoResumePosition().split(",");
                            for (int i = 0; i < videoPositionListWithKey.length; i++) {
                                String videoPosition = videoPositionListWithKey[i];
                                // lastIndexOf is used, so a key containing = keeps it; only the
                                // part after the last = is the position.
                                int index1 = videoPosition.lastIndexOf("=");
                                String key = videoPosition.substring(0, index1);
                                String value = videoPosition.substring(index1);
                                value = value.replace("=", "");
                                videoLinkList.put(key.replace("{", "").trim(), Long.valueOf(value.replace("}", "").trim()));
                            }

                            // Seeks only when a positive position is saved under this exact
                            // resLink.
                            if (!videoLinkList.isEmpty() && videoLinkList.get(resLink) != null && videoLinkList.get(resLink) > 0) {
                                haveCustomStartPosition = true;
                                player.seekTo(videoLinkList.get(resLink));
                                floatingPlayPosition = videoLinkList.get(resLink);
                            }
                        } else {
                            haveCustomStartPosition = false;
                            player.seekTo(0);
                            floatingPlayPosition = 0;
                        }
                    }
                } catch (NumberFormatException e) {
                    haveCustomStartPosition = false;
                    player.seekTo(0);
                    floatingPlayPosition = 0;
                }
            }

            Log.i(TAG, "prepare player done");
            endTime = DateTime.now();
            Log.i(TAG, "Duration to map -- success: " + new Duration(startTime, endTime).getStandardSeconds());
            // Live sources are prepared with defaults. For on-demand video, resetPosition is the
            // opposite of haveCustomStartPosition, so a seek done above is kept rather than
            // discarded by prepare.
            if (isLiveStream) {
                player.prepare(mediaSource);
            } else {
                player.prepare(mediaSource, haveCustomStartPosition ? false : true, false);
            }
            Log.i(TAG, "preparing player started");
            startTime = DateTime.now();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().setUserId(Mellevo.getInstance().getWonderPrefs().getUserMobile());
            FirebaseCrashlytics.getInstance().setCustomKey("Video Exception Message", e.toString());
            FirebaseCrashlytics.getInstance().setCustomKey("Video Link", resLink);
            FirebaseCrashlytics.getInstance().recordException(new Exception());
        }
    }

    /**
     * Moves playback into FloatingViewService and closes this screen. It needs a player more than
     * 10 ms into the video; otherwise the user is asked to wait. The service receives the link,
     * the title, both stream URLs and the current position.
     */
    private void initializeView() {
        try {
            boolean isServiceRunning = FloatingViewService.isRunning;
            if (player != null && player.getCurrentPosition() > 10) {
                Intent intent = new Intent(mContext, FloatingViewService.class);
                intent.putExtra("resLink", resLink);
                intent.putExtra("audioTitle", videoTitle.getText().toString());
                intent.putExtra("audioUri", floatingAudioUri);
                intent.putExtra("youtubeUri", floatingYoutubeUri);
                try {
                    floatingPlayPosition = player.getCurrentPosition();
                    intent.putExtra("play_time", floatingPlayPosition);
                } catch (Exception e) {
                    intent.putExtra("play_time", floatingPlayPosition);
                    e.printStackTrace();
                }
                intent.setAction("Start_Service");
                startService(intent);
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            } else {
                Toast.makeText(this, "Kindly wait till video start playing.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports enough memory unless free heap is under 10 MiB or the low-memory flag is set. On API
     * 26 and above, native heap use of 95 % or more also counts as not enough.
     */
    private boolean isEnoughMemory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !(getAvailHeapMemoryMB() < 10
                    || getUsedNativeMemoryPercent() >= 95
                    || getLowMemoryStatus());
        } else {
            return !(getAvailHeapMemoryMB() < 10
                    || getLowMemoryStatus());
        }
    }

    /**
     * Downloads the page at streamHtml with Jsoup and cuts a live playlist URL out of the inline
     * script that holds "var config =". The cut runs from the first live-api address to three
     * characters before "json_url", and the result is returned only if it contains .m3u8. A
     * download error or a missing marker returns an empty string. The download is blocking network
     * I/O, which Android forbids on the main thread.
     */
    private String parseVimeoLiveLinkFromDOM(String streamHtml) {

        String streamUrl = "";
        Element doc;
        try {
            try {
                doc = org.jsoup.Jsoup.connect(streamHtml).get();
            } catch (IOException e) {
                return streamUrl;
            }
            Iterator<Element> scriptElements = doc.select("script").iterator();
            String str = "";
            while (scriptElements.hasNext()) {
                for (DataNode dataNode : scriptElements.next().dataNodes()) {
                    if (dataNode.getWholeData().contains("var config =")) {
                        str = dataNode.getWholeData().replace("(function(document, player) ", "");
                        break;
                    }
                }
            }

            str = str.substring(str.indexOf("https://live-api.cloud.vimeo.com"), str.indexOf("json_url") - 3);
            if (str.contains(".m3u8")) {
                streamUrl = str;
            }
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(TAG, "parseVimeoLiveLinkFromDOM: ", e);
        }


        return streamUrl;
    }

    /**
     * Stores the extracted height~url list on the server under the video id, so getYTUrlsRemote
     * can read it back. The outcome is ignored.
     */
    private void postYTUrlsRemote(final String videoId, String urls) {
        OpenUtils openUtils = new OpenUtils();
        openUtils.postYoutubeUrl(videoId, urls, new ResultListener() {

            @Override
            public void onWSResultFailed(String message, int code) {

            }

            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int code) {
            }
        });
    }

    /**
     * Deletes a comment on the server by its id. The answer is only logged.
     */
    private void removeComment(String key) {
        try {
            ChatApi chatApi = new ChatApi();
            chatApi.removeQuestion(key, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int code) {
                    Log.e(TAG, "message" + message);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    Log.e(TAG, "message" + jsonObject);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the sender is this user and a local entry with the same text exists, the local entry is
     * removed. Otherwise the message is removed by its id. The adapter is told the position looked
     * up before removal. An id that is not present changes nothing.
     */
    private synchronized void removeMessage(NotificationModel notificationModel) {
        try {
            if (messageMap.containsKey("localId_" + notificationModel.getMessage()) && notificationModel.getSender().equalsIgnoreCase(sharedPrefs.getUserName())) {
                int pos = idList.indexOf("localId_" + notificationModel.getMessage());
                idList.remove("localId_" + notificationModel.getMessage());
                messageMap.remove("localId_" + notificationModel.getMessage());
                messageAdapter.notifyItemRemoved(pos);
            } else if (messageMap.containsKey(notificationModel.getMessageId())) {
                int pos = idList.indexOf(notificationModel.getMessageId());
                idList.remove(notificationModel.getMessageId());
                messageMap.remove(notificationModel.getMessageId());
                messageAdapter.notifyItemRemoved(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this device from the video's watchers, but only when comments are allowed. The
     * answer is only logged.
     */
    private void removeWatchingUser(String videoId, String token) {
        try {
            if(!"on".equalsIgnoreCase(allowComments))
                return;
            ChatApi chatApi = new ChatApi();
            chatApi.removeLiveVideoUser(videoId, token, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int code) {
                    Log.e(TAG, "message" + message);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    Log.e(TAG, "message" + jsonObject);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns spaces, square brackets, braces, %, both quote marks, commas and | into spaces, then
     * trims. For example, "{a,b}" becomes "a b".
     */
    private String replaceSpecialChars(String input) {
        String output = input.replaceAll("[ \\[ | \\] | { | } | % | ' | \" | , ]", " ");
        return output.trim();
    }

    /**
     * Restarts the poll from now, unless the activity is already destroyed.
     */
    private void resetGetLatestMsgTimer() {
        cancelGetLatestMsgTimer();
        if (!isDestroyed())
            startGetLatestMsgTimer();
    }

    /**
     * Posts the text as a comment on the video. The chat already shows the local entry, and the
     * answer is only logged.
     */
    private void sendMessage(String text, String videoId) {
        try {
            ChatApi chatApi = new ChatApi();
            chatApi.askQuestion(videoId, text, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int code) {
                    Log.e(TAG, "message" + message);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    Log.e(TAG, "message" + jsonObject);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a button press, requests the opposite orientation. Otherwise, lays out for the given
     * orientation: the player gets videoHeight in portrait and the full height in landscape, with
     * the matching icon. In both cases the chat shows only in portrait, for a live stream with
     * comments allowed, and the chat box's resting position is read again.
     */
    private void setFullScreen(int newOrientation, boolean isBtnClick) {
        try {
            if (isBtnClick) {

                if ((newOrientation == Configuration.ORIENTATION_PORTRAIT)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    // The portrait request is replaced at once by UNSPECIFIED, which hands the
                    // orientation back to the system.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }

            } else {
                if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    videoPlayer.getLayoutParams().height = videoHeight;
                    videoPlayer.requestLayout();
                } else if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    videoPlayer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoPlayer.requestLayout();
                }
                if (fullScreenBtn != null && newOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    fullScreenBtn.setImageResource(R.drawable.ic_fullscreen_white);
                } else if (fullScreenBtn != null && newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    fullScreenBtn.setImageResource(R.drawable.ic_fullscreen_exit_white);
                }
            }
            /*
             * Comment Box
             * */

            if (sendCommentImageView != null && newOrientation == Configuration.ORIENTATION_PORTRAIT && "on".equalsIgnoreCase(allowComments) && isLiveStream) {
                if (chatParentLayout != null) {
                    chatParentLayout.setVisibility(View.VISIBLE);
                    chatRefreshBtn.setVisibility(View.VISIBLE);
                }
                initialY = chatBoxLayout.getY();
                initialZ = chatBoxLayout.getZ();
            } else {
                if (sendCommentImageView != null) {
                    if (chatParentLayout != null) {
                        chatParentLayout.setVisibility(View.GONE);
                        chatRefreshBtn.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a blocking dialog with the message and a single OK button that leaves the screen. It
     * is skipped when the activity is finishing or destroyed, and it clears the loading snackbar
     * and the slow-load timer first.
     */
    private void showAlertDialog(String message) {
        try {
            if (isFinishing() || isDestroyed())
                return;
            if (customSnackBar != null) {
                customSnackBar.dismiss();
                stopApiTimer();
            }
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            View layout = getLayoutInflater().inflate(R.layout.retry_video_dialog, null, false);
            alertDialog.setView(layout);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            TextView dialogBody = layout.findViewById(R.id.body);
            TextView dialogTitle = layout.findViewById(R.id.title);
            dialogTitle.setText(videoResName);
            dialogBody.setText(message);
            Button okBtn = layout.findViewById(R.id.positiveBtn);
            okBtn.setText("Okay");
            Button cancelBtn = layout.findViewById(R.id.negativeBtn);
            okBtn.setText("OK");
            okBtn.setOnClickListener(v -> {
                if (isFinishing() || isDestroyed())
                    return;
                onBackPressed();
                alertDialog.dismiss();
            });
            cancelBtn.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Warns about low memory. On OK, YouTube extraction starts again unless the check came from a
     * manual reload.
     */
    private void showMemoryWarningDialog(boolean isManualReload) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Insufficient memory! ");
        builder.setMessage(
                "Not enough memory left to continue the video!!!\nSystem may close the app without warning!!!");
        builder.setPositiveButton("Okay", null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!isManualReload) {
                extractYoutubeUrl();
            }
            alertDialog.dismiss();
        });
    }

    /**
     * Opens the speed or quality menu in a popup next to the tapped button. In portrait it drops
     * below the button; in landscape it is placed at a position in window coordinates. Both menus
     * need a player, and the quality menu also needs at least one height.
     */
    private void showPopUpMenu(String key, View view) {
        try {
            View popUpView = getLayoutInflater().inflate(R.layout.video_pop_up_menu_layout, null);
            popupWindow = new PopupWindow(popUpView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            popupList = (RecyclerView) popUpView.findViewById(R.id.videopopuplist);
            mLayoutManager = new LinearLayoutManager(CustomMediaPlayer.this);
            popupList.setLayoutManager(mLayoutManager);
            popupList.setHasFixedSize(true);
            switch (key) {
                case "speed":
                    if (player != null) {
                        mAdapter = new VideoPopUpMenuAdapter(CustomMediaPlayer.this, getResources().getStringArray(R.array.video_playback_speed), player, "speed", isLiveStream);
                        popupList.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                case "quality":

                    if ((sparseAdaptiveResolutionList != null && !sparseAdaptiveResolutionList.isEmpty()) && player != null) {
                        // Sorts the shared list lowest first, in place, and removes 0 and -1.
                        // After the menu has opened, changeVideoSource therefore walks the heights
                        // in ascending order.
                        Collections.sort(sparseAdaptiveResolutionList);
                        Iterator<Integer> iterator = sparseAdaptiveResolutionList.iterator();
                        while (iterator.hasNext()) {
                            int resolution = iterator.next();
                            if (resolution == -1 || resolution == 0) {
                                iterator.remove();
                            }
                        }
                        mAdapter = new VideoPopUpMenuAdapter(CustomMediaPlayer.this, sparseAdaptiveResolutionList, player, "quality", currentVideoSource, isJWPlayer, isVimeo, isLiveStream);
                        popupList.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            int[] location = new int[2];
            Rect anchorRect = new Rect();
            view.getLocationInWindow(location);
            view.getLocalVisibleRect(anchorRect);

            // In landscape the menu is placed 50 px below the middle of the button.
            if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
                popupWindow.showAsDropDown(view);
            } else {
                if (key.equalsIgnoreCase("speed")) {
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2, location[1] + view.getHeight() + 50);
                } else {
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2, location[1] + view.getHeight() + 50);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a blocking "playback has failed" dialog. Retry runs the same link routing as init;
     * cancel leaves the screen. It is skipped when the activity is finishing or destroyed.
     */
    private void showRestartAlertDialog() {
        try {
            if (isFinishing() || isDestroyed())
                return;

            if (customSnackBar != null) {
                customSnackBar.dismiss();
                stopApiTimer();
            }
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            View layout = getLayoutInflater().inflate(R.layout.retry_video_dialog, null, false);

            alertDialog.setView(layout);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

            TextView dialogBody = layout.findViewById(R.id.body);
            TextView dialogTitle = layout.findViewById(R.id.title);
            dialogTitle.setText(videoResName);


            dialogBody.setText("Video playback has failed.");


            Button okBtn = layout.findViewById(R.id.positiveBtn);
            Button cancelBtn = layout.findViewById(R.id.negativeBtn);
            okBtn.setOnClickListener(v -> {
                customSnackBar.show("Reloading video. Please wait...", Snackbar.LENGTH_SHORT);
                // Same routing as init. The dialog closes once the chosen extraction has been
                // started.
                if (resLink != null && !resLink.isEmpty() && ((!resLink.contains("/")) || resLink.contains("youtube") || resLink.contains("youtu.be"))) {
                    isJWPlayer = false;
                    isVimeo = false;
                    Log.i(TAG, "extract yotube url");
                    endTime = DateTime.now();
                    Log.i(TAG, "Duration to reach youtube extractor: " + new Duration(startTime, endTime).getStandardSeconds());
                    extractYoutubeUrl();
                } else if (resLink != null && !resLink.isEmpty() && resLink.contains("jwplatform")) {
                    isJWPlayer = true;
                    isVimeo = false;
                    String videoId = resLink.substring(resLink.lastIndexOf("/") + 1).split("-")[0];
                    String JW_PLAYER = "https://cdn.jwplayer.com/v2/media/" + videoId;
                    extractJWPlayerUrl(JW_PLAYER);
                } else if (resLink != null && !resLink.isEmpty() && resLink.contains("vimeo")) {
                    isVimeo = true;
                    String videoId = resLink.substring(resLink.lastIndexOf("/") + 1);
                    String API_VIMEO_LINK = "https://api.vimeo.com/videos/"+videoId+"?fields=type,pictures,files,status";
                    extractVimeoUrl(API_VIMEO_LINK);
                }
                alertDialog.dismiss();

            });
            cancelBtn.setOnClickListener(v -> {
                alertDialog.dismiss();
                onBackPressed();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the network type and the measured speed, and lets the user go on or cancel. The choice
     * is passed to the listener.
     */
    private void showSlowNetworkAlertDialog(ConnectivityManager connManager, String message, final NetworkCheckListener networkCheckListener) {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setCancelable(false);
            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            View layout = getLayoutInflater().inflate(R.layout.slow_network_dialog, null, false);
            alertDialog.setView(layout);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

            TextView dialogBody = layout.findViewById(R.id.body);
            TextView dialogBody2 = layout.findViewById(R.id.body2);
            TextView dialogTitle = layout.findViewById(R.id.title);
            dialogTitle.setText("Network Information");

            dialogBody.setText("You are currently connected to: " + "\n" + connManager.getActiveNetworkInfo()
                    .getTypeName() + " Network");
            dialogBody2.setText("Your current internet speed is: " + "\n" + message);
            Button okBtn = layout.findViewById(R.id.positiveBtn);
            Button cancelBtn = layout.findViewById(R.id.negativeBtn);
            okBtn.setOnClickListener(v -> {
                networkCheckListener.onProceed();
                alertDialog.dismiss();

            });
            cancelBtn.setOnClickListener(v -> {
                alertDialog.dismiss();
                networkCheckListener.onCancel();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Schedules one poll for messages after the current max, 8 to 13 s from now. The task runs on
     * the Timer's own thread. The poll's answer calls resetGetLatestMsgTimer, which schedules the
     * next poll.
     */
    private void startGetLatestMsgTimer() {
        if (getTimerInstance() != null) {
            getLatestMsgTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isDestroyed()) {
                        if (chatScrollListener != null)
                            getLatestMessages(videoResId, chatScrollListener.getCurrMax(), true);
                    }
                }
            }, getRandomSecondsFrom(8, 13));
        }
    }

    /**
     * Asks the chat server to unblock the named user. The answer is only logged.
     */
    private void unBlockUser(String username) {
        try {
            ChatApi chatApi = new ChatApi();
            chatApi.unblockUserComments(username, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int code) {
                    Log.e(TAG, "message" + message);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    Log.e(TAG, "message" + jsonObject);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the current min and max chat message numbers from the first and last loaded messages.
     */
    private void updateCurrentMinMaxMessageNo() {

        // The first id gives the min and the last id gives the max. For example, messages numbered
        // 10 to 25 give 10 and 25. An id with no map entry leaves that bound unchanged.
        try {
            if (idList == null || idList.isEmpty())
                return;
            String firstMessageId = idList.get(0);
            if (messageMap.containsKey(firstMessageId)) {
                chatScrollListener.setCurrMin(messageMap.get(firstMessageId).getChatMessageNo());
            }

            String lastMessageId = idList.get(idList.size() - 1);
            if (messageMap.containsKey(lastMessageId)) {
                chatScrollListener.setCurrMax(messageMap.get(lastMessageId).getChatMessageNo());
            }

            Log.e(TAG, "updateCurrentMinMaxMessageNo: max-" + chatScrollListener.getCurrMax() + " min-" + chatScrollListener.getCurrMin());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds each HLS variant's height and URL to the stream map and list, creating them if needed,
     * so changeVideoQuality and the quality menu can use them. A variant whose format or URL is
     * null is logged and skipped for the map.
     */
    private void updateStreamLinksFrom(HlsManifest hlsManifest) {
        if (hlsManifest.masterPlaylist.variants != null) {
            HashMap<Integer, String> formats = new HashMap<>();
            StringBuilder sb = new StringBuilder("found -> ");

            for (com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist.Variant variant : hlsManifest.masterPlaylist.variants) {
                if (variant != null) {
                    sb.append("\n").append(variant.format.height).append("|").append(variant.url.toString());

                    try {
                        formats.put(variant.format.height, variant.url.toString());
                    } catch (NullPointerException npex) {
                        Log.e(TAG, "updateStreamLinksFrom: ", npex);
                    }
                }
            }
            Log.e(TAG, "Resolutions " + sb);
            if (sparseAdaptiveVideoUrlList == null)
                sparseAdaptiveVideoUrlList = new HashMap<>();
            if (sparseAdaptiveResolutionList == null)
                sparseAdaptiveResolutionList = new ArrayList<>();
            sparseAdaptiveVideoUrlList.putAll(formats);
            sparseAdaptiveResolutionList.addAll(formats.keySet());
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_custom_player;
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {

    }

    /**
     * Layout manager for the chat list. It catches an IndexOutOfBoundsException thrown during
     * layout, so that layout pass is skipped instead of ending the app.
     */
    public static class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {

            }
        }
    }

    /**
     * Receives player events. It clears the slow-load notice once playback starts, drives retries
     * on errors, keeps the play and pause buttons in step with the state, and picks up HLS
     * variants for Vimeo live.
     */
    private class ComponentListener implements Player.EventListener {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.i(TAG, "load on player: " + isLoading);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
        }

        /**
         * Playback starting ends init's slow-load timer and its message.
         */
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (isAPiTimerRunning() && isPlaying) {
                stopApiTimer();
                if (customSnackBar != null)
                    customSnackBar.dismiss();
            }
        }

        /**
         * Counts the error, then waits for the network or retries. Offline, the on-demand position
         * is saved for resume, and playerInitialized is cleared so networkStatusChecker rebuilds
         * the player once back online. Online, a stuck live playlist rebuilds the player on the
         * same URL. Other errors switch stream through changeVideoSource for JW and Vimeo, or
         * fetch the stored YouTube URLs.
         */
        @Override
        public void onPlayerError(ExoPlaybackException e) {
            videoFirstTry++;
            Log.e(TAG, "playback error", e);
            if (!internetConnectionChecker.isNetworkConnected(CustomMediaPlayer.this)) {
                // The position is saved only when it is neither 0 nor the end, so a finished or
                // unstarted video is not resumed.
                if (!isLiveStream && player.getCurrentPosition()!=player.getDuration()&& player.getCurrentPosition() !=0) {
                    // save the resume position
                    WonderPrefs.getInstance(CustomMediaPlayer.this).saveVideoResumePosition(player.getCurrentPosition(), resLink);
                }
                customSnackBar.show("No Internet. Please connect device to internet", Snackbar.LENGTH_LONG);
                playStatus = true;
                playerInitialized = false;
            } else {
                customSnackBar.show("Connection lost to video server. Retrying \u2026", Snackbar.LENGTH_INDEFINITE);
                // The message text is checked first: a 302 or IllegalState text is handled before
                // the exception type is examined.
                if(e.getMessage().contains("302")) {
                    if(isVimeo || isJWPlayer){
                        customSnackBar.show("Changing Video Source", Snackbar.LENGTH_LONG);
                        changeVideoSource();
                    }else {
                        getYTUrlsRemote(videoResId);
                    }
                }
                else if(e.getMessage().contains("IllegalState")){
                    if(isVimeo || isJWPlayer){
                        customSnackBar.show("Error While Streaming Video, Trying Again...", Snackbar.LENGTH_LONG);
                        changeVideoSource();
                    }else {
                        getYTUrlsRemote(videoResId);
                    }
                }
                else if (e.getSourceException() instanceof HlsPlaylistTracker.PlaylistStuckException) { //add for live
                    // The player is rebuilt on the same youtubeUri.
                    if (player != null) {
                        player.removeListener(componentListener);
                        player.release();
                        player = null;
                        initPlayer();
                    }
                } else if (e.getSourceException() instanceof HttpDataSource.HttpDataSourceException) {
                    if (!internetConnectionChecker.isNetworkConnected(CustomMediaPlayer.this)) {
                        if (!isLiveStream && player.getCurrentPosition()!=player.getDuration()&& player.getCurrentPosition() !=0) {
                            // save the resume position
                            WonderPrefs.getInstance(CustomMediaPlayer.this).saveVideoResumePosition(player.getCurrentPosition(), resLink);
                        }
                        customSnackBar.show("No Internet. Please connect device to internet", Snackbar.LENGTH_LONG);
                        playStatus = true;
                        playerInitialized = false;
                    } else {
                        if(isVimeo || isJWPlayer){
                            customSnackBar.show("Error While Streaming Video, Trying Again...", Snackbar.LENGTH_LONG);
                            changeVideoSource();
                        }else {
                            getYTUrlsRemote(videoResId);
                        }

                    }
                } else {
                    if(isVimeo || isJWPlayer){
                        customSnackBar.show("Error While Streaming Video, Trying Again...", Snackbar.LENGTH_LONG);
                        changeVideoSource();
                    }else {
                        getYTUrlsRemote(videoResId);
                    }

                }
            }
        }

        /**
         * Runs on every state change. When ready, it clears the retry count and the failed height,
         * so the next error starts again with retries of the same height. While the user has
         * paused, the ready and buffering states re-apply the pause; reaching the end shows the
         * play button.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i(TAG, "player state changed");
            Log.i(TAG, "prepare player done");
            endTime = DateTime.now();
            Log.i(TAG, "Duration to prepare -- success: " + new Duration(startTime, endTime).getStandardSeconds());
            if (playWhenReady && playbackState == Player.STATE_READY) {
                Log.i(TAG, "player state: ready to play");
                videoFirstTry = 0;
                lastFailedVideoSource = null;
                // With the user's pause in force, readiness with playWhenReady on switches
                // playback off again and shows the play button.
                if (!playStatus) {
                    playBtn.setVisibility(View.VISIBLE);
                    pauseBtn.setVisibility(View.GONE);
                    playStatus = false;
                    player.setPlayWhenReady(playStatus);
                }
            } else if (playWhenReady && playbackState == Player.STATE_BUFFERING) {
                Log.i(TAG, "player state: buffering");
                if (!playStatus) {
                    playBtn.setVisibility(View.VISIBLE);
                    pauseBtn.setVisibility(View.GONE);
                    playStatus = false;
                    player.setPlayWhenReady(playStatus);
                }

            } else if (playWhenReady && playbackState == Player.STATE_IDLE) {
                Log.i(TAG, "player state: idle");

            } else if (playWhenReady && playbackState == Player.STATE_ENDED) {
                Log.i(TAG, "player state: end");
                playBtn.setVisibility(View.VISIBLE);
                pauseBtn.setVisibility(View.GONE);
                playStatus = false;
                player.setPlayWhenReady(playStatus);
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.i(TAG, "player state: repeat mode changed");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Log.i(TAG, "player state: shuffle enabled");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
            Log.i(TAG, "track changed on player");
            Log.i(TAG, "track group " + trackGroups);
            Log.i(TAG, "track array " + trackSelections);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Log.i(TAG, "track changed on player");
            // Vimeo live only. At the first timeline change for a playlist change, the HLS
            // variants are read and playback moves once to 240, when that height is present.
            if (player != null && isVimeo && isLiveStream && reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) {
                Object newManifest = player.getCurrentManifest();

                if (newManifest instanceof HlsManifest) {
                    updateStreamLinksFrom((HlsManifest) newManifest);

                    if (!isInitialResChanged && sparseAdaptiveVideoUrlList.containsKey(240)) {
                        isInitialResChanged = true;
                        videoFirstTry = 0;
                        changeVideoQuality(240);
                    }

                }
            }

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onSeekProcessed() {
        }
    }

    /**
     * Called on connectivity changes. Back online after an offline error, it releases the player
     * and rebuilds it from youtubeUri with playback on. Otherwise it shows the online or offline
     * text, which the dismiss at the end removes.
     */
    @Override
    protected void networkStatusChecker(boolean status) {
        try {
            if (status) {
                if (!playerInitialized) {
                    customSnackBar.show(getResources().getString(R.string.internet_connection_online_text) + " Resuming Video", Snackbar.LENGTH_SHORT);
                    if (player != null) {
                        player.removeListener(componentListener);
                        player.release();
                        playStatus = true;
                        initPlayer();
                        return;
                    }
                }
            } else {
                customSnackBar.show(getResources().getString(R.string.internet_connection_offline_text), Snackbar.LENGTH_SHORT);
            }
            customSnackBar.dismiss();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            customSnackBar.dismiss();
        }
    }

    /**
     * Returning from the overlay settings: if the permission was granted, the floating player
     * starts; otherwise the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.d("OVERLAY_PERMISSION", "======================   onActivityResult" + requestCode);
            if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {
                if (Settings.canDrawOverlays(this)) {
                    initializeView();
                } else {
                    Toast.makeText(this, "Draw over other app permission not available. Closing the application", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to another height at the current position. The position goes to playPosition, the
     * player is released and rebuilt on the new URL, the height is saved as the preferred quality,
     * and the speed menu selection returns to index 3. Nothing happens without a player or a
     * stream map.
     */
    public void changeVideoQuality(int videoSource) {
        if(player!=null) {
            if (sparseAdaptiveVideoUrlList != null && sparseAdaptiveVideoUrlList.size() > 0) {
                playPosition = player.getCurrentPosition();
                player.removeListener(componentListener);
                player.release();
                youtubeUri = sparseAdaptiveVideoUrlList.get(videoSource);
                currentVideoSource = videoSource;
                WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(videoSource);
                VideoPopUpMenuAdapter.selectedPlayBackSpeed = 3;

                if (popupList != null && popupWindow != null && popupWindow.isShowing()) {
                    // The menu is closed 250 ms later through a Handler.
                    new Handler().postDelayed(() -> popupWindow.dismiss(), 250);
                }

                initPlayer();
            }
        }
    }

    //adjust media play back speed
    public void changeVideoSpeed(float speed) {
        // Live streams keep their speed and show a message instead.
        if(!isLiveStream) {
            PlaybackParameters refinedSpeed = new PlaybackParameters(speed);
            player.setPlaybackParameters(refinedSpeed);
        }else {
            Toast.makeText(this,"Cannot change playback speed for Live Classes.",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the resume position, tears down the player and resets the static state before leaving.
     * A deep-linked launch either finishes or opens the book details screen. Usage time is then
     * reported for chapterDetails, or for HistorychapterDetails with id "1", before the normal
     * back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (player != null) {
            // Saved only between the start and the end, as in onPlayerError.
            if(!isLiveStream && player.getCurrentPosition()!=player.getDuration()&& player.getCurrentPosition() !=0) {
                try {
                    WonderPrefs.getInstance(this).saveVideoResumePosition(player.getCurrentPosition(), resLink);
                }catch (NumberFormatException e){
                    Log.e(TAG,"Number Format exception",e);
                }
            }
            mDeviceBandwidthSampler.stopSampling();
            if (componentListener != null)
                player.removeListener(componentListener);
            player.release();
            player = null;
            // Static fields outlive this activity. Resetting them here stops the next video from
            // picking up this one's position, stream or orientation.
            playPosition = 0;
            youtubeUri = "";
            currentVideoSource = 0;
            playStatus = true;
            newOrientation = 0;
            VideoPopUpMenuAdapter.selectedPlayBackSpeed = 3;

        }



        // With showNewHeader the screen finishes. Otherwise the book details screen opens with the
        // chapter's book id. super.onBackPressed still runs afterwards in both cases.
        if (isFromDeepLink){
        if(showNewHeader) {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        } else {
            Intent intent =  new Intent(CustomMediaPlayer.this, WSBookDetailsActivity.class);
            intent.putExtra("BOOK_ID", chapterDetails.getBookId());
            intent.putExtra("deepLinked", true);
            startActivity(intent);
        }

        }

        try{
            if(chapterDetails != null){
                // historyTimer.stop() gives the end value sent with the usage record.
                String endTime = historyTimer.stop();

                new ChapterApi().saveUsageHistory(chapterDetails.getBookId(),chapterDetails.getId(),chapterDetails.getResType(),
                        chapterDetails.getResName(), HiststartTime, String.valueOf(ServerTimeHelper.getInstance().getServerTime()), endTime, WonderPublishApplication.getInstance().getSessionManager().getUserId(), chapterDetails.getTopicId(),
                        chapterDetails.getTopicName(), resLink,SelectedChapter,batchId,instituteId);
            }else{
                String endTime = historyTimer.stop();
                // Without chapterDetails, the record uses HistorychapterDetails and the fixed id
                // "1".
                new ChapterApi().saveUsageHistory(HistorychapterDetails.getBookId(),"1",HistorychapterDetails.getResType(),
                        HistorychapterDetails.getResName(), HiststartTime, String.valueOf(ServerTimeHelper.getInstance().getServerTime()), endTime, WonderPublishApplication.getInstance().getSessionManager().getUserId(), HistorychapterDetails.getTopicId(),
                        HistorychapterDetails.getTopicName(), resLink,SelectedChapter,batchId,instituteId);
            }
        }catch (Exception ex){
            Log.e("CustomPlayer","error on back pressed",ex);
        }


        super.onBackPressed();
    }

    /**
     * Keeps the window full screen, swaps the portrait and landscape titles, and lays out the
     * player for the new orientation through setFullScreen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // The action bar is hidden and the full-screen flag is set again after each
            // configuration change.
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            newOrientation = newConfig.orientation;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                if (videoTitle != null && videoTitleLand != null) {
                    videoTitle.setVisibility(View.GONE);
                    videoTitleLand.setVisibility(View.VISIBLE);
                    videoTitleLand.setText(videoResName);
                    bottom_view.setVisibility(View.VISIBLE);
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (videoTitle != null && videoTitleLand != null) {
                    videoTitle.setVisibility(View.VISIBLE);
                    videoTitleLand.setVisibility(View.GONE);
                    videoTitle.setText(videoResName);
                    bottom_view.setVisibility(View.VISIBLE);
                }
            }
            setFullScreen(newConfig.orientation, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the shared data source and buffer settings, sets the window flags, reads the intent
     * into fields and only then runs init, because init and initPlayer read all of them. Comment
     * flags and titles come from chapterDetail when present, else from separate extras. Usage
     * timing starts last, from server time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        try {
            Log.i(TAG, "On Create");

            // The HTTP source sends a user agent built from the app name resource.
            dataSourceFactory = new DefaultDataSourceFactory(this,
                   new DefaultHttpDataSourceFactory(
                            com.google.android.exoplayer2.util.Util.getUserAgent(this, getResources().getString(R.string.appNameID))));
            Log.i(TAG, "Default Data Source");
            // Buffers: 20 s minimum and maximum, 1.5 s needed to start and to resume after a
            // stall, 16 KiB allocation units, and the byte target left unset so ExoPlayer computes
            // it, with time thresholds taking priority over size.
            loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 16 * 1024))
                    .setBufferDurationsMs(20000, 20000, 1500, 1500).setTargetBufferBytes(-1)
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build();
            Log.d(TAG, "default Load Control");
            // Starts true, so networkStatusChecker rebuilds nothing until an offline error clears
            // it.
            playerInitialized = true;
            internetConnectionChecker = new InternetConnectionChecker();

            videoHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels / 2.6);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The soft keyboard starts hidden and neither resizes nor pans the window.
            // onKeyboardHeightChanged moves the chat box instead.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            // The extras read here drive everything that follows: the link, the optional URL list,
            // the chapter details and the header style.
            isFromDeepLink = getIntent().getBooleanExtra("isFromDeepLink", false);
            resLink = getIntent().getStringExtra("resLink");
            videoUrls = getIntent().getStringArrayExtra("videoUrls");
            chapterDetails = getIntent().getParcelableExtra("chapterDetail");
            thumbnailUrl = audioThumbnail = "https://img.youtube.com/vi/" + resLink + "/0.jpg";
            Log.d("thumbnailUrl", "===================   thumbnailUrl   =  " + thumbnailUrl);
            // Looked up here, before init, because the header choice below sets their visibility.
            chatRefreshBtn = (Button) findViewById(R.id.chatRefreshBtn);
            newRefreshLytWS = (FrameLayout) findViewById(R.id.refresh_new_layout);
            showNewHeader = getIntent().getBooleanExtra("SHOW_NEW_HEADER", false);

            // The ids are taken only when both extras are present.
            if(getIntent() != null && getIntent().getStringExtra("instituteId") != null && getIntent().getStringExtra("batchId") != null){
                instituteId = getIntent().getStringExtra("instituteId");
                batchId = getIntent().getStringExtra("batchId");
            }

            if(showNewHeader) {


                try {
                    chatRefreshBtn.setVisibility(View.GONE);
                    newRefreshLytWS.setVisibility(View.VISIBLE);
                    refreshBtn = (Button) findViewById(R.id.refresh_button);
                    // Bar colours are set on API 21 and above, where the window can draw system
                    // bar backgrounds.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                    }
                    refreshBtn.setOnClickListener(view -> {
                        try {
                            customSnackBar.show("Getting new comments...", Snackbar.LENGTH_SHORT);
                            getLatestMessages(videoResId, chatScrollListener.getCurrMax());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }



            } else {
                newRefreshLytWS.setVisibility(View.GONE);
                chatRefreshBtn.setVisibility(View.VISIBLE);
            }


            if (chapterDetails != null) {
                allowComments = chapterDetails.getAllowComments();
                displayComments = chapterDetails.getDisplayComments();
                videoResName = chapterDetails.getResName();
                videoPlayerName = chapterDetails.getVideoPlayer();
                videoResId = chapterDetails.getId();


            } else {
                allowComments = getIntent().getStringExtra("allowComments");
                displayComments = getIntent().getStringExtra("displayComments");
                videoResName = getIntent().getStringExtra("videoResName");
                videoPlayerName = getIntent().getStringExtra("videoPlayerName");
                videoResId = getIntent().getStringExtra("videoResId");
            }

            try {
                Log.d(TAG, "init to be called");
                startTime = DateTime.now();

                init();

                BottomNavigation bottomNavigation = new BottomNavigation(mContext, CustomMediaPlayer.this, (TabLayout) findViewById(R.id.bottom_navigation_tabLayout));
            } catch (NullPointerException d) {
                Log.e(TAG, "init method try catch", d);
            }
            try {
                historyTimer = new ElapsedTimer();
                // The elapsed timer starts at the server time. Its stop value is sent with the
                // usage history on back press.
                historyTimer.start(ServerTimeHelper.getInstance().getServerTime().toDateTime().getMillis());
                HiststartTime = String.valueOf(ServerTimeHelper.getInstance().getServerTime());

                if (getIntent().hasExtra("HistoryModel")) {
                    HistorychapterDetails = getIntent().getParcelableExtra("HistoryModel");
                }

                if (getIntent().hasExtra("SelectedChapter")) {
                    SelectedChapter = getIntent().getStringExtra("SelectedChapter");
                }
            }catch (Exception ex){
                Log.e(TAG,"error in timer",ex);
            }

        } catch (Exception ex) {
            Log.e(TAG,"error in timer",ex);
        }
    }

    /**
     * Saves the resume position, releases the player, resets the static fields, unregisters the
     * watching user, and stops the keyboard provider and the chat poll.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "On Destroy");
        Log.i(TAG, "On Destroy player " + player);
        if (player != null) {
            if(!isLiveStream && player.getCurrentPosition()!=player.getDuration()&& player.getCurrentPosition() !=0)
                WonderPrefs.getInstance(this).saveVideoResumePosition(player.getCurrentPosition(), resLink);
            mDeviceBandwidthSampler.stopSampling();
            player.removeListener(componentListener);
            player.release();
            videoPlayer.setPlayer(null);
            player = null;
        }
        // Reset even without a player, because static fields survive into the next instance of
        // this screen.
        playPosition = 0;
        youtubeUri = "";
        currentVideoSource = 0;
        playStatus = true;
        newOrientation = 0;
        VideoPopUpMenuAdapter.selectedPlayBackSpeed = 3;
        playerInitialized = true;
        videoPlayer = null;
        // removeWatchingUser returns early unless comments are allowed.
        removeWatchingUser(videoResId, getFirebaseToken());
        if (keyboardHeightProvider != null)
            keyboardHeightProvider.close();
        // Cancels the pending poll. A task that has already started checks isDestroyed before
        // fetching.
        cancelGetLatestMsgTimer();
    }

    /**
     * Lifts the chat box from its resting Y by the keyboard height. For example, 1200 with a 700
     * px keyboard gives 500. A height of zero or less puts the box back.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        if (!commentBoxMeasure) {
            chatBoxLayout.post(() -> initialY = chatBoxLayout.getY());
            commentBoxMeasure = true;
        }

        if (height == 0) {
            chatBoxLayout.setY(initialY);
            chatBoxLayout.requestLayout();
        } else if (height < 0) {
            chatBoxLayout.setY(initialY);
            chatBoxLayout.requestLayout();
        } else {
            float tempHeight = initialY - height;
            chatBoxLayout.getMeasuredHeight();
            chatBoxLayout.getHeight();
            chatBoxLayout.setY(tempHeight);
            chatBoxLayout.requestLayout();
        }
    }

    /**
     * Keeps the position in playPosition and releases the player, so onResume can rebuild it at
     * that position. The receiver is unregistered inside a try, because unregistering a receiver
     * that was never registered throws.
     */
    @Override
    public void onPause() {
        if (player != null) {
            mDeviceBandwidthSampler.stopSampling();
            playPosition = player.getCurrentPosition();
            player.removeListener(componentListener);
            player.release();
            player = null;
        }
        super.onPause();
        // The keyboard listener is detached while paused and attached again in onResume.
        if (keyboardHeightProvider != null)
            keyboardHeightProvider.setKeyboardListener(null);
        try {
            unregisterReceiver(chatMessageReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the player when none exists and a height has been chosen. The chat receiver is
     * registered as not exported, only when the stored access token is not "nil" and comments are
     * allowed.
     */
    @Override
    public void onResume() {
        if (player == null) {
            // A value of 0 means extraction has not picked a height yet; that path builds the
            // player itself.
            if (currentVideoSource != 0 && sparseAdaptiveVideoUrlList != null) {
                youtubeUri = sparseAdaptiveVideoUrlList.get(currentVideoSource);
                initPlayer();
            }
        }
        super.onResume();
        if (keyboardHeightProvider != null)
            keyboardHeightProvider.setKeyboardListener(this);
        if(!sharedPrefs.getAccessToken().equalsIgnoreCase("nil")) {
            if ("on".equalsIgnoreCase(allowComments)) {
                ContextCompat.registerReceiver(this, chatMessageReceiver, new IntentFilter("CHAT_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    @Override
    public void onStop() {
        Log.i(TAG, "On Stop");
        super.onStop();
    }

    /**
     * Handles the chat item menu. Delete removes the message locally and, for server ids, on the
     * server too. Block sends the message id. Unblock sends the sender name with underscores
     * turned into spaces.
     */
    public void optionItemCLicked(MenuItem item, NotificationModel notificationModel) {
        try {
            int id = item.getItemId();
            switch (id) {
                case R.id.deleteComment:
                    removeMessage(notificationModel);
                    // A local message has no server id yet, so only server ids are deleted
                    // remotely.
                    if (!notificationModel.getMessageId().contains("localId_")) {
                        removeComment(notificationModel.getMessageId());
                    }
                    break;
                case R.id.blockUser:
                    blockUser(notificationModel.getMessageId());
                    break;
                case R.id.unBlockUser:
                    unBlockUser(notificationModel.getSender().replace("_", " "));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters picture-in-picture on API 24 and above when the device supports it, keeping the
     * position in playPosition. API 26 and above use the form that takes params.
     */
    public void pictureInPicture() {
        PackageManager pm = getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (pm.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                playPosition = player.getCurrentPosition();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
                } else {
                    enterPictureInPictureMode();
                }
            }
        }
    }

    /**
     * Asks FloatingViewService to stop, but only while it reports itself running.
     */
    public void stopFloatingService() {
        try {
            if (FloatingViewService.isRunning) {
                Intent intent = new Intent(mContext, FloatingViewService.class);
                intent.setAction("Stop_Service");
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps a local entry for its server copy. A server message whose text matches a localId_
     * entry and whose sender is this user takes over that entry's place in idList. Returns true
     * when such a match exists, so callers do not add the message again. An index error is logged,
     * and the method still returns true.
     */
    public synchronized boolean updateLocalMessage(NotificationModel message) {
        if (!message.getMessageId().contains("localId_") && messageMap.containsKey("localId_" + message.getMessage()) && message.getSender().equalsIgnoreCase(sharedPrefs.getUserName())) {
            try {
                Log.i("Notification 4", "from notification change " + message.getMessage());
                messageMap.put(message.getMessageId(), message);
                // set keeps the same slot, so the message's adapter position does not move.
                idList.set(idList.indexOf("localId_" + message.getMessage()), message.getMessageId());
                messageMap.remove("localId_" + message.getMessage());
            } catch (java.lang.IndexOutOfBoundsException e) {
                Log.i(TAG, e.getMessage());
            }
            return true;
        }
        return false;
    }

    /**
     * Fetches the messages after messageNo and appends the new ones. The list's size, and whether
     * it sat at its last item, are read before any change; the view follows new messages only when
     * the user was already at the bottom or the list was empty. A non-OK answer means nothing new,
     * and its message is shown only for manual requests. The failure callback and the end of a
     * handled answer both reschedule the poll.
     */
    private void getLatestMessages(String videoId, int messageNo, boolean isFromTimer) {
        try {
            ChatApi chatApi = new ChatApi();
            chatApi.fetchChatHistory(messageNo, videoId, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int code) {
                    resetGetLatestMsgTimer();
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    // Only an answer with status OK is read as messages.
                    if (jsonObject != null && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                        int count = idList.size();
                        boolean isAtLast = chatScrollListener.isLastItemVisible();

                        JSONArray chatMessages = null;
                        try {
                            chatMessages = new JSONArray(jsonObject.optString("chatMessages"));
                        } catch (JSONException e) {
                            return;
                        }
                        for (int i = 0; i < chatMessages.length(); i++) {
                            JSONObject chatMessageObject = chatMessages.optJSONObject(i);
                            NotificationModel notificationModel = WSResponseParser
                                    .fromJson(chatMessageObject.toString(), NotificationModel.class);
                            DateTime dt = new DateTime(chatMessageObject.optString("dateCreated").replace(" ","T").replace("~",":" ));
                            dt = dt.plusMillis(dt.getZone().getOffset(dt));

                            notificationModel.setSentTime(new LocalDate(dt).toString("dd-MM-yyyy")+" "+new LocalTime(dt).toString("HH:mm"));

                            if (!updateLocalMessage(notificationModel)) {
                                messageMap.put(notificationModel.getMessageId(), notificationModel);
                                if (!idList.contains(notificationModel.getMessageId())) {
                                        idList.add(notificationModel.getMessageId());
                                }
                            }
                        }
                        // The whole adapter is refreshed, because new ids and replaced local
                        // entries can both be present.
                        messageAdapter.notifyDataSetChanged();
                        updateCurrentMinMaxMessageNo();
                        if (isAtLast || count == 0)//if view is at last || count=0
                            chatMessageRecyclerView.scrollToPosition(idList.size() - 1);
                    } else {
                        if (!isFromTimer)
                            customSnackBar.show("The chat is up to date.", Snackbar.LENGTH_SHORT);
                    }
                    resetGetLatestMsgTimer();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a muxed stream's list index to a height: 1 → 240, 2 → 360, 3 → 480, 4 → 720, 5 → 1080,
     * 6 → 1440, and any other index → 144.
     */
    private int getLiveIndexResolution(int i) {
        switch (i) {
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
}
