/*
 * Wires the dashboard fragment's layout to its fields. The constructor looks up each view by
 * resource id under a source view and stores it in the fragment's matching field. Clicks on six of
 * those views go to the fragment's single onViewClicked handler. The binding keeps its own
 * references to the clickable views, so unbind can null every fragment field and then detach each
 * listener. Construction must come before unbind, and unbind may run only once.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSDashboardFragmentNew_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; unbind sets this to null, which also marks the binding as
   * spent.
   */
  private WSDashboardFragmentNew target;

  /**
   * Private copies of each clickable view, kept apart from the fragment's fields so unbind can
   * still reach them to remove listeners after those fields are nulled.
   */
  private View createQuizTxtView;

  private View doubtsTxtView;

  private View searchTxtView;

  private View orderHistoryTxtView;

  private View ratingBarView;

  private View rrltShareAppView;

  /**
   * Every id looked up here must exist under source with the stated class. Otherwise the
   * ButterKnife Utils lookup throws, and the fragment keeps only the fields assigned before the
   * failing one.
   */
  public WSDashboardFragmentNew_ViewBinding(final WSDashboardFragmentNew target, View source) {
    this.target = target;

    // The quoted text only names the field in the exception raised when the id is missing or the
    // view has the wrong class.
    target.viewPagerImageSlider = Utils.findRequiredViewAsType(source, R.id.viewPager_image_slider, "field 'viewPagerImageSlider'", ViewPager2.class);
    target.bannerIndicator = Utils.findRequiredViewAsType(source, R.id.banner_indicator, "field 'bannerIndicator'", TabLayout.class);
    target.layoutBanner = Utils.findRequiredViewAsType(source, R.id.layout_banner, "field 'layoutBanner'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.DashboardGridView = Utils.findRequiredViewAsType(source, R.id.MainGridView, "field 'DashboardGridView'", RecyclerView.class);
    target.funAndGamesView = Utils.findRequiredViewAsType(source, R.id.recyleviewFunAndGames, "field 'funAndGamesView'", RecyclerView.class);
    target.rcNewAndNotification = Utils.findRequiredViewAsType(source, R.id.rc_NewsAndNoftication, "field 'rcNewAndNotification'", RecyclerView.class);
    target.rcStudyMaterials = Utils.findRequiredViewAsType(source, R.id.rc_study_materials, "field 'rcStudyMaterials'", RecyclerView.class);
    target.rcCommunityAndtools = Utils.findRequiredViewAsType(source, R.id.rc_community_and_tools, "field 'rcCommunityAndtools'", RecyclerView.class);
    target.RateAppTitle = Utils.findRequiredViewAsType(source, R.id.RateAppTitle, "field 'RateAppTitle'", WSTextView.class);
    // For clickable views the lookup and the cast are separate steps, so the untyped view can be
    // stored for unbind and given a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.createQuiz, "field 'createQuizTxt' and method 'onViewClicked'");
    target.createQuizTxt = Utils.castView(view, R.id.createQuiz, "field 'createQuizTxt'", WSTextView.class);
    createQuizTxtView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks. doClick uses the captured
    // constructor argument rather than this.target. It passes the clicked view along so
    // onViewClicked can tell the six sources apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.Doubts, "field 'DoubtsTxt' and method 'onViewClicked'");
    target.DoubtsTxt = Utils.castView(view, R.id.Doubts, "field 'DoubtsTxt'", WSTextView.class);
    doubtsTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.Search, "field 'SearchTxt' and method 'onViewClicked'");
    target.SearchTxt = Utils.castView(view, R.id.Search, "field 'SearchTxt'", WSTextView.class);
    searchTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.orderHistory, "field 'orderHistoryTxt' and method 'onViewClicked'");
    target.orderHistoryTxt = Utils.castView(view, R.id.orderHistory, "field 'orderHistoryTxt'", WSTextView.class);
    orderHistoryTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The rate-app container is bound without a listener; in this section only the rating bar
    // forwards clicks.
    target.rrltRateApp = Utils.findRequiredViewAsType(source, R.id.rrltRateApp, "field 'rrltRateApp'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ratingBar, "field 'ratingBar' and method 'onViewClicked'");
    target.ratingBar = Utils.castView(view, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    ratingBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The share title is only bound; the share container below is the view that takes the click.
    target.ShareAppTxt = Utils.findRequiredViewAsType(source, R.id.ShareAppTitle, "field 'ShareAppTxt'", WSTextView.class);
    view = Utils.findRequiredView(source, R.id.rrltShareApp, "field 'rrltShareApp' and method 'onViewClicked'");
    target.rrltShareApp = Utils.castView(view, R.id.rrltShareApp, "field 'rrltShareApp'", RelativeLayout.class);
    rrltShareAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.swipeToRefresh = Utils.findRequiredViewAsType(source, R.id.swipeToRefresh, "field 'swipeToRefresh'", SwipeRefreshLayout.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
  }

  /**
   * A second call finds target already null and throws IllegalStateException.
   */
  @Override
  public void unbind() {
    WSDashboardFragmentNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field before anything else means a failure later in this method still leaves
    // the binding marked as cleared.
    this.target = null;

    // Nulling the fragment's fields drops its references to the view tree, so the views can be
    // collected while the fragment lives on.
    target.viewPagerImageSlider = null;
    target.bannerIndicator = null;
    target.layoutBanner = null;
    target.toolbar = null;
    target.collapsingToolbar = null;
    target.DashboardGridView = null;
    target.funAndGamesView = null;
    target.rcNewAndNotification = null;
    target.rcStudyMaterials = null;
    target.rcCommunityAndtools = null;
    target.RateAppTitle = null;
    target.createQuizTxt = null;
    target.DoubtsTxt = null;
    target.SearchTxt = null;
    target.orderHistoryTxt = null;
    target.rrltRateApp = null;
    target.ratingBar = null;
    target.ShareAppTxt = null;
    target.rrltShareApp = null;
    target.swipeToRefresh = null;
    target.nestedScrollView = null;

    // Listeners are removed through the binding's own copies, because the fragment fields are
    // already null. Removing them also drops each listener's captured reference to the fragment.
    createQuizTxtView.setOnClickListener(null);
    createQuizTxtView = null;
    doubtsTxtView.setOnClickListener(null);
    doubtsTxtView = null;
    searchTxtView.setOnClickListener(null);
    searchTxtView = null;
    orderHistoryTxtView.setOnClickListener(null);
    orderHistoryTxtView = null;
    ratingBarView.setOnClickListener(null);
    ratingBarView = null;
    rrltShareAppView.setOnClickListener(null);
    rrltShareAppView = null;
  }
}
