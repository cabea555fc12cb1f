/*
 * Lists grade names for the user preference screen and marks each one found, ignoring case, in a
 * second list of selected names by changing its text colour and showing a tick image. Both lists
 * arrive together through setGradeDala. A click on a row passes its shown name and position to
 * UserPreferanceSelectionActivity.onGradeSelected.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.UserPreferanceSelectionActivity;

import java.util.ArrayList;
import java.util.List;

public class UserPrefSelectGradeAdapter extends RecyclerView.Adapter<UserPrefSelectGradeAdapter.ViewHolder> {

    private ArrayList<String> allGradeList = new ArrayList<>();
    private List<String> gradeNamesList;
    private final Context mContext;
    private final UserPreferanceSelectionActivity activity;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutContainer;
        private final TextView textViewName;
        private ImageView imageSelected ;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewName = itemView.findViewById(R.id.textView_name);
            layoutContainer = (LinearLayout) itemView.findViewById(R.id.container);
            imageSelected = (ImageView) itemView.findViewById(R.id.image_selected);
        }
    }

    public UserPrefSelectGradeAdapter(Context mContext, UserPreferanceSelectionActivity  activity) {
        this.mContext = mContext;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // allGradeList starts empty, so no rows appear until setGradeDala is called.
        return allGradeList.size();
    }

    public void setGradeDala(ArrayList<String> allGradeList,List<String> list){
        // Keeps the passed lists themselves and redraws every row, so later changes the caller
        // makes to those lists show up on the next bind.
        this.allGradeList = allGradeList;
        this.gradeNamesList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final UserPrefSelectGradeAdapter.ViewHolder holder, int position) {
        // Any exception in the bind, for example gradeNamesList still being null because
        // setGradeDala was never called, is caught and printed, and the row is left without a
        // click listener.
        try {
            String gradeName = allGradeList.get(position);
            // Removes the text "null" from what is shown; for example, "Grade 5null" is displayed
            // as "Grade 5". The comparison below still uses the raw entry.
            holder.textViewName.setText(gradeName.replace("null",""));
            holder.imageSelected.setVisibility(View.GONE);
            holder.textViewName.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            // The colour and tick are reset above before this check, so a recycled row never keeps
            // the selected look from another grade.
            for(int i=0; i<gradeNamesList.size(); i++){
                if(gradeNamesList.get(i).equalsIgnoreCase(gradeName)){
                    holder.textViewName.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccentOld));
                    holder.imageSelected.setVisibility(View.VISIBLE);
                }
            }
            holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the displayed, trimmed text rather than the raw list entry, together
                    // with the position captured at bind time.
                    activity.onGradeSelected(holder.textViewName.getText().toString().trim(),position);

                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @NonNull
    @Override
    public UserPrefSelectGradeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_pref_selection,parent,false);
        return new UserPrefSelectGradeAdapter.ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView never reuses a
        // holder for a different position.
        return position;
    }
}
