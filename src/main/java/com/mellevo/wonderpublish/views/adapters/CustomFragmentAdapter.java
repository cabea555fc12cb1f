/*
 * Keeps two parallel lists, fragments and their tab titles, and serves them to a ViewPager through
 * FragmentStatePagerAdapter. A page's fragment and its title share one index. Pages are added with
 * addFragment and removed by title, by pair or from the front. None of these mutators notifies the
 * pager, so the caller must call notifyDataSetChanged after a change.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public  class CustomFragmentAdapter extends FragmentStatePagerAdapter {
    private final long baseId = 0;
    private final List<Fragment> mFragments = new ArrayList();
    private final List<String> mFragmentTitles = new ArrayList();
    FragmentManager fragmentManager;

    public CustomFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, 1);
        this.fragmentManager = fragmentManager;
    }

    public void addFragment(Fragment fragment, String title) {
        this.mFragments.add(fragment);
        this.mFragmentTitles.add(title);
    }

    public void finishUpdate(ViewGroup container) {
        try {
            // Exceptions from the base finishUpdate are logged and swallowed instead of reaching
            // the pager.
            super.finishUpdate(container);
        } catch (Exception e) {
            Log.e("CustomFragmentAdapter", "error on finishUpdate()", e);
        }
    }

    public int getCount() {
        List<Fragment> list = this.mFragments;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public Fragment getItem(int position) {
        return this.mFragments.get(position);
    }

    public CharSequence getPageTitle(int position) {
        return this.mFragmentTitles.get(position);
    }

    public List<String> getmFragmentTitles() {
        return this.mFragmentTitles;
    }

    public void removeAllFragments() {
        this.mFragments.clear();
        this.mFragmentTitles.clear();
    }

    public void removeFragment(String title) {
        // indexOf finds only the first equal title, so with duplicate titles only the first page
        // is removed; an unknown title removes nothing.
        int index = this.mFragmentTitles.indexOf(title);
        if (index > -1) {
            // Removes the fragment from its own manager, if it has one, before dropping it from both
            // lists at the same index.
            FragmentManager manager = this.mFragments.get(index).getFragmentManager();
            if (manager != null) {
                manager.beginTransaction().remove(this.mFragments.get(index)).commitNowAllowingStateLoss();
            }
            this.mFragmentTitles.remove(index);
            this.mFragments.remove(index);
        }
    }

    public void removeRecommended(){
        // Drops the first page; on empty lists this throws IndexOutOfBoundsException.
        this.mFragments.remove(0);
        this.mFragmentTitles.remove(0);
    }

    public void removeFragment(Fragment fragment, String title) {
        // Each list removes its first equal element independently, so the fragment and the title
        // must belong to the same page, or the lists fall out of step.
        this.mFragments.remove(fragment);
        this.mFragmentTitles.remove(title);
    }
}
