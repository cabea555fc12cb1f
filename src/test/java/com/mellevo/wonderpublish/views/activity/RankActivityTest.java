/*
 * Opens the rank screen for a test resource with the extras the chapter list sends, then checks
 * what it shows once the server has answered. A signed-in user, with token and user id set, gets
 * the rank details: their rank, their score, the attempt count and the leader list. Tests that set
 * the access token to nil instead check a test-series request and the message that no result will
 * be declared. Every test polls a view before asserting, because the answers arrive
 * asynchronously.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rank of a test: a signed-in user sees the leaders, their own rank and score (three decimals
 * at most) and how many took it; without participants the page says that no result will be declared.
 */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Robolectric's application for this test, used both for preferences and for the screen's
     * intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startLibrary() {
        // Each test starts on a fresh library with the Facebook init provider created before any
        // screen opens.
        QuizScreens.start();
    }

    @Test
    public void aSignedInUserSeesTheLeadersAndTheirOwnRank() {
        signIn();
        // The seeded weekly test was taken by Ravi (3 of 3) and the user (2 of 3).
        RankActivity activity = open("509");
        TextView rank = activity.findViewById(R.id.rankTxt);
        // Polls until the rank text is filled, the sign that the rank answer has been applied.
        Pump.until("the ranks", () -> rank.getText().length() > 0);

        assertEquals("2", rank.getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.scoreTxt)).getText().toString());
        // The attempt count is shown as upper-case text; two takers give ATTEMPTED BY 2 STUDENTS.
        assertEquals("ATTEMPTED BY 2 STUDENTS", ((TextView) activity.findViewById(R.id.attemptedTxt)).getText().toString());
        RecyclerView leaders = activity.findViewById(R.id.rankRecyclerView);
        // One leader row per taker: two.
        assertEquals(2, leaders.getAdapter().getItemCount());
        assertEquals("509", standin.lastRequest("api/getRankDetails").param("resId"));
    }

    @Test
    public void aTestWithoutParticipantsDeclaresNoResult() {
        WonderPrefs.getInstance(context).setAccessToken("nil");
        RankActivity activity = open("507");
        TextView none = activity.findViewById(R.id.noRankAvailableTxt);
        Pump.until("the answer", () -> none.getVisibility() == View.VISIBLE);

        assertEquals("No participants for this test\nResults won't be declared", none.getText().toString());
        assertEquals("507", standin.lastRequest("api/getTestSeries").param("resId"));
        // With no result, the user's own rank block is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.userRankLayout).getVisibility());
    }

    @Test
    public void aTestWithoutARankListYetSaysSo() {
        WonderPrefs.getInstance(context).setAccessToken("nil");
        // A status-ok answer that carries no rank list at all; the screen must show the same
        // no-participants text as for an empty test.
        standin.answer("api/getTestSeries", "{\"status\":\"ok\",\"resId\":\"507\"}");
        RankActivity activity = open("507");
        TextView none = activity.findViewById(R.id.noRankAvailableTxt);
        Pump.until("the answer", () -> none.getVisibility() == View.VISIBLE);
        assertEquals("No participants for this test\nResults won't be declared", none.getText().toString());
    }

    private void signIn() {
        WonderPrefs prefs = WonderPrefs.getInstance(context);
        // Token and user id together make the user count as signed in for these requests.
        prefs.setAccessToken("tok_0123456789abcdef");
        prefs.setUserId("1");
    }

    /** As the book's chapter list opens the rank of a test resource. */
    private RankActivity open(String resId) {
        // Same extras the chapter list sends: book 101, a test-series book, the resource id and
        // the new header.
        Intent intent = new Intent(context, RankActivity.class)
                .putExtra("bookId", "101")
                .putExtra("testSeriesBook", true)
                .putExtra("resId", resId)
                .putExtra("SHOW_NEW_HEADER", true);
        return Robolectric.buildActivity(RankActivity.class, intent).setup().get();
    }
}
