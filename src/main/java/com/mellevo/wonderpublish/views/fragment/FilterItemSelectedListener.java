/*
 * Applies a filter spinner choice to WSAllElementsFragment by reading the chosen section from its
 * availableSectionList and refiltering its list.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
import android.widget.AdapterView;

class FilterItemSelectedListener implements AdapterView.OnItemSelectedListener {
    FilterItemSelectedListener(WSAllElementsFragment wsAllElementsFragment) {
        owner = wsAllElementsFragment;
    }

    final WSAllElementsFragment owner;

    public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
        // A negative setupFilters counts callbacks to ignore; each one is consumed by the
        // increment until it reaches 0, so -1 skips exactly one callback.
        if (owner.setupFilters<0) {
            owner.setupFilters++;
        } else {
            // The position must be valid in availableSectionList. The empty second argument leaves
            // sorting unspecified.
            owner.selectedFilter = owner.availableSectionList.get(position);
            owner.filterElementList(owner.selectedFilter, "");
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }
}
