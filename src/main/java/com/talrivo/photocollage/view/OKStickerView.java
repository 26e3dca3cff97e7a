/*
 * Wraps one content view, a text or image sticker, in a frame that also holds a border and corner
 * icons, and turns touches into drag, two-finger pinch and rotate, corner-handle scale and rotate,
 * click, double-click, long-click and delete callbacks. Geometry lives in this view's layout
 * params: the content area is the frame minus ICON_WIDTH on each axis, inset by
 * CONTENT_EDGE_DISTANCE, so the icons straddle its corners. After a geometry change, resetLocation
 * re-places icons, border and content and posts a NudgeChangeEvnet. saveLocation and
 * exportLocation write position, size, rotation and alpha back into the content's element as
 * fractions of a given canvas size.
 */
package com.talrivo.photocollage.view;

import android.content.Context;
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
import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.bean.event.NudgeChangeEvnet;
import com.talrivo.photocollage.bean.template.entity.Constraints;
import com.talrivo.photocollage.bean.template.entity.ConstraintsUnit;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.ThreadHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;

/**
 * 堆叠手势缩放
 */
public class OKStickerView extends FrameLayout {
    /**
     * Values for mode; TEXT and STICKER select the content casts used by scaling, resizing, saving
     * and exporting, and any other value skips those branches.
     */
    public static final int MEDIA = 0;
    public static final int STICKER = 1;
    public static final int TEXT = 2;
    public static final int ROTATION = 2;
    private View borderView;
    /**
     * Gap in milliseconds between two ACTION_UP events below which the second tap is reported as a
     * double click.
     */
    private static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;
    /**
     * Extra pixels the border extends past the content area on every side.
     */
    private static final int BORDER_WIDTH = 5;
    /**
     * Side length in pixels of each corner icon; the content is sized to the frame minus
     * ICON_WIDTH on each axis, so half an icon sticks out past each content edge.
     */
    public static final int ICON_WIDTH = (int) DensityUtil.dp2px(40);
    /**
     * Content width divided by content height, icon margin excluded; scale and the resize methods
     * derive the new height from the width with it, so the sticker keeps its proportions.
     */
    private float aspect;

    public static final int CONTENT_EDGE_DISTANCE = ICON_WIDTH / 2;//contentview距离view边缘的距离 范围[0-CONTENT_EDGE_DISTANCE]
    /**
     * Raw screen coordinates of the down event, compared with later raw positions against
     * touchSlop to cancel the long press and to tell a tap from a drag.
     */
    private float startX;
    private float startY;
    private float downX;
    private float downY;
    /**
     * Position of this view when the finger went down; with downX and downY it lets onMove report
     * the drag target as start position plus total raw finger travel.
     */
    private float lastX;
    private float lastY;
    private long donwClickTime; //点击按下时间

    private float oldDistance = 0f;
    private float oldRotation = 0f;
    /**
     * Shared result object returned by both calculateMidPoint methods, so each call overwrites the
     * previous result.
     */
    private PointF midPoint = new PointF();
    private final float[] point = new float[2];
    private final float[] tmp = new float[2];
    private float lastRotation = 0;
    /**
     * Whether the border and icons show; when false, moves are not applied and taps skip the icon
     * hit tests.
     */
    private boolean isShowBorderAndIcon = true;
    private long lastClickTime = 0;//最后一次触发单击事件的时间
    private int minClickDelayTime = DEFAULT_MIN_CLICK_DELAY_TIME;//双击的时间阈值
    /**
     * Set by the delayed long-press runnable; while true, the following ACTION_UP reports no
     * click. Reset on up and cancel.
     */
    public boolean islongClick = false;
    public int mode;
    /**
     * Holds only the pending long-press runnable, so removeCallbacksAndMessages(null) is enough to
     * cancel it.
     */
    private Handler handler = new Handler();
    /**
     * Gate for touch handling: until setSelect(true) is called, onTouchEvent returns false and the
     * view takes no gestures.
     */
    private boolean isSelect = false;

    /**
     * Scratch pivot: setViewCenter fills it with the frame center mapped through the view matrix,
     * and two-finger zoom overwrites it with the finger midpoint; scale places the resized frame
     * around it.
     */
    private float[] center = new float[2];
    /**
     * Current first and second pointer positions, mapped through this view's matrix in
     * onTouchEvent so gesture geometry is measured outside the view's own rotation.
     */
    private float[] curTouch1 = new float[2];
    private float[] curTouch2 = new float[2];
    /**
     * First pointer position from the previous event; a drag step moves the view by its difference
     * to curTouch1.
     */
    private float[] prevTouch1 = new float[2];
    /**
     * Baselines from the previous step of a scale or rotate gesture; each move scales by
     * distance/prevDistance and rotates by rotation - prevRotation, then stores the new values.
     */
    private float prevDistance = 0f;
    private float prevRotation = 0f;

    /**
     * Aspect is read from layout params before the content is attached, so params must already be
     * set. Example: params 320 x 220 with ICON_WIDTH 120 give aspect 200/100 = 2. The content is
     * added only if it has no parent, so passing an attached view only re-places it.
     */
    public void addContentView(View contentView) {
        this.contentView = contentView;
        aspect = (float) (getLayoutParams().width - ICON_WIDTH) / (getLayoutParams().height - ICON_WIDTH);

        setContentViewLocation();
        if (contentView != null && contentView.getParent() == null) addView(contentView);
    }

    /**
     * Gesture kinds tracked in currentMode; ICON means the finger went down on the scale handle,
     * and CLICK is held only briefly inside ACTION_UP before returning to NONE.
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface ActionMode {
        int NONE = 0;
        int DRAG = 1;       //拖动
        int ZOOM_WITH_TWO_FINGER = 2;   //放大缩小旋转
        int ICON = 3; //点击了图标
        int CLICK = 4; //点击
    }

    /**
     * Gesture in progress; chosen on down and pointer down, read by handleMove and by ACTION_UP.
     */
    private int currentMode = ActionMode.NONE;

    //删除的icon
    private ImageView deleteIcon;

    //折叠的icon
    private ImageView flipIcon;
    //缩放的icon
    private ImageView scaleIcon;

    //内容的view不是全适配,需要全适配可以使用@addContentView
    protected View contentView;
    protected Context context;
    private TouchActionCallback touchCallback;

    public OKStickerView(Context context, int mode) {
        this(context, null, mode);
    }

    public OKStickerView(Context context, AttributeSet attrs, int mode) {
        this(context, attrs, 0, mode);
    }

    /**
     * System touch slop in pixels; travel beyond it on either axis cancels the long press, and
     * travel below it on both axes lets ACTION_UP count as a tap.
     */
    private final int touchSlop;

    /**
     * The border is added before the icons, so the icons sit above it in child order. setLocation
     * is posted through ThreadHelper instead of being run here, because every placement reads
     * getLayoutParams(), which is null until params are assigned.
     */
    public OKStickerView(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        this.mode = mode;
        initBorderView();
        initDefaultIcon();
        ThreadHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                setLocation();
            }
        }, 100);

    }

    public View getContentView() {
        return contentView;
    }

    /**
     * 返回旋转角度
     */
    public float getRotationDegrees() {
        return lastRotation;
    }

    /**
     * Top-left corner of the content area in the parent, ignoring rotation: the frame position
     * plus the half-icon inset.
     */
    public PointF getOriginalPoint() {
        return new PointF(getX() + CONTENT_EDGE_DISTANCE, getY() + CONTENT_EDGE_DISTANCE);
    }


    /**
     * These use the measured size, not the layout params that the resize methods write, so they
     * reflect a change only after the next layout pass.
     */
    public float getContentW() {
        return getWidth() - ICON_WIDTH;
    }

    public float getContentH() {
        return getHeight() - ICON_WIDTH;
    }


    public boolean isShowBorderAndIcon() {
        return isShowBorderAndIcon;
    }

    /**
     * Showing also restores full opacity; hiding leaves alpha as it is. The flip icon's visibility
     * is not changed here.
     */
    public void setShowBorderAndIcon(boolean showBorderAndIcon) {
        if (showBorderAndIcon) {
            setAlpha(1f);
        }
        isShowBorderAndIcon = showBorderAndIcon;
        int visiableFlag = View.GONE;
        if (isShowBorderAndIcon) {
            visiableFlag = View.VISIBLE;
        }
        deleteIcon.setVisibility(visiableFlag);
        scaleIcon.setVisibility(visiableFlag);
        borderView.setVisibility(visiableFlag);
    }

    public void setOperationListener(OnOperationListener onOperationListener) {
        this.operationListener = onOperationListener;
    }

    public void setTouchCallback(TouchActionCallback TouchCallback) {
        this.touchCallback = TouchCallback;
    }

    /**
     * Re-places icons, border and content from the current layout params without posting the nudge
     * event that resetLocation sends.
     */
    public void setLocation() {
        setIconLocation();
        setBorderviewLocation();
        setContentViewLocation();
    }

    /**
     * The three icons share one ICON_WIDTH-square LayoutParams instance. Only delete and scale are
     * attached here; the flip icon is attached by showExtraButton and gets no drawable in this
     * class.
     */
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
        addView(deleteIcon);
        addView(scaleIcon);
        invalidate();
    }

    /**
     * After each layout the frame height is reset to the content view's height plus a 40 dp icon
     * margin, which needs contentView set before the first layout pass.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.height = contentView.getHeight() + (int) DensityUtil.dp2px(40);
        setLayoutParams(layoutParams);
        invalidate();
    }

    /**
     * Attaches the flip icon at most once; the parent check avoids adding a child that already has
     * a parent, which addView rejects with an exception.
     */
    public void showExtraButton() {
        if (flipIcon.getParent() == null) {
            addView(flipIcon);
        }
    }

    private void initBorderView() {
        borderView = new View(context);
        borderView.setBackground(getResources().getDrawable(R.drawable.sticker_rect));
        addView(borderView);
    }


    /**
     * Delete icon goes top-left, scale icon bottom-right and flip icon bottom-left, each centered
     * on a content corner; bringing them to front keeps them drawn over content added after them.
     */
    private void setIconLocation() {
        deleteIcon.setX(0);
        deleteIcon.setY(0);
        flipIcon.setX(0);
        scaleIcon.setX(getLayoutParams().width - ICON_WIDTH);
        scaleIcon.setY(getLayoutParams().height - ICON_WIDTH);
        flipIcon.setY(getLayoutParams().height - ICON_WIDTH);
        bringChildToFront(deleteIcon);
        bringChildToFront(scaleIcon);
        bringChildToFront(flipIcon);
    }

    /**
     * The border is the content rectangle grown by BORDER_WIDTH on each side. Example: frame 320 x
     * 220 with ICON_WIDTH 120 gives a 210 x 110 border at CONTENT_EDGE_DISTANCE - 5 on both axes.
     */
    private void setBorderviewLocation() {
        borderView.setLayoutParams(new LayoutParams(getLayoutParams().width - ICON_WIDTH + 2 * BORDER_WIDTH,
                getLayoutParams().height - ICON_WIDTH + 2 * BORDER_WIDTH));
        borderView.setX(CONTENT_EDGE_DISTANCE - BORDER_WIDTH);
        borderView.setY(CONTENT_EDGE_DISTANCE - BORDER_WIDTH);
    }


    //只用来处理文字
    public void resetLocationWidthContentViewSize(int width, int height) {
        // contentView must be a StrokeTextView. The old frame size decides how far to shift so the
        // aligned edge stays put. Example: old width 300, new content 250 with ICON_WIDTH 120
        // gives growth 70; right alignment moves x left by 70, center by 35, and left alignment
        // keeps x so the left edge stays.
        int oldWidth = getWidth();
        int oldHeight = getHeight();

        getLayoutParams().width = width + ICON_WIDTH;
        getLayoutParams().height = height + ICON_WIDTH;
        aspect = width * 1.0f / height;
        // Only centered text also shifts vertically, by half the height growth; left and right
        // alignment keep y, so the frame grows downward.
        if (!"left".equals(((StrokeTextView) contentView).getTextElement().textAlignment)) {
            if ("right".equals(((StrokeTextView) contentView).getTextElement().textAlignment)) {
                setX(getX() - (width + ICON_WIDTH - oldWidth));
            } else if ("center".equals(((StrokeTextView) contentView).getTextElement().textAlignment)) {
                setX(getX() - (width + ICON_WIDTH - oldWidth) / 2f);
                setY(getY() - (height + ICON_WIDTH - oldHeight) / 2f);
            }
        }

        // Re-places the children for the new params and posts the nudge event.
        resetLocation();
    }

    /**
     * Keeps the frame width and x, derives a new height from the new aspect and recenters
     * vertically on the mapped center from setViewCenter; an unchanged aspect returns before
     * touching anything. Example: width 320, ICON_WIDTH 120, aspect 4 give height 200/4 + 120 =
     * 170.
     */
    public void resetLocationWidthContentViewSize(float aspt) {
        if (aspect == aspt) return;
        aspect = aspt;
        setViewCenter();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = (int) ((getLayoutParams().width - ICON_WIDTH) / aspect + ICON_WIDTH);
        setY(center[1] - getLayoutParams().height / 2f);
        resetLocation();
    }


    /**
     * Scale is the ratio of new to old content width. Example: params width 320, ICON_WIDTH 120,
     * new width 420 give 300/200 = 1.5, and text font size becomes the paint's current size in sp
     * times 1.5. The frame is recentred on the mapped center and a nudge event with a first value
     * of 0 is posted.
     */
    public void resetLocationWidthSize(float newWidth) {
        float scale = (newWidth - ICON_WIDTH) / (getLayoutParams().width - ICON_WIDTH);
        Log.e("OkStickerView", "scale: " + scale);
        Log.e("OkStickerView", "width: " + newWidth + " ow: " + getWidth() + " gw: " + getLayoutParams().width);
        setViewCenter();
        Log.e("Oksticker", "center: x: " + center[0] + " y: " + center[1]);
        getLayoutParams().width = (int) newWidth;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = (int) ((getLayoutParams().width - ICON_WIDTH) / aspect + ICON_WIDTH);
        if (mode == TEXT) {
            ((StrokeTextView) getContentView()).getTextElement().fontSize =
                    DensityUtil.px2sp(((StrokeTextView) getContentView()).getPaint().getTextSize())
                            * scale;
        }

        setX(center[0] - getLayoutParams().width / 2f);
        setY(center[1] - getLayoutParams().height / 2f);
        setIconLocation();
        setBorderviewLocation();
        setContentViewLocation();
        EventBus.getDefault().post(new NudgeChangeEvnet(0f, (int) getRotation(), getX(), getY()));
    }


    /**
     * Content fills the frame minus ICON_WIDTH on each axis at the half-icon offset; missing or
     * foreign params are replaced by this FrameLayout's LayoutParams so width and height can be
     * written.
     */
    private void setContentViewLocation() {
        if (contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            LayoutParams layoutParams;
            if (params == null) {
                layoutParams = new LayoutParams(0, 0);
            } else if (params instanceof LayoutParams) {
                layoutParams = (LayoutParams) contentView.getLayoutParams();
            } else {
                layoutParams = new LayoutParams(params);
            }
            layoutParams.width = getLayoutParams().width - ICON_WIDTH;
            layoutParams.height = getLayoutParams().height - ICON_WIDTH;
            contentView.setLayoutParams(layoutParams);
            contentView.setX(ICON_WIDTH / 2);
            contentView.setY(CONTENT_EDGE_DISTANCE);
            contentView.invalidate();
        }
    }

    /**
     * Receives gesture results; every call site checks it for null, so leaving it unset just drops
     * those events.
     */
    public OnOperationListener operationListener;

    /**
     * Callbacks raised from onTouchEvent, handleMove and scale; onMove fires on every drag step
     * and onScale on every scale step.
     */
    public interface OnOperationListener {
        void onDeleteClick(OKStickerView stickerView);

        void onMove(OKStickerView stickerView, float dx, float dy);

        void onScale();

        void onStickerExtraClick(OKStickerView stickerView);

        void onStickerDoubleClick(OKStickerView stickerView);

        void onStickerClick(OKStickerView stickerView);

        void onTouchUp();

        void onLongClick(OKStickerView stickerView);
    }

    /**
     * Returning false on down means this view gets no further events of that gesture, which lets
     * touches pass through unselected views, views without content and locked stickers or text.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSelect || getContentView() == null) return false;
        if (getContentView() instanceof StickerImageView && ((StickerImageView) getContentView()).stickerElement.lock) {
            return false;
        }
        if (getContentView() instanceof StrokeTextView && ((StrokeTextView) getContentView()).getTextElement() != null && ((StrokeTextView) getContentView()).getTextElement().lock) {
            return false;
        }

        // Points are mapped through getMatrix so later math works in a frame that does not rotate
        // with the view; the second pointer is read only when present.
        curTouch1[0] = event.getX();
        curTouch1[1] = event.getY();
        getMatrix().mapPoints(curTouch1);

        if (event.getPointerCount() >= 2) {
            curTouch2[0] = event.getX(1);
            curTouch2[1] = event.getY(1);
            getMatrix().mapPoints(curTouch2);
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            // Down on the visible scale handle starts ICON mode with baselines measured from the
            // view center; anywhere else starts DRAG and schedules a long press after 1000 ms,
            // canceled by movement or lift.
            case MotionEvent.ACTION_DOWN: {
                donwClickTime = System.currentTimeMillis();
                startX = event.getRawX();
                startY = event.getRawY();

                lastX = getX();
                lastY = getY();
                downX = startX;
                downY = startY;
                Log.e("oksticker", "startX: " + startX + " startY:" + startY + " event.getX():" + event.getRawX() + " event.getY():" + event.getRawY());
                if (isInIcon(event, scaleIcon) && isShowBorderAndIcon) {
                    currentMode = ActionMode.ICON;
                    setViewCenter();
                    prevDistance = calculateDistance(center, curTouch1);
                    prevRotation = calculateRotation(center, curTouch1);
                } else {
                    currentMode = ActionMode.DRAG;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            islongClick = true;
                            if (operationListener != null) {
                                operationListener.onLongClick(OKStickerView.this);
                            }
                            Log.e("DynamicView", "run: longclick1111111111");
                            //如果你想要即时触发长按事件,而不需要等待用户放开手指的话,你可以写在这里
                        }
                    }, 1000);
                }
                if (touchCallback != null) {
                    touchCallback.onTouchDown();

                }
                break;

            }
            // A second finger switches to two-finger mode whatever came before, baselining
            // distance and angle between the fingers.
            case MotionEvent.ACTION_POINTER_DOWN:
                currentMode = ActionMode.ZOOM_WITH_TWO_FINGER;
                prevDistance = calculateDistance(curTouch1, curTouch2);
                prevRotation = calculateRotation(curTouch1, curTouch2);
                break;
            case MotionEvent.ACTION_MOVE: {
                // The slop check uses raw coordinates against the down point, so travel counts
                // even after the view itself has moved.
                if (Math.abs(event.getRawX() - startX) > touchSlop || Math.abs(event.getRawY() - startY) > touchSlop) {
                    // 移动距离超过mTouchSlop阀值就认为是移动,取消长按事件
                    handler.removeCallbacksAndMessages(null);
                }

                // With border and icons hidden the move is not applied, so the sticker is neither
                // dragged nor scaled, but the long press above is still canceled by the movement.
                if (!isShowBorderAndIcon) {
                    return false;
                }

                handleMove(event);
                invalidate();
                break;

            }
            // Lifting one of two fingers ends the gesture, so the remaining finger neither drags
            // nor zooms until a new down.
            case MotionEvent.ACTION_POINTER_UP:
                currentMode = ActionMode.NONE;
                break;
            // A tap is a DRAG that ended within touchSlop of the down point on both axes with no
            // long press fired; its time is compared with any previous ACTION_UP, even one ending
            // a drag, so two taps under 200 ms apart give a double click.
            case MotionEvent.ACTION_UP:
                long clickTime = System.currentTimeMillis();

                Log.e("oksticker", "startX: " + startX + " startY:" + startY + " event.getX():" + event.getRawX() + " event.getY():" + event.getRawY());
                if (currentMode == ActionMode.DRAG && Math.abs(event.getRawX() - startX) < touchSlop && Math.abs(event.getRawY() - startY) < touchSlop) {
                    // 抬起的坐标与按下的坐标间距小于touchSlop,就认为不属于拖动
                    currentMode = ActionMode.CLICK;
                    //长按没有触发继续判断
                    if (!islongClick) {
                        // With the border hidden, icons are not hit-tested and a tap anywhere is a
                        // click or double click.
                        if (!isShowBorderAndIcon) {
                            if (clickTime - lastClickTime < minClickDelayTime) {
                                if (operationListener != null) {
                                    operationListener.onStickerDoubleClick(OKStickerView.this);
                                }
                            } else {

                                if (operationListener != null) {
                                    operationListener.onStickerClick(OKStickerView.this);
                                }
                            }
                        } else {
                            // With the border shown, the tap is tested against delete, flip and
                            // scale icons in that order; a tap on the scale icon reports nothing.
                            if (isInIcon(event, deleteIcon)) {
                                if (operationListener != null) {
                                    operationListener.onDeleteClick(OKStickerView.this);
                                }

                            } else if (isInIcon(event, flipIcon)) {
                                if (operationListener != null) {
                                    operationListener.onStickerExtraClick(OKStickerView.this);
                                }
                            } else if (isInIcon(event, scaleIcon)) {

                            } else { //点击stickerview
                                if (clickTime - lastClickTime < minClickDelayTime) {
                                    if (operationListener != null) {
                                        operationListener.onStickerDoubleClick(OKStickerView.this);
                                    }

                                } else {

                                    if (operationListener != null) {
                                        operationListener.onStickerClick(OKStickerView.this);
                                    }

                                }

                            }

                        }


                    }


                }

                // Every up ends the gesture, records its time for double-click detection, cancels
                // a pending long press and reports onTouchUp to the operation listener.
                currentMode = ActionMode.NONE;
                lastClickTime = clickTime;

                handler.removeCallbacksAndMessages(null);
                islongClick = false;
                if (operationListener != null) {
                    operationListener.onTouchUp();
                }
                break;
            // A cancel clears the long press and reports to the touch callback, not to the
            // operation listener; currentMode keeps its value until the next down.
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacksAndMessages(null);
                islongClick = false;
                if (touchCallback != null) {
                    touchCallback.onTouchUp();
                }
                break;
        }
        // The current first point becomes the baseline for the next drag step.
        prevTouch1[0] = curTouch1[0];
        prevTouch1[1] = curTouch1[1];

        return true;
    }

    /**
     * Applies one move step for the current mode; NONE and CLICK change nothing.
     */
    public void handleMove(MotionEvent event) {
        float distance, rotation;
        switch (currentMode) {
            case ActionMode.ZOOM_WITH_TWO_FINGER:
                // The center filled here is overwritten right away by the finger midpoint, so the
                // frame scales around the point between the fingers.
                setViewCenter();
                distance = calculateDistance(curTouch1, curTouch2);
                rotation = calculateRotation(curTouch1, curTouch2);

                center[0] = curTouch1[0] / 2 + curTouch2[0] / 2;
                center[1] = curTouch1[1] / 2 + curTouch2[1] / 2;
                // Rotation adds the change in finger angle and snaps within 2 degrees of a right
                // angle. Example: 89.5 becomes 90, -91 becomes 270, 359 becomes 0, and 45 stays
                // 45.
                float roration = getRotation() + (rotation - prevRotation);
                if (((Math.abs(roration) <= 2) || (Math.abs(roration) >= 358 && Math.abs(roration) <= 360))) {
                    setRotation(0);
                } else if ((roration >= 88 && roration <= 92) || (roration >= -272 && roration <= -268)) {
                    setRotation(90);
                } else if ((roration >= 178 && roration <= 182) || (roration >= -182 && roration <= -178)) {
                    setRotation(180);
                } else if ((roration >= 268 && roration <= 272) || (roration >= -92 && roration <= -88)) {
                    setRotation(270);
                } else {
                    setRotation(roration);
                }
                Log.e("okstickerView", "roration: " + roration);
                // distance/prevDistance is the step ratio; fingers moving from 100 px to 120 px
                // apart give 1.2.
                scale(distance / prevDistance);
                resetLocation();
                prevRotation = rotation;
                prevDistance = distance;
                break;

            // Moves by the mapped finger step and reports the target as down position plus raw
            // travel since down; example: view at x 50 on down and a finger moved 30 px gives 80.
            case ActionMode.DRAG:
                setX(getX() + curTouch1[0] - prevTouch1[0]);
                setY(getY() + curTouch1[1] - prevTouch1[1]);
                resetLocation();
                if (operationListener != null) {
                    operationListener.onMove(OKStickerView.this, lastX + event.getRawX() - downX, lastY + event.getRawY() - downY);
                }
                break;

            // Dragging the scale handle works around the view center: the change in the finger's
            // angle around it rotates the view, and the ratio of its distance to it scales the
            // view, with the same snapping as two-finger mode.
            case ActionMode.ICON:

                setViewCenter();
                distance = calculateDistance(center, curTouch1);
                rotation = calculateRotation(center, curTouch1);
                roration = getRotation() + (rotation - prevRotation);
                if (((Math.abs(roration) <= 2) || (Math.abs(roration) >= 358 && Math.abs(roration) <= 360))) {
                    setRotation(0);
                } else if ((roration >= 88 && roration <= 92) || (roration >= -272 && roration <= -268)) {
                    setRotation(90);
                } else if ((roration >= 178 && roration <= 182) || (roration >= -182 && roration <= -178)) {
                    setRotation(180);
                } else if ((roration >= 268 && roration <= 272) || (roration >= -92 && roration <= -88)) {
                    setRotation(270);
                } else {
                    setRotation(roration);
                }

                Log.e("distance", "distance1: " + distance);
                Log.e("distance", "prevDistance: " + prevDistance);
                scale(distance / prevDistance);
                resetLocation();
                prevRotation = rotation;
                prevDistance = distance;
                break;
            case ActionMode.CLICK:
                break;

        }


    }

    /**
     * Center of the frame from the layout params, mapped through the view matrix so it includes
     * rotation and translation.
     */
    private void setViewCenter() {
        center[0] = getLayoutParams().width / 2f;
        center[1] = getLayoutParams().height / 2f;
        getMatrix().mapPoints(center);
    }


    // 缩放
    private void scale(float scale) {

        //sticker的宽高等比
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        //限制sticker缩小不能小于一定大小
        if (mode == TEXT) {
            // Text content height cannot shrink below 10 dp; other content width cannot shrink
            // below ICON_WIDTH. Example: content width 180, ICON_WIDTH 120 and scale 0.5 would
            // give 90, so scale becomes 120/180, about 0.667.
            if (((layoutParams.height - ICON_WIDTH) * scale < DensityUtil.dp2px(10))) {
                scale = DensityUtil.dp2px(10) / (layoutParams.height - ICON_WIDTH);
            }
        } else {
            if ((layoutParams.width - ICON_WIDTH) * scale < ICON_WIDTH) {
                scale = ICON_WIDTH / (float) (layoutParams.width - ICON_WIDTH);
            }
        }

        // Width is truncated to whole pixels, so ssc is the ratio actually applied and drives the
        // text font size; height follows from aspect. Example: content 180 times 1.2 gives 216,
        // width 336, ssc 1.2, and with aspect 2 height 108 + 120 = 228.
        int newWidth = (int) ((layoutParams.width - ICON_WIDTH) * scale) + ICON_WIDTH;
        float ssc = (newWidth - ICON_WIDTH) * 1.0f / (layoutParams.width - ICON_WIDTH);
        layoutParams.width = newWidth;
        layoutParams.height = (int) ((layoutParams.width - ICON_WIDTH) / aspect + ICON_WIDTH);
        // Places the resized frame so its middle sits on center, which the caller must fill first.
        setX(center[0] - layoutParams.width / 2f);
        setY(center[1] - layoutParams.height / 2f);
        Log.e("Oksticker11111", "width: " + layoutParams.width);
        Log.e("Oksticker11111", "height: " + layoutParams.height);
        Log.e("Oksticker11111", "aspect: " + aspect);
        if (mode == TEXT) {
            ((StrokeTextView) getContentView()).getTextElement().fontSize =
                    DensityUtil.px2sp(((StrokeTextView) getContentView()).getPaint().getTextSize())
                            * ssc;
        }
        Log.e("oksticker", "scale: " + ssc + " width: " + layoutParams.width);
        if (operationListener != null) {
            operationListener.onScale();
        }
    }

    /**
     * Re-places children and posts a NudgeChangeEvnet with the measured width over
     * EditActivity.MAX_SIZE, the rotation truncated to whole degrees and the current position.
     */
    public void resetLocation() {
        setIconLocation();
        setBorderviewLocation();
        setContentViewLocation();

        EventBus.getDefault().post(new NudgeChangeEvnet(getWidth() / EditActivity.MAX_SIZE, (int) getRotation(), getX(), getY()));
    }

    @Override
    public void setX(float x) {
        super.setX(x);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
    }


    /**
     * Shifts the view by a relative offset without re-placing its children or posting an event.
     */
    public void setTranslate(float dx, float dy) {
        setX(getX() + dx);
        setY(getY() + dy);
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
    }

    private int oldW;
    private int oldH;

    private void resize(float scale) {
        int neww = (int) (oldW * scale);
        setX(lastX - (neww - oldW) / 2);
        ViewGroup.LayoutParams params = (LayoutParams) getLayoutParams();
        params.width = neww;
        setLayoutParams(params);
        Log.e("=======", "neww:" + neww);
        Log.e("=======", "getW:" + getWidth());
    }


    /**
     * Hit test of the first pointer, in this view's local coordinates, against a child's current
     * position and size, edges included.
     */
    private boolean isInIcon(MotionEvent event, View view) {

        float left = view.getX();
        float right = view.getX() + view.getWidth();
        float top = view.getY();
        float bottom = view.getY() + view.getHeight();
        if (event.getX(0) < left || event.getX(0) > right) {
            return false;
        }
        if (event.getY(0) < top || event.getY(0) > bottom) {
            return false;
        }
        return true;
    }


    // 计算旋转角度
    private float calculateRotation(float[] tch1, float[] tch2) {
        // Angle in degrees of tch1 seen from tch2, from atan2 in the range -180 to 180; with y
        // pointing down, tch1 at (0,10) and tch2 at (0,0) give 90.
        double x = tch1[0] - tch2[0];
        double y = tch1[1] - tch2[1];
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    // 计算两点直接距离
    private float calculateDistance(float[] a, float[] b) {
        // Euclidean distance computed in double precision and returned as float.
        double dx = a[0] - b[0];
        double dy = a[1] - b[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Fills and returns the shared midPoint, so the result changes on the next call.
     */
    private PointF calculateMidPoint() {
        getMappedCenterPoint(midPoint, point, tmp);
        return midPoint;
    }

    /**
     * Takes the unmapped center from the measured size, copies it into tmp, maps it through the
     * view matrix into tmpPoint and writes the result into dst.
     */
    private void getMappedCenterPoint(PointF dst, float[] tmpPoint, float[] tmp) {
        getCenterPoint(dst);
        tmp[0] = dst.x;
        tmp[1] = dst.y;
        getMappedPoints(tmpPoint, tmp);
        dst.set(tmpPoint[0], tmpPoint[1]);
    }

    private void getCenterPoint(PointF point) {
        point.set(getWidth() * 1f / 2, getHeight() * 1f / 2);
    }

    private void getMappedPoints(float[] dst, float[] src) {
        getMatrix().mapPoints(dst, src);
    }

    /**
     * Midpoint of the first two pointers in event coordinates, not mapped; with no event or fewer
     * than two pointers it returns (0,0). The result is the shared midPoint instance.
     */
    public PointF calculateMidPoint(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            midPoint.set(0, 0);
            return midPoint;
        }
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        midPoint.set(x, y);
        return midPoint;
    }

    /**
     * Stores the content area, not the whole frame, as fractions of the given canvas size: left is
     * the content's top-left x and widths exclude ICON_WIDTH. Example: canvas width 1080, x 100
     * and CONTENT_EDGE_DISTANCE 60 give left 160/1080, about 0.148. Missing constraints are
     * created first; x and y are truncated to int while w and h are the whole frame. Other modes
     * write nothing.
     */
    public void saveLocation(int width, int height) {
        if (contentView == null) {
            return;
        }
        if (mode == OKStickerView.TEXT) {
            StrokeTextView stickerView = (StrokeTextView) contentView;
            stickerView.getTextElement().roration = getRotation();
            stickerView.getTextElement().alpha = stickerView.getAlpha();
            if (stickerView.getTextElement().constraints == null) {
                stickerView.getTextElement().constraints = new Constraints();
                stickerView.getTextElement().constraints = new Constraints();
                stickerView.getTextElement().constraints.left = new ConstraintsUnit();
                stickerView.getTextElement().constraints.top = new ConstraintsUnit();
                stickerView.getTextElement().constraints.width = new ConstraintsUnit();
                stickerView.getTextElement().constraints.height = new ConstraintsUnit();
            }
            if (stickerView.getTextElement().constraints.left == null) {
                stickerView.getTextElement().constraints.left = new ConstraintsUnit();
                stickerView.getTextElement().constraints.top = new ConstraintsUnit();
                stickerView.getTextElement().constraints.width = new ConstraintsUnit();
                stickerView.getTextElement().constraints.height = new ConstraintsUnit();
            }
            stickerView.getTextElement().constraints.x = (int) getX();
            stickerView.getTextElement().constraints.y = (int) getY();
            stickerView.getTextElement().constraints.w = getWidth();
            stickerView.getTextElement().constraints.h = getHeight();

            stickerView.getTextElement().constraints.left.percentage = (getX() + CONTENT_EDGE_DISTANCE) / (double) width;
            stickerView.getTextElement().constraints.top.percentage = (getY() + CONTENT_EDGE_DISTANCE) / (double) height;
            stickerView.getTextElement().constraints.width.percentage = (getWidth() - ICON_WIDTH) / (double) width;
            stickerView.getTextElement().constraints.height.percentage = (getHeight() - ICON_WIDTH) / (double) height;
        } else if (mode == OKStickerView.STICKER) {
            StickerImageView stickerView = (StickerImageView) contentView;

            stickerView.stickerElement.roration = getRotation();
            // Sticker alpha comes from getStickerAlpha scaled from 0–255 to 0–1, while text alpha
            // is the view alpha.
            stickerView.stickerElement.alpha = (stickerView.getStickerAlpha() / 255f);
            if (stickerView.stickerElement.constraints == null) {
                stickerView.stickerElement.constraints = new Constraints();
            }
            if (stickerView.stickerElement.constraints.left == null) {
                stickerView.stickerElement.constraints.left = new ConstraintsUnit();
                stickerView.stickerElement.constraints.top = new ConstraintsUnit();
                stickerView.stickerElement.constraints.width = new ConstraintsUnit();
                stickerView.stickerElement.constraints.height = new ConstraintsUnit();
            }
            stickerView.stickerElement.constraints.x = (int) getX();
            stickerView.stickerElement.constraints.y = (int) getY();
            stickerView.stickerElement.constraints.w = getWidth();
            stickerView.stickerElement.constraints.h = getHeight();

            stickerView.stickerElement.constraints.left.percentage = (getX() + CONTENT_EDGE_DISTANCE) / (double) width;
            stickerView.stickerElement.constraints.top.percentage = (getY() + CONTENT_EDGE_DISTANCE) / (double) height;
            stickerView.stickerElement.constraints.width.percentage = (getWidth() - ICON_WIDTH) / (double) width;
            stickerView.stickerElement.constraints.height.percentage = (getHeight() - ICON_WIDTH) / (double) height;

        }


    }

    /**
     * Like saveLocation, but the fractions describe the whole frame, icons included: left is x
     * over width and width is getWidth() over width. Sticker alpha here is the view alpha, not the
     * sticker alpha.
     */
    public void exportLocation(int width, int height) {
        if (contentView == null) {
            return;
        }
        if (mode == OKStickerView.TEXT) {
            StrokeTextView stickerView = (StrokeTextView) contentView;
            stickerView.getTextElement().roration = getRotation();
            stickerView.getTextElement().alpha = stickerView.getAlpha();
            if (stickerView.getTextElement().constraints == null) {
                stickerView.getTextElement().constraints = new Constraints();
                stickerView.getTextElement().constraints = new Constraints();
                stickerView.getTextElement().constraints.left = new ConstraintsUnit();
                stickerView.getTextElement().constraints.top = new ConstraintsUnit();
                stickerView.getTextElement().constraints.width = new ConstraintsUnit();
                stickerView.getTextElement().constraints.height = new ConstraintsUnit();
            }
            if (stickerView.getTextElement().constraints.left == null) {
                stickerView.getTextElement().constraints.left = new ConstraintsUnit();
                stickerView.getTextElement().constraints.top = new ConstraintsUnit();
                stickerView.getTextElement().constraints.width = new ConstraintsUnit();
                stickerView.getTextElement().constraints.height = new ConstraintsUnit();
            }
            stickerView.getTextElement().constraints.x = (int) getX();
            stickerView.getTextElement().constraints.y = (int) getY();
            stickerView.getTextElement().constraints.w = getWidth();
            stickerView.getTextElement().constraints.h = getHeight();

            stickerView.getTextElement().constraints.left.percentage = getX() / (double) width;
            stickerView.getTextElement().constraints.top.percentage = getY() / (double) height;
            stickerView.getTextElement().constraints.width.percentage = getWidth() / (double) width;
            stickerView.getTextElement().constraints.height.percentage = getHeight() / (double) height;
        } else if (mode == OKStickerView.STICKER) {
            StickerImageView stickerView = (StickerImageView) contentView;

            stickerView.stickerElement.roration = getRotation();
            stickerView.stickerElement.alpha = stickerView.getAlpha();
            if (stickerView.stickerElement.constraints == null) {
                stickerView.stickerElement.constraints = new Constraints();
            }
            if (stickerView.stickerElement.constraints.left == null) {
                stickerView.stickerElement.constraints.left = new ConstraintsUnit();
                stickerView.stickerElement.constraints.top = new ConstraintsUnit();
                stickerView.stickerElement.constraints.width = new ConstraintsUnit();
                stickerView.stickerElement.constraints.height = new ConstraintsUnit();
            }
            stickerView.stickerElement.constraints.x = (int) getX();
            stickerView.stickerElement.constraints.y = (int) getY();
            stickerView.stickerElement.constraints.w = getWidth();
            stickerView.stickerElement.constraints.h = getHeight();

            stickerView.stickerElement.constraints.left.percentage = getX() / (double) width;
            stickerView.stickerElement.constraints.top.percentage = getY() / (double) height;
            stickerView.stickerElement.constraints.width.percentage = getWidth() / (double) width;
            stickerView.stickerElement.constraints.height.percentage = getHeight() / (double) height;

        }
    }

    /**
     * Only selected views handle touches; onTouchEvent returns false while this is false.
     */
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * Receives down and cancel events; ACTION_UP goes to operationListener.onTouchUp instead.
     */
    public interface TouchActionCallback {
        void onTouchDown();

        void onTouchUp();

    }
}
