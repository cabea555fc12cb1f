/*
 * Shows a draggable overlay window that plays a video through ExoPlayer, merged with a separate
 * audio track when one is given. A "Start_Service" command stores the links, title and start
 * position. setupPlayer then loads the thumbnail and builds the data source factory and load
 * control before preparePlayer creates the player, so that order must hold. Touches on the root
 * container move the window and expand the collapsed view on a tap, while the buttons collapse it,
 * stop the service or open the landing activity. The public static isRunning is true once a player
 * is prepared and false after release or destroy.
 */
package com.mellevo.wonderpublish.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.WSLandingActivity;
import com.mellevo.wonderpublish.views.adapters.VideoPopUpMenuAdapter;

public class FloatingViewService extends Service {
    private WindowManager windowManager;
    /**
     * Replaced in onStartCommand only for YouTube-style links; otherwise the value from the
     * previous command is kept, because the instance persists between commands.
     */
    private String thumbnailUrl = "https://cover.example/images/cover.jpg?raw=true";
    private View floatingView;
    /**
     * These links are static and outlive the instance; releasePlayer clears youtubeUri but leaves
     * resourceLink and audioUri until the next Start_Service overwrites them.
     */
    private static String resourceLink="";
    private static String audioUri="";
    private static String youtubeUri;
    private String audioTitle = "";
    SimpleExoPlayer player;
    private ImageButton speedButton;
    private Uri videoMediaUri, audioMediaUri;
    PlayerView playerView;
    /**
     * Start position in milliseconds from the play_time extra, 0 when omitted, applied by seekTo
     * after prepare.
     */
    private long playTime=0;
    MediaSource mediaSource;
    DefaultLoadControl loadControl;
    DataSource.Factory dataSourceFactory;
    public static boolean isRunning = false;


    /**
     * Does nothing when no player exists, so the close buttons, Stop_Service and onDestroy can all
     * call it. Otherwise it frees the player, clears the video link, resets the shared speed
     * selection to 3 and clears isRunning.
     */
    private void releasePlayer() {
        try {
            if (player != null) {
                player.release();
                player = null;
                youtubeUri = "";
                VideoPopUpMenuAdapter.selectedPlayBackSpeed =3;
                isRunning = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs dataSourceFactory, loadControl and playerView already set by setupPlayer and onCreate.
     * Any earlier player is released first so only one exists, and both links load as progressive
     * streams that MergingMediaSource plays together.
     */
    private void preparePlayer() {

        try {
            videoMediaUri = Uri.parse(youtubeUri);
            // When audioUri is empty, audioMediaUri is null and the video source plays alone.
            audioMediaUri = (audioUri != null && !audioUri.isEmpty()) ? Uri.parse(audioUri) : null;
            if (player != null) {
                player.release();
                player = null;
            }

            Log.i("Floating", "Player getting instantiated");
            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(new DefaultTrackSelector(this))
                    .setLoadControl(loadControl).build();
            Log.i("Floating", "Player getting instantiated player: " + player);

            com.google.android.exoplayer2.source.ProgressiveMediaSource videoSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoMediaUri);
            com.google.android.exoplayer2.source.ProgressiveMediaSource audioSource = audioMediaUri != null ? new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(audioMediaUri) : null;

            mediaSource = audioSource != null ? new MergingMediaSource(videoSource, audioSource) : videoSource;

            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            player.prepare(mediaSource);
            player.seekTo(playTime);
            // Reached only without an exception above, so isRunning stays false when player setup
            // fails.
            isRunning = true;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null floating view counts as collapsed; otherwise collapse_view's visibility decides. The
     * tap handler checks this before expanding.
     */
    private boolean isCollapsed() {
        return (floatingView==null || floatingView.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but not bind to it.
        return null;
    }

    /**
     * Runs on every Start_Service command: it fills the thumbnail and title, builds the shared
     * factory and load control, then hands off to preparePlayer.
     */
    public void setupPlayer()
    {
        ImageView collapsedImage = floatingView.findViewById(R.id.collapsed_iv);
        TextView textView_title = floatingView.findViewById(R.id.textView_title);

        // The current-time signature gives each call a new cache key, so Glide fetches the
        // thumbnail again instead of reusing a cached image.
        com.bumptech.glide.Glide
                .with(this)
                .load(thumbnailUrl)
                .placeholder(R.drawable.ic_mellevo_shop_active)
                .error(R.drawable.ic_mellevo_shop_active)
                .signature(new com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis()))
                .into(collapsedImage);

        // Concatenating with an empty string shows a null title as the text "null".
        textView_title.setText("" + audioTitle);


        dataSourceFactory = new DefaultDataSourceFactory(this, new DefaultHttpDataSourceFactory(Util.getUserAgent(this, getResources().getString(R.string.appNameID))));

        View surfaceView = playerView.getVideoSurfaceView();
        // setSecure keeps the video surface out of screenshots and non-secure displays; it is
        // skipped when the player view has no surface.
        if (surfaceView != null) {
            ((SurfaceView) surfaceView).setSecure(true);
            Log.d("Floating", "surface view secure");
        }

        // Buffers between 20000 and 20000 ms, starting or resuming playback after 1500 ms. A byte
        // target of -1 lets ExoPlayer derive its own, time thresholds take priority over size, and
        // the allocator hands out 16 KiB segments.
        loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 16 * 1024))
                .setBufferDurationsMs(20000, 20000, 1500, 1500)
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();
        preparePlayer();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflate the floating view layout
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
        // Set the layout parameters for the floating view
        WindowManager.LayoutParams params;
        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY, and older versions use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE lets key input reach the window underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, // Width
                    WindowManager.LayoutParams.WRAP_CONTENT, // Height
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, // Type
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // Flags
                    PixelFormat.TRANSLUCENT // Pixel Format
            );
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, // Width
                    WindowManager.LayoutParams.WRAP_CONTENT, // Height
                    WindowManager.LayoutParams.TYPE_PHONE, // Type
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, // Flags
                    PixelFormat.TRANSLUCENT // Pixel Format
            );
        }
        // Set the initial position of the floating view
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        // These coordinates are the ones the drag handler below adds finger travel to.
        params.y = 100;
        // Add the floating view to the window manager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);

        final View collapseView = floatingView.findViewById(R.id.collapse_view);
        final View expandedContainer = floatingView.findViewById(R.id.expanded_container);
        playerView = (PlayerView) floatingView.findViewById(R.id.player_view);
        speedButton = floatingView.findViewById(R.id.exo_playspeed);
        speedButton.setVisibility(View.GONE);

        // Set click listener for the close button
        ImageView closeButton = floatingView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close the FloatingViewService
                releasePlayer();
                stopSelf();
            }
        });

        ImageView btnClose = floatingView.findViewById(R.id.close_button);
        // Collapses back to the thumbnail without stopping the player, which keeps playing while
        // hidden.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseView.setVisibility(View.VISIBLE);
                expandedContainer.setVisibility(View.GONE);
                playerView.setVisibility(View.GONE);


            }
        });

        ImageView btnOpen = floatingView.findViewById(R.id.open_button);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePlayer();
                Intent intent = new Intent(FloatingViewService.this, WSLandingActivity.class);
                // NEW_TASK is needed because a service context has no task for the activity to
                // join.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
            }
        });

        // The same params object that was added to the window manager, so drags update the live
        // layout.
        final WindowManager.LayoutParams layoutParams = params;
        // Set touch listener to handle dragging of the floating view
        floatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            private int startLayoutX, startLayoutY;
            private float startRawX, startRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Save the initial position of the floating view
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Update the position of the floating view on touch move
                        layoutParams.x = startLayoutX + (int) (event.getRawX() - startRawX);
                        layoutParams.y = startLayoutY + (int) (event.getRawY() - startRawY);
                        windowManager.updateViewLayout(floatingView, layoutParams);
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Handle collapse/expand logic on touch up
                        int deltaX = (int) (event.getRawX() - startRawX);
                        int deltaY = (int) (event.getRawY() - startRawY);
                        // Movement under 10 pixels in any direction counts as a tap.
                        if (Math.abs(deltaX) < 10 && Math.abs(deltaY) < 10 && isCollapsed()) {
                            collapseView.setVisibility(View.GONE);
                            expandedContainer.setVisibility(View.VISIBLE);
                            playerView.setVisibility(View.VISIBLE);
                        }
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        // Remove the floating view when the service is destroyed
        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }
        // Cleared here as well because releasePlayer resets it only when a player exists.
        isRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents with no action, including a null intent, are ignored; action names are compared
        // ignoring case.
        if (intent != null && intent.getAction() != null && !intent.getAction().isEmpty()) {
            if (intent.getAction().equalsIgnoreCase("Start_Service")) {
                resourceLink = intent.getStringExtra("resLink");
                audioTitle = intent.getStringExtra("audioTitle");
                youtubeUri = intent.getStringExtra("youtubeUri");
                audioUri = intent.getStringExtra("audioUri");
                playTime = intent.getLongExtra("play_time", 0);
                if (resourceLink != null && !resourceLink.isEmpty()) {
                    // A link with no slash is treated as a bare video id and placed into the
                    // YouTube thumbnail address, and so is any link containing youtube or
                    // youtu.be. For example, "abc123" becomes the id segment, while
                    // "files/clip.mp4" keeps the current thumbnail.
                    if (!resourceLink.contains("/") || resourceLink.contains("youtube")|| resourceLink.contains("youtu.be"))
                        thumbnailUrl = "https://img.youtube.com/vi/" + resourceLink + "/0.jpg";
                }

                Log.println(Log.VERBOSE, "FloatingVideo", "======================   resLink = " + resourceLink);
                Log.println(Log.VERBOSE, "FloatingVideo", "======================   thumbnailUrl1 = " + thumbnailUrl);
                Log.println(Log.VERBOSE, "FloatingVideo", "======================  videoTitle =   " + audioTitle);
                Log.println(Log.VERBOSE, "FloatingVideo", "======================  youtubeUri =   " + youtubeUri);
                Log.println(Log.VERBOSE, "FloatingVideo", "======================  autioUriLink =   " + audioUri);

                // Each start command replaces the current player, so the newest links always win.
                setupPlayer();
            }else if (intent.getAction().equalsIgnoreCase("Stop_Service")) {
                // Stop releases any player that exists and ends the service.
                releasePlayer();
                stopSelf();
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // with a null intent.
        return START_NOT_STICKY;
    }
}
