package com.talrivo.photocollage.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on background threads or posts it to the main thread. Background work uses a cached
 * pool, so long loops (encoders, players) never hold up other tasks.
 */
public class ThreadHelper {

    private static final ExecutorService backgroundService = Executors.newCachedThreadPool();
    private static Handler mainHandler;

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void runBackground(Runnable runnable) {
        backgroundService.execute(runnable);
    }

    /**
     * Always posted, even from the main thread, so it runs after the current message.
     */
    public static void runOnUIThread(Runnable runnable) {
        mainHandler().post(runnable);
    }

    public static void runOnUIThread(Runnable runnable, long delayMillis) {
        mainHandler().postDelayed(runnable, delayMillis);
    }
}
