package com.dorlevio.unfilmpourcesoir;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, as the device would, until work from other threads has arrived. */
public final class TestUi {

    private TestUi() {
    }

    /** runUntil with a limit of 10 s. */
    public static void runUntil(BooleanSupplier condition) {
        runUntil(condition, 10);
    }

    /** Loops the main looper (100 ms of clock at a time) until the condition holds; fails after the limit. */
    public static void runUntil(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in " + seconds + " s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
