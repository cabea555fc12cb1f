package app.dialog.callback

/**
 * Implemented by the Context passed to show, to hear that the cancel button was pressed.
 */
interface DialogCallback {
    fun onCancel()
}
