package com.talrivo.photocollage.grabcut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns raw touch events into drawing calls for one finger and pinch calls for two. Once a second
 * finger has come down, the rest of that gesture only pinches; drawing resumes with the next
 * first-finger press.
 */
public abstract class TouchView extends View {
    private boolean isMultiTouch;

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isMultiTouch = false;
                touchDown(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    isMultiTouch = true;
                    touchPointerDownUpdate(centreX(event), centreY(event), distance(event));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    touchPointerMovedUpdate(centreX(event), centreY(event), distance(event));
                } else if (!isMultiTouch) {
                    touchMoved(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    touchPointerUp(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchUp(x, y);
                isMultiTouch = false;
                break;
            default:
                break;
        }
        return true;
    }

    private static float centreX(MotionEvent event) {
        return (event.getX(0) + event.getX(1)) / 2f;
    }

    private static float centreY(MotionEvent event) {
        return (event.getY(0) + event.getY(1)) / 2f;
    }

    /**
     * Distance between the first two fingers in pixels.
     */
    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * First finger pressed at (x, y).
     */
    public abstract void touchDown(float x, float y);

    /**
     * The only finger moved to (x, y), with no second finger in this gesture so far.
     */
    public abstract void touchMoved(float x, float y);

    /**
     * Last finger lifted at (x, y), or the gesture was cancelled.
     */
    public abstract void touchUp(float x, float y);

    /**
     * A second finger came down: centre of the two fingers and their distance.
     */
    public abstract void touchPointerDownUpdate(float centreX, float centreY, float dist);

    /**
     * Two fingers moved: their new centre and distance.
     */
    public abstract void touchPointerMovedUpdate(float centreX, float centreY, float newDist);

    /**
     * One of two fingers lifted; (x, y) is where the first pointer is.
     */
    public abstract void touchPointerUp(float x, float y);
}
