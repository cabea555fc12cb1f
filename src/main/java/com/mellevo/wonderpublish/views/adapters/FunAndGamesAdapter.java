/*
 * Binds a list of TypedEntry items into dashboard tiles, each showing the entry's name, an image
 * loaded through Glide, an optional "new" label and, for the "myTodoList" entry only, a to-do
 * count badge. The list and the count are kept in the adapter. setDashboardData replaces both, and
 * setToDoNotificationCount replaces only the count; each then forces a full rebind. A tap on a
 * tile is passed back to the owning dashboard fragment with the entry, its type and its bound
 * position.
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

public class FunAndGamesAdapter extends RecyclerView.Adapter<FunAndGamesAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes to this list appear after the
     * next notify call; it must not be null, because getItemCount reads its size directly.
     */
    ArrayList<TypedEntry> NavigationModelArrayList;
    private final Context mContext;
    private final WSDashboardFragmentNew fragment;
    /**
     * Number shown in the badge on the "myTodoList" tile; zero hides the badge entirely.
     */
    private int toDoCount = 0;

    public FunAndGamesAdapter(ArrayList<TypedEntry> NavigationTopPicks, Context mContext , WSDashboardFragmentNew fragment, int toDoCount) {
        this.NavigationModelArrayList=NavigationTopPicks;
        this.mContext = mContext;
        this.fragment = fragment;
        this.toDoCount = toDoCount;
    }

    @Override
    public int getItemCount()
    {
        return NavigationModelArrayList.size();
    }


    /**
     * Swaps in the new list and count together, then calls notifyDataSetChanged so every visible
     * tile is rebound against both.
     */
    public void setDashboardData(ArrayList<TypedEntry> dasshboardListDataItems, int toDoCount){

        this.NavigationModelArrayList = dasshboardListDataItems;
        this.toDoCount = toDoCount;
        notifyDataSetChanged();
    }

    /**
     * Only the count changes, but notifyDataSetChanged still rebinds every tile, not just the
     * to-do one.
     */
    public void setToDoNotificationCount(int toDoCount){

        this.toDoCount = toDoCount;
        notifyDataSetChanged();
    }

    /**
     * Caches the child views of dashboard_list_item once per inflated row, so binding does not
     * repeat the findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView ItemText;
        private final NeumorphImageView ItemImage;
        private final LinearLayout ItemView;

        private final TextView textViewToDoCount;
        private final RelativeLayout layoutNotification;
        private final NeumorphCardView neumorphCardView;
        private final TextView textViewNew;



        public ViewHolder(View itemView) {
            super(itemView);
            ItemText = (TextView) itemView.findViewById(R.id.NavItemText);
            ItemImage = (NeumorphImageView) itemView.findViewById(R.id.Itemicon);
            ItemView=(LinearLayout) itemView.findViewById(R.id.ItemView);

            neumorphCardView = (NeumorphCardView) itemView.findViewById(R.id.layoutItem);
            layoutNotification = (RelativeLayout) itemView.findViewById(R.id.notification_layout);
            textViewToDoCount = (TextView) itemView.findViewById(R.id.textView_to_do_count);
            textViewNew = (TextView) itemView.findViewById(R.id.textView_new);
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int i)
    {
        // Any exception while binding is printed and swallowed, so a recycled tile keeps whatever
        // it showed before; for example, a null type makes equalsIgnoreCase throw here.
        try{
            TypedEntry NavigationModel = NavigationModelArrayList.get(i);
            // On API 28 exactly, the card's shape type is set to 1; all other versions keep the
            // shape from the layout.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P){
                holder.neumorphCardView.setShapeType(1);
            }
            holder.ItemText.setText(NavigationModel.getName());
            holder.ItemView.setTag(NavigationModel.getType());
            // The listener passes the entry, its type, an empty string and the position captured
            // at bind time to the fragment.
            holder.ItemView.setOnClickListener(view -> fragment.onItemClicked(NavigationModel, NavigationModel.getType(),"",i));
            // The badge appears only when the type matches "myTodoList" ignoring case and the
            // count is nonzero: a count of 3 shows "3", and a count of 0 hides it.
            if(NavigationModel.getType().equalsIgnoreCase("myTodoList") && toDoCount!=0){
                holder.layoutNotification.setVisibility(View.VISIBLE);
                // Concatenating with "" turns the int into text; passing the bare int to setText
                // would instead be treated as a string resource id.
                holder.textViewToDoCount.setText(toDoCount+"");
            }
            else{
                holder.layoutNotification.setVisibility(View.GONE);
            }

            // getEnabled decides whether the "new" label is shown; both branches set visibility,
            // so a recycled tile never keeps a stale label.
            if(NavigationModel.getEnabled()){
                holder.textViewNew.setVisibility(View.VISIBLE);
            }
            else{
                holder.textViewNew.setVisibility(View.GONE);
            }

            // Whatever getCount returns is handed to Glide as the image source for this tile.
            Glide.with(mContext).load(NavigationModel.getCount()).into(holder.ItemImage);


        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public FunAndGamesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dashboard_list_item, viewGroup, false);
        return new FunAndGamesAdapter.ViewHolder(view);
    }
}
