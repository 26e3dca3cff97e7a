package com.talrivo.photocollage.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.talrivo.photocollage.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each bundled font once. A font name is the file name under assets/fonts/, given with or
 * without its .ttf or .otf extension.
 */
public class TypefaceCache {
    private static final String TAG = "TypefaceCache";
    private static final String FONT_DIR = "fonts/";

    private static TypefaceCache instance;

    private final Map<String, Typeface> cache = new HashMap<>();

    private TypefaceCache() {
    }

    public static TypefaceCache getInstance() {
        if (instance == null) {
            synchronized (TypefaceCache.class) {
                if (instance == null) {
                    instance = new TypefaceCache();
                }
            }
        }
        return instance;
    }

    /**
     * The font's typeface; Typeface.DEFAULT for an empty name or a font that is not bundled.
     */
    public synchronized Typeface getFont(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = cache.get(fontName);
        if (typeface != null) {
            return typeface;
        }
        String[] candidates = fontName.contains(".")
                ? new String[]{fontName}
                : new String[]{fontName + ".ttf", fontName + ".otf"};
        for (String candidate : candidates) {
            typeface = load(FONT_DIR + candidate);
            if (typeface != null) {
                break;
            }
        }
        if (typeface == null) {
            Log.e(TAG, "getFont: no font " + fontName);
            typeface = Typeface.DEFAULT;
        }
        cache.put(fontName, typeface);
        return typeface;
    }

    private Typeface load(String assetPath) {
        if (MyApplication.appContext == null) {
            return null;
        }
        try {
            MyApplication.appContext.getAssets().open(assetPath).close();
            return Typeface.createFromAsset(MyApplication.appContext.getAssets(), assetPath);
        } catch (Exception e) {
            return null;
        }
    }
}
