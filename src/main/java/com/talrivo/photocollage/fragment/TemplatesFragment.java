/*
 * Shows collage templates as a three-column grid with a horizontal category bar above it, and
 * turns category taps, template taps, pull-to-refresh and download events into changes of one
 * shared list, datas, which the grid adapter displays. Picking a category rebuilds datas from that
 * ConfigManager group, and a refresh reorders datas by a weighted random score and saves the new
 * order back into the group. Scrolling is summed in scrollY, which decides when the category bar
 * slides out of view and when the OnScrollListener host hears onUp or onDown. Tapping a template
 * either opens EditActivity or, for VIP templates, offers a rewarded video or the purchase screen.
 * EventBus events keep the grid in step with config updates, VIP changes and finished downloads.
 */
package com.talrivo.photocollage.fragment;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.adapter.CenterLayoutManager;
import com.talrivo.photocollage.adapter.ClassifyAdapter;
import com.talrivo.photocollage.adapter.TemplateAdapter;
import com.talrivo.photocollage.adapter.WrapContentGridLayoutManager;
import com.talrivo.photocollage.ads.RewardUtil;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.TemplateGroup;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
import com.talrivo.photocollage.bean.event.TemplateDownloadEvent;
import com.talrivo.photocollage.bean.event.TemplateUpdateEvent;
import com.talrivo.photocollage.bean.event.ThumbnailDownloadEvent;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.bean.template.entity.TemplateRank;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.RandomUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.view.TouchRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that also serves as the ItemClickListener for both adapters, telling category taps from
 * template taps by ItemType.
 */
public class TemplatesFragment extends Fragment implements ItemClickListener {

    @BindView(R.id.rvGroup)
    RecyclerView rvGroup;
    @BindView(R.id.swipe_target)
    TouchRecyclerView templateRecycle;
    @BindView(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    @BindView(R.id.tvLoading)
    TextView tvLoading;

    @BindView(R.id.bt_cbb)
    View bt_cbb;

    @BindView(R.id.bt_up)
    View bt_up;
    /**
     * Grid adapter built on the same datas instance, so changes to datas only show after a notify
     * call on it.
     */
    public TemplateAdapter adapter;
    private ClassifyAdapter classifyAdapter;
    private Unbinder unbinder;
    /**
     * Category groups from ConfigManager; the index field position picks which group fills datas.
     */
    private List<TemplateGroup> templateGroups;
    private int current = 0;
    /**
     * Template ids already seen fully on screen, filled by sendGaEvent with no duplicates and
     * emptied when the category changes.
     */
    private List<String> gaTemplates = new ArrayList<>();

    /**
     * Stops a second template tap from starting another editor or purchase flow; onResume and the
     * purchase paths set it back to false.
     */
    private boolean hasClicked = false;

    public void clearGaTemplates() {
        if (gaTemplates != null) {
            gaTemplates.clear();
        }
    }

    /**
     * Remains false until the first onScrolled callback has run, so that first callback never
     * starts the bar animations.
     */
    public boolean isInit = false;
    /**
     * True while the category bar is shown; the scroll handlers check it so the hide and show
     * animations do not run twice in a row.
     */
    public boolean isShow = true;
    /**
     * True until the host has been sent onUp; it becomes true again whenever onDown is sent.
     */
    public boolean isShowTop = true;

    /**
     * Host callback, told onUp when the grid has scrolled far enough to hide the top chrome and
     * onDown when it returns to the top.
     */
    OnScrollListener listener;

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public interface OnScrollListener {
        void onUp();

        void onDown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_templates, container, false);
        // Stores a reference to the fragment itself in a field.
        templatesFragment = this;
        if (null != fragmentView) {
            unbinder = ButterKnife.bind(this, fragmentView);
            initViews();
        }
        // Registration happens after the views are bound, because the subscriber methods touch
        // adapter, datas and the views; onDestroyView undoes it.
        EventBus.getDefault().register(this);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets a template be opened again once the user is back from the editor or the purchase
        // screen.
        hasClicked = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != unbinder) {
            unbinder.unbind();
        }
        // Matches the register call in onCreateView, so events stop arriving once the bound views
        // are released.
        EventBus.getDefault().unregister(this);
    }

    private TemplatesFragment templatesFragment;
    private List<TemplateRank> datas;
    private String selectGroup;

    /**
     * Changes only the highlight in the category bar; datas and the grid stay as they are.
     */
    public void selectPos(int pos) {
        classifyAdapter.selectPos(pos);
    }

    /**
     * Fills the grid from the first category, sets up both lists, and wires refresh and scroll
     * tracking; onCreateView calls it once the views are bound.
     */
    private void initViews() {
        Log.e("TemplatesFragment", "initViews: ");

        // The list is built here, so any handler that runs after initViews finds datas non-null,
        // though it may be empty.
        datas = new ArrayList<>();
        selectGroup = "All";
        // With no groups, or a first group with no template ids, the grid starts empty and the
        // adapter gets no TemplateGroup.
        templateGroups = ConfigManager.getInstance().getTemplates();

        if (templateGroups != null && templateGroups.size() > 0) {
            TemplateGroup templateGroup = templateGroups.get(0);
            if (templateGroup != null && templateGroup.templates != null) {
                for (String templateId : templateGroup.templates) {
                    TemplateRank templateRank = new TemplateRank();
                    templateRank.templateId = templateId;
                    datas.add(templateRank);
                }
            }
        }

        adapter = new TemplateAdapter(datas, this);
        if (templateGroups != null && templateGroups.size() > 0)
            adapter.setTemplateGroup(templateGroups.get(0));
        // The grid has three columns, so a flat position i in datas sits in row i / 3; for example
        // position 7 is in row 2.
        templateRecycle.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 3));
        templateRecycle.setAdapter(adapter);
        templateRecycle.setHasFixedSize(true);

        classifyAdapter = new ClassifyAdapter();
        // In right-to-left layouts the category bar is reversed and stacked from the end, so the
        // first category appears on the right.
        if (MyApplication.rtl) {
            centerLayoutManager = new CenterLayoutManager(MyApplication.appContext, CenterLayoutManager.HORIZONTAL, true);
            centerLayoutManager.setStackFromEnd(true);
        } else {
            centerLayoutManager = new CenterLayoutManager(MyApplication.appContext, CenterLayoutManager.HORIZONTAL, false);
        }
        rvGroup.setLayoutManager(centerLayoutManager);
        rvGroup.setAdapter(classifyAdapter);
        classifyAdapter.setItemClickListener(this);

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                TemplatesFragment.this.onRefresh();
            }
        });

        // Only pull-down refresh is used; pulling up to load more is off.
        swipeToLoadLayout.setLoadMoreEnabled(false);

        // The category adapter is given the same list object held in templateGroups.
        classifyAdapter.setData(templateGroups);

        // Auto-refresh only from the second launch on
        if (SharePreferenceUtil.readInt("launchTime") > 1)
            swipeToLoadLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!isDetached() && null != swipeToLoadLayout) {
                        swipeToLoadLayout.setRefreshing(true);
                    }
                }
            });

        // Posted so it runs after layout, when rvGroup has a measured height; it then pushes the
        // grid down by that height so it sits below the category bar.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!isDetached() && null != swipeToLoadLayout && null != rvGroup) {
                    ObjectAnimator mAnimator = ObjectAnimator.ofFloat(swipeToLoadLayout, View.TRANSLATION_Y, 0, rvGroup.getHeight());
                    mAnimator.setDuration(300);
                    mAnimator.start();
                }
            }
        });

        // The TouchRecyclerView callback covers a drag at the bottom of a list too short to scroll
        // further, where onScrolled would not fire.
        templateRecycle.setListener(new TouchRecyclerView.OnScrollListener() {
            @Override
            public void onScroll(float dy) {
                // Fires once, only when the list cannot scroll further down, dy is negative and
                // the host has not yet been sent onUp.
                if (!templateRecycle.canScrollVertically(1) && dy < 0 && isShowTop) {
                    isShow = false;
                    isShowTop = false;
                    if (null != listener) {
                        listener.onUp();
                    }

                    // Animates from the current translations, not fixed ones, because the bar may
                    // already be partly moved.
                    ObjectAnimator mAnimator = ObjectAnimator.ofFloat(rvGroup, View.TRANSLATION_Y, rvGroup.getTranslationY(), -rvGroup.getHeight());
                    mAnimator.setDuration(300);
                    mAnimator.start();

                    ObjectAnimator mAnimator2 = ObjectAnimator.ofFloat(swipeToLoadLayout, View.TRANSLATION_Y, swipeToLoadLayout.getTranslationY(), 0);
                    mAnimator2.setDuration(300);
                    mAnimator2.start();
                }
            }
        });
        // Tracks distance scrolled and records viewed templates whenever the scroll state changes.
        templateRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Called for every state change, idle included, so the ids on screen when
                // scrolling stops are recorded.
                sendGaEvent(recyclerView);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // scrollY is a sum of the dy values, not a position the list reports, so every
                // method that jumps the list to the top also sets it back to 0.
                scrollY += dy;

                Log.e(EventBus.TAG, "dy:" + isShow + " scrollY:" + scrollY + " getY:" + rvGroup.getY());

                // With a category bar height H, the bar hides once scrollY reaches H; for example,
                // with H = 120 it slides up when scrollY reaches 120, and the grid moves from 120
                // up to 0.
                if (isInit && isShow && scrollY >= rvGroup.getHeight()) {
                    isShow = false;
                    ObjectAnimator mAnimator = ObjectAnimator.ofFloat(rvGroup, View.TRANSLATION_Y, 0, -rvGroup.getHeight());
                    mAnimator.setDuration(300);
                    mAnimator.start();

                    ObjectAnimator mAnimator2 = ObjectAnimator.ofFloat(swipeToLoadLayout, View.TRANSLATION_Y, rvGroup.getHeight(), 0);
                    mAnimator2.setDuration(300);
                    mAnimator2.start();
                } else if (isInit && isShowTop && scrollY >= rvGroup.getHeight() + DensityUtil.dp2px(80)) {
                    // Reached at H plus 80dp, for example 120 + 240 = 360 at a density of 3, and
                    // only after the bar is already hidden, since the first branch wins while
                    // isShow is true.
                    isShowTop = false;
                    if (null != listener) {
                        listener.onUp();
                    }
                } else if (isInit && !isShow && scrollY <= 0) {
                    // Once scrollY is back to 0 or less, both flags reset, the host gets onDown
                    // and the bar and grid slide back to their first positions.
                    isShow = true;
                    isShowTop = true;
                    if (null != listener) {
                        listener.onDown();
                    }

                    ObjectAnimator mAnimator = ObjectAnimator.ofFloat(rvGroup, View.TRANSLATION_Y, -rvGroup.getHeight(), 0);
                    mAnimator.setDuration(300);
                    mAnimator.start();

                    ObjectAnimator mAnimator2 = ObjectAnimator.ofFloat(swipeToLoadLayout, View.TRANSLATION_Y, 0, rvGroup.getHeight());
                    mAnimator2.setDuration(300);
                    mAnimator2.start();
                }
                // The scroll-to-top button appears once the sum passes twice the grid height; for
                // example, past 2000 for a grid 1000 tall.
                if (scrollY > templateRecycle.getHeight() * 2) {
                    bt_up.setVisibility(View.VISIBLE);
                } else {
                    bt_up.setVisibility(View.INVISIBLE);
                }

                // Set only at the end, so the first onScrolled call tests each branch with isInit
                // still false.
                isInit = true;
            }
        });
    }

    private CenterLayoutManager centerLayoutManager;

    /**
     * Sum of vertical scroll offsets in pixels since the grid last went to the top or changed
     * content.
     */
    public int scrollY = 0;

    /**
     * Adds the template ids of fully visible grid items to gaTemplates, using the layout manager's
     * visible range as positions in datas.
     */
    public void sendGaEvent(RecyclerView recyclerView) {
        if (null != recyclerView) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            if (null != layoutManager) {
                int firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Does nothing when no item is fully visible, or when the first and last fully
                // visible positions are equal, so a lone visible item adds nothing.
                if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == -1 || firstVisibleItemPosition >= lastVisibleItemPosition)
                    return;
                // The range is inclusive; first 3 and last 8 give the ids at positions 3 through
                // 8, with any position outside datas skipped.
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    if (null != datas) {
                        if (datas.size() > i && i >= 0) {
                            String templateId = datas.get(i).templateId;
                            // The contains check keeps each id in gaTemplates only once until
                            // clearGaTemplates runs.
                            if (null != templateId && null != gaTemplates && !gaTemplates.contains(templateId)) {
                                try {
                                    gaTemplates.add(templateId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Bound to the scroll-to-top button; the refresh path also calls it when the bar has slid
     * fully out of view.
     */
    @OnClick(R.id.bt_up)
    public void onScrollTop() {
        isShow = true;
        isShowTop = true;
        if (null != listener) {
            listener.onDown();
        }

        // A jump to position 0 fires no smooth scroll, so scrollY is set back to 0 by hand at the
        // end.
        templateRecycle.scrollToPosition(0);

        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(rvGroup, View.TRANSLATION_Y, -rvGroup.getHeight(), 0);
        mAnimator.setDuration(300);
        mAnimator.start();

        ObjectAnimator mAnimator2 = ObjectAnimator.ofFloat(swipeToLoadLayout, View.TRANSLATION_Y, 0, rvGroup.getHeight());
        mAnimator2.setDuration(300);
        mAnimator2.start();

        // Keeps the scroll sum in line with the list's new top position.
        scrollY = 0;
    }

    /**
     * Hides the category bar and tells the host onUp without changing the grid's scroll position.
     */
    public void onUp() {
        isShow = false;
        isShowTop = false;
        if (null != listener) {
            listener.onUp();
        }
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(rvGroup, View.TRANSLATION_Y, 0, -rvGroup.getHeight());
        mAnimator.setDuration(300);
        mAnimator.start();

        ObjectAnimator mAnimator2 = ObjectAnimator.ofFloat(swipeToLoadLayout, View.TRANSLATION_Y, rvGroup.getHeight(), 0);
        mAnimator2.setDuration(300);
        mAnimator2.start();
    }

    /**
     * Works out a new order off the main thread, then swaps it into datas and the saved group on
     * the UI thread, then runs the refresh end steps there.
     */
    public void onRefresh() {
        // The score pass reads the ConfigManager lists on a background thread, while datas itself
        // is changed only inside UI-thread runnables.
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != datas) {
                        if (datas.size() > 0) {
                            // Reshuffle templates by a random score weighted by the config lists
                            ArrayList<TemplateRank> templateRanks = new ArrayList<>(datas);
                            // The copied list holds the same TemplateRank objects as datas, so
                            // setting score here changes the items datas holds.
                            for (TemplateRank templateRank : templateRanks) {
                                // Base comes from RandomUtil.randomAvg(0, 8); new adds 1, feature
                                // adds 2, the minus lists take away 2 and 4, so base 5 on the new
                                // and feature lists scores 8.
                                templateRank.score = RandomUtil.randomAvg(0, 8);
                                String templateId = templateRank.templateId;
                                if (null != templateId) {
                                    if (ConfigManager.getInstance().getTemplateNew().contains(templateId)) {
                                        templateRank.score++;
                                    }
                                    if (ConfigManager.getInstance().getTemplateFeature().contains(templateId)) {
                                        templateRank.score += 2;
                                    }
                                    if (ConfigManager.getInstance().getTemplateMinus2().contains(templateId)) {
                                        templateRank.score -= 2;
                                    }
                                    if (ConfigManager.getInstance().getTemplateMinus4().contains(templateId)) {
                                        templateRank.score -= 4;
                                    }
                                }
                            }
                            // Sorts highest score first; comparing scores 8 and 3 gives 3 - 8 =
                            // -5, so the score of 8 comes before the score of 3.
                            Collections.sort(templateRanks, new Comparator<TemplateRank>() {
                                public int compare(TemplateRank t1, TemplateRank t2) {
                                    try {
                                        return t2.score - t1.score;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return 0;
                                }
                            });
                            // This runnable is queued before the one that calls
                            // notifyDataSetChanged below.
                            ThreadHelper.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The new order is written into the selected group and saved,
                                    // so it stays after reload; position outside the group list
                                    // leaves the config untouched.
                                    TemplateGroup templateGroup = templateGroups != null && position < templateGroups.size() ? templateGroups.get(position) : null;
                                    if (null != templateGroup && null != templateGroup.templates) {
                                        templateGroup.templates.clear();
                                        for (TemplateRank templateRank : templateRanks) {
                                            templateGroup.templates.add(templateRank.templateId);
                                        }
                                        ConfigManager.getInstance().saveTemplateConfig();
                                    }
                                    // Cleared and refilled in place because the adapter holds this
                                    // same list object.
                                    datas.clear();
                                    datas.addAll(templateRanks);
                                }
                            });
                        }
                    }
                    // Queued even when datas is empty, so the refresh spinner still stops.
                    ThreadHelper.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDetached() && null != swipeToLoadLayout && null != tvLoading && null != adapter) {
                                if (null != rvGroup) {
                                    // getY equals minus the bar height only when the bar has slid
                                    // fully up, so in that case onScrollTop brings it back.
                                    if (rvGroup.getY() == -rvGroup.getHeight()) {
                                        onScrollTop();
                                    }
                                }
                                tvLoading.setText(R.string.Resources_renewed);

                                // notifyDataSetChanged makes the grid show the new order;
                                // sendGaEvent then records the ids now fully visible.
                                adapter.notifyDataSetChanged();
                                sendGaEvent(templateRecycle);
                                // The 500 passed to ThreadHelper spaces the steps: the spinner
                                // stops first, and a second 500 later the label goes back to the
                                // loading text.
                                ThreadHelper.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isDetached() && null != swipeToLoadLayout && null != tvLoading && null != adapter) {
                                            swipeToLoadLayout.setRefreshing(false);
                                            ThreadHelper.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isDetached() && null != tvLoading)
                                                        tvLoading.setText(R.string.Loading);
                                                }
                                            }, 500);
                                        }
                                    }
                                }, 500);
                            }
                        }
                    });
                } catch (Exception e) {
                    // On any failure the text of the exception is shown in a toast, and the
                    // spinner is stopped after the same 500 step.
                    e.printStackTrace();
                    ToastUtil.showMessageLong(e.toString());
                    ThreadHelper.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDetached() && null != swipeToLoadLayout)
                                swipeToLoadLayout.setRefreshing(false);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Reloads the category list after a config update, keeps the selected category if it still
     * exists, and refills the grid from it at the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTemplate(TemplateUpdateEvent event) {
        Log.e(EventBus.TAG, "onUpdateTemplate: " + event);
        if (null != adapter) {
            templateGroups = ConfigManager.getInstance().getTemplates();
            if (templateGroups != null && !templateGroups.isEmpty())
                Log.e(EventBus.TAG, "onUpdateTemplate: " + templateGroups.get(0).isNew);
            classifyAdapter.setData(templateGroups);
            classifyAdapter.notifyDataSetChanged();
            // Keeps the selected category index, or falls back to the first category when the
            // new list is shorter.
            if (templateGroups != null && position >= templateGroups.size()) {
                position = 0;
                classifyAdapter.selectPos = 0;
            }
            // Picks the group at the clamped position; with no groups the grid becomes empty.
            TemplateGroup templateGroup = templateGroups != null && position < templateGroups.size() ? templateGroups.get(position) : null;
            datas.clear();
            if (templateGroup != null && templateGroup.templates != null) {
                for (String templateId : templateGroup.templates) {
                    TemplateRank templateRank = new TemplateRank();
                    templateRank.templateId = templateId;
                    datas.add(templateRank);
                }
            }
            adapter.notifyDataSetChanged();
            // Scrolls to the top and sets scrollY to 0 in step, since the contents have been
            // replaced.
            templateRecycle.scrollToPosition(0);
            scrollY = 0;
        }
    }

    /**
     * VIP state changes can alter what each cell shows, so every grid item is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(VipStateChangeEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles a thumbnail download of type 1 by redrawing only the grid cells whose template id
     * matches the part of the file name before the first dot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        if (!isDetached()) {
            ThumbnailDownloadConfig target = (ThumbnailDownloadConfig) event.target;
            if (target.type == 1 && target != null) {
                if (adapter != null) {
                    if (target.filename != null) {
                        if (datas != null && datas.size() > 0) {
                            // For example, a file named 15.png splits to 15, which is compared
                            // with each templateId.
                            String[] split = target.filename.split("\\.");
                            for (TemplateRank templateRank : datas) {
                                if (null != templateRank) {
                                    String templateId = templateRank.templateId;
                                    if (null != templateId) {
                                        if (templateId.equals(split[0])) {
                                            // indexOf returns the first match, so if datas held
                                            // the same TemplateRank twice the same position would
                                            // be redrawn twice.
                                            int index = datas.indexOf(templateRank);
                                            Log.e("ThumbnailDownloadEvent", "onReloadFilm111: " + split[0] + " " + index);
                                            adapter.notifyItemChanged(index);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws the grid cell of each template whose id equals the downloaded template id, so its
     * download state can update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(TemplateDownloadEvent event) {
        if (!isDetached()) {
            Log.e(EventBus.TAG, "TemplateDownloadEvent: " + event.templateId);
            if (null != event.templateId)
                if (adapter != null) {
                    if (datas != null && datas.size() > 0) {
                        for (TemplateRank templateRank : datas) {
                            if (null != templateRank) {
                                String templateId = templateRank.templateId;
                                if (null != templateId) {
                                    if (templateId.equals(event.templateId)) {
                                        adapter.notifyItemChanged(datas.indexOf(templateRank));
                                    }
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * Index of the selected category in the template groups; refresh and config updates both read
     * it.
     */
    private int position = 0;

    /**
     * Handles taps from both adapters: ItemType.TEMPLATE opens a template, and any other type
     * means a category was picked.
     */
    @Override
    public void itemClick(int position, ItemType type) {
        if (type == ItemType.TEMPLATE) {
            // Ignores taps while a flow from an earlier tap is still open.
            if (hasClicked)
                return;
            if (null != datas && datas.size() > 0) {

                hasClicked = true;
                // Template ids are numeric strings that count from 1, while files and EditActivity
                // count from 0; id 12 loads template11.json and opens with templateId 11.
                final String str2 = datas.get(position).templateId;

                ConfigManager instance = ConfigManager.getInstance();
                ThreadHelper.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The template is loaded inside a runnable passed to
                        // ThreadHelper.runOnUIThread, after hasClicked is already set.
                        final Template template = instance.getTemplate("template" + (Integer.valueOf(str2) - 1) + ".json");

                        if (!isDetached() && getActivity() != null) {
                            boolean checkVip = false;
                            ArrayList arrayList = new ArrayList<>();
                            // arrayList goes to checkVipResource and is then handed to the
                            // purchase screen; a true result sends the tap down the premium path.
                            if (VipManager.getInstance().checkVipResource(template, arrayList)) {
                                checkVip = true;
                            }
                            if (checkVip) {
                                // The choice dialog appears only when a rewarded ad is ready; with
                                // none ready the user goes straight to the purchase screen.
                                if (RewardUtil.isLoadReward()) {
                                    new AlertDialog.Builder(getContext())
                                            .setTitle("Premium Template")
                                            .setMessage("Watch video reward or purchase VIP to use this template!")
                                            .setCancelable(false)
                                            .setPositiveButton("Watch Video", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // A new listener is set on the shared rewarded ad
                                                    // each time, so the one from the latest tap decides
                                                    // what happens when the ad closes.
                                                    RewardUtil.mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                                        @Override
                                                        public void onRewardedVideoAdLoaded() {
                                                            Log.d("qq_templateFragment", "onRewardedVideoAdLoaded");
                                                        }

                                                        @Override
                                                        public void onRewardedVideoAdOpened() {

                                                        }

                                                        @Override
                                                        public void onRewardedVideoStarted() {

                                                        }

                                                        @Override
                                                        public void onRewardedVideoAdClosed() {
                                                            Log.d("qq_templateFragment", "onRewardedVideoAdClosed");
                                                            // Loads the next ad before opening the editor, so a
                                                            // later premium tap can find one ready.
                                                            RewardUtil.mRewardedVideoAd.loadAd(getString(R.string.gg_reward_id), new AdRequest.Builder().build());
                                                            Intent editIntent = new Intent(getActivity(), EditActivity.class);
                                                            editIntent.putExtra("templateId", Integer.valueOf(str2) - 1);
                                                            editIntent.putExtra("templateGroup", "TEMPLATE");
                                                            editIntent.putExtra("selectGroup", selectGroup);
                                                            // Same extras as the free path, plus isReward set to
                                                            // true.
                                                            editIntent.putExtra("isReward", true);
                                                            startActivity(editIntent);
                                                        }

                                                        @Override
                                                        public void onRewarded(RewardItem rewardItem) {

                                                        }

                                                        @Override
                                                        public void onRewardedVideoAdLeftApplication() {

                                                        }

                                                        @Override
                                                        public void onRewardedVideoAdFailedToLoad(int i) {
                                                            Log.d("qq_templateFragment", "onRewardedVideoAdFailedToLoad");
                                                        }

                                                        @Override
                                                        public void onRewardedVideoCompleted() {

                                                        }
                                                    });
                                                    RewardUtil.showReward();
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton("Upgrade VIP", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    StringBuilder sb = new StringBuilder();
                                                    sb.append("模板_Story_");
                                                    sb.append(Integer.valueOf(str2) - 1);
                                                    // Opens the purchase screen with the VIP resources
                                                    // collected above and the unshifted template id.
                                                    VipManager.getInstance().toPurchaseActivity(getActivity(), "Story", arrayList, str2);
                                                    StringBuilder sb2 = new StringBuilder();
                                                    sb2.append(Integer.valueOf(str2) - 1);
                                                    sb2.append("");
                                                    // Lets taps through again because this path leaves
                                                    // the fragment only for purchase; the editor path
                                                    // waits for onResume instead.
                                                    hasClicked = false;
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("模板_Story_");
                                    sb.append(Integer.valueOf(str2) - 1);
                                    // Path taken when no reward ad is loaded; the purchase screen
                                    // opens at once, with no dialog.
                                    VipManager.getInstance().toPurchaseActivity(getActivity(), "Story", arrayList, str2);
                                    StringBuilder sb2 = new StringBuilder();
                                    sb2.append(Integer.valueOf(str2) - 1);
                                    sb2.append("");
                                    hasClicked = false;
                                }
                            } else {
                                // Free templates open the editor right away; hasClicked stays true
                                // until onResume.
                                Intent editIntent = new Intent(getActivity(), EditActivity.class);
                                editIntent.putExtra("templateId", Integer.valueOf(str2) - 1);
                                editIntent.putExtra("templateGroup", "TEMPLATE");
                                editIntent.putExtra("selectGroup", selectGroup);
                                startActivity(editIntent);
                            }
                        }
                    }
                });
            }
        } else {
            // Saves the category index so refresh and config updates act on this group.
            this.position = position;
            // Scrolls the category bar so the tapped category is brought into view, using a new
            // empty RecyclerView.State.
            centerLayoutManager.smoothScrollToPosition(rvGroup, new RecyclerView.State(), position);

            // Reads the groups again from ConfigManager, not from the templateGroups field, so the
            // index is taken against the current config.
            List<TemplateGroup> templates = ConfigManager.getInstance().getTemplates();
            TemplateGroup templateGroup = templates.get(position);
            selectGroup = templateGroup.category;
            if (templateGroup.templates != null) {
                datas.clear();
                for (String templateId : templateGroup.templates) {
                    TemplateRank templateRank = new TemplateRank();
                    templateRank.templateId = templateId;
                    datas.add(templateRank);
                }
                adapter.setTemplateGroup(templateGroup);
                adapter.notifyDataSetChanged();
                templateRecycle.scrollToPosition(0);
            }
            // A new category starts a new count: scrollY goes to 0, the list of seen ids is
            // emptied, and the ids now fully visible are recorded.
            scrollY = 0;
            clearGaTemplates();
            sendGaEvent(templateRecycle);
        }
    }
}
