/*
 * Groups materials under a category with a thumbnail, VIP and new flags, and optional name
 * translations.
 */
package com.talrivo.photocollage.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talrivo.photocollage.util.AppUtil;

import java.util.List;

public class MaterialGroup {

    public String category;
    public String thumbnail;
    public boolean isVip;
    public boolean isNew;
    public List<Materail> materails;

    public LocalizedCategory localizedCategory;

    public MaterialGroup() {
    }

    public MaterialGroup(String category, List<Materail> materails) {
        this.category = category;
        this.materails = materails;
    }

    @JsonIgnore
    public String getLocalizedName() {
        return AppUtil.getLocalizedName(localizedCategory, category);
    }
}
