/*
 * Event object holding one path string given to the constructor.
 */
package com.talrivo.photocollage.bean.event;

public class GrabCutUpdateEvent {
    public String path;

    public GrabCutUpdateEvent(String path) {
        this.path = path;
    }
}
