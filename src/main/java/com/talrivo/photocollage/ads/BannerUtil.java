/*
 * Loads a smart-size banner ad into a RelativeLayout the caller supplies, unless the user is VIP.
 * The last AdView created is kept in a static field. Each call builds a new AdView, empties the
 * layout, adds the banner and sends a request tagged with a test device id from resources. It then
 * attaches a listener that only logs.
 */
package com.talrivo.photocollage.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.manager.VipManager;

public class BannerUtil {
    /**
     * Holds the banner from the latest loadBanner call that passed the VIP check; an early return
     * leaves it as it was.
     */
    public static AdView adView;

    public static void loadBanner(Activity activity, RelativeLayout adsLayout){
        if(VipManager.getInstance().isVip()){
            return;
        }
        adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.gg_banner_id));
        adView.setAdSize(AdSize.SMART_BANNER);
        // Clearing first keeps the container to one child, so repeated calls replace the old
        // banner instead of stacking views.
        adsLayout.removeAllViews();
        adsLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(activity.getString(R.string.test_device_id)).build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                Log.d("qq_banner", "onAdClosed");
            }

            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                Log.d("qq_banner", "onAdFailedToLoad");
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("qq_banner", "onAdLoaded");
            }
        });
    }

}
