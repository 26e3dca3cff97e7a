/*
 * Decides what the user may use without paying and opens the store when they may not. Unlock state
 * comes from GoodsConfig purchase flags and a VIP flag in preferences. Rate-trial state is split
 * between a random draw saved through SharePreferenceUtil and a flag and expiry time saved in the
 * package-named preferences. checkVip and checkVipResource walk a Template's frames, filters,
 * background, stickers and text. They either stop at the first locked item or collect the pack
 * skus needed, which a caller can pass to a toPurchaseActivity overload that launches
 * StoreActivity.
 */
package com.talrivo.photocollage.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.activity.StoreActivity;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.billing.GoodsConfig;

import java.util.ArrayList;
import java.util.List;

public class VipManager {


    /**
     * Preferences file named after the package; it holds the beRateTrialUser flag and
     * rateTrialExpireTime.
     */
    private SharedPreferences trial_info;
    /**
     * Epoch milliseconds; it stays 0 until rateTrial runs, and 0 makes beInRateTrial false.
     */
    private long rateTrialExpireTime;
    /**
     * Loaded from preferences in the constructor, but every beRateTrialUser call overwrites it
     * from the stored random draw.
     */
    private boolean beRateTrialUser;

    /**
     * Built when the class loads; getInstance also builds one whenever the field is null.
     */
    private static VipManager instance = new VipManager();

    public static VipManager getInstance() {
        if (instance == null) {
            instance = new VipManager();
        }
        return instance;
    }

    private VipManager() {
        // Without an application context the preferences cannot be opened, so reading is skipped
        // and the fields keep their defaults.
        if (MyApplication.appContext == null) {
            instance = null;
            return;
        }

        trial_info = MyApplication.appContext.getSharedPreferences(MyApplication.appContext.getPackageName(), Context.MODE_PRIVATE);
        beRateTrialUser = trial_info.getBoolean("beRateTrialUser", false);
        rateTrialExpireTime = trial_info.getLong("rateTrialExpireTime", 0);

    }

    /**
     * Stores a fresh Math.random draw in the range [0, 1) under randomValue; beRateTrialUser
     * compares this draw with the configured probability.
     */
    public void setRateTrialInfo(){
        SharePreferenceUtil.save("randomValue", (float) Math.random());
    }


    /**
     * Stores 2.0, which is above any draw setRateTrialInfo can produce, so beRateTrialUser returns
     * false as long as rateProbability is below 2.
     */
    public void cancelRate(){
        SharePreferenceUtil.save("randomValue", 2.0f);
    }

    /**
     * Returns true when the stored draw is at or below ConfigManager's rateProbability. For
     * example, with a probability of 0.5 a draw of 0.3 gives true and a draw of 0.7 gives false.
     * The result is kept only in the field and is not saved.
     */
    public boolean beRateTrialUser() {
        if (SharePreferenceUtil.readFloat("randomValue") <= ConfigManager.getInstance().rateProbability){
            beRateTrialUser = true;
        }else {
            beRateTrialUser = false;
        }
        return beRateTrialUser;
    }

    /**
     * True only while the current time is before the saved expiry.
     */
    private boolean beInRateTrial() {
        return System.currentTimeMillis() < rateTrialExpireTime;
    }


    //获得7天试用资格
    public void rateTrial() {
        // Clears the flag and sets the expiry to now plus 604,800,000 ms (7 × 24 × 60 × 60 ×
        // 1000). The L on the last factor makes that final multiplication use long arithmetic.
        beRateTrialUser = false;
        rateTrialExpireTime = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L;
        // Each commit is a separate synchronous write, so the flag and the expiry are saved in two
        // steps and not as one edit.
        trial_info.edit().putBoolean("beRateTrialUser", beRateTrialUser).commit();
        trial_info.edit().putLong("rateTrialExpireTime", rateTrialExpireTime).commit();
    }

    /**
     * A sku missing from GoodsConfig counts as locked even for a VIP user. A known sku is unlocked
     * when it was bought or when isVip is true.
     */
    public boolean isUnlock(String sku) {
        if (GoodsConfig.get(sku) == null) return false;
        return GoodsConfig.get(sku).hasBought || isVip();
    }

    public boolean isVip() {
        // Reads the isVip flag from the subs preferences through SharePreferenceUtil.
        return SharePreferenceUtil.getBoolFromPref(MyApplication.appContext, "subs", "isVip");
    }

    /**
     * Every toPurchaseActivity overload first increments the toVip counter in preferences and then
     * starts StoreActivity with vipGroup and a sku list as extras. This overload wraps the single
     * sku in a new list.
     */
    public void toPurchaseActivity(Activity activity, String vipGroup, String sku) {
        ArrayList<String> hasGoodsId = new ArrayList<String>();
        hasGoodsId.add(sku);
        int toVip = SharePreferenceUtil.readInt("toVip");
        SharePreferenceUtil.save("toVip", ++toVip);
        Intent intent = new Intent(activity, StoreActivity.class);
        intent.putExtra("vipGroup", vipGroup);
        intent.putStringArrayListExtra("skus", hasGoodsId);
        activity.startActivity(intent);
    }

    /**
     * Same as the previous overload, but it also passes sourceName.
     */
    public void toPurchaseActivity(Activity activity, String vipGroup, String sku, String sourceName) {
        ArrayList<String> hasGoodsId = new ArrayList<String>();
        hasGoodsId.add(sku);
        int toVip = SharePreferenceUtil.readInt("toVip");
        SharePreferenceUtil.save("toVip", ++toVip);
        Intent intent = new Intent(activity, StoreActivity.class);
        intent.putExtra("vipGroup", vipGroup);
        intent.putExtra("sourceName",sourceName);
        intent.putStringArrayListExtra("skus", hasGoodsId);
        activity.startActivity(intent);
    }

    /**
     * Passes the caller's own list as the skus extra.
     */
    public void toPurchaseActivity(Activity activity, String vipGroup, ArrayList<String> skus) {
        int toVip = SharePreferenceUtil.readInt("toVip");
        SharePreferenceUtil.save("toVip", ++toVip);
        Intent intent = new Intent(activity, StoreActivity.class);
        intent.putExtra("vipGroup", vipGroup);
        intent.putStringArrayListExtra("skus", skus);
        activity.startActivity(intent);
    }

    /**
     * Adds both assetsType and sourceName extras to the list-based launch.
     */
    public void toPurchaseActivity(Activity activity, String vipGroup, ArrayList<String> skus, String assetsType, String sourceName) {
        int toVip = SharePreferenceUtil.readInt("toVip");
        SharePreferenceUtil.save("toVip", ++toVip);
        Intent intent = new Intent(activity, StoreActivity.class);
        intent.putExtra("vipGroup", vipGroup);
        intent.putExtra("assetsType", assetsType);
        intent.putExtra("sourceName", sourceName);
        intent.putStringArrayListExtra("skus", skus);
        activity.startActivity(intent);
    }

    /**
     * List-based launch that adds only sourceName.
     */
    public void toPurchaseActivity(Activity activity, String vipGroup, ArrayList<String> skus,String sourceName) {
        int toVip = SharePreferenceUtil.readInt("toVip");
        SharePreferenceUtil.save("toVip", ++toVip);
        Intent intent = new Intent(activity, StoreActivity.class);
        intent.putExtra("vipGroup", vipGroup);
        intent.putExtra("sourceName", sourceName);
        intent.putStringArrayListExtra("skus", skus);
        activity.startActivity(intent);
    }

    public void toStoreActivity(Activity activity, String vipGroup, String assetType, String sourceName) {

    }

    /**
     * Returns true when any paid part of the template is locked, and false for a null template.
     * With skus null it returns at the first locked part. Otherwise it keeps walking and adds each
     * needed pack sku to skus once, so the list ends up naming every pack to buy. Example: a
     * template with a locked VIP frame and two text elements whose fonts are not free adds
     * allframes and then allfonts, once each, and returns true.
     */
    public boolean checkVip(Template template, List<String> skus) {
        // 返回是否需要弹出vip页面/改变当前sku的状态

        if (template == null) return false;

        boolean showVip = false;

        // Frames: a VIP cut piece needs allframes, and a VIP filter on any of its media elements
        // needs allfilters.
        if (template.cutPieceElements != null && template.cutPieceElements.size() > 0) {
            //布局
            for (CutPieceElements cutPieceElement : template.cutPieceElements) {
                if (cutPieceElement.isVip) {
                    if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allframes")) {
                        showVip = true;
                        if (skus == null) {
                            return showVip;
                        } else {
                            // The contains check keeps a sku from being added twice when several
                            // parts need the same pack.
                            if (!skus.contains("com.talrivo.photocollage.allframes")) {
                                skus.add("com.talrivo.photocollage.allframes");
                            }
                        }
                    }
                }

                if (cutPieceElement.mediaElements != null && cutPieceElement.mediaElements.size() > 0) {
                    //所有图片
                    for (MediaElement mediaElement : cutPieceElement.mediaElements) {
                        if (mediaElement.filter != null) {
                            if (mediaElement.filter.isVip) {
                                if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allfilters")) {
                                    showVip = true;
                                    if (skus == null) {
                                        return showVip;
                                    } else {
                                        if (!skus.contains("com.talrivo.photocollage.allfilters")) {
                                            skus.add("com.talrivo.photocollage.allfilters");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        //背景
        if (template.backgroundElement != null) {
            // Background: a background that is not free needs allbackgrounds, and a VIP filter on
            // it needs allfilters.
            if (!template.backgroundElement.free) {
                if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allbackgrounds")) {
                    showVip = true;
                    if (skus == null) {
                        return showVip;
                    } else {
                        if (!skus.contains("com.talrivo.photocollage.allbackgrounds")) {
                            skus.add("com.talrivo.photocollage.allbackgrounds");
                        }
                    }
                }
            }

            if (template.backgroundElement.filter != null) {
                if (template.backgroundElement.filter.isVip) {
                    if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allfilters")) {
                        showVip = true;
                        if (skus == null) {
                            return showVip;
                        } else {
                            if (!skus.contains("com.talrivo.photocollage.allfilters")) {
                                skus.add("com.talrivo.photocollage.allfilters");
                            }
                        }
                    }
                }
            }
        }

        //贴纸
        if (template.stickerElements != null && template.stickerElements.size() > 0) {
            for (StickerElement stickerElement : template.stickerElements) {
                // Stickers whose group is listed in ConfigManager's vipGroup need allstickers.
                if (ConfigManager.getInstance().vipGroup.contains(stickerElement.stickerGroup)) {
                    if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allstickers")) {
                        showVip = true;
                        if (skus == null) {
                            return showVip;
                        } else {
                            if (!skus.contains("com.talrivo.photocollage.allstickers")) {
                                skus.add("com.talrivo.photocollage.allstickers");
                            }
                        }
                    }

                }

                // Stickers of type 201 whose material group is listed in vipColorGroup need
                // allcolorfx; the materail null check guards only this branch.
                if (stickerElement.type == 201) {
                    if (stickerElement.materail != null) {
                        if (ConfigManager.getInstance().vipColorGroup.contains(stickerElement.materail.group)) {
                            if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allcolorfx")) {
                                showVip = true;
                                if (skus == null) {
                                    return showVip;
                                } else {
                                    if (!skus.contains("com.talrivo.photocollage.allcolorfx")) {
                                        skus.add("com.talrivo.photocollage.allcolorfx");
                                    }
                                }
                            }
                        }
                    }
                }

                // A VIP filter on a sticker needs allfilters, the same pack that frame and
                // background filters use.
                if (stickerElement.filter != null) {
                    if (stickerElement.filter.isVip) {
                        if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allfilters")) {
                            showVip = true;
                            if (skus == null) {
                                return showVip;
                            } else {
                                if (!skus.contains("com.talrivo.photocollage.allfilters")) {
                                    skus.add("com.talrivo.photocollage.allfilters");
                                }
                            }
                        }
                    }
                }
            }
        }

        //文字
        if (template.textElements != null && template.textElements.size() > 0) {
            for (TextElement textElement : template.textElements) {
                // Text whose font is not free needs allfonts.
                if (!textElement.fontFree) {
                    if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allfonts")) {
                        showVip = true;
                        if (skus == null) {
                            return showVip;
                        } else {
                            if (!skus.contains("com.talrivo.photocollage.allfonts")) {
                                skus.add("com.talrivo.photocollage.allfonts");
                            }
                        }
                    }
                }

                // Text with textType 1 is checked against vipColorGroup and needs allcolorfx.
                if (textElement.textType == 1) {
                    if (ConfigManager.getInstance().vipColorGroup.contains(textElement.materail.group)) {
                        if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allcolorfx")) {
                            showVip = true;
                            if (skus == null) {
                                return showVip;
                            } else {
                                if (!skus.contains("com.talrivo.photocollage.allcolorfx")) {
                                    skus.add("com.talrivo.photocollage.allcolorfx");
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when skus is non-null or when nothing was locked.
        return showVip;
    }

    /**
     * Uses the same walk and return rules as checkVip, except that frames are judged only by their
     * own isVip flag. Filters on the media elements inside cut pieces are not checked here.
     */
    public boolean checkVipResource(Template template, List<String> skus) {
        // 返回是否需要弹出vip页面/改变当前sku的状态

        if (template == null) return false;

        boolean showVip = false;

        if (template.cutPieceElements != null && template.cutPieceElements.size() > 0) {
            //布局
            for (CutPieceElements cutPieceElement : template.cutPieceElements) {
                if (cutPieceElement.isVip) {
                    if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allframes")) {
                        showVip = true;
                        if (skus == null) {
                            return showVip;
                        } else {
                            if (!skus.contains("com.talrivo.photocollage.allframes")) {
                                skus.add("com.talrivo.photocollage.allframes");
                            }
                        }
                    }
                }
            }
        }

        //背景
        if (template.backgroundElement != null) {
            // Background checks are the same as in checkVip: a background that is not free needs
            // allbackgrounds, and a VIP filter on it needs allfilters.
            if (!template.backgroundElement.free) {
                if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allbackgrounds")) {
                    showVip = true;
                    if (skus == null) {
                        return showVip;
                    } else {
                        if (!skus.contains("com.talrivo.photocollage.allbackgrounds")) {
                            skus.add("com.talrivo.photocollage.allbackgrounds");
                        }
                    }
                }
            }

            if (template.backgroundElement.filter != null) {
                if (template.backgroundElement.filter.isVip) {
                    if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allfilters")) {
                        showVip = true;
                        if (skus == null) {
                            return showVip;
                        } else {
                            if (!skus.contains("com.talrivo.photocollage.allfilters")) {
                                skus.add("com.talrivo.photocollage.allfilters");
                            }
                        }
                    }
                }
            }
        }

        //贴纸
        if (template.stickerElements != null && template.stickerElements.size() > 0) {
            for (StickerElement stickerElement : template.stickerElements) {
                // Sticker checks are the same as in checkVip: vipGroup membership, type 201 color
                // material, then filter.
                if (ConfigManager.getInstance().vipGroup.contains(stickerElement.stickerGroup)) {
                    if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allstickers")) {
                        showVip = true;
                        if (skus == null) {
                            return showVip;
                        } else {
                            if (!skus.contains("com.talrivo.photocollage.allstickers")) {
                                skus.add("com.talrivo.photocollage.allstickers");
                            }
                        }
                    }

                }

                if (stickerElement.type == 201) {
                    if (stickerElement.materail != null) {
                        if (ConfigManager.getInstance().vipColorGroup.contains(stickerElement.materail.group)) {
                            if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allcolorfx")) {
                                showVip = true;
                                if (skus == null) {
                                    return showVip;
                                } else {
                                    if (!skus.contains("com.talrivo.photocollage.allcolorfx")) {
                                        skus.add("com.talrivo.photocollage.allcolorfx");
                                    }
                                }
                            }
                        }
                    }
                }

                if (stickerElement.filter != null) {
                    if (stickerElement.filter.isVip) {
                        if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allfilters")) {
                            showVip = true;
                            if (skus == null) {
                                return showVip;
                            } else {
                                if (!skus.contains("com.talrivo.photocollage.allfilters")) {
                                    skus.add("com.talrivo.photocollage.allfilters");
                                }
                            }
                        }
                    }
                }
            }
        }

        //文字
        if (template.textElements != null && template.textElements.size() > 0) {
            for (TextElement textElement : template.textElements) {
                // Text checks are the same as in checkVip: a font that is not free, then the color
                // group when textType is 1.
                if (!textElement.fontFree) {
                    if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allfonts")) {
                        showVip = true;
                        if (skus == null) {
                            return showVip;
                        } else {
                            if (!skus.contains("com.talrivo.photocollage.allfonts")) {
                                skus.add("com.talrivo.photocollage.allfonts");
                            }
                        }
                    }
                }

                if (textElement.textType == 1) {
                    if (ConfigManager.getInstance().vipColorGroup.contains(textElement.materail.group)) {
                        if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allcolorfx")) {
                            showVip = true;
                            if (skus == null) {
                                return showVip;
                            } else {
                                if (!skus.contains("com.talrivo.photocollage.allcolorfx")) {
                                    skus.add("com.talrivo.photocollage.allcolorfx");
                                }
                            }
                        }
                    }
                }
            }
        }

        // As in checkVip, this reports whether anything was locked, and any needed skus are left
        // in the caller's list.
        return showVip;
    }

}
