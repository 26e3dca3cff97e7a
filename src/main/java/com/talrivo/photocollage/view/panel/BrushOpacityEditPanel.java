/*
 * Bottom panel with a seek bar that sets brush opacity live through the callback, inverting the
 * value so progress 0 means fully opaque 255. showBrushOpacityEditPanel stores the current opacity
 * before positioning the seek bar. Cancel can then restore it, while Done keeps whatever the
 * slider last sent.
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

public class BrushOpacityEditPanel extends BaseBrushPanel implements View.OnClickListener {

    private int opacity;
    private ImageView btCancel,btDone;
    private AppCompatSeekBar seekBar;

    public BrushOpacityEditPanel(RelativeLayout rootView, BrushEditCallback callback){
        this.callback = callback;
            panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext)
                    .inflate(R.layout.panel_brush_opacity_edit_view,null,false);
        rootView.addView(panelView);//来自XML布局
        initPanel();

        btCancel = panelView.findViewById(R.id.bt_cancel);
        btDone = panelView.findViewById(R.id.bt_done);
        seekBar = panelView.findViewById(R.id.seek_opacity);

        // Listening on the panel makes it clickable, so taps on its background are consumed; only
        // the two buttons act.
        panelView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 55 sends opacity 200.
                if (BrushOpacityEditPanel.this.callback!=null)BrushOpacityEditPanel.this.callback.setOpacity(255-progress);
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
        int viewId = v.getId();
        if (viewId == R.id.bt_cancel) {
            onCancel();

        } else if (viewId == R.id.bt_done) {
            hideTextEditPanel();
            if (callback!=null)callback.onBrushPanleHide();
        }
    }

    public void onCancel() {
        hideTextEditPanel();
        if (callback!=null){
            callback.onBrushPanleHide();
            // Reapplies the opacity saved by showBrushOpacityEditPanel, undoing seek-bar changes
            // made while open.
            callback.setOpacity(opacity);
        }
    }

    public void showBrushOpacityEditPanel(int opacity){
        super.showTextEditPanel();
        this.opacity = opacity;
        // When the progress actually changes, setProgress fires onProgressChanged, which sends
        // 255-(255-opacity), the same opacity, back to the callback.
        seekBar.setProgress(255-opacity);
    }
}
