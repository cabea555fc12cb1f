/*
 * Binds three fields of WSBookContentActivity, two RelativeLayouts and a CustomViewPager, through
 * Utils.findRequiredViewAsType and nulls them again in unbind. With no click listeners there are no stored views to
 * detach, so unbind only guards against a second call and clears the fields.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViewPager;

public class WSBookContentActivity_ViewBinding implements Unbinder {
  private WSBookContentActivity target;

  public WSBookContentActivity_ViewBinding(WSBookContentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target need not be final here because no listener captures it.
   */
  public WSBookContentActivity_ViewBinding(WSBookContentActivity target, View source) {
    this.target = target;

    target.mTestGenBottomSheet = Utils.findRequiredViewAsType(source, R.id.testgenlayoutcontainer, "field 'mTestGenBottomSheet'", RelativeLayout.class);
    target.testGenViewPager = Utils.findRequiredViewAsType(source, R.id.testgencontainer, "field 'testGenViewPager'", CustomViewPager.class);
    target.pomodoroTimerLayoutNew = Utils.findRequiredViewAsType(source, R.id.layout_timer_new, "field 'pomodoroTimerLayoutNew'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WSBookContentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTestGenBottomSheet = null;
    target.testGenViewPager = null;
    target.pomodoroTimerLayoutNew = null;
  }
}
