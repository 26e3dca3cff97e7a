/*
 * Lists color, gradient and image materials as circular thumbnails and marks the one whose name
 * equals selectName with a check view. The thumbnail depends on the material's group and, for the
 * "Color" group, on its position. A tap stores the tapped name, rebinds all rows and then tells
 * the ItemClickListener with ItemType.COLOR. setSelectName lets outside code set the mark from
 * either a material name or a color value.
 */
package com.talrivo.photocollage.adapter;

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
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.MaterailViewHolder> {
    public ItemClickListener itemClickListener;
    public List<Materail> datas;
    /**
     * Name of the marked material; null marks none, and it may hold a value that matches no row.
     */
    public String selectName;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ColorAdapter(List<Materail> datas) {
        this.datas = datas;
    }

    @Override
    public MaterailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.item_color, parent, false);
        return new MaterailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MaterailViewHolder holder, int position) {
        // onClick reads this position tag back to find the tapped material.
        holder.itemView.setTag(position);
        holder.setData(datas.get(position), position);

        holder.getAdapterPosition();


    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class MaterailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView ivImage;
        ImageView ivSelect;

        public MaterailViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            ivSelect = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(this);

        }

        public void setData(Materail data, int pos) {

            if (data.group.equals("Color")) {

                // In the "Color" group the first three rows are special: position 0 loads an asset
                // image named by the material, 1 shows a pipette icon and 2 a white swatch, while
                // later rows tint a swatch.
                if (pos == 0) {
                    Glide.with(MyApplication.appContext).load("file:///android_asset/materail/" + data.name)
                            .into(ivImage);


                } else if (pos == 1) {
                    ivImage.setImageBitmap(BitmapUtil.getBitmap(R.drawable.color_icon_pipet));
                } else if (pos == 2) {
                    ivImage.setImageBitmap(BitmapUtil.getBitmap(R.drawable.color_white));
                } else {

                    Drawable colorDrawable = MyApplication.appContext.getResources().getDrawable(R.drawable.color_black);
                    try {
                        // LightingColorFilter computes each color channel as source times multiply
                        // plus add, so with multiply 0 every pixel takes the parsed color, e.g.
                        // "#FF0000" turns the black swatch red, while alpha is kept.
                        colorDrawable.setColorFilter(new LightingColorFilter(0x00000000, Color.parseColor(data.name)));
                        ivImage.setImageDrawable(colorDrawable);
                    } catch (Exception e) {
                        Log.e("ColorAdapter", "setData: " + data.name);
                    }

                }
            } else if (data.group.equals("Gradient")) {
                // Gradient thumbnails are built as 50dp squares from the material's three colors
                // and its mode.
                ivImage.setImageBitmap(BitmapUtil.createGradientThumb(data.gStartColor, data.gMidColor, data.gEndColor, data.gradientMode, (int) DensityUtil.dp2px(50), (int) DensityUtil.dp2px(50)));
            } else {
                Glide.with(MyApplication.appContext).load("file:///android_asset/materail/thumbnail/" + data.name).into(ivImage);
            }
            if (selectName != null && selectName.equals(data.name)) {
                ivSelect.setVisibility(View.VISIBLE);
            } else {
                ivSelect.setVisibility(View.GONE);
            }

        }


        @Override
        public void onClick(View v) {
            // The tag set in onBindViewHolder indexes datas, so it must still match the list's
            // current order.
            int tag = (int) v.getTag();
            selectName = datas.get(tag).name;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.itemClick(tag, ItemType.COLOR);
            }
        }
    }

    public void setSelectName(String name) {
        if (name != null) {
            Materail materail = null;
            for (Materail data : datas) {
                if (data != null) {

                    try {
                        // match by name or by the parsed color value
                        if (name.equals(data.name) || String.valueOf(Color.parseColor(data.name)).equals(name)) {
                            materail = data;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // With no match the raw name is kept as given, so no row is marked unless some
            // material name equals it.
            int index = datas.indexOf(materail);
            if (index != -1) {
                selectName = datas.get(index).name;
            } else {
                selectName = name;
            }
        } else {
            selectName = null;
        }

        notifyDataSetChanged();
    }

}
