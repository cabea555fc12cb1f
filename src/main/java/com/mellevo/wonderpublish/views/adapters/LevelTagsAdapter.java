/*
 * Shows tag strings as "#tag" chips, with at most one chip drawn as selected. The selection is
 * held as the last clicked holder plus a position stored on it, and each bind compares the bound
 * position with that stored position to choose the selected or unselected look. A click restyles
 * the two chips involved at once and logs an analytics event. After a short delay it stores the
 * position, tells the fragment and rebinds every row.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.LevelFragment;

import java.util.List;

public class LevelTagsAdapter extends RecyclerView.Adapter<LevelTagsAdapter.ViewHolder> {
    private final List<String> tagsList;
    private final Context context;
    /**
     * Holder of the last clicked chip, null until the first click. Its holderPosition, not the
     * holder's current adapter position, marks the selected row.
     */
    private ViewHolder selectedViewHolder;
    private final LevelFragment fragment;
    private final FirebaseAnalytics mFirebaseAnalytics;



    public LevelTagsAdapter(Context context, List<String> tags, LevelFragment fragment){
        this.context = context;
        this.tagsList = tags;
        this.fragment = fragment;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }


    @Override
    public int getItemCount() {
        return tagsList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tagTitle.setText("#" + tagsList.get(position));

        // The comparison uses the position saved by the delayed click task. Until that task has
        // run, the saved value is the holder's earlier one (0 for a holder never clicked).
        if(selectedViewHolder != null && selectedViewHolder.holderPosition == position){
            holder.tagTitle.setBackground(ContextCompat.getDrawable(context, R.drawable.tags_selected_boundary));
            holder.tagTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        else{
            holder.tagTitle.setBackground(ContextCompat.getDrawable(context, R.drawable.tags_boundary));
            holder.tagTitle.setTextColor(Color.parseColor("#8a444444"));
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clicking the chip already recorded as selected does nothing: no restyle, no
                // event and no fragment call.
                if(selectedViewHolder != null && selectedViewHolder.holderPosition == position) {
                    return;}

                // The chip is restyled right away rather than at the rebind, and the previous
                // holder is set back to the unselected look before it is replaced.
                holder.tagTitle.setBackground(ContextCompat.getDrawable(context, R.drawable.tags_selected_boundary));
                holder.tagTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
                if(selectedViewHolder == null){
                    selectedViewHolder = holder;
                }
                else {
                    selectedViewHolder.tagTitle.setBackground(ContextCompat.getDrawable(context, R.drawable.tags_boundary));
                    selectedViewHolder.tagTitle.setTextColor(Color.parseColor("#8a444444"));
                    selectedViewHolder = holder;
                }
                Bundle bundle = new Bundle();
                // The logged name is the displayed text, so the tag "math" is sent as "#math".
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, holder.tagTitle.getText().toString());
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "item_tag");

                mFirebaseAnalytics.logEvent("Tag_Click", bundle);
                // After 100 ms the position is stored on the new selected holder and the fragment
                // gets the tag's index in tagsList. A full rebind then makes every row's style
                // agree with the stored position.
                selectedViewHolder.tagTitle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectedViewHolder.holderPosition = position;
                        fragment.tagClicked(position);
                        notifyDataSetChanged();
                    }
                }, 100);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.tags_view_item, parent, false);
        LevelTagsAdapter.ViewHolder vh = new LevelTagsAdapter.ViewHolder(v);
        return vh;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        int holderPosition;
        TextView tagTitle;


        public ViewHolder(View v) {
            super(v);
            tagTitle = v.findViewById(R.id.tagTitle);
        }
    }
}
