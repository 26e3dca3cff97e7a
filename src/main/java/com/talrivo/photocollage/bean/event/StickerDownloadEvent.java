/*
 * DownloadEvent subclass for stickers; both constructor arguments go unchanged to the superclass.
 */
package com.talrivo.photocollage.bean.event;

import com.talrivo.photocollage.download.DownloadEvent;

public class StickerDownloadEvent extends DownloadEvent {
    public StickerDownloadEvent(Object target, Object downloadTarget) {
        super(target, downloadTarget);
    }
}
