/*
 * Click handler for one popup entry: the constructor captures the activity, item, chapter id and
 * title, list position and popup window, and onClick forwards all of them plus the clicked view to
 * NewChaptersListActivity.addSolutionFromDialog.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.PopupWindow;

import com.mellevo.wonderpublish.utils.AddResourceHelper;

    public final class PopupItemClickListener implements View.OnClickListener {
        public final NewChaptersListActivity activity;
        public final AddResourceHelper item;
        public final String chapterId;
        public final String chapterTitle;
        public final int position;
        public final PopupWindow popupWindow;

        public PopupItemClickListener(NewChaptersListActivity activity, AddResourceHelper item,
                                      String chapterId, String chapterTitle, int position,
                                      PopupWindow popupWindow) {
            this.activity = activity;
            this.item = item;
            this.chapterId = chapterId;
            this.chapterTitle = chapterTitle;
            this.position = position;
            this.popupWindow = popupWindow;
        }

        @Override
        public void onClick(View view) {
            // All values are fixed at construction, so a listener keeps reporting the chapter and
            // position it was built with even if the list changes later.
            activity.addSolutionFromDialog(this.item, this.chapterId, this.chapterTitle, this.position, this.popupWindow, view);
        }
    }
