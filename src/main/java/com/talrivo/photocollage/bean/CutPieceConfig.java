/*
 * Tracks download state for a cut piece's decoration and mask files, owned by a CutPieceElements
 * entry. It reports CutPieceDownloadEvent as its event class and turns SUCCESS at exactly 100
 * percent.
 */
package com.talrivo.photocollage.bean;

import com.talrivo.photocollage.bean.event.CutPieceDownloadEvent;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.download.DownloadTarget;

public class CutPieceConfig extends DownloadTarget {

    public CutPieceElements owner;
    public boolean downloaded = false;
    public String decorationName;
    public String maskName;

    @Override
    public Class getDownloadEventClass() {
        return CutPieceDownloadEvent.class;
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
