/*
 * Bottom panel of text style actions: alignment, outline, shadow and spacing, each reported
 * through the shared callback. It keeps the current alignment in align, where the icons show 0 as
 * left, 1 as center and 2 as right, and moves it one step on each align tap. showStyleTool has to
 * be given the text's current alignment so the cycle starts from the right value. It wires its
 * panel and Done itself instead of using initBtn.
 */
package com.talrivo.photocollage.view.tool;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.util.DensityUtil;

public class StyleTool extends BaseTool implements View.OnClickListener {
    /**
     * A value other than 0, 1 or 2 matches no case, so the align button then keeps its icon and
     * reports that same value unchanged.
     */
    public int align;
    private LinearLayout btAlign;
    private LinearLayout btOutline;
    private LinearLayout btShadow;
    private LinearLayout btSpacing;
    private ImageView ivAlign;

    public StyleTool(RelativeLayout mainContain, BaseToolCallback callback) {
        this.callback = callback;
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.tool_style, null, false);
        btAlign = panelView.findViewById(R.id.bt_align);
        btOutline = panelView.findViewById(R.id.bt_outline);
        btShadow = panelView.findViewById(R.id.bt_shadow);
        btSpacing = panelView.findViewById(R.id.bt_spacing);
        ivAlign = panelView.findViewById(R.id.iv_align);
        // Added before the layout params are read, because they only exist once the container
        // supplies them.
        mainContain.addView(panelView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) DensityUtil.dp2px(115);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
        btAlign.setOnClickListener(this);
        btOutline.setOnClickListener(this);
        btShadow.setOnClickListener(this);
        btSpacing.setOnClickListener(this);
        // Consume clicks on the panel so they don't reach the views underneath
        panelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Done calls this panel's hideTool directly, so callback.hideTool is never invoked from
        // here.
        panelView.findViewById(R.id.bt_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTool();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Example: align 0 becomes 2 with the right icon and onAlignClick(2) is sent. Tapping
            // again gives 1, then 0.
            case R.id.bt_align:
                // Cycle left -> right -> center -> left
                if (align == 0) {
                    ivAlign.setImageResource(R.drawable.ic_style_align_right);
                    align = 2;
                } else if (align == 2) {
                    ivAlign.setImageResource(R.drawable.ic_style_align_center);
                    align = 1;
                } else if (align == 1) {
                    ivAlign.setImageResource(R.drawable.ic_style_align_left);
                    align = 0;
                }
                if (callback != null) {
                    callback.onAlignClick(align);
                }
                break;
            // Outline and shadow pass 2 for this panel where StickerTool passes 1. Unlike
            // StickerTool, outline here is not gated on the OpenCV flag.
            case R.id.bt_outline:
                if (callback != null) {
                    callback.outlineClick(2);
                }
                break;
            case R.id.bt_shadow:
                if (callback != null) {
                    callback.shadowClick(2);
                }
                break;
            case R.id.bt_spacing:
                if (callback != null) {
                    callback.spacingClick();
                }
                break;
        }
    }

    /**
     * Syncs align and its icon before sliding in. For example, showStyleTool(1) sets the center
     * icon, so the next tap moves to 0, which is left.
     */
    public void showStyleTool(int align) {
        this.align = align;
        if (align == 0) {
            ivAlign.setImageResource(R.drawable.ic_style_align_left);
        } else if (align == 1) {
            ivAlign.setImageResource(R.drawable.ic_style_align_center);
        } else if (align == 2) {
            ivAlign.setImageResource(R.drawable.ic_style_align_right);
        }
        showTool();
    }
}
