/*
 * Shows every available syllabus and marks those already chosen with the accent colour and a check
 * image; taps go back to the selection activity. setSyllabusDala supplies two lists: all syllabus
 * names to show, and the chosen names used for matching. Each bind first resets the row to black
 * and unchecked, then scans the chosen list case-insensitively. A tap passes the trimmed displayed
 * name together with the row position captured at bind time.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.UserPreferanceSelectionActivity;

import java.util.ArrayList;
import java.util.List;

public class UserPrefSelectSyllabusAdapter extends RecyclerView.Adapter<UserPrefSelectSyllabusAdapter.ViewHolder> {

    private final Context mContext;
    private final UserPreferanceSelectionActivity activity;
    /**
     * Rows shown; starts empty so the count is 0 before data arrives, then holds the caller's list
     * by reference.
     */
    private ArrayList<String> allSyllabusList = new ArrayList<>();
    /**
     * Chosen names; its size is read on every bind, so it must be set before rows exist, and an
     * empty list leaves all rows unhighlighted.
     */
    private List<String> syllabusNameList;
    private int positionClicked;

    public UserPrefSelectSyllabusAdapter(Context mContext, UserPreferanceSelectionActivity activity) {
        this.mContext = mContext;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return allSyllabusList.size();
    }

    public void setSyllabusDala(ArrayList<String> allSyllabusList, List<String> syllabusNameList) {
        this.allSyllabusList = allSyllabusList;
        this.syllabusNameList = syllabusNameList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder( final UserPrefSelectSyllabusAdapter.ViewHolder holder, final int position) {
        try{
            final String syllabusName = allSyllabusList.get(position);
            holder.textViewName.setText(syllabusName.replace("null", ""));
            // Reset to the unselected look first, since a holder can be rebound after showing a
            // selected row.
            holder.imageSelected.setVisibility(View.GONE);
            holder.textViewName.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            holder.layoutContainer.setEnabled(true);
            // A row is highlighted if any chosen name equals it ignoring case; the visibility
            // check means duplicates, e.g. "CBSE" listed twice, style the row only once.
            for(int i=0; i < syllabusNameList.size(); i++){
                if(syllabusNameList.get(i).equalsIgnoreCase(syllabusName)){
                    if(holder.imageSelected.getVisibility() != View.VISIBLE){
                        holder.textViewName.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccentOld));
                        holder.imageSelected.setVisibility(View.VISIBLE);
                        holder.layoutContainer.setEnabled(true);
                    }
                }
            }
            holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is the one captured when this holder was bound, not re-read at
                    // click time.
                    activity.onSyllabusSelected(holder.textViewName.getText().toString().trim(), position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public UserPrefSelectSyllabusAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_pref_selection, parent, false);
        return new UserPrefSelectSyllabusAdapter.ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are only reused for the same row.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageSelected;
        private final TextView textViewName;
        private LinearLayout layoutContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            this.textViewName = (TextView)itemView.findViewById(R.id.textView_name);
            this.layoutContainer = (LinearLayout)itemView.findViewById(R.id.container);
            this.imageSelected = (ImageView) itemView.findViewById(R.id.image_selected);
        }
    }
}
