package com.talrivo.photocollage.video.gl;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Same program and quad as FormatFilter2, but the 2D texture is alpha-blended over the current
 * framebuffer contents instead of replacing them. A null matrix means identity.
 */
public class FormatFilter3 extends FormatFilter2 {

    /**
     * Compiles the shaders and looks up locations, so it needs a current GL context on the calling
     * thread.
     */
    public FormatFilter3(Context context) {
        super(context);
    }

    @Override
    public void draw(float[] texMatrix, float[] vertexMatrix, int texName) {
        // Framebuffer textures hold premultiplied alpha, so "over" is src + dst × (1 − srcAlpha).
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        GLES20.glEnable(GLES20.GL_BLEND);
        super.draw(texMatrix, vertexMatrix, texName);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
