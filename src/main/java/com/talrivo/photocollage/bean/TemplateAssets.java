/*
 * Names a template file with its group and an id that defaults to 0.
 */
package com.talrivo.photocollage.bean;

public class TemplateAssets {
    public String filename;
    public String templateGroup;
    public int templateId = 0;
}
