/*
 * Gates a hidden debug menu behind a debug switch. openDebug sets the switch and starts crash
 * collection through CrashDebugger. While the switch is on, startListen makes a view the entrance,
 * and five quick taps on it open DebugMenuDialog. Shared static state holds the entrance view and
 * the dialog only weakly, plus the tap timer. With the switch off, every method except openDebug
 * does nothing, so openDebug must run first for the rest to act.
 */
package com.prilaren.debug;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.prilaren.crash.CrashDebugger;

import java.lang.ref.WeakReference;

public class Debugger {

    private static boolean DEBUG;

    private static WeakReference<Dialog> debugDialogRef;

    public static WeakReference<View> entranceViewRef;

    public static void openDebug(boolean open, Application application) {
        DEBUG = open;
        CrashDebugger.init(DEBUG, application);
    }

    /**
     * 五次快速点击(间隔不超过500ms)打开调试菜单
     */
    private static long lastTapTime;
    private static int tapCount;

    /**
     * Taps at 0, 300, 600, 900 and 1200 ms each fall within 500 ms of the one before, so the count
     * reaches 5, the dialog opens and the count restarts. A gap of more than 500 ms restarts
     * counting, and that tap counts as the first.
     */
    public static void onClickEntrance(Context context) {
        if (DEBUG) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTapTime > 500) {
                tapCount = 0;
            }
            lastTapTime = currentTime;
            tapCount++;
            if (tapCount >= 5) {
                tapCount = 0;
                showDebugDialog(context);
            }
        }
    }

    /**
     * Only one entrance is tracked. A later call replaces the reference, and the click handler
     * takes its context from whichever view is current.
     */
    public static void startListen(View view) {
        if (DEBUG && view != null) {
            entranceViewRef = new WeakReference<>(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entranceViewRef != null && entranceViewRef.get() != null) {
                        onClickEntrance(entranceViewRef.get().getContext());
                    }
                }
            });
        }
    }

    public static void stopListen() {
        if (DEBUG) {
            dismissDialog();
            if (entranceViewRef != null) {
                entranceViewRef.clear();
                entranceViewRef = null;
            }
        }
    }

    private static void dismissDialog() {
        if (debugDialogRef != null && debugDialogRef.get() != null) {
            if (debugDialogRef.get().isShowing()) {
                debugDialogRef.get().dismiss();
                debugDialogRef.clear();
            }
        }
        debugDialogRef = null;
    }

    /**
     * Only ContextThemeWrapper contexts, such as an Activity, are accepted, so an application
     * context is ignored. Any earlier dialog is dismissed first, so only one stays tracked.
     */
    private static void showDebugDialog(Context context) {
        if (context == null) {
            return;
        }
        if (!(context instanceof ContextThemeWrapper)) {
            return;
        }
        dismissDialog();
        debugDialogRef = new WeakReference<>(new DebugMenuDialog(context));
        // Exceptions from show are printed and dropped instead of reaching the tap handler.
        try {
            debugDialogRef.get().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
