/*
 * Wraps one MediaExtractor and one MediaCodec to decode a single track of a media file, either the
 * first video track or the first audio track. The constructor opens the file and selects the
 * track; for video it also builds a sorted list of sync-frame times by sampling the extractor.
 * Video decoding writes frames to a Surface built on a CustomSurfaceTexture, so frames arrive
 * through the frame-available listener. Audio decoding has no surface, so output stays in byte
 * buffers for the callback. Each decode call feeds input, drains output, updates curDecodeTime and
 * the key-frame window, and lets DecodeCallback decide whether each frame is rendered. The
 * expected order of calls is construct, setCallback, start a decoder, then decode and seek, and
 * finally release.
 */
package com.talrivo.photocollage.video.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.errorfeedback.CollectErrorEvent;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.video.MediaType;
import com.talrivo.photocollage.video.gl.CustomSurfaceTexture;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 解码器
 */
public class Decoder {

    /**
     * Wait in microseconds (1 ms) for free input buffers and for output. decodeNextPacket waits
     * 3000 µs for output instead.
     */
    private static final int TIMEOUT_US = 1000;
    private MediaType mediaType;
    protected MediaExtractor extractor;
    /**
     * 轨道索引
     */
    protected int trackIndex;
    protected MediaCodec decoder;
    private Surface decodeOutputSurface;
    private SurfaceTexture surfaceTexture;
    private MediaFormat mediaFormat;
    protected MediaCodec.BufferInfo bufferInfo;
    /**
     * Set when the codec emits a buffer flagged end-of-stream, and cleared again by seekTo.
     */
    private boolean isOutputEOS;

    //当前解码的帧的时间戳
    private long curDecodeTime;
    //当前解码帧所在的关键帧位置
    private long curKeyFrameTime;
    //下一个关键帧的位置
    private long nextKeyFrameTime;
    //第一帧的时间
    private long firstFrameTime;


    private DecodeCallback callback;
    /**
     * Sync-frame times in microseconds, without duplicates, with duration as the last entry to
     * close the final interval. setKeyFrameState searches this list.
     */
    private List<Long> keyFrameTimes = new ArrayList<>();
    /**
     * 视频长度
     */
    private long duration;


    /**
     * If setDataSource fails, the error is only posted as a CollectErrorEvent with code 1 when
     * isHandle is true and code 2 otherwise. isHandle also sets the step used to sample key
     * frames.
     */
    public Decoder(MediaType mediaType, String path, boolean isHandle) throws Exception {
        this.mediaType = mediaType;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
        } catch (Exception e) {
            if (isHandle) {
                //视频无法导入
                EventBus.getDefault().post(new CollectErrorEvent(1, SystemUtil.getExceptionError(e)));
            } else {
                EventBus.getDefault().post(new CollectErrorEvent(2, SystemUtil.getExceptionError(e)));
            }
        }
        trackIndex = getDefaultTrackIndex(mediaType, extractor);
        // No matching track: the extractor is released before the exception, so the caller gets no
        // half-built object.
        if (trackIndex < 0) {
            extractor.release();
            extractor = null;
            throw new Exception("No track found for " + (mediaType == MediaType.VIDEO ? "video" : "audio"));
        }
        extractor.selectTrack(trackIndex);
        mediaFormat = extractor.getTrackFormat(trackIndex);
        // Duration and key frames are read only for video. For audio, duration, firstFrameTime and
        // the key-frame window stay 0.
        if (mediaType == MediaType.VIDEO) {
            //video
            duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
            initKeyFrameTimes(isHandle);
        }
        // One BufferInfo is reused by every dequeueOutputBuffer call, so callbacks must read it
        // before the next decode call.
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Binds a new CustomSurfaceTexture to textureID and uses it as the codec's output surface, so
     * rendered frames go to that GL texture and fire the listener. Afterwards it holds the lock
     * for 200 ms.
     */
    public synchronized void startVideoDecoder(MediaElement mediaElement, int textureID, SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener) throws IOException {
        surfaceTexture = new CustomSurfaceTexture(mediaElement, textureID);
        surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
        decodeOutputSurface = new Surface(surfaceTexture);
        decoder = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        decoder.configure(mediaFormat, decodeOutputSurface, null, 0);
        decoder.start();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the codec and its output surface for a new texture and listener. The extractor
     * position is left as it is. If configure or start fails, decoder ends up null, and the decode
     * methods then return true without doing anything. Sleeps 200 ms and 1000 ms while holding the
     * lock.
     */
    public synchronized void resetVideoDecoder(MediaElement mediaElement, int textureID, SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener) {
        try {
            if (decoder != null) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }
        } catch (IllegalStateException u) {
            u.printStackTrace();
        }
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            decoder = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The old surface and texture are released before the new ones are made, so the new codec
        // never writes to the old texture.
        if (decodeOutputSurface != null) {
            decodeOutputSurface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new CustomSurfaceTexture(mediaElement, textureID);
        surfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
        decodeOutputSurface = new Surface(surfaceTexture);
        try {
            decoder.configure(mediaFormat, decodeOutputSurface, null, 0);
            decoder.start();
        } catch (Exception r) {
            r.printStackTrace();
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
        }


        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Configured with a null surface, so decoded PCM stays in output buffers and reaches the
     * callback as a ByteBuffer.
     */
    public void startAudioDecoder() throws IOException {
        decoder = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        decoder.configure(mediaFormat, null, null, 0);
        decoder.start();
    }

    /**
     * Returns true when there is no decoder, otherwise whether at least one output buffer came out
     * in this call. It may queue several input samples before draining.
     */
    public boolean decodeAudioNextSeveral() {
        if (decoder == null) {
            return true;
        }
        boolean hasOutput = false;
        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        // Fills at most as many input buffers as the codec has and stops as soon as none is free
        // within TIMEOUT_US.
        for (int i = 0; i < inputBuffers.length; i++) {
            int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
            if (inputIndex < 0) {
                break;
            }
            ByteBuffer inputBuffer = inputBuffers[inputIndex];
            inputBuffer.clear();
            int bufferSize = extractor.readSampleData(inputBuffer, 0);
            // A negative size means the extractor has no more samples, so an empty buffer flagged
            // end-of-stream is queued to make the codec flush its last output.
            if (bufferSize < 0) {
                decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                decoder.queueInputBuffer(inputIndex, 0, bufferSize, extractor.getSampleTime(), 0);
                extractor.advance();
            }
        }

        // Drains every output ready within the timeout, until INFO_TRY_AGAIN_LATER.
        while (decoder != null) {
            int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break;
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // 无需处理
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // 无需处理
            } else if (outputIndex >= 0) {
                hasOutput = true;
                curDecodeTime = bufferInfo.presentationTimeUs;
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    isOutputEOS = true;
                }
                // With no callback the buffer is released without render. Any exception from
                // releaseOutputBuffer is swallowed.
                boolean doRender = (callback != null) && callback.onFrameDecoded(this, decoder.getOutputBuffers()[outputIndex], bufferInfo);
                try {
                    decoder.releaseOutputBuffer(outputIndex, doRender);
                } catch (Exception e) {

                }
            }
        }
        return hasOutput;
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video" or "audio" (for
     * example "video/avc" matches VIDEO), or -1 when none does.
     */
    private int getDefaultTrackIndex(MediaType mediaType, MediaExtractor extractor) {
        int trackIndex = -1;
        String mediaTypePrefix = mediaType == MediaType.VIDEO ? "video" : "audio";
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mediaTypePrefix)) {
                trackIndex = i;
                break;
            }
        }
        return trackIndex;
    }

    /**
     * 初始化关键帧数组
     */
    private void initKeyFrameTimes(boolean handle) {
        // Sampling step in microseconds: 1 s when handle is true, 100 s otherwise. With handle
        // true and duration 3,500,000, seeks are made at 0, 1e6, 2e6 and 3e6. Sync frames at 0 and
        // 2,000,000 give [0, 2000000].
        long step = handle ? 1000000 : 100000000;
        for (long i = 0; i < duration; i += step) {
            extractor.seekTo(i, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long curKeyFrameTime = extractor.getSampleTime();
            if (!keyFrameTimes.contains(curKeyFrameTime)) {
                keyFrameTimes.add(curKeyFrameTime);
            }
        }
        // Rewinds to the start, because the sampling seeks left the extractor near the end.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        if (!keyFrameTimes.isEmpty()) {
            // A negative last sample time means that seek found no sample, so that entry is
            // replaced by duration instead of adding one. Otherwise duration is added, and the
            // earlier example becomes [0, 2000000, 3500000].
            if (keyFrameTimes.get(keyFrameTimes.size() - 1) < 0) {
                keyFrameTimes.set(keyFrameTimes.size() - 1, duration);
            } else {
                keyFrameTimes.add(duration);
            }
            // Starts the window at the first interval, [first, second) entry.
            firstFrameTime = keyFrameTimes.get(0);
            curKeyFrameTime = keyFrameTimes.get(0);
            nextKeyFrameTime = keyFrameTimes.get(1);
        }
    }

    /**
     * Queues at most one input sample, then returns after the first decoded frame or when no
     * output is ready. Returns true when decoder is null, otherwise whether a frame came out.
     */
    public boolean decodeVideoNextBuffer() {
        synchronized (this) {
            boolean hasOutput = false;
            if (decoder == null) {
                return true;
            }
            Log.e("decord", "decodeVideoNextBuffer: " + curDecodeTime);
            int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = decoder.getInputBuffers()[inputIndex];
                inputBuffer.clear();
                int bufferSize = extractor.readSampleData(inputBuffer, 0);
                if (bufferSize < 0) {
                    decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    decoder.queueInputBuffer(inputIndex, 0, bufferSize, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
            while (true) {
                int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
                if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Not important for us, since we're using Surface
                } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Not important for us, since we're using Surface
                } else if (outputIndex >= 0) {
                    hasOutput = true;
                    // At end-of-stream the time is pinned to duration instead of the buffer's
                    // time, so setKeyFrameState takes its last-interval branch.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        isOutputEOS = true;
                        curDecodeTime = duration;
                    } else {
                        curDecodeTime = bufferInfo.presentationTimeUs;
                    }
                    setKeyFrameState();
                    boolean doRender = false;
                    Log.e("decord", "decodeVideoNextBuffer2222222: " + curDecodeTime);
                    if (callback != null) {
                        ByteBuffer byteBuffer = decoder.getOutputBuffers()[outputIndex];
                        Log.e("decord", "decodeVideoNextBuffer3333333: " + curDecodeTime);
                        doRender = callback.onFrameDecoded(Decoder.this, byteBuffer, bufferInfo);
                    }
                    // Rendering with true sends the frame to the surface texture, which fires
                    // onFrameAvailable.
                    decoder.releaseOutputBuffer(outputIndex, doRender);
                    // Leaves after one frame so each call advances playback by at most one frame.
                    break;
                }
            }
            return hasOutput;
        }
    }


    /**
     * Works like decodeVideoNextBuffer but without the lock and with a 3000 µs output wait.
     * Returns false when no output is ready, and true after one frame, at end-of-stream, or when
     * decoder is null. Throws on an unknown negative index.
     */
    public boolean decodeNextPacket(long nextTime) throws IllegalStateException {
        //解码一帧
        if (decoder == null) {
            return true;
        }
        //输入数据
        int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
        if (inputIndex > -1) {
            ByteBuffer inputBuffer = decoder.getInputBuffers()[inputIndex];

            Log.e("Decoder", "decodeNextPacket: time: " + extractor.getSampleTime());

            int bufferSize = extractor.readSampleData(inputBuffer, 0);
            if (bufferSize < 0) {
                decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                int trackIndex = extractor.getSampleTrackIndex();

                int trackIndex1 = this.trackIndex;

                decoder.queueInputBuffer(inputIndex, 0, bufferSize, extractor.getSampleTime(), 0);


                Log.e("Decoder", "decodeNextPacket1111: " + extractor.getSampleTime());

                boolean advance = extractor.advance();
                Log.e("Decoder", "decodeNextPacket22222: " +
                        advance
                        + "  " + extractor.hasCacheReachedEndOfStream() + " time: " + extractor.getSampleTime());
            }
        } else {
            Log.e("Decoder", "decodeNextPacket: inputIndex: " + inputIndex);
        }

        //输出数据
        while (true) {
            // Format and buffer-change notices only loop again; only a real buffer or
            // TRY_AGAIN_LATER ends the call.
            int outputIndex = decoder.dequeueOutputBuffer(bufferInfo, 3000);
            switch (outputIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    Log.e("Decoder", "decodeNextPacket: INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    Log.e("Decoder", "decodeNextPacket: INFO_OUTPUT_FORMAT_CHANGED");
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    Log.e("Decoder", "decodeNextPacket: INFO_TRY_AGAIN_LATER");
                    return false;
                default:
                    if (outputIndex < 0) {
                        Log.e("Decoder", "decodeNextPacket: unexpected");
                        throw new RuntimeException(
                                "unexpected result from dequeueOutputBuffer: " + outputIndex);
                    } else {
                        // The end-of-stream buffer is dropped without render or callback, and the
                        // key-frame window is not updated for it.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            isOutputEOS = true;
                            curDecodeTime = duration;
                            decoder.releaseOutputBuffer(outputIndex, false);
                        } else {
                            //设置当前解码的帧的时间
                            curDecodeTime = bufferInfo.presentationTimeUs;
                            Log.e("Decoder", "decodeNextPacket: curDecodeTime: " + curDecodeTime);
                            //计算当前帧所在的关键帧位置
                            setKeyFrameState();
                            //下一帧的输出数据已经确定了,由我们来最终决策,是否要渲染到surface上
                            boolean render = (callback != null) && callback.onFrameDecoded(Decoder.this, decoder.getOutputBuffers()[outputIndex], bufferInfo);
                            decoder.releaseOutputBuffer(outputIndex, render);
                        }
                        return true;
                    }
            }
        }
    }

    /**
     * 设置当前帧的关键帧位置
     * 通过二分查找法找到当前帧的关键帧位置
     */
    private void setKeyFrameState() {
        //依据帧的时间判断在哪两个关键帧之间,然后给出对应的关键帧，下一个关键帧的时间
        if (curDecodeTime >= curKeyFrameTime && curDecodeTime < nextKeyFrameTime) {
            // Fast path: the frame is still inside [curKeyFrameTime, nextKeyFrameTime), so the
            // window stays as it is.
            return;
        }
        int minIndex = 0;
        int maxIndex = keyFrameTimes.size();
        int midIndex = 0;
        //当解码到末尾的最后一帧时,会出现这种情况
        if (curDecodeTime >= duration) {
            // At or past duration, the window becomes the last interval. With [0, 2000000,
            // 3500000] that gives current 2000000 and next 3500000.
            curKeyFrameTime = keyFrameTimes.get(maxIndex - 2);
            nextKeyFrameTime = duration;
            return;
        }
        //使用二分查找法确定区间
        while (true) {
            // Bisection over indices: maxIndex is exclusive, and when one candidate is left,
            // minIndex is the interval start. Example: 2,500,000 in [0, 2000000, 3500000] gives
            // mid 1 (2000000). The right neighbour is 3500000 > 2,500,000, so maxIndex is 2 and
            // the window is [2000000, 3500000).
            if ((maxIndex - minIndex) <= 1) {
                midIndex = minIndex;
                break;
            }
            midIndex = (maxIndex + minIndex) / 2;
            Long midValue = keyFrameTimes.get(midIndex);
            // An exact hit on a sync time starts the window at that entry.
            if (curDecodeTime == midValue) {
                maxIndex = midIndex + 1;
                break;
            } else if (curDecodeTime < midValue) {
                // midIndex is at least 1 here because maxIndex - minIndex is at least 2, so the
                // left neighbour exists.
                Long left = keyFrameTimes.get(midIndex - 1);
                if (left <= curDecodeTime) {
                    maxIndex = midIndex;
                    midIndex = midIndex - 1;
                    break;
                }
                maxIndex = midIndex;
            } else {
                Long right = keyFrameTimes.get(midIndex + 1);
                if (curDecodeTime >= right) {
                    minIndex = midIndex;
                    continue;
                }
                maxIndex = midIndex + 1;
                break;
            }
        }
        // midIndex is the interval start and maxIndex its end entry.
        curKeyFrameTime = keyFrameTimes.get(midIndex);
        nextKeyFrameTime = keyFrameTimes.get(maxIndex);
    }


    /**
     * seek到指定的时间,该函数不保证准确性,只能找到之前的关键帧
     *
     * @param timeMicro
     */
    public void seekTo(long timeMicro) {
        //解码器为空时不做处理
        if (decoder == null) {
            // Without a decoder even the extractor is left untouched.
            return;
        }
        if (extractor != null) {
            // Moves to the sync frame at or before timeMicro, so decoding restarts there, not
            // exactly at timeMicro.
            extractor.seekTo(timeMicro, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
        if (decoder != null) {
            try {
                // Flush drops queued input and pending output, so the next output comes from the
                // new position. A failure is only logged and shown as a toast.
                decoder.flush();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showMessageShort("Internal encoder error");
            }
        }
        // Records the requested time, not the sync frame reached. The key-frame window is updated
        // only when the next frame comes out.
        curDecodeTime = timeMicro;
        isOutputEOS = false;

    }

    /**
     * Releases the texture, surface, codec and extractor in that order and sets each to null, so a
     * second call does nothing and the decode methods then return true. Errors from stop are
     * swallowed.
     */
    public synchronized void release() {
        try {
            if (surfaceTexture != null) {
                Log.e("GlSurfaceCreate11111", "decode: release :" + System.currentTimeMillis());
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (decodeOutputSurface != null) {
                decodeOutputSurface.release();
                decodeOutputSurface = null;
            }
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                decoder.release();
                decoder = null;
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            System.gc();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null callback, decoded frames are released without being rendered.
     */
    public void setCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    public MediaFormat getMediaFormat() {
        return mediaFormat;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public boolean isOutputEOS() {
        return isOutputEOS;
    }

    public MediaExtractor getExtractor() {
        return extractor;
    }

    public long getCurDecodeTime() {
        return curDecodeTime;
    }

    public long getCurKeyFrameTime() {
        return curKeyFrameTime;
    }

    /**
     * The first entry of keyFrameTimes, in microseconds.
     */
    public long getFirstFrameTime() {
        return firstFrameTime;
    }

    /**
     * End of the current key-frame interval in microseconds, which is duration for the last
     * interval.
     */
    public long getNextKeyFrameTime() {
        return nextKeyFrameTime;
    }

    /**
     * The return value becomes the render flag of releaseOutputBuffer. It is called while the
     * buffer is still owned, before it is released.
     */
    public interface DecodeCallback {

        /**
         * 每解码出一帧时调用,返回是否将该帧渲染到surface上
         *
         * @param decoder
         * @param outputBuffer
         * @param info
         */
        boolean onFrameDecoded(Decoder decoder, ByteBuffer outputBuffer, MediaCodec.BufferInfo info);

    }

}
