package com.mellevo.wonderpublish.views.activity;

import android.util.Log;
import android.view.View;

import com.android.wslibrary.callbacks.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of opening a to-do resource: receives the chapter resource and opens its page.
 */
class WSToDoActivity$2$1$1 implements ResultListener {
  final WSToDoActivity$2$1 outer;

  WSToDoActivity$2$1$1(final WSToDoActivity$2$1 outer) {
    this.outer = outer;
  }

  @Override
  public void onWSResultFailed(String str, int i) {
    Log.v(WSToDoActivity.TAG, "Response: " + str + " res code:" + i);
    outer.outer.activity.toDoLoader.setVisibility(View.GONE);

  }

  @Override
  public void onWSResultSuccess(JSONObject jsnobject, int i) {
    Log.v(WSToDoActivity.TAG, "Response: " + jsnobject + " res code:" + i);
    outer.outer.activity.toDoLoader.setVisibility(View.GONE);
    try {
      // Key "chapaterId" must match the server's spelling; a missing key is caught and the page is
      // not opened, with the loader already hidden.
      outer.outer.activity.openResourcePage(outer.outer.resourceId,
          outer.jsonObject.getString("bookId"), outer.jsonObject.getString("chapaterId"),
          jsnobject);
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }
}
