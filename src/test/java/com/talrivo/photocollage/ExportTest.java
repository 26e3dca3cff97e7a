/*
 * Tests of the editor's save and share jobs on template 0, each started by tapping `bt_done` and
 * then a button in the tip dialog that follows. A picture save writes a `story_*.jpg` of the
 * export size into the album directory and broadcasts a media scan. A locked item sends an unpaid
 * user to the store, unless the editor was opened after a reward. Share hands the saved picture to
 * a chooser through the file provider. A video slot turns the save into a `VideoExporter` run,
 * which can be cancelled from the export dialog's back button. `TestServer.waitFor` polls for
 * results made off the main thread.
 */
package com.talrivo.photocollage;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.StoreActivity;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.billing.Goods;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.video.gl.CustomGlThread;
import com.talrivo.photocollage.view.ImageEditView1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's export jobs on bundled template 0, driven through bt_done and SaveTipDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private static void tapSaveTip(EditActivity edit, int button) {
        // `bt_done` opens the tip dialog, and the button is then looked up in the latest dialog
        // shown.
        edit.findViewById(R.id.bt_done).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(button).performClick();
    }

    private static File[] albumPictures() {
        // `listFiles` returns null when the directory does not exist yet, and that case counts as
        // zero pictures.
        File[] files = new File(FileUtil.mImgDirPath).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void saveWritesTheComposedPictureToTheAlbum() throws Exception {
        ActivityController<EditActivity> editor = Clips.openTemplate(false);
        EditActivity edit = editor.get();
        tapSaveTip(edit, R.id.save_btn);
        // The length check waits until the file is written, not just created.
        TestServer.waitFor("the saved picture", () -> albumPictures().length == 1 && albumPictures()[0].length() > 0);

        File jpeg = albumPictures()[0];
        assertTrue(jpeg.getName().matches("story_.*\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(jpeg.getPath());
        assertEquals(EditActivity.EXPORT_IMAGE_W, picture.getWidth());
        assertEquals(EditActivity.EXPORT_IMAGE_H, picture.getHeight());
        // The template's background colour (-3104) fills the margin around its slots.
        int pixel = picture.getPixel(3, 3);
        // Only green and blue are compared, each within 8, and the hex string of the pixel is the
        // failure message.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.green(pixel) - Color.green(-3104)) < 8
                && Math.abs(Color.blue(pixel) - Color.blue(-3104)) < 8);
        // The first broadcast is expected to be the media scan for the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(jpeg), scan.getData());
        assertEquals(View.GONE, edit.findViewById(R.id.load_mask).getVisibility());
        editor.pause().stop().destroy();
    }

    @Test
    public void lockedItemSendsTheUnpaidUserToTheStoreUnlessRewarded() throws Exception {
        ActivityController<EditActivity> editor = Clips.openTemplate(false);
        EditActivity edit = editor.get();
        // Marking the background as not free makes the saved work hold a locked item.
        edit.template.backgroundElement.free = false;
        // Read before the save so the check below can expect exactly one more.
        int toVip = SharePreferenceUtil.readInt("toVip");
        tapSaveTip(edit, R.id.save_btn);
        Intent store = shadowOf(edit).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("Other", store.getStringExtra("vipGroup"));
        assertEquals(Arrays.asList(Goods.SKU_BACKGROUND), store.getStringArrayListExtra("skus"));
        assertEquals(toVip + 1, (int) SharePreferenceUtil.readInt("toVip"));
        // Gives any save a second to run, then checks that none was written.
        Clips.idle(1000);
        assertEquals(0, albumPictures().length);
        // Back from the store unpaid, the editor takes a tap on a tool again.
        editor.pause().stop().restart().start().resume();
        EditorSteps.tap(edit, edit.findViewById(R.id.bt_background));
        assertTrue(edit.bgTool != null && edit.bgTool.isShow);
        editor.pause().stop().destroy();

        // Opened after watching the reward ad, the same locked template saves.
        ActivityController<EditActivity> rewarded = Clips.openTemplate(true);
        rewarded.get().template.backgroundElement.free = false;
        tapSaveTip(rewarded.get(), R.id.save_btn);
        // The same locked work now saves one picture, with no store launch.
        TestServer.waitFor("the saved picture", () -> albumPictures().length == 1);
        rewarded.pause().stop().destroy();
    }

    @Test
    public void shareSendsTheSavedPictureToInstagramThroughTheFileProvider() throws Exception {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installing this package makes share address the send intent to it, as asserted below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        ActivityController<EditActivity> editor = Clips.openTemplate(false);
        EditActivity edit = editor.get();
        tapSaveTip(edit, R.id.share_btn);
        // Peeking leaves the intent in the queue; `getNextStartedActivity` then takes it.
        TestServer.waitFor("the share chooser", () -> shadowOf(edit).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("com.instagram.android", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.talrivo.photocollage.fileprovider", stream.getAuthority());
        // Opens the content URI through the resolver, so this reads what the file provider serves;
        // try-with-resources closes the stream.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            assertEquals(EditActivity.EXPORT_IMAGE_W, shared.getWidth());
            assertEquals(EditActivity.EXPORT_IMAGE_H, shared.getHeight());
        }
        editor.pause().stop().destroy();
    }

    /**
     * A slot holding a video makes the save an export through VideoExporter. Robolectric's
     * MediaCodec gives the encoder no input surface (createInputSurface is native and not
     * shadowed), so the GL setup in VideoExporter.prepare finds none and the export gives up
     * there: the decoders go back to the slots and the editor ends the export.
     */
    @Test
    public void videoInSlotIsExportedThroughVideoExporter() throws Exception {
        ActivityController<EditActivity> editor = Clips.openTemplate(false);
        EditActivity edit = editor.get();
        ImageEditView1 slot = edit.imageEditViews.get(0);
        Clips.videoInSlot(edit, slot, Clips.clip(1_000_000L, 0, 1280, 720));
        tapSaveTip(edit, R.id.save_btn);
        // While the export runs, the dialog, the exporter and the load mask are all up.
        assertTrue(edit.exportDialog.isShowing());
        assertNotNull(edit.videoExporter);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.load_mask).getVisibility());

        TestServer.waitFor("the export to end", () -> edit.videoExporter == null);
        assertFalse(edit.exportDialog.isShowing());
        assertEquals(View.GONE, edit.findViewById(R.id.load_mask).getVisibility());
        File[] movies = new File(FileUtil.mVideoDirPath).listFiles();
        // One `story_*.mp4` file is left in the video directory even though the export gave up.
        assertEquals(1, movies.length);
        assertTrue(movies[0].getName().matches("story_.*\\.mp4"));
        // The slot's decoder is handed back to its own player.
        assertTrue(slot.getController().getVideoDecoder() != null);
        editor.pause().stop().destroy();
    }

    /** VideoExporter posts its GL setup as soon as it is built and then waits for it. */
    @Test
    public void glThreadRunsATaskPostedRightAfterItIsBuilt() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        CustomGlThread glThread = new CustomGlThread();
        glThread.runOnGLThread(ran::countDown);
        // Waits at most 5 seconds; `await` returns false if the posted task never ran.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Stops the thread so it does not outlive the test.
        glThread.shutdown();
    }

    @Test
    public void backOnTheExportDialogCancelsTheExport() throws Exception {
        ActivityController<EditActivity> editor = Clips.openTemplate(false);
        EditActivity edit = editor.get();
        Clips.videoInSlot(edit, edit.imageEditViews.get(0), Clips.clip(1_000_000L, 0, 1280, 720));
        tapSaveTip(edit, R.id.save_btn);
        // Kept in a local, since the editor's field is cleared when the export ends.
        VideoExporter exporter = edit.videoExporter;

        edit.exportDialog.onBackPressed();
        Dialog back = ShadowDialog.getLatestDialog();
        assertTrue(back instanceof BackEditDialog);
        ShadowLooper.idleMainLooper(); // drawn, with its buttons
        back.findViewById(R.id.bt_ok).performClick();
        // OK on the back dialog marks the exporter as cancelled, and both dialogs close.
        assertTrue(exporter.isRequestCancel());
        assertFalse(edit.exportDialog.isShowing());
        assertFalse(back.isShowing());
        // and the editor saves the work and closes, as back does
        TestServer.waitFor("the editor to close", edit::isFinishing);
        editor.pause().stop().destroy();
    }
}
