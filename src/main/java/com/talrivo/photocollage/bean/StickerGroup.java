/*
 * Groups stickers by category with a thumbnail, VIP, new and isNM flags, and optional name
 * translations.
 */
package com.talrivo.photocollage.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talrivo.photocollage.util.AppUtil;

import java.util.List;

public class StickerGroup {

    public String category;
    public String thumbnail;
    public boolean isVip;
    public boolean isNew;
    public boolean isNM;
    public List<Sticker> stickers;

    public LocalizedCategory localizedCategory;

    public StickerGroup() {
    }

    public StickerGroup(String category, List<Sticker> stickers) {
        this.category = category;
        this.stickers = stickers;
    }

    @JsonIgnore
    public String getLocalizedName() {
        return AppUtil.getLocalizedName(localizedCategory, category);
    }
}
