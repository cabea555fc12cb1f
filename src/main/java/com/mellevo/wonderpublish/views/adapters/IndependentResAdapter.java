/*
 * Shows a list of resource rows, each with a title, an optional creation date and an optional
 * status label, and opens the tapped resource through the hosting activity. The label comes from
 * two strings the adapter holds: one listing used resource ids and one listing updated or new ids.
 * The holder's checks search both strings for each row's id as a substring. refresh swaps both
 * strings and rebinds every row; the adapter itself never edits the list it was given.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.IndependentResModel;
import com.android.wslibrary.util.JsonFormats;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.WSCurrentAffairsActivity;

import java.util.List;

public class IndependentResAdapter extends RecyclerView.Adapter<IndependentResAdapter.ViewHolder> {

    /**
     * Both strings start empty but the constructor replaces them. They are searched, not parsed,
     * so any text containing the formatted id counts as a match.
     */
    private String usedResStr = "";
    private String updatedOrNewResStr = "";
    private final ColorStateList updatedBgColor;
    private final List<IndependentResModel> notesList;
    private final Context mContext;

    @Override
    public int getItemCount() {
        return notesList.size();
    }

    public IndependentResAdapter(Context context, List<IndependentResModel> notes, String usedResStr, String updatedOrNewResStr) {
        notesList = notes;
        mContext = context;
        this.usedResStr = usedResStr;
        this.updatedOrNewResStr = updatedOrNewResStr;
        // Built once and shared by every holder for the updated label; the new label uses each
        // holder's own default tint instead.
        updatedBgColor = ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccentOld));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh(String usedResStr, String updatedOrNewResStr) {
        this.usedResStr = usedResStr;
        this.updatedOrNewResStr = updatedOrNewResStr;
        // A full rebind is needed because any row's label may change when either string changes.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull IndependentResAdapter.ViewHolder holder, int position) {
        holder.bind(notesList.get(position));
    }

    @NonNull
    @Override
    public IndependentResAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.independent_res_item, parent, false);
        return new IndependentResAdapter.ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView createdDate;
        private final TextView resTitle;
        private final TextView label;
        private final ColorStateList defaultBgColor;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            createdDate = itemView.findViewById(R.id.createdDate);
            resTitle = itemView.findViewById(R.id.resTitle);
            label = itemView.findViewById(R.id.label);
            // Captured before any bind, so the new branch can restore the layout's original tint
            // after a recycled row has shown the updated tint.
            defaultBgColor = label.getBackgroundTintList();
        }

        /**
         * Every branch sets the label's visibility, so a recycled row never keeps a stale label.
         * The updated tint is set in the updated branch; the new branch restores the default tint.
         */
        public void bind(IndependentResModel notes) {
            if(isUpdatedRes(notes.getResId())){
                label.setText(R.string.updated);
                label.setBackgroundTintList(updatedBgColor);
                label.setVisibility(View.VISIBLE);
            }else if(isNewRes(notes.getResId())) {
                label.setText(R.string.new_);
                label.setBackgroundTintList(defaultBgColor);
                label.setVisibility(View.VISIBLE);
            }else  {
                label.setVisibility(View.GONE);
            }
            // An empty date hides the date view. getCreatedDate must not return null, since
            // isEmpty is called on it directly.
            if(!notes.getCreatedDate().isEmpty()){
                createdDate.setVisibility(View.VISIBLE);
                createdDate.setText(notes.getCreatedDate());
            }else {
                createdDate.setVisibility(View.GONE);
            }
            resTitle.setText(notes.getResName());
            // mContext is cast to WSCurrentAffairsActivity only when the row is tapped, so an
            // adapter built with any other context throws ClassCastException on the first tap, not
            // at construction.
            itemView.setOnClickListener(view -> ((WSCurrentAffairsActivity) mContext).onReadClicked(notes));
        }

        /**
         * New and updated never overlap: both need the id in updatedOrNewResStr, and they split on
         * whether the id is in usedResStr. For example, an id in both strings is updated, an id
         * only in updatedOrNewResStr is new, and an id absent from updatedOrNewResStr gets no
         * label whether used or not.
         */
        public boolean isNewRes(String resId) {
            return  isUnusedRes(resId) &&updatedOrNewResStr.contains(String.format(JsonFormats.resIdFieldFormat,resId));
        }

        public boolean isUnusedRes(String resId){
            // An id counts as used when usedResStr contains it formatted with
            // JsonFormats.commaWrapFormat.
            return !usedResStr.contains(String.format(JsonFormats.commaWrapFormat,resId));
        }

        public boolean isUpdatedRes(String resId){
            return !isUnusedRes(resId) && updatedOrNewResStr.contains(String.format(JsonFormats.resIdFieldFormat,resId));
        }
    }

}
