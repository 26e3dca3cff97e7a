/*
 * A single dot in the action's colour, fixed at its touch-down position.
 */
package com.talrivo.photocollage.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * 点对象
 */
@JsonTypeInfo(property = "typeName", use = JsonTypeInfo.Id.CLASS)
class MyPoint extends BaseAction {
    private float x;
    private float y;

    MyPoint(float sX, float sY, int color) {
        super(color);
        this.x = sX;
        this.y = sY;
    }

    @Override
    public void draw(Canvas canvas) {
        // A fresh default Paint on every draw, so the dot uses the default hairline width.
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawPoint(x, y, paint);
    }

    @Override
    public BaseAction cropAction() {
        return null;
    }

    @Override
    public void move(float sX, float sY) {
        //点动作不随移动改变
    }
}
