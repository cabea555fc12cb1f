/*
 * Listener for adding a solution to one chapter. onAddingStarted shows the activity's chapter
 * loader, and each closing callback (onAdded, onCancel, onError, onNoInternet) hides it again. On
 * success it sets the static refreshWebLink flag and reloads the chapter captured at construction.
 * Errors appear in a snackbar, and a missing connection opens the no-network dialog with the tag
 * "add_solution".
 */
package com.mellevo.wonderpublish.views.activity;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.ResourceOptionsHelper;

import org.json.JSONObject;

class NewChaptersListActivity$3 implements ResourceOptionsHelper.SolutionAddListener {

    // Outer activity reference used to access its member fields.
    final com.mellevo.wonderpublish.views.activity.NewChaptersListActivity this$0;
    /**
     * Chapter number captured when the listener is built, and the chapter reloaded after a
     * successful add.
     */
    final int val$chapNo;

    NewChaptersListActivity$3 (com.mellevo.wonderpublish.views.activity.NewChaptersListActivity activity, int chapNo) {
        this.this$0 = activity;
        this.val$chapNo = chapNo;
    }

     @Override
     public void onAdded(final JSONObject data) {
        this.this$0.chapterLoader.smoothToHide();
        this.this$0.customSnackBar.showWithAction(this.this$0.getString(R.string.solution_added_to_chapter), "OK", -2,
                () -> this$0.customSnackBar.dismiss());
        // Static flag shared by every instance of the activity, set before the chapter reload
        // starts.
        NewChaptersListActivity.refreshWebLink = true;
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

     @Override
     public void onError(final String s) {
        this.this$0.chapterLoader.smoothToHide();
        // The error text from the helper is shown as-is, and its OK action closes the snackbar.
        this.this$0.customSnackBar.showWithAction(s, "OK", -2,
                () -> this$0.customSnackBar.dismiss());
    }

     @Override
     public void onNoInternet() {
        this.this$0.chapterLoader.smoothToHide();
        this.this$0.showNoNetDialog("add_solution");
    }
}
