package com.talrivo.photocollage.util;

import com.talrivo.photocollage.bean.LocalizedCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** AppUtil on a device set to Indonesian: AppUtil decides the language once, when it first loads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "in-rID")
public class AppUtilTest {

    @Test
    public void indonesianGetsTheIndonesianCategoryName() {
        LocalizedCategory fresh = new LocalizedCategory();
        fresh.in = "Segar";
        fresh.pt = "Fresco";
        assertEquals("Segar", AppUtil.getLocalizedName(fresh, "Fresh"));
    }

    /** More output than a pipe holds, while stderr stays open until the command ends. */
    @Test
    public void execCmdReadsALongOutputToItsLastLine() throws Exception {
        FutureTask<String> run = new FutureTask<>(() -> AppUtil.execCmd("seq 1 100000"));
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
        assertEquals("100000", run.get(30, TimeUnit.SECONDS));
    }
}
