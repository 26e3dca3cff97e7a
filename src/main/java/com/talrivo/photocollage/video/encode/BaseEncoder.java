/*
 * Runs a codec's output side on one background thread, steered by start, stop and exit requests
 * from other threads. The thread waits on lock1 until runEncoding opens a session. It then waits
 * on lock2 and drains output each time input is signalled, passing format changes and encoded
 * buffers to EncodeCallback. stopEncoding ends the session with a final drain, an end-of-stream
 * signal and a longer drain. exit also ends the thread, which then releases the codec. Subclasses
 * must set mediaCodec before runEncoding.
 */
package com.talrivo.photocollage.video.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.video.MediaType;

import java.nio.ByteBuffer;

public class BaseEncoder {
    private static final String TAG = "BaseEncord";
    public EncodeCallback callback;
    /**
     * Counts exceptions thrown by drain during a session; the loop keeps running after each one.
     */
    public int illegalCount;
    public static final int TIMEOUT_USEC = 10000;
    /**
     * True from the start of the encode thread until it leaves its outer loop.
     */
    protected volatile boolean isActive;
    /**
     * Set by runEncoding and cleared by the encode thread after the session's final drain.
     */
    protected volatile boolean isEncoding;
    protected volatile boolean requestExit;
    protected volatile boolean requestStopEncoding;
    protected MediaCodec mediaCodec;
    /**
     * Presentation time of the last buffer passed to onFrameEncoded; -1 until the first one.
     */
    private long curEncodeTime = -1L;
    private MediaCodec.BufferInfo bufferInfo;
    private MediaType mediaType;
    /**
     * Value returned by onEncodeFormatChanged; -1 until the output format is reported.
     */
    public int trackIndex = -1;
    
    private Runnable encodeLoop = new Runnable() {
        @Override
        public void run() {
            synchronized(lock1) {
                requestExit = false;
                requestStopEncoding = false;
                isActive = true;
                // Wakes the constructor, which waits on lock1 for this start-up.
                lock1.notifyAll();
            }
            while (!requestExit) {
                synchronized (lock1) {
                    try {
                        // Sleeps until runEncoding starts a session or exit is requested.
                        while (!isEncoding && !requestExit) lock1.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (requestExit) break;
                while (!requestStopEncoding) {
                    try {
                        synchronized (lock2) {
                            try {
                                // The flag is checked again under lock2, which stopEncoding and
                                // exit also hold while setting it. A stop request therefore cannot
                                // slip in between the check and the wait.
                                if (!requestStopEncoding) lock2.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        drain(TIMEOUT_USEC);
                    } catch (Exception e) {
                        // A failing drain is only counted, so it does not end the session.
                        ++illegalCount;
                    }
                }
                // Drains pending output, queues end of stream, then drains with a 100 ms timeout
                // so the codec can flush its last buffers. isEncoding is cleared only afterwards
                // because drain runs only while it is true.
                drain(TIMEOUT_USEC);
                signalEndOfInputStream();
                drain(100000);
                isEncoding = false;
                if (callback != null) callback.onEncodeSignalEnd(BaseEncoder.this);
            }
            isActive = false;
            release();
        }
    };
    
    public BaseEncoder(EncodeCallback callback, MediaType type) {
        this.callback = callback;
        mediaType = type;
        bufferInfo = new MediaCodec.BufferInfo();
        // Waits at most 100 ms for encodeLoop to report it is running; construction goes on even
        // if that times out.
        ThreadHelper.runBackground(encodeLoop);
        synchronized(lock1) {
            try {
                lock1.wait(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Takes ready output buffers until none arrives within timeoutUs, end of stream is seen, or
     * the session stops. It does nothing without a callback.
     */
    public void drain(int timeoutUs) {
        int index;
        ByteBuffer dstBuffers[], encodedData;
        if (callback == null) return;
        dstBuffers = mediaCodec.getOutputBuffers();
        while (isEncodeRunning()) {
            index = mediaCodec.dequeueOutputBuffer(bufferInfo, timeoutUs);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                dstBuffers = mediaCodec.getOutputBuffers();
                Log.e(TAG, "drain: INFO_OUTPUT_BUFFERS_CHANGED");
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = callback.onEncodeFormatChanged(this, mediaCodec.getOutputFormat());
                Log.e(TAG, "drain: INFO_OUTPUT_FORMAT_CHANGED");
            } else if (index >= 0) {
                encodedData = dstBuffers[index];
                if (encodedData == null)
                    throw new RuntimeException("encoderOutputBuffer " + index + " was null");
                // Codec-config buffers get size 0, so they are released without reaching
                // onFrameEncoded.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    // Negative timestamps are clamped to 0 before being recorded and passed on.
                    if (bufferInfo.presentationTimeUs < 0) {
                        bufferInfo.presentationTimeUs = 0;
                    }
                    curEncodeTime = bufferInfo.presentationTimeUs;
                    Log.e(TAG, "drain: "+curEncodeTime);
                    callback.onFrameEncoded(this, encodedData, bufferInfo);
                }
                mediaCodec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    public void signalEndOfInputStream() {
        // Video ends input through the codec's input-surface call, while audio must queue an empty
        // buffer flagged end-of-stream.
        if (mediaType == MediaType.VIDEO) {
            mediaCodec.signalEndOfInputStream();
        } else if (mediaType == MediaType.AUDIO) {
            int index = mediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (index >= 0) {
                // The end-of-stream timestamp is 1000 µs after the last output time, for example
                // 999 when nothing was encoded. If no input buffer frees within 10 ms, nothing is
                // queued.
                mediaCodec.queueInputBuffer(index, 0, 0, curEncodeTime + 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
        }
    }
    
    public void release() {
        if (mediaCodec != null) {
            // Exceptions from release are ignored, and bufferInfo is dropped either way.
            try {
                mediaCodec.release();
                mediaCodec = null;
            } catch (Exception e) {
            }
        }
        bufferInfo = null;
    }
    
    /**
     * False once stop or exit is requested, so subclasses stop queuing input.
     */
    public boolean acceptInput() {
        return !requestExit && !requestStopEncoding;
    }
    
    public boolean isEncodeRunning() {
        return isActive && isEncoding;
    }
    
    public void runEncoding() {
        synchronized (lock1) {
            isEncoding = true;
            lock1.notifyAll();
        }
    }
    
    /**
     * Takes lock1 before lock2, as exit does. The lock2 notify wakes the per-input wait, and the
     * lock1 notify wakes the wait for a session.
     */
    public void stopEncoding() {
        synchronized (lock1) {
            synchronized(lock2) {
                requestStopEncoding = true;
                lock2.notifyAll();
            }
            lock1.notifyAll();
        }
    }
    
    /**
     * Also sets requestStopEncoding so that a running session ends before the thread leaves.
     */
    public void exit() {
        synchronized (lock1) {
            requestExit = true;
            synchronized(lock2) {
                requestStopEncoding = true;
                lock2.notifyAll();
            }
            lock1.notifyAll();
        }
    }
    
    protected final Object lock1 = new Object();
    protected final Object lock2 = new Object();
    /**
     * Called after each queued input so that the encode thread drains once more.
     */
    public void notifyOutputAvailable() {
        synchronized(lock2) {
            lock2.notifyAll();
        }
    }
    
    public long getCurEncodeTime() {
        return curEncodeTime;
    }
    
    /**
     * Current monotonic clock in microseconds, unrelated to curEncodeTime.
     */
    public long getNextFrameTimeUs() {
        return System.nanoTime() / 1000;
    }

    public MediaType getMediaType() {
        return mediaType;
    }
    
    /**
     * Its methods are called on the encode thread, from drain and at session end.
     */
    public interface EncodeCallback {
        int onEncodeFormatChanged(BaseEncoder encoder, MediaFormat mediaFormat);
        void onFrameEncoded(BaseEncoder encoder, ByteBuffer byteData, MediaCodec.BufferInfo bufferInfo);
        void onEncodeSignalEnd(BaseEncoder encoder);
    }
    
}
