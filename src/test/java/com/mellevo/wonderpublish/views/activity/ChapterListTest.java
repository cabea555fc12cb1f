/*
 * Drives NewChaptersListActivity under Robolectric against a StandinServer rule that answers the
 * app's requests and records each one. The activity is opened in one of two ways. As the library
 * opens it, it gets a parsed fixture book and WonderPublishApplication.isActive is false. As the
 * shop opens it, it gets book id, name, value and price extras and isActive is true. Before each
 * test, setup stores an access token and user id in WonderPrefs, so every activity starts signed
 * in. Tests wait with Pump.until and then force a fixed layout, so the RecyclerView has child rows
 * to read and click. isActive is static and shared between tests, so each way of opening sets it
 * itself.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * An owned book's chapter list, opened as the library opens it (the book record in "library
 * book"), and the expiry rule that closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {

    /**
     * Tests count the calls to a path with requests() and read the latest call with lastRequest();
     * answer() sets the reply for a path.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Parsed again before every test, so the ISBN that expiredBookIsClosed rewrites does not carry
     * into other tests.
     */
    private WonderBook book;

    @Before
    public void signedInWithTheLibrary() throws Exception {
        // The token and user id are stored before any activity is built, so the activity reads
        // them as soon as it is created.
        WonderPrefs prefs = WonderPrefs.getInstance(LibraryTestSupport.start());
        prefs.setAccessToken("tok_0123456789abcdef");
        prefs.setUserId("1");
        // try-with-resources closes the fixture stream; get(0) takes the first book of the parsed
        // list.
        try (InputStream in = getClass().getResourceAsStream("/standin/library.json")) {
            book = WSResponseParser.parseBookList(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))).get(0);
        }
    }

    /**
     * Every test that opens the book from the library goes through here, except the
     * updated-chapter test, which adds an extra of its own.
     */
    private NewChaptersListActivity open() {
        // As the library opens a book: out of the shop, with the book's record.
        WonderPublishApplication.isActive = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewChaptersListActivity.class);
        intent.putExtra("library book", book);
        // setup() runs create, start, resume and visible before get() returns, so any check made
        // while the screen opens, such as the expiry check, has already run.
        return Robolectric.buildActivity(NewChaptersListActivity.class, intent).setup().get();
    }

    @Test
    public void ownedBookListsItsChaptersAndItsExpiryDate() {
        NewChaptersListActivity activity = open();
        RecyclerView chapters = activity.findViewById(R.id.expandableChapterRecycler);
        // Waits until the adapter exists and holds both chapters of the fixture book; the adapter
        // is set after the screen opens, not during setup.
        Pump.until("chapters listed", () -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() == 2);
        // A RecyclerView makes its child rows only when it is laid out, so without this
        // getChildAt(0) would return null.
        layout(chapters);
        assertEquals("Motion in a Straight Line", ((TextView) chapters.getChildAt(0).findViewById(R.id.chapterTitle)).getText().toString());
        TextView expiry = activity.findViewById(R.id.bookExpiryDate);
        assertEquals(View.VISIBLE, expiry.getVisibility());
        assertEquals("Book Will Expire On 2099-12-31", expiry.getText().toString());
    }

    /**
     * The updatedChapter extra is a JSON array naming chapter 99 of book 101, a chapter the
     * fixture book does not contain.
     */
    @Test
    public void anUpdatedChapterMissingFromTheListIsFetchedAgainOnlyOnce() {
        // A notification named a chapter that the book no longer has.
        WonderPublishApplication.isActive = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewChaptersListActivity.class)
                .putExtra("library book", book).putExtra("updatedChapter", "[{\"bookId\":\"101\",\"chapterId\":\"99\"}]");
        NewChaptersListActivity activity = Robolectric.buildActivity(NewChaptersListActivity.class, intent).setup().get();
        RecyclerView chapters = activity.findViewById(R.id.expandableChapterRecycler);
        String list = "metainfo/getAllChaptersMetaInfo";
        // At least two requests to the chapter list path means the first load plus one reload that
        // the missing chapter triggered.
        Pump.until("the list and its reload", () -> chapters.getAdapter() != null && standin.requests(list).size() >= 2);
        // Gives any further reload two seconds to happen before the requests are counted.
        long settled = System.currentTimeMillis() + 2000;
        Pump.until("two seconds more", () -> System.currentTimeMillis() > settled);
        // Counts again after another two seconds. A reload that fires after every rebuild would
        // raise this count, and the equality check below would then fail.
        int fetched = standin.requests(list).size();
        long later = System.currentTimeMillis() + 2000;
        Pump.until("two seconds more", () -> System.currentTimeMillis() > later);
        // After the reload the list still shows the book's two chapters.
        assertEquals(2, chapters.getAdapter().getItemCount());
        // no further reload after each rebuild of the list
        assertEquals(fetched, standin.requests(list).size());
    }

    @Test
    public void expiredBookIsClosed() throws Exception {
        // The ISBN field holds a JSON object. Only its expiryDate is replaced, with a past date
        // and time, and its other keys are kept.
        book.setISBN(new JSONObject(book.getISBN()).put("expiryDate", "2020-01-31 23:59:59").toString());
        NewChaptersListActivity activity = open();
        // The activity finishes during setup itself; nothing has to be pumped first.
        assertTrue(activity.isFinishing());
        assertEquals("This book has expired. Please contact customer support.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inTheShopOnlyPreviewChaptersOpen() {
        // The store's copy of the book: the first chapter is a free preview.
        NewChaptersListActivity activity = openInTheShop();
        RecyclerView chapters = activity.findViewById(R.id.expandableChapterRecycler);
        // The shop copy is loaded by its book id, so the chapters arrive asynchronously, just as
        // they do for the library copy.
        Pump.until("chapters listed", () -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() == 2);
        layout(chapters);
        // The locked chapter does not open ...
        chapters.getChildAt(1).findViewById(R.id.groupLayout).performClick();
        // ... the preview does, and its items lead into the book in shop view.
        chapters.getChildAt(0).findViewById(R.id.groupLayout).performClick();
        // The items list sits inside the first chapter's row; it is looked up before the wait, and
        // that same view is polled.
        RecyclerView items = chapters.getChildAt(0).findViewById(R.id.chapterItemsRecycler);
        // The layout is repeated on every poll, because opening a chapter adds item rows that
        // exist only after another layout pass.
        Pump.until("preview opened", () -> {
            layout(chapters);
            return items.getVisibility() == View.VISIBLE && items.getChildCount() > 0;
        });
        // The click on the second, locked chapter left its items hidden.
        assertEquals(View.GONE, chapters.getChildAt(1).findViewById(R.id.chapterItemsRecycler).getVisibility());
        // AddResourceTest.tap taps the first item row; the screen it starts is taken next.
        AddResourceTest.tap(items, items.getChildAt(0));
        // getNextStartedActivity removes and returns the next intent the activity started.
        Intent content = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookContentActivity.class.getName(), content.getComponent().getClassName());
        assertTrue(content.getBooleanExtra("shop view", false));
        // Chapter "11" is the id of the preview chapter that was tapped.
        assertEquals("11", content.getStringExtra("chapterId"));
    }

    /**
     * Opening, closing and opening the same chapter again must show the same number of items;
     * items added again on the second opening would raise the count.
     */
    @Test
    public void aChapterOpenedAgainStillListsItsItems() {
        NewChaptersListActivity activity = openInTheShop();
        RecyclerView chapters = activity.findViewById(R.id.expandableChapterRecycler);
        Pump.until("chapters listed", () -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() == 2);
        layout(chapters);
        View chapter = chapters.getChildAt(0).findViewById(R.id.groupLayout);
        RecyclerView items = chapters.getChildAt(0).findViewById(R.id.chapterItemsRecycler);
        chapter.performClick();
        Pump.until("chapter opened", () -> {
            layout(chapters);
            return items.getVisibility() == View.VISIBLE && items.getChildCount() > 0;
        });
        // The item count after the first opening, used as the baseline.
        int shown = items.getAdapter().getItemCount();
        chapter.performClick();
        Pump.until("chapter closed", () -> {
            layout(chapters);
            return items.getVisibility() == View.GONE;
        });
        chapter.performClick();
        Pump.until("chapter opened again", () -> {
            layout(chapters);
            return items.getVisibility() == View.VISIBLE;
        });
        assertEquals(shown, items.getAdapter().getItemCount());
    }

    /** As the book details screen opens a paid book from the store. */
    private static NewChaptersListActivity openInTheShop() {
        // true marks the shop; the library opener sets false.
        WonderPublishApplication.isActive = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewChaptersListActivity.class);
        intent.putExtra("shop view", true);
        intent.putExtra("book id", "101");
        intent.putExtra("bookName", "Physics Class 11");
        // The value "paid" decides that the buy button shows "buy now". The price "299" is later
        // sent as the purchase amount.
        intent.putExtra("bookValue", "paid");
        intent.putExtra("bookPrice", "299");
        return Robolectric.buildActivity(NewChaptersListActivity.class, intent).setup().get();
    }

    @Test
    public void aPaidBookIsBoughtOnlyWithAPaymentTheServerConfirms() {
        // The book is not yet bought; the checkout first ends unpaid, then is paid.
        // the seeded Ravi (a session of his on another device), whose library is empty
        WonderPrefs.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("tok_5a5a5a5a5a5a5a5a");
        NewChaptersListActivity activity = openInTheShop();
        assertEquals(activity.getString(R.string.buy_now), ((TextView) activity.findViewById(R.id.buyaddbooktext)).getText().toString());
        View buy = activity.findViewById(R.id.buyNowFrameBtn);
        buy.performClick();
        // The wait for isEnabled expects the buy button to be disabled while the checkout runs and
        // enabled again once the unpaid result comes back.
        Pump.until("the unpaid checkout", buy::isEnabled);
        assertEquals("101", standin.lastRequest("api/bookPurchased").param("bookId"));
        assertTrue(OldHomeTestSupport.shows(activity.getWindow().getDecorView(), "Payment could not be completed"));
        // An unpaid checkout sends no purchase confirmation to the server.
        assertTrue(standin.requests("api/appPurchase").isEmpty());

        // The server's answer to the confirmation is set before the payment callback fires, so the
        // request that follows gets an OK reply.
        standin.answer("api/appPurchase", "{\"status\":\"OK\"}");   // the payment service confirms (tests only)
        // Calls the activity's payment callback directly with a payment id, the way a completed
        // payment would.
        activity.onPaymentSuccess("pay_7");
        Pump.until("the success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The confirmation request carries the book id, the payment id from the callback, the
        // price from the extras, and the type "book".
        StandinServer.Recorded check = standin.lastRequest("api/appPurchase");
        assertEquals("101", check.param("bookId"));
        assertEquals("pay_7", check.param("razorpay_payment_id"));
        assertEquals("299", check.param("amount"));
        assertEquals("book", check.param("type"));
    }

    /**
     * Lays a view out at exactly 1080 by 4000 pixels, tall enough for both chapter rows plus an
     * opened list of items.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }
}
