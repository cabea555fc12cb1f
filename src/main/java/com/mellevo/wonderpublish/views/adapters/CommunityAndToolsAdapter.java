/*
 * Lists dashboard entries as neumorphic cards and hands every card click back to
 * WSDashboardFragmentNew. The entry list and a to-do count are held here. setDashboardData
 * replaces both, setToDoNotificationCount replaces only the count, and each then calls
 * notifyDataSetChanged so every visible card is rebound. Binding shows the name, a new badge taken
 * from the entry's enabled flag, a count bubble on the myTodoList entry, and an image loaded by
 * Glide.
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

public class CommunityAndToolsAdapter extends RecyclerView.Adapter<CommunityAndToolsAdapter.ViewHolder> {

    private final WSDashboardFragmentNew fragment;
    ArrayList<TypedEntry> NavigationModelArrayList;
    private final Context mContext;
    /**
     * Zero hides the to-do bubble; any other value, negatives included, is shown as it is.
     */
    private int toDoCount = 0;

    public CommunityAndToolsAdapter(ArrayList<TypedEntry> list, Context context, WSDashboardFragmentNew fragment, int toDoCount) {
        NavigationModelArrayList = list;
        mContext = context;
        this.fragment = fragment;
        this.toDoCount = toDoCount;
    }

    @Override
    public int getItemCount() {
        return NavigationModelArrayList.size();
    }

    public void setDashboardData(ArrayList<TypedEntry> list, int toDoCount) {
        NavigationModelArrayList = list;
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
            final TypedEntry entry = NavigationModelArrayList.get(position);
            // The card shape is changed only on API level 28 (Android P); on every other version
            // the layout's own shape stays.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                holder.neumorphCardView.setShapeType(1);
            }
            holder.ItemText.setText(entry.getName());
            holder.ItemView.setTag(entry.getType());
            holder.ItemView.setOnClickListener(view -> {
                // String.matches needs the whole type to be digits with an optional decimal part,
                // so 12 or 3.5 take this branch and myTodoList does not. Numeric entries are
                // marked not enabled, which keeps the new badge hidden on later rebinds, and they
                // pass their URL; other entries pass an empty URL.
                if (entry.getType().matches("\\d+(?:\\.\\d+)?")) {
                    entry.setEnabled(Boolean.FALSE);
                    holder.textViewNew.setVisibility(View.GONE);
                    // The position passed is the one captured at bind time, not the holder's
                    // current adapter position.
                    fragment.onItemClicked(entry, entry.getType(), entry.getUrl(), position);
                } else {
                    fragment.onItemClicked(entry, entry.getType(), "", position);
                }
            });
            if (entry.getType().equalsIgnoreCase("myTodoList") && toDoCount != 0) {
                holder.layoutNotification.setVisibility(View.VISIBLE);
                // Appending an empty string turns the int into text, because TextView.setText(int)
                // would treat the number as a string resource id.
                holder.textViewToDoCount.setText(toDoCount+"");
            } else {
                holder.layoutNotification.setVisibility(View.GONE);
            }
            if (entry.getEnabled()) {
                holder.textViewNew.setVisibility(View.VISIBLE);
            } else {
                holder.textViewNew.setVisibility(View.GONE);
            }
            // The value from getCount is loaded as the image source; the navigation adapter uses
            // the same value as a drawable resource id.
            Glide.with(mContext).load(entry.getCount()).into(holder.ItemImage);

        } catch (Exception e) {
            // Any exception while binding is only printed, so the row keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }

    @Override
    public CommunityAndToolsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_list_item, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView ItemText;
        private final NeumorphImageView ItemImage;
        private final LinearLayout ItemView;
        private final RelativeLayout layoutNotification;
        private final TextView textViewToDoCount;
        private final NeumorphCardView neumorphCardView;
        private final TextView textViewNew;

        public ViewHolder(View view) {
            super(view);
            this.ItemText = (TextView) view.findViewById(R.id.NavItemText);
            this.ItemImage = (NeumorphImageView) view.findViewById(R.id.Itemicon);
            this.ItemView = (LinearLayout) view.findViewById(R.id.ItemView);
            this.neumorphCardView = view.findViewById(R.id.layoutItem);
            this.layoutNotification = view.findViewById(R.id.notification_layout);
            this.textViewToDoCount = view.findViewById(R.id.textView_to_do_count);
            this.textViewNew = view.findViewById(R.id.textView_new);
        }
    }
}
