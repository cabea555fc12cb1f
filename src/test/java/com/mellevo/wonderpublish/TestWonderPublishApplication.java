/*
 * Test helper: the app as it starts, with three allowances for tests that share one JVM, done before each
 * test's start. The request queues that earlier tests built are stopped and the library's shared queue is
 * built afresh, so threads do not pile up; the requests of the earlier shared queue are cancelled, so an answer still on its way to an earlier
 * test is not delivered to this one (where its callback would write into this test's database). The worker
 * threads that the library ends by interrupting them are quit: under Robolectric an interrupted looper thread
 * polls without pause, where Android's would sleep (while a test runs, a watcher clears such a thread's
 * interrupt on its own looper, so it sleeps: a test that opens chapters left dozens spinning). And a crash on a background
 * thread is printed instead of reaching the app's crash handler, whose System.exit would end every test
 * after it; crashes on the main thread still go to the app's handler.
 */
package com.mellevo.wonderpublish;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.wslibrary.endpoints.VolleyHelper;

import java.lang.reflect.Field;

public class TestWonderPublishApplication extends WonderPublishApplication {

    private static Thread watcher;

    @Override
    public void onCreate() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) {
                ((NetworkDispatcher) thread).quit();
            } else if (thread instanceof CacheDispatcher) {
                ((CacheDispatcher) thread).quit();
            } else if (thread instanceof HandlerThread && interrupted(thread)) {
                ((HandlerThread) thread).quit();
            }
        }
        try {
            Field volley = VolleyHelper.class.getDeclaredField("instance");
            volley.setAccessible(true);
            if (volley.get(null) != null) {
                ((VolleyHelper) volley.get(null)).getRequestQueue().cancelAll(request -> true);
            }
            volley.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (watcher == null) {
            watcher = new Thread(() -> {
                while (true) {
                    for (Thread thread : Thread.getAllStackTraces().keySet()) {
                        if (thread instanceof HandlerThread && thread.isInterrupted() && ((HandlerThread) thread).getLooper() != null) {
                            new Handler(((HandlerThread) thread).getLooper()).post(Thread::interrupted);
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "clears interrupted loopers");
            watcher.setDaemon(true);
            watcher.start();
        }
        super.onCreate();
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            if (thread == Looper.getMainLooper().getThread()) {
                appHandler.uncaughtException(thread, error);
            } else {
                System.err.println("Uncaught on background thread " + thread.getName() + ":");
                error.printStackTrace();
            }
        });
    }

    /** Whether the thread's interrupt flag is up (a worker thread that the library ended by interrupting it). */
    private static boolean interrupted(Thread thread) {
        for (int i = 0; i < 20; i++) {
            if (thread.isInterrupted()) {
                return true;
            }
            Thread.yield();
        }
        return false;
    }
}
