/*
 * A BaseElement with group, name, width and height; Jackson skips its download config.
 */
package com.talrivo.photocollage.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talrivo.photocollage.bean.template.entity.BaseElement;

public class Sticker extends BaseElement {

    public String group;
    public String name; // item name

    public int height;
    public int width;

    @JsonIgnore
    public StickerConfig config;
}
