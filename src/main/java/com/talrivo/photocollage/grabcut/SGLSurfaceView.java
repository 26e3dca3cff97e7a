/*
 * Gives a SurfaceView its own Looper thread that owns an EGL context and a window surface, and
 * calls a Renderer on that thread. Construction starts the thread and blocks until the thread has
 * created its GLHandler. After that, surface callbacks and the public methods turn into messages
 * that run in queue order: create the context and surface, recreate the surface on a change,
 * release the surface, draw, or shut down. Shutdown releases the surface and the context, tells
 * the renderer and quits the looper, after which the handler field goes back to null. The renderer
 * must be set before the surface is created, because context creation calls it.
 */
package com.talrivo.photocollage.grabcut;

import android.content.Context;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.video.gl.GLCore;
import com.talrivo.photocollage.video.gl.GLSurface;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

/**
 * SurfaceView that renders on its own GL thread.
 */
public class SGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Read on the GL thread on each draw and when the context or surface is created.
     */
    public Renderer renderer;

    /**
     * Written on the GL thread and read from the UI thread, hence volatile.
     */
    private volatile GLHandler handler;
    /**
     * Counted down once run() has created the handler, which releases the constructor.
     */
    private final CountDownLatch started = new CountDownLatch(1);

    public SGLSurfaceView(Context context) {
        super(context);
        init();
    }

    public SGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The handler is created on the new thread; this returns once run() has made it, so the
     * surface callbacks and tasks posted after construction have a handler.
     */
    private void init() {
        getHolder().addCallback(this);
        new Thread(this).start();
        try {
            // If the wait is interrupted, init returns without waiting for the handler to exist.
            started.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Queued rather than run directly, so context creation happens on the GL thread after any
        // earlier messages.
        handler.sendMessage(handler.obtainMessage(GLHandler.GL_CREATE_CONTEXT));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        handler.sendMessage(handler.obtainMessage(GLHandler.GL_RECREATE_GLSURFACE));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The check covers the case where the looper has already ended after shutdown and run()
        // has cleared the handler.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(GLHandler.GL_RELEASE_CONTEXT));
        }
    }

    public GLCore getGLCore() {
        // Reads the volatile field once, so it cannot become null between the check and the use.
        GLHandler glHandler = handler;
        return glHandler == null ? null : glHandler.eglCore;
    }

    public void runOnGLThread(Runnable r) {
        // The runnable runs on the GL thread, in order with the queued messages.
        handler.post(r);
    }

    public void requestRender() {
        handler.sendMessage(handler.obtainMessage(GLHandler.GL_DRAW));
    }

    public void redraw() {
        // Calls draw directly on the calling thread instead of queueing it like requestRender
        // does.
        handler.draw();
    }

    public void destroy() {
        handler.sendMessage(handler.obtainMessage(GLHandler.GL_SHUTDOWN));
    }

    @Override
    public void run() {
        // prepare must come before the Handler is built, because the Handler binds to this
        // thread's looper.
        Looper.prepare();

        handler = new GLHandler(this);
        started.countDown();

        // Blocks until shutdown calls quit, then the handler is cleared.
        Looper.loop();

        handler = null;
    }

    public interface Renderer {
        void onGLSurfaceCreated(GLCore eglCore);

        void onDrawFrame();

        void onGLSurfaceDestroyed();
    }

    private static class GLHandler extends Handler {
        public static final int GL_CREATE_CONTEXT = 0;
        public static final int GL_RELEASE_CONTEXT = 1;
        public static final int GL_SHUTDOWN = 2;
        public static final int GL_RECREATE_GLSURFACE = 3;
        public static final int GL_DRAW = 4;

        /**
         * The weak reference keeps queued messages from holding the view in memory. Each handler
         * path returns early when the view is gone.
         */
        private WeakReference<SGLSurfaceView> surfaceViewWeakRef;
        public GLCore eglCore;
        private GLSurface previewGLSurface;

        public GLHandler(SGLSurfaceView surfaceView) {
            surfaceViewWeakRef = new WeakReference<>(surfaceView);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GL_CREATE_CONTEXT:
                    createContext();
                    break;
                case GL_RELEASE_CONTEXT:
                    releaseContext();
                    break;
                case GL_SHUTDOWN:
                    shutdown();
                    break;
                case GL_RECREATE_GLSURFACE:
                    recreateGLSurface();
                    break;
                case GL_DRAW:
                    draw();
                    break;
            }
        }

        private void createContext() {
            SGLSurfaceView surfaceView = surfaceViewWeakRef.get();
            if (surfaceView == null) {
                ToastUtil.showMessageShort("create gl context fail because surfaceView weak ref is null");
                return;
            }

            // One EGL context is created and kept across surface recreations, and only shutdown
            // releases it.
            if (eglCore == null) {
                eglCore = new GLCore((EGLContext) null, 1);
            }
            try {
                previewGLSurface = new GLSurface(eglCore, surfaceView.getHolder().getSurface(), false);
                // The surface is made current before the callback, so the renderer can create GL
                // objects right away.
                previewGLSurface.makeCurrent();

                surfaceView.renderer.onGLSurfaceCreated(eglCore);
            } catch (Exception e) {
                ToastUtil.showMessageShort("create EGLSurface failed");
            }
        }

        private void releaseContext() {
            if (previewGLSurface != null) {
                previewGLSurface.release();
                previewGLSurface = null;
            }
        }

        private void recreateGLSurface() {
            SGLSurfaceView surfaceView = surfaceViewWeakRef.get();
            if (surfaceView == null) {
                ToastUtil.showMessageShort("create gl context fail because surfaceView weak ref is null");
                return;
            }

            // When the view still holds the same Surface, the existing EGL surface is kept and two
            // frames are drawn.
            if(previewGLSurface != null && previewGLSurface.getSurface() == surfaceView.getHolder().getSurface()) {
                draw();
                draw();
                return;
            }

            // For a different Surface, the old EGL surface is released and a new one is made on
            // the same context. On failure the surface is released and drawing stops.
            if (previewGLSurface != null) {
                previewGLSurface.release();
                previewGLSurface = null;
            }
            try {
                previewGLSurface = new GLSurface(eglCore, surfaceView.getHolder().getSurface(), false);

                draw();
            } catch (Exception e) {
                ToastUtil.showMessageShort("create EGLSurface failed");
                releaseContext();
            }
        }

        public void draw() {
            // With no window surface, which is the case before creation, after a release or after
            // a failed recreate, the frame is skipped.
            if (previewGLSurface == null) {
                return;
            }

            SGLSurfaceView surfaceView = surfaceViewWeakRef.get();
            if (surfaceView == null || surfaceView.renderer == null) {
                return;
            }

            // Made current every frame and the viewport sized to the view's current width and
            // height, so a recreated or resized surface is drawn correctly.
            previewGLSurface.makeCurrent();
            GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());

            // An exception from the renderer is dropped, and the buffers are still swapped.
            try {
                surfaceView.renderer.onDrawFrame();
            } catch (Exception e) {
            }

            previewGLSurface.swapBuffers();
        }

        private void shutdown() {
            // The order is window surface first, then the renderer callback, then the EGL context,
            // and finally quitting the looper so run() can clear the handler.
            releaseContext();
            if (surfaceViewWeakRef.get() != null) {
                surfaceViewWeakRef.get().renderer.onGLSurfaceDestroyed();
            }
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }

            Looper.myLooper().quit();
        }
    }
}
