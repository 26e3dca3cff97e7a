package com.talrivo.photocollage.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talrivo.photocollage.MyApplication;

/**
 * Toasts that may be requested from any thread; they are shown on the main thread.
 */
public class ToastUtil {

    public static void showMessageShort(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showMessageLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(final String message, final int duration) {
        if (MyApplication.appContext == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.appContext, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.appContext, message, duration).show();
                }
            });
        }
    }
}
