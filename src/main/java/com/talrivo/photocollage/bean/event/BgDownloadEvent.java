/*
 * DownloadEvent subclass that passes its target and download target straight to the superclass.
 */
package com.talrivo.photocollage.bean.event;

import com.talrivo.photocollage.download.DownloadEvent;

public class BgDownloadEvent extends DownloadEvent {
    public BgDownloadEvent(Object target, Object downloadTarget) {
        super(target, downloadTarget);
    }
}
