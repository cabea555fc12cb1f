/*
 * Builds a vertical list of sections, each a titled row holding a horizontal list of books for
 * that section. keys gives the order: position N shows keys.get(N), and sectionMap supplies that
 * section's books. Each row keeps its horizontal adapter and the key it was built for, reusing it
 * unless a server timer refresh is pending, in which case every row builds a fresh one. The
 * adapter registers itself as the button listener of each inner adapter and forwards presses to
 * the fragment.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.WonderBook;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.webinterface.TestButtonListener;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;

import java.util.HashMap;
import java.util.List;

public class UserTestRecyclerAdapter extends RecyclerView.Adapter<UserTestRecyclerAdapter.ViewHolder> implements TestButtonListener {

    /**
     * Its size sets the row count, so keys needs at least as many entries as the map or
     * keys.get(position) fails.
     */
    private final HashMap<String, List<WonderBook>> sectionMap;
    private final Context context;
    private final List<String> keys;
    private final UserTestFragment mFragment;
    /**
     * Set by setServerTimer and cleared when the last row binds, so a refresh forces rebuilding
     * for one full pass.
     */
    private boolean timerUpdated;

    public UserTestRecyclerAdapter(HashMap<String, List<WonderBook>> sectionMap, Context context, List<String> keys, UserTestFragment mFragment) {
        super();
        this.sectionMap = sectionMap;
        this.context = context;
        this.mFragment = mFragment;
        this.keys = keys;
    }

    @Override
    public int getItemCount() {
        // Counts the map, not the keys list.
        return (null == sectionMap ? 0 : sectionMap.size());
    }

    @Override
    public void onTestBtnPressed(WonderBook wonderBook) {
        // Forwards to the fragment, which shows the rank dialog for the pressed book.
        mFragment.showRankDialog(wonderBook);
    }

    public void setKeys(String s){
        // Appends to the list passed into the constructor without notifying, so the caller must
        // refresh the view.
        keys.add(s);
    }

    public void setServerTimer(){
        timerUpdated = true;
        // Rebinding every row while the flag is set makes each row build a new horizontal adapter.
        notifyDataSetChanged();
    }

    @Override
    public void onTestBtnPressed(String book, WonderBook wonderBook) {
        mFragment.onSubItemClicked(book, wonderBook);
    }

    public void onTestBtnPressed(String bookType, int subItemPosition) {

    }

    @Override
    public void onBindViewHolder( ViewHolder holder, final int position) {

        // A key missing from the map gives null books, which hides the row's container below.
        String key = keys.get(position);
        List<WonderBook> wonderBooks = sectionMap.get(key);

        // The view-all text is always hidden, while its surrounding layout is always shown.
        holder.viewAllTxt.setVisibility(View.GONE);
        holder.viewAllLayout.setVisibility(View.VISIBLE);
        holder.categoryTitleTxt.setText(keys.get(position));

        if(null!=wonderBooks && !wonderBooks.isEmpty()){
            // An empty or null list leaves the holder's cached adapter untouched and hides the
            // container.
            holder.containerLayout.setVisibility(View.VISIBLE);
        // A holder's existing horizontal adapter is reused only while no timer refresh is pending
        // and it was built for this same section; otherwise a fresh one is built from this section's books.
        if(holder.test!=null && !timerUpdated && key.equals(holder.testKey)) {
            holder.test.setTestBtnCallBack(this);
            holder.itemRecyclerView.setAdapter(holder.test);
        }else{
            holder.test = new TestHorizontalAdapter(context, wonderBooks, keys.get(position));
            holder.testKey = key;
            holder.test.setTestBtnCallBack(this);
            holder.itemRecyclerView.setAdapter(holder.test);
        }
    }else{
            holder.containerLayout.setVisibility(View.GONE);
        }

        // With 3 sections the flag clears when position 2 binds; rows bound later reuse cached
        // adapters again.
        int size = sectionMap.size()-1;
        if (position==size){
            timerUpdated = false;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_list_item_view,
                parent, false);

        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        LinearLayout containerLayout;
        LinearLayout viewAllLayout;
        TextView categoryTitleTxt;
        TextView viewAllTxt;

        RecyclerView itemRecyclerView;
        /**
         * Horizontal adapter cached on the holder, valid only while testKey matches the row's key.
         */
        TestHorizontalAdapter test;
        String testKey;

        public ViewHolder(View itemView) {
            super(itemView);

            itemRecyclerView = itemView.findViewById(R.id.itemRecyclerView);
            // Each row's inner list scrolls sideways.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            itemRecyclerView.setLayoutManager(layoutManager);

            viewAllLayout  =  itemView.findViewById(R.id.viewAllLayout);
            categoryTitleTxt  =  itemView.findViewById(R.id.categoryTitleTxt);
            viewAllTxt  =  itemView.findViewById(R.id.viewAllTxt);
            containerLayout  =  itemView.findViewById(R.id.containerLayout);

        }

    }

}
