/*
 * Connects the pageTitle, btnBack and btnNext fields of ExportNotesActivity to views found under a
 * root view and sends btnNext clicks to addStudySet; unbind reverses both.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSButton;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class ExportNotesActivity_ViewBinding implements Unbinder {
  private ExportNotesActivity target;

  /**
   * Kept so that unbind can remove the click listener after the activity field is cleared.
   */
  private View btnNextView;

  public ExportNotesActivity_ViewBinding(ExportNotesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ExportNotesActivity_ViewBinding(final ExportNotesActivity target, View source) {
    this.target = target;

    View view;
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
    // findRequiredView throws if the id is absent, and its message names both the field and the
    // method that depend on it.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'addStudySet'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", WSButton.class);
    btnNextView = view;
    // The debouncing listener ignores further clicks until the main thread has run again, which
    // keeps repeated taps from firing addStudySet more than once in a burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addStudySet();
      }
    });
  }

  @Override
  public void unbind() {
    ExportNotesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pageTitle = null;
    target.btnBack = null;
    target.btnNext = null;

    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
