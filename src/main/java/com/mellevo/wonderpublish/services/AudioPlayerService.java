/*
 * Runs audio playback as a foreground service. A start intent supplies a link and titles, and the
 * link is sorted into YouTube, JW Player or Vimeo. The link is then resolved to stream URLs in the
 * background, and the chosen URL is handed to ExoPlayer through initPlayer. A
 * PlayerNotificationManager built in onCreate drives the media notification: it promotes the
 * service to foreground when the notification is posted and stops the service when it is
 * cancelled. Static fields keep the current track across service instances, and releaseAll tears
 * down the player, the notification binding and the media session. Each failure path clears the
 * stored current track and broadcasts AUDIO_ERROR.
 */
package com.mellevo.wonderpublish.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.models.ChapterElementsModel;
import com.bumptech.glide.Glide;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;
import com.naveed.ytextractor.ExtractorException;
import com.naveed.ytextractor.YoutubeStreamExtractor;
import com.naveed.ytextractor.model.YoutubeMedia;
import com.naveed.ytextractor.model.YoutubeMeta;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.JwPlayerExtractTask;
import com.mellevo.wonderpublish.utils.NotificationExtrasProvider;
import com.mellevo.wonderpublish.utils.VideoUrlExtractTask;
import com.mellevo.wonderpublish.webinterface.ExtractorListener;
import com.mellevo.wonderpublish.views.activity.NewSplashScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Binding is refused because onBind returns null, so callers control the service only through
 * start intents whose action is Start_Service or Stop_Service.
 */
public class AudioPlayerService extends Service {

    private static final String TAG = "AudioPlayerService";

    private Uri mediaUri;
    private boolean isVimeo;
    private boolean isLive;

    /**
     * Set true only as the last step of a successful initPlayer and false in releaseAll; a
     * Stop_Service request tears down only while this is true.
     */
    public static boolean isPlayerActive = false;

    SimpleExoPlayer player;
    ProgressiveMediaSource mediaSource;

    private PlayerNotificationManager notificationManager;
    /**
     * These statics outlive a single service instance. Each Start_Service overwrites them, and
     * mediaUrl starts as the intent's videoUrl until an extraction replaces it with a resolved
     * stream.
     */
    private static String mediaUrl;
    private static String resLink;
    private static String audioTitle;
    private static String audioDesc;
    private static String thumbnailUrl;
    private MediaSessionCompat mediaSession;

    /**
     * Maps a height in pixels, such as 720, to a stream URL. It is rebuilt on every extraction,
     * and resolutions keeps the keys in the order they were added.
     */
    private HashMap<Integer, String> urlsByResolution;
    private HashMap<Integer, String> fallbackUrls;
    private List<String> audioUrls;
    private final ConnectionQuality connectionQuality = ConnectionQuality.UNKNOWN;
    /**
     * When true, initPlayer builds an HLS source even if the URL has no ".m3u8".
     */
    private boolean useHls;
    private boolean hasAudioOnlyStreams;
    private boolean isJwPlatform;
    private boolean hasMuxedStreams;
    private boolean useMuxedOnly;
    private ChapterElementsModel chapterDetail;

    /**
     * When positive, initPlayer seeks to it and skips the saved resume positions.
     */
    private static long playbackPosition;

    private Context context;

    private Bitmap artwork;
    /**
     * Holds the last id made by generateNotificationId; it is also used as the request code of the
     * notification's content intent.
     */
    private static int notificationId = 0;
    HlsMediaSource hlsSource;
    private Uri shareUri;
    private List<Integer> resolutions;
    private List<Integer> extraResolutions;

    /**
     * The player and the notification manager are built here once per instance, before any start
     * command can reach initPlayer.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        initNotificationManager();
    }

    /**
     * Resolves resLink through the YouTube extractor. Its callbacks run later and always end in
     * initPlayer, either with a chosen stream or with whatever mediaUrl already held. Only
     * exceptions thrown while starting the extraction reach the catch below.
     */
    private void extractYoutubeUrl() {
       try {
           YoutubeStreamExtractor mExtractor = new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
               @Override
               public void onExtractionDone(List<YoutubeMedia> adativeStream, List<YoutubeMedia> muxedStream, YoutubeMeta videoMeta) {
                   // Every collection is reset so results from an earlier track cannot be picked
                   // for this one.
                   resolutions = new ArrayList<>();
                   extraResolutions = new ArrayList<>();
                   hasAudioOnlyStreams = false;
                   urlsByResolution = new HashMap<>();
                   fallbackUrls = new HashMap<>();
                   audioUrls = new ArrayList<>();

                   // For recorded media the adaptive list is tried first. Audio-only URLs are
                   // collected without duplicates. Muxed entries take their height from labels
                   // like "720p", which gives 720. Heights above 1080 are dropped, and the first
                   // URL seen for each height is kept.
                   if (!videoMeta.getisLive() && !videoMeta.getIsLiveContent()) {
                       isLive = false;
                       //-----To get audio stream----
                       if (adativeStream != null && adativeStream.size() > 0) {
                           for (YoutubeMedia audioMedia : adativeStream) {
                               if (audioMedia.isAudioOnly()) {
                                   if (!audioUrls.contains(audioMedia.getUrl())) {
                                       useHls = false;
                                       useMuxedOnly = false;
                                       hasAudioOnlyStreams = true;
                                       audioUrls.add(audioMedia.getUrl());
                                   }
                               }else if (audioMedia.isMuxed()){
                                   int resolution = Integer.valueOf(audioMedia.getResolution().replace("p",""));
                                   if (!resolutions.contains(resolution) && resolution <= 1080){
                                       useHls = false;
                                       useMuxedOnly = false;
                                       hasMuxedStreams = true;
                                       resolutions.add(resolution);
                                       urlsByResolution.put(resolution,audioMedia.getUrl());
                                   }
                               }
                           }
                       }else if (muxedStream != null && muxedStream.size() > 0) {
                           for (int i = 0; i < muxedStream.size(); i++) {
                               YoutubeMedia mExtractMedia = muxedStream.get(i);
                               if (mExtractMedia.isMuxed()) {
                                   int resolution = getResolutionForIndex(i);
                                   if (!resolutions.contains(resolution) && resolution <= 1080) {
                                       useHls = false;
                                       useMuxedOnly = false;
                                       resolutions.add(resolution);
                                       urlsByResolution.put(resolution, mExtractMedia.getUrl());
                                   }
                               }
                           }
                       }
                   }else {
                       // isLive is only ever set to true here. For recorded live content it keeps
                       // whatever value it had from an earlier extraction.
                       if (videoMeta.getisLive()){
                           isLive = true;
                       }
                       // For live sources the muxed list comes first and useHls is set to true, so
                       // these URLs are prepared as HLS. The adaptive list below is the fallback.
                       if (muxedStream != null && muxedStream.size() > 0) {
                           for (int i = 0; i < muxedStream.size(); i++) {
                               YoutubeMedia mExtractMedia = muxedStream.get(i);
                               if (mExtractMedia.isMuxed()) {
                                   int resolution = getResolutionForIndex(i);
                                   if (!resolutions.contains(resolution) && resolution <= 1080) {
                                       useHls = true;
                                       useMuxedOnly = false;
                                       resolutions.add(resolution);
                                       urlsByResolution.put(resolution, mExtractMedia.getUrl());
                                   }
                               }
                           }
                       }else if (adativeStream != null && adativeStream.size() > 0) {
                           for (YoutubeMedia audioMedia : adativeStream) {
                               if (audioMedia.isAudioOnly()) {
                                   if (!audioUrls.contains(audioMedia.getUrl())) {
                                       useHls = false;
                                       useMuxedOnly = false;
                                       hasAudioOnlyStreams = true;
                                       audioUrls.add(audioMedia.getUrl());
                                   }
                               }else if (audioMedia.isMuxed()){
                                   int resolution = Integer.valueOf(audioMedia.getResolution().replace("p",""));
                                   if (!resolutions.contains(resolution) && resolution <= 1080){
                                       useHls = false;
                                       useMuxedOnly = false;
                                       hasMuxedStreams = true;
                                       resolutions.add(resolution);
                                       urlsByResolution.put(resolution,audioMedia.getUrl());
                                   }
                               }
                           }
                       }
                   }

                   // Choosing the stream. When audio-only streams exist, a live source still uses
                   // the first muxed height in insertion order, and otherwise the first audio URL
                   // is used. Without audio-only streams, the first height collected is used; for
                   // example, resolutions [360, 720] plays the 360 URL.
                   if (hasAudioOnlyStreams) {
                       if (isLive && (resolutions != null && resolutions.size() > 0)){
                           mediaUrl = urlsByResolution.get(resolutions.get(0));
                           initPlayer();
                       }else if (audioUrls != null && audioUrls.size() > 0){
                           mediaUrl = audioUrls.get(0);
                           initPlayer();
                       } else {
                           initPlayer();

                           Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");

                           Intent intent = new Intent();
                           intent.setAction("AUDIO_ERROR");
                           sendBroadcast(intent);
                       }
                   }else {
                       if (resolutions != null && resolutions.size() > 0){
                           mediaUrl = urlsByResolution.get(resolutions.get(0));
                           initPlayer();
                       }else {
                           initPlayer();
                           Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");

                           Intent intent = new Intent();
                           intent.setAction("AUDIO_ERROR");
                           sendBroadcast(intent);
                       }
                   }
               }

               @Override
               public void onExtractionGoesWrong(ExtractorException e, String s, String s1) {
                   Log.d(TAG, "Exception while getting youtube links", e);

                   initPlayer();
                   Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");

                   Intent intent = new Intent();
                   intent.setAction("AUDIO_ERROR");
                   sendBroadcast(intent);
               }
           });

           mExtractor.Extract(resLink);
       } catch (Exception e) {
           Log.d(TAG,"extractYoutubeUrl: ",e);
       }
    }

    /**
     * Calls releaseAll first, so a rebuild never leaves an earlier player or session alive. It
     * then creates the channel, a new player and a notification manager with a fresh date-based
     * id. Exceptions are only logged, which can leave these fields null.
     */
    private void initNotificationManager() {
        try {
            if (context == null) {
                context = this;
            }

            releaseAll();

            final String CHANNEL_ID = "Mellevo_Channel";
            NotificationUtil.createNotificationChannel(context, CHANNEL_ID, R.string.application_name, R.string.application_desc, 0);

            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(new DefaultTrackSelector(this)).setLoadControl(new DefaultLoadControl()).build();

            notificationManager = new PlayerNotificationManager(context, CHANNEL_ID, generateNotificationId(), new PlayerNotificationManager.MediaDescriptionAdapter() {
                @Override
                public PendingIntent createCurrentContentIntent(Player player) {
                    Intent intent = new Intent(AudioPlayerService.this, NewSplashScreen.class);

                    if (shareUri != null){
                        intent.setData(shareUri);
                    }

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    return pendingIntent;
                }

                @Override
                public String getCurrentContentTitle(Player player) {
                    return audioTitle;
                }

                @Override
                public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                    return artwork;
                }

                @Override
                public String getCurrentContentText(Player player) {
                    return audioDesc;
                }
            }, new PlayerNotificationManager.NotificationListener() {
                @Override
                public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                    try {
                        startForeground(notificationId, notification);
                    } catch (Exception e) {
                        Log.d(TAG,"onNotificationStarted: ",e);
                    }
                }

                @Override
                public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                    stopSelf();
                }
            }, new NotificationExtrasProvider());
        } catch (Exception e) {
            Log.d(TAG,"initNotificationManager: ",e);
        }
    }

    /**
     * Configures the notification controls, builds a media source from mediaUrl, starts playback,
     * restores the position, applies audio attributes and attaches a new media session. mediaUrl
     * must be set before the call. Any exception is logged and leaves isPlayerActive as it was.
     */
    private void initPlayer() {
        try {
            // Rebuilds the manager when an earlier init failed or when releaseAll has cleared it.
            if (notificationManager == null) {
                initNotificationManager();
            }
            notificationManager.setPlayer(player);
            notificationManager.setColorized(true);
            notificationManager.setUseChronometer(true);
            notificationManager.setSmallIcon(R.drawable.exo_notification_small_icon);
            notificationManager.setColor(0);
            notificationManager.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationManager.setUseNavigationActions(false);
            // Rewind and fast-forward each jump 10000 ms, which is 10 seconds.
            notificationManager.setFastForwardIncrementMs(10000);
            notificationManager.setRewindIncrementMs(10000);
            notificationManager.setPriority(NotificationCompat.PRIORITY_DEFAULT);

            Log.i(TAG,"Audio Url: " + mediaUrl);

            mediaUri = Uri.parse(mediaUrl);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getResources().getString(R.string.appNameID)));

            // A URL such as ".../master.m3u8?x=1" goes down the HLS path even when useHls is
            // false; anything else is played as a progressive stream.
            if (useHls || mediaUri.toString().contains(".m3u8")) {
                Log.i(TAG,"Audio Url: " + mediaUri.toString());
                hlsSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
                player.setPlayWhenReady(true);
                player.prepare(hlsSource);
            } else {
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);
                player.setPlayWhenReady(true);
                player.prepare(mediaSource);
            }
            try {
                // Resume order: a positive static playbackPosition first, then a saved position
                // for resLink, otherwise the start.
                if (playbackPosition > 0){
                    player.seekTo(playbackPosition);
                }else if (!WonderPrefs.getInstance(this).getVideoResumePosition().isEmpty()){
                    HashMap<String,Long> resumeMap = new HashMap<>();
                    String positions = WonderPrefs.getInstance(this).getVideoResumePosition();
                    String[] keyValPair = positions.split(",");
                    for (int i =0 ;i<keyValPair.length ;i++) {
                        String yLink = keyValPair[i];
                        int min = yLink.lastIndexOf("=");
                        String key = yLink.substring(0, min);
                        String value = yLink.substring(min).replace("=","");
                        resumeMap.put(key.replace("{","").trim(), Long.valueOf(value.replace("}","").trim()));
                    }
                    if (!resumeMap.isEmpty() && (resumeMap.get(resLink) != null && resumeMap.get(resLink) > 0)){
                        player.seekTo(resumeMap.get(resLink));
                    }
                }else {
                    player.seekTo(0);
                }
            } catch (NumberFormatException ignore) {
                player.seekTo(0);
            }

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(1)
                    .setAllowedCapturePolicy(2)
                    .build();

            // The true argument lets ExoPlayer handle audio focus for these attributes.
            player.setAudioAttributes(audioAttributes, true);

            // The metadata carries only album art, which may still be null if the thumbnail has
            // not loaded yet.
            MediaMetadataCompat meta = new MediaMetadataCompat.Builder()
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
                    .build();
            // The previous session is released before it is replaced, so each service keeps a
            // single live session.
            if (mediaSession != null) {
                mediaSession.release();
            }
            mediaSession = new MediaSessionCompat(this, "MELLEVO_AUDIO");
            mediaSession.setActive(true);
            mediaSession.setMetadata(meta);
            notificationManager.setMediaSessionToken(mediaSession.getSessionToken());

            isPlayerActive = true;
        } catch (Exception e) {
            Log.d(TAG,"initPlayer: ",e);
        }

    }

    /**
     * Blocks on Glide's future, so it must run off the main thread, as it does through
     * AsyncTask.execute. On failure the artwork keeps its previous value.
     */
    private void loadThumbnail() {
        try {
            artwork = Glide.with(this).asBitmap().load(thumbnailUrl).submit().get();
        } catch (ExecutionException | InterruptedException e) {
            android.util.Log.e(TAG, "Error while getting audio thumbnail", e);
        }
    }

    /**
     * Detaches the player from the notification before releasing it, then releases the session.
     * Each step checks for null, so calling this again, as onDestroy does after a stop, skips
     * parts already released.
     */
    private void releaseAll() {
       try {
           if (notificationManager != null) {
               notificationManager.setPlayer(null);
               notificationManager = null;
           }
           if (player != null) {
               player.release();
               player = null;
           }
           if (mediaSession != null) {
               if (mediaSession.isActive()) {
                   mediaSession.setActive(false);
               }
               mediaSession.release();
               mediaSession = null;
           }

           isPlayerActive = false;
       } catch (Exception e) {
           Log.d(TAG,"releaseAll: ",e);
       }
    }

    /**
     * Formats the current time as day, hour, minute and second. For example, the 14th at 09:05:30
     * gives "14090530", which is 14090530, and the 5th gives 5090530 because the leading zero is
     * dropped. The largest value, 31235959, fits in an int.
     */
    private int generateNotificationId() {
        //generate date based notification id
        Date currentDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("ddHHmmss", Locale.getDefault());
        notificationId = Integer.parseInt(formatter.format(currentDate));
        return notificationId;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null && !intent.getAction().isEmpty()) {
            if (intent.getAction().equalsIgnoreCase("Start_Service")) {
                mediaUrl = intent.getStringExtra("videoUrl");
                resLink = intent.getStringExtra("resLink");
                audioTitle = intent.getStringExtra("audioTitle");
                audioDesc = intent.getStringExtra("audioDesc");

                // A link with no "/" counts as a bare YouTube id. The link is inserted into the
                // thumbnail path exactly as received.
                if (resLink != null && !resLink.isEmpty() && (!resLink.contains("/") || resLink.contains("youtube") || resLink.contains("youtu.be"))) {
                    isJwPlatform = false;
                    thumbnailUrl = "https://img.youtube.com/vi/" + resLink + "/0.jpg";
                } else if (resLink != null && !resLink.isEmpty() && resLink.contains("jwplatform")) {
                    isJwPlatform = true;
                    // The media id is the text between the last "/" and the first "-", or the end
                    // when there is no "-". For example, ".../abcd1234-xyz.js" gives "abcd1234".
                    // If the first "-" comes before the last "/", substring throws.
                    thumbnailUrl = "https://cdn.jwplayer.com/v2/media/" + jwMediaId(resLink) + "/poster.jpg?width=720";
                } else {
                    // Links matching neither case get a fixed thumbnail address.
                    thumbnailUrl = "https://i.vimeocdn.com/video/982818779_640x360.jpg?r=pad";
                }

                chapterDetail = intent.getParcelableExtra("chapterDetail");
                shareUri = Uri.parse(intent.getStringExtra("shareAudio"));

                // Loading runs in the background while extraction starts, so the artwork and the
                // stream URL can arrive in either order.
                AsyncTask.execute(() -> loadThumbnail());

                // Extraction repeats the same checks in the same order. A link containing both
                // "youtube" and "vimeo" goes to YouTube. This branch also accepts "jwplayer", so
                // such a link uses JW extraction but gets the fixed thumbnail.
                if (resLink != null && !resLink.isEmpty() && (!resLink.contains("/") || resLink.contains("youtube") || resLink.contains("youtu.be"))) {
                    isJwPlatform = false;
                    extractYoutubeUrl();
                } else if (resLink != null && !resLink.isEmpty() && (resLink.contains("jwplatform") || resLink.contains("jwplayer"))) {
                    isJwPlatform = true;
                    extractJwPlayerUrl("https://cdn.jwplayer.com/v2/media/" + jwMediaId(resLink));
                } else if (resLink != null && !resLink.isEmpty() && resLink.contains("vimeo")) {
                    isVimeo = true;
                    // The Vimeo id is the text after the last "/"; for example, ".../video/12345"
                    // gives "12345". A link matching no branch starts no extraction and reaches no
                    // initPlayer call, yet START_STICKY is still returned.
                    extractVimeoUrl("https://api.vimeo.com/videos/" + resLink.substring(resLink.lastIndexOf("/") + 1));
                }
                return Service.START_STICKY;
            } else if (intent.getAction().equalsIgnoreCase("Stop_Service")) {
                // Acts only while a player is active. stopForeground(true) also removes the
                // notification.
                if (isPlayerActive) {
                    releaseAll();
                    isPlayerActive = false;
                    stopForeground(true);
                    stopSelf(startId);
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Turns a list position into a height: 0→144, 1→240, 2→360, 3→480, 4→720, 5→1080, 6→1440, and
     * 7 or more also→144. Callers drop heights above 1080, so position 6 is never kept.
     */
    private int getResolutionForIndex(int index) {
        switch (index){
            case 6:
                return 1440;

            case 5:
                return 1080;

            case 4:
                return 720;

            case 3:
                return 480;

            case 2:
                return 360;

            case 1:
                return 240;

            default:
                return 144;
        }
    }

    /**
     * Both the poster URL and the JW media request use this, so they always carry the same id.
     */
    private String jwMediaId(String link) {
        int end = link.indexOf("-");
        return link.substring(link.lastIndexOf("/") + 1, end < 0 ? link.length() : end);
    }

    /**
     * The task fetches url and reports a height-to-URL map. Success sets the collections and calls
     * initPlayer. The error path only clears the current track and broadcasts AUDIO_ERROR, so
     * unlike the YouTube failure path it does not call initPlayer.
     */
    private void extractJwPlayerUrl(String url) {
        JwPlayerExtractTask jwTask = new JwPlayerExtractTask(new ExtractorListener() {
            @Override
            public void onExtractorSuccess(int videoId, HashMap<Integer, String> urlsMap) {
                urlsByResolution = urlsMap;
                resolutions = new ArrayList<>();
                resolutions.addAll(urlsMap.keySet());
                audioUrls = new ArrayList<>();

                if  (resolutions != null && resolutions.size()> 0){
                    mediaUrl = urlsByResolution.get(0);
                    initPlayer();
                }else {
                    initPlayer();

                    Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");

                    Intent intent = new Intent();
                    intent.setAction("AUDIO_ERROR");
                    sendBroadcast(intent);
                }

            }

            @Override
            public void onExtractorError(int videoId, String errorMsg) {
                Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");

                Intent intent = new Intent();
                intent.setAction("AUDIO_ERROR");
                sendBroadcast(intent);
            }
        });

        jwTask.execute(url);
    }

    /**
     * Works like extractJwPlayerUrl, but on success useHls is forced to true so the chosen stream
     * is prepared as HLS.
     */
    private void extractVimeoUrl(String url) {
        VideoUrlExtractTask jwTask = new VideoUrlExtractTask(new ExtractorListener() {
            @Override
            public void onExtractorSuccess(int videoId, HashMap<Integer, String> urlsMap) {
                urlsByResolution = urlsMap;
                resolutions = new ArrayList<>();
                resolutions.addAll(urlsMap.keySet());
                audioUrls = new ArrayList<>();

                if  (resolutions != null && resolutions.size()>0){
                    mediaUrl = urlsByResolution.get(0);
                    useHls = true;
                    initPlayer();
                }else {
                    initPlayer();

                    Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");

                    Intent intent = new Intent();
                    intent.setAction("AUDIO_ERROR");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onExtractorError(int videoId, String errorMsg) {
                Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack("");

                Intent intent = new Intent();
                intent.setAction("AUDIO_ERROR");
                sendBroadcast(intent);
            }
        });

        jwTask.execute(url);
    }

    @Override
    public void onDestroy() {
        // A stop request has already released everything; releaseAll skips what is gone.
        releaseAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
