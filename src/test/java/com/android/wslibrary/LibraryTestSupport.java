/*
 * Test helper: starts the library as the app's Application does (Mellevo.init with site id "1", then the LIVE
 * server URLs), after dropping the singletons a previous test left behind in this Robolectric sandbox (they keep
 * the previous test's Application, preferences and database).
 */
package com.android.wslibrary;

import android.content.Context;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.prefs.WonderPrefs;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public final class LibraryTestSupport {

    private LibraryTestSupport() {
    }

    public static Context start() {
        reset(Mellevo.class, "instance");
        reset(WonderPrefs.class, "instance");
        reset(LibraryDataSource.class, "helper");
        reset(LibraryDataSource.class, "database");
        Context context = RuntimeEnvironment.getApplication();
        Mellevo.init(context, "1");
        Mellevo.getInstance().applyServerUrls("");
        return context;
    }

    private static void reset(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
