// Stand-in for the Google Mobile Ads SDK: no ad ever loads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The one answer the stand-in gives to every load: a network error, posted on the main looper
 * as the real SDK delivers its callbacks. Posting also lets an app set its listener right after
 * calling loadAd, as this app does.
 */
final class AdLoads {
    static final String TAG = "MobileAdsStandIn";
    static final String NO_NETWORK = "Network error: the ads stand-in serves no ads.";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdLoads() {
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /**
     * Tells the listener the holder has at the time of delivery that the load failed.
     */
    static void failLater(final ListenerSource source, final String what) {
        post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, what + ": onAdFailedToLoad " + AdRequest.ERROR_CODE_NETWORK_ERROR);
                AdListener listener = source.currentListener();
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                    listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, NO_NETWORK));
                }
            }
        });
    }

    interface ListenerSource {
        AdListener currentListener();
    }
}
