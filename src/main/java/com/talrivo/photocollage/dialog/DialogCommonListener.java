/*
 * A single no-argument callback method, onAny.
 */
package com.talrivo.photocollage.dialog;

public interface DialogCommonListener {
    public void onAny();
}
