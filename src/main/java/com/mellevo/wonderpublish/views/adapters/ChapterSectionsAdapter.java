/*
 * Lists a chapter's sections as numbered rows, showing each title without its first word and with
 * a one-based counter beside it. The row count comes from sectionTitles alone; the description
 * array is stored, but onBindViewHolder hides the description view rather than filling it.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;

public class ChapterSectionsAdapter extends RecyclerView.Adapter<ChapterSectionsAdapter.ViewHolder> {

    private final String[] sectionDesc;
    private final String[] sectionTitles;
    private final Context mContext;
    private final Typeface typeface;

    public ChapterSectionsAdapter(Context context, String[] sectionTitleArray, String[] sectionDescArray) {
        this.mContext = context;
        this.sectionTitles = sectionTitleArray;
        this.sectionDesc = sectionDescArray;
        // Monospace gives every digit of the counter the same width.
        this.typeface = Typeface.MONOSPACE;
    }

    @Override
    public int getItemCount() {
        return sectionTitles.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            if(sectionTitles!=null && sectionTitles.length>0) {
                // Splits at the first space only, so "1 Sets and Relations" becomes "Sets and
                // Relations"; a title with no space yields one element, and reading index 1 then
                // throws.
                String[] splitedSectionTitle = sectionTitles[position].split(" ",2);
                viewHolder.mSectionName.setText(splitedSectionTitle[1]);
                viewHolder.mSectionName.setTextColor(Color.parseColor("#DE000000"));
                viewHolder.sectionCounterTxt.setTypeface(typeface);
                // The counter is one-based, so position 0 shows 1 and position 4 shows 5.
                viewHolder.sectionCounterTxt.setText(String.valueOf((position+1)));
                viewHolder.mSectionDesc.setVisibility(View.GONE);
            }
        }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.chapter_section_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mSectionName;
        public TextView mSectionDesc;
        public TextView sectionCounterTxt;

        public ViewHolder(View v) {
            super(v);
            mSectionName = (TextView) v.findViewById(R.id.sectiontitle);
            mSectionDesc = (TextView) v.findViewById(R.id.sectiondesc);
            sectionCounterTxt = (TextView) v.findViewById(R.id.sectionCounterTxt);
        }
    }

}
