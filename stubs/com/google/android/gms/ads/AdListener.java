// Stand-in for the Google Mobile Ads SDK: no ad ever loads.
package com.google.android.gms.ads;

/**
 * Ad life-cycle callbacks. Every method does nothing; apps override the ones they need. A failed
 * load is reported through both forms of onAdFailedToLoad, the old int one first.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    /**
     * The older form; the SDK calls {@link #onAdFailedToLoad(LoadAdError)} right after it.
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
