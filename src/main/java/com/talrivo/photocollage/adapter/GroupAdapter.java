/*
 * Shows the groups of one asset kind, picked by mode, as a row of selectable tiles: sticker,
 * material, background or frame groups, all read from ConfigManager on every bind and count.
 * selectPos marks the highlighted tile. A tap goes through onClick and selectGroup, which move the
 * highlight, report the tap to ItemClickListener with the matching ItemType, and clear the group's
 * isNew flag before saving that config. setSelectGroup and setSelectPos move the highlight from
 * outside, by category or by index. Each tile gets a built-in drawable by category name, then the
 * group's thumbnail loaded over it when one is set, plus new and lock badges.
 */
package com.talrivo.photocollage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.BackgroundGroup;
import com.talrivo.photocollage.bean.FrameGroup;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.MaterialGroup;
import com.talrivo.photocollage.bean.StickerGroup;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> implements View.OnClickListener {
    /**
     * Values for mode; each one picks which ConfigManager group list, ItemType and save method the
     * adapter uses.
     */
    public static final int STICKER = 1;
    public static final int MATERAIL = 2;
    public static final int BACKGROUND = 3;
    public static final int FRAME = 4;
    private ItemClickListener itemClickListener;
    /**
     * Index of the highlighted tile in the current mode's group list; a value outside the list
     * highlights no tile, since binding only compares it with each position.
     */
    public int selectPos = 0;
    /**
     * Should be one of the four constants; any other value gives zero items and a null category.
     */
    public int mode = STICKER;

    public GroupAdapter(int mode) {
        this.mode = mode;
        // Backgrounds start with index 2 highlighted and frames with index 1; stickers and
        // materials start at 0.
        if (mode == BACKGROUND) {
            selectPos = 2;
        } else if (mode == FRAME) {
            selectPos = 1;
        }
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Highlights the group whose category is assetPath and returns its index. With no such group
     * the highlight goes to 0, or to 1 in the frame case below. The return value always equals the
     * new selectPos.
     */
    public int setSelectGroup(String assetPath) {
        // Outside the frame branch, any NullPointerException in the lookup, such as a null group
        // list or a group with a null category, reaches the outer catch and resets the highlight
        // to 0.
        try {
            if (mode == STICKER) {
                for (StickerGroup group : ConfigManager.getInstance().getStickerGroup()) {
                    // The first group whose category equals assetPath wins; a null assetPath never
                    // matches, but a null category throws.
                    if (group.category.equals(assetPath)) {
                        selectPos = ConfigManager.getInstance().getStickerGroup().indexOf(group);
                        notifyDataSetChanged();
                        return selectPos;
                    }
                }
                // No sticker group matched, so the highlight falls back to the first tile.
                selectPos=0;
                notifyDataSetChanged();
                return 0;
            } else if (mode == MATERAIL) {
                // Same lookup and fallback as for stickers, over the material groups.
                for (MaterialGroup group : ConfigManager.getInstance().getMaterailGroup()) {
                    if (group.category.equals(assetPath)) {
                        selectPos = ConfigManager.getInstance().getMaterailGroup().indexOf(group);
                        notifyDataSetChanged();
                        return selectPos;
                    }
                }
                selectPos=0;
                notifyDataSetChanged();
                return 0;
            } else if (mode == BACKGROUND) {
                // Same lookup and fallback, over the background groups; a miss gives 0 here even
                // though the constructor starts backgrounds at 2.
                for (BackgroundGroup group : ConfigManager.getInstance().getBgGroup()) {
                    if (group.category.equals(assetPath)) {
                        selectPos = ConfigManager.getInstance().getBgGroup().indexOf(group);
                        notifyDataSetChanged();
                        return selectPos;
                    }
                }
                selectPos=0;
                notifyDataSetChanged();
                return 0;
            } else if (mode == FRAME) {
                // Frame mode has its own catch, and an NPE here sets the highlight to 1. A plain
                // miss leaves the loop and ends at the shared fallback of 0 below. E.g. assetPath
                // "x" with every category non-null returns 0, while a null category met before any
                // match returns 1.
                try {
                for (FrameGroup group : ConfigManager.getInstance().getFrameGroup()) {
                    if (group.category.equals(assetPath)) {
                        selectPos = ConfigManager.getInstance().getFrameGroup().indexOf(group);
                        notifyDataSetChanged();
                        return selectPos;
                    }
                }
                }catch (NullPointerException e){
                    e.printStackTrace();
                    selectPos=1;
                    notifyDataSetChanged();
                    return 1;
                }
        }
        // Reached after a frame miss, or when mode is none of the four constants.
        selectPos=0;
        notifyDataSetChanged();
        return 0;
    }catch (NullPointerException e){
        selectPos=0;
        notifyDataSetChanged();
        return 0;
    }

}

    public int getSelectPos() {
        return selectPos;
    }

    /**
     * Unlike a tap through selectGroup, this moves the highlight with no ItemClickListener call
     * and no background index rule. It still clears the group's isNew flag and saves that mode's
     * config.
     */
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
        // An index outside the group list throws inside this try and is only printed; the
        // highlight has already been set and notified above.
        try {
            if (mode == STICKER) {
                ConfigManager.getInstance().getStickerGroup().get(selectPos).isNew =
                        false;
                ConfigManager.getInstance().saveStickerConfig();
            } else if (mode == MATERAIL) {
                ConfigManager.getInstance().getMaterailGroup().get(selectPos).isNew =
                        false;
                ConfigManager.getInstance().saveMaterialConfig();
            } else if (mode == BACKGROUND) {
                ConfigManager.getInstance().getBgGroup().get(selectPos).isNew =
                        false;
                ConfigManager.getInstance().saveBackgroundConfig();
            } else if (mode == FRAME) {
                ConfigManager.getInstance().getFrameGroup().get(selectPos).isNew =
                        false;
                ConfigManager.getInstance().saveFrameConfig();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_group, parent,
                        false);
        // The adapter itself is the click listener for every tile; the tile's position is read
        // back from the view tag set in onBindViewHolder.
        view.setOnClickListener(this);
        GroupViewHolder holder =
                new GroupViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        // category stays null for an unknown mode, and setData then matches no drawable name.
        String category = null;
        if (mode == STICKER) {
            category = ConfigManager.getInstance().getStickerGroup().get(position).category;
        } else if (mode == MATERAIL) {
            category = ConfigManager.getInstance().getMaterailGroup().get(position).category;
        } else if (mode == BACKGROUND) {
            category = ConfigManager.getInstance().getBgGroup().get(position).category;
        } else if (mode == FRAME) {
            category = ConfigManager.getInstance().getFrameGroup().get(position).category;
        }
        // onClick reads this tag, so it is set on every bind; a reused view therefore reports the
        // position it was last bound to.
        holder.itemView.setTag(position);
        holder.setData(category, position);
    }

    /**
     * The size is read from ConfigManager on each call, so the count follows whatever group list
     * the config holds at that moment.
     */
    @Override
    public int getItemCount() {
        if (mode == STICKER) {
            return ConfigManager.getInstance().getStickerGroup().size();
        } else if (mode == MATERAIL) {
            return ConfigManager.getInstance().getMaterailGroup().size();
        } else if (mode == BACKGROUND) {
            return ConfigManager.getInstance().getBgGroup().size();
        } else if (mode == FRAME) {
            return ConfigManager.getInstance().getFrameGroup().size();
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer position stored as the tag in onBindViewHolder.
        int position = (int) v.getTag();
        selectGroup(position);
    }

    /**
     * Tapping the tile that is already highlighted does nothing: no listener call and no isNew
     * change.
     */
    private void selectGroup(int position) {
        if (position != selectPos) {
            // In background mode, index 0 never takes the highlight, yet the tap still goes to the
            // listener and clears that group's isNew flag. E.g. with selectPos 2, tapping 0 leaves
            // selectPos at 2 and reports itemClick(0, BACKGROUND_GROUP).
            if (mode != BACKGROUND) {
                selectPos = position;
            } else {
                if (position >= 1) {
                    selectPos = position;
                }
            }
            // Rebinds every tile so both the old and the new highlight are redrawn.
            notifyDataSetChanged();
            // The listener gets the tapped position even when the highlight did not move.
            if (itemClickListener != null) {
                if (mode == STICKER) {
                    itemClickListener.itemClick(position, ItemType.STICKER_GROUP);
                } else if (mode == MATERAIL) {
                    itemClickListener.itemClick(position, ItemType.MATERAIL_GROUP);
                } else if (mode == BACKGROUND) {
                    itemClickListener.itemClick(position, ItemType.BACKGROUND_GROUP);
                } else if (mode == FRAME) {
                    itemClickListener.itemClick(position, ItemType.FRAME_GROUP);
                }
            }
            // Clears the tapped group's new badge and saves it with that mode's save method.
            // notifyDataSetChanged only schedules a rebind, so the tile is redrawn after this flag
            // is cleared.
            if (mode == STICKER) {
                ConfigManager.getInstance().getStickerGroup().get(position).isNew =
                        false;
                ConfigManager.getInstance().saveStickerConfig();
            } else if (mode == MATERAIL) {
                ConfigManager.getInstance().getMaterailGroup().get(position).isNew =
                        false;
                ConfigManager.getInstance().saveMaterialConfig();
            } else if (mode == BACKGROUND) {
                ConfigManager.getInstance().getBgGroup().get(position).isNew =
                        false;
                ConfigManager.getInstance().saveBackgroundConfig();
            } else if (mode == FRAME) {
                ConfigManager.getInstance().getFrameGroup().get(position).isNew =
                        false;
                ConfigManager.getInstance().saveFrameConfig();
            }
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImage;
        View select;
        ImageView tipNew;
        ImageView lock;
        /**
         * Read once from the inflated layout. setData restores it on every bind because Album and
         * BgColor switch the image to CENTER and holders are reused.
         */
        ImageView.ScaleType defaultScaleType;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            defaultScaleType = ivImage.getScaleType();
            select = itemView.findViewById(R.id.select);
            lock = itemView.findViewById(R.id.lock);
            tipNew = itemView.findViewById(R.id.tipNew);
        }

        public void setData(String category, int position) {
            // Cancels any Glide load still pending for a reused tile, so an earlier group's
            // thumbnail cannot land on this one.
            Glide.with(MyApplication.appContext).clear(ivImage);
            ivImage.setScaleType(defaultScaleType);
            // Frame tiles first drop the image's selected state, which the highlight step below
            // may set again. A built-in drawable is then chosen by category name, and a name not
            // listed sets no drawable here.
            if (mode == FRAME) {
                ivImage.setSelected(false);
                if ("none".equals(category)) {
                    ivImage.setImageResource(R.drawable.selector_none_frame);
                } else if ("geometry".equals(category)) {
                    ivImage.setImageResource(R.drawable.frame_geometry);
                } else if ("film".equals(category)) {
                    ivImage.setImageResource(R.drawable.frame_film);
                } else if ("polaroid".equals(category)) {
                    ivImage.setImageResource(R.drawable.frame_polaroid);
                } else if ("brush".equals(category)) {
                    ivImage.setImageResource(R.drawable.frame_brush);
                } else if ("paper".equals(category)) {
                    ivImage.setImageResource(R.drawable.frame_paper);
                }else if ("garland".equals(category)) {
                    ivImage.setImageResource(R.drawable.frame_garland);
                }else if ("framed".equals(category)) {
                    ivImage.setImageResource(R.drawable.frame_framed);
                }else if ("flowers".equals(category)) {
                    ivImage.setImageResource(R.drawable.frame_flower);
                }else if ("digital".equals(category)) {
                    ivImage.setImageResource(R.drawable.frame_digital);
                }else if ("christmas".equals(category)) {
                    ivImage.setImageResource(R.drawable.frame_christmas);
                }else if ("snowflake".equals(category)) {
                    ivImage.setImageResource(R.drawable.frame_snowflake);
                }else if ("new_year".equals(category)) {
                    ivImage.setImageResource(R.drawable.frame_new_year);
                }


            } else {
                // Sticker, material and background modes share one name table, and matching is
                // case-sensitive, so frame "brush" and sticker "Brush" are separate entries.
                if ("Shape".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_shape);
                } else if ("Flower".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_flower);
                } else if ("Brush".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_brush);
                } else if ("Dappled".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_dappled);
                } else if ("Color".equals(category)) {
                    ivImage.setImageResource(R.drawable.group_color);
                } else if ("Gradient".equals(category)) {
                    ivImage.setImageResource(R.drawable.group_gradient);
                } else if ("Metal".equals(category)) {
                    ivImage.setImageResource(R.drawable.group_metal);
                } else if ("Magic".equals(category)) {
                    ivImage.setImageResource(R.drawable.group_magic);
                } else if ("WaterColor".equals(category)) {
                    ivImage.setImageResource(R.drawable.group_wc);
                } else if ("Glitter".equals(category)) {
                    ivImage.setImageResource(R.drawable.group_glitter);
                } else if ("Stamp".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_stamp);
                } else if ("Tape".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_tape);
                } else if ("Vintage".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_vintage);
                } else if ("Hddecoration".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_hddecoration);
                } else if ("Neon".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_neon);
                } else if ("Handdrawn".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_handdrawn);
                } else if ("Retroeurope".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_retroeurope);
                } else if ("Forest".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_forest);
                } else if ("PhysicalPlant".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_physica);
                } else if ("Summer".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_summer);
                } else if ("WhitePaper".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_whitepager);
                }else if ("Christmas_watercolor".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_christmas_watercolor);
                }else if ("Christmasline".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_christmasline);
                }else if ("Christmas_onarment".equals(category)) {
                    ivImage.setImageResource(R.drawable.stickers_christmas_onarment);
                }else if ("Weather".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_weather);
                }else if ("Marker_graffiti".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_marker_graffiti);
                }else if ("Daily_surprise".equals(category)) {
                    ivImage.setImageResource(R.drawable.sticker_daily_surprise);
                }else if ("Album".equals(category)) {
                    // Album and BgColor show selector drawables unscaled with CENTER; the scale
                    // type is reset at the top of each bind.
                    ivImage.setImageResource(R.drawable.selector_album);
                    ivImage.setScaleType(ImageView.ScaleType.CENTER);
                }else if ("BgColor".equals(category)) {
                    ivImage.setImageResource(R.drawable.selector_color);
                    ivImage.setScaleType(ImageView.ScaleType.CENTER);
                } else if ("Sky".equals(category)) {
                    ivImage.setImageResource(R.drawable.bg_sky);
                } else if ("Wall".equals(category)) {
                    ivImage.setImageResource(R.drawable.bg_wall);
                } else if ("Ocean".equals(category)) {
                    ivImage.setImageResource(R.drawable.bg_ocean);
                } else if ("Paper".equals(category)) {
                    ivImage.setImageResource(R.drawable.bg_paper);
                } else if ("Pattern".equals(category)) {
                    ivImage.setImageResource(R.drawable.bg_pattern);
                } else if ("Nature".equals(category)) {
                    ivImage.setImageResource(R.drawable.bg_nature);
                } else if ("Texture".equals(category)) {
                    ivImage.setImageResource(R.drawable.bg_texture);
                } else if ("Grain".equals(category)) {
                    ivImage.setImageResource(R.drawable.bg_grain);
                }
            }
            // When a group has a thumbnail, Glide loads the URL that ResManager builds into the
            // same image, replacing the built-in drawable once the load finishes; with no
            // thumbnail the drawable stays.
            boolean isNew = false;
            if (mode == STICKER) {
                isNew = ConfigManager.getInstance().getStickerGroup().get(position).isNew;
                StickerGroup group = ConfigManager.getInstance().getStickerGroup().get(position);
                if (group.thumbnail != null) {
                    Glide.with(MyApplication.appContext)
                            .load(ResManager.getInstance().thumbnailStickerUrl(group.thumbnail))
                            .into(ivImage);
                }
            } else if (mode == MATERAIL) {
                isNew = ConfigManager.getInstance().getMaterailGroup().get(position).isNew;
                MaterialGroup group = ConfigManager.getInstance().getMaterailGroup().get(position);
                if (group.thumbnail != null) {
                    Glide.with(MyApplication.appContext)
                            .load(ResManager.getInstance().thumbnailMaterailUrl(group.thumbnail))
                            .into(ivImage);
                }
            } else if (mode == BACKGROUND) {
                isNew = ConfigManager.getInstance().getBgGroup().get(position).isNew;
                BackgroundGroup group = ConfigManager.getInstance().getBgGroup().get(position);
                if (group.thumbnail != null) {
                    Glide.with(MyApplication.appContext)
                            .load(ResManager.getInstance().thumbnailBgUrl(group.thumbnail))
                            .into(ivImage);
                }
            } else if (mode == FRAME) {
                isNew = ConfigManager.getInstance().getFrameGroup().get(position).isNew;
                FrameGroup group = ConfigManager.getInstance().getFrameGroup().get(position);
                if (group.thumbnail != null) {
                    Glide.with(MyApplication.appContext)
                            .load(ResManager.getInstance().thumbnailFrameUrl(group.thumbnail))
                            .into(ivImage);
                }
            }
            // The badge follows the group's isNew flag, which selectGroup and setSelectPos clear.
            if (isNew) {
                tipNew.setVisibility(View.VISIBLE);
            } else {
                tipNew.setVisibility(View.GONE);
            }
            // The selected tile normally shows the select overlay. Frame index 0 and background
            // index 1 instead show the image's selected state with no overlay. E.g. in background
            // mode with selectPos 1, tile 1 gets setSelected(true) and the overlay stays hidden.
            if (position != selectPos) {
                ivImage.setSelected(false);
                select.setVisibility(View.GONE);
            } else {
                if (mode == FRAME && position == 0) {
                    ivImage.setSelected(true);
                    select.setVisibility(View.GONE);
                } else if (mode == BACKGROUND && position == 1) {
                    ivImage.setSelected(true);
                    select.setVisibility(View.GONE);
                } else {
                    select.setVisibility(View.VISIBLE);
                }
            }
            // The lock badge appears only in sticker and material modes, when the category is in
            // that mode's vip list in ConfigManager and VipManager reports the mode's product as
            // not unlocked.
            if (mode == STICKER) {
                if (ConfigManager.getInstance().vipGroup.contains(category) && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allstickers")) {
                    lock.setVisibility(View.VISIBLE);
                } else {
                    lock.setVisibility(View.GONE);
                }
            } else if (mode == MATERAIL) {
                if (ConfigManager.getInstance().vipColorGroup.contains(category) && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allcolorfx")) {
                    lock.setVisibility(View.VISIBLE);
                } else {
                    lock.setVisibility(View.GONE);
                }
            }else {
                lock.setVisibility(View.GONE);
            }

        }
    }

}
