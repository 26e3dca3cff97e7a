/*
 * Shared behaviour for bottom control panels: initPanel pins panelView to the parent's bottom at
 * full width and 210dp tall. The show and hide methods then slide it in or out vertically over 500
 * ms, while isShow tracks which way it last moved. Subclasses must assign panelView, already added
 * to a RelativeLayout, before calling initPanel.
 */
package com.talrivo.photocollage.view.panel;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talrivo.photocollage.util.DensityUtil;

import org.greenrobot.eventbus.EventBus;

public class BasePanel {

    public FrameLayout panelView;     //底部控制面板

    public boolean isShow = false;

    public void initPanel(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) DensityUtil.dp2px(210);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
    }

    public void showTextEditPanel(){
        // Starts one panel height (210dp) below its resting place and slides up to translationY 0.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(210), DensityUtil.dp2px(0));
        animator.setDuration(500);
        animator.start();
        isShow = true;
    }

    public void hideTextEditPanel(){
        isShow = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(0), DensityUtil.dp2px(210));
        animator.setDuration(500);
        animator.start();
    }

    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }
}
