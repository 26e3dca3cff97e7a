/*
 * Event object pairing a download target with an extra value, posted through EventBus by
 * DownloadTask.
 */
package com.talrivo.photocollage.download;

public class DownloadEvent {
    public Object target;
    //额外参数
    public Object extra;

    public DownloadEvent(Object target, Object extra) {
        this.target = target;
        this.extra = extra;
    }
}
