/*
 * Callbacks that dispatch a tapped chapter element by kind (video, quiz, to-do, flash card or
 * other), each with an index and the ChapterElementsModel. Only the video and quiz callbacks also
 * receive a list position.
 */
package com.mellevo.wonderpublish.webinterface;

import com.android.wslibrary.models.ChapterElementsModel;

public interface ChapterElementClickListener {
    void onVideo(int videoIndex, ChapterElementsModel chapterElementsModel, int position);
    void onQuiz(int index, ChapterElementsModel chapterElementsModel, int position);
    void onAddToDo(int index, ChapterElementsModel chapterElementsModel);
    void onFlashCard(int index, ChapterElementsModel chapterElementsModel);
    void onOthers(int index, ChapterElementsModel chapterElementsModel);

}
