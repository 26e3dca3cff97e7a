/*
 * DownloadEvent subclass named MaterailDownloadEvent; both constructor arguments go unchanged to
 * the superclass.
 */
package com.talrivo.photocollage.bean.event;

import com.talrivo.photocollage.download.DownloadEvent;

public class MaterailDownloadEvent extends DownloadEvent {
    public MaterailDownloadEvent(Object target, Object downloadTarget) {
        super(target, downloadTarget);
    }
}
