/*
 * Plain event holding a template id; unlike most download events here it does not extend
 * DownloadEvent.
 */
package com.talrivo.photocollage.bean.event;

public class FeedDownloadEvent  {
    public String templateId;

    public FeedDownloadEvent(String templateId) {
        this.templateId = templateId;
    }
}
