/*
 * DownloadEvent subclass that ThumbnailDownloadConfig.getDownloadEventClass returns; it forwards
 * both arguments to the superclass.
 */
package com.talrivo.photocollage.bean.event;

import com.talrivo.photocollage.download.DownloadEvent;

public class ThumbnailDownloadEvent extends DownloadEvent {
    public ThumbnailDownloadEvent(Object target, Object downloadTargets) {
        super(target, downloadTargets);
    }
}
