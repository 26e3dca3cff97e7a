/*
 * Shows one grid of background thumbnails, marks the selected one and drives the download of each
 * full background. A full bind takes the thumbnail from the app's assets, then from a downloaded
 * file, then from the network, and sets the lock, progress and download icons from the item's
 * config. Partial rebinds with an integer payload refresh only download progress (0) or the
 * thumbnail (1). A tap reports the item's name to the listener, then selects it, starts a
 * download, or does nothing while one runs; selection is tracked by file name, not position.
 */
package com.talrivo.photocollage.adapter;

import android.graphics.Bitmap;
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
import com.talrivo.photocollage.bean.Background;
import com.talrivo.photocollage.bean.BackgroundGroup;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

//背景Adapter

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

    /**
     * Backing list, used as given; positions in it are the adapter positions stored as each row's
     * tag.
     */
    public List<Background> datas;
    public SelectBackgroundListener selectBackgroundListener;
    /**
     * File name of the selected background; rows compare against it to show the selection shadow,
     * and null matches no row.
     */
    public String selectName;
    /**
     * File name of the most recently tapped item, set even when the tap does not end in a
     * selection.
     */
    public String clickName;
    private ItemClickListener itemClickListener;
    private int selectPosition;
    private static final String TAG = "BackgroundAdapter";
    public BackgroundAdapter(List<Background> backGrounds){
        this.datas = backGrounds;
    }
    private BackgroundGroup backgroundGroup;

    public void setBackgroundGroup(BackgroundGroup backgroundGroup) {
        this.backgroundGroup = backgroundGroup;
    }
    public void setSelectBackgroundListener(SelectBackgroundListener selectBackgroundListener) {
        this.selectBackgroundListener = selectBackgroundListener;
    }
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    @NonNull
    @Override
    public BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the application context rather than the parent's.
        return new BackgroundViewHolder(LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.item_backgroundr, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundViewHolder holder, final int position) {
        // The position is stored on the row view so the click handler can find its item from the
        // view alone.
        holder.itemView.setTag(position);
        holder.setData(datas.get(position),position);
    }
    /**
     * Only the first payload is read and it must be an Integer: 0 refreshes download progress, 1
     * refreshes the thumbnail, and any other value changes nothing. An empty payload list falls
     * back to a full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull BackgroundViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else {
            Background backGround = datas.get(position);
            //Background config属性
            if (((int)payloads.get(0)) == 0) {
                // Items with no config have no download UI to refresh.
                if (backGround.config == null) return;
                if (backGround.config.downloadState == DownloadState.SUCCESS) {

                    holder.donutProgress.setVisibility(View.INVISIBLE);
                    holder.ivMask.setVisibility(View.INVISIBLE);

                } else if (backGround.config.downloadState == DownloadState.FAIL){

                    holder.ivDownload.setVisibility(View.VISIBLE);
                    holder.donutProgress.setVisibility(View.INVISIBLE);
                    holder.ivMask.setVisibility(View.INVISIBLE);

                } else if (backGround.config.downloadState == DownloadState.ING){

                    // While downloading, the mask and ring show the config's percent; for example
                    // 42 sets the ring to 42 and its text to "42%".
                    holder.donutProgress.setVisibility(View.VISIBLE);
                    holder.ivMask.setVisibility(View.VISIBLE);
                    holder.donutProgress.setProgress(backGround.config.getPercent());
                    holder.donutProgress.setText(backGround.config.getPercent()+"%");

                }
            }else if (((int)payloads.get(0)) == 1){
                // Unlike a full bind, this path never checks the assets and never starts a
                // thumbnail download; it only reflects the thumbnail's current state.
                DownloadState downloadState = ResManager.getInstance().thumbnalBgState(backGround.thumbnail);
                if (downloadState == DownloadState.SUCCESS) {

                    Glide.with(MyApplication.appContext).load(ResManager.getInstance().thumbnailBgPath(backGround.thumbnail).getPath())
                            .into(holder.backgroundImage);
                    holder.ivError.setVisibility(View.GONE);
                    holder.ivPlaceholder.setVisibility(View.GONE);

                } else if (downloadState == DownloadState.ING) {

                    // Blanks any previous image so a recycled row does not show another item's
                    // picture behind the placeholder.
                    holder.backgroundImage.setImageBitmap(null);
                    holder.ivError.setVisibility(View.GONE);
                    holder.ivPlaceholder.setVisibility(View.VISIBLE);

                } else {
                    // Neither downloaded nor downloading: with no network the error icon shows,
                    // otherwise Glide fetches the thumbnail straight from its URL.
                    if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)){
                        holder.ivError.setVisibility(View.VISIBLE);
                        holder.backgroundImage.setImageBitmap(null);
                        holder.ivPlaceholder.setVisibility(View.GONE);

                    }else {
                        holder.ivError.setVisibility(View.GONE);
                        holder.ivPlaceholder.setVisibility(View.GONE);
                        Glide.with(MyApplication.appContext)
                                .load(ResManager.getInstance().thumbnailBgUrl(backGround.thumbnail))
                                .into(holder.backgroundImage);
                    }
                }
            }
        }
    }
    @Override
    public int getItemCount() {
        return datas.size();
    }
    /**
     * Holds one grid cell's views; the whole cell is the click target.
     */
    public class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView backgroundImage;
        public ImageView ivMask;
        public DonutProgress donutProgress;
        private ImageView selectImage;
        private ImageView lockFlag;
        private ImageView ivDownload;
        private Background info;
        ImageView ivError;
        ImageView ivPlaceholder;

        public BackgroundViewHolder(@NonNull View view) {
            super(view);
            backgroundImage = (ImageView) view.findViewById(R.id.item_image);
            lockFlag = (ImageView) view.findViewById(R.id.lock_flag);
            ivDownload = (ImageView) view.findViewById(R.id.iv_download);
            ivMask = (ImageView) view.findViewById(R.id.iv_mask);
            donutProgress = (DonutProgress) view.findViewById(R.id.donut_progress);
            selectImage = (ImageView) view.findViewById(R.id.select_shadow);
            ivError = (ImageView) view.findViewById(R.id.iv_error);
            ivPlaceholder = (ImageView) view.findViewById(R.id.iv_placeholder);
            view.setOnClickListener(this);
        }
        //赋值数据
        public void setData(Background backGround, int position) {
            // Cancels any Glide request still pending for this recycled view so an earlier item's
            // image cannot land after the new one is set.
            Glide.with(MyApplication.appContext).clear(backgroundImage);

            this.info = backGround;
            InputStream inputStream = null;
            // Opening the asset only tests whether the thumbnail is bundled; the stream is closed
            // at once and Glide loads the asset by its file URL. A missing asset throws
            // IOException, which routes to the downloaded or remote paths below.
            try {
                inputStream = MyApplication.appContext.getAssets().open("background/thumbnail/" + backGround.thumbnail);
                inputStream.close();
                Glide.with(MyApplication.appContext).load("file:///android_asset/background/thumbnail/" + backGround.thumbnail)
                        .into(backgroundImage);
                ivError.setVisibility(View.GONE);
                ivPlaceholder.setVisibility(View.GONE);
            } catch (IOException e) {
                // Same three-way choice as the payload-1 refresh, except that when online it
                // queues a thumbnail download and shows the placeholder instead of loading the URL
                // directly.
                DownloadState downloadState = ResManager.getInstance().thumbnalBgState(backGround.thumbnail);
                if (downloadState == DownloadState.SUCCESS) {

                    Glide.with(MyApplication.appContext).load(ResManager.getInstance().thumbnailBgPath(backGround.thumbnail).getPath())
                            .into(backgroundImage);
                    ivError.setVisibility(View.GONE);
                    ivPlaceholder.setVisibility(View.GONE);

                } else if (downloadState == DownloadState.ING) {

                    backgroundImage.setImageBitmap(null);
                    ivError.setVisibility(View.GONE);
                    ivPlaceholder.setVisibility(View.VISIBLE);

                } else {
                    if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)){
                        ivError.setVisibility(View.VISIBLE);
                        backgroundImage.setImageBitmap(null);
                        ivPlaceholder.setVisibility(View.GONE);

                    }else {
                        backgroundImage.setImageBitmap(null);
                        ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(backGround.thumbnail, 3));
                        ivError.setVisibility(View.GONE);
                        ivPlaceholder.setVisibility(View.VISIBLE);
                    }
                }
            }
            //选中阴影
            if (backGround.fileName.equals(selectName)){
                selectImage.setVisibility(View.VISIBLE);
            }else {
                selectImage.setVisibility(View.INVISIBLE);
            }
            //是否免费
            if (!backGround.free && !VipManager.getInstance()
                    .isUnlock("com.talrivo.photocollage.allbackgrounds")){
                lockFlag.setVisibility(View.VISIBLE);
                ivDownload.setVisibility(View.INVISIBLE);
                donutProgress.setVisibility(View.INVISIBLE);
                ivMask.setVisibility(View.INVISIBLE);

            }else {
                lockFlag.setVisibility(View.GONE);
                //Background config属性
                if (backGround.config == null) {
                    ivDownload.setVisibility(View.INVISIBLE);
                    donutProgress.setVisibility(View.INVISIBLE);
                    ivMask.setVisibility(View.INVISIBLE);
                    return;
                }
                if (backGround.config.downloadState == DownloadState.SUCCESS) {
                    ivDownload.setVisibility(View.INVISIBLE);
                    donutProgress.setVisibility(View.INVISIBLE);
                    ivMask.setVisibility(View.INVISIBLE);

                } else if (backGround.config.downloadState == DownloadState.FAIL){
                    ivDownload.setVisibility(View.VISIBLE);
                    donutProgress.setVisibility(View.INVISIBLE);
                    ivMask.setVisibility(View.INVISIBLE);

                } else if (backGround.config.downloadState == DownloadState.ING){
                    ivDownload.setVisibility(View.INVISIBLE);
                    donutProgress.setVisibility(View.VISIBLE);
                    ivMask.setVisibility(View.VISIBLE);
                    donutProgress.setProgress(backGround.config.getPercent());
                    donutProgress.setText(backGround.config.getPercent()+"%");

                }
            }

        }
        //监听实现方法
        @Override
        public void onClick(View v) {
            // The tag is the position written in onBindViewHolder, so this reads the list as of
            // the last bind.
            int index = (int) v.getTag();//获取点击的item位置下标
            Background backGround = datas.get(index);
            clickName = backGround.fileName;
            if (selectBackgroundListener != null){
                selectBackgroundListener.onClick(clickName);
            }
            // The listener hears about the tap before the download state decides whether the item
            // is actually selected.
            textMyDownloadInfo(backGround,index);

        }
        /**
         * Decides what a tap does from the item's download state: SUCCESS selects it, ING ignores
         * it, FAIL starts a download if online; a null config only shows a message.
         */
        private void textMyDownloadInfo(Background info, int position){
            if (info.config == null){
                ToastUtil.showMessageShort("assets has not inited");
            } else {
                if (info.config.downloadState == DownloadState.SUCCESS) {

                    selectBackground(position);
                } else if (info.config.downloadState == DownloadState.ING){

                } else if (info.config.downloadState == DownloadState.FAIL){

                    if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)){
                        ToastUtil.showMessageShort("Please connect network");
                    }else {
                        // Marked ING before the download is requested, so further taps on this
                        // item fall into the ignored branch until the state changes again.
                        info.config.downloadState = DownloadState.ING;
                        ivDownload.setVisibility(View.INVISIBLE);
                        ivMask.setVisibility(View.VISIBLE);
                        donutProgress.setVisibility(View.VISIBLE);
                        // The ring starts from whatever percent the config already holds.
                        donutProgress.setProgress(this.info.config.getPercent());
                        donutProgress.setText(this.info.config.getPercent()+"%");
                        ResManager.getInstance().downloadBg(info.config);
                    }
                }
            }
        }

    }

    /**
     * Reports a completed selection with the whole item, and every tap with just its file name.
     */
    public interface SelectBackgroundListener {
        void onBackground(Background info);
        void onClick(String name);
    }
    public String getClickName() {
        return clickName;
    }
    /**
     * Rebinds every row so the shadow moves; the listener is not called.
     */
    public void setSelectName(String selectName) {
        //选择的哪个背景
        this.selectName = selectName;
        notifyDataSetChanged();
    }
    /**
     * Selects by position: stores the name, rebinds all rows, then passes the item to the
     * listener.
     */
    public void selectBackground(int position) {
        this.selectName = datas.get(position).fileName;
        notifyDataSetChanged();
        if (selectBackgroundListener != null) selectBackgroundListener.onBackground(datas.get(position));
    }
    /**
     * Linear search by file name; returns the first match, or null when nothing is selected or the
     * name is not in this list.
     */
    public Background getSelectBg(){
        if (selectName == null) return null;
        Background background = null;
        for (Background info:this.datas) {
            if (info.fileName.equals(selectName)){
                background = info;
                break;
            }
        }
        return background;
    }
}
