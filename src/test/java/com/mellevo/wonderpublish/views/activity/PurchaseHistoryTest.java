/*
 * Drives the purchase history screen end to end under Robolectric. Each test opens the activity,
 * checks that it asked the content service for the purchase history, runs that service itself with
 * the screen's own intent, and waits for the loader to hide. It then reads either the list's rows
 * or the empty-state text. The StandinServer rule answers the orders request, and a test that
 * wants a different answer must set it before calling open(). Rows are only read after openLaidOut
 * has measured and laid out the window, because a RecyclerView attaches no child rows before a
 * layout pass.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.StoreTestSupport;
import com.mellevo.wonderpublish.services.WonderContentPullService;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Purchase history (PurchaseHistoryActivity, as the drawer opens it): the content service fetches the
 * orders and the screen lists them under the day they were bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryTest {

    /**
     * JUnit builds a fresh test object for each test method, so every test gets its own server and
     * any answer() it sets ends with that test.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    private PurchaseHistoryActivity history;

    @Before
    public void signedIn() {
        StoreTestSupport.signedIn();
    }

    /** Opens the screen and runs the content service it starts, as the system would. */
    private void open() {
        // setup() takes the activity through create, start and resume, so any service start it
        // issues is already recorded when the shadow is queried next.
        history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        // Robolectric records started services instead of running them; this pops the first
        // recorded one, and the opcode check fails at once if the screen started something other
        // than the history fetch.
        Intent service = shadowOf(history).getNextStartedService();
        assertEquals("getPurchaseHistory", service.getStringExtra("opcode"));
        // Hands the screen's exact intent to a freshly created service with flags 0 and start id
        // 1, as the system would on startService.
        Robolectric.buildIntentService(WonderContentPullService.class, service).create().startCommand(0, 1);
        // Polls until the loader view is no longer visible, which happens after the orders are
        // shown or the request has failed.
        MediaTestSupport.until("the orders", () -> history.findViewById(R.id.historyLoader).getVisibility() != View.VISIBLE);
    }

    /**
     * Whatever the id finds is cast to TextView, so a wrong id fails with a null or cast error
     * rather than a text mismatch.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theOrdersAreListedByTheDayOfPurchase() {
        RecyclerView list = openLaidOut();

        // Four rows from the default answer: a date header, its order, a second date header and
        // its order; both headers use the testGenChapterHeader id.
        assertEquals(4, list.getChildCount());
        assertEquals("2025-05-20", text(list.getChildAt(0), R.id.testGenChapterHeader));
        assertEquals("Physics Class 11", text(list.getChildAt(1), R.id.bookTitleTxt));
        // Paid amount and discount are separate fields, each written as the rupee sign, a space
        // and the number.
        assertEquals("₹ 249", text(list.getChildAt(1), R.id.paidAmountTxt));
        assertEquals("₹ 50", text(list.getChildAt(1), R.id.tvDiscountAmt));
        assertEquals("2025-05-18", text(list.getChildAt(2), R.id.testGenChapterHeader));
        // A free order puts text in the paid-amount field instead of a price.
        assertEquals("Free Book", text(list.getChildAt(3), R.id.paidAmountTxt));
    }

    @Test
    public void anOrderWithoutAPaidAmountIsListed() {
        // A single order that carries a price but no paid-amount field; it should still yield a
        // date header plus the order, two rows.
        standin.answer("api/getUserOrdersList", "{\"orders\":[{\"purchaseId\":\"7002\",\"bookId\":\"101\",\"title\":\"Physics Class 11\","
                + "\"paymentId\":\"pay_Q1w2E3r4\",\"price\":\"299\",\"time\":\"2025-05-20 11:15:00\"}]}");
        RecyclerView list = openLaidOut();

        assertEquals(2, list.getChildCount());
        assertEquals("pay_Q1w2E3r4", text(list.getChildAt(1), R.id.paymentIdTxt));
    }

    @Test
    public void aFailedRequestSaysSo() {
        // Status 500 with an empty JSON object as the body.
        standin.answer("api/getUserOrdersList", 500, "{}");
        open();
        // Searches the whole decor view, since the message sits outside the list.
        assertEquals("Could not load your purchases. Please try again.", text(history.getWindow().getDecorView(), R.id.emptyTxt));
    }

    private RecyclerView openLaidOut() {
        open();
        RecyclerView list = history.findViewById(R.id.purchaseHistoryRecycler);
        View root = history.getWindow().getDecorView();
        // Exact 1080 by 1920 specs fix the window size; the layout call that follows is what makes
        // the RecyclerView bind and attach its visible rows for getChildCount and getChildAt.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return list;
    }
}
