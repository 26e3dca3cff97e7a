/*
 * Fills a TextureView with either a bitmap scaled to cover it and centre-cropped, or a solid
 * colour. The view acts as its own SurfaceTexture listener, so it redraws when the surface becomes
 * available or changes size. Callers set drawImage, bm or color and call drawSomething to redraw.
 */
package com.talrivo.photocollage.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class BackgroundSurfaceView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * 用于绘图的Canvas
     */
    private Canvas mCanvas;

    private Paint paint;
    public boolean drawImage = false;
    public Bitmap bm;

    public int color = Color.WHITE;

    public BackgroundSurfaceView(Context context) {
        this(context, null);
    }

    public BackgroundSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Each call locks a canvas, clears it and draws one frame. The finally block posts the canvas
     * whenever the field holds one, and any drawing exception is swallowed.
     */
    public void drawSomething() {

        try {
            // 获得canvas对象
            mCanvas = lockCanvas();
            // 绘制背景
            mCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            mCanvas.save();
            // bm must be set while drawImage is true, or the getWidth call throws into the catch.
            if (drawImage) {
                int canvasW, canvasH, bitmapW, bitmapH;
                bitmapW = bm.getWidth();
                bitmapH = bm.getHeight();
                float w_s = Float.valueOf(bitmapW) / bitmapH;
                canvasW = mCanvas.getWidth();
                canvasH = mCanvas.getHeight();
                float w_s1 = Float.valueOf(canvasW) / canvasH;

                Matrix matrix = new Matrix();
                // Cover scaling: a relatively wider bitmap is fitted to the height and its sides
                // cropped equally. E.g. bitmap 2000x1000 (ratio 2) on canvas 1000x1000 (ratio 1)
                // gives scale 1.0 and translateX -500, so the middle 1000 columns show.
                if (w_s > w_s1) {
                    //宽长
                    float scale = Float.valueOf(canvasH) / bitmapH;//高度方向放大倍数
                    matrix.setScale(scale, scale);
                    float translateX = -(scale * bitmapW - canvasW) / 2f;
                    matrix.postTranslate(translateX, 0);
                } else {
                    // Fits the width and crops top and bottom equally. E.g. bitmap 500x1000 on
                    // 1000x1000 gives scale 2, scaled height 2000, translateY -500.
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
                unlockCanvasAndPost(mCanvas);
        }
    }


    private void initView() {
        paint = new Paint();
        setSurfaceTextureListener(this);
        // 设置可获得焦点
        setFocusable(true);
        // Keeps the display awake while this view is showing.
        setKeepScreenOn(true);
        // 设置可触摸
        setFocusableInTouchMode(true);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        drawSomething();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        drawSomething();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
