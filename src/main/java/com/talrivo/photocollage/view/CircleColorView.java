/*
 * Draws a filled color swatch circle with a thin border and reports taps to a CircleColorListener.
 * Its size lives in the width and height fields, which draw uses instead of the measured view
 * size; setSize and setRadius change those fields and replace the layout params to match. The
 * color and border fields are public and are read on every draw.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrivo.photocollage.util.DensityUtil;

public class CircleColorView extends View implements View.OnClickListener {
    public CircleColorListener listener;

    public interface CircleColorListener {
        void onClick(CircleColorView CircleColorView);
    }

    /**
     * Default size in pixels, 40dp, used by setSize when it is given 0.
     */
    public static int colorCircleRadius = (int) DensityUtil.dp2px(40.0f);
    public int color;


    /**
     * Unlike the one-argument constructor, this one does not make the view clickable or register
     * it as its own click listener, so listener is not called through this constructor's setup.
     */
    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.width = (int) DensityUtil.dp2px(40.0f);
        this.height = this.width;
        this.color = 0xffffffff;
        this.borderColor = 0xff999999;
        this.borderWidth = 1;
        this.paint = new Paint();
    }

    public CircleColorView(Context context) {
        super(context);
        this.width = (int) DensityUtil.dp2px(40.0f);
        this.height = this.width;
        this.color = 0xffffffff;
        this.borderColor = 0xff999999;
        this.borderWidth = 1;
        setClickable(true);
        setOnClickListener(this);
        this.paint = new Paint();
    }


    /**
     * Radius r becomes size 2r; a radius of 0 gives size 0, which setSize turns into the default.
     */
    public void setRadius(int radius) {
        setSize(radius * 2);
    }

    public void setSize(int size) {
        if (size == 0) {
            size = colorCircleRadius;
        }
        this.height = size;
        this.width = size;
        ViewGroup.LayoutParams params = getLayoutParams();
        RelativeLayout.LayoutParams relativeLayoutParams;
        // Null or RelativeLayout params are replaced by fresh RelativeLayout params with rule 13
        // (RelativeLayout.CENTER_IN_PARENT) so the swatch stays centered; Frame and Linear params
        // are replaced without gravity, weight or margins, and any other params type is kept, so
        // only the fields change.
        if (params == null || (params instanceof RelativeLayout.LayoutParams)) {
            relativeLayoutParams = new RelativeLayout.LayoutParams(this.width, this.height);
            relativeLayoutParams.addRule(13);
            setLayoutParams(relativeLayoutParams);
        } else if (params instanceof FrameLayout.LayoutParams) {
            setLayoutParams(new FrameLayout.LayoutParams(this.width, this.height));
        } else if (params instanceof LinearLayout.LayoutParams) {
            setLayoutParams(new LinearLayout.LayoutParams(this.width, this.height));
        }
        invalidate();
    }

    public int width, height;
    private Paint paint;

    public int borderColor, borderWidth;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (paint == null) {
            paint = new Paint();
        }
        paint.setColor(color);
        paint.setAntiAlias(true); // 设置画笔为抗锯齿
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(8);
        // The fill has radius width/2 centered at (width/2, height/2); the stroke width of 8 has
        // no effect on a FILL style.
        canvas.drawCircle(width / 2.0f, height / 2.0f, width / 2.0f, paint); // 画出实心圆

        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setColor(borderColor); // 设置边框颜色
        paint.setStrokeWidth(borderWidth); // 设置圆环的宽度
        // The ring is pulled in by one pixel so a stroke straddling the path stays inside the
        // view: with width 100 and borderWidth 1 it is centered at radius 49 and covers 48.5 to
        // 49.5.
        canvas.drawCircle(width / 2.0f, height / 2.0f, width / 2.0f - 1, paint); // 画出空心圆圈
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(this);
        }
    }
}
