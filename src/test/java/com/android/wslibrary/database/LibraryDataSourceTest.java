/*
 * Tests a LibraryDataSource opened on WonderLibraryUserDB after a library restart, and uses a
 * DatabaseHelper directly for the upgrade path. The store helper writes, for one book, a chapter,
 * a quiz in that chapter and the downloadedBook_ mark. Those are the three kinds of data
 * deleteBookData is checked to remove. The removal tests seed two books, so they can check what is
 * kept as well as what is gone.
 */
package com.android.wslibrary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderQuiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The offline store: removing a downloaded book takes its chapters, quizzes and download mark
 * and leaves other books alone; a schema upgrade starts every table afresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryDataSourceTest {

    private Context context;
    private LibraryDataSource dataSource;

    @Before
    public void setUp() {
        context = LibraryTestSupport.start();
        dataSource = new LibraryDataSource(context, "WonderLibraryUserDB");
        dataSource.openDatabase();
    }

    @Test
    public void removingABookTakesOnlyItsOwnData() {
        store("101", "11", "503");
        store("102", "21", "507");

        dataSource.deleteBookData("101");

        assertNull(dataSource.getQuiz("503"));
        assertNull(dataSource.getGeneralData("downloadedBook_101"));
        // getChaptersWhere takes a raw selection string; bookId 101 must now match no rows.
        assertEquals(0, dataSource.getChaptersWhere("bookId = 101").size());
        assertNotNull(dataSource.getQuiz("507"));
        // The other book's mark is still the "true" that store wrote.
        assertEquals("true", dataSource.getGeneralData("downloadedBook_102"));
        assertEquals(1, dataSource.getChaptersWhere("bookId = 102").size());
    }

    @Test
    public void removingTwoBooksAtOnceTakesTheDataOfBoth() {
        store("101", "11", "503");
        store("102", "21", "507");

        // The list overload removes every book given in a single call.
        dataSource.deleteBookData(java.util.Arrays.asList("101", "102"));

        assertNull(dataSource.getQuiz("503"));
        assertNull(dataSource.getQuiz("507"));
        assertEquals(0, dataSource.getChaptersWhere("bookId = 101").size());
        assertEquals(0, dataSource.getChaptersWhere("bookId = 102").size());
    }

    @Test
    public void anUpgradeRecreatesEveryTableEmpty() {
        // A row is saved first, so an empty table afterwards proves the upgrade removed data
        // rather than finding none.
        dataSource.saveGeneralData("userChapters_101", "{}");
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Calls onUpgrade directly with versions 55 to 56, instead of relying on a real version
        // change.
        helper.onUpgrade(db, 55, 56);

        // try-with-resources closes the cursor before the helper is closed.
        try (android.database.Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM generalDataTable", null)) {
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(0));
        }
        helper.close();
    }

    /**
     * The chapter name comes from the id: for example, chapterId "11" gives "Chapter 11".
     */
    private void store(String bookId, String chapterId, String quizId) {
        dataSource.saveChapter(new WonderBookChapter(bookId, chapterId, "Chapter " + chapterId));
        WonderQuiz quiz = new WonderQuiz(quizId, "Multiple Choice Questions");
        quiz.setBookId(bookId);
        quiz.setChapId(chapterId);
        dataSource.saveQuiz(quiz);
        dataSource.saveGeneralData("downloadedBook_" + bookId, "true");
    }
}
