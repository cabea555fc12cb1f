/*
 * Connects the activity's fields to views under a given root and routes clicks on the next, back
 * and clear buttons to the activity's single onClick, which must tell them apart by view ID. Each
 * lookup fails at once, quoting the field name, if the layout lacks the ID or the view has the
 * wrong type. unbind reverses this: it nulls the fields, removes the three click listeners and can
 * run only once.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;

public class UserPreferanceSelectionActivity_ViewBinding implements Unbinder {
  private UserPreferanceSelectionActivity target;

  private View buttonNextLevelView;

  private View buttonBackView;

  private View buttonClearView;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set when
   * this runs.
   */
  public UserPreferanceSelectionActivity_ViewBinding(UserPreferanceSelectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserPreferanceSelectionActivity_ViewBinding(final UserPreferanceSelectionActivity target,
      View source) {
    this.target = target;

    View view;
    target.recyclerViewLevel = Utils.findRequiredViewAsType(source, R.id.recyclerView_level, "field 'recyclerViewLevel'", RecyclerView.class);
    target.recyclerViewSyllabus = Utils.findRequiredViewAsType(source, R.id.recyclerView_syllabus, "field 'recyclerViewSyllabus'", RecyclerView.class);
    target.recyclerViewGrade = Utils.findRequiredViewAsType(source, R.id.recyclerView_grade, "field 'recyclerViewGrade'", RecyclerView.class);
    target.textViewTitleLevel = Utils.findRequiredViewAsType(source, R.id.textView_title_level, "field 'textViewTitleLevel'", TextView.class);
    target.textViewTitleLevelStage = Utils.findRequiredViewAsType(source, R.id.textView_title_level_stage, "field 'textViewTitleLevelStage'", TextView.class);
    target.loaderMain = Utils.findRequiredViewAsType(source, R.id.loaderMain, "field 'loaderMain'", AVLoadingIndicatorView.class);
    // The button is fetched as a plain view first so the same object can be kept for unbind;
    // castView then checks that it is a Button.
    view = Utils.findRequiredView(source, R.id.button_next_level, "field 'buttonNextLevel' and method 'onClick'");
    target.buttonNextLevel = Utils.castView(view, R.id.button_next_level, "field 'buttonNextLevel'", Button.class);
    buttonNextLevelView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // so a double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_back, "field 'buttonBack' and method 'onClick'");
    target.buttonBack = Utils.castView(view, R.id.button_back, "field 'buttonBack'", Button.class);
    buttonBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_clear, "field 'buttonClear' and method 'onClick'");
    target.buttonClear = Utils.castView(view, R.id.button_clear, "field 'buttonClear'", Button.class);
    buttonClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.lottieView = Utils.findRequiredViewAsType(source, R.id.lottie_view, "field 'lottieView'", LottieAnimationView.class);
    target.textViewServerMessage = Utils.findRequiredViewAsType(source, R.id.textView_server_message, "field 'textViewServerMessage'", TextView.class);
    target.layoutIssue = Utils.findRequiredViewAsType(source, R.id.layout_issue, "field 'layoutIssue'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    UserPreferanceSelectionActivity target = this.target;
    // A second call finds target null and throws, so the owner must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewLevel = null;
    target.recyclerViewSyllabus = null;
    target.recyclerViewGrade = null;
    target.textViewTitleLevel = null;
    target.textViewTitleLevelStage = null;
    target.loaderMain = null;
    target.buttonNextLevel = null;
    target.buttonBack = null;
    target.buttonClear = null;
    target.lottieView = null;
    target.textViewServerMessage = null;
    target.layoutIssue = null;

    // Removing the listeners drops their reference to the activity, so the button views no longer
    // keep it alive.
    buttonNextLevelView.setOnClickListener(null);
    buttonNextLevelView = null;
    buttonBackView.setOnClickListener(null);
    buttonBackView = null;
    buttonClearView.setOnClickListener(null);
    buttonClearView = null;
  }
}
