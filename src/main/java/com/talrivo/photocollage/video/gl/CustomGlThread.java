package com.talrivo.photocollage.video.gl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;

/**
 * Runs a Looper on its own background thread. Tasks posted through runOnGLThread execute there one
 * at a time, in posting order.
 */
public class CustomGlThread implements Runnable {
    private GLHandler handler;
    private final CountDownLatch started = new CountDownLatch(1);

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

    /**
     * Returns once run() has created the handler, so a task posted right after construction runs.
     */
    private void init() {
        new Thread(this).start();
        try {
            started.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The task is dropped without notice once the loop has ended and handler is null again.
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
     * thread's looper; init() waits for it. Looper.loop() blocks until shutdown, after which
     * handler is cleared.
     */
    public void run() {
        Looper.prepare();
        this.handler = new GLHandler();
        started.countDown();
        Looper.loop();
        this.handler = null;
    }
}
