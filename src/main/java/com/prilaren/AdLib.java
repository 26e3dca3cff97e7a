/*
 * Entry point that publishes the Android context, then starts CDN resource management and feedback
 * using names from the config.
 */
package com.prilaren;

import android.content.Context;

import com.prilaren.cdn.CdnResManager;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.utils.SharedContext;

public class AdLib {
    public static void init(Context context, AdLibConfig config) {
        // Set first because the CDN manager reads preferences and private files through this
        // shared context.
        SharedContext.context = context;

        CdnResManager.getInstance().init(config.appGzyName, config.otherAppResGzyName, config.defaultCdnUrl);
        FeedbackManager.getInstance().init(config.appGzyName, config.feedbackVersionType);
    }
}
