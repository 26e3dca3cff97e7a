// Stand-in for the Google Mobile Ads SDK: no ad ever loads.
package com.google.android.gms.ads;

/**
 * Why an ad failed to load, as handed to AdListener.onAdFailedToLoad(LoadAdError) and the app-open
 * load callback.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
