/*
 * Listener for adding a resource to one chapter, following the same loader pattern as the solution
 * listener: the loader is shown when adding starts and hidden on every outcome. On success it sets
 * the static refreshVideo flag and reloads the captured chapter. A missing connection opens the
 * no-network dialog with the tag "add_video".
 */
package com.mellevo.wonderpublish.views.activity;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.ResourceOptionsHelper;

import org.json.JSONObject;

class NewChaptersListActivity$4 implements ResourceOptionsHelper.ResourceAddListener {

    // Outer activity reference used to access its member fields.
    final com.mellevo.wonderpublish.views.activity.NewChaptersListActivity this$0;
    /**
     * Chapter number captured at construction, and the chapter reloaded after a successful add.
     */
    final int val$chapNo;

    NewChaptersListActivity$4 (com.mellevo.wonderpublish.views.activity.NewChaptersListActivity activity, int chapNo) {
        this.this$0 = activity;
        this.val$chapNo = chapNo;
    }

     @Override
     public void onAdded(final JSONObject data) {
        this.this$0.chapterLoader.smoothToHide();
        this.this$0.customSnackBar.showWithAction(this.this$0.getString(R.string.resource_added_to_chapter), "OK", -2,
                () -> this$0.customSnackBar.dismiss());
        // Static flag set before getChapterContent runs for the same chapter.
        NewChaptersListActivity.refreshVideo = true;
        this.this$0.getChapterContent(this.val$chapNo);
    }

     @Override
     public void onAddingStarted() {
        this.this$0.chapterLoader.smoothToShow();
    }

     @Override
     public void onCancel() {
        this.this$0.chapterLoader.smoothToHide();
    }

     /**
      * Unlike the solution listener, an error here only hides the loader and shows no message.
      */
     @Override
     public void onError(final String string) {
        this.this$0.chapterLoader.smoothToHide();
    }

     @Override
     public void onNoInternet() {
        this.this$0.chapterLoader.smoothToHide();
        this.this$0.showNoNetDialog("add_video");
    }
}
