/*
 * Base for native-backed classes. The constructor stores the handle from nativeInit, and destroy
 * releases it and sets it to 0, which subclasses check as the destroyed state.
 */
package com.talrivo.photocollage.jni;

public abstract class NativeObject implements INativeDestroy{
    protected long nativeObj;

    protected NativeObject() {
        this.nativeObj = this.nativeInit();
    }

    public long getNativeObj() {
        return this.nativeObj;
    }

    public void destroy() {
        // Zeroing after the release makes repeated destroy calls do nothing, so the handle is
        // freed once.
        if (this.nativeObj != 0) {
            this.nativeDestroy(this.nativeObj);
            this.nativeObj = 0;
        }
    }
}
