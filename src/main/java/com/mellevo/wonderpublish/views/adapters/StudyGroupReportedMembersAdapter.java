/*
 * Lists members reported in a study group, each row showing name and avatar and a Remove button.
 * GroupReportedActivity sets the rows through setEntries. When Remove is tapped, the activity
 * receives the whole GroupMember through deleteUserFromGroup. Only the Remove button is wired to a
 * click handler, so taps elsewhere on the row are not handled.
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
import com.mellevo.wonderpublish.views.activity.GroupReportedActivity;

import java.util.List;

public class StudyGroupReportedMembersAdapter extends RecyclerView.Adapter<StudyGroupReportedMembersAdapter.ViewHolder> {

    private final GroupReportedActivity activity;
    private final LayoutInflater mInflater;
    /**
     * Null until setEntries runs; getItemCount reads its size, so entries must be set before the
     * list is laid out.
     */
    private List<GroupMember> mData;
    private ItemClickListener mClickListener;
    private ObjectKey userImageGlideKey;

    public StudyGroupReportedMembersAdapter(GroupReportedActivity activity1) {
        this.mInflater = LayoutInflater.from(activity1);
        this.activity = activity1;

    }

    // inflates the row layout from xml when needed
    @Override
    public StudyGroupReportedMembersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_reported_group_members, parent, false);
        return new StudyGroupReportedMembersAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(StudyGroupReportedMembersAdapter.ViewHolder holder, int position) {
        try {
            GroupMember navigationModel = mData.get(position);
            holder.textViewUserName.setText(navigationModel.getName());

            if (userImageGlideKey == null) {
                userImageGlideKey = new ObjectKey(System.currentTimeMillis());
            }
            // Example: pic "m.jpg" and user id 5 append "&fileName=m.jpg&id=5" to getImageUrlNew.
            String imageUrl = (ApiEndpoints.getImageUrlNew+ "&fileName=" + navigationModel.getProfilePic() +
                    "&id=" + navigationModel.getUserId());
            // The placeholder shows while loading; no signature is applied here, so Glide may
            // serve a cached avatar for the same URL.
            Glide.with(activity).load(imageUrl).placeholder(R.drawable.ic_sample_member).into(holder.imageViewAvatar);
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
        TextView textViewUserName, textViewMakeAdmin, textViewRemove;
        ImageView imageViewAvatar;

        ViewHolder(View itemView) {
            super(itemView);
            textViewUserName = itemView.findViewById(R.id.textview_user);
            textViewRemove = itemView.findViewById(R.id.textview_remove);
            textViewMakeAdmin = itemView.findViewById(R.id.textview_make_admin);
            imageViewAvatar = itemView.findViewById(R.id.imageView_avatar);
            // Only the Remove button gets this handler; the row view and the make-admin view have
            // none.
            textViewRemove.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            try {
                if (view.getId() == R.id.textview_remove) {
                    // The whole GroupMember, not just a name, goes to the activity. The position
                    // is read at click time, and a row already gone from the adapter makes the
                    // lookup throw into the catch.
                    activity.deleteUserFromGroup(mData.get(getAdapterPosition()));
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
