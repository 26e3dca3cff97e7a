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
    public void editorSticker() {
        MainActivity main = AppStart.launch();
        main.onWindowFocusChanged(true);
        AppStart.settle();
        androidx.fragment.app.Fragment tf = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof com.talrivo.photocollage.fragment.TemplatesFragment) tf = f;
        RecyclerView rv = tf.getView().findViewById(R.id.swipe_target);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppStart.settle();
        Intent i = shadowOf(main).getNextStartedActivity();
        System.out.println("tap template -> " + i + " " + i.getExtras());
        ActivityController<EditActivity> c = Robolectric.buildActivity(EditActivity.class, i).setup().visible();
        AppStart.settle();
        EditActivity e = c.get();
        e.findViewById(R.id.bt_sticker).performClick();
        AppStart.settle();
        RecyclerView groups = e.findViewById(R.id.sticker_group_list);
        System.out.println("groups " + groups.getAdapter().getItemCount() + " " + com.talrivo.photocollage.manager.ConfigManager.getInstance().getStickerGroup().size());
        int premium = -1;
        java.util.List<com.talrivo.photocollage.bean.StickerGroup> gl = com.talrivo.photocollage.manager.ConfigManager.getInstance().getStickerGroup();
        for (int k = 0; k < gl.size(); k++) { System.out.println(" g " + k + " " + gl.get(k).category); if ("Premium".equals(gl.get(k).category)) premium = k; }
        groups.findViewHolderForAdapterPosition(premium).itemView.performClick();
        AppStart.settle();
        RecyclerView stickers = e.findViewById(R.id.sticker_list);
        System.out.println("stickers " + stickers.getAdapter().getItemCount());
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppStart.settle();
        System.out.println("template stickers " + e.template.stickerElements.size());
        for (com.talrivo.photocollage.bean.template.entity.StickerElement se : e.template.stickerElements) System.out.println("se group=" + se.stickerGroup + " type=" + se.type);
        System.out.println("vipGroup " + com.talrivo.photocollage.manager.ConfigManager.getInstance().vipGroup + " checkVip=" + com.talrivo.photocollage.manager.VipManager.getInstance().checkVip(e.template, new java.util.ArrayList<String>()));
        View done = e.findViewById(R.id.bt_done);
        System.out.println("done parent " + done.getParent());
        done.performClick();
        AppStart.settle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d);
        if (d != null) { d.findViewById(R.id.save_btn).performClick(); AppStart.settle(); }
        Intent n = shadowOf(e).getNextStartedActivity();
        System.out.println("next " + n + " " + (n == null ? null : n.getExtras()));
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
