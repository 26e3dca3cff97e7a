package com.talrivo.photocollage;

import android.content.Intent;

import com.talrivo.photocollage.activity.EditActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps for the editor tests of issue 10: open a bundled template as MainActivity does. */
final class EditorJobs {
    private EditorJobs() {
    }

    /** Opens the editor on bundled template0 (type 102, group TEMPLATE), as the template grid sends it. */
    static EditActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("type", 102);
        intent.putExtra("templateId", 0);
        intent.putExtra("templateGroup", "TEMPLATE");
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().visible().get();
        settle();
        return edit;
    }

    /** Idles the main looper while background work finishes (bounded). */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
