package com.talrivo.photocollage;

import android.content.Intent;
import com.talrivo.photocollage.activity.MainActivity;
import com.talrivo.photocollage.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H7ScratchTest {
    @Test
    public void coldPush() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("op", "2").putExtra("params", "FEED-x-Fresh-2");
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        Intent next = shadowOf(s).getNextStartedActivity();
        try {
            Robolectric.buildActivity(MainActivity.class, next).setup();
            System.out.println("H7 COLD OK");
        } catch (Throwable t) {
            System.out.println("H7 COLD FAIL " + t);
            t.printStackTrace(System.out);
        }
    }
}
