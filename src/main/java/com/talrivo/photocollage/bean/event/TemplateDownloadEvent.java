/*
 * Plain event holding a template id; it does not extend DownloadEvent.
 */
package com.talrivo.photocollage.bean.event;

public class TemplateDownloadEvent {
    public String templateId;

    public TemplateDownloadEvent(String templateId) {
        this.templateId = templateId;
    }
}
