/*
 * Looks up the post image, file icon and file-name views of a StudyGroupReportedPostsAdapter row
 * by id, stores them in the holder, and clears them on unbind. unbind may run only once; a second
 * call throws IllegalStateException because target is already null.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class StudyGroupReportedPostsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StudyGroupReportedPostsAdapter.ViewHolder target;

  public StudyGroupReportedPostsAdapter$ViewHolder_ViewBinding(
      StudyGroupReportedPostsAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view found is of another
    // type.
    target.imageViewPostContent = Utils.findRequiredViewAsType(source, R.id.imageView_post_content, "field 'imageViewPostContent'", ImageView.class);
    target.imageViewFile = Utils.findRequiredViewAsType(source, R.id.imageView_post_file, "field 'imageViewFile'", ImageView.class);
    target.textViewFileName = Utils.findRequiredViewAsType(source, R.id.textView_file_name, "field 'textViewFileName'", TextView.class);
  }

  @Override
  public void unbind() {
    StudyGroupReportedPostsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewPostContent = null;
    target.imageViewFile = null;
    target.textViewFileName = null;
  }
}
