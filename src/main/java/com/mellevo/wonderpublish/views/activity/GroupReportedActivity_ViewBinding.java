/*
 * Connects the @BindView fields and the onClick handler of GroupReportedActivity to the views of
 * its layout, and disconnects them again. The constructor finds each required view by id in a root
 * view, casts it to the field's type and stores it in the activity. Four views also get a click
 * listener that forwards to the activity's onClick. unbind clears those fields and listeners and
 * can run only once.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;

/**
 * Uses ButterKnife's internal Utils for view lookup, not the app's Utils class that the activity
 * imports.
 */
public class GroupReportedActivity_ViewBinding implements Unbinder {
  private GroupReportedActivity target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  private View btnBackView;

  private View textviewHeaderBackView;

  private View textviewReportedMemberView;

  private View textviewReportedPostView;

  public GroupReportedActivity_ViewBinding(GroupReportedActivity target) {
    // With no root given, lookups search the whole window decor view, so the activity's content
    // must already be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public GroupReportedActivity_ViewBinding(final GroupReportedActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description if the id is absent from the layout, and
    // castView fails if the view is not of the expected type.
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap on a tab does not
    // start two loads through the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.textview_header_back, "field 'textviewHeaderBack' and method 'onClick'");
    target.textviewHeaderBack = Utils.castView(view, R.id.textview_header_back, "field 'textviewHeaderBack'", TextView.class);
    textviewHeaderBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Views with no click handler are looked up and cast in one step.
    target.imagePageIcon = Utils.findRequiredViewAsType(source, R.id.image_page_icon, "field 'imagePageIcon'", ImageView.class);
    target.textviewHeaderAdminSettings = Utils.findRequiredViewAsType(source, R.id.textview_header_admin_settings, "field 'textviewHeaderAdminSettings'", TextView.class);
    view = Utils.findRequiredView(source, R.id.textview_reported_member, "field 'textviewReportedMember' and method 'onClick'");
    target.textviewReportedMember = Utils.castView(view, R.id.textview_reported_member, "field 'textviewReportedMember'", TextView.class);
    textviewReportedMemberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.textview_reported_post, "field 'textviewReportedPost' and method 'onClick'");
    target.textviewReportedPost = Utils.castView(view, R.id.textview_reported_post, "field 'textviewReportedPost'", TextView.class);
    textviewReportedPostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.layoutOptions = Utils.findRequiredViewAsType(source, R.id.layout_options, "field 'layoutOptions'", LinearLayout.class);
    target.recyclerViewReportsMembers = Utils.findRequiredViewAsType(source, R.id.recyclerView_reports_members, "field 'recyclerViewReportsMembers'", RecyclerView.class);
    target.recyclerViewReportsPosts = Utils.findRequiredViewAsType(source, R.id.recyclerView_reports_posts, "field 'recyclerViewReportsPosts'", RecyclerView.class);
    target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.groupLoader, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
    target.lottieAnimationView = Utils.findRequiredViewAsType(source, R.id.animationView, "field 'lottieAnimationView'", LottieAnimationView.class);
    target.emptyStateLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyStateLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GroupReportedActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBack = null;
    target.textviewHeaderBack = null;
    target.imagePageIcon = null;
    target.textviewHeaderAdminSettings = null;
    target.textviewReportedMember = null;
    target.textviewReportedPost = null;
    target.layoutOptions = null;
    target.recyclerViewReportsMembers = null;
    target.recyclerViewReportsPosts = null;
    target.loadingIndicatorView = null;
    target.lottieAnimationView = null;
    target.emptyStateLayout = null;

    // Listeners are removed so the views no longer hold references to the activity after
    // unbinding.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    textviewHeaderBackView.setOnClickListener(null);
    textviewHeaderBackView = null;
    textviewReportedMemberView.setOnClickListener(null);
    textviewReportedMemberView = null;
    textviewReportedPostView.setOnClickListener(null);
    textviewReportedPostView = null;
  }
}
