/*
 * Tracks download state for a saved work and lists file paths by asset kind: materials, stickers,
 * masks, decorations and filters, plus one background path. Exactly 100 percent sets SUCCESS, and
 * extraData is ignored.
 */
package com.talrivo.photocollage.bean;

import com.talrivo.photocollage.bean.event.MyWorkDownloadEvent;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.download.DownloadTarget;

import java.util.List;

public class MyWorkConfig extends DownloadTarget {

    public boolean downloaded = false;

    /**
     * None of these lists is initialized here, so each stays null until assigned.
     */
    public List<String> materailPath;
    public List<String> stickerPath;
    public List<String> maskPath;
    public List<String> decorationPath;
    public List<String> filterPath;
    public String bgPath;

    @Override
    public Class getDownloadEventClass() {
        return MyWorkDownloadEvent.class;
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
