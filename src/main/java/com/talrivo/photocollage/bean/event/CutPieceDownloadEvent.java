/*
 * DownloadEvent subclass for cut pieces; both constructor arguments go unchanged to the
 * superclass.
 */
package com.talrivo.photocollage.bean.event;

import com.talrivo.photocollage.download.DownloadEvent;

public class CutPieceDownloadEvent extends DownloadEvent {
    public CutPieceDownloadEvent(Object target, Object downloadTarget) {
        super(target, downloadTarget);
    }
}
