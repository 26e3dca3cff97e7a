/*
 * Describes one photo filter: group, names, blend mode (NORMAL by default), lookup image, VIP flag
 * and intensity, which starts at 1 with a maximum of 1. It is also its own download target and
 * marks SUCCESS at exactly 100 percent.
 */
package com.talrivo.photocollage.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talrivo.photocollage.bean.event.FilterDownloadEvent;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.download.DownloadTarget;
import com.talrivo.photocollage.video.gl.BlendFilter;

public class Filter extends DownloadTarget {

    public String group;
    public String name;
    public BlendFilter.BlendMode blendMode = BlendFilter.BlendMode.NORMAL;
    public String filterName; // item filter name
    public String imageName;
    public String lookUpImage;
    public int filterId;
    public boolean isVip;

    public float intensity = 1;
    public float maxIntensity = 1;

    @JsonIgnore
    public boolean downloaded = false;

    /**
     * Copies descriptive fields and intensities into a new Filter. filterId, downloaded and the
     * inherited progress are not carried over, so the copy has them as a new Filter would.
     */
    public Filter copy(){
        Filter f = new Filter();
        f.group = group;
        f.lookUpImage = lookUpImage;
        f.filterName = filterName;
        f.blendMode = blendMode;
        f.isVip = isVip;
        f.name = name;
        f.imageName = imageName;
        f.intensity = intensity;
        f.maxIntensity = maxIntensity;
        return f;
    }

    @JsonIgnore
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
