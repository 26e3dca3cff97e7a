/*
 * Draws an image clipped to the shape of a mask bitmap. mSrc is drawn into a layer, and the view's
 * drawable is composited over it with SRC_IN; when the drawable is absent or disabled, a flat fill
 * is used instead. Without a mask, the drawable or the fill is drawn normally. getDrawBitmap
 * renders the result into a new bitmap.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.talrivo.photocollage.util.DrawableUtil;

public class StoryImageView extends AppCompatImageView {
    private Bitmap mSrc;
    private Bitmap mTmp;
    /**
     * When false, the drawable is ignored and the fill color is used instead.
     */
    private boolean isDrawable;

    private Paint paint;
    private PorterDuffXfermode xfermode;
    /**
     * Size of the fill rectangle, set by the caller rather than taken from the layout.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Every constructor creates paint and xfermode.
     */
    public StoryImageView(Context context) {
        super(context);
        initPaint();
    }

    public StoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public StoryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffd2d5e4);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public boolean isDrawable() {
        return isDrawable;
    }

    public void setDrawable(boolean drawable) {
        isDrawable = drawable;
    }

    public void setBitmap(Bitmap bitmap) {
        // The replaced mask is recycled, so callers must not keep drawing it elsewhere.
        mTmp = mSrc;
        mSrc = bitmap;
        if (mTmp != null) {
            if (!mTmp.isRecycled()) {
                mTmp.recycle();
                mTmp = null;
            }
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mSrc != null && !mSrc.isRecycled()) {
            try {
                // The layer isolates compositing, so SRC_IN sees only the mask pixels and not what
                // lies behind the view.
                int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
                canvas.drawBitmap(mSrc, 0, 0, paint);
                paint.setXfermode(xfermode);

                if (getDrawable() != null && isDrawable && ((BitmapDrawable) getDrawable()).getBitmap() != null && !((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
                    // Applying the image matrix places the drawable where a plain ImageView would
                    // draw it.
                    canvas.concat(getImageMatrix());
                    canvas.drawBitmap(((BitmapDrawable) getDrawable()).getBitmap(), 0, 0, paint);
                } else {
                    // The fill is limited to the mask's pixels by SRC_IN.
                    canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
                }

                paint.setXfermode(null);
                // Composites the masked layer back onto the view's canvas.
                canvas.restoreToCount(saveCount);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }


        } else {
            if (getDrawable() != null && isDrawable && ((BitmapDrawable) getDrawable()).getBitmap() != null && !((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
                super.onDraw(canvas);
            } else {
                // Without a mask or a usable drawable, a plain fill of viewWidth by viewHeight is
                // drawn.
                canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
            }
        }
        Log.e("122", "onDraw: ");
    }

    public Bitmap getDrawBitmap() {
        // The bitmap has the view's current size, and draw() runs onDraw, so the masked result is
        // captured.
        Bitmap bitmap = DrawableUtil.createBitmapSafely(getWidth(), getHeight(), Bitmap.Config.ARGB_8888, 3);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
