/*
 * Drives WSEbooksActivity under Robolectric while a StandinServer rule records every request the
 * page sends, with the user signed in before each test. The purchase test reads the first loaded
 * URL from the WebView shadow and finds the object registered as "JSInterface". It calls buyNow on
 * that object through reflection and waits for the book lookup. It then sets the server's purchase
 * answer before calling onPaymentSuccess, and checks the requests that follow. The deep-link test
 * builds the page from an intent and checks the URL it loads instead.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.StoreTestSupport;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

/**
 * The web store page (WSEbooksActivity): the page opens with the session token, and its "buy now" (the
 * JavaScript bridge) loads the book and starts Razorpay, which the stand-in ends unpaid; only this test then
 * reports a payment, to follow the server check and the library refresh after it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebStoreTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    @Before
    public void signedIn() {
        // Runs before each test builds the activity; both expected URLs carry the tokenId of the
        // session set up here.
        StoreTestSupport.signedIn();
    }

    @Test
    public void aBookBoughtOnTheWebPageIsCheckedWithTheServer() throws Exception {
        // setup() takes the activity through create, start and resume, so the WebView has loaded
        // its first URL before the assertion reads it.
        WSEbooksActivity page = Robolectric.buildActivity(WSEbooksActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("https://api.example.com/ebooks?tokenId=tok_0123456789abcdef&appType=android",
                shadowOf(web).getLastLoadedUrl());

        Object bridge = shadowOf(web).getJavascriptInterface("JSInterface");
        // getMethod finds only public methods; setAccessible still lets invoke work when the
        // bridge's class itself is not public.
        Method buyNow = bridge.getClass().getMethod("buyNow", String.class);
        buyNow.setAccessible(true);
        buyNow.invoke(bridge, "103");
        // The book lookup is asynchronous, so the test polls until the request reaches the server
        // before reading its bookId.
        MediaTestSupport.until("the book's details", () -> standin.lastRequest("wonderpublish/getBookDetails") != null);
        assertEquals("103", standin.lastRequest("wonderpublish/getBookDetails").param("bookId"));
        // Starting a purchase sends no purchase check by itself; one appears only after a payment
        // is reported below.
        assertTrue(standin.requests("api/appPurchase").isEmpty());

        // the payment service confirms this payment (no payment is confirmed unless a test says so)
        standin.answer("api/appPurchase", "{\"status\":\"OK\"}");
        // Called directly, as a payment callback would be; "pay_9" must come back as
        // razorpay_payment_id in the purchase check.
        page.onPaymentSuccess("pay_9");
        // Waiting for the dialog gives the purchase check and the library reload time to reach the
        // server before they are read.
        MediaTestSupport.until("the success dialog", () -> ShadowDialog.getLatestDialog() != null);
        StandinServer.Recorded check = standin.lastRequest("api/appPurchase");
        assertEquals("103", check.param("bookId"));
        assertEquals("pay_9", check.param("razorpay_payment_id"));
        // mode=refresh shows the library is fetched again after the purchase.
        assertEquals("refresh", standin.lastRequest("wsLibrary/getUsersBooks").param("mode"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("JEE Main Mock Tests", ((TextView) dialog.findViewById(R.id.ordername)).getText().toString());
    }

    @Test
    public void aDeepLinkOpensTheBookPage() {
        // These extras ask for the page of book 101 rather than the store list; buildActivity
        // passes the intent on to getIntent().
        Intent link = new Intent(RuntimeEnvironment.getApplication(), WSEbooksActivity.class)
                .putExtra("BOOK_ID", "101").putExtra("IS_SHOW_BOOK_DETAILS", true).putExtra("deepLinked", true);
        WSEbooksActivity page = Robolectric.buildActivity(WSEbooksActivity.class, link).setup().get();
        // The book page for 101 in preview, with the same tokenId and appType as the store page.
        assertEquals("https://api.example.com/resources/eBookDtl?siteName=books&bookId=101&preview=true"
                        + "&tokenId=tok_0123456789abcdef&appType=android",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
