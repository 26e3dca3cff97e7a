/*
 * Static wrappers around the SharedPreferences file named after the package, reached through the
 * static SharedContext.context. While that context is null, most readers return a fixed default
 * and the save overloads do nothing. The save overloads use commit, which writes to disk on the
 * calling thread. Two boolean helpers work on a file named by the caller instead. The rating
 * helpers use apply, which updates memory at once and writes in the background.
 */
package com.talrivo.photocollage.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.prilaren.utils.SharedContext;

public class SharePreferenceUtil {

    public static SharedPreferences getPreferences() {

        // getPreferences and getEditor have no null guard, so SharedContext.context must already
        // be set.
        return SharedContext.context.getSharedPreferences(SharedContext.context.getPackageName(), 0);

    }

    public static Editor getEditor() {
        // Returns a fresh editor; its changes persist only after the caller calls commit or apply.
        return SharedContext.context.getSharedPreferences(SharedContext.context.getPackageName(), 0).edit();
    }

    public static boolean read(String key) {
        if (SharedContext.context == null) {
            return false;
        }
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SharedContext.context.getPackageName(), 0);
        return sp.getBoolean(key, false);
    }

    public static boolean readTrue(String key) {
        if (SharedContext.context == null) {
            return false;
        }
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SharedContext.context.getPackageName(), 0);
        // Same as read except that a missing key counts as true; a null context still gives false.
        return sp.getBoolean(key, true);
    }

    public static Integer readInt(String key) {
        if (SharedContext.context == null) {
            return 0;
        }
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SharedContext.context.getPackageName(), 0);
        // Returns a boxed Integer; a missing key and a null context both give 0.
        return sp.getInt(key, 0);
    }

    public static float readFloat(String key) {
        if (SharedContext.context == null) {
            return 0f;
        }
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SharedContext.context.getPackageName(), 0);
        return sp.getFloat(key, 0.f);
    }

    public static long readLong(String key) {
        // Like getPreferences, this needs SharedContext.context set; a missing key gives 0.
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SharedContext.context.getPackageName(), 0);
        return sp.getLong(key, 0l);
    }

    public static String readString(String key, String defaultValue) {
        if (SharedContext.context == null) {
            // A null context yields null, not defaultValue. Because NRUUtil passes a null default,
            // both cases look like no saved data.
            return null;
        }
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SharedContext.context.getPackageName(), 0);
        return sp.getString(key, defaultValue);
    }

    public static void save(String key, int value) {
        if (SharedContext.context == null) {
            return;
        }
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SharedContext.context.getPackageName(), 0);
        Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void save(String key, float value) {
        if (SharedContext.context == null) {
            return;
        }
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SharedContext.context.getPackageName(), 0);
        Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void save(String key, long value) {
        if (SharedContext.context == null) {
            return;
        }
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SharedContext.context.getPackageName(), 0);
        Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void save(String key, boolean value) {
        if (SharedContext.context == null) {
            return;
        }
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SharedContext.context.getPackageName(), 0);
        Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void save(String key, String value) {
        if (SharedContext.context == null) {
            return;
        }
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SharedContext.context.getPackageName(), 0);
        Editor editor = sp.edit();
        // A null value removes the key; the NRUUtil save methods write an empty list this way.
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 存储boolean值到轻量级数据库中(使用的是SharedPreferences)
     *
     * @param ctx      当前上下文环境
     * @param pref     保存的文件名（前缀：pref）
     * @param key      存储的键
     * @param value    存储的值
     */
    public static void setBoolInPref(Context ctx, String pref, String key,
                                     Boolean value) {
        // Uses the file named pref rather than the package-named file. ctx must be non-null, and a
        // null value throws NullPointerException when it is unboxed.
        SharedPreferences sf = ctx.getSharedPreferences(pref, 0);
        SharedPreferences.Editor edit = sf.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * 从轻量级文件数据库中获取boolean值的数据(使用的是SharedPreferences)
     *
     * @param ctx      当前上下文环境
     * @param pref     保存的文件名（前缀：pref）
     * @param key      通过键来获取值
     */
    public static Boolean getBoolFromPref(Context ctx, String pref, String key) {
        SharedPreferences sf = ctx.getSharedPreferences(pref, 0);
        return sf.getBoolean(key, false);

    }

    public static void setRated(Activity activity, boolean rated) {
        // Rating state lives in the same package-named file. It is opened through the given
        // context but named from SharedContext.context, so both must be set.
        SharedPreferences sharedPreferences = getRateSharedPreferences(activity);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_rated_2", rated);
        editor.apply();
    }

    public static boolean isRated(Context context) {
        return getRateSharedPreferences(context).getBoolean("is_rated_2", false);
    }

    public static void increateCounter(Context context) {
        SharedPreferences sharedPreferences = getRateSharedPreferences(context);
        Editor editor = sharedPreferences.edit();
        // The counter defaults to 1, so the first call on a fresh install stores 2. Because apply
        // updates memory at once, a following getCounter already sees the new value.
        editor.putInt("counter", getCounter(context) + 1);
        editor.apply();
    }

    public static int getCounter(Context context) {
        return getRateSharedPreferences(context).getInt("counter", 1);
    }

    private static SharedPreferences getRateSharedPreferences(Context context) {
        return context.getSharedPreferences(
                SharedContext.context.getPackageName(), 0);
    }

}
