/*
 * Drives LibraryRepository.loadLibraryContent through the load helper. The helper clears books,
 * starts the load and pumps until the BookResultListener fills books and code. The StandinServer
 * rule answers wsLibrary/getUsersBooks and records each request, so the tests can count requests
 * and read their parameters. The token set in setUp makes every load run as a signed-in user.
 */
package com.android.wslibrary.chapter;

import static org.junit.Assert.assertEquals;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.models.WonderBook;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The user's library: fetched from the server and stored, then answered from the stored books
 * (code 0) until a refresh asks the server again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryRepositoryTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private List<WonderBook> books;
    private int code;

    @Before
    public void setUp() {
        WonderPrefs.getInstance(LibraryTestSupport.start()).setAccessToken("tok_0123456789abcdef");
    }

    @Test
    public void theLibraryIsStoredAndReadBackUntilARefresh() {
        load(false);
        assertEquals(200, code);
        // the seeded user's two books and the test series registered for
        assertEquals(3, books.size());
        // The first load is sent with apiMode=optimized.
        assertEquals("optimized", standin.lastRequest("wsLibrary/getUsersBooks").param("apiMode"));

        // A second load without refresh comes from storage: code 0, the same three books, and
        // still one server request.
        load(false);
        assertEquals(0, code);
        assertEquals(3, books.size());
        // Ids are sorted before comparing, so the order the stored books come back in does not
        // matter.
        assertEquals("[101, 102, 301]", books.stream().map(WonderBook::getID).sorted()
                .collect(java.util.stream.Collectors.toList()).toString());
        assertEquals(1, standin.requests("wsLibrary/getUsersBooks").size());

        // A refresh goes back to the server and is marked mode=refresh.
        load(true);
        assertEquals(200, code);
        assertEquals("refresh", standin.lastRequest("wsLibrary/getUsersBooks").param("mode"));
    }

    @Test
    public void aTitleWithAQuoteOrBracketsLoadsAsSentAndAQuotedListIsStillRead() {
        // Titles contain an escaped quote and brackets, and they must come back exactly as sent.
        standin.answer("wsLibrary/getUsersBooks", "{\"books\":[{\"id\":\"101\",\"title\":\"The \\\"Best\\\" Physics\"},"
                + "{\"id\":\"102\",\"title\":\"[Revised] Chemistry {Part 1}\"}],\"serverTime\":\"2025-06-01 09:00:00\"}");
        load(true);
        assertEquals("The \"Best\" Physics", books.get(0).getTitle());
        assertEquals("[Revised] Chemistry {Part 1}", books.get(1).getTitle());

        // Here books is a JSON string that holds an array, not an array itself, and it is still
        // parsed.
        standin.answer("wsLibrary/getUsersBooks", "{\"books\":\"[{\\\"id\\\":\\\"101\\\",\\\"title\\\":\\\"Physics\\\"}]\"}");
        load(true);
        assertEquals("Physics", books.get(0).getTitle());
    }

    private void load(boolean refresh) {
        // Cleared so the wait that follows sees only this load's answer.
        books = null;
        new LibraryRepository().loadLibraryContent(refresh, new BookResultListener() {
            @Override
            public void onWSBookResultSuccess(List<WonderBook> bookList, int status) {
                books = bookList;
                code = status;
            }

            @Override
            public void onWSBookResultFailed(String error, int status) {
                throw new AssertionError("library failed: " + error + " " + status);
            }
        });
        Pump.until("library", () -> books != null);
    }
}
