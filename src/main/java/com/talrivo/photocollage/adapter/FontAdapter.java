/*
 * Shows the fonts from ConfigManager as a selectable list, with a sample text in each font and a
 * lock on paid fonts. The adapter keeps no list of its own; both the count and each bound row read
 * ConfigManager.getFonts(), so that list sets the rows directly. selectPos marks the highlighted
 * row. A tap selects it and reports ItemType.FONT to the listener, while setSelectFont only moves
 * the highlight.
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
import com.talrivo.photocollage.bean.Font;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.TypefaceCache;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> implements View.OnClickListener {

    /**
     * Index of the highlighted font, 0 until a selection is made.
     */
    public int selectPos = 0;
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.item_font, parent, false);
        // A single adapter-level listener serves all rows, reading the position from the tag set
        // when each row is bound.
        view.setOnClickListener(this);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.setData(ConfigManager.getInstance().getFonts().get(position), position);
    }

    @Override
    public int getItemCount() {
        return ConfigManager.getInstance().getFonts().size();
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        selectFont(pos);
    }

    /**
     * There is no bounds check or same-position check, so selecting the current font again still
     * redraws and notifies the listener.
     */
    public void selectFont(int pos) {
        selectPos = pos;
        notifyDataSetChanged();
        if (itemClickListener != null) {
            itemClickListener.itemClick(pos, ItemType.FONT);
        }
    }

    public void setSelectFont(String fontName) {
        // A name with no match leaves pos at 0, so the first font is highlighted. The listener is
        // not notified.
        int pos = 0;
        List<Font> fonts = ConfigManager.getInstance().getFonts();
        for (Font font : fonts){
            if (font.fontName.equals(fontName)){
                pos = ConfigManager.getInstance().getFonts().indexOf(font);
                break;
            }
        }
        this.selectPos = pos;
        this.notifyDataSetChanged();
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        TextView tvFont;
        ImageView lock;
        ImageView ivFont;
        /**
         * The layout's own sample text, saved before any setText so it can be restored later.
         */
        CharSequence defaultText;

        public FontViewHolder(View itemView) {
            super(itemView);
            tvFont = itemView.findViewById(R.id.tv_font);
            lock = itemView.findViewById(R.id.lock);
            ivFont = itemView.findViewById(R.id.iv_font);
            // Rows are recycled, so a row that last showed "Abc" or another sample needs this
            // saved text to go back to the layout's text.
            defaultText = tvFont.getText();
        }

        public void setData(Font font, int position) {
            // Each bind asks TypefaceCache for the font by name.
            tvFont.setTypeface(TypefaceCache.getInstance().getFont(font.fontName));
            // The sample text follows the font's language. A Russian or "tl" font only gets its
            // sample when the app language matches. Otherwise tvFont shows the layout's own text.
            if ("en".equals(font.language)) {
                tvFont.setText("Abc");
            } else if ("ru".equals(font.language) && "ru".equals(MyApplication.language)) {
                tvFont.setText("азы");
            } else if ("tl".equals(font.language) && "th".equals(MyApplication.language)) {
                tvFont.setText("กข");
            } else {
                tvFont.setText(defaultText);
            }
            // Both the text and the icon change selected state together, so the selected row draws
            // differently.
            if (selectPos == position) {
                tvFont.setSelected(true);
                ivFont.setSelected(true);
            } else {
                ivFont.setSelected(false);
                tvFont.setSelected(false);
            }
            // A font is unlocked if it is free or the all-fonts unlock is owned. GONE removes the
            // lock from the layout.
            if (font.isFree || VipManager.getInstance().isUnlock("com.talrivo.photocollage.allfonts")) {
                lock.setVisibility(View.GONE);
            } else {
                lock.setVisibility(View.VISIBLE);
            }
        }
    }
}
