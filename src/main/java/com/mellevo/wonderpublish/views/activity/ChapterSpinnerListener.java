/*
 * Reacts to picks in a chapter spinner whose position 0 is a placeholder and is ignored. For
 * position p it stores p-1 as selectedChapter and that chapter's name as chapterName. It then asks
 * the activity to prepareRecycleView with bookId, the index and the chapter id.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.wslibrary.models.ChapterDetails;

import java.util.ArrayList;

class ChapterSpinnerListener implements AdapterView.OnItemSelectedListener {

    final LibraryActivity libraryActivity;
    /**
     * Raw list whose elements are cast to ChapterDetails. It must line up with spinner positions
     * offset by one, or the cast or the index fails.
     */
    final ArrayList chapterDetails;
    final String bookId;

    ChapterSpinnerListener(LibraryActivity _libraryActivity, ArrayList _chapterDetails, String _bookId) {
        this.libraryActivity = _libraryActivity;
        this.chapterDetails = _chapterDetails;
        this.bookId = _bookId;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != 0) {
            libraryActivity.selectedChapter = position - 1;
            libraryActivity.chapterName = ((ChapterDetails) chapterDetails.get(position - 1)).getChapterName();
            libraryActivity.prepareRecycleView(bookId, position - 1, ((ChapterDetails) chapterDetails.get(position - 1)).getChapterId());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
