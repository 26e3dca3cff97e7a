/*
 * DownloadEvent subclass for my-work downloads; both constructor arguments go unchanged to the
 * superclass.
 */
package com.talrivo.photocollage.bean.event;

import com.talrivo.photocollage.download.DownloadEvent;

public class MyWorkDownloadEvent extends DownloadEvent {
    public MyWorkDownloadEvent(Object template, Object downloadTarget) {
        super(template, downloadTarget);
    }
}
