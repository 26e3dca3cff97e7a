/*
 * Starts the application process: native libraries load when the class loads, then onCreate starts
 * the ad SDKs and remote config and updates launch counters and flags in shared preferences. Disk
 * and file work runs on background threads through ThreadHelper, so isArmeabiV7, opencvLoad and
 * the disk cache clear finish some time after onCreate returns. The static fields hold
 * process-wide state such as the application context, language, layout direction and the app-open
 * ad manager.
 */
package com.talrivo.photocollage;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.text.TextUtilsCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Privacy.model.GDPR;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.prilaren.AdLib;
import com.prilaren.debug.Debugger;
import com.talrivo.photocollage.ads.AppOpenManager;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.HttpManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.tapjoy.Tapjoy;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class MyApplication extends MultiDexApplication {

    public static boolean rtl;
    public static Context appContext;
    public static String language;

    public static AppOpenManager appOpenManager;

    public static boolean useLocalUrl = true;
    public static boolean isInitFailure = true;

    static {
        // Libraries load in the listed order, and the first UnsatisfiedLinkError skips every later
        // load; the error is swallowed, so the app keeps running with whichever libraries loaded.
        try {
            System.loadLibrary("avcodec-57");
            System.loadLibrary("avfilter-6");
            System.loadLibrary("avutil-55");
            System.loadLibrary("swresample-2");
            System.loadLibrary("avformat-57");
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This log and the second one below are timestamps that bracket the SDK and config
        // startup.
        Log.e("Lanch", "6666:" + "  " + System.currentTimeMillis());
        appContext = getApplicationContext();

        GDPR gdpr = new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL);
        Chartboost.addDataUseConsent(getApplicationContext(),gdpr);
        Chartboost.startWithAppId(getApplicationContext(),
                getString(R.string.chartboost_app_id),
                getString(R.string.chartboost_appSignature));
        Chartboost.setAutoCacheAds(true);
        Tapjoy.setUserConsent("1");//填"0"是不同意个性化广告，填"1"是同意。

        // If resources or the application context are missing, the process is killed at this point
        // instead of continuing with a half-built setup.
        if (getResources() == null || appContext == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        // 初始化adMob广告SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // 初始化其他广告SDK
        AdLib.init(this, AdLibConfigGenerator.getConfig());

        // 初始化并拉取云控
        ConfigManager.getInstance().init();
        // ConfigManager.init runs synchronously first, and only then is initConfig queued on a
        // background thread, so the fetch runs after init.
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                ConfigManager.getInstance().initConfig();
            }
        });

        Debugger.openDebug(false, this);

        language = appContext.getResources().getConfiguration().locale.getLanguage();

        Log.e("Lanch", "7777:" + "  " + System.currentTimeMillis());
        rtl = (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);
        String token = SharePreferenceUtil.readString("token", null);
        // A saved token is re-signed with HttpManager on every start, and when no token is stored
        // this step is skipped.
        if (token != null) HttpManager.getInstance().sign(token);

        // These three flags are reset to 0 on each process start, so their values only live for
        // one run.
        SharePreferenceUtil.save("exitFromEdit", 0);

        SharePreferenceUtil.save("clickDone", 0);

        SharePreferenceUtil.save("toVip", 0);

        int count = SharePreferenceUtil.readInt("launchTime");

        // every third launch, or once already set, the flag stays on
        if ((count % 3 == 0) || SharePreferenceUtil.read("showAssert")) {
            SharePreferenceUtil.save("showAssert", true);
        } else {
            SharePreferenceUtil.save("showAssert", false);
        }

        // save the launch times
        SharePreferenceUtil.save("launchTime", count + 1);

        // When the stored version differs from 110, Glide's memory cache is cleared on this thread
        // and its disk cache on a background thread, because Glide requires disk clears off the
        // main thread. The version is then saved, so the clear runs once per version change.
        int code = 110;
        if (code != SharePreferenceUtil.readInt("app_version_code")) {
            Glide.get(this).clearMemory();
            ThreadHelper.runBackground(new Runnable() {
                @Override
                public void run() {
                    Glide.get(appContext).clearDiskCache();//需要在子线程中执行
                }
            });
            SharePreferenceUtil.save("app_version_code", code);
        }

        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {

                // if cpu -32
                if ("armeabi-v7a".equals(SystemUtil.execCmd("getprop ro.product.cpu.abi"))) {

                    ResManager.getInstance().isArmeabiV7 = true;
                    if (!SharePreferenceUtil.read("send_system_bit")) {
                        SharePreferenceUtil.save("send_system_bit", true);
                    }

                } else {
                    ResManager.getInstance().isArmeabiV7 = false;
                    if (!SharePreferenceUtil.read("send_system_bit")) {
                        SharePreferenceUtil.save("send_system_bit", true);
                    }

                }

                // 装载opencv库
                if (ResManager.getInstance().opencvPath().exists()) {
                    try {
                        System.load(ResManager.getInstance().opencvPath().getAbsolutePath());
                        ConfigManager.getInstance().opencvLoad = true;
                    } catch (UnsatisfiedLinkError e) {
                        ConfigManager.getInstance().opencvLoad = false;
                    }
                }

            }
        });

        // VIP users get no AppOpenManager, so appOpenManager stays null for them and any reader
        // must check for null.
        if (!VipManager.getInstance().isVip()) {
            appOpenManager = new AppOpenManager(this);
        }

    }

    /*
     *  Installs a default HTTPS socket factory backed by the platform trust store.
     */
    public static void  handleSSLHandshake() {

        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            TrustManager[] trustManagers = factory.getTrustManagers();

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }


    /**
     * This forces Arabic as the default locale. On API 17 and above, appContext is replaced with a
     * new configuration context, and the application's own resources are not updated. Below API
     * 17, the shared resources are updated in place.
     */
    public void setLocale() {

        Configuration config = appContext.getResources().getConfiguration();
        Locale locale = new Locale("ar");
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else config.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            appContext = appContext.createConfigurationContext(config);
        } else {
            appContext.getResources().updateConfiguration(config,
                    appContext.getResources().getDisplayMetrics());
        }
        language = locale.getLanguage();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
