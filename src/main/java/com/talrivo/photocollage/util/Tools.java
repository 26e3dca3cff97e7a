package com.talrivo.photocollage.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.talrivo.photocollage.MyApplication;

/**
 * Screen, system bar and app facts.
 */
public class Tools {

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Height of the system navigation bar from the platform dimension, 0 when it has none.
     */
    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context.getResources(), "navigation_bar_height");
    }

    /**
     * Height of the status bar from the platform dimension, 0 when it has none.
     */
    public static int getStatus(Activity activity) {
        return systemDimension(activity.getResources(), "status_bar_height");
    }

    /**
     * Same as getStatus, read from the system resources.
     */
    public static int getStatusBarHeight() {
        return systemDimension(Resources.getSystem(), "status_bar_height");
    }

    private static int systemDimension(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Full height of the display, system bars included.
     */
    public static int getRealHight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Full height of the display, system bars included, read through the application context.
     */
    public static int screenHeight() {
        Context context = MyApplication.appContext;
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(dm);
                return dm.heightPixels;
            }
        }
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * True when the display has a cutout (notch). Needs Android 9 and an attached window;
     * otherwise false.
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null || activity.getWindow() == null) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
