package com.talrivo.photocollage.download;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Something a DownloadTask fills: it keeps the download state and percent, and names the event
 * class DownloadTask posts on the EventBus. Subclasses decide when a percent means SUCCESS; the
 * base class only stores the percent. State and percent are runtime values and stay out of JSON.
 */
public abstract class DownloadTarget {

    /**
     * Null until the code or a finished download sets it: OpencvDownloadDialog reads FAIL on a
     * progress event as a failed download.
     */
    @JsonIgnore
    public DownloadState downloadState;

    private int percent;

    /**
     * The event class must have a public (Object, Object) constructor; DownloadTask builds it by
     * reflection with this target and the task's extra.
     */
    public abstract Class getDownloadEventClass();

    @JsonIgnore
    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * The base class ignores extraData and stores only the percent.
     */
    public void setPercent(int percent, Object extraData) {
        setPercent(percent);
    }
}
