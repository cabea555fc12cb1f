package com.mellevo.wonderpublish.views.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chat.ChatApi;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.NotificationModel;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.naveed.ytextractor.ExtractorException;
import com.naveed.ytextractor.YoutubeStreamExtractor;
import com.naveed.ytextractor.model.YoutubeMedia;
import com.naveed.ytextractor.model.YoutubeMeta;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.ChatEditPopup;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.JwPlayerExtractTask;
import com.mellevo.wonderpublish.views.adapters.ChatMessageAdapter;
import com.mellevo.wonderpublish.views.adapters.VideoPopUpMenuVideoExplainAdapter;
import com.mellevo.wonderpublish.webinterface.ExtractorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ChatEditPopup.KeyboardListener so that onKeyboardHeightChanged can move the chat
 * input above the soft keyboard. The listener is attached in onResume and cleared in onPause, so
 * keyboard heights are only applied while the activity is in the foreground.
 */
public class VideoExplainationDialogActivity extends BaseActivity implements ChatEditPopup.KeyboardListener {


    private static final String TAG = "VideoExplanationAct";
    // principal objects in this class for video playback
    PlayerView videoPlayer;
    /**
     * Rebuilt by initPlayer on every source change and released and set to null in onPause,
     * onBackPressed, onDestroy and PositionListener.progress. Because of this, most handlers check
     * it for null before use.
     */
    SimpleExoPlayer player;
    /**
     * Built by initPlayer from the content flags below, and then handed to player.prepare.
     */
    MediaSource mediaSource;
    private ChatMessageAdapter messageAdapter;
    //Message Data related
    private final HashMap<String, NotificationModel> messageMap = new HashMap<>();
    /**
     * Display order of the chat rows. Each entry is a key into messageMap, which holds the message
     * models keyed by id, and adapter positions are indices into this list. A message that the
     * user has typed but the server has not echoed back yet uses the key "localId_" followed by
     * its text, so two local messages with the same text share one key.
     */
    private final List<String> idList = new ArrayList<>();
    private RecyclerView chatMessageRecyclerView;
    private BroadcastReceiver chatMessageReceiver;
    boolean haveCustomStartPosition;
    /**
     * Start of the clip in milliseconds, parsed in initPlayer. ComponentListener.onSeekProcessed
     * moves any seek that lands before this point back to it. It stays 0 when no start time is
     * given, so that check then never fires for a non-negative position.
     */
    long startTimeMillis;
    private RelativeLayout customPlayerLayout;
    private RelativeLayout chatParentLayout;
    private TextInputEditText commentInputText;
    private ImageView sendCommentImageView, closeButton;
    /**
     * Content flags set by the extraction callbacks and read in order by initPlayer to choose
     * DASH, HLS, progressive or merged video and audio sources.
     */
    private boolean isDashContent;
    private boolean isHlsContent;
    private boolean isProgressive;
    /**
     * True when resLink was routed to the JW Player extractor, which makes initPlayer play the URL
     * as a single progressive source.
     */
    private boolean isJWPlayer;
    private int currentOverlayX,currentOverlayY;
    private LinearLayout chatBoxLayout;
    private ChatEditPopup keyboardHeightProvider;
    /**
     * Resting Y position of the chat input box. onKeyboardHeightChanged subtracts the keyboard
     * height from it and restores it when the keyboard closes.
     */
    private float initialY;

    /**
     * Set by extractYoutubeUrl. It decides whether the chat panel may show (setFullScreen),
     * whether playback speed can change, and whether positions are saved on network errors.
     */
    private boolean isLiveStream;

    /**
     * Parsed by initPlayer from youtubeUri and from the first collected audio URL. audioUri stays
     * null when no audio-only stream was found.
     */
    private Uri videoUri,audioUri;
    /**
     * Last known screen orientation as a Configuration constant, shared by every instance because
     * it is static. It decides where popups appear and whether the landscape title follows the
     * controller. onBackPressed and onDestroy reset it to 0.
     */
    private static int newOrientation;
    private TextView videoTitle,resumeVideo,startOverVideo,videoTitleLand,liveStatusText,overlayTextView;
    private LinearLayout resumeVideoLayout;
    private ChapterElementsModel chapterDetails;
    private String allowComments;
    private String displayComments;
    /**
     * Resolution in lines, for example 480, of the stream being played. It is used as a key into
     * sparseAdaptiveVideoUrlList. 0 means no stream has been chosen yet: changeVideoSource then
     * extracts again, and onResume has nothing to restore.
     */
    private static int currentVideoSource;
    // The resolution left on the last playback error, or null once playback is ready again.
    private Integer lastFailedVideoSource;

    /**
     * Position in milliseconds that initPlayer seeks to when no start time is set. It is saved in
     * onPause, changeVideoQuality, pictureInPicture and PositionListener, and reset to 0 by
     * onBackPressed and onDestroy, so a fresh open starts at the beginning.
     */
    private static long playPosition;
    private String videoResName,videoResId,videoPlayerName;
    /**
     * Audio-only stream URLs gathered from YouTube adaptive streams, without duplicates.
     * initPlayer merges the first one with a video-only stream.
     */
    private List<String> sparseOPUSAudioUrl;
    private HashMap<Integer,String> sparseMuxedVideoUrlList;
    /**
     * Maps each playable resolution to its URL. Both extractors fill it, and changeVideoSource,
     * changeVideoQuality and onResume read it.
     */
    private HashMap<Integer,String> sparseAdaptiveVideoUrlList;
    private HashMap<Integer,Boolean> sparseVideoMetaList;
    /**
     * Resolutions whose stream carries both audio and video. initPlayer plays these as a single
     * progressive source, without merging in the separate audio.
     */
    private List<Integer> sparseMuxedResolutionList;
    /**
     * Playable resolutions, sorted in descending order after extraction so that index 0 is the
     * highest. changeVideoSource relies on that order to find lower and higher neighbours.
     */
    private List<Integer> sparseAdaptiveResolutionList;
    private SparseArray<?> sparseVideoMetaArray;
    private List<Integer> sparseKeyList;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * URL of the stream that initPlayer will play next. It is static, so it persists across
     * instances until onBackPressed or onDestroy clears it to an empty string.
     */
    private static String youtubeUri;
    /**
     * Set to false only when a playback error finds no network. networkStatusChecker rebuilds the
     * player only while it is false, and initPlayer, onCreate and onDestroy set it back to true.
     */
    private static boolean playerInitialized;
    /**
     * Becomes true after the first keyboard event, so that the resting Y of the chat box is
     * captured only once.
     */
    private boolean commentBoxMeasure;
    private RecyclerView popupList;

    /**
     * The user's play or pause choice, shared across instances. When it is false,
     * ComponentListener pauses again any player that becomes ready or starts buffering, so a
     * paused video stays paused after a rebuild.
     */
    private static boolean playStatus = true;
    /**
     * Link from the intent. init uses it to choose the YouTube or JW path, extractYoutubeUrl
     * extracts from it, and it is the key under which resume positions are saved.
     */
    private static String resLink;

    /**
     * Quality label ("High", "Medium" or "Low") of the current stream, passed to the popup adapter
     * so that it can mark the active choice.
     */
    private static String stringCurrentVideoSource;
    private String[] videoUrls;
    /**
     * Optional clip bounds taken from the intent as two numbers separated by a colon. initPlayer
     * turns the first number into minutes and the second into seconds.
     */
    private String startTime, endTime;

    private PopupWindow popupWindow;
    private VideoPopUpMenuVideoExplainAdapter mAdapter;
    //network condition variables
    InternetConnectionChecker internetConnectionChecker;
    /**
     * Bandwidth class read from ConnectionClassManager. Both extraction callbacks use it to choose
     * the starting resolution.
     */
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
    /**
     * Started in init and again in the JW callback. Stopped once a resolution is chosen and when
     * the player is released.
     */
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    /**
     * Built once in onCreate with 20-second buffers and shared by every player that initPlayer
     * creates.
     */
    DefaultLoadControl loadControl;
    DefaultBandwidthMeter defaultBandwidthMeter;
    /**
     * HTTP-backed factory built in onCreate and shared by all media sources created in initPlayer.
     */
    DataSource.Factory dataSourceFactory;

    /**
     * Created together with progressTracker only when an end time is given. Together they close
     * the activity once playback reaches the end time.
     */
    PositionListener positionListener;
    ProgressTracker progressTracker;
    /**
     * Replaced on every initPlayer call. Callers detach it from the old player before releasing
     * that player.
     */
    private ComponentListener componentListener;

    //UI related variables
    private ImageButton rewind,fastForward,playBtn,pauseBtn,playSpeedBtn,playQualityBtn,fullScreenBtn;

    private LinearLayout seekbarTime;
    /**
     * Player height in portrait: screen height divided by 2.6. For example, a 2340-pixel-tall
     * screen gives 900 pixels.
     */
    private int videoHeight;

    private WonderPrefs sharedPrefs;
    /**
     * When true, onBackPressed opens the book details screen for chapterDetails before finishing.
     */
    private boolean isFromDeepLink;


    /**
     * Synchronized because both the broadcast receiver and the send button call it. There are
     * three outcomes. A server echo of a local message replaces the local entry in place. An
     * unseen id is appended, and sent to the server if it is local. A repeated local id is only
     * sent.
     */
    private synchronized void addMessage(NotificationModel messageModel) {
        // Recognises the server's copy of the user's own pending message by its text: the incoming
        // id is not local, a local entry "localId_" plus the same text exists, and the sender
        // matches the stored user name ignoring case.
        if (!messageModel.getMessageId().contains("localId_") && messageMap.containsKey("localId_"+messageModel.getMessage())  && messageModel.getSender().equalsIgnoreCase(sharedPrefs.getUserName())) {
            try {
                Log.i("Notification 4","from notification change " + messageModel.getMessage());
                messageMap.put(messageModel.getMessageId(), messageModel);
                // Swaps the local id for the server id at the same index so that the row keeps its
                // position. If idList does not hold the local id, indexOf returns -1 and set
                // throws IndexOutOfBoundsException. That exception is caught below, after
                // messageMap has already received the server entry.
                idList.set(idList.indexOf("localId_"+messageModel.getMessage()), messageModel.getMessageId());
                messageMap.remove("localId_" + messageModel.getMessage());
                // The position is looked up again by the new id, which now sits where the local id
                // was, so only that row is redrawn.
                messageAdapter.notifyItemChanged(idList.indexOf(messageModel.getMessageId()));
            } catch (IndexOutOfBoundsException e) {
                Log.i(TAG, e.getMessage());
            }
        }else if (!idList.contains(messageModel.getMessageId())) {
            // A new id goes to the end of both structures, so it becomes the last adapter
            // position.
            messageMap.put(messageModel.getMessageId(), messageModel);
            idList.add(messageModel.getMessageId());
            Log.i("Notification 1","from local save " + messageModel.getMessage());
            // Only locally typed messages are posted to the server. Messages that arrive by
            // broadcast already came from it.
            if (messageModel.getMessageId().contains("localId_")) {
                Log.i("Notification 2","Message sent " + messageModel.getMessage());
                sendMessage(messageModel.getMessage(),videoResId);
            }
            // The row is inserted at idList.size() - 1. For example, with three existing rows it
            // is inserted at position 3, and the list then scrolls so that it is visible.
            messageAdapter.notifyItemInserted(idList.size() - 1);
            chatMessageRecyclerView.scrollToPosition(idList.size() - 1);
        }else if (messageModel.getMessageId().contains("localId_")) {
            // A repeated local message is not listed again but is still sent.
            sendMessage(messageModel.getMessage(),videoResId);
        }

    }

    /**
     * Registers this device as a viewer of the resource through ChatApi. It does nothing unless
     * comments are "on", and it only logs the result. removeWatchingUser undoes it in onDestroy.
     */
    private void addWatchingUser(String resourceId,String deviceId){
        if (!"on".equalsIgnoreCase(allowComments)){
            return;
        }
        ChatApi chatApi = new ChatApi();
        chatApi.addLiveVideoUser( resourceId, deviceId, new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int statusCode) {
                Log.e(TAG, "message" + message);
            }

            @Override
            public void onWSResultSuccess(JSONObject responseObject, int statusCode) {
                Log.e(TAG, "message" + responseObject);
            }
        });

    }

    /**
     * Asks ChatApi to block comments from the author of the given message. The outcome is only
     * logged, and the local chat rows are not changed.
     */
    private void blockUser(String messageId) {
        ChatApi chatApi = new ChatApi();
        chatApi.blockUserComments( messageId, new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int statusCode) {
                Log.e(TAG, "message" + message);
            }

            @Override
            public void onWSResultSuccess(JSONObject responseObject, int statusCode) {
                Log.e(TAG, "message" + responseObject);
            }
        });
    }

    /**
     * Called on playback errors. With a known resolution it moves to the next entry in the
     * descending list, which is a lower resolution, or to the one before it when the current is
     * already the lowest, but never back to the resolution it just left. With resolution 0 it
     * extracts the streams again.
     */
    private void changeVideoSource(){
        if (currentVideoSource!=0){
            if (sparseAdaptiveResolutionList!=null && sparseAdaptiveResolutionList.size()>0){
                for (int i = 0 ; i < sparseAdaptiveResolutionList.size() ; i++) {
                    // The Integer from the list is unboxed and compared with the int field, so
                    // this compares values, not references.
                    if (sparseAdaptiveResolutionList.get(i)==currentVideoSource){
                        // Example: with [720, 480, 360] and current 480, it switches to 360. With
                        // current 360 there is no next entry, so it goes back to 480, unless it
                        // just left 480; then both have failed and no switch happens.
                        if ((i+1) <sparseAdaptiveResolutionList.size() && !sparseAdaptiveResolutionList.get(i+1).equals(lastFailedVideoSource)){
                            // The next entry is a lower resolution because the list is descending.
                            youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(i+1));
                            // Records the resolution being left, so that the next failure does not
                            // bounce straight back to it. ComponentListener clears this once a
                            // player becomes ready.
                            lastFailedVideoSource = currentVideoSource;
                            currentVideoSource = sparseAdaptiveResolutionList.get(i+1);
                            if (player!=null){
                                // The listener is detached before release, the player is nulled,
                                // and initPlayer builds a fresh player for the new youtubeUri. The
                                // return ends the search after the first switch.
                                player.removeListener(componentListener);
                                player.release();
                                player=null;
                                initPlayer();
                                return;
                            }
                        }else if ((i-1) <sparseAdaptiveResolutionList.size() && (i-1)>=0 && !sparseAdaptiveResolutionList.get(i-1).equals(lastFailedVideoSource)){
                            // Reached when there is no lower entry or the lower one is the
                            // resolution just left. It moves one step up to the higher neighbour
                            // instead.
                            youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(i-1));
                            lastFailedVideoSource = currentVideoSource;
                            currentVideoSource = sparseAdaptiveResolutionList.get(i-1);
                            if (player!=null){
                                player.removeListener(componentListener);
                                player.release();
                                player=null;
                                initPlayer();
                                return;
                            }
                        }
                    }
                }
                // This line is reached only when no switch happened, for example when there was no
                // player, the current resolution was not in the list or its only neighbour was
                // the one it just left. It resets the adapter's playback speed selection to 3.
                VideoPopUpMenuVideoExplainAdapter.selectedPlayBackSpeed = 3;
            }
        }else {
            // With no resolution recorded, the streams are extracted again from resLink.
            // extractYoutubeUrl finishes by calling initPlayer, which builds the replacement
            // player. Without a player nothing happens.
            if (player!=null){
                player.removeListener(componentListener);
                player.release();
                extractYoutubeUrl();
            }
        }
    }

    /**
     * Deletes a file, or a directory tree depth first. It returns false as soon as one child fails
     * to delete, and also for null or for a path that is neither a file nor a directory, such as
     * one that does not exist.
     */
    private boolean deleteDir(File dir) {
        if (dir!=null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
            // A directory can only be deleted after all its children are gone, which is why the
            // recursion above runs first.
            return dir.delete();
        }
        else if(dir!= null && dir.isFile())
        {
            return dir.delete();
        }
        else
        {
            return false;
        }
    }

    private void extractJWPlayerUrl(String youtubeLink) {
        // The task reports a map from resolution to URL. The callback copies the keys into the
        // resolution list and then picks a starting resolution by bandwidth class.
        JwPlayerExtractTask jwplayerExtract = new JwPlayerExtractTask(new ExtractorListener() {
            @Override
            public void onExtractorSuccess(int id, HashMap<Integer, String> list) {
                sparseAdaptiveVideoUrlList = list;
                sparseAdaptiveResolutionList = new ArrayList<>();
                sparseAdaptiveResolutionList.addAll(list.keySet());

                if (sparseAdaptiveVideoUrlList!=null && sparseAdaptiveVideoUrlList.size()>0) {
                    // Sorted in descending order so that index 0 is the highest resolution. The
                    // fallback branches below depend on this.
                    Collections.sort(sparseAdaptiveResolutionList, Collections.reverseOrder());
                    mDeviceBandwidthSampler.startSampling();
                    // The current class comes from ConnectionClassManager, which collects samples
                    // while the sampler started in init is running.
                    mConnectionClass = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                    switch (mConnectionClass) {
                        // On a poor connection it prefers 180, then 270, then 360, and otherwise
                        // the highest entry. For example, {720, 360} gives 360.
                        case POOR:
                            if (sparseAdaptiveVideoUrlList.containsKey(180)){
                                youtubeUri = sparseAdaptiveVideoUrlList.get(180);
                                currentVideoSource = 180;
                            }else if (sparseAdaptiveVideoUrlList.containsKey(270)){
                                youtubeUri = sparseAdaptiveVideoUrlList.get(270);
                                currentVideoSource = 270;
                            } else if (sparseAdaptiveVideoUrlList.containsKey(360)){
                                youtubeUri = sparseAdaptiveVideoUrlList.get(360);
                                currentVideoSource = 360;
                            }else {
                                youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                currentVideoSource = sparseAdaptiveResolutionList.get(0);
                            }
                            break;
                        // On a moderate connection it prefers 540, then 360, 270 and 180, and
                        // otherwise the highest entry. For example, {1080, 720} gives 1080.
                        case MODERATE:
                            if (sparseAdaptiveVideoUrlList.containsKey(540)){
                                youtubeUri = sparseAdaptiveVideoUrlList.get(540);
                                currentVideoSource = 540;
                            }else if (sparseAdaptiveVideoUrlList.containsKey(360)){
                                youtubeUri = sparseAdaptiveVideoUrlList.get(360);
                                currentVideoSource = 360;
                            } else if (sparseAdaptiveVideoUrlList.containsKey(270)){
                                youtubeUri = sparseAdaptiveVideoUrlList.get(270);
                                currentVideoSource = 270;
                            } else if (sparseAdaptiveVideoUrlList.containsKey(180)){
                                youtubeUri = sparseAdaptiveVideoUrlList.get(180);
                                currentVideoSource = 180;
                            } else {
                                youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                currentVideoSource = sparseAdaptiveResolutionList.get(0);
                            }
                            break;
                        // Good and excellent connections both start at the highest resolution,
                        // index 0.
                        case GOOD:
                            youtubeUri =  sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                            currentVideoSource = sparseAdaptiveResolutionList.get(0);
                            break;
                        case EXCELLENT:
                            youtubeUri =  sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                            currentVideoSource = sparseAdaptiveResolutionList.get(0);
                            break;
                        // With UNKNOWN quality the second-lowest entry is played and recorded.
                        // With only one entry the index is -1.
                        default:
                            youtubeUri =  sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(sparseAdaptiveResolutionList.size() - 2));
                            currentVideoSource = sparseAdaptiveResolutionList.get(sparseAdaptiveResolutionList.size() - 2);
                            break;
                    }
                    mDeviceBandwidthSampler.stopSampling();
                    Log.i(TAG,"Coming from youtube extractor, is finishing: "+isFinishing());
                    Log.i(TAG,"Coming from youtube extractor, is destroyed: "+isDestroyed());

                    // The extraction callback can arrive after the user has left. This guard keeps
                    // a player from being created for a finishing or destroyed activity.
                    if (!isFinishing() && !isDestroyed()){
                        initPlayer();
                    }

                }else {
                    // An empty map means nothing can be played. The message stays until it is
                    // acknowledged, and OK leaves through onBackPressed so that resources are
                    // released.
                    customSnackBar.showWithAction("This video is not available.", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, ()->{
                        Log.i(TAG,"Video not found.");
                        customSnackBar.dismiss();
                        onBackPressed();
                    });
                }
            }

            @Override
            public void onExtractorError(int id, String reason) {

            }
        });
        jwplayerExtract.execute(youtubeLink);

    }

    /**
     * Runs the YouTube stream extractor on resLink. In the success callback it collects streams by
     * resolution, sets the live and content flags, picks a starting resolution, and builds the
     * player. Any extraction failure shows a blocking message that closes the screen.
     */
    private void extractYoutubeUrl() {
        Log.d(TAG,"youtube link: "+youtubeUri);
        new YoutubeStreamExtractor(new YoutubeStreamExtractor
                .ExtractorListner() {
            @Override
            public void onExtractionDone(List<YoutubeMedia> adativeStream,
                                         List<YoutubeMedia> muxedStream,
                                         YoutubeMeta meta) {
                Log.d(TAG,"youtube link details: "+adativeStream);
                Log.d(TAG,"youtube link details: "+muxedStream);
                Log.d(TAG,"youtube link details: "+meta);
                // All collections are recreated on every extraction, so a re-extraction after a
                // failure starts from empty lists.
                sparseAdaptiveResolutionList = new ArrayList<>();
                sparseMuxedResolutionList = new ArrayList<>();
                sparseAdaptiveVideoUrlList = new HashMap<>();
                sparseMuxedVideoUrlList = new HashMap<>();
                sparseOPUSAudioUrl = new ArrayList<>();

                //Seek if streaming url for live link exists
                if (meta.getisLive()) {
                    //the video is live, displaying chat here
                    addWatchingUser(videoResId,getFirebaseToken());
                    // Marking the video live shows the live label, and with comments allowed it
                    // also opens the chat: it captures the input's resting Y, starts the keyboard
                    // height popup after layout, loads existing comments and shows the panel.
                    isLiveStream = true;
                    liveStatusText.setVisibility(View.VISIBLE);
                    if ("on".equalsIgnoreCase(allowComments)){
                        initialY = chatBoxLayout.getY();
                        customPlayerLayout.post(()->{
                            keyboardHeightProvider.show();
                        });
                        getAllComments(videoResId);
                        chatParentLayout.setVisibility(View.VISIBLE);
                    }
                    // Live entries carry no usable resolution, so the resolution comes from the
                    // stream's position through getLiveIndexResolution. For example, position 2
                    // gives 360. Positions mapping above 1080, such as 6 giving 1440, are dropped.
                    for (int i = 0; i < muxedStream.size(); i++) {
                        YoutubeMedia media = muxedStream.get(i);
                        if (media.isMuxed()) {
                            int index = getLiveIndexResolution(i);
                            if (!sparseAdaptiveResolutionList.contains(index) && index<=1080){
                                // Live streams are played as HLS, so initPlayer will use
                                // HlsMediaSource for them.
                                isHlsContent = true;
                                isDashContent = false;
                                sparseAdaptiveResolutionList.add(index);
                                sparseAdaptiveVideoUrlList.put(index, media.getUrl());
                            }
                        }
                    }
                }
                //the video is not live, collecting the streaming urls here
                else {
                    // For uploaded videos, adaptive streams are split three ways. Video-only
                    // streams fill the resolution map, audio-only URLs go to sparseOPUSAudioUrl,
                    // and muxed streams fill the map and are also marked progressive. The first
                    // stream seen for each resolution wins.
                    if (adativeStream.size()>0) {
                        isLiveStream = false;
                        chatParentLayout.setVisibility(View.GONE);
                        liveStatusText.setVisibility(View.GONE);
                        for (YoutubeMedia media : adativeStream) {
                            if (media.isVideoOnly()){
                                // The resolution label loses its "p" before parsing, so "480p"
                                // becomes 480.
                                int index = Integer.valueOf(media.getResolution().replace("p",""));
                                if (index<=1080 && !sparseAdaptiveResolutionList.contains(index)) {
                                    isHlsContent = false;
                                    isDashContent = false;
                                    sparseAdaptiveResolutionList.add(index);
                                    sparseAdaptiveVideoUrlList.put(index, media.getUrl());
                                }
                            }else if (media.isAudioOnly()){
                                if (!sparseOPUSAudioUrl.contains(media.getUrl())) {
                                    sparseOPUSAudioUrl.add(media.getUrl());
                                }
                            }else if (media.isMuxed()){
                                int index = Integer.valueOf(media.getResolution().replace("p",""));
                                if (!sparseAdaptiveResolutionList.contains(index) && index<=1080) {
                                    isHlsContent = false;
                                    isDashContent = false;
                                    // A muxed resolution is also recorded in
                                    // sparseMuxedResolutionList. That lets initPlayer play it
                                    // without merging in the separate audio stream.
                                    isProgressive = true;
                                    sparseAdaptiveResolutionList.add(index);
                                    sparseAdaptiveVideoUrlList.put(index, media.getUrl());
                                    sparseMuxedResolutionList.add(index);
                                }
                            }
                        }
                    }
                    else if (muxedStream.size()>0) {
                        // With no adaptive streams but some muxed ones, they are numbered by
                        // position and played as HLS, in the same way as live streams.
                        isLiveStream = false;
                        chatParentLayout.setVisibility(View.GONE);
                        liveStatusText.setVisibility(View.GONE);
                        for (int i = 0; i < muxedStream.size(); i++) {
                            YoutubeMedia media = muxedStream.get(i);
                            if (media.isMuxed()) {
                                int index = getLiveIndexResolution(i);
                                if (!sparseAdaptiveResolutionList.contains(index) && index<=1080){
                                    isHlsContent = true;
                                    isDashContent = false;
                                    sparseAdaptiveResolutionList.add(index);
                                    sparseAdaptiveVideoUrlList.put(index, media.getUrl());
                                }
                            }
                        }
                    }
                    else if (meta.getIsLiveContent() && meta.getIsLowLatencyLiveStream() && !meta.getisLive()) {
                        // This covers a finished live stream whose recording has no links yet. It
                        // tells the user to come back later and closes on OK.
                        customSnackBar.showWithAction("Video is being processed. Please check later.", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, ()->{
                            Log.i(TAG,"No streaming Links were found. Video transitioning from live to uploaded.");
                            customSnackBar.dismiss();
                            onBackPressed();
                        });
                    }
                    else {
                        customSnackBar.showWithAction("Video is not available.", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, ()->{
                            Log.i(TAG,"Video not found.");
                            customSnackBar.dismiss();
                            onBackPressed();
                        });
                    }
                }
                // Nothing usable was collected: the message above (if any) stays, and no player
                // is built.
                if (sparseAdaptiveResolutionList.isEmpty()) {
                    // Returning here leaves the lists empty and builds no player.
                    mDeviceBandwidthSampler.stopSampling();
                    return;
                }
                // Descending order again, so index 0 is the best resolution.
                Collections.sort(sparseAdaptiveResolutionList, Collections.reverseOrder());
                mConnectionClass = ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                // A stored preference of 0 means the user never chose a quality, so the bandwidth
                // class decides.
                if (WonderPublishApplication.getInstance().getSessionManager().getPreferredVideoQuality()==0) {
                    switch (mConnectionClass) {
                        // Poor: 240, then 360, otherwise the highest. For example, [720, 480]
                        // gives 720, because neither preferred resolution exists.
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
                        // Moderate: 480, then 360, then 240, otherwise the highest.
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
                        case GOOD:
                            youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                            currentVideoSource = sparseAdaptiveResolutionList.get(0);
                            break;
                        case EXCELLENT:
                            youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                            currentVideoSource = sparseAdaptiveResolutionList.get(0);
                            break;
                        // With an unknown class the lowest entry is played. For example, [720,
                        // 480, 360] gives 360.
                        default:
                            youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(sparseAdaptiveResolutionList.size() - 1));
                            currentVideoSource = sparseAdaptiveResolutionList.get(sparseAdaptiveResolutionList.size() - 1);
                            break;
                    }
                } else {
                    // A stored preference wins whenever that resolution was extracted. For
                    // example, a preference of 480 with [720, 480, 360] plays 480 whatever the
                    // bandwidth.
                    if (sparseAdaptiveVideoUrlList.containsKey(WonderPublishApplication.getInstance().getSessionManager().getPreferredVideoQuality())){
                        youtubeUri = sparseAdaptiveVideoUrlList.get(WonderPublishApplication.getInstance().getSessionManager().getPreferredVideoQuality());
                        currentVideoSource = WonderPublishApplication.getInstance().getSessionManager().getPreferredVideoQuality();
                    }else{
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
                            case GOOD:
                                youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                break;
                            case EXCELLENT:
                                youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                break;
                            // In this branch an unknown class falls back to the highest entry, not
                            // the lowest as when no preference is stored.
                            default:
                                youtubeUri = sparseAdaptiveVideoUrlList.get(sparseAdaptiveResolutionList.get(0));
                                currentVideoSource = sparseAdaptiveResolutionList.get(0);
                                break;
                        }
                    }
                }
                mDeviceBandwidthSampler.stopSampling();
                Log.i(TAG,"Coming from youtube extractor, is finishing: "+isFinishing());
                Log.i(TAG,"Coming from youtube extractor, is destroyed: "+isDestroyed());

                // As in the JW path, the player is only built if the activity is still alive when
                // the asynchronous extraction returns.
                if (!isFinishing() && !isDestroyed()){
                    initPlayer();
                }
            }

            @Override
            public void onExtractionGoesWrong(ExtractorException e,
                                              String videoId,
                                              String ytUTubeLink) {
                Log.e(TAG,"Exception while getting youtube links",e);
                // Any extraction error is final for this screen: the message stays until
                // acknowledged, and OK leaves through onBackPressed.
                customSnackBar.showWithAction("Video Is Not Available.", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, ()->{
                    customSnackBar.dismiss();
                    onBackPressed();
                });
            }
        }).Extract(resLink);
    }

    /**
     * Loads every stored comment for the resource through ChatApi and merges them into messageMap
     * and idList. Failures are only logged.
     */
    private void getAllComments(String resourceId) {
        ChatApi chatApi = new ChatApi();
        long mRequestStartTime = System.currentTimeMillis();
        chatApi.getAllUserComments(resourceId, new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int statusCode) {
                Log.e(TAG, "message" + message);
            }

            @Override
            public void onWSResultSuccess(JSONObject responseObject, int statusCode) {
                if (responseObject!=null){
                    Log.d(TAG, "Get All Comments Response Time: " + (System.currentTimeMillis() - mRequestStartTime));
                    JSONArray commentsArray = responseObject.optJSONArray("comments");
                    List<NotificationModel> messageArray = new ArrayList<>();
                    // The array is walked from its last element to its first, so idList receives
                    // the comments in reverse of the response order.
                    for(int i = commentsArray.length()-1 ;i>=0;i--){
                        JSONObject obj = commentsArray.optJSONObject(i);
                        NotificationModel messageModel = WSResponseParser.fromJson(obj.toString(), NotificationModel.class);
                        // The "Z" is removed, so Joda parses the time as local. The zone's offset
                        // is then applied once more, e.g. 5 hours and 30 minutes added for +05:30.
                        DateTime sentTime = new DateTime(obj.optString("dateCreated").replace("Z",""));
                        DateTime nowTime = sentTime.plusMillis(sentTime.getZone().getOffset(sentTime));
                        // The shifted time is stored as the day-month-year date followed by the
                        // hour and minute, which is the same format the send button uses for local
                        // messages.
                        messageModel.setSentTime((new LocalDate(nowTime).toString("dd-MM-yyyy"))+" "+ (new LocalTime(nowTime).toString("HH:mm")));

                        messageArray.add(messageModel);
                        // The map entry is always overwritten, but an id already in idList is not
                        // added again, so reloading does not duplicate rows.
                        messageMap.put(messageModel.getMessageId(),messageModel);
                        if (!idList.contains(messageModel.getMessageId())) {
                            idList.add(messageModel.getMessageId());
                        }
                    }
                    // The whole list is refreshed because any number of rows may have been added,
                    // and then it scrolls to the last row.
                    messageAdapter.notifyDataSetChanged();
                    chatMessageRecyclerView.scrollToPosition(idList.size() - 1);
                }
            }
        });
    }

    /**
     * Free Java heap in MiB: the maximum heap minus the used part, where used is total minus free,
     * both divided by 1048576 (2 to the power 20). For example, a 256 MiB maximum with 100 MiB
     * total and 40 MiB free gives 256 - 60 = 196.
     */
    private long getAvailHeapMemoryMB() {
        long rv = 0;
        if (true) {
            final Runtime runtime = Runtime.getRuntime();
            final long usedMem = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
            final long maxHeapMem = runtime.maxMemory() / 1048576L;
            rv = maxHeapMem - usedMem;
        }
        return rv;
    }

    /**
     * Returns the percent of the native heap that is used. Example: size
     * 200, free 20 gives 90. A native heap size of 0 would divide by zero.
     */
    private long getUsedNativeMemoryPercent() {
        long totalMemory = 0, usedMemory = 0, rv = 0;
        if (true) {
            totalMemory = Debug.getNativeHeapSize();
            usedMemory = totalMemory - Debug.getNativeHeapFreeSize();
            rv = usedMemory * 100 / totalMemory;
        }
        return rv;
    }

    /**
     * Returns the device id stored in WonderPrefs. The initial "null" text is always overwritten
     * before the return.
     */
    private String getFirebaseToken(){
        final String[] token = {"null"};
        token[0] = WonderPrefs.getInstance(this).getDeviceId();
        return token[0];
    }

    private boolean getLowMemoryStatus() {
        boolean rv = false;
        if (true) {
            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (memoryInfo.lowMemory) {
                rv = true;
            }
        }
        return rv;
    }

    /**
     * Must run after onCreate has read the intent extras, because it uses allowComments,
     * displayComments and resLink. It starts bandwidth sampling, binds the views, hides the
     * controls this screen does not offer, wires the chat adapter, broadcast receiver and buttons,
     * and finally starts extraction.
     */
    private void init() {
        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
        mDeviceBandwidthSampler.startSampling();

        Log.d(TAG,"inside init");

        sharedPrefs = Mellevo.getInstance().getWonderPrefs();
        // Measures the soft keyboard height and reports it to onKeyboardHeightChanged once a
        // listener is attached in onResume.
        keyboardHeightProvider = new ChatEditPopup(this);




        videoPlayer = findViewById(R.id.player_view);
        View videoSurface = videoPlayer.getVideoSurfaceView();

        if (videoSurface != null) {
            ((SurfaceView)videoSurface).setSecure(true);
            Log.d(TAG,"surface view secure");

        }
        playSpeedBtn = findViewById(R.id.exo_playspeed);
        closeButton = findViewById(R.id.closeDialogImg);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rewind = findViewById(R.id.exo_rew);
        // Rewind, fast forward, the time bar, speed, quality and full-screen controls are hidden,
        // so the user can only play, pause and close.
        rewind.setVisibility(View.GONE);
        fastForward = findViewById(R.id.exo_ffwd);
        fastForward.setVisibility(View.GONE);
        seekbarTime = findViewById(R.id.seekbar_time);
        seekbarTime.setVisibility(View.GONE);
        playSpeedBtn.setVisibility(View.GONE);

        playBtn = findViewById(R.id.exo_play);
        pauseBtn = findViewById(R.id.exo_pause);
        videoTitle = findViewById(R.id.exo_videotitle);
        videoTitleLand = findViewById(R.id.exo_videotitle_land);
        playQualityBtn = findViewById(R.id.exo_videoquality);
        playQualityBtn.setVisibility(View.GONE);
        customPlayerLayout = findViewById(R.id.customplayerRoot);
        chatParentLayout = findViewById(R.id.chatParentLayout);


        overlayTextView = findViewById(R.id.overlaytext);
        overlayTextView.setVisibility(View.GONE);
        fullScreenBtn = findViewById(R.id.exo_fullscreen);
        fullScreenBtn.setVisibility(View.GONE);


        liveStatusText = findViewById(R.id.exo_live_video);
        resumeVideoLayout = findViewById(R.id.resumevideolayout);
        resumeVideoLayout.setVisibility(View.GONE);
        resumeVideo = findViewById(R.id.resumevideo);
        startOverVideo = findViewById(R.id.startovervideo);
        commentInputText = findViewById(R.id.commentInputText);
        sendCommentImageView = findViewById(R.id.sendCommentImageView);
        chatBoxLayout = findViewById(R.id.chatBoxLayout);
        // Posting defers the read until after layout, because getY is not final before the view is
        // laid out.
        chatBoxLayout.post(()->{
            initialY = chatBoxLayout.getY();
        });

        newOrientation = getResources().getConfiguration().orientation;
        // Applies the player height for the current orientation. This runs before the comment
        // settings below, which may show or hide the chat panel again.
        setFullScreen(getResources().getConfiguration().orientation,false);
        Log.d(TAG,"orientation set");
        liveStatusText.setOnClickListener(v -> {
            // Tapping the live label seeks to the end of the current window.
            if (player != null) {
                player.seekTo(player.getDuration());
            }
        });
        videoPlayer.setControllerVisibilityListener(visibility -> {
            // 2 is the value of Configuration.ORIENTATION_LANDSCAPE. Only in landscape does the
            // separate title follow the controller's visibility.
            if (newOrientation==2){
                if (visibility==View.VISIBLE){
                    videoTitleLand.setVisibility(View.VISIBLE);
                }else {
                    videoTitleLand.setVisibility(View.GONE);
                }
            }
        });
        chatMessageRecyclerView = findViewById(R.id.chatMessageRecyclerView);
        // When comments are neither shown nor allowed, the chat area is hidden and the player is
        // centred on black with a white title. Otherwise the chat area starts visible. For
        // uploaded videos the extraction callback hides it again.
        if ((!"on".equalsIgnoreCase(displayComments)) && (!"on".equalsIgnoreCase(allowComments))) {
            if (chatParentLayout!=null) {
                chatParentLayout.setVisibility(View.GONE);
            }
            customPlayerLayout.setGravity(Gravity.CENTER_VERTICAL);
            customPlayerLayout.setBackgroundColor(Color.BLACK);
            videoTitle.setTextColor(getResources().getColor(R.color.white));
        }else {
            if (chatParentLayout!=null) {
                chatParentLayout.setVisibility(View.VISIBLE);
            }
            videoTitle.setTextColor(getResources().getColor(R.color.black));

        }

        chatMessageRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        chatMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast is handled 500 ms later on the main thread. A "deleteMessage"
                // extra removes a row; otherwise the "addMessage" extra is added. The receiver is
                // only registered in onResume when the user is logged in and comments are allowed.
                new Handler().postDelayed(()->{
                    if (intent.getParcelableExtra("deleteMessage")!=null){
                        NotificationModel chatMessageModel = intent.getParcelableExtra("deleteMessage");
                        removeMessage(chatMessageModel);
                    }else {
                        NotificationModel chatMessageModel = intent.getParcelableExtra("addMessage");
                        Log.i("Notification 3","from broadcaster " + chatMessageModel.getMessage());
                        addMessage(chatMessageModel);
                    }
                },500);


            }
        };
        // The adapter receives the same map and list objects, so the add and remove methods change
        // its data directly and then only notify it. The last argument tells it whether the user
        // holds the reset manager privilege.
        messageAdapter = new ChatMessageAdapter(messageMap, idList, this, sharedPrefs.getUserPrivileges().contains("ROLE_USER_LOGIN_RESET_MANAGER"));
        chatMessageRecyclerView.setAdapter(messageAdapter);

        sendCommentImageView.setOnClickListener((view)->{
            // Empty input is ignored. A send creates a local model whose id is "localId_" plus the
            // text. addMessage shows it and posts it to the server, and the server's echo later
            // replaces it.
            if (commentInputText.getText()!=null && !commentInputText.getText().toString().isEmpty()){
                NotificationModel localCommentObject = new NotificationModel();
                localCommentObject.setMessage(commentInputText.getText().toString());
                localCommentObject.setMessageId("localId_"+commentInputText.getText().toString());
                localCommentObject.setResId(videoResId);
                localCommentObject.setSender(sharedPrefs.getUserMobile());
                localCommentObject.setAdminUser(""+sharedPrefs.getUserPrivileges().contains("ROLE_USER_LOGIN_RESET_MANAGER"));
                localCommentObject.setSentTime((new LocalDate().toString("dd-MM-yyyy"))+" "+ (new LocalTime().toString("HH:mm")));
                addMessage(localCommentObject);
                commentInputText.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentInputText.getWindowToken(), 0);
            }
        });


        playBtn.setOnClickListener(view -> {
            if (player != null) {
                // Play and pause act only in STATE_READY. They update playStatus, which is static
                // and survives rebuilds, so ComponentListener can keep applying the user's choice.
                if (player.getPlaybackState() == Player.STATE_READY) {
                    playBtn.setVisibility(View.GONE);
                    pauseBtn.setVisibility(View.VISIBLE);
                    playStatus = true;
                    player.setPlayWhenReady(true);
                }
            }
        });

        pauseBtn.setOnClickListener(view -> {
            if (player != null) {
                if (player.getPlaybackState() == Player.STATE_READY) {
                    playBtn.setVisibility(View.VISIBLE);
                    pauseBtn.setVisibility(View.GONE);
                    playStatus = false;
                    player.setPlayWhenReady(false);
                }
            }
        });

        // The link is routed by its text. A link without "/", such as a bare id, or one containing
        // "youtube" or "youtu.be", goes to the YouTube extractor. A link containing "jwplatform"
        // or "jwplayer" goes to the JW task. Any other link starts no extraction, so no player is
        // created.
        if(resLink!=null && !resLink.isEmpty() && (!resLink.contains("/")||resLink.contains("youtube")||resLink.contains("youtu.be"))){
            isJWPlayer = false;
            extractYoutubeUrl();
        }else if (resLink!=null && !resLink.isEmpty() && (resLink.contains("jwplatform")||resLink.contains("jwplayer"))){
            isJWPlayer = true;
            // The JW media id is taken after the last "/", up to its first "-" if any. Example:
            // ".../abc123-xyz" gives "abc123".
            extractJWPlayerUrl("https://cdn.jwplayer.com/v2/media/"+resLink.substring(resLink.lastIndexOf("/")+1).split("-")[0]);
        }
    }

    //this function takes care of setting the the videoPlayer player to particular video
    private void initPlayer() {
        // Requires youtubeUri to be set by an extraction callback, changeVideoSource,
        // changeVideoQuality or onResume before the call.
        videoUri = Uri.parse(youtubeUri);
        if (sparseOPUSAudioUrl !=null && !sparseOPUSAudioUrl.isEmpty()){
            audioUri = Uri.parse(sparseOPUSAudioUrl.get(0));
        }

        // A fresh listener is made for every player, and callers always detach the previous one
        // from the old player.
        componentListener = new ComponentListener();

        // Any player still held is released here, so that two players never hold decoders at once.
        if(player!=null){
            player.release();
            player = null;
        }
        Log.i(TAG,"Player getting instantiated");
        // Every player shares the load control built in onCreate, which means 20-second buffers
        // and playback starting after 1.5 seconds of buffered media.
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(new DefaultTrackSelector(this)).setLoadControl(loadControl).build();
        Log.i(TAG,"Player getting instantiated player: "+player);

        // The content flags are checked in order: DASH, HLS, progressive, JW. Progressive plays the
        // stream alone only when it is muxed or no audio URL was found. When none is taken,
        // separate video and audio streams are merged. This needs audioUri, which stays null when
        // no audio URL was found.
        if (isDashContent){
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        }else if (isHlsContent){
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        }else if (isProgressive && (sparseOPUSAudioUrl.isEmpty() || sparseMuxedResolutionList.contains(currentVideoSource))){
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        }else if (isJWPlayer){
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
        } else {
            ProgressiveMediaSource muxedSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
            ProgressiveMediaSource muxedAudioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(audioUri);
            mediaSource = new MergingMediaSource(muxedSource, muxedAudioSource);
        }
        playerInitialized = true;
        player.addListener(componentListener);


        // Playback is requested before prepare. If the user had paused, ComponentListener pauses
        // again once the player reports buffering or ready.
        player.setPlayWhenReady(true);
        videoPlayer.setPlayer(player);

        player.prepare(mediaSource);


        try {
            // A start time is used only when present and not the literal "undefined". Otherwise
            // playback resumes from playPosition.
            if (startTime!=null && !startTime.isEmpty() && !startTime.equalsIgnoreCase("undefined")){
                try{
                String startHour = startTime.substring(0, startTime.indexOf(":"));
                String startMin = startTime.substring(startTime.indexOf(":") + 1);
                // The part before the colon is multiplied by 60 and the part after it is added as
                // seconds. For example, "2:30" gives 150 seconds, which is 150000 ms. Malformed
                // text is caught below and leaves the player at its default position.
                startTimeMillis = TimeUnit.SECONDS.toMillis((Integer.parseInt(startHour) * 60L) + Integer.parseInt(startMin));
                player.seekTo(startTimeMillis);
                if (endTime!=null && !endTime.isEmpty()){
                    String endHour = endTime.substring(0, endTime.indexOf(":"));
                    String endMin = endTime.substring(endTime.indexOf(":") + 1);
                    // The end time is parsed the same way. For example, "3:05" gives 185000 ms.
                    long endTimeMillis = TimeUnit.SECONDS.toMillis((Integer.parseInt(endHour) * 60L) + Integer.parseInt(endMin));
                    // With an end time, the tracker polls the position and closes the activity
                    // once it passes endTimeMillis. A tracker left from the previous player is
                    // stopped first.
                    if (progressTracker != null) {
                        progressTracker.purgeHandler();
                    }
                    this.positionListener = new PositionListener(player, endTimeMillis,this);
                    this.progressTracker = new ProgressTracker(player, positionListener);
                    // run reads the position immediately and then reposts itself every DELAY_MS on
                    // the main thread until purgeHandler is called.
                    progressTracker.run();
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
            }catch (StringIndexOutOfBoundsException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            }else{
                haveCustomStartPosition = false;
                // playPosition is 0 on a fresh open and the saved position after a pause, a
                // quality change or a network rebuild.
                player.seekTo(playPosition);
            }
        } catch (NumberFormatException e) {
            haveCustomStartPosition = false;
            player.seekTo(0);
        }
    }

    /**
     * Returns false when less than 10 MiB of Java heap is free, when 95 percent or more of the
     * native heap is in use, or when the low-memory flag is set. The native check runs only on
     * Android O and later; earlier it counts as 0 percent. For example, 8 MiB of free heap alone
     * gives false.
     */
    private boolean isEnoughMemory() {
        boolean rv = true;
        if (true) {
            long availHeapSizeMB = getAvailHeapMemoryMB();
            long usedNativeMemPercent = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                usedNativeMemPercent = getUsedNativeMemoryPercent();
            }
            boolean lowMemory = getLowMemoryStatus();
            if (availHeapSizeMB < 10L ||
                    usedNativeMemPercent >= 95L ||
                    lowMemory) {
                rv = false;
            }
        }
        return rv;
    }

    /**
     * Deletes a comment on the server by its server id. optionItemCLicked calls it only for ids
     * that are not local. The result is only logged.
     */
    private void removeComment(String messageId) {
        ChatApi chatApi = new ChatApi();
        chatApi.removeQuestion(messageId, new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int statusCode) {
                Log.e(TAG, "message" + message);
            }

            @Override
            public void onWSResultSuccess(JSONObject responseObject, int statusCode) {
                Log.e(TAG, "message" + responseObject);
            }
        });
    }

    /**
     * The position is read before the id is removed, so notifyItemRemoved gets the index the row
     * had. remove is called with a String, so it removes by value, not by index.
     */
    private synchronized void removeMessage(NotificationModel messageModel) {
        // Like addMessage, it first looks for a pending local copy with the same text from the
        // current user, and then falls back to the exact id.
        if (messageMap.containsKey("localId_"+messageModel.getMessage() )&& messageModel.getSender().equalsIgnoreCase(sharedPrefs.getUserName())) {
            int position = idList.indexOf("localId_"+messageModel.getMessage());
            idList.remove("localId_"+messageModel.getMessage());
            messageMap.remove("localId_"+messageModel.getMessage());
            messageAdapter.notifyItemRemoved(position);
        } else if (messageMap.containsKey(messageModel.getMessageId())) {
            int position = idList.indexOf(messageModel.getMessageId());
            idList.remove(messageModel.getMessageId());
            messageMap.remove(messageModel.getMessageId());
            messageAdapter.notifyItemRemoved(position);
        }
    }

    /**
     * Counterpart of addWatchingUser, called from onDestroy. It also does nothing unless comments
     * are "on".
     */
    private void removeWatchingUser(String resourceId,String deviceId){
        if (!"on".equalsIgnoreCase(allowComments)){
            return;
        }
        ChatApi chatApi = new ChatApi();
        chatApi.removeLiveVideoUser( resourceId, deviceId,new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int statusCode) {
                Log.e(TAG, "message" + message);
            }

            @Override
            public void onWSResultSuccess(JSONObject responseObject, int statusCode) {
                Log.e(TAG, "message" + responseObject);
            }
        });

    }

    /**
     * Posts the text as a comment on the resource through ChatApi. The local row is not touched
     * here; it is replaced when the server's broadcast reaches addMessage.
     */
    private void sendMessage(String message,String resourceId) {
        ChatApi chatApi = new ChatApi();
        chatApi.askQuestion( resourceId,message, new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int statusCode) {
                Log.e(TAG, "message" + message);
            }

            @Override
            public void onWSResultSuccess(JSONObject responseObject, int statusCode) {
                Log.e(TAG, "message" + responseObject);
            }
        });

    }

    /**
     * With isFullExit false, it only resizes the player: videoHeight in portrait, full height in
     * landscape. With true, it requests the opposite orientation instead. The two callers shown
     * both pass false.
     */
    private void setFullScreen(int orientation, boolean isFullExit) {
        if (isFullExit) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Sensor portrait is requested and then immediately released to unspecified, so
                // the device can rotate freely again afterwards.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                videoPlayer.getLayoutParams().height = videoHeight;
                videoPlayer.requestLayout();
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                videoPlayer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoPlayer.requestLayout();
            }
        }

        // The chat panel is visible only in portrait, for a live stream, with comments allowed.
        // The null check means the views have been bound by init. In landscape the panel is always
        // hidden.
        if (sendCommentImageView!=null && orientation==Configuration.ORIENTATION_PORTRAIT && "on".equalsIgnoreCase(allowComments) && isLiveStream) {
            chatParentLayout.setVisibility(View.VISIBLE);
            initialY = chatBoxLayout.getY();
        }else if (sendCommentImageView!=null) {
            chatParentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Warns about low memory. On OK it extracts the streams again, unless the warning came from
     * the network path, and then dismisses.
     */
    private void showMemoryWarningDialog(boolean fromNetwork){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Insufficient memory! ");
        builder.setMessage("Not enough memory left to continue the video!!!\n"+
                "System may close the app without warning!!!");


        // The button is created with no listener and given one after show, because getButton only
        // returns a button once the dialog is showing.
        builder.setPositiveButton("Okay", null);

        AlertDialog dialog = builder.create();
        dialog.show();

        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fromNetwork) {
                    extractYoutubeUrl();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds and shows a popup list of quality labels or playback speeds anchored to baseView. In
     * portrait it drops down below the anchor; in landscape it appears at a computed window
     * position.
     */
    private void showPopUpMenu(final String typeOfPopup, final View baseView){
        final View viewPopup = getLayoutInflater().inflate(R.layout.video_pop_up_menu_layout,null);
        popupWindow = new PopupWindow(viewPopup,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupList = viewPopup.findViewById(R.id.videopopuplist);
        mLayoutManager = new LinearLayoutManager(this);
        popupList.setLayoutManager(mLayoutManager);
        popupList.setHasFixedSize(true);

        switch (typeOfPopup){
            case "quality":
                List<String> qulityList = new ArrayList<>();
                // Resolutions are grouped into labels according to how many exist. With more than
                // two, 1080 and 720 are High, 480 and 360 Medium, and 240 and 144 Low. With
                // exactly two, 480 and above are Medium and below Low. With one, the label is
                // Medium. For example, [720, 360] gives Medium and Low. Resolutions such as 180,
                // 270 or 540 get no label.
                if (sparseAdaptiveResolutionList.size()>2) {
                    for (int i = 0; i < sparseAdaptiveResolutionList.size(); i++) {
                        if (sparseAdaptiveResolutionList.get(i) == 1080 || sparseAdaptiveResolutionList.get(i) == 720) {
                            if (!qulityList.contains("High")){
                                qulityList.add("High");
                            }
                        } else if (sparseAdaptiveResolutionList.get(i) == 480 || sparseAdaptiveResolutionList.get(i) == 360){
                            if (!qulityList.contains("Medium")){
                                qulityList.add("Medium");
                            }
                        } else if (sparseAdaptiveResolutionList.get(i) == 240 || sparseAdaptiveResolutionList.get(i) == 144){
                            if (!qulityList.contains("Low")){
                                qulityList.add("Low");
                            }
                        }
                    }
                }else if (sparseAdaptiveResolutionList.size()==2){
                    for (int i = 0; i < sparseAdaptiveResolutionList.size(); i++) {
                        if (sparseAdaptiveResolutionList.get(i) == 1080 || sparseAdaptiveResolutionList.get(i) == 720 || sparseAdaptiveResolutionList.get(i) == 480) {
                            if (!qulityList.contains("Medium")){
                                qulityList.add("Medium");
                            }
                        } else if (sparseAdaptiveResolutionList.get(i) == 360 || sparseAdaptiveResolutionList.get(i) == 240 || sparseAdaptiveResolutionList.get(i) == 144){
                            if (!qulityList.contains("Low")){
                                qulityList.add("Low");
                            }
                        }
                    }
                }else if (sparseAdaptiveResolutionList.size()<2){
                    for (int i = 0; i < sparseAdaptiveResolutionList.size(); i++) {
                        if (sparseAdaptiveResolutionList.get(i) == 1080 || sparseAdaptiveResolutionList.get(i) == 720 || sparseAdaptiveResolutionList.get(i) == 480 || sparseAdaptiveResolutionList.get(i) == 360 || sparseAdaptiveResolutionList.get(i) == 240 || sparseAdaptiveResolutionList.get(i) == 144) {
                            if (!qulityList.contains("Medium")){
                                qulityList.add("Medium");
                            }
                        }
                    }
                }
                // The active label follows the same grouping. A resolution outside these cases
                // leaves stringCurrentVideoSource as it was.
                switch (currentVideoSource){
                    case 1080:
                        if(sparseAdaptiveResolutionList.size()>2) {
                            stringCurrentVideoSource = "High";
                        }else {
                            stringCurrentVideoSource = "Medium";
                        }
                        break;
                    case 720:
                        if(sparseAdaptiveResolutionList.size()>2) {
                            stringCurrentVideoSource = "High";
                        }else {
                            stringCurrentVideoSource = "Medium";
                        }
                        break;
                    case 480:
                        if(sparseAdaptiveResolutionList.size()>2) {
                            stringCurrentVideoSource = "Medium";
                        }else {
                            stringCurrentVideoSource = "Low";
                        }
                        break;
                    case 360:
                        if(sparseAdaptiveResolutionList.size()>2) {
                            stringCurrentVideoSource = "Medium";
                        }else {
                            stringCurrentVideoSource = "Low";
                        }
                        break;
                    case 240:
                        // Unlike the other cases, 240 and 144 count as Low when there are exactly
                        // two entries, which matches the grouping above for two resolutions.
                        if(sparseAdaptiveResolutionList.size()>=2) {
                            stringCurrentVideoSource = "Low";
                        }else {
                            stringCurrentVideoSource = "Medium";
                        }
                        break;
                    case 144:
                        if(sparseAdaptiveResolutionList.size()>=2) {
                            stringCurrentVideoSource = "Low";
                        }else {
                            stringCurrentVideoSource = "Medium";
                        }
                        break;
                }
                mAdapter = new VideoPopUpMenuVideoExplainAdapter(this, sparseAdaptiveResolutionList, player, typeOfPopup, currentVideoSource, qulityList, stringCurrentVideoSource);
                popupList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                break;
            case "speed":
                // The speed list comes from a string array resource. The adapter also gets
                // isLiveStream.
                mAdapter = new VideoPopUpMenuVideoExplainAdapter(this,getResources().getStringArray(R.array.video_playback_speed), player, typeOfPopup, isLiveStream);
                popupList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                break;
        }

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // In landscape the popup's top-left corner goes to the anchor's horizontal centre and 50
        // pixels below its bottom, in window coordinates. For example, an anchor at (100, 40) that
        // is 60 wide and 30 high gives (130, 120). Both branches use the same position.
        int OFFSET_Y = 50;
        final int[] location = new int[2];
        Rect rect = new Rect();
        baseView.getLocationInWindow(location);
        baseView.getLocalVisibleRect(rect);
        if(newOrientation==Configuration.ORIENTATION_PORTRAIT) {
            popupWindow.showAsDropDown(baseView);
        } else {
            if (typeOfPopup.equalsIgnoreCase("speed")) {
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0] + baseView.getWidth()/2, location[1] + baseView.getHeight() + OFFSET_Y);
            }else {
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0] + baseView.getWidth()/2, location[1] + baseView.getHeight() + OFFSET_Y);
            }
        }

    }

    /**
     * Lifts the comment block for a user id through ChatApi. optionItemCLicked passes the message
     * sender. The result is only logged.
     */
    private void unBlockUser(String userId) {
        ChatApi chatApi = new ChatApi();
        chatApi.unblockUserComments( userId, new ResultListener() {
            @Override
            public void onWSResultFailed(String message, int statusCode) {
                Log.e(TAG, "message" + message);
            }

            @Override
            public void onWSResultSuccess(JSONObject responseObject, int statusCode) {
                Log.e(TAG, "message" + responseObject);
            }
        });

    }

    /**
     * Does nothing without a player or extracted URLs. Otherwise it saves the position, releases
     * the player, picks the first available resolution for the label, stores that resolution as
     * the preference for later extractions, and rebuilds the player. If no listed resolution
     * exists, youtubeUri is unchanged and the same stream is rebuilt.
     */
    public void changeVideoQuality(String quality) {
        if (player != null) {
            if (sparseAdaptiveVideoUrlList != null && sparseAdaptiveVideoUrlList.size() > 0) {
                // Saved before release so that initPlayer seeks back to it, unless a clip start
                // time takes precedence.
                playPosition = player.getCurrentPosition();
                player.removeListener(componentListener);
                player.release();
                // High tries 1080 and then 720.
                if (quality.equalsIgnoreCase("High")) {
                    if (sparseAdaptiveVideoUrlList.get(1080) != null && !sparseAdaptiveVideoUrlList.get(1080).isEmpty()) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(1080);
                        currentVideoSource = 1080;
                        WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(1080);
                    } else if (sparseAdaptiveVideoUrlList.get(720) != null && !sparseAdaptiveVideoUrlList.get(720).isEmpty()) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(720);
                        currentVideoSource = 720;
                        WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(720);
                    }
                    stringCurrentVideoSource = "High";
                } else if (quality.equalsIgnoreCase("Medium")) {
                    // With more than two resolutions, Medium means 480 and falls back downward.
                    // With two or fewer it takes the highest one available, matching the popup,
                    // where the higher of two entries is labelled Medium. For example, {720, 360}
                    // gives 720.
                    if (sparseAdaptiveVideoUrlList.size() > 2) {
                        if (sparseAdaptiveVideoUrlList.get(480) != null && !sparseAdaptiveVideoUrlList.get(480).isEmpty()) {
                            youtubeUri = sparseAdaptiveVideoUrlList.get(480);
                            currentVideoSource = 480;
                            WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(480);
                        } else if (sparseAdaptiveVideoUrlList.get(360) != null && !sparseAdaptiveVideoUrlList.get(360).isEmpty()) {
                            youtubeUri = sparseAdaptiveVideoUrlList.get(360);
                            currentVideoSource = 360;
                            WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(360);
                        } else if (sparseAdaptiveVideoUrlList.get(240) != null && !sparseAdaptiveVideoUrlList.get(240).isEmpty()) {
                            youtubeUri = sparseAdaptiveVideoUrlList.get(240);
                            currentVideoSource = 240;
                            WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(240);
                        } else if (sparseAdaptiveVideoUrlList.get(144) != null && !sparseAdaptiveVideoUrlList.get(144).isEmpty()) {
                            youtubeUri = sparseAdaptiveVideoUrlList.get(144);
                            currentVideoSource = 144;
                            WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(144);
                        }
                    } else if (sparseAdaptiveVideoUrlList.get(1080) != null && !sparseAdaptiveVideoUrlList.get(1080).isEmpty()) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(1080);
                        currentVideoSource = 1080;
                        WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(1080);
                    } else if (sparseAdaptiveVideoUrlList.get(720) != null && !sparseAdaptiveVideoUrlList.get(720).isEmpty()) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(720);
                        currentVideoSource = 720;
                        WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(720);
                    } else if (sparseAdaptiveVideoUrlList.get(480) != null && !sparseAdaptiveVideoUrlList.get(480).isEmpty()) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(480);
                        currentVideoSource = 480;
                        WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(480);
                    } else if (sparseAdaptiveVideoUrlList.get(360) != null && !sparseAdaptiveVideoUrlList.get(360).isEmpty()) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(360);
                        currentVideoSource = 360;
                        WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(360);
                    } else if (sparseAdaptiveVideoUrlList.get(240) != null && !sparseAdaptiveVideoUrlList.get(240).isEmpty()) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(240);
                        currentVideoSource = 240;
                        WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(240);
                    } else if (sparseAdaptiveVideoUrlList.get(144) != null && !sparseAdaptiveVideoUrlList.get(144).isEmpty()) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(144);
                        currentVideoSource = 144;
                        WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(144);
                    }
                    stringCurrentVideoSource = "Medium";
                } else if (quality.equalsIgnoreCase("Low")) {
                    // Low with more than two resolutions means 240 or 144. With two or fewer it
                    // tries 360, 240, 144 and finally 480. For example, {720, 360} gives 360.
                    if (sparseAdaptiveVideoUrlList.size() > 2) {
                        if (sparseAdaptiveVideoUrlList.get(240) != null && !sparseAdaptiveVideoUrlList.get(240).isEmpty()) {
                            youtubeUri = sparseAdaptiveVideoUrlList.get(240);
                            currentVideoSource = 240;
                            WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(240);
                        } else if (sparseAdaptiveVideoUrlList.get(144) != null && !sparseAdaptiveVideoUrlList.get(144).isEmpty()) {
                            youtubeUri = sparseAdaptiveVideoUrlList.get(144);
                            currentVideoSource = 144;
                            WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(144);
                        }
                    } else if (sparseAdaptiveVideoUrlList.get(360) != null && !sparseAdaptiveVideoUrlList.get(360).isEmpty()) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(360);
                        currentVideoSource = 360;
                        WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(360);
                    } else if (sparseAdaptiveVideoUrlList.get(240) != null && !sparseAdaptiveVideoUrlList.get(240).isEmpty()) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(240);
                        currentVideoSource = 240;
                        WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(240);
                    } else if (sparseAdaptiveVideoUrlList.get(144) != null && !sparseAdaptiveVideoUrlList.get(144).isEmpty()) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(144);
                        currentVideoSource = 144;
                        WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(144);
                    } else if (sparseAdaptiveVideoUrlList.get(480) != null && !sparseAdaptiveVideoUrlList.get(480).isEmpty()) {
                        youtubeUri = sparseAdaptiveVideoUrlList.get(480);
                        currentVideoSource = 480;
                        WonderPublishApplication.getInstance().getSessionManager().setPreferredVideoQuality(480);
                    }
                    stringCurrentVideoSource = "Low";
                }
                // The rebuilt player starts with default playback parameters, and the adapter's
                // static speed selection is reset to 3 along with it.
                VideoPopUpMenuVideoExplainAdapter.selectedPlayBackSpeed = 3;
                if (popupList != null) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        // The popup closes 250 ms later rather than at once, while the player is
                        // rebuilt.
                        new Handler().postDelayed(() -> {
                            popupWindow.dismiss();
                        }, 250);
                    }
                }
                initPlayer();
            }
        }
    }

    /**
     * Speed changes apply only to recorded videos. During a live stream a message is shown
     * instead.
     */
    public void changeVideoSpeed(float speed) {
        if (!isLiveStream) {
            PlaybackParameters playbackParameters = new PlaybackParameters(speed);
            player.setPlaybackParameters(playbackParameters);
        } else {
            customSnackBar.showWithAction("Playback speed can\u2019t be changed during Live Classes.", "OK", BaseTransientBottomBar.LENGTH_INDEFINITE, () -> {
                customSnackBar.dismiss();
            });
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_video_explaination_dialog;
    }

    /**
     * Called by the base activity with the connectivity state. Coming back online rebuilds the
     * player only after a playback error has cleared playerInitialized because of a lost network.
     * It reuses youtubeUri and the last saved playPosition. Going offline only shows a message.
     */
    @Override
    protected void networkStatusChecker(boolean isOnline) {
        if (isOnline) {
            if (!playerInitialized) {
                customSnackBar.show(getResources().getString(R.string.internet_connection_online_text)
                        + " " + "Resuming Video", BaseTransientBottomBar.LENGTH_SHORT);
                if (player != null) {
                    player.removeListener(this.componentListener);
                    player.release();
                    playStatus = true;
                    initPlayer();
                }
            }

        } else {
            customSnackBar.show(getResources().getString(R.string.internet_connection_offline_text), BaseTransientBottomBar.LENGTH_SHORT);
        }
    }

    @Override
    public void onBackPressed() {
        // Releases the player and resets the static fields so that the next open starts at
        // position 0, with no chosen resolution, playing, and the default speed selection.
        if (player!=null) {
            if (!isLiveStream) {
                if ((player.getCurrentPosition() != player.getDuration()) && (player.getCurrentPosition() != 0)) {
                    player.getCurrentPosition();
                }
            }
            //releasing player and its resources here.
            mDeviceBandwidthSampler.stopSampling();
            if (componentListener != null) {
                player.removeListener(this.componentListener);
            }
            player.release();
            player = null;
            playPosition = 0;
            youtubeUri = "";
            currentVideoSource = 0;
            playStatus = true;
            newOrientation = 0;
            VideoPopUpMenuVideoExplainAdapter.selectedPlayBackSpeed = 3;
        }
        // A deep-linked open returns to the book's details screen instead of a previous screen.
        // This needs chapterDetails for the book id.
        if (isFromDeepLink){
            Intent intent = new Intent(VideoExplainationDialogActivity.this, WSBookDetailsActivity.class);
            intent.putExtra("BOOK_ID",chapterDetails.getBookId());
            intent.putExtra("deepLinked",true);
            startActivity(intent);
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Keeps the window full screen, swaps between the portrait and landscape titles, and resizes
     * the player for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Checks the orientation of the screen
        newOrientation = newConfig.orientation;
        // In landscape the portrait title is hidden and the landscape title, which the controller
        // listener also toggles, shows the resource name.
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (videoTitle!=null && videoTitleLand!=null) {
                videoTitle.setVisibility(View.GONE);
                videoTitleLand.setVisibility(View.VISIBLE);
                videoTitleLand.setText(videoResName);
            }
        }else if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (videoTitle!=null && videoTitleLand!=null) {
                videoTitle.setVisibility(View.VISIBLE);
                videoTitleLand.setVisibility(View.GONE);
                videoTitle.setText(videoResName);
            }
        }
        setFullScreen(newConfig.orientation,false);
    }

    //This method is invoked when the activity is first launched, or when the mobile is flipped.
    //Otherwise it is also called when the recreate() method is called manually from the activity.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for it to apply. API 26 and 27 get an opaque
        // theme; every other version gets a dialog theme.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            setTheme(R.style.Opaque);
        }else {
            setTheme(R.style.AppTheme_Dialog);

        }

        super.onCreate(savedInstanceState);

        // On the dialog-theme versions the window is made full width and 1200 pixels tall, with a
        // transparent background, and a touch outside does not close it.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 1200);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setFinishOnTouchOutside(false);
        }
        dataSourceFactory = new DefaultDataSourceFactory(this, new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getResources().getString(R.string.appNameID))));
        // 16 KiB allocation segments, a minimum and maximum buffer of 20 seconds, 1.5 seconds of
        // media before playback starts or resumes after a rebuffer, no byte target, and time
        // thresholds taking precedence over size.
        loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 16 * 1024))
                .setBufferDurationsMs(20000, 20000, 1500, 1500)
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true)
                .createDefaultLoadControl();

        Log.d(TAG,"data source factory created");
        playerInitialized = true;

        internetConnectionChecker = new InternetConnectionChecker();


        // Portrait player height, applied by setFullScreen. It is measured on the system display.
        videoHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels / 2.6);

        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The keyboard neither opens on start nor resizes the layout. Instead ChatEditPopup
        // reports its height, and onKeyboardHeightChanged moves the chat box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        isFromDeepLink = getIntent().getBooleanExtra("isFromDeepLink",false);
        resLink = getIntent().getStringExtra("resLink");
        videoUrls = getIntent().getStringArrayExtra("videoUrls");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");

        // A chapter model in the intent takes precedence. Only without it are the comment flags,
        // title, player name and resource id read from separate extras.
        chapterDetails = (ChapterElementsModel) getIntent().getSerializableExtra("chapterDetail");
        if (chapterDetails!=null) {
            allowComments = chapterDetails.getAllowComments();
            displayComments = chapterDetails.getDisplayComments();
            videoResName = chapterDetails.getResName();
            videoPlayerName = chapterDetails.getVideoPlayer();
            videoResId = chapterDetails.getId();
        }else {
            allowComments = getIntent().getStringExtra("allowComments");
            displayComments = getIntent().getStringExtra("displayComments");
            videoResName = getIntent().getStringExtra("videoResName");
            videoPlayerName = getIntent().getStringExtra("videoPlayerName");
            videoResId = getIntent().getStringExtra("videoResId");
        }
        try {
            Log.d(TAG,"init to be called");

            // init runs inside a catch for NullPointerException, so a missing view or extra is
            // logged instead of crashing, and setup simply stops at that point.
            init();
        } catch (NullPointerException e) {
            Log.e(TAG,"init method try catch",e);
        }
    }

    //when the activity gets destroyed we have to stop the player and related stuff.
    @Override
    public void onDestroy() {
        // Stops the end-time tracker, releases the player, resets the static fields as
        // onBackPressed does, removes this device from the resource's viewers, and closes the
        // keyboard popup.
        super.onDestroy();
        if (progressTracker!=null) {
            progressTracker.purgeHandler();
        }
        Log.i(TAG,"On Destroy");
        Log.i(TAG,"On Destroy player "+player);
        if (player!=null) {

            if (!isLiveStream) {
                if ((player.getCurrentPosition() != player.getDuration())) {
                    player.getCurrentPosition();
                }
            }
            mDeviceBandwidthSampler.stopSampling();
            player.removeListener(this.componentListener);
            player.release();
            videoPlayer.setPlayer(null);
            player = null;
        }
        playPosition = 0;
        youtubeUri = "";
        currentVideoSource = 0;
        playStatus = true;
        newOrientation = 0;
        VideoPopUpMenuVideoExplainAdapter.selectedPlayBackSpeed = 3;
        playerInitialized = true;

        videoPlayer = null;
        removeWatchingUser(videoResId,getFirebaseToken());
        keyboardHeightProvider.close();
        finish();

    }

    /**
     * The first event captures the chat box's resting Y after layout. A height of 0 or below puts
     * the box back at that Y. A positive height raises it by that many pixels. For example, a
     * resting Y of 1500 with an 800-pixel keyboard gives Y 700.
     */
    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        if (!commentBoxMeasure) {
            chatBoxLayout.post(() -> {
                initialY = chatBoxLayout.getY();
            });
            commentBoxMeasure =true;
        }
        if (height == 0) {
            chatBoxLayout.setY(initialY);
            chatBoxLayout.requestLayout();
        } else if (height < 0) {
            chatBoxLayout.setY(initialY);
            chatBoxLayout.requestLayout();
        } else {
            float newY = initialY - height;
            float bottomY = newY + chatBoxLayout.getMeasuredHeight()-chatBoxLayout.getHeight();
                chatBoxLayout.setY(newY);
                chatBoxLayout.requestLayout();

        }
    }

    /**
     * The position is saved and the player fully released while the activity is in the background,
     * and onResume rebuilds it. The receiver is unregistered inside a catch because it is
     * registered only when the user is logged in and comments are allowed, and unregistering one
     * that was never registered throws.
     */
    @Override
    public void onPause() {
        if (player!=null) {
            if (progressTracker!=null) {
                progressTracker.purgeHandler();
            }
            mDeviceBandwidthSampler.stopSampling();
            playPosition = player.getCurrentPosition();
            player.removeListener(componentListener);
            player.release();
            player=null;
        }


        super.onPause();
        keyboardHeightProvider.setKeyboardListener(null);
        try {
            unregisterReceiver(chatMessageReceiver);
        }catch (Exception e){

        }
    }

    /**
     * Rebuilds the player only after an earlier extraction chose a resolution. Before that,
     * currentVideoSource is 0, and the extraction callback builds the player itself.
     */
    @Override
    public void onResume() {
        if (player==null && currentVideoSource!=0 && sparseAdaptiveVideoUrlList!=null){
            youtubeUri = sparseAdaptiveVideoUrlList.get(currentVideoSource);
            initPlayer();
        }
        super.onResume();
        keyboardHeightProvider.setKeyboardListener(this);
        // Chat broadcasts are received only for a logged-in user, meaning the access token is not
        // "nil", and only with comments allowed. The receiver is not exported, so other apps
        // cannot send to it.
        if(!sharedPrefs.getAccessToken().equalsIgnoreCase("nil")&& "on".equalsIgnoreCase(allowComments)){
            ContextCompat.registerReceiver(this, this.chatMessageReceiver, new IntentFilter("CHAT_MESSAGE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onStop() {
        Log.i(TAG,"On Stop");
        super.onStop();
    }

    public void optionItemCLicked(MenuItem item,NotificationModel message) {
        // Handle the menu item selection
        int id = item.getItemId();
        // Delete always removes the row locally but calls the server only for ids it has assigned.
        // Block passes the message id, while unblock passes the sender.
        switch (id) {
            case R.id.deleteComment:
                removeMessage(message);
                if (!message.getMessageId().contains("localId_")) {
                    removeComment(message.getMessageId());

                }
                break;

            case R.id.blockUser:
                blockUser(message.getMessageId());

                break;

            case R.id.unBlockUser:
                unBlockUser(message.getSender());
                break;
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {

    }

    /**
     * Needs API 24 or later and the picture-in-picture feature. The position is saved first. From
     * API 26 the parameter-builder form is used.
     */
    public void pictureInPicture() {
        final PackageManager packageManager = getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            playPosition = player.getCurrentPosition();
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
            } else {
                enterPictureInPictureMode();
            }
        }
    }

    // Maps the index of a live stream to its resolution
    private int getLiveIndexResolution(int index) {
        // Positions 1 to 6 map to 240 up to 1440. Position 0 and any position beyond 6 both give
        // 144, so the contains check in the extraction callback keeps only the first of them.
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
     * Receives positions from ProgressTracker. Once the position reaches the clip's end time, it
     * stops sampling, saves the position, releases the activity's player and finishes the
     * activity.
     */
    public class PositionListener {

        SimpleExoPlayer simpleExoPlayer;
        long videoEndTimeMillis;
        VideoExplainationDialogActivity mContext;

        public PositionListener(SimpleExoPlayer simpleExoPlayer, long videoEndTimeMillis, VideoExplainationDialogActivity mContext) {
            this.simpleExoPlayer = simpleExoPlayer;
            this.videoEndTimeMillis = videoEndTimeMillis;
            this.mContext=mContext;
        }

        /**
         * It acts through the activity's current player field, which it sets to null, so any later
         * call finds null and does nothing more.
         */
        private void progress(long position) {
            if(videoEndTimeMillis <= position){
                if (player!=null) {
                    mDeviceBandwidthSampler.stopSampling();
                    playPosition = player.getCurrentPosition();
                    player.removeListener(componentListener);
                    player.release();
                    player = null;
                    mContext.finish();
                }
            }
        }
    }

    /**
     * Keeps the buttons in step with playStatus, clears the failed-resolution marker once playback
     * is ready, routes playback errors to a retry or a message, and holds seeks at or after the
     * clip start.
     */
    private class ComponentListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i(TAG,"player state changed");
            // Becoming ready clears lastFailedVideoSource, so a later failure may step back to
            // that resolution. If the user had paused, the new player is paused again.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                Log.i(TAG,"player state: ready to play");
                lastFailedVideoSource = null;
                if (!playStatus) {
                    playBtn.setVisibility(View.VISIBLE);
                    pauseBtn.setVisibility(View.GONE);
                    playStatus = false;
                    player.setPlayWhenReady(false);
                }
            } else if (playWhenReady && playbackState == Player.STATE_BUFFERING) {
                Log.i(TAG,"player state: buffering");
                if (!playStatus) {
                    playBtn.setVisibility(View.VISIBLE);
                    pauseBtn.setVisibility(View.GONE);
                    playStatus = false;
                    player.setPlayWhenReady(false);
                }
            } else if (playWhenReady && playbackState == Player.STATE_IDLE) {
                Log.i(TAG,"player state: idle");
            } else if (playWhenReady && playbackState == Player.STATE_ENDED) {
                Log.i(TAG,"player state: end");
                // At the end of playback the play button is shown and playStatus becomes false, so
                // a rebuilt player would stay paused.
                playBtn.setVisibility(View.VISIBLE);
                pauseBtn.setVisibility(View.GONE);
                playStatus = false;
                player.setPlayWhenReady(false);
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.i(TAG,"load on player: "+isLoading);
        }

        /**
         * Sorts errors into groups. With no network, the resume position of a recorded video is
         * saved under resLink and playerInitialized is cleared, so networkStatusChecker rebuilds
         * the player when the network returns. Errors whose message contains 302 or IllegalState,
         * HTTP source errors while connected, and anything unrecognised step to another
         * resolution. A stuck HLS playlist only pauses.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {

            Log.e(TAG,"playback error",error);

            if (!internetConnectionChecker.isNetworkConnected(VideoExplainationDialogActivity.this)) {
                // Only a recorded video that is neither at its end nor at 0 has its position
                // saved.
                if (!isLiveStream && player.getCurrentPosition() != player.getDuration()) {
                    if (player.getCurrentPosition() != 0) {
                        //if user exits before completing the video, save the video progress here.
                        WonderPrefs.getInstance(VideoExplainationDialogActivity.this).saveVideoResumePosition(player.getCurrentPosition(), resLink);
                    }
                }
                customSnackBar.show("No Internet. Please connect device to internet", Snackbar.LENGTH_LONG);
                playStatus = true;
                playerInitialized = false;
            }else{
                if (error.getMessage().contains("302")){
                    customSnackBar.show("Changing Video Source", Snackbar.LENGTH_LONG);
                    changeVideoSource();

                }else if (error.getMessage().contains("IllegalState")){
                    customSnackBar.show("Error While Streaming Video, Trying Again...", Snackbar.LENGTH_LONG);
                    changeVideoSource();

                }else if (error.getSourceException() instanceof HlsPlaylistTracker.PlaylistStuckException) {
                    // A stuck HLS playlist is not retried. Playback is paused and the play button
                    // is shown.
                    playBtn.setVisibility(View.VISIBLE);
                    pauseBtn.setVisibility(View.GONE);
                    playStatus = false;
                    player.setPlayWhenReady(false);
                } else if (error.getSourceException() instanceof HttpDataSource.HttpDataSourceException) {
                    // Connectivity is checked again for HTTP errors. Offline they are handled like
                    // the first branch; online they step to another resolution.
                    if (!internetConnectionChecker.isNetworkConnected(VideoExplainationDialogActivity.this)) {
                        if (!isLiveStream && player.getCurrentPosition() != player.getDuration()) {
                            if (player.getCurrentPosition() != 0) {
                                //if user exits before completing the video, save the video progress here.
                                WonderPrefs.getInstance(VideoExplainationDialogActivity.this).saveVideoResumePosition(player.getCurrentPosition(), resLink);
                            }
                        }
                        customSnackBar.show("No Internet. Please connect device to internet", Snackbar.LENGTH_LONG);
                        playStatus = true;
                        playerInitialized = false;
                    }else {
                        customSnackBar.show("Error While Streaming Video, Trying Again...", Snackbar.LENGTH_LONG);
                        changeVideoSource();

                    }
                }else {
                    changeVideoSource();

                }
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.i(TAG,"player state: repeat mode changed");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Log.i(TAG,"player state: shuffle enabled");
        }

        /**
         * Keeps playback inside the clip start. For example, with a start of 150000 ms, a seek to
         * 60000 is sent back to 150000. Without a start time the bound is 0.
         */
        @Override
        public void onSeekProcessed() {
            if(player!=null) {
                long currentpos = player.getCurrentPosition();
                if (currentpos<startTimeMillis) {
                    player.seekTo(startTimeMillis);
                }
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Log.i(TAG,"track changed on player");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.i(TAG,"track changed on player");
            Log.i(TAG,"track group "+trackGroups);
            Log.i(TAG,"track array "+trackSelections);
        }
    }

    //PositionListener implemented here is triggered by the progresstracker class
    //handler in progress tracker is initialised here
    public class ProgressTracker implements Runnable {

        /**
         * The run method reposts itself with this delay of 1 ms, so the position is polled about
         * as often as the main looper allows.
         */
        private static final int DELAY_MS = 1;
        private final PositionListener positionListener;
        private final Handler handler;
        private final Player player;

        /**
         * The handler is bound to the creating thread's looper. Constructing the tracker queues a
         * first run at once.
         */
        protected ProgressTracker(Player player, PositionListener positionListener) {
            this.player = player;
            this.positionListener = positionListener;
            this.handler = new Handler();
            this.handler.post(this);
        }

        /**
         * Removes every pending post of this runnable, which stops polling. initPlayer, onPause
         * and onDestroy call it.
         */
        protected void purgeHandler() {
            handler.removeCallbacks(this);
        }


        @Override
        public void run() {
            // The position comes from the player captured at construction, not from the activity's
            // current player field.
            long position = player.getCurrentPosition();

            Log.e("Position::",String.valueOf(player.getCurrentPosition()));
            positionListener.progress(position);

            // Reposting after each check keeps polling until purgeHandler runs or the activity
            // finishes.
            handler.postDelayed(this, DELAY_MS);
        }

    }
}
