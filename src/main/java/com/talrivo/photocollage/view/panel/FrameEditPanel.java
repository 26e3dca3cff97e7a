/*
 * Shows a horizontal strip of frame groups above a four-column frame grid in a bottom panel and
 * reports frame choices to a FrameCallback. Group position 0 means "no frame"; any other group
 * position loads that group's frames from ConfigManager into the frames list that FrameAdapter
 * displays. A grid tap, the adapter's onFrame callback, or a finished download of the clicked
 * frame each copy the frame into curFrame, highlight its group, flag a change when its name
 * differs from originalFrame's and call onSelectFrame. showFrameEditPanel records originalFrame
 * and resets the change flag. Done refuses locked frames, Cancel hands originalFrame back, and
 * EventBus events refresh the grid until unRegisiterEventBus is called.
 */
package com.talrivo.photocollage.view.panel;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.adapter.CenterLayoutManager;
import com.talrivo.photocollage.adapter.FrameAdapter;
import com.talrivo.photocollage.adapter.GroupAdapter;
import com.talrivo.photocollage.bean.CutPieceConfig;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
import com.talrivo.photocollage.bean.event.CutPieceDownloadEvent;
import com.talrivo.photocollage.bean.event.StickerUpdateEvent;
import com.talrivo.photocollage.bean.event.ThumbnailDownloadEvent;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.listener.SingleClick;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FrameEditPanel extends BasePanel implements ItemClickListener, View.OnClickListener {

    private RecyclerView frameList;
    private RecyclerView frameGroupList;
    private ImageView btDone;
    private ImageView btCancel;

    private FrameAdapter adapter;
    public GroupAdapter groupAdapter;
    /**
     * The same list instance backs FrameAdapter, so it is changed in place with clear and addAll
     * followed by a notify rather than being replaced.
     */
    private List<CutPieceElements> frames = new ArrayList<>();

    /**
     * Null when "none" is chosen or when the panel opened with no frame, and hideFrameEditPanel
     * checks it for locks.
     */
    public CutPieceElements curFrame;   // 当前的frame
    /**
     * Reset to false only in showFrameEditPanel and never cleared by a later pick; for example,
     * going from original "a" to "b" and back to "a" leaves it true.
     */
    public boolean isChangeFrame = false;   // 是否改变了frame
    public CutPieceElements originalFrame = null;  // 原始的frame
    private String clickName;
    private Activity activity;
    private CenterLayoutManager centerLayoutManager;
    /**
     * Every use is guarded by a null check, so the panel also works without a callback.
     */
    public FrameCallback callback;

    public FrameEditPanel(Activity context, RelativeLayout layout, FrameCallback callback) {
        EventBus.getDefault().register(this);
        this.callback = callback;
        activity = context;
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.panel_frame_edit_view, null, false);
        layout.addView(panelView);
        initPanel();

        panelView.setOnClickListener(this);
        btDone = panelView.findViewById(R.id.bt_done);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        frameList = panelView.findViewById(R.id.frame_list);
        frameGroupList = panelView.findViewById(R.id.frame_group_list);
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);

        initFrame();
    }

    OnScrollListener listener;

    public interface OnScrollListener {
        void onScroll(float offset);
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void initPanel() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = (int) DensityUtil.dp2px(255);
        panelView.setLayoutParams(params);
        panelView.setY(0);
    }

    @Override
    public void hideTextEditPanel() {
        // Slides the panel down by its current height over 500 ms and restores the 255 dp height,
        // without any lock check.
        isShow = false;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(0), panelView.getHeight());
        objectAnimator.setDuration(500);
        objectAnimator.start();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = (int) DensityUtil.dp2px(255);
        panelView.setLayoutParams(params);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_done:
                // The callback fires only when the lock check passes; a changed frame calls
                // onFrameHide, otherwise showEditTop.
                if (hideFrameEditPanel(false)) {
                    if (callback != null) {
                        if (isChangeFrame) {
                            callback.onFrameHide();
                        } else {
                            callback.showEditTop();
                        }
                    }
                }
                break;
            case R.id.bt_cancel:
                onCancel();
                break;
        }
    }

    private void initFrame() {
        groupAdapter = new GroupAdapter(4);
        groupAdapter.setItemClickListener(this);
        frameGroupList.setHasFixedSize(true);
        // Orientation 0 is RecyclerView.HORIZONTAL, not reversed.
        centerLayoutManager = new CenterLayoutManager(MyApplication.appContext, 0, false);
        frameGroupList.setLayoutManager(centerLayoutManager);
        frameGroupList.setAdapter(groupAdapter);
        // Group 1 is preloaded only when the config has at least two groups and that group's list
        // is non-null; otherwise the grid starts empty.
        if (ConfigManager.getInstance().getFrameGroup() != null
                && ConfigManager.getInstance().getFrameGroup().size() > 1
                && ConfigManager.getInstance().getFrameGroup().get(1).frames != null) {
            frames.addAll(ConfigManager.getInstance().getFrameGroup().get(1).frames);
        }
        adapter = new FrameAdapter(frames);
        adapter.setSelectFrameListener(new FrameAdapter.SelectFrameListener() {

            @Override
            public void onFrame(CutPieceElements cutPieceElements) {
                // Null selections are ignored, and non-null ones follow the same steps as a FRAME
                // tap in itemClick.
                if (cutPieceElements != null) {
                    curFrame = cutPieceElements.copy();
                    if (originalFrame == null || originalFrame.frameName == null || !curFrame.frameName.equals(originalFrame.frameName)) {
                        isChangeFrame = true;
                    }
                    if (groupAdapter != null) {
                        groupAdapter.setSelectGroup(curFrame.frameGroup);
                    }
                    if (callback != null) {
                        callback.onSelectFrame(curFrame);
                    }
                }
            }

            @Override
            public void onClick(String name) {
            }
        });
        frameList.setHasFixedSize(true);
        frameList.setLayoutManager(new GridLayoutManager(MyApplication.appContext, 4));
        frameList.setAdapter(adapter);
    }

    public void onCancel() {
        // The callback gets originalFrame before hiding, and isCancel true skips the lock check so
        // cancel always closes the panel.
        if (callback != null) {
            callback.onCancelFrame(originalFrame);
        }
        hideFrameEditPanel(true);
    }

    @Override
    public void itemClick(int pos, ItemType type) {
        switch (type) {
            case FRAME:
                // pos indexes the frames of the currently loaded group, not a global list.
                curFrame = frames.get(pos).copy();
                if (originalFrame == null || originalFrame.frameName == null || !curFrame.frameName.equals(originalFrame.frameName)) {
                    isChangeFrame = true;
                }
                if (groupAdapter != null) {
                    groupAdapter.setSelectGroup(curFrame.frameGroup);
                }
                if (callback != null) {
                    callback.onSelectFrame(curFrame);
                }
                break;
            case FRAME_GROUP:
                // Scrolls the tapped group toward the centre of the strip whichever group it is.
                centerLayoutManager.smoothScrollToPosition(frameGroupList, new RecyclerView.State(), pos);

                // Position 0 clears the selection; it counts as a change only when the original
                // had a name other than "none". The grid highlight is cleared only when a callback
                // is set, and the early return keeps the previous group's frames on screen.
                if (pos == 0) {
                    curFrame = null;
                    if (originalFrame != null && originalFrame.frameName != null && !"none".equals(originalFrame.frameName)) {
                        isChangeFrame = true;
                    }
                    if (callback != null) {
                        if (adapter != null) {
                            adapter.setSelectName(null);
                        }
                        callback.onNoneFrameClick();
                    }
                    return;
                }

                frames.clear();
                // Adapter positions above 0 are used directly as indexes into ConfigManager's
                // group list.
                frames.addAll(ConfigManager.getInstance().getFrameGroup().get(pos).frames);
                adapter.notifyDataSetChanged();
                frameList.scrollToPosition(0);
                break;
        }
    }


    public void showFrameEditPanel(CutPieceElements originalFrame) {
        // Slides the panel up from 255 dp to 0 over 500 ms, and curFrame starts as the same object
        // as originalFrame rather than a copy.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(255), DensityUtil.dp2px(0));
        objectAnimator.setDuration(500);
        objectAnimator.start();
        isShow = true;
        isChangeFrame = false;
        this.originalFrame = originalFrame;
        curFrame = originalFrame;
        if (originalFrame != null) {
            // 传入原始的group展示原始的frame
            if (groupAdapter != null) {
                int selectGroup = groupAdapter.setSelectGroup(originalFrame.frameGroup);
                // Group 0 has no frames to list, so an original whose group resolves to 0 loads
                // group 1 instead; because selectGroup is then at least 1, itemClick loads that
                // group's frames rather than taking the "none" branch.
                if (selectGroup == 0) {
                    selectGroup = 1;
                }
                itemClick(selectGroup, ItemType.FRAME_GROUP);
                adapter.notifyDataSetChanged();
                final int finalSelectGroup = selectGroup;
                // The scroll is posted so it runs after the strip has laid out with the new
                // selection.
                frameGroupList.post(new Runnable() {
                    @Override
                    public void run() {
                        centerLayoutManager.smoothScrollToPosition(frameGroupList, new RecyclerView.State(), finalSelectGroup);
                    }
                });
            }
            if (adapter != null) {
                adapter.setSelectName(originalFrame.frameName);
            }
        }
    }


    /**
     * Returns false and keeps the panel open when not cancelling, curFrame is VIP, or
     * Instagram-only without the "hasFollow" preference, and the frame unlock key is not held;
     * otherwise it hides the panel and returns true.
     */
    public boolean hideFrameEditPanel(boolean isCancel) {
        if (!isCancel
                && curFrame != null && (curFrame.isVip
                || (curFrame.isInstagram && !SharePreferenceUtil.read("hasFollow")))
                && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allframes")) {
            Toast.makeText(MyApplication.appContext, "Upgrade Vip to use this item!", Toast.LENGTH_SHORT).show();
            if (((EditActivity) activity).type != 103) {
            }
            return false;
        }
        hideTextEditPanel();
        return true;
    }


    /**
     * The constructor registers this panel, so it stays subscribed until this is called.
     */
    public void unRegisiterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFrame(VipStateChangeEvent event) {
        if ("com.talrivo.photocollage.allframes".equals(event.name)
                || "com.talrivo.photocollage.vipforever".equals(event.name) && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSticker(StickerUpdateEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(CutPieceDownloadEvent event) {
        CutPieceConfig target = (CutPieceConfig) event.target;
        if (adapter != null) {
            if (target.downloadState == DownloadState.SUCCESS) {
                if (target.downloaded) return;
                target.downloaded = true;
                if (target.owner.frameName.equals(adapter.getClickName())) {
                    curFrame = target.owner.copy();
                    adapter.setSelectName(target.owner.frameName);
                    if (groupAdapter != null) {
                        groupAdapter.setSelectGroup(curFrame.frameGroup);
                    }
                    if (originalFrame == null || originalFrame.frameName == null || !curFrame.frameName.equals(originalFrame.frameName)) {
                        isChangeFrame = true;
                    }
                    if (callback != null) {
                        callback.onSelectFrame(curFrame);
                    }
                }
            } else if (target.downloadState == DownloadState.FAIL) {
                ToastUtil.showMessageShort("Network Error");
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        // Events that arrive after the activity is destroyed are dropped, and only the single
        // matching cell is redrawn instead of the whole grid.
        if (activity.isDestroyed()) return;
        ThumbnailDownloadConfig config = (ThumbnailDownloadConfig) event.target;
        if (config.type == 6) {
            if (config != null && adapter != null && config.filename != null) {
                int frameIndex = getFrameIndex(config.filename);
                if (frameIndex >= 0) {
                    adapter.notifyItemChanged(frameIndex);
                }
            }
        }
    }

    /**
     * Searches only the currently loaded group, so thumbnails for frames in other groups return -1
     * and are not redrawn; a null name also returns -1.
     */
    private int getFrameIndex(String name) {
        if (name == null) return -1;
        for (CutPieceElements cutPieceElement : frames) {
            if (name.equals(cutPieceElement.frameName)) {
                return frames.indexOf(cutPieceElement);
            }
        }
        return -1;
    }


    /**
     * Implemented by the host screen, which receives each selection, the "none" choice, the cancel
     * with the original frame, and one of two Done outcomes.
     */
    public interface FrameCallback {

        void onSelectFrame(CutPieceElements cutPieceElement);

        void onNoneFrameClick();

        void onCancelFrame(CutPieceElements originalFrame);

        void onFrameHide();

        void showEditTop();
    }
}
