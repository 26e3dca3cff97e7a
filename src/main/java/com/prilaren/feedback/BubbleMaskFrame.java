/*
 * Clips its child views to a chat bubble outline. The bubble image, chosen once from the tag, is
 * used as a nine-patch mask. dispatchDraw draws the children into an offscreen layer, then
 * stretches the mask over a width-by-height rectangle with DST_IN, which keeps child pixels only
 * where the mask has alpha. setRatio fits that rectangle to an aspect ratio within limits taken
 * from the screen size.
 */
package com.prilaren.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.talrivo.photocollage.R;

public class BubbleMaskFrame extends RelativeLayout {

    /**
     * Upper bounds for the mask size: half the screen width and a quarter of the screen height,
     * read once at construction.
     */
    private int MAX_VIEW_WIDTH;
    private int MAX_VIEW_HEIGHT;
    /**
     * Current size of the mask rectangle in pixels, anchored at the top left. It starts at the
     * maximum and changes through setRatio.
     */
    public int width;
    public int height;
    private Bitmap maskBitmap;
    private BitmapDrawable maskDrawable;
    private Paint paint;
    private Paint bgPaint;

    public BubbleMaskFrame(Context context) {
        super(context);
        initBitmap(context);
    }

    public BubbleMaskFrame(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initBitmap(context);
    }

    private void initBitmap(Context _context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        MAX_VIEW_WIDTH = displayMetrics.widthPixels / 2;
        MAX_VIEW_HEIGHT = displayMetrics.heightPixels / 4;
        height = MAX_VIEW_HEIGHT;
        width = MAX_VIEW_WIDTH;

        // getTag() holds a numeric string from android:tag in the layout, or null when built in code.
        // "0" or no tag picks the first bubble, and any other number the second.
        Object tag = getTag();
        int type = tag == null ? 0 : Integer.parseInt((String) tag);
        if (type == 0) {
            maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_bubble1);

        } else {
            maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_bubble2);
        }

        bgPaint = new Paint();
        bgPaint.setColor(0xffff0000);

        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The offscreen layer makes DST_IN cut only the children drawn here and not what lies
        // behind this view. restore then composites the masked layer onto the canvas.
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        // The mask bitmap must be a nine-patch so that its stretched edges keep their shape at any
        // width and height.
        NinePatch ninePatch = new NinePatch(maskBitmap, maskBitmap.getNinePatchChunk(), null);
        ninePatch.draw(canvas, new Rect(0, 0, width, height), paint);
        canvas.restore();
    }

    /**
     * ratio is width over height. On a 1080 by 1920 screen the limits are 540 by 480, a threshold
     * of 1.125. Ratio 2 gives 540 by 270, and ratio 0.5 gives 240 by 480. Zero or negative ratios
     * fall back to 1, here 480 by 480.
     */
    public void setRatio(double ratio) {
        if (ratio <= 0.0) {
            ratio = 1.0;
        }
        if (ratio > (double) MAX_VIEW_WIDTH / MAX_VIEW_HEIGHT) {
            width = MAX_VIEW_WIDTH;
            height = (int) (width / ratio);
        } else {
            height = MAX_VIEW_HEIGHT;
            width = (int) (height * ratio);
        }
        invalidate();
    }

}
