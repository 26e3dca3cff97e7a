/*
 * Event object with two flags, isVideo and isAssets, fixed by the constructor.
 */
package com.talrivo.photocollage.bean.event;

public class BgChangeEvent {
    public boolean isVideo;
    public boolean isAssets;


    public BgChangeEvent(boolean isVideo, boolean isAssets) {
        this.isVideo = isVideo;
        this.isAssets = isAssets;
    }
}
