/*
 * Shows a bottom panel for one text outline setting: a horizontal row of colour swatches from the
 * first material group and a seek bar for size, both reported through TextEditCallback. mode sets
 * how bar progress maps to size (progress divided by 5 in mode 2, by 2 in mode 1) and which picker
 * code is sent. showOutlineEditPanel records the starting size and colour, and cancel sends them
 * back through onCancelOutline.
 */
package com.talrivo.photocollage.view.panel;

import android.app.Activity;
import android.graphics.Color;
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

public class TextOutlineEditPanel extends BaseTextPanel implements ItemClickListener, View.OnClickListener {
    private ImageView btCancel;
    private ImageView btDone;

    private RecyclerView colorList;

    private AppCompatSeekBar seekBar;

    private ColorAdapter adapter;
    /**
     * The same list backs the ColorAdapter, so positions passed to itemClick index this list.
     */
    private List<Materail> datas;
    /**
     * Starting colour kept by showOutlineEditPanel so that onCancel can restore it.
     */
    private int outlineColor;
    /**
     * Handled only as 2 or 1. With any other value, the size bar and the two picker entries do
     * nothing.
     */
    public int mode;
    private float outlineSize;
    // True while setSize moves the bar, so the listener does not send the truncated size back.
    private boolean settingProgress;

    /**
     * Two entries are not colours: icon_color.png opens colour select and icon_picker.png opens
     * the colour picker, each with code 3 in mode 2 and code 6 in mode 1. Every other name goes
     * through Color.parseColor, so it must be a colour string such as #FF0000.
     */
    @Override
    public void itemClick(int pos, ItemType type) {
        if ("icon_color.png".equals(datas.get(pos).name)) {
            if (mode == 2) {
                callback.showColorSelect(3);
            } else if (mode == 1) {
                callback.showColorSelect(6);
            }
        } else if (!"icon_picker.png".equals(datas.get(pos).name)) {
            callback.setOutlineColor(Color.parseColor(datas.get(pos).name), mode);
        } else {
            if (mode == 2) {
                callback.showColorPicker(3);
            } else if (mode == 1) {
                callback.showColorPicker(6);
            }
        }
    }

    public TextOutlineEditPanel(Activity activity, RelativeLayout parentView, TextEditCallback callback) {

        this.callback = callback;
        LayoutInflater inflater = LayoutInflater.from(MyApplication.appContext);
        panelView = (FrameLayout) inflater.inflate(R.layout.panel_outline_edit_view, null,
                false);
        parentView.addView(panelView);
        initPanel();

        btCancel = (ImageView) panelView.findViewById(R.id.bt_cancel);
        btDone = (ImageView) panelView.findViewById(R.id.bt_done);
        colorList = (RecyclerView) panelView.findViewById(R.id.color_recycle);
        seekBar = (AppCompatSeekBar) panelView.findViewById(R.id.seek_size);

        panelView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (TextOutlineEditPanel.this.callback == null || settingProgress) {
                    return;
                }
                if (mode == 2) {
                    TextOutlineEditPanel.this.callback.setOutlineSize((((float) i) / 5.0f), mode);
                } else if (mode == 1) {
                    TextOutlineEditPanel.this.callback.setOutlineSize((((float) i) / 2.0f), mode);
                }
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
        datas = ConfigManager.getInstance().getMaterailGroup().get(0).materails;

        adapter = new ColorAdapter(datas);
        adapter.setItemClickListener(this);

        colorList.setHasFixedSize(true);
        colorList.setLayoutManager(new LinearLayoutManager(MyApplication.appContext, RecyclerView.HORIZONTAL, false));
        colorList.setAdapter(adapter);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                onCancel();
                break;
            case R.id.bt_done:
                hideTextEditPanel();
                if (callback != null) {
                    callback.onTextEditHide();
                }
                break;
        }
    }

    /**
     * Hides the panel, then sends back the size, colour and mode saved when it was shown, and
     * clears the VIP hint.
     */
    public void onCancel() {
        hideTextEditPanel();
        if (callback != null) {
            callback.onCancelOutline(this.outlineSize, this.outlineColor, this.mode);
            callback.selectTextVipAssets(false);
        }
    }

    /**
     * mode must be assigned before setSize, which reads it. setProgress also fires
     * onProgressChanged, which ignores the change made here.
     */
    public void showOutlineEditPanel(float size, int color, int mode) {
        super.showTextEditPanel();

        this.outlineSize = size;
        this.outlineColor = color;
        this.mode = mode;
        setSize(size);
        setColor(color);
    }

    /**
     * Applies the inverse of the listener's scale with an int cast that truncates. For example,
     * size 1.3 in mode 2 gives progress 6, which the listener would turn into 1.2.
     */
    private void setSize(float size) {
        settingProgress = true;
        if (mode == 2) {
            this.seekBar.setProgress((int) (size * 5.0f));
        } else if (mode == 1) {
            this.seekBar.setProgress((int) (size * 2.0f));
        }
        settingProgress = false;
    }

    /**
     * Selects the swatch by the colour int's decimal string, for example -65536 for opaque red.
     */
    private void setColor(int color) {
        if (adapter != null) {
            adapter.setSelectName(String.valueOf(color));
        }
    }

    public void setVisibility(int visibility) {
        if (panelView != null) {
            panelView.setVisibility(visibility);
        }
    }
}
