/*
 * Adds strike-through to a TextView by OR-ing its paint flags, keeping the existing ones.
 */
package com.mellevo.wonderpublish.utils;

import android.graphics.Paint;
import android.widget.TextView;

public class TextStyles {
    public static void applyStrikeThrough(TextView textView){
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
