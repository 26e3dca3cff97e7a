package com.talrivo.photocollage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Cover shown in place of a media slot (a video's still frame or a rendered result). It draws its
 * drawable with the usual scale type, and when mSrc is set it keeps only the part under the
 * opaque pixels of that mask, so the cover takes the slot's shape.
 */
public class ScaleImageView extends AppCompatImageView {

    /**
     * Mask of the slot, usually the same bitmap as the edit view's mSrc. It is shared, so this
     * view never recycles it.
     */
    public Bitmap mSrc;

    private int sizeWidth;
    private int sizeHeight;

    private Paint maskPaint;

    public ScaleImageView(Context context) {
        super(context);
        init();
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setDither(true);
        // Keeps what was drawn before only where the mask is opaque.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * The size of the slot the cover stands for. Drawing is clipped to it, from the top left
     * corner; left at 0 (or never set) the whole view is used.
     */
    public void setSize(int width, int height) {
        this.sizeWidth = width;
        this.sizeHeight = height;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = sizeWidth > 0 ? Math.min(sizeWidth, getWidth()) : getWidth();
        float h = sizeHeight > 0 ? Math.min(sizeHeight, getHeight()) : getHeight();
        canvas.save();
        canvas.clipRect(0, 0, w, h);
        if (mSrc == null || mSrc.isRecycled() || w <= 0 || h <= 0) {
            super.onDraw(canvas);
        } else {
            // The drawable goes into its own layer first, then the mask cuts it in DST_IN mode, so
            // whatever lies under this view stays untouched outside the mask. The mask is already
            // scaled to the slot by the callers, so it is drawn at its own size.
            int saveCount = canvas.saveLayer(0, 0, w, h, null);
            super.onDraw(canvas);
            canvas.drawBitmap(mSrc, 0, 0, maskPaint);
            canvas.restoreToCount(saveCount);
        }
        canvas.restore();
    }
}
