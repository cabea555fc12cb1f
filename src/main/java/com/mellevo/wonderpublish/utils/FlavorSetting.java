/*
 * Resolves per-build UI choices: which activity classes to launch, which layouts to inflate, and
 * how bottom tabs are keyed and styled. Activity classes are found by reflection from fully
 * qualified names held in string resources. When a name can't be loaded, each lookup falls back to
 * a compiled-in default. getTabKey and getTabPosition translate between tab positions and string
 * keys. Most methods read the Context passed to the constructor, so an instance built with the
 * no-argument constructor only supports the methods that don't touch it.
 */
package com.mellevo.wonderpublish.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.BookContentActivity;
import com.mellevo.wonderpublish.views.activity.MainActivity;
import com.mellevo.wonderpublish.views.activity.NewSplashScreen;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FlavorSetting {
  /**
   * Stays null with the no-argument constructor; every method reading it then throws, except
   * getLoginClass, which catches that and returns its default.
   */
  Context context;

  public FlavorSetting() {}

  public FlavorSetting(Context context) {
    this.context = context;
  }

  /**
   * Loads the class named by the book_content_screen_name string, so a build can swap screens
   * through resources alone; a ClassNotFoundException is logged and BookContentActivity returned.
   */
  public Class getBookContentClass() {
    Class activityClass = BookContentActivity.class;
    try {
      activityClass = Class.forName(context.getString(R.string.book_content_screen_name));
    } catch (ClassNotFoundException e) {
      Log.e("FlavorSetting", "getBookContentClass: ",e );
    }
    return activityClass;
  }

  public String getAppName() {
    // Returns a fixed name rather than reading a string resource, so it is the same in every
    // build.
    return "Bookleaf";
  }

  /**
   * Type 0 and 1 have their own item layouts; every other value, including negatives, falls to the
   * horizontal shop layout.
   */
  public int getViewTypeLayout(int type) {
    switch (type) {
      case 0:
        return R.layout.ws_info_item_view;
      case 1:
        return R.layout.top_seller_item_view;
      default:
        return R.layout.shop_book_horizontal_view;
    }
  }


  public int getSplashLayout() {
    return R.layout.splash_screen_activity;
  }

  public int getGridLayout() {
    return R.layout.shop_book_grid_view;
  }

  public int getBookDetailsLayout() {
    return R.layout.shop_book_details_layout;
  }

  public Class getLandingClass() {
    Class activityClass = MainActivity.class;
    try {
      activityClass = Class.forName(context.getString(R.string.landing_screen_name));
    } catch (ClassNotFoundException e) {
      Log.e("FlavorSetting", "startMainActivity: ",e );
    }
    return activityClass;
  }

  public String getAllTabScreenName() {
    return context.getString(R.string.all_tab_screen_name);
  }

  public String getSelectedLabel() {
    return "Selected";
  }

  public List<String> getSelectedList() {
    List<String> selectedList = Arrays.asList("School","College","Competitive Exams");
    // Always returns a one-element, unmodifiable list holding "Selected".
    return Collections.singletonList("Selected");
  }

  /**
   * Positions 0, 1 and anything out of range all give an empty key, so this is not the inverse of
   * getTabPosition: "library" maps to 1, but 1 maps back to "".
   */
  public String getTabKey(int pos) {
    switch (pos) {
      case 0:
        return "";
      case 1:
        return "";
      case 2:
        return "assignments";
      case 3:
        return "profile";
      default:
        return "";
    }
  }

  public int getTabPosition(String key) {
    // A String switch throws NullPointerException on a null key; unknown keys fall through to
    // position 0, the same as "shop".
    switch (key) {
      case "library":
        return 1;
      case "shop":
        return 0;
      case "assignments":
        return 2;
      case "profile":
        return 3;
    }
    return 0;
  }

  public Class getLoginClass() {
    Class loginClass = NewSplashScreen.class;
    try {
      loginClass = Class.forName(context.getString(R.string.login_screen_name));
    } catch (ClassNotFoundException e) {
      Log.e("FlavorSetting", "getLoginClass: ",e );
    } catch (NullPointerException e) {
      Log.e("FlavorSetting", "getLoginClass: ",e );
    }
    return loginClass;
  }

  /**
   * Only positions 2 and 3 are styled; both get a selector drawable and a text colour selector,
   * and position 3 also loads a font from assets on every call. Other positions leave the tab
   * untouched.
   */
  public void styleTab(TabLayout.Tab tab, int pos, TextView tabView) {
    switch (pos) {
      case 2:
        tab.setTag("assignments");
        tab.setIcon(R.drawable.assignment_tab_selector);
        tabView.setTextColor(context.getResources().getColorStateList(R.color.text_color_selector));
        break;
      case 3:
        tab.setTag("profile");
        tab.setIcon(R.drawable.profile_tab_selector);
        tabView.setTextColor(context.getResources().getColorStateList(R.color.text_color_selector));
        tabView.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Rubik-Regular.ttf"));

        break;
      case 0:
        break;

      case 1:
        break;
    }
  }

  public void styleEmpty(TextView emptyView) {
  }
}
