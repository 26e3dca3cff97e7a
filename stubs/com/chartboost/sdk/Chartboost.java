// Stand-in for the Chartboost SDK: no ad ever loads, so no interstitial is ever cached.
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.Privacy.model.GDPR;

/**
 * The SDK's static entry points that the app calls. Nothing is sent anywhere and nothing is kept
 * that the app reads back: hasInterstitial is always false, as for a device that is offline.
 */
public class Chartboost {
    private static final String TAG = "ChartboostStandIn";

    private Chartboost() {
    }

    public static void addDataUseConsent(Context context, GDPR consent) {
    }

    public static void startWithAppId(Context context, String appId, String appSignature) {
    }

    public static void setAutoCacheAds(boolean autoCacheAds) {
    }

    public static boolean hasInterstitial(String location) {
        return false;
    }

    public static void showInterstitial(String location) {
        Log.w(TAG, "showInterstitial " + location + ": no interstitial cached");
    }

    public static void cacheInterstitial(String location) {
        Log.d(TAG, "cacheInterstitial " + location + ": no ad served");
    }
}
