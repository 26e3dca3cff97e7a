/*
 * Shows a list of int colors as round swatches and reports taps. onBindViewHolder stores each
 * row's position in its item view tag. The adapter is the click listener for every row, so it
 * reads that tag back and passes it to the ItemClickListener with ItemType.COLOR.
 */
package com.talrivo.photocollage.adapter;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.util.BitmapUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class LruColorAdapter extends RecyclerView.Adapter<LruColorAdapter.ColorViewHolder> implements View.OnClickListener {
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private ItemClickListener itemClickListener;
    private List<Integer> datas;

    public LruColorAdapter(List<Integer>  datas) {
        this.datas = datas;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_lru_color, parent , false);
        // One listener instance serves every row and tells rows apart only by the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return new ColorViewHolder(view);
    }



    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // This must happen before any tap, because onClick casts the tag straight back to an int
        // position.
        holder.itemView.setTag(position);
        holder.setData(this.datas.get(position),position);
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onClick(View v) {
        // The tag holds the position from the last bind, and with no listener set the tap is
        // dropped.
        int tag = (int) v.getTag();
        if(this.itemClickListener!=null) this.itemClickListener.itemClick(tag, ItemType.COLOR);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        CircleImageView ivImage;
        public ColorViewHolder(View itemView) {
            super(itemView);
            ivImage = (CircleImageView) itemView.findViewById(R.id.iv_image);
        }
        public void setData( int color, int position) {
            // -1 is the int value of opaque white (Color.WHITE), which gets its own white bitmap
            // instead of a tint.
            if (color == -1)
                ivImage.setImageBitmap(BitmapUtil.getBitmap(R.drawable.color_white));
            else {
                Drawable drawable = MyApplication.appContext.getResources().getDrawable(R.drawable.color_black);
                try {
                    // A multiply of 0x000000 zeroes every RGB channel of the black drawable and
                    // then adds the color, so the drawable shows exactly that color; for 0xFF3366
                    // each pixel becomes red 0xFF, green 0x33, blue 0x66.
                    drawable.setColorFilter(new LightingColorFilter(0x000000, color));
                    ivImage.setImageDrawable(drawable);
                } catch (Exception e) {
                    // If tinting throws, the view keeps its previous image and only the color
                    // value is logged.
                    Log.e("LruColorAdapter", "setData: "+color );
                }
            }
        }
    }
}
