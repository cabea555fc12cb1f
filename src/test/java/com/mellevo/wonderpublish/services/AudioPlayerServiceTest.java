package com.mellevo.wonderpublish.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.wslibrary.Mellevo;
import com.mellevo.wonderpublish.MediaTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * F3: background audio of a video, started as the channel's video list starts it. The audio of a YouTube video
 * cannot be resolved here, so the service gives up: it clears the current audio and tells the screens with
 * AUDIO_ERROR, which they answer by stopping their "playing" mark.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    @Test
    public void audioThatCannotBeResolvedIsReportedAndCleared() {
        Application app = (Application) MediaTestSupport.signedIn();
        Mellevo.getInstance().getDatabaseHelper().setCurrentAudioTrack("k1nEm4t1cs0");
        Intent intent = new Intent(app, AudioPlayerService.class)
                .putExtra("videoUrl", "http://www.youtube.com/watch?v=k1nEm4t1cs0")
                .putExtra("shopView", false)
                .putExtra("intent", "videos")
                .putExtra("resLink", "k1nEm4t1cs0")
                .putExtra("audioTitle", "Kinematics in one dimension")
                .putExtra("audioOnly", true)
                .putExtra("shareAudio", "https://share.example/a1")
                .setAction("Start_Service");
        Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "AUDIO_ERROR".equals(i.getAction())));
        assertEquals("", Mellevo.getInstance().getDatabaseHelper().getCurrentAudioTrack());
    }
}
