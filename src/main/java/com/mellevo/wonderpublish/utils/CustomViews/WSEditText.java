/*
 * An edit field that can load one of three font assets named by an XML style value and paint its
 * text with a diagonal two-color gradient. The constructor reads the attributes and sets the font;
 * onLayout installs a new gradient shader sized to the view each time its bounds change.
 */
package com.mellevo.wonderpublish.utils.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.StyleableAttrIds;

public class WSEditText extends AppCompatEditText {
    private int startColorResId = R.color.gradientColorStart;
    private int endColorResId = R.color.gradientColorEnd;
    private boolean useGradientText = false;

    public WSEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Index 0 holds the gradient flag and index 1 the font style, defaulting to false and 0.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrIds.customFontAttrs, 0, 0);
        int fontStyle = 0;
        try {
            fontStyle = attributes.getInteger(1, 0);
            useGradientText = attributes.getBoolean(0, false);
        } finally {
            attributes.recycle();
        }
        setCustomTypeface(fontStyle);
    }

    /**
     * Style 1 is regular, 2 italic and 3 bold; 0 or any other value leaves the typeface from the
     * theme or XML untouched.
     */
    private void setCustomTypeface(int fontStyle) {
        Typeface typeface = null;
        switch (fontStyle) {
            case 1:
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Poppins-Regular.ttf");
                break;
            case 2:
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Poppins-Italic.ttf");
                break;
            case 3:
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Poppins-Bold.ttf");
                break;
        }
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    /**
     * Returns a resolved color value rather than the resource id.
     */
    public int getGradientColorEndRes() {
        return ContextCompat.getColor(getContext(), endColorResId);
    }

    public int getGradientColorStartRes() {
        return ContextCompat.getColor(getContext(), startColorResId);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && useGradientText) {
            // White is set as the text color before the shader is put on the paint, which then
            // draws the glyphs in the gradient from top-left to bottom-right.
            setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), getHeight(), getGradientColorStartRes(),
                    getGradientColorEndRes(), Shader.TileMode.CLAMP));
        }
    }
}
