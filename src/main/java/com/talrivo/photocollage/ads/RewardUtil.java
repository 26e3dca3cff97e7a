/*
 * Manages the rewarded video ad taken from MobileAds. initReward stores it in a static field,
 * starts a load with the reward unit id from resources and sets a listener. The listener logs
 * events and requests a new ad whenever the video is closed, so another can be ready for the next
 * showReward. showReward plays only after isLoadReward reports a finished load, and it makes no
 * VIP check. initReward must run first.
 */
package com.talrivo.photocollage.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.talrivo.photocollage.R;

public class RewardUtil {
    /**
     * Shared by all callers; a later initReward call reassigns it and installs a new listener.
     */
    public static RewardedVideoAd mRewardedVideoAd;

    // khởi tạo Qc Reward
    public static void initReward(Activity activity) {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        mRewardedVideoAd.loadAd(activity.getString(R.string.gg_reward_id),
                new AdRequest.Builder().build());
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d("qq_reward", "onRewardedVideoAdLoaded");

            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d("qq_RewardUtil", "onRewardedVideoAdClosed");
                // Uses the activity captured by initReward, so this reload reads that activity's
                // resources even when it fires much later.
                mRewardedVideoAd.loadAd(activity.getString(R.string.gg_reward_id),
                        new AdRequest.Builder().build());
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.d("qq_RewardUtil", "onRewarded");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.d("qq_RewardUtil", "onRewardedVideoAdFailedToLoad");
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
    }

    // show reward nếu Load thành công
    public static void showReward() {
        if (isLoadReward()) {
            mRewardedVideoAd.show();
        }
    }

    // check Load thành công chưa
    public static boolean isLoadReward() {
        return mRewardedVideoAd.isLoaded();
    }
}
