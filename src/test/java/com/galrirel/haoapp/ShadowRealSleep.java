package com.galrirel.haoapp;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as Android has it on the app's own background threads: a real sleep (the
 * home banner's carousel thread sleeps 3 s between pages). Robolectric's own clock would return at
 * once and flood the main looper. On the main thread it still advances Robolectric's clock.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowRealSleep extends ShadowPausedSystemClock {
    /**
     * Replaces SystemClock.sleep for every thread while this shadow is active.
     */
    @Implementation
    protected static void sleep(long millis) {
        // Only the main thread keeps Robolectric's paused clock, so the test still decides when
        // main-looper tasks run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Thread.sleep cleared the interrupt status; setting it again lets the caller still
            // see it.
            Thread.currentThread().interrupt();
        }
    }
}
