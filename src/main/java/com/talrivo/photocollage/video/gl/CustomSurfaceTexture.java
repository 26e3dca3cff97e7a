/*
 * Extends SurfaceTexture so each instance also carries the MediaElement and texture name it was
 * built with, letting code that receives the surface texture recover both without a separate
 * lookup.
 */
package com.talrivo.photocollage.video.gl;

import android.graphics.SurfaceTexture;

import com.talrivo.photocollage.bean.template.entity.MediaElement;

public class CustomSurfaceTexture extends SurfaceTexture {
    private MediaElement mediaElement = null;
    private int texureId = -1;

    public CustomSurfaceTexture(MediaElement mediaElement, int texId) {
        super(texId);
        this.mediaElement = mediaElement;
        this.texureId = texId;
    }

    public int getTexureId() {
        return this.texureId;
    }

    public MediaElement getMediaElement() {
        return this.mediaElement;
    }
}
