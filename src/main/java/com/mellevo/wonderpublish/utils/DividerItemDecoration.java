/*
 * getItemOffsets reserves the divider's intrinsic height under each item and onDraw paints the
 * divider for each attached child from that same height, so the two methods must change together.
 */
package com.mellevo.wonderpublish.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's listDivider drawable under each visible child, in room that its item offsets
 * leave below each row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] dividerAttrs = new int[] {
            android.R.attr.listDivider
    };

    private final Drawable divider;

    public DividerItemDecoration(Context context) {
        // Reads the drawable once from the context's theme; recycle returns the TypedArray for
        // reuse.
        TypedArray a = context.obtainStyledAttributes(dividerAttrs);
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts at the child's bottom plus its bottom margin: bottom 200, margin
            // 8 and divider height 2 give bounds from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
