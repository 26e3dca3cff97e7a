package com.talrivo.photocollage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.VideoCropActivity;
import com.talrivo.photocollage.ads.IntersUtil;
import com.talrivo.photocollage.jni.Tones;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.XClickUtil;
import com.talrivo.photocollage.view.ImageEditView1;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The editor on a bundled template, and a short video clip as Android's media framework would report it. */
final class Clips {

    private Clips() {
    }

    /** EditActivity as MainActivity opens it on bundled template 0 (MainActivity builds the interstitial first). */
    static ActivityController<EditActivity> openTemplate(boolean isReward) throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntersUtil.initInter(app);
        Intent intent = new Intent(app, EditActivity.class);
        intent.putExtra("type", 102);
        intent.putExtra("templateId", 0);
        intent.putExtra("templateGroup", "TEMPLATE");
        if (isReward) intent.putExtra("isReward", true);
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, intent).setup().visible();
        TestServer.waitFor("the template's slots", () -> editor.get().imageEditViews.size() > 0);
        return editor;
    }

    /**
     * A clip of the given length (µs), rotation and coded size: a video track (avc, 30 fps) and an
     * AAC audio track for MediaExtractor, the metadata and a 128x72 frame at 0 s for
     * MediaMetadataRetriever. The file itself holds one second of 441 Hz tone, the sound that
     * libnative-lib decodes for the export.
     */
    static File clip(long durationUs, int rotation, int width, int height) throws Exception {
        File file = Tones.wav(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4"),
                44100, 1.0, 8000);
        DataSource source = DataSource.toDataSource(file.getPath());
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", width, height);
        video.setLong(MediaFormat.KEY_DURATION, durationUs);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(source, video, new byte[512 * 8]);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        audio.setLong(MediaFormat.KEY_DURATION, durationUs);
        ShadowMediaExtractor.addTrack(source, audio, new byte[512 * 8]);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationUs / 1000);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        Bitmap frame = Bitmap.createBitmap(128, 72, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(source, 0, frame);
        return file;
    }

    /**
     * Puts the clip into the slot as a user does: tap the empty slot, pick the video in the
     * picker (request 188), accept VideoCropActivity as it opens (request 105), and wait until the
     * slot's player runs.
     */
    static void videoInSlot(EditActivity edit, ImageEditView1 slot, File clip) throws Exception {
        slot.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(new LocalMedia(clip.getPath(), PictureConfig.TYPE_VIDEO, "video/mp4", 1280, 720, 1000));
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, chosen));
        ShadowActivity.IntentForResult cropStart = shadowOf(edit).getNextStartedActivityForResult();
        ActivityController<VideoCropActivity> crop = Robolectric.buildActivity(VideoCropActivity.class, cropStart.intent).setup().visible();
        TestServer.waitFor("the crop screen's player", () -> cropPlays(crop.get()));
        crop.get().findViewById(R.id.done_btn).performClick();
        Intent result = shadowOf(crop.get()).getResultIntent();
        shadowOf(edit).receiveResult(cropStart.intent, shadowOf(crop.get()).getResultCode(), result);
        crop.pause().stop().destroy();
        TestServer.waitFor("the slot's player", () -> slot.getController() != null && slot.isPlaying());
    }

    /**
     * The crop screen shows its video, as a user waits for before tapping done: the player runs
     * and the GL thread has started its decoder.
     */
    static boolean cropPlays(VideoCropActivity crop) {
        return crop.controller != null && crop.controller.isPlaying()
                && crop.controller.getVideoDecoder().getSurfaceTexture() != null;
    }

    /**
     * As in a new process: FileUtil's folders and FileProvider's roots are fixed by the first test
     * of the JVM, so they are taken again from this test's application; and the last click
     * XClickUtil remembers (on an earlier test's clock) is forgotten.
     */
    static void newProcess() throws Exception {
        ReflectionHelpers.setStaticField(XClickUtil.class, "hasLastClick", false);
        Application app = RuntimeEnvironment.getApplication();
        String root = app.getFilesDir().getAbsolutePath() + "/";
        FileUtil.mStoryPath = root + "story/";
        FileUtil.mStoryFeedPath = root + "feed/";
        FileUtil.mTempPath = root + "temp/";
        FileUtil.mImgDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/PhotoCollage/";
        FileUtil.mVideoDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/PhotoCollage/";
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Lets the main looper and the background work run for about the given time. */
    static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 40) {
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
        }
    }
}
