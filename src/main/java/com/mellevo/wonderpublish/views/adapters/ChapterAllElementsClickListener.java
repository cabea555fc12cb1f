/*
 * Click handler for one row. It keeps the adapter, the row's view holder, its element and its
 * group and child positions. On click it passes them, with the clicked view, to the adapter's
 * onElementClick.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.View;

import com.android.wslibrary.models.ChapterElementsModel;

import org.zakariya.stickyheaders.SectioningAdapter;

public final class ChapterAllElementsClickListener implements View.OnClickListener {
   public final ChapterAllElementsAdapter adapter;
   public final SectioningAdapter.ItemViewHolder group;
   public final ChapterElementsModel element;
   /**
    * Positions are copied once at construction, so a click reports the positions the row had when
    * this listener was made.
    */
   public final int groupPosition;
   public final int childPosition;

   public ChapterAllElementsClickListener(ChapterAllElementsAdapter adapter, SectioningAdapter.ItemViewHolder group, ChapterElementsModel element, int groupPosition, int childPosition) {
      this.adapter = adapter;
      this.group = group;
      this.element = element;
      this.groupPosition = groupPosition;
      this.childPosition = childPosition;
   }

   @Override
   public final void onClick(View view) {
      this.adapter.onElementClick(this.group, this.element, this.groupPosition, this.childPosition, view);
   }
}
