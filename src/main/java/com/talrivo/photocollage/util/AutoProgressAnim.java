/*
 * Animation used as a timer: it draws nothing itself, and on each frame it hands interpolatedTime
 * times maxAutoProgress to the listener. With a duration of 2000, a max of 80 and a linear
 * interpolator, the listener gets 40 after 1 second.
 */
package com.talrivo.photocollage.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class AutoProgressAnim extends Animation {
    private AutoProgressListener listener;
    private float maxAutoProgress;

    /**
     * maxAutoProgress stays 0 here, so every update reports 0 until setMaxAutoProgress is called.
     */
    public AutoProgressAnim(AutoProgressListener listener) {
        this.listener = listener;
    }

    public AutoProgressAnim(long duration, float maxAutoProgress, AutoProgressListener listener) {
        setDuration(duration);
        setMaxAutoProgress(maxAutoProgress);
        this.listener = listener;
    }

    @Override
    public void setDuration(long numberSeconds) {
        super.setDuration(numberSeconds);
    }

    public void setMaxAutoProgress(float maxAutoProgress) {
        this.maxAutoProgress = maxAutoProgress;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // interpolatedTime has already passed through the interpolator, which defaults to
        // accelerate-decelerate, so progress is not linear in time unless a linear interpolator is
        // set.
        listener.onProgressUpdate(interpolatedTime * maxAutoProgress);
    }

    public interface AutoProgressListener {
        void onProgressUpdate(float progress);
    }
}
