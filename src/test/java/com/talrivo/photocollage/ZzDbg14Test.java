package com.talrivo.photocollage;

import android.content.Intent;
import android.os.SystemClock;
import androidx.viewpager.widget.ViewPager;
import com.talrivo.photocollage.activity.TemplatePreviewActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZzDbg14Test {
    @Test
    public void t() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplatePreviewActivity.class)
                .putExtra("previewNum", 0).putExtra("resourceNum", 1);
        long t0 = SystemClock.uptimeMillis();
        ActivityController<TemplatePreviewActivity> c = Robolectric.buildActivity(TemplatePreviewActivity.class, intent);
        c.create();
        ViewPager p = c.get().findViewById(R.id.viewPager);
        System.out.println("DBG create " + (SystemClock.uptimeMillis() - t0) + " " + p.getCurrentItem());
        c.start();
        System.out.println("DBG start " + (SystemClock.uptimeMillis() - t0) + " " + p.getCurrentItem());
        c.postCreate(null);
        c.resume();
        System.out.println("DBG resume " + (SystemClock.uptimeMillis() - t0) + " " + p.getCurrentItem());
        ShadowLooper.idleMainLooper();
        System.out.println("DBG idle " + (SystemClock.uptimeMillis() - t0) + " " + p.getCurrentItem());
        new Throwable().printStackTrace();
    }
}
