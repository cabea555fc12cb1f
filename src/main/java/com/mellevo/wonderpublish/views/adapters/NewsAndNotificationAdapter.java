/*
 * Turns dashboard entries into neumorphic tiles that show a name, an image, a "new" label and, on
 * the to-do tile, a count badge, and sends each tap to the dashboard fragment. The entry list and
 * the to-do count live in this adapter. setDashboardData and setToDoNotificationCount replace them
 * and then redraw every row, so the badge always reflects the most recent count. Every click goes
 * to the fragment passed to the constructor.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.TypedEntry;
import com.bumptech.glide.Glide;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.WSDashboardFragmentNew;

import java.util.ArrayList;

import soup.neumorphism.NeumorphCardView;
import soup.neumorphism.NeumorphImageView;

public class NewsAndNotificationAdapter extends RecyclerView.Adapter<NewsAndNotificationAdapter.ViewHolder> {
    /**
     * Holds the caller's list by reference. setDashboardData swaps in a new list rather than
     * copying one, so edits made to the list outside this class appear only after a notify call.
     */
    ArrayList<TypedEntry> NavigationModelArrayList;
    private final Context mContext;
    private final WSDashboardFragmentNew fragment;
    /**
     * Read only for the tile whose type is "myTodoList". A value of zero hides that tile's badge.
     */
    private int toDoCount = 0;


    public NewsAndNotificationAdapter(ArrayList<TypedEntry> NavigationModelArrayList, final Context mContext, final WSDashboardFragmentNew wsDashboardFragmentNew, int toDoCount) {
        this.NavigationModelArrayList = NavigationModelArrayList;
        this.mContext = mContext;
        this.fragment = wsDashboardFragmentNew;
        this.toDoCount = toDoCount;
    }

    @Override
    public int getItemCount() {
        return NavigationModelArrayList.size();
    }

    public void setDashboardData(ArrayList<TypedEntry> wsHomeTypedEntryArrayList, int toDoCount) {
        this.NavigationModelArrayList = wsHomeTypedEntryArrayList;
        this.toDoCount = toDoCount;
        notifyDataSetChanged();


    }

    /**
     * Redraws every row instead of a single tile, because the adapter does not record which
     * position holds the to-do entry.
     */
    public void setToDoNotificationCount(int toDoCount) {
        this.toDoCount = toDoCount;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        try {
            final TypedEntry typedEntry = NavigationModelArrayList.get(position);

            // The condition depends only on the device's API level, so on Android 9 (API 28) every
            // bound tile gets shape type 1. On other versions the shape comes from the layout.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                holder.neumorphCardView.setShapeType(1);
            }

            holder.ItemText.setText(typedEntry.getName());
            holder.ItemView.setTag(typedEntry.getType());
            // The lambda keeps the entry and the position from this bind. The fragment receives
            // the entry, its type, an empty string and that position.
            holder.ItemView.setOnClickListener((view) -> {
                fragment.onItemClicked(typedEntry, typedEntry.getType(), "", position);
            });
            // The type is compared ignoring case. Any nonzero count shows the badge, negatives
            // included. For example, a count of 3 on a "MyTodoList" tile shows the badge with the
            // text "3".
            if (typedEntry.getType().equalsIgnoreCase("myTodoList") && toDoCount != 0) {
                holder.layoutNotification.setVisibility(View.VISIBLE);
                holder.textViewToDoCount.setText("" + toDoCount);
            } else {
                holder.layoutNotification.setVisibility(View.GONE);
            }
            // The "new" label is driven only by getEnabled. It is reset in both branches so a
            // recycled holder never keeps a previous row's label.
            if (typedEntry.getEnabled()) {
                holder.textViewNew.setVisibility(View.VISIBLE);
            } else {
                holder.textViewNew.setVisibility(View.GONE);
            }
            // Glide receives whatever getCount returns as its load model and puts the result into
            // the tile's icon.
            Glide.with(mContext).load(typedEntry.getCount()).into(holder.ItemImage);

        } catch (Exception e) {
            // A failure at any step is printed and swallowed. The views not yet reached keep
            // whatever the recycled holder showed for an earlier row.
            e.printStackTrace();
        }
    }

    @Override
    public NewsAndNotificationAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Finds each tile view once, when the row is inflated, so binding never has to search the view
     * tree.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView ItemText;
        private final NeumorphImageView ItemImage;
        private final LinearLayout ItemView;
        private final NeumorphCardView neumorphCardView;
        private final RelativeLayout layoutNotification;
        private final TextView textViewToDoCount;
        private final TextView textViewNew;

        public ViewHolder(final View itemView) {
            super(itemView);
            ItemText = (TextView) itemView.findViewById(R.id.NavItemText);
            ItemImage = (NeumorphImageView) itemView.findViewById(R.id.Itemicon);
            ItemView = (LinearLayout) itemView.findViewById(R.id.ItemView);
            neumorphCardView = (NeumorphCardView) itemView.findViewById(R.id.layoutItem);
            layoutNotification = itemView.findViewById(R.id.notification_layout);
            textViewToDoCount = itemView.findViewById(R.id.textView_to_do_count);
            textViewNew = itemView.findViewById(R.id.textView_new);


        }
    }


}
