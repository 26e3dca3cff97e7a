/*
 * Lists the materials of one group, choosing each thumbnail by group: fixed or tinted drawables
 * for "Color", a drawn gradient for "Gradient", and otherwise a bundled asset, a downloaded file,
 * a remote URL or a placeholder while ResManager fetches it. setData does the full bind. The
 * payload overload refreshes only the download progress (payload 0) or the thumbnail (payload 1),
 * so one cell can be updated without reloading it. A tap first reports the item name; if that
 * item's download finished, the tap then stores selectName, rebinds every cell to move the check
 * mark and passes the Materail on. A tap on an item whose download failed restarts the download.
 */
package com.talrivo.photocollage.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.MaterialGroup;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class MaterailAdapter extends RecyclerView.Adapter<MaterailAdapter.MaterailViewHolder> {
    private static final String TAG = "MaterailAdapter";
    public List<Materail> datas;
    public SelectMaterialListener selectMaterialListener;

    public void setMaterialGroup(MaterialGroup materialGroup) {
        this.materialGroup = materialGroup;
    }

    /**
     * Only used to decide the lock badge; null is treated as a group that is not VIP.
     */
    public MaterialGroup materialGroup;

    public void setSelectMaterialListener(SelectMaterialListener selectMaterialListener) {
        this.selectMaterialListener = selectMaterialListener;
    }

    public MaterailAdapter(List<Materail> datas) {
        this.datas = datas;
    }

    @Override
    public MaterailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaterailViewHolder(LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_materail, parent, false));
    }

    @Override
    public void onBindViewHolder(MaterailViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.setData(this.datas.get(position), position);
    }

    @Override
    public void onBindViewHolder(MaterailViewHolder holder, int position, List payloads) {
        // An empty payload list means a full rebind through setData.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Materail materail = datas.get(position);
            // Only the first payload is read, and it must be an Integer; later payloads in the
            // same batch are ignored. SUCCESS and FAIL both hide the progress ring, and only ING
            // shows it.
            if ((int) payloads.get(0)==0){ //download state
                if(materail.config!=null) {
                    if (materail.config.downloadState == DownloadState.SUCCESS) {
                        holder.donutProgress.setVisibility(View.INVISIBLE);
                        holder.ivMask.setVisibility(View.INVISIBLE);
                    } else if (materail.config.downloadState == DownloadState.FAIL) {
                        holder.donutProgress.setVisibility(View.INVISIBLE);
                        holder.ivMask.setVisibility(View.INVISIBLE);
                    } else if (materail.config.downloadState == DownloadState.ING) {
                        holder.donutProgress.setVisibility(View.VISIBLE);
                        holder.ivMask.setVisibility(View.VISIBLE);
                        holder.donutProgress.setProgress(materail.config.getPercent());
                        holder.donutProgress.setText(materail.config.getPercent() + "%");
                    }
                }

            }else if ((int)payloads.get(0)==1){ //thumbnail state
                // Follows the thumbnail branch of setData, except that when the network is up and
                // no download is running it loads the remote URL directly instead of starting a
                // thumbnail download.
                DownloadState state = ResManager.getInstance().thumbnalMaterailState(materail.name);
                if(state ==DownloadState.SUCCESS){
                    Glide.with(MyApplication.appContext).load(ResManager.getInstance().thumbnailMaterailPath(materail.name).getPath()).into(holder.ivImage);
                    holder.ivError.setVisibility(View.GONE);
                    holder.ivPlaceholder.setVisibility(View.GONE);
                }else if (state ==DownloadState.ING){
                    holder.ivImage.setImageBitmap(null);
                    holder.ivError.setVisibility(View.GONE);
                    holder.ivPlaceholder.setVisibility(View.VISIBLE);

                }else {
                    if(!SystemUtil.isNetworkAvailable(MyApplication.appContext)){
                        holder.ivError.setVisibility(View.VISIBLE);
                        holder.ivImage.setImageBitmap(null);
                        holder.ivPlaceholder.setVisibility(View.GONE);
                    }else {
                        Glide.with(MyApplication.appContext).load(ResManager.getInstance().thumbnailMaterailUrl(materail.name)).into(holder.ivImage);
                        holder.ivError.setVisibility(View.GONE);
                        holder.ivPlaceholder.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public String getClickName() {
        return clickName;
    }

    public String clickName;

    public class MaterailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView ivImage;
        ImageView ivSelect;
        Materail info;
        CircleImageView ivMask;
        DonutProgress donutProgress;
        ImageView ivError,lock,ivPlaceholder;





        public MaterailViewHolder(View itemView) {
            super(itemView);
            ivImage =  itemView.findViewById(R.id.iv_image);
            ivSelect =  itemView.findViewById(R.id.iv_select);
            ivMask =  itemView.findViewById(R.id.iv_mask);
            donutProgress =  itemView.findViewById(R.id.donut_progress);
            ivError =  itemView.findViewById(R.id.iv_error);
            lock = itemView.findViewById(R.id.lock);
            ivPlaceholder = itemView.findViewById(R.id.iv_placeholder);
            itemView.setOnClickListener(this);

        }

        @SuppressLint("SetTextI18n")
        public void setData(Materail info, int position) {
            this.info = info;
            // Clears any pending Glide load on the recycled view, so an older request cannot
            // finish later and overwrite this item's image.
            Glide.with(MyApplication.appContext).clear(ivImage);
            if(info.group.equals("Color")){
                // In the Color group the first three positions are fixed icons (asset image,
                // pipette, white). From position 3 on, info.name is a color string for
                // Color.parseColor, so "#FF0000" tints the black drawable red.
                if(position==0){
                    Glide.with(MyApplication.appContext).load("file:///android_asset/materail/"+info.name).into(ivImage);
                }else if(position==1){
                    ivImage.setImageBitmap(BitmapUtil.getBitmap(R.drawable.color_icon_pipet));
                }else if(position==2){
                    ivImage.setImageBitmap(BitmapUtil.getBitmap(R.drawable.color_white));
                }else {
                    Drawable drawable = MyApplication.appContext.getResources().getDrawable(R.drawable.color_black);
                    drawable.setColorFilter(new LightingColorFilter(0x000000, Color.parseColor(info.name)));
                    ivImage.setImageDrawable(drawable);
                }
                ivError.setVisibility(View.GONE);
                ivPlaceholder.setVisibility(View.GONE);
            }else if(info.group.equals("Gradient")){
                // Gradient thumbnails are drawn from the item's start, middle and end colors and
                // its mode as a 50dp square, so they need no file or network.
                ivImage.setImageBitmap(BitmapUtil.createGradientThumb(info.gStartColor,info.gMidColor,info.gEndColor,info.gradientMode,(int) DensityUtil.dp2px(50),(int)DensityUtil.dp2px(50)));
                ivError.setVisibility(View.GONE);
                ivPlaceholder.setVisibility(View.GONE);
            } else{
                try{
                    // Opening and closing the asset only checks whether a bundled thumbnail
                    // exists. An IOException means it is not bundled, and the thumbnail download
                    // state decides what is shown.
                    MyApplication.appContext.getAssets().open("thumbnail/materail/"+info.name).close();
                    Glide.with(MyApplication.appContext).load("file:///android_asset/thumbnail/materail/"+info.name).into(ivImage);
                    ivError.setVisibility(View.GONE);
                    ivPlaceholder.setVisibility(View.GONE);
                }catch (IOException e){
                    DownloadState state = ResManager.getInstance().thumbnalMaterailState(info.name);
                    if(state ==DownloadState.SUCCESS){
                        Glide.with(MyApplication.appContext).load(ResManager.getInstance().thumbnailMaterailPath(info.name).getPath()).into(ivImage);
                        ivError.setVisibility(View.GONE);
                        ivPlaceholder.setVisibility(View.GONE);
                    }else if (state ==DownloadState.ING){
                        ivImage.setImageBitmap(null);
                        ivError.setVisibility(View.GONE);
                        ivPlaceholder.setVisibility(View.VISIBLE);
                    }else {
                        // With no network the error icon is shown and nothing is requested. With a
                        // network a thumbnail download starts and the placeholder stays visible
                        // meanwhile.
                        if(!SystemUtil.isNetworkAvailable(MyApplication.appContext)){
                            ivError.setVisibility(View.VISIBLE);
                            ivImage.setImageBitmap(null);
                            ivPlaceholder.setVisibility(View.GONE);
                        }else {
                            ivImage.setImageBitmap(null);
                            ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(info.name,5));
                            ivError.setVisibility(View.GONE);
                            ivPlaceholder.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }

            // The name match covers non-color items and the fixed Color icons.
            if (selectName != null && selectName.equals(info.name)) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.GONE);
            }
            // A Color entry can also be selected by the decimal string of its parsed int:
            // "#FFFFFF" parses to -1, so a selectName of "-1" marks it. The two icon names are
            // skipped because parseColor cannot read them. This check can only add the mark, never
            // clear one set above.
            if(selectName!=null&& "Color".equals(info.group) && !"icon_color.png".equals(info.name) && !"icon_picker.png".equals(info.name)){
                int color = Color.parseColor(info.name);
                if (selectName.equals(color + ""))
                    ivSelect.setVisibility(View.VISIBLE);
            }

            // The lock badge shows only for a VIP group whose unlock key VipManager reports as
            // still locked.
            if(materialGroup!=null && materialGroup.isVip){
                if(VipManager.getInstance().isUnlock("com.talrivo.photocollage.allcolorfx")){
                    lock.setVisibility(View.GONE);
                }else {
                    lock.setVisibility(View.VISIBLE);
                }
            }else {
                lock.setVisibility(View.GONE);
            }

            //donut progress
            if(info.config ==null){
                donutProgress.setVisibility(View.INVISIBLE);
                ivMask.setVisibility(View.INVISIBLE);
                return;
            }
            if(info.config.downloadState == DownloadState.SUCCESS){
                donutProgress.setVisibility(View.INVISIBLE);
                ivMask.setVisibility(View.INVISIBLE);

            }else if(info.config.downloadState== DownloadState.FAIL){
                donutProgress.setVisibility(View.INVISIBLE);
                ivMask.setVisibility(View.INVISIBLE);
            }else if (info.config.downloadState == DownloadState.ING){
                // getPercent is used both as the ring value and as its label text.
                donutProgress.setVisibility(View.VISIBLE);
                ivMask.setVisibility(View.VISIBLE);
                donutProgress.setProgress(info.config.getPercent());
                donutProgress.setText(info.config.getPercent() + "%");
            }
        }


        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View v) {
            // The tag is the position from the last bind. clickName and the listener's onClick are
            // reported for every tap, before any download check.
            int tag = (int) v.getTag();
            clickName= datas.get(tag).name;
            if(selectMaterialListener!=null){
                selectMaterialListener.onClick(clickName);
            }
            // A null config ends the tap after onClick, so such items never reach onMaterial or
            // change selectName here.
            if(datas.get(tag).config==null)return;
            if(datas.get(tag).config.downloadState  == DownloadState.SUCCESS ) {
                selectName = datas.get(tag).name;
                // Every cell is rebound because the previous selection may sit in any cell.
                notifyDataSetChanged();
                if(selectMaterialListener!=null){
                    selectMaterialListener.onMaterial(datas.get(tag));
                }
            }else if(datas.get(tag).config.downloadState  == DownloadState.ING ) {

            }else if(datas.get(tag).config.downloadState  == DownloadState.FAIL ) {
                // A tap during ING does nothing, so it cannot start a second download. A failed
                // download is retried only when the network is up; otherwise a toast asks for a
                // connection.
                if(!SystemUtil.isNetworkAvailable(MyApplication.appContext)){
                    ToastUtil.showMessageShort("Please connect network");
                    return;
                }
                // The state is set to ING before the download call, so another tap falls into the
                // empty ING branch and the cell shows progress at once.
                datas.get(tag).config.downloadState = DownloadState.ING ;
                ivMask.setVisibility(View.VISIBLE);
                donutProgress.setVisibility(View.VISIBLE);
                donutProgress.setProgress(info.config.getPercent());
                donutProgress.setText(info.config.getPercent() + "%");
                ResManager.getInstance().downloadMaterail(info.config);
            }




        }
    }

    /**
     * Compared with each item's name, and for colors also with the decimal string of the parsed
     * color.
     */
    public String selectName;


    /**
     * Stores the selection and rebinds every cell so the check mark moves. Null clears the mark,
     * since both comparisons in setData need a non-null value.
     */
    public void setSelectName(String selectName) {
        this.selectName = selectName;
        Log.e(TAG, "setSelectName: " + selectName);
        notifyDataSetChanged();
    }


    /**
     * onClick fires on every tap with the item name, while onMaterial fires only when a downloaded
     * item is picked.
     */
    public interface SelectMaterialListener {
        void onClick(String name);

        void onMaterial(Materail info);
    }

}
