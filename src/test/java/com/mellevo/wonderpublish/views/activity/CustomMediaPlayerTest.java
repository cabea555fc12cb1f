package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * F1: the in-app player opened as the channel's video list opens it. YouTube cannot be reached here, so the
 * extraction fails and the player offers its retry dialog: retrying extracts again, cancelling leaves the player.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMediaPlayerTest {

    @Test
    public void aVideoThatCannotBeResolvedOffersRetryAndCancel() {
        Intent intent = new Intent(MediaTestSupport.signedIn(), CustomMediaPlayer.class)
                .putExtra("videoUrl", "http://www.youtube.com/watch?v=k1nEm4t1cs0")
                .putExtra("shopView", false)
                .putExtra("intent", "videos")
                .putExtra("resLink", "k1nEm4t1cs0")
                .putExtra("videoResName", "Kinematics in one dimension")
                .putExtra("videoResId", "701");
        CustomMediaPlayer player = Robolectric.buildActivity(CustomMediaPlayer.class, intent).setup().get();

        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("Kinematics in one dimension", ((TextView) failed.findViewById(R.id.title)).getText().toString());
        assertEquals("Video playback has failed.", ((TextView) failed.findViewById(R.id.body)).getText().toString());

        failed.findViewById(R.id.positiveBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(failed, again);

        again.findViewById(R.id.negativeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
