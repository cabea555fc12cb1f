/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry this build reaches
 * serves. The rectangle inside the chart view, in pixels, where the bars are drawn.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    final RectF content = new RectF();

    /** Sets the content rectangle to the view's size less the given offsets. */
    public void restrainViewPort(float left, float top, float right, float bottom, float width, float height) {
        content.set(left, top, width - right, height - bottom);
    }

    public float contentLeft() {
        return content.left;
    }

    public float contentTop() {
        return content.top;
    }

    public float contentRight() {
        return content.right;
    }

    public float contentBottom() {
        return content.bottom;
    }

    /** Whether a point at x is not left of the content; a pixel of slack allows for rounding. */
    public boolean isInBoundsLeft(float x) {
        return content.left <= x + 1;
    }

    /** Whether a point at x is not right of the content; a pixel of slack allows for rounding. */
    public boolean isInBoundsRight(float x) {
        return content.right >= x - 1;
    }
}
