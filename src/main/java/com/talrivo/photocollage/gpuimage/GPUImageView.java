package com.talrivo.photocollage.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a GPUImage: an image with a LUT filter, a sticker filter, a background colour and a mask.
 * The setters change the picture; requestRender redraws it.
 */
public class GPUImageView extends View {
    private final GPUImage gpuImage;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
        gpuImage.setView(this);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /**
     * The bitmap is kept, not copied, and is never recycled here.
     */
    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    /**
     * Background colour behind the image; the alpha byte is ignored.
     */
    public void setColor(int color) {
        gpuImage.setBackgroundColor(color);
    }

    /**
     * The lookup image name; "original.png" means no filter.
     */
    public void setFilterName(String filterName) {
        gpuImage.setFilterName(filterName);
    }

    public void setIntensity(float intensity) {
        gpuImage.setIntensity(intensity);
    }

    public void setStickerFilterName(String stickerFilterName) {
        gpuImage.setStickerFilterName(stickerFilterName);
    }

    public void setMaskBitmap(Bitmap mask) {
        gpuImage.setMaskBitmap(mask);
    }

    public void requestRender() {
        gpuImage.requestRender();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() > 0 && getHeight() > 0) {
            gpuImage.drawFrame(canvas, getWidth(), getHeight());
        }
    }
}
