/*
 * Binds each view field of a StudyGroupDetailsAdapter.ViewHolder to the view with the matching id
 * inside a row's root view, and clears those fields again on unbind. The constructor looks up
 * every id with Utils.findRequiredViewAsType, which throws if the view is missing or has another
 * type, and quotes the field name in its message. The holder's constructor uses several fields
 * right after ButterKnife.bind, so all of them must be assigned here first. unbind may run only
 * once per binding, because it clears its own target reference before anything else.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.mellevo.wonderpublish.R;

public class StudyGroupDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields this binding fills; it stays set until unbind, and null afterwards
   * marks the binding as cleared.
   */
  private StudyGroupDetailsAdapter.ViewHolder target;

  public StudyGroupDetailsAdapter$ViewHolder_ViewBinding(StudyGroupDetailsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The description string is the field name, so a missing or wrongly typed view is reported by
    // field rather than by raw id.
    target.imageViewAvatar = Utils.findRequiredViewAsType(source, R.id.imageView_avatar, "field 'imageViewAvatar'", ImageView.class);
    target.relativeLayoutAvatar = Utils.findRequiredViewAsType(source, R.id.relativeLayout_avatar, "field 'relativeLayoutAvatar'", RelativeLayout.class);
    target.textviewUser = Utils.findRequiredViewAsType(source, R.id.textview_user, "field 'textviewUser'", TextView.class);
    target.textviewDateTime = Utils.findRequiredViewAsType(source, R.id.textview_date_time, "field 'textviewDateTime'", TextView.class);
    target.layoutUser = Utils.findRequiredViewAsType(source, R.id.layout_user, "field 'layoutUser'", LinearLayout.class);
    target.textViewGroupDetailsItem = Utils.findRequiredViewAsType(source, R.id.textView_group_details_item, "field 'textViewGroupDetailsItem'", TextView.class);
    target.imageViewPostContent = Utils.findRequiredViewAsType(source, R.id.imageView_post_content, "field 'imageViewPostContent'", ImageView.class);
    target.textViewLikeCount = Utils.findRequiredViewAsType(source, R.id.textView_like_count, "field 'textViewLikeCount'", TextView.class);
    target.imageViewLike = Utils.findRequiredViewAsType(source, R.id.imageView_like, "field 'imageViewLike'", AppCompatImageView.class);
    target.textViewGroupPublicPrivate = Utils.findRequiredViewAsType(source, R.id.textView_group_public_private, "field 'textViewGroupPublicPrivate'", TextView.class);
    target.textViewCommendCount = Utils.findRequiredViewAsType(source, R.id.textView_commend_count, "field 'textViewCommendCount'", TextView.class);
    // Field names and ids do not always match, e.g. imageViewShare is imageView_share_item and
    // imageViewMenu is imageView_report_menu; change the id here if the layout id changes.
    target.imageViewShare = Utils.findRequiredViewAsType(source, R.id.imageView_share_item, "field 'imageViewShare'", ImageView.class);
    target.imageViewCommend = Utils.findRequiredViewAsType(source, R.id.imageView_commend, "field 'imageViewCommend'", ImageView.class);
    target.layoutBottomFooter = Utils.findRequiredViewAsType(source, R.id.layout_bottom_footer, "field 'layoutBottomFooter'", RelativeLayout.class);
    target.editTextComment = Utils.findRequiredViewAsType(source, R.id.editText_comment, "field 'editTextComment'", EditText.class);
    // recyclerViewCommend is looked up under recyclerView_groups_comments_and_replay, so renaming
    // either side alone breaks the lookup.
    target.recyclerViewCommend = Utils.findRequiredViewAsType(source, R.id.recyclerView_groups_comments_and_replay, "field 'recyclerViewCommend'", RecyclerView.class);
    target.lottieAnimationView = Utils.findRequiredViewAsType(source, R.id.animationViewLike, "field 'lottieAnimationView'", LottieAnimationView.class);
    target.imageViewMenu = Utils.findRequiredViewAsType(source, R.id.imageView_report_menu, "field 'imageViewMenu'", ImageView.class);
    target.imageViewSendComment = Utils.findRequiredViewAsType(source, R.id.imageView_send_comment, "field 'imageViewSendComment'", ImageView.class);
    target.textViewShowComments = Utils.findRequiredViewAsType(source, R.id.textView_show_comments, "field 'textViewShowComments'", TextView.class);
    target.imageViewFile = Utils.findRequiredViewAsType(source, R.id.imageView_post_file, "field 'imageViewFile'", ImageView.class);
    target.textViewFileName = Utils.findRequiredViewAsType(source, R.id.textView_file_name, "field 'textViewFileName'", TextView.class);
    target.layoutComment = Utils.findRequiredViewAsType(source, R.id.layout_comment, "field 'layoutComment'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // A local copy is taken so the fields can still be nulled through it after the member
    // reference is cleared.
    StudyGroupDetailsAdapter.ViewHolder target = this.target;
    // A second unbind finds target null and fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, so the holder must not touch its views after unbind.
    target.imageViewAvatar = null;
    target.relativeLayoutAvatar = null;
    target.textviewUser = null;
    target.textviewDateTime = null;
    target.layoutUser = null;
    target.textViewGroupDetailsItem = null;
    target.imageViewPostContent = null;
    target.textViewLikeCount = null;
    target.imageViewLike = null;
    target.textViewGroupPublicPrivate = null;
    target.textViewCommendCount = null;
    target.imageViewShare = null;
    target.imageViewCommend = null;
    target.layoutBottomFooter = null;
    target.editTextComment = null;
    target.recyclerViewCommend = null;
    target.lottieAnimationView = null;
    target.imageViewMenu = null;
    target.imageViewSendComment = null;
    target.textViewShowComments = null;
    target.imageViewFile = null;
    target.textViewFileName = null;
    target.layoutComment = null;
  }
}
