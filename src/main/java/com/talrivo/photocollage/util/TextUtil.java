package com.talrivo.photocollage.util;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Text measuring for the text stickers.
 */
public class TextUtil {

    /**
     * Lays the text out with the paint. A width of 0 or less lays it out as wide as its widest
     * line needs, so lines break only at line breaks in the text.
     */
    public static StaticLayout measure(TextPaint paint, CharSequence text, int width, float spacingMult, float spacingAdd) {
        if (text == null) {
            text = "";
        }
        int layoutWidth = width;
        if (layoutWidth <= 0) {
            layoutWidth = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        }
        layoutWidth = Math.max(1, layoutWidth);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, layoutWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(true)
                .build();
    }

    /**
     * Width of the widest line of the layout.
     */
    public static float getMaxLineWidth(Layout layout) {
        float max = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            max = Math.max(max, layout.getLineWidth(i));
        }
        return max;
    }
}
