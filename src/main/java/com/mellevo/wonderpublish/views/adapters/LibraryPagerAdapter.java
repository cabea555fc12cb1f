/*
 * Supplies ViewPager pages from a prepared fragment list, with titles taken by the same position
 * from a parallel list. A null fragment list yields zero pages, and page 2 is titled
 * fragmentTitles.get(2).
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class LibraryPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final ArrayList<Fragment> fragmentList;
    private final ArrayList<String> fragmentTitles;

    public LibraryPagerAdapter(FragmentManager fm, Context context, ArrayList<Fragment> fragments, ArrayList<String> fragmentTitles) {
        super(fm);
        this.context = context;
        this.fragmentList = fragments;
        this.fragmentTitles = fragmentTitles;


    }

    @Override
    public int getCount() {
        return (fragmentList == null) ? 0 : fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitles.get(position);
    }
}
