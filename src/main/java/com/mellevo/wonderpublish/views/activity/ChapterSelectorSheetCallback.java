/*
 * Reacts to state changes of the chapter selector bottom sheet. When the sheet collapses, it plays
 * the activity's animationLeft on the chapter selector image; slide progress is ignored.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

class ChapterSelectorSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    final BookContentActivity activity;

    ChapterSelectorSheetCallback(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {

        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            activity.mChapterSelectorImageView.startAnimation(activity.animationLeft);
            // Fill-after keeps the image at the animation's final frame instead of snapping back
            // when it ends.
            activity.animationLeft.setFillAfter(true);
        }
    }
}
