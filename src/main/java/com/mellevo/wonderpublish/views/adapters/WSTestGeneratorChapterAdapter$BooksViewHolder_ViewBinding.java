/*
 * Connects a BooksViewHolder to its row's views. The constructor finds the title text and arrow
 * image by id and stores them in the holder, and unbind clears those fields again.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class WSTestGeneratorChapterAdapter$BooksViewHolder_ViewBinding implements Unbinder {
  private WSTestGeneratorChapterAdapter.BooksViewHolder target;

  public WSTestGeneratorChapterAdapter$BooksViewHolder_ViewBinding(
          WSTestGeneratorChapterAdapter.BooksViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view has another type.
    target.bookName = Utils.findRequiredViewAsType(source, R.id.listTitle, "field 'bookName'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.ivGroupArrow, "field 'arrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    WSTestGeneratorChapterAdapter.BooksViewHolder target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookName = null;
    target.arrow = null;
  }
}
