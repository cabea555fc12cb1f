/*
 * Shows a line of error text, with an optional icon before it, on a rounded background. The
 * constructor reads four XML attributes, inflates its child views into itself and keeps references
 * to the icon and the text, which every later setter and getter uses. showError and hide toggle
 * the whole view, while the setters change content without touching its visibility.
 */
package com.mellevo.wonderpublish.utils.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.StyleableAttrIds;

public class ErrorMessage extends LinearLayout {
    private String errorMessage = "";
    private ImageView iconView;
    private TextView messageView;
    private boolean iconVisible = true;
    private int errorIconResId = R.drawable.ic_error_outline;
    private int backgroundResId = R.drawable.bg_red_rounded;

    public ErrorMessage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Attribute indices refer to positions in StyleableAttrIds.errorMessageAttrs: 0 is the
        // background, 1 is icon visibility, 2 is the icon and 3 is the message. Resource ids are
        // read as resource references, with the defaults declared above.
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrIds.errorMessageAttrs);
        // Null when the layout gives no message; the null is stored and passed to setText as it
        // is.
        String errorMessage = attributes.getString(3);
        boolean iconVisible = attributes.getBoolean(1, true);
        int drawable = attributes.getResourceId(2, R.drawable.ic_error_outline);
        int backgroundResId = attributes.getResourceId(0, R.drawable.bg_red_rounded);
        this.errorMessage = errorMessage;
        this.iconVisible = iconVisible;
        this.errorIconResId = drawable;
        this.backgroundResId = backgroundResId;
        attributes.recycle();
        setBackground(context.getDrawable(this.backgroundResId));
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set, the inflated views join this view, and the casts below need its
        // first two children to be an ImageView then a TextView, or a ClassCastException is
        // thrown.
        inflater.inflate(R.layout.error_message_layout, this, true);

        iconView = (ImageView) getChildAt(0);
        messageView = (TextView) getChildAt(1);
        // When the icon is hidden its image is not set here; setErrorIcon sets it later without
        // changing visibility.
        if (iconVisible) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(errorIconResId);
        } else {
            iconView.setVisibility(GONE);
        }
        messageView.setText(errorMessage);
    }

    public void hide() {
        setVisibility(ErrorMessage.GONE);
    }

    /**
     * Sets the text and makes the view visible again after hide, so it can be called repeatedly as
     * errors change.
     */
    public void showError(String errorMessage) {
        this.errorMessage = errorMessage;
        messageView.setText(errorMessage);
        setVisibility(ErrorMessage.VISIBLE);
    }

    public int getErrorIconResId() {
        return errorIconResId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Reads the icon view's live visibility constant (VISIBLE, INVISIBLE or GONE), so it reflects
     * setIconVisibility calls and not only the XML flag.
     */
    public int getIconVisibility() {
        return iconView.getVisibility();
    }

    public void setErrorIcon(int errorIconResId) {
        this.errorIconResId = errorIconResId;
        iconView.setImageResource(errorIconResId);
        invalidate();
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        messageView.setText(errorMessage);
        invalidate();
    }

    public void setIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
        invalidate();
    }


}
