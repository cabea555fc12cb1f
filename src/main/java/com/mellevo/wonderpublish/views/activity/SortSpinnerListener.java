/*
 * Applies the order picked in a sort spinner to LibraryActivity's book lists and refreshes
 * mEbbokAdapter. Position meanings depend on the mode. With isInstituteActive: 1 is date added, 2
 * is A-Z, 3 is Z-A. Otherwise: 1 is last read, 2 is date added, 3 is A-Z, 4 is Z-A. Position 0
 * matches no case and only updates isSorted and styling. isSorted is set on the activity for every
 * pick.
 */
package com.mellevo.wonderpublish.views.activity;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Collections;

class SortSpinnerListener implements AdapterView.OnItemSelectedListener {

    final LibraryActivity libraryActivity;
    SortSpinnerListener(LibraryActivity _libraryActivity) {
        this.libraryActivity = _libraryActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // isSorted starts true on each pick and is cleared only when the chosen item's text
        // contains "Sort by".
        libraryActivity.isSorted = true;
        // That item restyles the spinner's first child, treated as a TextView, to black at 16 sp.
        if (parent.getItemAtPosition(position).toString() != null && parent.getItemAtPosition(position).toString().contains("Sort by")) {
            ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
            ((TextView) parent.getChildAt(0)).setTextSize(16.0f);
            libraryActivity.isSorted = false;
        }
        if (libraryActivity.isInstituteActive) {
            switch (position) {
                case 1:
                    libraryActivity.sortDateAdded();
                    break;
                case 2:
                    try {
                        // The outer branch already requires isInstituteActive, so here
                        // instituteBookList is the list that gets sorted.
                        if (libraryActivity.isInstituteActive) {
                            // Both titles are lowercased and trimmed before comparing. For
                            // example, ["Zoo", " apple"] becomes [" apple", "Zoo"] because "apple"
                            // precedes "zoo".
                            Collections.sort(libraryActivity.instituteBookList, (o1, o2) -> o1.getTitle().toLowerCase().trim().compareTo(o2.getTitle().toLowerCase().trim()));
                        } else {
                            Collections.sort(libraryActivity.mLibraryBookList, (o1, o2) -> o1.getTitle().toLowerCase().trim().compareTo(o2.getTitle().toLowerCase().trim()));
                        }
                        // The adapter can be null before the list is shown. The sort then changes
                        // only the data.
                        if (libraryActivity.mEbbokAdapter != null) {
                            libraryActivity.mEbbokAdapter.notifyDataSetChanged();
                        }
                    } catch (NumberFormatException e2) {
                        Log.e("LibraryActivity", "Sort A-Z", e2);
                    }
                    break;
                case 3:
                    try {
                        if (libraryActivity.isInstituteActive) {
                            // Z-A swaps the operands of the same comparison, giving the reverse of
                            // A-Z.
                            Collections.sort(libraryActivity.instituteBookList, (o1, o2) -> o2.getTitle().toLowerCase().trim().compareTo(o1.getTitle().toLowerCase().trim()));
                        } else {
                            Collections.sort(libraryActivity.mLibraryBookList, (o1, o2) -> o2.getTitle().toLowerCase().trim().compareTo(o1.getTitle().toLowerCase().trim()));
                        }
                        if (libraryActivity.mEbbokAdapter != null) {
                            libraryActivity.mEbbokAdapter.notifyDataSetChanged();
                        }
                    } catch (NumberFormatException e2) {
                        Log.e("LibraryActivity", "Sort Z-A", e2);
                    }
                    break;
            }
        } else {
            // Personal-library mode has an extra last-read option, so every later option sits one
            // position further down than in institute mode.
            switch (position) {
                case 1:
                    libraryActivity.sortBooksByLastReadOld();
                    break;
                case 2:
                    libraryActivity.sortDateAdded();
                    break;
                case 3:
                    try {
                        // Here isInstituteActive is false, so mLibraryBookList is the list that
                        // gets sorted.
                        if (libraryActivity.isInstituteActive) {
                            Collections.sort(libraryActivity.instituteBookList, (o1, o2) -> o1.getTitle().toLowerCase().trim().compareTo(o2.getTitle().toLowerCase().trim()));
                        } else {
                            Collections.sort(libraryActivity.mLibraryBookList, (o1, o2) -> o1.getTitle().toLowerCase().trim().compareTo(o2.getTitle().toLowerCase().trim()));
                        }
                        if (libraryActivity.mEbbokAdapter != null) {
                            libraryActivity.mEbbokAdapter.notifyDataSetChanged();
                        }
                    } catch (NumberFormatException e3) {
                        Log.e("LibraryActivity", "Sort A-Z", e3);
                    }
                    break;
                case 4:
                    try {
                        if (libraryActivity.isInstituteActive) {
                            Collections.sort(libraryActivity.instituteBookList, (o1, o2) -> o2.getTitle().toLowerCase().trim().compareTo(o1.getTitle().toLowerCase().trim()));
                        } else {
                            Collections.sort(libraryActivity.mLibraryBookList, (o1, o2) -> o2.getTitle().toLowerCase().trim().compareTo(o1.getTitle().toLowerCase().trim()));
                        }
                        if (libraryActivity.mEbbokAdapter != null) {
                            libraryActivity.mEbbokAdapter.notifyDataSetChanged();
                        }
                    } catch (NumberFormatException e4) {
                        Log.e("LibraryActivity", "Sort Z-A", e4);
                    }
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
