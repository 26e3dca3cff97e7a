/*
 * Shows category names as a list with exactly one selected row, held in selectPos, whose text and
 * indicator views are marked selected. A tap reads the row position from the view's tag. Only a
 * change of selection rebinds every row and reports the new position to the ItemClickListener as
 * ItemType.CLASSIFY.
 */
package com.talrivo.photocollage.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.listener.ItemClickListener;

import java.util.List;

public class TemplateClassifyAdapter extends RecyclerView.Adapter<TemplateClassifyAdapter.TemplateClassifyViewHolder> implements View.OnClickListener {
    private List<String> datas;
    /**
     * Starts at 0, so the first row is selected at first; setting this field from outside does not
     * rebind any row.
     */
    public int selectPos = 0;
    private ItemClickListener itemClickListener;


    public TemplateClassifyAdapter(List<String> datas) {
        this.datas = datas;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public TemplateClassifyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_classify, parent, false);
        view.setOnClickListener(this);
        RecyclerView.ViewHolder holder = new TemplateClassifyViewHolder(view);
        return (TemplateClassifyViewHolder) holder;
    }


    @Override
    public void onBindViewHolder(@NonNull TemplateClassifyViewHolder holder, int position) {

        String item = datas.get(position);
        Log.e("TemplateClassify", "onBindViewHolder: " + item);
        // onClick reads this tag as the tapped position.
        holder.itemView.setTag(position);
        holder.setData(item, position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onClick(View v) {
        selectGroup((int) v.getTag());
    }

    private void selectGroup(int pos) {
        // Tapping the row that is already selected does nothing and fires no callback.
        if (pos != selectPos) {
            selectPos = pos;
            // Both the old and the new selected rows change, so every row is rebound.
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.itemClick(pos, ItemType.CLASSIFY);
            }
        }
    }

    /**
     * Returns 0 for any name and changes no selection.
     */
    public int setSelectGroup(String name) {
        return 0;
    }

    public class TemplateClassifyViewHolder extends RecyclerView.ViewHolder {
        TextView tvClassify;
        View ivClassify;

        public TemplateClassifyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvClassify = itemView.findViewById(R.id.tv_classify);
            ivClassify = itemView.findViewById(R.id.iv_classify);
        }

        public void setData(String item, int position) {
            tvClassify.setText(item);
            if (position == selectPos) {
                ivClassify.setSelected(true);
                tvClassify.setSelected(true);
                // Brings the text to the front of its parent so it draws above the selected
                // indicator.
                tvClassify.bringToFront();
            } else {
                tvClassify.setSelected(false);
                ivClassify.setSelected(false);
            }
        }

    }
}
