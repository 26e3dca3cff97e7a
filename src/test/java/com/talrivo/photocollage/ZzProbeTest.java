package com.talrivo.photocollage;

import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ZzProbeTest {
    void p() throws Exception {
        Field f = ConfigManager.class.getDeclaredField("LocalConfigDir"); f.setAccessible(true);
        File d = (File) f.get(null);
        System.out.println("PROBE files=" + RuntimeEnvironment.getApplication().getFilesDir() + " cfg=" + d + " exists=" + (d != null && d.exists())
          + " res=" + ResManager.getInstance().resourceDir + " " + ResManager.getInstance().resourceDir.exists() + " cdn=" + com.prilaren.cdn.CdnUrl.AWS.dispatchUrl);
    }
    @Test public void a() throws Exception { p(); }
    @Test public void b() throws Exception { p(); }
}
