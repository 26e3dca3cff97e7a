/*
 * Groups backgrounds under a category with a thumbnail, a new flag and optional translations;
 * Jackson fills it through the no-argument constructor.
 */
package com.talrivo.photocollage.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talrivo.photocollage.util.AppUtil;

import java.util.List;

public class BackgroundGroup {

    public String category;
    public String thumbnail;
    public boolean isNew;
    public List<Background> backgrounds;

    public LocalizedCategory localizedCategory;

    public BackgroundGroup() {
    }

    public BackgroundGroup(String category, List<Background> backgrounds) {
        this.category = category;
        this.backgrounds = backgrounds;
    }

    @JsonIgnore
    public String getLocalizedName() {
        return AppUtil.getLocalizedName(localizedCategory, category);
    }
}
