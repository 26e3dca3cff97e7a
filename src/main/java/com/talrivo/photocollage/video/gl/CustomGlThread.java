package com.talrivo.photocollage.video.gl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a Looper on its own background thread. Tasks posted through runOnGLThread execute there one
 * at a time, in posting order.
 */
public class CustomGlThread implements Runnable {
    private GLHandler handler;

    private static class GLHandler extends Handler {
        static final int GL_RELEASE_CONTEXT = 1;
        static final int GL_SHUTDOWN = 2;

        private GLHandler() {
        }

        /**
         * Message 1 is consumed without action. Message 2 quits this thread's looper.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GL_RELEASE_CONTEXT /*1*/:
                    return;
                case GL_SHUTDOWN /*2*/:
                    shutdown();
                default:
            }
        }

        private void shutdown() {
            Looper.myLooper().quit();
        }
    }

    public CustomGlThread() {
        init();
    }

    private void init() {
        new Thread(this).start();
    }

    /**
     * The task is dropped without notice while handler is null. That is before run() has created
     * it, or after the loop has ended.
     */
    public void runOnGLThread(Runnable task) {
        if (this.handler != null) {
            this.handler.post(task);
        }
    }

    public void shutdown() {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(2));
        }
    }

    /**
     * The handler is created after Looper.prepare() because a Handler binds to the current
     * thread's looper. Looper.loop() blocks until shutdown, after which handler is cleared.
     */
    public void run() {
        Looper.prepare();
        this.handler = new GLHandler();
        Looper.loop();
        this.handler = null;
    }
}
