package com.velnetec.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool of worker threads for the printer layer, and the way back to the main thread.
 * The WiFi watchdog keeps one worker for good, so the pool holds several.
 */
public class ThreadExecutorManager {
    private static final ThreadExecutorManager instance = new ThreadExecutorManager();

    private final ExecutorService executorService = Executors.newFixedThreadPool(6);

    private ThreadExecutorManager() {
    }

    public static ThreadExecutorManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }

    /**
     * Runs the runnable on the main thread.
     */
    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
