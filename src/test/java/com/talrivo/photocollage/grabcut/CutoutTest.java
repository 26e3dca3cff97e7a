package com.talrivo.photocollage.grabcut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.CdnServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CutoutTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Cutouts.server();
    }

    @Test
    public void cutButtonDownloadsAndLoadsOpencvThenCuts() throws Exception {

        org.robolectric.shadows.ShadowLog.stream = System.out;
        CdnServer server = Cutouts.server();
        ConfigManager.getInstance().opencvLoad = false;
        File photo = Cutouts.photo(RuntimeEnvironment.getApplication().getCacheDir());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrabCutActivity.class).putExtra("path", photo.getPath());
        GrabCutActivity grab = Robolectric.buildActivity(GrabCutActivity.class, intent).setup().visible().get();
        DoodleView doodle = grab.findViewById(R.id.doodle_view);
        System.out.println("doodle " + doodle.getWidth() + "x" + doodle.getHeight() + " scale " + doodle.mCenterScale);
        float s = doodle.mCenterScale;
        float left = (doodle.getWidth() - Cutouts.W * s) / 2, top = (doodle.getHeight() - Cutouts.H * s) / 2;
        Cutouts.stroke(doodle, left + (Cutouts.CX - 30) * s, top + Cutouts.CY * s, left + (Cutouts.CX + 30) * s, top + Cutouts.CY * s);
        System.out.println("opencvLoad " + ConfigManager.getInstance().opencvLoad);
        grab.findViewById(R.id.done_btn).performClick();
        System.out.println("dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println(server.received());
        System.out.println(Cutouts.finishOpencvDownload());
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + ResManager.getInstance().opencvPath() + " " + ResManager.getInstance().opencvPath().length());
        assertTrue(ConfigManager.getInstance().opencvLoad);
        Cutouts.waitFor("EraseActivity", () -> shadowOf(grab).peekNextStartedActivity() != null);
        Intent erase = shadowOf(grab).getNextStartedActivity();
        System.out.println(erase);
        Bitmap cut = DoodleManager.getInstance().grabCutBitmap;
        System.out.println(Integer.toHexString(cut.getPixel(Cutouts.CX, Cutouts.CY)) + " " + Integer.toHexString(cut.getPixel(5, 5)));

        EraseActivity er = Robolectric.buildActivity(EraseActivity.class, erase).setup().visible().get();
        System.out.println("surface " + er.surfaceView.getWidth() + "x" + er.surfaceView.getHeight());
        Thread.sleep(200);
        android.view.SurfaceHolder holder = er.surfaceView.getHolder();
        for (android.view.SurfaceHolder.Callback cb : shadowOf(er.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 1, er.surfaceView.getWidth(), er.surfaceView.getHeight());
        }
        Thread.sleep(1000); org.robolectric.shadows.ShadowLooper.idleMainLooper(); System.out.println("toasts " + org.robolectric.shadows.ShadowToast.shownToastCount() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Cutouts.waitFor("GL", () -> er.vertexMatrix != null);
        System.out.println(java.util.Arrays.toString(er.vertexMatrix));
        Object l = shadowOf(er.surfaceView).getOnTouchListener();
        float cx = er.surfaceView.getWidth() / 2f, cy = er.surfaceView.getHeight() / 2f;
        Cutouts.stroke(er.surfaceView, cx, cy, cx + 20, cy);
        System.out.println(java.util.Arrays.toString((float[]) l.getClass().getField("referpos").get(l)) + java.util.Arrays.toString((float[]) l.getClass().getField("point1").get(l)));
        System.out.println("undo " + er.undoTextureIds + " " + er.findViewById(R.id.undo_btn).isEnabled());
        er.findViewById(R.id.undo_btn).performClick();
        System.out.println("undo " + er.undoTextureIds + " redo " + er.redoTextureIds + " " + er.findViewById(R.id.redo_btn).isEnabled());
        er.findViewById(R.id.done_btn).performClick();
        Cutouts.waitFor("done", () -> er.isFinishing());
        Intent data = shadowOf(er).getResultIntent();
        System.out.println(data.getStringExtra("path") + " " + data.getFloatExtra("imageRadio", 0));
        File f = ResManager.getInstance().stickerPath(data.getStringExtra("path"));
        Bitmap png = BitmapFactory.decodeFile(f.getPath());
        System.out.println(png.getWidth() + "x" + png.getHeight() + " " + Integer.toHexString(png.getPixel(0, 0)) + " " + Integer.toHexString(png.getPixel(png.getWidth() / 2, png.getHeight() / 2)));
    }
}
