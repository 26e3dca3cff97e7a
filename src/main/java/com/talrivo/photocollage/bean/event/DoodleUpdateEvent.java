/*
 * Event carrying two integer counts, baseActionSize and recoverActionSize, both set once by the
 * constructor.
 */
package com.talrivo.photocollage.bean.event;

public class DoodleUpdateEvent {
    public DoodleUpdateEvent(int baseActionSize, int recoverActionSize) {
        this.baseActionSize = baseActionSize;
        this.recoverActionSize = recoverActionSize;
    }

    public int baseActionSize;
    public int recoverActionSize;
}
