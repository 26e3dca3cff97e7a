/*
 * Shows the stickers of one group as thumbnails with download-state overlays and turns taps into
 * sticker selection. A thumbnail comes from bundled assets when present, otherwise from
 * ResManager's downloaded file, a placeholder while it downloads, an error icon when offline, or a
 * new thumbnail download. A sticker is passed on only once its config reports SUCCESS; until then
 * a progress ring and mask follow DownloadState, refreshed by partial binds with payload 0 for
 * progress or 1 for the thumbnail. Selection reports the name and restarts a failed download when
 * online.
 */
package com.talrivo.photocollage.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Sticker;
import com.talrivo.photocollage.bean.StickerGroup;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StcikerViewHolder> {
    private static final String TAG = "StickerGroupAdapter";

    public List<Sticker> stickers;
    private String selectName;//选中的贴纸名字
    /**
     * Name of the last tapped or selected sticker, updated before the listeners run.
     */
    public String clickName;
    public SelectStickerListener selectStickerListener;
    /**
     * Read in every bind to decide the lock overlay, so set it before the list is shown; null
     * means no lock.
     */
    public StickerGroup stickerGroup;
    public void setStickerGroup(StickerGroup stickerGroup) {
        this.stickerGroup = stickerGroup;
    }

    public void setSelectStickerListener(SelectStickerListener selectStickerListener) {
        this.selectStickerListener = selectStickerListener;
    }

    public interface SelectStickerListener{
        void onClick(String name);//选择了贴纸
        void onSticker(Sticker sticker);
    }

    public StickerAdapter(List<Sticker> stickers){
        this.stickers=stickers;
    }

    @NonNull
    @Override
    public StcikerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new StcikerViewHolder(LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_sticker,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull StcikerViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(position);
        viewHolder.setData(stickers.get(position));
    }
    @Override
    public void onBindViewHolder(@NonNull StcikerViewHolder holder, int position, @NonNull List payloads) {

        // Without a payload the full bind runs, including the asset check and any thumbnail
        // download.
        if(payloads.isEmpty()){
            onBindViewHolder(holder, position);
            return ;
        }
        Sticker sticker=stickers.get(position);
        // Only the first payload is read and cast to int, so callers must send 0 or 1 as an
        // Integer; other values leave the row unchanged.
        if((int)payloads.get(0)==0){//如果只是更新进度
            DonutProgress progressBar=holder.donutProgress;
            if(sticker.config==null){
                return;
            }
            // SUCCESS and FAIL both hide the ring and mask; only ING shows them, e.g. a percent of
            // 42 displays "42%".
            if(sticker.config.downloadState== DownloadState.SUCCESS){
                progressBar.setVisibility(View.INVISIBLE);
                holder.ivMask.setVisibility(View.INVISIBLE);
            }else if(sticker.config.downloadState==DownloadState.FAIL){
                progressBar.setVisibility(View.INVISIBLE);
                holder.ivMask.setVisibility(View.INVISIBLE);
            }else if(sticker.config.downloadState==DownloadState.ING){
                progressBar.setVisibility(View.VISIBLE);
                holder.ivMask.setVisibility(View.VISIBLE);
                progressBar.setProgress(sticker.config.getPercent());
                progressBar.setText(sticker.config.getPercent()+"%");
            }
        }else if((int)payloads.get(0)==1){//如果是更新缩略图
            // Unlike setData, this path does not check the bundled assets first.
            DownloadState thumbnalState = ResManager.getInstance().thumbnalStickerState(sticker.name);
            if(thumbnalState==DownloadState.SUCCESS){
                Glide.with(MyApplication.appContext)
                        .load(ResManager.getInstance().thumbnailStickerPath(sticker.name).getPath())
                        .into(holder.ivSticker);
                holder.ivError.setVisibility(View.GONE);
                holder.ivPlaceholder.setVisibility(View.GONE);
            }else if(thumbnalState==DownloadState.ING){
                holder.ivSticker.setImageBitmap(null);
                holder.ivError.setVisibility(View.GONE);
                holder.ivPlaceholder.setVisibility(View.VISIBLE);
            }else{
                // For a state neither SUCCESS nor ING, an online device loads the thumbnail
                // straight from its URL through Glide rather than starting a ResManager download
                // as setData does.
                if(!SystemUtil.isNetworkAvailable(MyApplication.appContext)){
                    holder.ivError.setVisibility(View.VISIBLE);
                    holder.ivSticker.setImageBitmap(null);
                    holder.ivPlaceholder.setVisibility(View.GONE);
                    return ;
                }else{
                    holder.ivError.setVisibility(View.GONE);
                    holder.ivPlaceholder.setVisibility(View.GONE);
                    Glide.with(MyApplication.appContext)
                            .load(ResManager.getInstance().thumbnailStickerUrl(sticker.name))
                            .into(holder.ivSticker);
                }
            }
        }
    }



    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public String getClickName() {
        return clickName;
    }

    public void setClickName(String clickName) {
        this.clickName = clickName;
    }

    /**
     * Stores the name and, if a sticker with that name exists, runs select on the first match,
     * which fires the listeners and may start a download just like a tap. A null name or an empty
     * list only stores the value.
     */
    public void setSelectName(String selectName) {
        Log.e(TAG, "setSelectName: "+selectName );
        this.selectName = selectName;
        if(selectName!=null){//如果有选中的贴纸，遍历列表，找到后选中
            if(stickers!=null&&stickers.size()>0){
                for (Sticker sticker:stickers){
                    if(selectName.equals(sticker.name)){
                        select(stickers.indexOf(sticker));
                        break;
                    }
                }
            }
        }

    }

    //选中一个贴纸
    public void select(int pos){
        // Same flow as the view holder's select, but no row views are touched, so progress appears
        // only when the row is rebound.
        clickName=stickers.get(pos).name;
        if(selectStickerListener!=null){
            selectStickerListener.onClick(clickName);
        }
        if(stickers.get(pos).config!=null){
            Log.e(TAG, "select: "+stickers.get(pos).config.downloadState);
            if(stickers.get(pos).config.downloadState==DownloadState.SUCCESS){
                if(selectStickerListener!=null){
                    selectStickerListener.onSticker(stickers.get(pos));
                }
            }else if(stickers.get(pos).config.downloadState==DownloadState.ING){

            }else if(stickers.get(pos).config.downloadState==DownloadState.FAIL){
                if(!SystemUtil.isNetworkAvailable(MyApplication.appContext)){
                    ToastUtil.showMessageShort("Please connect network");
                }else{

                    // The state is set to ING before the request, so a second tap during the
                    // download falls into the branch above instead of starting another request.
                    stickers.get(pos).config.downloadState=DownloadState.ING;
                    ResManager.getInstance().downloadSticker(stickers.get(pos).config);
                }
            }
        }else{
            // A sticker with no config is never passed on; the user gets a message instead.
            ToastUtil.showMessageShort("assets has not inited");
        }

    }

    public class StcikerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView ivSticker;
        ImageView ivMask;
        DonutProgress donutProgress;
        Sticker info;
        ImageView ivError;
        ImageView lock;
        ImageView ivPlaceholder;


        public StcikerViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSticker=itemView.findViewById(R.id.iv_sticker);
            ivMask=itemView.findViewById(R.id.iv_mask);
            donutProgress = itemView.findViewById(R.id.donut_progress);
            ivError=itemView.findViewById(R.id.iv_error);
            lock=itemView.findViewById(R.id.lock);
            ivPlaceholder=itemView.findViewById(R.id.iv_placeholder);
            itemView.setOnClickListener(this);

        }

        public void setData(Sticker sticker){
            // Clearing first cancels any Glide load left from the sticker this recycled holder
            // showed before, so it cannot land on the new row.
            Glide.with(MyApplication.appContext).clear(ivSticker);
            info=sticker;

            try {
                // The stream is opened only to test that the bundled thumbnail exists and is
                // closed right away; a missing asset throws IOException and sends control to the
                // fallbacks below.
                InputStream inputStream = MyApplication.appContext.getAssets().open("thumbnail/sticker/" + sticker.name);
                inputStream.close();//先关闭流
                Glide.with(MyApplication.appContext).load("file:///android_asset/thumbnail/sticker/" + sticker.name)
                        .into(ivSticker);
                ivError.setVisibility(View.GONE);
                ivPlaceholder.setVisibility(View.GONE);
            }catch (IOException e){
            e.printStackTrace() ;
                DownloadState thumbnalState = ResManager.getInstance().thumbnalStickerState(sticker.name);
                if(thumbnalState==DownloadState.SUCCESS){
                    Glide.with(MyApplication.appContext)
                            .load(ResManager.getInstance().thumbnailStickerPath(sticker.name).getPath())
                            .into(ivSticker);
                    ivError.setVisibility(View.GONE);
                    ivPlaceholder.setVisibility(View.GONE);
                }else if(thumbnalState==DownloadState.ING){
                    // While the thumbnail downloads, the old image is cleared and the placeholder
                    // shown; the payload-1 branch loads the file once the state reaches SUCCESS.
                    ivSticker.setImageBitmap(null);
                    ivError.setVisibility(View.GONE);
                    ivPlaceholder.setVisibility(View.VISIBLE);
                }else{
                    if(!SystemUtil.isNetworkAvailable(MyApplication.appContext)){
                        ivError.setVisibility(View.VISIBLE);
                        ivSticker.setImageBitmap(null);
                        ivPlaceholder.setVisibility(View.GONE);
                    }else{

                        ivError.setVisibility(View.GONE);
                        ivPlaceholder.setVisibility(View.GONE);
                        Log.e("StickerAdapter", "download: "+sticker.name );
                        ivSticker.setImageBitmap(null);
                        // The request is made on each bind that reaches this branch while online
                        // with a state neither SUCCESS nor ING.
                        ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(sticker.name, 4));

                    }
                }
            }



            // The lock shows only for a VIP group when VipManager does not report the all-stickers
            // item unlocked.
            if(stickerGroup!=null&&stickerGroup.isVip&&!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allstickers")){
                lock.setVisibility(View.VISIBLE);
            }else{
                lock.setVisibility(View.GONE);
            }
            // Stickers without config show no progress ring or mask.
            if(sticker.config==null){
                donutProgress.setVisibility(View.INVISIBLE);
                ivMask.setVisibility(View.INVISIBLE);
                return;
            }
            
            // Mirrors the payload-0 branch, so a full rebind and a progress update draw the same
            // overlay.
            if(sticker.config.downloadState==DownloadState.SUCCESS){
                donutProgress.setVisibility(View.INVISIBLE);
                ivMask.setVisibility(View.INVISIBLE);
            }else if(sticker.config.downloadState==DownloadState.FAIL){
                donutProgress.setVisibility(View.INVISIBLE);
                ivMask.setVisibility(View.INVISIBLE);
            }else if(sticker.config.downloadState==DownloadState.ING){
                donutProgress.setVisibility(View.VISIBLE);
                ivMask.setVisibility(View.VISIBLE);
                donutProgress.setProgress(sticker.config.getPercent());
                donutProgress.setText(sticker.config.getPercent()+"%");
            }
        }


        @Override
        public void onClick(View v) {

            // The tag is the adapter position written in onBindViewHolder, so it is current as of
            // the last full bind.
            select((int)v.getTag());
        }


        public void select(int pos){

            // Unlike the adapter's select, this version also shows the mask and ring at once on a
            // retry, using the bound sticker's config from info.
            clickName=stickers.get(pos).name;
            if(selectStickerListener!=null){
                selectStickerListener.onClick(clickName);
            }

            if(stickers.get(pos).config==null){
                ToastUtil.showMessageShort("assets has not inited");
                return;
            }

            if(stickers.get(pos).config.downloadState==DownloadState.SUCCESS){
                if(selectStickerListener!=null){
                    selectStickerListener.onSticker(stickers.get(pos));
                }
            }else if(stickers.get(pos).config.downloadState==DownloadState.ING){

            }else if(stickers.get(pos).config.downloadState==DownloadState.FAIL){
                if(!SystemUtil.isNetworkAvailable(MyApplication.appContext)){
                    ToastUtil.showMessageShort("Please connect network");
                }else{

                    // Marking ING before downloading makes further taps fall into the empty ING
                    // branch until the state changes.
                    stickers.get(pos).config.downloadState=DownloadState.ING;
                    ivMask.setVisibility(View.VISIBLE);
                    donutProgress.setVisibility(View.VISIBLE);
                    donutProgress.setProgress(info.config.getPercent());
                    donutProgress.setText(info.config.getPercent()+"%");
                    ResManager.getInstance().downloadSticker(info.config);
                }
            }



        }


    }


}
