/*
 * Renders the brush dot: a circle of the brush color, optionally with a solid blur rim, drawn into
 * a saved layer whose alpha is the brush alpha, with an optional material bitmap painted into the
 * circle's pixels only. Setters only store state, and onDraw reads all of it each time. setColor
 * drops any material, and setMaterail builds a gradient at the current size, so size should be set
 * before a gradient material.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.ImageUtil;

public class CircleView extends View {
    private int size = 20;
    private int color = Color.BLACK;
    private int alpha = 0xFF;
    private Paint paint;
    private Bitmap materailBitmap;
    private PorterDuffXfermode xfermode;
    private BlurMaskFilter filter;
    private boolean useBlurMask = false;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // The blur reaches 5 pixels past the circle, which is why blurred drawing reserves a layer
        // 10 pixels wider; the software layer type keeps the blur mask filter and layer
        // compositing on the software renderer.
        filter = new BlurMaskFilter(5, BlurMaskFilter.Blur.SOLID);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        this.color = color;
        materailBitmap = null;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * The material must not be null, since its group is read directly. Gradient materials become a
     * size×size bitmap built from their color strings; other materials load from the assets folder
     * and fall back to a compressed file at the resource manager's path for that name.
     */
    public void setMaterail(Materail materail) {
        if ("Gradient".equals(materail.group)) {
            String gStartColor = materail.gStartColor;
            String gMidColor = materail.gMidColor;
            String gEndColor = materail.gEndColor;
            int gradientMode = materail.gradientMode;
            materailBitmap = BitmapUtil.createDynamicGradient(gStartColor, gMidColor, gEndColor, gradientMode, size, size);
        } else {
            materailBitmap = ImageUtil.getAssetsImage("materail/" + materail.name);
            if (materailBitmap == null) {
                materailBitmap = BitmapUtil.compressBitmap(ResManager.getInstance().materailPath(materail.name).getPath());
            }
        }
    }

    public void setUseBlurMask(boolean use) {
        useBlurMask = use;
    }

    public boolean getUseBlurMask() {
        return useBlurMask;
    }

    public float getSize() {
        return size;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(color);
        // The color's own alpha is overridden to opaque. Translucency comes only from the layer
        // alpha below, applied once to the whole composite so the circle and material fade
        // together.
        paint.setAlpha(0xFF);
        if (useBlurMask) {
            paint.setMaskFilter(filter);
        } else {
            paint.setMaskFilter(null);
        }
        int flag;
        if (useBlurMask) {
            // With blur, the layer and circle grow by 10: for size 20 the layer is 30×30 and the
            // circle sits at 15,15 with radius 10, leaving 5 pixels for the blur. Centers use
            // integer division, so an odd size such as 21 gives center 15 and radius 10.
            flag = canvas.saveLayerAlpha(0, 0, size + 10, size + 10, alpha, Canvas.ALL_SAVE_FLAG);
            canvas.drawCircle((size + 10) / 2, (size + 10) / 2, size / 2, paint);
        } else {
            flag = canvas.saveLayerAlpha(0, 0, size, size, alpha, Canvas.ALL_SAVE_FLAG);
            canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        }
        if (materailBitmap != null) {
            // SRC_IN keeps the bitmap only where the layer already has circle pixels, so the
            // material is clipped to the dot. The xfermode is cleared afterward because the paint
            // is reused on the next draw.
            paint.setXfermode(xfermode);
            int extent = useBlurMask ? size + 10 : size;
            canvas.drawBitmap(materailBitmap, null, new RectF(0, 0, extent, extent), paint);
            paint.setXfermode(null);
        }
        canvas.restore();
        canvas.restoreToCount(flag);
    }
}
