/*
 * Draws a rounded horizontal track filled with a linear gradient between two colours, and a round
 * thumb with a white ring whose fill is blended from the same two colours at the current progress.
 * The geometry is computed from the view's size on every call: thumbRadius, trackStart and
 * trackEnd feed both the gradient shader and the thumb position, so the two always agree.
 * updateShader rebuilds the shader after setColor and after each size change. Touches pass the
 * finger's x to trackTo, which updates progress, redraws and notifies; on release or cancel
 * onStopTrackingTouch reports the final value.
 */
package com.talrivo.photocollage.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider over a two-colour gradient, used for saturation and brightness in the colour panel.
 * Progress runs from 0 to 100; the thumb is filled with the gradient's colour under it. Only
 * drags by the user reach the listener; setProgerss and setColor are silent.
 */
public class ColorSeekBar extends View {

    public interface OnStateChangeListener {
        /**
         * Called while the user drags, with the new progress (0 to 100).
         */
        void OnStateChangeListener(float progress);

        /**
         * Called once on finger up or cancel with the final progress, even if the gesture never
         * changed it.
         */
        void onStopTrackingTouch(float progress);
    }

    private static final float MAX = 100f;

    /**
     * Kept within 0..100 by clamp in both setProgerss and trackTo; a drag can leave fractional
     * values.
     */
    private float progress = 0;
    private int startColor = Color.BLACK;
    private int endColor = Color.WHITE;

    private Paint trackPaint;
    private Paint thumbPaint;
    private Paint thumbStrokePaint;
    private RectF trackRect = new RectF();
    private ArgbEvaluator evaluator = new ArgbEvaluator();
    private OnStateChangeListener onStateChangeListener;

    public ColorSeekBar(Context context) {
        super(context);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.FILL);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setColor(Color.WHITE);
        // The ring width also shrinks the thumb radius and insets the track, so it scales with
        // screen density.
        thumbStrokePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * The gradient runs from start at progress 0 to end at progress 100.
     */
    public void setColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        updateShader();
        invalidate();
    }

    /**
     * Moves the thumb without notifying the listener. Values outside 0..100 are clamped.
     */
    public void setProgerss(int progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    private float clamp(float value) {
        return Math.max(0, Math.min(MAX, value));
    }

    private float thumbRadius() {
        // The radius is half the height minus the ring width, so the centred stroke stays inside
        // the view. Example: height 48 and stroke 4 give radius 20; the floor of 1 keeps the
        // radius positive on a very short view.
        return Math.max(1, getHeight() / 2f - thumbStrokePaint.getStrokeWidth());
    }

    private float trackStart() {
        // The track is inset by the radius plus the ring width on each side, so the thumb stays
        // inside the view at 0 and 100. Example: width 300, no padding, radius 20, stroke 4 gives
        // a track from 24 to 276.
        return getPaddingLeft() + thumbRadius() + thumbStrokePaint.getStrokeWidth();
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius() - thumbStrokePaint.getStrokeWidth();
    }

    private void updateShader() {
        // Before the first layout the width is 0, so the shader waits for onSizeChanged.
        if (getWidth() <= 0) return;
        // The gradient endpoints equal the track endpoints, so the colour under the thumb's centre
        // matches the evaluator's blend at that progress.
        trackPaint.setShader(new LinearGradient(trackStart(), 0, trackEnd(), 0,
                startColor, endColor, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) return;
        float centerY = getHeight() / 2f;
        // The track is a third of the height thick (at least 2 px), and the corner radius of half
        // its thickness fully rounds the ends.
        float trackHalf = Math.max(1, getHeight() / 6f);
        float start = trackStart();
        float end = trackEnd();
        trackRect.set(start, centerY - trackHalf, end, centerY + trackHalf);
        canvas.drawRoundRect(trackRect, trackHalf, trackHalf, trackPaint);

        // Linear map: with the track from 24 to 276, progress 50 puts the thumb at 150.
        float x = start + (end - start) * progress / MAX;
        // The blend fraction runs from 0 to 1; ArgbEvaluator mixes each ARGB channel and returns a
        // boxed Integer.
        thumbPaint.setColor((Integer) evaluator.evaluate(progress / MAX, startColor, endColor));
        float radius = thumbRadius();
        canvas.drawCircle(x, centerY, radius, thumbPaint);
        // The ring is drawn after the fill so it stays on top.
        canvas.drawCircle(x, centerY, radius, thumbStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing, so the events stay free for other handlers.
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Moving on down lets a single tap jump the thumb to the touched point.
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is applied first, so the stop callback gets the last position.
                trackTo(event.getX());
                if (onStateChangeListener != null) {
                    onStateChangeListener.onStopTrackingTouch(progress);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Maps an x position onto the track. The listener only hears about real changes.
     */
    private void trackTo(float x) {
        float start = trackStart();
        float end = trackEnd();
        // With a view too narrow for the thumb on both ends the span is zero or negative;
        // returning here avoids dividing by it.
        if (end <= start) return;
        // Example: with the track from 24 to 276, x 87 gives 63/252*100 = 25; touches past either
        // end clamp to 0 or 100.
        float newProgress = clamp((x - start) / (end - start) * MAX);
        // Repeated MOVE events at the same point neither redraw nor call the listener.
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();
            if (onStateChangeListener != null) {
                onStateChangeListener.OnStateChangeListener(progress);
            }
        }
    }
}
