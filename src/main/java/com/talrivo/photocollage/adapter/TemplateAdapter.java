/*
 * Shows a grid of templates built from TemplateRank entries. Binding a row loads its template JSON
 * and draws its thumbnail. It tries a bundled asset first, then a downloaded file, and otherwise
 * waits for or starts a download. It then shows or hides the "new" badge and the VIP lock. Rebinds
 * that carry a payload redraw only the thumbnail. A click passes the row position tagged during
 * bind to the ItemClickListener as ItemType.TEMPLATE, but only while the network is available.
 */
package com.talrivo.photocollage.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    int current = 0;
    private ItemClickListener callback;
    private List<TemplateRank> datas;
    /**
     * Used only for its isNew flag when deciding the "new" badge; while it is null no badge shows.
     */
    public TemplateGroup templateGroup;
    public boolean isInit = false;

    public TemplateAdapter(List<TemplateRank> datas, ItemClickListener callback) {
        this.datas = datas;
        this.callback = callback;
    }

    public void setCallback(ItemClickListener callback) {
        this.callback = callback;
    }

    public void setTemplateGroup(TemplateGroup group) {
        this.templateGroup = group;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        View view = LayoutInflater.from(MyApplication.appContext).inflate(viewType, parent, false);
        // One adapter-wide listener serves every row and tells rows apart by their tag.
        view.setOnClickListener(this);
        RecyclerView.ViewHolder holder = new TemplateViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (datas == null || position < 0 || position >= datas.size()) return;
        TemplateRank templateRank = datas.get(position);
        if (templateRank != null) {
            String id = templateRank.templateId;
            if (id != null) {
                // The id is one-based and the files are zero-based: templateId "5" loads
                // "template4.json". Integer.valueOf throws NumberFormatException for a non-numeric
                // id.
                Template item = ConfigManager.getInstance().getTemplate("template" + (Integer.valueOf(id) - 1) + ".json");
                // Rows without an id get a null tag instead, so onClick ignores them.
                holder.itemView.setTag(position);
                ((TemplateViewHolder) holder).setData(item, id, position);
            } else {
                holder.itemView.setTag(null);
                ((TemplateViewHolder) holder).ivTemplate.setImageBitmap(null);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        // Unlike the full bind, this path has no bounds or null-list check, so datas must hold the
        // position.
        TemplateRank templateRank = datas.get(position);
        if (templateRank != null) {
            String id = templateRank.templateId;
            ((TemplateViewHolder) holder).showThumbnail(id);
        }


    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        ImageView ivTemplate;
        ImageView lock;
        TextView tvId;
        ImageView ivError;
        ImageView tipNew;

        public TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            ivTemplate = itemView.findViewById(R.id.iv_template);
            lock = itemView.findViewById(R.id.lock);
            tvId = itemView.findViewById(R.id.tv_id);
            ivError = itemView.findViewById(R.id.iv_error);
            tipNew = itemView.findViewById(R.id.tipNew);
        }

        /** The bundled thumbnail, else the downloaded one, else a blank or the error icon while it is fetched. */
        void showThumbnail(String id) {
            // Clears any earlier Glide request on this recycled view so an old image cannot land
            // in it after the new one.
            Glide.with(MyApplication.appContext).clear(ivTemplate);
            try {
                // Opening and closing the asset only tests whether it exists; IOException means it
                // is not bundled.
                MyApplication.appContext.getAssets().open("thumbnail/story/" + id + ".png").close();
                Glide.with(MyApplication.appContext).load("file:///android_asset/thumbnail/story/" + id + ".png").into(ivTemplate);
                ivError.setVisibility(View.GONE);
            } catch (IOException exception) {
                // Looks up the download state of this thumbnail using the same id + ".png" file
                // name as the asset.
                DownloadState downloadState = ResManager.getInstance().thumbnalStoryState(id + ".png");
                if (downloadState == DownloadState.SUCCESS) {

                    Glide.with(MyApplication.appContext).load(ResManager.getInstance().thumbnailStoryPath(id + ".png").getPath()).into(ivTemplate);
                    ivError.setVisibility(View.GONE);
                } else if (downloadState == DownloadState.ING) {

                    // A download is in progress, so the view stays blank without the error icon.
                    ivTemplate.setImageBitmap(null);
                    ivError.setVisibility(View.GONE);
                } else if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {

                    // Not downloaded and offline, so the error icon shows in place of the
                    // thumbnail.
                    ivError.setVisibility(View.VISIBLE);
                    ivTemplate.setImageBitmap(null);
                } else {
                    Log.e("TemplateAdapter", "download: " + id);

                    ivTemplate.setImageBitmap(null);

                    // Starts the download and leaves the view blank.
                    ResManager.getInstance().downloadThumbnail(new ThumbnailDownloadConfig(id + ".png", 1));
                    ivError.setVisibility(View.GONE);
                }
            }
        }

        public void setData(Template item, String id, int pos) {
            showThumbnail(id);

            // The badge needs a group marked new and an id listed in ConfigManager's new-template
            // set; each null check short-circuits to hidden.
            if (templateGroup != null && id != null && ConfigManager.getInstance().getTemplateNew() != null && ConfigManager.getInstance().getTemplateNew().contains(id) && templateGroup.isNew) {
                tipNew.setVisibility(View.VISIBLE);
            } else {
                tipNew.setVisibility(View.GONE);
            }

            // The lock shows whenever checkVipResource returns true for this template.
            if (VipManager.getInstance().checkVipResource(item, null)) {
                lock.setVisibility(View.VISIBLE);
            } else {
                lock.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }


    @Override
    public void onClick(View v) {
            // Checked before anything else, so offline taps show a toast and never reach the
            // callback.
            if (!SystemUtil.isNetworkAvailable(MyApplication.appContext)) {
                ToastUtil.showMessageShort("Please connect network");
                return;
            }

        if (v != null) {
            if (callback != null) {
                if (datas != null) {
                    if (v.getTag() != null) {
                        // The tag is the adapter position recorded at bind time.
                        callback.itemClick((Integer) v.getTag(), ItemType.TEMPLATE);

                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Every position uses the same type, which is also the layout id inflated in
        // onCreateViewHolder.
        return R.layout.item_home_template;
    }
}
