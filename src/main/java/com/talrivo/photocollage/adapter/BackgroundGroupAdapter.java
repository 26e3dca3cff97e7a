/*
 * Lists background groups vertically, each row holding its own five-column grid driven by a fresh
 * BackgroundAdapter. Every inner adapter is recorded under its row position, so selection changes
 * and item refreshes can be routed to it later. Taps and selections from any inner grid go to one
 * outer listener, and the selected file name is pushed back down to every recorded grid so only
 * one item in the whole list shows as selected.
 */
package com.talrivo.photocollage.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Background;
import com.talrivo.photocollage.bean.BackgroundGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class BackgroundGroupAdapter extends RecyclerView.Adapter<BackgroundGroupAdapter.BackgroundViewHolder> {
    /**
     * Copy of the given groups minus the first two; positions here are two less than in the list
     * passed in.
     */
    public List<BackgroundGroup> backgroundGroups = new ArrayList<>();
    /**
     * Maps a row position to the inner adapter last bound there; entries are replaced on rebind
     * and never removed.
     */
    public HashMap<Integer, BackgroundAdapter> adapterHashMap = new HashMap<>();
    public SelectBackgroundListener selectBackgroundListener;
    public String clickName, selectName;
    private int selectPosition;
    /**
     * The first two groups of any non-empty list are dropped, so a list of five groups shows three
     * rows.
     */
    public BackgroundGroupAdapter(List<BackgroundGroup> list){
        if (list != null && list.size() > 0) {
            backgroundGroups = new ArrayList<>(list);
            backgroundGroups.remove(0);
            backgroundGroups.remove(0);
        }
    }
    public void setSelectBackgroundListener(SelectBackgroundListener selectBackgroundListener) {
        this.selectBackgroundListener = selectBackgroundListener;
    }
    @NonNull
    @Override
    public BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BackgroundViewHolder(LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.item_sticker_group,parent,false));
    }
    @Override
    public void onBindViewHolder(@NonNull BackgroundViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        holder.setData(backgroundGroups.get(position));
    }
    @Override
    public void onBindViewHolder(@NonNull BackgroundViewHolder holder, int position, @NonNull List payloads) {
        // Non-empty payloads do nothing here; item-level refreshes go through notifyItem instead.
        if (payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }
    }
    @Override
    public int getItemCount() {
        return backgroundGroups.size();
    }
    public class BackgroundViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rvStickers)
        RecyclerView rvBackgrounds;
        @BindView(R.id.viewEnd)
        View viewEnd;
        List<Background> backgrounds;
        BackgroundAdapter backgroundAdapter;
        public BackgroundViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setData(BackgroundGroup group) {
            if (group == null || group.backgrounds == null) return;
            backgrounds = group.backgrounds;
            // Hides the divider only on the last group; indexOf finds the group's first equal
            // entry.
            if (backgroundGroups.indexOf(group) == backgroundGroups.size()-1){
                viewEnd.setVisibility(View.GONE);
            }else {
                viewEnd.setVisibility(View.VISIBLE);
            }
            // Each bind builds a new inner adapter; the current selection is applied to it at the
            // end of setData.
            backgroundAdapter = new BackgroundAdapter(group.backgrounds);
            backgroundAdapter.setBackgroundGroup(group);
            rvBackgrounds.setLayoutManager(new GridLayoutManager(MyApplication.appContext, 5));
            rvBackgrounds.setHasFixedSize(true);
            rvBackgrounds.setAdapter(backgroundAdapter);


            // The tag was set in onBindViewHolder just before this call, so the map entry uses the
            // row's current position.
            if (itemView.getTag() != null) {
                adapterHashMap.put((int) itemView.getTag(),backgroundAdapter);
            }
            backgroundAdapter.setSelectBackgroundListener(new BackgroundAdapter.SelectBackgroundListener() {
                @Override
                public void onBackground(Background background) {
                    // The selection is pushed to all grids only when an outer listener is set.
                    if (selectBackgroundListener != null) {
                        selectBackgroundListener.onBackground(background);
                        setSelectName(background.fileName);
                    }
                }

                @Override
                public void onClick(String name) {
                    clickName = name;
                    if (selectBackgroundListener != null) selectBackgroundListener.onClick(clickName);
                }
            });
            backgroundAdapter.setSelectName(selectName);
        }

    }
    public interface SelectBackgroundListener {
        void onBackground(Background info);

        void onClick(String name);
    }
    public int getSelectPosition() {
        return selectPosition;
    }
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    /**
     * Stores the name for grids bound later, then applies it to each recorded grid, which rebinds
     * all of that grid's rows.
     */
    public void setSelectName(String selectName) {
        this.selectName = selectName;

        if (backgroundGroups == null || backgroundGroups.size() < 1) return;
        for (BackgroundGroup g : backgroundGroups) {
            int index = backgroundGroups.indexOf(g);
            if (adapterHashMap.get(index) != null) {
                Objects.requireNonNull(adapterHashMap.get(index)).setSelectName(selectName);
            }
        }
    }
    /**
     * index[0] is a group position counted in the original list and index[1] the item within that
     * group; wut is passed on as the payload. For example {3, 4} reaches the grid at row 1 and
     * refreshes its item 4 with wut. Positions 0 and 1 map below zero and are ignored.
     */
    public void notifyItem(int[] index , int wut){
        int value = index[0]-2;
        if (value >= 0) {
            if (adapterHashMap.get(value) != null){
                Objects.requireNonNull(adapterHashMap.get(value)).notifyItemChanged(index[1],wut);
            }
            Log.e(TAG, "notifyItem: "+adapterHashMap.size());
        }
    }
    private static final String TAG = "BackgroundGroupAdapter";
}
