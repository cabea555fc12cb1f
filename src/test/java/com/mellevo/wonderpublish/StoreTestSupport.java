/*
 * Test helper for the store jobs: the library started afresh for this test and a signed-in session (the token a login leaves in WonderPrefs) with Firebase
 * started, and a wait that also moves the clock, since the book details load starts after a 500 ms delay on the
 * library's own thread.
 */
package com.mellevo.wonderpublish;



import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


public final class StoreTestSupport {

    private StoreTestSupport() {
    }

    public static void signedIn() {
        // the library's singletons are dropped, so they hold this test's application and database
        LibraryTestSupport.start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mellevo.wonderpublish.firebaseinitprovider");
        WonderPrefs.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("tok_0123456789abcdef");
    }

}
