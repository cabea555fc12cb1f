/*
 * Fills the view fields of a StudyGroupReplayAdapter row holder by looking each one up by id in
 * the row view, and later clears them. The constructor must run before unbind. unbind may run only
 * once: a second call throws IllegalStateException because target has already been set to null.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class StudyGroupReplayAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StudyGroupReplayAdapter.ViewHolder target;

  public StudyGroupReplayAdapter$ViewHolder_ViewBinding(StudyGroupReplayAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing from the layout or the
    // view found has a different type.
    target.imageViewAvatar = Utils.findRequiredViewAsType(source, R.id.imageView_avatar, "field 'imageViewAvatar'", ImageView.class);
    target.relativeLayoutAvatar = Utils.findRequiredViewAsType(source, R.id.relativeLayout_avatar, "field 'relativeLayoutAvatar'", RelativeLayout.class);
    target.textviewUser = Utils.findRequiredViewAsType(source, R.id.textview_user, "field 'textviewUser'", TextView.class);
    target.textviewDateTime = Utils.findRequiredViewAsType(source, R.id.textview_date_time, "field 'textviewDateTime'", TextView.class);
    target.layoutUser = Utils.findRequiredViewAsType(source, R.id.layout_user, "field 'layoutUser'", LinearLayout.class);
    target.textViewReplayText = Utils.findRequiredViewAsType(source, R.id.textView_replay_text, "field 'textViewReplayText'", TextView.class);
  }

  @Override
  public void unbind() {
    StudyGroupReplayAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind hit the already-cleared check.
    this.target = null;

    target.imageViewAvatar = null;
    target.relativeLayoutAvatar = null;
    target.textviewUser = null;
    target.textviewDateTime = null;
    target.layoutUser = null;
    target.textViewReplayText = null;
  }
}
