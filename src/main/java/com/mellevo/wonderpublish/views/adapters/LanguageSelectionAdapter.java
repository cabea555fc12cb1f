/*
 * Shows a fixed array of language names as rows with a radio button, and marks the row matching
 * the language saved in WonderPrefs. Position 0 stands for "en" and position 1 for "hi", so the
 * array has to be ordered the same way.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;

public class LanguageSelectionAdapter extends RecyclerView.Adapter<LanguageSelectionAdapter.ViewHolder> {

    /**
     * Names shown row by row; their order must match the positions checked in onBindViewHolder.
     */
    private String[] languages;
    private Context mContext;
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mLanguage;
        RelativeLayout languageLayout;
        RadioButton languageSelector;

        public ViewHolder(View v){

            super(v);
            mLanguage=v.findViewById(R.id.lang_text);
            languageSelector=v.findViewById(R.id.languageselector);
            languageLayout=v.findViewById(R.id.languagelayout);

        }

    }

    /**
     * Leaves both fields null, so getItemCount and binding throw until a context and array are
     * supplied.
     */
    public LanguageSelectionAdapter() {}

    // Constructor
    public LanguageSelectionAdapter(Context mContext,String[] languages){
        this.mContext=mContext;
        this.languages=languages;
    }

    @Override
    public void onBindViewHolder(LanguageSelectionAdapter.ViewHolder holder, int position) {
        holder.mLanguage.setText(languages[position]);
        // The preference is read on each bind and compared without regard to case; a match at its
        // position gets the accent colour and a checked radio button.
        WonderPrefs wonderPrefs = WonderPrefs.getInstance(mContext);

        if (wonderPrefs.getUserLangPref().equalsIgnoreCase("en") && position == 0) {
            holder.mLanguage.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            holder.languageSelector.setChecked(true);

        } else if (wonderPrefs.getUserLangPref().equalsIgnoreCase("hi") && position == 1) {
            holder.mLanguage.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            holder.languageSelector.setChecked(true);
        }

    }

    @Override
    public int getItemCount() {
        // One row per array entry.
        return languages.length;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public LanguageSelectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        // create a new view
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.language_list_item, parent, false);

        return new ViewHolder(view);
    }
}
