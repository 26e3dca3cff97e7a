/*
 * Base for the editor's bottom tool panels: it holds the panel view, a shown flag and the callback
 * that receives button actions. A subclass must set panelView before it calls initBtn, showTool or
 * hideTool. showTool and hideTool slide the panel vertically by 115 dp, which is the panel height
 * each subclass sets.
 */
package com.talrivo.photocollage.view.tool;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.PenType;
import com.talrivo.photocollage.util.DensityUtil;

public class BaseTool {
    public FrameLayout panelView;
    public boolean isShow = false;
    public BaseToolCallback callback;

    /**
     * Needs panelView set and holding a bt_done view, or the call throws. Done goes to
     * callback.hideTool rather than this.hideTool, so the host decides what closing means. With no
     * callback, Done does nothing.
     */
    public void initBtn() {
        // Consume clicks on the panel so they don't reach the views underneath
        panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        panelView.findViewById(R.id.bt_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.hideTool();
                }
            }
        });
    }

    public void showTool() {
        Log.e("StickerTool", "showTool: ");
        // Slides the panel from 115 dp below its resting place up to translation 0 over 300 ms.
        // isShow turns true as soon as the animation starts, not when it ends.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(115), DensityUtil.dp2px(0));
        objectAnimator.setDuration(300);
        objectAnimator.start();
        isShow = true;
    }

    public void hideTool() {
        isShow = false;
        // Reverse of showTool, but faster at 100 ms. isShow is cleared before the animation runs,
        // so it already reads false while the panel is still sliding out.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, DensityUtil.dp2px(0), DensityUtil.dp2px(115));
        objectAnimator.setDuration(100);
        objectAnimator.start();
    }

    /**
     * One callback shared by all tool panels. Where a method takes an int, the calling panel
     * passes a fixed value; for example, onFilterClick gets 0 from BgTool, 1 from CurpieceTool and
     * 2 from StickerTool.
     */
    public interface BaseToolCallback {
        void colorSticker();
        void colorText();
        void colorBrush();
        void fontClick();
        void spacingClick();
        void brushSizeClick();
        void brushOpacityClick();
        void onAlignClick(int i);
        void replaceSticker();
        void replaceCurpiece();
        void onReplaceBg();
        void onBrushClick();
        void onDeleteSticker();
        void onDeleteText();
        void onDeleteMedia(boolean i);
        void outlineClick(int i);
        void shadowClick (int i);
        void onTrimClick(int i);
        void onNudge(int i);
        void onFrameClick();
        void onOpacityClick(int i);
        void onFilterClick(int i);
        void onDuplicate(int i);
        void onStyleClick();
        void onPaintSelect(PenType penType);
        void onUndo();
        void onRedo();
        void hideTool();
        void keyboardClick();
        void downloadOpencvSo();
        void saveDoodle(boolean b);
    }
}
