/*
 * Full-screen dialog for writing a note against a selected quote, which reports the result through
 * OnNoteEditListener. showWithAnnotation sets selected and listener before showing the dialog.
 * onActivityCreated fills the views from selected and picks update or new mode. It also wires the
 * Done and Close buttons, and onDismiss uses isFromDone to tell a save from a cancel.
 */
package com.mellevo.wonderpublish.views.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.android.wslibrary.util.ServerTimeHelper
import com.mellevo.wonderpublish.R
import org.json.JSONObject

class NotesBottomSheetFragment() : DialogFragment() {

    // Listener to notify user actions
    interface OnNoteEditListener {
        fun onNew(text: String)
        fun onUpdate(text: String)
        fun onDismiss()
    }

    /**
     * Every call on the listener goes through ?., so with no listener the actions still dismiss
     * but report nothing.
     */
    private var listener: OnNoteEditListener? = null
    private var selected: JSONObject = JSONObject()
    /**
     * Set by Done just before dismissing so onDismiss does not also report a cancel, and cleared
     * after each dismissal.
     */
    private var isFromDone = false
    /**
     * True only when selected already holds non-empty text, which sends the result to onUpdate
     * instead of onNew.
     */
    private var isUpdate = false

    companion object {
        private const val TAG = "ContactBottomSheet"
        @JvmStatic
        fun showWithAnnotation(fm: FragmentManager?,
                              selected: JSONObject,
                              listener: OnNoteEditListener?) {
            val sheet = NotesBottomSheetFragment()
            sheet.selected = selected
            sheet.listener = listener
            // A null FragmentManager returns early, so the sheet is never shown.
            sheet.show(fm ?: return, TAG)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Widening the window to MATCH_PARENT and forcing the keyboard open gives a full-screen
        // editor with the input ready for typing.
        dialog?.window?.let { window ->
            window.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

        view?.findViewById<TextView>(R.id.quoteText)?.text = selected.optString("quote")
        // optString returns an empty string for a missing key, so missing and empty text both
        // become null and the note is treated as new.
        val text = selected.optString("text").let { if (it.isEmpty()) null else it }

        if (text != null) {
            view?.findViewById<EditText>(R.id.noteInput)?.setText(text)
            isUpdate = true
        }

        // The time is formatted as a 12-hour clock with a marker, for example 09:05 PM.
        view?.findViewById<TextView>(R.id.timeText)?.text = ServerTimeHelper.getInstance().currentKolkataTime().toString("hh:mm a")
        view?.findViewById<EditText>(R.id.noteInput)?.requestFocus()

        view?.findViewById<TextView>(R.id.doneButton)?.setOnClickListener {
            isFromDone = true
            // Falls back to an empty string when the view or input is gone, so Done still reports
            // a value.
            val value = view?.findViewById<EditText>(R.id.noteInput)?.text?.toString() ?: ""
            if (isUpdate) {
                listener?.onUpdate(value)
            }else{
                listener?.onNew(value)
            }
            // dismissAllowingStateLoss does not throw if the activity state has already been
            // saved.
            dismissAllowingStateLoss()
        }
        view?.findViewById<ImageView>(R.id.closeButton)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_note_bottom_sheet, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reached for Close and any other dismissal not started by Done.
        if (isFromDone == false) {
            listener?.onDismiss()
        }
        isFromDone = false
    }
}
