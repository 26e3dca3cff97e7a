/*
 * DownloadEvent subclass for filters; both constructor arguments go unchanged to the superclass.
 */
package com.talrivo.photocollage.bean.event;

import com.talrivo.photocollage.download.DownloadEvent;

public class FilterDownloadEvent extends DownloadEvent {
    public FilterDownloadEvent(Object target, Object downloadTarget) {
        super(target, downloadTarget);
    }
}
