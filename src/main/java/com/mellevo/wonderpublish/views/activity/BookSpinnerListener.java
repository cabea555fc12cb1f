/*
 * Reacts to picks in a book spinner whose position 0 is a placeholder. Choosing it resets
 * typeSpinner to its first item. Any other position p makes mLibraryBookList entry p-1 the current
 * mBook and loads its chapters. For example, position 3 selects list index 2.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.AdapterView;

    class BookSpinnerListener implements AdapterView.OnItemSelectedListener {

        final LibraryActivity libraryActivity;

        BookSpinnerListener(LibraryActivity _libraryActivity) {
            this.libraryActivity = _libraryActivity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                libraryActivity.typeSpinner.setSelection(0);
            } else {
                libraryActivity.mBook = libraryActivity.mLibraryBookList.get(position - 1);
                libraryActivity.getChaptersList(libraryActivity.mBook.getID(), true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
