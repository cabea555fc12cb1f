/*
 * Shows featured courses as a list of rows, each with a title from the object's "grade" field and
 * a button that reads "+" or "-". The "isSelected" flag on each JSONObject decides both looks: a
 * selected course gets the accent border on its title and a "-" button with the same border, and
 * an unselected one gets the plain list background on both and a "+". The adapter only reads the
 * objects and sets no click handling.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;

import java.util.List;

import org.json.JSONObject;

public class FeaturedCoursesAdapter extends RecyclerView.Adapter<FeaturedCoursesAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Held by reference, so changes made to these objects elsewhere appear after the next rebind.
     */
    private final List<JSONObject> featuredCoursesArray;

    public FeaturedCoursesAdapter(Context context, List<JSONObject> coursesArray) {
        mContext = context;
        featuredCoursesArray = coursesArray;
    }

    private void showAddIcon(TextView addRemoveBtn) {
        addRemoveBtn.setText("+");
        addRemoveBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.course_list_item_background));
    }

    private void showRemoveIcon(TextView addRemoveBtn) {
        addRemoveBtn.setText("-");
        addRemoveBtn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_bg_border_accent));
    }

    @Override
    public int getItemCount() {
        return featuredCoursesArray.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject obj = featuredCoursesArray.get(position);
        holder.mCourseTitle.setText(obj.optString("grade"));
        // optBoolean returns false when the key is missing, so such a course shows as unselected
        // with a "+" button.
        if (obj.optBoolean("isSelected")) {
            holder.mCourseTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.button_bg_border_accent));
            showRemoveIcon(holder.mAddRemoveCourseBtn);
        } else {
            holder.mCourseTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.course_list_item_background));
            showAddIcon(holder.mAddRemoveCourseBtn);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.featured_course_list_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mCourseTitle;
        private final TextView mAddRemoveCourseBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mCourseTitle = itemView.findViewById(R.id.featured_course_title);
            mAddRemoveCourseBtn = itemView.findViewById(R.id.course_add_remove_btn);
        }
    }
}
