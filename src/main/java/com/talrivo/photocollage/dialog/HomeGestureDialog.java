/*
 * A plain Android dialog that shows a gesture hint. On creation it binds its views and resizes two
 * of them in code. show() starts a translation animation on the gesture image, and two seconds
 * later it lets a touch anywhere close the dialog. Both show() and dismiss() return early when the
 * dialog is already in the requested state or the host Activity is finishing or destroyed, and
 * both catch and log any Throwable.
 */
package com.talrivo.photocollage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.util.AnimationUtil;
import com.talrivo.photocollage.util.DensityUtil;

    public class HomeGestureDialog extends Dialog {
    private boolean isRunning;
    @BindView(R.id.ivGesture)
    ImageView ivGesture;
    @BindView(R.id.rlTop)
    RelativeLayout rlTop;
    @BindView(R.id.tipView)
    RelativeLayout tipView;
    private Context context;

    /**
     * Set to true by a delayed post two seconds after show(). Until then, touches fall through
     * without dismissing. It is public, so callers can also set it.
     */
    public boolean canClick;
    public HomeGestureDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the exact context passed to the constructor, which is the one show() and dismiss()
     * test for Activity state.
     */
    public Context getOuterContext() {
        return context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_gesture);
        // Binding has to follow setContentView so the ids resolve, and initView depends on the
        // bound fields being set.
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Sets sizes in code rather than from the layout: the top bar gets a height of 80dp and the
     * gesture image a top margin of 100dp, each converted to pixels and truncated to int.
     */
    private void initView() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlTop.getLayoutParams();
        lp.height = (int) DensityUtil.dp2px(80);
        rlTop.setLayoutParams(lp);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) ivGesture.getLayoutParams();
        lp1.topMargin = (int) DensityUtil.dp2px(100);
        ivGesture.setLayoutParams(lp1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that arrives before canClick is set is still passed to the base handler but does
        // not close the dialog.
        if (canClick) {
            dismiss();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        try {
            if (isShowing()) return;
            // Showing a window for a finishing or destroyed Activity fails, so such calls return
            // silently instead.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) return;
            }
            super.show();
            AnimationUtil.startTran(ivGesture, 2000,  1000);
            // The post runs on the image's handler, so dismissal by touch becomes possible 2000 ms
            // after the dialog appears.
            ivGesture.postDelayed(() -> canClick = true, 2000);
        } catch (Throwable e) {
            Log.e("出错了", "show: "+e.getMessage() );
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss() {
        try {
            if (!isShowing()) return;
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) return;
            }
            isRunning = false;
            // Stops the hint animation before the window is removed.
            ivGesture.clearAnimation();
            super.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
