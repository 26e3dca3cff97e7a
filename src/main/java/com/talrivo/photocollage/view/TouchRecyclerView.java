/*
 * A RecyclerView that leaves scrolling to its base class and, when each touch gesture ends,
 * reports to an OnScrollListener how far the finger moved vertically in screen coordinates. down
 * and lastY hold the gesture's start between events.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class TouchRecyclerView extends RecyclerView {
    private static final String TAG = "StickerRecyclerView";
    /**
     * True from the first down or move of a gesture until up or cancel.
     */
    boolean down;
    float lastY;
    OnScrollListener listener;
    private final int touchSlop;

    public interface OnScrollListener {
        void onScroll(float f);
    }

    public TouchRecyclerView(Context context) {
        super(context);
        this.down = false;
        this.lastY = 0.0f;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TouchRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.down = false;
        this.lastY = 0.0f;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TouchRecyclerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.down = false;
        this.lastY = 0.0f;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The empty body stops RecyclerView's own handling of a child gaining focus, which can scroll
     * that child into view.
     */
    public void requestChildFocus(View view, View view2) {
    }

    public void setListener(OnScrollListener onScrollListener) {
        this.listener = onScrollListener;
    }

    /**
     * Raw Y is used so the distance does not change as the list scrolls under the finger.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.lastY = motionEvent.getRawY();
            this.down = true;
        } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // If no down was seen, for example because it went elsewhere, the gesture is measured
            // from its first move.
            if (!this.down) {
                this.lastY = motionEvent.getRawY();
                this.down = true;
            }
        } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            this.down = false;
        } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            this.down = false;
            // Reports the total vertical distance of the gesture.
            if (this.listener != null) {
                // For example, a finger that goes down at raw Y 800 and lifts at 650 reports −150.
                // A cancel reports nothing.
                this.listener.onScroll(motionEvent.getRawY() - this.lastY);
            }
        }
        return super.onTouchEvent(motionEvent);
    }
}
