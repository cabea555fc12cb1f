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
 * B8 purchase history (PurchaseHistoryActivity, as the drawer opens it): the content service fetches the
 * orders and the screen lists them under the day they were bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private PurchaseHistoryActivity history;

    @Before
    public void signedIn() {
        StoreTestSupport.signedIn();
    }

    /** Opens the screen and runs the content service it starts, as the system would. */
    private void open() {
        history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        Intent service = shadowOf(history).getNextStartedService();
        assertEquals("getPurchaseHistory", service.getStringExtra("opcode"));
        Robolectric.buildIntentService(WonderContentPullService.class, service).create().startCommand(0, 1);
        MediaTestSupport.until("the orders", () -> history.findViewById(R.id.historyLoader).getVisibility() != View.VISIBLE);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theOrdersAreListedByTheDayOfPurchase() {
        standin.answer("api/getUserOrdersList", "{\"orders\":["
                + "{\"purchaseId\":\"9002\",\"bookId\":\"103\",\"title\":\"JEE Main Mock Tests\",\"publisherName\":\"Brightpath Press\","
                + "\"imageUrl\":\"jee-mock.jpg\",\"price\":\"599\",\"paidAmount\":\"549\",\"discountAmount\":\"50\","
                + "\"paymentId\":\"pay_123\",\"boughtChapters\":\"0\",\"time\":\"2024-05-02 10:20:30\"},"
                + "{\"purchaseId\":\"9001\",\"bookId\":\"102\",\"title\":\"Chemistry Class 11\",\"publisherName\":\"Acme Learning\","
                + "\"imageUrl\":\"chemistry11.jpg\",\"price\":\"0\",\"paidAmount\":\"0\",\"discountAmount\":\"0\","
                + "\"paymentId\":\"freebook_102\",\"boughtChapters\":\"null\",\"time\":\"2024-05-01 09:00:00\"}]}");
        open();
        RecyclerView list = history.findViewById(R.id.purchaseHistoryRecycler);
        View root = history.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        assertEquals(4, list.getChildCount());
        assertEquals("2024-05-02", text(list.getChildAt(0), R.id.testGenChapterHeader));
        assertEquals("JEE Main Mock Tests", text(list.getChildAt(1), R.id.bookTitleTxt));
        assertEquals("₹ 549", text(list.getChildAt(1), R.id.paidAmountTxt));
        assertEquals("₹ 50", text(list.getChildAt(1), R.id.tvDiscountAmt));
        assertEquals("2024-05-01", text(list.getChildAt(2), R.id.testGenChapterHeader));
        assertEquals("Free Book", text(list.getChildAt(3), R.id.paidAmountTxt));
    }

    @Test
    public void noOrdersAndAFailedRequestEachSaySo() {
        standin.answer("api/getUserOrdersList", "{\"orders\":[]}");
        open();
        assertEquals("You have not bought any eBooks yet.", text(history.getWindow().getDecorView(), R.id.emptyTxt));

        standin.answer("api/getUserOrdersList", 500, "{}");
        open();
        assertEquals("Could not load your purchases. Please try again.", text(history.getWindow().getDecorView(), R.id.emptyTxt));
    }
}
