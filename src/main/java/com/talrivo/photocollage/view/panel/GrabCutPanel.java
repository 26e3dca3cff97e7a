/*
 * Shows a 210dp bottom panel that lists saved cutout images from the sticker folder of the
 * resource directory in a five-column grid, led by an "add" tile, and lets the user pick one,
 * start a new cutout or delete several. The constructor builds the view, fills the grabs list from
 * disk and hands that same list to the adapter, so each later change to grabs is followed by
 * notifyDataSetChanged. Button and grid taps become GrabCutPanelCallback calls, and a
 * GrabCutUpdateEvent from the EventBus inserts a new cutout. The host must call unRegister to undo
 * the EventBus registration made in the constructor.
 */
package com.talrivo.photocollage.view.panel;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.adapter.GrabCutAdapter;
import com.talrivo.photocollage.bean.event.GrabCutUpdateEvent;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GrabCutPanel implements View.OnClickListener, GrabCutAdapter.GrabItemClickListener {

    public FrameLayout panelView;
    private ImageView btDone, btCancel, btDelete, btSettings, btBack;
    private RecyclerView grabList;
    private GrabCutAdapter adapter;
    /**
     * Shared by reference with the adapter: index 0 holds the "add" placeholder and the entries
     * after it are sticker names, newest first.
     */
    private List<String> grabs = new ArrayList<>();
    private Activity activity;
    /**
     * Set true by showGrabCutPanel and false by both hide methods when the animation starts, not
     * when it ends.
     */
    public boolean isShow = false;
    private GrabCutPanelCallback callback;

    public GrabCutPanel(RelativeLayout parentView, Activity activity, GrabCutPanelCallback callback) {
        // Registers for GrabCutUpdateEvent; until unRegister is called the default bus keeps a
        // reference to this panel.
        EventBus.getDefault().register(this);
        this.activity = activity;
        this.callback = callback;
        // Inflated with a null root, so addView below supplies default
        // RelativeLayout.LayoutParams, which the cast that follows relies on.
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.panel_grab_cut, null, false);

        parentView.addView(panelView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // This height equals the 210dp distance used by the show and hide animations, so a hidden
        // panel sits fully below its parent's bottom edge.
        layoutParams.height = (int) DensityUtil.dp2px(210f);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
        panelView.setOnClickListener(this);

        btDone = (ImageView) panelView.findViewById(R.id.bt_done);
        btCancel = (ImageView) panelView.findViewById(R.id.bt_cancel);
        btDelete = (ImageView) panelView.findViewById(R.id.bt_delete);
        btSettings = (ImageView) panelView.findViewById(R.id.bt_settings);
        btBack = (ImageView) panelView.findViewById(R.id.bt_back);
        grabList = (RecyclerView) panelView.findViewById(R.id.grab_list);

        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btDelete.setOnClickListener(this);
        btSettings.setOnClickListener(this);
        btBack.setOnClickListener(this);

        // initData fills grabs before initList hands the list to the adapter, so the first layout
        // already shows the files.
        initData();
        initList();

    }

    private void initList() {
        adapter = new GrabCutAdapter(grabs);
        adapter.setClickListener(this);

        grabList.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(activity, 5);
        grabList.setLayoutManager(manager);
        grabList.setAdapter(adapter);
    }

    private void initData() {
        grabs.clear();
        File file = new File(ResManager.getInstance().resourceDir + "/sticker");
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                // Names shorter than 10 characters are skipped, which keeps the 7-character prefix
                // substring below in range.
                if (files[i].getName().length() >= 10) {
                    String prefix = files[i].getName().substring(0, "cutout_".length());
                    if (!"cutout_".equals(prefix)) {
                        continue;
                    } else {
                        String name = files[i].getName().replace("cutout_", "");
                        // Strips ".png", or a bare "png" when there is no dot, leaving the number
                        // used for ordering: cutout_200.png gives 200.
                        name = name.contains(".png") ? name.replace(".png", "") : name.replace("png", "");

                        // keep the list sorted by the timestamp in the file name, newest first
                        int index = 0;
                        // index ends as the count of entries already in grabs whose number is
                        // larger, so inserting there keeps descending order: with [cutout_300.png,
                        // cutout_100.png] and name 200 only 300 is larger, index is 1, and the
                        // result is 300, 200, 100. If either number fails to parse, the exception
                        // is caught and that entry is not counted.
                        for (String key : grabs) {
                            key = key.replace("cutout_", "");
                            key = key.contains(".png") ? key.replace(".png", "") : key.replace("png", "");
                            try {
                                long datekey = Long.valueOf(key);
                                if (datekey > Long.valueOf(name)) {
                                    index++;
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                        grabs.add(index, files[i].getName());

                    }
                }
            }
        }
        // The "add" tile is inserted after sorting, so it takes no part in the number comparison,
        // and onItemClick treats position 0 as this tile.
        grabs.add(0, "add");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back leaves delete mode in the adapter and restores the normal buttons.
            case R.id.bt_back:
                if (adapter != null) {
                    adapter.setDelete(false);
                    adapter.notifyDataSetChanged();
                }
                hideSettings();
                break;
            case R.id.bt_cancel:
                onCancel();
                break;
            case R.id.bt_delete:
                deleteGrab();
                break;
            case R.id.bt_done:
                hideGrabCutPanel();
                break;
            // Settings puts the adapter in delete mode and swaps the toolbar to Back and Delete.
            case R.id.bt_settings:
                if (adapter != null) {
                    adapter.setDelete(true);
                    adapter.notifyDataSetChanged();
                }
                showSettings();
                break;
        }
    }

    /**
     * The host gets onCancelGrab first, then onHidePanel from hideGrabCutPanel.
     */
    public void onCancel() {
        if (callback != null) {
            callback.onCancelGrab();
        }
        hideGrabCutPanel();
    }

    /**
     * When the adapter's delete list is null or empty nothing happens and delete mode stays on;
     * otherwise each selected file is removed from disk and from grabs, and the normal toolbar
     * returns.
     */
    private void deleteGrab() {
        List<String> deleteS = adapter.getDeleteList();
        if (deleteS != null && deleteS.size() > 0) {
            for (String path : deleteS) {
                FileUtil.deleteFile(ResManager.getInstance().resourceDir + "/sticker/" + path);
            }
            // Removal goes through the iterator because removing from grabs inside a for-each loop
            // would throw ConcurrentModificationException.
            Iterator<String> itr = grabs.iterator();
            while (itr.hasNext()) {
                String path = itr.next();
                if (deleteS.contains(path)) {
                    itr.remove();
                }
            }
            adapter.notifyDataSetChanged();
            adapter.setDelete(false);
            grabList.scrollToPosition(0);
            hideSettings();
        }
    }

    private void showSettings() {
        btBack.setVisibility(View.VISIBLE);
        btDelete.setVisibility(View.VISIBLE);
        btCancel.setVisibility(View.GONE);
        btDone.setVisibility(View.GONE);
        btSettings.setVisibility(View.GONE);
    }

    private void hideSettings() {
        btBack.setVisibility(View.GONE);
        btDelete.setVisibility(View.GONE);
        btCancel.setVisibility(View.VISIBLE);
        btDone.setVisibility(View.VISIBLE);
        btSettings.setVisibility(View.VISIBLE);
    }

    public void showGrabCutPanel() {
        // Slides up from 210dp below its laid-out place to that place over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DensityUtil.dp2px(210f),
                DensityUtil.dp2px(0f));
        animator.setDuration(300);
        animator.start();
        isShow = true;
    }

    public void hideGrabCutPanel() {
        isShow = false;
        // Reverse slide of showGrabCutPanel, followed by onHidePanel; hideGrabCutPanel1 does the
        // same without the callback.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DensityUtil.dp2px(0f),
                DensityUtil.dp2px(210f));
        animator.setDuration(300);
        animator.start();
        if (callback != null) {
            callback.onHidePanel();
        }
    }

    public void hideGrabCutPanel1() {
        isShow = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DensityUtil.dp2px(0f),
                DensityUtil.dp2px(210f));
        animator.setDuration(300);
        animator.start();
    }

    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(int position) {
        if (position == 0) {
            if (callback != null) {
                callback.onToGrabActivity();
            }
        } else {
            if (callback != null) {
                callback.onGrabSelect(grabs.get(position));
            }
        }
    }

    /**
     * Runs on the main thread, and inserts at index 1, right after the add tile, matching
     * newest-first order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGrabCutUpdate(GrabCutUpdateEvent event) {
        grabs.add(1, event.path);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public interface GrabCutPanelCallback {
        void onCancelGrab();

        void onToGrabActivity();

        void onGrabSelect(String path);

        void onHidePanel();
    }
}
