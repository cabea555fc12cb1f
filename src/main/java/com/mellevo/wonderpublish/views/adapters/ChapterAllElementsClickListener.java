package com.mellevo.wonderpublish.views.adapters;

import android.view.View;

import com.android.wslibrary.models.ChapterElementsModel;

import org.zakariya.stickyheaders.b_2;

/**
 * Same forwarding as the other element listeners but routes to handleElementClick; positions are
 * not re-read at click time.
 */
public final class ChapterAllElementsClickListener implements View.OnClickListener {
   public final ChapterAllElementsAdapter adapter;
   public final b_2.e_2 group;
   public final ChapterElementsModel element;
   public final int groupPosition;
   public final int childPosition;

   public ChapterAllElementsClickListener(ChapterAllElementsAdapter adapter, b_2.e_2 group, ChapterElementsModel element, int groupPosition, int childPosition) {
      this.adapter = adapter;
      this.group = group;
      this.element = element;
      this.groupPosition = groupPosition;
      this.childPosition = childPosition;
   }

   @Override
   public final void onClick(View view) {
      this.adapter.handleElementClick(this.group, this.element, this.groupPosition, this.childPosition, view);
   }
}
