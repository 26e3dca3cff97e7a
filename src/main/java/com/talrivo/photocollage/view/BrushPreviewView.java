/*
 * Shows a live brush preview: a layout with a background image and a CircleView is inflated into
 * this frame, and each setter passes brush size, color, alpha, material or blur on to the circle.
 * The color setter also flips the background's selected state by the color's brightness, so the
 * background's state tracks whether the brush is light or dark.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Materail;

public class BrushPreviewView extends FrameLayout {
    private ImageView bg;
    public CircleView circleView;
    private float[] hsv = new float[3];

    public BrushPreviewView(Context context) {
        this(context, null);
    }

    public BrushPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        try {
            // Inflated with the application context and no parent, then added as the single child;
            // if inflation throws, bg and circleView stay null and every setter below does nothing
            // because of its null check.
            View view = LayoutInflater.from(MyApplication.appContext).inflate(R.layout.view_brush_preview, (ViewGroup) null, false);
            bg = view.findViewById(R.id.bg);
            circleView = view.findViewById(R.id.circle_view);
            addView(view);
        } catch (InflateException e) {
            e.printStackTrace();
        }
    }

    public void setSize(int size) {
        if (circleView != null && bg != null) {
            circleView.setSize(size);
        }
    }

    public void setColor(int color) {
        if (circleView != null && bg != null) {
            circleView.setColor(color);
            // Brightness picks the state: an HSV value below 0.7 clears selection, and 0.7 or
            // above sets it. For example, 0xFF808080 has value 128/255 ≈ 0.50 and deselects, while
            // 0xFFFFFFFF has value 1.0 and selects.
            Color.colorToHSV(color, hsv);
            if (hsv[2] < 0.7) {
                //黑色
                if (bg.isSelected()) {
                    bg.setSelected(false);
                    bg.invalidate();
                }
            } else {
                //白色
                if (!bg.isSelected()) {
                    bg.setSelected(true);
                    bg.invalidate();
                }
            }
        }
    }

    /**
     * An int overload beside View.setAlpha(float): it does not fade this view but hands a 0–255
     * layer alpha to the circle.
     */
    public void setAlpha(int alpha) {
        if (circleView != null && bg != null) {
            circleView.setAlpha(alpha);
        }
    }

    public void setMaterail(Materail materail) {
        if (circleView != null && bg != null) {
            circleView.setMaterail(materail);
        }
    }

    public void setUseBlurMask(boolean use) {
        if (circleView != null && bg != null) {
            circleView.setUseBlurMask(use);
        }
    }
}
