package com.mellevo.wonderpublish.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The edit text the OTP screens place in their layouts for the one-time password.
 */
public class OTPEditText extends AppCompatEditText {

    public OTPEditText(Context context) {
        super(context);
    }

    public OTPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
