/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry this build reaches
 * serves. Turns value coordinates into pixels of the content rectangle: x grows to the right,
 * y upwards.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

public class Transformer {
    private final Matrix valueToPixel = new Matrix();
    private final ViewPortHandler viewPortHandler;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** Maps the value ranges onto the current content rectangle. */
    public void prepareMatrixValuePx(float xMin, float xRange, float yMin, float yRange) {
        RectF content = viewPortHandler.content;
        valueToPixel.reset();
        valueToPixel.postTranslate(-xMin, -yMin);
        valueToPixel.postScale(content.width() / xRange, -content.height() / yRange);
        valueToPixel.postTranslate(content.left, content.bottom);
    }

    /** Turns (x, y) pairs into pixels in place. */
    public void pointValuesToPixel(float[] points) {
        valueToPixel.mapPoints(points);
    }

    public void rectValueToPixel(RectF rect) {
        valueToPixel.mapRect(rect);
    }

    /** The value coordinates of a pixel. */
    public float[] pixelToValues(float x, float y) {
        Matrix pixelToValue = new Matrix();
        valueToPixel.invert(pixelToValue);
        float[] point = {x, y};
        pixelToValue.mapPoints(point);
        return point;
    }
}
