/*
 * Shows the new-asset catalogue from ConfigManager as a looping, auto-advancing ViewPager carousel
 * and turns the user's choice into an editor, purchase or photo-picker launch. onCreate builds the
 * padded asset list (initData), then the pager (initViewpager), then one ColorProgressView bar per
 * real asset (initProgress). The pager callbacks and the bar callback share current, selectPos and
 * index to keep the page, the progress strip and the "use" button in step. The button routes by
 * the selected asset's templateGroup: it starts resource downloads, runs a VIP check or opens the
 * gallery, and gallery and video-crop results come back through onActivityResult. EventBus
 * download and VIP events refresh the Pro badge while the activity is registered.
 */
package com.talrivo.photocollage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.adapter.FixedSpeedScroller;
import com.talrivo.photocollage.bean.BgConfig;
import com.talrivo.photocollage.bean.CutPieceConfig;
import com.talrivo.photocollage.bean.MaterailConfig;
import com.talrivo.photocollage.bean.NewAssets;
import com.talrivo.photocollage.bean.NewAssetsGroup;
import com.talrivo.photocollage.bean.StickerConfig;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
import com.talrivo.photocollage.bean.event.BgUpdateEvent;
import com.talrivo.photocollage.bean.event.FeedDownloadEvent;
import com.talrivo.photocollage.bean.event.MaterailUpdateEvent;
import com.talrivo.photocollage.bean.event.StickerUpdateEvent;
import com.talrivo.photocollage.bean.event.TemplateDownloadEvent;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.view.ColorProgressView;
import com.talrivo.photocollage.view.Preview;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class AssetsPreviewActivity extends Activity {

    private static final String TAG = "AssetsPreviewActivity";

    Unbinder unbinder;

    @BindView(R.id.bt_back)
    ImageView bt_back;

    @BindView(R.id.btnUse)
    TextView btnUse;

    @BindView(R.id.progress_container)
    LinearLayout progress_container;

    @BindView(R.id.tvPro)
    TextView tvPro;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Index of the asset group to open on, read from the intent; initData compares it with each
     * group's loop index.
     */
    private int previewNum;
    /**
     * Offset of the starting asset within that group, added to the group's first page position in
     * initData.
     */
    private int resourceNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        unbinder = ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; needed before any download or VIP event can
        // reach the @Subscribe methods below.
        EventBus.getDefault().register(this);
        DensityUtil.calculateScreenSize(this);
        SystemUtil.hideBottomUIMenu(this);
        previewNum = getIntent().getIntExtra("previewNum", 0);
        resourceNum = getIntent().getIntExtra("resourceNum", 0);
        mode = getIntent().getIntExtra("mode", 0);
        // initData must run first because initViewpager and initProgress size themselves from
        // results and selectPos. A previewNum that matches no group leaves selectPos at 0.
        initData();
        initViewpager();
        initProgress();
    }

    private void initProgress() {
        // A list of n real assets is padded to n+2 entries, so a size of 2 or less means there is
        // nothing to show, and the bar width below would divide by zero.
        if (results == null || results.size() <= 2) {
            return;
        }
        // Splits the screen width minus 16dp evenly over the real assets, then takes 2dp off each
        // bar, truncated to int. Example: 1080px wide at density 3 with 3 real assets (5 entries)
        // gives (1080 - 48) / 3 - 6 = 338px per bar.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) ((DensityUtil.getScreenWidth() - DensityUtil.dp2px(16)) / (results.size() - 2) - DensityUtil.dp2px(2)),
                LinearLayout.LayoutParams.MATCH_PARENT);
        // One dp on each side gives back the 2dp taken off each bar, so bars and margins together
        // fill the screen width minus 16dp (3 × 344 = 1032px in the example).
        params.leftMargin = (int) DensityUtil.dp2px(1);
        params.rightMargin = (int) DensityUtil.dp2px(1);
        // Called by a bar when its auto progress fires. It moves the pager one page right,
        // wrapping with % at the end of the padded list, and the page callbacks then move the
        // strip to the next bar.
        ColorProgressView.AutoProgressListener listener = new ColorProgressView.AutoProgressListener() {

            @Override
            public void onProgressUpdate() {
                current = (current + 1) % results.size();
                viewPager.setCurrentItem(current, true);
            }
        };
        // One bar per real asset; bar k belongs to page k+1 because page 0 is the padding copy.
        for (int i = 0; i < results.size() - 2; i++) {
            ColorProgressView view = new ColorProgressView(listener, this);
            progress_container.addView(view, params);
            progressViews.add(view);
        }
        // Any page selection during initViewpager arrived while progressViews was still empty, so
        // setCurrent ignored it. This call starts the bar for the opening page, and selectPos - 1
        // maps that page to its bar.
        setCurrent(selectPos - 1);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Pool of Preview pages detached by destroyItem and handed back out by instantiateItem, so the
     * pager reuses views instead of creating one per visit.
     */
    LinkedList<Preview> caches = new LinkedList<>();
    /**
     * Pager position that taps and the auto-advance step from; it starts at 1, the first real
     * page, and the loop jumps below reset it.
     */
    int current = 1;

    private void initViewpager() {
        try {
            Field mScroller = null;
            // Replaces ViewPager's private scroller by reflection so that programmatic page
            // changes animate with a 500 duration and a LinearOutSlowIn curve.
            mScroller = Class.forName("androidx.viewpager.widget.ViewPager").getDeclaredField("mScroller");
            FixedSpeedScroller scroller = new FixedSpeedScroller(this, new LinearOutSlowInInterpolator());
            scroller.setmDuration(500);
            mScroller.setAccessible(true);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            // If the field lookup or assignment fails, the pager keeps its default scroller and
            // everything else still works.
            e.printStackTrace();
        }
        // Left and right taps on a Preview step current by one page. Reaching a padding page at
        // either end is finished by onPageScrollStateChanged, which jumps to the matching real
        // page.
        final Preview.ClickListener clickListener = new Preview.ClickListener() {
            @Override
            public void onLeft() {
                current = (current - 1) % results.size();
                viewPager.setCurrentItem(current, true);
            }

            @Override
            public void onRight() {
                // Example with 3 real assets (size 5): from page 3, the last real asset, this goes
                // to 4, the padding copy of the first asset, and the idle jump then lands on 1.
                current = (current + 1) % results.size();
                viewPager.setCurrentItem(current, true);
            }
        };
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // Counts both padding entries, so the first and last pages are copies of the
                // opposite ends.
                return results.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Preview view;
                // Reuses a recycled page when one is pooled; only a fresh view needs its
                // match-parent layout params.
                if (caches.size() > 0) {
                    view = caches.removeFirst();
                } else {
                    view = new Preview(AssetsPreviewActivity.this);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // Loads the asset's image from config/new_assets_image under the app's files
                // directory, through BitmapUtil.compressBitmap.
                view.setImageBitmap(BitmapUtil.compressBitmap(MyApplication.appContext.getFilesDir() + "/config/new_assets_image/" + results.get(position).filename));
                view.setListener(clickListener);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                Preview previewView = (Preview) object;
                container.removeView(previewView);
                // Pooled for reuse by instantiateItem instead of being dropped.
                caches.add(previewView);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object returned by instantiateItem is the view itself, so identity
                // comparison is enough.
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Padding positions 0 and size-1 leave current, selectPos and the bars alone; the
                // idle handler below moves off them at once.
                if (i <= 0 || i >= results.size() - 1) {
                } else {
                    current = i;
                    selectPos = i;
                    setCurrent(i - 1);
                }
                // Records every selection, padding pages included, for the idle handler to test.
                index = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Acts only once scrolling has settled, so the jump never cuts into a running page
                // animation.
                if (i != ViewPager.SCROLL_STATE_IDLE) return;
                // Example with padded list [C,A,B,C,A]: settling on 0, the copy of C, jumps to 3,
                // the real C; settling on 4, the copy of A, jumps to 1, the real A.
                if (index == 0) {
                    current = results.size() - 2;
                    // Without animation the swap between identical pages is not visible; the
                    // jump's own onPageSelected then updates selectPos and the bars.
                    viewPager.setCurrentItem(current, false);
                } else if (index == results.size() - 1) {
                    current = 1;
                    viewPager.setCurrentItem(current, false);
                }
            }
        });
        // Opens on the page initData computed from previewNum and resourceNum.
        viewPager.setCurrentItem(selectPos);
    }

    /**
     * Last selected pager position including padding pages; only the idle handler reads it.
     */
    int index = 1;
    int mode = 0;

    private PagerAdapter pagerAdapter;

    /**
     * Bars created by initProgress, in page order; bar k shows page k+1.
     */
    List<ColorProgressView> progressViews = new ArrayList<>();

    /**
     * Takes a bar index, not a page index. Out-of-range values, including every call made before
     * initProgress filled the list, are ignored.
     */
    public void setCurrent(int i) {
        if (progressViews == null) {
            return;
        }
        if (i < 0 || i >= progressViews.size()) {
            return;
        }
        // Converts the bar index back to its page index in results to relabel the button.
        updateBtnUse(i + 1);
        // Bars before i are shown full, bar i animates, and later bars are empty, so the strip
        // reads as progress through the carousel.
        for (int i2 = 0; i2 < progressViews.size(); i2++) {
            if (i2 == i) {
                progressViews.get(i2).clearAnimation();
                progressViews.get(i2).startAutoProgressAnim();
            } else if (i2 < i) {
                progressViews.get(i2).clearAnimation();
                progressViews.get(i2).setPercent(1.0f);
            } else {
                progressViews.get(i2).clearAnimation();
                progressViews.get(i2).setPercent(0);
            }
        }
    }

    private void updateBtnUse(int po) {
        // po is a page index into the padded results list.
        NewAssets newAssets = results.get(po);
        if (newAssets != null) {
            Log.e(TAG, "updateBtnUse: " + newAssets.templateGroup);
            // Picks the button label from the asset group; any group not listed, TEMPLATE and FEED
            // included, gets the template wording.
            if ("FILTER".equals(newAssets.templateGroup)) {
                btnUse.setText(R.string.Use_this_filter);
            } else if ("STICKER".equals(newAssets.templateGroup)) {
                btnUse.setText(R.string.Use_this_sticker);
            } else if ("FRAME".equals(newAssets.templateGroup)) {
                btnUse.setText(R.string.Use_this_frame);
            } else if ("MATERIAL".equals(newAssets.templateGroup)) {
                btnUse.setText(R.string.Use_this_material);
            } else if ("BACKGROUND".equals(newAssets.templateGroup)) {
                btnUse.setText(R.string.Use_this_background);
            } else if ("FONT".equals(newAssets.templateGroup)) {
                btnUse.setText(R.string.Use_this_font);
            } else {
                btnUse.setText(R.string.Use_this_template);
            }

            // The Pro badge applies only to templates and feeds. Their config file is named with
            // templateId - 1, so templateId 3 reads "template2.json". checkVipResource is used
            // here only as a yes/no answer, with no list to fill.
            if ("TEMPLATE".equals(newAssets.templateGroup)) {
                Template template = ConfigManager.getInstance().getTemplate("template" + (newAssets.templateId - 1) + ".json");
                if (VipManager.getInstance().checkVipResource(template, null)) {
                    tvPro.setVisibility(View.VISIBLE);
                } else {
                    tvPro.setVisibility(View.GONE);
                }
            } else if ("FEED".equals(newAssets.templateGroup)) {
                Template template = ConfigManager.getInstance().getFeed("feed" + (newAssets.templateId - 1) + ".json");
                if (VipManager.getInstance().checkVipResource(template, null)) {
                    tvPro.setVisibility(View.VISIBLE);
                } else {
                    tvPro.setVisibility(View.GONE);
                }
            } else {
                tvPro.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same badge check as the second half of updateBtnUse, without changing the label or the null
     * check; the download events call it to refresh only the badge.
     */
    private void updateVipState(int po) {
        NewAssets newAssets = results.get(po);
        if ("TEMPLATE".equals(newAssets.templateGroup)) {
            Template template = ConfigManager.getInstance().getTemplate("template" + (newAssets.templateId - 1) + ".json");
            if (VipManager.getInstance().checkVipResource(template, null)) {
                tvPro.setVisibility(View.VISIBLE);
            } else {
                tvPro.setVisibility(View.GONE);
            }
        } else if ("FEED".equals(newAssets.templateGroup)) {
            Template template = ConfigManager.getInstance().getFeed("feed" + (newAssets.templateId - 1) + ".json");
            if (VipManager.getInstance().checkVipResource(template, null)) {
                tvPro.setVisibility(View.VISIBLE);
            } else {
                tvPro.setVisibility(View.GONE);
            }
        } else {
            tvPro.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every bar's animation and empties it; onUse calls this before acting on the chosen
     * asset.
     */
    private void stop() {
        if (progressViews != null) {
            for (int i = 0; i < progressViews.size(); i++) {
                progressViews.get(i).clearAnimation();
                progressViews.get(i).setPercent(0);
            }
        }
    }

    /**
     * Assets of all groups in group order, with a copy of the last asset at index 0 and a copy of
     * the first at the end; initData also hands this padded list to ConfigManager.
     */
    public List<NewAssets> results = new ArrayList<>();
    /**
     * Page index in results of the asset the button acts on; 0 until initData matches previewNum,
     * and afterwards set only from real pages.
     */
    public int selectPos = 0;

    private void initData() {
        List<NewAssetsGroup> newAssetss = ConfigManager.getInstance().getNewAssets();
        if (newAssetss != null && newAssetss.size() > 0) {
            for (int i = 0; i < newAssetss.size(); i++) {
                if (i == previewNum) {
                    // The +1 skips the padding entry inserted at index 0 later. Example: groups of
                    // 3 and 4 assets, previewNum 1, resourceNum 2 gives 3 + 1 + 2 = 6, which is
                    // the third asset of the second group in the padded list.
                    selectPos = results.size() + 1 + resourceNum;
                }
                results.addAll(newAssetss.get(i).newAssetss);
            }
            // The return values are discarded, so these calls matter only for whatever
            // ConfigManager does when each template or feed config is requested.
            for (NewAssets newAssets : results) {
                if ("TEMPLATE".equals(newAssets.templateGroup)) {
                    ConfigManager.getInstance().getTemplate("template" + (newAssets.templateId - 1) + ".json");
                } else if ("FEED".equals(newAssets.templateGroup)) {
                    ConfigManager.getInstance().getFeed("feed" + (newAssets.templateId - 1) + ".json");
                }
            }
            // Pad both ends with copies of the opposite end so the pager can loop
            results.add(results.get(0));
            // After the append, size - 2 is the original last asset. Example: [A,B,C] becomes
            // [A,B,C,A] and then [C,A,B,C,A].
            results.add(0, results.get(results.size() - 2));
            // Stores the padded list back in ConfigManager; the selectPos placed in the
            // EditActivity extras is an index into this padded order.
            ConfigManager.getInstance().setNewAssets(results);
        }
    }

    /**
     * templateId 0 goes straight to the photo picker. FILTER and FRAME start their downloads and
     * open the picker without waiting for them. Every other non-template group starts background,
     * material and sticker downloads and opens the editor with no media. TEMPLATE and FEED continue below.
     */
    @OnClick(R.id.btnUse)
    public void onUse() {
        // Resets the progress strip before any launch or download starts.
        stop();
        String templateGroup = results.get(selectPos).templateGroup;
        NewAssets newAssets = results.get(selectPos);
        if (results.get(selectPos).templateId == 0) {
            gotoSelectPhoto();
            return;
        }
        Template ttp = null;
        if ("FEED".equals(templateGroup)) {
            // Config files are numbered from zero while templateId 0 is reserved for the picker
            // case above, hence templateId - 1.
            ttp = ConfigManager.getInstance().getFeed("feed" + (results.get(selectPos).templateId - 1) + ".json");
        } else if ("TEMPLATE".equals(templateGroup)) {
            ttp = ConfigManager.getInstance().getTemplate("template" + (results.get(selectPos).templateId - 1) + ".json");
        } else if ("FILTER".equals(templateGroup) || "FRAME".equals(templateGroup)) {
            // Both helpers run for either group, and each returns at once when its own field
            // (filter or frame) is null. The picker opens without waiting for the downloads, and
            // downloadFilter's result is ignored.
            downloadFilter(newAssets);
            downloadFrame(newAssets);
            gotoSelectPhoto();
            return;
        } else {
            // Each helper skips an asset whose background, material or sticker field is null, so
            // only the matching one downloads.
            downloadBackground(newAssets);
            downloadMaterial(newAssets);
            downloadSticker(newAssets);
            goEmpty();
            return;
        }
        // When no template or feed config exists for this id, the user is sent to the photo picker
        // instead.
        if (ttp == null) {
            gotoSelectPhoto();
            return;
        }
        // Final copy so the Runnable can capture the template.
        Template template = ttp;
        ThreadHelper.runOnUIThread(new Runnable() {

            public final void run() {
                ArrayList<String> list = new ArrayList<>();
                // checkVipResource fills list for the purchase screen, which also gets the "Story"
                // label, the group and the asset filename. Otherwise the editor opens with the
                // zero-based template id and this screen closes.
                if (VipManager.getInstance().checkVipResource(template, list)) {
                    VipManager.getInstance().toPurchaseActivity(AssetsPreviewActivity.this, "Story", list, templateGroup, newAssets.filename);
                } else {
                    Intent intent = new Intent(AssetsPreviewActivity.this, EditActivity.class);
                    intent.putExtra("templateId", results.get(selectPos).templateId - 1);
                    intent.putExtra("templateGroup", results.get(selectPos).templateGroup);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @OnClick(R.id.bt_back)
    public void onBack() {
        finish();
    }

    /**
     * Returns true when both the lookup image and the filter are already downloaded or either is
     * still downloading; otherwise it may start a download and returns false.
     */
    private boolean downloadFilter(NewAssets newAssets) {
        if (newAssets.filter == null) {
            return false;
        }
        // Download states are keyed separately by the lookup image name and the filter name.
        DownloadState stateLook = ResManager.getInstance().filterState(newAssets.filter.lookUpImage);
        DownloadState stateFilter = ResManager.getInstance().filterState(newAssets.filter.filterName);
        if ((stateLook == DownloadState.SUCCESS && stateFilter == DownloadState.SUCCESS)
                || stateLook == DownloadState.ING
                || stateFilter == DownloadState.ING) {
            return true;
        } else if ((stateLook == DownloadState.SUCCESS || stateLook == DownloadState.FAIL)
                && (stateFilter == DownloadState.FAIL || TextUtils.isEmpty(newAssets.filter.filterName))) {
            // Reached when the lookup image is SUCCESS or FAIL and the filter is FAIL or has no
            // name. Other combinations fall through to return false without downloading.
            if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                ToastUtil.showMessageShort("Please connect network");
            } else {
                ResManager.getInstance().downloadFilter(newAssets.filter);
            }
        }
        return false;
    }

    /**
     * A frame may need a decoration and a mask for its first media element; both are fetched
     * together as one cut-piece download.
     */
    private void downloadFrame(NewAssets newAssets) {
        if (newAssets.frame != null) {
            // A null state means that part is not needed, and the ready check treats it as done.
            DownloadState decorationState = null;
            DownloadState maskState = null;
            if (!TextUtils.isEmpty(newAssets.frame.decoration)) {
                decorationState = ResManager.getInstance().decorationState(newAssets.frame.decoration);
            }
            // Only the first media element's mask is checked and downloaded.
            if (newAssets.frame.mediaElements != null && newAssets.frame.mediaElements.size() > 0
                    && newAssets.frame.mediaElements.get(0).maskName != null) {
                maskState = ResManager.getInstance().templateState(newAssets.frame.mediaElements.get(0).maskName);
            }
            // Nothing to do when every needed part is already SUCCESS.
            if ((decorationState == null || decorationState == DownloadState.SUCCESS) &&
                    (maskState == null || maskState == DownloadState.SUCCESS)) {
            } else if (decorationState == DownloadState.ING || maskState == DownloadState.ING) {
                // A part is still downloading, so no second download is started.
                Log.e("FrameAdapter", "ING: ");
            } else {
                if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                    ToastUtil.showMessageShort("Please connect network");
                } else {
                    // The CutPieceConfig is built once and kept on the frame, so repeated taps
                    // reuse it.
                    if (newAssets.frame.config == null) {
                        CutPieceConfig config = new CutPieceConfig();
                        config.decorationName = newAssets.frame.decoration;
                        if (newAssets.frame.mediaElements != null && newAssets.frame.mediaElements.size() > 0) {
                            config.maskName = newAssets.frame.mediaElements.get(0).maskName;
                        }
                        config.owner = newAssets.frame;
                        newAssets.frame.config = config;
                    }
                    ResManager.getInstance().downloadCutPiece(newAssets.frame.config);
                }
            }
        }
    }

    /**
     * Ensures the sticker has a config, derives its state from whether its file exists, and starts
     * a download when it is missing.
     */
    private void downloadSticker(NewAssets newAssets) {
        if (newAssets.sticker != null) {
            if (newAssets.sticker.config == null) {
                StickerConfig config = new StickerConfig();
                config.filename = newAssets.sticker.name;
                config.owner = newAssets.sticker;
                newAssets.sticker.config = config;
            }
            // The state is recomputed from the file on every call, overwriting any earlier state,
            // so below it is only SUCCESS or FAIL.
            if (ResManager.getInstance().stickerPath(newAssets.sticker.name).exists()) {
                newAssets.sticker.config.downloadState = DownloadState.SUCCESS;
            } else {
                newAssets.sticker.config.downloadState = DownloadState.FAIL;
            }
            if (newAssets.sticker.config.downloadState != DownloadState.SUCCESS) {
                if (newAssets.sticker.config.downloadState == DownloadState.ING) {
                } else if (newAssets.sticker.config.downloadState == DownloadState.FAIL) {
                    //下载
                    if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                        ToastUtil.showMessageShort("Please connect network");
                    } else {
                        // Marked ING before the request so other readers of this config see the
                        // download as running.
                        newAssets.sticker.config.downloadState = DownloadState.ING;
                        ResManager.getInstance().downloadSticker(newAssets.sticker.config);
                    }
                    // Posted whether or not the download started, so listeners can refresh their
                    // sticker lists.
                    EventBus.getDefault().post(new StickerUpdateEvent());
                }
            }
        }
    }

    /**
     * Same flow as downloadSticker for backgrounds: lazy BgConfig, state from file existence,
     * download when missing, then a BgUpdateEvent.
     */
    private void downloadBackground(NewAssets newAssets) {
        if (newAssets.background != null) {
            if (newAssets.background.config == null) {
                BgConfig config = new BgConfig();
                config.filename = newAssets.background.fileName;
                config.owner = newAssets.background;
                newAssets.background.config = config;
            }
            if (ResManager.getInstance().bgPath(newAssets.background.fileName).exists()) {
                newAssets.background.config.downloadState = DownloadState.SUCCESS;
            } else {
                newAssets.background.config.downloadState = DownloadState.FAIL;
            }
            if (newAssets.background.config != null) {
                if (newAssets.background.config.downloadState != DownloadState.SUCCESS) {
                    if (newAssets.background.config.downloadState == DownloadState.ING) {
                    } else if (newAssets.background.config.downloadState == DownloadState.FAIL) {
                        //下载
                        if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                            ToastUtil.showMessageShort("Please connect network");
                        } else {
                            newAssets.background.config.downloadState = DownloadState.ING;
                            ResManager.getInstance().downloadBg(newAssets.background.config);
                        }
                        // Posted even when offline, after the toast.
                        EventBus.getDefault().post(new BgUpdateEvent());
                    }
                }
            }
        }
    }

    /**
     * Same flow for materials, except that some groups never need a file.
     */
    private void downloadMaterial(NewAssets newAssets) {
        if (newAssets.materail != null) {
            if (newAssets.materail.config == null) {
                MaterailConfig config = new MaterailConfig();
                config.filename = newAssets.materail.name;
                config.owner = newAssets.materail;
                newAssets.materail.config = config;
            }
            File materailFile = ResManager.getInstance().materailPath(newAssets.materail.name);
            // Color and Gradient materials count as available without a file. group must be
            // non-null because equals is called on it.
            if (newAssets.materail.group.equals("Color") || newAssets.materail.group.equals("Gradient") || materailFile.exists()) {
                newAssets.materail.config.downloadState = DownloadState.SUCCESS;
            } else {
                newAssets.materail.config.downloadState = DownloadState.FAIL;
            }
            if (newAssets.materail.config != null) {
                if (newAssets.materail.config.downloadState != DownloadState.SUCCESS) {
                    if (newAssets.materail.config.downloadState == DownloadState.ING) {
                    } else if (newAssets.materail.config.downloadState == DownloadState.FAIL) {
                        //下载
                        if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                            ToastUtil.showMessageShort("Please connect network");
                        } else {
                            newAssets.materail.config.downloadState = DownloadState.ING;
                            ResManager.getInstance().downloadMaterail(newAssets.materail.config);
                        }
                        // Posted whether or not a download started.
                        EventBus.getDefault().post(new MaterailUpdateEvent());
                    }
                }
            }
        }
    }

    /**
     * Opens the editor with no media. templateGroup is fixed to "TEMPLATE" while the asset's real
     * group travels in newAssetType, with selectPos pointing into the padded list.
     */
    private void goEmpty() {
        Intent intent = new Intent(AssetsPreviewActivity.this, EditActivity.class);
        intent.putExtra("type", 103);
        intent.putExtra("templateGroup", "TEMPLATE");
        intent.putExtra("selectPos", selectPos);
        intent.putExtra("newAssetType", results.get(selectPos).templateGroup);
        startActivity(intent);
        finish();
    }

    private void gotoSelectPhoto() {
        // Storage read and write permissions are checked together; the picker opens only when both
        // are granted.
        String[] permissionArray = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        if (EasyPermissions.hasPermissions(this, permissionArray)) {
            // 调用相册
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(4)
                    .maxSelectNum(1)
                    .selectionMode(1)
                    .isCamera(true)
                    .hideBottomControls(true)
                    .isZoomAnim(true)
                    .forResult(188);
        } else {
            // Without both permissions, a request is made under PRC_PHOTO_PICKER instead of
            // opening the gallery.
            EasyPermissions.requestPermissions(this, "media selection requires the following permissions:\n\n1.Access files on your device\n\n2.camera",
                    PRC_PHOTO_PICKER, permissionArray);
        }
    }

    private static final int PRC_PHOTO_PICKER = 100;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(TemplateDownloadEvent event) {
        // The event carries the raw templateId as a string, compared below with the asset's
        // templateId itself rather than the zero-based file index; asset templateId 5 matches
        // event id "5".
        if (event.templateId == null) {
            return;
        }
        if (results == null) {
            return;
        }
        // Only the asset currently selected is refreshed, and only when it is a template.
        NewAssets newAssets = results.get(selectPos);
        if (newAssets == null) {
            return;
        }
        if ("TEMPLATE".equals(newAssets.templateGroup)) {
            if (event.templateId.equals("" + newAssets.templateId)) {
                updateVipState(selectPos);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(FeedDownloadEvent event) {
        if (event.templateId == null) {
            return;
        }
        if (results == null) {
            return;
        }
        NewAssets newAssets = results.get(selectPos);
        if (newAssets == null) {
            return;
        }
        if ("FEED".equals(newAssets.templateGroup)) {
            if (event.templateId.equals("" + newAssets.templateId)) {
                updateVipState(selectPos);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(VipStateChangeEvent event) {
        Log.e(TAG, "onReloadFilm: " + event.name);
        // Only hides the Pro badge; this handler never shows it.
        if ("com.talrivo.photocollage.vipforever".equals(event.name) || VipManager.getInstance().isVip()) {
            tvPro.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 188) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // maxSelectNum(1) means the first entry is the only pick.
                LocalMedia localMedia = selectList.get(0);
                String mediaPath = localMedia.getPath();
                // 1 means an image, which goes straight to the editor; 2 means a video, which is
                // first sent to VideoCropActivity.
                int mediaType = PictureMimeType.isPictureType(localMedia.getPictureType());
                if (mediaType == 1) {
                    Intent intent = new Intent(AssetsPreviewActivity.this, EditActivity.class);
                    intent.putExtra("type", 103);
                    intent.putExtra("mediaPath", mediaPath);
                    intent.putExtra("templateGroup", "TEMPLATE");
                    intent.putExtra("mediaType", mediaType);
                    intent.putExtra("selectPos", selectPos);
                    intent.putExtra("newAssetType", results.get(selectPos).templateGroup);
                    startActivity(intent);
                    finish();
                } else if (mediaType == 2) {
                    gotoVideoEditPage(mediaPath);
                }
            } else if (requestCode == VIDEO_CROP_REQ) {
                // The crop screen returns the trimmed clip and its settings; the defaults apply
                // when an extra is absent (hasAudio true, startTime 0, endTime 1000000, angle 0).
                String videoPath = data.getStringExtra("srcPath");
                String videoCoverPath = data.getStringExtra("videoCoverPath");
                boolean hasAudio = data.getBooleanExtra("hasAudio", true);
                long startTime = data.getLongExtra("startTime", 0);
                long endTime = data.getLongExtra("endTime", 1000000L);
                int angle = data.getIntExtra("angle", 0);
                // Forwards the cropped video to the editor with mediaType 2 and the same selectPos
                // and newAssetType extras as the image path.
                Intent intent = new Intent(this, EditActivity.class);
                intent.putExtra("type", 103);
                intent.putExtra("mediaPath", videoPath);
                intent.putExtra("selectPos", selectPos);
                intent.putExtra("templateGroup", "TEMPLATE");
                intent.putExtra("newAssetType", results.get(selectPos).templateGroup);
                intent.putExtra("mediaType", 2);
                intent.putExtra("videoCoverPath", videoCoverPath);
                intent.putExtra("hasAudio", hasAudio);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("angle", angle);
                startActivity(intent);
                finish();
            }
        }
    }

    private void gotoVideoEditPage(String videoPath) {
        // The result comes back through onActivityResult under VIDEO_CROP_REQ.
        Intent intent = new Intent(this, VideoCropActivity.class);
        intent.putExtra("videoPath", videoPath);
        // The cover image path is made unique by the current time in milliseconds inside the
        // workspace cover folder.
        intent.putExtra("videoCoverPath", FileUtil.getInstance().getWorkSpaceVideoCoverPath() + System.currentTimeMillis() + ".jpg");
        startActivityForResult(intent, VIDEO_CROP_REQ);
    }

    private static final int VIDEO_CROP_REQ = 105;
}
