package com.mellevo.wonderpublish.views.activity;

import android.util.Log;
import android.view.View;

import com.android.wslibrary.callbacks.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks book access for the IP-based lookup before fetching the chapter resource.
 */
class WSToDoActivity$2$1 implements ResultListener {
  final JSONObject jsonObject;
  final WSToDoActivity$2 outer;

  WSToDoActivity$2$1(final WSToDoActivity$2 outer, JSONObject jsonObject) {
    this.outer = outer;
    this.jsonObject = jsonObject;
  }

  @Override
  public void onWSResultFailed(String str, int i) {
    Log.v(WSToDoActivity.TAG, "Response: " + str + " res code:" + i);
    outer.activity.toDoLoader.setVisibility(View.GONE);
  }

  @Override
  public void onWSResultSuccess(JSONObject jsn, int i) {
    Log.v(WSToDoActivity.TAG, "Response: " + jsn + " res code:" + i);

    try {
      // Accepts access sent as the string "true" or as a JSON boolean.
      if (jsn.optString("hasUserBookAccess").equalsIgnoreCase("true")
          || jsn.optBoolean("hasUserBookAccess")) {
        try {
          // The loader stays visible here; the nested listener hides it when the chapter request
          // ends.
          outer.openUtils.getChapterResource(this.jsonObject.getString("bookId"),
              this.jsonObject.getString("chapaterId"),
              outer.resourceId, new WSToDoActivity$2$1$1(this));
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // Denied access hides the loader and shows a message without opening anything.
        outer.activity.toDoLoader.setVisibility(View.GONE);
        outer.activity.customSnackBar.show(
            "Sorry, This book is not available in your library. Please contact your Institute.",
            0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
