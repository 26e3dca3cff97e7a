/*
 * ImageView that draws its image zoomed and swung about its centre according to a progress value
 * from 0 to 1. Progress comes either from an AutoProgressAnim, whose updates call setProgress, or
 * from setPercent for manual control. isAuto records which source is active: startAutoProgressAnim
 * sets it and setPercent clears it. The end of the animation notifies the AutoProgressListener
 * only while isAuto is set. Hiding the view resets progress and stops the animation.
 */
package com.talrivo.photocollage.view.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

import com.talrivo.photocollage.util.AutoProgressAnim;

public class ImageProgressView extends AppCompatImageView {
    private static final String TAG = "ImageProgressView";
    public float progress;
    private AutoProgressAnim anim;
    private Paint paint;
    private long durationMillis = 1000L;
    public AutoProgressListener listener;
    public boolean isAuto;

    public void setListener(AutoProgressListener listener) {
        this.listener = listener;
    }

    public ImageProgressView(Context context) {
        this(context, (AttributeSet) null);
    }

    public ImageProgressView(AutoProgressListener listener, Context context) {
        this(context, (AttributeSet) null);
        this.listener = listener;
    }

    public ImageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        // Makes sure the framework calls onDraw for this view.
        setWillNotDraw(false);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.anim = new AutoProgressAnim(durationMillis, 1.0f, new AutoProgressAnim.AutoProgressListener() {
            @Override
            public final void onProgressUpdate(float progress) {
                ImageProgressView.this.setProgress(progress);
            }
        });
        this.anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null && isAuto) {
                    listener.onProgressUpdate();
                }
                Log.e(TAG, "onAnimationEnd: "+progress );
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void onDraw(Canvas canvas) {
        // Zoom in, hold, then zoom back out
        float scaleProgress = this.progress;
        // Scale, with x = 200 * progress: below 25 it grows from 1 to 1.5 (progress 0.1 gives
        // 1.4), up to 175 it holds at 1.5, and up to 200 it shrinks back to 1. At progress 1 no
        // scaling is applied.
        if ((200.0f * scaleProgress) < 25.0f) {
            float startScale = 1.0f + (4.0f * scaleProgress);
            canvas.scale(startScale, startScale, ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
        } else if ((scaleProgress * 200.0f) < 175.0f) {
            canvas.scale(1.5f, 1.5f, ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
        } else if ((scaleProgress * 200.0f) < 200.0f) {
            float endScale = 1.0f + ((1.0f - scaleProgress) * 4.0f);
            canvas.scale(endScale, endScale, ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
        }
        // Swing between -45 and 45 degrees, then settle back to 0
        float rotateProgress = this.progress;
        // Rotation in degrees about the centre, using the same x: 0 to -45 until 25, then -45 to
        // 45 by 75, 45 to -45 by 125, -45 to 45 by 175, and 45 back to 0 by 200. Example: progress
        // 0.5 gives x = 100, so 45 - 25*90/50 = 0 degrees.
        if ((200.0f * rotateProgress) < 25.0f) {
            canvas.rotate(((-45.0f * rotateProgress) * 200.0f) / 25.0f, ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
        } else if ((rotateProgress * 200.0f) < 75.0f) {
            canvas.rotate((((200.0f * rotateProgress) - 25.0f) * 90.0f) / 50.0f - 45.0f, ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
        } else if ((rotateProgress * 200.0f) < 125.0f) {
            canvas.rotate(45.0f - ((((200.0f * rotateProgress) - 75.0f) * 90.0f) / 50.0f), ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
        } else if ((rotateProgress * 200.0f) < 175.0f) {
            canvas.rotate((((200.0f * rotateProgress) - 125.0f) * 90.0f) / 50.0f - 45.0f, ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
        } else if ((rotateProgress * 200.0f) < 200.0f) {
            canvas.rotate(45.0f - ((((200.0f * rotateProgress) - 175.0f) * 45.0f) / 25.0f), ((float) getWidth()) / 2.0f, ((float) getHeight()) / 2.0f);
        }
        // The canvas transforms are set before this call, so the image itself is drawn scaled and
        // rotated.
        super.onDraw(canvas);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Only values above 1 are clamped.
        if (this.progress > 1.0f) {
            this.progress = 1.0f;
        }
        // postInvalidate schedules a redraw and can be called from any thread.
        postInvalidate();
    }

    public void setPercent(float progress) {
        // With isAuto cleared, an auto animation that ends later will not notify the listener.
        isAuto = false;
        this.progress = progress;
        if (this.progress > 1.0f) {
            this.progress = 1.0f;
        }
        postInvalidate();
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        // Also applied to the animation, so the next startAutoProgressAnim runs for this duration.
        this.durationMillis = durationMillis;
        if (this.anim != null) {
            this.anim.setDuration(durationMillis);
        }
    }

    public interface AutoProgressListener {
        void onProgressUpdate();
    }

    public void startAutoProgressAnim() {
        isAuto = true;
        // Reset so the first frame is drawn unscaled and unrotated before any updates arrive.
        this.progress = 0.0f;
        if (this.anim != null) {
            startAnimation(this.anim);
        }
    }

    public void setVisibility(int visibility) {
        // 0 is View.VISIBLE, so this branch runs for INVISIBLE and GONE. setPercent runs before
        // clearAnimation, so isAuto is already false and any end callback raised by clearing does
        // not reach the listener.
        if (visibility != 0) {
            setPercent(0.0f);
            clearAnimation();
        }
        super.setVisibility(visibility);
    }
}
