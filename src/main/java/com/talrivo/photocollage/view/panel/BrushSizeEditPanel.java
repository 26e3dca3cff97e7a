/*
 * Slider panel for brush size that pushes each new size to the callback while the user drags, and
 * can roll the change back. showBrushSizeEditPanel stores the starting size and positions the seek
 * bar. Done closes the panel and keeps the last size pushed, while Cancel closes it and pushes the
 * stored size again.
 */
package com.talrivo.photocollage.view.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.listener.BrushEditCallback;

public class BrushSizeEditPanel extends BaseBrushPanel implements View.OnClickListener {

    private ImageView btCancel, btDone;
    private AppCompatSeekBar seekBar;


    private int size;

    public BrushSizeEditPanel(RelativeLayout parentView, BrushEditCallback callback) {
        this.callback = callback;
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_brush_size_edit_view, null, false);
        parentView.addView(panelView);
        initPanel();
        btCancel = panelView.findViewById(R.id.bt_cancel);
        btDone = panelView.findViewById(R.id.bt_done);
        seekBar = panelView.findViewById(R.id.seek_size);
        // Taps on the panel's empty area are handled here rather than reaching views behind it.
        panelView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress 0 corresponds to a brush size of 10
                int brushSize = progress + 10;
                if (BrushSizeEditPanel.this.callback != null) {
                    BrushSizeEditPanel.this.callback.setBrushSize(brushSize);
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
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_cancel) {
            onCancel();
        } else if (id == R.id.bt_done) {
            hideTextEditPanel();
            if (callback != null) {
                callback.onBrushPanleHide();
            }
        }
    }

    /**
     * Example: opened with size 25, the bar sits at 15; dragging it to 30 sends 40 live; Cancel
     * then calls setBrushSize(25), undoing the change.
     */
    public void onCancel() {
        hideTextEditPanel();
        if (callback != null) {
            callback.onBrushPanleHide();
            callback.setBrushSize(size);
        }
    }

    public void showBrushSizeEditPanel(int size) {
        super.showTextEditPanel();
        // The size is stored before setProgress because moving the bar fires onProgressChanged,
        // which reports progress + 10 back to the callback.
        this.size = size;
        seekBar.setProgress(size - 10);
    }
}
