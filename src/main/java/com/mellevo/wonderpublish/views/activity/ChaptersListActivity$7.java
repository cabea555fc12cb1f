package com.mellevo.wonderpublish.views.activity;

import android.widget.Toast;

import com.mellevo.wonderpublish.views.AddSharedResources;
import com.mellevo.wonderpublish.views.Utils;

import org.json.JSONObject;

class ChaptersListActivity$7 implements AddSharedResources.AddResourcesCallBack {
    final ChaptersListActivity this$0;

    ChaptersListActivity$7(ChaptersListActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onAddResourceFailed(String data, int statusCode) {

        if (data.equalsIgnoreCase("URL not valid")) {
            Toast.makeText(this.this$0,data,Toast.LENGTH_SHORT).show();
        } else {
            Utils.showErrorToast(this.this$0,statusCode);
        }
        this.this$0.chapterLoader.smoothToHide();

        if (this.this$0.isDestroyed())return;
        this.this$0.onBackPressed();
    }

    @Override
    public void onAddResourceSuccess(JSONObject data, int statusCode) {
        this.this$0.chapterLoader.smoothToHide();

        // Added to chapter
        Toast.makeText(this.this$0,"Resource added to chapter",Toast.LENGTH_SHORT).show();

        if (this.this$0.isDestroyed())return;
        this.this$0.onBackPressed();

    }
}
