package com.mellevo.wonderpublish.views.activity;

import com.android.wslibrary.callbacks.ResultListener;
import com.mellevo.wonderpublish.views.Utils;

import org.json.JSONObject;

class ChaptersListActivity$29 implements ResultListener {
    final ChaptersListActivity this$0;

    ChaptersListActivity$29(ChaptersListActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onWSResultFailed(String data, int statusCode) {
        this.this$0.progressDialog.dismiss();
        Utils.showErrorToast(this.this$0,statusCode);
    }

    @Override
    public void onWSResultSuccess(JSONObject data, int statusCode) {
        this.this$0.progressDialog.dismiss();
        if (data.optString("status").equalsIgnoreCase("ok")) {
            (this.this$0).onBackPressed();
        } else {
            this.this$0.customSnackBar.show("Something went wrong, Please try after some time.",
                  -1);
        }
    }
}
