/*
 * A titled block of new content with text, an image path and its entries.
 */
package com.talrivo.photocollage.bean;

import java.util.List;

public class NewAssetsGroup {
    public String title;
    public String content;
    public String imagePath;
    public List<NewAssets> newAssetss;
}
