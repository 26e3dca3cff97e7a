/*
 * Base for the actions a doodle view records. Each subclass draws itself onto a canvas, grows as
 * the finger moves and can hand back a copy through cropAction. Jackson writes a typeName property
 * so that a saved list of actions is read back into the right subclass.
 */
package com.talrivo.photocollage.doodle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewConfiguration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.talrivo.photocollage.MyApplication;

/**
 * 动作(点，路径，橡皮擦)抽象类
 */
@JsonSubTypes({
        @JsonSubTypes.Type(name = "MyPoint", value = MyPoint.class),
        @JsonSubTypes.Type(name = "MyPath", value = MyPath.class),
        @JsonSubTypes.Type(name = "MyEarser", value = MyEarser.class)
})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "typeName", use = JsonTypeInfo.Id.NAME)

public abstract class BaseAction {


    // Touch slop for the application context, read once when the class loads and left out of the
    // JSON.
    @JsonIgnore
    public static float offset = ViewConfiguration.get(MyApplication.appContext).getScaledTouchSlop();


    public int color;

    BaseAction() {
        color = Color.WHITE;
    }

    BaseAction(int color) {
        this.color = color;
    }

    public abstract void draw(Canvas canvas);


    public abstract BaseAction cropAction();


    public abstract void move(float sX, float sY);
}
