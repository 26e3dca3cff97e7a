/*
 * Shows each MaterialGroup as a row holding its own four-column grid backed by a new
 * MaterailAdapter. Each nested adapter is kept in adapterHashMap under its row position. That map
 * lets notifyItem send a partial update to one cell and lets setSelectName push the selection into
 * every grid. Taps and picks from the nested adapters are forwarded to this adapter's
 * SelectMaterialListener, and a pick also becomes the selection in all groups.
 */
package com.talrivo.photocollage.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.MaterialGroup;
import com.talrivo.photocollage.manager.ConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MaterialGroupAdapter extends RecyclerView.Adapter<MaterialGroupAdapter.StickerViewHolder> {
    private static final String TAG = "MaterialGroupAdapter";
    public List<MaterialGroup> materialGroups;
    public String clickName;
    /**
     * Keyed by row position; rebinding a row replaces its entry with the newly built adapter.
     */
    public HashMap<Integer, MaterailAdapter> adapterHashMap = new HashMap<>();

    public MaterialGroupAdapter(List<MaterialGroup> stickerGroups) {
        this.materialGroups = stickerGroups;


    }

    public void setSelectMaterialListener(MaterialGroupAdapter.SelectMaterialListener selectMaterialListener) {
        this.selectMaterialListener = selectMaterialListener;
    }

    public interface SelectMaterialListener {
        void onClick(String name);

        void onMaterial(Materail info);
    }

    public MaterialGroupAdapter.SelectMaterialListener selectMaterialListener;


    public String selectName;

    @Override
    public MaterialGroupAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaterialGroupAdapter.StickerViewHolder(LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_sticker_group, parent, false));
    }

    @Override
    public void onBindViewHolder(MaterialGroupAdapter.StickerViewHolder holder, int position) {
        // The tag must be set before setData, which reads it to register the nested adapter.
        holder.itemView.setTag(position);
        holder.setData(this.materialGroups.get(position));
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position, List payloads) {
        // Non-empty payloads do nothing at row level; cell updates go through notifyItem instead.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return materialGroups.size();
    }


    public class StickerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rvStickers)
        RecyclerView rvStickers;
        @BindView(R.id.viewEnd)
        View viewEnd;

        MaterailAdapter materailAdapter;
        List<Materail> materails;



        public StickerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        @SuppressLint("SetTextI18n")
        public void setData(MaterialGroup materialGroup) {
            if (materialGroup == null || materialGroup.materails == null) return;
            this.materails = materialGroup.materails;

            // Every row except the last keeps viewEnd visible. indexOf matches by equals, so the
            // first equal group's index is used.
            if (materialGroups.indexOf(materialGroup) == materialGroups.size() - 1) {
                viewEnd.setVisibility(View.GONE);
            } else {
                viewEnd.setVisibility(View.VISIBLE);//Padding effect
            }
            // A new nested adapter is built on every bind, so the current selectName is passed to
            // it just below.
            materailAdapter = new MaterailAdapter(materialGroup.materails);
            materailAdapter.setMaterialGroup(materialGroup);
            rvStickers.setLayoutManager(new GridLayoutManager(MyApplication.appContext, 4));
            rvStickers.setHasFixedSize(true);
            rvStickers.setAdapter(materailAdapter);
            materailAdapter.setSelectName(selectName);
            // A row bound without a tag is not registered and gets no notifyItem or setSelectName
            // updates.
            if(itemView.getTag() !=null) {
                adapterHashMap.put((Integer) itemView.getTag(), materailAdapter);

            }

            materailAdapter.setSelectMaterialListener(new MaterailAdapter.SelectMaterialListener() {
                @Override
                public void onMaterial(Materail info) {
                    if(selectMaterialListener!=null){
                        selectMaterialListener.onMaterial(info);
                        // The pick spreads to other groups as the selection only when a listener
                        // is set.
                        setSelectName(info.name);
                    }
                }

                @Override
                public void onClick(String name) {
                    clickName = name;
                    if (selectMaterialListener != null) {
                        selectMaterialListener.onClick(name);
                    }
                }

            });


        }



    }


    /**
     * ids[0] is the group row and ids[1] the cell inside it. key is forwarded as the payload,
     * which MaterailAdapter reads as 0 for download progress and 1 for thumbnail state. For
     * example, ids {2,5} with key 0 refreshes the ring of the sixth material in the third group. A
     * group with no registered adapter is skipped.
     */
    public void notifyItem(int[] ids, int key) {
        if (adapterHashMap.get(ids[0]) != null) {
            Objects.requireNonNull(adapterHashMap.get(ids[0])).notifyItemChanged(ids[1],key);
        }
    }


    private int selectPosition;
    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Positions come from ConfigManager's group list, each found with indexOf, and are used as
     * keys into adapterHashMap. Groups whose row has no registered adapter are skipped.
     */
    public void setSelectName(String selectName) {
        this.selectName = selectName;
        List<MaterialGroup> infos = ConfigManager.getInstance().getMaterailGroup();
        for (MaterialGroup info : infos) {
            int position = ConfigManager.getInstance().getMaterailGroup().indexOf(info);
            if (adapterHashMap.get(position) != null) {
                Objects.requireNonNull(adapterHashMap.get(position)).setSelectName(selectName);
            }
        }
    }



}
