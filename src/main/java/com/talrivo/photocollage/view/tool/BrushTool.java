/*
 * Bottom panel for freehand drawing: it switches between brush and eraser, opens color, size and
 * opacity settings, and runs undo and redo through the shared callback. Brush and eraser are kept
 * mutually exclusive by toggling the selected state of each one's icon and label, and the color
 * button is hidden while the eraser is active. Undo and redo highlighting follows
 * DoodleUpdateEvent from the EventBus this panel registers with on construction, so
 * unregisterEventBus must be called before the panel is dropped. It never calls initBtn; Done is
 * handled in its own onClick.
 */
package com.talrivo.photocollage.view.tool;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.PenType;
import com.talrivo.photocollage.bean.event.DoodleUpdateEvent;
import com.talrivo.photocollage.util.DensityUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrushTool extends BaseTool implements View.OnClickListener {
    private LinearLayout btBrush;
    private LinearLayout btColor;
    private LinearLayout btEraser;
    private LinearLayout btOpacity;
    private ImageView btRedo;
    private LinearLayout btSize;
    private ImageView btUndo;
    private ImageView ivBrush;
    private ImageView ivEraser;
    private TextView tvBrush;
    private TextView tvEraser;

    public BrushTool(RelativeLayout mainContain, BaseToolCallback callback) {
        EventBus.getDefault().register(this);
        this.callback = callback;
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.tool_brush, null, false);
        mainContain.addView(panelView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) DensityUtil.dp2px(115);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
        // The panel itself goes to onClick like the buttons, which consumes clicks on the panel's
        // empty space.
        panelView.setOnClickListener(this);
        btBrush = panelView.findViewById(R.id.bt_brush);
        btColor = panelView.findViewById(R.id.bt_color);
        btEraser = panelView.findViewById(R.id.bt_eraser);
        btOpacity = panelView.findViewById(R.id.bt_opacity);
        btRedo = panelView.findViewById(R.id.bt_redo);
        btSize = panelView.findViewById(R.id.bt_size);
        btUndo = panelView.findViewById(R.id.bt_undo);
        ivBrush = panelView.findViewById(R.id.iv_brush);
        ivEraser = panelView.findViewById(R.id.iv_eraser);
        tvBrush = panelView.findViewById(R.id.tv_brush);
        tvEraser = panelView.findViewById(R.id.tv_eraser);
        btBrush.setOnClickListener(this);
        btEraser.setOnClickListener(this);
        btColor.setOnClickListener(this);
        btSize.setOnClickListener(this);
        btOpacity.setOnClickListener(this);
        btUndo.setOnClickListener(this);
        btRedo.setOnClickListener(this);
        panelView.findViewById(R.id.bt_done).setOnClickListener(this);
        // Brush is the starting mode, so its icon and label begin selected while the eraser pair
        // is left unselected.
        ivBrush.setSelected(true);
        tvBrush.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Selecting brush turns on the brush pair, turns off the eraser pair and shows the
            // color button again after the eraser case hid it.
            case R.id.bt_brush:
                tvBrush.setSelected(true);
                ivBrush.setSelected(true);
                tvEraser.setSelected(false);
                ivEraser.setSelected(false);
                if (callback != null) {
                    callback.onBrushClick();
                }
                btColor.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_color:
                if (callback != null) {
                    callback.colorBrush();
                }
                break;
            // Saves with true, then slides the panel away with this panel's own hideTool instead
            // of asking the callback. The panel hides even when callback is null.
            case R.id.bt_done:
                if (callback != null) {
                    callback.saveDoodle(true);
                }
                hideTool();
                break;
            // The eraser is reported as PenType.ERASER through onPaintSelect, while the brush goes
            // through onBrushClick. Color stays hidden until the brush case is chosen again.
            case R.id.bt_eraser:
                tvBrush.setSelected(false);
                ivBrush.setSelected(false);
                tvEraser.setSelected(true);
                ivEraser.setSelected(true);
                if (callback != null) {
                    callback.onPaintSelect(PenType.ERASER);
                }
                btColor.setVisibility(View.GONE);
                break;
            case R.id.bt_opacity:
                if (callback != null) {
                    callback.brushOpacityClick();
                }
                break;
            case R.id.bt_redo:
                if (callback != null) {
                    callback.onRedo();
                }
                break;
            case R.id.bt_size:
                if (callback != null) {
                    callback.brushSizeClick();
                }
                break;
            case R.id.bt_undo:
                if (callback != null) {
                    callback.onUndo();
                }
                break;
        }
    }

    public void showBrushTool() {
        showTool();
    }

    /**
     * Undo is selected only when baseActionSize is above zero, and redo only when
     * recoverActionSize is above zero. For example, 3 and 0 selects undo and clears redo. The
     * event is delivered on the main thread so these views can be changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReload(DoodleUpdateEvent event) {
        if (event.baseActionSize > 0) {
            btUndo.setSelected(true);
        } else {
            btUndo.setSelected(false);
        }
        if (event.recoverActionSize > 0) {
            btRedo.setSelected(true);
        } else {
            btRedo.setSelected(false);
        }
    }
    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }
}
