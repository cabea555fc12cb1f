/*
 * Shows a list of grades read from JSON objects and marks each one as selected or not with its
 * background and a plus or minus sign. The adapter only reads each object's grade and isSelected
 * fields and never changes them.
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

public class CourseDetailsAdapter extends RecyclerView.Adapter<CourseDetailsAdapter.ViewHolder> {

    private final List<JSONObject> gradesList;
    private final Context mContext;

    public CourseDetailsAdapter(Context context, List<JSONObject> gradesList) {
        mContext = context;
        this.gradesList = gradesList;
    }

    private void showAddIcon(TextView textView) {
        textView.setText("+");
    }

    private void showRemoveIcon(TextView textView) {
        textView.setText("-");
    }

    @Override
    public int getItemCount() {
        return gradesList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject gradeJsonObject = gradesList.get(position);
        // optString gives an empty string when grade is missing, so the title is blank rather than
        // null.
        holder.mGradeTitle.setText(gradeJsonObject.optString("grade"));
        // A missing isSelected reads as false, which shows the unselected state.
        if (gradeJsonObject.optBoolean("isSelected")) {
            // Both branches set the background and the sign, so a recycled row never keeps the
            // other state; for example, a selected grade shows the rounded transparent background
            // with a minus.
            holder.mGradeTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_background_transparent_rounded));
            showRemoveIcon(holder.mAddRemoveCourseBtn);
        } else {
            holder.mGradeTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.course_list_item_background));
            showAddIcon(holder.mAddRemoveCourseBtn);
        }
    }

    @Override
    public CourseDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the adapter's stored context, not the parent's.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.course_details_list_item, parent, false);
        CourseDetailsAdapter.ViewHolder vh = new CourseDetailsAdapter.ViewHolder(itemView);
        return vh;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mGradeTitle;
        private final TextView mAddRemoveCourseBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            mGradeTitle = itemView.findViewById(R.id.course_details_title);
            mAddRemoveCourseBtn = itemView.findViewById(R.id.course_add_remove_btn);
        }
    }

}
