/*
 * Tracks download state for a filter's lookup image file, linked to its Filter via owner. Exactly
 * 100 percent marks SUCCESS and extraData is ignored. It reports FilterDownloadEvent, the same
 * event class Filter returns.
 */
package com.talrivo.photocollage.bean;

import com.talrivo.photocollage.bean.event.FilterDownloadEvent;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.download.DownloadTarget;

public class FilterConfig extends DownloadTarget {

    public String lookImage;
    public String filename;
    public boolean downloaded = false;
    public Filter owner;

    public FilterConfig() {
    }

    /**
     * Takes the lookup image first and the file name second; swapping them still compiles, since
     * both are strings.
     */
    public FilterConfig(String lookImage, String filename) {
        this.lookImage = lookImage;
        this.filename = filename;
    }

    @Override
    public Class getDownloadEventClass() {
        return FilterDownloadEvent.class;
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
