/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry this build reaches
 * serves. A view inflated from a layout that the chart draws above the selected bar, after
 * refreshContent has filled it for the selected value.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {
    private BarChart chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    public void setChartView(BarChart chart) {
        this.chart = chart;
    }

    public BarChart getChartView() {
        return chart;
    }

    /** Fills the marker for the selected value; subclasses set their views here. */
    public void refreshContent(Entry e, Highlight highlight) {
    }

    /** Draws the marker centred above the point (x, y), kept inside the chart's width. */
    public void draw(Canvas canvas, float x, float y) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        float left = x - getWidth() / 2f;
        if (chart != null) {
            left = Math.max(0, Math.min(left, chart.getWidth() - getWidth()));
        }
        int saved = canvas.save();
        canvas.translate(left, Math.max(0, y - getHeight()));
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
