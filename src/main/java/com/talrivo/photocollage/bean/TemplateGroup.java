/*
 * Names one template category together with its list of template identifiers and a new flag, and
 * resolves a display name by passing the localized category and the raw category to AppUtil.
 */
package com.talrivo.photocollage.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talrivo.photocollage.util.AppUtil;

import java.util.List;

public class TemplateGroup {
    public String category;
    public List<String> templates;
    public boolean isNew;
    public LocalizedCategory localizedCategory;

    public TemplateGroup() {
    }

    public TemplateGroup(String category, List<String> templates) {
        this.category = category;
        this.templates = templates;
    }

    /**
     * Marked JsonIgnore so Jackson does not treat this getter as a property when reading or
     * writing JSON.
     */
    @JsonIgnore
    public String getLocalizedName() {
        return AppUtil.getLocalizedName(localizedCategory,category);
    }
}
