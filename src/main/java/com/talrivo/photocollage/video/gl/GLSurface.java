/*
 * Holds one EGL surface made through GLCore: a window surface for a Surface or SurfaceTexture, or
 * an offscreen pbuffer. Make-current, swap and timestamp calls go to GLCore with that surface.
 * Only one EGL surface may exist at a time, and creating another throws until releaseEglSurface
 * resets the handle to EGL_NO_SURFACE. The Surface passed in is kept so recreate can rebuild the
 * EGL surface on another GLCore, and release frees it only when the caller handed over ownership.
 */
package com.talrivo.photocollage.video.gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

public class GLSurface {
    private static final String TAG = "GLSurface";

    protected GLCore mEglCore;

    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    /**
     * -1 means the size is unknown, so getWidth and getHeight ask EGL; offscreen creation stores
     * real values.
     */
    private int mWidth = -1;
    private int mHeight = -1;


    // 使用Surface创建时保存
    private Surface mSurface;
    // Surface是不是需要release, 取决于其创建类型
    private boolean mReleaseSurface;

    /**
     * 使用SurfaceTexture创建
     */
    public GLSurface(GLCore mEglCore, SurfaceTexture surfaceTexture) throws Exception {
        this.mEglCore = mEglCore;
        createWindowSurface(surfaceTexture);
    }

    public GLSurface(GLCore mEglCore, Surface surface, boolean isReleaseSurface) throws Exception {
        this.mEglCore = mEglCore;
        createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = isReleaseSurface;
    }

    /**
     * Throws IllegalStateException if a surface is already held, so call releaseEglSurface before
     * creating another.
     */
    public void createWindowSurface(Object obj) throws Exception {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface=mEglCore.createWindowSurface(obj);
    }
    /**
     * 创建离屏Surface
     */
    public void createOffscreenSurface( int mWidth,int mHeight) throws Exception {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        mEGLSurface=mEglCore.createOffscreenSurface(mWidth, mHeight);
        this.mWidth = mWidth;
        this.mHeight = mHeight;
    }

    /**
     * Window surfaces leave mWidth at -1, so their width is read from EGL on each call and follows
     * size changes; offscreen surfaces return the stored value.
     */
    public int getWidth() {
        if (mWidth < 0) {
            return mEglCore.querySurface(mEGLSurface, EGL14.EGL_WIDTH);
        } else {
            return mWidth;
        }
    }

    public int getHeight() {
        if (mHeight < 0) {
            return mEglCore.querySurface(mEGLSurface, EGL14.EGL_HEIGHT);
        } else {
            return mHeight;
        }
    }

    public Surface getSurface() {
        return mSurface;
    }


    /**
     * Drops the EGL surface but keeps mSurface, which is the state recreate expects.
     */
    public void releaseEglSurface() {
        mEglCore.releaseSurface(mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        mHeight = mWidth = -1;
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    /**
     * Binds this surface for drawing and readSurface for reading, both in the same context.
     */
    public void makeCurrentReadFrom(GLSurface readSurface) {
        mEglCore.makeCurrent(mEGLSurface, readSurface.mEGLSurface);
    }

    /**
     * Calls eglSwapBuffers.  Use this to "publish" the current frame.
     *
     * @return false on failure
     */
    public boolean swapBuffers() {
        boolean result = mEglCore.swapBuffers(mEGLSurface);
        if (!result) {
            Log.d(TAG, "WARNING: swapBuffers() failed");
        }
        return result;
    }

    /**
     * Sends the presentation time stamp to EGL.
     *
     * @param nsecs Timestamp, in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }

    /**
     * 释放Surface
     * 总是销毁EGLSurface
     * 如果是Surface, 仅在mReleaseSurface为true时才release Surface
     */
    public void release() {
        // Destroys the EGL surface first, then the Surface it was made from.
        releaseEglSurface();
        if (mSurface != null) {
            if (mReleaseSurface) {
                mSurface.release();
            }
            mSurface = null;
        }
    }

    /**
     * 重新创建EGLSurface
     */
    public void recreate(GLCore newEglCore) throws Exception {
        // Only instances built from a Surface can be rebuilt, because the SurfaceTexture
        // constructor leaves mSurface null. The old EGL surface must already be released, or
        // createWindowSurface throws.
        if (mSurface == null) {
            throw new RuntimeException("not yet implemented for SurfaceTexture");
        }
        mEglCore = newEglCore;          // switch to new context
        createWindowSurface(mSurface);  // create new surface
    }
}
