/*
 * Bottom-anchored brush chooser that switches between two pen types and reports each new choice to
 * a callback. The constructor inflates the layout into the parent and routes every button to the
 * shared onClick. showBurshPanel slides the panel in and snapshots the current type into lastType.
 * onCancel replays that snapshot through a simulated button click before sliding the panel out.
 * The active pen is tracked both by nowType and by each button's selected state, with the raised
 * button and its visible indicator marking it.
 */
package com.talrivo.photocollage.view.panel;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.PenType;
import com.talrivo.photocollage.util.DensityUtil;

public class BrushPanel implements View.OnClickListener {

    public RelativeLayout panelView;
    private ImageView btNitePen, btPen, ivNitePen, ivPen, btCancel, btSave;
    private BrushPanelCallback callback;

    public boolean isShow = false;
    private PenType nowType = PenType.PEN;
    private PenType lastType;

    public BrushPanel(RelativeLayout parentView, BrushPanelCallback callback) {
        this.callback = callback;
        panelView = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_brush, null, false);
        parentView.addView(panelView);
        // The params exist only after addView, which gives the view RelativeLayout.LayoutParams
        // from this parent, so this cast would fail on null if it ran before that call.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) DensityUtil.dp2px(220);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);
        // Making the panel itself clickable means taps on its empty area are handled here instead
        // of reaching views behind it.
        panelView.setOnClickListener(this);
        btNitePen = panelView.findViewById(R.id.bt_nite_pen);
        btPen = panelView.findViewById(R.id.bt_pen);
        ivNitePen = panelView.findViewById(R.id.iv_nite_pen);
        ivPen = panelView.findViewById(R.id.iv_pen);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        btSave = panelView.findViewById(R.id.bt_save);
        initView();
    }

    private void initView() {
        btNitePen.setOnClickListener(this);
        btPen.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btSave.setOnClickListener(this);
        // Starts in line with the default nowType of PEN: the night pen is lowered 40dp and
        // unselected, while the pen stays raised and selected with its indicator shown.
        viewDown(btNitePen);
        btPen.setSelected(true);
        ivPen.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_cancel) {
            onCancel();
        } else if (id == R.id.bt_nite_pen) {
            // The isSelected guard skips re-animating and re-notifying when the active pen is
            // tapped again, and onCancel relies on this so that replaying an unchanged type does
            // nothing.
            if (!btNitePen.isSelected()) {
                clearPenSelect();
                nowType = PenType.NITE;
                viewUp(btNitePen);
                ivNitePen.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onPaintSelect(PenType.NITE);
                }
            }
        } else if (id == R.id.bt_pen) {
            if (!btPen.isSelected()) {
                clearPenSelect();
                nowType = PenType.PEN;
                viewUp(btPen);
                ivPen.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onPaintSelect(PenType.PEN);
                }
            }
        } else if (id == R.id.bt_save) {
            hideBurshPanel();
            if (callback != null) {
                callback.hideBrushPanel();
            }
        }
    }

    /**
     * Example: the panel is shown while PEN is active, so lastType is PEN; the user switches to
     * NITE and then cancels, and btPen.callOnClick runs the PEN branch, which restores the buttons
     * and calls onPaintSelect(PEN). If the panel was never shown, lastType is null and nothing is
     * restored.
     */
    public void onCancel() {
        if (lastType == PenType.PEN) {
            btPen.callOnClick();
        } else if (lastType == PenType.NITE) {
            btNitePen.callOnClick();
        }
        hideBurshPanel();
        if (callback != null) {
            callback.hideBrushPanel();
        }
    }

    /**
     * The selected state flips at once while the 500 ms slide from 40dp to 0 runs, so isSelected
     * checks see the new state before the animation ends.
     */
    private void viewUp(View view) {
        view.setSelected(true);
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,
                DensityUtil.dp2px(40), DensityUtil.dp2px(0));
        upAnimator.setDuration(500);
        upAnimator.start();
    }

    private void viewDown(View view) {
        view.setSelected(false);
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,
                DensityUtil.dp2px(0), DensityUtil.dp2px(40));
        upAnimator.setDuration(500);
        upAnimator.start();
    }

    private void clearPenSelect() {
        // Only a button that is currently selected is lowered, so the button that is already down
        // is not animated from 0 to 40dp a second time.
        if (btNitePen.isSelected())
            viewDown(btNitePen);
        if (btPen.isSelected())
            viewDown(btPen);
        ivNitePen.setVisibility(View.GONE);
        ivPen.setVisibility(View.GONE);
    }

    public interface BrushPanelCallback {
        void onPaintSelect(PenType type);

        void hideBrushPanel();
    }

    public void showBurshPanel() {
        isShow = true;
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DensityUtil.dp2px(220), DensityUtil.dp2px(0));
        upAnimator.setDuration(500);
        upAnimator.start();
        // The type that is active when the panel opens becomes the target that onCancel restores,
        // and the callback receives it too so drawing starts with the panel's current pen.
        PenType penType = nowType;
        this.lastType = penType;
        if (callback != null) {
            callback.onPaintSelect(penType);
        }
    }

    /**
     * Only animates and clears isShow; callers that need the callback's hideBrushPanel, such as
     * save and cancel, call it themselves.
     */
    public void hideBurshPanel() {
        isShow = false;
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                DensityUtil.dp2px(0), DensityUtil.dp2px(220));
        upAnimator.setDuration(500);
        upAnimator.start();
    }
}
