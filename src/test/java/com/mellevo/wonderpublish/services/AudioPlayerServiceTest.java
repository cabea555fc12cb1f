/*
 * Drives AudioPlayerService through Robolectric's service controller, using the start intent the
 * channel's video list sends. It waits with MediaTestSupport.until, which advances the clock while
 * the player loads from StandinServer. The start helper first records the track in WonderPrefs,
 * and the refused case then checks that this record is cleared. The three tests cover a clip
 * played to its end, a refused video, and a Stop_Service command after loading.
 */
package com.mellevo.wonderpublish.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.android.wslibrary.Mellevo;
import com.google.android.exoplayer2.Player;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Background audio of a video, started as the channel's video list starts it. The audio stream comes from
 * YouTube (the stand-in's host) and plays in the foreground service's player, with the video's title in its
 * notification. A video YouTube refuses is reported: the service clears the current audio and tells the
 * screens with AUDIO_ERROR, which they answer by stopping their "playing" mark.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    /**
     * Serves the stream requests the player makes; lastRequest exposes the parameters it was asked
     * with.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    private static AudioPlayerService start(Application app, String resLink, String title) {
        // The current track is recorded before the service starts, so the error path has a value
        // to clear.
        Mellevo.getInstance().getWonderPrefs().setCurrentAudioTrack(resLink);
        Intent intent = new Intent(app, AudioPlayerService.class)
                .putExtra("videoUrl", "http://www.youtube.com/watch?v=" + resLink)
                .putExtra("shopView", false)
                .putExtra("intent", "videos")
                .putExtra("resLink", resLink)
                .putExtra("audioTitle", title)
                .putExtra("audioOnly", true)
                .putExtra("shareAudio", "https://share.example/a1")
                .setAction("Start_Service");
        // create then startCommand runs onCreate and onStartCommand with start id 1, as a
        // startService call would.
        return Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void aVideosAudioPlaysInTheBackground() {
        AudioPlayerService service = start((Application) MediaTestSupport.signedIn(), "n3wt0nL4ws0", "Newton's laws");

        // player is null until the service builds it, hence the null check; a 14000 ms duration
        // shows the clip's media has been read.
        MediaTestSupport.until("the audio to load", () -> service.player != null && service.player.getDuration() == 14_000);
        // Checks the itag parameter the audio stream was requested with.
        assertEquals("140", standin.lastRequest("videoplayback").param("itag"));
        MediaTestSupport.until("the audio to play to its end", () -> service.player.getPlaybackState() == Player.STATE_ENDED);
        // getLastForegroundNotification returns the notification given to the most recent
        // startForeground call.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Newton's laws", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void audioTheHostRefusesIsReportedAndCleared() {
        Application app = (Application) MediaTestSupport.signedIn();
        start(app, "n0tAV1d30Id", "Removed lecture");

        MediaTestSupport.until("the error broadcast",
                () -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "AUDIO_ERROR".equals(i.getAction())));
        // The current track is reset to an empty string, not to null.
        assertEquals("", Mellevo.getInstance().getWonderPrefs().getCurrentAudioTrack());
    }

    @Test
    public void aStopRequestReleasesThePlayer() {
        Application app = (Application) MediaTestSupport.signedIn();
        AudioPlayerService service = start(app, "n3wt0nL4ws0", "Newton's laws");
        MediaTestSupport.until("the audio to load", () -> service.player != null && service.player.getDuration() == 14_000);

        // onStartCommand is called directly, so the stop runs before the assertions; start id 2
        // follows the first command.
        service.onStartCommand(new Intent(app, AudioPlayerService.class).setAction("Stop_Service"), 0, 2);
        assertNull(service.player);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Under Robolectric stopSelf only records the stop, so onDestroy is called by hand to
        // finish the lifecycle.
        service.onDestroy();
    }
}
