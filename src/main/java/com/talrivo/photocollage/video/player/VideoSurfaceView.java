/*
 * Renders video frames into a SurfaceView with OpenGL, doing all GL work on one background thread.
 * The constructor starts a thread whose looper owns a GLHandler. The SurfaceHolder callbacks and
 * the public methods post messages to that handler, so creating the GLCore and window surface,
 * drawing and releasing all run in message order on that thread. A caller-supplied Renderer does
 * the drawing in onDrawFrame and receives the GL core in onGLSurfaceCreated when controllerCreated
 * is called. destroy queues a shutdown that releases the GL objects and quits the looper, after
 * which run clears the handler.
 */
package com.talrivo.photocollage.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.video.gl.GLCore;
import com.talrivo.photocollage.video.gl.GLSurface;

import java.lang.ref.WeakReference;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Both callbacks run on the GL thread; onDrawFrame is called with the window surface current
     * and the viewport set to the view's size, and its output is shown by the swapBuffers that
     * follows.
     */
    public interface Renderer {
        void onGLSurfaceCreated(MediaElement mediaElement, GLCore glCore);

        void onDrawFrame(MediaElement mediaElement, SurfaceTexture surfaceTexture);
    }

    private MediaElement mediaElement;

    public Renderer renderer;
    /**
     * Written on the GL thread and read from others, hence volatile; it is null until run creates
     * it and again after the looper quits. Each caller copies it to a local first, so the null
     * check and the use see the same object.
     */
    private volatile GLHandler handler;
    // Set while the holder's surface exists, so run() can ask for the context that surfaceCreated
    // could not ask for before the handler was made.
    private volatile boolean hasSurface;

    private boolean needPaint;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        needPaint = true;
        init();
    }

    private void init() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        Thread thread = new Thread(this);
        thread.start();
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The field is kept so that a handler created later in run starts with this element; an
     * existing handler gets it forwarded.
     */
    public void setMediaElement(MediaElement mediaElement) {
        this.mediaElement = mediaElement;
        GLHandler handler = this.handler;
        if (handler != null) {
            handler.setMediaElement(mediaElement);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        GLHandler handler = this.handler;
        if (handler != null) {
            // If the GL thread has not created its handler yet, run() sends this request itself.
            handler.sendMessage(handler.obtainMessage(GLHandler.GL_CREATE_CONTEXT));
        }
        Log.e("VideoSurfaceView", "surfaceCreated: ");
    }

    /**
     * If the handler does not exist yet, the request is dropped. The GLCore passed on may still be
     * null if no context request has been handled.
     */
    public void controllerCreated(){
        GLHandler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(GLHandler.CONTROLLER_CREATED));
            Log.e("VideoPlayerController", "onGLSurfaceCreated: 4");
        }
    }

    /**
     * The GL thread rebuilds the window surface only when the holder's Surface object differs from
     * the one it holds; otherwise it just redraws.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        GLHandler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(GLHandler.GL_RECREATE_GLSURFACE));
        }
    }

    /**
     * Clearing hasSurface stops a run() that has not yet reached its check from requesting a
     * context. Release keeps the GLCore, so the next surfaceCreated only needs a new window
     * surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        Log.e("VideoSurfaceView", "surfaceDestroyed: ");
        hasSurface = false;
        GLHandler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(GLHandler.GL_RELEASE_CONTEXT));
        }
    }

    /**
     * Read from the caller's thread; it is null before the first context request is handled and
     * after shutdown.
     */
    public GLCore getGLCore() {
        GLHandler handler = this.handler;
        return handler != null ? handler.eglCore : null;
    }

    public void runOnGLThread(Runnable runnable) {
        GLHandler handler = this.handler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * The texture travels as the message object; draw remembers the first non-null texture and
     * uses it whenever a later draw is given null.
     */
    public void requestRender(SurfaceTexture surfaceTexture) {
        GLHandler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(GLHandler.GL_DRAW, surfaceTexture));
        }
    }

    public void destroy() {
        GLHandler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(GLHandler.GL_SHUTDOWN));
        }
    }

    // GL thread: runs the looper that processes GLHandler messages
    public void run() {
        // prepare must come before the Handler is constructed, because the Handler binds to this
        // thread's looper.
        Looper.prepare();
        handler = new GLHandler(mediaElement, this);
        if (hasSurface) {
            handler.sendMessage(handler.obtainMessage(GLHandler.GL_CREATE_CONTEXT));
        }
        // Blocks until shutdown quits the looper; clearing the handler afterwards makes the public
        // methods skip their posts.
        Looper.loop();
        handler = null;
    }

    /**
     * Static, and holding the view only weakly, so queued messages do not keep a detached view
     * alive.
     */
    private static class GLHandler extends Handler {

        public static final int GL_CREATE_CONTEXT = 0;

        public static final int GL_RELEASE_CONTEXT = 1;

        public static final int GL_SHUTDOWN = 2;

        public static final int GL_RECREATE_GLSURFACE = 3;

        public static final int GL_DRAW = 4;

        public static final int CONTROLLER_CREATED = 5;

        private WeakReference<VideoSurfaceView> surfaceViewWeakRef;

        private MediaElement mediaElement;

        public GLCore eglCore;

        private GLSurface previewGLSurface;
        private SurfaceTexture surfaceTexture;

        public GLHandler(MediaElement mediaElement, VideoSurfaceView surfaceView) {
            this.surfaceViewWeakRef = new WeakReference<>(surfaceView);
            this.mediaElement = mediaElement;
        }

        public void setMediaElement(MediaElement mediaElement) {
            this.mediaElement = mediaElement;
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

                case GL_DRAW:
                    draw((SurfaceTexture) msg.obj);
                    break;

                case GL_RECREATE_GLSURFACE:
                    recreateGLSurface();
                    break;
                case CONTROLLER_CREATED:
                    surfaceViewWeakRef.get().renderer.onGLSurfaceCreated(mediaElement, eglCore);
                    break;

            }
        }

        private void createContext() {
            VideoSurfaceView surfaceView = surfaceViewWeakRef.get();
            if (surfaceView == null) {
                ToastUtil.showMessageShort("create gl context fail because surfaceView weak ref is null");
                return;
            }
                // The GLCore is created once and reused across surface destroy/create cycles; only
                // shutdown releases it.
                if (eglCore == null) {
                    eglCore = new GLCore((EGLContext) null, 1);
                }
                // A window surface that already exists means a repeated create request has nothing
                // to do.
                if (previewGLSurface != null) {
                    return;
                }

                try {
                    previewGLSurface = new GLSurface(eglCore, surfaceView.getHolder().getSurface(), false);
                    previewGLSurface.makeCurrent();
                } catch (Exception e) {
                    Log.e("VideoSurfaceView", "createContext failed", e);
                    // Drops any half-built window surface, so later draws return early until a new
                    // surface is made.
                    releaseContext();
                }
        }

        private void releaseContext() {
            Log.e("VideoSurfaceView", "releaseContext: ");
            if (previewGLSurface != null) {
                previewGLSurface.release();
                previewGLSurface = null;
            }
        }

        private void recreateGLSurface() {
            VideoSurfaceView surfaceView = surfaceViewWeakRef.get();
            if (surfaceView == null) {
                ToastUtil.showMessageShort("create gl context fail because surfaceView weak ref is null");
                return;
            }
            // Compared by identity. For example, if the holder still returns the Surface the
            // window surface was built on, the else branch only redraws with the remembered
            // texture.
            if (previewGLSurface == null || previewGLSurface.getSurface() != surfaceView.getHolder().getSurface()) {
                if (previewGLSurface != null) {
                    previewGLSurface.release();
                    previewGLSurface = null;
                }
                try {
                    previewGLSurface = new GLSurface(eglCore, surfaceView.getHolder().getSurface(), false);
                    // Passing null repaints with the remembered texture; nothing is drawn if no
                    // texture has been received yet.
                    draw(null);
                } catch (Exception e) {
                    releaseContext();
                }
            } else {
                SurfaceTexture st = null;
                draw(st);
                draw(st);
            }
        }

        // Draws with the given texture, or the first one received if null
        private void draw(SurfaceTexture st) {
            // There are three early exits: no window surface, no texture ever seen, or no view or
            // renderer. For example, requestRender(A) stores A and draws it, a later draw(null)
            // redraws A, and requestRender(B) draws B but A stays stored.
            if (previewGLSurface == null) {
                return;
            }
            if (surfaceTexture == null && st == null) {
                return;
            }
            VideoSurfaceView surfaceView = surfaceViewWeakRef.get();
            if (surfaceView == null || surfaceView.renderer == null) {
                return;
            }

            if (surfaceTexture == null) {
                surfaceTexture = st;
            }
            if (st == null) {
                st = surfaceTexture;
            }

            previewGLSurface.makeCurrent();
            // The viewport is taken from the view's current size on every frame, so a resize
            // applies on the next draw.
            GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
            surfaceView.renderer.onDrawFrame(mediaElement, st);
            previewGLSurface.swapBuffers();
        }

        /**
         * The window surface is released before the core it was made from. Quitting the looper
         * ends run() and drops any messages still queued.
         */
        private void shutdown() {
            releaseContext();
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            Looper.myLooper().quit();
        }
    }
}
