/*
 * Robolectric tests of the two carousel previews, one for new assets and one for new templates. A
 * preview is reached in one of two ways: ConfigManager gets a serialized VersionConfig and the
 * home activity is cycled through stop and restart, or an intent is built directly with previewNum
 * and resourceNum extras. Each screen is started through the local start helper, which pauses the
 * Choreographer, records the controller in started and advances the clock in 20 ms steps. Pages
 * are stepped by clicking a page's left or right tap zone, and Use is pressed through use, which
 * lets the started intents and finishing state settle before they are read.
 */
package com.talrivo.photocollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.utils.JsonUtil;
import com.talrivo.photocollage.activity.AssetsPreviewActivity;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.MainActivity;
import com.talrivo.photocollage.activity.StoreActivity;
import com.talrivo.photocollage.activity.TemplatePreviewActivity;
import com.talrivo.photocollage.adapter.FixedSpeedScroller;
import com.talrivo.photocollage.adapter.StickerAdapter;
import com.talrivo.photocollage.bean.VersionConfig;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.billing.Goods;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.talrivo.photocollage.EditorBackgroundFilterTest.centre;
import static com.talrivo.photocollage.HomeScreenTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-assets preview (AssetsPreviewActivity) and the template preview (TemplatePreviewActivity). */
@RunWith(RobolectricTestRunner.class)
public class PreviewScreensTest {

    /**
     * Every controller these tests launch, home screens included, so that closeScreens can tear
     * each one down after the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() throws Exception {
        // Pausing the Choreographer is Robolectric-wide state, so it is undone before the
        // activities are destroyed and before the next test runs.
        ShadowChoreographer.setPaused(false);
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // The server is stopped after every test, including the tests that start it partway
        // through.
        TestServer.stop();
    }

    @Test
    public void newAssetsShowOnReturningHomeAndTheStickerLandsOnTheWork() throws Exception {
        ActivityController<MainActivity> home = AppStart.launchHome();
        started.add(home);
        // The server's asset list is the one the app holds: the new assets may be shown.
        ConfigManager.getInstance().onVersionConfigDownloaded(JsonUtil.serialize(new VersionConfig()));
        // A default VersionConfig, serialized, makes the app see its own asset list, which sets
        // both newAsset and showAsset.
        assertTrue(ConfigManager.getInstance().newAsset && ConfigManager.getInstance().showAsset);

        // Cycling the home screen through stop, restart and resume makes it start the preview. It
        // also clears both flags and counts the showing in showAssetTime.
        home.pause().stop().restart().start().resume();
        Intent preview = shadowOf(home.get()).getNextStartedActivity();
        assertFalse(ConfigManager.getInstance().newAsset || ConfigManager.getInstance().showAsset);
        assertEquals(1, (int) SharePreferenceUtil.readInt("showAssetTime"));
        AssetsPreviewActivity assets = start(preview, AssetsPreviewActivity.class);

        // new_assets.json: a sticker, a template, a background, a filter; the pager wraps around with a copy at each end.
        ViewPager pager = assets.findViewById(R.id.viewPager);
        // 4 items give 6 pages because a wrap-around copy sits at each end. Page 1 is the first
        // real item, the sticker.
        assertCarousel(pager, 4, assets);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(assets.getString(R.string.Use_this_sticker), text(assets, R.id.btnUse));
        // RIGHT steps from the sticker to page 2, the template. That template has no Pro badge.
        tap(pager, RIGHT);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(assets.getString(R.string.Use_this_template), text(assets, R.id.btnUse));
        assertEquals(View.GONE, assets.findViewById(R.id.tvPro).getVisibility());
        tap(pager, LEFT);
        assertEquals(1, pager.getCurrentItem());

        // Use on the sticker page opens the editor for a new sticker, with type 103 and
        // newAssetType STICKER, and closes the preview.
        use(assets);
        Intent edit = nextStarted(assets, EditActivity.class);
        assertEquals(103, edit.getIntExtra("type", 0));
        assertEquals("STICKER", edit.getStringExtra("newAssetType"));
        assertTrue(assets.isFinishing());
        // The editor opens a new sticker with the panel on the asset's group, the sticker marked;
        // a tap on it, downloaded from the content server stand-in, puts it on the work.
        EditActivity editor = start(edit, EditActivity.class);
        // The editor's layout and the messages it posts must run before the sticker panel's list
        // and marked name can be read.
        frames();
        RecyclerView stickers = editor.stickerEditPanel.panelView.findViewById(R.id.sticker_list);
        assertEquals("diamond.png", ((StickerAdapter) stickers.getAdapter()).getClickName());
        // The server is started only here, just before the tap that downloads the sticker.
        TestServer.start();
        EditorJobs.tapItem(stickers, 0);
        // Placing the sticker happens after the tap returns, so the test waits until the work's
        // last sticker is diamond.png.
        TestServer.waitFor("the sticker on the work", () -> "diamond.png".equals(EditorStickerTest.last(editor).stickerName));
    }

    @Test
    public void theExtrasPickTheFirstItemShownAndANewFreeTemplateOpensInTheEditor() {
        started.add(AppStart.launchHome());
        // previewNum 0 and resourceNum 1 select the second real item. With the wrap-around copy at
        // page 0, that becomes page 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssetsPreviewActivity.class)
                .putExtra("previewNum", 0).putExtra("resourceNum", 1);
        AssetsPreviewActivity assets = start(intent, AssetsPreviewActivity.class);
        assertEquals(2, ((ViewPager) assets.findViewById(R.id.viewPager)).getCurrentItem());

        use(assets);
        Intent edit = nextStarted(assets, EditActivity.class);
        assertEquals(1, edit.getIntExtra("templateId", -1));
        assertEquals("TEMPLATE", edit.getStringExtra("templateGroup"));
        assertTrue(assets.isFinishing());
    }

    /** A new background the app lacks: Use downloads it from the content server and opens a blank story on it. */
    @Test
    public void useDownloadsANewBackgroundAndOpensABlankStory() throws Exception {
        // The local background file is deleted first so that the app lacks it and reports its
        // state as FAIL until it is downloaded.
        File teal = ResManager.getInstance().bgPath("srv_bg_teal.png");
        teal.delete();
        TestServer.start();
        started.add(AppStart.launchHome());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssetsPreviewActivity.class)
                .putExtra("previewNum", 0).putExtra("resourceNum", 2);
        AssetsPreviewActivity assets = start(intent, AssetsPreviewActivity.class);
        assertEquals(assets.getString(R.string.Use_this_background), text(assets, R.id.btnUse));
        assertEquals(DownloadState.FAIL, ResManager.getInstance().bgState("srv_bg_teal.png"));

        use(assets);
        Intent edit = nextStarted(assets, EditActivity.class);
        assertEquals(103, edit.getIntExtra("type", 0));
        assertEquals("BACKGROUND", edit.getStringExtra("newAssetType"));
        // selectPos indexes ConfigManager's new assets list, so it must point at the entry whose
        // background is srv_bg_teal.png.
        assertEquals("srv_bg_teal.png", ConfigManager.getInstance().getNewAssetsList()
                .get(edit.getIntExtra("selectPos", -1)).background.fileName);
        assertTrue(assets.isFinishing());
        // The download finishes after the editor intent is sent. The test waits for a non-empty
        // file and a SUCCESS state, then checks that the server saw the GET.
        TestServer.waitFor("the background download", () -> teal.length() > 0
                && ResManager.getInstance().bgState("srv_bg_teal.png") == DownloadState.SUCCESS);
        assertFalse(TestServer.received("GET", "background/srv_bg_teal.png").isEmpty());
    }

    @Test
    public void newTemplatesShowOnReturningHomeAndUseSendsAFreeOneToTheEditorAndThePremiumFeedToTheStore() {
        ActivityController<MainActivity> home = AppStart.launchHome();
        started.add(home);
        // The store's sticker groups are loaded before the template preview is built.
        StoreTest.waitForStickerGroups();
        // The server's template list is the one the app holds, its asset list a newer one.
        VersionConfig online = new VersionConfig();
        // NewAssetVersion 2, with the template list unchanged, sets templateAsset but leaves
        // newAsset off, as asserted next.
        online.NewAssetVersion = 2;
        ConfigManager.getInstance().onVersionConfigDownloaded(JsonUtil.serialize(online));
        assertTrue(ConfigManager.getInstance().templateAsset && !ConfigManager.getInstance().newAsset);

        home.pause().stop().restart().start().resume();
        // This time the restart starts the template preview instead of the assets preview, and
        // templateAsset is cleared.
        TemplatePreviewActivity preview = start(shadowOf(home.get()).getNextStartedActivity(), TemplatePreviewActivity.class);
        assertFalse(ConfigManager.getInstance().templateAsset);
        // template_assets.json: template 2, then feed 2 (a Premium sticker).
        ViewPager pager = preview.findViewById(R.id.viewPager);
        assertCarousel(pager, 2, preview);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, preview.findViewById(R.id.tvPro).getVisibility());
        tap(pager, RIGHT);
        // The feed page shows the Pro badge. Use on it goes to the store instead of the editor.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.tvPro).getVisibility());
        use(preview);
        Intent store = nextStarted(preview, StoreActivity.class);
        assertEquals("Story", store.getStringExtra("vipGroup"));
        assertEquals(Arrays.asList(Goods.SKU_STICKER), store.getStringArrayListExtra("skus"));
        // The store gets the Story group, the sticker SKU only, and the feed's id 2 as its source
        // name.
        assertEquals("2", store.getStringExtra("sourceName"));
        // The preview stays open after the store is started, so the test can step back to the free
        // template and use it.
        assertFalse(preview.isFinishing());

        tap(pager, LEFT);
        assertEquals(1, pager.getCurrentItem());
        use(preview);
        Intent edit = nextStarted(preview, EditActivity.class);
        assertEquals(1, edit.getIntExtra("templateId", -1));
        assertEquals("TEMPLATE", edit.getStringExtra("templateGroup"));
        // Use on a free template opens the editor on template 1 of group TEMPLATE and closes the
        // preview.
        assertTrue(preview.isFinishing());
    }

    /** With the server, the newer lists' pictures (an archive a list) reach the carousels. */
    @Test
    public void thePagesShowThePicturesFetchedWithTheLists() throws Exception {
        TestServer.start();
        // A fresh ConfigManager and a second run of Application.onCreate fetch the lists and their
        // picture archives from the server.
        TestServer.newConfigManager();
        RuntimeEnvironment.getApplication().onCreate();
        TestServer.waitFor("the pages' pictures", () -> ConfigManager.getInstance().newAsset && ConfigManager.getInstance().templateAsset);
        started.add(AppStart.launchHome());
        Activity assets = start(new Intent(RuntimeEnvironment.getApplication(), AssetsPreviewActivity.class), AssetsPreviewActivity.class);
        // The colour at each pager's centre must match its page picture, which proves the fetched
        // archive's image is what the carousel draws.
        assertEquals(Color.rgb(142, 36, 170), centre(assets.findViewById(R.id.viewPager)));
        Activity templates = start(new Intent(assets, TemplatePreviewActivity.class), TemplatePreviewActivity.class);
        assertEquals(Color.rgb(30, 136, 229), centre(templates.findViewById(R.id.viewPager)));
    }

    /** N items, a page each plus the two wrap-around copies, one progress bar each, the 500 ms scroller. */
    private static void assertCarousel(ViewPager pager, int items, Activity screen) {
        // One page per item plus one wrap-around copy at each end; for example, 4 items give 6
        // pages and 4 progress bars.
        assertEquals(items + 2, pager.getAdapter().getCount());
        assertEquals(items, ((LinearLayout) screen.findViewById(R.id.progress_container)).getChildCount());
        try {
            // mScroller is private to ViewPager, so it is read by reflection. A missing field
            // fails the test as an assertion.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            assertTrue(scroller.get(pager) instanceof FixedSpeedScroller);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * LEFT and RIGHT are child indexes within a page's root layout: child 2 is the left tap zone
     * and child 3 the right one.
     */
    private static final int LEFT = 2;
    private static final int RIGHT = 3;

    /** Taps one half of a page (Preview's tap zones; every page steps the carousel alike). */
    private static void tap(ViewPager pager, int half) {
        ((ViewGroup) pager.getChildAt(0)).getChildAt(half).performClick();
    }

    private static void use(Activity screen) {
        screen.findViewById(R.id.btnUse).performClick();
        // Frames run after the click so that the started intent and the screen's finishing state
        // are in place before they are read.
        frames();
    }

    /** A few frames' time: the pending layout, then the messages it held back. */
    private static void frames() {
        // Five idles of 20 ms each move the clock 100 ms. With the Choreographer paused, each move
        // lets a frame and the messages due by then run.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T start(Intent intent, Class<T> screen) {
        // The intent must target the expected screen, which checks the routing before the screen
        // is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Robolectric would otherwise run the bars' 5 s animations, and so the whole carousel,
        // frame after frame within one idle of the looper; paused, a frame comes as the clock moves.
        ShadowChoreographer.setPaused(true);
        // setup() runs create through resume and visible() attaches the window, so layout, drawing
        // and clicks work. The controller is recorded so that closeScreens destroys it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        started.add(controller);
        frames();
        return controller.get();
    }
}
