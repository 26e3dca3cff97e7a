package com.talrivo.photocollage.video.gl;

import android.opengl.GLES20;

import com.talrivo.photocollage.gpuimage.GlUtil;

/**
 * A framebuffer with one RGBA texture attached, made on first bind and remade whenever a bind asks
 * for another size. Binding at the same size keeps the texture and its pixels. All calls need a
 * current GL context on the calling thread.
 */
public class GLFrameBuffer {
    private int frameBufferId = -1;
    private int textureId = GlUtil.NO_TEXTURE;
    private int width;
    private int height;

    /**
     * Makes this framebuffer the render target. The viewport is left to the caller.
     */
    public void bindFrameBuffer(int width, int height) {
        if (frameBufferId == -1 || this.width != width || this.height != height) {
            destroyFrameBuffer();
            createFrameBuffer(width, height);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
    }

    /**
     * Goes back to the default framebuffer, the current EGL surface.
     */
    public void unBindFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * The texture holding what was drawn; NO_TEXTURE before the first bind.
     */
    public int getAttachedTexture() {
        return textureId;
    }

    public void destroyFrameBuffer() {
        if (frameBufferId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            frameBufferId = -1;
        }
        if (textureId != GlUtil.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = GlUtil.NO_TEXTURE;
        }
        width = 0;
        height = 0;
    }

    private void createFrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        textureId = GlUtil.genTexture(width, height, true);
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        frameBufferId = frameBuffers[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
