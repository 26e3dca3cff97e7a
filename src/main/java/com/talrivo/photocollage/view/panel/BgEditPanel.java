/*
 * Bottom panel for choosing a collage background. A horizontal group strip switches between three
 * things: opening the album (group 0), a grid of colour swatches (group 1), or the image grid of
 * any later group, whose Background list is refilled from ConfigManager. Picks go straight to
 * BgEditPanelCallback so the host can preview them, and showBgEditPanel saves the incoming element
 * so Cancel can restore it. Done is refused for a non-free background unless the all-backgrounds
 * unlock is held. EventBus subscribers, registered in the constructor, redraw the grid on VIP,
 * download and thumbnail events.
 */
package com.talrivo.photocollage.view.panel;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.adapter.BackgroundAdapter;
import com.talrivo.photocollage.adapter.CenterLayoutManager;
import com.talrivo.photocollage.adapter.GroupAdapter;
import com.talrivo.photocollage.adapter.MaterailAdapter;
import com.talrivo.photocollage.bean.Background;
import com.talrivo.photocollage.bean.BackgroundGroup;
import com.talrivo.photocollage.bean.BgConfig;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
import com.talrivo.photocollage.bean.event.BgChangeEvent;
import com.talrivo.photocollage.bean.event.BgDownloadEvent;
import com.talrivo.photocollage.bean.event.BgUpdateEvent;
import com.talrivo.photocollage.bean.event.ThumbnailDownloadEvent;
import com.talrivo.photocollage.bean.template.entity.BackgroundElement;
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

public class BgEditPanel implements View.OnClickListener, ItemClickListener {

    private RecyclerView bgGroupList;            //菜单
    private RecyclerView bgList;                 //图片预览列表
    private RecyclerView colorList;              //色块列表
    public FrameLayout panelView;                //底部控制面板
    private ImageView btDone,btCancel;
    private GroupAdapter bgGroupAdapter;         //菜单
    private BackgroundAdapter adapter;           //图片预览列表的适配器
    /**
     * Refilled in place by itemClick, after which the adapter is notified; getBgIndex searches it
     * to map a file name to a grid position.
     */
    private List<Background> bgs = new ArrayList<>();  //图片预览列表的图片
    private float height = 0f;
    private Activity activity;
    private int mode;

    OnScrollListener listener;
    public boolean isShow = false;
    /**
     * Replaced in initColorList by the first material group's list; itemClick's MATERAIL branch
     * indexes into it.
     */
    private List<Materail> materails = new ArrayList<>();       //色块列表
    public MaterailAdapter materailAdapter;        //色块列表的适配器

    private CenterLayoutManager centerLayoutManager;

    private static final String TAG = "BgEditPanel";

   public BgEditPanelCallback callback;

   /**
    * Snapshot of the element shown when the panel opened, handed back by onCancel through
    * onCancelBg.
    */
   private BackgroundElement originalElement = new BackgroundElement();
    public BgEditPanel(Activity activity,RelativeLayout rootView,BgEditPanelCallback callback){
        EventBus.getDefault().register(this);

        this.callback = callback;

        this.activity = activity;
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.panel_bg_edit_view,null,false);
        rootView.addView(panelView);//来自XML布局

        // The cast holds because addView without params gave the view the RelativeLayout's default
        // params; the 255dp height matches the slide distance in showBgEditPanel.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) DensityUtil.dp2px(255);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);

        // Listening on the panel itself makes it clickable, so taps on empty areas are consumed
        // instead of reaching views below; onClick ignores them.
        panelView.setOnClickListener(this);
        btDone = panelView.findViewById(R.id.bt_done);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        bgGroupList = panelView.findViewById(R.id.bg_group_list);
        bgList = panelView.findViewById(R.id.bg_list);
        colorList = panelView.findViewById(R.id.color_list);
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        // The background grid is built first; the colour grid is built next and starts hidden.
        initBg();

        initColorList();
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public void setVisibility(int visibility){
        if (panelView!=null)
            panelView.setVisibility(visibility);
    }

    public String clickName;
    private void initColorList(){
        // Swatches come from material group 0; entries other than the two icon names must be
        // colour strings that Color.parseColor accepts, otherwise it throws
        // IllegalArgumentException.
        materails = ConfigManager.getInstance().getMaterailGroup().get(0).materails;
        materailAdapter = new MaterailAdapter(materails);
        materailAdapter.setSelectMaterialListener(new MaterailAdapter.SelectMaterialListener() {
            @Override
            public void onClick(String name) {

            }
            @Override
            public void onMaterial(Materail materail) {
                // The two icon entries open the colour dialogs, with argument 5, instead of
                // applying a colour.
                if ("icon_color.png".equals(materail.name)){
                    callback.showColorSelect(5);
                }else if ("icon_picker.png".equals(materail.name)){
                    callback.showColorPicker(5);
                }else{
                    callback.onBgColorChange(Color.parseColor(materail.name));
                }
            }
        });
        colorList.setHasFixedSize(true);
        // Four swatches per row.
        colorList.setLayoutManager(new GridLayoutManager(MyApplication.appContext,4));
        colorList.setAdapter(materailAdapter);
        colorList.setVisibility(View.GONE);

    }

    /**
     * For type 106, the colour-block case, the name goes to the swatch grid and the background
     * highlight is left as it is. For any other type the swatch highlight is cleared and the name
     * goes to the background grid.
     */
    public void setSelectName(String selectName,int type){
        if (type != 106){
            if (materailAdapter!=null)materailAdapter.setSelectName(null);
            if (adapter!=null)adapter.setSelectName(selectName);
        }else{
            if (materailAdapter!=null)materailAdapter.setSelectName(selectName);
        }
    }

    private void initBg() {
        bgGroupAdapter = new GroupAdapter(3);
        bgGroupAdapter.setItemClickListener(this);
        bgGroupList.setHasFixedSize(true);
        centerLayoutManager = new CenterLayoutManager(MyApplication.appContext,LinearLayoutManager.HORIZONTAL,false);
        bgGroupList.setLayoutManager(centerLayoutManager);
        bgGroupList.setAdapter(bgGroupAdapter);

        // Preloads the grid with group 2, the first image group, when at least three groups exist;
        // otherwise the grid starts empty.
        if(ConfigManager.getInstance().getBgGroup()!=null&&ConfigManager.getInstance().getBgGroup().size()>2){
            if (ConfigManager.getInstance().getBgGroup().get(2).backgrounds!=null)
                bgs.addAll(ConfigManager.getInstance().getBgGroup().get(2).backgrounds);
        }
        adapter = new BackgroundAdapter(bgs);
        adapter.setSelectBackgroundListener(new BackgroundAdapter.SelectBackgroundListener() {
            @Override
            public void onBackground(Background background) {
                if (background != null){
                    //需要清除color的选择装填
                    if (materailAdapter != null)
                        materailAdapter.setSelectName(null);

                    // A paid background without the all-backgrounds unlock is still previewed, but
                    // selectVipAssets(true) lets the host flag it; hideBgEditPanel later blocks
                    // Done for the same condition through bg.
                    if (!background.free&&!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allbackgrounds")){
                        if (callback!=null)callback.selectVipAssets(true);
                    }else{
                        if (callback!=null)callback.selectVipAssets(false);
                    }
                    // Remembered for the VIP check in hideBgEditPanel.
                    bg = background;
                    if (callback!=null){
                        callback.onSelectBg(background);
                    }
                }
            }

            @Override
            public void onClick(String name) {
                clickName = name;
            }
        });
        bgList.setHasFixedSize(true);
        // Five thumbnails per row.
        bgList.setLayoutManager(new GridLayoutManager(MyApplication.appContext,5));
        bgList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.bt_cancel) {
            onCancel();

        } else if (viewId == R.id.bt_done) {
            // Done notifies onBgEditHide only when hideBgEditPanel actually hid the panel; a
            // blocked VIP item leaves it open.
            boolean result = hideBgEditPanel(false);
            if (result){
                if (callback!=null)callback.onBgEditHide();
            }
        }
    }

    /**
     * Cancel always hides, because the VIP check is bypassed. It clears both grids' highlights and
     * asks the host to restore originalElement. Both adapters are dereferenced here; the
     * constructor always creates them.
     */
    public void onCancel() {
        hideBgEditPanel(true);

        materailAdapter.setSelectName(null);
        materailAdapter.notifyDataSetChanged();

        adapter.setSelectName(null);
        adapter.notifyDataSetChanged();

        if (callback!=null){
            callback.onCancelBg(originalElement);
            // Clears any VIP flag raised by a paid preview.
            callback.selectVipAssets(false);
        }
    }

   /**
    * Group taps: position 0 hands off to the album, 1 swaps in the colour grid, and any other
    * position shows the image grid refilled with that group's backgrounds. Example: position 3
    * clears bgs, adds getBgGroup().get(3).backgrounds, notifies and scrolls to the top. Swatch
    * taps apply the swatch name as a colour unless it is the colour icon.
    */
   @Override
    public void itemClick(int position, ItemType itemType) {
        if (itemType == ItemType.BACKGROUND_GROUP) {
            // Centres the tapped group in the strip for every position, including album and
            // colour.
            centerLayoutManager.smoothScrollToPosition(bgGroupList,new RecyclerView.State(),position);
           if (position == 0){
                //打开相册
               if (callback!=null)callback.toAlbum();
            }else if (position == 1){
                //需要切换color选择
               colorList.setVisibility(View.VISIBLE);
               bgList.setVisibility(View.GONE);
           }else{
               colorList.setVisibility(View.GONE);
                bgList.setVisibility(View.VISIBLE);
                bgs.clear();
                bgs.addAll(ConfigManager.getInstance().getBgGroup().get(position).backgrounds);
                // Full refresh, since the whole list was replaced.
                adapter.notifyDataSetChanged();
                //返回recyclerview的顶部
               bgList.scrollToPosition(0);
            }
        }else if(itemType == ItemType.MATERAIL){
            if ("icon_color.png".equals(materails.get(position).name)){
                callback.showColorSelect(5);
            }else{
                callback.onBgColorChange(Color.parseColor(materails.get(position).name));
            }
        }
    }


    /**
     * Currently chosen background, or null after a non-asset change in onBgChange; read by the
     * Done VIP check.
     */
    public Background bg;
    /**
     * Syncs the grids with the element currently applied, then slides the panel up. A null element
     * skips syncing and only animates. For type 107 the element's group and backgroundPath locate
     * the image; 106 is the colour case; any other type only clears the background highlight.
     */
    public void showBgEditPanel(BackgroundElement backgroundElement){
        height = 0;
        if (backgroundElement != null){
            // Snapshot taken before the item clicks below, so Cancel restores the state from
            // opening time.
            backgroundElement.copy(originalElement);
            if (backgroundElement.backgroundType!=107){
                adapter.setSelectName(null);
                if(backgroundElement.backgroundType==106){ //色块
                    // A white background opens image group 2 rather than the swatch grid. Either
                    // way the matching swatch is highlighted by the colour's decimal string; for
                    // example, white (0xFFFFFFFF) becomes "-1".
                    if (backgroundElement.backgroundColor == Color.WHITE){
                        itemClick(2,ItemType.BACKGROUND_GROUP);
                        bgGroupAdapter.setSelectPos(2);
                    }else{
                        itemClick(1,ItemType.BACKGROUND_GROUP);
                        bgGroupAdapter.setSelectGroup("BgColor");
                    }
                    materailAdapter.setSelectName(String.valueOf(backgroundElement.backgroundColor));
                }
            }else if (adapter!=null){
                int selectGroup = 0;
                // setSelectGroup returns the group's index, with 0 taken as not found, so an
                // element whose group is not matched is searched for by path.
                selectGroup = bgGroupAdapter.setSelectGroup(backgroundElement.group);
                if (selectGroup == 0){
                    // look up the group that contains the background file
                    for (BackgroundGroup backgroundGroup : ConfigManager.getInstance().getBgGroup()){
                        if (backgroundGroup!=null&&backgroundGroup.backgrounds!=null&&backgroundGroup.backgrounds.size()>0){
                            for (Background temp:backgroundGroup.backgrounds){
                                if (temp.fileName.equals(backgroundElement.backgroundPath)){
                                    selectGroup = ConfigManager.getInstance().getBgGroup().indexOf(backgroundGroup);
                                    if (adapter!=null)adapter.setSelectName(temp.fileName);
                                }
                            }
                        }
                        if (selectGroup!=0){
                            bgGroupAdapter.setSelectPos(selectGroup);
                            itemClick(selectGroup,ItemType.BACKGROUND_GROUP);
                            break;
                        }
                    }
                }else{
                    itemClick(selectGroup,ItemType.BACKGROUND_GROUP);
                }
                // Scrolls now and again through post, so centring is retried once queued layout
                // work has run.
                bgGroupList.smoothScrollToPosition(selectGroup);
                // Set after itemClick refilled the grid, so the highlight applies to the newly
                // shown group.
                adapter.setSelectName(backgroundElement.backgroundPath);
                final int finalSelectGroup = selectGroup;
                bgGroupList.post(new Runnable() {
                    @Override
                    public void run() {
                        centerLayoutManager.smoothScrollToPosition(bgGroupList,new RecyclerView.State(),finalSelectGroup);
                    }
                });
            }
        }

        // Slides from 255dp below, the panel's height, up to its resting place in 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(255), DensityUtil.dp2px(0));
        animator.setDuration(500);
        animator.start();
        isShow = true;
    }

    /**
     * When Done is pressed (isBtCancel false) while bg is a paid background and the
     * all-backgrounds unlock is missing, this returns false and shows a toast without hiding.
     * Otherwise it slides the panel down by its measured height and returns true; a free bg, or
     * Cancel, always hides.
     */
    public boolean hideBgEditPanel(boolean isBtCancel){
        if (!isBtCancel && bg != null && !bg.free && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allbackgrounds")){
            Toast.makeText(MyApplication.appContext, "Upgrade Vip to use this item!", Toast.LENGTH_SHORT).show();
            return false;
        }
        isShow = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(0), panelView.getHeight());
        animator.setDuration(500);
        animator.start();

        // Reapplies the bottom anchor and 255dp height used by the constructor.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) DensityUtil.dp2px(255);
        panelView.setLayoutParams(layoutParams);
        return true;
    }

    /**
     * Either of the two unlock names redraws the grid so items reflect the new unlock state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event){
        if ("com.talrivo.photocollage.allbackgrounds".equals(event.name)
                ||("com.talrivo.photocollage.vipforever".equals(event.name))){
            if (adapter!=null)adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBg(BgUpdateEvent backgroundUpdateEvent){
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBgChange(BgChangeEvent clickBackgroundEvent){
        if (!clickBackgroundEvent.isAssets){
            bg = null;
            adapter.setSelectName(null);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(BgDownloadEvent downloadConfigEvent){
        BgConfig config = (BgConfig) downloadConfigEvent.target;
        if (adapter!=null){
            if (config.downloadState == DownloadState.SUCCESS){
                if (!config.downloaded){
                    config.downloaded =true;
                }else {
                    return;
                }
                if (config.filename.equals(adapter.getClickName())){
                    adapter.setSelectName(config.filename);
                    if (callback!=null)callback.onSelectBg(config.owner);
                    bg = config.owner;
                }
            }else if (config.downloadState == DownloadState.FAIL){
                ToastUtil.showMessageShort("Network Error");
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent downloadConfigEvent){
        if (activity.isDestroyed())return;
        ThumbnailDownloadConfig thumbnailDownloadConfig  = (ThumbnailDownloadConfig) downloadConfigEvent.target;
        if (thumbnailDownloadConfig.type==3){
            int bgIndex = thumbnailDownloadConfig!=null ? getBgIndex(thumbnailDownloadConfig.filename) : -1;
            if (adapter!=null&&bgIndex>=0)
                adapter.notifyItemChanged(bgIndex);
        }
    }

    /**
     * Linear search over bgs, returning the first position whose fileName equals the name, or -1
     * for null or no match.
     */
    private int getBgIndex(String filename) {
        if (filename == null){
            return -1;
        }
        for (Background background:bgs){
            if (filename.equals(background.fileName)){
                return bgs.indexOf(background);
            }
        }
        return -1;
    }

    /**
     * Call when the panel is discarded, since the constructor registered it with the default
     * EventBus, which otherwise keeps delivering events to it.
     */
    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * Host hooks: preview a pick, restore on cancel, close after Done, flag paid items, apply
     * colours, open colour dialogs and open the album.
     */
    public interface BgEditPanelCallback{
        void onSelectBg(Background bg);

        void onCancelBg(BackgroundElement originalElement);

        void onBgEditHide();

        void selectVipAssets(boolean result);

        void onBgColorChange(int color);

        void showColorSelect(int i);

        void showColorPicker(int i);

        void toAlbum();
    }

    public interface OnScrollListener {
        void onScroll(float heightPx);
    }
}
