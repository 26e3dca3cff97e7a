/*
 * Edits a text's shadow through a panel it inflates into the given parent: a blur bar, an opacity
 * bar, a horizontal color list, and done and cancel buttons. Each bar move or color tap is sent
 * straight to the TextEditCallback, so the text changes while the user edits. showShadowEditPanel
 * saves the starting size, opacity and color and moves the bars to match. Cancel sends those saved
 * values back through onCancelShadow. The mode field, 1 or 2, picks the blur bar's scale and the
 * code passed to the color selector and picker. Any other mode makes the blur bar and those two
 * list items do nothing.
 */
package com.talrivo.photocollage.view.panel;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.adapter.ColorAdapter;
import com.talrivo.photocollage.bean.ItemType;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.MaterialGroup;
import com.talrivo.photocollage.listener.ItemClickListener;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;

import java.util.List;

public class TextShadowEditPanel extends BaseTextPanel implements ItemClickListener, View.OnClickListener {
    private AppCompatSeekBar seekFuzzy;
    private AppCompatSeekBar seekOpacity;
    private ImageView btCancel;
    private ImageView btDone;
    private RecyclerView colorList;
    private List<Materail> datas;
    private ColorAdapter adapter;

    private float shadowSize;
    private float shadowOpacity;
    private int shadowColor;
    // True while showShadowEditPanel moves the bars, so the listeners do not send truncated values back.
    private boolean settingProgress;
    /**
     * Public and read by the listeners when each event fires, so a new value applies from the next
     * bar move or color tap.
     */
    public int mode;

    public void setVisibility(int visibility) {
        if (panelView != null) {
            Log.e("TAG", "setVisibility: " + visibility);
            panelView.setVisibility(visibility);
        }
    }

    public TextShadowEditPanel(Activity activity, RelativeLayout panelLayout, TextEditCallback callback) {
        this.callback = callback;
        // With a null root, the layout_* attributes on the XML root are dropped, so the view's
        // size and placement come from panelLayout's defaults.
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_shadow_edit_view, null, false);
        seekFuzzy = panelView.findViewById(R.id.seek_fuzzy);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        btDone = panelView.findViewById(R.id.bt_done);
        colorList = panelView.findViewById(R.id.color_recycle);

        panelLayout.addView(panelView);
        initPanel();
        // A listener makes the panel clickable, so taps on its background are used up here and do
        // not reach views beneath it. onClick acts only on the two button ids.
        panelView.setOnClickListener(this);
        seekFuzzy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (TextShadowEditPanel.this.callback == null || settingProgress) {
                    return;
                }
                // Progress maps to blur by mode. Progress 20 gives 4.0 in mode 2 and 5.0 in mode
                // 1. In any other mode the move is dropped.
                if (mode == 2) {
                    float blur = progress / 5f;
                    TextShadowEditPanel.this.callback.setShadowSize(blur,mode);
                } else if (mode == 1) {
                    float blur = progress / 4.0f;
                    TextShadowEditPanel.this.callback.setShadowSize(blur,mode);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekOpacity = panelView.findViewById(R.id.seek_opacity);
        seekOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (TextShadowEditPanel.this.callback == null || settingProgress) {
                    return;
                }
                // The bar is inverted. Progress 0 gives full opacity 1.0, progress 30 gives 0.7,
                // and progress 100 gives 0.
                float opacity = 1 - progress / 100f;
                TextShadowEditPanel.this.callback.setShadowOpacity(opacity,mode);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        initColor();
    }

    private void initColor() {
        // The first material group is the color palette, so an empty group list throws
        // IndexOutOfBoundsException. datas is the same list the adapter shows, and itemClick reads
        // it by position.
        List<MaterialGroup> materialGroups = ConfigManager.getInstance().getMaterailGroup();
        MaterialGroup group = materialGroups.get(0);
        datas = group.materails;
        adapter = new ColorAdapter(datas);
        adapter.setItemClickListener(this);
        colorList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyApplication.appContext, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(linearLayoutManager);
        colorList.setAdapter(adapter);
    }

    public void showShadowEditPanel(float size, float opacity, int color, int mode) {
        super.showTextEditPanel();
        shadowSize = size;
        shadowOpacity = opacity;
        shadowColor = color;
        // mode must be set before setProgress. Changing the progress fires the listeners, which
        // ignore the changes made here.
        this.mode = mode;
        settingProgress = true;
        if (mode == 2) {
            // Truncation loses fractions. Size 2.3 in mode 2 gives 11.5, which sets progress 11.
            // Echoed back, that would be 2.2, which is why the listeners are muted.
            seekFuzzy.setProgress((int) (size * 5));
        }
        else if (mode == 1) {
            seekFuzzy.setProgress((int) (size * 4));
        }
        // The inverse of the listener's mapping. Opacity 0.75 sets progress 25.
        seekOpacity.setProgress((int) (100 - opacity * 100));
        settingProgress = false;
        if (adapter != null) {
            // The selection is keyed by the color's decimal int string, for example -16777216 for
            // opaque black, not by a hex name.
            adapter.setSelectName(String.valueOf(color));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_cancel) {
            onCancel();
        } else if (id == R.id.bt_done) {
            // Done keeps whatever values are live and only hides the panel and reports it.
            hideTextEditPanel();
            if (callback != null) {
                callback.onTextEditHide();
            }
        }
    }

    /**
     * Public so the host can cancel too. It sends back the values saved by the last
     * showShadowEditPanel. If that was never called, they are 0, 0, 0 and mode 0.
     */
    public void onCancel() {
        hideTextEditPanel();
        if (callback != null) {
            callback.onCancelShadow(shadowSize, shadowOpacity, shadowColor, mode);
            callback.selectTextVipAssets(false);
        }
    }

    @Override
    public void itemClick(int position, ItemType type) {
        // Two item names open a color selector or picker instead, with code 4 in mode 2 and 7 in
        // mode 1. Unlike the bar listeners, callback is used here without a null check.
        if ("icon_color.png".equals(datas.get(position).name)) {
            if (mode == 2){
                callback.showColorSelect(4);
            }
            else if (mode == 1) {
                callback.showColorSelect(7);
            }
        }  else if ("icon_picker.png".equals(datas.get(position).name)) {
            if (mode == 2){
                callback.showColorPicker(4);
            }
            else if (mode == 1) {
                callback.showColorPicker(7);
            }
        } else {
            // Any other name must be a string Color.parseColor accepts, such as #RRGGBB, #AARRGGBB
            // or a named color, or it throws IllegalArgumentException.
            int color = Color.parseColor(datas.get(position).name);
            callback.setShadowColor(color,mode);
        }
    }
}
