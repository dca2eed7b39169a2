package com.galrirel.haoapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.HttpUtils;

import org.robolectric.shadows.ShadowLooper;

/** What the tests do as a user waits: the app's requests answered and the main looper run. */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper until no request of the app is in flight and nothing due is queued. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The deadline is wall-clock time, because the paused looper clock does not move while
        // this loop waits.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            main.idle();
            if (HttpUtils.pending() == 0) {
                // A second idle and check, because a callback run after the first check may start
                // a new request.
                main.idle();
                if (HttpUtils.pending() == 0) {
                    return;
                }
            }
            try {
                // A short real sleep gives other threads time to deliver answers.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the app's requests got no answer in 15 s");
    }
}
