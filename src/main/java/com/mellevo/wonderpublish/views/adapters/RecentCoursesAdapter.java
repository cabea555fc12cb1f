/*
 * Lists course objects in a RecyclerView, showing each object's "grade" value as the title on an
 * accent-bordered background. Every bound row also sets its add/remove control to the "-" style
 * through showRemoveIcon. The shown code attaches no click handling. The list is kept as passed
 * in, so the item count follows the caller's list each time it is asked.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;

import java.util.List;

import org.json.JSONObject;

public class RecentCoursesAdapter extends RecyclerView.Adapter<RecentCoursesAdapter.ViewHolder> {
    private final List<JSONObject> recentCourseArray;
    private final Context mContext;

    private static final String TAG = "FeaturedCoursesAdapter";
    public RecentCoursesAdapter(Context mContext,
                                List<JSONObject> recentCourseArray){
        this.mContext = mContext;
        this.recentCourseArray = recentCourseArray;
    }
    @Override
    public int getItemCount() {
        // This reads the live size of the caller's list, not a copy of it.
        return this.recentCourseArray.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.featured_course_list_item, parent, false);
        return new RecentCoursesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        JSONObject courseObject = this.recentCourseArray.get(position);
        // optString returns an empty string when "grade" is missing, which leaves the title blank.
        holder.mCourseTitle.setText(courseObject.optString("grade"));
        holder.mCourseTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_bg_border_accent));

        // The control's style is set on every bind, so a recycled holder always ends up showing
        // "-".
        showRemoveIcon(holder.mAddRemoveCourseBtn);
    }


    private void showAddIcon(TextView mAddRemoveCourseBtn){
        mAddRemoveCourseBtn.setText("+");
        mAddRemoveCourseBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.course_list_item_background));
    }

    /**
     * The remove style pairs "-" with the same accent border drawable that the title uses.
     */
    private void showRemoveIcon(TextView mAddRemoveCourseBtn){
        mAddRemoveCourseBtn.setText("-");
        mAddRemoveCourseBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_bg_border_accent));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mCourseTitle;
        private final TextView mAddRemoveCourseBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            // The title view and the control are looked up once per holder and reused on every
            // bind.
            mCourseTitle = (TextView)itemView.findViewById(R.id.featured_course_title);
            mAddRemoveCourseBtn = (TextView)itemView.findViewById(R.id.course_add_remove_btn);

        }
    }
}
