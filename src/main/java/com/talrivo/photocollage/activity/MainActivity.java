/*
 * Drives the home screen of a photo collage app: a template area and a my-works area, each a
 * two-page ViewPager for story and feed formats, under a top bar that switches between browsing,
 * deleting works and previewing. onCreate binds the fixed views, starts ads and billing, and may
 * copy the last unfinished edit on a background thread. The pagers and fragments exist only after
 * the ViewStub inflates on the first window focus, and onClick and onReload do nothing before
 * that. currentItem tracks the visible page. Push messages in GlobalVal, EventBus events and
 * activity results steer navigation and refresh the fragments.
 */
package com.talrivo.photocollage.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.applovin.sdk.AppLovinSdk;
import com.prilaren.utils.SharedContext;
import com.talrivo.photocollage.GlobalVal;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.ads.BannerUtil;
import com.talrivo.photocollage.ads.IntersUtil;
import com.talrivo.photocollage.ads.RewardUtil;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.NewAssets;
import com.talrivo.photocollage.bean.NewAssetsGroup;
import com.talrivo.photocollage.bean.TemplateGroup;
import com.talrivo.photocollage.bean.UpdateMyWorkEvent;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.dialog.BugRestartDialog;
import com.talrivo.photocollage.dialog.LastEditDialog;
import com.talrivo.photocollage.dialog.RateDialog;
import com.talrivo.photocollage.fragment.FeedFragment;
import com.talrivo.photocollage.fragment.MyFeedFragment;
import com.talrivo.photocollage.fragment.MyStoryFragment;
import com.talrivo.photocollage.fragment.TemplatesFragment;
import com.talrivo.photocollage.listener.DeleteCallback;
import com.talrivo.photocollage.listener.SingleClick;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.JacksonUtils;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.util.billing.Goods;
import com.talrivo.photocollage.util.billing.GoodsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the bar buttons, as the last-edit dialog's callback, and as the
 * DeleteCallback through which the my-works fragments report selection counts and finished
 * deletions.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, LastEditDialog.LastEditCallback, DeleteCallback {
    String TAG = "MainActivity";
    @BindView(R.id.bt_add)
    ImageView btAdd;
    @BindView(R.id.bt_delete)
    ImageView btDelete;
    @BindView(R.id.bt_preview)
    ImageView btPreview;
    @BindView(R.id.bt_settings)
    ImageView btSettings;
    @BindView(R.id.tv_my_story)
    TextView tvMyStory;
    @BindView(R.id.bt_my_story)
    LinearLayout btMyStory;
    @BindView(R.id.bt_template)
    LinearLayout btTemplate;
    @BindView(R.id.mask)
    View mask;
    @BindView(R.id.btn_portrait)
    RelativeLayout btnPortrait;
    @BindView(R.id.btn_square)
    RelativeLayout btnSquare;
    @BindView(R.id.pop_add_empty)
    FrameLayout popAddEmpty;
    @BindView(R.id.bt_close)
    ImageView bt_close;
    @BindView(R.id.tv_template)
    TextView tvTemplate;
    @BindView(R.id.fl_top)
    public FrameLayout flTop;
    @BindView(R.id.txt_cancel_delete)
    public TextView txt_cancel_delete;
    @BindView(R.id.rl_bottom)
    RelativeLayout rlBottom;
    @BindView(R.id.iv_my_story)
    ImageView ivMyStory;
    @BindView(R.id.iv_template)
    ImageView ivTemplate;
    @BindView(R.id.txt_delete_selected)
    public TextView txt_delete_selected;
    @BindView(R.id.view_stub)
    ViewStub viewStub;
    @BindView(R.id.bt_vip)
    ImageView btVip;
    Timer timer;
    private TemplatesFragment templatesFragment;
    private FeedFragment feedsFragment;
    private ViewPager storyViewPager;
    private FrameLayout flMyStory;
    private FrameLayout flTemplate;
    private TextView tvTemplateStory;
    private TextView tvTemplateFeed;
    private LinearLayout btStory;
    private LinearLayout btFeed;
    private TextView tvStory;
    private TextView tvFeed;
    Typeface typeface;
    private LinearLayout btTemplateStory;
    private LinearLayout btTemplateFeed;
    private ViewPager templateViewPager;
    /**
     * Filled by initDatas: index 0 is the MyStoryFragment and 1 the MyFeedFragment. It is null
     * until the ViewStub has been inflated, which onReload guards against through viewStubInflate
     * and onActivityResult by a null check.
     */
    public ArrayList<Fragment> storyFragmentList;
    /**
     * Template pages in pager order: 0 is the TemplatesFragment and 1 the FeedFragment. The
     * template pager's adapter serves its pages from this list.
     */
    public ArrayList<Fragment> templateFragmentList;
    Unbinder unbinder;
    private static final int PRC_PHOTO_PICKER = 100;
    private static final int VIDEO_CROP_REQ = 105;
    /**
     * Visible page: 0 template story, 1 template feed, 2 my story, 3 my feed. The preview button
     * opens PreviewActivity only for 2, and PreviewFeedActivity for any other value.
     */
    public int currentItem = 0;
    /**
     * Same object as storyFragmentList.get(0). It stays null until initDatas runs, so callers
     * check it for null before use.
     */
    MyStoryFragment fragment;
    /**
     * Same object as storyFragmentList.get(1), set at the same moment as fragment and null before
     * that.
     */
    MyFeedFragment feedFragment;
    /**
     * Request code for StoreActivity; a RESULT_OK under it makes onActivityResult refresh both
     * template adapters.
     */
    public static final int STORE_CODE_RESULT = 94;
    /**
     * Request codes for the two preview screens. onActivityResult reads selectPos from their
     * result and opens that item in the matching my-works fragment.
     */
    private static final int PREVIEW = 1;
    private static final int PREVIEW_FEED = 2;
    /**
     * Path of the work file written by the last-edit restore in onCreate, which edit() passes to
     * EditActivity. It is set on the UI thread once the background task has written the file, so
     * it stays null until then, and also stays null when the saved group is neither TEMPLATE nor
     * FEED.
     */
    public String catchTemplatePath;
    // True while the background task copies the last edit; a tap on edit meanwhile waits for it.
    private boolean copyingLastEdit = false;
    /**
     * Set by edit() when it is tapped mid-copy. The copy's final UI-thread step clears it and
     * calls edit() again, so the tap is carried out once, after the work path is known.
     */
    private boolean pendingEdit = false;
    /**
     * Built and connected in setupBillingClient. Its purchase update listener is empty, so only
     * the query made once the connection is set up writes the saved VIP flag.
     */
    public BillingClient billingClient;
    public SkuDetails forever_skuDetai;
    public SkuDetails yearly_skuDetail;
    public SkuDetails monthly_skuDetail;
    /**
     * Set by edit() so that a window focus change after the last-edit dialog does not inflate the
     * ViewStub. onResume clears it, and the next focus change then inflates.
     */
    private boolean forbidViewStub = false;
    /**
     * Set in initUI when launchTime reads 2; dispatchTouchEvent then swallows the next touch-down
     * and clears it.
     */
    private boolean showTip = false;
    /**
     * False until viewStubinflate has run from onWindowFocusChanged. While it is false, onClick
     * and onReload return early, because the pager views and fragment lists are still null.
     */
    private boolean viewStubInflate = false;

    @SingleClick
    @Override
    public void onClick(View v) {
        // Views behind the view stub are not ready until it has been inflated.
        if (!viewStubInflate) {
            return;
        }
        // Tabs and bar buttons first take the my-works fragments out of delete mode where needed,
        // so the delete bar is hidden before the screen changes.
        switch (v.getId()) {
            case R.id.bt_add:
                popAddEmpty();
                break;
            case R.id.btn_portrait:
                // Type 103 with templateGroup TEMPLATE starts an empty story-format edit, and the
                // square button below sends FEED instead. Each case then closes the add popup.
                Intent intent = new Intent(this, EditActivity.class);
                intent.putExtra("type", 103);
                intent.putExtra("templateGroup", "TEMPLATE");
                this.startActivity(intent);
                hideAddEmpty();
                break;
            case R.id.mask:
                hideAddEmpty();
                break;
            case R.id.btn_square:
                Intent it = new Intent(this, EditActivity.class);
                it.putExtra("type", 103);
                it.putExtra("templateGroup", "FEED");
                this.startActivity(it);
                hideAddEmpty();
                break;
            case R.id.bt_close:
                hideAddEmpty();
                break;
            case R.id.bt_my_story:
                onFeed();
                break;
            case R.id.bt_template:
                onTemplate();
                break;
            // Delete mode is cancelled first, then currentItem picks the screen: 2 (my story)
            // opens PreviewActivity under PREVIEW, and any other value opens PreviewFeedActivity
            // under PREVIEW_FEED. Their results come back in onActivityResult.
            case R.id.bt_preview:
                if (fragment != null) {
                    fragment.cancelDeleteMode();
                    hideDeleteLayout(this);
                }
                if (feedFragment != null) {
                    feedFragment.cancelDeleteMode();
                    hideDeleteLayout(this);
                }
                if (currentItem == 2) {
                    startActivityForResult(new Intent(this, PreviewActivity.class), PREVIEW);
                } else {
                    startActivityForResult(new Intent(this, PreviewFeedActivity.class), PREVIEW_FEED);
                }
                break;
            case R.id.bt_settings:
                if (fragment != null) {
                    fragment.cancelDeleteMode();
                }
                toSettingsActivity();
                break;
            case R.id.bt_template_story:
                if (fragment != null) {
                    fragment.cancelDeleteMode();
                    hideDeleteLayout(this);
                }
                if (feedFragment != null) {
                    feedFragment.cancelDeleteMode();
                    hideDeleteLayout(this);
                }
                // Moves to template page 0 and updates its tab, then calls the feed page's
                // clearGaTemplates; bt_template_feed below does the mirror image and clears the
                // template page.
                templateTabSelect();
                feedsFragment.clearGaTemplates();
                break;
            case R.id.bt_template_feed:
                if (fragment != null) {
                    fragment.cancelDeleteMode();
                    hideDeleteLayout(this);
                }
                if (feedFragment != null) {
                    feedFragment.cancelDeleteMode();
                    hideDeleteLayout(this);
                }
                templateViewPager.setCurrentItem(1);
                feedTabSelectui();
                templatesFragment.clearGaTemplates();
                break;
            case R.id.bt_feed:
                // Acts only when the feed tab isn't already selected. myFeedTabSelect moves the
                // works pager to page 1 and sets currentItem to 3.
                if (!btFeed.isSelected()) {
                    if (fragment != null) {
                        fragment.cancelDeleteMode();
                        hideDeleteLayout(this);
                    }
                    if (feedFragment != null) {
                        feedFragment.cancelDeleteMode();
                        hideDeleteLayout(this);
                    }
                    myFeedTabSelect();
                }
                break;
            case R.id.bt_story:
                if (!btStory.isSelected()) {
                    // myStoryTabSelect already cancels delete mode on the story fragment and
                    // restores the bar; the feed fragment is then cancelled as well.
                    myStoryTabSelect();
                    if (fragment != null) {
                        fragment.cancelDeleteMode();
                    }
                    if (feedFragment != null) {
                        feedFragment.cancelDeleteMode();
                    }
                }
                break;
            case R.id.txt_cancel_delete:
                // Leaves delete mode only for the fragment on the visible works page: page 0 is
                // the story list and page 1 the feed list.
                if (storyViewPager.getCurrentItem() == 0) {
                    if (fragment != null) {
                        fragment.cancelDeleteMode();
                        hideDeleteLayout(this);
                    }
                } else if (storyViewPager.getCurrentItem() == 1) {
                    if (feedFragment != null) {
                        if (feedFragment != null) {
                            feedFragment.cancelDeleteMode();
                            hideDeleteLayout(this);
                        }
                    }
                }
                break;
            case R.id.bt_delete:
                // Enters delete mode on the visible works page. The top bar swaps to the
                // selected-count label and cancel text before the fragment changes mode.
                if (storyViewPager.getCurrentItem() == 0) {
                    if (fragment != null) {
                        showDeleteLayout(this);
                        fragment.changeToDeleteMode();
                    }
                } else if (storyViewPager.getCurrentItem() == 1) {
                    if (feedFragment != null) {
                        showDeleteLayout(this);
                        feedFragment.changeToDeleteMode();
                    }
                }
                break;
            case R.id.bt_vip:
                // Cancels delete mode in both works lists, then opens the store under
                // STORE_CODE_RESULT through toPurchaseActivity, which also counts the visit.
                if (fragment != null) {
                    fragment.cancelDeleteMode();
                }
                if (feedFragment != null) {
                    feedFragment.cancelDeleteMode();
                }
                toPurchaseActivity();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.e("Lanch", "3333:  " + System.currentTimeMillis());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main222);
        // The ad SDK and the rewarded, interstitial and banner units start before the views are
        // bound.
        AppLovinSdk.initializeSdk(this);
        RewardUtil.initReward(this);
        IntersUtil.initInter(this);
        BannerUtil.loadBanner(this, (RelativeLayout) findViewById(R.id.banner_view));
        setupBillingClient();
        SystemUtil.hideBottomUIMenu(this);
        // Binds the @BindView fields. initUI below depends on them, and the returned Unbinder is
        // released in onDestroy.
        unbinder = ButterKnife.bind(this);
        DensityUtil.calculateScreenSize(this);
        EventBus.getDefault().register(this);
        int i = 0;
        // If either application-wide context is missing, the process is killed instead of running
        // without it. The same check repeats in onResume and onWindowFocusChanged.
        if (MyApplication.appContext == null || SharedContext.context == null) {
            Process.killProcess(Process.myPid());
            System.exit(i);
            return;
        }
        // The rate dialog appears on launches whose stored counter is even, checked before the
        // increment below. A stored 4 shows it and saves 5, and the next launch skips it. Once the
        // app is rated the check stops it for good.
        if (!SharePreferenceUtil.isRated(this.getApplicationContext())) {
            if (SharePreferenceUtil.getCounter(this.getApplicationContext()) % 2 == 0) {
                new RateDialog(this, false).show();
            }
        }
        SharePreferenceUtil.increateCounter(this.getApplicationContext());
        initUI();
        // Kept false until the first window focus inflates the stub, so taps on the bound views
        // are ignored until then.
        viewStubInflate = false;

        try {
            // When an unfinished edit was saved, the dialog is shown at once and copyingLastEdit
            // is set before the background copy starts. A tap on edit before the copy ends
            // therefore waits for it.
            if (SharePreferenceUtil.read("saveTemplate")) {
                LastEditDialog editDialog = new LastEditDialog(this, this);
                editDialog.show();
                copyingLastEdit = true;
                ThreadHelper.runBackground(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or missing temp file returns here, before the UI-thread step at
                        // the end, so copyingLastEdit stays true. edit() reads the same file and
                        // returns on empty before it looks at that flag.
                        String json = FileUtil.getStringFromFile(FileUtil.mTempPath + "tmp.json");
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }

                        Bitmap coverBm = null;
                        String coverPath = "";
                        Template template;
                        try {
                            template = JacksonUtils.readValue(json, Template.class);
                            // One timestamp names both files, so a work file and its cover share a
                            // suffix: work_T in .work and cover_T.jpg in .cover of the same group
                            // folder.
                            long time = System.currentTimeMillis();
                            String workPath = null;
                            // The group picks the folder tree: TEMPLATE goes under the story path
                            // and FEED under the feed path. checkDir is called on the .work and
                            // .cover subfolders before anything is written there.
                            if ("TEMPLATE".equals(template.templateGroup)) {
                                FileUtil.checkDir(FileUtil.mStoryPath + ".work/");
                                FileUtil.checkDir(FileUtil.mStoryPath + ".cover/");
                                workPath = FileUtil.mStoryPath + ".work/work_" + time;
                                coverPath = FileUtil.mStoryPath + ".cover/cover_" + time + ".jpg";
                            } else if ("FEED".equals(template.templateGroup)) {
                                // 重新保存到feed工作空间.
                                FileUtil.checkDir(FileUtil.mStoryFeedPath + ".work/");
                                FileUtil.checkDir(FileUtil.mStoryFeedPath + ".cover/");
                                workPath = FileUtil.mStoryFeedPath + ".work/work_" + time;
                                coverPath = FileUtil.mStoryFeedPath + ".cover/cover_" + time + ".jpg";
                            }
                            // The JSON is copied unchanged. Its path reaches catchTemplatePath
                            // only through the UI thread, where edit() reads it.
                            FileUtil.writeStringToFile(json, workPath);
                            final String savedPath = workPath;
                            runOnUiThread(() -> catchTemplatePath = savedPath);

                            // The cover is the bundled default image. Once it is saved,
                            // UpdateMyWorkEvent lets onReload refresh the matching works list, and
                            // the bitmap is then recycled.
                            coverBm = BitmapFactory.decodeResource(getResources(), R.drawable.default_image);
                            if (coverBm != null) {
                                ImageUtil.saveBitmap(coverBm, coverPath);
                                EventBus.getDefault().post(new UpdateMyWorkEvent(template.templateGroup));
                                if (coverBm != null) {
                                    coverBm.recycle();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after success and after a caught exception alike. It clears the
                        // copy flag and replays an edit() tap that arrived during the copy.
                        runOnUiThread(() -> {
                            copyingLastEdit = false;
                            if (pendingEdit) {
                                pendingEdit = false;
                                edit();
                            }
                        });
                    }
                });
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Log.e("Lanch", "4444:  " + System.currentTimeMillis());

    }

    /**
     * Connects the billing client. On a successful setup it stores, in pref file subs under key
     * isVip, whether any subscription or in-app purchase is in the PURCHASED state; onResume reads
     * that flag.
     */
    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(MainActivity.this).enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                }).build();

        //连接Google Play
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d("qq_MainActivty", "onBillingSetupFinished");
                    billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    //订阅项目
                    Purchase.PurchasesResult subsPurchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    Purchase.PurchasesResult inAppPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> subsPurchasesList = subsPurchases.getPurchasesList();
                    List<Purchase> inAppPurchasesList = inAppPurchases.getPurchasesList();
                    // Nothing is written when either list is null. Two empty lists store false.
                    // Otherwise the flag is true only if some purchase in either list is
                    // PURCHASED, so lists holding only pending purchases store false.
                    if (subsPurchasesList != null & inAppPurchasesList != null) {
                        if (subsPurchasesList.isEmpty() && inAppPurchasesList.isEmpty()) {
                            SharePreferenceUtil.setBoolInPref(MainActivity.this, "subs", "isVip", false);
                            Log.d("qq", "List<Purchase> empty!");
                        } else {
                            boolean purchased = false;
                            for (Purchase purchase : subsPurchasesList) {
                                Log.d("qq_sku", purchase.getSku());
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    purchased = true;
                                }
                            }
                            for (Purchase purchase : inAppPurchasesList) {
                                Log.d("qq_sku", purchase.getSku());
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    purchased = true;
                                }
                            }
                            SharePreferenceUtil.setBoolInPref(MainActivity.this, "subs", "isVip", purchased);
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection shows a toast and a log entry; this listener makes no attempt
                // to reconnect.
                Toast.makeText(MainActivity.this,"onBillingServiceDisconnected",Toast.LENGTH_SHORT).show();
                Log.d("qq_MainActivty", "onBillingServiceDisconnected");
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent() calls see the newest one.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (GlobalVal.msg_source != null) {
            Log.e(TAG, "msg_source: " + GlobalVal.msg_source);
        }

        // Navigation requested by a push message. On a cold start the pages don't exist yet, and
        // viewStubinflate hands the message on once they do.
        if (GlobalVal.op != null && GlobalVal.params != null) {
            if (templateViewPager != null) onPushMessage();
        }else {
            // showAssetTime counts how often a preview page has opened from here or from onResume,
            // and at 6 it blocks both branches. A stored 5 opens a page and saves 6, and the next
            // start opens none.
            int launch = SharePreferenceUtil.readInt("showAssetTime");
            // The new assets' page also needs both ConfigManager flags. It clears them together
            // with the showAssert pref, so it does not open again until showAssert is saved true
            // again.
            if (SharePreferenceUtil.read("showAssert") && launch < 6 && ConfigManager.getInstance().newAsset && ConfigManager.getInstance().showAsset) {
                ConfigManager.getInstance().newAsset = false;
                ConfigManager.getInstance().showAsset = false;
                SharePreferenceUtil.save("showAssert", false);
                SharePreferenceUtil.save("showAssetTime", launch + 1);
                startActivity(new Intent(this, AssetsPreviewActivity.class));
            } else if (SharePreferenceUtil.read("showAssert") && launch < 6 && ConfigManager.getInstance().templateAsset) {
                // The new templates' page, on the same terms, when the new assets' page isn't shown.
                ConfigManager.getInstance().templateAsset = false;
                // Only templateAsset is cleared here and showAssert stays set. This page can
                // therefore open on later starts while the count stays below 6 and the flag is set
                // again.
                SharePreferenceUtil.save("showAssetTime", launch + 1);
                startActivity(new Intent(this, TemplatePreviewActivity.class));
            }
        }

    }

    /** Opens the new assets' page on item sPos of group pos, as AssetsPreviewActivity reads them. */
    private void previewNewAsset(int pos, int sPos) {
        startActivity(new Intent(this, AssetsPreviewActivity.class).putExtra("previewNum", pos).putExtra("resourceNum", sPos));
    }

    /**
     * Navigates as the push message in GlobalVal asks (see onStart), then clears it.
     */
    private void onPushMessage() {

                // GlobalVal.params is dash-separated with at least four parts. Op 1 uses part 1 as
                // the asset group and part 3 as the item key; op 2 uses part 0 as the page type
                // and part 2 as the category.
                String op = GlobalVal.op;
                String params = GlobalVal.params;
                Log.e(TAG,"op: "+ op);
                Log.e(TAG,"params: "+ params);
                String[] split = params.split("-");

                // Fewer than four parts returns before GlobalVal.reset() at the end, so the
                // message stays in GlobalVal.
                if (split.length < 4) return;
                Log.e(TAG, "initFcm: " + split);

                // Example for op 1: params a-template-b-42 splits into a, template, b, 42. Part 1
                // upper-cased is TEMPLATE, so the loop finds the new-assets group whose first item
                // has that templateGroup and the item whose templateId prints as 42, then opens
                // the preview at those two indexes.
                switch (op){
                    case "1":
                        if (split[1] != null && split[3] != null) {
                            if ("TEMPLATE".equals(split[1].toUpperCase())) {
                                List<NewAssetsGroup> templates = ConfigManager.getInstance().getNewAssets();
                                int pos = 0;
                                int sPos = 0;
                                // Each group is matched by its first item's templateGroup. With
                                // several matches the last one wins. pos and sPos stay 0 when
                                // nothing matches, so the preview opens on the first item of the
                                // first group.
                                for (NewAssetsGroup template : templates) {
                                    if (template.newAssetss != null) {
                                        if (template.newAssetss.size() > 0) {
                                            String templateGroup = template.newAssetss.get(0).templateGroup;
                                            if (split[1].toUpperCase().equals(templateGroup)) {
                                                pos = ConfigManager.getInstance().getNewAssets().indexOf(template);
                                                List<NewAssets> eachTemplate = template.newAssetss;
                                                for (NewAssets newAssets : eachTemplate) {
                                                    if (split[3].equals(newAssets.templateId + "")) {
                                                        sPos = template.newAssetss.indexOf(newAssets);
                                                        Log.e(TAG, "onStart: " + pos + " " + sPos);
                                                    }
                                                }

                                            }

                                        }
                                    }
                                }
                                Log.e(TAG, "onStart: " + pos + " " + sPos);
                                previewNewAsset(pos, sPos);
                                // This break leaves the switch, so for TEMPLATE the log lines
                                // after the group chain are skipped; the other groups reach them.
                                break;
                            } else if ("FEED".equals(split[1].toUpperCase())) {
                                List<NewAssetsGroup> feeds = ConfigManager.getInstance().getNewAssets();
                                int pos = 0;
                                int sPos = 0;
                                for (NewAssetsGroup feed : feeds) {
                                    if (feed.newAssetss != null) {
                                        if (feed.newAssetss.size() > 0) {
                                            String feedTemplateGroup = feed.newAssetss.get(0).templateGroup;
                                            if (split[1].toUpperCase().equals(feedTemplateGroup)) {
                                                pos = ConfigManager.getInstance().getNewAssets().indexOf(feed);
                                                List<NewAssets> eachFeed = feed.newAssetss;
                                                for (NewAssets newAssets : eachFeed) {
                                                    if (split[3].equals(newAssets.templateId + "")) {
                                                        sPos = feed.newAssetss.indexOf(newAssets);
                                                    }
                                                }

                                            }

                                        }
                                    }
                                }
                                Log.e(TAG, "onStart: " + pos + " " + sPos);
                                previewNewAsset(pos, sPos);
                            } else if ("STICKER".equals(split[1].toUpperCase())) {
                                List<NewAssetsGroup> stickers = ConfigManager.getInstance().getNewAssets();
                                int pos = 0;
                                int sPos = 0;
                                for (NewAssetsGroup sticker : stickers) {
                                    if (sticker.newAssetss != null) {
                                        if (sticker.newAssetss.size() > 0) {
                                            String feedTemplateGroup = sticker.newAssetss.get(0).templateGroup;
                                            if (split[1].toUpperCase().equals(feedTemplateGroup)) {
                                                pos = ConfigManager.getInstance().getNewAssets().indexOf(sticker);
                                                List<NewAssets> eachFeed = sticker.newAssetss;
                                                for (NewAssets newAssets : eachFeed) {
                                                    if (newAssets.sticker != null) {
                                                        if (split[3].equals(newAssets.sticker.name)) {
                                                            sPos = sticker.newAssetss.indexOf(newAssets);
                                                            Log.e(TAG, "onStart: " + pos + " " + sPos);
                                                        }
                                                    }

                                                }

                                            }

                                        }
                                    }
                                }
                                Log.e(TAG, "onStart: " + pos + " " + sPos);
                                previewNewAsset(pos, sPos);
                            } else if ("MATERIAL".equals(split[1].toUpperCase())) {
                                List<NewAssetsGroup> materials = ConfigManager.getInstance().getNewAssets();
                                int pos = 0;
                                int sPos = 0;
                                for (NewAssetsGroup material : materials) {
                                    if (material.newAssetss != null) {
                                        if (material.newAssetss.size() > 0) {
                                            String feedTemplateGroup = material.newAssetss.get(0).templateGroup;
                                            if (split[1].toUpperCase().equals(feedTemplateGroup)) {
                                                pos = ConfigManager.getInstance().getNewAssets().indexOf(material);
                                                List<NewAssets> eachFeed = material.newAssetss;
                                                for (NewAssets newAssets : eachFeed) {
                                                    if (newAssets.materail != null) {
                                                        if (split[3].equals(newAssets.materail.name)) {
                                                            sPos = material.newAssetss.indexOf(newAssets);
                                                        }
                                                    }

                                                }

                                            }

                                        }
                                    }
                                }
                                Log.e(TAG, "onStart: " + pos + " " + sPos);
                                previewNewAsset(pos, sPos);
                            } else if ("BACKGROUND".equals(split[1].toUpperCase())) {
                                List<NewAssetsGroup> backgrounds = ConfigManager.getInstance().getNewAssets();
                                int pos = 0;
                                int sPos = 0;
                                for (NewAssetsGroup background : backgrounds) {
                                    if (background.newAssetss != null) {
                                        if (background.newAssetss.size() > 0) {
                                            String feedTemplateGroup = background.newAssetss.get(0).templateGroup;
                                            if (split[1].toUpperCase().equals(feedTemplateGroup)) {
                                                pos = ConfigManager.getInstance().getNewAssets().indexOf(background);
                                                List<NewAssets> eachFeed = background.newAssetss;
                                                for (NewAssets newAssets : eachFeed) {
                                                    if (newAssets.background != null) {
                                                        if (split[3].equals(newAssets.background.fileName)) {
                                                            sPos = background.newAssetss.indexOf(newAssets);
                                                        }
                                                    }

                                                }

                                            }

                                        }
                                    }
                                }
                                Log.e(TAG, "onStart: " + pos + " " + sPos);
                                previewNewAsset(pos, sPos);
                            } else if ("FONT".equals(split[1].toUpperCase())) {
                                List<NewAssetsGroup> fonts = ConfigManager.getInstance().getNewAssets();
                                int pos = 0;
                                int sPos = 0;
                                for (NewAssetsGroup font : fonts) {
                                    if (font.newAssetss != null) {
                                        if (font.newAssetss.size() > 0) {
                                            String feedTemplateGroup = font.newAssetss.get(0).templateGroup;
                                            if (split[1].toUpperCase().equals(feedTemplateGroup)) {
                                                pos = ConfigManager.getInstance().getNewAssets().indexOf(font);
                                                List<NewAssets> eachFeed = font.newAssetss;
                                                for (NewAssets newAssets : eachFeed) {
                                                    if (newAssets.font != null) {
                                                        if (split[3].equals(newAssets.font.fontName)) {
                                                            sPos = font.newAssetss.indexOf(newAssets);
                                                        }
                                                    }

                                                }

                                            }

                                        }
                                    }
                                }
                                Log.e(TAG, "onStart: " + pos + " " + sPos);
                                previewNewAsset(pos, sPos);
                            } else if ("FILTER".equals(split[1].toUpperCase())) {
                                List<NewAssetsGroup> filters = ConfigManager.getInstance().getNewAssets();
                                int pos = 0;
                                int sPos = 0;
                                for (NewAssetsGroup filter : filters) {
                                    if (filter.newAssetss != null) {
                                        if (filter.newAssetss.size() > 0) {
                                            String feedTemplateGroup = filter.newAssetss.get(0).templateGroup;
                                            if (split[1].toUpperCase().equals(feedTemplateGroup)) {
                                                pos = ConfigManager.getInstance().getNewAssets().indexOf(filter);
                                                List<NewAssets> eachFeed = filter.newAssetss;
                                                for (NewAssets newAssets : eachFeed) {
                                                    if (newAssets.filter != null) {
                                                        if (split[3].equals(newAssets.filter.filterName)) {
                                                            sPos = filter.newAssetss.indexOf(newAssets);
                                                        }
                                                    }

                                                }

                                            }

                                        }
                                    }
                                }
                                previewNewAsset(pos, sPos);
                            }
                            Log.e(TAG, "onStart: " + 0 + " " + 0);
                        }
                        Log.e(TAG, "onStart: " + 0 + " " + 0);
                        break;
                    // Op 2 leaves delete mode, switches to the template area's story or feed page,
                    // and then selects, in the matching fragment, each group whose category equals
                    // part 2. Example: FEED-x-summer-y shows the feed page and selects the feed
                    // group with category summer.
                    case "2":
                        String templateType = split[0].toUpperCase();
                        if ("TEMPLATE".equals(templateType)) {
                            if (fragment != null) {
                                fragment.cancelDeleteMode();
                                hideDeleteLayout(this);
                            }
                            if (feedFragment != null) {
                                feedFragment.cancelDeleteMode();
                                hideDeleteLayout(this);
                            }
                            templateTabSelect();
                            if (split[2] != null) {
                                List<TemplateGroup> templates = ConfigManager.getInstance().getTemplates();
                                for (TemplateGroup template : templates) {
                                    String category = split[2];
                                    if (category.equals(template.category)) {
                                        int index = ConfigManager.getInstance().getTemplates().indexOf(template);
                                        templatesFragment.selectPos(index);

                                    }
                                }
                            }
                        } else if ("FEED".equals(templateType)) {
                            if (fragment != null) {
                                fragment.cancelDeleteMode();
                                hideDeleteLayout(this);
                            }
                            if (feedFragment != null) {
                                feedFragment.cancelDeleteMode();
                                hideDeleteLayout(this);
                            }
                            templateViewPager.setCurrentItem(1);
                            feedTabSelectui();
                            Log.e(TAG, "initFcm: " + split[0]);
                            if (split[2] != null) {
                                List<TemplateGroup> feeds = ConfigManager.getInstance().getFeeds();
                                for (TemplateGroup feed : feeds) {
                                    String category = split[2];
                                    if (category.equals(feed.category)) {
                                        int index = ConfigManager.getInstance().getFeeds().indexOf(feed);
                                        feedsFragment.selectPos(index);
                                        Log.e(TAG, "initFcm: " + index);
                                    }
                                }
                            }
                        }
                        break;
                }


                GlobalVal.reset();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (MyApplication.appContext == null || SharedContext.context == null) {
            Process.killProcess(Process.myPid());
            System.exit(0);
            return;
        }
        // Inflation waits for the first focus change, gained or lost, not onCreate, unless edit()
        // has set forbidViewStub. The flag is set after inflating, and onClick responds from then
        // on.
        if (!forbidViewStub && viewStubInflate == false) {
            viewStubinflate();
            viewStubInflate = true;
        }
    }

    /**
     * Reached through the fragments' scroll listeners. It slides the template pager from 80dp down
     * up to its place over 300 ms and hides the top bar and both template tabs.
     */
    public void onUp() {
        ObjectAnimator objectAnimator =
                ObjectAnimator.ofFloat(templateViewPager, View.TRANSLATION_Y, DensityUtil.dp2px(80), 0);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        flTop.setVisibility(View.INVISIBLE);
        btTemplateStory.setVisibility(View.INVISIBLE);
        btTemplateFeed.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverse of onUp: slides the pager 80dp down over 300 ms and shows the top bar and template
     * tabs again.
     */
    public void onDown() {
        ObjectAnimator objectAnimator =
                ObjectAnimator.ofFloat(templateViewPager, View.TRANSLATION_Y, 0, DensityUtil.dp2px(80));
        objectAnimator.setDuration(300);
        objectAnimator.start();
        flTop.setVisibility(View.VISIBLE);
        btTemplateStory.setVisibility(View.VISIBLE);
        btTemplateFeed.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the stub and wires the views inside it. Order matters: initDatas creates the
     * fragments and lists that initViewPager's adapters read, and templateTabSelect needs the
     * adapter set before it moves the pager.
     */
    private void viewStubinflate() {
        Log.e("MainActivity", "viewStubinflate: ");
        viewStub.inflate();
        flTemplate = findViewById(R.id.fl_template);
        templateViewPager = findViewById(R.id.template_view_pager);
        // Posted, so it runs after this method has created the fragments. The 100 ms slide puts
        // the pager in the lowered onDown position, matching the visible top bar.
        templateViewPager.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator objectAnimator =
                        ObjectAnimator.ofFloat(templateViewPager, View.TRANSLATION_Y, 0, DensityUtil.dp2px(80));
                objectAnimator.setDuration(100);
                objectAnimator.start();
                // A push message that came with a cold start, now that the pages exist.
                if (GlobalVal.op != null && GlobalVal.params != null) onPushMessage();
            }
        });
        btTemplateStory = findViewById(R.id.bt_template_story);
        btTemplateFeed = findViewById(R.id.bt_template_feed);
        flMyStory = findViewById(R.id.fl_my_story);
        storyViewPager = findViewById(R.id.story_view_pager);
        btStory = findViewById(R.id.bt_story);
        btFeed = findViewById(R.id.bt_feed);

        tvTemplateStory = findViewById(R.id.tv_template_story);
        tvTemplateFeed = findViewById(R.id.tv_template_feed);
        tvStory = findViewById(R.id.tv_story);
        tvFeed = findViewById(R.id.tv_feed);

        btStory.setOnClickListener(this);
        btFeed.setOnClickListener(this);
        btTemplateStory.setOnClickListener(this);
        btTemplateFeed.setOnClickListener(this);
        // The template area starts selected, and inside my works so does the story tab.
        // clearMyStorySelectState runs first, so only the story tab ends up marked.
        btTemplate.setSelected(true);
        ivTemplate.setSelected(true);
        tvTemplate.setSelected(true);
        clearMyStorySelectState();
        tvStory.setSelected(true);
        btStory.setSelected(true);
        typeface = Typeface.createFromAsset(this.getAssets(), "fonts/ptserifbold.ttf");
        tvTemplateStory.setTypeface(typeface);
        tvTemplateFeed.setTypeface(typeface);
        tvStory.setTypeface(typeface);
        tvFeed.setTypeface(typeface);

        initDatas();
        initViewPager();
        templateTabSelect();

    }

    /**
     * Makes this activity the click listener of the bound views, closes the add popup, clears both
     * bottom tabs and reads the launch count for showTip. Views inside the stub are wired later,
     * in viewStubinflate.
     */
    private void initUI() {
        txt_cancel_delete.setOnClickListener(this);
        txt_delete_selected.setOnClickListener(this);
        btSettings.setOnClickListener(this);
        btVip.setOnClickListener(this);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (btVip != null) {
                            btVip.getVisibility();
                        }
                    }
                });
            }
        }, 1000, 5000);
        btDelete.setOnClickListener(this);
        btPreview.setOnClickListener(this);
        btTemplate.setOnClickListener(this);
        btMyStory.setOnClickListener(this);
        btAdd.setOnClickListener(this);
        bt_close.setOnClickListener(this);
        mask.setOnClickListener(this);
        btnPortrait.setOnClickListener(this);
        btnSquare.setOnClickListener(this);
        hideAddEmpty();
        clearTabSelectState();
        // Only a stored launchTime of exactly 2 arms the one-time touch swallow in
        // dispatchTouchEvent.
        if (SharePreferenceUtil.readInt("launchTime") == 2) {
            showTip = true;
        }
        for (Goods good : GoodsConfig.configs.values()) {
            if (VipManager.getInstance().isUnlock(good.name)) {
                break;
            }
        }
    }

    private void clearTabSelectState() {
        tvTemplate.setSelected(false);
        ivTemplate.setSelected(false);
        tvMyStory.setSelected(false);
        ivMyStory.setSelected(false);
        btTemplate.setSelected(false);
        btMyStory.setSelected(false);
    }

    /**
     * Resets both template tabs to unselected at 28 sp; the select methods then raise the chosen
     * one to 32.
     */
    private void clearTemplateSelectState() {
        tvTemplateStory.setSelected(false);
        tvTemplateFeed.setSelected(false);
        tvTemplateStory.setTextSize(28);
        tvTemplateFeed.setTextSize(28);
    }

    private void clearMyStorySelectState() {
        tvStory.setSelected(false);
        tvFeed.setSelected(false);
        btStory.setSelected(false);
        btFeed.setSelected(false);
        tvStory.setTextSize(28);
        tvFeed.setTextSize(28);
        tvStory.setTextSize(28);
        tvFeed.setTextSize(28);
    }

    /**
     * Shows BugRestartDialog on API 28 and up for two manufacturers, and on API 27 and up for two
     * brands and one further manufacturer. Brand names compare case-sensitively, manufacturers
     * without case. A true isFirstLaunchApp value for the current version code returns at once.
     */
    private void popAppRestart() {
        boolean hasLaunched = SharePreferenceUtil.read("isFirstLaunchApp" + SystemUtil.getVersionCode(this));
        if (hasLaunched) {
            return;
        }
        boolean pop = false;
        if (Build.VERSION.SDK_INT >= 28 && (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") ||
                Build.MANUFACTURER.equalsIgnoreCase("VIVO"))) {
            pop = true;
        } else if (Build.VERSION.SDK_INT >= 27) {
            if (Build.BRAND.equals("xiaomi") || Build.BRAND.equals("motorola") ||
                    Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
                pop = true;
            }
        }
        if (pop) {
            BugRestartDialog dialog = new BugRestartDialog(this);
            dialog.show();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // The VIP flag saved by the billing query triggers updateUI, which does nothing until the
        // stub has been inflated.
        boolean isVip = SharePreferenceUtil.getBoolFromPref(this, "subs", "isVip");
        if (isVip) {
            updateUI();
        }
        // Coming back to this screen takes both existing works lists out of delete mode.
        if (fragment != null) {
            fragment.cancelDeleteMode();
        }
        if (feedFragment != null) {
            feedFragment.cancelDeleteMode();
        }
        // Cleared so the next focus change can inflate the stub after edit() blocked it.
        forbidViewStub = false;
        if (MyApplication.appContext == null || SharedContext.context == null) {
            Process.killProcess(Process.myPid());
            System.exit(0);
            return;
        }

        Log.e("Lanch", "5555:  " + System.currentTimeMillis());
        Log.e("onResume", "maxHeight " + SharePreferenceUtil.readInt("exitFromEdit") + " " + ConfigManager.getInstance().newAsset);
        int launch = SharePreferenceUtil.readInt("showAssetTime");
        // Same test as the first branch in onStart, plus an exitFromEdit counter of at least 1, so
        // the new assets' page can also open on resume.
        if (SharePreferenceUtil.read("showAssert") && launch < 6 && ConfigManager.getInstance().newAsset && ConfigManager.getInstance().showAsset && SharePreferenceUtil.readInt("exitFromEdit") >= 1) {
            ConfigManager.getInstance().newAsset = false;
            ConfigManager.getInstance().showAsset = false;
            SharePreferenceUtil.save("showAssert", false);
            SharePreferenceUtil.save("showAssetTime", launch + 1);
            startActivity(new Intent(this, AssetsPreviewActivity.class));
        }
        // Non-VIP users see the VIP button only while the delete button is hidden, which
        // setNavTopView arranges on the template pages.
        if (VipManager.getInstance().isVip()) {
            btVip.setVisibility(View.GONE);
        } else {
            if (btDelete.getVisibility() != View.VISIBLE) {
                btVip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Needs both the bound button and the inflated pager. notifyDataSetChanged makes the template
     * pager re-evaluate its pages before the VIP button is hidden.
     */
    private void updateUI() {
        if (btVip != null && templateViewPager != null) {
            templateViewPager.getAdapter().notifyDataSetChanged();
            btVip.setVisibility(View.GONE);
            Log.d("qq", "updateUIupdateUI");
        }
    }

    /**
     * Keeps both pages of each pager in memory with an offscreen limit of 2. A swipe calls the
     * same tab-select methods the tab buttons use, which keeps the tabs, top bar and currentItem
     * in step with the visible page.
     */
    private void initViewPager() {
        templateViewPager.setOffscreenPageLimit(2);
        templateViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return templateFragmentList.get(position);
            }

            @Override
            public int getCount() {

                return templateFragmentList.size();
            }
        });
        templateViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        templateTabSelectUi();
                        break;
                    case 1:
                        feedTabSelectui();
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        storyViewPager.setOffscreenPageLimit(2);
        storyViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return storyFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return storyFragmentList.size();
            }
        });
        storyViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        myStoryTabSelect();
                        break;
                    case 1:
                        myFeedTabSelect();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Marks the feed tab at 32 sp, sets the bar for a works page, moves the works pager to page 1
     * with currentItem 3, has the feed fragment run initEmpty, and leaves its delete mode.
     */
    public void myFeedTabSelect() {
        clearMyStorySelectState();
        tvFeed.setSelected(true);
        tvFeed.setTextSize(32);
        btFeed.setSelected(true);
        setNavTopView(false, true);
        storyViewPager.setCurrentItem(1);
        currentItem = 3;
        ((MyFeedFragment) storyFragmentList.get(1)).initEmpty();
        if (feedFragment != null) {
            feedFragment.cancelDeleteMode();
            hideDeleteLayout(this);
        }
    }

    /**
     * Brings the fragment's scroll state in line with the tab bar. If the list reports its top
     * shown but the tabs are hidden, onScrollTop runs; if not while the tabs show, its onUp runs.
     * Then the feed tab is marked and currentItem becomes 1.
     */
    public void feedTabSelectui() {
        clearTemplateSelectState();

        if (feedsFragment.isShowTop && btTemplateFeed.getVisibility() != View.VISIBLE) {
            feedsFragment.onScrollTop();
        } else if (!feedsFragment.isShowTop && btTemplateFeed.getVisibility() == View.VISIBLE) {
            feedsFragment.onUp();
        }
        tvTemplateFeed.setSelected(true);
        tvTemplateFeed.setTextSize(32);
        setNavTopView(true, true);
        currentItem = 1;
    }

    /**
     * Same reconciliation as feedTabSelectui, for the template story page, ending with currentItem
     * 0.
     */
    public void templateTabSelectUi() {
        clearTemplateSelectState();
        if (templatesFragment.isShowTop && btTemplateStory.getVisibility() != View.VISIBLE) {
            templatesFragment.onScrollTop();
        } else if (!templatesFragment.isShowTop && btTemplateStory.getVisibility() == View.VISIBLE) {
            templatesFragment.onUp();
        }
        tvTemplateStory.setSelected(true);
        tvTemplateStory.setTextSize(32);
        setNavTopView(true, false);
        currentItem = 0;
    }

    /**
     * Counterpart of myFeedTabSelect for works page 0. It sets currentItem to 2, so the preview
     * button opens PreviewActivity.
     */
    public void myStoryTabSelect() {
        clearMyStorySelectState();
        tvStory.setSelected(true);
        tvStory.setTextSize(32);
        btStory.setSelected(true);
        setNavTopView(false, false);
        currentItem = 2;
        storyViewPager.setCurrentItem(0);
        ((MyStoryFragment) storyFragmentList.get(0)).initEmpty();
        if (fragment != null) {
            fragment.cancelDeleteMode();
            hideDeleteLayout(this);
        }
    }

    /**
     * Also calls templateTabSelectUi itself, so the tabs update even when the pager is already on
     * page 0.
     */
    public void templateTabSelect() {

        templateViewPager.setCurrentItem(0);
        templateTabSelectUi();

    }

    public void templateFeedSelect() {

        templateViewPager.setCurrentItem(1);
        feedTabSelectui();

    }

    /**
     * Creates the four page fragments. Both template fragments forward scroll direction to onUp
     * and onDown, so either page slides the same pager and top bar. fragment and feedFragment
     * become non-null only here.
     */
    private void initDatas() {
        templateFragmentList = new ArrayList<>();
        templatesFragment = new TemplatesFragment();
        feedsFragment = new FeedFragment();
        templatesFragment.setListener(new TemplatesFragment.OnScrollListener() {
            @Override
            public void onDown() {
                MainActivity.this.onDown();
            }

            @Override
            public void onUp() {
                MainActivity.this.onUp();
            }
        });
        feedsFragment.setListener(new FeedFragment.OnScrollListener() {
            @Override
            public void onDown() {
                MainActivity.this.onDown();
            }

            @Override
            public void onUp() {
                MainActivity.this.onUp();
            }
        });
        templateFragmentList.add(templatesFragment);
        templateFragmentList.add(feedsFragment);

        storyFragmentList = new ArrayList<>();
        storyFragmentList.add(new MyStoryFragment(this));
        storyFragmentList.add(new MyFeedFragment(this));
        fragment = (MyStoryFragment) storyFragmentList.get(0);
        feedFragment = (MyFeedFragment) storyFragmentList.get(1);
    }

    /**
     * Static helper on the given activity. It swaps the top bar into delete mode, showing the
     * selected-count label and cancel text and hiding the delete, VIP, settings and preview
     * buttons.
     */
    private static void showDeleteLayout(MainActivity activity) {
        activity.txt_delete_selected.setVisibility(View.VISIBLE);
        activity.txt_cancel_delete.setVisibility(View.VISIBLE);
        activity.btDelete.setVisibility(View.GONE);
        activity.btVip.setVisibility(View.GONE);
        activity.btSettings.setVisibility(View.GONE);
        activity.btPreview.setVisibility(View.GONE);
    }

    /**
     * Reverse of showDeleteLayout. Both delete texts are hidden, settings, preview and delete come
     * back, and a VIP user's VIP button stays hidden.
     */
    private static void hideDeleteLayout(MainActivity activity) {
        activity.txt_delete_selected.setVisibility(View.GONE);
        activity.txt_cancel_delete.setVisibility(View.GONE);
        activity.btDelete.setVisibility(View.VISIBLE);
        if (VipManager.getInstance().isVip()) {
            activity.btVip.setVisibility(View.GONE);
        } else {
            if (activity.btDelete.getVisibility() != View.VISIBLE) {
                activity.btVip.setVisibility(View.VISIBLE);
            }
        }
        activity.btSettings.setVisibility(View.VISIBLE);
        activity.btPreview.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only when switching from my works. The top bar is hidden if the template tabs are,
     * which matches a slid-up pager. Both frames stay in the layout, one VISIBLE and the other
     * INVISIBLE.
     */
    private void onTemplate() {
        if (!btTemplate.isSelected()) {
            if (btTemplateStory.getVisibility() != View.VISIBLE) {
                flTop.setVisibility(View.INVISIBLE);
            }
            templatesFragment.clearGaTemplates();
            feedsFragment.clearGaTemplates();
            clearTabSelectState();
            btTemplate.setSelected(true);
            ivTemplate.setSelected(true);
            tvTemplate.setSelected(true);
            if (fragment != null) {
                fragment.cancelDeleteMode();
                hideDeleteLayout(this);
            }
            if (feedFragment != null) {
                feedFragment.cancelDeleteMode();
                hideDeleteLayout(this);
            }
            currentItem = 0;
            setNavTopView(true, false);
            flTemplate.setVisibility(View.VISIBLE);
            flMyStory.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs only when switching from the template area. The top bar is always shown here, and
     * currentItem and the bar follow whichever works tab was last selected: 2 for story, 3 for
     * feed.
     */
    private void onFeed() {
        if (!btMyStory.isSelected()) {
            flTop.setVisibility(View.VISIBLE);
            templatesFragment.clearGaTemplates();
            feedsFragment.clearGaTemplates();
            clearTabSelectState();
            btMyStory.setSelected(true);
            tvMyStory.setSelected(true);
            ivMyStory.setSelected(true);
            if (fragment != null) {
                fragment.cancelDeleteMode();
                hideDeleteLayout(this);
            }
            if (feedFragment != null) {
                feedFragment.cancelDeleteMode();
                hideDeleteLayout(this);
            }
            if (btStory.isSelected()) {
                currentItem = 2;
                setNavTopView(false, false);
            } else if (btFeed.isSelected()) {
                currentItem = 3;
                setNavTopView(false, true);
            }
            flMyStory.setVisibility(View.VISIBLE);
            flTemplate.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Counts store visits in the toVip pref, then opens StoreActivity for a result, tagged with
     * vipGroup Main.
     */
    private void toPurchaseActivity() {

        int toVip = SharePreferenceUtil.readInt("toVip");
        SharePreferenceUtil.save("toVip", toVip + 1);
        Intent intent = new Intent(this, StoreActivity.class);
        intent.putExtra("vipGroup", "Main");
        startActivityForResult(intent, STORE_CODE_RESULT);
    }

    private void toSettingsActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Template pages (isTemplate true) show only the VIP button, and only for non-VIP users. Works
     * pages show delete and preview and hide the VIP button.
     */
    public void setNavTopView(boolean isTemplate, boolean is9V16) {
        if (VipManager.getInstance().isVip()) {
            btVip.setVisibility(View.GONE);
        } else {
            btVip.setVisibility(isTemplate ? View.VISIBLE : View.GONE);
        }
        btDelete.setVisibility(isTemplate ? View.GONE : View.VISIBLE);
        if (!isTemplate) {
            btPreview.setVisibility(View.VISIBLE);
        } else {
            btPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Only clickability changes; the button keeps its look and its visibility.
     */
    public void setPreviewBtnEnable(boolean enable) {
        btPreview.setClickable(enable);
    }

    /**
     * Delivered on the main thread even when posted from the restore task. FEED goes to the works
     * feed list, and any other group, TEMPLATE included, to the story list. Before the stub is
     * inflated the event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReload(UpdateMyWorkEvent event) {
        if (viewStubInflate == true) {
            if ("FEED".equals(event.group)) {
                if (storyFragmentList.get(1) != null) {
                    ((MyFeedFragment) storyFragmentList.get(1)).reload(event.group);
                }
            } else {
                if (storyFragmentList.get(0) != null) {
                    ((MyStoryFragment) storyFragmentList.get(0)).reload(event.group);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful store result makes both template adapters rebind their items.
        if (requestCode == STORE_CODE_RESULT && resultCode == RESULT_OK) {
            if (templatesFragment != null) {
                if (templatesFragment.adapter != null) {
                    templatesFragment.adapter.notifyDataSetChanged();
                }
            }
            if (feedsFragment != null) {
                if (feedsFragment.adapter != null) {
                    feedsFragment.adapter.notifyDataSetChanged();
                }
            }
        }

        if (resultCode == RESULT_OK && storyFragmentList != null) {
            if (requestCode == PREVIEW) {
                // selectPos falls back to 0 when absent. The item is opened through the fragment's
                // itemClick with ItemType.TEMPLATE, from either preview.
                int pos = data.getIntExtra("selectPos", 0);
                MyStoryFragment storyFragment = (MyStoryFragment) storyFragmentList.get(0);
                if (storyFragment != null) {
                    storyFragment.itemClick(pos, ItemType.TEMPLATE);
                }
            } else if (requestCode == PREVIEW_FEED) {
                int pos = data.getIntExtra("selectPos", 0);
                MyFeedFragment feedFragment = (MyFeedFragment) storyFragmentList.get(1);
                if (feedFragment != null) {
                    feedFragment.itemClick(pos, ItemType.TEMPLATE);
                }
            }
        }
    }

    /**
     * Cancels the timer from initUI, releases the ButterKnife bindings and unregisters from
     * EventBus, undoing what onCreate and initUI set up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        for (Goods good : GoodsConfig.configs.values()) {
            if (VipManager.getInstance().isUnlock(good.name)) {
                break;
            }
        }
        // Hides the VIP button only when the event names this one product; other VIP changes reach
        // the button through onResume and setNavTopView.
        if ("com.talrivo.photocollage.vipforever".equals(event.name)) {
            btVip.setVisibility(View.GONE);
        }
    }


    /**
     * Simulated taps: first the bottom template tab, so that area shows, then its story tab. Both
     * pass through onClick and its inflated-stub check. toFeed below does the same with the feed
     * tab.
     */
    public void toTemplate() {
        btTemplate.callOnClick();
        btTemplateStory.callOnClick();
    }

    public void toFeed() {
        btTemplate.callOnClick();
        btTemplateFeed.callOnClick();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While showTip is set, the first touch-down is consumed and the flag is cleared. The rest
        // of that gesture and every later touch are passed to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (showTip) {
                showTip = false;
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Callback from LastEditDialog. forbidViewStub is set first, before any early return. If the
     * temp file is empty, nothing opens. If it fails to parse, a toast is shown and "saveTemplate"
     * is cleared, so the dialog does not appear again. A tap while the work file is still being
     * copied runs once the copy ends.
     */
    @Override
    public void edit() {
        forbidViewStub = true;
        String data = FileUtil.getStringFromFile(FileUtil.mTempPath + "tmp.json");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (copyingLastEdit) {
            pendingEdit = true;
            return;
        }
        try {
            Intent intent = new Intent(this, EditActivity.class);
            // catchTemplatePath points at the copied work file, so EditActivity opens the copy
            // under type 101. The group comes from the temp JSON itself.
            intent.putExtra("templatePath", catchTemplatePath);
            intent.putExtra("type", 101);
            Template template = JacksonUtils.readValue(data, Template.class);
            intent.putExtra("templateGroup", template.templateGroup);
            this.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showMessageShort("The story is lost");
            SharePreferenceUtil.save("saveTemplate", false);
        }
    }

    /**
     * Shows the new-work popup with its mask and close button and hides the add button;
     * hideAddEmpty undoes each of these steps.
     */
    public void popAddEmpty() {
        mask.setVisibility(View.VISIBLE);
        popAddEmpty.setVisibility(View.VISIBLE);
        bt_close.setVisibility(View.VISIBLE);
        btAdd.setVisibility(View.GONE);

    }

    private void hideAddEmpty() {
        mask.setVisibility(View.GONE);
        popAddEmpty.setVisibility(View.GONE);
        bt_close.setVisibility(View.GONE);
        btAdd.setVisibility(View.VISIBLE);
    }

    /**
     * The label follows the visible works page: a count of 3 on page 0 reads 3 Story Selected, and
     * on page 1 it reads 3 Feed Selected.
     */
    @Override
    public void onItemClick(int count) {
        if (fragment != null && storyViewPager.getCurrentItem() == 0) {
            txt_delete_selected.setText(count + " " + "Story Selected");
        }
        if (feedFragment != null && storyViewPager.getCurrentItem() == 1) {
            txt_delete_selected.setText(count + " " + "Feed Selected");
        }
    }

    /**
     * Restores the normal top bar once a deletion ends, whichever works list reported it.
     */
    @Override
    public void onDeleteComplete() {
        if (fragment != null) {
            hideDeleteLayout(this);
        }
        if (feedFragment != null) {
            hideDeleteLayout(this);
        }
    }
}
