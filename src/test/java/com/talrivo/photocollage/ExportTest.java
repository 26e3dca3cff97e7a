package com.talrivo.photocollage;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.talrivo.photocollage.activity.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    static EditActivity openTemplate(boolean isReward) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("type", 102);
        intent.putExtra("templateId", 0);
        intent.putExtra("templateGroup", "TEMPLATE");
        if (isReward) intent.putExtra("isReward", true);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().visible().get();
        AppStart.settle();
        return edit;
    }

    @Test
    public void saveAsImage() throws Exception {
        EditActivity edit = openTemplate(false);
        edit.findViewById(R.id.bt_done).performClick();
        ShadowLooper.idleMainLooper();
        Dialog tip = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + tip);
        tip.findViewById(R.id.save_btn).performClick();
        AppStart.settle();
        System.out.println("img dir " + com.talrivo.photocollage.util.FileUtil.mImgDirPath);
        File[] files = new File(com.talrivo.photocollage.util.FileUtil.mImgDirPath).listFiles();
        System.out.println(java.util.Arrays.toString(files));
    }
}
