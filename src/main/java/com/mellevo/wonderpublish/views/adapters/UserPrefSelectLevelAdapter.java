/*
 * Shows a list of level names, highlights the one matching the stored current level with the
 * accent colour and a visible check image, and reports taps back to the selection activity.
 * setLevelDala replaces both the list and the current level, then refreshes every row. Binding
 * compares each row's name with that level, ignoring case. A tap sends the displayed, trimmed text
 * rather than the raw list entry, so a "null" removed for display is also absent from what the
 * activity receives.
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

public class UserPrefSelectLevelAdapter extends RecyclerView.Adapter<UserPrefSelectLevelAdapter.ViewHolder> {

    private final Context mContext;
    private final UserPreferanceSelectionActivity activity;
    /**
     * Starts empty so the count is 0 until setLevelDala runs; later it holds the caller's list by
     * reference.
     */
    private ArrayList<String> levelsList = new ArrayList<>();
    /**
     * Current level used for highlighting; binding calls equalsIgnoreCase on it, so it must be
     * non-null once rows exist.
     */
    private String levelName;

    public UserPrefSelectLevelAdapter(Context mContext, UserPreferanceSelectionActivity activity) {
        this.mContext = mContext;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return levelsList.size();
    }

    public void setLevelDala(ArrayList<String> levelsList, String levelName) {
        this.levelsList = levelsList;
        this.levelName = levelName;
        // Rebinds every row so the highlight moves to the new current level.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder( final UserPrefSelectLevelAdapter.ViewHolder holder, int position) {
        try{
            final String levelName = levelsList.get(position);
            // Every "null" substring is stripped for display, e.g. "Class null" shows as "Class ".
            holder.textViewName.setText(levelName.replace("null", ""));
            // Reset before the match test because a holder can be rebound and must not keep an
            // earlier check mark.
            holder.imageSelected.setVisibility(View.GONE);
                if(this.levelName.equalsIgnoreCase(levelName)){
                    holder.textViewName.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccentOld));
                    holder.imageSelected.setVisibility(View.VISIBLE);
                }else{
                    holder.textViewName.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                }
            holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The visible text is read back at click time and trimmed, so "Class " is sent
                    // as "Class".
                    activity.onLevelSelected(holder.textViewName.getText().toString().trim());
                }
            });
        } catch (Exception e) {
            // Any failure during binding is only printed; the row keeps whatever was set before
            // the failure, possibly without a click listener.
            e.printStackTrace();
        }

    }

    @Override
    public UserPrefSelectLevelAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_pref_selection, parent, false);
        return new UserPrefSelectLevelAdapter.ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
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
