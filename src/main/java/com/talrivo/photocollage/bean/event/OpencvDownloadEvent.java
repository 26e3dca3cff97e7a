/*
 * DownloadEvent subclass for the OpenCV download; both constructor arguments go unchanged to the
 * superclass.
 */
package com.talrivo.photocollage.bean.event;

import com.talrivo.photocollage.download.DownloadEvent;

public class OpencvDownloadEvent extends DownloadEvent {
    public OpencvDownloadEvent(Object target, Object downloadTarget) {
        super(target, downloadTarget);
    }
}
