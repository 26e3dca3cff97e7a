/*
 * Covers the cutout tool end to end: loading the OpenCV native library on demand, GrabCutActivity
 * marking a subject and EraseActivity saving it as a transparent PNG among the stickers, the
 * editor turning that result (request 107) into a sticker while GrabCutPanel lists earlier
 * cutouts, outlines drawn from a sticker's contours, and the lock for the unpaid user. One
 * TestServer serves the whole class, started in @BeforeClass and stopped in @AfterClass, so the
 * library download is answered from its data. Before a tap that may start the download the tests
 * call holdDownload, then finishOpencvDownload, whose returned texts are checked. The tests do not
 * rely on their order: each one either removes the library first or accepts that it is already
 * loaded.
 */
package com.talrivo.photocollage.grabcut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.TestServer;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.StoreActivity;
import com.talrivo.photocollage.adapter.GrabCutAdapter;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.dialog.CutoutDisplayDialog;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.view.CutoutDisplayView;
import com.talrivo.photocollage.view.StickerImageView;
import com.talrivo.photocollage.view.panel.GrabCutPanel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cutout tool, from the OpenCV download to the cutout sticker. */
@RunWith(RobolectricTestRunner.class)
public class CutoutTest {

    @BeforeClass
    public static void startServer() {
        // The library download in these tests is served from here.
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestServer.stop();
    }

    @Test
    public void cutButtonDownloadsOpencvAndLoadsIt() throws Exception {
        // The library is removed so that this tap has to fetch it.
        Cutouts.withoutOpencv();
        // The count is taken first, so the +1 holds whatever earlier tests fetched.
        int downloads = TestServer.received("GET", "/libopencv_java4.so").size();
        GrabCutActivity grab = Cutouts.grabCut();
        Cutouts.markSubject(grab.findViewById(R.id.doodle_view));
        Cutouts.holdDownload();
        grab.findViewById(R.id.done_btn).performClick();

        assertEquals("Finish Preparation! / Start Cutout", Cutouts.finishOpencvDownload());
        assertEquals(downloads + 1, TestServer.received("GET", "/libopencv_java4.so").size());
        assertTrue(ConfigManager.getInstance().opencvLoad);
        // A 1 × 1 pure red pixel in BGR order; its gray value is 0.299 × 255 ≈ 76.2, so 76 ± 1
        // shows the native code really runs.
        Mat red = new Mat(1, 1, CvType.CV_8UC3, new Scalar(0, 0, 255));
        Mat gray = new Mat();
        Imgproc.cvtColor(red, gray, Imgproc.COLOR_BGR2GRAY);
        assertEquals(76, gray.get(0, 0)[0], 1);
        // The cut that asked for the library goes on once it is loaded.
        TestServer.waitFor("EraseActivity", () -> shadowOf(grab).peekNextStartedActivity() != null);
    }

    @Test
    public void grabCutAndEraseSaveTheSubjectOnTransparentPixels() throws Exception {
        Cutouts.startupDone();
        GrabCutActivity grab = Cutouts.grabCut();
        View undo = grab.findViewById(R.id.undo_btn), redo = grab.findViewById(R.id.redo_btn);
        // Nothing is marked yet, so there is nothing to undo.
        assertFalse(undo.isEnabled());
        Cutouts.markSubject(grab.findViewById(R.id.doodle_view));
        undo.performClick();
        // After one undo of the marking, both undo and redo are enabled.
        assertTrue(undo.isEnabled() && redo.isEnabled());
        redo.performClick();
        // Redoing the only undone step leaves nothing to redo.
        assertFalse(redo.isEnabled());

        Cutouts.holdDownload();
        grab.findViewById(R.id.done_btn).performClick();
        // Unless an earlier test left the library loaded, the cut first downloads it.
        TestServer.waitFor("the cut", () -> shadowOf(grab).peekNextStartedActivity() != null || Cutouts.downloadDialogShown());
        // No erase screen started yet means the download dialog is showing, so the download is
        // finished and the cut awaited.
        if (shadowOf(grab).peekNextStartedActivity() == null) {
            Cutouts.finishOpencvDownload();
            TestServer.waitFor("EraseActivity", () -> shadowOf(grab).peekNextStartedActivity() != null);
        }
        // Released on both paths, whether or not a download happened.
        Cutouts.releaseDownload();
        Intent toErase = shadowOf(grab).getNextStartedActivity();
        assertEquals(EraseActivity.class.getName(), toErase.getComponent().getClassName());
        EraseActivity erase = Robolectric.buildActivity(EraseActivity.class, toErase).setup().visible().get();
        erase.findViewById(R.id.done_btn).performClick();
        TestServer.waitFor("the saved cutout", erase::isFinishing);
        // EraseActivity's code and intent are fed back to the grab screen, which then finishes
        // with its own result.
        shadowOf(grab).receiveResult(toErase, shadowOf(erase).getResultCode(), shadowOf(erase).getResultIntent());

        assertTrue(grab.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(grab).getResultCode());
        Intent result = shadowOf(grab).getResultIntent();
        String name = result.getStringExtra("path");
        // The name is relative; the file lives under the resource folder's sticker directory.
        assertTrue(name, name.matches("cutout_\\d+\\.png"));
        // A ratio near 1 means the saved picture is about square, as the trimmed disc is.
        assertEquals(1f, result.getFloatExtra("imageRadio", 0), 0.05f);
        Bitmap png = BitmapFactory.decodeFile(new File(ResManager.getInstance().resourceDir, "sticker/" + name).getPath());
        // Trimmed to the disc: its corners were background and are transparent, its middle is the subject.
        assertEquals(2 * Cutouts.RAD, png.getWidth(), 4);
        assertEquals(2 * Cutouts.RAD, png.getHeight(), 4);
        // w and h are the indices of the last column and the last row.
        int w = png.getWidth() - 1, h = png.getHeight() - 1;
        for (int corner : new int[]{png.getPixel(0, 0), png.getPixel(w, 0), png.getPixel(0, h), png.getPixel(w, h)}) {
            assertEquals(0, Color.alpha(corner));
        }
        assertEquals(Color.RED, png.getPixel(w / 2, h / 2));
        // y 4 is just inside the top edge of the disc, on its middle column.
        assertEquals(Color.RED, png.getPixel(w / 2, 4));
    }

    @Test
    public void eraseBrushMapsTouchesOntoThePictureAndUndoes() throws Exception {
        // Both bitmaps are set before the screen is built, because EraseActivity reads them from
        // DoodleManager.
        DoodleManager.getInstance().bitmap = Cutouts.photo();
        DoodleManager.getInstance().grabCutBitmap = Cutouts.photo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EraseActivity.class).putExtra("fromEditActivity", false);
        ActivityController<EraseActivity> screen = Robolectric.buildActivity(EraseActivity.class, intent).setup().visible();
        EraseActivity erase = screen.get();
        Cutouts.surfaceReady(erase);

        // The photo (3:4) is fitted in the middle of the surface.
        float sw = erase.surfaceView.getWidth(), sh = erase.surfaceView.getHeight(), ratio = 0.75f;
        // For a 1080 × 1920 surface: w = min(1080, 1440) = 1080, h = 1440, left = 0, top = 240;
        // the stroke then runs from the photo's centre to a quarter across and three quarters
        // down.
        float w = Math.min(sw, sh * ratio), h = w / ratio, left = (sw - w) / 2, top = (sh - h) / 2;
        Cutouts.stroke(erase.surfaceView, left + w / 2, top + h / 2, left + w / 4, top + h * 3 / 4);
        // The brush is the surface's touch listener; its public fields hold the stroke's ends as
        // fractions of the picture.
        Object brush = shadowOf(erase.surfaceView).getOnTouchListener();
        float[] start = (float[]) brush.getClass().getField("referpos").get(brush);
        float[] end = (float[]) brush.getClass().getField("point1").get(brush);
        // Rounded to two decimals, the ends are the fractions the stroke was aimed at.
        assertEquals("[0.5, 0.5]", Arrays.toString(round(start)));
        assertEquals("[0.25, 0.75]", Arrays.toString(round(end)));

        View undo = erase.findViewById(R.id.undo_btn), redo = erase.findViewById(R.id.redo_btn);
        // The one stroke gave one undo entry.
        assertEquals(1, erase.undoTextureIds.size());
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        undo.performClick();
        assertEquals(0, erase.undoTextureIds.size());
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(1, erase.undoTextureIds.size());
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        View eraseTab = erase.findViewById(R.id.erase_tab_btn), restoreTab = erase.findViewById(R.id.unerase_tab_btn);
        // The erase tab is selected at the start; the tabs and the preview button select only one
        // at a time.
        assertTrue(eraseTab.isSelected());
        restoreTab.performClick();
        assertTrue(restoreTab.isSelected());
        assertFalse(eraseTab.isSelected());
        View preview = erase.findViewById(R.id.preview_btn);
        preview.performClick();
        assertTrue(preview.isSelected());
        assertFalse(restoreTab.isSelected());

        // With strokes, the picture is read back from the GL frame buffer (blank here: GL is
        // faked, so nothing is saved) and handed back.
        erase.findViewById(R.id.done_btn).performClick();
        TestServer.waitFor("the result", erase::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(erase).getResultCode());
        String name = shadowOf(erase).getResultIntent().getStringExtra("path");
        assertTrue(name, name.matches("cutout_\\d+\\.png"));
        // Done hands the cut bitmap back and leaves no cut bitmap in DoodleManager.
        assertNull(DoodleManager.getInstance().grabCutBitmap);

        // Destroyed, the screen ends its GL thread, and the view then has no GL core.
        screen.pause().stop().destroy();
        // The GL thread's handler field becomes null once the thread has ended.
        TestServer.waitFor("the GL thread's end", () -> ReflectionHelpers.getField(erase.surfaceView, "handler") == null);
        assertNull(erase.surfaceView.getGLCore());
    }

    /**
     * Rounds each coordinate to two decimals, for example 0.4987 × 100 → 50 → 0.5.
     */
    private static float[] round(float[] p) {
        return new float[]{Math.round(p[0] * 100) / 100f, Math.round(p[1] * 100) / 100f};
    }

    @Test
    public void editorAddsTheCutoutAsStickerAndPanelListsEarlierOnes() throws Exception {
        // Two cutouts whose names give their order; the newer one is listed first.
        Cutouts.cutoutFile("cutout_1000.png");
        Cutouts.cutoutFile("cutout_3000.png");
        EditActivity edit = Cutouts.openEditor();
        // The panel is built straight on the editor's main layout, and it is unregistered in
        // finally even if a check fails.
        GrabCutPanel panel = new GrabCutPanel(edit.findViewById(R.id.rl_main), edit, edit);
        try {
            RecyclerView list = panel.panelView.findViewById(R.id.grab_list);
            GrabCutAdapter adapter = (GrabCutAdapter) list.getAdapter();
            // "add" first, then the cutouts newest first (earlier tests' ones are newer still).
            List<String> grabs = adapter.grabcuts;
            assertEquals("add", grabs.get(0));
            // cutout_3000 comes right before cutout_1000, and cutout_1000 is the last entry.
            assertEquals(grabs.indexOf("cutout_3000.png") + 1, grabs.indexOf("cutout_1000.png"));
            assertEquals(grabs.size() - 1, grabs.indexOf("cutout_1000.png"));
            int listed = grabs.size();

            // EraseActivity's result, handed back by GrabCutActivity as request 107.
            Cutouts.cutoutFile("cutout_2000.png");
            // An editor without a sticker list counts as having none.
            int before = edit.template.stickerElements == null ? 0 : edit.template.stickerElements.size();
            // Stands for GrabCutActivity answering request 107 with a saved cutout.
            shadowOf(edit).callOnActivityResult(107, Activity.RESULT_OK,
                    new Intent().putExtra("path", "cutout_2000.png").putExtra("imageRadio", 1f));
            // The panel updates after the result is handled, so the test waits for one more entry.
            TestServer.waitFor("the panel update", () -> grabs.size() == listed + 1);
            // The new cutout comes right after "add".
            assertEquals("cutout_2000.png", grabs.get(1));
            List<StickerElement> stickers = edit.template.stickerElements;
            assertEquals(before + 1, stickers.size());
            StickerElement sticker = stickers.get(stickers.size() - 1);
            assertEquals("cutout_2000.png", sticker.stickerName);
            assertEquals("CutoutTool", sticker.stickerGroup);
            assertEquals(202, sticker.type);
            assertTrue(edit.stickerTool.isShow);

            // Picking an earlier cutout in the panel puts it in the sticker being edited.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 600);
            list.findViewHolderForAdapterPosition(grabs.indexOf("cutout_1000.png")).itemView.performClick();
            // Picking a cutout changes the sticker being edited and adds no new sticker.
            assertEquals(before + 1, stickers.size());
            assertEquals("cutout_1000.png", sticker.stickerName);
        } finally {
            panel.unRegister();
        }
    }

    @Test
    public void stickerOutlineIsDrawnFromItsContoursOnceOpencvIsLoaded() throws Exception {
        // Without the library, the outline button has to start the download.
        Cutouts.withoutOpencv();
        Cutouts.cutoutFile("cutout_4000.png");
        EditActivity edit = Cutouts.openEditor();
        shadowOf(edit).callOnActivityResult(107, Activity.RESULT_OK,
                new Intent().putExtra("path", "cutout_4000.png").putExtra("imageRadio", 1f));
        StickerImageView sticker = Cutouts.sticker(edit.findViewById(R.id.rl_main), "cutout_4000.png");
        // No contours yet, so there are no stroke paths.
        assertNull(sticker.getStrokePaths());

        Cutouts.holdDownload();
        edit.stickerTool.panelView.findViewById(R.id.bt_outline).performClick();
        assertEquals("Finish Preparation! / Start", Cutouts.finishOpencvDownload());
        assertTrue(ConfigManager.getInstance().opencvLoad);
        // The sticker is drawn before the size is set, for the before and after comparison.
        Bitmap plain = picture(sticker);
        // The outline panel that opened sets the size with its bar.
        SeekBar size = edit.findViewById(R.id.seek_size);
        size.setProgress(16);
        // Here progress 16 gives an outline size of 8.
        assertEquals(8f, sticker.stickerElement.outlineSize, 0);

        List<Path> contours = sticker.getStrokePaths();
        // The disc gives a single contour, spanning from 10 to 10 + 2·RAD, so the disc sits 10 px
        // inside the PNG's left edge.
        assertEquals(1, contours.size());
        RectF bounds = new RectF();
        contours.get(0).computeBounds(bounds, true);
        assertEquals(10, bounds.left, 2);
        assertEquals(10 + 2 * Cutouts.RAD, bounds.right, 2);
        // Just outside the disc's right edge: clear before, the outline colour after.
        Bitmap outlined = picture(sticker);
        // The sticker draws the picture (2·RAD + 20 wide) at 95% of its width, so width / 40 is
        // half the 5% inset; x then lands 2 px right of the disc's edge, at mid height.
        float scale = sticker.getWidth() * 0.95f / (2 * Cutouts.RAD + 20);
        int x = Math.round(sticker.getWidth() / 40f + (10 + 2 * Cutouts.RAD + 2) * scale), y = sticker.getHeight() / 2;
        assertEquals(0, Color.alpha(plain.getPixel(x, y)));
        // The outline colour is compared with its alpha forced to full.
        assertEquals(sticker.stickerElement.outlineColor | 0xFF000000, outlined.getPixel(x, y));

        // OpencvUtil's stroke and shadow follow the same contours.
        Bitmap disc = BitmapFactory.decodeFile(ResManager.getInstance().stickerPath("cutout_4000.png").getPath());
        // A 6 px blue stroke covers the pixel just right of the disc, while the disc's centre
        // stays red.
        Bitmap stroked = OpencvUtil.setStroke(disc, contours, 6, Color.BLUE);
        assertEquals(Color.BLUE, stroked.getPixel(10 + 2 * Cutouts.RAD + 1, Cutouts.RAD + 10));
        assertEquals(Color.RED, stroked.getPixel(Cutouts.RAD + 10, Cutouts.RAD + 10));
        Bitmap shadowed = OpencvUtil.setShadow(disc, contours, 8, Color.BLACK);
        // 3 px outside the disc the black shadow is partly transparent; the corner stays fully
        // transparent.
        int shade = shadowed.getPixel(10 + 2 * Cutouts.RAD + 3, Cutouts.RAD + 10);
        assertTrue(Integer.toHexString(shade), Color.alpha(shade) > 0 && Color.alpha(shade) < 255 && Color.red(shade) == 0);
        assertEquals(0, Color.alpha(disc.getPixel(0, 0)));
        assertEquals(0, Color.alpha(shadowed.getPixel(0, 0)));
    }

    private static Bitmap picture(View view) {
        // Draws the view into a bitmap of its own size; the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void cutoutIsLockedForTheUnpaidUserAndOffersTheStore() throws Exception {
        EditActivity edit = Cutouts.openEditor();
        // The cutout product is locked for the unpaid user.
        assertFalse(VipManager.getInstance().isUnlock("com.talrivo.photocollage.cutouttool"));
        edit.findViewById(R.id.bt_grab_cut).performClick();

        CutoutDisplayView display = edit.findViewById(R.id.cutout_display);
        assertEquals(View.VISIBLE, display.getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.load_mask).getVisibility());
        // The tips video is a raw resource URI built from the package name and the resource id.
        String tips = "android.resource://com.talrivo.photocollage/" + R.raw.cutout_tips;
        assertEquals(tips, shadowOf(display.videoView).getVideoURIString());
        // While locked, the cutout panel's list is never inflated.
        assertNull("no cutout panel", edit.findViewById(R.id.grab_list));
        display.findViewById(R.id.btn_unlock).performClick();
        // Unlock hides the preview and opens the store.
        assertEquals(View.GONE, display.getVisibility());
        assertStore(shadowOf(edit).getNextStartedActivity());

        // The dialog form of the preview leads to the same store intent.
        CutoutDisplayDialog dialog = new CutoutDisplayDialog(edit);
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals(tips, shadowOf(dialog.videoView).getVideoURIString());
        dialog.findViewById(R.id.btn_unlock).performClick();
        assertFalse(dialog.isShowing());
        assertStore(shadowOf(edit).getNextStartedActivity());
    }

    private static void assertStore(Intent intent) {
        // Checks that the store was opened from the cutout lock, with its one product as the skus
        // extra.
        assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Cutout", intent.getStringExtra("vipGroup"));
        assertEquals(Arrays.asList("com.talrivo.photocollage.cutouttool"), intent.getStringArrayListExtra("skus"));
    }
}
