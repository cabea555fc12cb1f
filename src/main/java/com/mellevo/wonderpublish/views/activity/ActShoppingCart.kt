/*
 * Hosts the shopping cart screen and runs its checkout. FragShoppingCart calls startPayment
 * through its listener, which stores the cart id and total, builds the Razorpay options JSON and
 * opens the Checkout sheet. Razorpay then reports back through onPaymentSuccess or onPaymentError
 * on this activity. On success the payment id goes with the stored cart id and total to
 * PaymentApi.purchaseChapters, and the fragment is told of the result; errors and failed
 * validation hide the fragment's loader instead. shoppingCartId and totalPayableAmount carry state
 * from the start of a payment to its later validation, so startPayment must run before those
 * callbacks.
 */
package com.mellevo.wonderpublish.views.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.wslibrary.Mellevo
import com.android.wslibrary.callbacks.ResultListener
import com.android.wslibrary.chapter.PaymentApi
import com.google.firebase.analytics.FirebaseAnalytics
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import com.mellevo.wonderpublish.R
import com.mellevo.wonderpublish.WonderPublishApplication
import com.mellevo.wonderpublish.utils.extensions.replaceFragment
import com.mellevo.wonderpublish.utils.extensions.showToast
import com.mellevo.wonderpublish.views.Utils
import com.mellevo.wonderpublish.views.fragment.shoppingcart.FragShoppingCart
import org.json.JSONObject
import java.util.Locale

class ActShoppingCart : AppCompatActivity(), FragShoppingCart.OnFragShoppingCartListener, PaymentResultListener {

    companion object {
        private const val TAG = "ActShoppingCart"
    }

    /**
     * Total of the payment in progress. startPayment sets it and validatePayment reads it once
     * Razorpay reports success; it stays null until a payment has been started.
     */
    private var totalPayableAmount: Double? = null
    private var shoppingCartId: String? = null
    /**
     * Kept so the payment callbacks can hide the fragment's loader or report a purchase to it;
     * onCreate sets it.
     */
    private var fragment: FragShoppingCart? = null

    /**
     * Logs a Firebase Analytics event as checkout opens; startPayment calls it before it builds
     * the Checkout options.
     */
    private fun logPaymentStartEvent() {
        val bundle = Bundle().also {
            it.putString("item_name", "Begin_Checkout")
            it.putString("content_type", "buy_test")
        }
        FirebaseAnalytics.getInstance(this).logEvent("Buy_Book_Checkout_Start", bundle)
    }

    /**
     * Puts the Razorpay payment id into item_name; a null id is written as the text "null" by the
     * string template.
     */
    private fun logPaymentSuccessEvent(razorpayPaymentID: String?) {
        val bundle = Bundle().also {
            it.putString("item_name", "PaymentId: $razorpayPaymentID")
            it.putString("content_type", "buy_chapters")
        }
        FirebaseAnalytics.getInstance(this).logEvent("Unlock_Chapters_Completed", bundle)
    }

    /**
     * The fragment calls this. cartId and totalAmount are stored first so validatePayment can use
     * them when Razorpay calls back. Any exception while building the options shows
     * Utils.showErrorToast with -3, and the sheet is not opened.
     */
    override fun startPayment(desc: String, totalAmount: Double, cartId: String) {

        try {
            this.shoppingCartId = cartId
            this.totalPayableAmount = totalAmount
            logPaymentStartEvent()
            val activity: Activity = this
            val co = Checkout()

            try {
                co.setImage(R.mipmap.ic_launcher)
                val options = JSONObject()
                options.put("name", resources.getString(R.string.organization_name))
                options.put("description", desc)
                options.put("currency", "INR")

                // Razorpay takes the amount in paise, so rupees are multiplied by 100, e.g. 149.5
                // becomes "14950.00", with a decimal point whatever the device's locale.
                val payment = String.format(Locale.US, "%.2f", totalAmount * 100)

                // amount is in paise so please multiple it by 100
                options.put("amount", payment + "")//pass amount in currency subunits
                // Prefill fills the checkout form with the stored name, email and mobile; the
                // readonly object below marks email and contact as read-only there.
                val prefill = JSONObject()
                prefill.put(
                    "name",
                    Mellevo.getInstance().wonderPrefs.userName
                )
                var isEmailSet = false

                // Stored emails that start with "Google" or "google" (a Google login's prefix) are
                // not prefilled as they stand. Only other addresses are passed through unchanged.
                if (Mellevo
                        .getInstance().wonderPrefs.userEmail
                        .startsWith("Google") == false &&
                    Mellevo
                        .getInstance().wonderPrefs.userEmail
                        .startsWith("google") == false
                ) {
                    prefill.put(
                        "email",
                        Mellevo
                            .getInstance().wonderPrefs.userEmail
                    )

                    isEmailSet = true
                }

                // This branch drops the first six characters of the stored email, the "Google"
                // prefix.
                if (isEmailSet == false) {
                    prefill.put(
                        "email",
                        Mellevo
                            .getInstance().wonderPrefs.userEmail.substring(6)
                    )
                }

                prefill.put(
                    "contact",
                    Mellevo
                        .getInstance().wonderPrefs.userMobile
                )

                val readonly = JSONObject()
                readonly.put(
                    "email", "true"
                )

                readonly.put(
                    "contact", "true"
                )

                options.put("readonly", readonly)
                val theme = JSONObject()
                theme.put("color", "#F05A2A")
                options.put("prefill", prefill)
                options.put("theme", theme)
                val notes = JSONObject()
                // Notes travel with the payment. username joins the session token and the user id
                // with an underscore, e.g. token "abc" and id "42" give "abc_42", and
                // shoppingCartId ties the payment to this cart.
                val userNameForPayment = Mellevo.getInstance()
                    .sessionToken + "_" +
                        Mellevo.getInstance().wonderPrefs
                    .userId
                notes.put(
                    "username", userNameForPayment
                )
                notes.put("shoppingCartId", cartId)
                options.put("notes", notes)
                // Opens the checkout over this activity; the result arrives later through
                // onPaymentSuccess or onPaymentError.
                co.open(activity, options)
            } catch (e: Exception) {
                // The inner catch guards the error report itself, so a failure while showing the
                // toast is only printed.
                try {
                    Utils.showErrorToast(activity, -3)
                    Log.e(TAG, "Error in payment process", e)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the id and logs analytics, then starts server validation, which decides what the
     * fragment shows next.
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?) {
        showToast(
            "Payment success: $razorpayPaymentID", Toast.LENGTH_LONG
        )
        logPaymentSuccessEvent(razorpayPaymentID)

        // Call API to validate payment on your server
        validatePayment(razorpayPaymentID)
    }

    /**
     * The loader is hidden first so the cart can be used again. The raw offline message, compared
     * ignoring case, is replaced by the app's offline text; any other description is shown as it
     * came.
     */
    override fun onPaymentError(errorCode: Int, errorDescription: String?) {
        try {
            fragment?.hideLoader()
            showToast(
                if (errorDescription.equals(
                        "net::ERR_INTERNET_DISCONNECTED",
                        true
                    )
                ) getString(R.string.internet_connection_offline_text) else errorDescription
            )
            Log.d(
                TAG,
                "Payment Failure: $errorDescription code: $errorCode"
            )
        } catch (e: Exception) {
            Log.e(TAG, "onPaymentError: ", e)
        }
    }

    /**
     * Plays the slide-back animation as the screen is left.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            R.anim.trans_right_in,
            R.anim.trans_right_out
        )
    }

    /**
     * Builds the fragment with Config(true) and keeps it in fragment so the payment callbacks can
     * reach it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_shopping_cart)
        setupToolbar()

        // Create fragment with config
        fragment = FragShoppingCart.newInstance(
            FragShoppingCart.Config(true)
        )

        replaceFragment(
            R.id.fragmentContainer,
            fragment!!
        )
    }

    private fun setupToolbar() {
        // The fragment shows its own header, so the action bar is hidden when there is one.
        supportActionBar?.hide()

        // Colours both system bars with gradientColorEnd; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
        // the window draw those colours.
        try {
            window.apply {
                addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                )
            }

            val window = window
            window.navigationBarColor =
                androidx.core.content.ContextCompat.getColor(
                    this,
                    R.color.gradientColorEnd
                )
            window.statusBarColor =
                androidx.core.content.ContextCompat.getColor(
                    this,
                    R.color.gradientColorEnd
                )

            val decorView = window.decorView
            var flags = decorView.systemUiVisibility
            // Clears only the light-status-bar bit, so status bar icons draw light on the coloured
            // bar while other visibility flags are kept.
            flags = flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            decorView.systemUiVisibility = flags
        } catch (e: Exception) {
            Log.e(TAG, "setupToolbar: ", e)
        }
    }

    override fun onShoppingCartBackClicked() {
        onBackPressed()
    }

    override fun onGotoShopClicked() {
        startShopScreen()
    }

    /**
     * The count is stored through setSelectedTab; ShoppingCartIcon reads it back with
     * getSelectedTab to draw its badge.
     */
    override fun onUpdateCartCount(count: Int) {
        WonderPublishApplication.setSelectedTab(count)
    }

    private fun startShopScreen() {
        // Returns to the landing screen and reuses an existing instance through CLEAR_TOP,
        // SINGLE_TOP and REORDER_TO_FRONT; the "context" extra tells it to go to
        // "navigate_to_ebook".
        val intent = Intent(this, WSLandingActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        intent.putExtra("context", "navigate_to_ebook")
        startActivity(intent)
        overridePendingTransition(
            R.anim.trans_right_in,
            R.anim.trans_right_out
        )
    }

    private fun validatePayment(razorpayPaymentID: String?) {
        showToast(
            "Validating payment. Please wait...",
            Toast.LENGTH_LONG
        )
        // Sends the cart id, the stored total as a two-decimal string (149.5 becomes "149.50", or
        // 0.0 if no total was stored), the currency and the Razorpay id.
        PaymentApi().purchaseChapters(
            shoppingCartId,
            "",
            "",
            String.format("%.2f", totalPayableAmount ?: 0.0),
            "INR",
            razorpayPaymentID,
            "book",
            "mobile",
            "",
            object : ResultListener {
                // Only hides the loader, so the fragment's cart stays as it was.
                override fun onWSResultFailed(
                    resString: String,
                    code: Int
                ) {
                    this@ActShoppingCart.showToast(
                        "Problem while validating purchase",
                        Toast.LENGTH_LONG
                    )
                    fragment?.hideLoader()
                }

                override fun onWSResultSuccess(
                    jsonObject: JSONObject,
                    code: Int
                ) {
                    this@ActShoppingCart.showToast(
                        "Purchase successful.",
                        Toast.LENGTH_LONG
                    )
                    // A null payment id is passed on as an empty string.
                    fragment?.onPurchaseSuccess(razorpayPaymentID.orEmpty(), totalPayableAmount)
                }

            })
    }

}
