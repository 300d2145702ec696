/*
 * Posts, delays and cancels work on the main thread through one shared Handler.
 */
package com.draterel.leiden.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread; callable from any thread.
 */
public class HandleUtils {
    /**
     * Bound to the main looper when the class loads, so posts from any thread run there in order.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void post(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Drops every pending post of that same Runnable object, delayed or not.
     */
    public static void remove(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
