/*
 * Holds a titled group of TemplateAssets together with text content and an image path.
 */
package com.talrivo.photocollage.bean;

import java.util.List;

public class TemplateAssetsGroup {
    public String title;
    public String content;
    public List<TemplateAssets> newTemplates;
    public String imagePath;
}
