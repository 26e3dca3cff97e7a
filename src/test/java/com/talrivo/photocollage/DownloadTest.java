/*
 * Four download tests against the content server. Before each test an event recorder is registered
 * and the server started; after each test both are undone. One test follows a template from the
 * home screen's "Server" category to the editor and its DownloadDialog. Another calls ResManager's
 * download methods directly and compares each file with its stub under RES. The others cover a
 * file missing on the server, a multi-file work that stops at that file, and a DownloadHelper
 * download cancelled by its tag. The downloaded and lastEventOf helpers match recorded
 * DownloadEvents to a target by identity.
 */
package com.talrivo.photocollage;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.MainActivity;
import com.talrivo.photocollage.bean.BgConfig;
import com.talrivo.photocollage.bean.CutPieceConfig;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.MaterailConfig;
import com.talrivo.photocollage.bean.MyWorkConfig;
import com.talrivo.photocollage.bean.NewAssetsConfig;
import com.talrivo.photocollage.bean.StickerConfig;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.bean.event.MyWorkDownloadEvent;
import com.talrivo.photocollage.bean.event.TemplateDownloadEvent;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.download.DownloadEvent;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.download.DownloadTarget;
import com.talrivo.photocollage.manager.ResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads from the content server: template JSON, and ResManager's files with progress. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Served stub files, relative to the working directory; each downloaded file must equal its
     * copy here.
     */
    private static final String RES = "stubs/server/data/res/a_tw3t8ga0qi8aewl/";
    private final ResManager res = ResManager.getInstance();
    /**
     * A new recorder each test, so events from one test never reach another's assertions.
     */
    private TestServer.Events events;

    /** The server is up from here on, after the app's start: no download of that start runs on. */
    @Before
    public void startServer() {
        events = new TestServer.Events().register();
        TestServer.start();
    }

    @After
    public void stopServer() throws Exception {
        events.unregister();
        TestServer.stop();
    }

    @Test
    public void aTemplateNotYetLocalIsDownloadedWhenShownAndOpensOnceItsFilesAreDown() throws Exception {
        // A fresh ConfigManager, as a new process would have, before the app's start reruns.
        TestServer.newConfigManager();
        final File json = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config/template_json/template/template899.json");
        // The template's six files, in the order the editor fetches them. They are deleted so the
        // editor must download all of them.
        final File[] parts = {res.bgPath("srv_bg_teal.png"), res.materailPath("srv_gold.png"), res.stickerPath("srv_star.png"),
                res.filterPath("srv_cool.png"), res.decorationPath("srv_frame_deco.png"), res.templatePath("srv_frame_mask.png")};
        for (File part : parts) part.delete();
        // The app starts again, as a new process, on the server: the newer config lists template 900.
        RuntimeEnvironment.getApplication().onCreate();
        ActivityController<MainActivity> home = AppStart.launchHome();
        ActivityController<EditActivity> editor = null;
        try {
            View story = home.get().templateFragmentList.get(0).getView();
            RecyclerView strip = story.findViewById(R.id.rvGroup);
            TestServer.waitFor("the Server category", () -> TestServer.category(strip, "Server") != null);
            TestServer.category(strip, "Server").performClick();
            // The file on disk and the posted event together show the template JSON finished
            // downloading.
            TestServer.waitFor("template899.json", () -> json.exists() && !events.of(TemplateDownloadEvent.class).isEmpty());
            assertEquals("899", events.of(TemplateDownloadEvent.class).get(0).templateId);

            RecyclerView grid = story.findViewById(R.id.swipe_target);
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Lets the click's posted work run, so the start intent has been issued before it is
            // read.
            ShadowLooper.idleMainLooper();
            Intent edit = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(899, edit.getIntExtra("templateId", -1));

            // The editor fetches the template's six files as one work, in ResManager's order.
            editor = Robolectric.buildActivity(EditActivity.class, edit).setup().visible();
            // The dialog is shown during setup, while the template's files are still missing.
            final Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof DownloadDialog);
            // The dialog closes when the work ends.
            TestServer.waitFor("the template's files", () -> !dialog.isShowing());
            for (File part : parts) assertTrue(part.getName(), part.exists());
            MyWorkConfig work = (MyWorkConfig) events.of(MyWorkDownloadEvent.class).get(0).target;
            assertEquals(DownloadState.SUCCESS, work.downloadState);
            // Each of the six files counts one sixth: 17, 33 and 50 after the first three files.
            // The fourth file, the filter of 5392 bytes, reports in 2048-byte steps. That gives
            // 50+38/6≈56 and 50+76/6≈63, and 67 when it is done. Then 83 and 100 follow for the
            // last two files.
            assertEquals(Arrays.asList(17, 33, 50, 56, 63, 67, 83, 100), events.percentsOf(work));
            assertEquals("100%", ((TextView) dialog.findViewById(R.id.tv_precent)).getText().toString());
            assertEquals(1, editor.get().imageEditViews.size());
        } finally {
            // The editor is null if a wait failed before it was built.
            if (editor != null) editor.pause().stop().destroy();
            home.pause().stop().destroy();
        }
    }

    @Test
    public void resManagerFilesLandWhereTheirStateChecksLookWithProgressAndEvents() throws Exception {
        StickerConfig sticker = new StickerConfig("srv_star.png");
        BgConfig bg = new BgConfig("srv_bg_teal.png");
        MaterailConfig materail = new MaterailConfig("srv_gold.png");
        ThumbnailDownloadConfig thumbnail = new ThumbnailDownloadConfig("srv_star.png", ThumbnailDownloadConfig.THUMB_STICKER);
        Filter filter = new Filter();
        filter.lookUpImage = "srv_cool.png";
        filter.filterName = "";
        CutPieceConfig frame = new CutPieceConfig();
        frame.decorationName = "srv_frame_deco.png";
        frame.maskName = "srv_frame_mask.png";
        // materailState takes a Materail rather than a name, so a matching one is built for the
        // final check.
        Materail gold = new Materail();
        gold.name = "srv_gold.png";
        gold.group = "Server";
        File[] files = {res.stickerPath("srv_star.png"), res.bgPath("srv_bg_teal.png"), res.materailPath("srv_gold.png"),
                res.thumbnailStickerPath("srv_star.png"), res.filterPath("srv_cool.png"),
                res.decorationPath("srv_frame_deco.png"), res.templatePath("srv_frame_mask.png")};
        // Deleted so that each state reads FAIL until the download lands.
        for (File file : files) file.delete();
        assertEquals(DownloadState.FAIL, res.stickerState("srv_star.png"));
        assertEquals(DownloadState.FAIL, res.filterState("srv_cool.png"));

        // Set to ING before the call, as the adapters do.
        for (DownloadTarget t : new DownloadTarget[]{sticker, bg, materail, thumbnail, filter, frame}) {
            // The download methods are called only with targets already marked ING, as the
            // adapters do.
            t.downloadState = DownloadState.ING;
        }
        res.downloadSticker(sticker);
        res.downloadBg(bg);
        res.downloadMaterail(materail);
        res.downloadThumbnail(thumbnail);
        res.downloadFilter(filter);
        res.downloadCutPiece(frame);

        downloaded(sticker, files[0], "sticker/srv_star.png");
        downloaded(bg, files[1], "background/srv_bg_teal.png");
        downloaded(materail, files[2], "materail/srv_gold.png");
        // The server's path is spelled "thunbnail", as ResManager requests it.
        downloaded(thumbnail, files[3], "thunbnail/sticker/srv_star.png");
        downloaded(filter, files[4], "filter/srv_cool.png");
        downloaded(frame, files[5], "decoration/srv_frame_deco.png");
        downloaded(frame, files[6], "template/srv_frame_mask.png");
        // Progress in 2048-byte steps for the filter (5392 bytes); the frame's two files count half each.
        assertEquals(Arrays.asList(38, 76, 100), events.percentsOf(filter));
        // The frame reports only 50 after its first file and 100 after its second.
        assertEquals(Arrays.asList(50, 100), events.percentsOf(frame));

        assertEquals(DownloadState.SUCCESS, res.stickerState("srv_star.png"));
        assertEquals(DownloadState.SUCCESS, res.bgState("srv_bg_teal.png"));
        assertEquals(DownloadState.SUCCESS, res.materailState(gold));
        assertEquals(DownloadState.SUCCESS, res.thumbnalStickerState("srv_star.png"));
        assertEquals(DownloadState.SUCCESS, res.filterState("srv_cool.png"));
        assertEquals(DownloadState.SUCCESS, res.decorationState("srv_frame_deco.png"));
        assertEquals(DownloadState.SUCCESS, res.templateState("srv_frame_mask.png"));
    }

    @Test
    public void aFileMissingOnTheServerEndsInFail() throws Exception {
        NewAssetsConfig asset = new NewAssetsConfig("srv_missing.png");
        asset.downloadState = DownloadState.ING;
        res.downloadNewAssets(asset);
        TestServer.waitFor("the new asset's failure", () -> asset.downloadState == DownloadState.FAIL
                && !events.percentsOf(asset).isEmpty());
        assertFalse(res.newAssetsPath("srv_missing.png").exists());
        assertEquals(asset.getDownloadEventClass(), lastEventOf(asset).getClass());
        // Nothing is left running for that file: a later tap starts it again.
        assertEquals(DownloadState.FAIL, res.newAssetsState("srv_missing.png"));

        // A work stops at its first missing file.
        File bg = res.bgPath("bg_sand.png"), filter = res.filterPath("srv_cool.png");
        // Both are deleted so the outcome shows where the work stopped. The background lands
        // first, the missing sticker fails, and the filter is never fetched.
        bg.delete();
        filter.delete();
        MyWorkConfig work = new MyWorkConfig();
        work.bgPath = "bg_sand.png";
        work.stickerPath = Collections.singletonList("srv_missing.png");
        work.filterPath = Collections.singletonList("srv_cool.png");
        res.downloadMyWork(work);
        TestServer.waitFor("the work's failure", () -> work.downloadState == DownloadState.FAIL);
        assertTrue(bg.exists());
        assertFalse(res.stickerPath("srv_missing.png").exists());
        assertFalse(filter.exists());
    }

    /** util.download's helper: a download cancelled by its tag right after it starts fails and leaves no file. */
    @Test
    public void aDownloadCancelledByItsTagEndsInFail() throws Exception {
        // A cache file outside ResManager's folders, so only DownloadHelper handles it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "star.png");
        // Synchronized because the listener may be called off the test thread.
        List<Object> states = Collections.synchronizedList(new ArrayList<>());
        com.talrivo.photocollage.util.download.DownloadHelper helper = com.talrivo.photocollage.util.download.DownloadHelper.getInstance();
        helper.download("star", res.stickerUrl("srv_star.png"), file.getPath(), (tag, progress, total, state) -> states.add(state));
        // Cancelled right after starting, before the small file can complete.
        helper.cancelDownload("star");
        // The last state, not just any state, must be FAIL.
        TestServer.waitFor("the cancelled download's end", () -> !states.isEmpty()
                && states.get(states.size() - 1) == com.talrivo.photocollage.util.download.DownloadState.FAIL);
        assertFalse(states.contains(com.talrivo.photocollage.util.download.DownloadState.SUCCESS));
        assertFalse(file.exists());
    }

    /** The target's file is down, equal to the served one, and its own event class told each step. */
    private void downloaded(DownloadTarget target, File file, String served) throws Exception {
        TestServer.waitFor(served, () -> target.downloadState == DownloadState.SUCCESS && file.exists());
        // The served path is the failure message, so a mismatch names the file.
        assertArrayEquals(served, Files.readAllBytes(new File(RES + served).toPath()), Files.readAllBytes(file.toPath()));
        assertTrue(served, events.percentsOf(target).contains(100));
        // The final event is of the target's own event class.
        assertEquals(target.getDownloadEventClass(), lastEventOf(target).getClass());
    }

    private Object lastEventOf(DownloadTarget target) {
        List<Object> mine = new ArrayList<>();
        for (DownloadEvent e : events.of(DownloadEvent.class)) {
            // Matched by identity, so another object with equal fields is not counted.
            if (e.target == target) mine.add(e);
        }
        // Callers wait for at least one event of the target first, so the list is never empty
        // here.
        return mine.get(mine.size() - 1);
    }
}
