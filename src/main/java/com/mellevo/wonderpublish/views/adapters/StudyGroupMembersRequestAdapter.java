/*
 * Lists pending join requests for a study group in a RecyclerView, one row per GroupMember showing
 * name and avatar. The owning GroupMemberRequestActivity supplies the rows through setEntries,
 * which swaps the list and redraws everything. The Approve and Remove buttons in each row call
 * back into that activity with the member's username. A tap elsewhere on the row goes to an
 * optional ItemClickListener with the row's position.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.StudyGroup.GroupMember;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.GroupMemberRequestActivity;

import java.util.List;

public class StudyGroupMembersRequestAdapter
        extends RecyclerView.Adapter<StudyGroupMembersRequestAdapter.ViewHolder> {

    /**
     * Held as the concrete activity type because the row buttons call its approve and reject
     * methods directly.
     */
    private final GroupMemberRequestActivity activity;
    private final LayoutInflater mInflater;
    /**
     * Null until setEntries is first called; getItemCount reads its size, so entries must be set
     * before the list lays out rows.
     */
    private List<GroupMember> mData;
    private ItemClickListener mClickListener;
    /**
     * Glide signature for avatar loads; it is reset to null after each load, so every bind builds
     * a fresh time-based key and Glide treats the avatar as a new cache entry rather than reusing
     * an earlier result.
     */
    private ObjectKey userImageGlideKey;

    public StudyGroupMembersRequestAdapter(GroupMemberRequestActivity activity1) {
        this.mInflater = LayoutInflater.from(activity1);
        this.activity = activity1;

    }

    // inflates the row layout from xml when needed
    @Override
    public StudyGroupMembersRequestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_study_group_members_request, parent, false);
        return new StudyGroupMembersRequestAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(StudyGroupMembersRequestAdapter.ViewHolder holder, int position) {
        try {
            GroupMember navigationModel = mData.get(position);
            holder.textViewUserName.setText(navigationModel.getName());

            if (userImageGlideKey == null) {
                userImageGlideKey = new ObjectKey(System.currentTimeMillis());
            }
            // Example: profile pic "p.png" and user id 7 append "&fileName=p.png&id=7" to
            // getImageUrlNew.
            String imageUrl = (ApiEndpoints.getImageUrlNew+ "&fileName=" + navigationModel.getProfilePic() +
                    "&id=" + navigationModel.getUserId());
            Glide.with(activity).load(imageUrl).placeholder(R.drawable.ic_sample_member).signature(userImageGlideKey).into(holder.imageViewAvatar);
            userImageGlideKey = null;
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
        TextView textViewUserName, textViewRemove, textViewApprove, textViewMakeAdmin;
        ImageView imageViewAvatar;

        ViewHolder(View itemView) {
            super(itemView);
            textViewUserName = itemView.findViewById(R.id.textview_user);
            textViewRemove = itemView.findViewById(R.id.textview_remove);
            textViewApprove = itemView.findViewById(R.id.textview_approve);
            imageViewAvatar = itemView.findViewById(R.id.imageView_avatar);
            // The whole row and the two action buttons share this handler, which tells them apart
            // by view id.
            itemView.setOnClickListener(this);
            textViewApprove.setOnClickListener(this);
            textViewRemove.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // getAdapterPosition is read at click time, so the username matches the row's
                // current place; if the row is no longer in the adapter the lookup throws and the
                // catch swallows it.
                if (view.getId() == R.id.textview_remove) {
                    activity.rejectSingelRequest(mData.get(getAdapterPosition()).getUsername());
                } else if (view.getId() == R.id.textview_approve) {
                    activity.approveSingelRequest(mData.get(getAdapterPosition()).getUsername());
                } else {
                    // Clicks on the row itself go to the optional listener; with none set, the tap
                    // is ignored.
                    if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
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
     * Keeps the caller's list reference rather than a copy and redraws every row; later edits to
     * that list show only after another notify call.
     */
    public void setEntries(List<GroupMember> entries) {
        mData = entries;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
