/*
 * Holds one integer version number per resource kind; each of the eighteen fields starts at 1 and
 * is a plain public field with no logic attached.
 */
package com.talrivo.photocollage.bean;

public class VersionConfig {
    public int TemplateVersion=1;
    public int FeedVersion=1;
    public int StickerVersion=1;
    public int FrameVersion=1;
    public int FilterVersion=1;
    public int BackgroundVersion=1;
    public int MaterialVersion=1;
    public int NewFeedVersion=1;
    public int NewTemplateVersion=1;
    public int NewAssetVersion=1;
    public int TemplateMinus2Version=1;
    public int TemplateMinus4Version=1;
    public int FeatureTemplateVersion=1;
    public int FontVersion=1;
    public int FeedMinus2Version = 1;
    public int FeedMinus4Version = 1;
    public int FeatureFeedVersion=1;
    public int TemplateAssertVersion=1;
}
