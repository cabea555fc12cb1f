package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.adapters.VideoPopUpMenuVideoExplainAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A quiz question's video explanation, opened as the quiz page's bridge opens it (a YouTube id with the
 * explanation's start and end, as minutes:seconds). The video comes from YouTube (the stand-in's host): it plays
 * from the start and the dialog closes at the end. A video YouTube refuses makes the dialog say the video is not
 * available and close when that is acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExplanationTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Builds and sets up the dialog in one step, for tests that need no lifecycle control.
     */
    private static VideoExplainationDialogActivity open(String videoId, String start, String end) {
        return explanation(videoId, start, end).setup().get();
    }

    /**
     * Returns the controller unstarted so that callers can pause, resume and destroy the screen
     * themselves.
     */
    private static ActivityController<VideoExplainationDialogActivity> explanation(String videoId, String start, String end) {
        // Start and end are strings like "0:04"; empty strings leave the explanation without
        // bounds.
        Intent intent = new Intent(MediaTestSupport.signedIn(), VideoExplainationDialogActivity.class)
                .putExtra("videoUrl", "http://www.youtube.com/watch?v=" + videoId)
                .putExtra("shopView", false)
                .putExtra("intent", "videos")
                .putExtra("resLink", videoId)
                .putExtra("startTime", start)
                .putExtra("endTime", end)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(VideoExplainationDialogActivity.class, intent);
    }

    @Test
    public void theExplanationPlaysFromItsStartAndClosesAtItsEnd() {
        // Counts bytes of audio as they play. The bounds below read it as 16,000 bytes per second
        // of video.
        AtomicLong heard = MediaTestSupport.heard();
        VideoExplainationDialogActivity dialog = open("pr0j3ct1l3s", "0:04", "0:12");
        PlayerView view = dialog.findViewById(R.id.player_view);
        MediaTestSupport.until("the video to load", () -> view.getPlayer() != null && view.getPlayer().getDuration() == 16_000);
        // The dialog finishes itself once playback reaches the explanation's end.
        MediaTestSupport.until("the end of the explanation", dialog::isFinishing);
        // heard from 0:04 on: at least up to 0:12, at most up to the 16 s video's end
        assertTrue(heard.get() + " bytes heard", heard.get() >= 8 * 16_000 && heard.get() <= 12 * 16_000);
    }

    @Test
    public void anExplanationTheHostRefusesSaysSoAndCloses() {
        VideoExplainationDialogActivity dialog = open("n0tAV1d30Id", "1:05", "2:20");

        MediaTestSupport.until("the notice", () -> MediaTestSupport.snackbarShows(dialog, "Video Is Not Available."));
        // Acknowledging the snackbar's action is what closes the dialog.
        dialog.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void anExplanationWhoseStreamsAllFailStopsChangingItsSource() {
        // Every stream request fails, so each quality the dialog falls back to fails as well.
        standin.answer("videoplayback", new StandinServer.Answer(403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8)));
        VideoExplainationDialogActivity dialog = open("pr0j3ct1l3s", "0:04", "0:12");
        PlayerView view = dialog.findViewById(R.id.player_view);
        // a player for each of the five resolutions at most (each wait ends at the next one), then none for 10 s
        Set<Object> players = new HashSet<>();
        // Held in an array so the lambda below can update it.
        long[] lastBuilt = {SystemClock.uptimeMillis()};
        int seen = -1;
        // Continues while the last wait found a new player. With three players the waits see 1, 2
        // and 3 and the fourth times out unchanged, which ends the loop. A sixth player also ends
        // it, and then fails the assertion.
        while (players.size() > seen && players.size() <= 5) {
            seen = players.size();
            int before = seen;
            // Returns as soon as a new player object shows up, or once 10 s have passed since the
            // last one was built.
            MediaTestSupport.until("another player or none for 10 s", () -> {
                if (view.getPlayer() != null && players.add(view.getPlayer())) {
                    lastBuilt[0] = SystemClock.uptimeMillis();
                }
                return players.size() > before || SystemClock.uptimeMillis() >= lastBuilt[0] + 10_000;
            });
        }
        assertTrue(players.size() + " players", players.size() <= 5);
    }

    @Test
    public void anExplanationWithoutAStartGoesOnWhereItWasWhenTheScreenComesBack() {
        // Empty start and end, so nothing fixes where playback resumes; the screen must remember
        // the position itself.
        ActivityController<VideoExplainationDialogActivity> screen = explanation("pr0j3ct1l3s", "", "").setup();
        PlayerView view = screen.get().findViewById(R.id.player_view);
        MediaTestSupport.until("6 s played", () -> view.getPlayer() != null && view.getPlayer().getCurrentPosition() >= 6_000);

        // The player may be gone between pause and resume, so the test waits for it before reading
        // the position.
        screen.pause().resume();
        MediaTestSupport.until("the player again", () -> view.getPlayer() != null);
        assertTrue(view.getPlayer().getCurrentPosition() + " ms", view.getPlayer().getCurrentPosition() >= 6_000);
        // Tears the screen down so its player does not go on into later tests.
        screen.pause().stop().destroy();
    }

    @Test
    public void afterAQualityChangeNoTrackerIsLeftPollingOnceTheScreenIsGone() {
        // an end after the 16 s clip's end, so the dialog stays open for the change
        ActivityController<VideoExplainationDialogActivity> screen = explanation("pr0j3ct1l3s", "0:04", "0:20").setup();
        PlayerView view = screen.get().findViewById(R.id.player_view);
        MediaTestSupport.until("the video to load", () -> view.getPlayer() != null && view.getPlayer().getDuration() == 16_000);

        screen.get().changeVideoQuality("Low");
        screen.pause().stop().destroy();
        // Cleared after destroy, so only log lines written after the screen is gone count.
        ShadowLog.clear();
        long gone = SystemClock.uptimeMillis();
        // Advances uptime by 100 ms so that any tracker still scheduled gets a chance to log.
        MediaTestSupport.until("100 ms more", () -> SystemClock.uptimeMillis() >= gone + 100);
        assertTrue(ShadowLog.getLogsForTag("Position::").isEmpty());
    }

    /** The explanation's quality pop-up, built for the library's YouTube player (CustomPlayerActivity), plays the quality picked. */
    @Test
    public void theQualityPopUpBuiltForThePlayerActivityPlaysTheQualityPicked() {
        Context app = MediaTestSupport.signedIn();
        CustomPlayerActivity screen = Robolectric.buildActivity(CustomPlayerActivity.class, MediaTestSupport
                .chapterVideo(app, "Xq1vV9cYx3Q", "Speed and Velocity").setClass(app, CustomPlayerActivity.class)).setup().get();
        MediaTestSupport.until("the video to load", () -> screen.player != null && screen.player.getDuration() == 18_000);
        SimpleExoPlayer first = screen.player;

        RecyclerView qualities = new RecyclerView(screen);
        qualities.setLayoutManager(new LinearLayoutManager(screen));
        // The adapter lists four qualities with 720 as the current one, and holds the activity's
        // first player.
        qualities.setAdapter(new VideoPopUpMenuVideoExplainAdapter(screen, List.of(720, 480, 360, 240), first, "quality", 720));
        // A manual 400×2000 layout makes the RecyclerView create rows for every quality, so child
        // 1 exists to click.
        qualities.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        qualities.layout(0, 0, 400, 2000);
        assertEquals("480p", ((TextView) qualities.getChildAt(1).findViewById(R.id.videopopupitemtext)).getText().toString());
        qualities.getChildAt(1).findViewById(R.id.popupitemholder).performClick();
        // Picking a quality replaces the player; the same 18,000 ms duration shows the new one has
        // loaded.
        MediaTestSupport.until("the picked quality", () -> screen.player != first && screen.player.getDuration() == 18_000);
        // The replacement's stream request carries itag 135, the one mapped to the 480p row.
        assertTrue(standin.requests("videoplayback").stream().anyMatch(r -> "135".equals(r.param("itag"))));
    }
}
