/*
 * Builds and drives a bottom panel for picking an image filter: a horizontal strip of filter
 * groups sits above a ViewPager whose pages are one horizontal RecyclerView per group. Group taps
 * and page swipes both lead to selectFilterGroup, which creates each page's FilterAdapter on first
 * visit, makes it the current adapter and carries the selected filter name over. Filter taps are
 * reported through FilterEditPanelCallback together with the mode last passed to
 * showFilterEditPanel. The panel registers on the EventBus when built and stays registered until
 * unRegister is called; its subscribers refresh the current adapter when VIP state, filter data,
 * downloads or thumbnails change. Showing and hiding slide the panel by its 120dp height, and
 * hiding is refused while a locked VIP filter is selected.
 */
package com.talrivo.photocollage.view.panel;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.adapter.CenterLayoutManager;
import com.talrivo.photocollage.adapter.FilterAdapter;
import com.talrivo.photocollage.adapter.FilterGroupAdapter;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.FilterGroup;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
import com.talrivo.photocollage.bean.event.FilterDownloadEvent;
import com.talrivo.photocollage.bean.event.FilterUpdateEvent;
import com.talrivo.photocollage.bean.event.ThumbnailDownloadEvent;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens both to item taps from the group and filter adapters and to the adapters' pro-filter
 * callback.
 */
public class FilterEditPanel implements ItemClickListener , FilterAdapter.FilterProCallback {
    private Activity activity;
    private FilterEditPanelCallback callback;
    public FrameLayout panelView;
    private RecyclerView filterRecycleView;

    /**
     * Adapter of the page currently selected; updateFilter and every event handler act only on
     * this one.
     */
    private FilterAdapter adapter;
    public boolean isShow;
    /**
     * Last filter shown, tapped or downloaded; hideFilterEditPanel checks its isVip flag.
     */
    private Filter selectedFilter;
    private RecyclerView filterGroupRecycle;
    private FilterGroupAdapter groupAdapter;
    /**
     * Working copy of the configured groups that feeds the group strip; mode 2 removes one entry,
     * so it can be shorter than the config list.
     */
    private List<FilterGroup> filterGroups = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    private ViewPager viewPagerFilter;
    /**
     * Set only by selectFilterGroup; onReloadFilm uses it to choose between the first-group lookup
     * and the search over all groups.
     */
    private int current;
    private CenterLayoutManager centerLayoutManager;
    /**
     * Stored by showFilterEditPanel and handed back with every selection; the value 2 trims one
     * group.
     */
    private int mode;
    /**
     * Keyed by page index and filled lazily; after construction only entry 0 exists.
     */
    private Map<Integer, FilterAdapter> filterAdapters  = new HashMap<>();
    /**
     * One page per group, served in list order by pagerAdapter.
     */
    public List<RecyclerView> recyclerViews = new ArrayList<>();
    /**
     * Time in milliseconds of the last upgrade prompt, used to allow at most one prompt per 500
     * ms.
     */
    private long lastToVip;
    private FilterEditPanel filterEditPanel = this;

    /**
     * Inflates the panel, pins it to the bottom of anchor at full width and 120dp height, and
     * builds the group strip and pages.
     */
    public FilterEditPanel(Activity activity , RelativeLayout anchor, FilterEditPanelCallback callback) {
        lastToVip = 0;
        this.activity = activity;
        this.callback = callback;
        EventBus.getDefault().register(this);
        // Inflated with no parent so that anchor.addView supplies RelativeLayout params, which the
        // following lines cast and adjust.
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_filter_edit_view, null, false);
        anchor.addView(panelView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) DensityUtil.dp2px(120);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
        // An empty click listener makes the panel clickable, so taps on its background are
        // consumed instead of reaching views underneath.
        panelView.setOnClickListener(v -> {

        });
        viewPagerFilter = panelView.findViewById(R.id.viewpager_filter);
        filterGroupRecycle = panelView.findViewById(R.id.recycle_filter_group);
        initFilter();
    }
    /**
     * Creates one empty RecyclerView page per configured group but attaches an adapter only to
     * page 0; later pages get theirs in selectFilterGroup. Page 0 is read unconditionally, so at
     * least one group must be configured.
     */
    private void initFilter() {
        filterGroups.clear();
        filterGroups.addAll(ConfigManager.getInstance().getFilterGroup());

        groupAdapter = new FilterGroupAdapter(filterGroups);
        groupAdapter.setItemClickListener(FilterEditPanel.this);
        filterGroupRecycle.setHasFixedSize(true);
        // For right-to-left layouts the strip is reversed and stacked from the end.
        if (MyApplication.rtl) {
            centerLayoutManager = new CenterLayoutManager(MyApplication.appContext, RecyclerView.HORIZONTAL, true);
            centerLayoutManager.setStackFromEnd(true);
        } else {
            centerLayoutManager = new CenterLayoutManager(MyApplication.appContext, RecyclerView.HORIZONTAL, false);
        }
        filterGroupRecycle.setLayoutManager(centerLayoutManager);
        filterGroupRecycle.setAdapter(groupAdapter);
        for (FilterGroup filterGroup : ConfigManager.getInstance().getFilterGroup()) {
            RecyclerView recyclerView = new RecyclerView(MyApplication.appContext);

            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            recyclerView.setLayoutManager(new CenterLayoutManager(MyApplication.appContext, RecyclerView.HORIZONTAL, false));

            recyclerViews.add(recyclerView);
        }

        // The first group's filters are copied into a new list; a missing group or a null filter
        // list gives an empty adapter.
        ArrayList<Filter> filters = new ArrayList<>();
        if (ConfigManager.getInstance().getFilterGroup() != null && ConfigManager.getInstance().getFilterGroup().size() > 0) {
            if(ConfigManager.getInstance().getFilterGroup().get(0).filters != null)
                filters.addAll(ConfigManager.getInstance().getFilterGroup().get(0).filters);
        }
        FilterAdapter filterAdapter = new FilterAdapter(filters);
        filterAdapter.setItemClickListener(this);
        filterAdapter.setFilterProCallback(this);
        recyclerViews.get(0).setAdapter(filterAdapter);

        filterAdapters.put(0, filterAdapter);
        recyclerViews.get(0).setHasFixedSize(true);
        // Pages are the prebuilt RecyclerViews, so instantiateItem only attaches the view at that
        // index and isViewFromObject compares identity.
        pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return recyclerViews.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public RecyclerView instantiateItem(ViewGroup container, int position) {
                RecyclerView mImageView = recyclerViews.get(position);
                container.addView(mImageView);
                return mImageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((RecyclerView) object);
            }

            // Returning POSITION_NONE makes notifyDataSetChanged drop and re-add every page, which
            // showFilterEditPanel needs after removing or replacing RecyclerViews.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };

        viewPagerFilter.setAdapter(pagerAdapter);
        viewPagerFilter.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Programmatic setCurrentItem calls that change the page also end up here, so
                // group taps and swipes share one path.
                selectFilterGroup(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        adapter = filterAdapters.get(0);
        filterRecycleView = recyclerViews.get(0);

    }
    /**
     * Clamps the index into both recyclerViews and filterGroups, then highlights and centers that
     * group and makes its page's adapter current, building it on first visit from a copy of the
     * group's filters. Example: with 5 pages and 4 groups, position 6 becomes 4, then 3.
     */
    public void selectFilterGroup(int position1) {
        if (position1 < 0) {
            position1 = 0;
        }
        if (position1 > recyclerViews.size() - 1) {
            position1 = recyclerViews.size() - 1;
        }
        if (position1 > filterGroups.size() - 1) {
            position1 = filterGroups.size() - 1;
        }
        this.current = position1;


        groupAdapter.setSelectPos(position1);
        centerLayoutManager.smoothScrollToPosition(filterGroupRecycle, new RecyclerView.State(), position1);

        // Read before the adapter is swapped, so the highlighted name follows the user from one
        // group to the next.
        String selectName = null;

        if (adapter != null) {
            selectName = adapter.getSelectName();
        }

        filterRecycleView = recyclerViews.get(position1);
        if (recyclerViews.get(position1).getAdapter() == null) {
            FilterAdapter filterAdapter = new FilterAdapter(new ArrayList<>(filterGroups.get(position1).filters));
            filterAdapter.setItemClickListener(this);
            filterAdapter.setFilterProCallback(this);
            recyclerViews.get(position1).setAdapter(filterAdapter);
            filterAdapters.put(position1, filterAdapter);
            recyclerViews.get(position1).setHasFixedSize(true);
        }
        this.adapter = filterAdapters.get(position1);


        // Falls back to page 0's adapter if the lookup gives nothing.
        if (adapter == null) {
            adapter = filterAdapters.get(0);
        }

        if(adapter != null) {
            adapter.setSelectName(selectName);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void itemClick(int pos, ItemType type) {
        switch (type) {
            case FILTER:
                if (filterRecycleView != null && filterRecycleView.getLayoutManager() != null)
                    ((CenterLayoutManager) filterRecycleView.getLayoutManager()).smoothScrollToPosition(filterRecycleView, new RecyclerView.State(), pos);
                if (callback != null) {

                    // The selection is stored and reported only when a callback is set.
                    if (adapter != null && adapter.getDatas() != null && pos < adapter.getDatas().size() && pos >= 0) {
                    selectedFilter = adapter.getDatas().get(pos);
                        callback.onFilterSelect(adapter.getDatas().get(pos), mode);
                    }
                }
                break;

            case FILTER_GROUP:
                centerLayoutManager.smoothScrollToPosition(filterGroupRecycle, new RecyclerView.State(), pos);
                viewPagerFilter.setCurrentItem(pos);

                break;
        }
    }

    @Override
    public void onFilterPro(int position) {
        Toast.makeText(MyApplication.appContext, "Upgrade Vip to use this Filter!", Toast.LENGTH_SHORT).show();
    }



    /**
     * First reconciles filterGroups and recyclerViews with the mode, then, through ThreadHelper,
     * opens the group holding filter and scrolls to it or falls back to a default page, and
     * finally slides the panel in over 500 ms.
     */
    public void showFilterEditPanel(final Filter filter, int mode) {

        this.mode = mode;
        // Mode 2 hides one filter group (the first in RTL, otherwise the last)
        if (mode == 2) {
            // Removing only while the list still has the configured length means repeated mode 2
            // calls take away at most one group.
            if (filterGroups.size() == ConfigManager.getInstance().getFilterGroup().size()) {
                if (MyApplication.rtl) {
                    filterGroups.remove(ConfigManager.getInstance().getFilterGroup().get(0));
                } else {
                    filterGroups.remove(ConfigManager.getInstance().getFilterGroup().get(recyclerViews.size() - 1));
                }
                groupAdapter.notifyDataSetChanged();
            }
            if (recyclerViews.size() == ConfigManager.getInstance().getFilterGroup().size()) {
                if (MyApplication.rtl) {
                    recyclerViews.remove(recyclerViews.get(0));
                }else {
                    recyclerViews.remove(recyclerViews.get(recyclerViews.size() - 1));
                }
                pagerAdapter.notifyDataSetChanged();
            }
        } else {
            if (filterGroups.size() != ConfigManager.getInstance().getFilterGroup().size()) {
                filterGroups.clear();
                filterGroups.addAll(ConfigManager.getInstance().getFilterGroup());
                groupAdapter.notifyDataSetChanged();
            }
            // Pages are rebuilt only when there are fewer than groups; all of them are replaced
            // with adapterless RecyclerViews, so selectFilterGroup creates fresh adapters as each
            // is visited.
            if (recyclerViews.size() < ConfigManager.getInstance().getFilterGroup().size()) {

                recyclerViews.clear();

                for (FilterGroup filterGroup : ConfigManager.getInstance().getFilterGroup()) {
                    RecyclerView recyclerView = new RecyclerView(MyApplication.appContext);
                    recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    recyclerView.setLayoutManager(new CenterLayoutManager(MyApplication.appContext, RecyclerView.HORIZONTAL, false));

                    recyclerViews.add(recyclerView);
                }
                pagerAdapter.notifyDataSetChanged();
            }
        }
        ThreadHelper.runOnUIThread(() -> {
            if (filter != null) {

                int position = -1;

                // The loop has no break, so the last group whose category equals filter.group
                // wins; the index is into filterGroups, the same list that backs the pages.
                for (FilterGroup filterGroup : filterGroups) {
                    if (filterGroup.category.equals(filter.group)) {
                        position =  filterGroups.indexOf(filterGroup);
                    }
                }
                Log.e("GlUtil", "showFilterEditPanel: " + position);
                if (position != -1) {
                    // In RTL the pages follow the group order too. With 4 pages, group 1 is page 1.
                    viewPagerFilter.setCurrentItem(position);
                    filterRecycleView = recyclerViews.get(position);
                    int finalPosition = position;
                    // Posted to the strip so that the group selection and the scroll to the filter
                    // run after the current pass.
                    filterGroupRecycle.post(new Runnable() {
                        @Override
                        public void run() {
                            centerLayoutManager.smoothScrollToPosition(filterGroupRecycle, new RecyclerView.State(), finalPosition);
                            selectFilterGroup(finalPosition);


                            if (filterRecycleView != null && filterRecycleView.getLayoutManager() != null) {
                                // The filter is found by name in the group's list, whose order
                                // matches the adapter, because the adapter is built from a copy of
                                // that list.
                                FilterGroup filterGroup = filterGroups.get(finalPosition);
                                int index = -1;
                                for(Filter filter1 : filterGroup.filters) {
                                    if(filter1.name.equals(filter.name)) {
                                        index = filterGroup.filters.indexOf(filter1);
                                        break;
                                    }
                                }
                                if(index != -1)
                                    ((CenterLayoutManager) filterRecycleView.getLayoutManager()).smoothScrollToPosition(filterRecycleView, new RecyclerView.State(), index);
                            }
                        }
                    });
                } else {
                    // With a group that is not found, right-to-left layouts open the last page and
                    // others the first.
                    if (MyApplication.rtl) {
                        viewPagerFilter.setCurrentItem(recyclerViews.size() - 1);
                    } else {
                        viewPagerFilter.setCurrentItem(0);
                    }
                }
                // The name is set on the current adapter; selectFilterGroup then carries it to the
                // adapter of the chosen group.
                if (adapter != null)
                    adapter.setSelectName(filter.name);
            } else {
                if (MyApplication.rtl) {
                    viewPagerFilter.setCurrentItem(recyclerViews.size() - 1);
                } else {
                    viewPagerFilter.setCurrentItem(0);
                }
                if (adapter != null)
                    adapter.setSelectName("None");

            }
            if(adapter != null)
                adapter.notifyDataSetChanged();
        } , 200);
        selectedFilter = filter;
        // Moves from 120dp down, the panel height, back to its resting place.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, "translationY", DensityUtil.dp2px(120), DensityUtil.dp2px(0));
        animator.setDuration(500);
        animator.start();
        isShow = true;
    }

    /**
     * Syncs the highlight in the current adapter; null selects "None" and leaves selectedFilter
     * unchanged, and nothing happens when there is no adapter yet.
     */
    public void updateFilter(Filter filter) {
        if (adapter != null) {
            if (filter != null) {
                selectedFilter = filter;
                adapter.setSelectName(filter.name);
            }else {
                adapter.setSelectName("None");
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true and keeps the panel open while the selected filter is VIP and the all-filters
     * unlock is not held, prompting at most once per 500 ms; otherwise slides the panel out and
     * returns false. Example: with a prompt at 1000 ms, a call at 1300 ms is refused silently and
     * one at 1600 ms prompts again.
     */
    public boolean hideFilterEditPanel() {

        if (selectedFilter != null && selectedFilter.isVip) {
            if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allfilters")) {
                long now = System.currentTimeMillis();
                if (now - lastToVip > 500) {
                    onFilterPro(mode);
                    lastToVip = now;
                }
                return true;
            }
        }
        isShow = false;
        final ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, "translationY", DensityUtil.dp2px(0), DensityUtil.dp2px(120));
        animator.setDuration(500);
        animator.start();
        return false;
    }


    /**
     * Undoes the constructor's EventBus registration; until it runs, the bus keeps delivering
     * events to this panel.
     */
    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives each chosen filter together with the mode passed to showFilterEditPanel.
     */
    public interface FilterEditPanelCallback {
        public void onFilterSelect(Filter filter, int mode);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {

        if ("com.talrivo.photocollage.allfilters".equals(event.name)) {
            adapter.notifyDataSetChanged();
        }else if ("com.talrivo.photocollage.vipforever".equals(event.name) ) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterUpdate(FilterUpdateEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(FilterDownloadEvent event){
        Filter target = (Filter) event.target;
        if(adapter != null) {
            int pos = adapter.getDatas().indexOf(target);

            if (filterRecycleView != null && filterRecycleView.getLayoutManager() != null)
                ((CenterLayoutManager) filterRecycleView.getLayoutManager()).smoothScrollToPosition(filterRecycleView, new RecyclerView.State(), pos);
            if(target.downloadState == DownloadState.SUCCESS){
                // The downloaded flag makes repeated success events return early, which also skips
                // the row refresh.
                if(target.downloaded){
                    return;
                }

                target.downloaded = true;
                if(target.name.equals(adapter.getClickName())){
                    adapter.setSelectName(target.name);
                    selectedFilter = target;

                    adapter.notifyDataSetChanged();
                    if(callback != null) {
                        callback.onFilterSelect(target, mode);
                    }
                }

            }else if(target.downloadState == DownloadState.FAIL){
                ToastUtil.showMessageShort("Network Error");

            }

            if(pos >= 0){
                adapter.notifyItemChanged(pos , 0);
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event){
        if(activity.isDestroyed()){
            return;
        }
        ThumbnailDownloadConfig target = (ThumbnailDownloadConfig) event.target;
        if(target.type == 7) {
                if (target != null && adapter != null) {
                    if (target.filename != null) {

                        if (current == 0) {
                            adapter.notifyItemChanged(getIndex(target.filename), 1);
                        } else {
                            int[] index = getFilterIndex(target.filename);
                            if (recyclerViews != null && index[0] >= 0 && index[0] < recyclerViews.size()) {
                            Objects.requireNonNull(recyclerViews.get(index[0]).getAdapter()).notifyItemChanged(index[1], 1);
                            }
                        }
                    }
                }
        }
    }
    /**
     * Finds the row in the first configured group whose imageName plus ".png" equals filename, so
     * "abc.png" matches imageName "abc". A null name, no match or an exception all give 0.
     */
    private int getIndex(String filename) {
        if(filename == null ){
            return 0;
        }
        try {
            for(Filter filter : ConfigManager.getInstance().getFilterGroup().get(0).filters) {
                if(filter == null || filter.imageName == null) {
                    continue;
                }
                if(filename.equals(filter.imageName + ".png")) {
                    return ConfigManager.getInstance().getFilterGroup().get(0).filters.indexOf(filter);
                }
            }
        }catch (Exception ignored) {

        }
        return 0;
    }
    /**
     * Returns {group, row} for the first match outside group 0 at once; a match in group 0 leaves
     * the result at {0, 0} and the search goes on. A null name, no match or an exception gives {0,
     * 0}.
     */
    private int[] getFilterIndex(String filename) {
        int[] index = new int[2];
        if (filename == null) {
            return index;
        }
        try {
            for (FilterGroup filterGroup : ConfigManager.getInstance().getFilterGroup()) {
                for (Filter filter : filterGroup.filters) {

                    if (filter == null || filter.imageName == null) {
                        continue;
                    }

                    if (filename.equals(filter.imageName + ".png")) {
                        index[0] = ConfigManager.getInstance().getFilterGroup().indexOf(filterGroup);
                        if (index[0] != 0) {
                            index[1] = filterGroup.filters.indexOf(filter);
                            return index;
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return index;
    }
}
