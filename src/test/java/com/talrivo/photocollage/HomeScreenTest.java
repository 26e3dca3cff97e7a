/*
 * Starts MainActivity through AppStart under Robolectric and checks the home screen. It covers the
 * story and feed template pages with their category strips and thumbnail grids, pull-to-refresh,
 * and taps that start the editor or the store. It also checks the add menu, push-message routing,
 * the last-edit dialog and the rate dialog. Grid pictures are compared with the bundled thumbnail
 * PNGs by the colour at each picture's centre. Every controller a test starts is recorded so the
 * @After method can pause, stop and destroy it and then reset GlobalVal. Started screens are read
 * from Robolectric's queue of started intents through nextStarted, which also checks the target
 * class.
 */
package com.talrivo.photocollage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrivo.photocollage.activity.AssetsPreviewActivity;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.MainActivity;
import com.talrivo.photocollage.activity.SettingsActivity;
import com.talrivo.photocollage.activity.SplashActivity;
import com.talrivo.photocollage.activity.StoreActivity;
import com.talrivo.photocollage.adapter.FeedClassifyAdapter;
import com.talrivo.photocollage.adapter.TemplateClassifyAdapter;
import com.talrivo.photocollage.dialog.LastEditDialog;
import com.talrivo.photocollage.dialog.RateDialog;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, from the launcher on (AppStart.launch). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Controllers started by the current test; JUnit makes a new instance per test, so the list
     * starts empty each time.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        // Destroying them unregisters their EventBus subscribers, which outlive the test.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // Runs after the screens are gone, clearing static state such as GlobalVal.op, which the
        // push tests assert is null.
        GlobalVal.reset();
    }

    @Test
    public void showsStoryAndFeedTemplatesByCategoryWithThumbnails() throws Exception {
        MainActivity main = launch();
        List<String> categories = Arrays.asList("All", "Simple", "Fresh");
        // names() reads only attached children, so every category must fit in the strip for these
        // lists to match.
        assertEquals(categories, names(view(story(main), R.id.rvGroup)));
        assertEquals(categories, names(view(feed(main), R.id.rvGroup)));
        // "All" holds both; its order is the last refresh's.
        assertEquals(sorted(thumbnails("story", "1", "2")), sorted(shown(view(story(main), R.id.swipe_target))));
        assertEquals(sorted(thumbnails("feed", "1", "2")), sorted(shown(view(feed(main), R.id.swipe_target))));
    }

    /** FeedClassifyAdapter and TemplateClassifyAdapter show each category's name, the first selected. */
    @Test
    public void classifyAdaptersShowTheNamesWithTheFirstSelected() {
        List<String> names = Arrays.asList("All", "Simple");
        // Both adapters get the same checks, each on its own horizontal strip.
        for (RecyclerView.Adapter<?> adapter : Arrays.asList(new FeedClassifyAdapter(names), new TemplateClassifyAdapter(names))) {
            RecyclerView strip = new RecyclerView(RuntimeEnvironment.getApplication());
            strip.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication(), RecyclerView.HORIZONTAL, false));
            strip.setAdapter(adapter);
            TextView first = EditorJobs.row(strip, 0).findViewById(R.id.tv_classify);
            assertEquals("All", first.getText().toString());
            assertTrue(first.isSelected());
            assertFalse(EditorJobs.row(strip, 1).findViewById(R.id.tv_classify).isSelected());
        }
    }

    @Test
    public void switchesBetweenStoryAndFeedAndBetweenCategories() throws Exception {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.template_view_pager);

        main.findViewById(R.id.bt_template_feed).performClick();
        // The view pager's page 1 is the feed page, page 0 the story page.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.tv_template_feed).isSelected());
        tapCategory(feed(main), "Fresh");
        // Feed category "Fresh" shows the feed thumbnail 2 alone.
        assertEquals(thumbnails("feed", "2"), shown(view(feed(main), R.id.swipe_target)));

        main.findViewById(R.id.bt_template_story).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.findViewById(R.id.tv_template_feed).isSelected());
        tapCategory(story(main), "Simple");
        // Story category "Simple" shows the story thumbnail 1 alone.
        assertEquals(thumbnails("story", "1"), shown(view(story(main), R.id.swipe_target)));
    }

    @Test
    public void pullToRefreshReordersTheTemplatesAndSaysSo() throws Exception {
        MainActivity main = launch();
        View layout = view(story(main), R.id.swipeToLoadLayout);
        final TextView loading = view(story(main), R.id.tvLoading);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then moves to 40, 200 and 400 at 20 ms apart, with x fixed at 100: a
        // downward pull of 390 pixels.
        float[] ys = {10, 40, 200, 400};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));

        // Order matters: the renewed text must appear first, and then the label must return to the
        // loading text.
        TestServer.waitFor("the renewed message", () -> main.getString(R.string.Resources_renewed).equals(loading.getText().toString()));
        TestServer.waitFor("the loading message", () -> main.getString(R.string.Loading).equals(loading.getText().toString()));
        // The grid shows the new order, which is the one saved in the config.
        List<String> order = ConfigManager.getInstance().getTemplates().get(0).templates;
        assertEquals(thumbnails("story", order.toArray(new String[0])), shown(view(story(main), R.id.swipe_target)));
        // Same set as before the refresh, so the refresh reorders without adding or dropping
        // thumbnails.
        assertEquals(sorted(thumbnails("story", "1", "2")), sorted(shown(view(story(main), R.id.swipe_target))));
    }

    @Test
    public void tappingAFreeTemplateOpensTheEditorWithIt() throws Exception {
        MainActivity main = launch();
        tapCategory(story(main), "Simple");
        tapCell(story(main), 0);
        Intent edit = nextStarted(main, EditActivity.class);
        // Both pages pass the same extras; templateGroup tells story (TEMPLATE) from feed (FEED).
        assertEquals(0, edit.getIntExtra("templateId", -1));
        assertEquals("TEMPLATE", edit.getStringExtra("templateGroup"));
        assertEquals("Simple", edit.getStringExtra("selectGroup"));

        main.findViewById(R.id.bt_template_feed).performClick();
        tapCategory(feed(main), "Simple");
        tapCell(feed(main), 0);
        edit = nextStarted(main, EditActivity.class);
        assertEquals(0, edit.getIntExtra("templateId", -1));
        assertEquals("FEED", edit.getStringExtra("templateGroup"));
        assertEquals("Simple", edit.getStringExtra("selectGroup"));
    }

    @Test
    public void aPremiumTemplateOpensTheStoreWhenNoRewardVideoIsLoaded() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.bt_template_feed).performClick();
        // Feed 2 carries a sticker of the VIP group "Premium".
        tapCategory(feed(main), "Fresh");
        RecyclerView grid = view(feed(main), R.id.swipe_target);
        // The first cell of feed "Fresh" is the premium template and shows its lock.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.lock).getVisibility());

        tapCell(feed(main), 0);
        Intent store = nextStarted(main, StoreActivity.class);
        assertEquals("Story", store.getStringExtra("vipGroup"));
        assertEquals(Arrays.asList("com.talrivo.photocollage.allstickers"), store.getStringArrayListExtra("skus"));
    }

    @Test
    public void addOpensAnEmptyPortraitOrSquareWork() {
        MainActivity main = launch();
        main.findViewById(R.id.bt_add).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pop_add_empty).getVisibility());
        main.findViewById(R.id.btn_portrait).performClick();
        Intent edit = nextStarted(main, EditActivity.class);
        // Both shapes start the editor with type 103; only templateGroup differs, TEMPLATE for
        // portrait and FEED for square.
        assertEquals(103, edit.getIntExtra("type", 0));
        assertEquals("TEMPLATE", edit.getStringExtra("templateGroup"));
        // Choosing a shape also hides the add popup.
        assertEquals(View.GONE, main.findViewById(R.id.pop_add_empty).getVisibility());

        main.findViewById(R.id.bt_add).performClick();
        main.findViewById(R.id.btn_square).performClick();
        edit = nextStarted(main, EditActivity.class);
        assertEquals(103, edit.getIntExtra("type", 0));
        assertEquals("FEED", edit.getStringExtra("templateGroup"));
    }

    @Test
    public void aPushMessageOpensTheNamedFeedCategory() throws Exception {
        ActivityController<MainActivity> home = AppStart.launchHome();
        started.add(home);
        MainActivity main = home.get();
        // Paused and stopped, the home screen stands for an app in the background.
        home.pause().stop();
        // The app is in the background; the message opens its launcher on top of the home screen,
        // so not as the task's root: it finishes and the home screen starts again.
        Intent push = new Intent(main, SplashActivity.class).putExtra("msg_source", "fcm")
                .putExtra("op", "2").putExtra("params", "FEED-x-Fresh-2");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, push);
        // Makes the splash screen take its not-task-root path, where it finishes at once.
        shadowOf(splash.get()).setIsTaskRoot(false);
        splash.setup();
        assertTrue(splash.get().isFinishing());
        home.restart().resume();
        // Resuming handles the pending op; the idle lets the page switch and category tap posted
        // during resume run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals(1, ((ViewPager) main.findViewById(R.id.template_view_pager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.tv_template_feed).isSelected());
        assertEquals(thumbnails("feed", "2"), shown(view(feed(main), R.id.swipe_target)));
        // The op is cleared once handled, so a later resume doesn't repeat it.
        assertNull(GlobalVal.op);
    }

    @Test
    public void aPushMessageOnAColdStartIsHandledOnceThePagesExist() throws Exception {
        // The push extras arrive in the launcher intent itself and are handled only after the
        // pager's pages exist.
        MainActivity main = coldStart("2", "FEED-x-Fresh-3");
        assertEquals(1, ((ViewPager) main.findViewById(R.id.template_view_pager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.tv_template_feed).isSelected());
        assertEquals(thumbnails("feed", "2"), shown(view(feed(main), R.id.swipe_target)));
        assertNull(GlobalVal.op);

        main = coldStart("2", "template-x-Simple-1");
        assertEquals(0, ((ViewPager) main.findViewById(R.id.template_view_pager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.tv_template_story).isSelected());
        assertEquals(thumbnails("story", "1"), shown(view(story(main), R.id.swipe_target)));
        assertNull(GlobalVal.op);

        // op "1": a group of the new assets (split[1], its first item's kind) and an item (split[3]).
        main = coldStart("1", "x-STICKER-x-diamond.png");
        // The preview starts with both the group index and the item index at 0.
        Intent preview = nextStarted(main, AssetsPreviewActivity.class);
        assertEquals(0, preview.getIntExtra("previewNum", -1));
        assertEquals(0, preview.getIntExtra("resourceNum", -1));
        assertNull(GlobalVal.op);
    }

    @Test
    public void theLastUnfinishedEditIsOfferedAgain() throws Exception {
        // Sets the flag and writes tmp.json into the temp folder, together making a last edit the
        // home screen finds on launch.
        SharePreferenceUtil.save("saveTemplate", true);
        new File(FileUtil.mTempPath).mkdirs();
        String json = asset("template_json/template/template0.json");
        Files.write(new File(FileUtil.mTempPath, "tmp.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        final MainActivity main = launch();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LastEditDialog && dialog.isShowing());
        // The home screen copies the unfinished edit to catchTemplatePath; the copy must match the
        // written JSON byte for byte.
        TestServer.waitFor("the last edit's copy", () -> main.catchTemplatePath != null && new File(main.catchTemplatePath).exists());
        assertEquals(json, new String(Files.readAllBytes(new File(main.catchTemplatePath).toPath()),
                StandardCharsets.UTF_8));

        dialog.findViewById(R.id.bt_yes).performClick();
        assertFalse(dialog.isShowing());
        Intent edit = nextStarted(main, EditActivity.class);
        // Type 101 reopens the copy by path in the story group.
        assertEquals(101, edit.getIntExtra("type", 0));
        assertEquals(main.catchTemplatePath, edit.getStringExtra("templatePath"));
        assertEquals("TEMPLATE", edit.getStringExtra("templateGroup"));
    }

    @Test
    public void theRateDialogAsksOnEveryOtherLaunchUntilRated() {
        launch();
        // The first launch shows no rate dialog; the second launch shows it.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
        Dialog rate = relaunch();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        // Five stars, then rate: the rate dialog closes and the latest dialog afterwards is the
        // thanks one.
        rate.findViewById(R.id.star_5).performClick();
        rate.findViewById(R.id.bt_rate).performClick();
        assertFalse(rate.isShowing());
        Dialog thanks = ShadowDialog.getLatestDialog();

        // The latest dialog stays the same thanks dialog over two more launches, so no new rate
        // dialog was shown after rating.
        assertSame(thanks, relaunch());
        assertSame(thanks, relaunch());
    }

    @Test
    public void settingsAndVipButtonsOpenTheirScreens() {
        MainActivity main = launch();
        main.findViewById(R.id.bt_settings).performClick();
        nextStarted(main, SettingsActivity.class);
        main.findViewById(R.id.bt_vip).performClick();
        Intent store = nextStarted(main, StoreActivity.class);
        // The VIP button opens the store with the group "Main".
        assertEquals("Main", store.getStringExtra("vipGroup"));
    }

    /** The app's start from a notification: the launcher gets the message's op and params. */
    private MainActivity coldStart(String op, String params) {
        // Puts the message's op and params into the launcher intent, as a start from a
        // notification delivers them.
        return launch(new Intent().putExtra("msg_source", "fcm").putExtra("op", op).putExtra("params", params));
    }

    private MainActivity launch() {
        return launch(new Intent());
    }

    private MainActivity launch(Intent launcher) {
        ActivityController<MainActivity> main = AppStart.launchHome(launcher);
        started.add(main);
        return main.get();
    }

    /** Starts the home screen once more (a later launch of the app) and gives its latest dialog. */
    private Dialog relaunch() {
        // Builds MainActivity directly rather than through AppStart; if this launch shows no
        // dialog, the earlier latest dialog is returned.
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static Fragment story(MainActivity main) {
        return main.templateFragmentList.get(0);
    }

    private static Fragment feed(MainActivity main) {
        return main.templateFragmentList.get(1);
    }

    private static <T extends View> T view(Fragment fragment, int id) {
        // Unchecked generic return: the caller's variable type picks T, and a wrong type fails
        // with a ClassCastException at the call site.
        return fragment.getView().findViewById(id);
    }

    private static List<String> names(RecyclerView strip) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((TextView) strip.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private static void tapCategory(Fragment fragment, String name) {
        RecyclerView strip = view(fragment, R.id.rvGroup);
        // An unknown name gives index -1; getChildAt(-1) returns null and performClick then
        // throws.
        strip.getChildAt(names(strip).indexOf(name)).performClick();
        // Lets the category switch and the grid's rebind run before the caller reads the grid.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void tapCell(Fragment fragment, int position) {
        RecyclerView grid = view(fragment, R.id.swipe_target);
        // Uses the adapter position, so the cell must already be laid out or
        // findViewHolderForAdapterPosition returns null.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The colour in the middle of each grid cell's picture, once every cell has one. */
    private static List<Integer> shown(final RecyclerView grid) throws Exception {
        // Waits until every attached cell's picture is a BitmapDrawable; an empty grid keeps
        // waiting, since no cells means no pictures yet.
        TestServer.waitFor("every cell's picture", () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (!(picture(grid, i) instanceof BitmapDrawable)) return false;
            }
            return grid.getChildCount() > 0;
        });
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Colours are taken in child order, so callers that compare orders rely on the grid's
            // display order.
            colours.add(middle(((BitmapDrawable) picture(grid, i)).getBitmap()));
        }
        return colours;
    }

    private static Drawable picture(RecyclerView grid, int i) {
        return ((ImageView) grid.getChildAt(i).findViewById(R.id.iv_template)).getDrawable();
    }

    /** The colours of the bundled thumbnails thumbnail/<kind>/<id>.png. */
    private static List<Integer> thumbnails(String kind, String... ids) throws Exception {
        List<Integer> colours = new ArrayList<>();
        for (String id : ids) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                    .open("thumbnail/" + kind + "/" + id + ".png")) {
                // One colour per id in the given order, e.g. ("story", "1", "2") reads
                // thumbnail/story/1.png, then thumbnail/story/2.png.
                colours.add(middle(BitmapFactory.decodeStream(in)));
            }
        }
        return colours;
    }

    private static List<Integer> sorted(List<Integer> list) {
        // Sorts the given list in place and returns the same list, giving an order-free comparison
        // of colours.
        Collections.sort(list);
        return list;
    }

    private static int middle(Bitmap bitmap) {
        // Integer halves pick the centre pixel, e.g. a 200 by 300 bitmap is read at (100, 150).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Intent nextStarted(Activity from, Class<?> screen) {
        // Takes the next intent from the queue, so each call checks the next started screen; with
        // none started, the null intent throws on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
