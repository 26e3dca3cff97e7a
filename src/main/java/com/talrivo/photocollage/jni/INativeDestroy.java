/*
 * Pairs creating a native handle, returned as a long, with releasing that same handle.
 */
package com.talrivo.photocollage.jni;

public interface INativeDestroy {
    long nativeInit();
    void nativeDestroy(long nativeObj);
}
