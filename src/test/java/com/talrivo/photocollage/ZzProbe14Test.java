package com.talrivo.photocollage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZzProbe14Test {
    @Test
    public void feed() {
        MainActivity main = AppStart.launch();
        main.onWindowFocusChanged(true);
        AppStart.settle();
        System.out.println("TEXTS " + AppStart.texts(main.getWindow().getDecorView()));
        main.findViewById(R.id.bt_template_feed).performClick();
        AppStart.settle();
        System.out.println("TEXTS " + AppStart.texts(main.getWindow().getDecorView()));
        // find recycler views
        dump(main.getWindow().getDecorView(), "");
    }

    static void dump(View v, String ind) {
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            System.out.println(ind + "RV id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " shown=" + v.isShown() + " children=" + rv.getChildCount() + " adapterCount=" + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()));
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + " ");
        }
    }

    @Test
    public void editorReward() {
        AppStart.launch();
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EditActivity.class);
        i.putExtra("templateId", 1);
        i.putExtra("templateGroup", "FEED");
        i.putExtra("isReward", true);
        ActivityController<EditActivity> c = Robolectric.buildActivity(EditActivity.class, i).setup().visible();
        AppStart.settle();
        EditActivity e = c.get();
        System.out.println("EDIT finishing=" + e.isFinishing() + " texts " + AppStart.texts(e.getWindow().getDecorView()));
        e.findViewById(R.id.bt_done).performClick();
        AppStart.settle();
        System.out.println("next " + shadowOf(e).getNextStartedActivity());
    }
}
