/*
 * Callback for a web-link search on one chapter. It supplies books by delegating to the activity's
 * getBook. When the helper hands back an Intent, it hides the loader, records the chapter on the
 * activity and launches the screen. Errors are only logged, and a missing connection opens the
 * no-network dialog with the tag "view_solution".
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.util.Log;

import com.android.wslibrary.models.WonderBook;
import com.mellevo.wonderpublish.utils.ResourceOptionsHelper;

class NewChaptersListActivity$5 implements ResourceOptionsHelper.WebLinkSearchListener {

    // Outer activity reference used to access its member fields.
    final com.mellevo.wonderpublish.views.activity.NewChaptersListActivity this$0;
    final int val$chapNo;

    NewChaptersListActivity$5 (com.mellevo.wonderpublish.views.activity.NewChaptersListActivity activity, int chapNo) {
        this.this$0 = activity;
        this.val$chapNo = chapNo;
    }

     @Override
     public WonderBook getBookWithRequiredValues(String s) {
        // Book lookup is delegated unchanged to the outer activity.
        return this.this$0.getBook(s);
    }

     @Override
     public void onError(String s) {
        this.this$0.chapterLoader.smoothToHide();
        Log.e(NewChaptersListActivity.TAG, "searchWebLink onError: " + s);
    }

     @Override
     public void onNoInternet() {
        this.this$0.chapterLoader.smoothToHide();
        this.this$0.showNoNetDialog("view_solution");
    }

     @Override
     public void openActivity(Intent intent) {
        this.this$0.chapterLoader.smoothToHide();
        // The target chapter is stored in resourceAddedTo before the new screen is started.
        this.this$0.resourceAddedTo = this.val$chapNo;
        this.this$0.startActivity(intent);
    }
}
