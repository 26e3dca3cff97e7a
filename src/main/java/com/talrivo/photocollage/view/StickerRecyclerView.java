/*
 * A RecyclerView that turns vertical drags into a panel offset between 0 and maxHeight, reports
 * that offset through OnScrollListener, and lets the list scroll only when the offset cannot move.
 * The first move of a gesture calls onDown, which syncs the offset with height and decides which
 * directions are open; later moves go through onScroll. Once a gesture has moved the offset, its
 * events are swallowed and the list gets a synthetic cancel on release. The host sets height
 * through setHeight, and onScroll also updates it.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.util.DensityUtil;

public class StickerRecyclerView extends RecyclerView {
    private static final String TAG = "StickerRecyclerView";

    private final int touchSlop;

    /**
     * Working offset during a gesture, always clamped to the range 0 to maxHeight.
     */
    private float scrollY = 0;
    /**
     * True once the current gesture has moved the offset; from then on its events are kept from
     * the list.
     */
    boolean scroll = false;
    /**
     * True after onDown has accepted the current gesture; cleared on release.
     */
    boolean down = false;
    /**
     * Raw Y of the previous move, used for the per-event delta.
     */
    private float lastY = 0;

    private float maxHeight = DensityUtil.dp2px(85);
    /**
     * Current panel offset, shared with the host.
     */
    private float height = 0;

    /**
     * Direction gates: moves that shrink the offset need isScrollDown, and moves that grow it need
     * isScrollUp. When both are false, the gesture is left to the list until the next onDown.
     */
    private boolean isScrollDown = true;
    private boolean isScrollUp = true;

    StickerRecyclerView.OnScrollListener listener;

    public StickerRecyclerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public StickerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public StickerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public interface OnScrollListener {
        boolean onScroll(float scroll);
    }

    public void setListener(StickerRecyclerView.OnScrollListener listener) {
        this.listener = listener;
    }

    public void setHeight(float height) {
        Log.e(TAG, "setHeight: " + height);
        this.height = height;
    }

    /**
     * Clears the offset state but not the down flag, which is cleared only on release.
     */
    public void reset() {
        scroll = false;
        scrollY = 0;
        lastY = 0;
        height = 0;
        isScrollUp = true;
        isScrollDown = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scroll = false;
            return super.onTouchEvent(e);
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (!down) {
                scroll = false;
            }
            if (listener != null) {
                if (!down) {
                    // The first accepted move is consumed only to record the baseline Y, and the
                    // offset does not change.
                    if (onDown()) {
                        down = true;
                        lastY = e.getRawY();
                        return true;
                    }
                } else {
                    if (onScroll(e.getRawY())) {
                        scroll = true;
                    }
                }
            }
            lastY = e.getRawY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            onUp();
            down = false;
            lastY = 0;
            if (!scroll) {
                return super.onTouchEvent(e);
            } else {
                // The list receives a cancel instead of the real release, so a gesture that moved
                // the panel does not also end as a list fling or tap.
                long now = SystemClock.uptimeMillis();
                MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                super.onTouchEvent(cancel);
                return true;
            }
        }

        // Moves after the offset has changed are not passed on, so the list stays still while the
        // panel moves.
        if (!scroll) {
            return super.onTouchEvent(e);
        } else {
            return true;
        }
    }

    public boolean onScroll(float scrollTo) {
        if (!isScrollDown && !isScrollUp) {
            return false;
        }

        // When the panel is fully open and the list is scrolled away from its top, both directions
        // are locked so that the list scrolls back first.
        if (!isScrollDown && canScrollVertically(-1) && height == maxHeight) {
            isScrollDown = false;
            isScrollUp = false;
            return false;
        }

        // Positive when the finger moves up, which grows the offset.
        float dis = lastY - scrollTo;

        // When the panel is fully open, the list is at its top and the finger moves up before the
        // panel has moved, the gesture is locked so that the list scrolls its content.
        if (!scroll && !canScrollVertically(-1) && height == maxHeight && dis > 0) {
            isScrollUp = false;
            isScrollDown = false;
            return false;
        }

        // Clamps to the range; with maxHeight 255, scrollY 250 and dis 10 give 255, and scrollY 3
        // with dis -5 gives 0. If scrollY is already at a bound and moves past it, no branch
        // matches and the value stays.
        if (scrollY < maxHeight && (scrollY + dis) > maxHeight) {
            scrollY = maxHeight;
        } else if (scrollY > 0 && (scrollY + dis) < 0) {
            scrollY = 0;
        } else if ((scrollY + dis) <= maxHeight && (scrollY + dis) >= 0) {
            scrollY = scrollY + dis;
        }
        Log.e(TAG, "onTouchEvent: " + scrollY);

        // A value outside the range blocks further growth for this gesture.
        if (scrollY < 0 || scrollY > maxHeight) {
            isScrollUp = false;
            return false;
        }
        height = scrollY;
        // && binds tighter than ||, so the listener is told only about moves whose direction is
        // open.
        if (isScrollUp && dis > 0 || isScrollDown && dis < 0) {
            if (listener != null) {
                listener.onScroll(scrollY);
            }
        }
        return true;
    }

    public boolean onDown() {
        scrollY = height;

        // When the panel is fully open and the list is at its top, the panel may collapse.
        if (!canScrollVertically(-1) && height == maxHeight) {
            isScrollDown = true;
        }

        // When the panel is fully open but the list is scrolled, collapsing is blocked so that the
        // list scrolls back first.
        if (canScrollVertically(-1) && height == maxHeight) {
            isScrollDown = false;
        }

        // A closed panel can always take downward moves.
        if (height == 0) {
            isScrollDown = true;
        }

        if (scrollY < 0 || scrollY > maxHeight) {
            return false;
        }
        isScrollUp = true;
        return true;
    }

    public void onUp() {
        // Syncs the working offset with the last reported height after the gesture ends.
        scrollY = height;
    }
}
