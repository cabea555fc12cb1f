/*
 * Checks the share target that takes a link from another app. share() starts it with a shared URL.
 * With an empty library it shows a message and finishes. With one book added to the user-books
 * database it shows the books fragment carrying the link. A recreated screen still holds exactly
 * one copy of that fragment.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A link shared from another app offers the books of the user's library to add it to. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private Context context;

    @Before
    public void setUp() {
        // Each test starts signed in with an empty library, so the first share sees no books.
        context = AccountTestSupport.start();
        AccountTestSupport.signIn(context);
    }

    private ShareToActivity share() {
        return Robolectric.buildActivity(ShareToActivity.class,
                new Intent(context, ShareToActivity.class).putExtra("sharedUrl", "https://example.org/notes")).setup().get();
    }

    @Test
    public void aSharedLinkOffersTheBooksOfTheLibraryOrClosesWithoutAny() {
        // With no books it shows the no-book message and finishes at once.
        ShareToActivity empty = share();
        assertEquals(context.getString(R.string.share_lib_no_book), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());

        // Books are written straight to the user-books database. The database is closed before the
        // screen opens and reads it.
        LibraryDataSource library = new LibraryDataSource(context, "WonderLibraryUserDB");
        library.openDatabase();
        library.insertUserBook(new WonderBook("101", "Physics Class 11", "Acme Learning"));
        library.close();
        ShareToActivity share = share();
        assertFalse(share.isFinishing());
        Fragment books = share.getSupportFragmentManager().findFragmentById(R.id.sharetoframe);
        assertTrue(books instanceof UserBooksFragment);
        // The shared link reaches the books fragment as its param2 argument.
        assertEquals("https://example.org/notes", books.getArguments().getString("param2"));
        // The book just inserted is the first entry of the activity's static bookList.
        assertEquals("101", ShareToActivity.bookList.get(0).getID());
    }

    @Test
    public void aTurnedScreenStillShowsOneListOfBooks() {
        LibraryDataSource library = new LibraryDataSource(context, "WonderLibraryUserDB");
        library.openDatabase();
        library.insertUserBook(new WonderBook("101", "Physics Class 11", "Acme Learning"));
        library.close();
        ActivityController<ShareToActivity> share = Robolectric.buildActivity(ShareToActivity.class,
                new Intent(context, ShareToActivity.class).putExtra("sharedUrl", "https://example.org/notes")).setup();
        // Recreating stands in for turning the screen. Counting fragments in the frame catches a
        // second list added by the new instance.
        share.recreate();
        assertEquals(1, share.get().getSupportFragmentManager().getFragments().stream()
                .filter(books -> books.getId() == R.id.sharetoframe).count());
    }
}
