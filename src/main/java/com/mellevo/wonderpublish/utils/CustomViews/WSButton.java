/*
 * A button that takes one of three font assets from an XML attribute and can paint its text with a
 * diagonal two-color gradient. The constructor reads the attributes and sets the typeface; the
 * gradient shader is installed in onLayout, once the button has a size, and rebuilt whenever a
 * layout pass changes its bounds.
 */
package com.mellevo.wonderpublish.utils.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.StyleableAttrIds;

public class WSButton extends AppCompatButton {
    private int startColorResId = R.color.gradientColorStart;
    private int endColorResId = R.color.gradientColorEnd;
    private LinearGradient gradient;
    private boolean useGradientText = false;

    public WSButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Index 0 of the attribute set is the gradient flag and index 1 the font style; absent
        // values default to false and 0.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrIds.customFontAttrs, 0, 0);
        int fontStyle = 0;
        try {
            fontStyle = attributes.getInteger(1, 0);
            useGradientText = attributes.getBoolean(0, false);
        } finally {
            attributes.recycle();
        }
        gradient = new LinearGradient(0, 0, getWidth(), getHeight(), getGradientColorStartRes(),
                getGradientColorEndRes(), Shader.TileMode.CLAMP);
        setCustomTypeface(fontStyle);
    }

    /**
     * Returns the resolved color value, not a resource id, for use as a gradient end.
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
        // With the flag off, the text keeps whatever color it was given; the shader is only set or
        // replaced on a layout pass whose bounds changed.
        if (changed && useGradientText) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            // The gradient needs the laid-out size, which is still zero in the constructor
            gradient = new LinearGradient(0, 0, getWidth(), getHeight(), getGradientColorStartRes(),
                    getGradientColorEndRes(), Shader.TileMode.CLAMP);
            getPaint().setShader(gradient);
        }
    }

    /**
     * Style 2 picks italic, 3 bold and any other value, including the default 0, the regular font.
     */
    public void setCustomTypeface(int fontStyle) {
        Typeface typeface;
        switch (fontStyle) {
            case 2:
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Poppins-Italic.ttf");
                break;
            case 3:
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Poppins-Bold.ttf");
                break;
            default:
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/Poppins-Regular.ttf");
        }
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
