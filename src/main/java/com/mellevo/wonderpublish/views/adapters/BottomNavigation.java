/*
 * Builds a three-tab bottom bar (home, ebook store, library) on a supplied TabLayout and turns tab
 * taps into navigation. Each constructor stores the context, the activity and an optional
 * preselected position or callback, then calls setTabs, which adds the tabs, colours their labels
 * and only then attaches the listener. Every selection or reselection runs tabSelection. Without a
 * BottomNavigationInterface it restarts WSLandingActivity with a "context" extra naming the
 * destination; with one, it passes the tab position to callExitPopup instead. goToStudyGroup makes
 * the same choice, but first stores a shared link in application-wide statics.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.views.activity.WSLandingActivity;

public class BottomNavigation {

    private final Context mContext;
    private final TabLayout tabLayout;
    private final Activity activity;
    /**
     * When non-null, taps on tabs and goToStudyGroup call this callback and start no activity.
     */
    public BottomNavigationInterface bottomNavigationInterface;
    /**
     * -1 means no tab is preselected. Only the value 2 changes behaviour: it preselects the
     * library tab and makes selecting that tab do nothing.
     */
    private int selectPosition = -1;

    public BottomNavigation(Context mContext, Activity activity, TabLayout tabLayout) {
        this.mContext = mContext;
        this.activity = activity;
        this.tabLayout = tabLayout;
        // Colour 0 is fully transparent, so the selection underline is hidden. The constructor
        // that takes selectPosition does not make this call.
        tabLayout.setSelectedTabIndicatorColor(0);
        setTabs();
    }

    /**
     * Label built from the application-wide count, e.g. 3 gives "Cart (3)"; 0 or a negative count
     * gives "Cart".
     */
    private String getCartTitle() {
        int selectedTabCount = WonderPublishApplication.getSelectedTab();
        if (selectedTabCount > 0) {
            return "Cart (" + selectedTabCount + ")";
        } else {
            return "Cart";
        }
    }

    public BottomNavigation(Context mContext, Activity activity, TabLayout tabLayout, int selectPosition) {
        this.mContext = mContext;
        this.activity = activity;
        this.tabLayout = tabLayout;
        this.selectPosition = selectPosition;
        setTabs();
    }

    public BottomNavigation(Context mContext, Activity activity, TabLayout tabLayout, BottomNavigationInterface bottomNavigationInterface) {
        this.mContext = mContext;
        this.activity = activity;
        this.tabLayout = tabLayout;
        this.bottomNavigationInterface = bottomNavigationInterface;
        tabLayout.setSelectedTabIndicatorColor(0);
        setTabs();
    }

    /**
     * Reaches into TabLayout's internal view tree: child 0 is the tab strip, each tab is a
     * LinearLayout, and that tab's child 1 is its label. The tab at index must already be added,
     * and a different tab layout would fail the casts. It sets black text and turns off all-caps.
     */
    private void setTabTextBold(int index) {
        LinearLayout primary = (LinearLayout) tabLayout.getChildAt(0);
        LinearLayout tab = (LinearLayout) primary.getChildAt(index);
        TextView tabText = (TextView) tab.getChildAt(1);
        tabText.setTextColor(mContext.getResources().getColorStateList(R.color.black));
        tabText.setAllCaps(false);
    }

    /**
     * Same lookup as setTabTextBold, but uses the accent colour; it is applied only to a
     * preselected library tab.
     */
    private void setTabTextBoldRed(int index) {
        LinearLayout primary = (LinearLayout) tabLayout.getChildAt(0);
        LinearLayout tab = (LinearLayout) primary.getChildAt(index);
        TextView tabText = (TextView) tab.getChildAt(1);
        tabText.setTextColor(mContext.getResources().getColorStateList(R.color.wsColorAccent));
        tabText.setAllCaps(false);
    }

    private void setTabs() {
        // The first tab added becomes selected automatically. No listener is attached yet, so this
        // does not trigger navigation.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_ws_home_unselected));
        tabLayout.getTabAt(0).setText(R.string.bottom_nav_home);
        setTabTextBold(0);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_ws_store_unselected));
        tabLayout.getTabAt(1).setText(R.string.bottom_nav_ebook);
        setTabTextBold(1);
        if (selectPosition == 2) {
            tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_ws_library_selected));
            tabLayout.getTabAt(2).setText(R.string.ws_library_tab_text);
            // Selected before the listener exists, so preselecting the library does not start
            // navigation.
            tabLayout.getTabAt(2).select();
            setTabTextBoldRed(2);
        }
        else {
            tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_ws_library_unselected));
            tabLayout.getTabAt(2).setText(R.string.ws_library_tab_text);
            setTabTextBold(2);
        }

        // Attached only after all three tabs exist and any preselection is done, so only user taps
        // reach tabSelection.
        tabLayout.addOnTabSelectedListener(new BottomNavigationListener());

        // Clears the selected view state of each direct child of the TabLayout. This is skipped
        // when the library tab was preselected, so its selection stays in place.
        int childCount = tabLayout.getChildCount();
        int i = 0;
        while (i < childCount) {
            if (selectPosition != 2) {
                tabLayout.getChildAt(i).setSelected(false);
            }
            i = i + 1;
        }
    }

    /**
     * All three branches follow one pattern. CLEAR_TOP together with SINGLE_TOP and
     * REORDER_TO_FRONT reuses an existing landing instance instead of stacking a new one, and the
     * "context" extra tells it which section to show.
     */
    private void tabSelection(boolean isReselected) {
        if (tabLayout.getSelectedTabPosition() == 0) {
            if (bottomNavigationInterface == null) {
                Intent intent = new Intent(mContext, WSLandingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("context", "navigate_to_home");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            else {
                bottomNavigationInterface.callExitPopup(0);
            }
        } else if (tabLayout.getSelectedTabPosition() == 1) {
            if (bottomNavigationInterface == null) {
                Intent intent = new Intent(mContext, WSLandingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("context", "navigate_to_ebook");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            else {
                bottomNavigationInterface.callExitPopup(1);
            }
        }
        else if (tabLayout.getSelectedTabPosition() == 2) {
            // The library is the current screen here, so neither the callback nor an intent is
            // used.
            if (selectPosition == 2) {
                return;
            }
            if (bottomNavigationInterface == null) {
                Intent intent = new Intent(mContext, WSLandingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("context", "navigate_to_library");
                // Only the library route adds "select".
                intent.putExtra("select", true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            else {
                bottomNavigationInterface.callExitPopup(2);
            }
        }
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * The link and flag are static on the application object, so the landing screen can read them
     * after the intent arrives. With a callback present, nothing is stored and callExitPopup(2) is
     * called. Any exception is printed and swallowed.
     */
    public void goToStudyGroup(String item) {
        try {
            if(bottomNavigationInterface == null) {
                WonderPublishApplication.isPostLinkShared = true;
                WonderPublishApplication.sharedPostLink = item;
                Toast.makeText(mContext, "Select Group to Share." , Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, WSLandingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("context", "navigate_to_group");
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            else {
                bottomNavigationInterface.callExitPopup(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface BottomNavigationInterface {
        void callExitPopup(int pos);
    }

    /**
     * Reselection also runs tabSelection, so tapping the current tab repeats its navigation.
     * Unselection is ignored.
     */
    private class BottomNavigationListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            tabSelection(true);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tabSelection(false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    }
}
