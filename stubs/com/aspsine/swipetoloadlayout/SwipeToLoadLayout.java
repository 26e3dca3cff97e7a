// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout): own small replacement.
package com.aspsine.swipetoloadlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container. Its target is the child with the id named "swipe_target" (or the
 * first child). Pulling the target down while it is scrolled to its top moves it down by half the
 * finger's travel; letting go past the trigger distance starts a refresh: the target settles at the
 * refreshing offset, a turning arc is drawn in the gap above it, and the listener's onRefresh is
 * called. setRefreshing(false) moves the target back. There is no pull-up load-more gesture.
 */
public class SwipeToLoadLayout extends ViewGroup {
    private static final float DRAG_RATE = 0.5f;
    private static final long SETTLE_MS = 200;
    private static final long TURN_MS = 1000;

    private final int touchSlop;
    private final int refreshOffset;
    private final int maxOffset;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private View target;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private float lastY;
    private int targetOffset;
    private ValueAnimator settleAnimator;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the library, this stub never reads the layout attributes: the trigger distance is a
     * fixed 64dp and the furthest pull a fixed 128dp, whatever the XML sets.
     */
    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshOffset = (int) (64 * density);
        maxOffset = (int) (128 * density);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setColor(Color.GRAY);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /**
     * Accepted for the library's API; this container has no load-more gesture, so there is nothing
     * to switch on or off.
     */
    public void setLoadMoreEnabled(boolean enable) {
    }

    /**
     * true moves the target to the refreshing offset and then calls onRefresh, as a finished pull
     * does; false ends the refresh and moves the target back to the top.
     */
    public void setRefreshing(boolean refresh) {
        if (refresh == refreshing) {
            return;
        }
        refreshing = refresh;
        if (refresh) {
            settleTo(refreshOffset, true);
        } else {
            settleTo(0, false);
        }
    }

    private View target() {
        if (target == null || target.getParent() != this) {
            target = null;
            int id = getResources().getIdentifier("swipe_target", "id", getContext().getPackageName());
            if (id != 0) {
                View found = findViewById(id);
                if (found != null && found.getParent() == this) {
                    target = found;
                }
            }
            if (target == null && getChildCount() > 0) {
                target = getChildAt(0);
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        View t = target();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == t) {
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = target();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == target) {
                int top = getPaddingTop() + targetOffset;
                child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
                        top + child.getMeasuredHeight());
            } else {
                // Any other child (a header in the library's layouts) sits just above the target.
                int bottom = getPaddingTop() + targetOffset;
                // The header gets none of the library's trigger callbacks (prepare, move, release,
                // complete, reset); in this stub it is only moved along with the target.
                child.layout(getPaddingLeft(), bottom - child.getMeasuredHeight(),
                        getPaddingLeft() + child.getMeasuredWidth(), bottom);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = target();
        if (target == null || refreshing || onRefreshListener == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - downY > touchSlop && !target.canScrollVertically(-1)) {
                    dragging = true;
                    lastY = ev.getY();
                    cancelSettle();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                return target() != null && !refreshing && onRefreshListener != null;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (ev.getY() - downY > touchSlop && !refreshing) {
                        dragging = true;
                        lastY = ev.getY();
                        cancelSettle();
                    }
                    return true;
                }
                float dy = (ev.getY() - lastY) * DRAG_RATE;
                lastY = ev.getY();
                moveTargetTo(Math.round(Math.max(0, Math.min(maxOffset, targetOffset + dy))));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && targetOffset >= refreshOffset) {
                        refreshing = true;
                        settleTo(refreshOffset, true);
                    } else {
                        settleTo(0, false);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTargetTo(int offset) {
        View target = target();
        if (target == null) {
            targetOffset = offset;
            return;
        }
        int delta = offset - targetOffset;
        targetOffset = offset;
        // The library's swipe style (classic, above, below, scale) decides how header and target
        // move apart; here every child is shifted by the same delta.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            settleAnimator.removeAllListeners();
            settleAnimator.cancel();
            settleAnimator = null;
        }
    }

    /**
     * Moves the target to offset; with notifyRefresh, calls onRefresh once it is there (also when
     * it was there already), unless the refresh was ended meanwhile.
     */
    private void settleTo(int offset, final boolean notifyRefresh) {
        cancelSettle();
        ValueAnimator animator = ValueAnimator.ofInt(targetOffset, offset);
        animator.setDuration(SETTLE_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTargetTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                if (notifyRefresh && refreshing && onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            }
        });
        settleAnimator = animator;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelSettle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The library draws no indicator of its own and leaves that to the header view, while this
        // stub paints its own arc after the children.
        super.dispatchDraw(canvas);
        if (targetOffset <= 0) {
            return;
        }
        // The pull indicator: an arc in the gap above the target, growing with the pull and
        // turning while refreshing.
        float radius = Math.min(refreshOffset, targetOffset) / 4f;
        float cx = getWidth() / 2f;
        float cy = getPaddingTop() + targetOffset / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (refreshing) {
            float start = 360f * (SystemClock.uptimeMillis() % TURN_MS) / TURN_MS;
            canvas.drawArc(arcBounds, start, 270f, false, arcPaint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(arcBounds, -90f, 360f * Math.min(1f, targetOffset / (float) refreshOffset), false, arcPaint);
        }
    }
}
