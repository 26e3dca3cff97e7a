/*
 * A freehand brush stroke smoothed with quadratic curves and drawn in a flat colour or with a
 * tiled texture or gradient from a material. Touch moves add points to pathInfo and extend the
 * Path. JSON keeps only the points, and setPathInfo rebuilds the Path from them on load. The Paint
 * and any texture bitmap are created on the first draw and reused after that.
 */
package com.talrivo.photocollage.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.ImageUtil;

import java.util.ArrayList;

@JsonTypeInfo(property = "typeName", use = JsonTypeInfo.Id.CLASS)
public class MyPath extends BaseAction {

    /**
     * Texture tile built from the material during the first draw; null for plain strokes.
     */
    private Bitmap bitmap;
    @JsonIgnore
    private Paint paint;
    private int alpha = 255;
    private float size = 10;
    private boolean useBlurMask = false;
    private Materail materail;
    /**
     * View size when the stroke was created, used as the texture size; a zero value falls back to
     * the stroke width.
     */
    private int width, height;


    @JsonIgnore
    private Path path = new Path();

    private PathInfo pathInfo;

    MyPath() {
    }

    /**
     * Starts the stroke at the touch-down point. The zero-length lineTo gives a tap a round dot
     * once it is drawn with round caps.
     */
    MyPath(float sX, float sY, float size, int color, int alpha, boolean useBlurMask, Materail materail, int w, int h) {
        super(color);
        this.size = size;
        this.alpha = alpha;
        this.useBlurMask = useBlurMask;
        this.materail = materail;
        this.width = w;
        this.height = h;

        pathInfo = new PathInfo();
        pathInfo.pointFList = new ArrayList<>();
        pathInfo.pointFList.add(new PointF(sX, sY));
        path.moveTo(sX, sY);
        path.lineTo(sX, sY);

    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public float getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isUseBlurMask() {
        return useBlurMask;
    }

    public void setUseBlurMask(boolean useBlurMask) {
        this.useBlurMask = useBlurMask;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public Materail getMaterail() {
        return materail;
    }

    public void setMaterail(Materail materail) {
        this.materail = materail;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public PathInfo getPathInfo() {
        return pathInfo;
    }

    /**
     * Rebuilds the same curve that move() produced: each stored point becomes the control point of
     * a segment that ends halfway to the next point. For the points (0,0), (10,0), (10,10), the
     * second adds quadTo(0,0, 5,0) and the third adds quadTo(10,0, 10,5).
     */
    public void setPathInfo(PathInfo pathInfo) {
        this.pathInfo = pathInfo;
        if (pathInfo != null && pathInfo.pointFList != null && pathInfo.pointFList.size() > 0) {
            for (int i = 0; i < pathInfo.pointFList.size(); i++) {
                PointF pointF = pathInfo.pointFList.get(i);
                if (i == 0) {
                    path.moveTo(pointF.x, pointF.y);
                    path.lineTo(pointF.x, pointF.y);
                } else {
                    PointF premPointF = pathInfo.pointFList.get(i - 1);
                    path.quadTo(premPointF.x, premPointF.y, (premPointF.x + pointF.x) / 2,
                            (premPointF.y + pointF.y) / 2);
                }


            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
            if (useBlurMask) {
                // SOLID keeps the stroke itself opaque and adds a blur of radius 20 outside its
                // edge.
                paint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.SOLID));
            }
            if (materail != null) {
                if (bitmap == null) {
                    // With no recorded view size, the texture is only as large as the stroke
                    // width; a 20 px stroke gets a 20 by 20 tile repeated along the path.
                    if (width == 0) {
                        width = (int) size;
                    }
                    if (height == 0) {
                        height = (int) size;
                    }
                    // Gradient materials are generated from their colours. Others load an asset
                    // image under materail/ by name and fall back to a file from ResManager.
                    if ("Gradient".equals(materail.group)) {

                        bitmap = BitmapUtil.createDynamicGradient(materail.gStartColor, materail.gMidColor,
                                materail.gEndColor, materail.gradientMode, width, height);
                    } else {
                        bitmap = ImageUtil.getAssetsImage("materail/" + materail.name, width, height);
                        if (bitmap == null) {
                            // getWidth and getHeight here are this stroke's own width and height
                            // fields.
                            bitmap = ImageUtil.decodeSampledBitmap(ResManager.getInstance().materailPath(materail.name).getPath(), getWidth(), getHeight());
                        }

                    }

                }
                if (bitmap != null) {
                    // REPEAT tiling in both directions lets a small tile cover a stroke of any
                    // length.
                    BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    paint.setShader(bitmapShader);
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setColor(color);
                    paint.setAlpha(alpha);
                    paint.setStrokeWidth(size);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);    // 圆形
                    paint.setStrokeCap(Paint.Cap.ROUND); // 圆形
                }
            }
            // These settings run for every stroke, textured or not, so they also complete the
            // plain-colour paint.
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(color);
            paint.setAlpha(alpha);
            paint.setStrokeWidth(size);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);    // 圆形
            paint.setStrokeCap(Paint.Cap.ROUND); // 圆形

        }
        canvas.drawPath(path, paint);
    }


    /**
     * Uses the last recorded point as the control point and ends at the midpoint between it and
     * the new point, so the drawn line trails the finger by half a step. From (0,0), a move to
     * (10,4) adds quadTo(0,0, 5,2).
     */
    @Override
    public void move(float sX, float sY) {
        if (pathInfo.pointFList.size() > 0) {
            float x = pathInfo.pointFList.get(pathInfo.pointFList.size() - 1).x;
            float y = pathInfo.pointFList.get(pathInfo.pointFList.size() - 1).y;
            path.quadTo(x, y, (sX + x) / 2, (sY + y) / 2);
        } else {
            path.moveTo(sX, sY);
        }
        pathInfo.pointFList.add(new PointF(sX, sY));

    }

    @Override
    public BaseAction cropAction() {
        // The copy shares path and pathInfo. Width, height and the cached bitmap are not carried
        // over, so a textured copy rebuilds its tile at stroke size.
        MyPath myPath = new MyPath();
        myPath.path = path;
        myPath.color = color;
        myPath.materail = materail;
        myPath.alpha = alpha;
        myPath.useBlurMask = useBlurMask;
        myPath.size = size;
        myPath.pathInfo = pathInfo;
        return myPath;
    }
}
