/*
 * Draws the theme's list divider under every child currently attached to a RecyclerView, spanning
 * the list's width inside its left and right padding. The drawable is resolved once in the
 * constructor and reused, with new bounds, for every row on each draw pass.
 */
package com.mellevo.wonderpublish.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    private static final int[] DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};

    public ListDividerDecoration(Context context) {
        // Looks up android.R.attr.listDivider in the context's theme; the TypedArray is recycled
        // right after the drawable is taken so it returns to the shared pool.
        TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Each divider starts below the child's bottom margin and is as tall as the drawable;
            // bottom 200, margin 8 and a 2px drawable give 208 to 210. onDraw runs before the
            // children draw, so an overlapping child covers it.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
