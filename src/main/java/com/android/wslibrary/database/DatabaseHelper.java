/*
 * Opens an SQLite database, named WonderLibraryUserDB unless another name is given, at schema
 * version 56. When the file is new, onCreate builds thirteen tables for books, chapters, quizzes,
 * notes, references, epub links, quiz answers, user name, user books, annotations, general
 * responses, usage history and app usage. onUpgrade does not migrate anything: it drops every
 * table and runs onCreate again, so any stored rows are lost whenever the version number rises.
 * Column names here have to match the projection arrays in TableColumns.
 */
package com.android.wslibrary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name) {
        // Raising 56 sends existing installs through onUpgrade, which wipes all data. The null
        // factory selects the default cursor factory. Lowering the number is left to
        // SQLiteOpenHelper's own downgrade handling, because this class does not override it.
        super(context, name, null, 56);
    }

    public DatabaseHelper(Context context) {
        // Both constructors end in the one above, so every database opened through this helper
        // uses the same schema and version.
        this(context, "WonderLibraryUserDB");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Here _id is a plain column and bookId is the INTEGER PRIMARY KEY, so bookId acts as
        // SQLite's rowid alias. A second insert with the same bookId fails with a constraint error
        // unless a conflict strategy is given.
        String query = "CREATE TABLE BooksTable ( _id INTEGER ,bookId INTEGER PRIMARY KEY ,title TEXT ,author TEXT ,isbn TEXT ,syllabus TEXT ,grade TEXT ,subject TEXT ,fname TEXT ,ftype TEXT ,viewCount INTEGER ,likeCount INTEGER ,rating TEXT ,pubDate TEXT ,lastModDate TEXT ,chapters TEXT ,quizList TEXT ,displayImage TEXT ,displayImageLoc TEXT ,listPrice TEXT ,offerPrice TEXT ,bookDesc TEXT ,subjectYear TEXT ,chapterSellPrice TEXT ,chapterDisplayPrice TEXT ,publisher TEXT ,chapterType TEXT ,chaptersPrice TEXT ,bookType TEXT)";

        db.execSQL(query);

        query = "CREATE TABLE BookChapterTable ( _id INTEGER ,chapterId INTEGER PRIMARY KEY ,bookId TEXT ,title TEXT ,notes TEXT ,quiz TEXT ,webRef TEXT ,vidRef TEXT ,chapterDesc TEXT)";

        db.execSQL(query);

        query = "CREATE TABLE QuizTable ( _id INTEGER ,quizId INTEGER PRIMARY KEY ,chapterId TEXT ,bookId TEXT ,quizType TEXT ,numQues INTEGER ,questions TEXT ,answers TEXT ,choices TEXT ,quizName TEXT ,quizMode TEXT ,dateCreated TEXT ,isPassage TEXT ,passage TEXT ,description TEXT ,quizJson TEXT)";

        db.execSQL(query);

        query = "CREATE TABLE NotesTable ( _id INTEGER ,resourceId INTEGER PRIMARY KEY ,notesJson TEXT)";

        db.execSQL(query);

        query = "CREATE TABLE ReferenceLinkTable ( _id INTEGER ,refId INTEGER PRIMARY KEY ,chapterId TEXT ,rescType TEXT ,rescLink TEXT ,rescName TEXT ,dateCreated TEXT ,desc TEXT ,fileType TEXT ,mode TEXT ,encodedString TEXT )";

        db.execSQL(query);

        // This table has no _id column; its key is Id.
        query = "CREATE TABLE EpubHtmlLinkTable ( Id INTEGER PRIMARY KEY ,epubId TEXT ,maintext TEXT)";

        db.execSQL(query);

        // UpdateWithQuizAnswers and Username below are both keyed by an integer sl column rather
        // than _id.
        query = "CREATE TABLE UpdateWithQuizAnswers ( sl INTEGER PRIMARY KEY ,quizId TEXT ,quizData TEXT)";

        db.execSQL(query);

        query = "CREATE TABLE Username ( sl INTEGER PRIMARY KEY ,username TEXT)";

        db.execSQL(query);


        query = "CREATE TABLE UserBooksTable ( _id INTEGER ,userbookId INTEGER PRIMARY KEY ,userbooktitle TEXT ,userbookauthor TEXT ,userbookisbn TEXT ,userbooksyllabus TEXT ,userbookgrade TEXT ,userbooksubject TEXT ,userbookfname TEXT ,userbookftype TEXT ,userbookviewCount INTEGER ,userbooklikeCount INTEGER ,userbookrating TEXT ,userbookpubDate TEXT ,userbooklastModDate TEXT ,userbookchapters TEXT ,userbookquizList TEXT ,userbookdisplayImage TEXT ,userbookdisplayImageLoc TEXT ,userbooklistPrice TEXT ,userbookofferPrice TEXT ,userbookbookDesc TEXT ,userbooksubjectYear TEXT ,userchapterSellPrice TEXT ,userchapterDisplayPrice TEXT ,userpublisher TEXT ,userchapterType TEXT ,userchaptersPrice TEXT ,userbookType TEXT)";

        db.execSQL(query);

        // Unlike most tables, this one makes _id itself the primary key, so SQLite can assign it
        // automatically on insert.
        query = "CREATE TABLE AnnotationActionTable ( _id INTEGER PRIMARY KEY ,annotationId TEXT ,annotationJson TEXT ,annotationAction TEXT ,annotationResourceId TEXT ,dateTime TEXT ,annotationBookId TEXT)";

        db.execSQL(query);

        // The TEXT primary key is not a rowid alias, so rows are found by their dataId string, and
        // inserting a duplicate dataId fails without a conflict strategy.
        query = "CREATE TABLE generalDataTable ( dataId TEXT PRIMARY KEY ,responseData TEXT ,status TEXT)";

        db.execSQL(query);

        query = "CREATE TABLE UsageHistoryTable ( _id INTEGER ,historyId INTEGER PRIMARY KEY ,HistoryBookId TEXT ,HistorychpId TEXT ,HistoryResName TEXT ,HistoryResType TEXT ,HistoryVisitDateTime TEXT ,HistotyendDateTime TEXT ,HistoryTimeSpent TEXT ,HistoryResId TEXT ,HistoryChapterName TEXT ,HistoryResREfrence TEXT ,HistorySelectedChapter TEXT ,HistoryUserId TEXT ,HistoryBatchId TEXT ,HistoryInstituteId TEXT)";

        db.execSQL(query);

        query = "CREATE TABLE AppUsageTable ( _id INTEGER ,AppUsageId INTEGER PRIMARY KEY ,AppUsageDate TEXT ,AppUsageTimeSpent TEXT)";

        db.execSQL(query);
    }


    /**
     * The old and new versions are ignored: every upgrade, whatever its size, drops everything and
     * rebuilds an empty schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTables(db);
        onCreate(db);
    }

    /**
     * This list must name every table onCreate creates. Any table left off would still exist, and
     * its CREATE TABLE in onCreate would then fail. IF EXISTS lets the drop run even when some
     * tables were never made.
     */
    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS BookChapterTable");
        db.execSQL("DROP TABLE IF EXISTS BooksTable");
        db.execSQL("DROP TABLE IF EXISTS QuizTable");
        db.execSQL("DROP TABLE IF EXISTS ReferenceLinkTable");
        db.execSQL("DROP TABLE IF EXISTS EpubHtmlLinkTable");
        db.execSQL("DROP TABLE IF EXISTS UpdateWithQuizAnswers");
        db.execSQL("DROP TABLE IF EXISTS Username");
        db.execSQL("DROP TABLE IF EXISTS UserBooksTable");
        db.execSQL("DROP TABLE IF EXISTS NotesTable");
        db.execSQL("DROP TABLE IF EXISTS AnnotationActionTable");
        db.execSQL("DROP TABLE IF EXISTS generalDataTable");
        db.execSQL("DROP TABLE IF EXISTS UsageHistoryTable");
        db.execSQL("DROP TABLE IF EXISTS AppUsageTable");
    }

}
