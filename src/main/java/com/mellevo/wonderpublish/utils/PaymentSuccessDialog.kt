package com.mellevo.wonderpublish.utils

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.mellevo.wonderpublish.R
import java.util.Locale

/**
 * Confirms a paid cart: the invoice id, the number of eBooks bought and the amount paid.
 */
class PaymentSuccessDialog {

    fun showDialog(activity: Activity, invoiceId: String, transactionPrice: Double?, booksCount: Int) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.purchase_success_dialog)
        dialog.findViewById<TextView>(R.id.paymentorderid)?.text = invoiceId
        dialog.findViewById<TextView>(R.id.ordername)?.text =
            if (booksCount == 1) "1 eBook" else "$booksCount eBooks"
        dialog.findViewById<TextView>(R.id.orderamt)?.text =
            String.format(Locale.US, "₹ %.2f", transactionPrice ?: 0.0)
        dialog.findViewById<Button>(R.id.paysuccesslibbtn)?.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
