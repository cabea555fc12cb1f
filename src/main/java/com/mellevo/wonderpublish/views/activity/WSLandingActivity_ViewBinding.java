/*
 * Looks up the landing screen's views under a root view, stores each one in the matching field of
 * the activity, and makes fifteen of them forward clicks to the activity's single onViewClicked
 * handler through debouncing listeners. The constructor does every lookup at once and fails on the
 * first id that is missing or of the wrong type. unbind reverses this: it nulls the activity's
 * view fields, then detaches and drops each listener view the binding kept. Construct once after
 * the layout exists; call unbind at most once, since a second call throws.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSLandingActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null, and that null is also how unbind
   * recognises a binding that was already cleared.
   */
  private WSLandingActivity target;

  /**
   * Clickable views are kept here and not read back from the activity, because unbind nulls the
   * activity's fields before detaching listeners, and two of these views have no activity field at
   * all.
   */
  private View frameLayoutNotificationView;

  private View manageStorageLayoutView;

  private View historyTxtLayoutView;

  private View inviteTxtLayoutView;

  private View contactUsLayoutView;

  private View layoutCallView;

  private View layoutChatView;

  private View layoutEmailView;

  private View settingsLayoutView;

  private View logoutLayoutView;

  private View imageViewAvatarView;

  private View buttonCreateGroupView;

  private View layoutDailyTestView;

  private View orderHistoryLayoutView;

  private View imgBalloonView;

  /**
   * Uses the window's decor view as the root, so ids are searched across the whole window; the
   * layout must already be inflated, or the first required lookup throws.
   */
  public WSLandingActivity_ViewBinding(WSLandingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequired call throws if the id is absent or the view is not the requested class, and
   * its message uses the description string passed in, so construction stops at the first bad id.
   */
  public WSLandingActivity_ViewBinding(final WSLandingActivity target, View source) {
    this.target = target;

    // Views without a click handler are found and cast in one step and only stored in the
    // activity.
    target.ballonHeaderRootView = Utils.findRequiredViewAsType(source, R.id.ballon_header_root_view, "field 'ballonHeaderRootView'", RelativeLayout.class);
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
    target.imageChangePreferance = Utils.findRequiredViewAsType(source, R.id.imageView_change_preferance, "field 'imageChangePreferance'", ImageView.class);
    target.textviewChangePref = Utils.findRequiredViewAsType(source, R.id.textview_change_pref, "field 'textviewChangePref'", TextView.class);
    target.textviewHeaderBack = Utils.findRequiredViewAsType(source, R.id.textview_header_back, "field 'textviewHeaderBack'", TextView.class);
    target.btnBackHamburger = Utils.findRequiredViewAsType(source, R.id.btnBack_hamburger, "field 'btnBackHamburger'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.bottomNavigationTabLayout = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_tabLayout, "field 'bottomNavigationTabLayout'", TabLayout.class);
    // Reused for each clickable view: found, cast into the activity's typed field, kept in a
    // binding field for unbind, then given a listener.
    View view;
    // The description names both the field and the handler, so an error for a missing id points at
    // both uses.
    view = Utils.findRequiredView(source, R.id.frameLayout_notification, "field 'frameLayoutNotification' and method 'onViewClicked'");
    target.frameLayoutNotification = Utils.castView(view, R.id.frameLayout_notification, "field 'frameLayoutNotification'", FrameLayout.class);
    frameLayoutNotificationView = view;
    // The debouncing listener drops a click that arrives while an earlier one from any such
    // listener is still being handled, so a quick double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every clickable view calls the same handler with itself as argument, so onViewClicked
        // has to tell the views apart from that argument, for example by id.
        target.onViewClicked(v);
      }
    });
    target.lltNotification = Utils.findRequiredViewAsType(source, R.id.lltNotification, "field 'lltNotification'", LinearLayout.class);
    target.buttonNotification = Utils.findRequiredViewAsType(source, R.id.button_notification, "field 'buttonNotification'", Button.class);
    target.tabBadgeTxt = Utils.findRequiredViewAsType(source, R.id.notification_count, "field 'tabBadgeTxt'", TextView.class);
    target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomView'", RelativeLayout.class);
    target.relativeLayoutBottomBar = Utils.findRequiredViewAsType(source, R.id.relative_layout_bottom_bar, "field 'relativeLayoutBottomBar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.manageStorageLayout, "field 'manageStorageLayout' and method 'onViewClicked'");
    target.manageStorageLayout = Utils.castView(view, R.id.manageStorageLayout, "field 'manageStorageLayout'", FrameLayout.class);
    manageStorageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.historyTxtLayout, "field 'historyTxtLayout' and method 'onViewClicked'");
    target.historyTxtLayout = Utils.castView(view, R.id.historyTxtLayout, "field 'historyTxtLayout'", FrameLayout.class);
    historyTxtLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.inviteTxtLayout, "field 'inviteTxtLayout' and method 'onViewClicked'");
    target.inviteTxtLayout = Utils.castView(view, R.id.inviteTxtLayout, "field 'inviteTxtLayout'", FrameLayout.class);
    inviteTxtLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.contactUsLayout, "field 'contactUsLayout' and method 'onViewClicked'");
    target.contactUsLayout = Utils.castView(view, R.id.contactUsLayout, "field 'contactUsLayout'", FrameLayout.class);
    contactUsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_call, "field 'layoutCall' and method 'onViewClicked'");
    target.layoutCall = Utils.castView(view, R.id.layout_call, "field 'layoutCall'", RelativeLayout.class);
    layoutCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The chat field is bound from the layout_drift id, so field and id names differ here;
    // renaming either side must keep this pairing.
    view = Utils.findRequiredView(source, R.id.layout_drift, "field 'layoutChat' and method 'onViewClicked'");
    target.layoutChat = Utils.castView(view, R.id.layout_drift, "field 'layoutChat'", RelativeLayout.class);
    layoutChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_email, "field 'layoutEmail' and method 'onViewClicked'");
    target.layoutEmail = Utils.castView(view, R.id.layout_email, "field 'layoutEmail'", RelativeLayout.class);
    layoutEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsLayout, "field 'settingsLayout' and method 'onViewClicked'");
    target.settingsLayout = Utils.castView(view, R.id.settingsLayout, "field 'settingsLayout'", FrameLayout.class);
    settingsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.logoutLayout, "field 'logoutLayout' and method 'onViewClicked'");
    target.logoutLayout = Utils.castView(view, R.id.logoutLayout, "field 'logoutLayout'", FrameLayout.class);
    logoutLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The loader is a view type from an external library; like the others it is only looked up and
    // cast, and its state is left to the activity.
    target.mainLoader = Utils.findRequiredViewAsType(source, R.id.mainloader, "field 'mainLoader'", AVLoadingIndicatorView.class);
    target.textViewName = Utils.findRequiredViewAsType(source, R.id.textView_name, "field 'textViewName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imageView_avatar, "field 'imageViewAvatar' and method 'onViewClicked'");
    target.imageViewAvatar = Utils.castView(view, R.id.imageView_avatar, "field 'imageViewAvatar'", ImageView.class);
    imageViewAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.relativeLayoutAvatar = Utils.findRequiredViewAsType(source, R.id.relativeLayout_avatar, "field 'relativeLayoutAvatar'", RelativeLayout.class);
    target.mTestGenBottomSheet = Utils.findRequiredViewAsType(source, R.id.testgenlayoutcontainer, "field 'mTestGenBottomSheet'", RelativeLayout.class);
    // The id must resolve to the app's CustomViewPager, not a plain ViewPager, or the typed lookup
    // fails during construction.
    target.testGenViewPager = Utils.findRequiredViewAsType(source, R.id.testgencontainer, "field 'testGenViewPager'", CustomViewPager.class);
    target.bottomDesign = Utils.findRequiredViewAsType(source, R.id.bottom_design, "field 'bottomDesign'", ImageView.class);
    target.layoutCreateGroupHeader = Utils.findRequiredViewAsType(source, R.id.layout_create_group_header, "field 'layoutCreateGroupHeader'", RelativeLayout.class);
    // The create-group button lives in the header layout bound just above and is cast to Button;
    // its id ends in header while its field does not.
    view = Utils.findRequiredView(source, R.id.button_create_group_header, "field 'buttonCreateGroup' and method 'onViewClicked'");
    target.buttonCreateGroup = Utils.castView(view, R.id.button_create_group_header, "field 'buttonCreateGroup'", Button.class);
    buttonCreateGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.textviewClearFilter = Utils.findRequiredViewAsType(source, R.id.textview_clear_filter, "field 'textviewClearFilter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_daily_test, "field 'layoutDailyTest' and method 'onViewClicked'");
    target.layoutDailyTest = Utils.castView(view, R.id.layout_daily_test, "field 'layoutDailyTest'", FrameLayout.class);
    layoutDailyTestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // This view is bound only for its click: the activity gets no field, so the description names
    // just the method and the view is reachable only through orderHistoryLayoutView.
    view = Utils.findRequiredView(source, R.id.orderHistoryLayout, "method 'onViewClicked'");
    orderHistoryLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Same click-only binding as above; without imgBalloonView unbind would have no way to remove
    // this listener.
    view = Utils.findRequiredView(source, R.id.imgBalloon, "method 'onViewClicked'");
    imgBalloonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied into a local so the activity's fields can still be cleared after this.target is
    // nulled below.
    WSLandingActivity target = this.target;
    // A second call to unbind fails here before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field work, so a repeat call reaches the check above even if a later line
    // throws.
    this.target = null;

    // Drops the activity's references to the view hierarchy so the views can be collected while
    // the activity object itself may still be referenced.
    target.ballonHeaderRootView = null;
    target.pageTitle = null;
    target.btnBack = null;
    target.imageChangePreferance = null;
    target.textviewChangePref = null;
    target.textviewHeaderBack = null;
    target.btnBackHamburger = null;
    target.viewPager = null;
    target.bottomNavigationTabLayout = null;
    target.frameLayoutNotification = null;
    target.lltNotification = null;
    target.buttonNotification = null;
    target.tabBadgeTxt = null;
    target.bottomView = null;
    target.relativeLayoutBottomBar = null;
    target.manageStorageLayout = null;
    target.historyTxtLayout = null;
    target.inviteTxtLayout = null;
    target.contactUsLayout = null;
    target.layoutCall = null;
    target.layoutChat = null;
    target.layoutEmail = null;
    target.settingsLayout = null;
    target.logoutLayout = null;
    target.mainLoader = null;
    target.textViewName = null;
    target.imageViewAvatar = null;
    target.relativeLayoutAvatar = null;
    target.mTestGenBottomSheet = null;
    target.testGenViewPager = null;
    target.bottomDesign = null;
    target.layoutCreateGroupHeader = null;
    target.buttonCreateGroup = null;
    target.textviewClearFilter = null;
    target.layoutDailyTest = null;

    // Each anonymous listener captures the activity, so it is removed before the binding's
    // reference to the view is dropped; otherwise the views would keep the activity reachable.
    frameLayoutNotificationView.setOnClickListener(null);
    frameLayoutNotificationView = null;
    manageStorageLayoutView.setOnClickListener(null);
    manageStorageLayoutView = null;
    historyTxtLayoutView.setOnClickListener(null);
    historyTxtLayoutView = null;
    inviteTxtLayoutView.setOnClickListener(null);
    inviteTxtLayoutView = null;
    contactUsLayoutView.setOnClickListener(null);
    contactUsLayoutView = null;
    layoutCallView.setOnClickListener(null);
    layoutCallView = null;
    layoutChatView.setOnClickListener(null);
    layoutChatView = null;
    layoutEmailView.setOnClickListener(null);
    layoutEmailView = null;
    settingsLayoutView.setOnClickListener(null);
    settingsLayoutView = null;
    logoutLayoutView.setOnClickListener(null);
    logoutLayoutView = null;
    imageViewAvatarView.setOnClickListener(null);
    imageViewAvatarView = null;
    buttonCreateGroupView.setOnClickListener(null);
    buttonCreateGroupView = null;
    layoutDailyTestView.setOnClickListener(null);
    layoutDailyTestView = null;
    // These last two have no activity field, so the binding's own reference is the only way to
    // detach their listeners.
    orderHistoryLayoutView.setOnClickListener(null);
    orderHistoryLayoutView = null;
    imgBalloonView.setOnClickListener(null);
    imgBalloonView = null;
  }
}
