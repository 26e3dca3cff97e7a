/*
 * ImageView that plays a view animation given by resource id, taken from the anim_id XML attribute
 * or from setAnimResourceId, and replays it by hand when it is an AnimationSet with a repeat
 * count. The loaded Animation is cached and reused until the id changes. animCount holds the
 * number of replays left and is shared by startAnimation, the end listener and stopAnimation.
 */
package com.talrivo.photocollage.view.anim;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.talrivo.photocollage.R;

public class AnimImageView extends AppCompatImageView {

    private Animation animation;
    private  int animResourceId;
    public int animCount;

    public AnimImageView(Context context) {
        this(context, (AttributeSet) null, 0);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // If the attribute is missing the id is 0, and then no animation is started.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{R.attr.anim_id}, defStyle, 0);
        animResourceId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        if (animResourceId!=0){
            setAnimResourceId(animResourceId);
        }
    }

    public void setAnimResourceId(int animResourceId) {
        // Dropping the cache when the id changes makes startAnimation load the new resource.
        if (this.animResourceId != animResourceId) {
            animation = null;
        }
        this.animResourceId = animResourceId;
        // The start is posted to the view's message queue rather than run inline, so it runs on
        // the UI thread after the current work, such as construction, has finished.
        post(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        });
    }

    public  void startAnimation(){
        // Loaded once per resource id; later calls replay the cached animation.
        if (animation==null&&animResourceId!=0){
            animation = AnimationUtils.loadAnimation(getContext(), animResourceId);
            animCount = animation.getRepeatCount();
            // Example: a repeat count of 2 plays three times. The start sets animCount to 2, the
            // first two ends restart it and decrement to 1 and then 0, and the third end stops. A
            // count of -1 restarts on every end.
            if (animation instanceof AnimationSet&&animCount!=0){
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (animCount==-1){
                            AnimImageView.super.startAnimation(animation);
                        }else {
                            if (animCount-1>=0){
                                AnimImageView.super.startAnimation(animation);
                                animCount--;
                            }
                        }
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
        if (animation!=null){
            // Reset on every call so that a replayed cached animation gets its full replay count
            // again.
            animCount = animation.getRepeatCount();
            super.startAnimation(animation);
        }
    }

    public  void stopAnimation(){
        // Zeroed before cancel, so an end callback cannot restart the animation; this also ends
        // the -1 endless case.
        animCount=0;
        if (animation!=null){
            animation.cancel();
        }
        super.clearAnimation();
    }
}
