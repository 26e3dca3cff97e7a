// Stand-in for OpenCV's Android Utils (org.opencv.android): own Java pixel copy beside the desktop org.openpnp:opencv build.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Bitmap to Mat conversion. The desktop OpenCV build has no native half of the Android Utils, so
 * the pixels are copied here in Java.
 */
public class Utils {
    private Utils() {
    }

    /**
     * Fills mat (reallocated to the bitmap's height x width, CV_8UC4) with the bitmap's pixels as
     * R, G, B, A bytes. As in OpenCV's bitmapToMat without unPremultiplyAlpha, colour channels are
     * premultiplied by alpha, which is how an ARGB_8888 bitmap stores them; an RGB_565 bitmap gets
     * alpha 255.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        if (bmp == null) {
            throw new IllegalArgumentException("bmp == null");
        }
        if (mat == null) {
            throw new IllegalArgumentException("mat == null");
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0, j = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int a = color >>> 24;
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = color & 0xff;
            if (a != 255) {
                r = (r * a + 127) / 255;
                g = (g * a + 127) / 255;
                b = (b * a + 127) / 255;
            }
            rgba[j++] = (byte) r;
            rgba[j++] = (byte) g;
            rgba[j++] = (byte) b;
            rgba[j++] = (byte) a;
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }
}
