/*
 * Event object carrying the export width and height given to its constructor.
 */
package com.talrivo.photocollage.bean;

public class VideoEncordChangeEvent {
    public VideoEncordChangeEvent(int exportWidth, int exportHeight) {
        this.exportWidth = exportWidth;
        this.exportHeight = exportHeight;
    }
    public int exportWidth;
    public int exportHeight;
}
