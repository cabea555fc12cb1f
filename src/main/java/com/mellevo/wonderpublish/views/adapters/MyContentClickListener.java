/*
 * Click handler for one MyContentAdapter row. It holds the adapter, view holder, element and group
 * and child positions given at construction. On click it forwards them, with the clicked view, to
 * onChapterItemClicked.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.View;

import com.android.wslibrary.models.ChapterElementsModel;

import org.zakariya.stickyheaders.SectioningAdapter;

public final class MyContentClickListener implements View.OnClickListener {
   public final MyContentAdapter adapter;
   public final SectioningAdapter.ItemViewHolder group;
   public final ChapterElementsModel element;
   public final int groupPosition;
   /**
    * All five fields are final, so a row bound to other data needs a new listener.
    */
   public final int childPosition;

   public MyContentClickListener(MyContentAdapter adapter, SectioningAdapter.ItemViewHolder group, ChapterElementsModel element, int groupPosition, int childPosition) {
      this.adapter = adapter;
      this.group = group;
      this.element = element;
      this.groupPosition = groupPosition;
      this.childPosition = childPosition;
   }

   @Override
   public final void onClick(View view) {
      this.adapter.onChapterItemClicked(this.group, this.element, this.groupPosition, this.childPosition, view);
   }
}
