package com.talrivo.photocollage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.MainActivity;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.XClickUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps for the editor tests: the Intents the app sends to EditActivity, opening it, taps,
 * the picker's answer and waiting for the app's background threads.
 */
final class EditorSteps {

    private EditorSteps() {
    }

    /** As TemplatesFragment (TEMPLATE) and FeedFragment (FEED) open a free template (type 102). */
    static Intent template(int templateId, String group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("templateId", templateId);
        intent.putExtra("templateGroup", group);
        intent.putExtra("selectGroup", "All");
        return intent;
    }

    /** As MainActivity's btn_portrait (TEMPLATE) and btn_square (FEED) open a blank canvas. */
    static Intent blank(String group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("type", 103);
        intent.putExtra("templateGroup", group);
        return intent;
    }

    /** As MyStoryFragment (TEMPLATE) and MyFeedFragment (FEED) reopen a saved work (type 101). */
    static Intent work(File path, String group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("templatePath", path.getAbsolutePath());
        intent.putExtra("type", 101);
        intent.putExtra("selectPos", 0);
        intent.putExtra("templateGroup", group);
        return intent;
    }

    /** The saved works of a group (FileUtil's story or feed folder). */
    static File[] works(String group) {
        File[] files = new File(worksRoot(group) + ".work").listFiles();
        return files == null ? new File[0] : files;
    }

    static String worksRoot(String group) {
        return "FEED".equals(group) ? FileUtil.mStoryFeedPath : FileUtil.mStoryPath;
    }

    /** FileUtil's folders outlive a test in this JVM: each test starts without works or draft. */
    static void noWorks() {
        FileUtil.deleteFile(FileUtil.mStoryPath);
        FileUtil.deleteFile(FileUtil.mStoryFeedPath);
        FileUtil.deleteFile(FileUtil.mTempPath);
    }

    /**
     * Makes a work as a user does: opens the Intent, puts the photo in the first slot (or, on a
     * blank canvas, through bt_media) and leaves with bt_back, which saves it. Returns the work.
     */
    static File saveWork(Intent intent, File photo) throws Exception {
        String group = intent.getStringExtra("templateGroup");
        int before = works(group).length;
        EditActivity editor = open(intent);
        if (editor.dynamicViews.isEmpty()) {
            click(editor.findViewById(R.id.bt_media));
        } else {
            tap(editor, editor.dynamicViews.get(0));
        }
        pick(editor, photo);
        click(editor.findViewById(R.id.bt_back)); // closes the filter panel
        click(editor.findViewById(R.id.bt_back));
        TestServer.waitFor("the work to be saved", () -> editor.isFinishing());
        File[] after = works(group);
        assertEquals(before + 1, after.length);
        File newest = after[0];
        for (File f : after) {
            if (f.getName().compareTo(newest.getName()) > 0) newest = f;
        }
        return newest;
    }

    /**
     * Starts the editor as Android would, with the storage permissions the picker asks for. The
     * clock starts again with each test but XClickUtil's last click stays in this JVM: a new
     * process would not have one.
     */
    static EditActivity open(Intent intent) {
        ReflectionHelpers.setStaticField(XClickUtil.class, "hasLastClick", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditActivity editor = start(EditActivity.class, intent);
        idle(300);
        return editor;
    }

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** Starts a screen with the Intent the app sent it; closeAll() ends it after the test. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        STARTED.add(controller);
        return controller.get();
    }

    /** The home screen as the launcher opens it (AppStart.launchHome). */
    static MainActivity home() {
        ActivityController<MainActivity> controller = AppStart.launchHome();
        STARTED.add(controller);
        return controller.get();
    }

    /** Ends the screens of the test, so none of them hears the next test's events (EventBus). */
    static void closeAll() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            STARTED.get(i).pause().stop().destroy();
        }
        STARTED.clear();
    }

    /** Lets time pass on the main looper, running what falls due. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A tap on a button. EditActivity drops a second tap on the same view within two seconds
     * (XClickUtil), so the clock moves on first, as a user's would.
     */
    static void click(View view) {
        idle(2100);
        assertTrue("not clickable: " + view, view.performClick());
        idle(100);
    }

    /** A finger down and up at the middle of the view, delivered to the window as a touch. */
    static void tap(Activity activity, View view) {
        float[] c = center(view);
        tapAt(activity, c[0], c[1]);
    }

    static void tapAt(Activity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        idle(100);
    }

    /** The middle of the view on the screen. */
    static float[] center(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new float[]{at[0] + view.getWidth() * view.getScaleX() / 2f, at[1] + view.getHeight() * view.getScaleY() / 2f};
    }

    static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A two-finger event (pointers 0 and 1) delivered to the window. */
    static void touch2(Activity activity, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A photo as a camera roll holds it: a PNG of one colour in the app's files folder. */
    static File photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The picker the editor opened (request 188, PictureSelectorActivity) answers with this photo,
     * as PictureSelectorActivity's result Intent carries it.
     */
    static void pick(Activity activity, File photo) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the picker was not opened", started);
        assertEquals(PictureSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(188, started.requestCode);
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(new LocalMedia(photo.getAbsolutePath(), PictureConfig.TYPE_IMAGE, "image/png", 0, 0, 0));
        Intent data = new Intent();
        data.putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, chosen);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle(500);
    }
}
