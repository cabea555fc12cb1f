package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mellevo.wonderpublish.MediaTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * F6: a quiz question's video explanation, opened as the quiz page's bridge opens it (a YouTube id with the
 * explanation's start and end). YouTube cannot be reached here, so the dialog says the video is not available
 * and closes when that is acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExplanationTest {

    @Test
    public void anExplanationThatCannotBeResolvedSaysSoAndCloses() {
        Intent intent = new Intent(MediaTestSupport.signedIn(), VideoExplainationDialogActivity.class)
                .putExtra("videoUrl", "http://www.youtube.com/watch?v=pr0j3ct1l3s")
                .putExtra("shopView", false)
                .putExtra("intent", "videos")
                .putExtra("resLink", "pr0j3ct1l3s")
                .putExtra("startTime", "65")
                .putExtra("endTime", "140")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VideoExplainationDialogActivity dialog = Robolectric.buildActivity(VideoExplainationDialogActivity.class, intent).setup().get();

        assertTrue(MediaTestSupport.snackbarShows(dialog, "Video Is Not Available."));
        dialog.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(dialog.isFinishing());
    }
}
