/*
 * Links each named field of a comment-row holder to its view in the row by resource id, and later
 * clears those fields. The constructor looks up all twelve views in the given row. unbind sets
 * each field back to null and can run only once.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class StudyGroupCommendsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StudyGroupCommendsAdapter.ViewHolder target;

  /**
   * Each lookup requires that the row contains a view with that id and type; the quoted field
   * description is what appears in the error when one is missing or has another type.
   */
  public StudyGroupCommendsAdapter$ViewHolder_ViewBinding(
      StudyGroupCommendsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imageViewAvatar = Utils.findRequiredViewAsType(source, R.id.imageView_avatar, "field 'imageViewAvatar'", ImageView.class);
    target.relativeLayoutAvatar = Utils.findRequiredViewAsType(source, R.id.relativeLayout_avatar, "field 'relativeLayoutAvatar'", RelativeLayout.class);
    target.textviewUser = Utils.findRequiredViewAsType(source, R.id.textview_user, "field 'textviewUser'", TextView.class);
    target.textviewDateTime = Utils.findRequiredViewAsType(source, R.id.textview_date_time, "field 'textviewDateTime'", TextView.class);
    target.layoutUser = Utils.findRequiredViewAsType(source, R.id.layout_user, "field 'layoutUser'", LinearLayout.class);
    target.textViewCommendText = Utils.findRequiredViewAsType(source, R.id.textView_commend_text, "field 'textViewCommendText'", TextView.class);
    target.textViewReplay = Utils.findRequiredViewAsType(source, R.id.textView_replay, "field 'textViewReplay'", TextView.class);
    target.editTextReplay = Utils.findRequiredViewAsType(source, R.id.editText_replay, "field 'editTextReplay'", EditText.class);
    target.layoutReplay = Utils.findRequiredViewAsType(source, R.id.layout_replay, "field 'layoutReplay'", RelativeLayout.class);
    target.recyclerViewReplays = Utils.findRequiredViewAsType(source, R.id.recyclerView_groups_replays, "field 'recyclerViewReplays'", RecyclerView.class);
    target.imageViewSendReplay = Utils.findRequiredViewAsType(source, R.id.imageView_send_replay, "field 'imageViewSendReplay'", ImageView.class);
    target.textViewShowCReplays = Utils.findRequiredViewAsType(source, R.id.textView_show_replay, "field 'textViewShowCReplays'", TextView.class);
  }

  @Override
  public void unbind() {
    StudyGroupCommendsAdapter.ViewHolder target = this.target;
    // A second unbind, or one after the target was already cleared, fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so the binding stops holding the holder
    // even though the holder's own fields are nulled next.
    this.target = null;

    target.imageViewAvatar = null;
    target.relativeLayoutAvatar = null;
    target.textviewUser = null;
    target.textviewDateTime = null;
    target.layoutUser = null;
    target.textViewCommendText = null;
    target.textViewReplay = null;
    target.editTextReplay = null;
    target.layoutReplay = null;
    target.recyclerViewReplays = null;
    target.imageViewSendReplay = null;
    target.textViewShowCReplays = null;
  }
}
