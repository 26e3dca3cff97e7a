/*
 * Shows collage templates as a three-column grid, with a horizontal category strip above it that
 * slides out of view as the grid scrolls and slides back at the top. The list `datas` is shared
 * with the grid adapter and is rebuilt in place whenever a category is chosen, a feed update
 * arrives or a pull-to-refresh re-ranks it. Refresh scores and sorts the templates on a background
 * thread, saves the new order into the selected group, then swaps the list on the UI thread.
 * Event-bus messages redraw single cells or the whole grid. Tapping a template opens the editor
 * directly, or first offers a rewarded video or a VIP purchase.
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

import androidx.annotation.NonNull;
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
import com.talrivo.photocollage.adapter.FeedAdapter;
import com.talrivo.photocollage.adapter.WrapContentGridLayoutManager;
import com.talrivo.photocollage.ads.RewardUtil;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.TemplateGroup;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
import com.talrivo.photocollage.bean.event.FeedDownloadEvent;
import com.talrivo.photocollage.bean.event.FeedUpdateEvent;
import com.talrivo.photocollage.bean.event.ThumbnailDownloadEvent;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.bean.template.entity.TemplateRank;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.RandomUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.view.TouchRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both the category strip adapter and the grid adapter report taps through itemClick, which tells
 * them apart by ItemType.
 */
public class FeedFragment extends Fragment implements ItemClickListener {

    @BindView(R.id.swipe_target)
    TouchRecyclerView feedRecycle;
    /**
     * Backing list handed to FeedAdapter's constructor and then mutated in place, so each change
     * must be followed by a notify call. Entries built here carry only templateId until a refresh
     * assigns scores.
     */
    private List<TemplateRank> datas;
    public FeedAdapter adapter;
    /**
     * Categories as read from ConfigManager. Index 0 fills the grid at start, and `position`
     * indexes into this list later.
     */
    private List<TemplateGroup> templateGroups;
    private ClassifyAdapter classifyAdapter;
    private FeedFragment feedFragment;
    @BindView(R.id.tvLoading)
    TextView tvLoading;
    @BindView(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Starts as "All" and becomes the category of the last tapped group. It is passed to
     * EditActivity as the "selectGroup" extra.
     */
    private String selectGroup;
    private Unbinder unbinder;
    @BindView(R.id.rvGroup)
    RecyclerView rvGroup;
    /**
     * Kept so a tapped category can be smooth-scrolled toward the center of the strip.
     */
    private CenterLayoutManager centerLayoutManager;
    private int feedClickID;

    private int current = 0;

    /**
     * Template ids seen fully visible since the last clear. The contains check keeps each id at
     * most once, and the list is emptied on every category switch.
     */
    private List<String> gaTemplates = new ArrayList<>();

    /**
     * Stays false until the first onScrolled call has finished. That first call therefore never
     * animates the strip, because every branch there checks isInit.
     */
    public boolean isInit = false;

    public void clearGaTemplates() {
        if (gaTemplates != null) {
            gaTemplates.clear();
        }
    }

    /**
     * Views are bound before initViews, which reads the bound fields. EventBus registration here
     * pairs with the unregister in onDestroyView. Registration happens even if inflation returned
     * null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate) {
        View view = inflater.inflate(R.layout.fragment_templates, container, false);
        feedFragment = this;
        if (view != null) {
            unbinder = ButterKnife.bind(this, view);
            initViews();
        }
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables template taps after returning from the editor or the purchase screen, which
        // leave hasClicked set to true.
        hasClicked = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view fields, which is why the delayed runnables below
        // null-check them before use.
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Forwards the index to the strip adapter, so it needs initViews to have created
     * classifyAdapter first.
     */
    public void selectPos(int selectPos) {
        classifyAdapter.selectPos(selectPos);
        Log.e(EventBus.TAG, "initFcm: " + selectPos);
    }

    /**
     * Fills the grid from the first category and wires up both lists, pull-to-refresh, the opening
     * slide-in and the two scroll listeners that drive the strip's show and hide states.
     */
    private void initViews() {

        datas = new ArrayList<>();
        selectGroup = "All";

        // If no groups are configured, `datas` stays empty and the adapter gets no group.
        templateGroups = ConfigManager.getInstance().getFeeds();
        if (this.templateGroups != null && this.templateGroups.size() > 0) {
            TemplateGroup templateGroup = this.templateGroups.get(0);
            if (templateGroup != null && templateGroup.templates != null) {
                for (String template : templateGroup.templates) {
                    TemplateRank templateRank = new TemplateRank();
                    templateRank.templateId = template;
                    datas.add(templateRank);
                }
            }
        }


        adapter = new FeedAdapter(datas, this);
        feedRecycle.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 3));
        if (templateGroups != null && templateGroups.size() > 0) {
            adapter.setTemplateGroup(templateGroups.get(0));
        }
        feedRecycle.setAdapter(adapter);
        feedRecycle.setHasFixedSize(true);

        classifyAdapter = new ClassifyAdapter();

        // In right-to-left layouts the strip is reversed and stacked from the end, so the first
        // category sits at the right edge.
        if (MyApplication.rtl) {
            centerLayoutManager = new CenterLayoutManager(MyApplication.appContext, LinearLayoutManager.HORIZONTAL, true);
            centerLayoutManager.setStackFromEnd(true);
        } else {
            centerLayoutManager = new CenterLayoutManager(MyApplication.appContext, LinearLayoutManager.HORIZONTAL, false);
        }
        rvGroup.setLayoutManager(centerLayoutManager);
        rvGroup.setAdapter(classifyAdapter);
        classifyAdapter.setItemClickListener(this);

        swipeToLoadLayout.setOnRefreshListener(() -> {
            onRefresh();
        });
        // Only pull-to-refresh is used; nothing loads more items at the bottom.
        swipeToLoadLayout.setLoadMoreEnabled(false);

        classifyAdapter.setData(templateGroups);

        // Posted so it runs after layout, when rvGroup.getHeight() is known. It pushes the refresh
        // layout down by the strip height so the strip does not cover the grid's first row. The
        // checks cover a view that was torn down before the post ran.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                if (swipeToLoadLayout == null || rvGroup == null) {
                    return;
                }
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(swipeToLoadLayout, View.TRANSLATION_Y, 0, rvGroup.getHeight());
                animator1.setDuration(300);
                animator1.start();
            }
        });

        // The custom touch callback hides the strip when the grid cannot scroll further toward its
        // end, dy is negative and the top state is still set. This covers short lists where
        // onScrolled never accumulates enough distance. It animates from the current translations,
        // so a half-finished animation carries on smoothly.
        feedRecycle.setListener(new TouchRecyclerView.OnScrollListener() {
            @Override
            public void onScroll(float dy) {
                Log.e(EventBus.TAG, "onScroll:scrollY " + feedRecycle.canScrollVertically(-1) + feedRecycle.canScrollVertically(1));
                if (!feedRecycle.canScrollVertically(1) && dy < 0 && isShowTop) {
                    isShow = false;
                    isShowTop = false;

                    if (listener != null) {
                        listener.onUp();
                    }
                    ObjectAnimator animator = ObjectAnimator.ofFloat(rvGroup, View.TRANSLATION_Y, rvGroup.getTranslationY(), -rvGroup.getHeight());
                    animator.setDuration(300);
                    animator.start();
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(swipeToLoadLayout, View.TRANSLATION_Y, swipeToLoadLayout.getTranslationY(), 0);
                    animator1.setDuration(300);
                    animator1.start();
                }
            }
        });

        feedRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll state change, including settling, records the templates then fully
                // visible.
                sendGaEvent(recyclerView);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // scrollY is a running total of every dy since the last reset to 0, so it only
                // matches the real offset if each jump to the top also resets it.
                scrollY += dy;

                Log.e(EventBus.TAG, "dy:" + isShow + " scrollY:" + scrollY + " getY:" + rvGroup.getY());

                // Three states in order. Past one strip height the strip hides but isShowTop stays
                // set. Past the strip height plus 80dp the listener gets onUp. Back at zero or
                // less, both are shown again and the listener gets onDown. For example, with a
                // 120px strip at a density where 80dp is 240px: hide at 120, onUp at 360, show
                // again at 0. The first branch clears isShow, so the second can only fire on a
                // later callback.
                if (isInit && isShow && scrollY >= rvGroup.getHeight()) {
                    isShow = false;
                    ObjectAnimator animator = ObjectAnimator.ofFloat(rvGroup, View.TRANSLATION_Y, 0, -rvGroup.getHeight());
                    animator.setDuration(300);
                    animator.start();
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(swipeToLoadLayout, View.TRANSLATION_Y, rvGroup.getHeight(), 0);
                    animator1.setDuration(300);
                    animator1.start();


                } else if (isInit && isShowTop && scrollY >= rvGroup.getHeight() + DensityUtil.dp2px(80)) {
                    isShowTop = false;
                    if (listener != null) {
                        listener.onUp();
                    }
                } else if (isInit && !isShow && scrollY <= 0) {
                    isShow = true;
                    isShowTop = true;
                    if (listener != null) {
                        listener.onDown();
                    }
                    ObjectAnimator animator = ObjectAnimator.ofFloat(rvGroup, View.TRANSLATION_Y, -rvGroup.getHeight(), 0);
                    animator.setDuration(300);
                    animator.start();
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(swipeToLoadLayout, View.TRANSLATION_Y, 0, rvGroup.getHeight());
                    animator1.setDuration(300);
                    animator1.start();
                }

                // The scroll-to-top button appears after scrolling more than twice the grid's own
                // height. For a 1500px grid, that is past 3000px.
                if (scrollY > feedRecycle.getHeight() * 2) {
                    bt_up.setVisibility(View.VISIBLE);
                } else {
                    bt_up.setVisibility(View.INVISIBLE);
                }

                // Set last, so the very first callback only primes scrollY.
                isInit = true;
            }
        });
    }

    /**
     * Adds the ids of fully visible positions to gaTemplates. It needs a layout manager usable as
     * a LinearLayoutManager and indexes positions straight into `datas`.
     */
    public void sendGaEvent(@NonNull RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            LinearLayoutManager lManager = (LinearLayoutManager) manager;
            if (manager != null) {
                int firstVisibleItem = lManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItem = lManager.findLastCompletelyVisibleItemPosition();
                // -1 means nothing is fully visible. first < last also skips the case where only a
                // single position is fully visible.
                if (firstVisibleItem != -1 && lastVisibleItem != -1 && firstVisibleItem < lastVisibleItem) {
                    for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                        // The size check guards against positions beyond `datas` if the list
                        // changed since the last layout.
                        if (datas != null && datas.size() > i && i >= 0) {
                            String template = datas.get(i).templateId;
                            if (template != null) {
                                if (gaTemplates != null && !gaTemplates.contains(template)) {
                                    try {
                                        Log.e(EventBus.TAG, "onScrollStateChanged: " + template);
                                        gaTemplates.add(template);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    Log.e(EventBus.TAG, "onScrollStateChanged: " + firstVisibleItem + " " + lastVisibleItem);
                }
            }
        }

    }

    @BindView(R.id.bt_cbb)
    View bt_cbb;
    @BindView(R.id.bt_up)
    View bt_up;

    /**
     * isShow tracks whether the strip is on screen. isShowTop tracks whether the listener was last
     * told onDown. Both are true only in the full top state.
     */
    public boolean isShow = true;
    public boolean isShowTop = true;

    /**
     * Restores the top state whatever the current translations are. It jumps the grid to position
     * 0, slides the strip from above back to 0, pushes the refresh layout down by the strip
     * height, and zeroes scrollY so onScrolled counting restarts.
     */
    @OnClick(R.id.bt_cbb)
    public void onScrollTop() {
        isShow = true;
        isShowTop = true;

        if (listener != null) {
            listener.onDown();
        }
        feedRecycle.scrollToPosition(0);

        ObjectAnimator animator = ObjectAnimator.ofFloat(rvGroup, View.TRANSLATION_Y, -rvGroup.getHeight(), 0);
        animator.setDuration(300);
        animator.start();

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(swipeToLoadLayout, View.TRANSLATION_Y, 0, rvGroup.getHeight());
        animator1.setDuration(300);
        animator1.start();
        scrollY = 0;
    }

    /**
     * Public counterpart that forces the hidden state without scrolling the grid. It always
     * animates from the fully shown positions.
     */
    public void onUp() {
        isShow = false;
        isShowTop = false;

        if (listener != null) {
            listener.onUp();
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(rvGroup, View.TRANSLATION_Y, 0, -rvGroup.getHeight());
        animator.setDuration(300);
        animator.start();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(swipeToLoadLayout, View.TRANSLATION_Y, rvGroup.getHeight(), 0);
        animator1.setDuration(300);
        animator1.start();
    }

    /**
     * May stay null; every call site checks it first.
     */
    OnScrollListener listener;

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    /**
     * onUp fires when the feed leaves its top state, and onDown when it returns to it.
     */
    public interface OnScrollListener {
        void onUp();

        void onDown();
    }

    public int scrollY = 0;
    /**
     * Index of the selected category in templateGroups. Refresh writes the re-ranked order into
     * that group, and onUpdateTemplate tries to keep it.
     */
    private int position = 0;

    /**
     * Ranks on a background thread, then updates the UI in three steps spaced by ThreadHelper
     * delays: swap the data, stop the spinner after 500 ms, and reset the label 500 ms after that.
     */
    public void onRefresh() {

        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {

                final List<TemplateRank> ranked = new ArrayList<>();
                try {
                    if (datas != null && datas.size() > 0) {
                        // The copy is what gets sorted, so the adapter's list keeps its order
                        // until the UI thread swaps it. The TemplateRank objects are shared,
                        // though, so their scores change at once.
                        ArrayList<TemplateRank> data = new ArrayList<>(datas);

                        // Re-rank with a random base score adjusted by the feed config lists
                        for (TemplateRank templateRank : data) {
                            // The adjustments add up when an id is on several lists. For example,
                            // a base of 5 on both the new and feature lists gives 5 + 1 + 2 = 8,
                            // while a base of 5 on the minus-4 list gives 1.
                            templateRank.score = RandomUtil.randomAvg(0, 8);

                            if (templateRank.templateId != null) {
                                if (ConfigManager.getInstance().getFeedNew().contains(templateRank.templateId)) {
                                    templateRank.score++;
                                }
                                if (ConfigManager.getInstance().getFeedFeature().contains(templateRank.templateId)) {
                                    templateRank.score += 2;
                                }
                                if (ConfigManager.getInstance().getFeedMinus2().contains(templateRank.templateId)) {
                                    templateRank.score -= 2;
                                }
                                if (ConfigManager.getInstance().getFeedMinus4().contains(templateRank.templateId)) {
                                    templateRank.score -= 4;
                                }
                            }
                        }

                        // Sorts by descending score. Collections.sort is stable, so ties keep
                        // their previous relative order.
                        Collections.sort(data, new Comparator<TemplateRank>() {
                            @Override
                            public int compare(TemplateRank o1, TemplateRank o2) {
                                try {
                                    return (o2.score - o1.score);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return 0;
                            }
                        });

                        // Overwrites the selected group's id list with the new order and persists
                        // it through saveFeedConfig. Any exception thrown in this block goes to
                        // the catch below, which only stops the spinner after 500 ms.
                        TemplateGroup templateGroup = templateGroups.get(position);
                        if (templateGroup != null && templateGroup.templates != null) {
                            templateGroup.templates.clear();
                            for (TemplateRank rank : data) {
                                templateGroup.templates.add(rank.templateId);
                            }
                            ConfigManager.getInstance().saveFeedConfig();
                        }

                        // Filled only on success, so an empty `ranked` tells the UI step to keep
                        // the current list.
                        ranked.addAll(data);
                    }
                    // The posted UI step re-checks detachment and the bound views, because the
                    // fragment's view may have been destroyed during the background work.
                    ThreadHelper.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached()) {
                                return;
                            }
                            if (null == swipeToLoadLayout || tvLoading == null || adapter == null) {
                                return;
                            }
                            // If the strip is not fully shown, onScrollTop scrolls to 0 and
                            // restores it, so the re-ranked list is seen from its first row.
                            if (!(isShow && isShowTop)) {
                                onScrollTop();
                            }
                            tvLoading.setText(R.string.Resources_renewed);
                            // The contents are swapped in place, not reassigned, because the
                            // adapter holds this same list object.
                            if (!ranked.isEmpty()) {
                                datas.clear();
                                datas.addAll(ranked);
                            }
                            adapter.notifyDataSetChanged();
                            // Records what is visible right after the notify; layout may not have
                            // run yet at this point.
                            sendGaEvent(feedRecycle);
                            ThreadHelper.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isDetached()) {
                                        return;
                                    }
                                    if (null == swipeToLoadLayout || tvLoading == null || adapter == null) {
                                        return;
                                    }
                                    swipeToLoadLayout.setRefreshing(false);
                                    // Shows the "renewed" text for about another 500 ms after the
                                    // spinner stops, then puts back the standard loading text.
                                    ThreadHelper.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isDetached()) {
                                                return;
                                            }
                                            if (tvLoading != null) {
                                                tvLoading.setText(R.string.Loading);
                                            }
                                        }
                                    }, 500);
                                }
                            }, 500);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ThreadHelper.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached()) {
                                return;
                            }
                            if (swipeToLoadLayout != null) {
                                swipeToLoadLayout.setRefreshing(false);
                            }


                        }
                    }, 500);
                }

            }
        });


    }

    /**
     * Handles thumbnail downloads of type 2 only. The file name is cut at its first dot and
     * compared with template ids, so "12.png" matches id "12". A name without a dot is compared
     * whole.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        // This check and the adapter check skip events that arrive while the fragment is detached
        // or before initViews has run.
        if (isDetached()) {
            return;
        }
        ThumbnailDownloadConfig thumbnailDownloadConfig = (ThumbnailDownloadConfig) event.target;
        if (thumbnailDownloadConfig != null && thumbnailDownloadConfig.type == 2
                && adapter != null && thumbnailDownloadConfig.filename != null) {
            if (datas != null && datas.size() > 0) {
                String[] fileId = thumbnailDownloadConfig.filename.split("\\.");
                for (TemplateRank templateRank : datas) {
                    if (templateRank != null && templateRank.templateId != null
                            && templateRank.templateId.equals(fileId[0])) {
                        // indexOf returns the first equal entry, so duplicate ids would all redraw
                        // the same first cell.
                        int index = datas.indexOf(templateRank);
                        Log.e("ThumbnailDownloadEvent", "onReloadFilm111: " + fileId[0] + " " + index);
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        }

    }

    /**
     * Same redraw as above, but matched directly on event.templateId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(FeedDownloadEvent event) {
        if (isDetached()) {
            return;
        }
        if (event.templateId != null && adapter != null) {
            if (datas != null && datas.size() > 0) {
                for (TemplateRank templateRank : datas) {
                    if (templateRank != null && templateRank.templateId != null
                            && templateRank.templateId.equals(event.templateId)) {
                        int index = datas.indexOf(templateRank);
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        }
    }

    /**
     * Reloads the categories from ConfigManager and rebuilds the grid for the current position. It
     * resets to category 0 when the new list is shorter, and expects at least one group. The grid
     * jumps to the top and scrollY is zeroed to match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTemplate(FeedUpdateEvent event) {

        if (adapter != null) {
            templateGroups = ConfigManager.getInstance().getFeeds();
            classifyAdapter.setData(templateGroups);
            classifyAdapter.notifyDataSetChanged();


            // Keeps the previously selected category index after the groups are reloaded, or falls
            // back to the first category when the new list is shorter.
            if (position >= templateGroups.size()) {
                position = 0;
                classifyAdapter.selectPos = 0;
            }
            TemplateGroup templateGroup = templateGroups.get(position);
            adapter.isInit = false;
            datas.clear();
            if (templateGroup != null && templateGroup.templates != null) {
                for (String template : templateGroup.templates) {
                    TemplateRank templateRank = new TemplateRank();
                    templateRank.templateId = template;
                    datas.add(templateRank);
                }
            }
            adapter.notifyDataSetChanged();
            feedRecycle.scrollToPosition(0);
            scrollY = 0;
        }
    }

    /**
     * Redraws every cell after a VIP state change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(VipStateChangeEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Blocks further template taps while one is being handled. onResume and the purchase paths
     * clear it.
     */
    private boolean hasClicked = false;

    /**
     * Non-FEED taps come from the category strip and switch the grid's contents. FEED taps open a
     * template, at most one at a time.
     */
    @Override
    public void itemClick(int pos, ItemType type) {
        if (type != ItemType.FEED) {
            // Updated first, so a later refresh writes its ranking into the newly chosen group.
            position = pos;
            centerLayoutManager.smoothScrollToPosition(rvGroup, new RecyclerView.State(), pos);

            // Reads the groups from ConfigManager, not the templateGroups field, so pos must be
            // valid for that list.
            List<TemplateGroup> feeds = ConfigManager.getInstance().getFeeds();

            TemplateGroup templates = feeds.get(pos);
            // A group with no id list leaves the grid unchanged, but scrollY and the visibility
            // records are still reset.
            if (templates.templates != null) {
                datas.clear();
                for (String template : templates.templates) {
                    TemplateRank templateRank = new TemplateRank();
                    templateRank.templateId = template;
                    datas.add(templateRank);
                }
                adapter.setTemplateGroup(templates);
                selectGroup = templates.category;
                adapter.notifyDataSetChanged();
                feedRecycle.scrollToPosition(0);
            }

            scrollY = 0;
            // Visibility records start fresh for each category.
            clearGaTemplates();
            sendGaEvent(feedRecycle);

            return;
        }

        if (hasClicked) {
            return;
        }
        if (datas != null && datas.size() > 0) {
            hasClicked = true;
            // The id must be a decimal integer string. For id "7", the feed file is "feed6.json"
            // and the editor receives templateId 6.
            final String str = datas.get(pos).templateId;
            final ConfigManager instance = ConfigManager.getInstance();

            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    final Template template = instance.getFeed("feed" + (Integer.valueOf(str) - 1) + ".json");
                    ArrayList tiaojianList = new ArrayList<>();

                    // If the fragment is gone, the tap is dropped with hasClicked still set until
                    // the next onResume.
                    if (isDetached() || getActivity() == null) {
                        return;
                    }

                    feedClickID = Integer.valueOf(str) - 1;
                    ArrayList data = new ArrayList<>();
                    // When VipManager reports true for this template, the editor is not opened
                    // directly. `data` is then passed on to the purchase screen.
                    if (VipManager.getInstance().checkVipResource(template, data)) {
                        // With a rewarded video loaded, the user chooses between the video and the
                        // purchase screen. Otherwise the purchase screen opens straight away.
                        if (RewardUtil.isLoadReward()) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle("Premium Template")
                                    .setMessage("Watch video reward or purchase VIP to use this template!")
                                    .setCancelable(false)
                                    .setPositiveButton("Watch Video", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // A new listener replaces any earlier one on each tap.
                                            // Only the close callback acts: it opens the editor
                                            // with isReward set, whether or not onRewarded was
                                            // called.
                                            RewardUtil.mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                                @Override
                                                public void onRewardedVideoAdLoaded() {
                                                    Log.d("qq_feedFragment", "onRewardedVideoAdLoaded");
                                                }

                                                @Override
                                                public void onRewardedVideoAdOpened() {

                                                }

                                                @Override
                                                public void onRewardedVideoStarted() {

                                                }

                                                @Override
                                                public void onRewardedVideoAdClosed() {
                                                    Log.d("qq_feedFragment", "onRewardedVideoAdClosed");
                                                    // Starts loading the next video so a later tap can
                                                    // offer it again.
                                                    RewardUtil.mRewardedVideoAd.loadAd(getString(R.string.gg_reward_id),
                                                            new AdRequest.Builder().build());
                                                    Intent intent = new Intent(getActivity(), EditActivity.class);
                                                    intent.putExtra("selectGroup", selectGroup);
                                                    intent.putExtra("templateId", Integer.valueOf(str) - 1);
                                                    intent.putExtra("templateGroup", "FEED");
                                                    intent.putExtra("isReward", true);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void onRewarded(RewardItem rewardItem) {

                                                }

                                                @Override
                                                public void onRewardedVideoAdLeftApplication() {

                                                }

                                                @Override
                                                public void onRewardedVideoAdFailedToLoad(int i) {
                                                    Log.d("qq_feedFragment", "onRewardedVideoAdFailedToLoad");
                                                }

                                                @Override
                                                public void onRewardedVideoCompleted() {
                                                }
                                            });
                                            // hasClicked stays true on this path until onResume
                                            // runs after the editor or the video closes.
                                            RewardUtil.showReward();
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setNegativeButton("Upgrade VIP", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            "模板_Story_".concat(String.valueOf(Integer.valueOf(str) - 1));
                                            // Opens the purchase screen and re-enables taps at
                                            // once.
                                            VipManager.getInstance().toPurchaseActivity(getActivity(), "Story", data, str);
                                            "".concat(String.valueOf(Integer.valueOf(str) - 1));
                                            hasClicked = false;
                                            dialogInterface.dismiss();
                                        }
                                    }).show();
                        } else {
                            "模板_Story_".concat(String.valueOf(Integer.valueOf(str) - 1));
                            // Same purchase path as the dialog's negative button, taken when no
                            // video is loaded.
                            VipManager.getInstance().toPurchaseActivity(getActivity(), "Story", data, str);
                            "".concat(String.valueOf(Integer.valueOf(str) - 1));
                            hasClicked = false;
                        }
                        return;
                    }
                    // Template is usable now: opens the editor with the zero-based template id and
                    // the FEED group tag.
                    Intent intent = new Intent(getActivity(), EditActivity.class);
                    intent.putExtra("selectGroup", selectGroup);
                    intent.putExtra("templateId", Integer.valueOf(str) - 1);
                    intent.putExtra("templateGroup", "FEED");
                    startActivity(intent);
                }
            });

        }
    }
}
