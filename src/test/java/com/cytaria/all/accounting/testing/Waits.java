package com.cytaria.all.accounting.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waiting for async work (coroutines, OkHttp to the stand-in) with the main looper paused. */
public final class Waits {

    private Waits() {
    }

    /** Idles the main looper and sleeps 20 ms until the condition holds; fails after about 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep each come to about 10 s, plus the time idling takes.
        for (int i = 0; i < 500; i++) {
            // With the main looper paused, posted work runs only when it is idled, so idle before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
