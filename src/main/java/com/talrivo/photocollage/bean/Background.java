/*
 * Holds one background item's names, group and free flag, which defaults to true; Jackson skips
 * its config.
 */
package com.talrivo.photocollage.bean;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Background {

    public String thumbnail;
    public String fileName;

    public String group;

    public boolean free = true;

    @JsonIgnore
    public BgConfig config;

    public Bitmap smallBitmap;
}
