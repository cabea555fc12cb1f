package com.mellevo.wonderpublish.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Media;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * F2: the picture-in-picture window. The player hands its streams and position over as CustomMediaPlayer's
 * floating button does; the overlay shows the title and plays from that position until it is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingViewServiceTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    @Test
    public void theFloatingWindowPlaysOnFromTheHandedOverPositionUntilClosed() {
        Context app = MediaTestSupport.signedIn();
        standin.answer("media/video.mp4", new StandinServer.Answer(200, "video/mp4", Media.wav(2000)));
        standin.answer("media/audio.m4a", new StandinServer.Answer(200, "audio/mp4", Media.wav(2000)));
        Intent intent = new Intent(app, FloatingViewService.class)
                .putExtra("resLink", "k1nEm4t1cs0")
                .putExtra("audioTitle", "Kinematics in one dimension")
                .putExtra("audioUri", "https://api.example.com/media/audio.m4a")
                .putExtra("youtubeUri", "https://api.example.com/media/video.mp4")
                .putExtra("play_time", 1200L)
                .setAction("Start_Service");
        ServiceController<FloatingViewService> service =
                Robolectric.buildService(FloatingViewService.class, intent).create().startCommand(0, 1);

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View overlay = windows.getViews().get(0);
        assertEquals("Kinematics in one dimension", ((TextView) overlay.findViewById(R.id.textView_title)).getText().toString());
        Player player = ((PlayerView) overlay.findViewById(R.id.player_view)).getPlayer();
        MediaTestSupport.until("both streams to load", () -> player.getDuration() == 2000);
        assertTrue(player.getCurrentPosition() >= 1200);
        assertTrue(FloatingViewService.isRunning);

        overlay.findViewById(R.id.close_btn).performClick();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(FloatingViewService.isRunning);
    }
}
