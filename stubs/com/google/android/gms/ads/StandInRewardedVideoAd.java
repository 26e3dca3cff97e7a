// Stand-in for the Google Mobile Ads SDK: no ad ever loads.
package com.google.android.gms.ads;

import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * The shared rewarded video ad behind MobileAds.getRewardedVideoAdInstance. Every load fails with a
 * network error, told to the listener set at the time of delivery; no video ever plays, so no
 * reward is ever given.
 */
final class StandInRewardedVideoAd implements RewardedVideoAd {
    private RewardedVideoAdListener listener;

    @Override
    public void loadAd(final String adUnitId, AdRequest adRequest) {
        AdLoads.post(new Runnable() {
            @Override
            public void run() {
                Log.d(AdLoads.TAG, "rewarded " + adUnitId + ": onRewardedVideoAdFailedToLoad "
                        + AdRequest.ERROR_CODE_NETWORK_ERROR);
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    @Override
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void show() {
        Log.w(AdLoads.TAG, "rewarded: show called with no ad loaded");
    }
}
