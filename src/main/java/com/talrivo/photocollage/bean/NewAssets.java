/*
 * Fields for one new-content entry: a background, filter, sticker, material, font or frame, plus
 * template group and id (0 by default).
 */
package com.talrivo.photocollage.bean;

import com.talrivo.photocollage.bean.template.entity.CutPieceElements;

public class NewAssets {
    public Background background;
    public Filter filter;
    public Sticker sticker;
    public Materail materail;
    public Font font;
    public CutPieceElements frame;
    public String filename;
    public String templateGroup;
    public int templateId = 0;
}
