package com.talrivo.photocollage.view.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * 可滑动的标尺
 * A horizontal ruler: the ticks scroll under a fixed line in the middle, and the tick under that
 * line is the selected one. Tick positions and texts live in RulerHelper; the helper asks for
 * scrolls through ScrollChange, where a distance d (centre minus tick) means "scroll by -d".
 * Only scrolls started by the user's finger are reported through ScrollSelected, so
 * setCurrentItem never calls back with a value of its own.
 */
public class ScrollRulerLayout extends FrameLayout implements ScrollChange {

    private static final int IDLE_CHECK_DELAY = 80;

    private RulerHelper rulerHelper;
    private RulerScrollView scrollView;
    private RulerView rulerView;
    private ScrollSelected scrollSelected;

    private float density;
    /**
     * Distance between two ticks.
     */
    private float lineSpace;
    private int viewWidth;
    private Paint indicatorPaint;

    public ScrollRulerLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollRulerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollRulerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        density = getResources().getDisplayMetrics().density;
        lineSpace = 8 * density;
        rulerHelper = new RulerHelper(this);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(0xFFFF4F6E);
        indicatorPaint.setStrokeWidth(2 * density);

        scrollView = new RulerScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        rulerView = new RulerView(context);
        scrollView.addView(rulerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The centre line is drawn by this layout in dispatchDraw.
        setWillNotDraw(false);
    }

    public void setScrollSelected(ScrollSelected scrollSelected) {
        this.scrollSelected = scrollSelected;
    }

    /**
     * 设置刻度范围
     * Ticks from start to end, offSet apart, e.g. (0, 100, 1) gives 101 ticks. At scroll 0 the
     * first tick sits under the centre line, so it starts as the current one.
     */
    public void setScope(int start, int end, int offSet) {
        rulerHelper.setScope(start, end, offSet);
        rulerHelper.setCurrentText(0);
        rulerView.requestLayout();
        rulerView.invalidate();
    }

    /**
     * 设置当前刻度
     * Scrolls so the tick with this text sits under the centre line. Before the ticks are first
     * drawn only the text is kept; the helper scrolls to it once every tick has its position.
     */
    public void setCurrentItem(String text) {
        rulerHelper.setCurrentItem(text);
    }

    @Override
    public void startScroll(final int dis) {
        // The helper may ask from inside onDraw, so the scroll runs on the next pass of the queue.
        // Distances are relative, so several queued scrolls still add up to the right place.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollBy(-dis, 0);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The ruler's content width depends on this width, and the scroll view measures its child
        // before this layout has a measured size, so the width is taken from the spec first.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width != viewWidth) {
            viewWidth = width;
            rulerHelper.setCenterPoint(viewWidth / 2);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float x = getWidth() / 2f;
        canvas.drawLine(x, 0, x, getHeight(), indicatorPaint);
    }

    /**
     * Tells the listener about the tick now under the centre line. getScrollDistance also makes
     * that tick the helper's current text.
     */
    private int updateSelected(boolean notifyAlways) {
        String before = rulerHelper.getCurrentText();
        int dis = rulerHelper.getScrollDistance(scrollView.getScrollX() + viewWidth / 2);
        String after = rulerHelper.getCurrentText();
        if (scrollSelected != null && after != null && (notifyAlways || !after.equals(before))) {
            scrollSelected.selected(after);
        }
        return dis;
    }

    private class RulerScrollView extends HorizontalScrollView {
        /**
         * True from the finger going down until the ruler has settled on a tick.
         */
        private boolean tracking = false;
        private boolean touching = false;
        private int lastScrollX = -1;

        private final Runnable idleCheck = new Runnable() {
            @Override
            public void run() {
                if (touching) return;
                if (getScrollX() != lastScrollX) {
                    // Still flinging; look again a little later.
                    lastScrollX = getScrollX();
                    postDelayed(this, IDLE_CHECK_DELAY);
                    return;
                }
                tracking = false;
                int dis = updateSelected(true);
                // Snaps the nearest tick onto the centre line.
                if (dis != 0) {
                    scrollBy(-dis, 0);
                }
            }
        };

        RulerScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    tracking = true;
                    removeCallbacks(idleCheck);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    lastScrollX = -1;
                    removeCallbacks(idleCheck);
                    postDelayed(idleCheck, IDLE_CHECK_DELAY);
                    break;
            }
            return super.onTouchEvent(ev);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (tracking && rulerHelper.isFull()) {
                updateSelected(false);
            }
        }
    }

    private class RulerView extends View {
        private Paint linePaint;
        private Paint textPaint;

        RulerView(Context context) {
            super(context);
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(0xFFAAAAAA);
            linePaint.setStrokeWidth(1 * density);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(0xFFAAAAAA);
            textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Half a view of empty space on each side lets the first and the last tick reach the
            // centre line.
            int width = (int) (viewWidth + rulerHelper.getCounts() * lineSpace);
            setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            if (height <= 0 || viewWidth <= 0) return;
            boolean addPoints = !rulerHelper.isFull();
            float longLine = height * 0.45f;
            float shortLine = height * 0.25f;
            int centerX = rulerHelper.getCenterPointX();
            // isLongLine keeps state between calls, so every tick is visited in order.
            for (int i = 0; i <= rulerHelper.getCounts(); i++) {
                int x = (int) (centerX + i * lineSpace);
                if (addPoints) {
                    rulerHelper.addPoint(x);
                }
                if (rulerHelper.isLongLine(i)) {
                    canvas.drawLine(x, height - longLine, x, height, linePaint);
                    canvas.drawText(rulerHelper.getTextByIndex(i), x, height - longLine - 4 * density, textPaint);
                } else {
                    canvas.drawLine(x, height - shortLine, x, height, linePaint);
                }
            }
        }
    }
}
