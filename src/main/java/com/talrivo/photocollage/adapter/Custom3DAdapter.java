/*
 * Gives ViewPager pages a door-like turn about a vertical axis while swiping. A page at position p
 * in (0, 1] swings about its left edge and one in [-1, 0) about its right edge, both by 60·p
 * degrees with the pivot at mid-height, so p = 0.5 gives 30° and p = -0.5 gives -30°. Pages at
 * exactly 0 or beyond ±1 are not changed here.
 */
package com.talrivo.photocollage.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Custom3DAdapter implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position > 0 && position <= 1) { // right pages scrolling;
            onRightScorlling(page, position);
        } else if (position < 0 && position >= -1) { // left pages scrolling;
            onLeftScorlling(page, position);
        }
    }


    /**
     * 右边的Viewpager页面
     *
     * @param view
     * @param position
     */
    private void onRightScorlling(View view, float position) {

        view.setPivotX(0);
        view.setPivotY(view.getMeasuredHeight() * 0.5f);
        view.setRotationY(60 * position);
    }

    /**
     * 左边的Viewpager页面
     *
     * @param view
     * @param position
     */
    private void onLeftScorlling(View view, float position) {

        view.setPivotX(view.getWidth());
        view.setPivotY(view.getMeasuredHeight() * 0.5f);
        view.setRotationY(60 * position);
    }

}
