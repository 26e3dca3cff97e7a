/*
 * Shows a grid of cut-out sticker file names, with a leading "add" tile when not in delete mode.
 * In delete mode the "add" entry is removed from the list, and taps toggle names in deleteList.
 * Each toggle redraws the tapped cell with payload 1, so only its check indicator changes. Outside
 * delete mode, taps pass the position to GrabItemClickListener. Images load from the sticker
 * folder under ResManager's resource directory.
 */
package com.talrivo.photocollage.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.manager.ResManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class GrabCutAdapter extends RecyclerView.Adapter<GrabCutAdapter.GrabCutViewHolder> implements View.OnClickListener {

    /**
     * Changed in place by setDelete; when not in delete mode, index 0 is expected to hold "add".
     */
    public List<String> grabcuts;
    public boolean isDelete = false;
    public List<String> deleteList;
    private GrabItemClickListener ItemClickListener;

    public void setClickListener(GrabItemClickListener phoneItemClickListener) {
        this.ItemClickListener = phoneItemClickListener;
    }

    public GrabCutAdapter(List<String> grabcuts) {
        this.grabcuts = grabcuts;
        deleteList = new ArrayList<>();
    }

    /**
     * Does nothing if the mode is unchanged. Entering delete mode removes index 0, and leaving it
     * clears the picks and reinserts "add". It does not notify the view, even though the list size
     * changes by one.
     */
    public void setDelete(boolean delete) {

        if (isDelete != delete){
            isDelete = delete;
            if (!delete){
                deleteList.clear();
                grabcuts.add(0,"add");
            }else {
                grabcuts.remove(0);
            }
        }
    }

    public List<String> getDeleteList() {
        return deleteList;
    }

    @NonNull
    @Override
    public GrabCutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType is the layout id returned by getItemViewType, so it is inflated directly.
        View view = LayoutInflater.from(MyApplication.appContext).inflate(viewType, parent, false);
        // The adapter itself handles every cell's click and reads the position from the item tag.
        view.setOnClickListener(this);
        return new GrabCutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GrabCutAdapter.GrabCutViewHolder holder, int position) {

        holder.itemView.setTag(position);
        holder.setData(grabcuts.get(position),position);
    }

    @Override
    public void onBindViewHolder(@NonNull GrabCutViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()){
            Log.e("onBindViewHolder", "mywork");
            onBindViewHolder(holder,position);
        }else {
            // A partial bind only updates the check indicator and leaves the image as it is.
            if (isDelete){
                    holder.ivSelect.setVisibility(View.VISIBLE);
                    if (deleteList.contains(grabcuts.get(position))) {
                        holder.ivSelect.setSelected(true);
                    }else {
                        holder.ivSelect.setSelected(false);
                    }
            }else {
                holder.ivSelect.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return grabcuts.size();
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (isDelete){
            // Picks are tracked by name, so cells with equal names toggle together.
            if (deleteList.contains(grabcuts.get(position))) {
                deleteList.remove(grabcuts.get(position));
            }else {
                deleteList.add(grabcuts.get(position));
            }
            // Payload 1 routes to the partial bind, which redraws only this cell's indicator.
            notifyItemChanged(position,1);
        }else {
            if(ItemClickListener != null){
                // Outside delete mode, position 0 is the "add" tile, so the listener receives list
                // positions that include it.
                ItemClickListener.onItemClick(position);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_grab_cut;
    }


    public class GrabCutViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        public ImageView ivSelect;

        public GrabCutViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            ivSelect = itemView.findViewById(R.id.iv_select);
        }

        public void setData(String info, int position) {
            // The "add" entry shows the add button and never shows a select indicator.
            if ("add".equals(info)){
                Glide.with(MyApplication.appContext).load(R.drawable.cutout_btn_add).into(ivImage);
                ivSelect.setVisibility(View.INVISIBLE);
                return;
            }
            Glide.with(MyApplication.appContext).load(new File(ResManager.getInstance().resourceDir + "/sticker/" + info)).into(ivImage);
            if (isDelete) {
                ivSelect.setVisibility(View.VISIBLE);
                if (deleteList.contains(grabcuts.get(position))) {
                    ivSelect.setSelected(true);
                } else {
                    ivSelect.setSelected(false);
                }
            }else {
                ivSelect.setVisibility(View.INVISIBLE);
            }


        }

    }

    public interface GrabItemClickListener{
        void onItemClick(int position);
    }
}
