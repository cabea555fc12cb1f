/*
 * Toggles strike-through on a TextView while leaving its other paint flags unchanged.
 */
package com.mellevo.wonderpublish.utils.extensions

import android.graphics.Paint
import android.widget.TextView

fun TextView.setStrikeThrough(strikeThrough: Boolean) {
    paintFlags = if (strikeThrough) {
        paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    } else {
        paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
    }
}
