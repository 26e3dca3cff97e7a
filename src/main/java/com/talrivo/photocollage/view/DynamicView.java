/*
 * Wraps one content view in a FrameLayout that the user drags with one finger and rotates and
 * scales with two, by changing this view's translation, rotation and scale rather than its layout
 * size. onTouchEvent maps each touch through the view's transform, tracks the gesture mode and
 * hands moves to handleMove, which calls setRotation and scale. Rotation snaps to 0, 90, 180 or
 * 270 within 2 degrees, and scale is clamped between a 20 dp minimum width and 5x. Down, long
 * press, quick tap, drag and up are reported to an OnOperationListener. saveLocation and saveScale
 * write the geometry back into the CutPieceElements, which must be set before any touch arrives
 * because onTouchEvent reads its lock flag.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.event.NudgeChangeEvnet;
import com.talrivo.photocollage.bean.template.entity.Constraints;
import com.talrivo.photocollage.bean.template.entity.ConstraintsUnit;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.ThreadHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DynamicView extends FrameLayout {
    public static final int ROTATION = 2;
    public static final int ICON_WIDTH = (int) DensityUtil.dp2px(40);
    public static final int CONTENT_EDGE_DISTANCE = ICON_WIDTH / 2;//icon距离内容view边缘的距离
    /**
     * 边框宽度
     */
    private static final int BORDER_WIDTH = 5;
    private static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200; // 最小点击延迟时间
    /**
     * 触摸模式
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface ActionMode {
        /**
         * Kept as a plain int in currentMode. ACTION_DOWN sets DRAG, a second finger sets
         * ZOOM_WITH_TWO_FINGER, and an up within slop sets CLICK.
         */
        int NONE = 0;
        int DRAG = 1;
        int ZOOM_WITH_TWO_FINGER = 2;
        int ICON = 3;
        int CLICK = 4;
    }

    /**
     * 内容view
     */
    protected View contentView;
    /**
     * 上下文
     */
    protected Context context;
    /**
     * Scaled pixel distance from ViewConfiguration. Movement beyond it cancels the pending long
     * press and stops the up from counting as a click.
     */
    private final int touchSlop;
    /**
     * Time of ACTION_DOWN in milliseconds. On ACTION_UP it is subtracted from the up time and
     * compared with minClickDelayTime.
     */
    private long donwClickTime;
    /**
     * Width-to-height ratio of this view's layout params, captured in addContentView; for example,
     * 300x150 gives 2.0.
     */
    private float aspect;
    /**
     * Model for this piece: holds the lock flag read on touch, plus the rotation, scale and
     * constraints written back by this view.
     */
    private CutPieceElements elements;
    /**
     * 当前模式
     */
    private int currentMode = ActionMode.NONE;
    /**
     * 变换前,两点之间距离
     */
    private float oldDistance = 0;
    /**
     * 上次触摸两指间的角度
     */
    private float oldRotation = 0;
    /**
     * Scratch buffers reused by calculateMidPoint() so that no objects are allocated per call.
     */
    private PointF midPoint = new PointF();
    private final float[] point = new float[2];
    private final float[] tmp = new float[2];
    /**
     * 第一次触摸屏幕时坐标
     */
    private float downX;
    /**
     * downX/downY and startX/startY all hold the raw screen position of ACTION_DOWN. lastX/lastY
     * hold this view's translated position at that moment, so onMove can report lastX plus the raw
     * finger delta.
     */
    private float downY;
    private float startX;
    private float startY;
    private float lastX;
    private float lastY;

    /**
     * 当前旋转角度
     */
    private float lastRotation = 0;

    private View borderView;

    /**
     * Built as ICON_WIDTH squares in initDefaultIcon. setShowBorderAndIcon toggles their
     * visibility.
     */
    private ImageView deleteIcon;
    private ImageView scaleIcon;
    private ImageView flipIcon;

    /**
     * 是否显示边框和图标
     */
    private boolean isShowBorderAndIcon = true;
    private int oldW;
    private int oldH;
    private int minClickDelayTime = DEFAULT_MIN_CLICK_DELAY_TIME;

    /**
     * While false, onInterceptTouchEvent takes every touch away from the children so that the
     * whole view is dragged. While true, children receive touches normally.
     */
    private boolean selected = false;
    /**
     * 操作监听
     */
    public OnOperationListener operationListener;
    /**
     * Created in the constructor, so it uses that thread's looper. It only queues the long-press
     * runnable, which is why clearing all of its callbacks is enough to cancel the long press.
     */
    private Handler handler = new Handler();
    /**
     * Set when the 1000 ms long press fires, so that the following up is not also reported as a
     * click. ACTION_UP and ACTION_CANCEL reset it.
     */
    public boolean islongClick = false;
    /**
     * Filled by addImageEditView. getEditView1List returns this list itself, so callers that
     * change the result change this view's list.
     */
    private List<ImageEditView1> editView1List=new ArrayList<>();

    public DynamicView(Context context) {
        this(context, null);
    }

    public DynamicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setLocation reads getLayoutParams(), which a view built in code does not have during its
     * constructor, so the call is posted 100 ms later on the UI thread.
     */
    public DynamicView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        initDefaultIcon();
        // view初始化完成后设置contentView尺寸
        ThreadHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                setLocation();
            }
        }, 100);
    }

    /**
     * 外部调用添加要显示的view
     *
     * @param contentView
     */
    public void addContentView(View contentView) {
        // Requires this view's layout params to be set already, because the aspect ratio and the
        // content size are both read from them. The content is added as a child only when it has
        // no parent, so calling this twice with the same view does not add it twice.
        this.contentView = contentView;
        aspect = (float) getLayoutParams().width / getLayoutParams().height;
        setContentViewLocation();

        if (contentView != null && contentView.getParent() == null) {
            addView(contentView);
        }
    }

    public CutPieceElements getElements() {
        return elements;
    }

    public void setElements(CutPieceElements elements) {
        this.elements = elements;
    }

    public View getContentView() {
        return contentView;
    }

    public float getRotationDegrees() {
        return lastRotation;
    }

    /**
     * 获取原点坐标
     *
     * @return
     */
    public PointF getOriginalPoint() {
        // The content corner is this view's top-left corner. getX/getY include
        // translation.
        return new PointF(getX(), getY());
    }

    /**
     * Returns the laid-out width, which scaleX does not change. The size on screen is getWidth() *
     * getScaleX().
     */
    public float getContentW() {
        // The content fills the whole view.
        return getWidth();
    }

    public float getContentH() {
        return getHeight();
    }

    public boolean isShowBorderAndIcon() {
        return isShowBorderAndIcon;
    }

    /**
     * 设置是否显示边框和图标
     *
     * @param isShowBorderAndIcon
     */
    public void setShowBorderAndIcon(boolean isShowBorderAndIcon) {
        // Showing the border and icons also forces alpha back to 1. Hiding them leaves alpha
        // untouched.
        if (isShowBorderAndIcon) {
            // 显示边框和图标的时候，视图一定是显示的
            setAlpha(1);
        }

        this.isShowBorderAndIcon = isShowBorderAndIcon;
        int visibility = isShowBorderAndIcon ? VISIBLE : GONE;
        deleteIcon.setVisibility(visibility);
        scaleIcon.setVisibility(visibility);
        flipIcon.setVisibility(visibility);
        if (borderView != null) {
            borderView.setVisibility(visibility);
        }
    }

    public void setOperationListener(OnOperationListener operationListener) {
        this.operationListener = operationListener;

    }

    public void setLocation() {
        setContentViewLocation();
    }

    private void initDefaultIcon() {
        deleteIcon = new ImageView(context);
        flipIcon = new ImageView(context);
        scaleIcon = new ImageView(context);

        deleteIcon.setScaleType(ImageView.ScaleType.CENTER);
        flipIcon.setScaleType(ImageView.ScaleType.CENTER);
        scaleIcon.setScaleType(ImageView.ScaleType.CENTER);

        LayoutParams layoutParams = new LayoutParams(ICON_WIDTH, ICON_WIDTH);
        deleteIcon.setLayoutParams(layoutParams);
        flipIcon.setLayoutParams(layoutParams);
        scaleIcon.setLayoutParams(layoutParams);

        deleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_text_btn_delete));
        scaleIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_text_btn_scaling));
        invalidate();
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 通过宽度变化,等比例修改高度
     */
    public void resetLocationWidthSize(float width) {
        // The factor is measured against the unscaled layout width and applied as an absolute
        // scale, not multiplied by the current one. For example, params width 200 and width 300
        // give scale 1.5. The posted event carries the rotation truncated to an int and the
        // current translated position.
        float scaleDegree = width / getLayoutParams().width;
        scale(scaleDegree);
        EventBus.getDefault().post(new NudgeChangeEvnet(0,(int) getRotation(),getX(),getY()));
    }

    /**
     * 设置contentView尺寸
     */
    private void setContentViewLocation() {
        // Reuses FrameLayout params where present, wraps any other kind with the copy constructor,
        // and creates 0x0 params when there are none. It then copies this view's layout width and
        // height, so the content always matches the unscaled size and picks up scale and rotation
        // from this parent.
        if (contentView != null) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            FrameLayout.LayoutParams contentParams;
            if (layoutParams == null) {
                contentParams = new FrameLayout.LayoutParams(0, 0);
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            } else {
                contentParams = new FrameLayout.LayoutParams(layoutParams);
            }
            contentParams.width = getLayoutParams().width;
            contentParams.height = getLayoutParams().height;
            contentView.setLayoutParams(contentParams);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When not selected, returning true sends every event, the first down included, to this
        // view's onTouchEvent instead of to the children.
        if(selected)
            return super.onInterceptTouchEvent(ev);
        else
            return true;
    }

    /**
     * view中心坐标
     */
    private float[] center=new float[2];
    /**
     * 第一个点当前坐标
     */
    private float[] curTouch1 = new float[2];
    /**
     * 第二个点当前坐标
     */
    private float[] curTouch2 =new float[2];
    /**
     * 第一个点前一次坐标
     */
    private float[] prevTouch1 = new float[2];
    /**
     * 前一次两点距离
     */
    private float prevDistance=0;
    /**
     * 上一次顺时针角度
     */
    private float prevRotation =0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A locked piece returns false, so the touch passes to the views behind it.
        if (elements.lock) return false;
        curTouch1[0] = event.getX();
        curTouch1[1] = event.getY();

        // Local event coordinates move along with the view. Mapping them through the view's
        // transform puts every point in a frame that stays fixed while the view is translated,
        // rotated or scaled, so the differences between successive points are the true finger
        // movement.
        Matrix matrix = getMatrix();
        matrix.mapPoints(curTouch1);

        // Pointer index 1 is read only when a second finger is down. In every other case curTouch2
        // keeps its old value.
        if (event.getPointerCount() >= 2) {
            curTouch2[0] = event.getX(1);
            curTouch2[1] = event.getY(1);
            matrix.mapPoints(curTouch2);
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                if (operationListener != null) {
                    // If onTouchDown returns false, the whole gesture is swallowed: move and up
                    // return true early, without dragging, clicking or calling onTouchUp. The flag
                    // keeps its value until the next down.
                    isDispathch = operationListener.onTouchDown();
                }else{
                    isDispathch = true;
                }
                if(!isDispathch){
                    return true;
                }
                donwClickTime = System.currentTimeMillis();
                startX = event.getRawX();
                startY = event.getRawY();
                lastX = getX();
                lastY = getY();
                downX = startX;
                downY = startY;
                Log.e("oksticker", "startX: " + startX + " startY:" + startY+ " event.getX():" + event.getRawX()+ " event.getY():" + event.getRawY());
                currentMode = ActionMode.DRAG;
                // The long press fires after 1000 ms unless a move beyond slop, the UP or a cancel
                // removes it first. removeCallbacksAndMessages(null) clears everything queued on this
                // handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        islongClick = true;
                        if (operationListener != null) {
                            operationListener.onLongClick(DynamicView.this);
                        }
                        Log.e("DynamicView", "run: longclick1111111111");
                    }
                }, 1000);
                break;
            // Records the starting distance and angle between the two fingers. It also bases
            // lastRotation on the current rotation, so that two-finger rotation adds to whatever
            // angle the view already has.
            case MotionEvent.ACTION_POINTER_DOWN:
                //多手指按下下记录两手指距离
                currentMode = ActionMode.ZOOM_WITH_TWO_FINGER;
                prevDistance = calculateDistance(curTouch1, curTouch2);
                prevRotation = calculateRotation(curTouch1, curTouch2);
                lastRotation = getRotation();
                break;
            // Once a finger lifts, mode becomes NONE, and the remaining finger's moves do nothing
            // until a new down.
            case MotionEvent.ACTION_POINTER_UP:
                //多手指离开屏幕处理
                currentMode = ActionMode.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if(!isDispathch){
                    return true;
                }
                // Measured from the down position in raw screen pixels. Once the long press is
                // cancelled it stays cancelled for the rest of the gesture, even if the finger
                // comes back.
                if (Math.abs(event.getRawX() - startX) > touchSlop || Math.abs(event.getRawY() - startY) > touchSlop) {
                    handler.removeCallbacksAndMessages(null);
                }
                handleMove(event);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacksAndMessages(null);
                islongClick = false;
                if(operationListener != null){
                    operationListener.onTouchUp();
                }
                break;
            case MotionEvent.ACTION_UP:
                if(!isDispathch){
                    return true;
                }
                long upClickTime = System.currentTimeMillis();
                Log.e("oksticker", "startX: " + startX + " startY:" + startY + " event.getX():" + event.getRawX() + " event.getY():" + event.getRawY());
                // A click needs four things: mode still DRAG (no second finger came down), the
                // finger within slop on both axes, no long press, and at most 200 ms between down
                // and up. For example, an up 150 ms after the down is reported, but one after 250
                // ms is not.
                if (currentMode == ActionMode.DRAG
                        && Math.abs(event.getRawX() - startX) < touchSlop && Math.abs(event.getRawY() - startY) < touchSlop) {
                    // 都在误差范围内，视为点击事件
                    currentMode = ActionMode.CLICK;
                    if(!islongClick){
                        if (null != operationListener && (upClickTime - donwClickTime) <= minClickDelayTime) {
                            operationListener.onDynamicViewClick(this, event.getRawX(), event.getRawY());
                        }
                    }
                }
                handler.removeCallbacksAndMessages(null);
                islongClick = false;
                if (operationListener != null) {
                    operationListener.onTouchUp();
                }
                //恢复模式
                currentMode = ActionMode.NONE;
                // The long press, long-click flag and mode are all cleared before returning, so
                // the next gesture starts clean.
                return false;
            default:
                break;
        }
        //保存上次坐标
        prevTouch1[0] = curTouch1[0];
        prevTouch1[1] = curTouch1[1];
        return true;
    }

    private boolean isDispathch = true;
    public void handleMove(MotionEvent event) {
        switch (currentMode) {
            case ActionMode.DRAG:{
                if (null != operationListener) {
                    // Reports the absolute target position rather than a delta. For example, a
                    // view at x=100 whose finger moves from raw 500 to 530 is reported at 130.
                    operationListener.onMove(this, lastX + event.getRawX() - downX, lastY + event.getRawY() - downY);
                }
                // The actual move uses the mapped delta, while the listener above was given the
                // raw-screen delta. resetLocation then re-applies the content size.
                setX(getX()+curTouch1[0] - prevTouch1[0]);
                setY(getY()+curTouch1[1] - prevTouch1[1]);

                resetLocation();
                break;
            }
            case ActionMode.ZOOM_WITH_TWO_FINGER:{
                //等比例放大缩小从中心缩放的
                setViewCenter();
                //两点的距离
                float distance = calculateDistance(curTouch1, curTouch2);
                float rotation = calculateRotation(curTouch1, curTouch2);//斜率
                Log.e("DynamicView", "roration: " + getRotation());
                // The unsnapped sum is kept in lastRotation, so snapping never sticks. For
                // example, from 89 a +2 move displays 90 (the sum is 91), and a further +3 gives
                // 94, which is shown as is.
                float rotationDegrees = lastRotation + (rotation-prevRotation);
                lastRotation = rotationDegrees;
                // Within 2 degrees of 0 or ±360 the angle snaps to 0, of 90 or -270 to 90, of ±180
                // to 180, and of 270 or -90 to 270. Any other angle is applied unchanged.
                if ((Math.abs(rotationDegrees) <= 2) || (Math.abs(rotationDegrees) >= 358 && Math.abs(rotationDegrees) <= 360)) {
                    rotationDegrees = 0;
                }else if ((rotationDegrees >= 88 && rotationDegrees <= 92)||(rotationDegrees >= -272 && rotationDegrees <= -268)) {       //判断旋转角度，到达90度左右时，自动转换为旋转90，这样避免不容易旋转90度的问题
                    rotationDegrees = 90;
                } else if((rotationDegrees >= 178 && rotationDegrees <= 182)||(rotationDegrees >= -182 && rotationDegrees <= -178)){
                    rotationDegrees = 180;
                } else if((rotationDegrees >= 268 && rotationDegrees <= 272)||(rotationDegrees >= -92 && rotationDegrees <= -88)){
                    rotationDegrees = 270;
                }
                setRotation(rotationDegrees);
                // The distance ratio is multiplied by the current scale, so pinching accumulates.
                // For example, fingers going from 100 to 110 px apart at scaleX 1.5 give 1.65.
                float scale = distance / prevDistance;
                Log.e("okstickerView", "roration: " + rotationDegrees);
                scale(scale*getScaleX());
                //保存当前值
                prevRotation = rotation;
                prevDistance = distance;

                break;
            }
            case ActionMode.ICON:{
                //一个手指进行旋转缩放操作
                float distance = calculateDistance(center, curTouch1);
                float rotation = calculateRotation(center, curTouch1);//斜率
                float delta = rotation - prevRotation;                //旋转角度 [-180°, 180°]

                float row = getRotation() + delta;                    //最终旋转角度
                if ((Math.abs(row) <= 2) || (Math.abs(row) >= 358 && Math.abs(row) <= 360)) {
                    row = 0;
                }else if ((row >= 88 && row <= 92)||(row >= -272 && row <= -268)) {       //判断旋转角度，到达90度左右时，自动转换为旋转90，这样避免不容易旋转90度的问题
                    row = 90;
                } else if((row >= 178 && row <= 182)||(row >= -182 && row <= -178)){
                    row = 180;
                } else if((row >= 268 && row <= 272)||(row >= -92 && row <= -88)){
                    row = 270;
                } else {
                    row = getRotation() + delta;
                }
                setRotation(row);

                Log.e("distance", "distance1: " + distance);
                Log.e("distance", "prevDistance: " + prevDistance);
                float scale = distance / prevDistance;
                scale(scale);			        //缩放

                //保存当前值
                prevRotation = rotation;                    //斜率
                prevDistance = distance;
                break;
            }
            default:
                break;
        }
    }

    /**
     * 计算view中心坐标
     */
    private void setViewCenter(){
        // Center of the layout-size box, found by integer division (201 px gives 100), then mapped
        // through the transform into the same frame as the touch points.
        center[0]=getLayoutParams().width/2;
        center[1]=getLayoutParams().height/2;
        getMatrix().mapPoints(center);
    }

    /**
     * 缩放当前view
     * @param s
     */
    private void scale(float s){
        // s is an absolute scale, clamped so the scaled width stays at least 20 dp and s never
        // exceeds MAX_SCALE. For example, width 100 px at density 2 gives a minimum s of 0.4. An
        // IllegalArgumentException from the setters is printed and swallowed, so the gesture
        // continues.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        //小于了最小宽度  大于了最大缩放倍数
        if((params.width*s)<DensityUtil.dp2px(20)){
            s=DensityUtil.dp2px(20)/params.width;
        }else if (s >= MAX_SCALE) {
            s = MAX_SCALE;
        }
        try {
            setScaleX(s);
            setScaleY(s);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }

        Log.e("oksticker", "scale: "+s + " width: " +params.width);
    }
    /**
     * 重新设置contentView尺寸
     */
    public void resetLocation() {
        setContentViewLocation();
    }

    @Override
    public void setX(float x) {
        super.setX(x);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
        if(elements!=null)
        elements.rotation = rotation;
    }

    /**
     * Upper bound on the absolute scale passed to setScaleX/setScaleY.
     */
    private static final float MAX_SCALE = 5f;

    public void addImageEditView(ImageEditView1 imageEditView1){
        editView1List.add(imageEditView1);
    }
    public List<ImageEditView1> getEditView1List(){
        return editView1List;
    }

    /**
     * During a gesture, onTouchDown comes on each down and its result gates the gesture. onMove
     * follows during a drag, onLongClick after 1000 ms held within slop, onDynamicViewClick after
     * a quick tap, and onTouchUp on up or cancel.
     */
    public interface OnOperationListener {
        void onMove(DynamicView dynamicView, float x, float y);
        void onLongClick(DynamicView dynamicView);

        void onScale(DynamicView dynamicView, float scale);

        void onDynamicViewClick(DynamicView dynamicView,float x, float y);

        boolean onTouchDown();
        void onTouchUp();
    }


    /**
     * Widens from oldW around the horizontal center by shifting x left by half the growth. For
     * example, oldW 200 at scale 1.5 gives width 300 and x = lastX - 50.
     */
    private void resize(float scale) {
        int neww = (int) (oldW * scale);
        setX(lastX - (neww-oldW)/2);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = neww;
        setLayoutParams(params);
        Log.e("=======","neww:"+neww);
        Log.e("=======","getW:"+getWidth());
    }


    /**
     * Compares the first pointer's local coordinates with the child's bounds in this view's
     * coordinates, with the edges counting as inside.
     */
    private boolean isInIcon(MotionEvent event, View view) {
        float l = view.getX();
        float r = view.getX() + view.getWidth();
        float t = view.getY();
        float b = view.getY() + view.getHeight();

        if (event.getX(0) < l || event.getX(0) > r || event.getY(0) < t || event.getY(0) > b) {
            return false;
        }
        return true;
    }
    /**
     * 计算点(x,y)相对于点(px,py)的斜率 [-180°, 180°]
     */
    private float calculateRotation(float[] f1, float[] f2) {
        double x = f1[0] - f2[0];
        double y = f1[1] - f2[1];
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    private float calculateDistance(float[] f1, float[] f2) {
        double x = f1[0] - f2[0];
        double y = f1[1] - f2[1];
        return (float) Math.sqrt(x * x + y * y);
    }
    /**
     * Calculate the mapped center point of the view
     */
    private PointF calculateMidPoint() {
        getMappedCenterPoint(midPoint, point, tmp);
        return midPoint;
    }
    /**
     * Get the mapped center point of the view
     */
    private void getMappedCenterPoint(PointF dst, float[] dstPoint,
                                      float[] srcPoint) {
        getCenterPoint(dst);
        srcPoint[0] = dst.x;
        srcPoint[1] = dst.y;
        getMappedPoints(dstPoint, srcPoint);
        dst.set(dstPoint[0], dstPoint[1]);
    }
    /**
     * Get the center of the view
     */
    private void getCenterPoint(PointF point) {
        float x = getWidth() * 1f / 2f;
        float y = getHeight() * 1f / 2f;
        point.set(x, y);
    }
    /**
     * Get the mapped point with the matrix
     */
    private void getMappedPoints(float[] dst, float[] src) {
        getMatrix().mapPoints(dst, src);
    }

    /**
     * Averages the first two pointers in local coordinates. With a null event or fewer than two
     * pointers it returns (0,0) in the same shared instance.
     */
    public PointF calculateMidPoint(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            midPoint.set(0, 0);
            return midPoint;
        }
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        midPoint.set(x / 2, y / 2);
        return midPoint;
    }
    //保存当前坐标和尺寸相对容器的比例
    public void saveLocation(int containerWidth,int containerHeight) {
        if (elements != null) {
            if (elements.constraints == null) {
                elements.constraints = new Constraints();
            }
            if(elements.constraints.left == null || elements.constraints.top == null){
                elements.constraints.left = new ConstraintsUnit();
                elements.constraints.top = new ConstraintsUnit();
            }
            elements.constraints.left.percentage = (double)getX()/containerWidth;
            elements.constraints.top.percentage = (double)getY()/containerHeight;

            if(elements.constraints.width == null || elements.constraints.height == null){
                elements.constraints.width = new ConstraintsUnit();
                elements.constraints.height = new ConstraintsUnit();
            }
            elements.constraints.width.percentage = (double) getWidth()/containerWidth;
            elements.constraints.height.percentage = (double) getHeight()/containerHeight;
        }
    }

    public void saveScale() {
        if (elements != null) {
            // scale() always sets both axes to the same value, so scaleX alone stands for both.
            elements.scale = getScaleX();
        }
    }

    public void setSelect(boolean select){

        this.selected = select;
    }


}
