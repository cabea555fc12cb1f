/*
 * Click handler for one row of ChapterAllElementsAdapterWA. It holds the adapter, view holder,
 * element and group and child positions fixed at construction. On click it forwards them, with the
 * clicked view, to the adapter's onItemClick.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.View;

import com.android.wslibrary.models.ChapterElementsModel;

import org.zakariya.stickyheaders.SectioningAdapter;

public final class ChapterAllElementsWAClickListener implements View.OnClickListener {

    public final ChapterAllElementsAdapterWA adapter;
    public final SectioningAdapter.ItemViewHolder group;
    public final ChapterElementsModel element;
    public final int groupPosition;
    public final int childPosition;

    public ChapterAllElementsWAClickListener(ChapterAllElementsAdapterWA adapter, SectioningAdapter.ItemViewHolder group, ChapterElementsModel element, int groupPosition, int childPosition) {
        this.adapter = adapter;
        this.group = group;
        this.element = element;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public final void onClick(View view) {
        // The adapter method here is onItemClick, unlike the onElementClick that
        // ChapterAllElementsAdapter's listener calls.
        this.adapter.onItemClick(this.group, this.element, this.groupPosition, this.childPosition, view);
    }
}
