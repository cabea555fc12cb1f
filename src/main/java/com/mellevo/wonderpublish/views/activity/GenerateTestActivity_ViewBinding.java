/*
 * Binds three views from GenerateTestActivity's layout into that activity's fields by id, and sets
 * them back to null on unbind. Utils.findRequiredViewAsType looks up each id and casts the view to
 * the given class. unbind works once; a second call throws IllegalStateException.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViewPager;

public class GenerateTestActivity_ViewBinding implements Unbinder {
  private GenerateTestActivity target;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's window can be
   * found.
   */
  public GenerateTestActivity_ViewBinding(GenerateTestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GenerateTestActivity_ViewBinding(GenerateTestActivity target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType is given the field name for its lookup message and the class
    // to cast the view to.
    target.mTestGenBottomSheet = Utils.findRequiredViewAsType(source, R.id.testgenlayoutcontainer, "field 'mTestGenBottomSheet'", RelativeLayout.class);
    target.testGenViewPager = Utils.findRequiredViewAsType(source, R.id.testgencontainer, "field 'testGenViewPager'", CustomViewPager.class);
    target.mainLoader = Utils.findRequiredViewAsType(source, R.id.mainloader, "field 'mainLoader'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    GenerateTestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so a repeated unbind fails at the null
    // check above.
    this.target = null;

    target.mTestGenBottomSheet = null;
    target.testGenViewPager = null;
    target.mainLoader = null;
  }
}
