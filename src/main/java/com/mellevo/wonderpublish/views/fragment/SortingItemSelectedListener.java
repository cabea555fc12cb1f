/*
 * Applies a sort spinner choice to WSAllElementsFragment by recording the sort name and asking the
 * fragment to refilter its list.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
import android.widget.AdapterView;

class SortingItemSelectedListener implements AdapterView.OnItemSelectedListener {
    SortingItemSelectedListener(WSAllElementsFragment wsAllElementsFragment) {
        owner = wsAllElementsFragment;
    }

    final WSAllElementsFragment owner;

    public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
        // Position 0 sorts by date and position 1 by topics. Any other position changes nothing,
        // and the empty filter argument leaves the section filter unspecified.
        switch (position) {
            case 0:
                owner.selectedSorting = "Date";
                owner.filterElementList("", "Date");
                break;
            case 1:
                owner.selectedSorting = "My Topics";
                owner.filterElementList("", "My Topics");
                break;
            default:
                break;
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }
}
