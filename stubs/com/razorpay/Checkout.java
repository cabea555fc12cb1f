/*
 * Stand-in for Checkout of Razorpay Checkout (com.razorpay). The served checkout 1.5.12 cannot
 * start under Robolectric, this app's host here: its obfuscated core fails in its own static
 * initialiser. A payment service is not rebuilt: every checkout ends unpaid, reported to the
 * opening screen's onPaymentError after open returns, as the real checkout reports its result.
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    private static final int PAYMENT_NOT_COMPLETED = 0;

    /** The logo the checkout form would show. */
    public void setImage(int drawableResource) {
    }

    public void open(Activity activity, JSONObject options) {
        if (activity instanceof PaymentResultListener) {
            PaymentResultListener listener = (PaymentResultListener) activity;
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onPaymentError(PAYMENT_NOT_COMPLETED, "Payment could not be completed"));
        }
    }

    /** Forgets the payer details a checkout keeps; this one keeps none. */
    public static void clearUserData(Context context) {
    }
}
