/*
 * Builds the home screen as a vertical list of sections, each holding a nested RecyclerView whose
 * cards come from that section's "books" array through a HomeCategoryRecyclerAdapter. Position 0
 * becomes a non-scrolling top block, position 1 a seller strip, and every later position a normal
 * strip titled by its "header". Taps on cards and on "view all" go back to HomeFragment with the
 * card's JSON object or the section position. Each bind first resets visibility, the touch
 * listener and the layout manager, because outer holders are recycled between positions of
 * different kinds.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.HomeFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeRecyclerAdapter extends RecyclerView.Adapter<HomeRecyclerAdapter.ViewHolder> {
    private static final int TOP_VIEW = 0;
    private static final int SELLER_VIEW = 1;
    private static final int NORMAL_VIEW = 2;

    private final JSONArray dataList;
    private final Context context;
    private final HomeFragment mFragment;

    public HomeRecyclerAdapter(JSONArray dataList, Context context, HomeFragment homeFragment) {
        this.dataList = dataList;
        this.context = context;
        this.mFragment = homeFragment;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.length();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A section that is not an object or has no "books" key gets an empty array, which hides
        // the section at positions 1 and above.
        JSONObject object = dataList.optJSONObject(position);
        JSONArray itemArray;
        if (object != null && object.has("books")) {
            itemArray = object.optJSONArray("books");
        } else
            itemArray = new JSONArray();

        HomeCategoryRecyclerAdapter adapter;
        // The lambda captures this bind's position, so a recycled holder reports the section it
        // currently shows.
        holder.viewAllTxt.setOnClickListener(view -> {
            mFragment.onViewAllClicked(position);
        });
        holder.viewAllLayout.setVisibility(View.GONE);
        holder.containerLayout.setVisibility(View.VISIBLE);
        if (holder.itemClickListener != null)
            holder.itemRecyclerView.removeOnItemTouchListener(holder.itemClickListener);
        // Position 0 installs a vertical manager, for which canScrollHorizontally is false. When
        // that holder is later bound to another position, this check puts a horizontal manager
        // back.
        if (position != 0 && !holder.itemRecyclerView.getLayoutManager().canScrollHorizontally())
            holder.itemRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        switch (position) {
            case 0:
                adapter = new HomeCategoryRecyclerAdapter(context, itemArray, TOP_VIEW);
                // A vertical manager with vertical scrolling turned off, so the top block does not
                // scroll inside the outer list; no touch listener is added here, so its card taps
                // are not forwarded.
                LinearLayoutManager manager = new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                holder.itemRecyclerView.setLayoutManager(manager);
                holder.itemRecyclerView.setAdapter(adapter);
                break;
            case 1:
                if (itemArray.length() > 0) {
                    holder.containerLayout.setVisibility(View.VISIBLE);
                    adapter = new HomeCategoryRecyclerAdapter(context, itemArray, SELLER_VIEW);
                    holder.itemRecyclerView.setAdapter(adapter);
                    // The previous bind's touch listener was removed above, so a recycled row
                    // keeps only this one.
                    holder.itemRecyclerView.addOnItemTouchListener(holder.itemClickListener = new HomeCategoryItemClickListener(context, (view, pos) -> {
                        if (itemArray != null) {
                            if (position != 0) {
                                mFragment.onSubItemClicked(itemArray.optJSONObject(pos));
                            }
                        }
                    }));
                    // The seller strip gets a "view all" link but no header text from the data.
                    holder.viewAllLayout.setVisibility(View.VISIBLE);
                } else {
                    // An empty section is hidden; containerLayout is made visible again at the
                    // start of every bind.
                    holder.containerLayout.setVisibility(View.GONE);
                }
                break;
            default:
                // Sections from the third position on use normal cards and take their title from
                // the section's "header" key when present. The header lookup finds a non-null
                // object, because a non-empty itemArray only comes from an object at this
                // position.
                int loopLength = position;
                if (itemArray.length() > 0) {
                    adapter = new HomeCategoryRecyclerAdapter(context, itemArray, NORMAL_VIEW);
                    holder.itemRecyclerView.setAdapter(adapter);
                    holder.itemRecyclerView.addOnItemTouchListener(holder.itemClickListener = new HomeCategoryItemClickListener(context, (view, pos) -> {
                        JSONObject obj = null;
                        if (itemArray != null && position != 0) {
                            obj = itemArray.optJSONObject(pos);
                            mFragment.onSubItemClicked(obj);
                        }
                    }));
                    if (dataList.optJSONObject(loopLength).has("header")) {
                        holder.viewAllLayout.setVisibility(View.VISIBLE);
                        holder.categoryTitleTxt.setText(dataList.optJSONObject(loopLength).optString("header"));
                    }
                } else {
                    holder.containerLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.home_list_item_view, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView itemRecyclerView;
        LinearLayout viewAllLayout, containerLayout;
        TextView categoryTitleTxt, viewAllTxt;
        HomeCategoryItemClickListener itemClickListener;

        /**
         * Every row starts with a horizontal manager (orientation 0), which position 0 replaces on
         * bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemRecyclerView = itemView.findViewById(R.id.itemRecyclerView);
            androidx.recyclerview.widget.LinearLayoutManager manager =
                    new androidx.recyclerview.widget.LinearLayoutManager(context, 0, false);
            itemRecyclerView.setLayoutManager(manager);
            viewAllLayout = itemView.findViewById(R.id.viewAllLayout);
            categoryTitleTxt = itemView.findViewById(R.id.categoryTitleTxt);
            viewAllTxt = itemView.findViewById(R.id.viewAllTxt);
            containerLayout = itemView.findViewById(R.id.containerLayout);

        }
    }

    /**
     * Turns raw touches on an inner RecyclerView into card taps. Every event passes through a
     * GestureDetector whose listener returns true on the up event of a single tap, and on that
     * event the child under the finger is reported with its adapter position. Returning false from
     * onInterceptTouchEvent lets the RecyclerView keep handling scrolls and flings itself.
     */
    public static class HomeCategoryItemClickListener implements RecyclerView.OnItemTouchListener {

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        private final OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        HomeCategoryItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Example: a tap on the third visible card gives adapter position 2, and the click
            // lambdas then read itemArray index 2.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

}
