/*
 * Bottom panel for the background, with filter, replace and trim buttons that forward to the
 * shared callback, and Done from initBtn. It registers with the default EventBus in its
 * constructor, so a BgChangeEvent can show or hide trim depending on whether the background is a
 * video. showBgTool sets the same button from its argument. unRegisiterEventBus must be called
 * when the panel is discarded, or the bus keeps delivering events to it.
 */
package com.talrivo.photocollage.view.tool;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.event.BgChangeEvent;
import com.talrivo.photocollage.util.DensityUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BgTool extends BaseTool implements View.OnClickListener {
    private LinearLayout btFilter;
    private LinearLayout btReplace;
    private LinearLayout btTrim;

    public BgTool(RelativeLayout mainContain, BaseToolCallback callback) {
        EventBus.getDefault().register(this);
        this.callback = callback;
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.tool_bg, null, false);
        mainContain.addView(panelView);
        // addView must come before getLayoutParams. Inflating with a null root leaves the view
        // without layout params, and RelativeLayout.addView supplies default RelativeLayout
        // params, which makes this cast work. The panel is then pinned to the parent bottom, full
        // width and 115 dp high.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) DensityUtil.dp2px(115);
        btFilter = panelView.findViewById(R.id.bt_filter);
        btReplace = panelView.findViewById(R.id.bt_replace);
        btTrim = panelView.findViewById(R.id.bt_trim);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
        btReplace.setOnClickListener(this);
        btFilter.setOnClickListener(this);
        btTrim.setOnClickListener(this);
        initBtn();
    }

    @Override
    public void onClick(View v) {
        // The int passed to onFilterClick and onTrimClick is 0 here. That sets this panel apart
        // from CurpieceTool, which passes 1 for both, and from StickerTool, which passes 2 for
        // filter.
        switch (v.getId()) {
            case R.id.bt_filter:
                if (callback != null) {
                    callback.onFilterClick(0);
                }
                break;
            case R.id.bt_replace:
                if (callback != null) {
                    callback.onReplaceBg();
                }
                break;
            case R.id.bt_trim:
                if (callback != null) {
                    callback.onTrimClick(0);
                }
                break;
        }
    }

    public void showBgTool(boolean isShowTrim) {
        showTool();
        initCurpieceTool(isShowTrim);
    }

    public void initCurpieceTool(boolean isShowTrim) {
        if (isShowTrim) {
            btTrim.setVisibility(View.VISIBLE);
        } else {
            btTrim.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread because it changes view visibility. GONE takes the trim button out
     * of the layout instead of leaving an empty slot, the same rule initCurpieceTool applies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBgChange(BgChangeEvent event) {
        if (event.isVideo) {
            btTrim.setVisibility(View.VISIBLE);
        } else {
            btTrim.setVisibility(View.GONE);
        }
    }

    public void unRegisiterEventBus() {
        EventBus.getDefault().unregister(this);
    }

}
