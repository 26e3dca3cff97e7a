/*
 * Records finger strokes as a list of actions, redraws them each frame and keeps a second list for
 * redo. A touch-down builds the current action from the selected type and brush settings, and
 * moves extend it. Touch-up moves it into the committed list and clears the redo list. Undo, redo,
 * reset and list replacement each post a DoodleUpdateEvent with both list sizes so listeners can
 * refresh. getBitmap renders the committed actions offscreen and crops them to the bounds of the
 * recorded path points, and saveBitmap writes that crop as a PNG.
 */
package com.talrivo.photocollage.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.event.DoodleUpdateEvent;
import com.talrivo.photocollage.util.MathUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DoodleView1 extends View {

    private static final String TAG = "DoodleView1";
    private Bitmap mBitmap;
    /**
     * Action the finger is drawing now; null between a touch-up and the next touch-down.
     */
    private BaseAction curAction = null;

    public DoodleView1(Context context) {
        this(context, null);
    }

    /**
     * Touch-down position, paired with the touch-up point to set mDirtyRect.
     */
    private float mLastTouchX;
    private float mLastTouchY;
    private RectF mDirtyRect;
    private int currentColor = Color.parseColor("#ffd4dc");
    private int currentSize = 20;
    private int currentEraserSize = 40;
    private int currentAlpha = 255;
    /**
     * Alpha passed to each new MyEarser; under its DST_IN mode, 0 fully clears whatever the stroke
     * covers.
     */
    private int currentEraserAlpha = 0;
    private boolean useBlurMask = false;

    /**
     * Committed actions in drawing order; back() removes the last entry.
     */
    private ArrayList<BaseAction> mBaseActions = new ArrayList<>();
    /**
     * Redo stack: back() pushes onto its end, recover() pops from the end, and a new stroke clears
     * it.
     */
    private ArrayList<BaseAction> mRecoverBaseActions = new ArrayList<>();

    private ActionType mActionType = ActionType.Path;
    private Materail materail;
    /**
     * Crop bounds from the last getBitmap call, returned by getRect.
     */
    private MathUtil.Rect rect;

    public DoodleView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoodleView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //画笔初始化
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(currentSize);
        mDirtyRect = new RectF();
        // Renders this view in software rather than through the hardware pipeline.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private Paint mPaint;

    @Override
    public void onDraw(Canvas canvas) {
        // Draws every action into an offscreen layer, so an eraser's DST_IN blending clears only
        // the doodle strokes under it and not what lies behind the view.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
        if (mBaseActions != null && mBaseActions.size() > 0) {
            for (BaseAction baseAction : mBaseActions) {
                baseAction.draw(canvas);
            }
        }

        // The stroke in progress is drawn last, on top of the committed ones.
        if (curAction != null) {
            curAction.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // A cancelled gesture returns before any state changes, so curAction stays as it was.
        if (action == MotionEvent.ACTION_CANCEL) { // 取消这个事件
            return false;
        }
        float eventX = event.getX();
        float eventY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setCurAction(eventX, eventY);
                mLastTouchX = eventX;
                mLastTouchY = eventY;

                break;
            case MotionEvent.ACTION_MOVE:
                curAction.move(eventX, eventY);
                break;
            case MotionEvent.ACTION_UP:
                // Touch-up commits curAction and empties the redo stack, because a new stroke
                // replaces anything that was undone.
                resetDirtyRect(eventX, eventY);
                mBaseActions.add(curAction);
                curAction = null;
                mRecoverBaseActions.clear();
                EventBus.getDefault().post(new DoodleUpdateEvent(mBaseActions.size(), mRecoverBaseActions.size()));
                break;

        }

        // Every handled event redraws, so the stroke shows while the finger is still moving.
        invalidate();
        return true;
    }


    /**
     * Sets the dirty region to span the last touch-down point and the given point.
     */
    private void resetDirtyRect(float eventX, float eventY) {
        // For a touch-down at (50, 80) and a touch-up at (20, 100), the rect becomes left 20,
        // right 50, top 80, bottom 100.
        mDirtyRect.left = Math.min(mLastTouchX, eventX);
        mDirtyRect.right = Math.max(mLastTouchX, eventX);
        mDirtyRect.top = Math.min(mLastTouchY, eventY);
        mDirtyRect.bottom = Math.max(mLastTouchY, eventY);
    }

    /**
     * 设置当前动作
     */
    private void setCurAction(float sX, float sY) {

        // Only Point, Path and Earser build an action; any other ActionType leaves curAction as it
        // was.
        switch (mActionType) {
            case Point:
                curAction = new MyPoint(sX, sY, currentColor);
                break;
            case Path:
                // Path strokes carry the current material and the view's size, which MyPath uses
                // when it builds a textured shader.
                curAction = new MyPath(sX, sY, currentSize, currentColor, currentAlpha, useBlurMask, materail, getWidth(), getHeight());
                break;
            case Earser:
                curAction = new MyEarser(sX, sY, currentEraserSize, currentColor, currentEraserAlpha);
                break;
        }
    }


    /**
     * Replaces a list only when its argument is non-null, so passing null keeps the existing list;
     * the given lists are held by reference.
     */
    public void setBaseActions(ArrayList<BaseAction> actions, ArrayList<BaseAction> recoverActions) {
        if (actions != null) {
            mBaseActions = actions;
        }
        if (recoverActions != null) {
            mRecoverBaseActions = recoverActions;
        }
        invalidate();
        EventBus.getDefault().post(new DoodleUpdateEvent(mBaseActions.size(), mRecoverBaseActions.size()));
    }

    /**
     * Empties both lists, creating either one if it is null, and posts the zero sizes; unlike
     * reset it does not call invalidate.
     */
    public void initActions() {
        if (mBaseActions == null) {
            mBaseActions = new ArrayList<>();
        } else {
            mBaseActions.clear();
        }

        if (mRecoverBaseActions == null) {
            mRecoverBaseActions = new ArrayList<>();
        } else {
            mRecoverBaseActions.clear();
        }
        EventBus.getDefault().post(new DoodleUpdateEvent(mBaseActions.size(), mRecoverBaseActions.size()));
    }

    public void setColor(int color) {
        this.currentColor = color;

        // Choosing a plain colour drops the material, so the next path is drawn in that colour
        // instead of a texture.
        materail = null;
    }

    public int getColor() {
        return this.currentColor;

    }

    public void setSize(int size) {
        this.currentSize = size;

    }

    public int getSize() {
        return this.currentSize;

    }

    public void setEraserSize(int size) {
        this.currentEraserSize = size;
    }

    public int getEraserSize() {
        return this.currentEraserSize;
    }


    public void setCurrentAlpha(int alpha) {
        this.currentAlpha = alpha;
    }

    public int getCurrentAlpha() {
        return this.currentAlpha;
    }

    public void setCurrentEraserAlpha(int alpha) {
        this.currentEraserAlpha = alpha;
    }

    public int getCurrentEraserAlpha() {
        return this.currentEraserAlpha;
    }

    /**
     * 设置动作类型
     */
    public void setType(ActionType type) {
        mActionType = type;
    }

    public ActionType getType() {
        return mActionType;
    }

    public void setUseBlurMask(boolean useBlurMask) {
        this.useBlurMask = useBlurMask;
    }

    public void setMaterail(Materail material) {
        this.materail = material;

    }

    public Materail getMaterail() {
        return materail;

    }

    public Bitmap getBitmap() {
        // Only MyPath points are gathered, so eraser and point actions do not widen the crop
        // bounds.
        ArrayList<PointF> pointFList = new ArrayList<>();
        for (BaseAction baseAction : mBaseActions) {
            if (baseAction instanceof MyPath) {
                MyPath myPath = (MyPath) baseAction;
                pointFList.addAll(myPath.getPathInfo().pointFList);
            }
        }
        rect = MathUtil.getRect(pointFList);

        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mBitmap);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
        doDraw(canvas);
        canvas.restore();


        // Clamps the bounds to the view: a negative x or y becomes 0, and the width or height is
        // cut to what fits. In a view 500 wide with x 420 and width 120, 420 + 120 exceeds 500, so
        // the width becomes 80.
        if ((int) rect.x<0){
            rect.x=0;
        }
        if ((int) rect.y<0){
            rect.y=0;
        }
        if ((int) rect.x + (int) rect.width>getWidth()){
            rect.width = getWidth() - (int) rect.x;
        }
        if ((int) rect.y + (int) rect.height>getHeight()){
            rect.height = getHeight() - (int) rect.y;
        }


        // Returns null when no part of the bounds lies inside the view, so callers such as
        // saveBitmap must check for null.
        if (rect.width <= 0 || rect.height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, (int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height);
    }

    public MathUtil.Rect getRect() {
        return rect;
    }



    public String saveBitmap(DoodleView1 baseDoodleView) {
        // The file is named by the current time in milliseconds and placed in a doodleview folder
        // on external storage.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/doodleview/" + System.currentTimeMillis() + ".png";
        if (!new File(path).exists()) {
            new File(path).getParentFile().mkdir();
        }
        Bitmap bitmap = baseDoodleView.getBitmap();
        if (bitmap == null) {
            return null;
        }
        savePicByPNG(bitmap, path);
        // Success is judged only by whether the file exists afterwards, because savePicByPNG
        // prints errors instead of throwing them.
        if (!new File(path).exists()) {
            return null;
        }
        return path;
    }


    /**
     * Writes the bitmap as a PNG. The PNG encoder ignores the quality value, and any exception is
     * caught and printed, so the caller sees no error.
     */
    public static void savePicByPNG(Bitmap bitmap, String path) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void doDraw(Canvas canvas) {
        // Clears the target to transparent before it replays the committed actions.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (BaseAction baseAction : mBaseActions) {
            baseAction.draw(canvas);
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }


    /**
     * True when at least one path has more than one recorded point, so a tap that left a
     * single-point path does not count on its own.
     */
    public boolean needSaveBrush() {
        boolean b = false;
        for (BaseAction baseAction : mBaseActions) {
            if (baseAction instanceof MyPath) {
                MyPath myPath = (MyPath) baseAction;
                if (myPath.getPathInfo().pointFList.size() > 1) {
                    b = true;
                    break;
                }
            }
        }

        return b;
    }

    /**
     * Undo: moves the last committed action onto the redo stack, redraws and posts the sizes.
     * Returns false when there is nothing to undo.
     */
    public boolean back() {
        if (mBaseActions != null && mBaseActions.size() > 0) {
            mRecoverBaseActions.add(mBaseActions.get(mBaseActions.size() - 1));
            mBaseActions.remove(mBaseActions.size() - 1);
            invalidate();
            EventBus.getDefault().post(new DoodleUpdateEvent(mBaseActions.size(), mRecoverBaseActions.size()));
            return true;
        }
        return false;
    }

    /**
     * Redo: moves the most recently undone action back to the end of the committed list. Returns
     * false when the redo stack is empty.
     */
    public boolean recover() {
        if (mRecoverBaseActions != null && mRecoverBaseActions.size() > 0) {
            mBaseActions.add(mRecoverBaseActions.get(mRecoverBaseActions.size() - 1));
            mRecoverBaseActions.remove(mRecoverBaseActions.size() - 1);
            invalidate();
            EventBus.getDefault().post(new DoodleUpdateEvent(mBaseActions.size(), mRecoverBaseActions.size()));
            return true;
        }
        return false;
    }

    /**
     * Clears the committed actions but keeps the redo stack. Nothing is posted or redrawn when the
     * list was already empty.
     */
    public void reset() {
        if (mBaseActions != null && mBaseActions.size() > 0) {
            mBaseActions.clear();
            invalidate();
            EventBus.getDefault().post(new DoodleUpdateEvent(mBaseActions.size(), mRecoverBaseActions.size()));
        }
    }

    /**
     * Returns the live list, so any change the caller makes alters what the view draws.
     */
    public List<BaseAction> getBaseActions() {
        return mBaseActions;
    }

    /**
     * setCurAction handles only Point, Path and Earser.
     */
    public enum ActionType {
        Point, Path, Line, Rect, Circle, FillEcRect, FilledCircle, Earser
    }

}
