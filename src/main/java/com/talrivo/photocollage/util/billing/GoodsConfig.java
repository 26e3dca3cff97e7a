/*
 * Holds a static catalogue of eight products keyed by SKU, filled once when the class loads.
 * Because it is a `LinkedHashMap`, iteration follows insertion order: frame first, forever last.
 */
package com.talrivo.photocollage.util.billing;

import java.util.LinkedHashMap;

/*
 * 描 述：商品信息配置类
 */
public class GoodsConfig {
    /**
     * Public, static and mutable, so every caller shares and can alter the same instances.
     */
    public static LinkedHashMap<String, Goods> configs = new LinkedHashMap<>();

    static {
        configs.put(Goods.SKU_FRAME, new Goods(Goods.SKU_FRAME, "Frame", "$2.99", "解锁相框", "frame.png"));
        configs.put(Goods.SKU_STICKER, new Goods(Goods.SKU_STICKER, "Sticker", "$1.99", "解锁贴纸", "sticker.png"));
        configs.put(Goods.SKU_BACKGROUND, new Goods(Goods.SKU_BACKGROUND, "Background", "$1.99", "解锁背景", "background.png"));
        configs.put(Goods.SKU_CUTOUT_TOOL, new Goods(Goods.SKU_CUTOUT_TOOL, "CutoutTool", "$2.99", "解锁抠图功能", "cutout-tool.png"));
        configs.put(Goods.SKU_FILTER, new Goods(Goods.SKU_FILTER, "Filter", "$1.99", "解锁滤镜", "filter.png"));
        configs.put(Goods.SKU_FONT, new Goods(Goods.SKU_FONT, "Font", "$1.99", "解锁字体", "font.png"));
        configs.put(Goods.SKU_COLOR, new Goods(Goods.SKU_COLOR, "Color", "$1.99", "解锁颜色材质", "color.png"));
        configs.put(Goods.SKU_FOREVER, new Goods(Goods.SKU_FOREVER, "Forever", "$9.99", "永久使用所有资源", "banner_background.png"));

    }

    /**
     * Returns null for any SKU not put in the static block.
     */
    public static Goods get(String productId) {
        return configs.get(productId);
    }
}
