/*
 * Follows a video from the in-app player into FloatingViewService. The first test plays the
 * chapter video in CustomMediaPlayer to its end, seeks back to 6 s and clicks the floating button.
 * That finishes the screen and sends an intent carrying the streams and position, which the test
 * then uses to start the service itself. It finds the overlay as the newest view in the window
 * manager and checks the title, the resumed position and the running flag before and after
 * closing. The second test starts the service directly with one stream URL and no separate audio.
 */
package com.mellevo.wonderpublish.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.activity.CustomMediaPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The picture-in-picture window. The in-app player plays a chapter's video from YouTube (the stand-in's host)
 * and its floating button hands the streams and position over to the service; the overlay shows the title and
 * plays the video on from that position until it is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingViewServiceTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    @Test
    public void thePlayersVideoPlaysOnInTheFloatingWindowUntilClosed() {
        Application app = (Application) MediaTestSupport.signedIn();
        // Grants the draw-over-other-apps permission before the screen or the service runs.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<CustomMediaPlayer> controller = Robolectric.buildActivity(CustomMediaPlayer.class,
                MediaTestSupport.chapterVideo(app, "Xq1vV9cYx3Q", "Speed and Velocity")).setup();
        CustomMediaPlayer screen = controller.get();
        PlayerView playerView = screen.findViewById(R.id.video_view);
        // Waiting for STATE_ENDED means the clip was played through before the seek back to 6000
        // ms.
        MediaTestSupport.until("the video to play", () -> playerView.getPlayer() != null
                && playerView.getPlayer().getPlaybackState() == Player.STATE_ENDED);
        playerView.getPlayer().seekTo(6_000);
        MediaTestSupport.until("the seek", () -> playerView.getPlayer().getCurrentPosition() == 6_000);
        screen.findViewById(R.id.button_play_floating).performClick();
        // The floating button finishes the player screen; its lifecycle is then run down to
        // destroy, as the system would do.
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // Robolectric records started services instead of running them, so the intent the screen
        // sent is picked out by component name and started here.
        Intent handedOver = shadowOf(app).getAllStartedServices().stream().filter(started -> started.getComponent() != null
                && started.getComponent().getClassName().equals(FloatingViewService.class.getName())).findFirst().get();
        ServiceController<FloatingViewService> service =
                Robolectric.buildService(FloatingViewService.class, handedOver).create().startCommand(0, 1);

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The overlay is the view added last to the window manager.
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        assertEquals("Speed and Velocity", ((TextView) overlay.findViewById(R.id.textView_title)).getText().toString());
        Player player = ((PlayerView) overlay.findViewById(R.id.player_view)).getPlayer();
        // 18000 ms is the clip's full duration, reported once both streams are read.
        MediaTestSupport.until("both streams to load", () -> player.getDuration() == 18_000);
        // At least 6000 ms rather than exactly, since playback goes on from the handed-over point
        // while the clock moves.
        assertTrue(player.getCurrentPosition() >= 6_000);
        assertTrue(FloatingViewService.isRunning);

        overlay.findViewById(R.id.close_btn).performClick();
        // Closing calls stopSelf, which Robolectric records on the service's shadow.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(FloatingViewService.isRunning);
    }

    @Test
    public void aVideoWithoutASeparateAudioStreamPlays() {
        Application app = (Application) MediaTestSupport.signedIn();
        ShadowSettings.setCanDrawOverlays(true);
        Intent start = new Intent(app, FloatingViewService.class).setAction("Start_Service")
                .putExtra("resLink", "Xq1vV9cYx3Q").putExtra("audioTitle", "Speed and Velocity")
                .putExtra("youtubeUri", "https://api.example.com/media/Xq1vV9cYx3Q-360.mp4");
        FloatingViewService service = Robolectric.buildService(FloatingViewService.class, start).create().startCommand(0, 1).get();
        MediaTestSupport.until("the video to load", () -> service.player.getDuration() == 18_000);
        // Nothing clicks close here, so the service is destroyed directly to end it.
        service.onDestroy();
    }
}
