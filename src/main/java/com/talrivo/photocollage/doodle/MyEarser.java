/*
 * An eraser stroke drawn as a round-capped polyline. Its paint uses DST_IN, so the pixels under it
 * keep only as much of their alpha as the eraser's alpha allows. The points are kept in pathInfo,
 * which is serialised; the Path itself is left out of the JSON and rebuilt from the points in
 * setPathInfo.
 */
package com.talrivo.photocollage.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;

@JsonTypeInfo(property = "typeName", use = JsonTypeInfo.Id.CLASS)
public class MyEarser extends BaseAction {

    @JsonIgnore
    private Paint paint;
    /**
     * 0 by default, which fully clears the covered pixels under DST_IN.
     */
    private int alpha = 0;
    private float size;


    @JsonIgnore
    private Path path = new Path();

    private PathInfo pathInfo;

    MyEarser() {
    }

    MyEarser(float sX, float sY, float size, int color, int alpha) {
        super(color);
        this.alpha = alpha;
        this.size = size;
        // Each stroke starts with its touch-down point. The lineTo to the same point lets a tap
        // still draw a round dot.
        pathInfo = new PathInfo();
        pathInfo.pointFList = new ArrayList<>();
        pathInfo.pointFList.add(new PointF(sX, sY));
        path.moveTo(sX, sY);
        path.lineTo(sX, sY);
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public float getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public PathInfo getPathInfo() {
        return pathInfo;
    }

    /**
     * Called when reading JSON: replays the points into the path as straight segments and appends
     * them to whatever the path already holds.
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
                    path.lineTo(pointF.x, pointF.y);
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The paint is built once, on the first draw, so later changes to alpha or size do not
        // reach it.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setAlpha(alpha);
            Log.e("MyEarser", "draw: "+alpha);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            paint.setStrokeWidth(size);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);    // 圆形
            paint.setStrokeCap(Paint.Cap.ROUND); // 圆形
        }
        canvas.drawPath(path, paint);

    }


    @Override
    public void move(float sX, float sY) {
        // The path grows here, and pathInfo records each point so the stroke can be restored.
        path.lineTo(sX, sY);
        pathInfo.pointFList.add(new PointF(sX, sY));
    }



    @Override
    public BaseAction cropAction() {
        MyEarser myEarser = new MyEarser();
        // The copy shares this stroke's Path and PathInfo objects, so a later move on either one
        // shows in both.
        myEarser.path = path;
        myEarser.pathInfo = pathInfo;
        myEarser.size = size;
        myEarser.alpha = alpha;
        return myEarser;
    }
}
