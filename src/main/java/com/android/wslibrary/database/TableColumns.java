/*
 * Lists the column names of each table as String arrays that can be passed as query projections.
 * Each array starts with BaseColumns._ID. A query returns cursor columns in the order of the
 * array, so a column's index comes from its position here and not from the order in the CREATE
 * TABLE statements of DatabaseHelper.
 */
package com.android.wslibrary.database;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns lets _ID be used unqualified in these arrays.
 */
public final class TableColumns implements BaseColumns {

    /**
     * The sell and display price columns and the chapterType and publisher columns are ordered
     * differently here than in the CREATE statement. Code that reads by index must follow this
     * array's order.
     */
    public static final String[] bookColumns = new String[]{_ID, "bookId", "title", "author", "isbn", "syllabus", "grade", "subject", "fname",
            "ftype", "viewCount", "likeCount", "rating", "pubDate", "lastModDate", "chapters",
            "quizList", "displayImage", "displayImageLoc", "listPrice", "offerPrice", "bookDesc",
            "subjectYear", "chapterDisplayPrice", "chapterSellPrice", "chapterType", "publisher", "chaptersPrice", "bookType"};

    /**
     * These names must match UserBooksTable exactly; renaming one here without changing
     * DatabaseHelper makes queries fail with an unknown-column error.
     */
    public static final String[] userBookColumns = new String[]{_ID, "userbookId", "userbooktitle", "userbookauthor", "userbookisbn",
            "userbooksyllabus", "userbookgrade", "userbooksubject", "userbookfname",
            "userbookftype", "userbookviewCount", "userbooklikeCount", "userbookrating",
            "userbookpubDate", "userbooklastModDate", "userbookchapters", "userbookquizList",
            "userbookdisplayImage", "userbookdisplayImageLoc", "userbooklistPrice",
            "userbookofferPrice", "userbookbookDesc", "userbooksubjectYear",
            "userchapterDisplayPrice", "userchapterSellPrice", "userchapterType", "userpublisher", "userchaptersPrice", "userbookType"};

    public static final String[] chapterColumns = new String[]{_ID, "chapterId",
            "bookId", "title", "notes", "quiz",
            "webRef", "vidRef", "chapterDesc"};

    public static final String[] userChapterColumns = new String[]{_ID, "UserChapterId", "UserBookId", "UserChapterContent"};

    public static final String[] quizColumns = new String[]{_ID, "quizId",
            "chapterId", "bookId", "quizType",
            "numQues", "questions", "answers",
            "choices", "quizName", "quizMode",
            "dateCreated", "isPassage", "passage",
            "description", "quizJson"};

    public static final String[] notesColumns = new String[]{_ID,
            "resourceId", "notesJson"};

    public static final String[] annotationColumns = new String[]{_ID, "annotationId", "annotationJson",
            "annotationAction", "annotationResourceId", "dateTime",
            "annotationBookId"};

    public static final String[] referenceColumns = new String[]{_ID, "refId", "chapterId",
            "rescType", "rescLink", "rescName",
            "dateCreated", "desc", "fileType", "mode", "encodedString"};

    public static final String[] epubLinkColumns = new String[]{_ID, "Id", "epubId", "maintext"};

    public static final String[] historyColumns = new String[]{_ID, "historyId", "HistoryBookId", "HistorychpId", "HistoryResName", "HistoryResType", "HistoryVisitDateTime", "HistotyendDateTime", "HistoryTimeSpent", "HistoryResId", "HistoryChapterName", "HistoryResREfrence", "HistorySelectedChapter", "HistoryUserId", "HistoryBatchId", "HistoryInstituteId"};

    public static final String[] appUsageColumns = new String[]{_ID, "AppUsageId", "AppUsageDate", "AppUsageTimeSpent"};
}
