/*
 * Connects a pagination holder's container and page-number fields to views looked up by id. unbind
 * clears those fields again so the holder no longer points at the views.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class PostPaginationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PostPaginationAdapter.ViewHolder target;

  public PostPaginationAdapter$ViewHolder_ViewBinding(PostPaginationAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if no view has the id or if it is not of the expected type. The quoted field name is
    // used in that error message.
    target.relativeLayoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'relativeLayoutContainer'", RelativeLayout.class);
    target.textviewPageNumber = Utils.findRequiredViewAsType(source, R.id.textView_page_number, "field 'textviewPageNumber'", TextView.class);
  }

  @Override
  public void unbind() {
    PostPaginationAdapter.ViewHolder target = this.target;
    // A second call to unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayoutContainer = null;
    target.textviewPageNumber = null;
  }
}
