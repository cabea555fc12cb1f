/*
 * Bar chart renderer that paints bars, their shadows and highlight overlays with a fixed 12-pixel
 * corner radius on API 21 and above, and as square rectangles below that. The constructor replaces
 * the base class's paints with anti-aliased ones. drawDataSet draws a data set's shadows first and
 * its bars and borders on top. drawHighlighted works out each highlighted bar's value range and
 * fills it with a translucent overlay. Any exception in these steps is printed, and the rest of
 * that call's drawing is skipped.
 */
package com.mellevo.wonderpublish.views.Custom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Bar chart renderer that draws bars, shadows and highlights with rounded
 * corners on API 21 and above.
 */
public class RoundBarChartRenderer extends BarChartRenderer {

    /**
     * Reused for every shadow so no rectangle is allocated per entry; only left and right come
     * from the entry, and top and bottom are overwritten after the pixel conversion.
     */
    private final RectF mBarShadowRectBuffer = new RectF();
    public RoundBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        try {
            this.mChart = chart;

            // Anti-aliasing keeps the rounded corners smooth.
            this.mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.mHighlightPaint.setStyle(Paint.Style.FILL);
            this.mHighlightPaint.setColor(Color.rgb(0, 0, 0));
            // Alpha 120 of 255 makes the default black overlay translucent; drawHighlighted
            // replaces color and alpha per data set anyway.
            this.mHighlightPaint.setAlpha(120);

            this.mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.mShadowPaint.setStyle(Paint.Style.FILL);

            this.mDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Stroke style, because this paint outlines bars as borders, which are drawn only when
            // the data set's border width is positive.
            this.mDrawPaint.setStyle(Paint.Style.STROKE);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    protected void drawDataSet(Canvas canvas, IBarDataSet dataSet, int index) {
        try {
            Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

            mDrawPaint.setColor(dataSet.getBarBorderColor());
            mDrawPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

            boolean drawBorder = dataSet.getBarBorderWidth() > 0.f;

            float phaseX = mAnimator.getPhaseX();
            float phaseY = mAnimator.getPhaseY();

            // draw the bar shadow before the values
            if (mChart.isDrawBarShadowEnabled()) {
                mShadowPaint.setColor(dataSet.getBarShadowColor());

                float barWidth = mChart.getBarData().getBarWidth();
                float barWidthHalf = barWidth / 2.0f;
                float x;

                // Only the share of entries revealed by the horizontal animation gets a shadow,
                // capped at the entry count; e.g. 10 entries at phaseX 0.45 gives ceil(4.5) = 5
                // shadows.
                for (int i = 0, count = Math.min((int)Math.ceil((float)dataSet.getEntryCount() * phaseX),
                        dataSet.getEntryCount());
                     i < count;
                     i++) {

                    x = dataSet.getEntryForIndex(i).getX();

                    mBarShadowRectBuffer.left = x - barWidthHalf;
                    mBarShadowRectBuffer.right = x + barWidthHalf;

                    trans.rectValueToPixel(mBarShadowRectBuffer);

                    // Relies on ascending x order: a shadow wholly left of the viewport is
                    // skipped, and the first one starting right of it ends the loop.
                    if (!mViewPortHandler.isInBoundsLeft(mBarShadowRectBuffer.right))
                        continue;

                    if (!mViewPortHandler.isInBoundsRight(mBarShadowRectBuffer.left))
                        break;

                    // Shadows span the full content height whatever the bar's value.
                    mBarShadowRectBuffer.top = mViewPortHandler.contentTop();
                    mBarShadowRectBuffer.bottom = mViewPortHandler.contentBottom();

                    // The corner radius of 12 is in raw pixels; unlike the border width it is not
                    // converted from dp.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        canvas.drawRoundRect(mBarShadowRectBuffer, 12.0f, 12.0f, mShadowPaint);
                    }
                    else {
                        canvas.drawRect(mBarShadowRectBuffer,
                                mShadowPaint);
                    }
                }
            }

            // initialize the buffer
            BarBuffer buffer = mBarBuffers[index];
            // Phases, data set index, inversion and bar width must all be set before feed, which
            // turns each entry into four floats scaled by the running animation.
            buffer.setPhases(phaseX, phaseY);
            buffer.setDataSet(index);
            buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
            buffer.setBarWidth(mChart.getBarData().getBarWidth());
            buffer.feed(dataSet);

            // Converts the buffer's value coordinates to screen pixels in place, using this data
            // set's axis.
            trans.pointValuesToPixel(buffer.buffer);

            final boolean isSingleColor = dataSet.getColors().size() == 1;

            if (isSingleColor) {
                mRenderPaint.setColor(dataSet.getColor());
            }

            // Each bar takes four floats: left, top, right, bottom; e.g. j = 8 is the third bar
            // and uses color index 2.
            for (int j = 0; j < buffer.size(); j += 4) {

                // Same skip-left and stop-right culling as for the shadows, here on the bar's
                // pixel edges.
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                    break;

                if (!isSingleColor) {
                    // Set the color for the currently drawn value. If the index
                    // is out of bounds, reuse colors.
                    mRenderPaint.setColor(dataSet.getColor(j / 4));
                }


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    canvas.drawRoundRect(buffer.buffer[j],
                            buffer.buffer[j + 1],
                            buffer.buffer[j + 2],
                            buffer.buffer[j + 3],12.0f, 12.0f,
                            mRenderPaint);

                    // The border is stroked over the fill with the same rounded shape so the two
                    // line up.
                    if (drawBorder) {
                        canvas.drawRoundRect(buffer.buffer[j],
                                buffer.buffer[j + 1],
                                buffer.buffer[j + 2],
                                buffer.buffer[j + 3],12.0f, 12.0f,
                                mDrawPaint);
                    }
                }
                else {
                    // Below API 21 bars fall back to square corners, as do shadows and highlights.
                    canvas.drawRect(buffer.buffer[j],
                            buffer.buffer[j + 1],
                            buffer.buffer[j + 2],
                            buffer.buffer[j + 3],
                            mRenderPaint);

                    if (drawBorder) {
                        canvas.drawRect(buffer.buffer[j],
                                buffer.buffer[j + 1],
                                buffer.buffer[j + 2],
                                buffer.buffer[j + 3],
                                mDrawPaint);
                    }
                }

            }
        }catch (Exception ex){
            // An exception stops drawing this data set, and bars already drawn stay on the canvas.
            ex.printStackTrace();
        }
    }

    @Override
    public void drawHighlighted(Canvas canvas, Highlight[] indices) {

      try {
          BarData barData = mChart.getBarData();

          // Each highlight is resolved to its data set and entry; it is skipped if the set is
          // missing, has highlighting disabled, or the entry fails the base class's isInBoundsX
          // check.
          for (Highlight high : indices) {

              IBarDataSet set = barData.getDataSetByIndex(high.getDataSetIndex());

              if (set == null || !set.isHighlightEnabled())
                  continue;

              BarEntry e = set.getEntryForXValue(high.getX(), high.getY());

              if (!isInBoundsX(e, set))
                  continue;

              Transformer trans = mChart.getTransformer(set.getAxisDependency());

              mHighlightPaint.setColor(set.getHighLightColor());
              mHighlightPaint.setAlpha(set.getHighLightAlpha());

              // Stack highlighting applies only when the highlight names a stack index and the
              // entry holds stacked values.
              boolean isStack = high.getStackIndex() >= 0 && e.isStacked();

              float top, bottom;

              if (isStack) {

                  if (mChart.isHighlightFullBarEnabled()) {

                      // Full-bar highlighting covers every positive and negative stack value; the
                      // negative sum is a magnitude, hence the negation, e.g. stack {3, -2, 5}
                      // gives top 8 and bottom -2.
                      top = e.getPositiveSum();
                      bottom = -e.getNegativeSum();
                  } else {

                      // Otherwise only the selected segment's value range is highlighted.
                      Range range = e.getRanges()[high.getStackIndex()];
                      top = range.from;
                      bottom = range.to;
                  }
              } else {

                  // Plain bars are highlighted from the baseline 0 to their value, so a negative y
                  // gives top below bottom.
                  top = e.getY();
                  bottom = 0.f;
              }

              // Builds mBarRect in pixels from the bar's center x, the value range and half the
              // bar width, so the overlay covers exactly the bar.
              prepareBarHighlight(e.getX(), top, bottom, barData.getBarWidth() / 2f,  trans);

              // Stores the bar's drawn position on the highlight so a marker can be placed at it.
              setHighlightDrawPos(high, mBarRect);

              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                  canvas.drawRoundRect(mBarRect, 12.0f, 12.0f, mHighlightPaint);
              }
              else {
                  canvas.drawRect(mBarRect, mHighlightPaint);
              }

          }
      }catch (Exception ex){
          // A failure leaves the remaining highlights of this call undrawn.
          ex.printStackTrace();
      }

    }

}
