/*
 * Stand-in for AVLoadingIndicatorView (com.wang.avi), which no registry this build reaches serves.
 * A loading indicator view: three dots that pulse in turn while it is shown, in the theme's accent
 * colour. Only the members the app calls are here.
 */
package com.wang.avi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

public class AVLoadingIndicatorView extends View {
    private static final long PULSE_MILLIS = 900;
    private static final int DOTS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, Color.DKGRAY));
        a.recycle();
    }

    /** Shows the indicator at once. */
    public void show() {
        clearAnimation();
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    /** Hides the indicator at once. */
    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }

    /** Shows the indicator, fading it in. */
    public void smoothToShow() {
        show();
        setAlpha(0f);
        animate().alpha(1f).setDuration(200).start();
    }

    /** Hides the indicator; a hidden view has nothing left to fade, so this is immediate. */
    public void smoothToHide() {
        animate().cancel();
        hide();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float maxRadius = Math.min(width / (DOTS * 2f), height / 2f);
        long now = AnimationUtils.currentAnimationTimeMillis();
        for (int i = 0; i < DOTS; i++) {
            // each dot runs the same pulse, a third of a period after the one before it
            float phase = ((now + i * PULSE_MILLIS / DOTS) % PULSE_MILLIS) / (float) PULSE_MILLIS;
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * phase));
            float cx = getPaddingLeft() + maxRadius * (2 * i + 1);
            canvas.drawCircle(cx, getPaddingTop() + height / 2f, maxRadius * scale, paint);
        }
        // keeps the pulse going for as long as the view is drawn
        postInvalidateOnAnimation();
    }
}
