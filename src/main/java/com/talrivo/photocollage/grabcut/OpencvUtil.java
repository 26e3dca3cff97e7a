/*
 * Traces the outer outline of a bitmap's non-transparent area with OpenCV and uses that outline to
 * draw a stroke or an outer glow behind the bitmap with an Android Canvas. getContoursPath turns
 * each outline into a Path in the bitmap's pixel coordinates. setStroke and setShadow take that
 * list and draw it, then the original bitmap on top, into a new bitmap of the same size and
 * config. getContoursPath returns null when OpenCV is not loaded and an empty list when it throws,
 * and both drawing methods treat either result as nothing to draw and return the input bitmap.
 */
package com.talrivo.photocollage.grabcut;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.talrivo.photocollage.manager.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.imgproc.Imgproc;

public class OpencvUtil {
    private static PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    public static List<Path> getContoursPath(Bitmap bmp) {
        if (!ConfigManager.getInstance().opencvLoad) {
            return null;
        }
        try {
            Mat img = new Mat();
            // bitmapToMat gives a four-channel RGBA Mat, so index 3 after the split is the alpha
            // channel.
            Utils.bitmapToMat(bmp, img);
            List<Mat> rgba = new ArrayList<>();
            Core.split(img, rgba);
            // contours of the alpha channel
            Mat src = rgba.get(3);
            List<MatOfPoint> contours = new ArrayList<>();
            Mat hierarchy = new Mat();
            // findContours treats every nonzero pixel as foreground, so any pixel with alpha above
            // 0 is inside the shape. RETR_EXTERNAL keeps only outermost outlines and drops holes,
            // and CHAIN_APPROX_NONE keeps every boundary pixel.
            Imgproc.findContours(src, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
            // Mats hold native memory, which is freed explicitly here and after the paths are
            // built.
            hierarchy.release();
            img.release();
            for (Mat channel : rgba) {
                channel.release();
            }

            List<Path> pathList = new ArrayList<>();
            for (MatOfPoint contour : contours) {

                Path path = new Path();
                // A MatOfPoint is N rows by one column of (x, y) pairs. The first point is both
                // the start and the first lastPoint, so the first segment has zero length.
                double[] lastPoint = contour.get(0, 0);
                path.moveTo((float) lastPoint[0], (float) lastPoint[1]);
                for (int i = 0; i < contour.rows(); i++) {

                    for (int j = 0; j < contour.cols(); j++) {
                        double[] pos = contour.get(i, j);
                        // The control point equals the segment's start point, so each quadratic
                        // segment runs as a straight line from the previous boundary pixel to the
                        // current one.
                        path.quadTo((float) lastPoint[0], (float) lastPoint[1], (float) pos[0], (float) pos[1]);
                        lastPoint = pos;
                    }

                }
                // close adds the final segment from the last boundary pixel back to the first.
                path.close();
                pathList.add(path);
            }
            for (MatOfPoint contour : contours) {
                contour.release();
            }
            return pathList;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static Bitmap setStroke(Bitmap bmp, List<Path> pathList, float lineWidth, int lineColor) {
        if (pathList == null || pathList.size() == 0 || lineWidth == 0) {
            return bmp;
        }

        // The new bitmap starts fully transparent, and only the stroke and the copied bitmap are
        // drawn onto it.
        Bitmap strokeBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(strokeBmp);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        for (Path path : pathList) {
            // The stroke is centred on the outline, and the bitmap drawn over it at the next step
            // covers the inner half. With lineWidth 10, about 5 pixels of border stay visible
            // outside the shape.
            canvas.drawPath(path, paint);
        }
        canvas.drawBitmap(bmp, 0, 0, null);

        return strokeBmp;
    }

    public static Bitmap setShadow(Bitmap bmp, List<Path> pathList, float radius, int color) {
        if (pathList == null || pathList.size() == 0 || radius == 0) {
            return bmp;
        }

        Bitmap shadowBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(shadowBmp);
        Paint paint = new Paint();
        // OUTER blur paints only the blurred fall-off outside the filled path, so nothing is drawn
        // inside the shape, and the bitmap is then drawn over it.
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER));
        paint.setColor(color);
        for (Path path : pathList) {
            canvas.drawPath(path, paint);
        }
        canvas.drawBitmap(bmp, 0, 0, null);

        return shadowBmp;
    }
}
