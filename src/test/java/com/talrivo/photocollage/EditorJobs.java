package com.talrivo.photocollage;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.JacksonUtils;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.XClickUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps for the editor tests (texts, stickers, backgrounds, filters, frames, doodles). */
final class EditorJobs {
    private EditorJobs() {
    }

    /** Opens the editor on bundled template0 as the template grid sends it: type 102, templateId 0, group TEMPLATE. */
    static EditActivity open() {
        // As in a new process: the double-tap guard forgets the last tap of an earlier test, and
        // EventBus starts afresh (a main-thread delivery queued when an earlier test's looper was
        // reset never runs, and its poster then waits for it for the rest of the JVM).
        ReflectionHelpers.setStaticField(XClickUtil.class, "hasLastClick", false);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        try {
            TestServer.newConfigManager();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("type", 102);
        intent.putExtra("templateId", 0);
        intent.putExtra("templateGroup", "TEMPLATE");
        EditActivity editor = EditorSteps.start(EditActivity.class, intent);
        settle();
        return editor;
    }

    /** As on a fresh install: the start-up task has run and no OpenCV library is downloaded (open() then starts ConfigManager afresh). */
    static void withoutOpencv() {
        for (int i = 0; i < 200 && !SharePreferenceUtil.read("send_system_bit"); i++) sleep(20);
        ResManager.getInstance().opencvPath().delete();
    }

    /** Runs the main looper a few times while background work (ThreadHelper) finishes. */
    static void settle() {
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper();
            sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps a view by id, two seconds after the last tap (the editor drops a second tap on a view within 2 s). */
    static void tap(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        view.performClick();
        settle();
    }

    /** Taps the view with this id inside the panel (a child of the editor's rl_main) that holds part. */
    static void tapIn(View part, int id) {
        View panel = part;
        while (panel.getParent() instanceof View && ((View) panel.getParent()).getId() != R.id.rl_main) {
            panel = (View) panel.getParent();
        }
        tap(panel, id);
    }

    /** Taps the item at position in a panel's list, as a finger on that row would. */
    static void tapItem(RecyclerView list, int position) {
        row(list, position).performClick();
        settle();
    }

    /** The row at position as the list shows it now (laid out afresh). */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 320), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 200), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Moves a SeekBar as a user drag does: start, progress changes from the user, stop. */
    static void drag(SeekBar seekBar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        if (listener != null) listener.onStartTrackingTouch(seekBar);
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, seekBar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        if (listener != null) listener.onStopTrackingTouch(seekBar);
        settle();
    }

    /** Lets the editor's two-minute autosave run and reads back the work it writes (temp/tmp.json). */
    static Template saved(EditActivity edit) {
        File tmp = new File(FileUtil.mTempPath + "tmp.json");
        settle();
        tmp.delete();
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        for (int i = 0; i < 100 && !tmp.exists(); i++) sleep(50);
        if (!tmp.exists()) fail("the autosave wrote no " + tmp);
        return JacksonUtils.readValue(FileUtil.readFile(tmp.getPath()), Template.class);
    }

    /** The colour the LUT image (512x512, 8x8 tiles of 64x64) gives for a colour, as a lookup filter maps it. */
    static int lut(String asset, int color) {
        Bitmap lut = ImageUtil.getAssetsImage(asset);
        int r = Color.red(color) / 4, g = Color.green(color) / 4, b = Color.blue(color) / 4;
        return lut.getPixel(b % 8 * 64 + r, b / 8 * 64 + g) | 0xFF000000;
    }

    /** Each of red, green and blue within tolerance (JPEG and premultiplied alpha round a little). */
    static void assertColour(int expected, int actual, int tolerance) {
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(msg, Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
