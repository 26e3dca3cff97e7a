/*
 * Bottom panel for a selected sticker, forwarding color, delete, duplicate, filter, nudge,
 * opacity, outline, replace and shadow taps to the shared callback, with Done from initBtn. Where
 * a callback method takes an int, this panel passes a fixed value that identifies it. Outline
 * depends on a shared config flag that reports whether the OpenCV library is loaded.
 * showStickerTool picks between the color and filter buttons from the sticker's tab name, using a
 * group list held by the same config.
 */
package com.talrivo.photocollage.view.tool;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.listener.SingleClick;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.util.DensityUtil;

public class StickerTool extends BaseTool implements View.OnClickListener {
    private LinearLayout btColor;
    private LinearLayout btDelete;
    private LinearLayout btDuplicate;
    private LinearLayout btFilter;
    private LinearLayout btNudge;
    private LinearLayout btOpacity;
    private LinearLayout btOutline;
    private LinearLayout btReplace;
    private LinearLayout btShadow;

    /**
     * Same setup order as the other panels: inflate with no root, add to the container so
     * RelativeLayout supplies params, then pin to the bottom, full width, 115 dp high. Each button
     * is wired before initBtn adds Done.
     */
    public StickerTool(RelativeLayout mainContain, BaseToolCallback callback) {
        Log.e("StickerTool", "StickerTool: ");
        this.callback = callback;
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.tool_sticker, (ViewGroup) null, false);
        mainContain.addView(panelView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) DensityUtil.dp2px(115);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
        btColor = panelView.findViewById(R.id.bt_color);
        btDelete = panelView.findViewById(R.id.bt_delete);
        btDuplicate = panelView.findViewById(R.id.bt_duplicate);
        btFilter = panelView.findViewById(R.id.bt_filter);
        btNudge = panelView.findViewById(R.id.bt_nudge);
        btOpacity = panelView.findViewById(R.id.bt_opacity);
        btOutline = panelView.findViewById(R.id.bt_outline);
        btReplace = panelView.findViewById(R.id.bt_replace);
        btShadow = panelView.findViewById(R.id.bt_shadow);
        btReplace.setOnClickListener(this);
        btColor.setOnClickListener(this);
        btDelete.setOnClickListener(this);
        btDuplicate.setOnClickListener(this);
        btNudge.setOnClickListener(this);
        btOpacity.setOnClickListener(this);
        btFilter.setOnClickListener(this);
        btOutline.setOnClickListener(this);
        btShadow.setOnClickListener(this);
        initBtn();
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_color:
                if (callback != null) {
                    callback.colorSticker();
                }
                break;
            case R.id.bt_delete:
                if (callback != null) {
                    callback.onDeleteSticker();
                }
                break;
            // Duplicate, nudge, opacity, outline and shadow all pass 1 for this panel. Filter
            // passes 2, because 0 and 1 belong to BgTool and CurpieceTool.
            case R.id.bt_duplicate:
                if (callback != null) {
                    callback.onDuplicate(1);
                }
                break;
            case R.id.bt_filter:
                if (callback != null) {
                    callback.onFilterClick(2);
                }
                break;
            case R.id.bt_nudge:
                if (callback != null) {
                    callback.onNudge(1);
                }
                break;
            case R.id.bt_opacity:
                if (callback != null) {
                    callback.onOpacityClick(1);
                }
                break;
            case R.id.bt_outline:
                // The null check returns before the config is read, so neither the outline nor the
                // download runs without a callback.
                if (callback == null) {
                    return;
                }
                // Outline needs the OpenCV library; download it first if it isn't loaded
                if (ConfigManager.getInstance().opencvLoad) {
                    callback.outlineClick(1);
                } else {
                    callback.downloadOpencvSo();
                }
                break;
            case R.id.bt_replace:
                if (callback != null) {
                    callback.replaceSticker();
                }
                break;
            case R.id.bt_shadow:
                if (callback != null) {
                    callback.shadowClick(1);
                }
                break;
        }
    }

    public void showStickerTool(String tabName) {
        showTool();
        initStickerTool(tabName);
    }

    /**
     * Tabs listed in stickerNMGroup get filter and no color, and any other tab gets color and no
     * filter. Exactly one of the two is visible after each call.
     */
    public void initStickerTool(String tabName) {
        if (ConfigManager.getInstance().stickerNMGroup.contains(tabName)) {
            btColor.setVisibility(View.GONE);
            btFilter.setVisibility(View.VISIBLE);
            return;
        }
        btColor.setVisibility(View.VISIBLE);
        btFilter.setVisibility(View.GONE);
    }
}
