/*
 * Robolectric tests that open LiveVideosActivity as a signed-in user and check its sectioned list
 * of classes against answers from the StandinServer rule. Tests wait for the RecyclerView's child
 * count, then read titles, click rows and inspect the started intent, snackbars or toasts. One
 * test builds CustomMediaPlayer from the started intent and waits for live segment requests.
 * Another replaces getLiveVideos with a single upcoming class whose times use a T and Z form. The
 * last signs in as a second seeded account to reach the empty state.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LoginUtils;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The live classes screen, opened as the dashboard opens it, with the site's seeded classes. Only classes of
 * the user's books are shown, sorted by server time into live, upcoming and completed sections; a class that has
 * started opens in the in-app player, where a live one plays its live stream from YouTube (the stand-in's host)
 * with its chat open; one that has not started says when it starts; a user with none of the books sees the empty
 * state.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideosActivityTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Uses the signed-in context from MediaTestSupport for the intent, with
     * FLAG_ACTIVITY_CLEAR_TASK and SHOW_NEW_HEADER set.
     */
    private static LiveVideosActivity open() {
        Intent intent = new Intent(MediaTestSupport.signedIn(), LiveVideosActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("SHOW_NEW_HEADER", true);
        return Robolectric.buildActivity(LiveVideosActivity.class, intent).setup().get();
    }

    @Test
    @Config(qualifiers = "h2400dp")
    public void theUsersClassesAreSortedAndALiveOneOpensWithItsChat() {
        LiveVideosActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.liveVideosRecyclerView);
        MediaTestSupport.until("the rows", () -> list.getChildCount() == 7);
        List<String> shown = new ArrayList<>();
        // Each child is either a section header or a class row; whichever title view it has is
        // collected, giving headers and classes in display order.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.liveClassSectionTitle);
            TextView title = list.getChildAt(i).findViewById(R.id.videolinktitle);
            shown.add((header != null ? header : title).getText().toString());
        }
        assertEquals(List.of("Live Classes", "Work and energy", "Upcoming Classes", "Circular motion",
                "Completed Classes", "Vectors", "Mole concept"), shown);

        // Child 3 is the upcoming Circular motion row: tapping it only shows a start notice and
        // starts nothing.
        list.getChildAt(3).findViewById(R.id.videolayout).performClick();
        MediaTestSupport.until("the start notice",
                () -> MediaTestSupport.snackbarShows(screen, "This class has not started yet. It will start on "));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Child 1 is the live Work and energy row; Robolectric does not launch started activities,
        // so the intent is used to build CustomMediaPlayer directly.
        list.getChildAt(1).findViewById(R.id.videolayout).performClick();
        Intent joined = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomMediaPlayer.class.getName(), joined.getComponent().getClassName());
        ActivityController<CustomMediaPlayer> joinedScreen = Robolectric.buildActivity(CustomMediaPlayer.class, joined).setup();
        CustomMediaPlayer player = joinedScreen.get();
        RecyclerView chat = player.findViewById(R.id.chatMessageRecyclerView);
        MediaTestSupport.until("the chat", () -> player.findViewById(R.id.chatParentLayout).getVisibility() == View.VISIBLE
                && chat.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, player.findViewById(R.id.exo_live_video).getVisibility());
        PlayerView video = player.findViewById(R.id.video_view);
        // The stream counts as playing once the player reports a live window and the server has
        // seen a request for a numbered m4s segment under hls/w0rk3n3rgy0.
        MediaTestSupport.until("the live stream", () -> video.getPlayer() != null && video.getPlayer().isCurrentWindowLive()
                && standin.requests().stream().anyMatch(r -> r.path.matches("hls/w0rk3n3rgy0/\\d+\\.m4s")));
        // Pauses, stops and destroys the player screen at the end of the test.
        joinedScreen.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "h2400dp")
    public void aCompletedClassOpensOnlineWithoutANoInternetNotice() {
        LiveVideosActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.liveVideosRecyclerView);
        MediaTestSupport.until("the rows", () -> list.getChildCount() == 7);

        // Child 5 is the completed Vectors class; the main looper is idled after the click so that
        // any posted snackbar appears before the check.
        list.getChildAt(5).findViewById(R.id.videolayout).performClick();
        assertEquals(CustomMediaPlayer.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MediaTestSupport.snackbarShows(screen, "No internet connection."));
    }

    @Test
    public void anUpcomingClassWithAnotherTimeFormatShowsItsStartAndSaysWhenItStarts() throws Exception {
        // the server's times written as "2026-03-05T14:30:00Z", not as "2026-03-05 14:30:00.0"
        LocalDateTime start = LocalDateTime.now(ZoneId.of("Asia/Kolkata")).plusDays(2);
        // The start is two days ahead in Asia/Kolkata local time and is written with a literal T
        // and Z; the expected text below is formatted from that same local time, so the screen
        // must show it unshifted.
        DateTimeFormatter utcShape = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
        JSONObject upcoming = new JSONObject().put("resId", "902").put("name", "Circular motion").put("bookId", "101")
                .put("resLink", "c1rcul4rM0t").put("videoPlayer", "custom")
                .put("startTime", start.format(utcShape)).put("endTime", start.plusHours(1).format(utcShape));
        // The videos field holds a JSON array serialized to a string, and bookIds 101 ties the
        // class to one of the user's books.
        standin.answer("wonderpublish/getLiveVideos", new JSONObject()
                .put("videos", new JSONArray().put(upcoming).toString()).put("bookIds", "101").toString());
        LiveVideosActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.liveVideosRecyclerView);
        // Two rows: the Upcoming section header and the class.
        MediaTestSupport.until("the row", () -> list.getChildCount() == 2);
        // Expected display pattern is day-month-year with a 12-hour clock and an AM or PM suffix,
        // written in the US locale.
        String when = start.format(DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mma", Locale.US));
        assertEquals("Starts on: " + when, ((TextView) list.getChildAt(1).findViewById(R.id.endDateTxt)).getText().toString());
        // Tapping showaudioview on an upcoming class gives a toast with the same start text.
        list.getChildAt(1).findViewById(R.id.showaudioview).performClick();
        assertEquals("This class has not started yet. It will start on " + when, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoneOfTheUsersBooksTheEmptyStateShows() throws Exception {
        // Signs in the default user first, then replaces the session with a second seeded account
        // through LoginUtils; the callback sets the flag the wait checks, and a refusal fails the
        // test.
        MediaTestSupport.signedIn();
        boolean[] signedIn = {false};
        LoginUtils.loginAndSaveSession(new JSONObject().put("username", "9123456780").put("password", "ravi1234"),
                new ResultListener() {
                    @Override
                    public void onWSResultSuccess(JSONObject response, int status) {
                        signedIn[0] = true;
                    }

                    @Override
                    public void onWSResultFailed(String error, int status) {
                        throw new AssertionError("sign-in refused: " + error);
                    }
                });
        MediaTestSupport.until("Ravi's sign-in", () -> signedIn[0]);
        // Opened without open's clear-task flag; for this account the empty layout must show and
        // the list must be hidden.
        LiveVideosActivity screen = Robolectric.buildActivity(LiveVideosActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), LiveVideosActivity.class).putExtra("SHOW_NEW_HEADER", true)).setup().get();
        MediaTestSupport.until("the empty state", () -> screen.findViewById(R.id.noliveclasseslayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.liveVideosRecyclerView).getVisibility());
    }
}
