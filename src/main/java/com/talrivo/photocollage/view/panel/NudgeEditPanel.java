/*
 * Edits an item's size, rotation and position from a panel and reports each change at once through
 * NudgeEditPanelCallback, tagged with the mode given to showNudgeEditPanel. Input comes from ruler
 * scrolls, step buttons and long presses. A long press runs a background executor that posts
 * button ids to MyHandler, which calls the same step methods that clicks use. curSize,
 * curRotation, curX and curY are shared by all these paths and by updateNudgePanel, which
 * refreshes them from EventBus events while the panel is shown; the values saved on show are sent
 * back on cancel, and unRegister must be called to undo the registration made in the constructor.
 */
package com.talrivo.photocollage.view.panel;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.event.NudgeChangeEvnet;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.view.ruler.ScrollRulerLayout;
import com.talrivo.photocollage.view.ruler.ScrollSelected;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NudgeEditPanel extends BasePanel implements View.OnClickListener, View.OnTouchListener {

    /**
     * Non-null only while a long-press repeat is running; the delayed task in onTouch checks it so
     * a second repeater is not started.
     */
    public ScheduledExecutorService scheduledExecutor;
    /**
     * Passed unchanged to every callback call, so the receiver can tell which kind of item is
     * being edited.
     */
    public int mode;
    public NudgeEditPanelCallback callback;

    private LinearLayout llSize, llRotation,llLocation;
    public TextView tvSize, tvRotation;
    private ImageView btDone, btCancel, btDscSize, btIncSize, btDscRotation, btIncRotation, btLeft, btRight, btTop, btBottom;
    private ScrollRulerLayout sizeScrollView, rotationScrollView;

    private TextView tvX, tvY;
    public int curRotation;
    public float curSize;
    private float curX, curY;
    /**
     * Baseline values captured by showNudgeEditPanel and handed back unchanged by onCancel.
     */
    private float originalSize;
    private int originalRotation;
    private float originalX;
    private float originalY;

    /**
     * Set once the 500 ms hold fires; it tells ACTION_UP not to also fire a click, and is reset on
     * every release.
     */
    public boolean isLongClick = false;

    private Activity activity;

    public Handler handler;

    public NudgeEditPanel(Activity activity, RelativeLayout rootView, NudgeEditPanelCallback callback) {
        // Registration happens here, so each panel must later call unRegister.
        EventBus.getDefault().register(this);
        this.activity = activity;
        this.callback = callback;
        handler = new MyHandler(this);
        panelView = (FrameLayout) LayoutInflater.from(MyApplication.appContext)
                .inflate(R.layout.panel_nudge_edit_view, null, false);
        rootView.addView(panelView);
        initPanel();
        panelView.setOnClickListener(this);

        llSize = panelView.findViewById(R.id.ll_size);
        llRotation = panelView.findViewById(R.id.ll_rotation);
        // Looked up in rootView rather than panelView, so the location row comes from the host
        // layout.
        llLocation = rootView.findViewById(R.id.ll_location);

        tvSize = panelView.findViewById(R.id.tv_size);
        tvRotation = panelView.findViewById(R.id.tv_rotation);
        btDone = panelView.findViewById(R.id.bt_done);
        btCancel = panelView.findViewById(R.id.bt_cancel);
        btDscSize = panelView.findViewById(R.id.bt_dsc_size);
        btIncSize = panelView.findViewById(R.id.bt_inc_size);
        btDscRotation = panelView.findViewById(R.id.bt_dsc_rotation);
        btIncRotation = panelView.findViewById(R.id.bt_inc_rotation);
        btLeft = panelView.findViewById(R.id.bt_left);
        btRight = panelView.findViewById(R.id.bt_right);
        btTop = panelView.findViewById(R.id.bt_top);
        btBottom = panelView.findViewById(R.id.bt_bottom);
        tvX = panelView.findViewById(R.id.tv_x);
        tvY = panelView.findViewById(R.id.tv_y);
        sizeScrollView = panelView.findViewById(R.id.size_scroll);
        sizeScrollView.setScrollSelected(new ScrollSelected() {
            @Override
            public void selected(String val) {
                // Ruler values are percent strings, so "45" becomes curSize 0.45; a selection
                // equal to the current size is not reported again.
                if (val != null) {
                    tvSize.setText(val + "%");
                    if (NudgeEditPanel.this.callback != null) {
                        if (curSize != Float.parseFloat(val) / 100) {
                            NudgeEditPanel.this.callback.onViewSizeChange(Float.parseFloat(val) / 100, mode);
                            curSize = Float.parseFloat(val) / 100;
                            Log.e("NudgeEditPanel", "curSize: " + curSize);
                        }
                    }
                }
            }
        });
        // The size ruler runs 0 to 100 in steps of 1, the same range updateSizeUi clamps curSize
        // to after scaling by 100.
        sizeScrollView.setScope(0, 100, 1);
        rotationScrollView = panelView.findViewById(R.id.rotation_scroll);
        rotationScrollView.setScrollSelected(new ScrollSelected() {
            @Override
            public void selected(String val) {
                if (val != null) {
                    tvRotation.setText(val + "°");
                    if (NudgeEditPanel.this.callback != null) {
                        // Same guard as for size: an angle equal to curRotation is not reported
                        // again.
                        if (curRotation != Integer.parseInt(val)) {
                            NudgeEditPanel.this.callback.onViewRotate(Integer.parseInt(val), mode);
                            curRotation = Integer.parseInt(val);
                        }
                    }
                }
            }
        });
        // The rotation ruler spans -180 to 180, the range that incRotation, dscRotation and
        // updateNudgePanel keep curRotation in.
        rotationScrollView.setScope(-180, 180, 1);
        btDone.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btDscSize.setOnClickListener(this);
        btIncSize.setOnClickListener(this);
        btDscRotation.setOnClickListener(this);
        btIncRotation.setOnClickListener(this);
        btLeft.setOnClickListener(this);
        btRight.setOnClickListener(this);
        btTop.setOnClickListener(this);
        btBottom.setOnClickListener(this);
        btDscSize.setOnTouchListener(this);
        btIncSize.setOnTouchListener(this);
        btDscRotation.setOnTouchListener(this);
        btIncRotation.setOnTouchListener(this);
        btLeft.setOnTouchListener(this);
        btRight.setOnTouchListener(this);
        btTop.setOnTouchListener(this);
        btBottom.setOnTouchListener(this);

        // Give the size and rotation rows a common width once laid out
        panelView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) llSize.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) llRotation.getLayoutParams();
                // If both rows are narrower than 50 dp, both, and the location row when narrower,
                // are widened to 50 dp; otherwise the row with the smaller layout width takes the
                // other row's measured width.
                if (layoutParams1.width < DensityUtil.dp2px(50) && layoutParams2.width < DensityUtil.dp2px(50)) {
                    layoutParams2.width = (int) DensityUtil.dp2px(50);
                    layoutParams1.width = (int) DensityUtil.dp2px(50);
                    llSize.setLayoutParams(layoutParams1);
                    llRotation.setLayoutParams(layoutParams2);
                    if (llLocation.getWidth() < DensityUtil.dp2px(50)){
                        RelativeLayout.LayoutParams locationLayoutParams = (RelativeLayout.LayoutParams) llLocation.getLayoutParams();
                        locationLayoutParams.width = (int) DensityUtil.dp2px(50);
                        llLocation.setLayoutParams(locationLayoutParams);
                    }
                } else if (layoutParams1.width > layoutParams2.width){
                    layoutParams2.width = llSize.getWidth();
                    llRotation.setLayoutParams(layoutParams2);
                } else {
                    layoutParams1.width = llRotation.getWidth();
                    llSize.setLayoutParams(layoutParams1);
                }

            }
        });
    }

    public void incSize(){
        Log.e("NudgeEdit", "incSize : presize: " + curSize);
        // Steps in whole percent so float error does not build up: 0.45 becomes 45, then 46, then
        // 0.46. updateSizeUi clamps before the callback runs, so at 1.0 the result 1.01 is cut
        // back and the callback gets 1.0 again.
        curSize = (Math.round(curSize * 100) + 1) / 100f;
        Log.e("NudgeEdit", "onClick : curSize: " + curSize);
        updateSizeUi();
        callback.onViewSizeChange(curSize, mode);
    }

    public void dscSize(){
        // Mirror of incSize; at 0 the result -0.01 is clamped back to 0 by updateSizeUi before the
        // callback sees it.
        curSize = (Math.round(curSize * 100) - 1) / 100f;
        updateSizeUi();
        callback.onViewSizeChange(curSize, mode);
    }

    public void incRotation(){
        // Clamped here rather than in updateRotationUi, so further steps at 180 keep reporting
        // 180.
        curRotation++;
        Log.e("NudgeEdit", "incRotation : curRotation: " + curRotation);
        curRotation = curRotation > 180 ? 180 : curRotation;
        callback.onViewRotate(curRotation, mode);
        updateRotationUi();
    }

    public void dscRotation(){
            curRotation--;
            curRotation = curRotation < -180 ? -180 : curRotation;
            callback.onViewRotate(curRotation, mode);
            updateRotationUi();
    }

    /**
     * Each move step shifts the position by 5 units and reports the new (curX, curY) pair before
     * refreshing the labels.
     */
    public void tLeft(){
        curX -= 5;
        if (callback != null) {
            callback.onViewLocation(curX, curY, mode);
        }
        updateLocationUi();
    }

    public void tRight(){
        curX += 5;
        if (callback != null) {
            callback.onViewLocation(curX, curY, mode);

        }
        updateLocationUi();
    }

    public void tTop(){
        curY -= 5;
        if (callback != null) {
            callback.onViewLocation(curX, curY, mode);
        }
        updateLocationUi();
    }

    public void tBottom(){
        curY += 5;
        if (callback != null) {
            callback.onViewLocation(curX, curY, mode);
        }
        updateLocationUi();
    }

    /**
     * Reached from real clicks and from the callOnClick in onTouch for short presses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_done:
                // Done keeps the changes already sent live and only tells the callback the panel
                // closed.
                hideTextEditPanel();
                if (callback != null) {
                    callback.onHideNudgeEditPanel();
                }
                break;
            case R.id.bt_cancel:
                onCancel();
                break;
            case R.id.bt_dsc_size:
                dscSize();
                break;
            case R.id.bt_inc_size:
                Log.e("NudgeEdit", "onClick : incRotation: ");
                incSize();
                break;
            case R.id.bt_dsc_rotation:
                dscRotation();
                break;
            case R.id.bt_inc_rotation:
                Log.e("NudgeEdit", "onClick : incRotation: ");
                incRotation();
                break;
            case R.id.bt_left:
                Log.e("NudgeEdit", "onClick : tLeft: ");
                tLeft();
                break;
            case R.id.bt_right:
                tRight();
                break;
            case R.id.bt_top:
                tTop();
                break;
            case R.id.bt_bottom:
                tBottom();
                break;
        }
    }

    /**
     * Undoes the edit by sending the values saved at show time; applying them is left to the
     * receiver.
     */
    public void onCancel() {
        hideTextEditPanel();
        if (callback != null) {
            callback.onCancelNudge(originalSize, originalRotation, originalX, originalY, mode);
        }
    }


    /**
     * Must run before any step method, since it sets mode and the baseline values. Size is rounded
     * to two decimals, so 0.456 gives 0.46 and percent steps start from a whole value.
     */
    public void showNudgeEditPanel(float size, int rotation, float x, float y, int mode) {
        super.showTextEditPanel();
        this.mode = mode;
        this.originalSize = size;
        this.originalRotation = rotation;
        this.originalX = x;
        this.originalY = y;
        curX = x;
        curY = y;
        curSize = Math.round(size * 100) / 100f;
        curRotation = rotation;
        updateSizeUi();
        updateRotationUi();
        updateLocationUi();
    }

    /**
     * Clamps curSize into 0..1 as a side effect; incSize and dscSize rely on this before they
     * report.
     */
    public void updateSizeUi() {
        Log.e("NudgeEditPanel222222222", "updateSizeUi: curSize: " + curSize);
        if (curSize < 0) {
            curSize = 0;
        } else if (curSize > 1) {
            curSize = 1;
        }
        sizeScrollView.setCurrentItem(String.valueOf(Math.round(curSize * 100)));
        tvSize.setText(String.valueOf(Math.round(curSize * 100)) + "%");
    }

    public void updateRotationUi() {
        tvRotation.setText(curRotation + "°");
        rotationScrollView.setCurrentItem(String.valueOf(curRotation));
    }

    public void updateLocationUi() {
        Log.e("Nudge", "updateLocationUi: "+curX );
        // Coordinates are shown truncated toward zero, so 12.7 shows as 12.
        tvX.setText(String.valueOf((int) curX));
        tvY.setText(String.valueOf((int) curY));
    }

    // A press held for 500 ms repeats the button's action until release; a short press acts as a click
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The delayed task checks isLongClick and scheduledExecutor, so at most one
                // repeater starts per press.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLongClick) {
                            if (scheduledExecutor == null) {
                                isLongClick = true;
                                updateAddOrSubtract(v.getId());
                                Log.e("NudgeEdit", "run: longclick1111111111");
                            }
                        }
                    }
                }, 500);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL never counts as a click; only an ACTION_UP that comes before the
                // hold fires does.
                if (!isLongClick && action == MotionEvent.ACTION_UP) {
                    v.callOnClick();
                }
                Log.e("NudgeEdit", "run: longclick222222222222 ");
                stopAddOrSubtract();
                // Drops a still-pending 500 ms task, so a short press never turns into a repeat
                // after release; it also clears repeat messages already queued.
                handler.removeCallbacksAndMessages(null);
                isLongClick = false;
                break;
        }
        // Returning true consumes the whole gesture, so for these buttons clicks come only from
        // the callOnClick above.
        return true;
    }

    private void stopAddOrSubtract() {
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdownNow();
            scheduledExecutor = null;
        }
    }

    /**
     * First tick runs at once, then every 100 ms after the previous one ends. Each tick only posts
     * the id, so the step itself runs on the thread of the handler's looper.
     */
    public void updateAddOrSubtract(final int id) {
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = id;
                handler.sendMessage(message);
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Holds the panel weakly, so queued repeat messages do not keep it alive and messages for a
     * collected panel are dropped. It maps button ids to the same step methods that onClick uses.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<NudgeEditPanel> mNudgeEditPanel;

        public MyHandler(NudgeEditPanel editPanel) {
            mNudgeEditPanel = new WeakReference<NudgeEditPanel>(editPanel);
        }

        @Override
        public void handleMessage(Message msg) {
            NudgeEditPanel editPanel = mNudgeEditPanel.get();
            super.handleMessage(msg);
            if (editPanel != null) {
                switch (msg.what) {
                    case R.id.bt_dsc_size:
                        editPanel.dscSize();
                        break;
                    case R.id.bt_inc_size:
                        editPanel.incSize();
                        break;
                    case R.id.bt_dsc_rotation:
                        editPanel.dscRotation();
                        break;
                    case R.id.bt_inc_rotation:
                        editPanel.incRotation();
                        break;
                    case R.id.bt_left:
                        editPanel.tLeft();
                        break;
                    case R.id.bt_right:
                        editPanel.tRight();
                        break;
                    case R.id.bt_top:
                        editPanel.tTop();
                        break;
                    case R.id.bt_bottom:
                        editPanel.tBottom();
                        break;
                }
            }
        }
    }

    /**
     * Delivered on the main thread and ignored while the panel is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNudgePanel(NudgeChangeEvnet event) {
        if (isShow) {
            Log.e("NudgeEdit", "updateNudgePanel: " + event.size);
            this.curX = event.x;
            this.curY = event.y;
            // A size of 0 is treated as absent and leaves curSize as it is.
            if (event.size != 0) {
                this.curSize = Math.round(event.size * 100) / 100f;
                updateSizeUi();
            }
            // Folds angles above 180 into the ruler's range, so 270 becomes -90.
            if (event.rotation > 180) {
                this.curRotation = event.rotation - 360;
            } else {
                this.curRotation = event.rotation;
            }
            updateRotationUi();
            updateLocationUi();
        }
    }

    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every method receives the panel's mode. Sizes from steps and the ruler are fractions 0..1,
     * and rotations are degrees -180..180.
     */
    public interface NudgeEditPanelCallback {

        void onHideNudgeEditPanel();

        void onCancelNudge(float size, int rotate, float x, float y, int mode);

        void onViewSizeChange(float size, int mode);

        void onViewRotate(int rotate, int mode);

        void onViewLocation(float x, float y, int mode);

    }


}
