/*
 * Lists the members of a study group, with avatar, name and buttons to make admin or remove. The
 * activity calls setEntries with a list and a flag saying whether this is the admins tab. The flag
 * decides at bind time which buttons show and what the remove button says. At click time it
 * decides which activity method receives the member.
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
import com.android.wslibrary.prefs.WonderPrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.GroupMembersActivity;

import java.util.List;

public class StudyGroupMembersAdapter extends RecyclerView.Adapter<StudyGroupMembersAdapter.ViewHolder> {

    private List<GroupMember> mData;
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private ObjectKey userImageGlideKey;
    /**
     * Set only through setEntries. It chooses the remove action and text, and whether the
     * make-admin button can ever appear.
     */
    private boolean isAdminsTab = false;
    private final GroupMembersActivity activity;

    public StudyGroupMembersAdapter(GroupMembersActivity activity) {
        this.mInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_study_group_members, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            GroupMember members = mData.get(position);
            holder.textViewUserName.setText(members.getName());
            String url;
            if (userImageGlideKey == null) {
                userImageGlideKey = new ObjectKey(System.currentTimeMillis());
            }
            // The avatar address adds the member's picture file name and user id as query
            // parameters to the shared image base address.
            url = ApiEndpoints.imageUrlBase + "&fileName=" + members.getProfilepic() + "&id=" + members.getUserId();
            Glide.with(activity).load(url).placeholder(R.drawable.ic_sample_member).into(holder.imageViewAvatar);
            userImageGlideKey = null;
            // On the admins tab, make-admin is always hidden. Members of type "user" get no
            // buttons. Any other type, including an empty one, gets "Remove as Admin", except the
            // row of the signed-in user.
            if(isAdminsTab) {
                if (!members.getUserType().isEmpty() && members.getUserType().equalsIgnoreCase("user")) {
                    holder.textViewMakeAdmin.setVisibility(View.GONE);
                    holder.textViewRemove.setVisibility(View.GONE);
                } else {
                    holder.textViewMakeAdmin.setVisibility(View.GONE);
                    holder.textViewRemove.setVisibility(View.VISIBLE);
                    // The signed-in user's id from preferences is compared with the member's id,
                    // ignoring case, so nobody is offered a button to remove their own admin role.
                    if(!WonderPrefs.getInstance(activity).getUserId().equalsIgnoreCase(members.getUserId())) {
                        holder.textViewRemove.setText("Remove as Admin");
                    } else {
                        holder.textViewRemove.setVisibility(View.GONE);
                    }
                }
            } else {
                // On the members tab, admins get no buttons, and everyone else, including members
                // with an empty type, gets both make-admin and "Remove From Group".
                if (!members.getUserType().isEmpty() && members.getUserType().equalsIgnoreCase("admin")) {
                    holder.textViewMakeAdmin.setVisibility(View.GONE);
                    holder.textViewRemove.setVisibility(View.GONE);
                } else {
                    holder.textViewMakeAdmin.setVisibility(View.VISIBLE);
                    // a recycled row may still have the remove button hidden
                    holder.textViewRemove.setVisibility(View.VISIBLE);
                    holder.textViewRemove.setText("Remove From Group");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // mData is null until setEntries runs, so it has to be called before the list asks for its
        // size.
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textViewUserName, textViewRemove, textViewMakeAdmin;
        ImageView imageViewAvatar;

        ViewHolder(View itemView) {
            super(itemView);
            textViewUserName = itemView.findViewById(R.id.textview_user);
            textViewRemove = itemView.findViewById(R.id.textview_remove);
            textViewMakeAdmin = itemView.findViewById(R.id.textview_make_admin);
            imageViewAvatar = itemView.findViewById(R.id.imageView_avatar);
            // Only the two buttons are clickable; tapping elsewhere on the row does nothing.
            textViewMakeAdmin.setOnClickListener(this);
            textViewRemove.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // The same remove button means "remove as admin" on the admins tab and "delete
                // from group" on the members tab, matching the text set at bind time.
                if (view.getId() == R.id.textview_remove) {
                    if(isAdminsTab) {
                        activity.removeAsAdmin(mData.get(getAdapterPosition()));
                    } else {
                        activity.deleteUserFromGroup(mData.get(getAdapterPosition()));
                    }
                } else if(view.getId() == R.id.textview_make_admin){
                    activity.makeAdminFroGroup(mData.get(getAdapterPosition()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Replaces the list and the tab flag together and redraws every row, since the flag changes
     * which buttons every row shows.
     */
    public void setEntries(List<GroupMember> members, boolean isAdminsTab) {
        this.mData = members;
        this.isAdminsTab = isAdminsTab;
        notifyDataSetChanged();
    }
}
