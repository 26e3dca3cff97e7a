/*
 * Fixed bundle of settings handed to AdLib.init. The constructor copies every argument into a
 * package-private final field without any checks, so nulls pass straight through. Only the CDN and
 * feedback values are read by AdLib.init.
 */
package com.prilaren;

import com.prilaren.cdn.CdnUrl;
import com.prilaren.feedback.VersionType;

public final class AdLibConfig {
    final String admobBannerId;
    final String admobScreenId;
    final String fbBannerId;
    final String fbScreenId;
    final boolean useGoogleAd;
    final boolean useFacebookAd;
    final boolean useAppLovinAd;
    final String admobAppId;
    /**
     * appGzyName and otherAppResGzyName go to the CDN manager, which keeps only the text before
     * the first dot; a null defaultCdnUrl falls back to AWS there.
     */
    final String appGzyName;
    final String otherAppResGzyName;
    final CdnUrl defaultCdnUrl;
    final VersionType feedbackVersionType;

    public AdLibConfig(String admobBannerId, String admobScreenId, String fbBannerId, String fbScreenId,
            boolean useGoogleAd, boolean useFacebookAd, boolean useAppLovinAd, String admobAppId, String appGzyName,
            String otherAppResGzyName, CdnUrl defaultCdnUrl, VersionType feedbackVersionType) {
        this.admobBannerId = admobBannerId;
        this.admobScreenId = admobScreenId;
        this.fbBannerId = fbBannerId;
        this.fbScreenId = fbScreenId;
        this.useGoogleAd = useGoogleAd;
        this.useFacebookAd = useFacebookAd;
        this.useAppLovinAd = useAppLovinAd;
        this.admobAppId = admobAppId;
        this.appGzyName = appGzyName;
        this.otherAppResGzyName = otherAppResGzyName;
        this.defaultCdnUrl = defaultCdnUrl;
        this.feedbackVersionType = feedbackVersionType;
    }

}
