/*
 * Tracks download state for one background file, linked back to its Background through owner. Both
 * setPercent overloads forward the value to the base class. Exactly 100 also marks the download
 * SUCCESS, and the extraData overload ignores its extra argument.
 */
package com.talrivo.photocollage.bean;

import com.talrivo.photocollage.bean.event.BgDownloadEvent;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.download.DownloadTarget;

public class BgConfig extends DownloadTarget {

    public String filename;
    public boolean downloaded = false;
    public Background owner;

    public BgConfig() {
        super();
    }

    public BgConfig(String filename) {
        super();
        this.filename = filename;
    }

    @Override
    public Class getDownloadEventClass() {
        return BgDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        // Only the exact value 100 changes the state here; 99 leaves it as the base class set it.
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }

    @Override
    public void setPercent(int percent, Object extraData) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }

}
