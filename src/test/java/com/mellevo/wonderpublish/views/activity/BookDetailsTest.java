/*
 * Drives WSBookDetailsActivity under Robolectric against the endpoints of the StandinServer rule.
 * The screen is opened through an intent whose extra key is either "BOOK_ID" or "bookId", and the
 * test polls with MediaTestSupport.until until the screen's private isBookDataLoaded flag is set.
 * Each test then reads the shown prices and labels, clicks a button, and waits for the resulting
 * request, dialog or finishing state before checking what the server received. The preview test
 * chains three activities, building each one from the intent the previous one started.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.StoreTestSupport;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.LibraryScreens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Book details (WSBookDetailsActivity, opened as the store opens it and as the older shop screens do),
 * a coupon, adding a paid book to the cart, adding a free book to the library and reading a preview chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailsTest {

    /**
     * Rule field, so JUnit starts the server around each test; lastRequest reads what the screens
     * sent to it.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * The activity under test; assigned by open or by the not-found test and read by text and
     * bookDataLoaded, so those helpers need it set first.
     */
    private WSBookDetailsActivity details;

    /**
     * Runs before every test and selects tab 0, so a test that later finds tab 1 proves the screen
     * changed it.
     */
    @Before
    public void signedIn() {
        StoreTestSupport.signedIn();
        WonderPublishApplication.setSelectedTab(0);
    }

    /**
     * Builds the activity through setup (create, start, resume) with the book id under the given
     * extra key, so a test can use either key the screens are opened with, then blocks until the
     * book's record has loaded.
     */
    private void open(String extra, String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WSBookDetailsActivity.class).putExtra(extra, bookId);
        details = Robolectric.buildActivity(WSBookDetailsActivity.class, intent).setup().get();
        // the buttons act once the second load (the book's own record) is in
        MediaTestSupport.until("the book's details", this::bookDataLoaded);
    }

    /**
     * Reads the activity's private isBookDataLoaded field by reflection; a missing field or denied
     * access becomes an AssertionError, so the test fails instead of waiting.
     */
    private boolean bookDataLoaded() {
        try {
            Field loaded = WSBookDetailsActivity.class.getDeclaredField("isBookDataLoaded");
            loaded.setAccessible(true);
            return (boolean) loaded.get(details);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Text of a TextView on the details screen; an id naming another view type throws
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaidBookShowsItsPricesAndGoesToTheCart() {
        // Book 103 shows its selling price ₹599.0 in the view named for the free badge and its
        // list price ₹799.0 in the paid badge view.
        open("BOOK_ID", "103");
        assertEquals("JEE Main Mock Tests", text(R.id.textView_book_title));
        assertEquals("₹599.0", text(R.id.textView_badge_free));
        TextView listPrice = details.findViewById(R.id.textView_badge_paid);
        assertEquals("₹799.0", listPrice.getText().toString());
        // STRIKE_THRU_TEXT_FLAG is one bit among the paint flags, so the masked value is non-zero
        // only when strike-through is on.
        assertTrue((listPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(details.getString(R.string.add_to_cart), text(R.id.textView_buy_add_to_lib));

        details.findViewById(R.id.textView_buy_add_to_lib).performClick();
        // Adding to the cart finishes this screen, and waiting for that makes sure the request and
        // the next activity are recorded before they are checked.
        MediaTestSupport.until("the cart", details::isFinishing);
        assertEquals("103", standin.lastRequest("wsshop/addBookToCart").param("bookId"));
        // Tab 1 here, against the tab 0 set in signedIn, shows that the screen selected the cart
        // tab.
        assertEquals(1, WonderPublishApplication.getSelectedTab());
        assertEquals(ActShoppingCart.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFreeBookOpenedAsTheOldShopDoesIsAddedToTheLibrary() {
        // the seeded Ravi (a session of his on another device), whose library is empty
        WonderPrefs.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("tok_5a5a5a5a5a5a5a5a");
        // Uses the lower-case bookId key; free book 102 shows FREE and the add-to-library label
        // instead of the cart label.
        open("bookId", "102");
        assertEquals("FREE", text(R.id.textView_badge_free));
        assertEquals(details.getString(R.string.add_to_library), text(R.id.textView_buy_add_to_lib));

        details.findViewById(R.id.textView_buy_add_to_lib).performClick();
        // The only sign that the add has finished is a dialog, so the wait is on ShadowDialog's
        // latest dialog.
        MediaTestSupport.until("the success dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("102", standin.lastRequest("api/addFreeBookToLibrary").param("bookId"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Chemistry Class 11", ((TextView) dialog.findViewById(R.id.ordername)).getText().toString());
        assertEquals("Free", ((TextView) dialog.findViewById(R.id.orderamt)).getText().toString());
    }

    @Test
    public void aPreviewChapterOfABookNotOwnedOpensWithItsResources() {
        // The seeded Ravi owns neither book; each one's preview chapter, read from its preview chapter list
        WonderPrefs.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("tok_5a5a5a5a5a5a5a5a");
        // Each pair is a book id and a title that the content screen of that book's preview
        // chapter must show.
        for (String[] preview : new String[][]{{"101", "Speed and Velocity"}, {"102", "Mole Concept - Notes"}}) {
            open("BOOK_ID", preview[0]);
            details.findViewById(R.id.textView_open_book).performClick();
            // The chapter list is built from the intent that the details screen started for a
            // result, since the test builds each next activity itself.
            NewChaptersListActivity list = Robolectric.buildActivity(NewChaptersListActivity.class,
                    shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
            RecyclerView chapters = list.findViewById(R.id.expandableChapterRecycler);
            // The adapter is set and filled asynchronously, so the wait passes through both a null
            // adapter and an empty one.
            MediaTestSupport.until("the chapters", () -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() > 0);
            // Rows exist only after a layout pass, so the list is laid out before the first
            // chapter row is read.
            layout(chapters);
            // Clicking the group header expands it; its items recycler fills later, so each poll
            // lays out again to let new rows appear.
            chapters.getChildAt(0).findViewById(R.id.groupLayout).performClick();
            RecyclerView items = chapters.getChildAt(0).findViewById(R.id.chapterItemsRecycler);
            MediaTestSupport.until("the preview's items", () -> {
                layout(chapters);
                return items.getChildCount() > 0;
            });
            AddResourceTest.tap(items, items.getChildAt(0));   // "Read"
            BookContentActivity content = Robolectric.buildActivity(BookContentActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            // The content screen shows its resources after loading, so each poll lays out the
            // whole window before LibraryScreens.shows looks for the title.
            MediaTestSupport.until("the chapter's resources", () -> {
                layout(content.getWindow().getDecorView());
                return LibraryScreens.shows(content, preview[1]);
            });
        }
    }

    /**
     * Forces a measure and layout at exactly 1080 by 4000 pixels so that recycler views create
     * child rows the test can read and click.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    @Test
    public void aCouponLowersThePriceOnlyWhenTheServerKnowsIt() {
        // A rejected SAVE90 must leave ₹599.0; the wait sees the check request first and then the
        // hidden loader, so the price is read only after the answer was handled.
        open("BOOK_ID", "103");
        EditText code = details.findViewById(R.id.editText_coupon_code);
        code.setText("SAVE90");
        details.findViewById(R.id.textView_apply_coupon).performClick();
        MediaTestSupport.until("the refusal", () -> standin.lastRequest("admin/checkManualCoupon") != null);
        MediaTestSupport.until("the refusal shown", () -> details.findViewById(R.id.libraryLoader).getVisibility() != View.VISIBLE);
        assertEquals("₹599.0", text(R.id.textView_badge_free));

        // An accepted SAVE50 lowers ₹599.0 by ₹50.0 to ₹549.0, and the awaited price change is the
        // sign that the answer arrived.
        code.setText("SAVE50");
        details.findViewById(R.id.textView_apply_coupon).performClick();
        MediaTestSupport.until("the coupon", () -> text(R.id.textView_badge_free).equals("₹549.0"));
        assertEquals("SAVE50", standin.lastRequest("admin/checkManualCoupon").param("coupon"));
        assertEquals("Discount amount ₹50.0", text(R.id.textView_discounted_amount));
    }

    @Test
    public void aBooksDiscountsAreOfferedWhetherGivenAsAPercentageOrAnAmount() {
        // Book 104's discounts arrive in a separate request after the book loads, so the count
        // label is polled until it reads two.
        open("BOOK_ID", "104");
        MediaTestSupport.until("the discounts", () -> text(R.id.textView_coupon_count).equals("2  Coupons avaliable!"));
        assertEquals("104", standin.lastRequest("admin/getBookDiscount").param("bookId"));
    }

    @Test
    public void anUnknownBookShowsTheNotFoundPage() {
        // Skips open because book 999 never sets the loaded flag; the not-found layout becoming
        // visible marks the end of loading, and the title stays empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WSBookDetailsActivity.class).putExtra("BOOK_ID", "999");
        details = Robolectric.buildActivity(WSBookDetailsActivity.class, intent).setup().get();
        MediaTestSupport.until("the answer", () -> details.findViewById(R.id.noDatalayout).getVisibility() == View.VISIBLE);
        assertEquals("", text(R.id.textView_book_title));
    }
}
