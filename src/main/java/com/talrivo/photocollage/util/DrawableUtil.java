package com.talrivo.photocollage.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

/**
 * Bitmap creation that survives low memory, and snapshots of views.
 */
public class DrawableUtil {
    private static final String TAG = "DrawableUtil";

    /**
     * Creates a bitmap, retrying up to retryCount more times after an OutOfMemoryError with a
     * garbage collection in between. Null when every try fails or a side is not positive.
     */
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config, int retryCount) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        for (int i = 0; i <= retryCount; i++) {
            try {
                return Bitmap.createBitmap(width, height, config);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "createBitmapSafely: " + e);
                System.gc();
            }
        }
        return null;
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap. Null when the view has not
     * been laid out or no bitmap can be created.
     */
    public static Bitmap createBitmapFromView(View view) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = createBitmapSafely(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888, 1);
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
