// Stand-in for the Google Mobile Ads SDK: no ad ever loads.
package com.google.android.gms.ads.reward;

/**
 * The reward of a watched video. With no video ever played, none is ever made.
 */
public interface RewardItem {
}
