/*
 * Tracks download state for one new-content file named by filename. Reaching exactly 100 in either
 * setPercent overload marks SUCCESS, and extraData is never read.
 */
package com.talrivo.photocollage.bean;

import com.talrivo.photocollage.bean.event.NewAssetsDownloadEvent;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.download.DownloadTarget;

public class NewAssetsConfig extends DownloadTarget {

    public String filename;
    public boolean downloaded = false;

    public NewAssetsConfig() {
        super();
    }

    public NewAssetsConfig(String filename) {
        super();
        this.filename = filename;
    }

    @Override
    public Class getDownloadEventClass() {
        return NewAssetsDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        // This override only adds SUCCESS at 100; for any other value the state is whatever
        // DownloadTarget.setPercent leaves.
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
