package com.mellevo.wonderpublish.views.activity;

import android.util.Log;
import android.view.View;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.OpenUtils;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.views.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the to-do response, resolves the public IP and requests the book by that IP.
 */
class WSToDoActivity$2 implements ResultListener {
  final OpenUtils openUtils;
  final String resourceId;
  final WSToDoActivity activity;

  WSToDoActivity$2(final WSToDoActivity activity, OpenUtils openUtil, String toDoResourceId) {
    this.activity = activity;
    this.openUtils = openUtil;
    this.resourceId = toDoResourceId;

  }

  @Override
  public void onWSResultFailed(String str, int i) {
    Log.v(WSToDoActivity.TAG, "Response: " + str + " res code:" + i);
    activity.toDoLoader.setVisibility(View.GONE);
  }

  @Override
  public void onWSResultSuccess(JSONObject response, int i) {
    try {
      Log.v(WSToDoActivity.TAG, "Response: " + response + " res code:" + i);
      String ipResult;
      try {
        // get() blocks the calling thread until the IP task finishes.
        ipResult = new Utils.GetPublicIP().execute().get();
      } catch (Exception e) {
        e.printStackTrace();
        // On failure a fresh lookup starts in the background and the IP already stored in the
        // session is used for now.
        activity.new GetPublicIP().execute();
        ipResult = WonderPublishApplication.getInstance().getSessionManager().getPublicIpAddress();
      }
      // A missing "bookId" is caught below, and the loader is then left visible.
      openUtils.getBookByIp(response.getString("bookId"), ipResult,
          new WSToDoActivity$2$1(this, response));
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }
}
