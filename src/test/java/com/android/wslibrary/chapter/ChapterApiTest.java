/*
 * Exercises ChapterApi against answers from the StandinServer rule in a Robolectric sandbox, with
 * LibraryTestSupport restarting the library before each test. Results arrive from a background
 * loader thread, so each test waits with Pump.until on a field set by a callback or on a value
 * appearing in WonderPrefs. The helpers request and open share the chapters and code fields, which
 * their ResultListener fills. open also waits for the chapter resources, which are stored after
 * the list is delivered.
 */
package com.android.wslibrary.chapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.callbacks.AvailabilityListener;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;

/**
 * Opening a book's chapter list: the full-book bundle is downloaded once, each chapter's
 * resources are kept, and the next opening is answered from the stored copy (code 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChapterApiTest {

    /**
     * JUnit creates a new test instance per test, so each test gets its own server rule and its
     * own request record.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    private WonderPrefs prefs;
    private JSONObject chapters;
    /**
     * Status delivered with the chapters: 200 for a server answer and 0 for the stored copy, as
     * the assertions expect.
     */
    private int code;

    @Before
    public void setUp() {
        // start() runs first so the prefs singleton is built on this test's Application.
        prefs = WonderPrefs.getInstance(LibraryTestSupport.start());
    }

    @Test
    public void theBundleIsFetchedOnceAndThenServedFromTheStoredCopy() throws Exception {
        WonderBook book = new WonderBook("101", "Physics Class 11", "");

        open(book);
        JSONArray list = chapters.getJSONArray("chapters");
        assertEquals(200, code);
        assertEquals(2, list.length());
        assertEquals("12", list.getJSONObject(1).getString("chapterId"));
        // Resources are stored per chapter id, here "11", rather than per book.
        JSONArray resources = new JSONObject(prefs.getUserChaptersDetails("11")).getJSONArray("results");
        assertEquals(5, resources.length());
        assertEquals("501", resources.getJSONObject(0).getString("id"));

        // The second open is answered from prefs with code 0, and only one bundle request reached
        // the server in total.
        open(book);
        assertEquals(0, code);
        assertEquals(2, chapters.getJSONArray("chapters").length());
        assertEquals(1, standin.requests("metainfo/getAllChaptersMetaInfo").size());
    }

    @Test
    public void offlineAStoredListThatDoesNotParseIsAskedForAgain() throws Exception {
        // With no active network the device looks offline, and the stored list is cut off
        // mid-array, so it cannot parse.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        prefs.setUserChapters("101", "{\"chapters\": [");

        // Even offline, the broken copy is not served; the test expects a fresh 200 answer with
        // both chapters.
        request(new WonderBook("101", "Physics Class 11", ""));
        // Waits for the list only, which is why request is used here instead of open.
        Pump.until("chapters", () -> chapters != null);
        assertEquals(200, code);
        assertEquals(2, chapters.getJSONArray("chapters").length());
    }

    @Test
    public void theLoadersThreadEndsOnceTheChaptersAreStored() {
        // Takes a snapshot of live threads, so only a loader started by this open is looked for.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        open(new WonderBook("101", "Physics Class 11", ""));
        // Passes once no new thread named WSLibChapterThread is alive. A loader that never ends
        // keeps this wait from succeeding.
        Pump.until("the loader's thread ended", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().equals("WSLibChapterThread")));
    }

    @Test
    public void theUsersAddedResourcesAreKeptForAChapterNotStoredYet() throws Exception {
        // A token makes the request carry X-Auth-Token, as LoginUtilsTest checks for requests
        // after login.
        prefs.setAccessToken("tok_0123456789abcdef");
        // One-element array, so the anonymous listener can set a value the test thread reads.
        JSONObject[] added = {null};
        new ChapterApi().loadAddedResources("11", false, new AvailabilityListener() {
            @Override
            public void availabilityStatus(boolean available) {
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int status) {
                added[0] = jsonObject;
            }

            @Override
            public void onWSResultFailed(String error, int status) {
                throw new AssertionError("added resources failed: " + error + " " + status);
            }
        });
        Pump.until("added resources", () -> added[0] != null);
        // Chapter "11" had nothing stored before, so its entry now holds just the one added
        // resource, id "902".
        JSONArray kept = new JSONObject(prefs.getUserChaptersDetails("11")).getJSONArray("results");
        assertEquals(1, kept.length());
        assertEquals("902", kept.getJSONObject(0).getString("id"));
    }

    private void open(WonderBook book) {
        request(book);
        Pump.until("chapters", () -> chapters != null);
        // the resources are stored on the loader's thread after the list is delivered
        Pump.until("chapter resources", () -> !prefs.getUserChaptersDetails("12").isEmpty());
    }

    private void request(WonderBook book) {
        // Cleared so the wait that follows sees only this call's answer.
        chapters = null;
        new ChapterApi().getAllChapters("101", false, book, false, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int status) {
                chapters = jsonObject;
                code = status;
            }

            @Override
            public void onWSResultFailed(String error, int status) {
                // Any failure callback fails the test immediately.
                throw new AssertionError("chapters failed: " + error + " " + status);
            }
        });
    }
}
