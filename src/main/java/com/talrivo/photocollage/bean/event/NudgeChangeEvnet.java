/*
 * Event carrying a float size, an integer rotation and an x and y position, all fixed by the
 * constructor.
 */
package com.talrivo.photocollage.bean.event;

public class NudgeChangeEvnet {
    public NudgeChangeEvnet(float size, int rotation, float x, float y) {
        this.size = size;
        this.rotation = rotation;
        this.x = x;
        this.y = y;
    }

    public float size,x,y;
    public int rotation;
}
