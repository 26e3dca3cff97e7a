package com.talrivo.photocollage;

import com.talrivo.photocollage.activity.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTextTest {
    @Test
    public void opens() {
        try {
            Object o = new com.google.gson.Gson().fromJson("[{\"backgrounds\":[{\"fileName\":\"a\"}]}]", new com.google.gson.reflect.TypeToken<java.util.List<com.talrivo.photocollage.bean.BackgroundGroup>>(){}.getType());
            System.out.println("PARSED " + o);
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}
