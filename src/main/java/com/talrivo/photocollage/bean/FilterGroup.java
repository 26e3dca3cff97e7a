/*
 * Lists one category's filters with a new flag, a numeric mode and optional translations of the
 * category name.
 */
package com.talrivo.photocollage.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talrivo.photocollage.util.AppUtil;

import java.util.List;

public class FilterGroup {

    public String category;
    public boolean isNew;
    public int mode;
    public List<Filter> filters;

    public LocalizedCategory localizedCategory;

    public FilterGroup() {
    }

    public FilterGroup(String category, List<Filter> filters) {
        this.category = category;
        this.filters = filters;
    }

    @JsonIgnore
    public String getLocalizedName() {
        return AppUtil.getLocalizedName(localizedCategory, category);
    }
}
