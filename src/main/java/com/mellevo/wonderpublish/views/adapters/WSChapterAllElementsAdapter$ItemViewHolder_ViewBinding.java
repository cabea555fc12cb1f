/*
 * Connects the view fields of WSChapterAllElementsAdapter.ItemViewHolder to the views of one
 * inflated row, and later releases them. The constructor fills all sixteen fields from the source
 * view by resource id. Each call also passes a field description and the expected view class.
 * unbind sets the same sixteen fields back to null. The two must run in that order and once each:
 * a second unbind fails because the stored target has already been cleared.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSButton;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

/**
 * The held target is the only state. It is non-null from construction until unbind runs.
 */
public class WSChapterAllElementsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private WSChapterAllElementsAdapter.ItemViewHolder target;

  /**
   * Source must be the row view that holds every listed id, because each field is read from it.
   */
  public WSChapterAllElementsAdapter$ItemViewHolder_ViewBinding(
      WSChapterAllElementsAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.feedInfoTxt = Utils.<WSTextView>c(source, R.id.feedInfoTxt, "field 'feedInfoTxt'", WSTextView.class);
    target.timeAgoTxt = Utils.<WSTextView>c(source, R.id.timeAgoTxt, "field 'timeAgoTxt'", WSTextView.class);
    target.seenImgView = Utils.<CardView>c(source, R.id.seenImgView, "field 'seenImgView'", CardView.class);
    target.lnlContainer = Utils.<LinearLayout>c(source, R.id.lnlContainer, "field 'lnlContainer'", LinearLayout.class);
    target.feedImgView = Utils.<ImageView>c(source, R.id.feedImgView, "field 'feedImgView'", ImageView.class);
    target.lnAddToDo = Utils.<LinearLayout>c(source, R.id.lnAddToDo, "field 'lnAddToDo'", LinearLayout.class);
    target.ivToDoStatus = Utils.<ImageView>c(source, R.id.ivToDoStatus, "field 'ivToDoStatus'", ImageView.class);
    target.tvToDoStatus = Utils.<WSTextView>c(source, R.id.tvToDoStatus, "field 'tvToDoStatus'", WSTextView.class);
    target.pbAddToDo = Utils.<ContentLoadingProgressBar>c(source, R.id.pbAddToDo, "field 'pbAddToDo'", ContentLoadingProgressBar.class);
    target.lnExtraActions = Utils.<LinearLayout>c(source, R.id.lnExtraActions, "field 'lnExtraActions'", LinearLayout.class);
    target.btnActionPrimary = Utils.<WSButton>c(source, R.id.btnActionPrimary, "field 'btnActionPrimary'", WSButton.class);
    target.btnActionSecondary = Utils.<WSButton>c(source, R.id.btnActionSecondary, "field 'btnActionSecondary'", WSButton.class);
    target.layoutMCQOption = Utils.<LinearLayout>c(source, R.id.layout_mcq_options, "field 'layoutMCQOption'", LinearLayout.class);
    target.buttonPractice = Utils.<WSButton>c(source, R.id.button_practice, "field 'buttonPractice'", WSButton.class);
    target.buttonTest = Utils.<WSButton>c(source, R.id.button_test, "field 'buttonTest'", WSButton.class);
    target.buttonLearn = Utils.<WSButton>c(source, R.id.button_learn, "field 'buttonLearn'", WSButton.class);
  }

  @Override
  public void unbind() {
    // The target is copied into a local first, so the field can be cleared before the holder's
    // views are released through the local.
    WSChapterAllElementsAdapter.ItemViewHolder target = this.target;
    // A repeated call finds the field already null and throws, instead of working on a holder that
    // was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedInfoTxt = null;
    target.timeAgoTxt = null;
    target.seenImgView = null;
    target.lnlContainer = null;
    target.feedImgView = null;
    target.lnAddToDo = null;
    target.ivToDoStatus = null;
    target.tvToDoStatus = null;
    target.pbAddToDo = null;
    target.lnExtraActions = null;
    target.btnActionPrimary = null;
    target.btnActionSecondary = null;
    target.layoutMCQOption = null;
    target.buttonPractice = null;
    target.buttonTest = null;
    target.buttonLearn = null;
  }
}
