package com.talrivo.photocollage.grabcut;

import android.opengl.GLES20;

import com.talrivo.photocollage.gpuimage.GlUtil;

/**
 * A fixed-size framebuffer whose colour attachment is a texture (the "cache texture") that other
 * passes read. All calls need a current GL context on the calling thread.
 */
public class GLFrameBuffer {
    private int frameBufferId = -1;
    private int cacheTextureId = GlUtil.NO_TEXTURE;

    /**
     * Replaces any earlier buffer with a new one of width x height, RGBA when hasAlpha is set.
     */
    public void createFrameBuffer(int width, int height, boolean hasAlpha) {
        destroyFrameBuffer();
        cacheTextureId = GlUtil.genTexture(width, height, hasAlpha);
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        frameBufferId = frameBuffers[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, cacheTextureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void bindFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
    }

    public void unBindFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getCacheTextureId() {
        return cacheTextureId;
    }

    public void destroyFrameBuffer() {
        if (frameBufferId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            frameBufferId = -1;
        }
        if (cacheTextureId != GlUtil.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{cacheTextureId}, 0);
            cacheTextureId = GlUtil.NO_TEXTURE;
        }
    }
}
