/*
 * Plays videos in CustomMediaPlayer and CustomPlayerActivity under Robolectric, while
 * StandinServer answers the video hosts' requests and records them. Tests check which stream was
 * fetched through the recorded videoplayback requests and their itag parameter. MediaTestSupport
 * signs in, builds the intent a chapter's video opens with, waits for conditions through until(),
 * and counts the audio played through heard(). A video counts as loaded once the player reports
 * its expected duration, and a quality switch shows as a new player instance. The quality menu is
 * read from the latest popup window, after its list has been laid out by hand.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * The in-app player opened as a chapter's All tab opens a video resource. The video's streams come from
 * YouTube (the stand-in's host): it plays, offers its qualities, plays another one when picked, and resumes where
 * it was left when opened again. JW Player and Vimeo videos play from their hosts too. A video YouTube refuses
 * offers the retry dialog: retrying extracts again, cancelling leaves the player.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMediaPlayerTest {

    /**
     * Each test checks which host paths were called through requests() or lastRequest().
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /** The screen's player, once one that is wanted has loaded the 18 s video. */
    private static Player playing(CustomMediaPlayer screen, Predicate<Player> wanted) {
        // The player is read from the screen's PlayerView, so a player the activity replaces is
        // seen on the next poll.
        PlayerView view = screen.findViewById(R.id.video_view);
        // Waits until a player is attached, passes wanted, and reports 18 000 ms. wanted lets the
        // caller skip the player that was just replaced, and the duration is known only once the
        // media is prepared.
        MediaTestSupport.until("the video to load", () -> view.getPlayer() != null && wanted.test(view.getPlayer())
                && view.getPlayer().getDuration() == 18_000);
        return view.getPlayer();
    }

    @Test
    public void aChaptersVideoPlaysOffersItsQualitiesAndResumesWhereItWasLeft() {
        Context app = MediaTestSupport.signedIn();
        ActivityController<CustomMediaPlayer> first = Robolectric.buildActivity(CustomMediaPlayer.class,
                MediaTestSupport.chapterVideo(app, "Xq1vV9cYx3Q", "Speed and Velocity")).setup();
        Player firstPlayer = playing(first.get(), any -> true);
        // The first video plays all the way through before the quality menu is opened.
        MediaTestSupport.until("the video to play to its end", () -> firstPlayer.getPlaybackState() == Player.STATE_ENDED);

        first.get().findViewById(R.id.exo_videoquality).performClick();
        // The quality menu is a PopupWindow; its list comes from the latest popup Robolectric
        // recorded for the application.
        RecyclerView qualities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.videopopuplist);
        // The list is laid out at 400 by 2000 pixels so that all four entries get child views to
        // read.
        qualities.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        qualities.layout(0, 0, 400, 2000);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < qualities.getChildCount(); i++) {
            offered.add(((TextView) qualities.getChildAt(i).findViewById(R.id.videopopupitemtext)).getText().toString());
        }
        // The qualities are listed from lowest to highest.
        assertEquals(List.of("240p", "360p", "480p", "720p"), offered);
        // Picks the third entry, 480p; the check that follows looks for a videoplayback request
        // with itag 135.
        qualities.getChildAt(2).findViewById(R.id.popupitemholder).performClick();
        // A player other than the first shows that the activity built a new player for the picked
        // stream.
        Player player = playing(first.get(), other -> other != firstPlayer);
        assertTrue(standin.requests("videoplayback").stream().anyMatch(r -> "135".equals(r.param("itag"))));

        // the user drags the time bar back to 10 s and leaves
        player.seekTo(10_000);
        MediaTestSupport.until("the seek", () -> player.getCurrentPosition() == 10_000);
        // The back press followed by the full pause, stop and destroy lets the screen leave with
        // its position at 10 s, which the second launch then resumes from.
        first.get().onBackPressed();
        first.pause().stop().destroy();

        // The counter is taken after the first screen is gone, so only the resumed playback's
        // audio is counted.
        AtomicLong heard = MediaTestSupport.heard();
        CustomMediaPlayer again = Robolectric.buildActivity(CustomMediaPlayer.class,
                MediaTestSupport.chapterVideo(app, "Xq1vV9cYx3Q", "Speed and Velocity")).setup().get();
        Player resumed = playing(again, any -> true);
        MediaTestSupport.until("the resumed video to play to its end", () -> resumed.getPlaybackState() == Player.STATE_ENDED);
        // only its last 8 s are heard, from 10 s on
        assertEquals(8 * 16_000, heard.get());
    }

    @Test
    public void jwPlayerAndVimeoVideosPlayFromTheirHosts() {
        Context app = MediaTestSupport.signedIn();
        // Each pair holds the video's link and the host path that loading it must request.
        String[][] videos = {{"https://content.jwplatform.com/videos/Mo1eC0nc-Lx3Fq9Ab.mp4", "v2/media/Mo1eC0nc"},
                {"https://vimeo.com/410023458", "video/410023458/config"}};
        for (String[] video : videos) {
            // as the live classes screen opens a completed class
            ActivityController<CustomMediaPlayer> screen = Robolectric.buildActivity(CustomMediaPlayer.class,
                    new Intent(app, CustomMediaPlayer.class).putExtra("videoUrl", "http://www.youtube.com/watch?v=" + video[0])
                            .putExtra("intent", "videos").putExtra("resLink", video[0])
                            .putExtra("videoResName", "Completed class").putExtra("videoResId", "903")).setup();
            PlayerView view = screen.get().findViewById(R.id.video_view);
            // These clips report 15 000 ms, which tells them apart from the 18 s chapter video.
            MediaTestSupport.until("the video from " + video[1], () -> view.getPlayer() != null
                    && view.getPlayer().getDuration() == 15_000);
            // A recorded request on the host's path shows the video was fetched from that host.
            assertTrue(standin.lastRequest(video[1]) != null);
            // Each screen is destroyed before the next loop round, so two players never run at
            // once.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aVideoTheHostRefusesOffersRetryAndCancel() {
        CustomMediaPlayer player = Robolectric.buildActivity(CustomMediaPlayer.class,
                MediaTestSupport.chapterVideo(MediaTestSupport.signedIn(), "n0tAV1d30Id", "Removed lecture")
                        .putExtra("videoResName", "Removed lecture")).setup().get();

        // An unknown video id makes extraction fail, and the activity shows its retry dialog.
        MediaTestSupport.until("the retry dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("Removed lecture", ((TextView) failed.findViewById(R.id.title)).getText().toString());
        assertEquals("Video playback has failed.", ((TextView) failed.findViewById(R.id.body)).getText().toString());

        // The positive button retries the extraction; when it fails again, a new dialog replaces
        // the first one.
        failed.findViewById(R.id.positiveBtn).performClick();
        MediaTestSupport.until("the second extraction to fail", () -> ShadowDialog.getLatestDialog() != failed);
        Dialog again = ShadowDialog.getLatestDialog();
        // Checks that a second dialog was shown, not the first one still showing.
        assertNotSame(failed, again);

        again.findViewById(R.id.negativeBtn).performClick();
        // Idling runs the work the cancel button posted, which finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    /** The player the library opens for a YouTube video (CustomPlayerActivity) plays the quality picked on its quality menu. */
    @Test
    public void thePlayerActivitysQualityMenuPlaysTheQualityPicked() {
        Context app = MediaTestSupport.signedIn();
        // setClass sends the chapter video's intent and extras to CustomPlayerActivity in place of
        // CustomMediaPlayer.
        CustomPlayerActivity screen = Robolectric.buildActivity(CustomPlayerActivity.class, MediaTestSupport
                .chapterVideo(app, "Xq1vV9cYx3Q", "Speed and Velocity").setClass(app, CustomPlayerActivity.class)).setup().get();
        // This activity exposes its player as a field, so the test reads it directly instead of
        // through the PlayerView.
        MediaTestSupport.until("the video to load", () -> screen.player != null && screen.player.getDuration() == 18_000);
        Player first = screen.player;

        screen.findViewById(R.id.exo_videoquality).performClick();
        RecyclerView qualities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.videopopuplist);
        qualities.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        qualities.layout(0, 0, 400, 2000);
        // In this activity's menu 480p is the second entry, whereas in CustomMediaPlayer's it is
        // the third; both picks expect itag 135.
        assertEquals("480p", ((TextView) qualities.getChildAt(1).findViewById(R.id.videopopupitemtext)).getText().toString());
        qualities.getChildAt(1).findViewById(R.id.popupitemholder).performClick();
        // Waits for a player other than the first one to load the full 18 s video.
        MediaTestSupport.until("the picked quality", () -> screen.player != first && screen.player.getDuration() == 18_000);
        assertTrue(standin.requests("videoplayback").stream().anyMatch(r -> "135".equals(r.param("itag"))));
    }
}
