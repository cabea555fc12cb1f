/*
 * Renders the dashboard's tiles, one per TypedEntry, each with a title, an image, a "new" badge
 * and, on the to-do tile, a pending count. Taps go back to WSDashboardFragmentNew.onItemClicked
 * with the entry, its type, a value and the position. The entry list and to-do count are set at
 * construction. setDashboardData replaces both, and setToDoNotificationCount replaces the count
 * alone; either call redraws every tile.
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

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.TypedEntry;
import com.bumptech.glide.Glide;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.WSDashboardFragmentNew;

import java.util.ArrayList;

import soup.neumorphism.NeumorphCardView;
import soup.neumorphism.NeumorphImageView;

public class StudyMaterialsAdapter extends RecyclerView.Adapter<StudyMaterialsAdapter.ViewHolder> {


    /**
     * Package-private and replaced wholesale by setDashboardData; the caller's list reference is
     * kept, not copied.
     */
    ArrayList<TypedEntry> NavigationModelArrayList;
    private final Context mContext;
    private final WSDashboardFragmentNew fragment;
    /**
     * Badge number for the to-do tile; zero hides the badge.
     */
    private int toDoCount = 0;

    public StudyMaterialsAdapter(ArrayList<TypedEntry> NavigationModelArrayList, Context context, WSDashboardFragmentNew fragment, int toDoCount) {
        this.NavigationModelArrayList = NavigationModelArrayList;
        this.mContext = context;
        this.fragment = fragment;
        this.toDoCount = toDoCount;
    }

    @Override
    public int getItemCount() {
        return NavigationModelArrayList.size();
    }

    public void setDashboardData(ArrayList<TypedEntry> NavigationModelArrayList, int toDoCount) {
        this.NavigationModelArrayList = NavigationModelArrayList;
        this.toDoCount = toDoCount;
        notifyDataSetChanged();
    }

    public void setToDoNotificationCount(int toDoCount) {
        this.toDoCount = toDoCount;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            final TypedEntry NavigationModel = NavigationModelArrayList.get(position);
            // Only on Android 9 (API 28) is the card's shape type changed, to 1; other versions
            // keep the shape from the layout.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P)
                holder.neumorphCardView.setShapeType(1);
            holder.ItemText.setText(NavigationModel.getTitle());
            holder.ItemView.setTag(NavigationModel.getType());
            // The listener captures the entry and the position from bind time; every data change
            // in this adapter goes through notifyDataSetChanged, which rebinds rows and refreshes
            // both.
            holder.ItemView.setOnClickListener(view -> {
                // numeric types carry a value and clear the "new" badge when opened
                if (NavigationModel.getType().matches("\\d+(?:\\.\\d+)?")) {
                    // Clearing the flag on the model keeps the badge hidden when the tile is
                    // rebound, since binding reads isNew().
                    NavigationModel.setNew(Boolean.FALSE);
                    holder.textViewNew.setVisibility(View.GONE);
                    fragment.onItemClicked(NavigationModel, NavigationModel.getType(), NavigationModel.getValue(), position);
                } else
                    fragment.onItemClicked(NavigationModel, NavigationModel.getType(), "", position);
            });
            // The badge appears only on the type "myTodoList", in any letter case, with a nonzero
            // count; a count of 3 shows "3", and a negative count would also show.
            if (NavigationModel.getType().equalsIgnoreCase("myTodoList") && toDoCount != 0) {
                holder.layoutNotification.setVisibility(View.VISIBLE);
                holder.textViewToDoCount.setText("" + toDoCount);
            } else holder.layoutNotification.setVisibility(View.GONE);

            // Both branches set visibility so a recycled tile never keeps another entry's badge.
            if (NavigationModel.isNew())
                holder.textViewNew.setVisibility(View.VISIBLE);
            else
                holder.textViewNew.setVisibility(View.GONE);
            // The entry's image is loaded into the tile's icon on every bind, replacing whatever
            // the recycled holder showed.
            Glide.with(mContext).load(NavigationModel.getImage()).into(holder.ItemImage);
        } catch (Exception e) {
            // Errors only print the trace; the tile stays as bound so far.
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.dashboard_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView ItemText;
        private final NeumorphImageView ItemImage;
        private final LinearLayout ItemView;
        private final NeumorphCardView neumorphCardView;
        private final RelativeLayout layoutNotification;
        private final TextView textViewToDoCount, textViewNew;

        public ViewHolder(View ItemLayoutView) {
            super(ItemLayoutView);
            ItemText = ItemLayoutView.findViewById(R.id.NavItemText);
            ItemImage = ItemLayoutView.findViewById(R.id.Itemicon);
            ItemView = (LinearLayout) ItemLayoutView.findViewById(R.id.ItemView);
            neumorphCardView = ItemLayoutView.findViewById(R.id.layoutItem);
            layoutNotification = ItemLayoutView.findViewById(R.id.notification_layout);
            textViewToDoCount = ItemLayoutView.findViewById(R.id.textView_to_do_count);
            textViewNew = ItemLayoutView.findViewById(R.id.textView_new);
        }

    }

}
