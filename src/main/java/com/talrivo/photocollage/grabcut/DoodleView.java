/*
 * Shows a bitmap fitted and centred in the view, lets one finger paint red strokes over it, and
 * lets a two-finger gesture pan and zoom the image. Touches are converted from screen to bitmap
 * coordinates through mCenterScale*mScale plus the centre and translation offsets, so every stroke
 * is stored in bitmap pixels. A finished stroke is pushed onto pathStack and all strokes are
 * re-rasterised into doodleBitmap, which onDraw lays over the image at alpha 120. Undo and redo
 * move strokes between pathStack and pathStackBackup, and each new stroke empties the redo side.
 * init must run before layout, because onSizeChanged reads the bitmap size it records.
 */
package com.talrivo.photocollage.grabcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.talrivo.photocollage.util.DensityUtil;

import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public class DoodleView extends TouchView {
    /**
     * MAGNIFY_MIN is the margin from the view edge, and MAGNIFY_MAX adds the magnifier diameter,
     * so the fixed magnifier square spans MAGNIFY_MIN..MAGNIFY_MAX.
     */
    private static final int MAGNIFY_MIN = (int) DensityUtil.dp2px(30);
    private static final int RADIUS = (int) DensityUtil.dp2px(60);
    private static final int MAGNIFY_MAX = MAGNIFY_MIN + RADIUS * 2;
    /**
     * Brush width range in pixels that setStrokeProgress interpolates between.
     */
    public static final int MAX_STROKE = (int) DensityUtil.dp2px(100);
    public static final int MIN_STROKE = (int) DensityUtil.dp2px(3);
    private Bitmap bitmap;
    private volatile boolean isShowMagnifier;
    private boolean magnifierMovable;
    private CopyOnWriteArrayList<DoodlePath> pathStack;
    private CopyOnWriteArrayList<DoodlePath> pathStackBackup;
    private Paint pathBitmapPaint;
    private Bitmap doodleBitmap;
    private Canvas doodleCanvas;
    private Paint magnifierFramePaint, magnifierBgPaint;
    private boolean mIsImageMoving;
    private boolean mIsSaveArg;
    private float mLastTouchX;
    private float mLastTouchY;
    private float mTouchX;
    private float mTouchY;
    /**
     * Base fit-to-view scale; during a pinch mScale multiplies it, and saveCurrentScale folds the
     * product back in here.
     */
    public float mCenterScale;
    private float mCenterLeft;
    private float mCenterTop;
    private float mOldDist;
    private float mToucheCentreXOnGraffiti;
    private float mToucheCentreYOnGraffiti;
    private Bitmap srcMagnifyBitmap;
    private Bitmap tempMagnifyBitmap;
    private Canvas srcMagnifyCanvas;
    private Canvas tempMagnifyCanvas;
    /**
     * Guards curPath between the touch handlers and the magnifier redraw.
     */
    private final Object curPathLock = new Object();
    private DoodlePath curPath;
    private Bitmap magnifyBitmap;
    private Timer timer;
    private int bitmapWidth, bitmapHeight;
    public float mScale = 1.0f;
    private int mStroke = MIN_STROKE;
    private float mTransX = 0;
    private float mTransY = 0;
    private DrawCallback callback;

    public DoodleView(Context context) {
        super(context);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Bitmap bitmap) {
        this.bitmap = bitmap;
        pathStack = new CopyOnWriteArrayList<>();
        pathStackBackup = new CopyOnWriteArrayList<>();
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // The stroke layer has the same pixel size as the source, so stroke coordinates in bitmap
        // space map one to one onto it.
        doodleBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        doodleCanvas = new Canvas(doodleBitmap);

        pathBitmapPaint = new Paint();
        pathBitmapPaint.setAntiAlias(true);
        pathBitmapPaint.setFilterBitmap(true);
        pathBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // Committed strokes are drawn opaque into doodleBitmap, and this alpha makes the whole
        // layer translucent over the photo.
        pathBitmapPaint.setAlpha(120);

        magnifierBgPaint = new Paint();
        magnifierBgPaint.setStyle(Paint.Style.FILL);
        magnifierBgPaint.setColor(Color.parseColor("#000000"));

        magnifierFramePaint = new Paint();
        magnifierFramePaint.setStyle(Paint.Style.STROKE);
        magnifierFramePaint.setColor(0xFFFFFFFF);
    }

    @Override
    public void onSizeChanged(int w, int h, int wOld, int hOld) {
        super.onSizeChanged(w, h, wOld, hOld);

        int drawWidth, drawHeight;
        // Fits by whichever side is relatively larger. For a 2000x1000 bitmap in a 1000x1000 view,
        // 2.0 > 1.0, so mCenterScale = 0.5, the drawn size is 1000x500, mCenterLeft = 0 and
        // mCenterTop = 250.
        if (bitmapWidth * 1.0f / w > bitmapHeight * 1.0f / h) {
            mCenterScale = 1 / (bitmapWidth * 1.0f / w);
            drawWidth = w;
            drawHeight = (int) (bitmapHeight * mCenterScale);
        } else {
            mCenterScale = 1 / (bitmapHeight * 1.0f / h);
            drawHeight = h;
            drawWidth = (int) (bitmapWidth * mCenterScale);
        }
        mCenterLeft = (w - drawWidth) / 2f;
        mCenterTop = (h - drawHeight) / 2f;
        // A fresh layout ends any pinch state, so the in-progress stroke and the magnifier are
        // drawn again.
        mIsImageMoving = false;
    }

    public void setCallback(DrawCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // The offsets are divided by the scale because canvas.scale is applied first. With scale
        // 0.5 and mCenterTop 250, transTop is 500, which lands at 250 screen pixels.
        final float centreScale = mCenterScale * mScale;
        final float transLeft = (mCenterLeft + mTransX) / centreScale;
        final float transTop = (mCenterTop + mTransY) / centreScale;

        canvas.scale(centreScale, centreScale);
        canvas.drawBitmap(bitmap, transLeft, transTop, null);
        canvas.drawBitmap(doodleBitmap, transLeft, transTop, pathBitmapPaint);
        // While a pinch is active, only the image and committed strokes are drawn.
        if (mIsImageMoving) {
            return;
        }

        // The live stroke is in bitmap coordinates, so the canvas is shifted to the image origin
        // for it and then shifted back.
        if (curPath != null) {
            canvas.translate(transLeft, transTop);
            canvas.drawPath(curPath.path, curPath.paint);
            canvas.translate(-transLeft, -transTop);
        }

        // The scale is undone so the magnifier is placed in screen pixels.
        canvas.scale(1 / centreScale, 1 / centreScale);
        if (isShowMagnifier && magnifyBitmap != null) {
            if (magnifierMovable) {
                // The square is 2*RADIUS wide and centred on the finger, with its bottom one
                // radius above it. If its top would reach the view top, it flips below the finger.
                // For example, with RADIUS 180 and touchY 400, top is -140, so it moves to
                // 580..940.
                float left = mTouchX - RADIUS;
                float right = mTouchX + RADIUS;
                float top = mTouchY - RADIUS * 3;
                float bottom = top + 2 * RADIUS;
                if (top <= 0) {
                    top = mTouchY + RADIUS;
                    bottom = top + 2 * RADIUS;
                }
                canvas.drawRect(left, top, right, bottom, magnifierBgPaint);
                canvas.drawBitmap(magnifyBitmap, left, top, null);
                canvas.drawRect(left, top, right, bottom, magnifierFramePaint);
            } else {
                // Fixed magnifier in the top-left corner, moved to the top-right when the touch is near it
                if (mTouchX > MAGNIFY_MIN * 2 + RADIUS * 2 || mTouchY > MAGNIFY_MIN * 2 + RADIUS * 2) {
                    // Reached when either touch coordinate exceeds 2*MAGNIFY_MIN + 2*RADIUS. The
                    // background, image and white frame are drawn in that order so the frame sits
                    // on top.
                    canvas.drawRect(MAGNIFY_MIN, MAGNIFY_MIN, MAGNIFY_MAX, MAGNIFY_MAX, magnifierBgPaint);
                    canvas.drawBitmap(magnifyBitmap, MAGNIFY_MIN, MAGNIFY_MIN, null);
                    canvas.drawRect(MAGNIFY_MIN, MAGNIFY_MIN, MAGNIFY_MAX, MAGNIFY_MAX, magnifierFramePaint);
                } else {
                    // Mirror of the corner square against the right edge, used while the finger is
                    // near the top-left corner.
                    canvas.drawRect(getWidth() - MAGNIFY_MAX, MAGNIFY_MIN,
                            getWidth() - MAGNIFY_MIN, MAGNIFY_MAX, magnifierBgPaint);
                    canvas.drawBitmap(magnifyBitmap, getWidth() - MAGNIFY_MAX, MAGNIFY_MIN, null);
                    canvas.drawRect(getWidth() - MAGNIFY_MAX, MAGNIFY_MIN,
                            getWidth() - MAGNIFY_MIN, MAGNIFY_MAX, magnifierFramePaint);
                }
            }
        }
    }

    /**
     * Renders the same composite as onDraw into a view-sized offscreen bitmap. The bitmap is
     * created on the first call, which therefore needs a laid-out view with non-zero size.
     */
    private synchronized void updateMagnifier() {
        if (srcMagnifyBitmap == null) {
            srcMagnifyBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
            srcMagnifyCanvas = new Canvas(srcMagnifyBitmap);
        }

        final float centreScale = mCenterScale * mScale;
        final float transLeft = (mCenterLeft + mTransX) / centreScale;
        final float transTop = (mCenterTop + mTransY) / centreScale;
        // CLEAR wipes the previous frame, so stale pixels do not show through transparent areas.
        srcMagnifyCanvas.drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);
        srcMagnifyCanvas.scale(centreScale, centreScale);
        srcMagnifyCanvas.drawBitmap(bitmap, transLeft, transTop, null);
        srcMagnifyCanvas.drawBitmap(doodleBitmap, transLeft, transTop, pathBitmapPaint);

        synchronized (curPathLock) {
            if (curPath == null) {
                srcMagnifyCanvas.scale(1 / centreScale, 1 / centreScale);
                return;
            }
            srcMagnifyCanvas.translate(transLeft, transTop);
            srcMagnifyCanvas.drawPath(curPath.path, curPath.paint);
            srcMagnifyCanvas.translate(-transLeft, -transTop);
        }
    }

    @Override
    public void touchDown(float x, float y) {
        // A new touch ends any pan state from an earlier gesture.
        isShowMagnifier = true;
        mIsImageMoving = false;
        mLastTouchX = x;
        mTouchX = x;
        mLastTouchY = y;
        mTouchY = y;

        // Offsets the current point by one pixel, so the first quadTo below ends half a pixel away
        // and a tap with no movement still leaves a visible dot.
        mTouchX = mTouchX + 1;
        mTouchY = mTouchY + 1;

        synchronized (curPathLock) {
            // The stroke starts at alpha 120 to match how it will look once committed into the
            // translucent layer, using the width in effect right now.
            curPath = new DoodlePath(Color.RED, mStroke, new Path());
            curPath.paint.setAlpha(120);
            curPath.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            curPath.path.moveTo(screenToBitmapX(x), screenToBitmapY(y));
            curPath.path.quadTo(screenToBitmapX(mLastTouchX), screenToBitmapY(mLastTouchY),
                    screenToBitmapX((mTouchX + mLastTouchX) / 2f), screenToBitmapY((mTouchY + mLastTouchY) / 2f));
        }
    }

    @Override
    public void touchMoved(float x, float y) {
        if (mIsImageMoving) {
            return;
        }
        // The previous touch becomes the control point and the midpoint to the new touch becomes
        // the end point, so consecutive quads join at midpoints and give a smooth line.
        mLastTouchX = mTouchX;
        mLastTouchY = mTouchY;
        mTouchX = x;
        mTouchY = y;

        float lastX = screenToBitmapX(mLastTouchX);
        float lastY = screenToBitmapY(mLastTouchY);
        float currentX = screenToBitmapX((mTouchX + mLastTouchX) / 2f);
        float currentY = screenToBitmapY((mTouchY + mLastTouchY) / 2f);

        // A move whose end point falls outside the bitmap is dropped and the path is not extended.
        if (currentX < 0 || currentY < 0 || currentX >= bitmap.getWidth() || currentY >= bitmap.getHeight()) {
            return;
        }

        curPath.path.quadTo(lastX, lastY, currentX, currentY);
        postInvalidate();
    }

    @Override
    public void touchUp(float x, float y) {
        synchronized (curPathLock) {
            if (curPath != null) {
                // The committed stroke is made opaque because the layer itself is drawn at alpha
                // 120; leaving 120 here would make it fainter still.
                curPath.paint.setAlpha(255);
                curPath.paint.setXfermode(null);
                pathStack.add(curPath);
                // Starting a new stroke discards anything that could have been redone.
                pathStackBackup.clear();
                drawAllPath();
            }

            curPath = null;
        }

        isShowMagnifier = false;
        invalidate();
    }

    @Override
    public void touchPointerDownUpdate(float centreX, float centreY, float dist) {
        // Records the starting finger distance and the bitmap point under the pinch centre, then
        // folds the current zoom into the base. Later moves use newDist/mOldDist as a ratio
        // relative to this moment.
        mOldDist = dist;
        mToucheCentreXOnGraffiti = screenToBitmapX(centreX);
        mToucheCentreYOnGraffiti = screenToBitmapY(centreY);
        saveCurrentScale();
    }

    @Override
    public void touchPointerMovedUpdate(float centreX, float centreY, float newDist) {
        // The translation is solved so the recorded bitmap point stays under the current pinch
        // centre. It uses whatever mScale holds when the arguments are evaluated, before
        // setTransScale stores the new ratio.
        setTransScale(newDist / mOldDist, toTransX(centreX, mToucheCentreXOnGraffiti),
                toTransY(centreY, mToucheCentreYOnGraffiti));
    }

    @Override
    public void touchPointerUp(float x, float y) {
        // Drops the in-progress stroke without committing it, so the later touchUp adds nothing to
        // pathStack.
        curPath = null;
    }

    private void setTransScale(float newScale, float transX, float transY) {
        mScale = newScale;
        mTransX = transX;
        mTransY = transY;
        // The first call after saveCurrentScale skips the redraw, because mIsSaveArg is set there;
        // the flag is then cleared so later calls redraw.
        if (!mIsSaveArg) {
            invalidate();
        }
        mIsSaveArg = false;
    }

    private void saveCurrentScale() {
        // Moves scale and translation into the base values without changing the screen mapping.
        // For example, base 0.5 with mScale 2 becomes base 1.0 with mScale 1.
        mCenterScale *= mScale;
        mCenterLeft = mCenterLeft + mTransX;
        mCenterTop = mCenterTop + mTransY;
        mTransX = 0;
        mTransY = 0;
        mScale = 1.0f;
        mIsSaveArg = true;
        // Hides the live stroke and blocks touchMoved until the next touchDown.
        mIsImageMoving = true;
    }

    private void drawAllPath() {
        // Clears the layer and replays every stroke in stack order, so undo and redo only need to
        // change the stacks.
        doodleCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
        if (pathStack.size() > 0) {
            for (DoodlePath path : pathStack) {
                doodleCanvas.drawPath(path.path, path.paint);
            }
        }
        if (callback != null) {
            // Reports the committed and redoable counts, for example so undo and redo controls can
            // be enabled.
            callback.onDraw(pathStack.size(), pathStackBackup.size());
        }
    }

    public void destroy() {
        if (timer != null) {
            timer.cancel();
        }
        // Only bitmaps this view created are recycled; the bitmap passed to init is left alone.
        if (doodleBitmap != null && !doodleBitmap.isRecycled()) {
            doodleBitmap.recycle();
        }
        if (magnifyBitmap != null && !magnifyBitmap.isRecycled()) {
            magnifyBitmap.recycle();
        }
        if (srcMagnifyBitmap != null && !srcMagnifyBitmap.isRecycled()) {
            srcMagnifyBitmap.recycle();
        }
        if (tempMagnifyBitmap != null && !tempMagnifyBitmap.isRecycled()) {
            tempMagnifyBitmap.recycle();
        }
    }

    private float screenToBitmapX(float touchX) {
        // Inverse of the drawing transform. With no offset and a combined scale of 0.5, a touch at
        // x = 300 maps to bitmap x = 600.
        return (touchX - mCenterLeft - mTransX) / (mCenterScale * mScale);
    }

    private float screenToBitmapY(float touchY) {
        return (touchY - mCenterTop - mTransY) / (mCenterScale * mScale);
    }

    private float toTransX(float centreX, float toucheCentreXOnGraffiti) {
        // Solves centreX = mCenterLeft + transX + bitmapX * scale for transX. For example, 300 -
        // 100*1 - 0 = 200.
        return centreX - toucheCentreXOnGraffiti * (mCenterScale * mScale) - mCenterLeft;
    }

    private float toTransY(float centreY, float toucheCentreYOnGraffiti) {
        return centreY - toucheCentreYOnGraffiti * (mCenterScale * mScale) - mCenterTop;
    }

    public void undo() {
        if (pathStack == null || pathStack.size() < 1) {
            return;
        }
        // The last stroke moves onto the backup stack, so redo restores strokes in reverse order
        // of removal.
        pathStackBackup.add(pathStack.remove(pathStack.size() - 1));
        drawAllPath();
        invalidate();
    }

    public void redo() {
        if (pathStackBackup == null || pathStackBackup.isEmpty()) {
            return;
        }
        pathStack.add(pathStackBackup.remove(pathStackBackup.size() - 1));
        drawAllPath();
        invalidate();
    }

    public void setMagnifierMovable(boolean movable) {
        magnifierMovable = movable;
    }

    public Bitmap getDoodleBitmap() {
        // Returns null when nothing is drawn. Otherwise it returns a new bitmap that the caller
        // owns, holding only the strokes at full opacity on a transparent background.
        if (pathStack.size() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(doodleBitmap.getWidth(), doodleBitmap.getHeight(), doodleBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        for (DoodlePath path : pathStack) {
            canvas.drawPath(path.path, path.paint);
        }
        return bitmap;
    }

    public void setStrokeProgress(float strokeProgress) {
        // Maps a progress in 0..1 linearly; out-of-range values are not clamped. At density 3, 0.5
        // gives (int)(9 + 291*0.5) = 154. The new width affects only strokes started afterwards.
        mStroke = (int) (MIN_STROKE + (MAX_STROKE - MIN_STROKE) * strokeProgress);
    }

    public int getStroke() {
        return mStroke;
    }

    private static class DoodlePath {
        public Path path;
        public Paint paint;

        public DoodlePath(int color, int strokeWidth, Path path) {
            // Round joins and caps make the chained quad segments and single taps look continuous.
            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            this.path = path;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    public interface DrawCallback {
        /**
         * currentNumber is the count of committed strokes and deleteNumber is the count that redo
         * can restore.
         */
        void onDraw(int currentNumber, int deleteNumber);
    }
}
