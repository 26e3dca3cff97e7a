/*
 * Shows a bottom panel for picking a material or color for text, stickers and brushes, and reports
 * each choice to a host through MaterailEditPanelCallback. A horizontal strip lists the groups
 * from ConfigManager, and a four-column grid shows the materials of the chosen group. The host
 * opens the panel with one of the two showMaterailEditPanel overloads, which set the mode,
 * snapshot the original look and scroll both lists to the current choice. Taps dispatch through
 * onSelectMaterial or itemClick, Done runs the VIP gate in hideMaterailEditPanel, and Cancel hands
 * the snapshot back. EventBus subscriptions refresh the lists and apply a material once its
 * download finishes, and they stay live until unregisterEventBus is called.
 */
package com.talrivo.photocollage.view.panel;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.adapter.CenterLayoutManager;
import com.talrivo.photocollage.adapter.GroupAdapter;
import com.talrivo.photocollage.adapter.MaterailAdapter;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.MaterailConfig;
import com.talrivo.photocollage.bean.MaterialGroup;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
import com.talrivo.photocollage.bean.event.MaterailDownloadEvent;
import com.talrivo.photocollage.bean.event.MaterailUpdateEvent;
import com.talrivo.photocollage.bean.event.ThumbnailDownloadEvent;
import com.talrivo.photocollage.bean.template.entity.BaseElement;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.TextElement;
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

public class MaterailEditPanel implements View.OnClickListener, ItemClickListener {
    /**
     * Values stored in mode; onCancel restores TEXT and STICKER from the element snapshot, and
     * every other value from originalMaterail and originalColor.
     */
    public static final int TEXT = 0;
    public static final int STICKER = 1;
    public static final int BRUSH = 2;
    public static final int OUTLINE = 3;
    public static final int SHADOW = 4;
    public static final int BACKGROUND = 5;
    public static final int STICKER_OUTLINE = 6;
    public static final int STICKER_SHADOW = 7;
    /**
     * Set true by both show methods before any other work, and set false only when
     * hideMaterailEditPanel gets past its checks; download events are dropped while this is false.
     */
    public boolean isShow = false;
    OnScrollListener listener;
    public FrameLayout panelView;
    /**
     * Group of the current choice, found by matching category strings; hideMaterailEditPanel reads
     * it for the VIP check outside brush mode.
     */
    public MaterialGroup materailGroup;
    private MaterailEditPanelCallback callback;
    private ImageView btDone;
    private ImageView btCancel;
    private MaterailAdapter materailAdapter;
    /**
     * Backing list handed once to MaterailAdapter; it is only cleared and refilled in place, so
     * the adapter keeps seeing the current group after each notifyDataSetChanged.
     */
    private List<Materail> materails = new ArrayList<>();
    private GroupAdapter materailGroupAdapter;
    private RecyclerView materailGroupList;
    private RecyclerView materailList;
    private int mode;
    private String clickName;
    /**
     * Copy of the text or sticker element taken when the panel opens, returned to the host by
     * onCancel.
     */
    private com.talrivo.photocollage.bean.template.entity.BaseElement originalElement;
    /**
     * Last chosen material, used by hideMaterailEditPanel for the brush VIP test and for the item
     * name passed to the purchase screen.
     */
    private Materail selectMaterial;
    private Activity activity;
    /**
     * Brush-mode originals stored by the second show overload for onCancel to restore.
     */
    private Materail originalMaterail;
    private int originalColor;
    private static final String TAG = "MaterailEditPanel";
    private CenterLayoutManager centerLayoutManager;

    /**
     * Registers with EventBus at once, so the owner must call unregisterEventBus when done. The
     * panel is inflated without a root and then added to parent, so its layout params come from
     * the RelativeLayout, which the cast below depends on.
     */
    public MaterailEditPanel(Activity activity,RelativeLayout parent, MaterailEditPanelCallback cb) {
        EventBus.getDefault().register(this);
        callback = cb;
        this.activity = activity;
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_materail_edit, (ViewGroup) null, false);
        parent.addView(panelView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Fixed height of 255dp, the same distance the show animation slides the panel up from.
        params.height = (int) DensityUtil.dp2px(255);
        panelView.setLayoutParams(params);
        panelView.setY(0);
        // The panel root gets this listener too, which makes it clickable so taps on its
        // background are consumed; its id matches neither button in onClick, so nothing else
        // happens.
        panelView.setOnClickListener(this);
        btDone = panelView.findViewById(R.id.bt_done);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        materailGroupList = panelView.findViewById(R.id.materail_group_list);
        materailList = panelView.findViewById(R.id.materail_list);
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        initDisk();
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public void setVisibility(int visibility) {
        if (panelView != null) {
            panelView.setVisibility(visibility);
        }
    }

    /**
     * Builds the horizontal group strip, with CenterLayoutManager used for centred smooth
     * scrolling, and the four-column material grid.
     */
    private void initDisk() {
        materailGroupAdapter = new GroupAdapter(2);
        materailGroupAdapter.setItemClickListener(this);
        materailGroupList.setHasFixedSize(true);
        centerLayoutManager = new CenterLayoutManager(MyApplication.appContext,LinearLayoutManager.HORIZONTAL,false);
        materailGroupList.setLayoutManager(centerLayoutManager);

        materailGroupList.setAdapter(materailGroupAdapter);
        // The grid starts with the first group's materials only when the group list exists, is
        // non-empty and that group has materials; otherwise it starts empty.
        if (ConfigManager.getInstance().getMaterailGroup() != null && ConfigManager.getInstance().getMaterailGroup().size() > 0 && ConfigManager.getInstance().getMaterailGroup().get(0).materails != null) {
            materails.addAll(ConfigManager.getInstance().getMaterailGroup().get(0).materails);
        }
        materailAdapter = new MaterailAdapter(materails);
        // Name-only clicks are ignored; only non-null materials reach onSelectMaterial.
        materailAdapter.setSelectMaterialListener(new MaterailAdapter.SelectMaterialListener() {
            @Override
            public void onClick(String name) {

            }

            @Override
            public void onMaterial(Materail materail) {
                if (materail != null) {
                    onSelectMaterial(materail);
                }
            }
        });
        materailList.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, which is why the show methods can cast
        // this list's layout manager to LinearLayoutManager.
        materailList.setLayoutManager(new GridLayoutManager(MyApplication.appContext,4));
        materailList.setAdapter(materailAdapter);
    }

    /**
     * 选中材质
     *
     * @param materail
     */
    public void onSelectMaterial(Materail materail) {
        // Takes the first group whose category equals the material's group; if none matches,
        // materailGroup keeps the group set earlier.
        selectMaterial = materail;
        for (MaterialGroup g : ConfigManager.getInstance().getMaterailGroup()) {
            if (g.category.equals(materail.group)) {
                materailGroup = g;
                break;
            }
        }
        // This only tells the host whether a locked VIP group is chosen; the actual block happens
        // at hideMaterailEditPanel.
        if (materailGroup.isVip && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allcolorfx")) {
            if (callback!=null){
                callback.selectVipAssets(true);
            }
        }else {
            if (callback!=null){
                callback.selectVipAssets(false);
            }
        }
        if (callback == null) return;
        // Non-Color groups apply the material directly. In the Color group the two icon names open
        // the color selector or picker, and any other name is parsed as a color string, e.g.
        // "#FF0000" gives 0xFFFF0000.
        if (!materail.group.equals("Color")) {
            callback.onSelectMaterail(materail, mode);
        } else {
            if ("icon_color.png".equals(materail.name)) {
                callback.showColorSelect(mode);
            }else if ("icon_picker.png".equals(materail.name)){
                callback.showColorPicker(mode);
            } else {
                callback.onColorChange(Color.parseColor(materail.name), mode);
            }
        }
    }

    /**
     * 选中材质后标记，不进行贴图
     *
     * @param name
     */
    public void setSelectName(String name) {
        // Only marks the item in the grid; no callback runs, so nothing is applied.
        if (materailAdapter != null) {
            materailAdapter.setSelectName(name);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_cancel) {
            onCancel();
        } else if (id == R.id.bt_done) {
            // Done passes force false, so the VIP checks in hideMaterailEditPanel apply and may
            // keep the panel open.
            hideMaterailEditPanel(false);
        }
    }

    /**
     * Restores through the overload that matches the mode, clears the grid mark and resets the
     * host's VIP flag; the panel is neither hidden nor animated here.
     */
    public void onCancel() {
        if (callback != null) {
            if ((mode == TEXT || mode == STICKER)) {
                callback.onCancelMaterail(originalElement, mode);
            } else {
                callback.onCancelMaterail(originalMaterail, originalColor, mode);
            }
            materailAdapter.setSelectName((String) null);
            materailAdapter.notifyDataSetChanged();
            callback.selectVipAssets(false);
        }
    }

    @Override
    public void itemClick(int position, ItemType type) {
        // A grid tap resolves the group from the item at position in the current list. It follows
        // the same VIP notice and dispatch as onSelectMaterial but leaves selectMaterial
        // unchanged; in the Color group only icon_color.png is special, and every other name is
        // parsed as a color.
        if (type == ItemType.MATERAIL) {
            for (MaterialGroup g : ConfigManager.getInstance().getMaterailGroup()) {
                if (g.category.equals(materails.get(position).group)) {
                    materailGroup = g;
                    break;
                }
            }
            if (materailGroup.isVip && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allcolorfx")) {
                if (callback!=null){
                    callback.selectVipAssets(true);
                }
            }else {
                if (callback!=null){
                    callback.selectVipAssets(false);
                }
            }
            if (callback == null) return;

            if (!materails.get(position).group.equals("Color")) {
                callback.onSelectMaterail(materails.get(position), mode);
            } else {
                if ("icon_color.png".equals(materails.get(position).name)) {
                    callback.showColorSelect(mode);
                } else {
                    callback.onColorChange(Color.parseColor(materails.get(position).name), mode);
                }
            }
        } else if (type == ItemType.MATERAIL_GROUP) {

            // The strip position is also used as an index into ConfigManager's group list, so the
            // strip must list groups in that same order; the grid is then refilled and scrolled
            // back to the top.
            centerLayoutManager.smoothScrollToPosition(materailGroupList,new RecyclerView.State(),position);
            materails.clear();
            materails.addAll(ConfigManager.getInstance().getMaterailGroup().get(position).materails);
            materailAdapter.notifyDataSetChanged();
            materailList.scrollToPosition(0);
        }
    }

    /**
     * 展示材质编辑面板（文字贴纸）
     *
     * @param owner
     * @param mode  0 text 1 sticker
     */
    public void showMaterailEditPanel(com.talrivo.photocollage.bean.template.entity.BaseElement owner, int mode) {
        // The mode is stored and the panel slides from 255dp below to 0 over 500 ms before the
        // null check, so a null owner still shows the panel, but with no snapshot or selection.
        this.mode = mode;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(255), DensityUtil.dp2px(0));
        animator.setDuration(500);
        animator.start();
        isShow = true;
        if (owner == null) return;
        // The owner is cast by mode, so the caller must pass a TextElement with TEXT and a
        // StickerElement with STICKER; copy fills the fresh element used as the cancel snapshot.
        if (mode == TEXT) {
            originalElement = new TextElement();
            ((TextElement) owner).copy((TextElement) originalElement);
            TextElement tm = (TextElement) owner;
            // For a color, the first group is selected but the grid contents are not reloaded,
            // only scrolled to the top. The mark is the color int as a decimal string, e.g.
            // 0xFFFF0000 gives "-65536".
            if (tm.textType == 0) {//color
                materailGroup = ConfigManager.getInstance().getMaterailGroup().get(0);
                if (materailGroupAdapter != null) {
                    materailGroupAdapter.setSelectGroup(materailGroup.category);
                    materailAdapter.notifyDataSetChanged();
                }
                // Posting defers the scrolls until after the pending layout pass, so both lists
                // have laid out the data just notified.
                materailGroupList.post(new Runnable() {
                    @Override
                    public void run() {
                        ((LinearLayoutManager) materailList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                        centerLayoutManager.smoothScrollToPosition(materailGroupList,new RecyclerView.State(),0);
                    }
                });
                if (materailAdapter != null) {
                    materailAdapter.setSelectName(String.valueOf(tm.textColor));
                    materailAdapter.notifyDataSetChanged();
                }
            } else if (tm.textType == 1 && tm.materail != null) {//texture
                // For a texture, the grid is refilled with the material's group and index is its
                // position there, or 0 when the name is absent; the group highlight and scrolls
                // run after layout.
                selectMaterial = tm.materail;
                for (MaterialGroup g : ConfigManager.getInstance().getMaterailGroup()) {
                    if (g.category.equals(tm.materail.group)) {
                        materailGroup = g;
                        break;
                    }
                }
                if (materailGroup != null && materailGroupAdapter != null) {
                    int index = showGroupMaterails(materailGroup, tm.materail.name);
                    materailGroupList.post(new Runnable() {
                        @Override
                        public void run() {
                            // setSelectGroup returns the group's position, which scrolls the group
                            // strip; the grid scrolls to the selected material.
                            int position = materailGroupAdapter.setSelectGroup(materailGroup.category);
                            ((LinearLayoutManager) materailList.getLayoutManager()).scrollToPositionWithOffset(index, 0);
                            centerLayoutManager.smoothScrollToPosition(materailGroupList,new RecyclerView.State(),position);
                        }
                    });
                    materailAdapter.notifyDataSetChanged();
                }
                if (materailAdapter != null) {
                    materailAdapter.setSelectName(tm.materail.name);
                    materailAdapter.notifyDataSetChanged();
                }
            }
        } else if (mode == STICKER) {
            // Sticker handling mirrors the text branch: type 200 uses stickerColor with the first
            // group, and type 201 with a material reloads that material's group.
            originalElement = new StickerElement();
            ((StickerElement) owner).copy((StickerElement) originalElement);
            StickerElement tm = (StickerElement) owner;
            if (tm.type == 200) {//color
                materailGroup = ConfigManager.getInstance().getMaterailGroup().get(0);
                if (materailGroupAdapter != null) {
                    materailGroupAdapter.setSelectGroup(materailGroup.category);
                    materailAdapter.notifyDataSetChanged();
                }
                materailGroupList.post(new Runnable() {
                    @Override
                    public void run() {
                        ((LinearLayoutManager) materailList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                        centerLayoutManager.smoothScrollToPosition(materailGroupList,new RecyclerView.State(),0);
                    }
                });
                if (materailAdapter != null) {
                    materailAdapter.setSelectName(String.valueOf(tm.stickerColor));
                    materailAdapter.notifyDataSetChanged();
                }
            } else if (tm.type == 201 && tm.materail != null) {//texture
                selectMaterial = tm.materail;
                for (MaterialGroup g : ConfigManager.getInstance().getMaterailGroup()) {
                    if (g.category.equals(tm.materail.group)) {
                        materailGroup = g;
                        break;
                    }
                }
                if (materailGroup != null && materailGroupAdapter != null) {
                    int index = showGroupMaterails(materailGroup, tm.materail.name);
                    materailGroupList.post(new Runnable() {
                        @Override
                        public void run() {
                            int position = materailGroupAdapter.setSelectGroup(materailGroup.category);
                            ((LinearLayoutManager) materailList.getLayoutManager()).scrollToPositionWithOffset(index, 0);
                            centerLayoutManager.smoothScrollToPosition(materailGroupList,new RecyclerView.State(),position);
                        }
                    });
                    materailAdapter.notifyDataSetChanged();
                }
                if (materailAdapter != null) {
                    materailAdapter.setSelectName(tm.materail.name);
                    materailAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 展示材质编辑面板（画笔）
     *
     * @param originalMaterail
     * @param mode             2 brush
     */
    public void showMaterailEditPanel(Materail originalMaterail, int originalColor, int mode) {
        // Stores the brush originals for onCancel and clears selectMaterial, so a brush opened
        // with only a color has no material for the VIP check at hide.
        this.mode = mode;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(255), DensityUtil.dp2px(0));
        animator.setDuration(500);
        animator.start();
        isShow = true;
        this.originalMaterail = originalMaterail;
        this.originalColor = originalColor;
        selectMaterial = null;
        if (originalMaterail != null) {
            selectMaterial = originalMaterail;
            for (MaterialGroup g : ConfigManager.getInstance().getMaterailGroup()) {
                if (g.category.equals(originalMaterail.group)) {
                    this.materailGroup = g;
                    break;
                }
            }
            if (this.materailGroup != null && materailGroupAdapter != null) {
                // Unlike the element overload, the group is highlighted before posting; position
                // and index are captured for the deferred scrolls.
                int position = materailGroupAdapter.setSelectGroup(materailGroup.category);
                int index = showGroupMaterails(materailGroup, originalMaterail.name);
                materailGroupList.post(new Runnable() {
                    @Override
                    public void run() {
                        ((LinearLayoutManager) materailList.getLayoutManager()).scrollToPositionWithOffset(index, 0);
                        centerLayoutManager.smoothScrollToPosition(materailGroupList,new RecyclerView.State(),position);
                    }
                });
            }
            if (materailAdapter != null) {
                materailAdapter.setSelectName(originalMaterail.name);
                materailAdapter.notifyDataSetChanged();
            }
        } else {
            // With no material the first group is selected and the original color's decimal string
            // is marked, matching the color branches of the element overload.
            materailGroup = ConfigManager.getInstance().getMaterailGroup().get(0);
            if (materailGroupAdapter != null) {
                materailGroupAdapter.setSelectGroup(materailGroup.category);
                materailAdapter.notifyDataSetChanged();
            }
            materailGroupList.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayoutManager) materailList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                    centerLayoutManager.smoothScrollToPosition(materailGroupList,new RecyclerView.State(),0);
                }
            });
            if (materailAdapter != null) {
                materailAdapter.setSelectName(String.valueOf(originalColor));
                materailAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Returns false and leaves the panel open when a VIP purchase is needed. In brush mode, unless
     * force is set, a selected material whose group is in vipColorGroup while the key is locked
     * opens the purchase screen; then onSaveBrush returning false does the same even with force.
     * Without a callback brush mode skips both checks. Other modes, unless force is set, block on
     * a VIP group of materailGroup while the key is locked.
     */
    public boolean hideMaterailEditPanel(boolean force) {//force skips the VIP group check
        if (mode == BRUSH) {
            if (callback != null) {
                if (!force)
                    if (selectMaterial != null && ConfigManager.getInstance().vipColorGroup.contains(selectMaterial.group) && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allcolorfx")) {
                        VipManager.getInstance().toPurchaseActivity(activity,"Materail","com.talrivo.photocollage.allcolorfx",selectMaterial.name);
                        return false;
                    }
                if (!callback.onSaveBrush()) {
                    VipManager.getInstance().toPurchaseActivity(activity,"Materail","com.talrivo.photocollage.allcolorfx");
                    return false;
                }
            }
        } else {
            if (!force) {
                if (materailGroup != null) {
                    if (materailGroup.isVip && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allcolorfx")) {
                        if (selectMaterial != null) {
                            VipManager.getInstance().toPurchaseActivity(activity,"Materail","com.talrivo.photocollage.allcolorfx",selectMaterial.name);
                        }else {
                            VipManager.getInstance().toPurchaseActivity(activity,"Materail","com.talrivo.photocollage.allcolorfx");
                        }
                        return false;
                    }
                }
            }
        }
        isShow = false;
        // Slides down by the panel's measured height, so this assumes the panel has been laid out;
        // the layout params are then reset to the same bottom-aligned 255dp values used by the
        // constructor.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(0), panelView.getHeight());
        animator.setDuration(500);
        animator.start();
        RelativeLayout.LayoutParams btParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        btParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        btParams.height = (int) DensityUtil.dp2px(255);
        panelView.setLayoutParams(btParams);
        if (callback != null) {
            callback.onMaterailEditHide();
        }
        return true;
    }

    /**
     * Rebinds the group strip after an unlock-state event for either of the two keys named here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFont(VipStateChangeEvent event) {
        if ("com.talrivo.photocollage.allcolorfx".equals(event.name) || "com.talrivo.photocollage.vipforever".equals(event.name) && materailGroupAdapter != null) {
            materailGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds the whole grid whenever any material update event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMaterail(MaterailUpdateEvent event) {
        if (materailAdapter != null) {
            materailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignored while the panel is hidden. On success the downloaded flag makes the event act only
     * once, and a repeat returns before any refresh. If the finished file is the one last clicked
     * in the grid, it is marked and applied through the same group dispatch as a tap, but with no
     * VIP notice. A failure shows a toast, and every handled event ends with a full grid refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(MaterailDownloadEvent event) {
        if (!isShow){
            return;
        }
        MaterailConfig mc = (MaterailConfig) event.target;
        if (materailAdapter != null) {//点中自动贴图
            if (mc.downloadState == DownloadState.SUCCESS) {
                if (mc.downloaded) {
                    return;
                }
                mc.downloaded = true;
                if (mc.filename.equals(materailAdapter.getClickName())) {//点中自动贴图
                    materailAdapter.setSelectName(mc.filename);
                    for (MaterialGroup g : ConfigManager.getInstance().getMaterailGroup()) {
                        if (g.category.equals(mc.owner.group)) {
                            materailGroup = g;
                            break;
                        }
                    }
                    if (callback != null) {
                        if (!materailGroup.category.equals("Color")) {
                            callback.onSelectMaterail(mc.owner, mode);
                        } else {
                            if ("icon_color.png".equals(mc.owner.name)) {
                                callback.showColorSelect(mode);
                            } else {
                                callback.onColorChange(Color.parseColor(mc.owner.name), mode);
                            }
                        }
                    }
                }
            } else if (mc.downloadState == DownloadState.FAIL) {
                ToastUtil.showMessageShort("Network Error");
            }
            materailAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        // Stops once the activity is destroyed, since the event can arrive after the screen is
        // gone.
        if (activity.isDestroyed()){
            return;
        }
        ThumbnailDownloadConfig config = (ThumbnailDownloadConfig)event.target;
        // Only configs whose type is 5 are handled, and only the single grid item whose name
        // equals the downloaded filename is redrawn.
        if (config != null && config.type == 5) {
            if (materailAdapter != null && config.filename != null) {
                int materailIndex = getMaterailIndex(config.filename);
                if (materailIndex >= 0) {
                    materailAdapter.notifyItemChanged(materailIndex);
                }
            }
        }
    }
    /**
     * Linear scan of the current grid list for the first material named filename; returns -1 for
     * null or no match.
     */
    private int getMaterailIndex(String filename) {
        if (filename == null){
            return -1;
        }
        for (Materail materail : materails) {
            if (filename.equals(materail.name)) {
                return materails.indexOf(materail);
            }
        }
        return -1;
    }
    /**
     * Replaces the grid with the group's materials, or empties it when the group has none, and
     * clamps a missing name's -1 to 0 so callers scroll to the top.
     */
    private int showGroupMaterails(MaterialGroup group, String selectName) {
        materails.clear();
        if (group.materails != null) {
            materails.addAll(group.materails);
        }
        materailAdapter.notifyDataSetChanged();
        return Math.max(0, getMaterailIndex(selectName));
    }
    /**
     * Pairs with the registration in the constructor; without it the bus keeps this panel and its
     * activity reachable.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The two onCancelMaterail overloads match the two show overloads: the element form for TEXT
     * and STICKER, and the material and color form for the rest.
     */
    public interface MaterailEditPanelCallback {
        void onCancelMaterail(com.talrivo.photocollage.bean.template.entity.BaseElement owner, int mode);

        void onSelectMaterail(Materail materail, int mode);

        void onColorChange(int color, int mode);

        boolean onSaveBrush();

        void onMaterailEditHide();

        void onCancelMaterail(Materail originalMaterail, int originalColor, int mode);

        void selectVipAssets(boolean isVip);

        void showColorSelect(int mode);

        void showColorPicker(int mode);
    }

    public interface OnScrollListener {
        void onScroll(float y);
    }
}
