/*
 * Lists course groups by syllabus name with a selection marker icon. The level string picks the
 * layout: for "School" only a title is shown, otherwise a description of grade names too. The
 * selection is kept as a syllabus name; the setters change that name, and the matching row records
 * its position in selectedSyllabusPosition when it is bound. The position is therefore known only
 * after that row has been drawn.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CourseDataManager;

import java.util.List;

public class AllCoursesAdapter extends RecyclerView.Adapter<AllCoursesAdapter.ViewHolder> {

    private static final String TAG = "AllCoursesAdapter";
    private final Context mContext;
    private final List<CourseDataManager.CourseGroup> allCoursesArray;
    private final String level;
    private String selectedSyllabus = "";
    /**
     * -1 means no row is known to hold the selection.
     */
    private int selectedSyllabusPosition = -1;

    public AllCoursesAdapter(Context mContext, String level, List<CourseDataManager.CourseGroup> allCoursesArray) {
        this.mContext = mContext;
        this.allCoursesArray = allCoursesArray;
        this.level = level;
    }

    @Override
    public int getItemCount() {
        return  allCoursesArray.size();
    }

    public int getSelectedSyllabusPosition() {
        return selectedSyllabusPosition;
    }

    public void setSelectedItem(String syllabus) {
        selectedSyllabus = syllabus;
        // Clearing resets the position; any other name keeps the old position until a matching row
        // binds, and nothing is redrawn here.
        if (selectedSyllabus.isEmpty() || selectedSyllabus.equalsIgnoreCase("none")) {
            selectedSyllabusPosition = -1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AllCoursesAdapter.ViewHolder holder, int position) {
        holder.mCourseTitle.setText(allCoursesArray.get(position).getSyllabus());
        // School rows have no description view; mCourseDesc stays null for them.
        if (!level.equalsIgnoreCase("School")) {
            holder.mCourseDesc.setText(allCoursesArray.get(position).getGradeNames());
        }

        // An empty selection or "none" shows the icon as the layout inflates it.
        holder.selectedImg.setVisibility(View.VISIBLE);
        if (!selectedSyllabus.isEmpty()) {
            if (selectedSyllabus.equalsIgnoreCase("none")) {

            } else {
                if (selectedSyllabus.equalsIgnoreCase(allCoursesArray.get(position).getSyllabus())) {
                    holder.selectedImg.setVisibility(View.VISIBLE);
                    // This is the only place the position is set for a real match.
                    selectedSyllabusPosition = position;
                } else {
                    holder.selectedImg.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @NonNull
    @Override
    public AllCoursesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (level.equalsIgnoreCase("School")) {
            view = LayoutInflater.from(mContext).inflate(R.layout.level_list_item, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.all_course_list_item, parent, false);
        }

        return new ViewHolder(view);
    }

    public void setSelectedItem(int i) {
        if (i != selectedSyllabusPosition) {
            // The position is not updated here; row i sets it when rebound, and the previous row
            // is redrawn so its icon turns invisible. The range check skips a stale position if
            // the list has shrunk.
            selectedSyllabus = allCoursesArray.get(i).getSyllabus();
            if (selectedSyllabusPosition != -1 && selectedSyllabusPosition < allCoursesArray.size()) {
                notifyItemChanged(selectedSyllabusPosition);
            }

            notifyItemChanged(i);
        }
    }

    public void setSelectedItem(String selectedSyllabus, boolean changeImage) {
        this.selectedSyllabus = selectedSyllabus;
        if (selectedSyllabus.isEmpty() || selectedSyllabus.equalsIgnoreCase("none")) {
            selectedSyllabusPosition = -1;
        }
        if (changeImage) {
            // Rebinds every row so each icon reflects the new name.
            notifyDataSetChanged();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mCourseTitle;
        public TextView mCourseDesc;
        public ImageView selectedImg;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            if (level.equalsIgnoreCase("School")) {
                mCourseTitle = itemView.findViewById(R.id.level_title);
            } else {
                mCourseTitle = itemView.findViewById(R.id.all_course_title);
                mCourseDesc = itemView.findViewById(R.id.all_course_desc);
            }
            // Both layouts must hold a right_arrow view, since binding always sets its visibility.
            selectedImg = itemView.findViewById(R.id.right_arrow);
        }
    }
}
