package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.util.ServerTimeHelper;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.joda.time.LocalDateTime;
import org.joda.time.Seconds;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Affiliate attribution. An affiliation link (utm_campaign=affiliation) opened through the launcher, at the
 * app's start or while it runs, keeps the campaign's utm_content with an expiry of seven days of server time, the
 * one the launcher syncs from the time probe's Date header; that code goes with a purchase from the book page
 * only until that time has passed. The install referrer cannot answer under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class AffiliationTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        SignedIn.start();
        WonderPublishApplication.setSelectedTab(0);
    }

    /** The affiliation code the book page puts in the purchase's notes. */
    private String codeForPurchase() throws ReflectiveOperationException {
        WSBookDetailsActivity details = Robolectric.buildActivity(WSBookDetailsActivity.class,
                new Intent(context, WSBookDetailsActivity.class).putExtra("BOOK_ID", "103")).setup().get();
        Field code = WSBookDetailsActivity.class.getDeclaredField("affiliationContent");
        code.setAccessible(true);
        return (String) code.get(details);
    }

    @Test
    public void anAffiliationLinkCountsForSevenDaysOfServerTime() throws Exception {
        WonderPrefs prefs = WonderPrefs.getInstance(context);
        // at the app's start (no server time yet), then while it runs (the time synced)
        for (String partner : new String[]{"partner-77", "partner-88"}) {
            DeepLinkTest.open(context, "https://api.example.com/wonderpublish/book?bookId=103&utm_source=partners"
                    + "&utm_medium=link&utm_campaign=affiliation&utm_content=" + partner);
            Pump.until("the affiliation of " + partner, () -> partner.equals(prefs.getAffiliationContent()));
            assertTrue(ServerTimeHelper.getInstance().isTimeSynced());
            LocalDateTime expiry = ServerTimeHelper.getInstance().getServerTime().plusDays(7);
            assertTrue(Math.abs(Seconds.secondsBetween(expiry, LocalDateTime.parse(prefs.getAffiliationTime())).getSeconds()) < 30);
        }
        assertTrue(standin.requests().stream().anyMatch(r -> r.host.equals("www.google.com")));
        assertEquals("partner-88", codeForPurchase());

        prefs.setAffiliationTime(String.valueOf(ServerTimeHelper.getInstance().getServerTime().minusDays(1)));
        assertEquals("", codeForPurchase());
    }
}
