package com.almerex.enroll.almerex_enroll;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while AsyncTasks and the print thread work. */
final class Await {
    static void until(BooleanSupplier condition) {
        // Gives up after 15 s, so a hung task fails the test instead of blocking it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            // Runs main-looper work that background threads posted in the meantime.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
