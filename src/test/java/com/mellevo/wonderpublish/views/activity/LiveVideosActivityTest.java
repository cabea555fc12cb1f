package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * F4: the live classes screen, opened as the dashboard opens it. Only classes of the user's books are shown,
 * sorted by server time into live, upcoming and completed sections; a class that has started opens in the
 * in-app player with its chat settings, one that has not says when it starts; with none of the user's books
 * the screen shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideosActivityTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private static JSONObject liveClass(String name, String bookId, int startDays, int endDays) throws Exception {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S");
        LocalDateTime now = LocalDateTime.now();
        return new JSONObject().put("name", name).put("bookId", bookId).put("resId", "r" + name.length())
                .put("resLink", "l1v3" + name.length()).put("bookTitle", "Physics Class 11").put("chapterName", "Motion")
                .put("startTime", now.plusDays(startDays).format(f)).put("endTime", now.plusDays(endDays).format(f))
                .put("videoPlayer", "custom").put("allowComments", "on");
    }

    private LiveVideosActivity open(String bookIds) throws Exception {
        JSONArray videos = new JSONArray().put(liveClass("Vectors", "101", -3, -2)).put(liveClass("Projectiles", "102", 2, 3))
                .put(liveClass("Work and energy", "101", -1, 1)).put(liveClass("Organic chemistry", "999", -1, 1));
        standin.answer("wonderpublish/getLiveVideos", new JSONObject().put("videos", videos.toString()).put("bookIds", bookIds).toString());
        Intent intent = new Intent(MediaTestSupport.signedIn(), LiveVideosActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("SHOW_NEW_HEADER", true);
        return Robolectric.buildActivity(LiveVideosActivity.class, intent).setup().get();
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void theUsersClassesAreSortedIntoLiveUpcomingAndCompleted() throws Exception {
        LiveVideosActivity screen = open("101, 102");
        RecyclerView list = screen.findViewById(R.id.liveVideosRecyclerView);
        MediaTestSupport.until("the rows", () -> list.getChildCount() == 6);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.liveClassSectionTitle);
            TextView title = list.getChildAt(i).findViewById(R.id.videolinktitle);
            shown.add((header != null ? header : title).getText().toString());
        }
        assertEquals(List.of("Live Classes", "Work and energy", "Upcoming Classes", "Projectiles",
                "Completed Classes", "Vectors"), shown);

        list.getChildAt(1).findViewById(R.id.videolayout).performClick();
        Intent joined = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomMediaPlayer.class.getName(), joined.getComponent().getClassName());
        assertEquals("l1v315", joined.getStringExtra("resLink"));
        assertEquals("on", joined.getStringExtra("allowComments"));

        list.getChildAt(3).findViewById(R.id.videolayout).performClick();
        MediaTestSupport.until("the start notice",
                () -> MediaTestSupport.snackbarShows(screen, "This class has not started yet. It will start on "));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withNoneOfTheUsersBooksTheEmptyStateShows() throws Exception {
        LiveVideosActivity screen = open("555");
        MediaTestSupport.until("the empty state", () -> screen.findViewById(R.id.noliveclasseslayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.liveVideosRecyclerView).getVisibility());
    }
}
