/*
 * Lists filter fields, each row showing a label and either the chosen value or a "Select <label>"
 * prompt, with a tinted arrow on the value box. The three lists are matched by position: labels
 * set the row count, selected values supply the shown text, and enabled flags decide colour and
 * click behaviour. Tapping an enabled row reports its position to the OnOptionItemSelected
 * listener, and a disabled row shows a short toast instead.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;

import java.util.List;

public class FilterOptionViewAdapter extends RecyclerView.Adapter<FilterOptionViewAdapter.ViewHolder> {
    private final Context context;
    private final List<String> labelStrList;
    private final List<String> selectedStrList;
    private final OnOptionItemSelected listener;
    private final List<Boolean> enabledOptions;

    public FilterOptionViewAdapter(Context context, List<String> labelStrList, List<String> selectedStrList,
                                   OnOptionItemSelected listener, List<Boolean> enabledOptions) {
        this.context = context;
        this.labelStrList = labelStrList;
        this.selectedStrList = selectedStrList;
        this.listener = listener;
        this.enabledOptions = enabledOptions;
    }

    @Override
    public int getItemCount() {
        return labelStrList != null ? labelStrList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int itemPosition = position;

        // Positions beyond the end of the enabled list count as disabled, so a shorter flag list
        // disables the trailing fields.
        boolean enabled = itemPosition < enabledOptions.size() ? enabledOptions.get(itemPosition) : false;

        // A value is shown only if one exists at this position, is non-empty and the field is
        // enabled; for a label "Grade" with no value this gives "Select Grade".
        if (!selectedStrList.isEmpty() && itemPosition < selectedStrList.size() &&
                !TextUtils.isEmpty(selectedStrList.get(itemPosition)) && enabled) {
            holder.selectedFilterTxt.setText(selectedStrList.get(itemPosition));
        } else {
            holder.selectedFilterTxt.setText(String.format("Select %s", labelStrList.get(itemPosition)));
        }

        if (enabled) {
            holder.selectedFilterTxt.setTextColor(ContextCompat.getColor(context, R.color.colorActionBarText));
        } else {
            // Disabled fields use the same fixed colour that the ViewHolder applies to the arrow
            // drawable.
            holder.selectedFilterTxt.setTextColor(Color.parseColor("#b8444444"));
        }

        // The listener captures the position and enabled flag from this bind, and a new one
        // replaces the old one on every rebind.
        holder.selectedFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enabled) {
                    listener.onOptionSelected(itemPosition);
                } else {
                    Toast.makeText(context, "No further options available for this field.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.filterLabelTxt.setText(labelStrList.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.filter_item_view, parent, false);
        return new ViewHolder(view);
    }

    public interface OnOptionItemSelected {
        void onOptionSelected(int itemPosition);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView filterLabelTxt, selectedFilterTxt;
        FrameLayout selectedFilterLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            filterLabelTxt = itemView.findViewById(R.id.filterLabelTxt);
            selectedFilterTxt = itemView.findViewById(R.id.selectedFilterTxt);
            selectedFilterLayout = itemView.findViewById(R.id.selectedFilterLayout);

            // Index 2 of getCompoundDrawables is the right-hand drawable, so the selected-value
            // view in filter_item_view must define one for this tint to apply.
            selectedFilterTxt.getCompoundDrawables()[2].setColorFilter(new PorterDuffColorFilter(Color.parseColor("#B8444444"), PorterDuff.Mode.SRC_IN));
        }
    }
}
