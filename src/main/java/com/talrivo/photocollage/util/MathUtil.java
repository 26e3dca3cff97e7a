/*
 * Geometry helpers for laying out frames and sprites. Rect and Size are plain mutable float boxes.
 * The fit-center and center-crop methods compute a centered box of a given aspect ratio inside or
 * around a source box. The matrix methods build OpenGL 4x4 column-major matrices through
 * android.opengl.Matrix, and each one resets its array to identity before building, so earlier
 * contents are lost.
 */
package com.talrivo.photocollage.util;

import android.graphics.PointF;
import android.opengl.Matrix;

import java.util.List;
import java.util.regex.Pattern;

public class MathUtil {

    public static class Rect {
        public float x;
        public float y;
        public float width;
        public float height;

        public Rect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public void init(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public float centerX() {
            return x + width / 2;
        }

        public float centerY() {
            return y + height / 2;
        }

    }

    public static class Size {
        public float width;
        public float height;

        public Size(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Maps the unit square onto rectA, measured in fractions of sizeB. The scale is applied to a
     * point first, then the translate. For rectA (100, 50, 200, 100) and sizeB 400 by 200, the
     * translate is (0.25, 0.25) and the scale is (0.5, 0.5), so corner (1, 1) lands at (0.75,
     * 0.75).
     */
    public static float[] transformA2B(Rect rectA, Size sizeB) {
        float[] transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        Matrix.translateM(transform, 0, rectA.x / sizeB.width, rectA.y / sizeB.height, 0f);
        Matrix.scaleM(transform, 0, rectA.width / sizeB.width, rectA.height / sizeB.height, 1f);
        return transform;
    }

    /**
     * 得到rect内在输出比例下的框框区域，居中，坐标加上rect左上角的偏移
     * @param rect
     * @param outputRatio
     */
    public static Rect getFitCenterFrame(Rect rect, float outputRatio) {
        // The size-only overload places its box at origin 0,0, so adding rect's corner moves the
        // box into rect itself.
        Rect calRect = getFitCenterFrame(rect.width, rect.height, outputRatio);
        calRect.x += rect.x;
        calRect.y += rect.y;
        return calRect;
    }

    /**
     * 得到在输出比例下框框区域，居中
     * @param width
     * @param height
     * @param outputRatio
     */
    public static Rect getFitCenterFrame(float width, float height, float outputRatio) {
        Rect clipRect;
        float clipX;
        float clipY;
        // Finds the largest centered box of ratio outputRatio (width over height) that fits inside
        // the area. For example, 1920 by 1080 with ratio 1 gives imageRatio of about 1.78, so the
        // code keeps the full height: clipWidth is 1080 and clipX is 960 - 540 = 420. The result
        // is (420, 0, 1080, 1080). Equal ratios go to the else branch and return the whole area.
        float imageRatio = width / height;
        if (imageRatio > outputRatio) {
            float clipWidth = height * outputRatio;
            clipX = width / 2 - clipWidth / 2;
            clipY = 0;
            clipRect = new Rect(clipX, clipY, clipWidth, height);
        } else {

            float clipHeight = width / outputRatio;
            clipX = 0;
            clipY = height / 2 - clipHeight / 2;
            clipRect = new Rect(clipX, clipY, width, clipHeight);
        }
        return clipRect;
    }

    /**
     * 得到在输出比例下框框区域，居中
     * @param size
     * @param outputRatio
     */
    public static Rect getFitCenterFrame(Size size, float outputRatio) {
        return getFitCenterFrame(size.width, size.height, outputRatio);
    }

    /**
     * 得到在输出比例下的clip矩形，中心铺满
     * @param rect
     * @param outputRatio
     */
    public static Rect getCenterCropFrame(Rect rect, float outputRatio) {
        Rect calRect = getCenterCropFrame(rect.width, rect.height, outputRatio);
        calRect.x += rect.x;
        calRect.y += rect.y;
        return calRect;
    }

    /**
     * 得到在输出比例下的clip矩形，中心铺满
     * @param width
     * @param height
     * @param outputRatio
     */
    public static Rect getCenterCropFrame(float width, float height, float outputRatio) {
        Rect clipRect;
        float clipX;
        float clipY;
        // Finds the smallest centered box of ratio outputRatio that covers the whole area, so it
        // can extend past the edges with negative offsets. For example, 1920 by 1080 with ratio 1
        // gives clipHeight 1920 and clipY 540 - 960 = -420. The result is (0, -420, 1920, 1920).
        float imageRatio = width / height;
        if (imageRatio > outputRatio) {
            float clipHeight = width / outputRatio;
            clipX = 0;
            clipY = height / 2 - clipHeight / 2;
            clipRect = new Rect(clipX, clipY, width, clipHeight);
        } else {
            float clipWidth = height * outputRatio;
            clipX = width / 2 - clipWidth / 2;
            clipY = 0;
            clipRect = new Rect(clipX, clipY, clipWidth, height);
        }
        return clipRect;
    }

    /**
     * 得到在输出比例下的clip矩形，中心铺满
     * @param size
     * @param outputRatio
     */
    public static Rect getCenterCropFrame(Size size, float outputRatio) {
        return getCenterCropFrame(size.width, size.height, outputRatio);
    }

    /**
     * 得到图片旋转变换矩阵，矩形四角旋转后的坐标，也旋转了
     * @param textureMatrix
     * @param rotation
     */
    public static void setTexCoordRotationMatrix(float[] textureMatrix, int rotation) {
        // Any rotation other than 90, 180 or 270 leaves the matrix as identity. For those three
        // angles, the translate is applied after rotating about the origin, which shifts the
        // square back onto 0..1. At 90 degrees, (x, y) becomes (1 - y, x).
        Matrix.setIdentityM(textureMatrix, 0);
        if (rotation == 90) {
            Matrix.translateM(textureMatrix, 0, 1, 0, 0);
        } else if (rotation == 180) {
            Matrix.translateM(textureMatrix, 0, 1, 1, 0);
        } else if (rotation == 270) {
            Matrix.translateM(textureMatrix, 0, 0, 1, 0);
        } else {
            return;
        }
        Matrix.rotateM(textureMatrix, 0, rotation, 0, 0, 1);
    }

    /**
     * 得到视频旋转变换矩阵，矩形四角旋转后的坐标，也旋转了
     * @param textureMatrix
     * @param rotation 逆时针为正
     * @param videoWidth 被旋转的精灵的宽和高
     * @param videoHeight
     */
    public static void setVideoRotationMatrix(float[] textureMatrix, int rotation, int videoWidth, int videoHeight) {
        // Works in pixel units: the shift uses the sprite's size to bring the rotated box back
        // into the positive quadrant. Unlike the texture version, the rotate always runs, so other
        // angles rotate with no shift.
        Matrix.setIdentityM(textureMatrix, 0);
        if (rotation == 90) {
            Matrix.translateM(textureMatrix, 0, videoHeight, 0, 0);
        } else if (rotation == 180) {
            Matrix.translateM(textureMatrix, 0, videoWidth, videoHeight, 0);
        } else if (rotation == 270) {
            Matrix.translateM(textureMatrix, 0, 0, videoWidth, 0);
        }
        Matrix.rotateM(textureMatrix, 0, rotation, 0, 0, 1);
    }

    public static boolean isInteger(String str) {
        // Matches an optional leading + or - followed by any number of decimal digits. The pattern
        // is compiled again on every call.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    public static com.talrivo.photocollage.util.MathUtil.Rect getRect(List<PointF> pointFs) {
        com.talrivo.photocollage.util.MathUtil.Rect rect;
        float min_x = Float.MAX_VALUE, max_x = 0, min_y = Float.MAX_VALUE, max_y = 0;

        float spriteWidth = 90;
        float spriteHeight = 90;

        for (PointF point :
                pointFs) {
            min_x = point.x < min_x ? point.x : min_x;
            max_x = point.x > max_x ? point.x : max_x;
            min_y = point.y < min_y ? point.y : min_y;
            max_y = point.y > max_y ? point.y : max_y;
        }
        // Builds the bounding box padded by half of a 90-unit sprite on every side. x starts 45
        // before min_x, and the width adds a full 90, so the right edge is max_x + 45. For points
        // (100, 200) and (300, 260), the result is (55, 155, 290, 150).
        rect = new com.talrivo.photocollage.util.MathUtil.Rect(min_x - spriteWidth / 2, min_y - spriteHeight / 2, max_x + spriteWidth - min_x, max_y + spriteHeight - min_y);
        return rect;

    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * 得到targetRect相对于sourceRect的顶点矩阵
     * @param vertexMatrix
     * @param targetRect
     * @param sourceRect
     */
    public static void getVertexMatrix(float[] vertexMatrix, Rect targetRect, Rect sourceRect) {
        // Maps the -1..1 square onto targetRect in the clip space of sourceRect. The factor 2 is
        // there because clip space spans 2 units per source width. The y offset is negated because
        // rect y grows downward while clip y grows upward. For source (0, 0, 1000, 1000) and
        // target (500, 0, 500, 500), the scale is 0.5 and the translate is (0.5, 0.5), which gives
        // the upper-right quarter.
        float scaleX = targetRect.width / sourceRect.width;
        float scaleY = targetRect.height / sourceRect.height;
        Matrix.setIdentityM(vertexMatrix, 0);
        Matrix.translateM(
                vertexMatrix,
                0,
                2
                        * (targetRect.centerX() - sourceRect.centerX())
                        / sourceRect.width,
                -2 * (targetRect.centerY() - sourceRect.centerY())
                        / sourceRect.height, 0);
        Matrix.scaleM(vertexMatrix, 0, scaleX, scaleY, 1);
    }
}
