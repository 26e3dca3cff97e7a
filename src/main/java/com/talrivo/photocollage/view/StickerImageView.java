/*
 * Renders a sticker bitmap with a color lookup filter, a blurred shadow, a contour outline and an
 * optional color or pattern fill, all under one adjustable opacity. Contour paths are recomputed
 * from the source bitmap whenever it changes. The filter runs off the UI thread and its result is
 * swapped into mFilterBitmap on the UI thread, and onDraw reads that field. Drawing uses two alpha
 * layers: the first holds the shadow and outline, the second holds the filtered sticker plus a
 * fill that SRC_IN composites onto the sticker's own pixels.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.gpuimage.GlUtil;
import com.talrivo.photocollage.grabcut.OpencvUtil;
import com.talrivo.photocollage.util.ColorLutUtil;
import com.talrivo.photocollage.util.ThreadHelper;

import java.util.List;

public class StickerImageView extends AppCompatImageView {
    /**
     * Unfiltered sticker bitmap, used as the source for both the contour paths and the filter
     * pass.
     */
    public Bitmap mSrc;
    /**
     * Bitmap that onDraw shows; it can be the same object as mSrc when no filter applies, and the
     * recycle check in setFilter depends on that identity.
     */
    public Bitmap mFilterBitmap;

    public StickerElement stickerElement;
    /**
     * Contours of the sticker bitmap; the outline is stroked along them, and both shadow and
     * outline are skipped when the list is null or empty.
     */
    private List<Path> strokePaths;
    private Paint shadowPaint;

    private Paint paint;
    private Paint strokePaint;
    private PorterDuffXfermode xfermode;
    private RectF rectF;
    /**
     * Pattern bitmap that fills the sticker shape when the element type is 201.
     */
    private Bitmap materail;

    /**
     * Reused every frame to map mFilterBitmap into the view; a type 201 draw overwrites it to
     * stretch the pattern.
     */
    public Matrix matrix = new Matrix();
    public float scale = 1.0f;
    /**
     * Opacity from 0 to 255, applied through both saveLayerAlpha calls in onDraw.
     */
    private int alpha = 255;

    public StickerImageView(Context context, Bitmap bitmap, Bitmap materail, StickerElement stickerElement) {
        super(context);
        this.mSrc = bitmap;
        this.stickerElement = stickerElement;
        this.mFilterBitmap = bitmap;
        this.materail = materail;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // SRC_IN keeps a fill only where the layer already holds sticker pixels, so the color or
        // pattern takes the sticker's shape.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        shadowPaint = new Paint();
        strokePaths = OpencvUtil.getContoursPath(bitmap);
        // Until this background pass posts its result, mFilterBitmap is the unfiltered bitmap
        // assigned above.
        this.setFilter(stickerElement.filter);
    }

    /**
     * These inflation constructors set none of the paints, bitmaps or element, so onDraw takes its
     * plain image branch while mFilterBitmap is null.
     */
    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStickAlpha(int a) {
        alpha = a;
        invalidate();
    }

    public int getStickerAlpha() {
        return alpha;
    }

    public void setStrokePaths() {
        strokePaths = OpencvUtil.getContoursPath(mSrc);
    }

    public List<Path> getStrokePaths() {
        return strokePaths;
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap != mSrc) {
            recycler(this.mSrc);
            // Contours are recomputed for the new bitmap, but the previous filtered image stays on
            // screen until setFilter posts its result.
            strokePaths = OpencvUtil.getContoursPath(bitmap);
            this.mSrc = bitmap;
            setFilter(stickerElement.filter);
            invalidate();
        }
    }

    public void setMaterail(Bitmap materail) {
        recycler(this.materail);
        this.materail = materail;
        invalidate();
    }

    public void setFilter(final Filter filter) {
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap temp;
                final Bitmap result;

                // A null filter, or one named "None", shows the source bitmap unchanged.
                if (filter == null || "None".equals(filter.name)) {
                    temp = null;
                    result = mSrc;
                } else {
                    temp = GlUtil.loadFilterBitmap(getContext(), filter.lookUpImage);

                    // If the lookup image cannot be loaded, the unfiltered source is shown
                    // instead.
                    if (temp == null || mSrc == null) {
                        result = mSrc;
                    } else {
                        result = ColorLutUtil.applyLutToBitmap(mSrc, temp);
                    }

                    // The lookup bitmap is needed only for this single pass.
                    if (temp != null) {
                        if (!temp.isRecycled()) {
                            temp.recycle();
                        }
                    }
                }

                // The swap and invalidate have to run on the UI thread.
                ThreadHelper.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap old = mFilterBitmap;
                        mFilterBitmap = result;
                        // The old bitmap is recycled only when it is a filtered copy that is no
                        // longer shown. It is kept when it is the source, which may be drawn or
                        // filtered again, or when it is the new result.
                        if (old != null && old != mSrc && old != result) {
                            if (!old.isRecycled()) {
                                old.recycle();
                            }
                        }
                        invalidate();
                    }
                });
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (mFilterBitmap != null) {
                Bitmap temp = null;
                // The first layer holds the shadow and outline, and the opacity applies to the
                // layer as a whole.
                canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), alpha, Canvas.ALL_SAVE_FLAG);

                // Scales the bitmap to 19/20 of the view and centers it with a 1/40 margin on each
                // side; for example, a 400 px wide view and a 200 px wide bitmap give a scale of
                // 380/200 = 1.9 and an offset of 10 px.
                matrix.setScale(1f * getWidth() / 20 * 19 / mFilterBitmap.getWidth(), getHeight() / 20f * 19 / mFilterBitmap.getHeight() * 1f);
                matrix.postTranslate(getWidth() / 40f, getHeight() / 40f);
                canvas.concat(matrix);

                if (strokePaths != null && strokePaths.size() > 0) {
                    if (stickerElement.shadowSize > 0) {
                        temp = Bitmap.createBitmap(mFilterBitmap.getWidth(), mFilterBitmap.getHeight(), mFilterBitmap.getConfig());
                        if (temp != null) {
                            Canvas tempCanvas = new Canvas(temp);
                            Bitmap shadowBitmap = mFilterBitmap.extractAlpha();
                            if (shadowBitmap != null) {
                                shadowPaint.setColor(stickerElement.shadowColor);
                                // shadowOpacity is a fraction, so 0.5 gives a paint alpha of 127.
                                shadowPaint.setAlpha((int) (stickerElement.shadowOpacity * 255));
                                // Because the canvas is already scaled, shadowSize is converted
                                // from view pixels to bitmap pixels; for example, 5 × 200 / 380 ≈
                                // 2.63 bitmap pixels, which the 1.9 scale turns back into 5 on
                                // screen.
                                if ((stickerElement.shadowSize * mFilterBitmap.getWidth() / (getWidth() / 20f * 19)) > 0) {
                                    // OUTER blurs only outside the sticker's alpha shape, so the
                                    // shadow does not darken the sticker itself.
                                    shadowPaint.setMaskFilter(new BlurMaskFilter((stickerElement.shadowSize * mFilterBitmap.getWidth() / (getWidth() / 20f * 19)), BlurMaskFilter.Blur.OUTER));
                                }
                                tempCanvas.drawBitmap(shadowBitmap, 0, 0, shadowPaint);
                                canvas.drawBitmap(temp, 0, 0, null);

                                if (shadowBitmap != null) {
                                    if (!shadowBitmap.isRecycled()) {
                                        shadowBitmap.recycle();
                                    }
                                }

                                if (temp != null) {
                                    if (!temp.isRecycled()) {
                                        temp.recycle();
                                    }
                                }
                            }
                        }

                    }

                    if (stickerElement.outlineSize > 0) {
                        // Uses the same view-to-bitmap conversion as the shadow radius, so
                        // outlineSize keeps its on-screen width whatever the bitmap resolution.
                        strokePaint.setStrokeWidth(stickerElement.outlineSize * (mFilterBitmap.getWidth() * 1f / (getWidth() / 20f * 19)));
                        strokePaint.setColor(stickerElement.outlineColor);
                        for (Path path : strokePaths) {
                            canvas.drawPath(path, strokePaint);
                        }
                    }
                }
                // Restoring also drops the concatenated matrix, so the second layer passes the
                // matrix explicitly when drawing the bitmap.
                canvas.restore();
                canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), alpha, Canvas.ALL_SAVE_FLAG);

                canvas.drawBitmap(mFilterBitmap, matrix, null);
                // type 202 draws the sticker without a color or pattern fill
                if (stickerElement.type == 202) {
                    canvas.restore();
                    return;
                }

                paint.setXfermode(xfermode);
                if (stickerElement.type == 200) {
                    // A full-view rectangle in stickerColor is drawn, and SRC_IN limits it to the
                    // sticker's pixels, which tints the sticker.
                    rectF = new RectF(0, 0, getWidth(), getHeight());
                    paint.setColor(stickerElement.stickerColor);
                    canvas.drawRect(rectF, paint);
                } else if (stickerElement.type == 201) {
                    if (materail != null) {
                        // Stretches the pattern over the whole view without keeping its aspect
                        // ratio; SRC_IN then crops it to the sticker.
                        matrix.setScale(1f * getWidth() / materail.getWidth(), getHeight() * 1f / materail.getHeight());
                        canvas.drawBitmap(materail, matrix, paint);
                    }
                }
                // Cleared so that later draws with this paint are not composited.
                paint.setXfermode(null);

                canvas.restore();
            } else {
                // No filtered bitmap exists yet, so ordinary ImageView drawing runs under the same
                // opacity.
                canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), alpha, Canvas.ALL_SAVE_FLAG);
                super.onDraw(canvas);
                canvas.restore();
            }
        } catch (NullPointerException e) {
            // A null field, such as a missing element, abandons the current frame after the stack
            // trace is printed.
            e.printStackTrace();
        }
    }

    private void recycler(Bitmap bitmap) {
    }
}
