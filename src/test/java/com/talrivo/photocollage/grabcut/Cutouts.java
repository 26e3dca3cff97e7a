package com.talrivo.photocollage.grabcut;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.TestServer;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.bean.event.OpencvDownloadEvent;
import com.talrivo.photocollage.dialog.OpencvDownloadDialog;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.view.StickerImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** Shared steps for the cutout tests. */
final class Cutouts {
    /** Photo size and the red disc in it. */
    static final int W = 300, H = 400, CX = 150, CY = 200, RAD = 80;
    static final int BACKGROUND = Color.rgb(200, 220, 255);

    private Cutouts() {
    }

    /**
     * Waits for MyApplication's start-up task, which loads a library that an earlier download left
     * (ResManager keeps one folder for the whole run) and sets ConfigManager.opencvLoad.
     */
    static void startupDone() throws Exception {
        TestServer.waitFor("the start-up task", () -> SharePreferenceUtil.read("send_system_bit")
                && (!ResManager.getInstance().opencvPath().exists() || ConfigManager.getInstance().opencvLoad));
    }

    /** As on a fresh install: no OpenCV library downloaded or loaded. */
    static void withoutOpencv() throws Exception {
        startupDone();
        ResManager.getInstance().opencvPath().delete();
        ConfigManager.getInstance().opencvLoad = false;
    }

    /** A photo with a clear subject: a red disc on a plain light-blue background. */
    static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(CX, CY, RAD, paint);
        return bitmap;
    }

    static File save(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A cutout as EraseActivity saves it: the disc alone on transparent pixels. */
    static File cutoutFile(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(2 * RAD + 20, 2 * RAD + 20, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        new Canvas(bitmap).drawCircle(RAD + 10, RAD + 10, RAD, paint);
        return save(bitmap, ResManager.getInstance().stickerPath(name));
    }

    /** GrabCutActivity on the photo, started with the Intent EditActivity.toGrabCutActivity sends. */
    static GrabCutActivity grabCut() throws Exception {
        File photo = save(photo(), new File(RuntimeEnvironment.getApplication().getCacheDir(), "subject.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrabCutActivity.class);
        intent.putExtra("path", photo.getPath());
        return Robolectric.buildActivity(GrabCutActivity.class, intent).setup().visible().get();
    }

    /** Two strokes across the disc on DoodleView, in screen pixels of the fitted photo. */
    static void markSubject(DoodleView doodle) {
        float s = doodle.mCenterScale;
        float left = (doodle.getWidth() - W * s) / 2, top = (doodle.getHeight() - H * s) / 2;
        stroke(doodle, left + (CX - 40) * s, top + CY * s, left + CX * s, top + CY * s, left + (CX + 40) * s, top + CY * s);
        stroke(doodle, left + CX * s, top + (CY - 40) * s, left + CX * s, top + (CY + 40) * s);
    }

    /** One finger stroke through the points (x0, y0, x1, y1, …) as the system delivers it. */
    static void stroke(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        int n = xy.length;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + n, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1], 0));
    }

    /**
     * Robolectric's SurfaceHolder has no Surface to make an EGL window surface on, so the GL
     * thread is told the surface is ready as SGLSurfaceView does once its surface is current
     * (GLES20 itself is faked). Returns when the renderer has built its GL objects.
     */
    static void surfaceReady(final EraseActivity erase) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        erase.surfaceView.runOnGLThread(() -> {
            erase.onGLSurfaceCreated(null);
            done.countDown();
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /** Opens the editor on bundled template0 (type 102, group TEMPLATE), as the template grid sends it. */
    static EditActivity openEditor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("type", 102);
        intent.putExtra("templateId", 0);
        intent.putExtra("templateGroup", "TEMPLATE");
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().visible().get();
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return edit;
    }

    /** The sticker view showing the named sticker file under root, or null. */
    static StickerImageView sticker(View root, String name) {
        if (root instanceof StickerImageView && name.equals(((StickerImageView) root).stickerElement.stickerName)) {
            return (StickerImageView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                StickerImageView found = sticker(group.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static DownloadGate gate;

    /** Holds the OpenCV download's progress events on their way until releaseDownload(). */
    public static class DownloadGate {
        final CountDownLatch open = new CountDownLatch(1);

        @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
        public void onDownload(OpencvDownloadEvent event) throws InterruptedException {
            open.await(30, TimeUnit.SECONDS);
        }
    }

    /** Call before the tap that may start the OpenCV download. */
    static void holdDownload() {
        gate = new DownloadGate();
        EventBus.getDefault().register(gate);
    }

    static void releaseDownload() {
        if (gate != null) {
            gate.open.countDown();
            EventBus.getDefault().unregister(gate);
            gate = null;
        }
    }

    static boolean downloadDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof OpencvDownloadDialog && dialog.isShowing();
    }

    /**
     * Lets the held download go once the shown OpencvDownloadDialog is up, waits for it to reach
     * 100 % and taps its start button, which
     * loads the downloaded library. Returns the dialog's title and button texts then.
     */
    static String finishOpencvDownload() throws Exception {
        assertTrue("the OpenCV download dialog is shown", downloadDialogShown());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // On a device the dialog's window is up a frame after show(), long before a download
        // ends; the local download is quick, so it was held until then.
        View window = dialog.getWindow().getDecorView();
        for (int i = 0; i < 100 && !window.isAttachedToWindow(); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        releaseDownload();
        final TextView button = dialog.findViewById(R.id.bt_cancel);
        final TextView percent = dialog.findViewById(R.id.tv_precent);
        TestServer.waitFor("the OpenCV download", () -> !dialog.isShowing()
                || "100%".equals(percent.getText().toString()) && button.getText().toString().startsWith("Start"));
        assertTrue("the download dialog stays until the download ends: " + ShadowDialog.getLatestDialog(), dialog.isShowing());
        // 100 % is posted with the last bytes, just before the file is moved into place.
        TestServer.waitFor("the downloaded library", () -> ResManager.getInstance().opencvPath().exists());
        String texts = ((TextView) dialog.findViewById(R.id.tv_title)).getText() + " / " + button.getText();
        button.performClick();
        ShadowLooper.idleMainLooper();
        return texts;
    }
}
