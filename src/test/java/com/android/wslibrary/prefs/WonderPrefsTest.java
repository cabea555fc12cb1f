/*
 * Exercises WonderPrefs on the context LibraryTestSupport.start returns. It covers the token that
 * reads nil when signed out, the lists of seen and to-do resource ids, the map of paused download
 * times and the encrypted password. The marking calls depend on the token, so each test sets it
 * before adding ids.
 */
package com.android.wslibrary.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.wslibrary.LibraryTestSupport;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The session rules kept in the preferences: "nil" means signed out, per-user marks are only kept
 * while signed in, and the stored password is encrypted with the device keys and the salt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WonderPrefsTest {

    private Context context;
    private WonderPrefs prefs;

    @Before
    public void setUp() {
        context = LibraryTestSupport.start();
        prefs = WonderPrefs.getInstance(context);
    }

    @Test
    public void signingOutDropsTheTokenAndStopsMarkingResources() {
        // A fresh store has no token, so it reads back as nil, and addSeenResource then records
        // nothing.
        assertEquals("nil", prefs.getAccessToken());
        prefs.addSeenResource("501");
        assertEquals("", prefs.getSeenResources());

        prefs.setAccessToken("tok_0123456789abcdef");
        prefs.addSeenResource("501");
        prefs.addResAddedToDo("502");
        // Ids are kept between commas, so searching for ,501, matches that whole id and not one
        // that merely contains 501.
        assertTrue(prefs.getSeenResources().contains(",501,"));
        assertTrue(prefs.isTodoAdded("502"));
        // 50 is a prefix of 502, yet it is not reported as added: the check matches whole ids
        // only.
        assertFalse(prefs.isTodoAdded("50"));

        prefs.clearAccessToken();
        assertEquals("nil", prefs.getAccessToken());
        prefs.addSeenResource("503");
        assertFalse(prefs.getSeenResources().contains("503"));
    }

    @Test
    public void removingAToDoLeavesTheIdThatEndsWithIt() {
        prefs.setAccessToken("tok_0123456789abcdef");
        prefs.addResAddedToDo("12");
        prefs.addResAddedToDo("2");

        // Removing 2 must not also strip the trailing 2 of 12; afterwards the list holds 12 and
        // not 2.
        prefs.removeResAddedToDo("2");

        assertTrue(prefs.isTodoAdded("12"));
        assertFalse(prefs.isTodoAdded("2"));
    }

    @Test
    public void aPausedDownloadIsRemovedBesideAnotherPausedAtAnEpochTime() {
        // Two epoch-millisecond times 500 ms apart; removing one key leaves the other entry with
        // its value unchanged.
        prefs.putVideoDownloadPausedMap("601", 1700000000000L);
        prefs.putVideoDownloadPausedMap("602", 1700000000500L);

        prefs.removeVideoDownloadPausedMap("601");

        assertEquals(Collections.singletonMap("602", 1700000000500L), prefs.getVideoDownloadPausedMap());
    }

    @Test
    public void thePasswordIsStoredEncryptedAndOnlyTheSameSaltReadsIt() {
        // The keys are set before the save because the stored value is encrypted with them.
        prefs.setKeys("0b8a7a54-6c1f-4d2e-9f3a-2d5e8c7b1a90");

        prefs.saveHashedValue("secret123", "salt-1");

        assertEquals("secret123", prefs.getDecryptedHash("salt-1"));
        // A different salt does not give back the password, so the salt takes part in decryption.
        assertNotEquals("secret123", prefs.getDecryptedHash("salt-2"));
        // Reads the raw value stored under hshd in WonderPublishSP to show the plain password is
        // not present there.
        assertFalse(context.getSharedPreferences("WonderPublishSP", Context.MODE_PRIVATE).getString("hshd", "").contains("secret123"));
    }
}
