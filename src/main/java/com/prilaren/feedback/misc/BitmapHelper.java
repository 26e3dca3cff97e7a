package com.prilaren.feedback.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap decoding for the feedback screen and the editor.
 */
public class BitmapHelper {

    private static final String TAG = "BitmapHelper";

    /**
     * Decodes the file with the largest power-of-two sample size that keeps both sides at least
     * minSide pixels, so a picture no larger than minSide (a 512x512 lookup table with 720) is
     * decoded at full size, and a 4000x3000 photo with 720 is decoded at 1000x750. Returns null
     * for a missing or undecodable file.
     */
    public static Bitmap decodeFile(String path, int minSide) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            Log.e(TAG, "decodeFile: cannot read " + path);
            return null;
        }
        int sampleSize = 1;
        if (minSide > 0) {
            while (options.outWidth / (sampleSize * 2) >= minSide
                    && options.outHeight / (sampleSize * 2) >= minSide) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeFile: out of memory for " + path);
            return null;
        }
    }

    /**
     * JPEG bytes of the bitmap at the given quality (0-100), or null for a null bitmap.
     */
    public static byte[] toJpegBytes(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
