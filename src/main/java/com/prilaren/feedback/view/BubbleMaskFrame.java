/*
 * Clips its children to a chat bubble outline. Its size is capped at half the screen width and a
 * quarter of the screen height, and setRatio picks the largest width and height within those caps
 * that keep a given aspect ratio. Each draw renders the children into an offscreen layer. It then
 * draws the nine-patch bubble over the current width and height with DST_IN, which keeps only the
 * child pixels under opaque parts of the bubble.
 */
package com.prilaren.feedback.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
    private Bitmap maskBitmap;
    private BitmapDrawable maskDrawable;
    /**
     * Public so an image holder can size its content to match; both start at the maximum size
     * until setRatio is called.
     */
    public int height, width;
    private int MAX_VIEW_HEIGHT, MAX_VIEW_WIDTH;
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


    /**
     * The view's tag, if set, must be a numeric string, or parseInt throws. No tag or 0 picks the
     * first bubble; any other number picks the second.
     */
    private void initBitmap(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        MAX_VIEW_WIDTH = metrics.widthPixels / 2;
        MAX_VIEW_HEIGHT = metrics.heightPixels / 4;
        height = MAX_VIEW_HEIGHT;
        width = MAX_VIEW_WIDTH;

        // the view's tag selects which bubble shape is used as the mask
        if(getTag() == null || Integer.parseInt((String) getTag()) == 0){
            maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_bubble1);
        }else{
            maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_bubble2);
        }
            bgPaint = new Paint();
            bgPaint.setColor(Color.RED);
            paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        // Without a separate layer, DST_IN would also clear whatever was already drawn beneath
        // this view, not just its children.
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);//must save
        super.dispatchDraw(canvas);
        // clip the drawn children to the nine-patch bubble shape
        NinePatch mask = new NinePatch(maskBitmap, maskBitmap.getNinePatchChunk(), null);
        // The mask covers width by height from the top-left corner, which need not be the full
        // view bounds.
        Rect rect = new Rect(0, 0, width, height);
        mask.draw(canvas, rect, paint);
        canvas.restore();
    }

    /**
     * Ratio is width over height. With 540 by 480 caps the threshold is 1.125: ratio 2 gives 540
     * by 270, ratio 0.5 gives 240 by 480, and 0 or less is treated as 1, giving 480 by 480.
     */
    public void setRatio(double ratio){
        if(ratio <= 0){
            ratio = 1;
        }

        if(ratio > (double) MAX_VIEW_WIDTH / MAX_VIEW_HEIGHT){//horizontal
            width = MAX_VIEW_WIDTH;
            height = (int) (width / ratio);
        }else{
            height = MAX_VIEW_HEIGHT;
            width = (int) (height * ratio);
        }

        // Redraws so the mask uses the new size.
        invalidate();
    }
}
