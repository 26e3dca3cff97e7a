/*
 * Static helpers that build Android bitmaps from image files, drawables, views, the OpenGL
 * framebuffer and color strings, and that transform existing bitmaps by rotating, mirroring,
 * shadowing, thresholding alpha or cropping away zero-valued borders. compressBitmap chains
 * several of the steps in a fixed order: it reads the bounds, picks a sample size, decodes, scales
 * down, then rotates by the EXIF angle from readPictureDegree through rotaingImageView.
 * rotateBitmapByDegree and cutTransparent recycle the bitmap they are given once a different
 * result exists, so callers must keep only the returned one.
 */
package com.talrivo.photocollage.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.View;

import com.talrivo.photocollage.MyApplication;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";
    private static float[] hsv = new float[3];

    /**
     * Decodes a file at reduced size and upright orientation, or returns null when decoding yields
     * nothing. Only files whose longer side is at least 3600 px are subsampled. Those between 1800
     * and 3600 px are decoded whole and then scaled, and those of 1800 px or less keep their full
     * size.
     */
    public static Bitmap compressBitmap(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        Bitmap bitmap;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        int degree = BitmapUtil.readPictureDegree(srcPath);
        int height = options.outHeight;
        int width = options.outWidth;
        float maxSide = ((float) Math.max(width, height));
        // The larger ratio wins. Example: 5000x3000 gives widthRatio ceil(1.39)=2 and heightRatio
        // ceil(0.83)=1, so sampleSize is 2 and the decode asks for about 2500x1500.
        if(maxSide >= 3600f) {
            int widthRatio = (int) Math.ceil(width / 3600f);
            int heightRatio = (int) Math.ceil(height / 3600f);
            if(widthRatio < heightRatio && widthRatio >= 1) {
                sampleSize = heightRatio;
            }
            else if(widthRatio >= heightRatio && heightRatio >= 1) {
                sampleSize = widthRatio;
            }
        }

        // inJustDecodeBounds has to be cleared, or the second decode would again return no pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            bitmap = BitmapFactory.decodeFile(srcPath, options);
        }
        catch(OutOfMemoryError e) {
            // An out-of-memory error is retried once at twice the sample size, and a second
            // failure propagates.
            options.inSampleSize = sampleSize * 2;
            bitmap = BitmapFactory.decodeFile(srcPath, options);
        }

        if(bitmap == null) {
            return null;
        }

        // Images between 1800 and 3600 px are scaled down to 1800 px on the longer side
        if(maxSide > 1800f && maxSide < 3600f) {
            Matrix matrix = new Matrix();
            // maxSide is taken from the file's own dimensions, and these files were decoded at
            // sampleSize 1 unless the retry doubled it. Example: a 2400 px side gives a scale of
            // 0.75, or 1800 px.
            float scale = 1800f / maxSide;
            matrix.postScale(scale, scale);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The old bitmap is recycled only when createBitmap handed back a different object,
            // and the same check guards the rotation step below.
            if((bitmap != scaled) && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }

            bitmap = scaled;
        }

        if(degree != 0) {
            Bitmap rotated = BitmapUtil.rotaingImageView(degree, bitmap);
            if((bitmap != rotated) && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }

            bitmap = rotated;
        }

        return bitmap;
    }

    /**
     * The sample size is the shorter side divided by size, rounded and raised to at least 1.
     * Example: 3000x4000 with size 1000 gives round(3.0)=3, while a file smaller than size rounds
     * to 0 and becomes 1.
     */
    public static Bitmap decodeFile(String filePath, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.round(((float) Math.min(options.outWidth, options.outHeight)) / ((float) size));
        if(options.inSampleSize >= inSampleSize) {
            inSampleSize = options.inSampleSize;
        }

        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * EXIF orientation 3 gives 180, 6 gives 90 and 8 gives 270. Any other value gives 0, as do a
     * missing tag (the default is 1) and any exception while reading.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt("Orientation", 1);
            if (orientation == 3) {
                degree = 180;
            } else if (orientation != 6) {
                if (orientation == 8) {
                    return 270;
                }
            } else {
                degree = 90;
            }
        } catch (Exception e) {
            degree = 0;
        }
        return degree;
    }

    /**
     * Rotates by angle degrees with filtering and leaves recycling the input to the caller, as
     * compressBitmap does. A null bitmap gives null.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if(bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(((float) angle));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Looks the resource up through MyApplication.appContext, which must already be set, and draws
     * it at its intrinsic size onto a new ARGB_8888 bitmap.
     */
    public static Bitmap getBitmap(int drawableRes) {
        Drawable drawable = MyApplication.appContext.getResources().getDrawable(drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap result;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // An opacity of -1 selects RGB_565, which has no alpha channel, and any other value
        // selects ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 :
                Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        result = bitmap;
        return result;
    }

    /**
     * Fills the bitmap with a linear gradient of parsed color strings. A null midColor gives two
     * stops and otherwise there are three, spread evenly because the positions array is null.
     * Non-positive sizes return null.
     */
    public static Bitmap createDynamicGradient(String startColor, String midColor, String endColor, int orientation, int width, int height) {
        if(width <= 0 || height <= 0) {
            return null;
        }

        int[] colors = null;
        if(midColor == null) {
            try {
                colors = new int[]{Color.parseColor(startColor), Color.parseColor(endColor)};
            }
            catch(NullPointerException e) {
                e.printStackTrace();
                return null;
            }
        }
        else {
            colors = new int[]{Color.parseColor(startColor), Color.parseColor(midColor), Color.parseColor(endColor)};
        }

        LinearGradient gradient = null;
        float origin = 0f;
        // 0 runs top to bottom, 1 and 3 run from the top-left to the bottom-right corner, and 2
        // runs from the bottom-left to the top-right corner. Any other value leaves gradient null,
        // so the rectangle is drawn with the paint's plain color.
        switch(orientation) {
            case 0: {
                gradient = new LinearGradient(origin, origin, origin, height, colors, ((float[])null), Shader.TileMode.REPEAT);
                break;
            }
            case 1: {
                gradient = new LinearGradient(origin, origin, width, height, colors, ((float[])null), Shader.TileMode.REPEAT);
                break;
            }
            case 2: {
                gradient = new LinearGradient(origin, ((float)height), width, origin, colors, ((float[])null), Shader.TileMode.REPEAT);
                break;
            }
            case 3: {
                gradient = new LinearGradient(origin, origin, ((float)width), ((float)height), colors, ((float[])null), Shader.TileMode.REPEAT);
                break;
            }
        }

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setShader(gradient);
        Bitmap bitmap = DrawableUtil.createBitmapSafely(width, height, Bitmap.Config.ARGB_8888, 5);
        new Canvas(bitmap).drawRect(0f, 0f, ((float)width), ((float)height), paint);
        return bitmap;
    }

    /**
     * Uses the same gradient setup as createDynamicGradient, without its size checks, but draws
     * only a circle of radius width/2 centered in the bitmap. The rest stays transparent. Integer
     * halving means a width of 101 gives a center x of 50 and a radius of 50.
     */
    public static Bitmap createGradientThumb(String startColor, String midColor, String endColor, int orientation, int width, int height) {
        Log.e(TAG, "startColor: " + startColor + " midColor: " + midColor + " endColor: " + endColor);
        int[] colors = null;
        if(midColor == null) {
            colors = new int[]{Color.parseColor(startColor), Color.parseColor(endColor)};
        }
        else {
            colors = new int[]{Color.parseColor(startColor), Color.parseColor(midColor), Color.parseColor(endColor)};
        }

        LinearGradient gradient = null;
        float origin = 0f;
        switch(orientation) {
            case 0: {
                gradient = new LinearGradient(origin, origin, origin, height, colors, ((float[])null), Shader.TileMode.REPEAT);
                break;
            }
            case 1: {
                gradient = new LinearGradient(origin, origin, width, height, colors, ((float[])null), Shader.TileMode.REPEAT);
                break;
            }
            case 2: {
                gradient = new LinearGradient(origin, ((float)height), width, origin, colors, ((float[])null), Shader.TileMode.REPEAT);
                break;
            }
            case 3: {
                gradient = new LinearGradient(origin, origin, ((float)width), ((float)height), colors, ((float[])null), Shader.TileMode.REPEAT);
                break;
            }
        }

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setShader(gradient);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawCircle(((float)(width / 2)), ((float)(height / 2)), ((float)(width / 2)), paint);
        return bitmap;
    }

    /**
     * Reads the lower-left width x height region of the current GL framebuffer, so it must run on
     * a thread with a current GL context. The buffer holds 4 RGBA bytes per pixel, copied in the
     * row order glReadPixels writes, starting from the framebuffer's bottom row.
     */
    public static Bitmap saveFrameBufferAsBitmap(int width, int height) {
        ByteBuffer buf = ByteBuffer.allocate(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);
        return bmp;
    }

    /**
     * Null input or a multiple of 360 (0, 360, -720) returns bm untouched. An out-of-memory error
     * is swallowed and bm comes back unrotated and unrecycled. In every other case bm is recycled
     * and only the result may be used.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        if(bm == null || degree % 360 == 0) {
            return bm;
        }
        Matrix orgMatrix = new Matrix();
        orgMatrix.postRotate(degree);
        Bitmap bmpRotated = null;
        try {
            bmpRotated =
                    Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), orgMatrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bmpRotated == null) {
            bmpRotated = bm;
        }
        if (bm != bmpRotated) {
            bm.recycle();
        }
        return bmpRotated;
    }

    /**
     * Returns a horizontally mirrored copy of the same size in ARGB_8888, and the input is not
     * recycled.
     */
    public static Bitmap convert(Bitmap selectedBitmap) {
        int w = selectedBitmap.getWidth();
        int h = selectedBitmap.getHeight();

        Bitmap convertedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(convertedBitmap);

        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);   // Scaling matrix to flip the bitmap horizontally

        Bitmap flippedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, w, h, matrix, true);  // Creating a flipped bitmap from the newly created scaling matrix
        canvas.drawBitmap(flippedBitmap, new Rect(0, 0, flippedBitmap.getWidth(), flippedBitmap.getHeight()), new Rect(0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight()), null);  // Copying(drawing) the flipped bitmap over to the newly created bitmap

        return convertedBitmap;
    }

    /**
     * Pads the input by 20 px on each side, so 100x80 becomes 140x120. The input's alpha shape is
     * tinted with the paint's fixed color and blurred at radius 20. The input is then drawn on top
     * at the same offset, so the shadow shows around its edges and through its transparent parts.
     */
    public static Bitmap drawShadow(Bitmap bmp) {
        if(bmp == null) {
            return null;
        }

        int SHADOW_WIDTH = 20;
        Bitmap result = Bitmap.createBitmap(bmp.getWidth() + SHADOW_WIDTH * 2, bmp.getHeight() + SHADOW_WIDTH * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        Bitmap alpha = bmp.extractAlpha();
        paint.setColor(-12303292);
        paint.setMaskFilter(new BlurMaskFilter(((float)SHADOW_WIDTH), BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(alpha, ((float)SHADOW_WIDTH), ((float)SHADOW_WIDTH), paint);
        canvas.drawBitmap(bmp, ((float)SHADOW_WIDTH), ((float)SHADOW_WIDTH), null);
        return result;
    }

    /**
     * Renders the view at its current laid-out size. It returns null for a null view or when a
     * NullPointerException is thrown while the bitmap is allocated or drawn.
     */
    public static Bitmap createBitmapFromView(View view) {
        if(view == null) {
            return null;
        }

        try {
            Bitmap bitmap = DrawableUtil.createBitmapSafely(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888, 5);
            Canvas canvas = new Canvas(bitmap);
            // Clearing first keeps the areas the view does not paint transparent.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            view.draw(canvas);
            return bitmap;
        }
        catch(NullPointerException e) {
            return null;
        }
    }

    /**
     * Alpha of 127 or less becomes 0 and 128 or more becomes 255, while RGB is kept. For example,
     * alpha 100 vanishes and alpha 200 turns fully opaque. The result is a new bitmap and the
     * input is left as is.
     */
    public static Bitmap handleImageByPiex(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] srcPixels = new int[width * height];
        int[] dstPixels = new int[width * height];
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.getPixels(srcPixels, 0, width, 0, 0, width, height);
        // Every pixel becomes either fully transparent or fully opaque
        for(int i = 0; i < srcPixels.length; i++) {
            int pixel = srcPixels[i];
            int alpha = Color.alpha(pixel);
            int red = Color.red(pixel);
            int green = Color.green(pixel);
            int blue = Color.blue(pixel);
            Log.e(TAG, "handleImageByPiex: " + alpha);
            if(((double)alpha) <= 127.5) {
                dstPixels[i] = Color.argb(0, red, green, blue);
            }
            else {
                dstPixels[i] = Color.argb(255, red, green, blue);
            }
        }

        result.setPixels(dstPixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Finds the outermost rows and columns holding any pixel whose whole ARGB value is non-zero,
     * so transparent pixels with color bits set still count as content. Here x and x1 are row
     * indexes and y and y1 are column indexes, all inclusive.
     */
    public static Bitmap cutTransparent(Bitmap bitmap) {
        if(bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] line = new int[width];
        int[] tmpLine = new int[width];
        Arrays.fill(line, 0);
        int x = 0;
        for(int y = 0; y < height; ++y) {
            bitmap.getPixels(tmpLine, 0, width, 0, y, width, 1);
            if(!Arrays.equals(line, tmpLine)) {
                x = y;
                break;
            }
        }

        int x1 = height;
        // The upward scan stops at the first content row already found, so it never crosses it.
        for(int y = height - 1; y >= x; --y) {
            bitmap.getPixels(tmpLine, 0, width, 0, y, width, 1);
            if(!Arrays.equals(line, tmpLine)) {
                x1 = y;
                break;
            }
        }

        int y = 0;
        int y1 = width;
        line = new int[height];
        tmpLine = new int[height];
        Arrays.fill(line, 0);
        // Each column is read through a stride of 1, one pixel per row.
        for(int x2 = 0; x2 < width; ++x2) {
            bitmap.getPixels(tmpLine, 0, 1, x2, 0, 1, height);
            if(!Arrays.equals(line, tmpLine)) {
                y = x2;
                break;
            }
        }

        for(int x2 = width - 1; x2 >= y; --x2) {
            bitmap.getPixels(tmpLine, 0, 1, x2, 0, 1, height);
            if(!Arrays.equals(line, tmpLine)) {
                y1 = x2;
                break;
            }
        }

        // Bounds still at their start values mean nothing was found, as in a fully transparent
        // bitmap. The input is recycled and null returned.
        if(x == 0 && y == 0 && y1 == bitmap.getWidth() && x1 == bitmap.getHeight()) {
            bitmap.recycle();
            return null;
        }

        Bitmap croppedBitmap = null;
        try {
            // Example: content in rows 10 to 20 and columns 30 to 40 crops from (30, 10) at 11x11.
            croppedBitmap = Bitmap.createBitmap(bitmap, y, x, y1 - y + 1, x1 - x + 1);
        }
        catch(IllegalArgumentException ex) {
        }

        // The input is recycled even when the crop threw and croppedBitmap is null, so the caller
        // gets either the crop or null.
        if(bitmap != croppedBitmap) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return croppedBitmap;
    }
}
