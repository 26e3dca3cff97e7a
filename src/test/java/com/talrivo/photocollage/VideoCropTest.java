/*
 * Follows a video from the picker into an editor slot. A slot tap starts the picker for a result;
 * the picker's result starts VideoCropActivity as request 105; the crop screen's trim, rotation
 * and mute come back as result extras, which the test feeds back to the editor before it checks
 * the slot's MediaElement and its player. Times in the crop screen and in the result are
 * microseconds, so 70_000_000 is 70 s. TestServer.waitFor drives the main looper until the players
 * and the cover file are ready.
 */
package com.talrivo.photocollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.VideoCropActivity;
import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.dialog.WarningDialog;
import com.talrivo.photocollage.view.ImageEditView1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video from the picker into a slot, through VideoCropActivity (request 105). */
@RunWith(RobolectricTestRunner.class)
public class VideoCropTest {

    @Test
    public void cropScreenTrimsRotatesMutesAndTheSlotPlaysTheTrim() throws Exception {
        ActivityController<EditActivity> editor = Clips.openTemplate(false);
        EditActivity edit = editor.get();
        // 70 s, recorded turned by 90°: shown 720 wide and 1280 high.
        File clip = Clips.clip(70_000_000L, 90, 1280, 720);
        // The first slot of the template the editor opened.
        ImageEditView1 slot = edit.imageEditViews.get(0);

        slot.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        // TYPE_ALL lets the picker offer both images and videos.
        assertEquals(PictureConfig.TYPE_ALL, picker.intent.getIntExtra(PictureConfig.EXTRA_CHOOSE_MODE, -1));
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        // The picker reports the stored 1280 × 720 size and a duration of 70000 in milliseconds,
        // the same 70 s.
        chosen.add(new LocalMedia(clip.getPath(), PictureConfig.TYPE_VIDEO, "video/mp4", 1280, 720, 70000));
        // receiveResult hands the result to the editor as the answer to the picker's intent.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, chosen));
        // A video choice is sent on to the crop screen, not straight into the slot.
        ShadowActivity.IntentForResult cropStart = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(105, cropStart.requestCode);
        assertEquals(clip.getPath(), cropStart.intent.getStringExtra("videoPath"));

        ActivityController<VideoCropActivity> cropScreen =
                Robolectric.buildActivity(VideoCropActivity.class, cropStart.intent).setup().visible();
        VideoCropActivity crop = cropScreen.get();
        // The crop screen swaps width and height for the 90° turn, giving 720 × 1280.
        assertEquals(720, crop.videoWidth);
        assertEquals(1280, crop.videoHeight);
        assertEquals(70_000_000L, crop.videoDuration);
        TextView total = crop.findViewById(R.id.total_time_text);
        // The total is the duration in seconds with two decimals: 70_000_000 / 1_000_000 gives
        // "Total: 70.00", in red while it is over 60 s.
        assertEquals("Total: 70.00", total.getText().toString());
        assertEquals(Color.RED, total.getCurrentTextColor());
        // The player is awaited before anything is tapped.
        TestServer.waitFor("the crop screen's player", () -> Clips.cropPlays(crop));

        // Over 60 s: done only warns.
        crop.findViewById(R.id.done_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WarningDialog);
        assertFalse(crop.isFinishing());

        // The right handle dragged to the middle of the strip.
        View right = crop.findViewById(R.id.cut_right_flag);
        drag(right, 150);
        // The bounds are loose because the exact time depends on the strip's width; any trim
        // between 20 and 60 s passes.
        assertTrue(crop.rightTime > 20_000_000L && crop.rightTime < 60_000_000L);
        // For example, a right time of 30_000_000 shows "Total: 30.00".
        assertEquals(String.format("Total: %.2f", crop.rightTime / 1000000f), total.getText().toString());
        // Black once the trim is within 60 s.
        assertEquals(Color.BLACK, total.getCurrentTextColor());

        crop.findViewById(R.id.rotate_btn).performClick();
        crop.findViewById(R.id.sound_btn).performClick();
        // The sound button stays selected when pressed, which ends as hasAudio false in the
        // result.
        assertTrue(crop.findViewById(R.id.sound_btn).isSelected());
        crop.findViewById(R.id.done_btn).performClick();
        assertTrue(crop.isFinishing());
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(clip.getPath(), result.getStringExtra("srcPath"));
        // The left handle was not moved, so the trim starts at 0.
        assertEquals(0, result.getLongExtra("startTime", -1));
        assertEquals(crop.rightTime, result.getLongExtra("endTime", -1));
        assertEquals(90, result.getIntExtra("angle", -1));
        assertFalse(result.getBooleanExtra("hasAudio", true));
        // The size in the result is the turned one, 720 wide and 1280 high.
        assertEquals(720, result.getIntExtra("videoW", -1));
        assertEquals(1280, result.getIntExtra("videoH", -1));
        // The cover: the frame at the start, turned with the video.
        File cover = new File(cropStart.intent.getStringExtra("videoCoverPath"));
        // The cover is written in the background, so the test waits until the file has content.
        TestServer.waitFor("the cover", () -> cover.length() > 0);
        Bitmap coverBitmap = BitmapFactory.decodeFile(cover.getPath());
        // 72 × 128 is a tenth of the turned 720 × 1280, still portrait.
        assertEquals(72, coverBitmap.getWidth());
        assertEquals(128, coverBitmap.getHeight());

        // The crop result goes back to the editor as the answer to the request 105 intent.
        shadowOf(edit).receiveResult(cropStart.intent, Activity.RESULT_OK, result);
        cropScreen.pause().stop().destroy();
        // Waits until the slot has a player controller and it is playing.
        TestServer.waitFor("the slot's player", () -> slot.getController() != null && slot.isPlaying());
        MediaElement element = slot.getMediaElement();
        assertEquals(clip.getPath(), element.videoPath);
        assertEquals(0, element.startTime);
        assertEquals(crop.rightTime, element.endTime);
        assertEquals(90, element.angle);
        assertFalse(element.hasAudio);
        long playing = slot.getController().targetTime;
        // The player's target time lies within the trim, from 0 up to the end time.
        assertTrue(playing >= 0 && playing < element.endTime);
        editor.pause().stop().destroy();
    }

    /** A finger on the handle, moved to x and lifted (the handle follows after each layout). */
    private static void drag(View handle, float x) {
        // Down, move and up all land at the same x; after each one the main looper's clock moves
        // on 20 ms, so layouts run between events.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // Each event is at y 10 with no meta state, and is recycled to the pool once
            // dispatched.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
            handle.dispatchTouchEvent(event);
            event.recycle();
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
