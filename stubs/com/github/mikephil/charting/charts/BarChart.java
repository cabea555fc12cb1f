/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry this build reaches
 * serves. A bar chart view: it lays out the axes, the grid, the bars and their values, the
 * description and the legend; a tap selects the nearest bar, highlights it, shows the marker above
 * it and tells the listener.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws a bar chart view. Each onDraw takes the data's bounds and sizes the margins from the y
 * labels, the x labels, the extra bottom offset and the legend. It then fits the ViewPortHandler
 * and the Transformer to that value range and draws, in order, the axes, the renderer's bars,
 * values and highlight, the marker, then the description and legend. A lifted finger is mapped
 * back to an x value. That selects the nearest bar within half a bar width, or clears the
 * selection, tells the listener and redraws. setData and setRenderer both rebuild the renderer's
 * buffers through notifyDataSetChanged.
 */
public class BarChart extends View implements BarDataProvider {
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer transformer = new Transformer(viewPortHandler);
    private final ChartAnimator animator = new ChartAnimator(animation -> postInvalidateOnAnimation());
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private BarChartRenderer renderer = new BarChartRenderer(this, animator, viewPortHandler);
    private Description description = new Description();
    private BarData data;
    private MarkerView marker;
    private OnChartValueSelectedListener selectionListener;
    private Highlight selected;
    private float extraBottomOffsetPx;
    private boolean drawValueAboveBar = true;
    private boolean drawBarShadow;
    private boolean touchEnabled = true;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        selected = null;
        notifyDataSetChanged();
    }

    /** Call after the data changed: the bars are measured out again. */
    public void notifyDataSetChanged() {
        if (data != null) {
            renderer.initBuffers();
        }
        invalidate();
    }

    @Override
    public BarData getBarData() {
        return data;
    }

    public void setRenderer(BarChartRenderer renderer) {
        this.renderer = renderer;
        notifyDataSetChanged();
    }

    public ChartAnimator getAnimator() {
        return animator;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void animateY(int durationMillis) {
        animator.animateY(durationMillis);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Extra room under the x labels, in dp. */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffsetPx = Utils.convertDpToPixel(offset);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** This chart does not zoom, so there is no pinch to allow. */
    public void setPinchZoom(boolean enabled) {
    }

    /** This chart does not zoom, so there is no scaling to allow. */
    public void setScaleEnabled(boolean enabled) {
    }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        // The axis argument is ignored and both axes share one transformer in this stub, whereas
        // MPAndroidChart keeps a separate transformer for the left and the right axis.
        return transformer;
    }

    @Override
    public boolean isInverted(YAxis.AxisDependency axis) {
        // Always false in this stub, where MPAndroidChart returns whether the given axis was set
        // inverted.
        return false;
    }

    @Override
    public boolean isDrawBarShadowEnabled() {
        return drawBarShadow;
    }

    @Override
    public boolean isDrawValueAboveBarEnabled() {
        return drawValueAboveBar;
    }

    @Override
    public boolean isHighlightFullBarEnabled() {
        // Fixed false in this stub, where MPAndroidChart returns the value set through
        // setHighlightFullBarEnabled.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = Utils.convertDpToPixel(8f);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(Utils.convertDpToPixel(12f));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        // value range: the bars' x span and their heights, from the axis minimum or zero
        float[] bounds = data.getBounds();
        float halfBar = data.getBarWidth() / 2f;
        float xMin = bounds[0] - halfBar;
        float xRange = bounds[1] + halfBar - xMin;
        // Only the left axis decides the minimum, spacing and range here, and the right axis
        // reuses them, while MPAndroidChart works out each y axis from its own settings.
        float yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : Math.min(0f, bounds[2]);
        float yRange = Math.max(bounds[3] - yMin, 1f) * (1f + axisLeft.getSpaceTop() / 100f);

        float left = labelRoom(axisLeft, yMin, yRange) + gap;
        float right = labelRoom(axisRight, yMin, yRange) + gap;
        float bottom = (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? xAxis.getTextSize() + gap : 0) + gap
                + extraBottomOffsetPx + (legend.isEnabled() ? legend.getTextSize() + gap : 0);
        viewPortHandler.restrainViewPort(left, gap * 2, right, bottom, getWidth(), getHeight());
        transformer.prepareMatrixValuePx(xMin, xRange, yMin, yRange);

        drawYAxis(canvas, axisLeft, yMin, yRange, viewPortHandler.contentLeft() - gap / 2, Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, yMin, yRange, viewPortHandler.contentRight() + gap / 2, Paint.Align.LEFT);
        drawXAxis(canvas, bounds[0], bounds[1]);
        renderer.drawData(canvas);
        renderer.drawValues(canvas);
        if (selected != null) {
            renderer.drawHighlighted(canvas, new Highlight[]{selected});
            if (marker != null) {
                IBarDataSet set = data.getDataSetByIndex(selected.getDataSetIndex());
                marker.refreshContent(set.getEntryForXValue(selected.getX(), selected.getY()), selected);
                marker.draw(canvas, selected.getDrawX(), selected.getDrawY());
            }
        }
        drawDescriptionAndLegend(canvas, gap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        // Only a lifted finger acts in this stub, so there is none of MPAndroidChart's dragging,
        // flinging or double-tap zoom.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            select(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Selects the bar nearest to the tapped x, or clears the selection beside the bars or on it again. */
    private void select(float x, float y) {
        float value = transformer.pixelToValues(x, y)[0];
        Highlight nearest = null;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BarEntry entry = data.getDataSetByIndex(i).getEntryForXValue(value, 0f);
            if (entry != null && Math.abs(entry.getX() - value) <= data.getBarWidth() / 2f
                    && (nearest == null || Math.abs(entry.getX() - value) < Math.abs(nearest.getX() - value))) {
                nearest = new Highlight(entry.getX(), entry.getY(), i);
            }
        }
        if (nearest == null || selected != null && selected.getX() == nearest.getX()
                && selected.getDataSetIndex() == nearest.getDataSetIndex()) {
            selected = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            selected = nearest;
            if (selectionListener != null) {
                IBarDataSet set = data.getDataSetByIndex(nearest.getDataSetIndex());
                selectionListener.onValueSelected(set.getEntryForXValue(nearest.getX(), nearest.getY()), nearest);
            }
        }
        invalidate();
    }

    /** Width the labels of a vertical axis take, or 0 when it shows none. */
    private float labelRoom(YAxis axis, float yMin, float yRange) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        textPaint.setTextSize(axis.getTextSize());
        float widest = 0f;
        for (float v : ticks(axis, yMin, yMin + yRange)) {
            widest = Math.max(widest, textPaint.measureText(axis.getValueFormatter().getFormattedValue(v, axis)));
        }
        return widest;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float yMin, float yRange, float labelX, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        textPaint.setTextSize(axis.getTextSize());
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(align);
        for (float v : ticks(axis, yMin, yMin + yRange)) {
            float[] point = {0f, v};
            transformer.pointValuesToPixel(point);
            if (axis.isDrawGridLinesEnabled()) {
                linePaint.setColor(axis.getGridColor());
                linePaint.setStrokeWidth(1f);
                canvas.drawLine(viewPortHandler.contentLeft(), point[1], viewPortHandler.contentRight(), point[1], linePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(axis.getValueFormatter().getFormattedValue(v, axis), labelX, point[1] + axis.getTextSize() / 3f, textPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            float x = align == Paint.Align.RIGHT ? viewPortHandler.contentLeft() : viewPortHandler.contentRight();
            linePaint.setColor(axis.getTextColor());
            linePaint.setStrokeWidth(Utils.convertDpToPixel(axis.getAxisLineWidth()));
            canvas.drawLine(x, viewPortHandler.contentTop(), x, viewPortHandler.contentBottom(), linePaint);
        }
    }

    private void drawXAxis(Canvas canvas, float first, float last) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float edge = bottom ? viewPortHandler.contentBottom() : viewPortHandler.contentTop();
        textPaint.setTextSize(xAxis.getTextSize());
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (float v : ticks(xAxis, first, last)) {
            float[] point = {v, 0f};
            transformer.pointValuesToPixel(point);
            if (xAxis.isDrawGridLinesEnabled()) {
                linePaint.setColor(xAxis.getGridColor());
                linePaint.setStrokeWidth(1f);
                canvas.drawLine(point[0], viewPortHandler.contentTop(), point[0], viewPortHandler.contentBottom(), linePaint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                float y = bottom ? edge + xAxis.getTextSize() + 4f : edge - 4f;
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v, xAxis), point[0], y, textPaint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            linePaint.setColor(xAxis.getTextColor());
            linePaint.setStrokeWidth(Utils.convertDpToPixel(xAxis.getAxisLineWidth()));
            canvas.drawLine(viewPortHandler.contentLeft(), edge, viewPortHandler.contentRight(), edge, linePaint);
        }
    }

    /**
     * The label values of an axis from min to max: at most its label count of them, a round step
     * apart (1, 2 or 5 times a power of ten), and never closer than its granularity.
     */
    private static float[] ticks(AxisBase axis, float min, float max) {
        float raw = Math.max((max - min) / (axis.getLabelCount() - 1), Math.max(axis.getGranularity(), 1e-6f));
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude;
        for (double factor : new double[]{1, 2, 5, 10}) {
            step = factor * magnitude;
            if (step >= raw) {
                break;
            }
        }
        step = Math.max(step, axis.getGranularity());
        double start = Math.ceil(min / step) * step;
        int count = Math.max(0, (int) Math.floor((max - start) / step + 1e-6) + 1);
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = (float) (start + i * step);
        }
        return values;
    }

    private void drawDescriptionAndLegend(Canvas canvas, float gap) {
        float baseline = getHeight() - gap / 2;
        if (description != null && description.isEnabled()) {
            textPaint.setTextSize(description.getTextSize());
            textPaint.setColor(description.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - gap, baseline, textPaint);
        }
        if (legend.isEnabled()) {
            textPaint.setTextSize(legend.getTextSize());
            textPaint.setColor(legend.getTextColor());
            textPaint.setTextAlign(Paint.Align.LEFT);
            float x = gap;
            float square = legend.getTextSize();
            for (int i = 0; i < data.getDataSetCount(); i++) {
                IBarDataSet set = data.getDataSetByIndex(i);
                linePaint.setColor(set.getColor());
                canvas.drawRect(x, baseline - square, x + square, baseline, linePaint);
                x += square + gap / 2;
                canvas.drawText(String.valueOf(set.getLabel()), x, baseline, textPaint);
                x += textPaint.measureText(String.valueOf(set.getLabel())) + gap;
            }
        }
    }
}
