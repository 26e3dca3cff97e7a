/*
 * Shows template groups as a row of selectable name labels and reports the chosen index to an
 * ItemClickListener with ItemType.CLASSIFY. The selection lives in selectPos, and each bind styles
 * the selected row bold and selected. A tap restyles the previous label through lastView and
 * lastNew directly instead of rebinding every row, while selectPos(int) checks the range, notifies
 * the listener and rebinds everything. A tap also clears the isNew flag of the previously selected
 * group and saves both template and feed configuration through ConfigManager.
 */
package com.talrivo.photocollage.adapter;

import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.TemplateGroup;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * classify adapter
 */
public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.GroupViewHolder> {


    public ItemClickListener itemClickListener;
    private TemplateGroup templateGroup;

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public List<TemplateGroup> data = new ArrayList<>();
    /**
     * Index of the highlighted group, starting at the first one; binding, taps and selectPos(int)
     * all read or write it.
     */
    public int selectPos = 0;
    /**
     * Marker and label of the row currently shown as selected, or null once that row's views were
     * rebound to another position; a tap uses them to un-style the previous choice.
     */
    public View lastNew;
    public TextView lastView;


    public ClassifyAdapter() {
    }

    public void setData(List<TemplateGroup> data) {
        // A null list is ignored and the previous list kept; this method calls no notify method
        // itself.
        if (data != null)
            this.data = data;
    }


    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.item_classify_view, parent, false);
        // Under the "ru" language setting each row gets a fixed 90dp width and fills the parent's
        // height instead of using the layout's own size.
        if ("ru".equals(MyApplication.language)) {
            view.setLayoutParams(new RecyclerView.LayoutParams((int) DensityUtil.dp2px(90), ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Out-of-range positions, e.g. -1 or data.size(), return before selectPos, the listener or the
     * refresh are touched.
     */
    public void selectPos(int pos) {
        if (pos < 0) {
            return;
        }
        if (pos >= data.size()) {
            return;
        }
        selectPos = pos;
        Log.e("TAG", "initFcm: " + pos);
        if (itemClickListener != null) {
            itemClickListener.itemClick(pos, ItemType.CLASSIFY);
        }

        notifyDataSetChanged();


    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tipNew)
        ImageView tipNew;
        @BindView(R.id.tvName)
        TextView tvName;

        public GroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setData(int pos) {

            TemplateGroup group = data.get(pos);

            if (group != null) {
                if (pos == selectPos) {
                    // Every bind of the selected row records its views, replacing any older
                    // reference.
                    lastView = tvName;
                    lastNew = tipNew;
                    tvName.setSelected(true);
                    tvName.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    // A recycled view that held the selected label now shows another group, so the
                    // stale references are dropped and a later tap cannot un-style the wrong row.
                    if (lastView == tvName) {
                        lastView = null;
                        lastNew = null;
                    }
                    tvName.setSelected(false);
                    tvName.setTypeface(Typeface.DEFAULT);

                }


                tvName.setText(group.getLocalizedName());

                if (group.isNew) {

                    tipNew.setVisibility(View.VISIBLE);
                } else {
                    tipNew.setVisibility(View.GONE);
                }

                // The listener captures pos from this bind and is replaced on every rebind of the
                // holder.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no remembered label only the tapped row is restyled; lastNew is
                        // hidden here, so the group being left loses its new marker at once.
                        if (lastView != null) {
                            lastView.setSelected(false);
                            lastView.setTypeface(Typeface.DEFAULT);
                            lastNew.setVisibility(View.GONE);
                        }
                        tvName.setTypeface(Typeface.DEFAULT_BOLD);
                        tvName.setSelected(true);
                        lastView = tvName;
                        lastNew = tipNew;
                        // the group being left is no longer marked as new
                        data.get(selectPos).isNew = false;
                        ConfigManager.getInstance().saveTemplateConfig();
                        ConfigManager.getInstance().saveFeedConfig();

                        selectPos = pos;
                        if (itemClickListener != null) {
                            itemClickListener.itemClick(pos, ItemType.CLASSIFY);
                        }
                    }
                });

            }

        }
    }
}
