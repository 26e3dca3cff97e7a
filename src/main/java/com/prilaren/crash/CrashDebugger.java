/*
 * Collects crash and ANR records while the app runs in debug mode and hands each one to
 * CrashRecorder for storage. init wraps the process-wide default uncaught-exception handler so
 * that a throwable is queued for recording before the earlier handler runs. It also starts a
 * watchdog thread that pings the main looper every five seconds and reports a stall when a ping
 * goes unanswered. Activity lifecycle callbacks keep currentActivity set to the last resumed
 * screen, so an ANR record can name it.
 */
package com.prilaren.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 异常(crash、ANR)自动收集工具
 */
public class CrashDebugger {

    /**
     * Canonical class name of the most recently resumed activity. It is written on the main thread
     * and read by the watchdog thread, hence volatile. It stays null until the first resume, and
     * is null for activities without a canonical name.
     */
    public static volatile String currentActivity;

    /**
     * Does nothing when debugMode is false. Each call wraps the handler again and starts another
     * watchdog, so repeated calls record each event once per call.
     */
    public static void init(boolean debugMode, Application application) {
        if (!debugMode) return;
        // crash捕获
        initCrashCatcher();
        // anr检测
        initANRDetector(application);
    }

    private static void initCrashCatcher() {

        try {

            final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    Log.e("CrashDebugger", "uncaughtException: msg=" + ex.getMessage() + " thread=" + thread.getName());
                    // 处理异常
                    CrashRecorder.getInstance().recordCrash(ex, null);
                    try {
                        // Recording runs on CrashRecorder's worker thread. This pause gives that
                        // write up to 600 ms before control passes to the earlier handler, which
                        // on Android normally ends the process.
                        Thread.currentThread().sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (defaultUncaughtExceptionHandler != null)
                        defaultUncaughtExceptionHandler.uncaughtException(thread, ex);

                }
            });
        } catch (Exception e) {
            Log.e("CrashDebugger", "initCrashCatcher: init crash-catcher failed");
            e.printStackTrace();
        }
    }

    private static void initANRDetector(Application application) {
        //子线程 ANR 检测
        final Thread thread = new Thread(new Runnable() {

            final long ANR_THRESHOLD = 5000;
            // Holds the counter value at the last reported ANR. It starts at -1 so that a stall
            // while the counter is still 0 is reported.
            private volatile int anrNumber = -1;
            public volatile int detectNumber = 0;
            //主线程每处理一条消息，计数加一
            private Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    detectNumber++;
                }
            };

            @Override
            public void run() {
                // Each round snapshots the counter, posts a ping and sleeps. Example: the snapshot
                // is 7 and the ping is still queued after 5000 ms, so the counter is still 7;
                // anrNumber is -1, so the ANR is recorded and anrNumber becomes 7. While the main
                // thread stays blocked, later rounds also read 7 and are skipped, so one stall
                // gives one record. Once the main thread resumes, it drains the queued pings and
                // the counter moves on.
                while (true) {
                    int checkNumber = detectNumber;
                    handler.sendMessage(Message.obtain());
                    try {
                        Thread.currentThread().sleep(ANR_THRESHOLD);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (detectNumber == checkNumber && detectNumber != anrNumber) {
                        Log.e("CrashDebugger", "run: ANR happened");
                        anrNumber = detectNumber;
                        try {
                            CrashRecorder.getInstance().recordANR(currentActivity, Looper.getMainLooper().getThread().getStackTrace());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity.getClass().getCanonicalName();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Posts a task to the main thread that runs Looper.loop() nested inside it. When a message
     * handler throws an Exception, that exception is recorded and the loop is entered again, so
     * the main thread keeps processing messages; throwables that are not Exceptions still escape.
     */
    private static void catchMaiLooper() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Looper.loop();
                        } catch (Exception e) {
                            CrashRecorder.getInstance().recordCrash(e, null);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.e("CrashDebugger", "initCrashCatcher: init main thread catcher failed," + e.getMessage());
            e.getStackTrace();
        }
    }
}
