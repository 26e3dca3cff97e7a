/*
 * Keeps one interstitial ad in a static field. It starts a load in initInter and requests a fresh
 * ad each time the shown one is closed, so the next ad loads while the app runs. initInter must
 * run before isLoadedInter or showInter, because both read the static field directly.
 */
package com.talrivo.photocollage.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.manager.VipManager;

public class IntersUtil {
    /**
     * Stays null until initInter is called; each later initInter call replaces it with a new
     * instance and a new listener.
     */
    public static InterstitialAd gg_inter_ads;

    // Hàm khởi tạo quảng cáo Inters
    public static void initInter(Context context) {
        gg_inter_ads = new InterstitialAd(context);
        gg_inter_ads.setAdUnitId(context.getString(R.string.gg_inter_id));
        String favoriteAge = "BETWEEN_45_AND_54";
        String areaCode = "12345";
        Bundle extras = new Bundle();
        extras.putString("AGE_GROUP", favoriteAge);
        extras.putString("AREA_CODE", areaCode);
        AdRequest adRequest1 = new AdRequest.Builder().build();

        gg_inter_ads.loadAd(adRequest1);
        gg_inter_ads.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                Log.d("qq", "gg_inter_onAdClosed");
                // Requesting again on close lets isLoadedInter report true before a later
                // showInter call.
                AdRequest adRequest = new AdRequest.Builder().build();
                gg_inter_ads.loadAd(adRequest);
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.d("qq", "gg_inter_onAdFailedToLoad");
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("qq", "gg_inter_onAdLoaded");
            }
        });
    }

    // Check Load quảng cáo chưa
    public static boolean isLoadedInter() {
        return gg_inter_ads.isLoaded();
    }

    // show quảng cáo InterS nếu load thành công
    public static void showInter() {
        // VIP is checked first, so a VIP user never sees the ad even when one has finished
        // loading.
        if (!VipManager.getInstance().isVip() && isLoadedInter()) {
            gg_inter_ads.show();
        }
    }
}
