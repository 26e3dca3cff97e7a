/*
 * Slides a 115 dp bottom panel in and out to adjust an opacity value from 0 to 255 with an
 * inverted seek bar. Dragging reports each new value through
 * OpacityEditPanelCallback.adjustOpacity, together with the mode given at show. Done only hides
 * the panel, while Cancel hides it and reports the opacity saved at show time.
 */
package com.talrivo.photocollage.view.panel;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.util.DensityUtil;

public class OpacityEditPanel implements View.OnClickListener {

    public FrameLayout panelView;
    public boolean isShow = false;
    public OpacityEditPanelCallback callback;

    private ImageView btDone, btCancel;
    private AppCompatSeekBar seekBar;

    /**
     * Opacity at show time, which onCancel sends back.
     */
    private int opacity;
    public int mode;

    public OpacityEditPanel(RelativeLayout rootView, OpacityEditPanelCallback callback) {
        this.callback = callback;
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.panel_opacity_edit, null, false);
        rootView.addView(panelView);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) DensityUtil.dp2px(115);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);

        panelView.setOnClickListener(this);

        btDone = panelView.findViewById(R.id.bt_done);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        seekBar = panelView.findViewById(R.id.seek_opacity);

        // The seek bar runs opposite to opacity: progress = 255 - opacity
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags report, so the setProgress in showBrushOpacityEditPanel does not
                // call back. Dragging to progress 55 reports opacity 200.
                if (fromUser) {
                    if (OpacityEditPanel.this.callback != null) {
                        OpacityEditPanel.this.callback.adjustOpacity(mode, 255 - progress);
                    }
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
        switch (v.getId()) {
            case R.id.bt_done:
                hideOpacityEditPanel();
                break;
            case R.id.bt_cancel:
                onCancel();
                break;
        }
    }

    /**
     * Cancel writes back the stored value, since changes made while dragging were already sent.
     */
    public void onCancel() {
        hideOpacityEditPanel();
        if (callback != null) {
            callback.adjustOpacity(mode, opacity);
        }
    }

    public void showBrushOpacityEditPanel(int mode, int opacity) {
        // Slides up from 115 dp below its place to 0 over 300 ms; hideOpacityEditPanel runs the
        // same move in reverse.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(panelView, "translationY", DensityUtil.dp2px(115), DensityUtil.dp2px(0));
        animatorY.setDuration(300);
        animatorY.start();
        isShow = true;
        this.opacity = opacity;
        this.mode = mode;
        // Inverse mapping: opacity 255 puts the thumb at progress 0.
        seekBar.setProgress(255 - opacity);
    }

    public void hideOpacityEditPanel() {
        isShow = false;
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(panelView, "translationY", DensityUtil.dp2px(0), DensityUtil.dp2px(115));
        animatorY.setDuration(300);
        animatorY.start();
    }


    public interface OpacityEditPanelCallback {

        void adjustOpacity(int type, int opacity);

    }


}
