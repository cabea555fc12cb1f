/*
 * Wraps one shared SQLite connection for the library app and maps its tables to model objects:
 * books, user books, chapters, quizzes, reference links, notes, annotations, general JSON data,
 * epub text, app usage and usage history. Writes go through the build*Values helpers, which copy
 * only the requested column names from a model into ContentValues. Reads go through the read*
 * helpers, which take cursor columns by fixed index, so each one depends on the column order of
 * the cursor it is given. The helper and the connection are static fields shared by every
 * instance, and openDatabase must run before most methods, since they use the connection without a
 * null check. Several save methods query first and then insert or update, which gives an upsert
 * keyed on one id column.
 */
package com.android.wslibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.models.LabelHolder;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderBookDetails;
import com.android.wslibrary.models.WonderLinkBase;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.models.WonderWebReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryDataSource {
    /**
     * Used only by switchUser, to find and delete a separate database file by name.
     */
    private final Context context;
    /**
     * Shared by all instances and created only by the first constructor call, so the database name
     * given to any later instance is ignored.
     */
    private static DatabaseHelper helper;
    /**
     * Stays null until openDatabase runs. Almost every method calls it directly, so callers must
     * open the database first.
     */
    private static SQLiteDatabase database;

    public LibraryDataSource(Context context, String LIBRARY_DB_NAME) {
        this.context = context;
        // The null check keeps a single helper for the whole process; constructing a second data
        // source reuses the first one.
        if (helper == null) {
            helper = new DatabaseHelper(context, LIBRARY_DB_NAME);
        }
    }

    private void clearNotes() {
        String dataToDelete = "NotesTable";
        database.delete(dataToDelete, null, null);
    }

    /**
     * Fills only the names present in columns, and a name with no case adds nothing. Caption is
     * stored as the date, summary as the time spent and hint as the id; readAppUsage reverses this
     * by cursor index 1 to 3.
     */
    private ContentValues buildAppUsageValues(LabelHolder usage, String[] columns) {
        ContentValues contentValues = new ContentValues();
        for (String column : columns) {
            switch (column) {
                case "AppUsageDate":
                    contentValues.put(column, usage.getCaption());
                    break;
                case "AppUsageTimeSpent":
                    contentValues.put(column, usage.getSummary());
                    break;
                case "AppUsageId":
                    contentValues.put(column, usage.getHint());
                    break;
            }
        }
        return contentValues;
    }

    /**
     * Builds BooksTable values from the column names the caller passes. insertBook passes every
     * book column, while updateBook can pass a subset. A column left out of the array is absent
     * from the values and keeps its stored value on update, and a name with no case is skipped
     * without error.
     */
    private ContentValues buildBookValues(WonderBook book, String[] columns) {
        ContentValues contentValues = new ContentValues();
        for (String column : columns) {
            switch (column) {
                case "bookId":
                    contentValues.put(column, book.getID());
                    break;
                case "title":
                    contentValues.put(column, book.getTitle());
                    break;
                case "subject":
                    contentValues.put(column, book.getSubject());
                    break;
                case "isbn":
                    contentValues.put(column, book.getISBN());
                    break;
                case "syllabus":
                    contentValues.put(column, book.getSyllabus());
                    break;
                case "grade":
                    contentValues.put(column, book.getGrade());
                    break;
                case "author":
                    contentValues.put(column, book.getAuthor());
                    break;
                case "fname":
                    contentValues.put(column, book.getFileName());
                    break;
                case "ftype":
                    contentValues.put(column, book.getFileType());
                    break;
                case "viewCount":
                    contentValues.put(column, book.getNumViewed());
                    break;
                case "likeCount":
                    contentValues.put(column, book.getNumLikes());
                    break;
                case "rating":
                    contentValues.put(column, book.getStoreRating());
                    break;
                case "pubDate":
                    contentValues.put(column, book.getDateCreated());
                    break;
                case "lastModDate":
                    contentValues.put(column, book.getDateLastModified());
                    break;
                case "chapters":
                    contentValues.put(column, book.getChapterListString());
                    break;
                case "quizList":
                    contentValues.put(column, book.getQuizListString());
                    break;
                case "displayImage":
                    contentValues.put(column, book.getDisplayImage());
                    break;
                case "displayImageLoc":
                    contentValues.put(column, book.getDisplayImageLoc());
                    break;
                case "bookType":
                    contentValues.put(column, book.getBookType());
                    break;
                case "listPrice":
                    contentValues.put(column, book.getListPrice());
                    break;
                case "offerPrice":
                    contentValues.put(column, book.getOfferPrice());
                    break;
                case "bookDesc":
                    contentValues.put(column, book.getDescription());
                    break;
                case "subjectYear":
                    contentValues.put(column, book.getSubjectYear());
                    break;
                case "chapterDisplayPrice":
                    contentValues.put(column, book.getChapterDisplayPrice());
                    break;
                case "chapterSellPrice":
                    contentValues.put(column, book.getChapterSellPrice());
                    break;
                case "chapterType":
                    contentValues.put(column, book.getChapterType());
                    break;
                case "publisher":
                    contentValues.put(column, book.getPublisher());
                    break;
                case "chaptersPrice":
                    contentValues.put(column, book.getChaptersPrice());
                    break;
            }
        }
        return contentValues;
    }

    /**
     * Maps a chapter onto the BookChapterTable column names in columns; saveChapter passes the
     * full chapter column list, so both insert and update write every named column.
     */
    private ContentValues buildChapterValues(WonderBookChapter book, String[] columns) {
        ContentValues contentValues = new ContentValues();
        for (String column : columns) {
            switch (column) {
                case "bookId":
                    contentValues.put(column, book.getBookID());
                    break;
                case "title":
                    contentValues.put(column, book.getTitle());
                    break;
                case "chapterId":
                    contentValues.put(column, book.getID());
                    break;
                case "notes":
                    contentValues.put(column, book.getNotesListStr());
                    break;
                case "quiz":
                    contentValues.put(column, book.getQuizListStr());
                    break;
                case "chapterDesc":
                    contentValues.put(column, book.getChapterDesc());
                    break;
                case "webRef":
                    // Both reference columns always receive the text Unknown; no getter of the
                    // chapter feeds them.
                    contentValues.put(column, "Unknown");
                    break;
                case "vidRef":
                    contentValues.put(column, "Unknown");
                    break;
            }
        }
        return contentValues;
    }

    /**
     * Formats the local time with a two-digit day, the full month name, a four-digit year and
     * 24-hour time. Joda prints the month name in the default locale, so the stored text varies
     * with the device language.
     */
    private String currentDateTime() {
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MMMM-yyyy HH:mm:ss");
        return now.toString(formatter);
    }

    /**
     * Maps a quiz onto the quiz column names in columns; updateQuiz can pass a subset, while
     * saveQuiz passes all of them.
     */
    private ContentValues buildQuizValues(WonderQuiz quiz, String[] columns) {
        ContentValues contentValues = new ContentValues();
        // Logs the choices string on every call, including each quiz written by saveQuiz or
        // updateQuiz.
        Log.e("fuchoiceList", "" + quiz.getChoicesListStr());
        for (String column : columns) {
            switch (column) {
                case "quizId":
                    contentValues.put(column, quiz.getID());
                    break;
                case "chapterId":
                    contentValues.put(column, quiz.getChapId());
                    break;
                case "bookId":
                    contentValues.put(column, quiz.getBookId());
                    break;
                case "questions":
                    contentValues.put(column, quiz.getQuestionsListStr());
                    break;
                case "numQues":
                    contentValues.put(column, quiz.getNumQues());
                    break;
                case "choices":
                    contentValues.put(column, quiz.getChoicesListStr());
                    break;
                case "answers":
                    contentValues.put(column, quiz.getAnswersListStr());
                    break;
                case "quizName":
                    contentValues.put(column, quiz.getQuizName());
                    break;
                case "quizMode":
                    contentValues.put(column, quiz.getQuizMode());
                    break;
                case "dateCreated":
                    contentValues.put(column, quiz.getDateCreated());
                    break;
                case "isPassage":
                    contentValues.put(column, quiz.getPassageValid());
                    break;
                case "passage":
                    contentValues.put(column, quiz.getPassageText());
                    break;
                case "description":
                    contentValues.put(column, quiz.getDescriptionText());
                    break;
                case "quizJson":
                    contentValues.put(column, quiz.getQuizJsonString());
                    break;
                case "quizType":
                    contentValues.put(column, quiz.getQuizType());
                    break;
            }
        }
        return contentValues;
    }

    /**
     * Maps a link onto ReferenceLinkTable column names; rescLink takes the link's reference and
     * refId takes its id, which saveLink also uses as the upsert key.
     */
    private ContentValues buildLinkValues(WonderLinkBase link, String[] columns) {
        ContentValues contentValues = new ContentValues();
        for (String column : columns) {
            switch (column) {
                case "rescType":
                    contentValues.put(column, link.getResType());
                    break;
                case "rescName":
                    contentValues.put(column, link.getRescName());
                    break;
                case "rescLink":
                    contentValues.put(column, link.getReference());
                    break;
                case "refId":
                    contentValues.put(column, link.getID());
                    break;
                case "chapterId":
                    contentValues.put(column, link.getChapterId());
                    break;
                case "dateCreated":
                    contentValues.put(column, link.getDateCreated());
                    break;
                case "desc":
                    contentValues.put(column, link.getDescription());
                    break;
                case "fileType":
                    contentValues.put(column, link.getFileType());
                    break;
                case "mode":
                    contentValues.put(column, link.getMode());
                    break;
                case "encodedString":
                    contentValues.put(column, link.getEncodedString());
                    break;
            }
        }
        return contentValues;
    }


    /**
     * Pairs each history column with a WonderBookDetails getter whose name differs from the
     * column, for example historyId takes getAuthorName and HistoryTimeSpent takes getCoverUrl.
     * readUsageHistory rebuilds the object by column index, so a change to this pairing needs a
     * matching change there.
     */
    private ContentValues buildHistoryValues(WonderBookDetails link, String[] columns) {
        ContentValues contentValues = new ContentValues();
        for (String column : columns) {
            switch (column) {
                case "historyId":
                    contentValues.put(column, link.getAuthorName());
                    break;
                case "HistoryUserId":
                    contentValues.put(column, link.getDescription());
                    break;
                case "HistoryBookId":
                    contentValues.put(column, link.getSubject());
                    break;
                case "HistoryResId":
                    contentValues.put(column, link.getPublishedYear());
                    break;
                case "HistorychpId":
                    contentValues.put(column, link.getGrade());
                    break;
                case "HistoryInstituteId":
                    contentValues.put(column, link.getCode());
                    break;
                case "HistoryBatchId":
                    contentValues.put(column, link.getStatus());
                    break;
                case "HistoryChapterName":
                    contentValues.put(column, link.getLevel());
                    break;
                case "HistorySelectedChapter":
                    contentValues.put(column, link.getTitle());
                    break;
                case "HistoryResName":
                    contentValues.put(column, link.getEdition());
                    break;
                case "HistoryResType":
                    contentValues.put(column, link.getSyllabus());
                    break;
                case "HistoryResREfrence":
                    contentValues.put(column, link.getSortOrder());
                    break;
                case "HistoryVisitDateTime":
                    contentValues.put(column, link.getIsbn());
                    break;
                case "HistotyendDateTime":
                    contentValues.put(column, link.getLanguage());
                    break;
                case "HistoryTimeSpent":
                    contentValues.put(column, link.getCoverUrl());
                    break;
            }
        }
        return contentValues;
    }


    /**
     * Same mapping as buildBookValues, but for the prefixed column names of UserBooksTable; a name
     * from the plain book table has no case here and adds nothing.
     */
    private ContentValues buildUserBookValues(WonderBook book, String[] columns) {
        ContentValues contentValues = new ContentValues();
        for (String column : columns) {
            switch (column) {
                case "userbookId":
                    contentValues.put(column, book.getID());
                    break;
                case "userbooktitle":
                    contentValues.put(column, book.getTitle());
                    break;
                case "userbooksubject":
                    contentValues.put(column, book.getSubject());
                    break;
                case "userbookisbn":
                    contentValues.put(column, book.getISBN());
                    break;
                case "userbooksyllabus":
                    contentValues.put(column, book.getSyllabus());
                    break;
                case "userbookgrade":
                    contentValues.put(column, book.getGrade());
                    break;
                case "userbookauthor":
                    contentValues.put(column, book.getAuthor());
                    break;
                case "userbookfname":
                    contentValues.put(column, book.getFileName());
                    break;
                case "userbookftype":
                    contentValues.put(column, book.getFileType());
                    break;
                case "userbookviewCount":
                    contentValues.put(column, book.getNumViewed());
                    break;
                case "userbooklikeCount":
                    contentValues.put(column, book.getNumLikes());
                    break;
                case "userbookrating":
                    contentValues.put(column, book.getStoreRating());
                    break;
                case "userbookpubDate":
                    contentValues.put(column, book.getDateCreated());
                    break;
                case "userbooklastModDate":
                    contentValues.put(column, book.getDateLastModified());
                    break;
                case "userbookchapters":
                    contentValues.put(column, book.getChapterListString());
                    break;
                case "userbookquizList":
                    contentValues.put(column, book.getQuizListString());
                    break;
                case "userbookdisplayImage":
                    contentValues.put(column, book.getDisplayImage());
                    break;
                case "userbookdisplayImageLoc":
                    contentValues.put(column, book.getDisplayImageLoc());
                    break;
                case "userbookType":
                    contentValues.put(column, book.getBookType());
                    break;
                case "userbooklistPrice":
                    contentValues.put(column, book.getListPrice());
                    break;
                case "userbookofferPrice":
                    contentValues.put(column, book.getOfferPrice());
                    break;
                case "userbookbookDesc":
                    contentValues.put(column, book.getDescription());
                    break;
                case "userbooksubjectYear":
                    contentValues.put(column, book.getSubjectYear());
                    break;
                case "userchapterDisplayPrice":
                    contentValues.put(column, book.getChapterDisplayPrice());
                    break;
                case "userchapterSellPrice":
                    contentValues.put(column, book.getChapterSellPrice());
                    break;
                case "userchapterType":
                    contentValues.put(column, book.getChapterType());
                    break;
                case "userpublisher":
                    contentValues.put(column, book.getPublisher());
                    break;
                case "userchaptersPrice":
                    contentValues.put(column, book.getChaptersPrice());
                    break;
            }
        }
        return contentValues;
    }

    /**
     * Writes one row; hasNoUsername and readUsername treat the first row of the table as the
     * current user.
     */
    private void insertUsername(String username) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("username", String.valueOf(username));
        database.insert("Username", null, contentValues);
    }

    /**
     * The EXISTS query always yields one row holding 1 or 0, so moveToFirst cannot land on an
     * empty cursor here.
     */
    private boolean hasNoUsername() {
        boolean hasNoUsername = true;
        String query = "select exists(select 1 from Username);";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        if (result == 1) {
            hasNoUsername = false;
        }
        cursor.close();
        return hasNoUsername;
    }

    private List<WonderQuiz> queryQuizzes(String where) {
        return queryQuizzes(where, null);
    }

    /**
     * Reads every matching row through readQuiz, so the column order of TableColumns.quizColumns
     * must match the indexes readQuiz uses. An empty match returns an empty list.
     */
    private List<WonderQuiz> queryQuizzes(String where, String[] whereArgs) {
        List<WonderQuiz> returnData = new ArrayList<>();
        Cursor cursor = database.query("QuizTable", TableColumns.quizColumns, where, whereArgs, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WonderQuiz data = readQuiz(cursor);
            returnData.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        return returnData;
    }

    /**
     * Returns the username of the first row the query yields, or null when the table is empty.
     */
    private String readUsername() {
        String returnData = null;
        String[] columns = new String[]{
                "username"};
        Cursor cursor = database.query("Username", columns, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int usernameIndex = cursor.getColumnIndex("username");
            returnData = cursor.getString(usernameIndex);
        }
        cursor.close();
        return returnData;
    }

    private void clearGeneralData() {
        String dataToDelete = "generalDataTable";
        database.delete(dataToDelete, null, null);
    }

    private void clearAnnotationActions() {
        String dataToDelete = "AnnotationActionTable";
        database.delete(dataToDelete, null, null);
    }

    public void clearUserBooks() {
        String dataToDelete = "UserBooksTable";
        database.delete(dataToDelete, null, null);
    }

    /**
     * Changes only the columns named in columns, on the row whose bookId equals the book's id; no
     * row is inserted when none matches.
     */
    public void updateBook(WonderBook book, String[] columns) {
        String where = "bookId = ?";
        String[] whereArgs = new String[]{book.getID()};
        ContentValues values = buildBookValues(book, columns);
        database.update("BooksTable", values, where, whereArgs);
        Log.d("db","sdkufksduafhfads");
    }

    /**
     * Same as updateBook but for UserBooksTable, keyed on userbookId and using the prefixed column
     * names.
     */
    public void updateUserBook(WonderBook book, String[] columns) {
        String where = "userbookId = ?";
        String[] whereArgs = new String[]{book.getID()};
        ContentValues values = buildUserBookValues(book, columns);
        database.update("UserBooksTable", values, where, whereArgs);
    }

    /**
     * Checks with getAnnotation first and deletes only when it finds a row. The where arguments
     * are bound in the same order as in getAnnotation, so the check and the delete match the same
     * pair.
     */
    public void deleteAnnotation(String resourceId, String annotationId) {
        String annotation = getAnnotation(resourceId, annotationId);
        if (annotation != null) {
            String whereClause = "annotationResourceId =? and annotationId =?";
            String[] whereArgs = new String[]{annotationId, resourceId};
            database.delete("AnnotationActionTable", whereClause, whereArgs);
        }
    }

    /**
     * Marks the row rather than removing it. The no-key branch of findDataIds skips rows whose
     * status is set, so marked entries drop out of those results. Any exception is logged and
     * swallowed, and a missing id changes nothing.
     */
    public void markDataDeleted(String dataId) {
        try {
            ContentValues values = new ContentValues();
            values.put("status", "Deleted");
            if (!database.isOpen()) {
                openDatabase();
            }
            String generalData = getGeneralData(dataId);
            if (generalData != null) {
                String whereClause = "dataId =? ";
                String[] whereArgs = new String[]{dataId};
                database.update("generalDataTable", values, whereClause, whereArgs);
            }
        } catch (Exception e) {
            Log.e("WonderPublishDataSource", e.getMessage());
        }
    }

    /**
     * Deletes by userbookId; chapters and quizzes of that book are left in place, which
     * deleteBookData handles separately.
     */
    public void deleteUserBook(String bookId) {
        String whereClause = "userbookId =?";
        String[] whereArgs = new String[]{bookId};
        database.delete("UserBooksTable", whereClause, whereArgs);
    }

    /**
     * Rewrites each entry in place: the stored JSON gets an isRead key set to the string false,
     * not a boolean, and is saved back through saveGeneralData. A row that fails to parse is
     * logged and the loop moves on to the next id.
     */
    public void markAllUnread(List<String> dataIds) {
        for (String dataId : dataIds) {
            try {
                JSONObject jsonObject = new JSONObject(getGeneralData(dataId));
                jsonObject.put("isRead", "false");
                saveGeneralData(dataId, jsonObject.toString());
            } catch (JSONException e) {
                Log.e("WonderPublishDataSource", "JSONException", e);
            }
        }
    }

    /**
     * The table deletes use one placeholder per id and bind every id, so the chapters and quizzes
     * of all the given books are deleted. Exceptions are swallowed.
     */
    public void deleteBookData(List<String> ids) {
        try {
            // The ids double as the bound arguments for both deletes, one per placeholder.
            String[] clause = new String[ids.size()];
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < ids.size(); i++) {
                clause[i] = ids.get(i);
                // Builds one placeholder per id; three ids give the text ?,?,? inside the IN list.
                placeholders.append(i == 0 ? "?" : ",?");
                // Removes the general data entry that marks each book as downloaded, under the key
                // downloadedBook_ followed by the book id.
                deleteGeneralData("downloadedBook_" + ids.get(i));
            }
            String whereClause = "bookId IN (" + placeholders + ")";
            database.delete("BookChapterTable", whereClause, clause);
            whereClause = "bookId IN (" + placeholders + ")";
            database.delete("QuizTable", whereClause, clause);
        } catch (Exception e) {

        }

    }

    /**
     * Writes only the columns named in columns and logs how many rows the update touched; zero
     * means no quiz with that id exists.
     */
    public void updateQuiz(WonderQuiz challenge, String[] columns) {
        String where = "quizId = ?";
        String[] whereArgs = new String[]{challenge.getID()};
        ContentValues values = buildQuizValues(challenge, columns);
        if (!database.isOpen()) {
            boolean open = database.isOpen();
        }
        long updateid = database.update("QuizTable", values, where, whereArgs);
        Log.e("DATASOURCE", "Download quiz DB addQuizChallengesToDatabase called " + challenge.getID() + " update id " + updateid);

    }

    /**
     * Removes every notes row saved for the resource; getNotesJson returns null afterwards, so the
     * next saveNotes inserts again.
     */
    public void deleteNotesForResource(String resourceId) {
        String dataToDelete = "NotesTable";
        String whereClause = "resourceId =?";
        String[] whereArgs = new String[]{resourceId};
        database.delete(dataToDelete, whereClause, whereArgs);
    }


    /**
     * Returns false only when the stored username equals the given one. With no stored user it
     * inserts the name and returns true. With a different user it deletes the WonderLibraryUserDB
     * file if present and returns true; the stored username is left as it was here.
     */
    public boolean switchUser(String username) {
        if (hasNoUsername()) {
            insertUsername(username);
        } else {
            String oldUsername = readUsername();
            if (!oldUsername.equals(username)) {
                if (context.getDatabasePath("WonderLibraryUserDB").exists()) {
                    context.deleteDatabase("WonderLibraryUserDB");
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public void clearUsername() {
        String dataToDelete = "Username";
        database.delete(dataToDelete, null, null);
    }

    /**
     * Empties every table this class writes except BooksTable, AppUsageTable and
     * UsageHistoryTable, which keep their rows.
     */
    public void clearAll() {
        clearBookChapters();
        clearQuizzes();
        clearReferenceLinks();
        clearEpubLinks();
        clearQuizAnswers();
        clearUsername();
        clearUserBooks();
        clearAnnotationActions();
        clearNotes();
        clearGeneralData();
    }

    /**
     * Returns null when no row has the id, otherwise the first match read through readBook.
     */
    public WonderBook getBook(String bookID) {
        String where = "bookId = ?";
        String[] whereArgs = new String[]{bookID};
        Cursor cursor = database.query("BooksTable", TableColumns.bookColumns, where, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            WonderBook book = readBook(cursor);
            cursor.close();
            return book;
        }
    }


    /**
     * Searches generalDataTable by partial id. With both lookup arguments set, it returns ids
     * whose response text contains valueToLookFor in SQL and also contains dataLookUpKey in Java.
     * Otherwise it returns response texts, not ids, of rows with no status that mention bookId, or
     * every such row when startId is notification_.
     */
    public List<String> findDataIds(String startId, String valueToLookFor, String dataLookUpKey) {
        List<String> returnData = new ArrayList<>();
        if (valueToLookFor != null && dataLookUpKey != null && !valueToLookFor.isEmpty() && !dataLookUpKey.isEmpty()) {
            String table = "generalDataTable";
            String[] columns = new String[]{"responseData", "dataId"};
            String selection = "dataId LIKE ? AND responseData LIKE ?";
            // The percent signs make both filters substring matches: startId book_ matches book_7
            // and also ebook_7. A percent or underscore inside the arguments acts as a LIKE
            // wildcard.
            String[] selectionArgs = new String[]{"%" + startId + "%", "%" + valueToLookFor + "%"};
            boolean distinct = true;
            Cursor cursor = database.query(distinct, table, columns, selection, selectionArgs, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String data = cursor.getString(0);
                // Second filter done in Java: the response must also contain the lookup key as
                // plain text, case-sensitive, unlike SQLite LIKE which ignores ASCII case.
                if (data.contains(dataLookUpKey)) {
                    returnData.add(cursor.getString(1));
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            String table = "generalDataTable";
            String[] columns = new String[]{"responseData", "dataId", "status"};
            String selection = "dataId LIKE ?";
            String[] selectionArgs = new String[]{"%" + startId + "%"};
            boolean distinct = true;
            Cursor cursor = database.query(distinct, table, columns, selection, selectionArgs, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String status = cursor.getString(2);
                // Only rows with no status qualify; markDataDeleted sets status to Deleted, which
                // excludes those rows here.
                if (status == null || status.isEmpty() || status.equalsIgnoreCase("null")) {
                    String data = cursor.getString(0);
                    // This branch adds the response text at index 0, not the id at index 1 that
                    // the other branch adds.
                    if (data.contains("bookId")) {
                        returnData.add(cursor.getString(0));
                    } else if (startId.equalsIgnoreCase("notification_")) {
                        returnData.add(data);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();

        }

        return returnData;
    }

    /**
     * Queries with null columns, so the cursor holds all table columns in table order; readQuiz
     * reads them by index and relies on that order matching the quiz column list.
     */
    public WonderQuiz getQuiz(String quizId) {
        String whereClause = "quizId =? ";
        String[] whereArgs = new String[]{quizId};
        Cursor cursor = database.query("QuizTable", null, whereClause, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            WonderQuiz challenge = readQuiz(cursor);
            cursor.close();
            return challenge;
        }
    }

    /**
     * Reads a user book with readBook; the prefixed user book columns must sit at the same indexes
     * readBook expects for the plain book table.
     */
    public WonderBook getUserBook(String bookID) {
        String where = "userbookId = ?";
        String[] whereArgs = new String[]{bookID};
        Cursor cursor = database.query("UserBooksTable", TableColumns.userBookColumns, where, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            WonderBook book = readBook(cursor);
            cursor.close();
            return book;
        }
    }

    /**
     * Turns each stored annotation JSON at index 2 into an object and adds the row's annotation
     * id, uri, action and book id taken from indexes 1, 4, 3 and 6. A row whose JSON fails to
     * parse is logged and left out.
     */
    public List<JSONObject> getAnnotationActions() {
        List<JSONObject> actionList = new ArrayList<>();
        Cursor cursor = database.query("AnnotationActionTable", TableColumns.annotationColumns, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    JSONObject json = new JSONObject(cursor.getString(2));
                    json.put("id", cursor.getString(1));
                    json.put("uri", cursor.getString(4));
                    json.put("action", cursor.getString(3));
                    json.put("bookId",cursor.getString(6));
                    actionList.add(json);
                } catch (JSONException e) {
                    Log.e("WonderPublishDataSource", "JSONException", e);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return actionList;
    }

    /**
     * Returns every usage row, newest first by AppUsageId, as LabelHolder objects filled by
     * readAppUsage.
     */
    public List<LabelHolder> getAppUsages() {
        List<LabelHolder> returnData = new ArrayList<>();
        String orderBy = "AppUsageId DESC";
        Cursor cursor = database.query("AppUsageTable", TableColumns.appUsageColumns, null, null, null, null, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LabelHolder book = readAppUsage(cursor);
            returnData.add(book);
            cursor.moveToNext();
        }
        cursor.close();
        return returnData;
    }

    /**
     * Returns every stored book ordered by bookId descending; an empty table gives an empty list.
     */
    public List<WonderBook> getBooks() {
        List<WonderBook> returnData = new ArrayList<>();
        String orderBy = "bookId DESC";
        Cursor cursor = database.query("BooksTable", TableColumns.bookColumns, null, null, null, null, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WonderBook book = readBook(cursor);
            returnData.add(book);
            cursor.moveToNext();
        }
        cursor.close();
        return returnData;
    }

    /**
     * Quizzes whose bookId column equals the argument, in table order.
     */
    public List<WonderQuiz> getQuizzesForBook(String bookId) {
        String where = "bookId = ?";
        return queryQuizzes(where, new String[]{bookId});
    }

    /**
     * Returns reference links of the chapter whose rescType is exactly Notes; getWebReferences
     * returns the rest. Rows with a NULL rescType fall in neither list, since a comparison with
     * NULL is never true in SQL.
     */
    public List<WonderNotes> getNotes(String passedArgument) {
        String where = "chapterId =?  AND rescType =? ";
        String[] whereArgs = new String[]{passedArgument, "Notes"};
        List<WonderNotes> returnData = new ArrayList<>();
        Cursor cursor = database.query("ReferenceLinkTable", TableColumns.referenceColumns, where, whereArgs, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WonderNotes data = readNotes(cursor);
            returnData.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        return returnData;
    }

    /**
     * Quizzes whose chapterId column equals the argument, in table order.
     */
    public List<WonderQuiz> getQuizzesForChapter(String chapterId) {
        String where = "chapterId = ?";
        return queryQuizzes(where, new String[]{chapterId});
    }

    /**
     * Complement of getNotes for the same chapter: every reference link whose rescType is anything
     * other than Notes, read as web references.
     */
    public List<WonderWebReference> getWebReferences(String passedArgument) {
        String where = "chapterId =?  AND rescType !=? ";
        String[] whereArgs = new String[]{passedArgument, "Notes"};
        List<WonderWebReference> returnData = new ArrayList<>();
        Cursor cursor = database.query("ReferenceLinkTable", TableColumns.referenceColumns, where, whereArgs, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WonderWebReference data = readWebReference(cursor);
            returnData.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        return returnData;
    }

    /**
     * Every user book, ordered by userbookId descending, read with readBook.
     */
    public List<WonderBook> getUserBooks() {
        List<WonderBook> returnData = new ArrayList<>();
        String orderBy = "userbookId DESC";
        Cursor cursor = database.query("UserBooksTable", TableColumns.userBookColumns, null, null, null, null, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WonderBook book = readBook(cursor);
            returnData.add(book);
            cursor.moveToNext();
        }
        cursor.close();
        return returnData;
    }
    /**
     * Returns every user book and, as a side effect, appends the ids of paid books to the caller's
     * list and saves that list to the app preferences. Ids already in the list stay, so a reused
     * list can hold duplicates.
     */
    public List<WonderBook> getUserBooksWithPrice(List<String> paidBookList) {
        List<WonderBook> returnData = new ArrayList<>();
        String orderBy = "userbookId DESC";
        Cursor cursor = database.query("UserBooksTable", TableColumns.userBookColumns, null, null, null, null, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WonderBook book = readBook(cursor);
            returnData.add(book);
            try {
                // The ISBN column carries a JSON object here; a value that is not JSON is skipped
                // and the book still appears in the result.
                JSONObject object = new JSONObject(book.getISBN());
                String price = object.optString("price");
                if (price != null && !price.isEmpty() && !price.equalsIgnoreCase("null")) {
                    // A price counts as paid unless it is missing, empty, null, 0 or 0.0; so 199
                    // or 0.00 add the book id, while 0.0 does not.
                    if (!price.equalsIgnoreCase("0") && !price.equalsIgnoreCase("0.0") ) {
                        paidBookList.add(book.getID());
                    }
                }
            } catch (JSONException json){
                //continue loop
            }
            cursor.moveToNext();
        }
        cursor.close();
        // Stores the collected ids even when the list stayed empty, replacing whatever the
        // preferences held before.
        Mellevo.getInstance().getWonderPrefs().setPurchasedBookIds(paidBookList);
        return returnData;
    }
    /**
     * Reads every history row, newest first by historyId, through readUsageHistory.
     */
    public List<WonderBookDetails> getUsageHistory() {
        List<WonderBookDetails> returnData = new ArrayList<>();
        String orderBy = "historyId DESC";
        Cursor cursor = database.query("UsageHistoryTable", TableColumns.historyColumns, null, null, null, null, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WonderBookDetails history = readUsageHistory(cursor);
            returnData.add(history);
            cursor.moveToNext();
        }
        cursor.close();
        return returnData;
    }

    /**
     * Filters only on refId, which is taken from columnName; every matching row is read with
     * readLink.
     */
    public List<WonderLinkBase> getLinks(String passedArgument, String columnName) {
        String where = "refId =? ";
        String[] whereArgs = new String[]{columnName};
        List<WonderLinkBase> returnData = new ArrayList<>();
        Cursor cursor = database.query("ReferenceLinkTable", TableColumns.referenceColumns, where, whereArgs, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WonderLinkBase data = readLink(cursor);
            returnData.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        return returnData;
    }

    /**
     * Returns the annotation JSON text at index 2 of the first matching row, or null when none
     * matches. deleteAnnotation and updateAnnotation use it as an existence check.
     */
    public String getAnnotation(String resourceId, String annotationId) {
        String whereClause = "annotationResourceId =? and annotationId =?";
        String[] whereArgs = new String[]{annotationId, resourceId};
        String annotationJson = null;
        if (!database.isOpen()) openDatabase();
        Cursor cursor = database.query("AnnotationActionTable", TableColumns.annotationColumns, whereClause, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            annotationJson = cursor.getString(2);
            cursor.close();
            return annotationJson;
        }
    }

    /**
     * Returns each annotation of the resource as a JSON object with its id added from index 1. A
     * parse error stops the loop: the annotations read so far are returned and the cursor is left
     * open.
     */
    public List<JSONObject> getAnnotationsForResource(String resourceId) {
        List<JSONObject> annotations = new ArrayList<>();
        try {
            String whereClause = "annotationResourceId =? ";
            String[] whereArgs = new String[]{resourceId};
            if (!database.isOpen()) openDatabase();
            Cursor cursor = database.query("AnnotationActionTable", TableColumns.annotationColumns, whereClause, whereArgs, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            while (!cursor.isAfterLast()) {
                JSONObject json = new JSONObject(cursor.getString(2));
                json.put("id", cursor.getString(1));
                annotations.add(json);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (JSONException e) {
            Log.e("WonderDataSource", e.getMessage());
        }
        return annotations;
    }

    /**
     * Returns the new row id, or -1 when the insert fails or throws; exceptions are swallowed.
     */
    public long insertAppUsage(LabelHolder usage) {
        ContentValues values = buildAppUsageValues(usage, TableColumns.appUsageColumns);

        long returnId = -1;
        try {
            long id = database.insert("AppUsageTable", null, values);
            returnId = id;
        } catch (Exception e) {

        }
        return returnId;
    }


    /**
     * Chapters whose bookId column equals the book's id, read in table order.
     */
    public List<WonderBookChapter> getChapters(WonderBook book) {
        String where = "bookId = ?";
        return getChaptersWhere(where, new String[]{book.getID()});
    }

    /**
     * Synchronized so that concurrent inserts from different threads through the same instance run
     * one at a time. SQLiteDatabase.insert reports a failed row as -1, which is returned
     * unchanged.
     */
    public synchronized long insertBook(WonderBook book) {
        ContentValues values = buildBookValues(book, TableColumns.bookColumns);
        long returnId = -1;
        try {
            long id = database.insert("BooksTable", null, values);
            returnId = id;
        } catch (SQLiteConstraintException e) {

        }
        return returnId;
    }

    /**
     * Writes every user book column and returns the new row id, or -1 when the insert fails.
     */
    public long insertUserBook(WonderBook book) {
        ContentValues values = buildUserBookValues(book, TableColumns.userBookColumns);
        return database.insert("UserBooksTable", null, values);
    }

    /**
     * Upsert keyed on chapterId. The return value differs by branch: the new row id, or -1, after
     * an insert, but the number of rows changed after an update, so 1 can mean either case.
     */
    public long saveChapter(WonderBookChapter chapter) {
        String[] columns = TableColumns.chapterColumns;
        ContentValues values = buildChapterValues(chapter, columns);
        String where = "chapterId =?";
        String[] whereArgs = new String[]{chapter.getID()};
        Cursor cursor = database.query("BookChapterTable", columns, where, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return database.insert("BookChapterTable", null, values);
        } else {
            cursor.close();
            return database.update("BookChapterTable", values, "chapterId =?", whereArgs);
        }
    }

    /**
     * Upsert keyed on resourceId: an existing row gets only its JSON replaced, while a new row
     * also stores the resource id.
     */
    public void saveNotes(String resourceId, JSONObject notes) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("notesJson", notes.toString());
        String json = getNotesJson(resourceId);
        if (json != null) {
            String where = "resourceId = ?";
            database.update("NotesTable", contentValues, where, new String[]{resourceId});
        } else {
            contentValues.put("resourceId", resourceId);
            database.insert("NotesTable", null, contentValues);
        }
    }

    /**
     * Returns the stored response text, or null when no row has the id; the save, delete and mark
     * methods use this null check to choose their path.
     */
    public String getGeneralData(String dataId) {
        String whereClause = "dataId =? ";
        String[] whereArgs = new String[]{dataId};
        String contentJson = null;
        Cursor cursor = database.query("generalDataTable", new String[]{"responseData"}, whereClause, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            contentJson = cursor.getString(0);
            cursor.close();
            return contentJson;
        }
    }

    /**
     * Upsert keyed on quizId with the same mixed return value as saveChapter: row id after an
     * insert, changed row count after an update.
     */
    public long saveQuiz(WonderQuiz challenge) {
        String[] columns = TableColumns.quizColumns;
        ContentValues values = buildQuizValues(challenge, columns);
        String where = "quizId =?";
        String[] whereArgs = new String[]{challenge.getID()};
        Cursor cursor = database.query("QuizTable", columns, where, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return database.insert("QuizTable", null, values);
        } else {
            cursor.close();
            return database.update("QuizTable", values, "quizId =?", whereArgs);
        }

    }

    /**
     * Never returns null: with an empty table it returns a fresh LabelHolder with nothing set,
     * otherwise the row with the highest AppUsageId.
     */
    public LabelHolder getLastAppUsage() {
        LabelHolder returnData = new LabelHolder();
        String orderBy = "AppUsageId DESC";
        Cursor cursor = database.query("AppUsageTable", TableColumns.appUsageColumns, null, null, null, null, orderBy);
        if (cursor.moveToFirst()) {
            returnData = readAppUsage(cursor);
        }
        cursor.close();
        return returnData;
    }

    /**
     * Upsert keyed on refId, with the same mixed return value as saveChapter.
     */
    public long saveLink(WonderLinkBase link) {
        String[] columns = TableColumns.referenceColumns;
        ContentValues values = buildLinkValues(link, columns);
        String where = "refId =?";
        String[] whereArgs = new String[]{link.getID()};
        Cursor cursor = database.query("ReferenceLinkTable", columns, where, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return database.insert("ReferenceLinkTable", null, values);
        } else {
            cursor.close();
            return database.update("ReferenceLinkTable", values, "refId =?", whereArgs);
        }

    }


    /**
     * Returns the notes JSON at index 2 of the notes columns, or null when the resource has no
     * row.
     */
    public String getNotesJson(String resourceId) {
        String whereClause = "resourceId =? ";
        String[] whereArgs = new String[]{resourceId};
        String notesJson = null;
        if (!database.isOpen()) openDatabase();
        Cursor cursor = database.query("NotesTable", TableColumns.notesColumns, whereClause, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            notesJson = cursor.getString(2);
            cursor.close();
            return notesJson;
        }
    }
    /**
     * Returns the new row id, or -1 when the insert fails or throws.
     */
    public long insertUsageHistory(WonderBookDetails usage) {
        ContentValues values = buildHistoryValues(usage, TableColumns.historyColumns);
        long returnId = -1;
        try {
            long id = database.insert("UsageHistoryTable", null, values);
            returnId = id;
        } catch (Exception e) {

        }
        return returnId;
    }

    /**
     * Acts only when the shared connection exists and is open; otherwise it does nothing.
     */
    public synchronized void close() {
        if (database != null && database.isOpen()) {
            helper.close();
        }
    }

    /**
     * Indexes 1 to 3 hold the id, date and time spent, the reverse of buildAppUsageValues.
     */
    public LabelHolder readAppUsage(Cursor cursor) {
        LabelHolder usage = new LabelHolder();
        usage.setHint(cursor.getString(1));
        usage.setCaption(cursor.getString(2));
        usage.setSummary(cursor.getString(3));
        return usage;
    }

    /**
     * Reads by fixed index: 0 is the row id and 1 to 22 follow the book column order, from bookId
     * through subjectYear. The same method serves BooksTable and UserBooksTable, so both column
     * lists must keep this order.
     */
    public WonderBook readBook(Cursor cursor) {
        String bookId = cursor.getString(1);
        String title = cursor.getString(2);
        String author = cursor.getString(3);
        WonderBook book = new WonderBook(bookId, title, author);

        String isbn = cursor.getString(4);
        book.setISBN(isbn);
        String syllabus = cursor.getString(5);
        book.setSyllabus(syllabus);
        String grade = cursor.getString(6);
        book.setGrade(grade);
        String subject = cursor.getString(7);
        book.setSubject(subject);

        String fileName = cursor.getString(8);
        book.setFileName(fileName);
        String fileType = cursor.getString(9);
        book.setFileType(fileType);
        int viewCount = cursor.getInt(10);
        book.setNumViewed(viewCount);
        int likeCount = cursor.getInt(11);
        book.setNumLikes(likeCount);
        String storeRating = cursor.getString(12);
        book.setStoreRating(storeRating);
        String dateCreated = cursor.getString(13);
        book.setDateCreated(dateCreated);
        String lastModDate = cursor.getString(14);
        book.setDateLastModified(lastModDate);
        String chapterListString = cursor.getString(15);
        book.setChapterListString(chapterListString);
        String quizListString = cursor.getString(16);
        book.setQuizListString(quizListString);
        String bookImage = cursor.getString(17);
        book.setDisplayImage(bookImage);
        String bookImageLoc = cursor.getString(18);
        book.setDisplayImageLoc(bookImageLoc);
        // Placeholder text; it is replaced from index 28 only when the cursor has the extended
        // columns.
        book.setBookType("bookType");
        String bookListPrice = cursor.getString(19);
        book.setListPrice(bookListPrice);
        String bookOfferPrice = cursor.getString(20);
        book.setOfferPrice(bookOfferPrice);
        String bookDesc = cursor.getString(21);
        book.setDescription(bookDesc);
        String subjectYear = cursor.getString(22);
        book.setSubjectYear(subjectYear);
        // extended columns, read only when the cursor has them
        if (cursor.getColumnCount() > 23) {
            // These three fields are set to empty strings rather than read, so indexes 23 to 25
            // are skipped.
            book.setChapterDisplayPrice("");
            book.setChapterSellPrice("");
            book.setChapterType("");
            try {
                // The publisher column must hold JSON; on a parse error the message is logged, the
                // publisher stays unset and reading continues.
                JSONObject publisher = new JSONObject(cursor.getString(26));
                book.setPublisher(publisher);
            } catch (JSONException e) {
                Log.e("DATA Source", e.getMessage());
            }
            String bookDatachaptersPrice = cursor.getString(27);
            book.setChaptersPrice(bookDatachaptersPrice);
            String bookDatabookType = cursor.getString(28);
            book.setBookType(bookDatabookType);

        }
        int id = cursor.getInt(0);
        book.setDbID(id);
        return book;
    }

    /**
     * Index 1 is the chapter id, 2 the book id, 3 the title, 4 and 5 the notes and quiz lists, and
     * 8 the description; indexes 6 and 7 are not read.
     */
    public WonderBookChapter readChapter(Cursor cursor) {
        String chapId = cursor.getString(1);
        String bookID = cursor.getString(2);
        String title = cursor.getString(3);
        String chapDesc = cursor.getString(8);
        WonderBookChapter chapter = new WonderBookChapter(bookID, chapId, title);
        String notesList = cursor.getString(4);
        String quizList = cursor.getString(5);
        chapter.setNotesListStr(notesList);
        chapter.setQuizListStr(quizList);
        int id = cursor.getInt(0);
        chapter.setDbID(id);
        chapter.setChapterDesc(chapDesc);
        return chapter;
    }
    /**
     * Values are read by index and each goes to the setter it is passed to, not the one its
     * variable name suggests; for example index 2 goes to setSubject and index 14 to setStatus.
     */
    public WonderBookDetails readUsageHistory(Cursor cursor) {
        WonderBookDetails historyData = new WonderBookDetails();
        String authorName = cursor.getString(1);
        String description = cursor.getString(2);
        String level = cursor.getString(3);
        String sourceLink = cursor.getString(4);
        String status = cursor.getString(5);
        String code = cursor.getString(6);
        String title = cursor.getString(7);
        String subject = cursor.getString(8);
        String publishedYear = cursor.getString(9);
        String edition = cursor.getString(10);
        String syllabus = cursor.getString(11);
        String isbn = cursor.getString(12);
        String language = cursor.getString(13);
        String coverUrl = cursor.getString(14);
        String grade = cursor.getString(15);

        historyData.setAuthorName(authorName);
        historyData.setSubject(description);
        historyData.setLevel(edition);
        historyData.setEdition(sourceLink);
        historyData.setSyllabus(status);
        historyData.setIsbn(code);
        historyData.setLanguage(title);
        historyData.setCoverUrl(subject);
        historyData.setPublishedYear(publishedYear);
        historyData.setGrade(level);
        historyData.setSortOrder(syllabus);
        historyData.setTitle(isbn);
        historyData.setDescription(language);
        historyData.setStatus(coverUrl);
        historyData.setCode(grade);

        return historyData;
    }

    /**
     * Requires openDatabase to have run; unlike isOpen it does not check for a null connection.
     */
    public boolean openDatabaseOpen() {
        return database.isOpen();
    }

    /**
     * The column at index 7 is passed to the constructor as the description and set again through
     * setDescription.
     */
    public WonderNotes readNotes(Cursor cursor) {
        String refId = cursor.getString(1);
        String chapId = cursor.getString(2);
        String type = cursor.getString(3);
        String link = cursor.getString(4);
        String name = cursor.getString(5);
        String description = cursor.getString(7);
        WonderNotes ref = new WonderNotes(refId, chapId, type, link, name, description);
        String dateCreated = cursor.getString(6);
        ref.setDateCreated(dateCreated);
        String desc = cursor.getString(7);
        ref.setDescription(desc);
        String fileType = cursor.getString(8);
        ref.setFileType(fileType);
        String mode = cursor.getString(9);
        ref.setMode(mode);
        int id = cursor.getInt(0);
        ref.setDbID(id);
        return ref;
    }

    /**
     * Expects the quiz column order. Index 4 supplies the type passed to the constructor, and
     * index 9 the name set through setQuizName.
     */
    public WonderQuiz readQuiz(Cursor cursor) {
        String quizId = cursor.getString(1);
        String quizType = cursor.getString(4);
        WonderQuiz challenge = new WonderQuiz(quizId, quizType);
        String chapId = cursor.getString(2);
        challenge.setChapId(chapId);
        String bookId = cursor.getString(3);
        challenge.setBookId(bookId);
        int numQues = cursor.getInt(5);
        challenge.setNumQues(numQues);
        String quizName = cursor.getString(9);
        challenge.setQuizName(quizName);
        String quizMode = cursor.getString(10);
        challenge.setQuizMode(quizMode);
        String dateCreated = cursor.getString(11);
        challenge.setDateCreated(dateCreated);
        int id = cursor.getInt(0);
        challenge.setDbID(id);
        int isValid = cursor.getInt(12);
        challenge.setPassageValid(isValid);
        String passageText = cursor.getString(13);
        challenge.setPassageText(passageText);
        String descrp = cursor.getString(14);
        challenge.setDescriptionText(descrp);
        String quizJson = cursor.getString(15);
        challenge.setQuizJsonString(quizJson);
        challenge.setQuizChapString("");
        return challenge;
    }

    /**
     * Opens the connection only once per process, since later calls see a non-null field. The
     * helper's readable database is asked only for its file path, and the new connection is opened
     * read-write, as read-write is the default mode when no other open flag is given.
     */
    public synchronized void openDatabase() throws SQLException {
        if(database == null) {
            database = SQLiteDatabase.openDatabase(helper.getReadableDatabase().getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
    }

    /**
     * Same index layout as readWebReference and readNotes: 1 to 5 go to the constructor, 6 to 9 to
     * setters, and 0 is the row id.
     */
    public WonderLinkBase readLink(Cursor cursor) {
        String refId = cursor.getString(1);
        String chapId = cursor.getString(2);
        String type = cursor.getString(3);
        String link = cursor.getString(4);
        String name = cursor.getString(5);
        WonderLinkBase ref = new WonderLinkBase(refId, chapId, type, link, name);
        String dateCreated = cursor.getString(6);
        ref.setDateCreated(dateCreated);
        String desc = cursor.getString(7);
        ref.setDescription(desc);
        String fileType = cursor.getString(8);
        ref.setFileType(fileType);
        String mode = cursor.getString(9);
        ref.setMode(mode);
        int id = cursor.getInt(0);
        ref.setDbID(id);
        return ref;
    }

    /**
     * Returns null when nothing matches. When several rows match, the loop keeps overwriting the
     * result, so the last row wins; three matches return the third. The columns passed must follow
     * the quiz column order, since readQuiz reads by index.
     */
    public WonderQuiz findQuiz(String[] columns, String whereClause, String[] whereArgs) {
        Cursor cursor = database.query("QuizTable", columns, whereClause, whereArgs, null, null, null);
        WonderQuiz challenge = null;
        if (cursor.moveToFirst()) {
            if(cursor.getCount() > 1)
            {
                while(!cursor.isAfterLast()) {
                    challenge = readQuiz(cursor);
                    cursor.moveToNext();
                }
            }
            else {
                challenge = readQuiz(cursor);
            }
        }
        cursor.close();
        return challenge;
    }


    /**
     * Same index layout as readLink, producing a web reference object.
     */
    public WonderWebReference readWebReference(Cursor cursor) {
        String refId = cursor.getString(1);
        String chapId = cursor.getString(2);
        String type = cursor.getString(3);
        String link = cursor.getString(4);
        String name = cursor.getString(5);
        WonderWebReference ref = new WonderWebReference(refId, chapId, type, link, name);
        String dateCreated = cursor.getString(6);
        ref.setDateCreated(dateCreated);
        String desc = cursor.getString(7);
        ref.setDescription(desc);
        String fileType = cursor.getString(8);
        ref.setFileType(fileType);
        String mode = cursor.getString(9);
        ref.setMode(mode);
        int id = cursor.getInt(0);
        ref.setDbID(id);
        return ref;
    }

    /**
     * Deletes every usage row whose stored date text equals the argument exactly.
     */
    public void deleteAppUsage(String dateTime) {
        String whereClause = "AppUsageDate = ?";
        database.delete("AppUsageTable", whereClause, new String[]{dateTime});
    }

    /**
     * Empties BooksTable, which clearAll leaves in place.
     */
    public void clearBooks() {
        String dataToDelete = "BooksTable";
        database.delete(dataToDelete, null, null);
    }

    /**
     * Returns the text of the last matching row, or an empty string when none exists. The id is
     * looked up with the CreatedOnline suffix, the same key saveEpubContent writes.
     */
    public String readEpubContent(String epubId) {
        Log.e("DATA","read content db started: "+System.currentTimeMillis());
        String result = "";
        String[] columns = new String[]{"maintext"};
        String[] whereArgs ={epubId+"CreatedOnline"};
        Cursor cursor = database.query("EpubHtmlLinkTable", columns, "epubId = ?", whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                result = cursor.getString(cursor.getColumnIndex("maintext"));

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }
    public void clearBookChapters() {
        String dataToDelete = "BookChapterTable";
        database.delete(dataToDelete, null, null);
    }

    /**
     * Deletes only after confirming the row exists, so a missing id is a no-op.
     */
    public void deleteGeneralData(String dataId) {
        String data = getGeneralData(dataId);
        if (data != null) {
            String whereClause = "dataId =?";
            String[] whereArgs = new String[]{dataId};
            database.delete("generalDataTable", whereClause, whereArgs);
        }
    }

    public void clearEpubLinks() {
        String dataToDelete = "EpubHtmlLinkTable";
        database.delete(dataToDelete, null, null);
    }

    /**
     * Picks one of three filters on partial id and response text. dataLookUpKey only decides
     * whether the first branch runs and is not part of its filter. The second branch needs both
     * valueToLookFor2 and dataLookUpKey2 to appear in the response.
     */
    public void deleteGeneralDataMatching(String startId, String valueToLookFor, String dataLookUpKey, String valueToLookFor2, String dataLookUpKey2) {
        if (valueToLookFor != null && dataLookUpKey != null && !valueToLookFor.isEmpty() && !dataLookUpKey.isEmpty()) {
            // Deletes rows whose id contains startId and whose response contains valueToLookFor,
            // both as substring matches.
            database.delete("generalDataTable", "dataId LIKE ? AND responseData LIKE ?",
                    new String[]{"%" + startId + "%", "%" + valueToLookFor + "%"});
        } else if (dataLookUpKey2 != null && !dataLookUpKey2.isEmpty()) {
            database.delete("generalDataTable", "dataId LIKE ? AND responseData LIKE ? AND responseData LIKE ?",
                    new String[]{"%" + startId + "%", "%" + valueToLookFor2 + "%", "%" + dataLookUpKey2 + "%"});
        } else {
            // Fallback when neither key is set: only valueToLookFor2 filters the response. Java
            // string joining turns a null argument into the word null inside the pattern.
            database.delete("generalDataTable", "dataId LIKE ? AND responseData LIKE ?",
                    new String[]{"%" + startId + "%", "%" + valueToLookFor2 + "%"});
        }
    }

    /**
     * The where text is used as given with no bound arguments, so any values must already be
     * written into it.
     */
    public List<WonderBookChapter> getChaptersWhere(String where) {
        return getChaptersWhere(where, null);
    }

    /**
     * Reads matching chapters through readChapter, so the chapter column list must match the
     * indexes readChapter uses.
     */
    private List<WonderBookChapter> getChaptersWhere(String where, String[] whereArgs) {
        List<WonderBookChapter> returnData = new ArrayList<>();
        Cursor cursor = database.query("BookChapterTable", TableColumns.chapterColumns, where, whereArgs, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            WonderBookChapter chapter = readChapter(cursor);
            returnData.add(chapter);
            cursor.moveToNext();
        }
        cursor.close();
        return returnData;
    }
    public void clearQuizAnswers() {
        String dataToDelete = "UpdateWithQuizAnswers";
        database.delete(dataToDelete, null, null);
    }

    /**
     * Queues an annotation action row stamped with the current time. The result is the row id as
     * text, or -1 on a failed insert. For a create action it becomes local followed by the id, so
     * row 42 returns local42.
     */
    public String saveAnnotation(String resourceId, JSONObject annotation, String dbAction, String bookId) {
        String response = "";
        ContentValues values = new ContentValues();
        values.put("annotationResourceId", resourceId);
        values.put("annotationJson", annotation.toString());
        values.put("dateTime", currentDateTime());
        values.put("annotationAction", dbAction);
        values.put("annotationBookId",bookId);
        // Only non-create actions carry the server id from the annotation's id key; a missing key
        // is logged and the row is inserted without it.
        if (!dbAction.equalsIgnoreCase("create")) {
            try {
                values.put("annotationId", annotation.getString("id"));
            } catch (JSONException e) {
                Log.e("WonderPublishDataSource", "JSONException", e);
            }
        }
        long id = database.insert("AnnotationActionTable", null, values);
        response += id;
        // A created annotation has no server id yet, so the row's own id prefixed with local
        // becomes its annotation id, and that value is returned to the caller.
        if (id != -1 && dbAction.equalsIgnoreCase("create")) {
            String where = "_id = " + id;
            values.clear();
            response = "local" + id;
            values.put("annotationId", response);
            database.update("AnnotationActionTable", values, where, null);
        }
        return response;
    }

    public void clearQuizzes() {
        String dataToDelete = "QuizTable";
        database.delete(dataToDelete, null, null);
    }

    /**
     * Upsert keyed on dataId: the existence check picks an update of the response text or an
     * insert of a new row holding both columns.
     */
    public void saveGeneralData(String dataId, String data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("responseData", data);
        if (!database.isOpen()) openDatabase();
        String generalData = getGeneralData(dataId);
        if (generalData != null) {
            String whereClause = "dataId =? ";
            String[] whereArgs = new String[]{dataId};
            database.update("generalDataTable", contentValues, whereClause, whereArgs);
        } else {
            contentValues.put("dataId", dataId);
            database.insert("generalDataTable", null, contentValues);
        }
    }

    public void clearReferenceLinks() {
        String dataToDelete = "ReferenceLinkTable";
        database.delete(dataToDelete, null, null);
    }

    /**
     * Upsert keyed on the epub id plus the suffix; the lookup, insert and update all use the
     * suffixed id.
     */
    public void saveEpubContent(String epubId, String mainText) {
        ContentValues values = new ContentValues();
        epubId += "CreatedOnline";
        values.put("maintext", mainText);
        String where = "epubId =?";
        String[] whereArgs = new String[]{epubId};
        Cursor cursor = database.query("EpubHtmlLinkTable", null, where, whereArgs, null, null, null);
        if (cursor.getCount() == 0) {
            values.put("epubId", epubId);
            database.insert("EpubHtmlLinkTable", null, values);
        } else {
            database.update("EpubHtmlLinkTable", values, where, whereArgs);
        }
        cursor.close();
    }

    /**
     * Updates only an annotation that getAnnotation finds, replacing its JSON and timestamp.
     */
    public void updateAnnotation(String resourceId, String annotationId, JSONObject annotation) {
        String annotationStr = getAnnotation(resourceId, annotationId);
        if (annotationStr != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("annotationJson", annotation.toString());
            contentValues.put("dateTime", currentDateTime());
            // When resourceId contains local, the stored action is left as it was; otherwise it
            // becomes update.
            if (!resourceId.contains("local")) {
                contentValues.put("annotationAction", "update");
            }
            String whereClause = "annotationResourceId =? and annotationId =?";
            String[] whereArgs = new String[]{annotationId, resourceId};
            database.update("AnnotationActionTable", contentValues, whereClause, whereArgs);
        }
    }

    /**
     * Null-safe check, usable before openDatabase has run.
     */
    public boolean isOpen() { return database != null && database.isOpen(); }

    /**
     * Removes one book's chapters, quizzes and download marker.
     */
    public void deleteBookData(String bookId) { deleteBookData(Collections.singletonList(bookId)); }
}
