package com.mellevo.wonderpublish.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * The cart's dialogs: a notice with OK, and a question whose Yes runs the given action.
 */
class CartDialogHelper {

    fun showCartDialog(activity: Activity, message: String) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    fun showCartDialogWithAction(context: Context, message: String, onConfirm: (DialogInterface) -> Unit) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton("Yes") { dialog, _ -> onConfirm(dialog) }
            .setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
