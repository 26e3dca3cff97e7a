// Stand-in for the Chartboost SDK: no ad ever loads, so no interstitial is ever cached.
package com.chartboost.sdk.Privacy.model;

/**
 * The user's GDPR consent handed to Chartboost.addDataUseConsent, which sends nothing.
 */
public class GDPR {
    public GDPR(GDPR_CONSENT consent) {
    }

    public enum GDPR_CONSENT {
        NON_BEHAVIORAL,
        BEHAVIORAL
    }
}
