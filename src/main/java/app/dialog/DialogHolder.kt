package app.dialog

import androidx.appcompat.app.AlertDialog

class DialogHolder {
    companion object {
        /**
         * Set by show3. Reading it before the first show3 throws
         * UninitializedPropertyAccessException.
         */
        lateinit var alert:AlertDialog
         var isShowing=false

    }
}
