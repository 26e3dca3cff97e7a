package com.talrivo.photocollage;

import android.content.Intent;
import com.talrivo.photocollage.activity.EditActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchEditTest {
    @Test
    public void open() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        i.putExtra("templateId", 0);
        i.putExtra("templateGroup", "TEMPLATE");
        i.putExtra("selectGroup", "All");
        EditActivity a = Robolectric.buildActivity(EditActivity.class, i).setup().visible().get();
        AppStart.settle();
        System.out.println("dyn=" + a.dynamicViews.size() + " img=" + a.imageEditViews.size() + " text=" + a.okStickerViews.size() + " st=" + a.stickerEditViews.size() + " finishing=" + a.isFinishing());
        AppStart.picture(a, new java.io.File("/tmp/ed/open.png"));
    }
}
