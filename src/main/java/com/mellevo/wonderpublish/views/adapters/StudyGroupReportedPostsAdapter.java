/*
 * Lists reported study group posts for moderation, each row showing author, avatar, date, optional
 * text, and either an attached image or a file marker, with Remove and Ignore buttons.
 * GroupReportedActivity fills the rows through setEntries with GroupMember items that carry both
 * author and post fields. It receives the tapped item through deletePostFromGroup or
 * ignoreReportedGroupPost. Row holders use ButterKnife binding for the post image and file views
 * and findViewById for the rest. Each completed bind sets the visibility of every optional view,
 * so recycled rows show nothing stale.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.StudyGroup.GroupMember;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.GroupReportedActivity;

import java.util.List;

public class StudyGroupReportedPostsAdapter extends RecyclerView.Adapter<StudyGroupReportedPostsAdapter.ViewHolder> {

    private final GroupReportedActivity activity;
    private final LayoutInflater mInflater;
    /**
     * Null until setEntries runs; getItemCount reads its size.
     */
    private List<GroupMember> mData;
    private ItemClickListener mClickListener;
    private ObjectKey userImageGlideKey;

    public StudyGroupReportedPostsAdapter(GroupReportedActivity activity1) {
        this.mInflater = LayoutInflater.from(activity1);
        this.activity = activity1;

    }

    // inflates the row layout from xml when needed
    @Override
    public StudyGroupReportedPostsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_reported_group_posts, parent, false);
        return new StudyGroupReportedPostsAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(StudyGroupReportedPostsAdapter.ViewHolder holder, int position) {
        try {
            GroupMember navigationModel = mData.get(position);
            holder.textViewUserName.setText(navigationModel.getName());
            // The text is hidden both when it is missing and when it is the literal word "null" in
            // any letter case, so "NULL" hides it too.
            if (navigationModel.getPostDescription() != null && !navigationModel.getPostDescription().equalsIgnoreCase("null")) {
                holder.textViewPostContent.setText(navigationModel.getPostDescription());
                holder.textViewPostContent.setVisibility(View.VISIBLE);
            } else {
                holder.textViewPostContent.setVisibility(View.GONE);
            }
            holder.textViewDate.setText(navigationModel.getDateCreated());

            if (userImageGlideKey == null) {
                userImageGlideKey = new ObjectKey(System.currentTimeMillis());
            }
            // Avatar URL example: pic "u.png" and user id 9 append "&fileName=u.png&id=9" to
            // getImageUrlNew.
            String imageUrl = (ApiEndpoints.getImageUrlNew+ "&fileName=" + navigationModel.getProfilePic() +
                    "&id=" + navigationModel.getUserId());
            Glide.with(activity).load(imageUrl).placeholder(R.drawable.ic_sample_member).into(holder.imageViewAvatar);

            userImageGlideKey = null;

            // Unlike the text check, this comparison with "null" is case-sensitive, so "NULL" is
            // treated as an image name.
            if (navigationModel.getPostImage() != null && !navigationModel.getPostImage().equals("null")) {
                holder.imageViewPostContent.setVisibility(View.VISIBLE);
                holder.imageViewFile.setVisibility(View.GONE);
                holder.textViewFileName.setVisibility(View.GONE);
                // Post image URL: baseUrl plus groups/showGroupPostImage with the post id and file
                // name; for example, post 31 and "x.jpg" give
                // "groups/showGroupPostImage?id=31&fileName=x.jpg".
                String studyGroupImageUrl = (ApiEndpoints.baseUrl +
                        "groups/showGroupPostImage?id=" + navigationModel.getPostId() +
                        "&fileName=" + navigationModel.getPostImage());
                Glide.with(activity).load(studyGroupImageUrl).placeholder(R.drawable.ic_people_bg_green).into(holder.imageViewPostContent);

            } else {
                holder.imageViewPostContent.setVisibility(View.GONE);
            }

            // Runs after the image block, so when a post has both an image and a file, the file
            // icon and name are shown and the image is hidden again.
            if (navigationModel.getPostFile() != null && !navigationModel.getPostFile().equals("null")) {
                holder.imageViewFile.setVisibility(View.VISIBLE);
                holder.textViewFileName.setVisibility(View.VISIBLE);
                // The label is fixed text, not the attachment's own name.
                holder.textViewFileName.setText("attachment_file.pdf");
                holder.imageViewPostContent.setVisibility(View.GONE);

            } else {
                holder.imageViewFile.setVisibility(View.GONE);
                holder.textViewFileName.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textViewUserName, textViewRemove, textViewPostContent, textViewDate, textViewIgnore;
        ImageView imageViewAvatar;
        @BindView(R.id.imageView_post_content)
        ImageView imageViewPostContent;
        @BindView(R.id.imageView_post_file)
        ImageView imageViewFile;
        @BindView(R.id.textView_file_name)
        TextView textViewFileName;

        ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills only the three annotated fields; the others are found by id below.
            ButterKnife.bind(this, itemView);
            textViewUserName = itemView.findViewById(R.id.textview_user);
            textViewRemove = itemView.findViewById(R.id.textview_remove);
            textViewPostContent = itemView.findViewById(R.id.textview_post_content);
            textViewDate = itemView.findViewById(R.id.textview_date);
            textViewIgnore = itemView.findViewById(R.id.textview_ignore);
            imageViewAvatar = itemView.findViewById(R.id.imageView_avatar);
            textViewRemove.setOnClickListener(this);
            // Remove and Ignore share this handler; the row view itself has no click handler.
            textViewIgnore.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // The position is read at click time; if the row is gone from the adapter, the
                // lookup throws and is caught.
                if (view.getId() == R.id.textview_remove) {
                    activity.deletePostFromGroup(mData.get(getAdapterPosition()));
                } else if (view.getId() == R.id.textview_ignore) {
                    activity.ignoreReportedGroupPost(mData.get(getAdapterPosition()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Keeps the caller's list reference and redraws all rows.
     */
    public void setEntries(List<GroupMember> entries) {
        mData = entries;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
