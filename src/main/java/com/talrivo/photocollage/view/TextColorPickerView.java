/*
 * Draws a ring marker at the last touch point and reports each single-finger touch to a listener.
 * Each report carries both the pixel point and the position as fractions of the view's size. The
 * host shows the chosen color in the marker by calling changeCurrentColor. The marker stays
 * centered until the first touch.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrivo.photocollage.util.DensityUtil;

public class TextColorPickerView extends View {
    private static final String TAG = "TextColorPickerView";
    int circleColor = -1;
    int curColor = -16777216;
    /**
     * Null until the first draw, which places it at the center and sets up anti-aliasing.
     */
    public Point curPoint;
    float innerWidth = DensityUtil.dp2px(8.0f);
    public TextColorPickerListener listener;
    float outRadius = DensityUtil.dp2px(50.0f);
    float outWidth = DensityUtil.dp2px(8.0f);
    private Paint paint = new Paint();
    float strokeWidth = DensityUtil.dp2px(2.0f);

    public interface TextColorPickerListener {
        void onTouchDown(Point point, PointF pointF);

        void onTouchMove(Point point, PointF pointF);

        void onTouchUp(Point point, PointF pointF);
    }

    public TextColorPickerView(Context context) {
        super(context);
    }

    public TextColorPickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The outer ring has radius outRadius. The colored ring is drawn at outRadius − innerWidth/2 −
     * strokeWidth/2, which is 45dp with the defaults, so its 8dp width spans 41–49dp, just inside
     * the outer ring's 49–51dp. A small ring of radius innerWidth/2 marks the center.
     */
    public void onDraw(Canvas canvas) {
        if (this.curPoint == null) {
            this.curPoint = new Point(canvas.getWidth() / 2, canvas.getHeight() / 2);
            this.paint.setDither(true);
            this.paint.setAntiAlias(true);
        }
        this.paint.setColor(this.circleColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        canvas.drawCircle((float) this.curPoint.x, (float) this.curPoint.y, this.outRadius, this.paint);
        this.paint.setColor(this.curColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.innerWidth);
        canvas.drawCircle((float) this.curPoint.x, (float) this.curPoint.y, (this.outRadius - (this.innerWidth / 2.0f)) - (this.strokeWidth / 2.0f), this.paint);
        this.paint.setColor(this.circleColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        canvas.drawCircle((float) this.curPoint.x, (float) this.curPoint.y, this.innerWidth / 2.0f, this.paint);
        super.onDraw(canvas);
    }

    public void changeCurrentColor(int i) {
        this.curColor = i;
        invalidate();
    }

    /**
     * Does nothing before the first draw, because the point is set there.
     */
    public void resetPoint() {
        if (this.curPoint != null) {
            this.curPoint = new Point(getWidth() / 2, getHeight() / 2);
            this.curColor = -16777216;
            invalidate();
        }
    }

    /**
     * Handles the event only with a single pointer and a listener attached. Otherwise it returns
     * false so the touch can go elsewhere.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() < 2 && this.listener != null) {
            // Touch position relative to the view, clamped to 0..1.
            PointF pointF = new PointF(motionEvent.getX() / ((float) getWidth()), motionEvent.getY() / ((float) getHeight()));
            if (pointF.x < 0.0f) {
                pointF.x = 0.0f;
            }
            if (pointF.y < 0.0f) {
                pointF.y = 0.0f;
            }
            if (pointF.x > 1.0d) {
                pointF.x = 1.0f;
            }
            if (pointF.y > 1.0d) {
                pointF.y = 1.0f;
            }
            this.curPoint = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
            // After masking, 0, 1 and 2 are MotionEvent's DOWN, UP and MOVE. Other actions only
            // move the marker.
            int action = motionEvent.getAction() & 255;
            if (action == 0) {
                this.listener.onTouchDown(this.curPoint, pointF);
            } else if (action == 1) {
                this.listener.onTouchUp(this.curPoint, pointF);
            } else if (action == 2) {
                this.listener.onTouchMove(this.curPoint, pointF);
            }
            invalidate();
            return true;
        }
        return false;
    }
}
