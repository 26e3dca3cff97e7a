package com.talrivo.photocollage.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talrivo.photocollage.util.ColorLutUtil;

/**
 * The picture behind a GPUImageView, drawn on the CPU: the background colour, the image placed by
 * the vertex matrix and passed through the LUT of the filter at its intensity, the sticker filter
 * image over everything at that intensity, and finally the mask, whose alpha cuts the result.
 * <p>
 * The vertex matrix works as in GL: the image fills the quad -1..1 on both axes, the matrix moves
 * that quad, and -1..1 then spans the output with +1 at the top. Callers edit the array in place
 * and call requestRender.
 */
public class GPUImage {
    private static final String TAG = "GPUImage";
    /**
     * ColorLutUtil reads an 8x8 grid of 64x64 tiles.
     */
    private static final int LUT_SIZE = 512;
    /**
     * The filter name that means "no filter".
     */
    private static final String ORIGINAL = "original.png";

    private final Context context;
    private final float[] vertexMatrix = new float[16];
    private View view;

    private Bitmap image;
    /**
     * image after the LUT at the current intensity; null until needed again after a change.
     */
    private Bitmap filteredImage;
    /**
     * Opaque as a GL surface is: a picture that was given no colour, such as a blank canvas,
     * shows white, as the saved picture does.
     */
    private int backgroundColor = Color.WHITE;
    private String filterName;
    private Bitmap lutBitmap;
    private float intensity = 1f;
    private String stickerFilterName;
    private Bitmap stickerBitmap;
    private Bitmap maskBitmap;

    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public GPUImage(Context context) {
        this.context = context;
        android.opengl.Matrix.setIdentityM(vertexMatrix, 0);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * The view that shows this picture; requestRender redraws it.
     */
    void setView(View view) {
        this.view = view;
    }

    /**
     * The live column-major 4x4 matrix, not a copy.
     */
    public float[] getVertexMatrix() {
        return vertexMatrix;
    }

    public synchronized void setImage(Bitmap bitmap) {
        image = bitmap;
        filteredImage = null;
        requestRender();
    }

    /**
     * Drops the image, leaving only the background colour. The bitmap is not recycled.
     */
    public synchronized void deleteImage() {
        image = null;
        filteredImage = null;
        requestRender();
    }

    /**
     * Fills behind the image. The alpha byte is ignored, so the colour is always opaque.
     */
    public synchronized void setBackgroundColor(int color) {
        backgroundColor = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * null, "" and "original.png" mean no LUT. A name whose image is missing or smaller than 512x512
     * also leaves the colours unchanged.
     */
    public synchronized void setFilterName(String name) {
        if (TextUtils.equals(name, filterName)) {
            return;
        }
        filterName = name;
        lutBitmap = null;
        if (!TextUtils.isEmpty(name) && !ORIGINAL.equals(name)) {
            Bitmap lut = GlUtil.loadFilterBitmap(context, name);
            if (lut != null && lut.getWidth() >= LUT_SIZE && lut.getHeight() >= LUT_SIZE) {
                lutBitmap = lut;
            } else {
                Log.e(TAG, "setFilterName: no usable lookup image " + name);
            }
        }
        filteredImage = null;
    }

    /**
     * 0 keeps the original colours and hides the sticker filter, 1 applies both fully.
     */
    public synchronized void setIntensity(float intensity) {
        intensity = Math.max(0f, Math.min(1f, intensity));
        if (intensity != this.intensity) {
            this.intensity = intensity;
            filteredImage = null;
        }
    }

    /**
     * The image laid over the picture, centre-cropped to cover it. null or "" means none.
     */
    public synchronized void setStickerFilterName(String name) {
        if (TextUtils.equals(name, stickerFilterName)) {
            return;
        }
        stickerFilterName = name;
        stickerBitmap = TextUtils.isEmpty(name) ? null : GlUtil.loadFilterBitmap(context, name);
    }

    /**
     * The mask is stretched over the whole output; where it is transparent the picture is too.
     */
    public synchronized void setMaskBitmap(Bitmap mask) {
        maskBitmap = mask;
    }

    public void requestRender() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * The image at its own size with the filter and sticker filter applied, without the vertex
     * matrix, colour or mask. Returns null when there is no image.
     */
    public synchronized Bitmap getBitmapWithFilterApplied() {
        if (image == null || image.isRecycled()) {
            return null;
        }
        Bitmap result = getFilteredImage().copy(Bitmap.Config.ARGB_8888, true);
        if (result == null) {
            return null;
        }
        drawSticker(new Canvas(result), result.getWidth(), result.getHeight());
        return result;
    }

    /**
     * The whole picture as the view shows it, drawn at width x height. Returns null for an empty
     * size.
     */
    public synchronized Bitmap getBitmapWithFilterApplied(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawFrame(new Canvas(result), width, height);
        return result;
    }

    /**
     * Draws the picture into the top-left width x height of the canvas.
     */
    synchronized void drawFrame(Canvas canvas, int width, int height) {
        boolean masked = maskBitmap != null && !maskBitmap.isRecycled();
        int saveCount = masked ? canvas.saveLayer(0, 0, width, height, null) : canvas.save();
        if (Color.alpha(backgroundColor) != 0) {
            canvas.drawColor(backgroundColor);
        }
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(getFilteredImage(), imageMatrix(image.getWidth(), image.getHeight(), width, height), imagePaint);
        }
        drawSticker(canvas, width, height);
        if (masked) {
            Matrix matrix = new Matrix();
            matrix.setScale(width * 1f / maskBitmap.getWidth(), height * 1f / maskBitmap.getHeight());
            canvas.drawBitmap(maskBitmap, matrix, maskPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Maps image pixels to output pixels: image corners to the quad corners (-1, 1) and (1, -1),
     * the quad through the vertex matrix, then NDC to width x height with y pointing down.
     */
    private Matrix imageMatrix(int imageWidth, int imageHeight, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.setScale(2f / imageWidth, -2f / imageHeight);
        matrix.postTranslate(-1f, 1f);
        Matrix vertex = new Matrix();
        // Only the 2D part counts: x' = m0 x + m4 y + m12, y' = m1 x + m5 y + m13.
        vertex.setValues(new float[]{
                vertexMatrix[0], vertexMatrix[4], vertexMatrix[12],
                vertexMatrix[1], vertexMatrix[5], vertexMatrix[13],
                0f, 0f, 1f
        });
        matrix.postConcat(vertex);
        matrix.postScale(width / 2f, -height / 2f);
        matrix.postTranslate(width / 2f, height / 2f);
        return matrix;
    }

    private void drawSticker(Canvas canvas, int width, int height) {
        if (stickerBitmap == null || stickerBitmap.isRecycled() || intensity <= 0f) {
            return;
        }
        float scale = Math.max(width * 1f / stickerBitmap.getWidth(), height * 1f / stickerBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - stickerBitmap.getWidth() * scale) / 2f, (height - stickerBitmap.getHeight() * scale) / 2f);
        stickerPaint.setAlpha(Math.round(intensity * 255));
        canvas.drawBitmap(stickerBitmap, matrix, stickerPaint);
    }

    /**
     * The image through the LUT, mixed with the original by intensity. Cached until the image,
     * filter or intensity changes.
     */
    private Bitmap getFilteredImage() {
        if (filteredImage == null) {
            if (lutBitmap == null || intensity <= 0f) {
                filteredImage = image;
            } else {
                Bitmap full = ColorLutUtil.applyLutToBitmap(image, lutBitmap);
                filteredImage = intensity >= 1f || full == image ? full : mix(image, full, intensity);
            }
        }
        return filteredImage;
    }

    /**
     * Per channel: src + (lut - src) x ratio, keeping the alpha of src.
     */
    private static Bitmap mix(Bitmap src, Bitmap lut, float ratio) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] srcColors = new int[width * height];
        int[] lutColors = new int[width * height];
        src.getPixels(srcColors, 0, width, 0, 0, width, height);
        lut.getPixels(lutColors, 0, width, 0, 0, width, height);
        for (int i = 0; i < srcColors.length; i++) {
            int s = srcColors[i];
            int l = lutColors[i];
            int r = Color.red(s) + Math.round((Color.red(l) - Color.red(s)) * ratio);
            int g = Color.green(s) + Math.round((Color.green(l) - Color.green(s)) * ratio);
            int b = Color.blue(s) + Math.round((Color.blue(l) - Color.blue(s)) * ratio);
            srcColors[i] = Color.argb(Color.alpha(s), r, g, b);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(srcColors, 0, width, 0, 0, width, height);
        return result;
    }
}
