/*
 * A horizontal progress bar that paints the done part white and the rest light grey. Progress is
 * either set directly or driven by an AutoProgressAnim whose per-frame values arrive through
 * setProgress. When that animation ends while isAuto is still true, AutoProgressListener is told.
 * setPercent, clearAnimation and hiding the view all clear isAuto, so only an animation that runs
 * to its end without them notifies.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.talrivo.photocollage.util.AutoProgressAnim;

public class ColorProgressView extends View {
    private static final String TAG = "ColorProgressView";
    private Paint paint;
    public float progress;
    private long durationMillis = 5000;
    private AutoProgressAnim anim;
    public boolean isAuto;// 是否自动更新进度
    public AutoProgressListener listener;

    public interface AutoProgressListener {
        void onProgressUpdate();
    }

    /**
     * The listener is stored after init, which is enough because it is read only when the
     * animation ends.
     */
    public ColorProgressView(AutoProgressListener listener, Context context) {
        this(context, null);
        this.listener = listener;
    }

    public ColorProgressView(Context context) {
        this(context, null);
    }

    public ColorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        // setDurationMillis passes a later duration on to this animation.
        anim = new AutoProgressAnim(durationMillis, 1, new AutoProgressAnim.AutoProgressListener() {
            @Override
            public void onProgressUpdate(float value) {
                ColorProgressView.this.setProgress(value);
            }
        });
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // isAuto is checked when the animation ends, not when it starts, so a setPercent
                // call during the run suppresses the notice; the log line runs on every end either
                // way.
                if (listener != null && isAuto) {
                    listener.onProgressUpdate();
                }

                Log.e(TAG, "onAnimationEnd: " + progress);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0) {
            // Width is truncated to whole pixels: width 200 and progress 0.25 give 50 white pixels
            // and 150 grey. Progress 1 leaves no grey, and a negative value draws no white because
            // only values above 1 are clamped.
            int progressWidth = (int) (width * progress);
            if (progressWidth > 0) {
                paint.setColor(0xffffffff);
                canvas.drawRect(new Rect(0, 0, progressWidth, height), paint);
            }
            if (progressWidth < width) {
                paint.setColor(Color.parseColor("#cccccc"));
                canvas.drawRect(new Rect(progressWidth, 0, width, height), paint);
            }
        }
    }

    /**
     * Values above 1 are clamped to 1; postInvalidate lets the animation callback or any other
     * thread request the redraw.
     */
    public void setProgress(float value) {
        this.progress = value;
        if (this.progress > 1) {
            this.progress = 1;
        }
        postInvalidate();
    }

    /**
     * Clamps the same way as setProgress, but also turns auto mode off so a running animation's
     * end stays silent.
     */
    public void setPercent(float value) {
        isAuto = false;
        this.progress = value;
        if (this.progress > 1) {
            this.progress = 1;
        }
        postInvalidate();
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
        if (anim != null) {
            anim.setDuration(durationMillis);
        }
    }

    public void startAutoProgressAnim() {
        // isAuto is set before the animation starts so its end will notify, and progress restarts
        // at 0.
        isAuto = true;
        progress = 0;
        if (anim != null) {
            startAnimation(anim);
        }
    }

    /**
     * Clearing a running animation ends it at once; isAuto goes false first, so that end does not
     * step the pager on as a finished bar would.
     */
    @Override
    public void clearAnimation() {
        isAuto = false;
        super.clearAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding the view goes through the clearAnimation override, so a hidden bar never reports
        // completion.
        if (visibility != View.VISIBLE) {
            clearAnimation();
        }
        super.setVisibility(visibility);
    }
}
