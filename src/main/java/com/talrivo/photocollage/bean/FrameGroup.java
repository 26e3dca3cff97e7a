/*
 * Groups frames, each a CutPieceElements, under a category with a thumbnail, a new flag and
 * optional translations.
 */
package com.talrivo.photocollage.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.util.AppUtil;

import java.util.List;

public class FrameGroup {

    public String category;
    public String thumbnail;
    public boolean isNew;
    public List<CutPieceElements> frames;

    public LocalizedCategory localizedCategory;

    public FrameGroup() {
    }

    public FrameGroup(String category, List<CutPieceElements> frames) {
        this.category = category;
        this.frames = frames;
    }

    @JsonIgnore
    public String getLocalizedName() {
        return AppUtil.getLocalizedName(localizedCategory, category);
    }
}
