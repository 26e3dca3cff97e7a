/*
 * Shows the saved works in the ".work" folder under FileUtil.mStoryFeedPath as a three-column
 * grid, largest file-name number first, and lets the user open one in EditActivity or select
 * several and delete them with their cover images. onCreateView binds views, loads names into
 * feeds, wires the delete button and then builds the adapter over that same list, so later list
 * changes reach the grid after a notify call. The host toggles selection through
 * changeToDeleteMode and cancelDeleteMode, and the selected count flows back through
 * onItemDeleteClick and setDeleteBtnText to the DeleteCallback. While its view exists, the
 * fragment listens on EventBus to refresh one tile after a thumbnail download.
 */
package com.talrivo.photocollage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.adapter.MyStoryAdapter;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.bean.event.ThumbnailDownloadEvent;
import com.talrivo.photocollage.listener.DeleteCallback;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFeedFragment extends Fragment implements MyStoryAdapter.DeleteItemClickListener, ItemClickListener {
    /**
     * Set only once the layout has inflated; initEmpty treats null as a sign that the views are
     * not bound yet.
     */
    Unbinder unbinder;
    /**
     * Holds bare file names such as "work_<number>", not full paths, and the adapter reads this
     * same list object.
     */
    public List<String> feeds = new ArrayList<>();
    public MyStoryAdapter feedAdapter;

    @BindView(R.id.feed_recycle)
    RecyclerView feedRecycle;

    @BindView(R.id.delete_view)
    RelativeLayout deleteView;
    @BindView(R.id.delete_btn)
    TextView deleteBtn;
    @BindView(R.id.empty_view)
    RelativeLayout emptyView;

    @BindView(R.id.bt_up)
    View bt_up;

    /**
     * Null when the no-argument constructor is used; the delete handler then skips the callback,
     * and setDeleteBtnText's catch absorbs the failed call.
     */
    public DeleteCallback deleteCallback;

    public MyFeedFragment() {
    }

    public MyFeedFragment(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_feed, container, false);
        if (view != null) {
            // Binding must come first because every init call uses the bound fields, and initList
            // runs last so the adapter wraps the list that initData has already filled.
            unbinder = ButterKnife.bind(this, view);
            initData();
            initViews();
            initList();
        }
        // Paired with unregister in onDestroyView, so events reach this fragment only while its
        // view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Stops repeated taps from starting EditActivity more than once; onStart clears it each time
     * the fragment starts again.
     */
    boolean hasClicked = false;

    @Override
    public void onStart() {
        super.onStart();
        hasClicked = false;
    }

    private void initList() {
        feedAdapter = new MyStoryAdapter(feeds, 0);
        feedAdapter.setDeleteItemClickListener(this);
        feedAdapter.setClickListener(this);
        feedRecycle.setHasFixedSize(true);
        feedRecycle.setLayoutManager(new GridLayoutManager(getContext(), 3));
        feedRecycle.setAdapter(feedAdapter);
        feedRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollY sums the vertical deltas to estimate the distance from the top. The up
                // button appears once that distance passes twice the list's height, for example
                // after 1300 px of scrolling on a 600 px tall list.
                scrollY += dy;
                if (scrollY > feedRecycle.getHeight() * 2) bt_up.setVisibility(View.VISIBLE);
                else bt_up.setVisibility(View.INVISIBLE);
            }
        });
    }

    @OnClick(R.id.bt_up)
    public void onUp() {
        // The jump is not added to scrollY, so the total is reset here to match the new top
        // position.
        feedRecycle.scrollToPosition(0);
        scrollY = 0;
    }

    private void initViews() {
        initEmpty();
        setDeleteBtnText(0);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> dlist = feedAdapter.getDeleteList();

                for (String s : dlist) {
                    // Each selected name maps to its work file and to a cover image, for example
                    // "work_42" becomes ".cover/cover_42.jpg".
                    FileUtil.deleteFile(FileUtil.mStoryFeedPath + ".work/" + s);
                    FileUtil.deleteFile(FileUtil.mStoryFeedPath + ".cover/" + s.replace("work", "cover") + ".jpg");
                }

                // Removing through the iterator avoids the ConcurrentModificationException that
                // feeds.remove would raise inside this loop.
                for (Iterator<String> iter = feeds.iterator(); iter.hasNext(); ) {
                    String s = iter.next();
                    if (dlist.contains(s)) {
                        iter.remove();
                    }
                }

                feedAdapter.notifyDataSetChanged();

                if (feeds.size() <= 0) emptyView.setVisibility(View.VISIBLE);

                // Leaves delete mode, resets the counter to zero and hides the bar, the same steps
                // as cancelDeleteMode.
                feedAdapter.setDelete(false);
                feedRecycle.scrollToPosition(0);

                setDeleteBtnText(0);
                deleteView.setVisibility(View.INVISIBLE);
                if (deleteCallback != null) deleteCallback.onDeleteComplete();
            }
        });

    }

    public void initEmpty() {
        // Callers may reach this before onCreateView or after onDestroyView, while emptyView is
        // null, and the method does nothing then.
        if (unbinder == null || emptyView == null) return;

        if (feeds.size() == 0) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.INVISIBLE);
    }

    public void cancelDeleteMode() {
        if (feedAdapter == null) return;
        feedAdapter.setDelete(false);
        updateRecycle();
        setDeleteBtnText(0);
        deleteView.setVisibility(View.INVISIBLE);
    }

    public void changeToDeleteMode() {
        if (feedAdapter == null) return;
        // Does nothing if delete mode is already on or there is nothing to select.
        if (deleteView.getVisibility() == View.VISIBLE) return;
        if (feeds.size() <= 0) return;
        feedAdapter.setDelete(true);
        deleteView.setVisibility(View.VISIBLE);
        updateRecycle();
    }

    private void initData() {
        initFeed();
    }

    private void initFeed() {
        feeds.clear();
        // listFiles returns null when the folder is missing or unreadable, and feeds then stays
        // empty.
        File[] listFile = new File(FileUtil.mStoryFeedPath + ".work").listFiles();
        if (listFile != null) {
            // keep the list ordered by the timestamp in the file name, newest first
            for (int i = listFile.length - 1; i >= 0; i--) {
                // Walks the files backwards and inserts each one after every entry with a larger
                // number. For example, [work_5, work_9, work_7] gives [work_7], then [work_9,
                // work_7], then [work_9, work_7, work_5].
                int pos = 0;
                for (Iterator<String> iter = feeds.iterator(); iter.hasNext(); ) {
                    String s = iter.next();

                    // Every name in the folder must be "work_" followed by a number; any other
                    // name makes Long.valueOf throw here.
                    Long lastTime = Long.valueOf(s.replace("work_", ""));
                    Long curTime = Long.valueOf(listFile[i].getName().replace("work_", ""));

                    // Only strictly larger numbers advance the slot, so an equal number is
                    // inserted ahead of the matching entry.
                    if (lastTime > curTime) pos++;
                }
                feeds.add(pos, listFile[i].getName());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls the bound fields, which later initEmpty calls check before use.
        if (unbinder != null) unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onItemDeleteClick() {
        if (feedAdapter.getDeleteList() != null) setDeleteBtnText(feedAdapter.getDeleteList().size());
    }

    public void setDeleteBtnText(int count) {
        try {
            deleteBtn.setText("Delete (" + count + ")");
            // Reports the count to the host. If deleteCallback is null, the label still updates
            // and the exception is only printed.
            deleteCallback.onItemClick(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void itemClick(int pos, ItemType type) {
        if (hasClicked) return;
        // Ignores positions outside the current list, such as a tap on a tile that a reload has
        // just removed.
        if (pos < 0 || pos >= feeds.size()) {
            return;
        }
        // Set before the launch so a second tap during the activity transition is ignored.
        hasClicked = true;
        Intent intent = new Intent(getActivity(), EditActivity.class);
        intent.putExtra("templatePath", FileUtil.mStoryFeedPath + ".work/" + feeds.get(pos));
        intent.putExtra("type", 101);
        intent.putExtra("selectPos", pos);
        intent.putExtra("templateGroup", "FEED");
        startActivity(intent);
    }

    public int scrollY=0;


    public void reload(String addTemplateID) {
        // Does nothing until initList has created the adapter.
        if (feedAdapter == null)
            return;
        feeds.clear();
        initFeed();
        initEmpty();
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Rebinds every tile, passing its position as the payload, so the adapter redraws each tile in
     * its current mode without a full data reset.
     */
    private void updateRecycle() {
        if (feeds == null || feeds.size() <= 0) return;
        for (int i = 0; i < feeds.size(); i++) {
            feedAdapter.notifyItemChanged(i, i);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        // Events can still arrive after the fragment is detached, and they are dropped then.
        if (isDetached())
            return;
        ThumbnailDownloadConfig target = (ThumbnailDownloadConfig) event.target;
        // Only downloads whose type is 2 concern this list.
        if (target.type != 2)
            return;
        if (target == null || feedAdapter == null)
            return;
        if (target.filename == null)
            return;
        // Strips the extension so the name can match a list entry, for example "name.jpg" becomes
        // "name"; a name not in the list gives index -1.
        String[] splits = target.filename.split("\\.");
        int index = feeds.indexOf(splits[0]);
        Log.e("ThumbnailDownloadEvent", "onReloadFilm: " + splits[0] + " " + index);
        feedAdapter.notifyItemChanged(index);
    }

}
