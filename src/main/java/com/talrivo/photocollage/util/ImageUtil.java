package com.talrivo.photocollage.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talrivo.photocollage.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding from files and assets, and saving bitmaps to files. Failures give null (or
 * false) instead of exceptions.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * Largest power-of-two sample size that keeps the decoded image at least reqWidth × reqHeight.
     * A size of 0 or less on either side means no limit on that side.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Decodes the file subsampled for a reqWidth × reqHeight target. The result may be larger than
     * the target but never more than twice as large on both sides.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeSampledBitmap: " + e);
            return null;
        }
    }

    /**
     * Same as the file form for a stream, which is read fully and closed.
     */
    public static Bitmap decodeSampledBitmap(InputStream inputStream, int reqWidth, int reqHeight) {
        if (inputStream == null) {
            return null;
        }
        byte[] data;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            data = bos.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "decodeSampledBitmap: " + e);
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeSampledBitmap: " + e);
            return null;
        }
    }

    /**
     * The bundled image at assets/path, or null when there is none.
     */
    public static Bitmap getAssetsImage(String path) {
        InputStream is = openAsset(path);
        if (is == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The bundled image subsampled for a width × height target, or null when there is none.
     */
    public static Bitmap getAssetsImage(String path, int width, int height) {
        return decodeSampledBitmap(openAsset(path), width, height);
    }

    private static InputStream openAsset(String path) {
        if (path == null || MyApplication.appContext == null) {
            return null;
        }
        try {
            return MyApplication.appContext.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Width divided by height of the image file, read without decoding the pixels. 1 when the
     * file cannot be read.
     */
    public static float getImageRadio(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 1f;
        }
        return (float) options.outWidth / options.outHeight;
    }

    /**
     * Decodes the image file scaled to exactly width × height, or null when it cannot be read.
     */
    public static Bitmap zoomImg(String path, int width, int height) {
        Bitmap src = decodeSampledBitmap(path, width, height);
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        if (src.getWidth() == width && src.getHeight() == height) {
            return src;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        if (scaled != src) {
            src.recycle();
        }
        return scaled;
    }

    /**
     * Saves as JPEG and returns the path, or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG, 95) ? path : null;
    }

    /**
     * Saves as PNG, keeping transparency, and returns the path, or null on failure.
     */
    public static String saveBitmapPng(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG, 100) ? path : null;
    }

    /**
     * Saves a half-size PNG copy, for small previews, and returns the path, or null on failure.
     * The bitmap passed in is left as it is.
     */
    public static String saveBitmapPngLow(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int w = Math.max(1, bitmap.getWidth() / 2);
        int h = Math.max(1, bitmap.getHeight() / 2);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        boolean ok = save(small, path, Bitmap.CompressFormat.PNG, 100);
        if (small != bitmap) {
            small.recycle();
        }
        return ok ? path : null;
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            boolean ok = bitmap.compress(format, quality, os);
            os.flush();
            return ok;
        } catch (IOException e) {
            Log.e(TAG, "save " + path + ": " + e);
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
