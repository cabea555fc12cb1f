/*
 * Binds WSTestGenChapterFragment's four view fields and routes taps on Next, back and cancel to
 * its onClick through ButterKnife debounced listeners. unbind clears the fields and removes the
 * listeners.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSButton;

public class WSTestGenChapterFragment_ViewBinding implements Unbinder {
  private WSTestGenChapterFragment target;

  private View btnNextView;

  private View testgenChapterbackView;

  private View testgenCancelView;

  @UiThread
  public WSTestGenChapterFragment_ViewBinding(final WSTestGenChapterFragment target,
      View source) {
    this.target = target;

    View view;
    target.lnChapterCount = Utils.findRequiredViewAsType(source, R.id.lnChapterCount, "field 'lnChapterCount'", LinearLayout.class);
    target.tvChapCount = Utils.findRequiredViewAsType(source, R.id.tvChapCount, "field 'tvChapCount'", TextView.class);
    target.tvSelectMsg = Utils.findRequiredViewAsType(source, R.id.tvSelectMsg, "field 'tvSelectMsg'", TextView.class);
    // The btnNext view serves both as a bound field and as a click source, so it is looked up once
    // and then cast.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", WSButton.class);
    btnNextView = view;
    // DebouncingOnClickListener drops a quick repeat tap, so the selection is sent once per press.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.testgenChapterback, "method 'onClick'");
    testgenChapterbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.testgenCancel, "method 'onClick'");
    testgenCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WSTestGenChapterFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lnChapterCount = null;
    target.tvChapCount = null;
    target.tvSelectMsg = null;
    target.btnNext = null;

    // The listeners are removed so the views no longer call into the fragment after unbinding.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    testgenChapterbackView.setOnClickListener(null);
    testgenChapterbackView = null;
    testgenCancelView.setOnClickListener(null);
    testgenCancelView = null;
  }
}
