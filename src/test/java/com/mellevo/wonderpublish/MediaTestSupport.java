/*
 * Test helper for the video and audio jobs: a signed-in session with its library database open, the player opened
 * on a chapter's video, and a wait that also moves the clock, since the player's own thread schedules its work by time. (The clips the stand-in serves
 * as videos are made by the stand-in's Media.)
 */
package com.mellevo.wonderpublish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.prefs.WonderPrefs;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.mellevo.wonderpublish.views.activity.CustomMediaPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

public final class MediaTestSupport {

    public static final String TOKEN = "tok_0123456789abcdef";

    private MediaTestSupport() {
    }

    /** The app with Firebase and Facebook started (their providers) and a user signed in (the session a login leaves behind). */
    public static Context signedIn() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mellevo.wonderpublish.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.mellevo.wonderpublish.FacebookInitProvider");
        // the library's singletons outlive a test in this sandbox: start them afresh on this test's app
        Context app = LibraryTestSupport.start();
        WonderPrefs prefs = WonderPrefs.getInstance(app);
        prefs.setAccessToken(TOKEN);
        prefs.setUserName("9876543210");
        // the library database, which the app's earlier screens open before any of these jobs
        new LibraryDataSource(app, "WonderLibraryUserDB").openDatabase();
        // a device with 1 GB free where downloads are kept
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 262144, 262144, 262144);
        return app;
    }

    /** The in-app player opened as a chapter's All tab opens a video resource of book 101. */
    public static Intent chapterVideo(Context app, String resLink, String name) {
        ChapterElementsModel lesson = new ChapterElementsModel("videos", name);
        lesson.setId("502");
        lesson.setBookId("101");
        lesson.setResLink(resLink);
        return new Intent(app, CustomMediaPlayer.class)
                .putExtra("videoUrl", "http://www.youtube.com/watch?v=" + resLink)
                .putExtra("shopView", false)
                .putExtra("intent", "videos")
                .putExtra("resLink", resLink)
                .putExtra("chapterDetail", lesson);
    }

    /**
     * The bytes of sound the players write to the audio output from now on (the stand-in's clips: 16-bit samples
     * at 8 kHz, 16000 bytes a second). What is heard shows where playback started whether or not the player read
     * the stream afresh from there: a start inside what it had already loaded is served from its buffer.
     */
    public static AtomicLong heard() {
        AtomicLong bytes = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes.addAndGet(data.length));
        return bytes;
    }

    /** Whether a snackbar whose text starts with the given words is on the screen. */
    public static boolean snackbarShows(Activity screen, String start) {
        return snackbarShows(screen.getWindow().getDecorView(), start);
    }

    private static boolean snackbarShows(View view, String start) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            return ((TextView) view).getText().toString().startsWith(start);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (snackbarShows(((ViewGroup) view).getChildAt(i), start)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper and moves the clock in 10 ms steps until done, for at most 15 s of real time. */
    public static void until(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
