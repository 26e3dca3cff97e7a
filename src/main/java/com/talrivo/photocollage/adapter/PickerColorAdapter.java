/*
 * Shows a list of colour swatches and tracks one selected colour value rather than a position.
 * Binding marks each swatch whose colour equals selectColor with a check. A tap on a different
 * colour stores it, rebinds every row so the check moves, then reports the colour through
 * SelectColorListener.
 */
package com.talrivo.photocollage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.view.CircleColorView;

import java.util.List;

public class PickerColorAdapter extends RecyclerView.Adapter<PickerColorAdapter.ColorViewHolder> {

    public int selectColor=0x00000000;//选中颜色
    private List<Integer> datas;//颜色列表
    public PickerColorAdapter(List<Integer> datas){
        this.datas=datas;
    }

    /**
     * Rebinds all rows; the bind of any matching swatch also fires onSelect().
     */
    public void setSelectColor(int selectColor){
        this.selectColor=selectColor;
        notifyDataSetChanged();
    }

    public SelectColorListener colorListener;
    public void setColorListener(SelectColorListener colorListener) {
        this.colorListener =colorListener;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_picker_color,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder colorViewHolder, int i) {
        colorViewHolder.itemView.setTag(i);
        colorViewHolder.setData(datas.get(i),i);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        CircleColorView ivImage;
        ImageView ivSelect;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage=itemView.findViewById(R.id.iv_image);
            ivSelect=itemView.findViewById(R.id.iv_select);
        }

        public void setData(int data, int pos) {
            // The bound colour is kept on the view, so the click handler reads it back instead of
            // going to the list.
            ivImage.color=data;
            // Fires the no-argument onSelect on every bind of a matching swatch, not only on user
            // taps; duplicate colours in the list all show the check.
            if(selectColor==data){
                ivSelect.setVisibility(View.VISIBLE);
                if(colorListener!=null){
                    colorListener.onSelect();
                }
            }else{
                ivSelect.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected colour does nothing. notifyDataSetChanged runs
                    // before the callback, so the listener sees selectColor already updated.
                    if(ivImage.color!=selectColor){
                        selectColor=ivImage.color;
                        notifyDataSetChanged();
                        if(colorListener!=null){
                            colorListener.onSelect(ivImage.color);
                        }
                    }
                }
            });
        }
    }

    public interface SelectColorListener{
        void onSelect();
        void onSelect(int color);
    }
}
