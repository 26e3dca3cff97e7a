/*
 * Shows sticker groups as rows, each holding a five-column sticker grid driven by its own
 * StickerAdapter. onBindViewHolder tags the row with its position before setData, which records
 * that row's inner adapter in adapterHashMap under the tag. notifyItem then uses the map to send a
 * payload change to one sticker cell. Taps in an inner adapter update selectName or clickName and
 * are passed on to selectStickerListener. setSelectName rebinds the affected rows, and each rebind
 * builds a new inner adapter that receives the current selectName.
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
import com.talrivo.photocollage.bean.Sticker;
import com.talrivo.photocollage.bean.StickerGroup;
import com.talrivo.photocollage.manager.ConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class StickerGroupAdapter extends RecyclerView.Adapter<StickerGroupAdapter.StickerViewHolder> {
    public List<StickerGroup> stickerGroups;
    private static final String TAG = "StickerGroupAdapter";
    /**
     * Maps row position to the inner adapter built on its latest bind; entries are replaced on
     * rebind and never removed here.
     */
    public HashMap<Integer, StickerAdapter> adapterHashMap = new HashMap<>();
    private int selectPosition;
    public SelectStickerListener selectStickerListener;
    /**
     * Pushed into every newly built inner adapter; null means no sticker is selected.
     */
    public String selectName;
    public String clickName;

    public StickerGroupAdapter(List<StickerGroup> stickerGroups) {
        this.stickerGroups = stickerGroups;
    }

    public void setSelectStickerListener(SelectStickerListener selectStickerListener) {
        this.selectStickerListener = selectStickerListener;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        StickerViewHolder holder = new StickerViewHolder(LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_sticker_group, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        // Must come before setData, which reads this tag to key adapterHashMap.
        holder.itemView.setTag(position);
        holder.setData(stickerGroups.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only an empty payload list causes a full bind; a non-empty one leaves the row as it is.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

    }

    @Override
    public int getItemCount() {
        return stickerGroups.size();
    }

    /**
     * position is {group, sticker}, as from getStickerIndex, and pos becomes the payload. For
     * example, {2, 7} with pos 1 calls notifyItemChanged(7, 1) on row 2's adapter. Nothing changes
     * if row 2 has not been bound yet.
     */
    public void notifyItem(int[] position, int pos) {
        if (adapterHashMap.get(position[0]) != null) {
            Objects.requireNonNull(adapterHashMap.get(position[0])).notifyItemChanged(position[1], pos);
            Log.e(TAG, "notifyItem: " + adapterHashMap.get(position[0]));
        }
        Log.e(TAG, "notifyItem: " + adapterHashMap.size());
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectName(String selectName) {
        // The old group must be read before selectName is overwritten; otherwise both lookups
        // would find the new row.
        int oldGroup = getStickerIndex(this.selectName)[0];
        this.selectName = selectName;
        // Rebinds the group row that holds the named sticker, and the row of the previous
        // selection. A null or unknown name rebinds row 0.
        int newGroup = getStickerIndex(selectName)[0];
        // Skips the second notify when old and new stickers share a row.
        if (oldGroup != newGroup) {
            notifyItemChanged(oldGroup);
        }
        notifyItemChanged(newGroup);
    }

    // Returns {group index, sticker index} of the named sticker, or {0, 0} if not found
    private int[] getStickerIndex(String name) {
        int[] index = new int[2];
        if (name == null) return index;
        for (StickerGroup group : ConfigManager.getInstance().getStickerGroup()) {
            for (Sticker sticker : group.stickers) {
                if (name.equals(sticker.name)) {
                    // These indices are positions in ConfigManager's group list, which
                    // setSelectName then uses as row positions in this adapter.
                    index[0] = ConfigManager.getInstance().getStickerGroup().indexOf(group);
                    index[1] = group.stickers.indexOf(sticker);

                    return index;
                }
            }
        }
        return index;
    }


    public class StickerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rvStickers)
        RecyclerView rvStickers;
        @BindView(R.id.viewEnd)
        View viewEnd;
        List<Sticker> stickers;
        StickerAdapter stickerAdapter;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setData(StickerGroup data) {
            if (data == null || data.stickers == null) return;
            this.stickers = data.stickers;
            // Only the last group hides viewEnd; indexOf matches by equals and returns the first
            // match.
            if (stickerGroups.indexOf(data) == stickerGroups.size() - 1) {
                viewEnd.setVisibility(View.GONE);
            } else {
                viewEnd.setVisibility(View.VISIBLE);
            }
            // Every bind builds a fresh inner adapter, so its selection comes only from the
            // setSelectName call at the end.
            stickerAdapter = new StickerAdapter(data.stickers);
            stickerAdapter.setStickerGroup(data);
            rvStickers.setLayoutManager(new GridLayoutManager(MyApplication.appContext, 5));
            rvStickers.setHasFixedSize(true);
            rvStickers.setAdapter(stickerAdapter);
            if (itemView.getTag() != null) {
                // Only rows tagged by onBindViewHolder are recorded in the map.
                adapterHashMap.put((Integer) itemView.getTag(), stickerAdapter);
            }
            stickerAdapter.setSelectStickerListener(new StickerAdapter.SelectStickerListener() {
                @Override
                public void onSticker(Sticker sticker) {
                    // selectName is updated only when an outer listener is set.
                    if (selectStickerListener != null) {
                        selectStickerListener.onSticker(sticker);
                        selectName = sticker.name;
                    }
                }

                @Override
                public void onClick(String name) {
                    // clickName is recorded even when no outer listener is set.
                    clickName = name;
                    if (selectStickerListener != null) {
                        selectStickerListener.onClick(name);
                    }
                }
            });
            stickerAdapter.setSelectName(selectName);
        }
    }

    public interface SelectStickerListener {
        void onSticker(Sticker sticker);

        void onClick(String name);
    }
}
