/*
 * Shows study-group posts in a RecyclerView, one row per GroupPost, and turns taps in each row
 * into calls on the hosting StudyGroupDetailsActivity. setEntries hands in the post list and the
 * admin flag, onBindViewHolder fills each row's text, images, like marker and comment list, and
 * ViewHolder.onClick dispatches on the tapped view's id. updateCommentsList pushes a fresh comment
 * list for one row and redraws only that row. It shares commentsList, commentsPosition and
 * clickCount with the next bind, which then opens that row's comments. Each position has its own
 * view type, so a holder is only ever rebound to its own position.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.StudyGroup.Comments;
import com.android.wslibrary.models.StudyGroup.GroupPost;
import com.android.wslibrary.prefs.WonderPrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.activity.StudyGroupDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class StudyGroupDetailsAdapter extends RecyclerView.Adapter<StudyGroupDetailsAdapter.ViewHolder> {

    /**
     * Posts indexed by adapter position; the same list object passed to setEntries, not a copy.
     */
    private List<GroupPost> mData;
    private final LayoutInflater mInflater;
    /**
     * Optional listener, called after the id-specific handling of every tap in onClick.
     */
    private ItemClickListener mClickListener;
    /**
     * Shared by every row, not kept per post: set by updateCommentsList for the next bind of the
     * row at commentsPosition. The click handlers take each row's toggle state from its own views.
     */
    private int clickCount = 0;
    /**
     * Number of popup items retitled in the report menu; set on each menu tap to match the length
     * of the chosen menuItems array.
     */
    private int menuCount = 2;
    /**
     * Holds the latest comments pushed by updateCommentsList; while it is non-empty, the row at
     * commentsPosition shows this list instead of its own post's comments.
     */
    private List<Comments> commentsList = new ArrayList<>();
    /**
     * -1 means no row has received a pushed comment list yet.
     */
    private int commentsPosition = -1;
    /**
     * Set by setEntries; when true, posts by other users get the three-item menu with Delete Post.
     */
    private boolean isAdminOfGroup = false;

    /**
     * One Glide signature for every image this adapter instance loads, created at first bind from
     * the current time. Loads within this instance share cache entries, while entries cached under
     * an earlier instance's key are not matched.
     */
    private ObjectKey userImageGlideKey;

    /**
     * The activity itself, so click handlers can call its post actions directly.
     */
    private final StudyGroupDetailsActivity context;


    public StudyGroupDetailsAdapter(StudyGroupDetailsActivity context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = mInflater.inflate(R.layout.item_study_group_inside_details, parent, false);
        return new ViewHolder(view);
    }

    // binds a post to the views of its row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Any exception while binding is printed and the rest of the row keeps whatever the holder
        // showed before.
        try {
            GroupPost groupPost = mData.get(position);

            // The description is shown only if it is non-null, non-empty and not the text "null"
            // in any case; for example "NULL" hides the view.
            if (groupPost.getDescription() != null && !groupPost.getDescription().equalsIgnoreCase("null") && !groupPost.getDescription().isEmpty()) {
                holder.textViewGroupDetailsItem.setVisibility(View.VISIBLE);
                // A description containing an http or https link is drawn underlined in the link
                // colour over its whole length; tapping it later opens the resource.
                if (groupPost.getDescription().contains("https://") || groupPost.getDescription().contains("http://")) {
                    holder.textViewGroupDetailsItem.setTextColor(ContextCompat.getColor(context, R.color.lib_sort_btn));
                    SpannableString descriptionText = new SpannableString(groupPost.getDescription());
                    descriptionText.setSpan(new UnderlineSpan(), 0, descriptionText.length(), 0);
                    holder.textViewGroupDetailsItem.setText(descriptionText);
                } else {
                    holder.textViewGroupDetailsItem.setTextColor(ContextCompat.getColor(context, R.color.todo_text_solid));
                    holder.textViewGroupDetailsItem.setText(groupPost.getDescription());
                }
            } else {
                holder.textViewGroupDetailsItem.setVisibility(View.GONE);
            }

            holder.textviewUser.setText(groupPost.getName());
            // Concatenating with "" turns the date value into its string form whatever its type.
            holder.textviewDateTime.setText("" + groupPost.getDateCreated());

            // A count of 0 hides the number, leaving only the like icon.
            if (groupPost.getPostLikesCount() != 0) {
                holder.textViewLikeCount.setVisibility(View.VISIBLE);
                holder.textViewLikeCount.setText("" + groupPost.getPostLikesCount());
            } else {
                holder.textViewLikeCount.setVisibility(View.GONE);
            }

            // textViewGroupPublicPrivate doubles as this row's liked marker: VISIBLE when liked,
            // INVISIBLE otherwise. onClick reads it to choose between like and dislike, so the two
            // must stay in step.
            if (groupPost.getLikedPost().equalsIgnoreCase("true")) {
                holder.imageViewLike.setColorFilter(ContextCompat.getColor(context, R.color.gradientColorStart), PorterDuff.Mode.MULTIPLY);
                holder.textViewGroupPublicPrivate.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewLike.setColorFilter(ContextCompat.getColor(context, R.color.calendar_title), PorterDuff.Mode.MULTIPLY);
                holder.textViewGroupPublicPrivate.setVisibility(View.INVISIBLE);
            }
            holder.textViewCommendCount.setText("" + groupPost.getCommentsCount());

            if (userImageGlideKey == null)
                userImageGlideKey = new ObjectKey(System.currentTimeMillis());

            // Three avatar cases: a non-empty name loads that file from the server, an empty
            // string loads the local holder drawable, and null or "null" requests the fixed name
            // profileImage.jpg. For example, profilepic "" gives ic_profile_holder, and null gives
            // a URL ending in profileImage.jpg&id=<userId>.
            if ((groupPost.getProfilepic() != null && !groupPost.getProfilepic().isEmpty()) && !groupPost.getProfilepic().equalsIgnoreCase("null")) {
                String url = ApiEndpoints.userProfileImageUrl + "&fileName=" + groupPost.getProfilepic() + "&id=" + groupPost.getUserId();
                Glide.with(context).load(url).signature(userImageGlideKey).placeholder(R.drawable.ic_sample_member)
                        .into(holder.imageViewAvatar);
            } else if ((groupPost.getProfilepic() != null && !groupPost.getProfilepic().equalsIgnoreCase("null"))) {
                Glide.with(context).load(R.drawable.ic_profile_holder)
                        .signature(userImageGlideKey)
                        .into(holder.imageViewAvatar);
            } else {
                String url = ApiEndpoints.userProfileImageUrl + "&fileName=" + "profileImage.jpg&id=" + groupPost.getUserId();
                Glide.with(context).load(url).signature(userImageGlideKey).placeholder(R.drawable.ic_profile_holder)
                        .into(holder.imageViewAvatar);
            }

            // An image post hides the file views. The file check runs next and hides the image
            // again, so a post with both an image and a file shows only the file.
            if (groupPost.getPostImage() != null && !groupPost.getPostImage().equals("null")) {
                holder.imageViewPostContent.setVisibility(View.VISIBLE);
                holder.imageViewFile.setVisibility(View.GONE);
                holder.textViewFileName.setVisibility(View.GONE);
                String url = ApiEndpoints.securityBaseUrl + "groups/showGroupPostImage" + "?id=" + groupPost.getId() + "&fileName=" + groupPost.getPostImage();
                Glide.with(context).load(url)
                        .placeholder(R.drawable.ic_people_bg_green)
                        .signature(userImageGlideKey)
                        .into(holder.imageViewPostContent);
            } else {
                holder.imageViewPostContent.setVisibility(View.GONE);
            }

            if (groupPost.getFileName() != null && !groupPost.getFileName().equals("null")) {
                holder.imageViewFile.setVisibility(View.VISIBLE);
                holder.textViewFileName.setVisibility(View.VISIBLE);
                // The label is fixed text; the real file name is used only when the download is
                // started.
                holder.textViewFileName.setText("attachment_file.pdf");
                holder.imageViewPostContent.setVisibility(View.GONE);
            } else {
                holder.imageViewFile.setVisibility(View.GONE);
                holder.textViewFileName.setVisibility(View.GONE);
            }

            // Each bind starts with the comment list collapsed; the show-comments tap or a pushed
            // list opens it.
            holder.recyclerViewCommend.setVisibility(View.GONE);

            // Uses the post's own comments unless a pushed list exists for this row; once
            // commentsList is non-empty, the second branch applies to the row at commentsPosition.
            if (mData.get(position).getComments().size() != 0 && (commentsList == null || commentsList.size() == 0 || position != commentsPosition)) {
                StudyGroupCommendsAdapter studyGroupCommendsAdapter = new StudyGroupCommendsAdapter(context, mData.get(position).getComments());
                holder.recyclerViewCommend.setAdapter(studyGroupCommendsAdapter);
                holder.textViewShowComments.setVisibility(View.VISIBLE);
                holder.textViewShowComments.setText("View all " + groupPost.getCommentsCount() + " comments");
            } else if (position == commentsPosition && commentsList != null && commentsList.size() != 0) {
                StudyGroupCommendsAdapter studyGroupCommendsAdapter = new StudyGroupCommendsAdapter(context, commentsList);
                holder.recyclerViewCommend.setAdapter(studyGroupCommendsAdapter);
                holder.textViewShowComments.setVisibility(View.VISIBLE);
                holder.textViewShowComments.setText("View all " + commentsList.size() + " comments");
                // clickCount is 1 only right after updateCommentsList. It is reset here so later
                // binds do not reopen the list. The input is collapsed and cleared, the list is
                // shown and scrolled to its last entry, e.g. index 3 for four comments.
                if (clickCount == 1) {
                    clickCount = 0;
                    holder.layoutComment.setVisibility(View.GONE);
                    holder.imageViewSendComment.setVisibility(View.GONE);
                    holder.editTextComment.setText("");
                    holder.editTextComment.setHint("Write your comment here..");

                    holder.recyclerViewCommend.setVisibility(View.VISIBLE);
                    holder.textViewShowComments.setText("Hide Comments");
                    holder.recyclerViewCommend.scrollToPosition(commentsList.size() - 1);
                }
            } else {
                // A post with no comments and no pushed list hides the toggle text.
                holder.textViewShowComments.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Reads mData directly, so setEntries sets the count.
        return mData.size();
    }

    // callers implement this to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.imageView_avatar)
        ImageView imageViewAvatar;
        @BindView(R.id.relativeLayout_avatar)
        RelativeLayout relativeLayoutAvatar;
        @BindView(R.id.textview_user)
        TextView textviewUser;
        @BindView(R.id.textview_date_time)
        TextView textviewDateTime;
        @BindView(R.id.layout_user)
        LinearLayout layoutUser;

        @BindView(R.id.textView_group_details_item)
        TextView textViewGroupDetailsItem;

        @BindView(R.id.imageView_post_content)
        ImageView imageViewPostContent;


        @BindView(R.id.textView_like_count)
        TextView textViewLikeCount;

        @BindView(R.id.imageView_like)
        AppCompatImageView imageViewLike;

        @BindView(R.id.textView_group_public_private)
        TextView textViewGroupPublicPrivate;

        @BindView(R.id.textView_commend_count)
        TextView textViewCommendCount;
        @BindView(R.id.imageView_share_item)
        ImageView imageViewShare;
        @BindView(R.id.imageView_commend)
        ImageView imageViewCommend;
        @BindView(R.id.layout_bottom_footer)
        RelativeLayout layoutBottomFooter;

        @BindView(R.id.editText_comment)
        EditText editTextComment;

        @BindView(R.id.recyclerView_groups_comments_and_replay)
        RecyclerView recyclerViewCommend;

        @BindView(R.id.animationViewLike)
        LottieAnimationView lottieAnimationView;

        @BindView(R.id.imageView_report_menu)
        ImageView imageViewMenu;

        @BindView(R.id.imageView_send_comment)
        ImageView imageViewSendComment;

        @BindView(R.id.textView_show_comments)
        TextView textViewShowComments;

        @BindView(R.id.imageView_post_file)
        ImageView imageViewFile;

        @BindView(R.id.textView_file_name)
        TextView textViewFileName;

        @BindView(R.id.layout_comment)
        RelativeLayout layoutComment;


        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The layout manager is set once here, because bind only swaps in a new comments
            // adapter.
            recyclerViewCommend.setLayoutManager(new LinearLayoutManager(context));
            recyclerViewCommend.setHasFixedSize(true);
            // One listener serves every tappable view; onClick dispatches on the view id.
            imageViewCommend.setOnClickListener(this);
            imageViewShare.setOnClickListener(this);
            imageViewLike.setOnClickListener(this);
            imageViewMenu.setOnClickListener(this);
            imageViewSendComment.setOnClickListener(this);
            textViewShowComments.setOnClickListener(this);
            textViewFileName.setOnClickListener(this);
            textViewGroupDetailsItem.setOnClickListener(this);
            imageViewPostContent.setOnClickListener(this);
            // The row itself matches no case in onClick, so a tap on it only reaches
            // mClickListener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {


                    case R.id.imageView_like:
                        // The local like toggle flips the colour at once, before the activity's
                        // request completes; the state is read from this row's liked marker, which
                        // is set from the post's liked flag on bind.
                        if (textViewGroupPublicPrivate.getVisibility() != View.VISIBLE) {
                            lottieAnimationView.setVisibility(View.VISIBLE);
                            imageViewLike.setColorFilter(ContextCompat.getColor(context, R.color.gradientColorStart), PorterDuff.Mode.MULTIPLY);
                            textViewGroupPublicPrivate.setVisibility(View.VISIBLE);
                            // The position is passed so the activity can refresh this row once its
                            // request finishes.
                            context.likePost(mData.get(getAdapterPosition()).getId(), getAdapterPosition());
                            // The like animation is hidden again 2000 ms later on the thread that
                            // handled the tap.
                            new Handler().postDelayed(() -> lottieAnimationView.setVisibility(View.GONE), 2000);
                        } else {
                            textViewGroupPublicPrivate.setVisibility(View.INVISIBLE);
                            imageViewLike.setColorFilter(ContextCompat.getColor(context, R.color.light_grey), PorterDuff.Mode.MULTIPLY);
                            context.dislikePost(mData.get(getAdapterPosition()).getId(), getAdapterPosition());
                        }
                        break;
                    case R.id.imageView_commend:
                        // The comment input and send button toggle together, keyed on the input
                        // layout's visibility.
                        if (layoutComment.getVisibility() != View.VISIBLE) {
                            layoutComment.setVisibility(View.VISIBLE);
                            imageViewSendComment.setVisibility(View.VISIBLE);
                        } else {
                            layoutComment.setVisibility(View.GONE);
                            imageViewSendComment.setVisibility(View.GONE);
                        }

                        break;
                    case R.id.imageView_share_item:
                        context.sharePost();
                        break;
                    case R.id.imageView_report_menu:
                        try {
                            // The popup is anchored to the menu icon of the tapped row.
                            PopupMenu popup = new PopupMenu(context, imageViewMenu);

                            String usertype = mData.get(getAdapterPosition()).getUserType();
                            boolean isVisible = mData.get(getAdapterPosition()).isVisible();
                            WonderPrefs.getInstance(context).getUserId();
                            // currentUser is built in the same "<siteId>_<login>" form as the
                            // post's username, so the two can be compared to detect the current
                            // user's own posts.
                            String currentUser = WonderPublishApp.siteId + "_" + WonderPrefs.getInstance(context).getLoginWith();

                            // own posts can be deleted or edited, group admins can also delete others' posts
                            String[] menuItems;
                            if (usertype.equalsIgnoreCase("admin") && isVisible && (currentUser.equalsIgnoreCase(String.valueOf (mData.get(getAdapterPosition()).getUsername())))) {
                                popup.inflate(R.menu.report_group_menu_admin);
                                menuCount = 2;
                                menuItems = new String[]{"Delete Post", "Edit Post"};
                            } else if (isVisible && (currentUser.equalsIgnoreCase(String.valueOf (mData.get(getAdapterPosition()).getUsername())))){
                                popup.inflate(R.menu.report_group_menu_admin);
                                menuCount = 2;
                                menuItems = new String[]{"Delete Post", "Edit Post"};
                            } else if(isAdminOfGroup) {
                                popup.inflate(R.menu.report_group_menu_admin_group);
                                menuCount = 3;
                                menuItems = new String[]{"Delete Post", "Report Post", "Report User"};
                            } else {
                                popup.inflate(R.menu.report_group_menu);
                                menuCount = 2;
                                menuItems = new String[]{"Report Post", "Report User"};
                            }

                            // Item i of the inflated menu is retitled with menuItems[i] in red.
                            // Each menu resource must list at least menuCount items in the same
                            // order as the array.
                            for (int i = 0; i < menuCount; i++) {
                                MenuItem item = popup.getMenu().getItem(i);
                                SpannableString string = new SpannableString(menuItems[i]);
                                string.setSpan(new ForegroundColorSpan(Color.RED), 0, string.length(), 0);
                                item.setTitle(string);
                            }

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Actions are chosen by item id, not by title, so the
                                    // retitling above does not affect which action runs.
                                    switch (item.getItemId()) {
                                        case R.id.action_report_post:
                                            context.reportPost(mData.get(getAdapterPosition()).getId());
                                            return true;
                                        case R.id.action_report_user:
                                            context.reportUser(mData.get(getAdapterPosition()).getId(), mData.get(getAdapterPosition()).getUserId(), mData.get(getAdapterPosition()).getUsername());
                                            return true;
                                        case R.id.action_delete_post:
                                            context.deletePost(mData.get(getAdapterPosition()).getId(), getAdapterPosition());
                                            return true;
                                        case R.id.action_edit_post:
                                            context.editPost(mData.get(getAdapterPosition()));
                                            return true;
                                        default:
                                            return false;
                                    }
                                }
                            });
                            popup.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.imageView_send_comment:
                        // Input is trimmed, so whitespace alone counts as empty and only turns the
                        // hint red.
                        String commend = editTextComment.getText().toString().trim();
                        if (!commend.isEmpty()) {
                            context.commentPost(mData.get(getAdapterPosition()).getId(), commend, getAdapterPosition());
                        } else {
                            editTextComment.setHint("Please enter comment");
                            editTextComment.setHintTextColor(ContextCompat.getColor(context, R.color.main_theme_red));
                        }
                        break;
                    case R.id.textView_show_comments: {
                        // Toggles on the comment list's own visibility; collapsing shows the
                        // post's comment count again, not the size of a pushed list.
                        if (recyclerViewCommend.getVisibility() != View.VISIBLE) {
                            recyclerViewCommend.setVisibility(View.VISIBLE);
                            textViewShowComments.setText("Hide Comments");
                        } else {
                            recyclerViewCommend.setVisibility(View.GONE);
                            textViewShowComments.setText("View all " + mData.get(getAdapterPosition()).getCommentsCount() + " comments");
                        }
                    }
                    break;
                    case R.id.textView_file_name:
                        // The post id is passed as a string along with the stored file name and
                        // path.
                        context.downloadPostFile(String.valueOf(mData.get(getAdapterPosition()).getId()), mData.get(getAdapterPosition()).getFileName(), mData.get(getAdapterPosition()).getFilePath());
                        break;
                    case R.id.textView_group_details_item:
                        // Only a description containing a link opens a resource; a tap on plain
                        // text does nothing here.
                        if(mData.get(getAdapterPosition()).getDescription().contains("https://") || mData.get(getAdapterPosition()).getDescription().contains("http://")) {
                            context.openResource(mData.get(getAdapterPosition()).getDescription(), mData.get(getAdapterPosition()).getProfilepic(), mData.get(getAdapterPosition()).getName(), String.valueOf(mData.get(getAdapterPosition()).getUserId()));
                        }
                        break;

                    case R.id.imageView_post_content:
                        if (mData.get(getAdapterPosition()).getPostImage() != null && !mData.get(getAdapterPosition()).getPostImage().equals("null")) {
                            // The same URL as in bind is rebuilt from the post, so the full-screen
                            // view shows the image the row loaded.
                            String url = ApiEndpoints.securityBaseUrl + "groups/showGroupPostImage" + "?id=" + mData.get(getAdapterPosition()).getId() + "&fileName=" + mData.get(getAdapterPosition()).getPostImage();
                            context.showFullImageView(url);
                        }
                        break;


                }

                // Runs after every tap, whichever case handled it, with the row's current
                // position.
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // each position gets its own view type
    @Override
    public int getItemViewType(int position) {
        // RecyclerView pools holders by view type, so each position inflates its own holder and a
        // holder is never rebound to another post.
        return position;
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Replaces the list and the admin flag together, then redraws every row so menus and content
     * match the new data.
     */
    public void setEntries(List<GroupPost> mData, boolean isAdminOfGroup) {
        this.mData = mData;
        this.isAdminOfGroup = isAdminOfGroup;
        notifyDataSetChanged();
    }

    public void updateCommentsList(List<Comments> commentsList, int adapterPosition) {
        try {
            // An empty list is ignored, so the earlier pushed list and position stay in place.
            // Otherwise the three shared fields are set before the one row is redrawn; for
            // example, a list of 4 for position 2 redraws row 2 with "Hide Comments" and the list
            // scrolled to index 3.
            if (commentsList.size() != 0) {
                this.commentsList = commentsList;
                commentsPosition = adapterPosition;
                clickCount = 1;
                notifyItemChanged(adapterPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
