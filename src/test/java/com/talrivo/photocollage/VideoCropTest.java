package com.talrivo.photocollage;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.VideoCropActivity;
import com.talrivo.photocollage.view.ImageEditView1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCropTest {

    @Test
    public void probe() throws Exception {
        ActivityController<EditActivity> editor = Clips.openTemplate(false);
        EditActivity edit = editor.get();
        File clip = Clips.clip(70_000_000L, 90, 1280, 720);
        ImageEditView1 slot = edit.imageEditViews.get(0);
        slot.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        System.out.println("PICKER " + picker.intent + " mode " + picker.intent.getIntExtra(PictureConfig.EXTRA_CHOOSE_MODE, -1));
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(new LocalMedia(clip.getPath(), PictureConfig.TYPE_VIDEO, "video/mp4", 1280, 720, 70000));
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, chosen));
        ShadowActivity.IntentForResult cropStart = shadowOf(edit).getNextStartedActivityForResult();
        System.out.println("CROP " + cropStart.intent + " req " + cropStart.requestCode + " extras " + cropStart.intent.getExtras());
        ActivityController<VideoCropActivity> cc = Robolectric.buildActivity(VideoCropActivity.class, cropStart.intent).setup().visible();
        VideoCropActivity crop = cc.get();
        System.out.println("crop w/h/dur " + crop.videoWidth + " " + crop.videoHeight + " " + crop.videoDuration);
        Clips.waitFor("player", () -> crop.controller != null);
        System.out.println("controller ok playing " + crop.controller.isPlaying());
        Clips.waitFor("play", () -> crop.controller.isPlaying());
        TextViewDump(crop);
        crop.findViewById(R.id.done_btn).performClick();
        System.out.println("dialog " + ShadowDialog.getLatestDialog() + " finishing " + crop.isFinishing());
        View right = crop.findViewById(R.id.cut_right_flag);
        System.out.println("right x " + right.getX() + " w " + right.getWidth() + " left x " + crop.findViewById(R.id.cut_left_flag).getX());
        touch(right, MotionEvent.ACTION_DOWN, 150);
        touch(right, MotionEvent.ACTION_MOVE, 150);
        touch(right, MotionEvent.ACTION_MOVE, 150);
        touch(right, MotionEvent.ACTION_UP, 150);
        System.out.println("left/right " + crop.leftTime + " " + crop.rightTime);
        TextViewDump(crop);
        crop.findViewById(R.id.rotate_btn).performClick();
        crop.findViewById(R.id.sound_btn).performClick();
        System.out.println("angle " + crop.angle + " audio " + crop.hasAudio);
        crop.findViewById(R.id.done_btn).performClick();
        System.out.println("finishing " + crop.isFinishing() + " result " + shadowOf(crop).getResultCode() + " " + shadowOf(crop).getResultIntent().getExtras());
        String cover = cropStart.intent.getStringExtra("videoCoverPath");
        Clips.waitFor("cover", () -> new File(cover).length() > 0);
        shadowOf(edit).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        cc.pause().stop().destroy();
        Clips.waitFor("slot player", () -> slot.getController() != null);
        Clips.waitFor("slot plays", () -> slot.isPlaying());
        System.out.println("slot target " + slot.getController().targetTime + " element " + slot.getMediaElement().startTime + "-" + slot.getMediaElement().endTime);
        editor.pause().stop().destroy();
    }

    static void TextViewDump(VideoCropActivity crop) {
        android.widget.TextView t = crop.findViewById(R.id.total_time_text);
        System.out.println("TOTAL " + t.getText() + " color " + Integer.toHexString(t.getCurrentTextColor()));
    }

    static void touch(View v, int action, float x) throws Exception {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
