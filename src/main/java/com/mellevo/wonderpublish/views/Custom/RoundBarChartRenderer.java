package com.mellevo.wonderpublish.views.Custom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

import c.d.a.a.d.c_2;
import c.d.a.a.f.b_2;
import c.d.a.a.g.f_2;
import c.d.a.a.g.h_2;
import c.d.a.a.g.i;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Bar chart renderer that draws bars, shadows and highlights with rounded
 * corners on API 21 and above.
 */
public class RoundBarChartRenderer extends b_2 {

    /**
     * Reused for every shadow bar to avoid allocating a RectF per draw.
     */
    private final RectF mBarShadowRectBuffer = new RectF();
    public RoundBarChartRenderer(c.d.a.a.e.a.a chart, c.d.a.a.a.a animator, i viewPortHandler) {
        super(chart, animator, viewPortHandler);
        try {
            this.mChart = chart;

            // Paint flag 1 enables anti-aliasing, which keeps the rounded corners smooth.
            this.mHighlightPaint = new Paint(1);
            this.mHighlightPaint.setStyle(Paint.Style.FILL);
            this.mHighlightPaint.setColor(Color.rgb(0, 0, 0));
            this.mHighlightPaint.setAlpha(120);

            this.mShadowPaint = new Paint(1);
            this.mShadowPaint.setStyle(Paint.Style.FILL);

            this.mDrawPaint = new Paint(1);
            this.mDrawPaint.setStyle(Paint.Style.STROKE);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    protected void drawDataSet(Canvas canvas, c.d.a.a.e.b.a dataSet, int index) {
        try {
            f_2 trans = mChart.a(dataSet.K());

            mDrawPaint.setColor(dataSet.d());
            mDrawPaint.setStrokeWidth(h_2.e(dataSet.i()));

            // Borders are drawn only when the data set's border width is positive.
            boolean drawBorder = dataSet.i() > 0.f;

            float phaseX = mAnimator.b();
            float phaseY = mAnimator.c();

            // draw the bar shadow before the values
            if (mChart.b()) {
                mShadowPaint.setColor(dataSet.t());

                float barWidth = mChart.getBarData().v();
                float barWidthHalf = barWidth / 2.0f;
                float x;

                // During an animation only the first ceil(count * phaseX) entries get shadows,
                // e.g. 10 entries at phase 0.35 gives 4, capped at the entry count.
                for (int i = 0, count = Math.min((int)Math.ceil((float)dataSet.L() * phaseX),
                        dataSet.L());
                     i < count;
                     i++) {

                    x = dataSet.p(i).getX();

                    mBarShadowRectBuffer.left = x - barWidthHalf;
                    mBarShadowRectBuffer.right = x + barWidthHalf;

                    trans.j(mBarShadowRectBuffer);

                    // Bars ending left of the viewport are skipped; the first one starting right
                    // of it ends the loop, since entries are walked in x order.
                    if (!mViewPortHandler.y(mBarShadowRectBuffer.right))
                        continue;

                    if (!mViewPortHandler.z(mBarShadowRectBuffer.left))
                        break;

                    // Shadows span the full content height, from the viewport top to its bottom.
                    mBarShadowRectBuffer.top = mViewPortHandler.j();
                    mBarShadowRectBuffer.bottom = mViewPortHandler.f();

                    // Rounded rectangles with a 12-pixel corner radius are used from API 21; older
                    // versions fall back to square corners.
                    if (Build.VERSION.SDK_INT >= 21){
                        canvas.drawRoundRect(mBarShadowRectBuffer, 12.0f, 12.0f, mShadowPaint);
                    }
                    else {
                        canvas.drawRect(mBarShadowRectBuffer,
                                mShadowPaint);
                    }
                }
            }

            // initialize the buffer
            c.d.a.a.b.b_2 buffer = mBarBuffers[index];
            buffer.b(phaseX, phaseY);
            buffer.g(index);
            buffer.h(mChart.e(dataSet.K()));
            buffer.f(mChart.getBarData().v());
            buffer.e(dataSet);

            // Buffer values are turned into pixel coordinates in place before drawing.
            trans.e(buffer.b);

            final boolean isSingleColor = dataSet.z().size() == 1;

            if (isSingleColor) {
                mRenderPaint.setColor(dataSet.N());
            }

            // Each bar takes four floats in the buffer: left, top, right, bottom.
            for (int j = 0; j < buffer.c(); j += 4) {

                if (!mViewPortHandler.y(buffer.b[j + 2]))
                    continue;

                if (!mViewPortHandler.z(buffer.b[j]))
                    break;

                if (!isSingleColor) {
                    // Set the color for the currently drawn value. If the index
                    // is out of bounds, reuse colors.
                    mRenderPaint.setColor(dataSet.r(j / 4));
                }


                if (Build.VERSION.SDK_INT >= 21){
                    canvas.drawRoundRect(buffer.b[j],
                            buffer.b[j + 1],
                            buffer.b[j + 2],
                            buffer.b[j + 3],12.0f, 12.0f,
                            mRenderPaint);

                    // The border is drawn after the fill so it stays visible on top.
                    if (drawBorder) {
                        canvas.drawRoundRect(buffer.b[j],
                                buffer.b[j + 1],
                                buffer.b[j + 2],
                                buffer.b[j + 3],12.0f, 12.0f,
                                mDrawPaint);
                    }
                }
                else {
                    canvas.drawRect(buffer.b[j],
                            buffer.b[j + 1],
                            buffer.b[j + 2],
                            buffer.b[j + 3],
                            mRenderPaint);

                    if (drawBorder) {
                        canvas.drawRect(buffer.b[j],
                                buffer.b[j + 1],
                                buffer.b[j + 2],
                                buffer.b[j + 3],
                                mDrawPaint);
                    }
                }

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void drawHighlighted(Canvas canvas, c_2[] indices) {

      try {
          com.github.mikephil.charting.data.a barData = mChart.getBarData();

          for (c_2 high : indices) {

              c.d.a.a.e.b.a set = barData.e(high.c());

              // Data sets that are missing or have highlighting turned off are skipped.
              if (set == null || !set.O())
                  continue;

              BarEntry e = set.f(high.g(), high.i());

              if (!isInBoundsX(e, set))
                  continue;

              f_2 trans = mChart.a(set.K());

              mHighlightPaint.setColor(set.J());
              mHighlightPaint.setAlpha(set.D());

              // A stacked entry is treated as a stack only when the highlight names a stack index
              // of zero or more.
              boolean isStack = high.f() >= 0 && e.isStacked();

              float top, bottom;

              if (isStack) {

                  // With this chart setting the highlight covers the whole stack, from the
                  // negative sum up to the positive sum.
                  if (mChart.d()) {

                      top = e.getPositiveSum();
                      bottom = -e.getNegativeSum();
                  } else {

                      c.d.a.a.d.f_2 range = e.getRanges()[high.f()];
                      throw null;
                  }
              } else {

                  // For plain bars the highlight runs from zero to the entry value.
                  top = e.getY();
                  bottom = 0.f;
              }

              // The highlight is as wide as the bar, centred on the entry x.
              prepareBarHighlight(e.getX(), top, bottom, barData.v() / 2f,  trans);

              setHighlightDrawPos(high, mBarRect);

              if (Build.VERSION.SDK_INT >= 21) {

                  canvas.drawRoundRect(mBarRect, 12.0f, 12.0f, mHighlightPaint);
              }
              else {
                  canvas.drawRect(mBarRect, mHighlightPaint);
              }

          }
      }catch (Exception ex){
          ex.printStackTrace();
      }

    }

}
