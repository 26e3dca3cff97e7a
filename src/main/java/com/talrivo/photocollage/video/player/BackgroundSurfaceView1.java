/*
 * Draws the same cover-scaled, centre-cropped bitmap or solid colour as the TextureView variant,
 * but on a SurfaceView through its SurfaceHolder. The view registers itself as the holder
 * callback, so it redraws when the surface is created or changes. Setting drawImage, bm or color
 * takes effect on the next drawSomething call.
 */
package com.talrivo.photocollage.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BackgroundSurfaceView1 extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * 与SurfaceView绑定的Holder
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * 用于绘图的Canvas
     */
    private Canvas mCanvas;

    private Paint paint;
    public boolean drawImage = false;
    public Bitmap bm;

    public int color = Color.WHITE;

    public BackgroundSurfaceView1(Context context) {
        this(context, null);
    }

    public BackgroundSurfaceView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundSurfaceView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawSomething();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawSomething();
    }

    /**
     * Nothing is held to release here, since each drawSomething call locks and posts its own
     * canvas.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Locks the holder's canvas, clears it, and draws either the bitmap or the colour. Exceptions
     * are swallowed, and the finally block posts whatever canvas the field holds.
     */
    public void drawSomething() {

        try {
            // 获得canvas对象
            mCanvas = mSurfaceHolder.lockCanvas();
            // 绘制背景
            mCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            mCanvas.save();
            if (drawImage) {
                int canvasW, canvasH, bitmapW, bitmapH;
                bitmapW = bm.getWidth();
                bitmapH = bm.getHeight();
                float w_s = Float.valueOf(bitmapW) / bitmapH;
                canvasW = mCanvas.getWidth();
                canvasH = mCanvas.getHeight();
                float w_s1 = Float.valueOf(canvasW) / canvasH;

                Matrix matrix = new Matrix();
                // When the bitmap is wider in ratio than the canvas, it is scaled to the canvas
                // height and shifted left by half the overflow. E.g. 1600x900 on 900x900 gives
                // scale 1.0 and translateX -350.
                if (w_s > w_s1) {
                    //宽长
                    float scale = Float.valueOf(canvasH) / bitmapH;//高度方向放大倍数
                    matrix.setScale(scale, scale);
                    float translateX = -(scale * bitmapW - canvasW) / 2f;
                    matrix.postTranslate(translateX, 0);
                } else {
                    // A taller bitmap is scaled to the canvas width and shifted up by half the
                    // overflow. E.g. 900x1800 on 900x900 gives scale 1 and translateY -450.
                    float scale = Float.valueOf(canvasW) / bitmapW;
                    matrix.setScale(scale, scale);
                    float translateY = -(scale * bitmapH - canvasH) / 2f;
                    matrix.postTranslate(0, translateY);
                }
                mCanvas.drawBitmap(bm, matrix, null);
            } else {
                mCanvas.drawColor(color);
            }
        } catch (Exception e) {
            // 绘制失败时忽略
        } finally {
            if (mCanvas != null)
                // 保证每次都将绘图的内容提交
                mSurfaceHolder.unlockCanvasAndPost(mCanvas);
        }
    }


    private void initView() {
        paint = new Paint();
        mSurfaceHolder = getHolder();
        // Lifecycle callbacks come through the holder, and they trigger the first draw.
        mSurfaceHolder.addCallback(this);
        // 设置可获得焦点
        setFocusable(true);
        setKeepScreenOn(true);
        // 设置可触摸
        setFocusableInTouchMode(true);
    }
}
