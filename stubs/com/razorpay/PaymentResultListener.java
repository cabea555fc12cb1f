/*
 * Stand-in for PaymentResultListener of Razorpay Checkout (com.razorpay). The served checkout
 * 1.5.12 cannot start under Robolectric, this app's host here: its obfuscated core fails in its own
 * static initialiser. Implemented by the screen that opens a checkout, to hear how it ended.
 */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
