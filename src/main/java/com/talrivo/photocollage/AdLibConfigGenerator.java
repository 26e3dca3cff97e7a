/*
 * Builds the ad library configuration from fixed constants: which ad networks are on (Google and
 * AppLovin on, Facebook off), the ad unit IDs, the remote config file names, the CDN provider and
 * the feedback version type.
 */
package com.talrivo.photocollage;

import com.prilaren.AdLibConfig;
import com.prilaren.cdn.CdnUrl;
import com.prilaren.feedback.VersionType;

public final class AdLibConfigGenerator {
    // google ad
    private static final boolean USE_GOOGLE_AD = true;
    private static final String admobAppId = "";
    private static final String admobBannerId = "";
    private static final String admobScreenId = "";
    // fb ad
    private static final boolean USE_FACEBOOK_AD = false;
    private static final String fbBannerId = "";
    private static final String fbScreenId = "";
    // applovin
    private static final boolean USE_APPLOVIN_AD = true;
    // 应用配置的gzy文件名
    private static final String appGzyName = "a_tw3t8ga0qi8aewl.json";
    // 其他cdn资源库的gzy文件名
    private static final String otherAppResGzyName = "";
    // cdn服务商
    private static final CdnUrl defaultCdnUrl = CdnUrl.CLOUDFLARE_LUCKTRACYSOFT;
    // 反馈邮件后缀
    private static final VersionType feedbackVersionType = VersionType.VERSION_GP;

    /**
     * Arguments are positional and do not follow the field grouping: fbBannerId comes before the
     * three flags and fbScreenId after them, so any edit must keep the AdLibConfig constructor's
     * parameter order.
     */
    public static AdLibConfig getConfig() {
        return new AdLibConfig(admobAppId, admobBannerId, admobScreenId, fbBannerId,
                USE_GOOGLE_AD, USE_FACEBOOK_AD, USE_APPLOVIN_AD, fbScreenId,appGzyName, otherAppResGzyName,
                defaultCdnUrl,
                feedbackVersionType);
    }
}
