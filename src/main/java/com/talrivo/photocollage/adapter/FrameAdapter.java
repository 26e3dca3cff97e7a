/*
 * Shows a grid of frame thumbnails, one per CutPieceElements entry, with overlays for selection,
 * lock, a follow badge and download progress. A full bind shows the thumbnail bundled in the app's
 * assets if there is one. Otherwise it uses the downloaded copy or a remote URL, or it starts a
 * thumbnail download. A partial bind keyed by an Integer payload refreshes only the progress ring
 * (0) or only the thumbnail (1). Tapping an item checks whether its decoration and first mask are
 * downloaded. If they are, the item becomes the selection through selectFrame; if not, a cut-piece
 * download starts. The shared selectName decides which item shows the check mark.
 */
package com.talrivo.photocollage.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.talrivo.photocollage.bean.FrameGroup;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ToastUtil;

import java.io.IOException;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    /**
     * Held by reference, not copied, so the caller's later changes show up on the next bind; the
     * positions stored in item tags index into this list.
     */
    public  List<CutPieceElements> data;
    /**
     * frameName of the current selection; setData compares each item's frameName with it to show
     * ivSelect, so a null value marks nothing.
     */
    public  String selectName;
    /**
     * frameName of the last tapped item that was not already selected; read through getClickName.
     */
    public  String clickName;

    /**
     * onClick fires for every tap on an unselected item, while onFrame fires only when selectFrame
     * runs.
     */
    public  SelectFrameListener selectFrameListener;

    public void setSelectFrameListener(SelectFrameListener selectFrameListener) {
        this.selectFrameListener = selectFrameListener;
    }
    private FrameGroup frameGroup;

    public void setFrameGroup(FrameGroup frameGroup) {
        this.frameGroup = frameGroup;
    }

    public FrameAdapter(List<CutPieceElements> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.item_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
        // onClick reads this tag back to find the tapped element, so it holds the position from
        // the last bind.
        holder.itemView.setTag(position);
        holder.setData(data.get(position));

    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position, @NonNull List<Object> payloads) {
        CutPieceElements datum = data.get(position);
        // Empty payloads mean a full rebind; otherwise the first payload picks a partial update,
        // e.g. notifyItemChanged(i, 0) redraws only the progress ring of item i.
        if (payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else {
            // payload 0: cut piece download progress, payload 1: thumbnail download state
            if (((Integer)payloads.get(0)) == 0 ){
                // A state left null means the item does not need that resource, and the checks
                // below treat it as ready.
                DownloadState decorationDownloadState = null;
                DownloadState maskDownloadState = null;
                if (!TextUtils.isEmpty(datum.decoration)) {
                    decorationDownloadState = ResManager.getInstance().decorationState(datum.decoration);
                }
                if (datum.mediaElements != null && datum.mediaElements.size()>0 && datum.mediaElements.get(0).maskName != null){
                    maskDownloadState = ResManager.getInstance().templateState(datum.mediaElements.get(0).maskName);
                }

                // Ready when each needed resource is SUCCESS, e.g. decoration SUCCESS with no mask
                // hides the overlay, while decoration ING with mask SUCCESS falls to the next
                // branch and shows the ring.
                if ((decorationDownloadState == null || decorationDownloadState == DownloadState.SUCCESS)&& (maskDownloadState == null || maskDownloadState == DownloadState.SUCCESS)){
                    holder.donutProgress.setVisibility(View.INVISIBLE);
                    holder.ivMask.setVisibility(View.INVISIBLE);
                }else if(decorationDownloadState == DownloadState.ING || maskDownloadState == DownloadState.ING){
                    holder.donutProgress.setVisibility(View.VISIBLE);
                    holder.ivMask.setVisibility(View.VISIBLE);
                    holder.donutProgress.setProgress(datum.config.getPercent());
                    holder.donutProgress.setText(datum.config.getPercent() + "%");
                }else {
                    holder.donutProgress.setVisibility(View.INVISIBLE);
                    holder.ivMask.setVisibility(View.INVISIBLE);
                }
            }else if((Integer)payloads.get(0) == 1){
                // Unlike setData, this path does not check the bundled assets and never starts a
                // download; with a network but no local copy it loads the remote URL instead.
                DownloadState download = ResManager.getInstance().thumbnalFrameState(datum.frameName);
                if (download == DownloadState.SUCCESS) {
                    Glide.with(MyApplication.appContext)
                            .load(ResManager.getInstance().thumbnailFramePath(datum.frameName).getPath())
                            .into(holder.ivFrame);
                    holder.ivError.setVisibility(View.GONE);
                    holder.ivPlaceholder.setVisibility(View.GONE);
                } else if (download == DownloadState.ING) {
                    // Clears the image so a recycled view does not keep another frame's thumbnail
                    // behind the placeholder.
                    holder.ivFrame.setImageBitmap(null);
                    holder.ivError.setVisibility(View.GONE);
                    holder.ivPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                        holder.ivError.setVisibility(View.VISIBLE);
                        holder.ivFrame.setImageBitmap(null);
                        holder.ivPlaceholder.setVisibility(View.GONE);
                    } else {
                        holder.ivError.setVisibility(View.GONE);
                        holder.ivPlaceholder.setVisibility(View.GONE);
                        Glide.with(MyApplication.appContext).load(ResManager.getInstance().thumbnailFrameUrl(datum.frameName)).into(holder.ivFrame);
                    }
                }
            }



        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Redraws every item, because the check mark may move between any two positions.
     */
    public void setSelectName(String selectName) {
        this.selectName = selectName;
        notifyDataSetChanged();
    }

    /**
     * Records the selection, passes the element to the listener, then redraws everything so the
     * previous check mark is cleared.
     */
    public void selectFrame(int position){
        selectName = data.get(position).frameName;
        if (selectFrameListener != null){
            selectFrameListener.onFrame(data.get(position));
        }
        notifyDataSetChanged();
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
            ImageView ivFrame;
            ImageView ivSelect;
            ImageView lock;
            ImageView ivInstangram;
            ImageView ivMask;
            DonutProgress donutProgress;
            ImageView ivError;
            ImageView ivPlaceholder;
            /**
             * Element from the last setData; onClick reads its decoration and mask from here.
             */
            CutPieceElements info;


        public FrameViewHolder(@NonNull View itemView) {
            super(itemView);
            ivFrame = itemView.findViewById(R.id.iv_frame);
            ivSelect = itemView.findViewById(R.id.iv_select);
            lock = itemView.findViewById(R.id.lock);
            ivInstangram = itemView.findViewById(R.id.iv_instangram);
            ivMask = itemView.findViewById(R.id.iv_mask);
            donutProgress = itemView.findViewById(R.id.donut_progress);
            ivError = itemView.findViewById(R.id.iv_error);
            ivPlaceholder = itemView.findViewById(R.id.iv_placeholder);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("SetTextI18n")
        public void setData(CutPieceElements info) {
            // Cancels any pending Glide load into ivFrame from an earlier binding so a late result
            // cannot overwrite this item's image.
            Glide.with(MyApplication.appContext).clear(ivFrame);
            this.info = info;

            Glide.with(MyApplication.appContext).load("file:///android_asset/thumbnail/frame/" + info.frameName).into(ivFrame);


            try {
                    // Opening and closing the asset stream only tests that the bundled thumbnail
                    // exists; an IOException sends control to the download fallback.
                    MyApplication.appContext.getAssets().open("thumbnail/frame/" + info.frameName).close();
                    Glide.with(MyApplication.appContext).load("file:///android_asset/thumbnail/frame/" + info.frameName).into(ivFrame);
                ivError.setVisibility(View.GONE);
                ivPlaceholder.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();

                DownloadState download = ResManager.getInstance().thumbnalFrameState(info.frameName);
                if (download == DownloadState.SUCCESS) {
                    Glide.with(MyApplication.appContext)
                            .load(ResManager.getInstance().thumbnailFramePath(info.frameName).getPath())
                            .into(ivFrame);
                    ivError.setVisibility(View.GONE);
                    ivPlaceholder.setVisibility(View.GONE);
                } else if (download == DownloadState.ING) {
                    ivFrame.setImageBitmap(null);
                    ivError.setVisibility(View.GONE);
                    ivPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                        ivError.setVisibility(View.VISIBLE);
                        ivPlaceholder.setVisibility(View.GONE);
                        ivFrame.setImageBitmap(null);
                    } else {
                        // With a network but no local copy, this bind starts the thumbnail
                        // download and shows the placeholder until the image arrives.
                        ivFrame.setImageBitmap(null);
                        ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(info.frameName, 6));
                        ivError.setVisibility(View.GONE);
                        ivPlaceholder.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (info.frameName != null && info.frameName.equals(selectName)) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.GONE);
            }

            // VIP frames show the lock unless the product key checked here is unlocked.
            if (info.isVip && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allframes")) {
                lock.setVisibility(View.VISIBLE);
            } else {
                lock.setVisibility(View.GONE);
            }
            // The badge shows only when all three hold: the frame is flagged, the same key is
            // still locked, and the stored "hasFollow" flag is false.
            if (info.isInstagram && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allframes") && !SharePreferenceUtil.read("hasFollow")) {
                ivInstangram.setVisibility(View.VISIBLE);
            } else {
                ivInstangram.setVisibility(View.GONE);
            }

            // Same overlay rules as the payload-0 partial bind, so a full rebind and a progress
            // refresh show the same state.
            DownloadState decorationDownloadState = null;
            DownloadState maskDownloadState = null;
            if (!TextUtils.isEmpty(info.decoration) ){
                decorationDownloadState = ResManager.getInstance().decorationState(info.decoration);
            }
            if (info.mediaElements != null && info.mediaElements.size()>0 && info.mediaElements.get(0).maskName != null){
                maskDownloadState = ResManager.getInstance().templateState(info.mediaElements.get(0).maskName);
            }


            if ((decorationDownloadState == null || decorationDownloadState == DownloadState.SUCCESS) && (maskDownloadState == null || maskDownloadState == DownloadState.SUCCESS)){
                donutProgress.setVisibility(View.INVISIBLE);
                ivMask.setVisibility(View.INVISIBLE);
            }else if(decorationDownloadState == DownloadState.ING || maskDownloadState == DownloadState.ING){
                donutProgress.setVisibility(View.VISIBLE);
                ivMask.setVisibility(View.VISIBLE);
                donutProgress.setProgress(info.config.getPercent());
                donutProgress.setText(info.config.getPercent() + "%");
            }else {
                donutProgress.setVisibility(View.INVISIBLE);
                ivMask.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Position comes from the tag set in onBindViewHolder.
            int position = (int) v.getTag();
            clickName = data.get(position).frameName;
            // Tapping the current selection does nothing: the listener is not called and no
            // download starts.
            if (clickName != null && clickName.equals(selectName)) {
                return;
            }


            // The listener hears the tap before the ready check, so it is told even when the frame
            // cannot be selected yet.
            if (selectFrameListener != null) {
                selectFrameListener.onClick(clickName);
            }


                DownloadState decorationDownloadState = null;
                DownloadState maskDownloadState = null;
                if (!TextUtils.isEmpty(info.decoration) ){
                    decorationDownloadState = ResManager.getInstance().decorationState(info.decoration);
                }
                if (info.mediaElements != null && info.mediaElements.size()>0 && info.mediaElements.get(0).maskName != null){
                    maskDownloadState = ResManager.getInstance().templateState(info.mediaElements.get(0).maskName);
                }




            // Only a fully downloaded frame becomes the selection.
            if ((decorationDownloadState == null || decorationDownloadState == DownloadState.SUCCESS)&& (maskDownloadState == null || maskDownloadState == DownloadState.SUCCESS)){
                selectFrame(position);
                Log.e(TAG, "SUCCESS: " );

            }else if(decorationDownloadState == DownloadState.ING || maskDownloadState == DownloadState.ING){
                Log.e(TAG, "ING: " );
            }else {
                if (SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                    // Marks the config ING before the download starts, so binds during the
                    // download take the progress branch; the ring is shown at once with the
                    // current percent.
                    data.get(position).config.downloadState = DownloadState.ING;
                    ivMask.setVisibility(View.VISIBLE);
                    donutProgress.setVisibility(View.VISIBLE);
                    donutProgress.setProgress(info.config.getPercent());
                    donutProgress.setText(info.config.getPercent()+ "%");
                    ResManager.getInstance().downloadCutPiece(info.config);
                }else {
                    ToastUtil.showMessageShort("Please connect network");
                }
            }
        }
    }
    private static final String TAG = "FrameAdapter";

    public String getClickName() {
        return clickName;
    }

    /**
     * onClick receives the tapped item's frameName; onFrame receives the element once it is
     * selected.
     */
    public interface SelectFrameListener{
        void onClick(String name);
        void onFrame(CutPieceElements name);
    }
}
