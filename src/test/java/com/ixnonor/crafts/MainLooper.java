/*
 * Polls a condition while letting the main looper run and real time pass, so work on other threads
 * can finish. It fails the test if the condition is still false after 200 rounds, which is about
 * ten seconds of sleep plus the clock steps.
 */
package com.ixnonor.crafts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets the main looper run while the stand-in server answers, until a condition holds. */
public final class MainLooper {
    private MainLooper() {
    }

    public static void waitFor(BooleanSupplier condition) {
        // A zero step runs only tasks that are already due, without moving the clock.
        waitFor(condition, Duration.ZERO);
    }

    /** As {@link #waitFor(BooleanSupplier)}, moving the clock on by step each round. */
    public static void waitFor(BooleanSupplier condition, Duration step) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idleFor(step);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** One round: the clock moves on by step, then the server gets 50 ms to answer. */
    public static void idleFor(Duration step) {
        shadowOf(getMainLooper()).idleFor(step);
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
