package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The trophy room: the trees grown for study time, counted up into gardens and forests, and the
 * daily study minutes as a bar chart.
 */
@RunWith(RobolectricTestRunner.class)
public class TrophyRoomActivityTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private Context app;

    @Before
    public void signIn() {
        app = SignedIn.start();
    }

    private TrophyRoomActivity open() {
        return Robolectric.buildActivity(TrophyRoomActivity.class, new Intent(app, TrophyRoomActivity.class)).setup().get();
    }

    private static String text(TrophyRoomActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    @Test
    public void theTreesCountedIntoForestsAndGardensAndTheStudyMinutesAreShown() {
        // The seeded user grew 47 trees: every twenty make a forest, and five of those left a garden.
        TrophyRoomActivity room = open();

        Pump.until("the forest count", () -> text(room, R.id.noForesttxt).equals("2 Forests"));
        assertEquals("1 Garden", text(room, R.id.nogardaenstxt));
        assertEquals("2 Trees", text(room, R.id.noTressTxt));
        BarChart chart = room.findViewById(R.id.barchart);
        assertTrue(chart.getBarData().getEntryCount() > 0);
    }

    @Test
    public void twentyTreesMakeAForestEvenWithoutADailyLog() {
        standin.answer("usermanagement/getUserTimeLog", "{\"noOfTrees\":20}");
        TrophyRoomActivity room = open();

        Pump.until("the forest count", () -> text(room, R.id.noForesttxt).equals("1 Forest"));
        assertEquals("0 Gardens", text(room, R.id.nogardaenstxt));
        assertEquals("0 Trees", text(room, R.id.noTressTxt));
    }

    @Test
    public void theChartShowsTheLastSevenDaysWithTheMinutesStudiedOnThem() {
        // the seeded user studied 40 minutes yesterday and 25 the day before (and once weeks ago, outside the chart)
        TrophyRoomActivity room = open();
        BarChart chart = room.findViewById(R.id.barchart);
        Pump.until("the chart", () -> chart.getBarData() != null);

        IBarDataSet bars = chart.getBarData().getDataSetByIndex(0);
        assertEquals(7, bars.getEntryCount());
        assertEquals(40f, minutesOn(bars, -1), 0f);
        assertEquals(25f, minutesOn(bars, -2), 0f);
        assertEquals(0f, minutesOn(bars, 0), 0f);
    }

    /**
     * The minutes of a day counted from today: its bar's x is the day of the month plus the length of this month,
     * less the length of last month for a day of last month.
     */
    private static float minutesOn(IBarDataSet bars, int inDays) {
        Calendar day = Calendar.getInstance();
        int x = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        int month = day.get(Calendar.MONTH);
        day.add(Calendar.DATE, inDays);
        x += day.get(Calendar.DAY_OF_MONTH);
        if (day.get(Calendar.MONTH) != month) {
            x -= day.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        for (int i = 0; i < bars.getEntryCount(); i++) {
            if (bars.getEntryForIndex(i).getX() == x) {
                return bars.getEntryForIndex(i).getY();
            }
        }
        throw new AssertionError("no bar for the day " + inDays + " from today");
    }

    @Test
    public void theBarBeforeThisMonthsFirstDayIsLabelledLastMonthsLastDay() {
        BarChart chart = open().findViewById(R.id.barchart);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        float x = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(String.valueOf(lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH)),
                chart.getXAxis().getValueFormatter().getFormattedValue(x, chart.getXAxis()));
    }

    @Test
    public void withoutAConnectionTheRoomSaysSoAndShowsNoTrees() {
        standin.offline(true);
        TrophyRoomActivity room = open();

        Pump.until("the connection message",
                () -> "Problem while connecting! please check your Internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0 Trees", text(room, R.id.noTressTxt));
    }
}
