package app.dialog

import androidx.appcompat.app.AlertDialog

class DialogHolder {
    companion object {
        /**
         * Set by show. Reading it before the first show throws
         * UninitializedPropertyAccessException.
         */
        lateinit var alert:AlertDialog
         var isShowing=false

    }
}
