package com.talrivo.photocollage;

import android.app.Dialog;
import android.view.View;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.dialog.ExportDialog;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.view.ImageEditView1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Test
    public void probeVideo() throws Exception {
        ActivityController<EditActivity> editor = Clips.openTemplate(false);
        EditActivity edit = editor.get();
        File clip = Clips.clip(1_000_000L, 0, 1280, 720);
        ImageEditView1 slot = edit.imageEditViews.get(0);
        Clips.videoInSlot(edit, slot, clip);
        System.out.println("slot has audio " + slot.isVideoHasAudio() + " el " + slot.getMediaElement().hasAudio);
        edit.findViewById(R.id.bt_done).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.save_btn).performClick();
        System.out.println("export dialog " + edit.exportDialog + " showing " + (edit.exportDialog != null && edit.exportDialog.isShowing()));
        long t0 = System.currentTimeMillis();
        try {
            Clips.waitFor("export end", () -> edit.videoExporter == null && !edit.exportDialog.isShowing());
        } catch (AssertionError e) {
            System.out.println("TIMEOUT " + e);
        }
        System.out.println("after " + (System.currentTimeMillis() - t0) + " ms; toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("videos " + Arrays.toString(new File(FileUtil.mVideoDirPath).listFiles()));
        File[] vs = new File(FileUtil.mVideoDirPath).listFiles();
        if (vs != null) for (File f : vs) System.out.println(f + " " + f.length());
        editor.pause().stop().destroy();
    }
}
