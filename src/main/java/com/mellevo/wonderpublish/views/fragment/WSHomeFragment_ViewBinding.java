/*
 * Connects WSHomeFragment's @BindView fields and its onViewClicked handler to the views of an
 * inflated layout. The constructor fills every field from the source view. For the seven clickable
 * tiles it also keeps the view and sets a listener that forwards the click to
 * target.onViewClicked. unbind reverses both steps, so it must run at most once and only after the
 * constructor has completed.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class WSHomeFragment_ViewBinding implements Unbinder {
  /**
   * Set back to null in unbind, so a null value marks the binding as already released.
   */
  private WSHomeFragment target;

  /**
   * These are the views that received click listeners. They are kept so unbind can detach the
   * listeners even after the fragment's own fields are set to null.
   */
  private View layoutEbooksClickView;
  private View layoutLiveClassesClickView;
  private View layoutFlashCardClickView;
  private View layoutCurrentAffairsClickView;
  private View layoutCareerClickView;
  private View layoutStudentProClickView;
  private View layoutToppersSecretClickView;

  public WSHomeFragment_ViewBinding(WSHomeFragment target, View source) {
    this.target = target;

    View view;
    // The same view object is assigned to layoutEbooks and given the click listener. A click
    // therefore reaches onViewClicked with this view, and its id selects the ebooks case.
    view = Utils.findRequiredView(source, R.id.layout_ebooks, "field 'layoutEbooks' and method 'onViewClicked'");
    target.layoutEbooks = Utils.castView(view, R.id.layout_ebooks, "field 'layoutEbooks'", RelativeLayout.class);
    layoutEbooksClickView = view;
    // Each listener passes the clicked view through unchanged, which is how the single handler
    // tells the tiles apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_live_classes, "field 'layoutLiveClasses' and method 'onViewClicked'");
    target.layoutLiveClasses = Utils.castView(view, R.id.layout_live_classes, "field 'layoutLiveClasses'", RelativeLayout.class);
    layoutLiveClassesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are only assigned. No reference to them is kept here because
    // there is no listener to remove later.
    target.linerLayoutEbookClasses = Utils.findRequiredViewAsType(source, R.id.liner_layout_ebook_classes, "field 'linerLayoutEbookClasses'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_flash_card, "field 'layoutFlashCard' and method 'onViewClicked'");
    target.layoutFlashCard = Utils.castView(view, R.id.layout_flash_card, "field 'layoutFlashCard'", RelativeLayout.class);
    layoutFlashCardClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_current_affairs, "field 'layoutCurrentAffairs' and method 'onViewClicked'");
    target.layoutCurrentAffairs = Utils.castView(view, R.id.layout_current_affairs, "field 'layoutCurrentAffairs'", RelativeLayout.class);
    layoutCurrentAffairsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.linerLayoutFlashCurrent = Utils.findRequiredViewAsType(source, R.id.liner_layout_flash_current, "field 'linerLayoutFlashCurrent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_career, "field 'layoutCareer' and method 'onViewClicked'");
    target.layoutCareer = Utils.castView(view, R.id.layout_career, "field 'layoutCareer'", LinearLayout.class);
    layoutCareerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutCcLayout = Utils.findRequiredViewAsType(source, R.id.cc_layout, "field 'layoutCcLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_student_pro, "field 'layoutStudentPro' and method 'onViewClicked'");
    target.layoutStudentPro = Utils.castView(view, R.id.layout_student_pro, "field 'layoutStudentPro'", LinearLayout.class);
    layoutStudentProClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutStudentProLayout = Utils.findRequiredViewAsType(source, R.id.sp_layout, "field 'layoutStudentProLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_toppers_secret, "field 'layoutToppersSecret' and method 'onViewClicked'");
    target.layoutToppersSecret = Utils.castView(view, R.id.layout_toppers_secret, "field 'layoutToppersSecret'", LinearLayout.class);
    layoutToppersSecretClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.linerLayoutCareerSpTop = Utils.findRequiredViewAsType(source, R.id.liner_layout_career_sp_top, "field 'linerLayoutCareerSpTop'", LinearLayout.class);
    target.relativeLayoutTop = Utils.findRequiredViewAsType(source, R.id.relative_layout_top, "field 'relativeLayoutTop'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WSHomeFragment target = this.target;
    // target is cleared before anything else, so a second call fails at this check instead of
    // writing to a fragment that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fragment's fields to null drops its references to views of the old layout. The
    // fields then read null until a new binding is created.
    target.layoutEbooks = null;
    target.layoutLiveClasses = null;
    target.linerLayoutEbookClasses = null;
    target.layoutFlashCard = null;
    target.layoutCurrentAffairs = null;
    target.linerLayoutFlashCurrent = null;
    target.layoutCareer = null;
    target.layoutCcLayout = null;
    target.layoutStudentPro = null;
    target.layoutStudentProLayout = null;
    target.layoutToppersSecret = null;
    target.linerLayoutCareerSpTop = null;
    target.relativeLayoutTop = null;

    // Removing each listener stops the retained views from reaching the fragment through the
    // captured target. The order relative to the field clearing does not matter because these
    // references are held separately.
    layoutEbooksClickView.setOnClickListener(null);
    layoutEbooksClickView = null;
    layoutLiveClassesClickView.setOnClickListener(null);
    layoutLiveClassesClickView = null;
    layoutFlashCardClickView.setOnClickListener(null);
    layoutFlashCardClickView = null;
    layoutCurrentAffairsClickView.setOnClickListener(null);
    layoutCurrentAffairsClickView = null;
    layoutCareerClickView.setOnClickListener(null);
    layoutCareerClickView = null;
    layoutStudentProClickView.setOnClickListener(null);
    layoutStudentProClickView = null;
    layoutToppersSecretClickView.setOnClickListener(null);
    layoutToppersSecretClickView = null;
  }
}
