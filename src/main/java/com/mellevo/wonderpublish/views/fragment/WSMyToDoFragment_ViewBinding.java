/*
 * Fills WSMyToDoFragment's two timer layout fields from the root view, failing if either id is
 * missing or not a RelativeLayout, and sets them to null again on unbind.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class WSMyToDoFragment_ViewBinding implements Unbinder {
  private WSMyToDoFragment target;

  public WSMyToDoFragment_ViewBinding(WSMyToDoFragment target, View source) {
    this.target = target;

    target.pomodoroTimerLayout = Utils.findRequiredViewAsType(source, R.id.layout_timer, "field 'pomodoroTimerLayout'", RelativeLayout.class);
    target.pomodoroTimerLayoutNew = Utils.findRequiredViewAsType(source, R.id.layout_timer_new, "field 'pomodoroTimerLayoutNew'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WSMyToDoFragment target = this.target;
    // unbind works once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pomodoroTimerLayout = null;
    target.pomodoroTimerLayoutNew = null;
  }
}
