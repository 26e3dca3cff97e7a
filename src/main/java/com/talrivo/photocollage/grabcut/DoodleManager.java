/*
 * Keeps two shared bitmaps in one process-wide instance reached through getInstance. clearState
 * recycles each bitmap that is still live and then nulls both fields, so callers must not use
 * either bitmap afterwards.
 */
package com.talrivo.photocollage.grabcut;

import android.graphics.Bitmap;

public class DoodleManager {
    public Bitmap bitmap;
    public Bitmap grabCutBitmap;

    private final static DoodleManager ourInstance = new DoodleManager();

    public static DoodleManager getInstance() {
        return ourInstance;
    }

    private DoodleManager() {
    }

    public void clearState() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        if (grabCutBitmap != null && !grabCutBitmap.isRecycled()) {
            grabCutBitmap.recycle();
        }
        grabCutBitmap = null;
    }
}
