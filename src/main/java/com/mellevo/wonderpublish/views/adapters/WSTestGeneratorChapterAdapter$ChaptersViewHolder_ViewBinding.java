/*
 * Connects a ChaptersViewHolder to its row's views. The constructor finds the checked text view,
 * checkbox, chapter name text and frame container by id and stores them in the holder. unbind
 * nulls the same four fields and the target.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSTestGeneratorChapterAdapter$ChaptersViewHolder_ViewBinding implements Unbinder {
  private WSTestGeneratorChapterAdapter.ChaptersViewHolder target;

  public WSTestGeneratorChapterAdapter$ChaptersViewHolder_ViewBinding(
          WSTestGeneratorChapterAdapter.ChaptersViewHolder target, View source) {
    this.target = target;

    // checkedTextView becomes the holder's Checkable; a missing id or a wrong view type makes the
    // lookup throw with the field name.
    target.checkedTextView = Utils.findRequiredViewAsType(source, R.id.ctvCategory, "field 'checkedTextView'", CheckedTextView.class);
    target.chkSelected = Utils.findRequiredViewAsType(source, R.id.chkSelected, "field 'chkSelected'", CheckBox.class);
    target.tvChapterName = Utils.findRequiredViewAsType(source, R.id.tvChapterName, "field 'tvChapterName'", WSTextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    WSTestGeneratorChapterAdapter.ChaptersViewHolder target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkedTextView = null;
    target.chkSelected = null;
    target.tvChapterName = null;
    target.container = null;
  }
}
