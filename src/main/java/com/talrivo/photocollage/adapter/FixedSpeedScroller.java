package com.talrivo.photocollage.adapter;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller put into a ViewPager (through reflection on its mScroller field) so every animated
 * page change takes the same time, mDuration, whatever distance the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {

    /**
     * Page change time in ms; 250 is Scroller's own default until setmDuration is called.
     */
    private int mDuration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setmDuration(int duration) {
        this.mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The pager's own duration is ignored.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
