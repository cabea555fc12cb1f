/*
 * Lists dashboard navigation rows for WSDashboardFragmentNew. Each row has a name, an icon drawn
 * beside the name, a summary line, an image, a new badge and, on the myTodoList entry, a to-do
 * count bubble. setDashboardData replaces the entries and the count, setToDoNotificationCount
 * replaces only the count, and both rebind every row through notifyDataSetChanged. Every row click
 * goes to the fragment with the entry, its type, a URL for numeric types and the position captured
 * at bind time.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.TypedEntry;
import com.bumptech.glide.Glide;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.WSDashboardFragmentNew;

import java.util.ArrayList;

public class DashboardNavigationAdapter extends RecyclerView.Adapter<DashboardNavigationAdapter.ViewHolder> {

    private final WSDashboardFragmentNew fragment;
    ArrayList<TypedEntry> NavigationModelArrayList;
    private final Context mContext;
    private int toDoCount = 0;

    public DashboardNavigationAdapter(ArrayList<TypedEntry> list, Context context, WSDashboardFragmentNew fragment, int toDoCount) {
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
            holder.ItemText.setText(entry.getName());
            // getCount is used as a drawable resource id and drawn at its intrinsic size to the
            // left of the text; the same id is loaded into ItemImage below.
            holder.ItemText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(holder.itemView.getContext(), entry.getCount()), null, null, null);
            holder.textViewTag.setText(entry.getSummary());
            holder.ItemView.setTag(entry.getType());
            holder.ItemView.setOnClickListener(view -> {
                // String.matches needs the whole type to be a number such as 7 or 2.5. Only those
                // entries clear their enabled flag, which keeps the new badge hidden on rebinds,
                // and send their URL; other types send an empty URL.
                if (entry.getType().matches("\\d+(?:\\.\\d+)?")) {
                    entry.setEnabled(Boolean.FALSE);
                    holder.textViewNew.setVisibility(View.GONE);
                    fragment.onItemClicked(entry, entry.getType(), entry.getUrl(), position);
                } else {
                    fragment.onItemClicked(entry, entry.getType(), "", position);
                }
            });
            // The bubble shows only on the myTodoList entry, compared ignoring case, and only when
            // the count is non-zero.
            if (entry.getType().equalsIgnoreCase("myTodoList") && toDoCount != 0) {
                holder.layoutNotification.setVisibility(View.VISIBLE);
                // Concatenating an empty string selects setText(CharSequence), because
                // setText(int) would look the count up as a string resource id.
                holder.textViewToDoCount.setText(toDoCount+"");
            } else {
                holder.layoutNotification.setVisibility(View.GONE);
            }
            // Both visibility states are set on every bind, so a recycled row does not keep
            // another entry's badge.
            if (entry.getEnabled()) {
                holder.textViewNew.setVisibility(View.VISIBLE);
            } else {
                holder.textViewNew.setVisibility(View.GONE);
            }
            Glide.with(mContext).load(entry.getCount()).into(holder.ItemImage);

        } catch (Exception e) {
            // A failure anywhere in binding, such as an invalid resource id, is only printed and
            // leaves the row partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_dashboard_list, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView ItemText;
        private final ImageView ItemImage;
        private final LinearLayout ItemView;
        private final TextView textViewTag;
        private final RelativeLayout layoutNotification;
        private final TextView textViewToDoCount;
        private final TextView textViewNew;

        public ViewHolder(View view) {
            super(view);
            this.ItemText = (TextView) view.findViewById(R.id.NavItemText);
            this.textViewTag = (TextView) view.findViewById(R.id.textview_item_info);
            this.ItemImage = (ImageView) view.findViewById(R.id.Itemicon);
            this.ItemView = (LinearLayout) view.findViewById(R.id.ItemView);
            this.layoutNotification = view.findViewById(R.id.notification_layout);
            this.textViewToDoCount = view.findViewById(R.id.textView_to_do_count);
            this.textViewNew = view.findViewById(R.id.textView_new);
        }
    }
}
