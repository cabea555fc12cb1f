/*
 * Shows one toast at a time, tracked in shared file-level state.
 */
package com.mellevo.wonderpublish.utils.extensions

import android.content.Context
import android.widget.Toast

private var currentToast: Toast? = null

fun Context.showToast(msg: String?, length: Int = Toast.LENGTH_SHORT) {
    currentToast?.cancel()
    // A null message only cancels the old toast and shows nothing new.
    msg?.let {
        currentToast = Toast.makeText(applicationContext, msg, length).also {
            it?.show()
        }
    }
}
