// Stand-in for the Google Mobile Ads SDK: no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * A full-screen ad. Loading always fails, so isLoaded stays false and show never shows anything.
 */
public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdLoads.failLater(new AdLoads.ListenerSource() {
            @Override
            public AdListener currentListener() {
                return adListener;
            }
        }, "interstitial " + adUnitId);
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * The real SDK only logs when show is called with no ad loaded; so does this one.
     */
    public void show() {
        Log.w(AdLoads.TAG, "interstitial " + adUnitId + ": show called with no ad loaded");
    }
}
