/*
 * Renders video frames with OpenGL into a TextureView, doing all GL work on one background thread.
 * The constructor starts a thread whose looper owns a GLHandler. When the view's SurfaceTexture
 * becomes available, it is wrapped in a Surface kept in a field, and context-creation and
 * surface-rebuild requests are queued. Public methods such as requestRender and controllerCreated
 * post further messages. A caller-supplied Renderer draws each frame and gets the GL core. When
 * the texture is destroyed, the window surface is released first and then the Surface and
 * SurfaceTexture, both on the GL thread. destroy releases the GL objects and quits the looper.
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
import android.view.Surface;
import android.view.TextureView;

import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.video.gl.GLCore;
import com.talrivo.photocollage.video.gl.GLSurface;

import java.lang.ref.WeakReference;

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener, Runnable {

    /**
     * Both callbacks run on the GL thread; onDrawFrame is called with the window surface current
     * and the viewport set to the view's size, followed by swapBuffers.
     */
    public interface Renderer {
        void onGLSurfaceCreated(MediaElement mediaElement, GLCore glCore);

        void onDrawFrame(MediaElement mediaElement, SurfaceTexture surfaceTexture);
    }

    private MediaElement mediaElement;

    public Renderer renderer;
    /**
     * Written by run on the GL thread and read from other threads, hence volatile. It is null
     * before run creates it and after the looper quits. Callers copy it to a local before checking
     * it.
     */
    private volatile GLHandler handler;

    private boolean needPaint;

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        needPaint = true;
        init();
    }

    private void init() {
        setSurfaceTextureListener(this);
        Thread thread = new Thread(this);
        thread.start();
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Stored so that a handler created later starts with this element; an existing handler gets it
     * forwarded.
     */
    public void setMediaElement(MediaElement mediaElement) {
        this.mediaElement = mediaElement;
        GLHandler handler = this.handler;
        if (handler != null) {
            handler.setMediaElement(mediaElement);
        }
    }

    /**
     * Wraps the SurfaceTexture the view supplies. The GL thread reads it through getSurface to
     * build its window surface.
     */
    private Surface surface;

    public Surface getSurface() {
        return surface;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e("GlSurfaceCreate11111", "onSurfaceTextureAvailable: ");
        // A new Surface is made for every available texture, so the GL thread sees a different
        // object after each destroy/create cycle.
        this.surface = new Surface(surfaceTexture);
        // Give the GL thread a moment to create its handler
        if (this.handler == null) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // If the handler still does not exist after the wait, neither request is sent for this
        // texture.
        if (this.handler != null) {
            Log.e("GlSurfaceCreate22222", "onSurfaceTextureAvailable: ");
            GLHandler handler = this.handler;
            handler.sendMessage(handler.obtainMessage(GLHandler.GL_CREATE_CONTEXT));
        }
        if (this.handler != null) {
            Log.e("GlSurfaceCreate33333", "onSurfaceTextureAvailable: ");
            GLHandler handler = this.handler;
            // Queued after the create request. recreateGLSurface builds the window surface if it
            // is missing or bound to another Surface, and otherwise redraws the remembered
            // texture.
            handler.sendMessage(handler.obtainMessage(GLHandler.GL_RECREATE_GLSURFACE));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e("VideoSurfaceView", "onSurfaceTextureSizeChanged: ");
    }

    /**
     * GL_RELEASE_CONTEXT is queued before the release runnable, so the EGL window surface is
     * destroyed before the Surface and SurfaceTexture beneath it. If the post is refused, for
     * example because the looper has quit, they are released on this thread instead. Returning
     * false tells the TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        final Surface oldSurface = this.surface;
        Runnable releaseTexture = new Runnable() {
            @Override
            public void run() {
                if (oldSurface != null) {
                    oldSurface.release();
                }
                surfaceTexture.release();
            }
        };
        try {
            GLHandler handler = this.handler;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(GLHandler.GL_RELEASE_CONTEXT));
                if (!handler.post(releaseTexture)) {
                    releaseTexture.run();
                }
            } else {
                releaseTexture.run();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Log.e("VideoSurfaceView", "onSurfaceTextureDestroyed: ");
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Dropped if the handler does not exist yet. The renderer may get a null GLCore if no context
     * request has been handled.
     */
    public void controllerCreated(){
        GLHandler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(GLHandler.CONTROLLER_CREATED));
            Log.e("VideoPlayerController", "onGLSurfaceCreated: 4");
        }
    }

    /**
     * Read from the caller's thread; it is null before the first context is created and after
     * shutdown.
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
     * The texture rides as the message object; draw keeps the first non-null one for redraws that
     * pass null.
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
        // The Handler must be constructed after prepare so that it binds to this thread's looper.
        Looper.prepare();
        Log.e("GlSurfaceCreate11111", "handler create");
        handler = new GLHandler(mediaElement, this);
        // Returns only after shutdown quits the looper.
        Looper.loop();
        Log.e("GlSurfaceCreate11111", "handler is null");
        handler = null;
    }

    /**
     * Static, and holding the view only weakly, so pending messages do not keep the view alive.
     */
    private static class GLHandler extends Handler {

        public static final int GL_CREATE_CONTEXT = 0;

        public static final int GL_RELEASE_CONTEXT = 1;

        public static final int GL_SHUTDOWN = 2;

        public static final int GL_RECREATE_GLSURFACE = 3;

        public static final int GL_DRAW = 4;

        public static final int CONTROLLER_CREATED = 5;

        private WeakReference<VideoTextureView> surfaceViewWeakRef;

        private MediaElement mediaElement;

        public GLCore eglCore;

        private GLSurface previewGLSurface;
        private SurfaceTexture surfaceTexture;

        public GLHandler(MediaElement mediaElement, VideoTextureView surfaceView) {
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
            VideoTextureView surfaceView = surfaceViewWeakRef.get();
            if (surfaceView == null) {
                ToastUtil.showMessageShort("create gl context fail because surfaceView weak ref is null");
                return;
            }
            Log.e("GlSurfaceCreate11111", "eglcreate: 1111 ");
            // Created once and reused when the texture is destroyed and made available again; only
            // shutdown releases it.
            if (eglCore == null) {
                Log.e("GlSurfaceCreate11111", "eglcreate: ");
                eglCore = new GLCore((EGLContext) null, 1);
            }

            // Binds a window surface to the Surface created in onSurfaceTextureAvailable and makes
            // it current. An exception here is ignored; the rebuild request queued right after
            // checks the window surface again.
            try {
                previewGLSurface = new GLSurface(eglCore, surfaceView.getSurface(), false);
                previewGLSurface.makeCurrent();
            } catch (Exception e) {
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
            VideoTextureView surfaceView = surfaceViewWeakRef.get();
            if (surfaceView == null) {
                ToastUtil.showMessageShort("create gl context fail because surfaceView weak ref is null");
                return;
            }
            // Compared by identity. After a destroy/available cycle, the view holds a new Surface,
            // so the stale window surface is released and a new one is built.
            if (previewGLSurface == null || previewGLSurface.getSurface() != surfaceView.getSurface()) {
                if (previewGLSurface != null) {
                    previewGLSurface.release();
                    previewGLSurface = null;
                }
                try {
                    previewGLSurface = new GLSurface(eglCore, surfaceView.getSurface(), false);
                    // Passing null redraws with the remembered texture; nothing is drawn if none
                    // has been received yet.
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

            Log.e("videoplay", "draw: ");
            if (previewGLSurface == null) {

                Log.e("videoplay", "draw: 3333333333333333");
                return;
            }
            // Returns early when no texture has ever been supplied. Once one has, any draw(null)
            // reuses it. For example, requestRender(A) stores A; a later recreate redraws A.
            if (surfaceTexture == null && st == null) {
                return;
            }

            Log.e("videoplay", "draw: 11111111111111");
            VideoTextureView surfaceView = surfaceViewWeakRef.get();
            if (surfaceView == null || surfaceView.renderer == null) {
                return;
            }

            Log.e("videoplay", "draw: 22222222222222222");


            // Only the first non-null texture is stored; later ones are drawn but not remembered.
            if (surfaceTexture == null) {
                surfaceTexture = st;
            }
            if (st == null) {
                st = surfaceTexture;
            }

            previewGLSurface.makeCurrent();
            // The size is read on every frame, so a changed view size applies on the next draw.
            GLES20.glViewport(0, 0, surfaceView.getWidth(), surfaceView.getHeight());
            surfaceView.renderer.onDrawFrame(mediaElement, st);
            previewGLSurface.swapBuffers();
            Log.e("videoplay", "draw: 33333333333333333");
        }

        /**
         * The window surface is released before its core. Quitting the looper ends run() and
         * discards messages still queued.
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
