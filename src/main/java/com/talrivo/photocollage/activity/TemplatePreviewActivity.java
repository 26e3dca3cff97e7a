/*
 * Shows a full-screen, looping pager of template preview images drawn from every template asset
 * group. It has one progress bar per real item and a button to use the template on screen.
 * onCreate reads the requested group and item. initData then flattens the groups and pads the list
 * with a copy of the last item in front and of the first item at the end. The pager and the
 * progress bars are both built on that padded list, and its callbacks, the progress listener and
 * the button handler share current, index and selectPos. EventBus events refresh the Pro label
 * while the activity is alive.
 */
package com.talrivo.photocollage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.adapter.FixedSpeedScroller;
import com.talrivo.photocollage.bean.TemplateAssets;
import com.talrivo.photocollage.bean.TemplateAssetsGroup;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
import com.talrivo.photocollage.bean.event.FeedDownloadEvent;
import com.talrivo.photocollage.bean.event.TemplateDownloadEvent;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.view.ColorProgressView;
import com.talrivo.photocollage.view.Preview;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TemplatePreviewActivity extends Activity {
    private static final String TAG = "TemplatePreviewActivity";
    private static final int PRC_PHOTO_PICKER = 100;
    private static final int VIDEO_CROP_REQ = 105;

    /**
     * Detached Preview pages kept for reuse: destroyItem appends to this list and instantiateItem
     * takes from its head before creating a new view.
     */
    LinkedList<Preview> caches = new LinkedList<>();
    /**
     * Pager position that the next and previous steps start from; 1 is the first real item because
     * index 0 holds a padding copy.
     */
    int current = 1;
    /**
     * Last position reported by onPageSelected, read when scrolling settles to detect landing on a
     * padding copy.
     */
    int index = 1;

    private PagerAdapter pagerAdapter;
    List<ColorProgressView> progressViews = new ArrayList<>();
    @BindView(R.id.progress_container)
    LinearLayout progress_container;
    @BindView(R.id.tvPro)
    TextView tvPro;
    @BindView(R.id.bt_back)
    ImageView bt_back;
    @BindView(R.id.btnUse)
    TextView btnUse;

    /**
     * Flattened assets in pager order, including the two padding copies once initData has run.
     */
    public List<TemplateAssets> results = new ArrayList<>();

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Position in results of the real item on screen; initData sets it from the extras, and onUse
     * and the download events read it.
     */
    public int selectPos = 0;

    Unbinder unbinder;

    private int previewNum;
    private int resourceNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        DensityUtil.calculateScreenSize(this);
        SystemUtil.hideBottomUIMenu(this);
        // Both extras default to 0 and must be read before initData, which uses them to compute
        // selectPos.
        previewNum = getIntent().getIntExtra("previewNum", 0);
        resourceNum = getIntent().getIntExtra("resourceNum", 0);
        // Order matters: the adapter and the bars both size themselves from results, and
        // initProgress calls setCurrent, which needs the bars and btnUse.
        initData();
        initViewpager();
        initProgress();
    }


    private void initProgress() {
        // Bars are built only when padding leaves at least one real item.
        if (results != null && results.size() > 2) {
            // Each of the n = size - 2 bars gets an equal share of the screen width minus 16dp,
            // less 2dp for its 1dp side margins, and fills the container height. For example, a
            // 1080px screen at density 3 with n = 4 gives (1080 - 48) / 4 - 6 = 252px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) ((DensityUtil.getScreenWidth() - DensityUtil.dp2px(16)) / (results.size() - 2) - DensityUtil.dp2px(2)), -1);
            layoutParams.leftMargin = (int) DensityUtil.dp2px(1);
            layoutParams.rightMargin = (int) DensityUtil.dp2px(1);
            ColorProgressView.AutoProgressListener autoProgressListener = new ColorProgressView.AutoProgressListener() {
                @Override
                public void onProgressUpdate() {
                    // All bars share this listener, which moves the pager one step forward;
                    // wrapping modulo size keeps the index inside the padded list.
                    current = (current + 1) % results.size();
                    viewPager.setCurrentItem(current, true);
                }
            };
            for (int i = 0; i < results.size() - 2; i++) {
                ColorProgressView colorProgressView = new ColorProgressView(autoProgressListener, TemplatePreviewActivity.this);
                progress_container.addView(colorProgressView, layoutParams);
                progressViews.add(colorProgressView);
            }
            // selectPos is a results index, so subtracting 1 gives the matching bar index.
            setCurrent(selectPos - 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    private void initViewpager() {
        try {
            // Replaces ViewPager's private mScroller with a FixedSpeedScroller so page changes
            // take 500ms on a decelerating curve. If the field lookup or assignment fails, the
            // exception is printed and the default scroller stays.
            Field field = Class.forName("androidx.viewpager.widget.ViewPager").getDeclaredField("mScroller");
            FixedSpeedScroller scroller = new FixedSpeedScroller(this, new LinearOutSlowInInterpolator());
            scroller.setmDuration(500);
            field.setAccessible(true);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tap handlers on each page step one position back or forward from current with an
        // animated scroll.
        Preview.ClickListener clickListener1 = new Preview.ClickListener() {
            @Override
            public void onLeft() {
                current = (current - 1) % results.size();
                viewPager.setCurrentItem(current, true);

            }

            @Override
            public void onRight() {
                current = (current + 1) % results.size();
                viewPager.setCurrentItem(current, true);

            }
        };

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return results.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Preview preview;
                // Reuses a cached page when one is available, so only its bitmap and listener need
                // resetting.
                if (caches.size() > 0) {
                    preview = caches.removeFirst();
                } else {
                    preview = new Preview(TemplatePreviewActivity.this);
                    preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // Images are read from config/template_assets_image under the app files directory,
                // using the asset's filename, and are compressed by BitmapUtil before display.
                String image = MyApplication.appContext.getFilesDir() + "/config/template_assets_image/" + results.get(position).filename;
                preview.setImageBitmap(BitmapUtil.compressBitmap(image));
                preview.setListener(clickListener1);
                container.addView(preview);
                return preview;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                Preview view = (Preview) object;
                container.removeView(view);
                caches.add(view);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Only the real positions 1..size-2 update current, selectPos and the bars; the
                // padding copies at 0 and size-1 are handled in onPageScrollStateChanged.
                if (position > 0 && position < results.size() - 1) {
                    current = position;
                    selectPos = current;
                    setCurrent(position - 1);
                }
                index = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is idle. Once a scroll settles on a padding copy, the pager jumps
                // without animation to the real item it duplicates, which makes the loop seamless.
                // For example, with results [C, A, B, C, A], landing on 0 jumps to 3 and landing
                // on 4 jumps to 1.
                if (state == 0) {
                    //对首尾项进行重定位
                    if (index == 0) {
                        current = results.size() - 2;
                        viewPager.setCurrentItem(results.size() - 2, false);
                    } else if (index == results.size() - 1) {
                        current = 1;
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
        // Opens on the item chosen by the extras; with no groups, selectPos stays 0.
        viewPager.setCurrentItem(selectPos);

    }


    /**
     * Marks bar page as running, earlier bars as full and later bars as empty, and ignores
     * out-of-range pages. For example, with three bars, page 1 gives full, animating, empty.
     */
    public void setCurrent(int page) {

        if (progressViews != null) {
            if (page < 0 || page >= progressViews.size()) {
                return;
            }
            // Bar page maps to results index page + 1 because of the leading padding copy.
            updateBtnUse(page + 1);
            for (int i = 0; i < progressViews.size(); i++) {
                if (i == page) {
                    progressViews.get(i).clearAnimation();
                    progressViews.get(i).startAutoProgressAnim();
                } else if (i < page) {
                    progressViews.get(i).clearAnimation();
                    progressViews.get(i).setPercent(1.0f);
                } else {
                    progressViews.get(i).clearAnimation();
                    progressViews.get(i).setPercent(0.0f);
                }
            }
        }
    }

    private void updateBtnUse(int page) {
        TemplateAssets assets = results.get(page);
        if (assets != null) {
            btnUse.setText(R.string.Use_this_template);
            // Template and feed assets map to config files named by templateId - 1, so templateId
            // 5 reads template4.json or feed4.json. The Pro label shows when checkVipResource
            // reports the template as members-only.
            if ("TEMPLATE".equals(assets.templateGroup)) {
                //检查模板是否是会员专享
                Template template = ConfigManager.getInstance().getTemplate("template" + (assets.templateId - 1) + ".json");
                if (VipManager.getInstance().checkVipResource(template, null)) {
                    tvPro.setVisibility(View.VISIBLE);
                } else {
                    tvPro.setVisibility(View.GONE);
                }
            } else if ("FEED".equals(assets.templateGroup)) {
                //检查模板是否是会员专享
                Template template = ConfigManager.getInstance().getFeed("feed" + (assets.templateId - 1) + ".json");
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

    //在有解锁通知时,更新当前item是否需要显示Pro标签
    private void updateVipState(int position) {
        // Applies the same label rule as updateBtnUse to any results index, without resetting the
        // button text or null-checking the asset.
        TemplateAssets assets = results.get(position);
        if ("TEMPLATE".equals(assets.templateGroup)) {
            //检查模板是否是会员专享
            Template template = ConfigManager.getInstance().getTemplate("template" + (assets.templateId - 1) + ".json");
            if (VipManager.getInstance().checkVipResource(template, null)) {
                tvPro.setVisibility(View.VISIBLE);
            } else {
                tvPro.setVisibility(View.GONE);
            }
        } else if ("FEED".equals(assets.templateGroup)) {
            //检查模板是否是会员专享
            Template template = ConfigManager.getInstance().getFeed("feed" + (assets.templateId - 1) + ".json");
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
     * Clears every bar's animation and empties it.
     */
    private void stop() {
        if (progressViews != null) {
            for (int i = 0; i < progressViews.size(); i++) {
                progressViews.get(i).clearAnimation();
                progressViews.get(i).setPercent(0.0f);
            }
        }
    }

    private void initData() {
        List<TemplateAssetsGroup> list = ConfigManager.getInstance().getTemplateAssets();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // When the loop reaches group previewNum, results holds only the earlier groups,
                // so selectPos = earlier count + 1 for the leading copy + resourceNum. For
                // example, groups of 4 and 3 with previewNum 1 and resourceNum 2 give 4 + 1 + 2 =
                // 7, the last item of the second group after padding.
                if (i == previewNum) {
                    selectPos = results.size() + 1 + resourceNum;
                }
                results.addAll(list.get(i).newTemplates);
            }
            // Looks up each asset's template or feed config once; the returned values are
            // discarded.
            for (TemplateAssets templateAssets : results) {
                if ("TEMPLATE".equals(templateAssets.templateGroup)) {
                    ConfigManager.getInstance().getTemplate("template" + (templateAssets.templateId - 1) + ".json");
                } else if ("FEED".equals(templateAssets.templateGroup)) {
                    ConfigManager.getInstance().getFeed("feed" + (templateAssets.templateId - 1) + ".json");
                }
            }
            // Pads the loop: a copy of the first item goes to the end, then the last real item,
            // now at size - 2, is inserted at the front. So n items become n + 2, with real items
            // at 1..n.
            results.add(results.get(0));
            results.add(0, results.get(results.size() - 2));
        }
    }

    //模板下载成功的消息通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(TemplateDownloadEvent event) {
        if (event.templateId != null) {
            if (results == null) {
                return;
            }
            // Only the item on screen is checked, by comparing the event's string id with the
            // asset's numeric id; a matching template download refreshes the Pro label.
            TemplateAssets templateAssets = results.get(selectPos);
            if (templateAssets == null) {
                return;
            }
            if ("TEMPLATE".equals(templateAssets.templateGroup) && event.templateId.equals("" + templateAssets.templateId)) {
                updateVipState(selectPos);
            }
        }
    }

    //feed下载成功的消息通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(FeedDownloadEvent event) {
        if (event.templateId != null) {
            if (results == null) {
                return;
            }
            // Feed counterpart of the template handler: only a FEED asset with the same id
            // refreshes the label.
            TemplateAssets templateAssets = results.get(selectPos);
            if (templateAssets == null) {
                return;
            }
            if ("FEED".equals(templateAssets.templateGroup) && event.templateId.equals("" + templateAssets.templateId)) {
                updateVipState(selectPos);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(VipStateChangeEvent event) {
        Log.e(TAG, "onReloadFilm: " + event.name);
        // Hides the label only for this one product name and only when VipManager reports
        // membership; other events are just logged.
        if ("com.talrivo.photocollage.vipforever".equals(event.name) && VipManager.getInstance().isVip()) {
            tvPro.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btnUse)
    public void onUse() {
        // Bars are reset first so they stop auto-advancing the pager.
        stop();
        Template template = null;
        String templateGrop = results.get(selectPos).templateGroup;
        // A templateId of 0, or a group other than FEED or TEMPLATE, leaves template null, so the
        // tap does nothing.
        if (results.get(selectPos).templateId != 0) {
            if ("FEED".equals(templateGrop)) {
                template = ConfigManager.getInstance().getFeed("feed" + (results.get(selectPos).templateId - 1) + ".json");
            } else if ("TEMPLATE".equals(templateGrop)) {
                template = ConfigManager.getInstance().getTemplate("template" + (results.get(selectPos).templateId - 1) + ".json");
            }
            if (template != null) {
                final Template finalTemplate = template;
                ThreadHelper.runOnUIThread(() -> {

                    final ArrayList<String> vipResources = new ArrayList<>();
                    // A members-only template fills vipResources and opens the purchase screen
                    // tagged "Story" with the template id; otherwise the editor opens and this
                    // activity finishes.
                    if (VipManager.getInstance().checkVipResource(finalTemplate, vipResources)) {
                        //打开购买界面
                        VipManager.getInstance().toPurchaseActivity(com.talrivo.photocollage.activity.TemplatePreviewActivity.this, "Story", vipResources, "" + finalTemplate.templateId);
                    } else {
                        //跳转模板
                        Intent intent = new Intent(com.talrivo.photocollage.activity.TemplatePreviewActivity.this, com.talrivo.photocollage.activity.EditActivity.class);
                        // The editor receives the zero-based id, the same templateId - 1 used in
                        // the config file names.
                        intent.putExtra("templateId", results.get(selectPos).templateId - 1);
                        intent.putExtra("templateGroup", results.get(selectPos).templateGroup);
                        startActivity(intent);
                        TemplatePreviewActivity.this.finish();
                    }
                });
            }
        }
    }

    @OnClick(R.id.bt_back)
    public void onBack() {
        finish();
    }
}
