/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry this build reaches
 * serves. The rectangles of one data set's bars as value coordinates, four floats per bar
 * (left, top, right, bottom), ready to be turned into pixels in place.
 */
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer {
    public final float[] buffer;
    private int size;
    private float phaseX = 1f;
    private float phaseY = 1f;
    private float barWidth = 1f;
    private boolean inverted;

    public BarBuffer(int entryCount) {
        buffer = new float[entryCount * 4];
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    /** Kept for the renderer's bookkeeping; one buffer serves one data set. */
    public void setDataSet(int index) {
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /** Fills the buffer with the bars of the set that the x phase lets show. */
    public void feed(IBarDataSet set) {
        size = 0;
        int shown = (int) Math.ceil(Math.min(set.getEntryCount(), buffer.length / 4) * phaseX);
        for (int i = 0; i < shown; i++) {
            float x = set.getEntryForIndex(i).getX();
            float y = set.getEntryForIndex(i).getY();
            float top = (inverted ? Math.min(y, 0f) : Math.max(y, 0f)) * phaseY;
            float bottom = (inverted ? Math.max(y, 0f) : Math.min(y, 0f)) * phaseY;
            buffer[size++] = x - barWidth / 2f;
            buffer[size++] = top;
            buffer[size++] = x + barWidth / 2f;
            buffer[size++] = bottom;
        }
    }

    /** Number of floats filled: four per bar. */
    public int size() {
        return size;
    }
}
