/*
 * Sends library and purchase requests through VolleyHelper and reports the result to a
 * ResultListener. Each method packs its arguments into a parameter map, builds the URL with
 * buildQueryUrl, and sends no body. The literal 1 passed as the method is Volley's
 * Request.Method.POST. A 200 reply is parsed into a JSONObject for onWSResultSuccess, and Volley
 * errors go to onWSResultFailed.
 */
package com.android.wslibrary.chapter;

import android.util.Log;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentApi {

    private final RequestHelper helper = new RequestHelper();

    /**
     * Adds a free book to the user's library. Only a 200 reply reaches onWSResultSuccess; other
     * success codes produce no callback at all, and bad JSON reaches onWSResultFailed.
     */
    public void addFreeBook(String bookId, final ResultListener listener) {

        HashMap<String, String> map = new HashMap<>();
        map.put("bookId", bookId);
        // bookId is the only parameter, and the request below carries a null body.
        String apiEndpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.ADD_FREE_BOOK_TO_LIBRARY, map);


        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                1,
                apiEndpoint,
                null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String result, int code, boolean nocache) {
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                listener.onWSResultSuccess(jsonObject, code);
                            } catch (JSONException e) {
                                Log.e("WSLib Buy", e.getMessage());
                                // Only this method in the class reports a parse failure; the
                                // listener sees the parser message with code 200.
                                listener.onWSResultFailed(e.getMessage(), code);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Overload without a cart. It passes an empty cartId, which the full overload treats as
     * absent, so no shoppingCartId is sent.
     */
    public void purchaseChapters(String bookId,
                                 String chaptersId,
                                 String amount,
                                 String currency,
                                 String paymentId,
                                 String type,
                                 String paymentFrom,
                                 String discountId,
                                 final ResultListener listener) {
        this.purchaseChapters("", bookId, chaptersId, amount, currency, paymentId, type, paymentFrom, discountId, listener);
    }

    /**
     * cartId and discountId are optional: null or empty leaves their keys out. The other seven
     * values are always put, even when null. Only a 200 reply that parses reaches the listener. A
     * parse failure is only logged, so the caller gets no callback, and other success codes also
     * produce none.
     */
    public void purchaseChapters(String cartId,
                                 String bookId,
                                 String chaptersId,
                                 String amount,
                                 String currency,
                                 String paymentId,
                                 String type,
                                 String paymentFrom,
                                 String discountId,
                                 final ResultListener listener) {

        HashMap<String, String> paramPurchase = new HashMap<>();
        // Example: a cartId of "" or null omits shoppingCartId, while "c1" adds shoppingCartId=c1.
        if (cartId != null && !cartId.isEmpty()) {
            paramPurchase.put("shoppingCartId", cartId);
        }
        paramPurchase.put("bookId", bookId);
        paramPurchase.put("chaptersId", chaptersId);
        paramPurchase.put("amount", amount);
        paramPurchase.put("currency", currency);
        paramPurchase.put("razorpay_payment_id", paymentId);
        paramPurchase.put("type", type);
        paramPurchase.put("paymentFrom", paymentFrom);

        // Same rule as cartId: a discountId of "d7" adds discountId=d7, while null or "" adds
        // nothing.
        if (discountId != null && !discountId.isEmpty()) {
            paramPurchase.put("discountId", discountId);
        }
        String apiEndpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.PAYMENT_ORDER, paramPurchase);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                1,
                apiEndpoint,
                null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String result, int code, boolean nocache) {
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                listener.onWSResultSuccess(jsonObject, code);
                            } catch (JSONException e) {
                                Log.e("WSLib Buy", e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Sends bookId, plus instituteId when it is non-null and non-empty, to the
     * INSTITUTE_BOOK_ACCESS endpoint. Replies are handled as in purchaseChapters: a bad body is
     * only logged, and only a 200 reply that parses reaches the listener.
     */
    public void checkInstituteAccess(String bookId, String instituteId, final ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bookId", bookId);
        if (instituteId != null && !instituteId.isEmpty()) {
            params.put("instituteId", instituteId);
        }
        String apiEndpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.INSTITUTE_BOOK_ACCESS, params);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                1,
                apiEndpoint,
                null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String result, int code, boolean nocache) {
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                listener.onWSResultSuccess(jsonObject, code);
                            } catch (JSONException e) {
                                Log.e("WSLib Buy", e.getMessage());
                            }
                        }
                    }
                }
        );
    }

}
