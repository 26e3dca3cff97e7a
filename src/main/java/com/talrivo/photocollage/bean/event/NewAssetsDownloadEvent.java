/*
 * DownloadEvent subclass for new assets; both constructor arguments go unchanged to the
 * superclass.
 */
package com.talrivo.photocollage.bean.event;

import com.talrivo.photocollage.download.DownloadEvent;

public class NewAssetsDownloadEvent extends DownloadEvent {
    public NewAssetsDownloadEvent(Object template, Object downloadTarget) {
        super(template, downloadTarget);
    }
}
