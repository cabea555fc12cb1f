/*
 * Test helper: waits for a condition while running the main looper (Volley and the app's loaders deliver their
 * answers there), with a deadline.
 */
package com.mellevo.wonderpublish.standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public final class Pump {

    public static final long TIMEOUT_MILLIS = 15_000;

    private Pump() {
    }

    /** Idles the main looper until done is true; fails after TIMEOUT_MILLIS, naming what was awaited. */
    public static void until(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted waiting for " + what);
            }
        }
    }
}
