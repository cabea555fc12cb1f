/*
 * Drives ActShoppingCart under Robolectric against the StandinServer rule. openCart builds the
 * screen and waits until the listed books and total are shown or until the message panel appears.
 * Tests then read totals, click a row's discount or delete button, or check out with the next
 * button and inspect the parameters that the server recorded. Tests configured with the
 * OpenedCheckout shadow only record the options the cart passes to Razorpay's Checkout. A payment
 * counts as made only when a test calls onPaymentSuccess directly after setting the answer for the
 * purchase check.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.StoreTestSupport;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.razorpay.Checkout;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * The cart (ShoppingCartIcon → ActShoppingCart with FragShoppingCart): its books and total, a book's
 * discount, removal, and checkout through Razorpay, which the stand-in ends unpaid; only this test reports a
 * payment as made, to follow the server check after it.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Rule field, created anew with each test instance; answer and clearAnswer change what an
     * endpoint returns, and requests and lastRequest read what was sent.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Set by openCart; text and bookRow read it, so they need openCart first.
     */
    private ActShoppingCart cart;

    @Before
    public void signedIn() {
        StoreTestSupport.signedIn();
    }

    private void openCart() {
        // The wait ends in either state: a loaded cart needs both a row and a non-empty price,
        // while a failed or empty cart shows llMessage.
        cart = Robolectric.buildActivity(ActShoppingCart.class).setup().get();
        // the books listed with their total (summed after the list is shown; the title may show a count before
        // them), or the message instead
        MediaTestSupport.until("the cart", () -> ((RecyclerView) cart.findViewById(R.id.rvList)).getAdapter().getItemCount() > 0
                && !text(R.id.btnPrice).isEmpty()
                || cart.findViewById(R.id.llMessage).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    /** Razorpay's checkout, keeping the options the cart opens it with. */
    @Implements(Checkout.class)
    public static class OpenedCheckout {
        /**
         * Static so that the test can read what a shadow instance, created by Robolectric rather
         * than by the test, stored.
         */
        static JSONObject options;

        @Implementation
        protected void open(Activity activity, JSONObject options) {
            OpenedCheckout.options = options;
        }
    }

    /** The options of the checkout that the cart's "next" opens. */
    private JSONObject checkoutOptions() {
        // Cleared first so that the wait below ends only on options from this checkout.
        OpenedCheckout.options = null;
        openCart();
        cart.findViewById(R.id.btnNext).performClick();
        MediaTestSupport.until("the checkout", () -> OpenedCheckout.options != null);
        return OpenedCheckout.options;
    }

    /**
     * Lays out the window at exactly 1080 by 1920 pixels so the recycler has child rows, then
     * returns the first one, which is null if the list is empty.
     */
    private View bookRow() {
        View root = cart.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return ((RecyclerView) cart.findViewById(R.id.rvList)).getChildAt(0);
    }

    @Test
    public void theCartChecksOutAndThePaymentIsCheckedWithTheServer() {
        openCart();
        // One book at ₹249 gives the title count 1 and a total formatted with two decimals.
        assertEquals("Cart (1)", text(R.id.tvTitle));
        assertEquals("Mathematics Class 12 Practice MCQs", ((TextView) bookRow().findViewById(R.id.tvBookTitle)).getText().toString());
        assertEquals("₹ 249.00", text(R.id.btnPrice));
        // The cart screen selects tab 1; after the checked purchase the tab is back to 0.
        assertEquals(1, WonderPublishApplication.getSelectedTab());

        cart.findViewById(R.id.btnNext).performClick();
        // The checkout's end shows a toast, and no purchase check has been sent because no payment
        // was reported.
        MediaTestSupport.until("the checkout's end", () -> ShadowToast.getTextOfLatestToast() != null);
        // The cart-id request sends the total as the plain double 249.0, while the purchase check
        // below sends 249.00.
        assertEquals("249.0", standin.lastRequest("wsshop/addCartBooksToBuy").param("totalPayableAmount"));
        assertTrue(standin.requests("api/appPurchase").isEmpty());

        // the payment service confirms this payment (no payment is confirmed unless a test says so)
        standin.answer("api/appPurchase", "{\"status\":\"OK\"}");
        // Calls the payment callback directly with a payment id; the check it triggers carries the
        // cart id, that payment id and the amount.
        cart.onPaymentSuccess("pay_123");
        MediaTestSupport.until("the server check", () -> "Purchase successful.".equals(ShadowToast.getTextOfLatestToast()));
        StandinServer.Recorded check = standin.lastRequest("api/appPurchase");
        assertEquals("555", check.param("shoppingCartId"));
        assertEquals("pay_123", check.param("razorpay_payment_id"));
        assertEquals("249.00", check.param("amount"));
        // A confirmed purchase selects tab 0 and leaves a dialog showing.
        assertEquals(0, WonderPublishApplication.getSelectedTab());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(shadows = OpenedCheckout.class)
    public void theCheckoutGetsTheAmountInPaiseWithADecimalPointOnAGermanDevice() throws Exception {
        // The default locale is global, so it is restored in finally to keep other tests from
        // running with German formatting.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // ₹249 is 24900 paise; a German locale formats decimals with a comma, so "24900.00"
            // shows the amount is written with a point whatever the locale.
            assertEquals("24900.00", checkoutOptions().getString("amount"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    @Config(shadows = OpenedCheckout.class)
    public void aGooglemailAddressIsPrefilledWhole() throws Exception {
        // The prefilled email must equal the stored address exactly as set.
        WonderPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserEmail("asha.k@googlemail.com");
        assertEquals("asha.k@googlemail.com", checkoutOptions().getJSONObject("prefill").getString("email"));
    }

    @Test
    public void aBookDiscountLowersTheTotal() {
        // the seeded book's larger discount: 20% (MATHS20) of ₹ 249
        openCart();
        // 20% of ₹249 is ₹49.80, which leaves ₹199.20 as the total and the saved amount.
        bookRow().findViewById(R.id.btnApplyDiscount).performClick();
        MediaTestSupport.until("the discount", () -> text(R.id.btnPrice).equals("₹ 199.20"));
        assertEquals("You saved ₹ 49.80", text(R.id.tvYouSaved));

        cart.findViewById(R.id.btnNext).performClick();
        MediaTestSupport.until("the cart id", () -> standin.lastRequest("wsshop/addCartBooksToBuy") != null);
        // The discounted total reaches the server as 199.2, a double without the trailing zero.
        assertEquals("199.2", standin.lastRequest("wsshop/addCartBooksToBuy").param("totalPayableAmount"));
    }

    @Test
    public void aCheckoutWhoseCartIdFailsHidesTheLoader() {
        // A 500 answer for the cart-id request; after the snackbar reports it, the loader must be
        // gone.
        standin.answer("wsshop/addCartBooksToBuy", 500, "{}");
        openCart();
        cart.findViewById(R.id.btnNext).performClick();
        MediaTestSupport.until("the cart id's failure", () -> standin.lastRequest("wsshop/addCartBooksToBuy") != null
                && MediaTestSupport.snackbarShows(cart, "Problem while getting Cart details."));
        assertEquals(View.GONE, cart.findViewById(R.id.vLoader).getVisibility());
    }

    @Test
    public void removingTheLastBookLeavesAnEmptyCart() {
        openCart();
        // Deleting asks for confirmation, and the positive button confirms it; with the only book
        // removed, the message panel offers the store and tab 0 is selected.
        bookRow().findViewById(R.id.ivDeleteBook).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MediaTestSupport.until("the empty cart", () -> cart.findViewById(R.id.llMessage).getVisibility() == View.VISIBLE);
        assertEquals("104", standin.lastRequest("wsshop/deleteBookFromCart").param("bookId"));
        assertEquals("Your cart is empty.", text(R.id.tvMessage));
        assertEquals("Go to store", text(R.id.btnRetry));
        assertEquals(0, WonderPublishApplication.getSelectedTab());
    }

    @Test
    public void aCartThatCannotBeLoadedOffersARetry() {
        // The failed load shows a retry message; clearing the answer before the click lets the
        // retry load the normal cart.
        standin.answer("wsshop/getUsersCartDetails", 500, "{}");
        openCart();
        assertEquals("Problem while preparing cart.\nPlease try again.", text(R.id.tvMessage));
        assertEquals("Retry", text(R.id.btnRetry));
        standin.clearAnswer("wsshop/getUsersCartDetails");
        cart.findViewById(R.id.btnRetry).performClick();
        MediaTestSupport.until("the reload", () -> text(R.id.tvTitle).equals("Cart (1)"));
    }
}
