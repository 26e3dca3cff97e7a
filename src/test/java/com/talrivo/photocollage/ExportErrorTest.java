package com.talrivo.photocollage;

import android.app.Dialog;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.errorfeedback.CollectErrorEvent;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.view.ImageEditView1;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import server.CdnServer;

@RunWith(RobolectricTestRunner.class)
public class ExportErrorTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestServer.stop();
    }

    @Test
    public void probe() throws Exception {
        ActivityController<EditActivity> editor = Clips.openTemplate(false);
        EditActivity edit = editor.get();
        SharePreferenceUtil.save("enter_app", 1);
        Thread t = new Thread(() -> EventBus.getDefault().post(new CollectErrorEvent(CollectErrorEvent.CROP_DECODE_ERROR, "trace1", "1280*720")));
        t.start(); t.join();
        try { Clips.waitFor("report2", () -> TestServer.received("POST", "/bugtrace/report").size() > 0); } catch (AssertionError e) { System.out.println("NO REPORT"); }
        System.out.println("dialog " + ShadowDialog.getLatestDialog());
        for (org.robolectric.shadows.ShadowLog.LogItem li : org.robolectric.shadows.ShadowLog.getLogs()) if (String.valueOf(li.tag).contains("EventBus")) System.out.println("LOG " + li.msg + " " + li.throwable);
        editor.pause().stop().destroy();
    }
}
