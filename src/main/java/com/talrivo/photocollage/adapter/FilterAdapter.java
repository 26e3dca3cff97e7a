/*
 * Shows a scrollable list of filters, each row with a thumbnail, name, selection shadow, lock
 * badge and download overlay. Thumbnails come from bundled assets first, then from ResManager's
 * downloaded copy, and a thumbnail download starts when neither exists and the network is up. A
 * row is selectable only once both its lookup image and its filter file are downloaded. Tapping a
 * row in that state stores selectName, rebinds every row so the shadow moves, and reports the
 * position to the ItemClickListener. Partial rebinds with an integer payload refresh only the
 * overlay (0) or only the thumbnail (1).
 */
package com.talrivo.photocollage.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.ItemType;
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

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    /**
     * Receives itemClick(pos, ItemType.FILTER) from selectFilter.
     */
    private ItemClickListener itemClickListener;

    public FilterAdapter(List<Filter> datas) {
        this.datas = datas;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private List<Filter> datas;

    /**
     * Name of the last tapped row, set on every tap before the download checks, so it can name a
     * filter that only started downloading.
     */
    public String clickName;

    /**
     * Name of the selected filter, compared with each row's name in setData; null means no row
     * shows the shadow.
     */
    public String selectName;

    private FilterProCallback filterProCallback;

    public void setFilterProCallback(FilterProCallback callback) {
        filterProCallback = callback;
    }

    public interface FilterProCallback {
        void onFilterPro(int pos);
    }

    public List<Filter> getFilters() {
        return datas;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // onClick reads this tag as the row's position. The payload path below does not reset it,
        // so it keeps the value from the last full bind.
        holder.itemView.setTag(position);
        holder.setData(datas.get(position), position);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            //局部更新
            Filter info = datas.get(position);
            // Only the first payload is read, and it must be an Integer. Value 0 redraws the lock
            // and download overlay, value 1 reloads the thumbnail, and any other value changes
            // nothing.
            if ((int) payloads.get(0) == 0) {
                holder.updateState(info);
            } else if ((int) payloads.get(0) == 1) {
                Log.e("1", "onBindViewHolder: " + info.imageName);
                // Here the thumbnail is looked up only among downloads. Unlike setData, the
                // bundled assets are not checked.
                DownloadState state = ResManager.getInstance().thumbnalFilterState(info.imageName + ".png");
                if (state == DownloadState.SUCCESS) {
                    Glide.with(MyApplication.appContext).load(ResManager.getInstance().thumbnailFilterPath(info.imageName + ".png").getPath()).into(holder.filterImage);
                    holder.ivError.setVisibility(View.GONE);
                } else if (state == DownloadState.ING) {
                    holder.filterImage.setImageBitmap(null);
                    holder.ivError.setVisibility(View.GONE);
                } else {
                    if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                        holder.ivError.setVisibility(View.VISIBLE);
                        holder.filterImage.setImageBitmap(null);
                    } else {
                        holder.filterImage.setImageBitmap(null);
                        // While the thumbnail downloads, the image stays empty and no error icon
                        // shows.
                        ThumbnailDownloadConfig config = new ThumbnailDownloadConfig(info.imageName + ".png", 7);
                        ResManager.getInstance().downloadThumbnail(config);
                        holder.ivError.setVisibility(View.GONE);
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

    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView filterImage;
        private TextView filterName;
        private ImageView selectImage;
        private ImageView lockFlag;
        private ImageView ivDownload;
        private ImageView ivMask;
        private DonutProgress donutProgress;
        ImageView ivError;
        private Filter info;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.filter_image);
            selectImage = (ImageView) itemView.findViewById(R.id.select_shadow);
            lockFlag = (ImageView) itemView.findViewById(R.id.lock_flag);
            filterName = (TextView) itemView.findViewById(R.id.filter_name);
            ivDownload = itemView.findViewById(R.id.iv_download);
            ivMask = itemView.findViewById(R.id.iv_mask);
            donutProgress = itemView.findViewById(R.id.donut_progress);
            ivError = itemView.findViewById(R.id.iv_error);
            itemView.setOnClickListener(this);
        }

        /**
         * Loads the thumbnail, sets the selection shadow and name, then runs updateState. It must
         * run before updateState or onClick, because both read the info field stored here.
         */
        public void setData(Filter info, int pos) {
            this.info = info;
            //设置图标
            try {
                // The asset stream is opened only to test that the file exists and is closed at
                // once. A missing asset throws IOException, which moves on to the downloaded copy.
                InputStream ims = MyApplication.appContext.getAssets().open("filter/thumbnail/" + this.info.imageName + ".png");
                ims.close();
                Glide.with(MyApplication.appContext).load("file:///android_asset/filter/thumbnail/" + this.info.imageName + ".png").into(filterImage);
                ivError.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();
                DownloadState state = ResManager.getInstance().thumbnalFilterState(this.info.imageName + ".png");
                if (state == DownloadState.SUCCESS) {
                    Glide.with(MyApplication.appContext).load(ResManager.getInstance().thumbnailFilterPath(this.info.imageName + ".png").getPath()).into(filterImage);
                    ivError.setVisibility(View.GONE);
                } else if (state == DownloadState.ING) {
                    filterImage.setImageBitmap(null);
                    ivError.setVisibility(View.GONE);
                } else {
                    // The error icon shows only when nothing is cached and there is no network to
                    // fetch it.
                    if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                        ivError.setVisibility(View.VISIBLE);
                        filterImage.setImageBitmap(null);
                    } else {
                        ivError.setVisibility(View.GONE);
                        filterImage.setImageBitmap(null);
                        ThumbnailDownloadConfig config = new ThumbnailDownloadConfig(this.info.imageName + ".png", 7);
                        ResManager.getInstance().downloadThumbnail(config);
                    }
                }
            }
            // Uses INVISIBLE rather than GONE so the shadow keeps its space in the layout. A null
            // selectName matches no row.
            if (info.name.equals(selectName)) {
                selectImage.setVisibility(View.VISIBLE);
            } else {
                selectImage.setVisibility(View.INVISIBLE);
            }
            filterName.setText(info.name);
            updateState(info);
        }

        /**
         * The lock test reads the filter argument, while both download states read the holder's
         * own info field.
         */
        public void updateState(@NonNull Filter filter){
            // A VIP filter stays locked until the all-filters unlock is owned. While locked, the
            // download views are hidden whatever their state.
            if (filter.isVip && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allfilters")) {
                lockFlag.setVisibility(View.VISIBLE);
                ivDownload.setVisibility(View.INVISIBLE);
                donutProgress.setVisibility(View.INVISIBLE);
                ivMask.setVisibility(View.INVISIBLE);
            } else {
                lockFlag.setVisibility(View.INVISIBLE);
                lockFlag.setVisibility(View.GONE);
                DownloadState state = ResManager.getInstance().filterState(info.lookUpImage);
                DownloadState filterState = ResManager.getInstance().filterState(info.filterName);
                // Both files downloaded: the overlay is cleared and the row can be picked.
                if (state == DownloadState.SUCCESS && filterState == DownloadState.SUCCESS) {
                    ivDownload.setVisibility(View.INVISIBLE);
                    donutProgress.setVisibility(View.INVISIBLE);
                    ivMask.setVisibility(View.INVISIBLE);
                } else if (state == DownloadState.ING || filterState == DownloadState.ING) {
                    ivDownload.setVisibility(View.INVISIBLE);
                    donutProgress.setVisibility(View.VISIBLE);
                    ivMask.setVisibility(View.VISIBLE);
                    donutProgress.setProgress(info.getPercent());
                    donutProgress.setText(info.getPercent() + "%");
                } else if ((state == DownloadState.SUCCESS || state == DownloadState.FAIL) &&
                        (filterState == DownloadState.FAIL || TextUtils.isEmpty(info.filterName))) {
                    ivDownload.setVisibility(View.VISIBLE);
                    donutProgress.setVisibility(View.INVISIBLE);
                    ivMask.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Guards taps that arrive before the first setData.
            if (info == null) {
                return;
            }
            int pos = (int) v.getTag();
            clickName = info.name;
            DownloadState state = ResManager.getInstance().filterState(info.lookUpImage);
            DownloadState filterState = ResManager.getInstance().filterState(info.filterName);
            if (state == DownloadState.SUCCESS && filterState == DownloadState.SUCCESS) {
                selectFilter(pos);
            } else if (state == DownloadState.ING || filterState == DownloadState.ING) {
                return;
            } else if ((state == DownloadState.SUCCESS || state == DownloadState.FAIL) &&
                    (filterState == DownloadState.FAIL || TextUtils.isEmpty(info.filterName))) {
                if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                    ToastUtil.showMessageShort("Please connect network");
                } else {
                    // The progress ring shows straight away at the stored percent, before
                    // downloadFilter reports any progress.
                    ivDownload.setVisibility(View.INVISIBLE);
                    ivMask.setVisibility(View.VISIBLE);
                    donutProgress.setVisibility(View.VISIBLE);
                    donutProgress.setProgress(info.getPercent());
                    donutProgress.setText(info.getPercent() + "%");
                    ResManager.getInstance().downloadFilter(info);
                }
                return;
            }
        }
    }

    public void selectFilter(int pos) {
        // Positions outside the list, including negative ones, are ignored. The full rebind clears
        // the old row's shadow and draws the new one.
        if (datas != null && pos < datas.size() && pos >= 0) {
            selectName = datas.get(pos).name;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.itemClick(pos, ItemType.FILTER);
            }
        }
    }

    public void setSelectName(String name) {
        selectName = name;
    }

    public String getSelectName() {
        return selectName;
    }

    public List<Filter> getDatas() {
        return datas;
    }
}
