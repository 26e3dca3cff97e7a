/*
 * Drives the settings screen under Robolectric: the home screen's settings button gives the intent
 * that builds a SettingsActivity, then each row is tapped in turn and the intent, dialog or flag
 * it produces is checked. Started activities are read from the shadow's queue of started intents,
 * so each tap's intent must be taken with next() before the next tap, or a later check would read
 * an earlier intent.
 */
package com.talrivo.photocollage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.prilaren.feedback.FeedbackActivity;
import com.talrivo.photocollage.activity.MainActivity;
import com.talrivo.photocollage.activity.SettingsActivity;
import com.talrivo.photocollage.activity.StoreActivity;
import com.talrivo.photocollage.dialog.RateDialog;
import com.talrivo.photocollage.dialog.RateSuccessDialog;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page, opened from the home screen's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void everyRowOfTheSettingsPageDoesItsJob() {
        MainActivity main = AppStart.launch();
        main.findViewById(R.id.bt_settings).performClick();
        // The settings screen is built from the very intent the button started, so any extras the
        // button put in reach it as on a device.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();

        assertEquals(FileUtil.mImgDirPath, ((TextView) settings.findViewById(R.id.tv_save_route)).getText().toString());
        // Without this check, the row above would also pass with an empty path shown for an empty
        // folder path.
        assertTrue(FileUtil.mImgDirPath.length() > 0);
        assertEquals("Upgrade to VIP", ((TextView) settings.findViewById(R.id.vip)).getText().toString());

        click(settings, R.id.ll_feedback);
        assertEquals(FeedbackActivity.class.getName(), next(settings).getComponent().getClassName());
        // isShown is false if the view or any ancestor is not visible, so the tips dot must be
        // hidden once feedback is opened.
        assertFalse(settings.findViewById(R.id.tips_point).isShown());

        // Instagram is not installed: its web page opens.
        click(settings, R.id.ll_instagram);
        assertEquals("https://www.instagram.com/sample.profile/", next(settings).getData().toString());

        click(settings, R.id.ll_share);
        // Share goes through a chooser: the started intent carries the real ACTION_SEND intent in
        // EXTRA_INTENT, and its text must end with the store link built from the package name.
        Intent send = next(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + settings.getPackageName()));

        // Rate us: five stars open the store page and thank the user.
        click(settings, R.id.ll_rateus);
        // getLatestDialog is the dialog most recently shown in the app, here the one the rate row
        // just opened.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        rate.findViewById(R.id.star_5).performClick();
        rate.findViewById(R.id.bt_rate).performClick();
        // Idling runs the work the rate button posted, so the dismissal, the store launch and the
        // success dialog exist before they are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(rate.isShowing());
        assertEquals("market://details?id=" + settings.getPackageName(), next(settings).getData().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateSuccessDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The rated flag is kept through SharePreferenceUtil, so it outlives this screen.
        assertTrue(SharePreferenceUtil.isRated(settings));

        // The unpaid user's long press on the VIP label goes to the store.
        assertTrue(settings.findViewById(R.id.vip).performLongClick());
        Intent store = next(settings);
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // The vipGroup extra tells the store which screen sent the user, here "Settings".
        assertEquals("Settings", store.getStringExtra("vipGroup"));

        click(settings, R.id.iv_back);
        assertTrue(settings.isFinishing());
    }

    /**
     * Clicks, then drains the main looper so that whatever the click posted has run before the
     * caller checks.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Pops the oldest started intent not yet taken; it returns null when none is left, and the
     * callers' getComponent or getData would then throw.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
