/*
 * Tracks download state with only a downloaded flag and reports OpencvDownloadEvent as its event
 * class. Exactly 100 percent marks SUCCESS in both setPercent overloads, and the second ignores
 * its extra data.
 */
package com.talrivo.photocollage.bean;

import com.talrivo.photocollage.bean.event.OpencvDownloadEvent;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.download.DownloadTarget;

public class OpencvDownloadConfig extends DownloadTarget {

    public boolean downloaded = false;

    @Override
    public Class getDownloadEventClass() {
        return OpencvDownloadEvent.class;
    }


    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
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
