/*
 * Builds a bottom sticker picker inside a RelativeLayout: a horizontal row of sticker groups and a
 * four-column grid of the chosen group's stickers, both fed from ConfigManager's sticker groups.
 * Tapping a group refills the shared stickers list and refreshes the grid. Tapping a sticker looks
 * up its group, tells the callback whether the choice is VIP-locked, and then reports the sticker.
 * showStickerEditPanel slides the panel in and keeps a copy of the edited element so that cancel
 * can hand it back, while done hides the panel only if the chosen group is not locked. The
 * constructor registers with EventBus, so unregisterEventBus has to be called when the panel is
 * discarded.
 */
package com.talrivo.photocollage.view.panel;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.adapter.CenterLayoutManager;
import com.talrivo.photocollage.adapter.GroupAdapter;
import com.talrivo.photocollage.adapter.StickerAdapter;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.Sticker;
import com.talrivo.photocollage.bean.StickerConfig;
import com.talrivo.photocollage.bean.StickerGroup;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
import com.talrivo.photocollage.bean.event.StickerDownloadEvent;
import com.talrivo.photocollage.bean.event.StickerUpdateEvent;
import com.talrivo.photocollage.bean.event.ThumbnailDownloadEvent;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for its own buttons and as the group adapter's item listener, and
 * tells the two kinds of item apart by ItemType.
 */
public class StickerEditPanel implements View.OnClickListener,ItemClickListener {
    private final static String TAG = "StickerEditPanel";

    /**
     * Receives the panel's outcomes: the picked sticker, the saved element on cancel, done and
     * hide notices, and whether the current pick needs VIP.
     */
    public interface StickerEditPanelCallback {
        void onStickerClick(Sticker sticker);

        /**
         * Receives the copy taken when the panel was shown, together with the z flag that was
         * passed to showStickerEditPanel.
         */
        void onCancelSticker(StickerElement element, boolean z);

        void onStickerEditHide();

        void onShowTop();

        /**
         * Receives true when the picked sticker's group is in ConfigManager's vipGroup and the
         * all-stickers item is not unlocked, and false otherwise.
         */
        void selectVipAssets(boolean isShowDialog);
    }

    /**
     * Starts as true, is overwritten by showStickerEditPanel's z, and is returned through
     * onCancelSticker.
     */
    private Boolean brandNew = true;



    private Activity activity;
    /**
     * Name of the last sticker clicked, written by the adapter's onClick and by
     * setSelectedSticker.
     */
    public String clickName;
    public boolean isShow = false;
    private StickerEditPanelCallback callback;

    /**
     * Filled through element.copy each time the panel is shown, so one instance is reused across
     * shows and cancel returns the state from before editing.
     */
    private StickerElement originalElement = new StickerElement();
    private Sticker selectedSticker;
    private StickerGroup stickerGroup;

    private ImageView btCancel;
    private ImageView btDone;
    public FrameLayout panelView;
    private RecyclerView stickerGroupList;
    private RecyclerView stickerList;

    /**
     * The same list object is handed to stickerAdapter. It is cleared and refilled in place and
     * never replaced, so the adapter always shows the current group.
     */
    private List<Sticker> stickers = new ArrayList<>();
    private GroupAdapter stickerGroupAdapter;
    private StickerAdapter stickerAdapter;
    private CenterLayoutManager centerLayoutManager;

    private final int touchSlop;

    public StickerEditPanel(Activity activity, RelativeLayout parentView, StickerEditPanelCallback callback) {

        // Must be paired with unregisterEventBus, because until then EventBus holds a reference to
        // this panel and, through it, to the activity.
        EventBus.getDefault().register(this);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        this.callback = callback;
        this.activity = activity;
        // Inflated without a root so that addView gives it RelativeLayout params, which the cast
        // below depends on.
        LayoutInflater inflater = LayoutInflater.from(MyApplication.appContext);
        this.panelView = (FrameLayout) inflater.inflate(R.layout.panel_sticker_edit_view, null, false);

        parentView.addView(panelView);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The fixed 255dp height is the same distance that the show animation travels.
        p.height = (int) DensityUtil.dp2px(255);
        panelView.setLayoutParams(p);
        panelView.setY(0);
        panelView.setOnClickListener(this);

        btDone = (ImageView) this.panelView.findViewById(R.id.bt_done);
        btCancel = (ImageView) this.panelView.findViewById(R.id.bt_cancel);
        stickerList = (RecyclerView) this.panelView.findViewById(R.id.sticker_list);
        stickerGroupList = (RecyclerView) this.panelView.findViewById(R.id.sticker_group_list);
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);

        // Runs after the views are found, because it wires adapters to both lists.
        initStickers();

    }

    OnScrollListener listener;
    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }
    public interface OnScrollListener {
        void onScroll(float height);
    }

    private void initStickers() {
        stickerGroupAdapter = new GroupAdapter(1);
        stickerGroupAdapter.setItemClickListener(this);
        stickerGroupList.setHasFixedSize(true);
        centerLayoutManager = new CenterLayoutManager(MyApplication.appContext, LinearLayoutManager.HORIZONTAL, false);
        stickerGroupList.setLayoutManager(centerLayoutManager);
        stickerGroupList.setAdapter(stickerGroupAdapter);
        // The grid starts with the first group's stickers. It starts empty when there are no
        // groups or the first group has no sticker list.
        if (ConfigManager.getInstance().getStickerGroup() != null
                && ConfigManager.getInstance().getStickerGroup().size() > 0
                && ConfigManager.getInstance().getStickerGroup().get(0).stickers != null) {
            stickers.addAll(ConfigManager.getInstance().getStickerGroup().get(0).stickers);
        }
        stickerAdapter = new StickerAdapter(stickers);
        stickerAdapter.setSelectStickerListener(new StickerAdapter.SelectStickerListener() {
            @Override
            public void onSticker(Sticker sticker) {
               onSelectSticker(sticker);
                Log.e(TAG, "onSticker: " +sticker.name );
            }

            @Override
            public void onClick(String clickName) {
                StickerEditPanel.this.clickName = clickName;
            }
        });
        stickerList.setHasFixedSize(true);
        stickerList.setLayoutManager(new GridLayoutManager(MyApplication.appContext, 4));
        stickerList.setAdapter(stickerAdapter);
    }

    /**
     * Does a linear search of groups, matching category against sticker.group. If no group
     * matches, stickerGroup keeps its earlier value and the VIP check below uses that value.
     */
    public void onSelectSticker(Sticker sticker) {
        for (StickerGroup group : ConfigManager.getInstance().getStickerGroup()) {
            if (group.category.equals(sticker.group)) {
                stickerGroup = group;
                break;
            }
        }

        if (ConfigManager.getInstance().vipGroup.contains(stickerGroup.category) && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allstickers")) {
            if (callback != null) {
                callback.selectVipAssets(true);
            }
        }else {
            if (callback != null) {
                callback.selectVipAssets(false);
            }
        }

        // selectedSticker changes only when there is a callback to report it to.
        if (callback != null) {
            selectedSticker = sticker;
            callback.onStickerClick(sticker);
        }
    }

    /**
     * Done notifies onStickerEditHide only when hideStickerEditPanel actually hid the panel, that
     * is, when the current group is not locked.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                onCancel();
                break;
            case R.id.bt_done:
                if (hideStickerEditPanel(false) && callback != null) {
                    callback.onStickerEditHide();
                }
                break;
        }
    }
    /**
     * Does not hide the panel here. It returns the saved element and the brandNew flag, then
     * clears the VIP hint.
     */
    public void onCancel() {
        if (callback != null) {
            callback.onCancelSticker(originalElement, brandNew);
            callback.selectVipAssets(false);
        }
    }



    /**
     * For STICKER, position indexes the shared stickers list, which holds the current group. For
     * STICKER_GROUP, position is used directly as an index into ConfigManager's group list.
     */
    public void itemClick(int position, ItemType type) {
        if (type == ItemType.STICKER) {
            for (StickerGroup group : ConfigManager.getInstance().getStickerGroup()) {
                if (group.category.equals(stickers.get(position).group)) {
                    stickerGroup = group;
                    break;
                }
            }
            if (ConfigManager.getInstance().vipGroup.contains(stickerGroup.category) && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allstickers")) {
                if (callback != null) {
                    callback.selectVipAssets(true);
                }
            }else {
                if (callback != null) {
                    callback.selectVipAssets(false);
                }
            }

            if (callback != null) {
                this.selectedSticker = stickers.get(position);
                callback.onStickerClick((Sticker) stickers.get(position));
            }
        } else if (type == ItemType.STICKER_GROUP) {
            centerLayoutManager.smoothScrollToPosition(stickerGroupList, new RecyclerView.State(), position);
            stickerGroup = ConfigManager.getInstance().getStickerGroup().get(position);
            // The list is refilled in place because stickerAdapter holds this same list. Scrolling
            // to 0 shows the new group from its top.
            stickers.clear();
            stickers.addAll(stickerGroup.stickers);
            stickerAdapter.notifyDataSetChanged();
            stickerList.scrollToPosition(0);
        }
    }

    /**
     * Marks the group with the given category in the group row and switches the grid to it,
     * skipping the HanderBrush and CutoutTool categories. The index returned by the adapter is
     * passed on unchanged, so it must be valid in ConfigManager's group list.
     */
    public void setSelectGroup(StickerGroup sticker){
        if (sticker!=null && !"HanderBrush".equals(sticker.category) && !"CutoutTool".equals(sticker.category) && stickerAdapter != null) {
            int selectGroup = stickerGroupAdapter.setSelectGroup(sticker.category);
            Log.e(TAG, "showStickerEditPanel: "+selectGroup );
            itemClick(selectGroup,ItemType.STICKER_GROUP);
            stickerAdapter.notifyDataSetChanged();
            // Posting runs the scroll after the current layout work, so the row scrolls correctly
            // even if it has not been laid out yet.
            stickerGroupList.post(new Runnable() {
                @Override
                public void run() {
                    centerLayoutManager.smoothScrollToPosition(stickerGroupList, new RecyclerView.State(), selectGroup);
                }
            });
        }

    }

    /**
     * Slides the panel from 255dp below up to 0 over 500 ms, marks it shown, and saves the element
     * for cancel. It then finds the element's group by category and a sticker by stickerName. If a
     * group is found that is not HanderBrush or CutoutTool, it switches the grid to that group,
     * highlights the sticker and scrolls to it.
     */
    public void showStickerEditPanel(final StickerElement element, boolean z) {
        this.brandNew = z;
        ObjectAnimator panelShow = ObjectAnimator.ofFloat(panelView, "translationY", new float[]{DensityUtil.dp2px(255), DensityUtil.dp2px(0)});
        panelShow.setDuration(500);
        panelShow.start();
        isShow = true;
        element.copy(originalElement);
        for (StickerGroup group : ConfigManager.getInstance().getStickerGroup()) {
            if (group.category.equals(element.stickerGroup)) {
                this.stickerGroup = group;
            }
            // first matching sticker of each group
            for (Sticker s : group.stickers) {
                if (s.name != null && s.name.equals(element.stickerName)) {
                    this.selectedSticker = s;
                    break;
                }
            }
        }
        if (!(stickerGroup == null || "HanderBrush".equals(stickerGroup.category) || "CutoutTool".equals(stickerGroup.category) || stickerAdapter == null)) {
            int selectGroup = stickerGroupAdapter.setSelectGroup(stickerGroup.category);
            Log.e(TAG, "showStickerEditPanel: "+selectGroup );
            itemClick(selectGroup,ItemType.STICKER_GROUP);
            setSelectedSticker(selectedSticker);
            // The grid's GridLayoutManager is a LinearLayoutManager, so the cast below holds.
            // indexOf gives -1 when the sticker is not in this group, and Math.max turns that into
            // position 0.
            stickerAdapter.notifyDataSetChanged();
            ((LinearLayoutManager)stickerList.getLayoutManager()).scrollToPositionWithOffset(Math.max(0, stickers.indexOf(selectedSticker)),0);

            stickerGroupList.post(new Runnable() {
                @Override
                public void run() {
                    centerLayoutManager.smoothScrollToPosition(stickerGroupList, new RecyclerView.State(), selectGroup);
                }
            });
        }
        // With no matching category, the group at index 1 is used, so hideStickerEditPanel still
        // has a group to check. This requires at least two groups.
        if (stickerGroup==null) {
            stickerGroup = ConfigManager.getInstance().getStickerGroup().get(1);
        }

        selectedSticker = ConfigManager.getInstance().getStickerGroup().get(1).stickers.get(0);

    }

    /**
     * A null argument is ignored. Otherwise the field, clickName and the adapter's highlight are
     * set to the same name.
     */
    public void setSelectedSticker(Sticker selectedSticker) {
        if (selectedSticker != null) {
            this.selectedSticker = selectedSticker;
            this.clickName = selectedSticker.name;
            stickerAdapter.setSelectName(selectedSticker.name);
        }
    }




    /**
     * If isUndo is false and the current group is VIP-locked, shows a toast, leaves the panel up
     * and returns false. Otherwise slides the panel down by its measured height over 500 ms,
     * reapplies its bottom-aligned 255dp params and calls onShowTop.
     */
    public boolean hideStickerEditPanel(boolean isUndo) {

        if (!isUndo && ConfigManager.getInstance().vipGroup.contains(stickerGroup.category) && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allstickers")) {

            Toast.makeText(MyApplication.appContext,"Upgrade Vip to use this item!", Toast.LENGTH_SHORT).show();
            return false;
        }

        isShow = false;
        ObjectAnimator panelHide = ObjectAnimator.ofFloat(panelView, "translationY", new float[]{DensityUtil.dp2px(0), (float) panelView.getHeight()});
        panelHide.setDuration(500);
        panelHide.start();
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        p.height = (int) DensityUtil.dp2px(255);
        panelView.setLayoutParams(p);
        if (callback != null) {
            callback.onShowTop();
        }
        return true;
    }

    /**
     * Repaints the group row after certain VIP state changes so that lock marks follow the new
     * state.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onReloadFont(VipStateChangeEvent event) {
        String name = event.name;
        if ("com.talrivo.photocollage.allstickers".equals(name) || "com.talrivo.photocollage.vipforever".equals(name) && stickerGroupAdapter != null) {
            stickerGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the whole grid whenever a sticker update event arrives.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onUpdateSticker(StickerUpdateEvent event) {
        if (stickerAdapter != null) {
            this.stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The owner's index is taken first and is -1 when the owner belongs to another group. On the
     * first SUCCESS the config is marked downloaded. If its filename is the one last clicked, the
     * method selects the owner's group and reports the sticker, so a pick made before the download
     * finishes completes now. A repeated SUCCESS returns early without a refresh, and FAIL shows a
     * toast. The row is refreshed with payload 0 only if the sticker is in the grid.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onReceiveDownloadEvent(StickerDownloadEvent stickerDownloadEvent) {
        StickerConfig hhStickerFileExtra = (StickerConfig) stickerDownloadEvent.target;
        int stickerIndex = stickers.indexOf(hhStickerFileExtra.owner);
        if (stickerAdapter == null) {
            return;
        }else if (hhStickerFileExtra.downloadState == DownloadState.SUCCESS) {
            if (hhStickerFileExtra.downloaded) {
                return;
            }
            hhStickerFileExtra.downloaded = true;
            Log.e(TAG, "onReceiveDownloadEvent: 1111111111111" );
            if (hhStickerFileExtra.filename.equals(stickerAdapter.getClickName())) {
                for (StickerGroup stickerGroup : ConfigManager.getInstance().getStickerGroup()) {
                    if (stickerGroup.category.equals(hhStickerFileExtra.owner.group)) {
                        this.stickerGroup = stickerGroup;
                        break;
                    }
                }
                callback.onStickerClick(hhStickerFileExtra.owner);
            }

        } else if (hhStickerFileExtra.downloadState == DownloadState.FAIL) {
            ToastUtil.showMessageShort("Network Error");
        }
        if (stickerIndex >= 0) {
            stickerAdapter.notifyItemChanged(stickerIndex, 0);
        }
    }

    /**
     * Ignored once the activity is destroyed. Only type 4 thumbnails with a filename are matched
     * by name against the current grid and refreshed with payload 1.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        if (!activity.isDestroyed()) {
            ThumbnailDownloadConfig thumbnailConfig = (ThumbnailDownloadConfig) event.target;

            if (thumbnailConfig != null && thumbnailConfig.type == 4 && stickerAdapter != null && thumbnailConfig.filename != null) {
                int  stickerIndex = getStickerIndex(thumbnailConfig.filename);
                stickerAdapter.notifyItemChanged(stickerIndex, 1);
                Log.e("ThumbnailDownloadEvent", "onReloadFilm111: "+thumbnailConfig.filename+" "+stickerIndex );
            }
        }
    }

    /**
     * Searches only the current group's list and returns the index of the first sticker whose name
     * equals filename, or -1 for a null or absent name.
     */
    private int getStickerIndex(String filename) {
        if (filename == null) {
            return -1;
        }

        for (Sticker stickerFileExtra : stickers) {
            if (filename.equals(stickerFileExtra.name)) {
                return stickers.indexOf(stickerFileExtra);
            }
        }
        return -1;
    }

    /**
     * Pairs with the constructor's register and should be called when the host no longer uses the
     * panel.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
