package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.util.ServerTimeHelper;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What BaseActivity does for every screen in the background: it logs what the user views (and sends a
 * log that failed once the next screen opens), and it runs the study timer pill that leads to the
 * trophy room.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageAndTimerTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private Context app;

    @Before
    public void signIn() {
        app = SignedIn.start();
    }

    @Test
    public void aViewIsLoggedAndALogThatFailedIsSentWhenTheNextScreenOpens() {
        standin.answer("api/updateUserView", 500, "{}");
        // As a chapter's activity list opens the score history of a quiz.
        Robolectric.buildActivity(ScoreReviewActivity.class, new Intent(app, ScoreReviewActivity.class)
                .putExtra("activityType", "Multiple Choice Questions").putExtra("resId", "503").putExtra("quizId", "503")).setup();
        Pump.until("the log kept", () -> !WonderPrefs.getInstance(app).getUserLog().isEmpty());
        assertEquals("view", standin.lastRequest("api/updateUserView").param("actionName"));
        assertEquals("503", standin.lastRequest("api/updateUserView").param("resId"));

        standin.clearAnswer("api/updateUserView");
        Robolectric.buildActivity(WSLandingActivity.class, new Intent(app, WSLandingActivity.class)).setup();
        Pump.until("the log sent again", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return standin.requests("api/updateUserView").size() > 1;
        });
        assertEquals("503", standin.lastRequest("api/updateUserView").param("resId"));
        assertEquals("mobile", standin.lastRequest("api/updateUserView").param("source"));
        Pump.until("the log cleared", () -> WonderPrefs.getInstance(app).getUserLog().isEmpty());
    }

    @Test
    public void theTimerPillCountsDownKeepsWhatIsLeftAndLeadsToTheTrophyRoom() {
        // Fifteen minutes were left of the last session.
        WonderPrefs.getInstance(app).setLastAppUsageTime("900000");
        ActivityController<NewWelcomeActivity> screen = Robolectric.buildActivity(NewWelcomeActivity.class,
                new Intent(app, NewWelcomeActivity.class)).setup();
        TextView pill = screen.get().findViewById(R.id.txttimer);
        shadowOf(Looper.getMainLooper()).idle();
        int before = seconds(pill);
        assertTrue(before > 14 * 60 && before <= 15 * 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(before - 60, seconds(pill));

        // No trophy room is open (one that an earlier test left resumed would keep its flag in this sandbox).
        TrophyRoomActivity.isTrophyRoomActive = false;
        screen.get().findViewById(R.id.layout_timer).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(pill.getText().toString(), ((TextView) info.findViewById(R.id.TrophyTimeLeftTitle)).getText().toString());
        // Between ten and twenty minutes left the tree is half grown.
        assertEquals(View.VISIBLE, info.findViewById(R.id.trophytree).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.trophytreeStart).getVisibility());
        info.findViewById(R.id.BtnViewForest).performClick();
        assertEquals(TrophyRoomActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());

        // Leaving the screen keeps what is left for the next one.
        screen.pause();
        long left = Long.parseLong(WonderPrefs.getInstance(app).getLastAppUsageTime());
        assertEquals(before - 60, left / 1000);
    }

    @Test
    public void aFinishedSessionIsSentForItsDayAndGrowsATreeThenANewOneStarts() {
        // Three seconds were left of the last session.
        WonderPrefs.getInstance(app).setLastAppUsageTime("3000");
        NewWelcomeActivity screen = Robolectric.buildActivity(NewWelcomeActivity.class,
                new Intent(app, NewWelcomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

        Pump.until("the tree", () -> standin.lastRequest("usermanagement/updateNoOfTrees") != null);
        StandinServer.Recorded usage = standin.lastRequest("usermanagement/updateUserDurationLog");
        assertEquals(ServerTimeHelper.getInstance().getServerTime().toLocalDate().toString(), usage.param("logDate"));
        assertTrue(Integer.parseInt(usage.param("logDuration")) >= 2);
        Pump.until("the sent time cleared", () -> new ChapterApi().getAppUsageList().isEmpty());
        assertEquals(25 * 60, seconds(screen.findViewById(R.id.txttimer)));

        // The trophy room counts the new tree: 48 make two forests, a garden and three trees.
        TrophyRoomActivity room = Robolectric.buildActivity(TrophyRoomActivity.class, new Intent(app, TrophyRoomActivity.class)).setup().get();
        Pump.until("the new tree", () -> ((TextView) room.findViewById(R.id.noTressTxt)).getText().toString().equals("3 Trees"));
    }

    /** The pill's "MM:SS" in seconds. */
    private static int seconds(TextView pill) {
        String[] parts = pill.getText().toString().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
