/*
 * Reacts to a pick in the institute spinner and keeps the spinner in spinnerInstituteAdapterView.
 * An item whose text contains "Select Institute" restores the plain background and hides the queue
 * and all-books views. Any other item does several things: it clears the "myself" selection and
 * styles the spinner as active. It stores the entry's id as instituteBatchId and its description
 * (the institute id) as instituteId. It shows those views and loads that batch's books.
 */
package com.mellevo.wonderpublish.views.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mellevo.wonderpublish.R;

class InstituteSpinnerListener implements AdapterView.OnItemSelectedListener {

    final LibraryActivity libraryActivity;
    InstituteSpinnerListener(LibraryActivity _libraryActivity) {
        this.libraryActivity = _libraryActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        libraryActivity.spinnerInstituteAdapterView = parent;
        if (parent.getItemAtPosition(position).toString() != null && parent.getItemAtPosition(position).toString().contains("Select Institute")) {
            libraryActivity.instituteSpinner.setBackgroundResource(R.drawable.custom_spinner_shadow_bg_library);
            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
            ((TextView) parent.getChildAt(0)).setTextSize(12.0f);
            libraryActivity.layoutCheckQueue.setVisibility(View.GONE);
            libraryActivity.textViewAllBook.setVisibility(View.GONE);
        } else {
            libraryActivity.instituteSpinner.setBackgroundResource(R.drawable.custom_spinner_shadow_bg_library_primery);
            libraryActivity.layoutSelf.setBackgroundResource(R.drawable.shadow_full_curved_layout_bg);
            // Clears isMySelfActivi and resets the layoutSelf background and the textviewMySelf
            // colour, so the "myself" option no longer looks selected.
            libraryActivity.isMySelfActivi = false;
            libraryActivity.textviewMySelf.setTextColor(ContextCompat.getColor(libraryActivity,R.color.black));
            ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
            ((TextView) parent.getChildAt(0)).setTextSize(16.0f);
            // Indexed by the raw spinner position, so instituteSpinnerList must match the spinner
            // items one for one, the prompt item included.
            libraryActivity.instituteBatchId = libraryActivity.instituteSpinnerList.get(position).getId();
            libraryActivity.instituteId = libraryActivity.instituteSpinnerList.get(position).getDescription();
            libraryActivity.layoutCheckQueue.setVisibility(View.VISIBLE);
            libraryActivity.textViewAllBook.setVisibility(View.VISIBLE);
            libraryActivity.getInstituteBooks(libraryActivity.instituteBatchId);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
