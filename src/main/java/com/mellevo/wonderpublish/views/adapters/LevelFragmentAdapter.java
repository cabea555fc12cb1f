/*
 * Keeps fragments and their tab titles in two parallel lists for a FragmentPagerAdapter. Only the
 * current fragment is resumed. Each fragment gets a stable id from an ever-growing counter held in
 * a weak map, so ids survive removals and reordering. getItemPosition reports POSITION_NONE for
 * fragments no longer listed, so the pager drops them after notifyDataSetChanged. None of the
 * remove methods calls notifyDataSetChanged, so the caller must.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LevelFragmentAdapter extends FragmentPagerAdapter {

    private final long baseId = 0;
    FragmentManager fragmentManager;

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mFragmentTitles = new ArrayList<>();
    /**
     * Weak keys let an entry disappear once its fragment is unreachable. Ids are never reused,
     * because the counter only grows.
     */
    private final Map<Fragment, Long> mItemIds = new WeakHashMap<>();
    private long nextItemId = 0;

    public LevelFragmentAdapter(FragmentManager fm) {
        super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragmentManager = fm;
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mFragmentTitles.add(title);
        // Adding the same fragment again keeps its first id. For example, the third distinct
        // fragment added gets id 2.
        if (!mItemIds.containsKey(fragment)) {
            mItemIds.put(fragment, nextItemId++);
        }
    }

    @Override
    public long getItemId(int position) {
        // This works only for a fragment added through addFragment; otherwise the map returns
        // null, and unboxing it throws.
        return baseId + mItemIds.get(mFragments.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = mFragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        try {
            // Errors from the base class while it finishes pending fragment work are logged and
            // swallowed.
            super.finishUpdate(container);
        } catch (Exception e) {
            Log.e("CustomFragmentAdapter","error on finishUpdate()",e);
        }
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitles.get(position);
    }
    public List<String> getmFragmentTitles(){
        return mFragmentTitles;
    }

    /**
     * Both lists are cleared, but the id map and the counter are kept.
     */
    public void removeAllFragments(){
        mFragments.clear();
        mFragmentTitles.clear();
    }
    public void removeRecommended(){
        // This removes the first tab and throws if there are no tabs.
        mFragments.remove(0);
        mFragmentTitles.remove(0);
    }

    public void removeFragment(String title){
        // Only the first tab with this title is removed; the fragment's own FragmentManager
        // transaction, when it has one, is run before both lists shrink, and nothing is done when
        // the title is not found.
        int tabIndex= mFragmentTitles.indexOf(title);
        if(tabIndex>-1)
        {
            FragmentManager tabManager = mFragments.get(tabIndex).getFragmentManager();
            if (tabManager != null) {
                tabManager.beginTransaction().remove(mFragments.get(tabIndex)).commitNowAllowingStateLoss();
            }
            mFragmentTitles.remove(tabIndex);
            mFragments.remove(tabIndex);
        }
    }

    public void removeFragment(Fragment fragment,String title){
        // The fragment and the title are each removed by value, on their own, so the two lists
        // stay aligned only if both sit at the same index.
        mFragments.remove(fragment);
        mFragmentTitles.remove(title);
    }
}
