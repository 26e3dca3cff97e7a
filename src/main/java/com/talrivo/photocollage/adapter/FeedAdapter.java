/*
 * Shows feed template thumbnails with lock and new markers and sends taps to an ItemClickListener
 * with ItemType.FEED. A full bind looks up the Template config for the rank's id through
 * ConfigManager and calls setData, while a bind with payloads only refreshes the thumbnail.
 * Thumbnails come from bundled assets first, then from ResManager's downloaded files, and a
 * missing one requests a download. The adapter itself is the single OnClickListener for every row
 * and finds the item through the view tag set at bind time.
 */
package com.talrivo.photocollage.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.TemplateGroup;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.bean.template.entity.TemplateRank;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ToastUtil;

import java.io.IOException;
import java.util.List;

/**
 * feed
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<TemplateRank> datas;
    private ItemClickListener callback;
    /**
     * When set, its isNew flag gates the new marker on every row.
     */
    public TemplateGroup templateGroup;
    int current = 0;
    public boolean isInit = false;

    public FeedAdapter(List<TemplateRank> datas, ItemClickListener callback) {

        this.datas = datas;
        this.callback = callback;

    }

    public void setTemplateGroup(TemplateGroup templateGroup) {
        this.templateGroup = templateGroup;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id, because getItemViewType returns
        // R.layout.item_home_feed, so it is inflated directly.
        View view = LayoutInflater.from(MyApplication.appContext)
                .inflate(viewType, parent, false);

        view.setOnClickListener(this);
        return new FeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null list, an out-of-range position or a null entry leaves the holder as it was. A
        // null id clears its tag and picture, so a recycled row reports no other row's position.
        if (datas == null || position < 0 || position >= datas.size()) {
            return;
        }
        TemplateRank payload = datas.get(position);
        if (payload != null) {
            String payloadId = payload.templateId;
            if (payloadId != null) {
                // Ids count from 1 but feed files from 0: id "3" reads "feed2.json". A non-numeric
                // id throws NumberFormatException.
                Template template = ConfigManager.getInstance().getFeed("feed" + (Integer.valueOf(payloadId) - 1) + ".json");
                holder.itemView.setTag(position);
                ((FeedViewHolder) holder).setData(template, payloadId);
            } else {
                holder.itemView.setTag(null);
                ((FeedViewHolder) holder).ivTemplate.setImageBitmap(null);
            }
        }


    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list means a full rebind; any payload takes the thumbnail-only path,
        // leaving the tag, lock and new markers as they were.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            TemplateRank payload = datas.get(position);
            if (payload != null) {
                String payloadId = payload.templateId;
                // Payload binds refresh only the thumbnail, the same way setData shows it.
                ((FeedViewHolder) holder).showThumbnail(payloadId);
            }
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class FeedViewHolder extends RecyclerView.ViewHolder {
        ImageView ivTemplate;
        ImageView lock;
        TextView tvId;
        ImageView ivError;
        ImageView tipNew;

        public FeedViewHolder(View itemView) {
            super(itemView);


            ivTemplate = itemView.findViewById(R.id.iv_template);
            lock = itemView.findViewById(R.id.lock);
            tvId = itemView.findViewById(R.id.tv_id);
            ivError = itemView.findViewById(R.id.iv_error);
            tipNew = itemView.findViewById(R.id.tipNew);
        }

        /** The bundled thumbnail, else the downloaded one, else a blank or the error icon while it is fetched. */
        void showThumbnail(String payloadId) {
            // Cancels any pending load into this view so a recycled row cannot later receive
            // another row's image.
            Glide.with(MyApplication.appContext).clear(ivTemplate);
            try {
                // use the bundled thumbnail if it exists in assets
                MyApplication.appContext.getAssets().open("thumbnail/feed/" + payloadId + ".png").close();
                Glide.with(MyApplication.appContext).load("file:///android_asset/thumbnail/feed/" + payloadId + ".png").into(ivTemplate);
                ivError.setVisibility(View.GONE);

            } catch (IOException e) {
                DownloadState state = ResManager.getInstance().thumbnalFeedState(payloadId + ".png");
                // A finished download is loaded from its file, one in progress shows a blank,
                // offline shows the error icon, and otherwise a blank is shown while a download is
                // requested.
                if (state == DownloadState.SUCCESS) {
                    Glide.with(MyApplication.appContext).load(ResManager.getInstance().thumbnailFeedPath(payloadId + ".png").getPath()).into(ivTemplate);
                    ivError.setVisibility(View.GONE);

                } else if (state == DownloadState.ING) {
                    ivTemplate.setImageBitmap(null);
                    ivError.setVisibility(View.GONE);
                } else if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                    ivError.setVisibility(View.VISIBLE);
                    ivTemplate.setImageBitmap(null);

                } else {
                    Log.e("FeedAdapter", "download: " + payloadId);
                    ivTemplate.setImageBitmap(null);
                    ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(payloadId + ".png", 2));
                    ivError.setVisibility(View.GONE);
                }
            }
        }

        public void setData(Template t, String payloadId) {
            showThumbnail(payloadId);

            // The new marker needs a group set, a non-null feed-new list containing this id, and
            // the group still flagged new; failing any one hides it.
            if (templateGroup != null && ConfigManager.getInstance().getFeedNew() != null && ConfigManager.getInstance().getFeedNew().contains(payloadId) && templateGroup.isNew) {
                tipNew.setVisibility(View.VISIBLE);
            } else {
                tipNew.setVisibility(View.GONE);
            }

            // A true result from checkVipResource shows the lock, otherwise it is hidden.
            if (VipManager.getInstance().checkVipResource(t, null)) {
                lock.setVisibility(View.VISIBLE);
            } else {
                lock.setVisibility(View.GONE);
            }

        }

    }


    @Override
    public void onClick(View v) {
        // Offline, a tap only shows a toast and never reaches the callback.
        if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
            ToastUtil.showMessageShort("Please connect network");
        } else {
            // Rows bound with a null id have their tag cleared, so taps on them are ignored here.
            if (v != null && callback != null && datas != null && v.getTag() != null) {
                callback.itemClick((Integer) v.getTag(), ItemType.FEED);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_home_feed;

    }
}
