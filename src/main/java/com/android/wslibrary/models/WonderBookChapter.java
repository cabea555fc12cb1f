/*
 * Holds one chapter of a book and collects its notes, shareable notes, quizzes and web references
 * in four insertion-ordered lists. Each list has a companion HashSet of ids, and each add method
 * checks that set first, so an item whose id was already added is ignored. getQuiz later finds a
 * quiz by scanning the quiz list. The lists are final and returned directly by the getters, so
 * items added through a getter bypass the id sets. The list strings start as "" and dbID as -1,
 * while chapterDesc stays null until set.
 */
package com.android.wslibrary.models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WonderBookChapter implements Serializable {
    private final String ID;
    private final String bookId;
    private final String title;
    private String chapterDesc;
    private String notesListStr;
    private String quizListStr;
    private Integer dbID;

    private final List<WonderWebReference> webRef;
    private final List<WonderNotes> notes;
    private final List<WonderQuiz> quizList;
    private final List<WonderNotes> shareableNotes;

    // ids already added, used to skip duplicates
    private Set<String> notesIds;
    private Set<String> webRefIds;
    private Set<String> shareableNotesIds;
    private Set<String> quizIds;

    public WonderBookChapter(String bookIdValue, String chapterId, String chapterTitle) {
        ID = chapterId;
        bookId = bookIdValue;
        title = chapterTitle;

        notes = new ArrayList<>();
        shareableNotes = new ArrayList<>();
        quizList = new ArrayList<>();

        notesIds = new HashSet<>();
        shareableNotesIds = new HashSet<>();
        quizIds = new HashSet<>();

        webRefIds = new HashSet<>();
        webRef = new ArrayList<>();

        notesListStr = "";
        quizListStr = "";
        dbID = -1;
    }

    /**
     * The id is recorded before the item is appended, so a later call with the same id is ignored
     * even if it brings a different object or description. The accepted path logs the description
     * and the rejected path logs a fixed message, both at error level.
     */
    public void addNotes(WonderNotes nwNotes) {
        if (!notesIds.contains(nwNotes.getID())) {
            Log.e("WonderBookChapter: ", "adding notes: "+nwNotes.getDescription());
            notesIds.add(nwNotes.getID());
            notes.add(nwNotes);
        }
        else
        {
            Log.e("WonderBookChapter: ", "not adding notes");
        }
    }

    /**
     * Uses quizIds, separate from the notes sets, so a quiz may share an id with a note in this
     * chapter and still be added.
     */
    public void addQuiz(WonderQuiz nwQuiz) {
        if (!quizIds.contains(nwQuiz.getID())) {
            Log.e("WonderBookChapter: ", "adding quiz: "+nwQuiz.getID());
            quizIds.add(nwQuiz.getID());
            quizList.add(nwQuiz);
        }
        else
        {
            Log.e("WonderBookChapter: ", "not adding quiz");
        }
    }

    /**
     * Has its own id set, so the same notes object can appear once in notes and once more in
     * shareableNotes.
     */
    public void addShareableNotes(WonderNotes nwNotes) {
        if (!shareableNotesIds.contains(nwNotes.getID())) {
            Log.e("WonderBookChapter: ", "adding shareable notes: "+nwNotes.getDescription());
            shareableNotesIds.add(nwNotes.getID());
            shareableNotes.add(nwNotes);
        }
        else
        {
            Log.e("WonderBookChapter: ", "not adding notes");
        }
    }

    /**
     * Follows the same id rule as the other add methods but logs nothing on either path.
     */
    public void addWebRefLink(WonderWebReference nwWebRef) {
        if(!webRefIds.contains(nwWebRef.getID()))
        {
            webRefIds.add(nwWebRef.getID());
            webRef.add(nwWebRef);
        }
    }

    public List<WonderWebReference> getAllWebRef() { return webRef; }

    public String getBookID() { return bookId; }

    public String getChapterDesc() { return chapterDesc; }

    public Integer getDbID() { return dbID; }

    public String getID() { return ID; }

    public List<WonderNotes> getNotes() { return notes; }

    public String getNotesListStr() { return notesListStr; }

    /**
     * Scans in insertion order using matchID, which treats quizID as a regular expression, and
     * returns the first hit. It returns null when nothing matches. For example, with quizzes "12"
     * and "123" added in that order, getQuiz("12.*") returns the "12" quiz.
     */
    public WonderQuiz getQuiz(String quizID) {
        for (WonderQuiz quiz: quizList) {
            if (quiz.matchID(quizID)) {
                return quiz;
            }
        }

        return null;
    }

    public List<WonderQuiz> getQuizList() { return quizList; }

    public String getQuizListStr() { return quizListStr; }

    public List<WonderNotes> getShareableNotes() { return shareableNotes; }

    public String getTitle() { return title; }

    @Override
    public String toString() { return null; }

    public void setChapterDesc(String nwDesc) { chapterDesc = nwDesc; }

    public void setDbID(Integer nwID) { dbID = nwID; }

    public void setNotesListStr(String nwListStr) { notesListStr = nwListStr; }

    public void setQuizListStr(String nwListStr) { quizListStr = nwListStr; }
}
