/*
 * Tracks download state for a sticker file, linked to its Sticker through owner. Exactly 100
 * percent sets SUCCESS, extraData is ignored, and it reports StickerDownloadEvent.
 */
package com.talrivo.photocollage.bean;

import com.talrivo.photocollage.bean.event.StickerDownloadEvent;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.download.DownloadTarget;

public class StickerConfig extends DownloadTarget {

    public String filename;
    public boolean downloaded = false;
    public Sticker owner;

    public StickerConfig() {
    }

    public StickerConfig(String filename) {
        super();
        this.filename = filename;
    }

    @Override
    public Class getDownloadEventClass() {
        return StickerDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        // Only the exact value 100 changes the state here; any other value leaves it to the base
        // class.
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }

    @Override
    public void setPercent(int percent, Object extraData) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }

}
