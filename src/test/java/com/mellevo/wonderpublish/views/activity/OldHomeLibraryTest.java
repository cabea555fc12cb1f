/*
 * setUp signs in, builds the home, selects bottom tab 1 and waits until the library list holds two
 * books; each test then works from that list. The tests open a book's chapters, download a book
 * through its popup menu, redeem book codes, and relaunch the home onto the library tab. The
 * checks read the parameters the StandinServer rule recorded and the texts shown in the activity's
 * views.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.WonderBook;
import com.google.android.material.tabs.TabLayout;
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

import java.time.Duration;

/** The old home's library tab: the user's books, a book opening its chapters, a whole-book download, a book code. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeLibraryTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private Context context;
    /**
     * Built in setUp, after signIn, so every test gets a signed-in home.
     */
    private MainActivity home;
    /**
     * The library list, which setUp waits on until it holds two rows.
     */
    private RecyclerView books;

    @Before
    public void setUp() {
        context = OldHomeTestSupport.start();
        OldHomeTestSupport.signIn(context);
        home = OldHomeTestSupport.home(context);
        ((TabLayout) home.findViewById(R.id.main_bottom_navigation)).getTabAt(1).select();
        books = home.findViewById(R.id.libraryrecyclerlist);
        Pump.until("the library", () -> books.getAdapter() != null && books.getAdapter().getItemCount() == 2);
    }

    private View menuOfFirstBook() {
        // The row may not be bound yet, so the test waits before reading its menu view.
        Pump.until("the first book", () -> books.findViewHolderForAdapterPosition(0) != null);
        return books.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.showdetailsview);
    }

    @Test
    public void theLibraryListsTheUsersBooksAndABookOpensItsChapters() {
        RecyclerView.ViewHolder first = books.findViewHolderForAdapterPosition(0);
        // The title shown in row 0 must match the title of the book that is passed to the chapters
        // screen.
        String title = ((TextView) first.itemView.findViewById(R.id.booknametextlibrary)).getText().toString();
        first.itemView.findViewById(R.id.librarybookitemframe).performClick();
        Intent chapters = OldHomeTestSupport.nextScreen(home);
        assertEquals(NewChaptersListActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals(title, ((WonderBook) chapters.getSerializableExtra("library book")).getTitle());
    }

    @Test
    public void aBookIsDownloadedWholeForOfflineReading() {
        // Choosing Download opens a confirmation dialog, and its positive button starts the
        // download.
        OldHomeTestSupport.choose(menuOfFirstBook(), "Download");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The downloader hands its steps to the main thread with short delays.
        Pump.until("the download", () -> {
            // idleFor moves the main looper's clock forward 300 ms on each poll, so steps posted
            // with a delay get their turn to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return OldHomeTestSupport.shows(home.getWindow().getDecorView(), "Book has been downloaded");
        });
        // The chapters metadata request must carry bookId 102.
        assertEquals("102", standin.lastRequest("metainfo/getAllChaptersMetaInfo").param("bookId"));
        // After the download the same menu offers Downloaded; choose throws if no entry has that
        // title, so this line is the check.
        OldHomeTestSupport.choose(menuOfFirstBook(), "Downloaded");
    }

    @Test
    public void aRelaunchToTheLibraryTabOpensTheLibrary() {
        // relaunchTab 1 must leave the bottom navigation on the library tab when the home starts.
        Intent relaunch = new Intent(context, MainActivity.class).putExtra("relaunchMessage", "Language changed").putExtra("relaunchTab", 1);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertEquals(1, ((TabLayout) again.findViewById(R.id.main_bottom_navigation)).getSelectedTabPosition());
    }

    @Test
    public void aBookCodeNeedsTenDigitsAndOnlyAnAllocatedCodeReloadsTheLibrary() {
        EditText code = home.findViewById(R.id.promocodeEditTxt);
        // Five digits fail the local length check; lastRequest null shows that no validation
        // request was sent.
        code.setText("12345");
        home.findViewById(R.id.promocodeFrameBtn).performClick();
        assertEquals("Not a valid access code! 10 digits required.", code.getError().toString());
        assertNull(standin.lastRequest("api/bookCdValidate"));

        // Ten digits pass the local check and go to the server, which refuses this code.
        code.setText("1234567890");
        home.findViewById(R.id.promocodeFrameBtn).performClick();
        Pump.until("the refusal", () -> OldHomeTestSupport.shows(home.getWindow().getDecorView(), "Invalid access code!!!"));
        assertEquals("1234567890", standin.lastRequest("api/bookCdValidate").param("bookCode"));

        // A seeded code of the mock tests adds them to the library.
        code.setText("4455667788");
        home.findViewById(R.id.promocodeFrameBtn).performClick();
        // An accepted code reloads the library, which then holds three books, and clears the
        // field.
        Pump.until("the library reload", () -> books.getAdapter().getItemCount() == 3);
        assertTrue(code.getText().toString().isEmpty());
    }
}
