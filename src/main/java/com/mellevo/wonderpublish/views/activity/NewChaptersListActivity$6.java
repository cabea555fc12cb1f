/*
 * Callback for a video search on one chapter, mirroring the web-link listener.
 * getBookWithRequiredValues comes from the activity's getBook. openActivity records the chapter in
 * resourceAddedTo before it starts the supplied Intent. Errors are logged only, and a missing
 * connection opens the no-network dialog with the tag "view_video".
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.util.Log;

import com.android.wslibrary.models.WonderBook;
import com.mellevo.wonderpublish.utils.ResourceOptionsHelper;

class NewChaptersListActivity$6 implements ResourceOptionsHelper.VideoSearchListener {

    // Outer activity reference used to access its member fields.
    final com.mellevo.wonderpublish.views.activity.NewChaptersListActivity this$0;
    final int val$chapNo;

    NewChaptersListActivity$6 (com.mellevo.wonderpublish.views.activity.NewChaptersListActivity activity, int chapNo) {
        this.this$0 = activity;
        this.val$chapNo = chapNo;
    }

     @Override
     public WonderBook getBookWithRequiredValues(String s) {
        // Same book lookup as the web-link listener, delegated to the activity.
        return this.this$0.getBook(s);
    }

     @Override
     public void onError(String s) {
        this.this$0.chapterLoader.smoothToHide();
        Log.e(NewChaptersListActivity.TAG, "searchVideos onError: " + s);
    }

     @Override
     public void onNoInternet() {
        this.this$0.chapterLoader.smoothToHide();
        this.this$0.showNoNetDialog("view_video");
    }

     @Override
     public void openActivity(Intent intent) {
        this.this$0.chapterLoader.smoothToHide();
        // The chapter is saved on the activity first, so it is set by the time startActivity runs.
        this.this$0.resourceAddedTo = this.val$chapNo;
        this.this$0.startActivity(intent);
    }
}
