package com.talrivo.photocollage.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.bean.template.entity.Constraints;
import com.talrivo.photocollage.bean.template.entity.ConstraintsUnit;

/**
 * Unit conversion, screen size and the layout of template Constraints.
 */
public class DensityUtil {

    /**
     * Set by calculateScreenSize; until then the system display metrics are used.
     */
    private static float screenWidth;
    private static float screenHeight;

    private static DisplayMetrics metrics() {
        if (MyApplication.appContext != null) {
            return MyApplication.appContext.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float dp2px(float dp) {
        return dp * metrics().density;
    }

    public static float sp2px(float sp) {
        return sp * metrics().scaledDensity;
    }

    public static float px2sp(float px) {
        return px / metrics().scaledDensity;
    }

    /**
     * Stores the size of the activity's display area (without system bars), which getScreenWidth
     * and getScreenHeight return from then on.
     */
    public static void calculateScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static float getScreenWidth() {
        if (screenWidth <= 0) {
            return metrics().widthPixels;
        }
        return screenWidth;
    }

    public static float getScreenHeight() {
        if (screenHeight <= 0) {
            return metrics().heightPixels;
        }
        return screenHeight;
    }

    /**
     * Full height of the display, system bars included.
     */
    public static int getScreenRealHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * True for tall "full screen" displays, whose long side is at least 1.97 times the short side
     * (18:9 and longer).
     */
    public static boolean isAllScreenDevice() {
        Context context = MyApplication.appContext;
        if (context == null) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        float w = Math.min(dm.widthPixels, dm.heightPixels);
        float h = Math.max(dm.widthPixels, dm.heightPixels);
        return w > 0 && h / w >= 1.97f;
    }

    /**
     * Lays out an element inside a parent of width × height and returns its rect in the parent's
     * pixels. Each unit is percentage × the parent side of its axis (width for left, right,
     * centerX and width; height for the others) plus constant in dp. left and top are distances
     * from the parent's left and top edges, right and bottom distances from its right and bottom
     * edges, centerX and centerY positions of the element's centre.
     * <p>
     * On each axis the size is width (height) when given; otherwise it comes from the two edges,
     * or from an edge and the centre, or is what the given edges leave of the parent. The position
     * is the start edge when given, else the end edge, else the centre; with none of them the
     * element is centred. Insets that overlap give a negative size, which callers skip. The pixel
     * fields x, y, w and h are not read. Null constraints fill the parent.
     */
    public static MathUtil.Rect calculatePosition(Constraints constraints, int width, int height) {
        if (constraints == null) {
            return new MathUtil.Rect(0, 0, width, height);
        }
        float[] h = resolveAxis(constraints.left, constraints.right, constraints.centerX, constraints.width, width);
        float[] v = resolveAxis(constraints.top, constraints.bottom, constraints.centerY, constraints.height, height);
        return new MathUtil.Rect(h[0], v[0], h[1], v[1]);
    }

    /**
     * @return {position, size} on one axis
     */
    private static float[] resolveAxis(ConstraintsUnit start, ConstraintsUnit end, ConstraintsUnit center,
                                       ConstraintsUnit size, int parent) {
        float startValue = value(start, parent);
        float endValue = value(end, parent);
        float centerValue = value(center, parent);
        float sizeValue;
        if (size != null) {
            sizeValue = value(size, parent);
        } else if (start != null && end != null) {
            sizeValue = parent - startValue - endValue;
        } else if (center != null && start != null) {
            sizeValue = 2 * (centerValue - startValue);
        } else if (center != null && end != null) {
            sizeValue = 2 * (parent - endValue - centerValue);
        } else {
            sizeValue = parent - startValue - endValue;
        }

        float position;
        if (start != null) {
            position = startValue;
        } else if (end != null) {
            position = parent - endValue - sizeValue;
        } else if (center != null) {
            position = centerValue - sizeValue / 2;
        } else {
            position = (parent - sizeValue) / 2;
        }
        return new float[]{position, sizeValue};
    }

    private static float value(ConstraintsUnit unit, int parent) {
        if (unit == null) {
            return 0;
        }
        float result = 0;
        if (unit.percentage != null) {
            result += (float) (unit.percentage * parent);
        }
        if (unit.constant != 0) {
            result += dp2px(unit.constant);
        }
        return result;
    }
}
