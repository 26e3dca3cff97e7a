package com.talrivo.photocollage.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.talrivo.photocollage.activity.SplashActivity;
import com.talrivo.photocollage.manager.VipManager;

/**
 * App-open ad: one ad is kept loaded and shown when the app comes back to the foreground, i.e.
 * when the first activity starts again after all of them had stopped. Nothing shows on the splash
 * screen, for VIP users, while another app-open ad is up, or when no ad has loaded (the ad is
 * dropped after four hours, as the network asks). MyApplication creates it for non-VIP users only.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppOpenManager";
    /**
     * The ad network's public test unit for app-open ads.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294";
    private static final long AD_EXPIRE_TIME = 4 * 60 * 60 * 1000L;

    private final Application application;
    private AppOpenAd appOpenAd = null;
    private long loadTime = 0;
    private boolean isLoading = false;
    private boolean isShowingAd = false;
    private Activity currentActivity;
    /**
     * Activities between onStart and onStop. Going from 0 to 1 means the app came to the
     * foreground.
     */
    private int startedActivities = 0;

    public AppOpenManager(Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    /**
     * Starts loading one ad unless one is loaded or on its way.
     */
    public void fetchAd() {
        if (isLoading || isAdAvailable() || VipManager.getInstance().isVip()) {
            return;
        }
        isLoading = true;
        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                isLoading = false;
                appOpenAd = ad;
                loadTime = System.currentTimeMillis();
                Log.d(TAG, "onAppOpenAdLoaded");
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                // No retry here; the next return to the foreground asks again.
                isLoading = false;
                Log.d(TAG, "onAppOpenAdFailedToLoad");
            }
        };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(application, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null && System.currentTimeMillis() - loadTime < AD_EXPIRE_TIME;
    }

    /**
     * Shows the loaded ad over the current activity, or starts loading one when there is none.
     */
    public void showAdIfAvailable() {
        // The VIP state is read each time, so a purchase made meanwhile stops the ads at once.
        if (VipManager.getInstance().isVip()) {
            return;
        }
        if (isShowingAd || currentActivity == null || currentActivity instanceof SplashActivity) {
            return;
        }
        if (!isAdAvailable()) {
            fetchAd();
            return;
        }
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }
        };
        appOpenAd.show(currentActivity, callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        startedActivities++;
        if (startedActivities == 1) {
            showAdIfAvailable();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
