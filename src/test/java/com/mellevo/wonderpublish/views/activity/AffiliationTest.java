package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.util.ServerTimeHelper;
import com.mellevo.wonderpublish.StoreTestSupport;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * N4 affiliate attribution. The install referrer cannot answer under Robolectric and an affiliation link
 * needs the server time, the one the launcher syncs at start from the time probe's Date header; what they
 * store (the campaign's utm_content, and server time plus seven days) goes with a purchase from the book page
 * only until that time has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class AffiliationTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        StoreTestSupport.signedIn();
        WonderPublishApplication.setSelectedTab(0);
    }

    /** The affiliation code the book page puts in the purchase's notes. */
    private String codeForPurchase(int daysFromNow) throws ReflectiveOperationException {
        WonderPrefs.getInstance(context).setAffiliationContent("partner-77");
        WonderPrefs.getInstance(context).setAffiliationTime(String.valueOf(ServerTimeHelper.getInstance().getServerTime().plusDays(daysFromNow)));
        WSBookDetailsActivity details = Robolectric.buildActivity(WSBookDetailsActivity.class,
                new Intent(context, WSBookDetailsActivity.class).putExtra("BOOK_ID", "103")).setup().get();
        Field code = WSBookDetailsActivity.class.getDeclaredField("affiliationContent");
        code.setAccessible(true);
        return (String) code.get(details);
    }

    @Test
    public void anAffiliationCountsForSevenDaysOfServerTime() throws ReflectiveOperationException {
        Robolectric.buildActivity(NewSplashScreen.class).setup();
        Pump.until("the server time", () -> ServerTimeHelper.getInstance().isTimeSynced());
        assertTrue(standin.requests().stream().anyMatch(r -> r.host.equals("www.google.com")));
        assertEquals("partner-77", codeForPurchase(7));
        assertEquals("", codeForPurchase(-1));
    }
}
