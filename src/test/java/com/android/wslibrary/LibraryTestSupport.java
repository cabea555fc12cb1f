/*
 * Test helper: starts the library as the app's Application does (Mellevo.init with site id "1", then the LIVE
 * server URLs), after dropping the singletons a previous test left behind in this Robolectric sandbox (they keep
 * the previous test's Application, preferences and database, and the server time it fetched, with its ticker).
 */
package com.android.wslibrary;

import android.content.Context;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.util.ServerTimeHelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

public final class LibraryTestSupport {

    private LibraryTestSupport() {
    }

    public static Context start() {
        reset(Mellevo.class, "instance");
        reset(WonderPrefs.class, "instance");
        reset(LibraryDataSource.class, "helper");
        reset(LibraryDataSource.class, "database");
        resetServerTime();
        Context context = RuntimeEnvironment.getApplication();
        Mellevo.init(context, "1");
        Mellevo.getInstance().applyServerUrls("");
        return context;
    }

    /** A process starts without the server time: none cached, no fetch in flight, no ticker running. */
    private static void resetServerTime() {
        try {
            Field instance = ServerTimeHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object helper = instance.get(null);
            if (helper != null) {
                Field ticker = ServerTimeHelper.class.getDeclaredField("tickExecutor");
                ticker.setAccessible(true);
                if (ticker.get(helper) != null) {
                    ((ExecutorService) ticker.get(helper)).shutdownNow();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        reset(ServerTimeHelper.class, "instance");
        reset(ServerTimeHelper.class, "cachedServerTime");
        ServerTimeHelper.updating = false;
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
