/*
 * Shows feed category names as selectable tabs and reports a changed selection to an
 * ItemClickListener with ItemType.CLASSIFY. selectPos holds the chosen index and every bind styles
 * its row from it. A tap goes through the adapter's shared OnClickListener, which reads the row's
 * position tag and calls selectGroup.
 */
package com.talrivo.photocollage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.listener.ItemClickListener;

import java.util.List;

/**
 * classify adapter
 */
public class FeedClassifyAdapter extends RecyclerView.Adapter<FeedClassifyAdapter.FeedClassifyViewHolder> implements View.OnClickListener {
    private ItemClickListener itemClickListener;
    /**
     * Starts at the first category.
     */
    public int selectPos = 0;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private List<String> datas;

    public FeedClassifyAdapter(List<String> datas) {

        this.datas = datas;

    }

    @Override
    public FeedClassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.item_classify, parent, false);
        view.setOnClickListener(this);
        return new FeedClassifyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FeedClassifyViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.setData(datas.get(position), position);

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    public class FeedClassifyViewHolder extends RecyclerView.ViewHolder {

        TextView tv;
        View iv;

        public FeedClassifyViewHolder(View view) {
            super(view);
            tv = view.findViewById(R.id.tv_classify);
            iv = view.findViewById(R.id.iv_classify);
        }

        public void setData(String name, int pos) {
            tv.setText(name);
            if (pos == selectPos) {
                // Both views take the selected state, and the label is also raised above its
                // sibling views so it draws on top within its parent.
                iv.setSelected(true);
                tv.setSelected(true);
                tv.bringToFront();
            } else {
                tv.setSelected(false);

                iv.setSelected(false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        selectGroup((int) v.getTag());

    }


    private void selectGroup(int pos) {
        // Tapping the tab already chosen does nothing, so the listener hears only of changes.
        if (pos == selectPos)
            return;
        selectPos = pos;
        // All rows are rebound, so the old tab loses and the new one gains the selected state
        // before the listener runs.
        notifyDataSetChanged();

        if (itemClickListener != null) {
            itemClickListener.itemClick(pos, ItemType.CLASSIFY);
        }
    }

    public int setSelectGroup(String group) {

        return 0;

    }

}
