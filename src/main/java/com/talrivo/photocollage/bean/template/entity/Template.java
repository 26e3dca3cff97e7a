/*
 * Root of one template as Jackson reads it from JSON, ignoring unknown keys: id, thumbnail, group,
 * per-kind element lists, background, colors, decoration and doodle.
 */
package com.talrivo.photocollage.bean.template.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Template {


    public int templateId;
    public String thumbnail;
    public String templateGroup;
    /**
     * These lists stay null when the JSON has no such key; only colorList starts as an empty list.
     */
    public List<MediaElement> mediaElements;
    public List<TextElement> textElements;
    public List<StickerElement> stickerElements;
    public List<CutPieceElements> cutPieceElements;

    public BackgroundElement backgroundElement;
    public List<Integer> colorList = new ArrayList<>();
    public boolean free = true;
    public boolean hasBackground = true;
    public String decoration;
    public Doodle doodle;
    public int version = 18;
}
