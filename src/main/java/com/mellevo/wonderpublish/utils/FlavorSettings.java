/*
 * Supplies per-flavor defaults: which activity classes to open, which layouts to inflate, and how
 * tab positions map to names, icons and text styles. The three class getters read a class name
 * from a string resource and load it by reflection, keeping a built-in activity when the name
 * cannot be resolved. Methods that read resources need the constructor taking a Context, because
 * the no-argument constructor leaves context null.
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

/**
 * Default flavor settings: screen classes, layouts and tab setup.
 */
public class FlavorSettings {
    Context context;

    public FlavorSettings(){}

    public FlavorSettings(Context activity) {
        context = activity;
    }

    public String getAppName(){
        return "Example Reader";
    }

    public String getAllTabScreenName(){
        return context.getString(R.string.all_tab_screen_name);
    }

    public Class getBookContentClass(){
        Class mainActivityClass = BookContentActivity.class;
        try {
            // Class.forName needs a fully qualified name in the resource; on
            // ClassNotFoundException the error is logged and BookContentActivity is returned.
            mainActivityClass = Class.forName(context.getString(R.string.book_content_screen_name));
        } catch (ClassNotFoundException e) {
            Log.e("FlavorSetting", "getBookContentClass: ", e);
        }
        return mainActivityClass;
    }

    public int getTabIndex(String tabType){
        // Maps a tab type to its position: library 1, assignments 2, profile 3, and any other
        // string 0. tabType must not be null, since a switch on a null string throws.
        switch (tabType){
            case "library": return 1;
            case "assignments": return 2;
            case "profile": return 3;
        }
        return 0;
    }

    /**
     * Hook for decorating a view; does nothing by default.
     */
    public void decorateView(TextView title){
    }
    public  Class getLandingClass(){
        Class mainActivityClass = MainActivity.class;
        try {
           mainActivityClass = Class.forName(context.getString(R.string.landing_screen_name));
        } catch (ClassNotFoundException e) {
            Log.e("FlavorSetting", "startMainActivity: ", e);
        }
        return mainActivityClass;
    }

    /**
     * @return the filter options; by default only the "Selected" label.
     */
    public List <String> getFilterOptions(){
        List<String> filterOptions = Arrays.asList("School", "College", "Competitive Exams");
        // The returned list is an immutable single-element list, so callers cannot add to it or
        // remove from it.
        filterOptions = Collections.singletonList("Selected");
        return filterOptions;
    }

    public String getSelectedLabel(){
        return "Selected";
    }

    public Class getLoginClass(){
        Class mainActivityClass = NewSplashScreen.class;
        try {
            mainActivityClass = Class.forName(context.getString(R.string.login_screen_name));
        } catch (ClassNotFoundException e) {
            Log.e("FlavorSetting", "getLoginClass: ", e);
        } catch (NullPointerException e){
            Log.e("FlavorSetting", "getLoginClass: ", e);
        }
        return mainActivityClass;
    }
    public String getTabName(int position){
        // Positions 0 and 1 map to empty names, as does any position above 3; only 2 and 3 give
        // names that getTabIndex maps back.
        switch (position){
            case 0: return "";
            case 1: return "";
            case 2: return "assignments";
            case 3: return "profile";
        }
        return "";
    }
    public void styleTab(TabLayout.Tab tab, int position, TextView textView){
        // Only positions 2 and 3 are styled, and other tabs keep their tag, icon and text look.
        // The profile tab also gets a font loaded from the app assets on each call.
        switch (position){
            case 2:{
                tab.setTag("assignments");
                tab.setIcon(R.drawable.assignment_tab_selector);
                textView.setTextColor(context.getResources().getColorStateList(R.color.text_color_selector));
            } break;
            case 3:{
                tab.setTag("profile");
                tab.setIcon(R.drawable.profile_tab_selector);
                textView.setTextColor(context.getResources().getColorStateList(R.color.text_color_selector));
                textView.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Rubik-Regular.ttf"));
            }break;
        }
    }
    public int getSplashLayout(){
        return R.layout.splash_screen_activity;
    }
    public int getItemLayout(int position){
        // Positions 0 and 1 get their own row layouts, and every other position shares the
        // horizontal book layout.
        switch (position){
            case 0: return R.layout.ws_info_item_view;
            case 1: return R.layout.top_seller_item_view;
            default: return R.layout.shop_book_horizontal_view;
        }
    }

    public int getBookGridLayout(){
        return R.layout.shop_book_grid_view;
    }
    public int getBookDetailsLayout(){
        return R.layout.shop_book_details_layout;
    }
}
