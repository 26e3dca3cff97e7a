/*
 * Shows filter group titles as a selectable list, with the chosen position held in selectPos. The
 * "new" badge is read from ConfigManager's group list by position, not from datas, so both lists
 * must share the same order. Tapping a group selects it, notifies the listener, clears that
 * group's new flag and saves the filter config.
 */
package com.talrivo.photocollage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.FilterGroup;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.manager.ConfigManager;

import java.util.List;

public class FilterGroupAdapter extends RecyclerView.Adapter<FilterGroupAdapter.GroupViewHolder> implements View.OnClickListener {

    private List<FilterGroup> datas;
    /**
     * Index of the highlighted group. It starts at 0, so the first group is selected before any
     * call.
     */
    public int selectPos = 0;
    private ItemClickListener itemClickListener;

    public FilterGroupAdapter(List<FilterGroup> datas) {
        this.datas = datas;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 根据分组标题设置分组选中状态
     */
    public int setSelectGroup(String category) {
        // If no category matches, pos stays 0 and the first group is selected. The search runs
        // over ConfigManager's list, not datas. For example, categories [A, B, C] with "C" give 2.
        int pos = 0;
        List<FilterGroup> groups = ConfigManager.getInstance().getFilterGroup();
        for (FilterGroup group : groups) {
            if (group.category.equals(category)) {
                pos = ConfigManager.getInstance().getFilterGroup().indexOf(group);
                break;
            }
        }
        selectPos = pos;
        // Unlike selectGroup, this always redraws the list and never calls the listener.
        notifyDataSetChanged();
        return pos;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_filter_group, parent, false);
        // One listener on the adapter serves every row. The row's position comes from the tag set
        // in onBindViewHolder.
        view.setOnClickListener(this);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.setData(datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        selectGroup(pos);
        // Clearing the new flag and saving happen even when the tapped group was already selected.
        ConfigManager.getInstance().getFilterGroup().get(pos).isNew = false;
        ConfigManager.getInstance().saveFilterConfig();
    }

    public void setSelectPos(int pos) {
        selectPos = pos;
        notifyDataSetChanged();
    }

    private void selectGroup(int pos) {
        // Tapping the selected group again sends no redraw and no listener callback.
        if (pos == selectPos) {
            return;
        }
        selectPos = pos;
        notifyDataSetChanged();
        if (itemClickListener != null) {
            itemClickListener.itemClick(pos, ItemType.FILTER_GROUP);
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView tvGroup;
        ImageView tipNew;

        public GroupViewHolder(View itemView) {
            super(itemView);
            tvGroup = itemView.findViewById(R.id.tv_group);
            tipNew = itemView.findViewById(R.id.tipNew);
        }

        public void setData(FilterGroup filterGroup, int position) {
            tvGroup.setText(filterGroup.getLocalizedName());
            if (position == selectPos) {
                tvGroup.setSelected(true);
            } else {
                tvGroup.setSelected(false);
            }
            if (ConfigManager.getInstance().getFilterGroup().get(position).isNew) {
                tipNew.setVisibility(View.VISIBLE);
            } else {
                tipNew.setVisibility(View.GONE);
            }
        }
    }
}
