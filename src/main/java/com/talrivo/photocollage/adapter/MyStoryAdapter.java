/*
 * Lists saved story works as cover thumbnails in a RecyclerView, in one of two modes fixed at
 * construction, FEED or TEMPLATE, which pick both the item layout and the cover folder. Each entry
 * of works is a name string that is mapped to a cover file and loaded with Glide. A delete mode,
 * toggled by setDelete, turns taps into selection of entries in deleteList and redraws only the
 * indicator through a payload rebind. Outside delete mode, taps go to the ItemClickListener, when
 * one is set, with an ItemType matching the mode.
 */
package com.talrivo.photocollage.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyStoryAdapter extends RecyclerView.Adapter<MyStoryAdapter.MyStoryViewHolder> implements View.OnClickListener {

    /**
     * 加载Feed列表
     */
    public static final int FEED=0;
    /**
     * 加载我的作品列表
     */
    public static final int TEMPLATE=1;

    /**
     * Entries are matched by equals in deleteList, so two identical strings are selected and shown
     * together.
     */
    public List<String> works;
    public int type;//加载Feed   加载模版
    public RequestOptions options;//glide options

    /**
     * Holds selected entries of works as strings, not positions; it is emptied only when
     * setDelete(false) is called.
     */
    public List<String> deleteList;

    public boolean isDelete=false;//是否在删除状态

    public MyStoryAdapter(List<String> works,int type){
        this.works =works;
        this.type=type;
        deleteList=new ArrayList<>();
        // Memory and disk caching are both off, so every bind decodes the cover file afresh and a
        // rewritten cover shows on the next bind.
        options = new RequestOptions()
                .priority(Priority.HIGH)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    private ItemClickListener clickListener;
    private DeleteItemClickListener deleteItemClickListener;

    public void setClickListener(ItemClickListener clickListener){
        this.clickListener=clickListener;
    }

    public void setDeleteItemClickListener(DeleteItemClickListener deleteItemClickListener){
        this.deleteItemClickListener=deleteItemClickListener;
    }

    /**
     * Only sets the flag, so indicators change only when rows are rebound. Leaving delete mode
     * drops all selections.
     */
    public void setDelete(boolean delete) {
        isDelete = delete;
        if(!delete){
            deleteList.clear();
        }
    }

    public List<String> getDeleteList(){
        return deleteList;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, and onCreateViewHolder inflates it
        // directly.
        return type==TEMPLATE?R.layout.item_home_my_story:R.layout.item_home_feed_story;
    }

    @NonNull
    @Override
    public MyStoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(MyApplication.appContext).inflate(viewType,parent,false);
        // One listener serves all rows; onClick finds the row through the position tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return new MyStoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyStoryViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // The cover name is derived from the entry, e.g. "work_3" becomes "cover_3.jpg"; every
        // occurrence of "work" is replaced.
        holder.setData(works.get(position).replace("work","cover")+".jpg",position);
    }

    @Override
    public void onBindViewHolder(@NonNull MyStoryViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A non-empty payload, as sent by onClick, updates only the delete indicator and skips
        // reloading the cover image.
        if(payloads.isEmpty()){
            Log.e("onBindViewHolder", "mywork");
            onBindViewHolder(holder, position);
        }else {
            if (isDelete) {
                holder.ivDelete.setVisibility(View.VISIBLE);
                if (deleteList.contains(works.get(position))) {
                    holder.ivDelete.setSelected(true);
                } else {
                    holder.ivDelete.setSelected(false);
                }
            }else{
                holder.ivDelete.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    public class MyStoryViewHolder extends RecyclerView.ViewHolder{
        private ImageView ivTemplate;//模版图
        public ImageView ivDelete;//删除选择

        public MyStoryViewHolder(@NonNull View itemView) {
            super(itemView);
            ivTemplate=itemView.findViewById(R.id.iv_template);
            ivDelete=itemView.findViewById(R.id.iv_delete);
        }

        public void setData(String name,int position){
            String path="";
            if(type==FEED){
                // Covers sit in a .cover subfolder of the mode's base directory, e.g. FEED with
                // cover_3.jpg gives mStoryFeedPath + ".cover/cover_3.jpg".
                path = FileUtil.mStoryFeedPath+".cover/"+name;
            }else{
                path= FileUtil.mStoryPath+".cover/"+name;
            }
            Glide.with(MyApplication.appContext)
                    .load(new File(path))
                    .apply(options)
                    .into(ivTemplate);
            if(isDelete){
                ivDelete.setVisibility(View.VISIBLE);
                if(deleteList.contains(works.get(position))){
                    ivDelete.setSelected(true);
                }else{
                    ivDelete.setSelected(false);
                }
            }else{
                ivDelete.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        int index=(int)v.getTag();
        if(isDelete){
            if(deleteList.contains(works.get(index))){
                deleteList.remove(works.get(index));
            }else {
                deleteList.add(works.get(index));
            }
            // Payload 1 routes to the partial onBindViewHolder, so only this row's indicator is
            // redrawn, without a full rebind.
            notifyItemChanged(index,1);
            // Called after the toggle, so the listener can read the updated getDeleteList.
            if(deleteItemClickListener!=null){
                deleteItemClickListener.onItemDeleteClick();
            }
        }else{
            if(clickListener!=null){
                if(type==TEMPLATE){
                    clickListener.itemClick(index, ItemType.MYSTORY);
                }else{
                    clickListener.itemClick(index, ItemType.FEED);
                }
            }
        }
    }

    public interface DeleteItemClickListener {
        void onItemDeleteClick();
    }
}
