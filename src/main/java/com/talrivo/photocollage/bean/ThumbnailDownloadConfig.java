/*
 * Describes one thumbnail file to fetch through the download framework: a filename, a type code
 * from the constants below and a downloaded flag. Progress updates go through DownloadTarget,
 * events are reported as ThumbnailDownloadEvent, and reaching 100 percent marks the target as
 * successful.
 */
package com.talrivo.photocollage.bean;

import com.talrivo.photocollage.bean.event.ThumbnailDownloadEvent;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.download.DownloadTarget;

public class ThumbnailDownloadConfig extends DownloadTarget {
    /**
     * Codes stored in type, one per thumbnail kind, numbered 1 to 7.
     */
    public static final int THUMB_STORY = 1;
    public static final int THUMB_FEED = 2;
    public static final int THUMB_BG = 3;
    public static final int THUMB_STICKER = 4;
    public static final int THUMB_MATERAL = 5;
    public static final int THUMB_FRAME = 6;
    public static final int THUMB_FILTER = 7;
    public String filename;
    public int type;
    public boolean downloaded = false;

    public ThumbnailDownloadConfig(String filename, int type) {
        this.filename = filename;
        this.type = type;
    }

    @Override
    public Class getDownloadEventClass() {
        return ThumbnailDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        // Only exactly 100 switches the state to SUCCESS; any lower value leaves downloadState as
        // the superclass set it.
        if (percent==100){
            downloadState = DownloadState.SUCCESS;
        }
    }

    @Override
    public void setPercent(int percent, Object localPath) {
        super.setPercent(percent);
        if (percent==100){
            downloadState = DownloadState.SUCCESS;
        }
    }
}
