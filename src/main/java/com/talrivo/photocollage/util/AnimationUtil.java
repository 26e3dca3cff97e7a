/*
 * Static helpers that animate Android views. The size helpers route through sizeTran, which drives
 * a ValueAnimator whose per-frame integer is written into the view's layout height. The show
 * variants make the view visible first, and two of the close variants set it to GONE when the
 * animation ends. The flick, shake and appear helpers use tween animations that change only how
 * the view is drawn, while the jump and move helpers use ObjectAnimator on translation and scale,
 * which change real view properties. Nothing is kept between calls; each call builds and starts a
 * fresh animation.
 */
package com.talrivo.photocollage.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    /**
     * view显示方法
     * @param view 目标view
     * @param start 起始的view高度
     * @param end   结束的view高度
     */
    public static void showTran(View view, int start, int end) {
        //先改变可见性
        view.setVisibility(View.VISIBLE);
        // Each frame, ofInt hands back a boxed Integer, which is unboxed and written as the layout
        // height. Passing the params back through setLayoutParams is what requests a new layout;
        // changing the height field alone would not re-measure the view.
        sizeTran(start, end, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //获取自定义动画每次的时间度
                int value = (int) valueAnimator.getAnimatedValue();
                //获取布局参数
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                //当前高度
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        }, null);
    }

    /**
     * view显示方法
     * @param view 目标view
     * @param start 起始的view高度
     * @param end   结束的view高度
     * @param updateListener 自定义插值监听
     */
    public static void showTran(View view, int start, int end, ValueAnimator.AnimatorUpdateListener updateListener) {
        //先改变可见性
        view.setVisibility(View.VISIBLE);
        // Unlike the three-argument form, no height is applied here, so the caller's listener must
        // resize the view itself. No end listener is passed, so nothing runs when the animation
        // finishes.
        sizeTran(start, end, updateListener, null);
    }

    /**
     * view关闭方法，动画结束后隐藏
     * @param view 目标view
     * @param start 起始的view高度
     * @param end   结束的view高度
     */
    public static void closeTran(View view, int start, int end) {
        // Same per-frame height writer as in showTran, so a close from 300 to 0 shrinks the view
        // to zero height before it is hidden.
        sizeTran(start, end, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //获取自定义动画每次的时间度
                int value = (int) valueAnimator.getAnimatedValue();
                //获取布局参数
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                //当前高度
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        }, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only after the last frame, so the shrink stays visible.
                // ValueAnimator also calls onAnimationEnd after a cancel, so a cancelled close
                // still hides the view.
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * view关闭方法，动画结束后隐藏
     * @param view 目标view
     * @param start 起始的view高度
     * @param end   结束的view高度
     * @param listener 自定义插值监听
     */
    public static void closeTran(View view, int start, int end, ValueAnimator.AnimatorUpdateListener listener) {
        // The caller's listener carries out the size changes; this method only makes the view GONE
        // once the animation ends.
        sizeTran(start, end, listener, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
               view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * view关闭方法
     * @param view 目标view
     * @param start 起始的view高度
     * @param end   结束的view高度
     * @param adapter 自定义拓展监听
     */
    public static void closeTran(View view, int start, int end, AnimatorListenerAdapter adapter) {
        // The height is animated, but visibility is never changed here, so the view stays laid out
        // at the end height unless the supplied adapter hides it.
        sizeTran(start, end, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //获取自定义动画每次的时间度
                int value = (int) valueAnimator.getAnimatedValue();
                //获取布局参数
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                //当前高度
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        }, adapter);
    }

    /**
     * view改变方法
     * @param start 起始的view高度
     * @param end   结束的view高度
     * @param updateListener 自定义插值监听
     * @param adapter   自定义拓展监听
     */
    public static void sizeTran(int start, int end, ValueAnimator.AnimatorUpdateListener updateListener, AnimatorListenerAdapter adapter)
    {
        // 定义一个变量值，让它从start变化到end
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        // 注意此语句的写法，我们只需要通过添加监听器调用布局对象方法，就可实现动画
        // 从而避免了自定义View对象的本身开销
        if (updateListener != null)
            animator.addUpdateListener(updateListener);
        // No duration or interpolator is set, so the ValueAnimator defaults apply: 300 ms with
        // accelerate-decelerate easing. Listeners are attached before start so the first frame and
        // the end event both reach them; either one may be null and is then skipped.
        if(adapter != null)
            animator.addListener(adapter);
        // 开始动画
        animator.start();
    }

    //动画结束的接口
    public interface Callback {
        /**
         * Called by the timed startFlick once all its repeats are done.
         */
        void callback();
    }
    /**
     * 渐显出现
     */
    public static void appearAnimation(View onView, int delay, int duration)
    {
        // A null view makes this a no-op. The alpha tween changes only how the view is drawn, not
        // its alpha property. The delay is a start offset in milliseconds, so the fade begins that
        // long after the animation starts.
        if (onView != null)
        {
            // 透明度由0到1变化
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            // 动画时间
            animation.setDuration(duration);
            animation.setStartOffset(delay);
            // 动画模式
            animation.setInterpolator(new LinearInterpolator());

            // 开始设置VISIBLE
            onView.setVisibility(View.VISIBLE);
            // 开始播放动画
            onView.startAnimation(animation);
        }
    }

    /**
     * 闪烁
     * @param onView    控件
     */
    public static void startFlick(View onView)
    {
        // Each play lasts 300 ms, and REVERSE alternates fading from 1 to 0.3 and back, so one
        // full blink takes 600 ms. With INFINITE it keeps going until the view's animation is
        // cleared or replaced.
        if (onView != null)
        {
            // 透明度由1到0.3变化
            AlphaAnimation animation = new AlphaAnimation(1, 0.3f);
            // 动画时间
            animation.setDuration(300);
            // 动画模式
            animation.setInterpolator(new LinearInterpolator());
            // 播放次数无限
            animation.setRepeatCount(Animation.INFINITE);
            // 每次播放反转
            animation.setRepeatMode(Animation.REVERSE);
            // 开始播放动画
            onView.startAnimation(animation);
        }
    }
    /**
     * 闪烁
     * @param onView    控件
     * @param duration  时间
     */
    public static void startFlick(View onView, int duration, Callback callback)
    {
        // The repeat count uses integer division: a duration of 1000 gives 3 repeats, so 4 plays
        // of 300 ms, 1200 ms in all. Any duration under 300 gives a single play. With REVERSE, an
        // odd repeat count ends back at full opacity, while an even one ends at 0.3; since
        // fill-after is not set, the view then snaps back to full opacity.
        if (onView != null)
        {
            // 透明度由1到0.3变化
            AlphaAnimation animation = new AlphaAnimation(1, 0.3f);
            // 动画时间
            animation.setDuration(300);
            // 动画模式
            animation.setInterpolator(new LinearInterpolator());
            // 按总时间计算重复次数
            animation.setRepeatCount(duration / 300);
            // 每次播放反转
            animation.setRepeatMode(Animation.REVERSE);
            // 开始播放动画
            onView.startAnimation(animation);
            //动画完成接口实现
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                // Runs once after the last repeat, not after each one, so the callback fires a
                // single time.
                @Override
                public void onAnimationEnd(Animation animation) {
                    //可在此处回调接口，已完成任务
                    callback.callback();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }
    /**
     * 震动
     * @param onView    控件
     */
    public static void startShake(View onView)
    {
        // The offsets are absolute pixels, equal on x and y, so the motion is diagonal.
        // CycleInterpolator(1) maps time t to sin(2πt), so over 300 ms the view moves to +5, back
        // through 0 to -5, and returns to 0.
        if (onView != null)
        {
            // 位移由0到5变化
            TranslateAnimation animation = new TranslateAnimation(0,5,0,5);
            // 动画时间
            animation.setDuration(300);
            // 动画模式
            animation.setInterpolator(new CycleInterpolator(1.0f));
            // 开始播放动画
            onView.startAnimation(animation);
        }
    }
    /**
     * 上下跳动动画
     * @param onView    控件
     * @param duration  时间
     * @param count     次数
     */
    public static void startJump(View onView, long duration, int count) {
        // CycleInterpolator(3) turns progress t into sin(6πt), so translationY swings three times
        // between +50 and -50 within each duration and ends at 0. Each repeat adds another full
        // duration, so a count of 2 lasts three durations.
        if (onView != null)
        {
            // 纵向位移由0到50变化
            ObjectAnimator animation = ObjectAnimator.ofFloat(onView, "translationY", 0.0F, 50);
            // 动画时间
            animation.setDuration(duration);
            animation.start();
            animation.setRepeatCount(count);
            // 动画模式
            animation.setInterpolator(new CycleInterpolator(3.0f));

        }
    }
    /**
     * 左右移动动画
     * @param onView    控件
     * @param duration  时间
     * @param count     次数
     */
    public static void startTran(View onView, long duration, int count) {
        // Same cycle as startJump on the x axis: with an end of -100, the view swings between -100
        // and +100 three times per duration and settles at 0.
        if (onView != null)
        {
            // 横向位移由0到-100变化
            ObjectAnimator animation = ObjectAnimator.ofFloat(onView, "translationX", 0.0F, -100);
            // 动画时间
            animation.setDuration(duration);
            animation.start();
            animation.setRepeatCount(count);
            // 动画模式
            animation.setInterpolator(new CycleInterpolator(3.0f));
        }
    }

    /**
     * 移动动画
     * @param onView            控件
     * @param value1            变换x
     * @param value2            变换y
     * @param duration          时间
     * @param updateListener    自定义插值监听
     */
    public static void tranAnim(View onView, float value1, float value2, int duration, ValueAnimator.AnimatorUpdateListener updateListener) {

        // Both axes start from 0 rather than the current translation, so a view that is already
        // offset jumps back to its origin first. The two animators share one duration and run side
        // by side.
        ObjectAnimator cricleXAni = ObjectAnimator.ofFloat(onView, "translationX", 0.0F, value1);
        cricleXAni.setDuration(duration);
        cricleXAni.start();
        ObjectAnimator cricleYAni = ObjectAnimator.ofFloat(onView, "translationY", 0.0F, value2);
        cricleYAni.setDuration(duration);
        cricleYAni.start();
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        cricleXAni.setInterpolator(interpolator);
        // The update listener is attached only to the x animator; because both animators share the
        // same duration, its frames also track the y motion.
        cricleYAni.setInterpolator(interpolator);
        // 注意此语句的写法，我们只需要通过添加监听器调用布局对象方法，就可实现动画
        // 从而避免了自定义View对象的本身开销
        if (updateListener != null)
            cricleXAni.addUpdateListener(updateListener);
    }

    /**
     * 移动缩放动画
     * @param onView        控件
     * @param value1        变换x
     * @param value2        变换y
     * @param value3        缩放X
     * @param value4        缩放Y
     * @param duration      时间
     * @param updateListener    自定义插值监听
     */
    public static void tranScaleAnim(View onView, float value1, float value2, float value3, float value4, int duration, ValueAnimator.AnimatorUpdateListener updateListener) {

        // Translation starts from 0 and scale from 1.0, the view's normal size. For example,
        // value3 of 0.5 halves the width around the view's pivot, which by default is its centre.
        ObjectAnimator cricleXAni = ObjectAnimator.ofFloat(onView, "translationX", 0.0F, value1);
        cricleXAni.setDuration(duration);
        cricleXAni.start();

        ObjectAnimator cricleYAni = ObjectAnimator.ofFloat(onView, "translationY", 0.0F, value2);
        cricleYAni.setDuration(duration);
        cricleYAni.start();
        //移动的同时缩放
        ObjectAnimator scaleXAni = ObjectAnimator.ofFloat(onView, "scaleX", 1.0F, value3);
        scaleXAni.setDuration(duration);
        scaleXAni.start();
        ObjectAnimator scaleYAni = ObjectAnimator.ofFloat(onView, "scaleY", 1.0F, value4);
        scaleYAni.setDuration(duration);
        scaleYAni.start();

        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        cricleXAni.setInterpolator(interpolator);
        scaleXAni.setInterpolator(interpolator);
        scaleYAni.setInterpolator(interpolator);
        // 注意此语句的写法，我们只需要通过添加监听器调用布局对象方法，就可实现动画
        // 从而避免了自定义View对象的本身开销
        if (updateListener != null)
            cricleXAni.addUpdateListener(updateListener);
    }
}
