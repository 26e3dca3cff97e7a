package com.talrivo.photocollage.grabcut;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.dialog.OpencvDownloadDialog;
import com.talrivo.photocollage.manager.ResManager;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import server.CdnServer;

import static org.junit.Assert.assertTrue;

/** Shared steps for the cutout tests (issue 13). */
final class Cutouts {
    /** Photo size and the red disc in it. */
    static final int W = 300, H = 400, CX = 150, CY = 200, RAD = 80;

    private static CdnServer server;

    private Cutouts() {
    }

    /**
     * Starts the content server stand-in once (it serves this machine's OpenCV library as the
     * download) and points CdnUrl at it, as -Dphotocollage.server does.
     */
    static synchronized CdnServer server() throws Exception {
        if (server == null) {
            server = new CdnServer();
            String url = server.start(new File("stubs/server/data"), new File("target/opencv-native"));
            System.setProperty("photocollage.server", url);
        }
        return server;
    }

    /** A photo with a clear subject: a red disc on a plain light-blue background. */
    static File photo(File dir) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(200, 220, 255));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(CX, CY, RAD, paint);
        File file = new File(dir, "subject.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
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

    /** Idles the main looper until the condition holds (at most 10 s). */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /**
     * Waits for the shown OpencvDownloadDialog to reach 100 % and taps its start button, which
     * loads the downloaded library. Returns the dialog's title and button texts.
     */
    static String finishOpencvDownload() throws Exception {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the OpenCV download dialog is shown", dialog instanceof OpencvDownloadDialog && dialog.isShowing());
        final TextView button = dialog.findViewById(R.id.bt_cancel);
        waitFor("the OpenCV download", () -> !dialog.isShowing() || "100%".equals(((TextView) dialog.findViewById(R.id.tv_precent)).getText().toString())
                && button.getText().toString().startsWith("Start"));
        assertTrue("the download dialog stays until the download ends: " + ShadowDialog.getLatestDialog(), dialog.isShowing());
        // 100 % is posted with the last bytes, just before the file is moved into place.
        waitFor("the downloaded library", () -> ResManager.getInstance().opencvPath().exists());
        String texts = ((TextView) dialog.findViewById(R.id.tv_title)).getText() + " / " + button.getText();
        button.performClick();
        ShadowLooper.idleMainLooper();
        return texts;
    }
}
