/*
 * Shows a list of study groups, one row per group, with name, privacy label and icon, admin
 * banner, member count and a capped post count. The hosting screen passes a list and a discovery
 * flag to setEntries, which redraws the whole list. Each bind reads that list and flag to choose
 * which icons and labels show. Row taps and share-icon taps go back to the fragment given in the
 * constructor with the group at the tapped position.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.StudyGroup.StudyGroupDetails;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.WSStudyRoomFragment;

import java.util.List;

public class StudyGroupAdapter extends RecyclerView.Adapter<StudyGroupAdapter.ViewHolder> {

    private List<StudyGroupDetails> mData;
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private final WSStudyRoomFragment fragment;
    private final Context mContext;
    private View itemViews;
    /**
     * Set only through setEntries; when true, the share icon is invisible and the admin banner
     * stays gray for every row, whatever the group's user type.
     */
    private boolean isDiscoveryGroup = false;
    private ImageView imageViewPrivacy;
    private ViewHolder viewHolder;

    public StudyGroupAdapter(Context context, WSStudyRoomFragment fragment) {
        this.mInflater = LayoutInflater.from(context);
        this.fragment = fragment;
        this.mContext = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_study_group_details, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to TextView in each row

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Any exception while filling the row, such as a null field on the group or a
            // non-numeric post count, is caught below, so fields set before it keep their new
            // values and later ones keep whatever the recycled holder last showed.
            StudyGroupDetails studyGroupDetail = mData.get(position);
            holder.myTextView.setText(studyGroupDetail.getGroupName());
            this.viewHolder = holder;
            // The privacy type is compared case-insensitively with "Private"; any other value,
            // including an empty one, shows as Public.
            if(studyGroupDetail.getPrivacyType().equalsIgnoreCase("Private")) {
                if (!isDiscoveryGroup) {
                    holder.textViewPrivacy.setText("Private");
                    holder.imageViewShare.setVisibility(View.VISIBLE);
                    holder.imageViewPrivacy.setBackgroundResource(R.drawable.ic_private);
                } else {
                    holder.textViewPrivacy.setText("Private");
                    holder.imageViewShare.setVisibility(View.INVISIBLE);
                    holder.imageViewPrivacy.setBackgroundResource(R.drawable.ic_private);
                }
            } else {
                if(!isDiscoveryGroup) {
                    holder.textViewPrivacy.setText("Public");
                    holder.imageViewShare.setVisibility(View.VISIBLE);
                    holder.imageViewPrivacy.setBackgroundResource(R.drawable.ic_public);
                } else {
                    holder.textViewPrivacy.setText("Public");
                    holder.imageViewShare.setVisibility(View.INVISIBLE);
                    holder.imageViewPrivacy.setBackgroundResource(R.drawable.ic_public);
                }
            }

            // The colored banner and admin label need both an "admin" user type (any letter case)
            // and a non-discovery list; otherwise the gray banner is used and the label is hidden
            // but still takes its space.
            if (studyGroupDetail.getUserType().equalsIgnoreCase("admin") && !isDiscoveryGroup) {
                holder.topView.setBackgroundResource(R.drawable.bg_gradient_bottom);
                holder.textViewAdmin.setVisibility(View.VISIBLE);
            } else {
                holder.topView.setBackgroundResource(R.drawable.bg_gradient_bottom_gray);
                holder.textViewAdmin.setVisibility(View.INVISIBLE);
            }
            holder.textViewMembersCount.setText(studyGroupDetail.getMembersCount());
            // The post count arrives as a string and is parsed to decide how to show it: "7" is
            // shown as 7, while "10" or "25" is shown as "10+".
            if(Integer.parseInt(studyGroupDetail.getPostCount()) < 10) {
                holder.textViewPostCount.setText(studyGroupDetail.getPostCount());
            } else {
                holder.textViewPostCount.setText("10+");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // mData stays null until setEntries runs, so setEntries has to be called before the list
        // asks this adapter for its size.
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView, textViewPrivacy, textViewAdmin, textViewMembersCount, textViewPostCount;
        ImageView imageViewShare;
        View topView;
        RelativeLayout containerLayout;
        ImageView imageViewPrivacy;

        /**
         * The whole row and the share icon both use this holder as their click listener, so
         * onClick tells them apart by view id.
         */
        ViewHolder(View itemView) {
            super(itemView);
            itemViews = itemView;
            myTextView = itemView.findViewById(R.id.textView_group_name_item);
            textViewPrivacy  = itemView.findViewById(R.id.textView_group_public_private);
            imageViewShare = itemView.findViewById(R.id.imageView_share_group_item);
            textViewAdmin = itemView.findViewById(R.id.textView_admin_label);
            textViewMembersCount = itemView.findViewById(R.id.textView_group_member_count);
            textViewPostCount = itemView.findViewById(R.id.textView_post_count_item);
            imageViewPrivacy = itemView.findViewById(R.id.imageView_public_private_group_item);
            containerLayout = itemView.findViewById(R.id.container);
            topView = itemView.findViewById(R.id.view_admin_banner);
            itemView.setOnClickListener(this);
            imageViewShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // A tap on the share icon shares the group, and any other tap opens it. If the row
                // is no longer bound, getAdapterPosition returns -1, the list lookup throws, and
                // the catch drops the click.
                if (view.getId() == R.id.imageView_share_group_item) {
                    fragment.shareGroup(mData.get(getAdapterPosition()));
                } else {
                    fragment.onItemClick(mData.get(getAdapterPosition()));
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
     * Replaces the list reference and the discovery mode together and redraws every row, because
     * the flag changes how each row is drawn, not only which rows exist.
     */
    public void setEntries(List<StudyGroupDetails> dataList, boolean isDiscoveryGroup) {
        this.mData = dataList;
        this.isDiscoveryGroup = isDiscoveryGroup;
        notifyDataSetChanged();
    }
}
