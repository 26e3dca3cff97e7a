/*
 * Lists frame groups as rows, each holding its own four-column grid run by a FrameAdapter. The
 * constructor copies the given groups and drops the first one. Each row's FrameAdapter is recorded
 * in adapterHashMap under its bind position. That lets setSelectName push the shared selection
 * into every grid already recorded, and lets notifyItem forward a partial update to one cell.
 * Selections and clicks from the inner grids are passed on to this adapter's own listener.
 */
package com.talrivo.photocollage.adapter;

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
import com.talrivo.photocollage.bean.FrameGroup;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class FrameGroupAdapter extends RecyclerView.Adapter<FrameGroupAdapter.FrameViewHolder> {

    /**
     * Starts empty, so a null or empty list given to the constructor yields zero rows.
     */
    public List<FrameGroup> frameGroups = new ArrayList<>();
    public  String selectName;
    public  String clickName;
    private int selectPosition;
    public  SelectFrameListener selectFrameListener;
    /**
     * Keyed by row position; rebinding a position replaces its entry, and rows not yet bound have
     * none.
     */
    public  HashMap<Integer,FrameAdapter> adapterHashMap = new HashMap<>();

    public void setSelectFrameListener(SelectFrameListener selectFrameListener) {
        this.selectFrameListener = selectFrameListener;
    }

    public FrameGroupAdapter(List<FrameGroup> frameGroups) {
        // Copies before removing so the caller's list is untouched, e.g. [A, B, C] becomes [B, C]
        // here.
        if (frameGroups != null && frameGroups.size()>0){
            this.frameGroups = new ArrayList<>(frameGroups);
            this.frameGroups.remove(0);
        }
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_sticker_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.setData(frameGroups.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Non-empty payloads are ignored at this level; cell updates go through notifyItem to the
        // inner adapters instead.
        if (payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }
    }

    @Override
    public int getItemCount() {
        return frameGroups.size();
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public void setSelectName(String selectName) {
        this.selectName = selectName;
        for (FrameGroup item : frameGroups) {
            // indexOf returns the first equal group, so equal groups would resolve to the same row
            // index.
            int index = frameGroups.indexOf(item);
            if (adapterHashMap.get(index) != null)
            Objects.requireNonNull(adapterHashMap.get(index)).setSelectName(selectName);
        }
    }

    public void notifyItem(int[] indecOfComplie, int position) {
        // The first number is offset by one, which matches the group dropped in the constructor.
        // The second is the cell within that group, and position is passed as the payload. E.g.
        // {3, 5} with payload 0 refreshes the progress ring of cell 5 in row 2.
        int indec = indecOfComplie[0] - 1;
        // A negative row (the dropped group) or a row with no recorded adapter is skipped.
        if (indec>=0 && adapterHashMap.get(indec) != null)
        Objects.requireNonNull(adapterHashMap.get(indec)).notifyItemChanged(indecOfComplie[1],position);
    }


    public class FrameViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rvStickers)
        RecyclerView rvFrames;

        @BindView(R.id.viewEnd)
        View viewEnd;
        FrameAdapter frameAdapter;
        List<CutPieceElements> frames;

        public FrameViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setData(FrameGroup frameGroup) {
            if (frameGroup == null || frameGroup.frames == null) {
                return;
            }

            frames = frameGroup.frames;

            // The divider after a row is hidden only on the last row.
            if (frameGroups.indexOf(frameGroup) == frameGroups.size() - 1) {
                viewEnd.setVisibility(View.GONE);
            } else {
                viewEnd.setVisibility(View.VISIBLE);
            }

            // Each bind builds a fresh FrameAdapter, so the inner grid's state lives only as long
            // as this binding.
            frameAdapter = new FrameAdapter(frameGroup.frames);
            frameAdapter.setFrameGroup(frameGroup);
            rvFrames.setLayoutManager(new GridLayoutManager(MyApplication.appContext, 4));
            rvFrames.setHasFixedSize(true);
            rvFrames.setAdapter(frameAdapter);
            // Passes the current selection in so the new grid shows the right check mark.
            frameAdapter.setSelectName(selectName);
            // onBindViewHolder sets the tag before calling setData, so the adapter is recorded
            // under the row's position.
            if(itemView.getTag() != null)adapterHashMap.put((Integer) itemView.getTag(),frameAdapter);
            frameAdapter.setSelectFrameListener(new FrameAdapter.SelectFrameListener() {
                @Override
                public void onFrame(CutPieceElements name) {

                    // After forwarding, setSelectName pushes the new selection into every recorded
                    // grid so the check mark leaves other groups; this only happens when a
                    // listener is set.
                    if (selectFrameListener != null){
                        selectFrameListener.onFrame(name);
                        setSelectName(name.frameName);
                    }
                }

                @Override
                public void onClick(String names) {
                    // clickName is recorded even when no listener is set.
                    clickName = names;
                    if (selectFrameListener != null) {
                        selectFrameListener.onClick(names);
                    }
                }
            });

        }
    }

    public interface SelectFrameListener{
        void onClick(String name);
        void onFrame(CutPieceElements name);
    }

}
