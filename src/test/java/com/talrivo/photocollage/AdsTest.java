/*
 * Robolectric tests that start the app's screens and check the ad code when no ad ever loads: the
 * home banner slot, what happens after saving a premium template opened for a reward, and the
 * app-open ad on coming back to the app. Each test adds the controllers it opens to started, and
 * closeScreens ends them after every test. The tests use AppStart to launch screens and run the
 * main looper, and StoreTest helpers to find log messages and to save an editor.
 */
package com.talrivo.photocollage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.MainActivity;
import com.talrivo.photocollage.activity.SplashActivity;
import com.talrivo.photocollage.ads.BannerUtil;
import com.talrivo.photocollage.ads.RewardUtil;
import com.talrivo.photocollage.manager.VipManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ads through their stand-ins, where no ad ever loads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Holds every controller a test opens, so closeScreens can end it after the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            // Pause, stop, destroy is the lifecycle order, and each controller here was set up
            // through resume.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theHomeBannerSlotHoldsOneAdViewThatTakesNoRoomWithoutAnAd() {
        ActivityController<MainActivity> home = AppStart.launchHome();
        started.add(home);
        ViewGroup slot = home.get().findViewById(R.id.banner_view);
        // Even without an ad the slot holds exactly one child, the shared BannerUtil.adView, laid
        // out at zero height.
        assertEquals(1, slot.getChildCount());
        assertSame(BannerUtil.adView, slot.getChildAt(0));
        assertTrue(slot.getChildAt(0) instanceof AdView);
        assertEquals(0, slot.getHeight());
        // Exactly one load failure is logged for the banner during startup.
        assertEquals(1, StoreTest.logged("qq_banner", "onAdFailedToLoad").size());
    }

    @Test
    public void aPremiumFeedOpenedForAWatchedRewardSavesThenFallsBackToChartboost() {
        started.add(AppStart.launchHome());
        // No rewarded ad is loaded, so the premium template is reached only through the isReward
        // extra, as the feed would send it.
        assertFalse(RewardUtil.isLoadReward());
        // As FeedFragment opens the editor when the rewarded video closes.
        Intent reward = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("selectGroup", "Fresh").putExtra("templateId", 1)
                .putExtra("templateGroup", "FEED").putExtra("isReward", true);
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, reward)
                .setup().visible();
        started.add(controller);
        AppStart.settle();
        EditActivity editor = controller.get();
        StoreTest.waitForStickerGroups();
        // With isReward set, checkVip must accept this template.
        assertTrue(VipManager.getInstance().checkVip(editor.template, null));

        // Clears the captured log so the counts below cover only the save.
        ShadowLog.clear();
        StoreTest.save(editor);
        // Saving leaves the user in the editor: no other screen is started.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals("Saved to album!", ShadowToast.getTextOfLatestToast());
        // The first broadcast asks the media scanner to index the saved picture, and the file it
        // names must hold data.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
        // No interstitial loaded: Chartboost, with none cached either, is asked to cache one.
        assertEquals(1, StoreTest.logged("qq", "cache again").size());
        assertTrue(StoreTest.logged("qq", "showInterstitial").isEmpty());
    }

    @Test
    public void comingBackToTheAppAsksForAnAppOpenAdAgainAndShowsNone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The intent the splash screen starts is the one used to build the home screen below.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // As Android does it: the splash screen pauses, the home screen comes up, then the splash stops.
        splash.pause();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next).setup();
        started.add(home);
        // The splash screen stops only after the home screen is up.
        splash.stop().destroy();
        AppStart.settle();
        assertNotNull(MyApplication.appOpenManager);
        int failed = StoreTest.logged("AppOpenManager", "onAppOpenAdFailedToLoad").size();
        // Exactly one app-open load fails during the cold start.
        assertEquals(1, failed);

        // Moving the home screen to the background and back counts as returning to the app, which
        // should ask for one more ad.
        home.pause().stop();
        home.restart().start().resume();
        AppStart.settle();
        assertEquals(failed + 1, StoreTest.logged("AppOpenManager", "onAppOpenAdFailedToLoad").size());
        // The second request also fails, so no ad is held and no screen is started to show one.
        assertFalse(MyApplication.appOpenManager.isAdAvailable());
        Activity main = home.get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
