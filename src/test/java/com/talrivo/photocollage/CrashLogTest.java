/*
 * Tests for Debugger's crash log and debug menu. Before each test the JVM's default
 * uncaught-exception handler is saved. After each test debug is switched off and that handler is
 * restored, so a handler set while debug was on does not reach later tests. The first test causes
 * two identical crashes and a main-thread stall. It polls the record file for both entries, then
 * works through the settings screen, the debug menu and CrashBrowseActivity's tabs, and finally
 * checks that a resolved ANR is saved back to the file. The second test checks that the menu needs
 * both the switch and five taps with no pause over 500 ms between them.
 */
package com.talrivo.photocollage;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.crash.acitivity.CrashBrowseActivity;
import com.prilaren.crash.acitivity.CrashLogDialog;
import com.prilaren.debug.DebugMenuDialog;
import com.prilaren.debug.Debugger;
import com.talrivo.photocollage.activity.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.talrivo.photocollage.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The crash log and the debug menu, from where the code turns them on (Debugger.openDebug(true),
 * the switch MyApplication leaves off): crashes and ANRs go to files/debug_crash_record.json, five
 * quick taps on the settings title open the debug menu, and its crash log shows the records.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    /**
     * The test's application, passed to Debugger.openDebug on and off.
     */
    private Application app;
    /**
     * The JVM's default handler as it was before the test, restored afterwards.
     */
    private Thread.UncaughtExceptionHandler jvmHandler;

    @Before
    public void debugOn() {
        app = RuntimeEnvironment.getApplication();
        // Captured before any test turns debug on, so what is restored is the JVM's own handler.
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void debugOff() {
        // Turned off after every test, so the next one starts with the switch off as MyApplication
        // leaves it.
        Debugger.openDebug(false, app);
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    @Test
    public void crashesAndAnrsAreRecordedAndBrowsedFromTheDebugMenu() throws Exception {
        Debugger.openDebug(true, app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();

        // The same uncaught exception twice, then the main thread stalls (no looper turn) past 5 s.
        Runnable crash = () -> {
            throw new IllegalStateException("collage lost");
        };
        // Run twice with the same message so the record counts 2 crashes. join lets each crash
        // finish before the next one starts.
        for (int i = 0; i < 2; i++) {
            Thread t = new Thread(crash);
            t.start();
            t.join();
        }
        File record = new File(app.getFilesDir(), "debug_crash_record.json");
        JSONObject crashLog = null;
        JSONObject anrLog = null;
        // The polling loop itself is the stall. The test thread sleeps without turning the main
        // looper, so after 5 s an ANR is recorded with this test in its stack. Polling gives up
        // after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while ((crashLog == null || anrLog == null) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            // find returns null while the file is absent or lacks the record, so early polls
            // simply retry.
            crashLog = find(record, "exception", "message", "collage lost");
            anrLog = find(record, "anr", "activity", SettingsActivity.class.getCanonicalName());
        }
        assertEquals(2, crashLog.getInt("crashCount"));
        assertEquals("java.lang.IllegalStateException", crashLog.getJSONObject("exception").getString("exceptionClass"));
        assertEquals(1, anrLog.getInt("type"));
        // The stalled thread was in this class's polling loop, so its name appears in the recorded
        // stack.
        assertTrue(anrLog.getJSONObject("anr").getJSONArray("stackTracks").toString().contains("CrashLogTest"));

        // Five quick taps on the title open the debug menu; its crash log opens the browser.
        for (int i = 0; i < 5; i++) {
            // Five taps in a row with no pause, well under the 500 ms gap that would reset the
            // count.
            settings.findViewById(R.id.tv_setting).performClick();
        }
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof DebugMenuDialog && menu.isShowing());
        menu.findViewById(R.id.tv_debug_crash_log).performClick();
        // Choosing the crash log closes the menu before the browser starts.
        assertFalse(menu.isShowing());
        Intent browse = shadowOf(settings).getNextStartedActivity();
        assertEquals(CrashBrowseActivity.class.getName(), browse.getComponent().getClassName());
        CrashBrowseActivity browser = Robolectric.buildActivity(CrashBrowseActivity.class, browse).setup().visible().get();
        RecyclerView list = browser.findViewById(R.id.rv_list);

        // rowWith idles the looper and lays out the list on every poll, so rows appear once the
        // adapter has loaded.
        waitFor("the unresolved crashes", () -> rowWith(list, "java.lang.IllegalStateException") != null);
        // The row's count shows both identical crashes folded into one entry.
        assertEquals("2", ((TextView) rowWith(list, "java.lang.IllegalStateException").findViewById(R.id.tv_count)).getText().toString());

        // Switches the same list to unresolved ANRs.
        browser.findViewById(R.id.tv_anr_unresolved).performClick();
        waitFor("the unresolved ANRs", () -> rowWith(list, SettingsActivity.class.getCanonicalName()) != null);
        View anrRow = rowWith(list, SettingsActivity.class.getCanonicalName());
        // Tapping a row's name opens its details in a CrashLogDialog.
        anrRow.findViewById(R.id.tv_exception_name).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof CrashLogDialog && shown.isShowing());
        assertEquals("ANR: " + SettingsActivity.class.getCanonicalName(),
                ((TextView) shown.findViewById(R.id.tv_crash_title)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.tv_crash_trace)).getText().toString().contains("CrashLogTest"));
        shown.findViewById(R.id.tv_crash_close).performClick();

        // Marked resolved: it leaves this tab, moves to the resolved one, and the file keeps it.
        anrRow.findViewById(R.id.cb_resolve).performClick();
        // Checking resolve removes the row from the unresolved tab.
        waitFor("the ANR leaving the tab", () -> rowWith(list, SettingsActivity.class.getCanonicalName()) == null);
        browser.findViewById(R.id.tv_anr_resolved).performClick();
        waitFor("the resolved ANRs", () -> rowWith(list, SettingsActivity.class.getCanonicalName()) != null);
        // The resolved flag must also be written to debug_crash_record.json, not only shown in the
        // list.
        waitFor("the record file", () -> find(record, "anr", "activity", SettingsActivity.class.getCanonicalName())
                .getBoolean("resolved"));
    }

    @Test
    public void theMenuWantsTheSwitchAndFiveQuickTaps() throws Exception {
        // Debug is off here, either as set at start-up or as the other test's cleanup left it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        View title = settings.findViewById(R.id.tv_setting);
        for (int i = 0; i < 5; i++) title.performClick();
        assertNull("debug is off as MyApplication leaves it", ShadowDialog.getLatestDialog());

        Debugger.openDebug(true, app);
        // A fresh activity is built after the switch is turned on.
        settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        title = settings.findViewById(R.id.tv_setting);
        for (int i = 0; i < 4; i++) title.performClick();
        // A 600 ms pause is over 500 ms, so the fifth tap counts as the first again. Four more
        // taps then reach five, and the menu opens.
        Thread.sleep(600);
        title.performClick();
        assertNull("a pause over 500 ms starts the count again", ShadowDialog.getLatestDialog());
        for (int i = 0; i < 4; i++) title.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DebugMenuDialog);
    }

    /** The record in the file whose exception or anr has the given value, or null. */
    private static JSONObject find(File record, String kind, String field, String value) throws Exception {
        // No file yet: nothing is recorded, and null lets the caller keep polling.
        if (!record.isFile()) return null;
        JSONArray logs = new JSONArray(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i).optJSONObject(kind);
            // optString gives "" for a missing field, so a record without that field never matches
            // a non-empty value.
            if (log != null && value.equals(log.optString(field))) return logs.getJSONObject(i);
        }
        return null;
    }

    /** The list row whose name shows the given text, or null. */
    private static View rowWith(RecyclerView list, String name) {
        // Posted adapter updates run first. The list is then measured and laid out at 480x800 so
        // it has child views, and only rows within that height are searched.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.tv_exception_name);
            if (nameView.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }
}
