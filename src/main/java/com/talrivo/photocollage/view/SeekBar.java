/*
 * A horizontal slider: a cursor image is dragged over a background track, and its x position maps
 * to a value in [min, max], optionally passed through a ValueFunc for callers. Dragging reports
 * the mapped value to a SeekValueChangedListener, only once progress has moved by lidu, and
 * lifting reports touch-up. setShownValue works in reverse, inverting the func to place the
 * cursor. It is run again through post because the width is 0 until layout.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.util.DensityUtil;

public class SeekBar extends FrameLayout implements View.OnTouchListener {

    /**
     * Smallest progress change, as a fraction of the track, between two listener reports; 0.03
     * gives about 33 reports across a full drag.
     */
    private float lidu = 0.03f;

    /**
     * Last value passed to setShownValue, in the caller's func-mapped units. Dragging does not
     * update it; getShownValue returns the current one.
     */
    public float shownValue;
    private float value;
    private float max = 1;
    private float min = 0;
    /**
     * Starts at -1, so with the default lidu the first move is always at least 1 away and gets
     * reported.
     */
    private float prevProgress = -1;
    private boolean showPercent = false;

    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }

    public interface ValueFunc {
        float func(float progress);

        float funcInverse(float value);

    }

    public interface SeekValueChangedListener {

        void onSeekValueChanged(SeekBar sb, float value);

        void onSeekBarTouchUp(SeekBar sb);

    }

    private float cursorSize;
    private ImageView cursorView;
    private float prevX;
    private SeekValueChangedListener listener;
    private ValueFunc func;
    private TextView hintLabel;

    public SeekBar(Context context) {
        super(context);
        init();
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        cursorSize = getResources().getDisplayMetrics().density * 28;
        ImageView bgView = new ImageView(getContext());
        bgView.setImageResource(R.drawable.seek_progress_size);
        bgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(bgView);
        LayoutParams bgParams = (LayoutParams) bgView
                .getLayoutParams();
        bgParams.width = LayoutParams.MATCH_PARENT;
        bgParams.height = LayoutParams.MATCH_PARENT;
        // The track is inset by half a cursor on each side, so the cursor centre runs from one end
        // of the track to the other.
        bgParams.leftMargin = bgParams.rightMargin = (int) (cursorSize / 2);

        cursorView = new ImageView(getContext());
        cursorView.setImageResource(R.drawable.progres_bar_btn);
        cursorView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(cursorView, new LayoutParams((int) cursorSize,
                LayoutParams.MATCH_PARENT));
        cursorView.setOnTouchListener(this);
        this.post(new Runnable() {
            @Override
            public void run() {
                setShownValue(shownValue);
            }
        });
    }

    public void setEnableHint(boolean enable) {
        if (enable) {
            if (hintLabel == null) {
                hintLabel = new TextView(getContext());
                hintLabel.setTextColor(Color.WHITE);
                hintLabel.setTextSize(14);
                hintLabel.setGravity(Gravity.CENTER);
                LayoutParams hintParams = new LayoutParams((int) cursorSize * 2, (int) DensityUtil.dp2px(20));
                // A negative top margin lifts the 20 dp label above the bar, and shifting it half
                // a cursor left centres its two-cursor width on the cursor.
                hintParams.topMargin = -hintParams.height;
                hintParams.leftMargin = -(int) cursorSize / 2;
                addView(hintLabel, hintParams);
            }
        } else {
            if (hintLabel != null) {
                removeView(hintLabel);
                hintLabel = null;
            }
        }
    }

    public void setFunc(ValueFunc func) {
        this.func = func;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops ancestors such as a ScrollView from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            prevX = event.getRawX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX = event.getRawX() - prevX;
            prevX = event.getRawX();
            float maxX = getWidth() - cursorSize;
            // Example: width 300 and cursor 28 give maxX 272; a cursor at 260 moved by +20 is
            // clamped to 272, so progress is 1 and value is max.
            float newX = Math.min(maxX, Math.max(0, v.getX() + deltaX));
            v.setX(newX);
            float progress = newX / maxX;
            value = progress * (max - min) + min;
            float value2;
            if (func == null) {
                value2 = value;
            } else {
                value2 = func.func(value);
            }
            if (hintLabel != null) {
                hintLabel.setX(newX - (int) cursorSize / 2);
                hintLabel.setText(
                        showPercent ?
                                Math.round(100 * progress) + "%"
                                : String.format("%.1f", value2)
                );
            }
            // The cursor and hint still move, but the listener only hears changes of at least lidu
            // since its last report.
            if (Math.abs(progress - prevProgress) < lidu) {
                return true;
            }
            prevProgress = progress;
            if (listener != null) {
                listener.onSeekValueChanged(this, value2);
            }
        } else {
            // Any action other than down or move, including up and cancel, ends the drag and
            // returns false.
            if (listener != null) {
                listener.onSeekBarTouchUp(this);
            }
            return false;
        }
        return true;

    }

    public void setShownValue(float value) {
        this.shownValue = value;
        this.value = (func == null ? value : func
                .funcInverse(value));
        float maxX = getWidth() - cursorSize;
        // Example: range 0..10 with maxX 272 turns a value of 5 into progress 0.5 and x 136.
        float progress = (this.value - min) / (max - min);
        float newX = maxX * progress;
        cursorView.setX(newX);
        if (hintLabel != null) {
            hintLabel.setX(newX - (int) cursorSize / 2);
            hintLabel.setText(
                    showPercent ?
                            Math.round(progress * 100) + "%"
                            : String.format("%.1f", value)
            );
        }
    }

    public float getShownValue() {
        return func == null ? value : func.func(value);
    }

    /**
     * The arguments may come in either order; the smaller one becomes min.
     */
    public void setRange(float a, float b) {
        if (a > b) {
            this.min = b;
            this.max = a;
        } else {
            this.min = a;
            this.max = b;
        }
    }

    public void setValueChangeListener(SeekValueChangedListener listener) {
        this.listener = listener;
    }

    public void setLidu(float lidu) {
        this.lidu = lidu;
    }
}
