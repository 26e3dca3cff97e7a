/*
 * Shrinks and raises ViewPager pages by their offset: scale is 1 minus the offset's magnitude but
 * never below 0.9, and elevation falls linearly from 140 toward 70 at one page away.
 */
package com.talrivo.photocollage.adapter;

import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePagerTransfomer implements ViewPager.PageTransformer {


    @Override
    public void transformPage(View page, float position) {
        //在左边的时候是-1,要移到右边去，是1
        int index=0;
        if(position>0){
            index=1;
        }else if(position==0){
            index=0;
        }else {
            index=-1;
        }
        if(index>0&&position<=1){//向左滑切换到右边
            onRightScorlling(page,position);
        }else if(position<0&&position>=-1){//向右边切换到左边
            onLeftScorlling(page,position);
        }else if(index==0){//完全切换完成了
            if(Build.VERSION.SDK_INT>=21) {
                // Reached only when position is exactly 0, giving a Z of 45.
                page.setTranslationZ((90 * position) + 45);
            }
        }
        if (index <= 0) {
            // Pages on or left of centre shrink toward their right edge, and pages to the right
            // shrink toward their left edge.
            page.setPivotX(page.getWidth() );
        } else {
            page.setPivotX(0);
        }
        // E.g. position 0.05 gives 0.95, while 0.3 gives 0.7 and is held at 0.9.
        page.setScaleY(1-Math.abs(position)<0.9?0.9f:(1-Math.abs(position)));
        page.setScaleX(1-Math.abs(position)>=0.9?(1-Math.abs(position)):0.9f);





    }



    private void onRightScorlling(View page,float position){

        // E.g. position 0.5 gives -35 + 140 = 105; the left-side formula gives the same for -0.5.
        page.setTranslationZ(-70*position+140);
    }


    private void onLeftScorlling(View page,float position){

        page.setTranslationZ((70*position)+140);
    }
}
