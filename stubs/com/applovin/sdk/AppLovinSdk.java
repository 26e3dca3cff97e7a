// Stand-in for the AppLovin SDK: it starts nothing and no ad is ever served.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
    }
}
