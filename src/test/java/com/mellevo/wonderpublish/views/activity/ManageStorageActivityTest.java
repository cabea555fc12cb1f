/*
 * Robolectric tests of ManageStorageActivity. Each test writes files under the app's external
 * files directory, and some also save videoDownload records in the WonderLibraryUserDB database,
 * before opening the screen through open(). Each test then waits for the stored-books list to
 * settle, or for the screen to close. The StandinServer rule and signIn apply to every test, so
 * the screen always starts from the Context that SignedIn.start() returns. The list is checked
 * through its adapter's item count, not through drawn rows, except where a row's text picks which
 * row to tap.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Manage storage, opened from the drawer: the books of the library that have downloads on the device,
 * and downloads that outlived their book's access.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageStorageActivityTest {

    /**
     * JUnit 4 requires rule fields to be public, and the rule wraps each test in this class.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Set anew before each test and used both to find the external files directory and to build
     * intents.
     */
    private Context app;

    @Before
    public void signIn() {
        app = SignedIn.start();
    }

    /**
     * setup() drives create, start and resume with SHOW_NEW_HEADER set to true, and the list may
     * still be empty when it returns, so callers wait on it instead of reading it at once.
     */
    private ManageStorageActivity open() {
        return Robolectric.buildActivity(ManageStorageActivity.class,
                new Intent(app, ManageStorageActivity.class).putExtra("SHOW_NEW_HEADER", true)).setup().get();
    }

    @Test
    public void aBookWithDownloadsIsListed() throws IOException {
        // A chapter file inside books/epub/101 represents a downloaded epub of book 101, which the
        // screen finds by its folder.
        File chapter = new File(app.getExternalFilesDir(null), ".BooksMojo/books/epub/101/chapter1.html");
        // Without the nested folders in place, FileOutputStream throws FileNotFoundException.
        chapter.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(chapter)) {
            // The 4096 zero bytes only give the file a non-zero size; no test reads them back.
            out.write(new byte[4096]);
        }
        ManageStorageActivity storage = open();

        // The adapter is null until the list is built, so it is checked before counting; exactly
        // one row is expected for the one book folder.
        Pump.until("the book row", () -> {
            RecyclerView list = storage.findViewById(R.id.storedBooksRecyclerView);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void twoBooksDownloadedIntoTheSameFolderAreBothListed() throws IOException {
        // Two sibling folders, 101 and 102, under the same epub directory must give two rows
        // rather than one merged row.
        for (String id : new String[]{"101", "102"}) {
            File chapter = new File(app.getExternalFilesDir(null), ".BooksMojo/books/epub/" + id + "/chapter1.html");
            chapter.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(chapter)) {
                out.write(new byte[4096]);
            }
        }
        ManageStorageActivity storage = open();
        // The view is looked up once, but the condition reads its adapter anew on each check,
        // since the adapter may be attached after open() returns.
        RecyclerView list = storage.findViewById(R.id.storedBooksRecyclerView);

        Pump.until("the two book rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void withNothingDownloadedTheScreenCloses() {
        ManageStorageActivity storage = open();

        // With nothing written to storage, the screen shows this toast and is expected to finish
        // on its own.
        Pump.until("the empty-storage message", () -> "App storage is empty.".equals(ShadowToast.getTextOfLatestToast()));
        // Advancing the main looper's clock by one second runs anything posted with a delay of up
        // to a second, and only then is isFinishing checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(storage.isFinishing());
    }

    @Test
    public void aDownloadedVideoOfAnExpiredBookIsDeletedWhileACurrentBooksStays() throws IOException {
        // the seeded Ravi (a session of his on another device): the JEE mocks, whose access ended, and a test series
        WonderPrefs.getInstance(app).setAccessToken("tok_5a5a5a5a5a5a5a5a");
        // Each video's name starts with its book's id and ends with the number that keys its
        // videoDownload record.
        File expired = video("103_3_900.mp4");
        File current = video("301_3_901.mp4");
        // The records are saved and the database is closed before the activity opens, so the rows
        // already exist when the screen reads them.
        LibraryDataSource records = new LibraryDataSource(app, "WonderLibraryUserDB");
        records.openDatabase();
        records.saveGeneralData("videoDownload900", "{\"topicName\":\"Cells\",\"resName\":\"Cell video\"}");
        records.saveGeneralData("videoDownload901", "{\"topicName\":\"Motion\",\"resName\":\"Motion video\"}");
        records.close();
        ManageStorageActivity storage = open();

        // By the time one row appears, the expired book's video must be gone from disk while the
        // current book's video remains.
        Pump.until("the book row", () -> {
            RecyclerView list = storage.findViewById(R.id.storedBooksRecyclerView);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        assertFalse(expired.exists());
        assertTrue(current.exists());
    }

    @Test
    public void deletingOneBooksDownloadsLeavesTheOtherBooksVideo() throws IOException {
        // The two videos belong to books 101 and 102, and both have records, so two rows are
        // listed.
        File physics = video("101_3_901.mp4");
        File chemistry = video("102_3_902.mp4");
        LibraryDataSource records = new LibraryDataSource(app, "WonderLibraryUserDB");
        records.openDatabase();
        records.saveGeneralData("videoDownload901", "{\"topicName\":\"Motion\",\"resName\":\"Motion video\"}");
        records.saveGeneralData("videoDownload902", "{\"topicName\":\"Moles\",\"resName\":\"Mole video\"}");
        records.close();
        ManageStorageActivity storage = open();
        RecyclerView list = storage.findViewById(R.id.storedBooksRecyclerView);
        Pump.until("the two book rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // The select button is pressed first so that the row tap marks the row for deletion.
        storage.findViewById(R.id.select_button).performClick();
        // Row order is not fixed, so the row to tap is found by its title: index 0 if the first
        // child shows it, otherwise index 1.
        int physicsRow = OldHomeTestSupport.shows(list.getChildAt(0), "Physics Class 11") ? 0 : 1;
        OldHomeTestSupport.tap(list, physicsRow);
        // Delete opens an AlertDialog, and its negative button is what goes on to delete, since
        // the file is expected to be gone afterwards.
        storage.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The file is deleted first and the list is rebuilt with one row after that, while the
        // other book's video stays.
        Pump.until("the book's video deleted", () -> !physics.exists());
        Pump.until("the list rebuilt", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(chemistry.exists());
    }

    @Test
    public void theSelectMenuTappedWhileTheListLoadsDoesNotCrash() {
        // Built without SHOW_NEW_HEADER and with no files, and the menu item is clicked right
        // after setup while the list is still loading; clickMenuItem returns true once the item
        // has been handled without throwing.
        ManageStorageActivity storage = Robolectric.buildActivity(ManageStorageActivity.class, new Intent(app, ManageStorageActivity.class)).setup().get();

        assertTrue(shadowOf(storage).clickMenuItem(R.id.selectionOption));
    }

    /**
     * Writes 2048 zero bytes to the named file under .Videos, creating its folders first, and
     * returns the file.
     */
    private File video(String name) throws IOException {
        File video = new File(app.getExternalFilesDir(null), ".Videos/" + name);
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        return video;
    }
}
