/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry this build reaches
 * serves. One bar: a single value, so never a stack of values.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Range;

public class BarEntry extends Entry {

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }

    public boolean isStacked() {
        return false;
    }

    /** The ranges of the stacked values; a bar with one value has none. */
    public Range[] getRanges() {
        return new Range[0];
    }

    public float getPositiveSum() {
        return Math.max(getY(), 0f);
    }

    public float getNegativeSum() {
        return Math.max(-getY(), 0f);
    }
}
