/*
 * Callback through which a brush panel reports opacity and size changes and its own hiding.
 */
package com.talrivo.photocollage.listener;

public interface BrushEditCallback {
    void setOpacity(int opacity);
    void setBrushSize(int brushSize);
    void onBrushPanleHide();
}
