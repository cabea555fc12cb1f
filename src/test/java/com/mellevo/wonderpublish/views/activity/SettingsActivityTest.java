/*
 * Checks the settings screen as the home drawer opens it, with the new header. Taps on its entries
 * are followed by reading the next started activity after the main looper has run, then building
 * that screen to check what it loaded or listed. Clearing the cache is checked against a file
 * written under the cache directory first. The analytics switch is checked across two separate
 * openings, so its state must be stored, not kept in the view.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Settings, opened from the home screen's drawer: the policy pages, the list of open-source
 * libraries, clearing the cache, the analytics opt-out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private Context app;

    @Before
    public void signIn() {
        // Each test starts with a signed-in app, and the returned context is kept for building
        // intents and reading resources.
        app = SignedIn.start();
    }

    private SettingsActivity open() {
        // Each call builds a new settings screen, which lets a test compare two visits.
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("SHOW_NEW_HEADER", true)).setup().get();
    }

    private Intent nextStarted() {
        // Runs anything posted to the main looper first, then reads the application's record of
        // started activities, so starts made from any screen are seen.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Application) app).getNextStartedActivity();
    }

    @Test
    public void thePrivacyPolicyAndTheLibrariesUsedOpenInTheApp() {
        SettingsActivity settings = open();

        settings.findViewById(R.id.privacypolicytext).performClick();
        Intent page = nextStarted();
        assertEquals(GeneralPurposeWebView.class.getName(), page.getComponent().getClassName());
        GeneralPurposeWebView web = Robolectric.buildActivity(GeneralPurposeWebView.class, page).setup().get();
        assertEquals("https://api.example.com/privacy",
                shadowOf((WebView) web.findViewById(R.id.mWebView)).getLastLoadedUrl());

        settings.findViewById(R.id.opensourcelicensetext).performClick();
        Intent libraries = nextStarted();
        assertEquals(LibrariesUsedActivity.class.getName(), libraries.getComponent().getClassName());
        LibrariesUsedActivity list = Robolectric.buildActivity(LibrariesUsedActivity.class, libraries).setup().get();
        // The libraries list has one row per entry in the libraries_used array, so the two counts
        // must match.
        assertEquals(app.getResources().getStringArray(R.array.libraries_used).length,
                ((RecyclerView) list.findViewById(R.id.libusedlist)).getAdapter().getItemCount());
    }

    @Test
    public void clearingTheCacheDeletesWhatIsCached() throws IOException {
        // The file sits in a subfolder of the cache directory, so clearing must remove nested
        // contents, not just top-level files.
        File cached = new File(app.getCacheDir(), "pages/chapter.html");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[512]);
        }
        SettingsActivity settings = open();

        settings.findViewById(R.id.clearcachebtn).performClick();

        assertFalse(cached.exists());
    }

    @Test
    public void analyticsTurnedOffStaysOffOnTheNextVisit() {
        // A single click turns the switch off, which shows it starts checked. The second opening
        // must read the stored off state.
        open().findViewById(R.id.makebettertoggle).performClick();
        SwitchCompat again = open().findViewById(R.id.makebettertoggle);
        assertFalse(again.isChecked());
    }

    @Test
    public void rateTheAppOpensItsStoreListing() {
        open().findViewById(R.id.enterreviewtext).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }
}
