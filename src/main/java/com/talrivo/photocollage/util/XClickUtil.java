package com.talrivo.photocollage.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Remembers the last accepted click, to drop a second click on the same view that comes too soon.
 */
public class XClickUtil {

    private static long lastClickTime;
    private static int lastClickViewId;
    private static boolean hasLastClick = false;

    /**
     * True when the same view (by id) was accepted less than intervalMillis ago on the
     * SystemClock.elapsedRealtime clock; such a click is not remembered. Any other click is
     * remembered and gives false.
     */
    public static boolean isFastDoubleClick(View v, long intervalMillis) {
        int viewId = v.getId();
        long time = SystemClock.elapsedRealtime();
        if (hasLastClick && viewId == lastClickViewId && Math.abs(time - lastClickTime) < intervalMillis) {
            return true;
        }
        hasLastClick = true;
        lastClickTime = time;
        lastClickViewId = viewId;
        return false;
    }
}
