/*
 * Tests the store screen and the VIP gates under Robolectric, with held purchases set through
 * StandInPurchases. With nothing held, each offer's purchase flow comes back cancelled and every
 * GoodsConfig product stays locked; a purchase held before start is restored and unlocks them; an
 * isVip preference left on is cleared when the start restores nothing. Every ActivityController a
 * test builds is added to `started` and torn down in @After, which also clears the held purchases,
 * so no test's screens or purchases reach the next. The static helpers are package-visible, and
 * each one waits or resets state before it returns.
 */
package com.talrivo.photocollage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StandInPurchases;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.MainActivity;
import com.talrivo.photocollage.activity.StoreActivity;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.template.entity.BackgroundElement;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.XClickUtil;
import com.talrivo.photocollage.util.billing.Goods;
import com.talrivo.photocollage.util.billing.GoodsConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store and the VIP state: StoreActivity, the purchase restore at start, VipManager's gates. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Controllers in the order they were built; closeScreens takes down each of them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            // Each screen goes through pause, stop and destroy in lifecycle order.
            controller.pause().stop().destroy();
        }
        // Without this, a purchase held by one test would make every later start restore VIP.
        StandInPurchases.clear();
    }

    @Test
    public void theStoreListsItsThreeOffersAndAPurchaseEndsUnpaidWithTheLocksInPlace() {
        MainActivity main = launch();
        main.findViewById(R.id.bt_vip).performClick();
        // start() first checks that the VIP button's intent targets StoreActivity.
        StoreActivity store = start(shadowOf(main).getNextStartedActivity(), StoreActivity.class);

        // The three price labels need only appear among the texts of the whole window, in any
        // order.
        assertTrue(AppStart.texts(store.getWindow().getDecorView()).containsAll(Arrays.asList(
                "$0.99 / Month", "$0.99 / Year (Sale 70% Off)", "$0.99 / Forever (HOTTEST)")));
        // The log is cleared so that only the lines of this loop's three purchase flows are
        // counted.
        ShadowLog.clear();
        for (int offer : new int[]{R.id.layout_month, R.id.layout_year, R.id.layout_forever}) {
            store.findViewById(offer).performClick();
            // Idling after each tap lets the flow's callback log its response code before the next
            // offer is tapped.
            ShadowLooper.idleMainLooper();
        }
        // Each offer opened a purchase flow, and each came back cancelled (code 1).
        assertEquals(Collections.nCopies(3, "responssCode: 1"), logged("qq", "responssCode"));
        assertFalse(store.isFinishing());
        assertFalse(VipManager.getInstance().isVip());
        for (Goods goods : GoodsConfig.configs.values()) {
            assertFalse(goods.name, VipManager.getInstance().isUnlock(goods.name));
        }
        // True means the feed still needs VIP for the unpaid user; the null list passed in must be
        // accepted here.
        assertTrue(VipManager.getInstance().checkVipResource(premiumFeed(), null));

        store.findViewById(R.id.img_back).performClick();
        assertTrue(store.isFinishing());
    }

    @Test
    public void theStartRestoresNoPurchaseSoAVipFlagLeftFromEarlierGoesOff() {
        // A subscription that has since ended left the flag on.
        SharePreferenceUtil.setBoolInPref(RuntimeEnvironment.getApplication(), "subs", "isVip", true);
        // launchHome runs the app's start, whose purchase restore is what turns the leftover flag
        // off.
        ActivityController<MainActivity> home = AppStart.launchHome();
        started.add(home);
        assertFalse(VipManager.getInstance().isVip());
        // Back on the home screen, the VIP button shows again.
        home.pause().resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.bt_vip).getVisibility());
    }

    @Test
    public void aHeldPurchaseRestoredAtStartLiftsTheLocksTheAdsAndTheVipButton() {
        // The purchase is held before launch so that the restore at start finds it.
        StandInPurchases.hold(StoreActivity.SKU_MONTHLY, BillingClient.SkuType.SUBS);
        launch();
        assertTrue(VipManager.getInstance().isVip());
        for (Goods goods : GoodsConfig.configs.values()) {
            assertTrue(goods.name, VipManager.getInstance().isUnlock(goods.name));
        }
        // A product GoodsConfig does not know stays locked, VIP or not.
        assertFalse(VipManager.getInstance().isUnlock(StoreActivity.SKU_MONTHLY));
        List<String> skus = new ArrayList<>();
        assertFalse(VipManager.getInstance().checkVip(premiumFeed(), skus));
        assertFalse(VipManager.getInstance().checkVipResource(premiumFeed(), skus));
        // Neither check asked for anything, so the list stays empty.
        assertTrue(skus.isEmpty());

        // The next start of the home screen: no banner, no VIP button.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(again);
        // Idling lets the new home screen finish the work it posted, such as the banner, before
        // its views are checked.
        ShadowLooper.idleMainLooper();
        // No child in the banner container means no ad view was added.
        assertEquals(0, ((ViewGroup) again.get().findViewById(R.id.banner_view)).getChildCount());
        assertEquals(View.GONE, again.get().findViewById(R.id.bt_vip).getVisibility());
    }

    @Test
    public void checkVipAlsoWeighsFiltersOnPhotosAndEachLockNamesItsBundleOnce() {
        // A photo with a VIP filter, inside a VIP frame that is listed twice, and a background
        // that is not free.
        MediaElement photo = new MediaElement();
        photo.filter = new Filter();
        photo.filter.isVip = true;
        CutPieceElements frame = new CutPieceElements();
        frame.isVip = true;
        frame.mediaElements = new ArrayList<>(Arrays.asList(photo));
        Template work = new Template();
        work.cutPieceElements = new ArrayList<>(Arrays.asList(frame, frame));
        work.backgroundElement = new BackgroundElement();
        work.backgroundElement.free = false;

        // The list starts with one entry to show that checkVip appends to it and never clears it.
        List<String> skus = new ArrayList<>(Arrays.asList("already asked"));
        assertTrue(VipManager.getInstance().checkVip(work, skus));
        // The frame's product is named once although the frame appears twice; the order is frame,
        // then the photo's filter, then the background.
        assertEquals(Arrays.asList("already asked", Goods.SKU_FRAME, Goods.SKU_FILTER, Goods.SKU_BACKGROUND), skus);
        skus.clear();
        assertTrue(VipManager.getInstance().checkVipResource(work, skus));
        // checkVipResource does not look at the filters on photos, so only frame and background
        // are named.
        assertEquals(Arrays.asList(Goods.SKU_FRAME, Goods.SKU_BACKGROUND), skus);
        assertFalse(VipManager.getInstance().checkVip(null, skus));
    }

    /**
     * Taps the editor's done button and "save" in the dialog it shows. The editor drops a tap on
     * the view it last took within 2 s (XClickUtil); that record is cleared first, as a new
     * process would start without it, for an earlier test may have left one at this same time.
     */
    static void save(EditActivity editor) {
        try {
            // hasLastClick is a private static field, so it is reset by reflection; any failure
            // becomes a test error.
            Field hasLastClick = XClickUtil.class.getDeclaredField("hasLastClick");
            hasLastClick.setAccessible(true);
            hasLastClick.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        editor.findViewById(R.id.bt_done).performClick();
        // The latest dialog is the one the done button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.save_btn).performClick();
        AppStart.settle();
    }

    /** The bundled feed 2 (feed1.json): a Premium sticker, premium once the sticker groups are in. */
    static Template premiumFeed() {
        // The feed counts as premium only once the sticker groups are loaded, so the wait comes
        // first.
        waitForStickerGroups();
        return ConfigManager.getInstance().getFeed("feed1.json");
    }

    /** Waits for the start-up config load to name the VIP sticker groups (at most five seconds). */
    static void waitForStickerGroups() {
        // At most 100 turns of a 50 ms sleep, about five seconds; each turn drains the main looper
        // so the load's main-thread callbacks can run.
        for (int i = 0; i < 100 && !ConfigManager.getInstance().vipGroup.contains("Premium"); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is set again and the loop goes on to its next turn.
                Thread.currentThread().interrupt();
            }
        }
        // Turns a timeout into a failure that names the missing group.
        assertTrue(ConfigManager.getInstance().vipGroup.contains("Premium"));
    }

    /**
     * Messages logged under the tag that begin with the prefix, in the order they were logged.
     */
    static List<String> logged(String tag, String prefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) messages.add(item.msg);
        }
        return messages;
    }

    private MainActivity launch() {
        // The controller is added to `started` so that closeScreens takes it down.
        ActivityController<MainActivity> home = AppStart.launchHome();
        started.add(home);
        return home.get();
    }

    private <T extends Activity> T start(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() then visible() attaches the window, and the controller is added for teardown
        // before the screen settles.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        started.add(controller);
        AppStart.settle();
        return controller.get();
    }
}
