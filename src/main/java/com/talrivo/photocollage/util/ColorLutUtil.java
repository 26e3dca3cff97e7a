/*
 * Recolors bitmaps through a color lookup table image and converts packed colors to float or
 * blended values. applyLutToBitmap reduces each pixel's RGB to 64 levels, and getLutIndex turns
 * those levels into a position in the table. The table is laid out as an 8x8 grid of 64x64 tiles,
 * with blue choosing the tile, green the row inside it and red the column.
 */
package com.talrivo.photocollage.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorLutUtil {
    /**
     * Dividing by 4 maps 0..255 onto the 64 levels 0..63 that each tile axis holds.
     */
    static final int COLOR_DISTORTION = 4;
    static final int X_DEPTH = 64;
    static final int Y_DEPTH = 64;
    static final int ROW_DEPTH = 8;
    static final int COLUMN_DEPTH = 8;

    /**
     * The new RGB comes from the table and the alpha from the source. srcBit itself is returned if
     * allocation gives null. The table must be at least 512 wide and 512 tall, because level 63 on
     * every channel reaches column 511 of row 511.
     */
    public static Bitmap applyLutToBitmap(Bitmap srcBit, Bitmap colorLut) {
        int[] pixels = new int[colorLut.getWidth() * colorLut.getHeight()];
        colorLut.getPixels(pixels, 0, colorLut.getWidth(), 0, 0, colorLut.getWidth(), colorLut.getHeight());
        int newWidth = srcBit.getWidth();
        int newHeight = srcBit.getHeight();
        int[] oldColors = new int[newWidth * newHeight];
        int[] newColors = new int[newWidth * newHeight];
        srcBit.getPixels(oldColors, 0, newWidth, 0, 0, newWidth, newHeight);

        for (int i = 0; i < newHeight; ++i) {
            for (int j = 0; j < newWidth; ++j) {
                int index = i * newWidth + j;
                int r = (oldColors[index] >> 16 & 0xff) / COLOR_DISTORTION;
                int g = (oldColors[index] >> 8 & 0xff) / COLOR_DISTORTION;
                int b = (oldColors[index] & 0xff) / COLOR_DISTORTION;
                int color = getLutIndex(colorLut.getWidth(), r, g, b);

                newColors[index] = (oldColors[index] >> 24 & 0xff) << 24
                        | (pixels[color] >> 16 & 0xff) << 16
                        | (pixels[color] >> 8 & 0xff) << 8
                        | (pixels[color] & 0xff);
            }
        }
        Bitmap newBitmap = DrawableUtil
                .createBitmapSafely(newWidth, newHeight, srcBit.getConfig(), 2);
        if (newBitmap == null) {
            return srcBit;
        }
        newBitmap.setPixels(newColors, 0, newWidth, 0, 0, newWidth, newHeight);
        return newBitmap;
    }

    private static int getLutIndex(int width, int r, int g, int b) {
        // Example with a 512-wide table: r=30, g=20 and b=10 give tile row 1 and tile column 2.
        // That means row 1*64+20=84 and column 2*64+30=158, so the index is 84*512+158=43166.
        return (b / ROW_DEPTH * Y_DEPTH + g) * width
                + b % COLUMN_DEPTH * X_DEPTH + r;
    }

    /**
     * Alpha is dropped and each channel is scaled to 0..1, so 255 becomes 1.0.
     */
    public static float[] hexColorToFloatColor(int color) {
        float[] c = {
                Color.red(color) / 255.0f,
                Color.green(color) / 255.0f,
                Color.blue(color) / 255.0f
        };
        return c;
    }

    /**
     * @param color1 颜色值
     * @param color2 颜色值
     * @param ratio 比重因子
     */
    public static int mix(int color1, int color2, float ratio) {
        // Ratio 1 gives color1 and 0 gives color2. In between, each channel is interpolated
        // separately.
        return Color.argb(
                (int) (Color.alpha(color1) * ratio + (1f - ratio) * Color.alpha(color2)),
                (int) (Color.red(color1) * ratio + (1f - ratio) * Color.red(color2)),
                (int) (Color.green(color1) * ratio + (1f - ratio) * Color.green(color2)),
                (int) (Color.blue(color1) * ratio + (1f - ratio) * Color.blue(color2)));
    }
}
