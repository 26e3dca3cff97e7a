/*
 * Shows the saved stories in the ".work" folder under FileUtil.mStoryPath as a three-column grid,
 * largest file-name number first, and lets the user open one in EditActivity or select several and
 * delete them with their covers. Setup follows one order: bind views, load names into results,
 * wire the delete button, then build the adapter over that list. Before opening a story, itemClick
 * parses its JSON as a Template; a story that fails this check is removed from the list and from
 * disk. The host must be MainActivity, whose preview button is disabled when no stories remain.
 */
package com.talrivo.photocollage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.MainActivity;
import com.talrivo.photocollage.adapter.MyStoryAdapter;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.listener.DeleteCallback;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.JacksonUtils;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyStoryFragment extends Fragment implements MyStoryAdapter.DeleteItemClickListener, ItemClickListener {
    Unbinder unbinder;
    /**
     * Bare file names such as "work_<number>", not full paths; the adapter reads this same list
     * object.
     */
    public List<String> results = new ArrayList<>();
    public MyStoryAdapter adapter;

    @BindView(R.id.content_recycle)
    RecyclerView contentList;

    @BindView(R.id.delete_view)
    RelativeLayout deleteView;
    @BindView(R.id.delete_btn)
    TextView deleteBtn;
    @BindView(R.id.empty_view)
    RelativeLayout emptyView;
    @BindView(R.id.bt_up)
    View bt_up;
    /**
     * Null when the no-argument constructor is used; the delete handler skips it, and
     * setDeleteBtnText catches and records the failed call.
     */
    public DeleteCallback deleteCallback;

    public MyStoryFragment() {
    }

    public MyStoryFragment(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_story, container, false);
        if (view != null) {
            // The init calls use the bound fields, and initList runs last so the adapter wraps the
            // already filled list.
            unbinder = ButterKnife.bind(this, view);
            initData();
            initViews();
            initList();
        }
        return view;
    }

    /**
     * Set only after a story has actually been launched; onStart clears it when the fragment
     * starts again.
     */
    boolean hasClicked = false;

    @Override
    public void onStart() {
        super.onStart();
        hasClicked = false;
    }

    private void initList() {
        adapter = new MyStoryAdapter(results, 1);
        adapter.setDeleteItemClickListener(this);
        adapter.setClickListener(this);
        contentList.setHasFixedSize(true);
        contentList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        contentList.setAdapter(adapter);
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Summed deltas estimate the distance from the top. On an 800 px tall list, the up
                // button shows once scrollY exceeds 1600.
                scrollY += dy;
                if (scrollY > contentList.getHeight() * 2) bt_up.setVisibility(View.VISIBLE);
                else bt_up.setVisibility(View.INVISIBLE);
            }
        });
    }

    @OnClick(R.id.bt_up)
    public void onUp() {
        contentList.scrollToPosition(0);
        // The jump is not counted in scrollY, so the total is reset here to match the top.
        scrollY = 0;
    }

    private void initViews() {
        initEmpty();
        setDeleteBtnText(0);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> dlist = adapter.getDeleteList();

                for (String s : dlist) {
                    // Deletes the work file and its cover, for example "work_7" and
                    // ".cover/cover_7.jpg".
                    FileUtil.deleteFile(FileUtil.mStoryPath + ".work/" + s);
                    FileUtil.deleteFile(FileUtil.mStoryPath + ".cover/" + s.replace("work", "cover") + ".jpg");
                }

                // Iterator removal avoids a ConcurrentModificationException while entries are
                // dropped inside the loop.
                for (Iterator<String> iter = results.iterator(); iter.hasNext(); ) {
                    String s = iter.next();
                    if (dlist.contains(s)) {
                        iter.remove();
                    }
                }

                adapter.notifyDataSetChanged();

                if (results.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    // Casting getContext requires the host to be MainActivity. Once no stories
                    // remain, previewing is disabled.
                    if (getContext() != null) {
                        ((MainActivity) getContext()).setPreviewBtnEnable(false);
                    }
                }

                adapter.setDelete(false);
                contentList.scrollToPosition(0);

                setDeleteBtnText(0);
                deleteView.setVisibility(View.INVISIBLE);
                if (deleteCallback != null) deleteCallback.onDeleteComplete();
            }
        });

    }

    public void initEmpty() {
        // Returns before onCreateView or after unbind, while emptyView is null.
        if (unbinder == null || emptyView == null) return;

        if (results.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (getContext() != null) {
                // The preview button is changed only while MainActivity's currentItem is 2.
                if (((MainActivity) getContext()).currentItem == 2) {
                    ((MainActivity) getContext()).setPreviewBtnEnable(false);
                }
            }
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            if (getContext() != null) {
                if (((MainActivity) getContext()).currentItem == 2) {
                    ((MainActivity) getContext()).setPreviewBtnEnable(true);
                }
            }
        }
    }

    public void cancelDeleteMode() {
        if (adapter == null) return;
        adapter.setDelete(false);
        updateRecycle();
        setDeleteBtnText(0);
        deleteView.setVisibility(View.INVISIBLE);
    }

    public void changeToDeleteMode() {
        if (adapter == null) return;
        // Does nothing if delete mode is already on or there is nothing to select.
        if (deleteView.getVisibility() == View.VISIBLE) return;
        if (results.size() <= 0) return;
        adapter.setDelete(true);
        deleteView.setVisibility(View.VISIBLE);
        updateRecycle();
    }

    private void initData() {
        initStory();
    }

    private void initStory() {
        results.clear();
        // A missing or unreadable folder gives null from listFiles, and results then stays empty.
        File[] listFile = new File(FileUtil.mStoryPath + ".work").listFiles();
        if (listFile != null) {
            // keep the list ordered by the timestamp in the file name, newest first
            for (int i = listFile.length - 1; i >= 0; i--) {
                int pos = 0;
                for (Iterator<String> iter = results.iterator(); iter.hasNext(); ) {
                    String s = iter.next();

                    // If either name is not "work_" plus a number, that pair is skipped and does
                    // not advance the slot, so such files still load but their place depends on
                    // the scan order.
                    try {
                        Long lastTime = Long.parseLong(s.replace("work_", ""));
                        Long curTime = Long.parseLong(listFile[i].getName().replace("work_", ""));
                        if (lastTime > curTime) pos++;
                    } catch (NumberFormatException ignored) {
                    }
                }
                results.add(pos, listFile[i].getName());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) unbinder.unbind();
    }


    @Override
    public void onItemDeleteClick() {
        if (adapter.getDeleteList() != null) setDeleteBtnText(adapter.getDeleteList().size());
    }

    public void setDeleteBtnText(int count) {
        try {
            deleteBtn.setText("Delete (" + count + ")");
            deleteCallback.onItemClick(count);
        } catch (Exception e) {
            e.printStackTrace();
            // Besides printing the exception, its text is stored as a Crashlytics custom key,
            // which is attached to later crash reports.
            FirebaseCrashlytics.getInstance().setCustomKey("setDeleteBtnText()", e.toString());
        }
    }

    @Override
    public void itemClick(int pos, ItemType type) {
        if (hasClicked) return;
        // Ignores positions outside the current list, such as a tap on a tile removed by a reload.
        if (pos < 0 || pos >= results.size()) {
            return;
        }
        final String templatePath = FileUtil.mStoryPath + ".work/" + results.get(pos);
        String temjson = FileUtil.getStringFromFile(templatePath);
        // If the file yields no text, the tap does nothing and hasClicked stays false.
        if (!TextUtils.isEmpty(temjson)) {
            try {
                Template t = JacksonUtils.readValue(temjson, Template.class);
                // A null parse result, like any exception in this block, marks the story as lost:
                // the entry leaves results, only the work file is deleted on a background thread,
                // and the grid and empty state refresh.
                if (t == null) {
                    Log.e("myStoryfragment", "itemClick: " + templatePath);
                    ToastUtil.showMessageShort("The story is lost");
                    results.remove(pos);
                    ThreadHelper.runBackground(new Runnable() {
                        @Override
                        public void run() {
                            FileUtil.deleteFile(templatePath);
                        }
                    });
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    initEmpty();
                    return;
                }
                Intent intent = new Intent(getActivity(), EditActivity.class);
                intent.putExtra("templatePath", templatePath);
                intent.putExtra("type", 101);
                intent.putExtra("selectPos", pos);
                intent.putExtra("templateGroup", "TEMPLATE");
                startActivity(intent);
                // Set only after the launch, so the early return on a lost story leaves later taps
                // working.
                hasClicked = true;
            } catch (Exception e) {
                ToastUtil.showMessageShort("The story is lost");
                results.remove(pos);
                ThreadHelper.runBackground(new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.deleteFile(templatePath);
                    }
                });
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                initEmpty();
            }
        }
    }

    public int scrollY = 0;


    public void reload(String addTemplateID) {
        // Does nothing until initList has created the adapter.
        if (adapter == null)
            return;
        results.clear();
        initStory();
        initEmpty();
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinds each tile with its position as the payload so the adapter redraws it in the current
     * mode.
     */
    private void updateRecycle() {
        if (results == null || results.size() <= 0) return;
        for (int i = 0; i < results.size(); i++) {
            adapter.notifyItemChanged(i, i);
        }
    }
}
