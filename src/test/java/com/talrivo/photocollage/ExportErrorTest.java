/*
 * Tests that an export failure and a crop decode failure each show their UI and send a bug report
 * to the test server. The server records every POST to `/bugtrace/report`. `reports()` lists those
 * requests, and `lastReport` pulls the JSON out of the newest multipart body. One server runs for
 * the whole class, so each test counts the reports before acting and waits for that count to grow.
 */
package com.talrivo.photocollage;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.dialog.DecordFailDialog;
import com.talrivo.photocollage.errorfeedback.CollectErrorEvent;
import com.talrivo.photocollage.util.SharePreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import server.CdnServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Export and decode errors: CollectErrorEvent, EditActivity.onDecodeEncodeErrorPost, PostMan's report. */
@RunWith(RobolectricTestRunner.class)
public class ExportErrorTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestServer.stop();
    }

    private static List<CdnServer.Request> reports() {
        // The list covers every report since the server started for the class, so tests compare
        // its size rather than expect it to be empty.
        return TestServer.received("POST", "/bugtrace/report");
    }

    /** The ReportBugRequest of the last report the server got (the multipart field "data"). */
    private static JSONObject lastReport() throws Exception {
        List<CdnServer.Request> reports = reports();
        String body = new String(reports.get(reports.size() - 1).body, StandardCharsets.UTF_8);
        assertTrue(body.contains("name=\"data\""));
        // Takes everything from the first '{' to the last '}' inclusive, so a body such as
        // `...\r\n{"a":1}\r\n--b` yields `{"a":1}`; it relies on no other multipart part holding
        // braces.
        return new JSONObject(body.substring(body.indexOf('{'), body.lastIndexOf('}') + 1));
    }

    @Test
    public void encoderThatRefusesTheSizeIsReportedToTheServer() throws Exception {
        ActivityController<EditActivity> editor = Clips.openTemplate(false);
        EditActivity edit = editor.get();
        // A video in a slot makes the save go through the video encoder, which is where the
        // failure below is set up.
        Clips.videoInSlot(edit, edit.imageEditViews.get(0), Clips.clip(1_000_000L, 0, 1280, 720));
        // This device's AVC encoder takes no configuration.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Only a pass-through; configuration always throws first, so no frame is
                        // processed.
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        throw new IllegalStateException("unsupported size");
                    }
                }));
        // The count before the save, so the wait below only passes on a new report.
        int before = reports().size();
        edit.findViewById(R.id.bt_done).performClick();
        // `save_btn` is in the dialog that `bt_done` opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();

        TestServer.waitFor("the report", () -> reports().size() > before);
        assertTrue(ShadowToast.showedToast("create video encoder failed"));
        JSONObject report = lastReport();
        assertTrue(report.getString("stackTrace").contains("VideoEncoder"));
        assertEquals("encode", new JSONObject(report.getString("ext")).getString("errorType"));
        // The activity is only torn down once the failed export has cleared `videoExporter`.
        TestServer.waitFor("the export to end", () -> edit.videoExporter == null);
        editor.pause().stop().destroy();
    }

    /**
     * A video the crop screen cannot decode: Decoder posts the event from the player's thread
     * (ShadowMediaExtractor opens any path, so the test posts it as Decoder does). The dialog is
     * for a user whose "enter_app" is 1; nothing in the app writes that preference.
     */
    @Test
    public void cropDecodeErrorShowsDecordFailDialogAndIsReported() throws Exception {
        ActivityController<EditActivity> editor = Clips.openTemplate(false);
        // Saved before the event is posted, since the dialog only shows when `enter_app` is 1.
        SharePreferenceUtil.save("enter_app", 1);
        int before = reports().size();
        // Posted from a thread other than the main one, as the player's thread would post it.
        Thread player = new Thread(() -> EventBus.getDefault().post(
                new CollectErrorEvent(CollectErrorEvent.CROP_DECODE_ERROR, "java.io.IOException: bad", "1280*720")));
        player.start();
        // `join` ensures the event has been posted before the test waits for the report.
        player.join();

        TestServer.waitFor("the report", () -> reports().size() > before);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DecordFailDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        JSONObject report = lastReport();
        assertEquals("java.io.IOException: bad", report.getString("stackTrace"));
        JSONObject ext = new JSONObject(report.getString("ext"));
        assertEquals("crop_decode", ext.getString("errorType"));
        // `videoRes` is a JSON array, and its first entry carries the resolution passed in the
        // event.
        assertEquals("1280*720", ext.getJSONArray("videoRes").getString(0));
        editor.pause().stop().destroy();
    }
}
