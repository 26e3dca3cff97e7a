/*
 * Writes encoded audio and video samples into one MPEG-4 file through MediaMuxer, acting as the
 * callback that both encoders report to. Each encoder first reports its output format. The muxer
 * adds a track for it and blocks that encoder thread until every expected track is added and the
 * muxer has started, because MediaMuxer takes tracks only before start. Frames are then written
 * while the video flag is set, and video timestamps are kept for curDuration. When the last
 * running encoder signals its end, the muxer is stopped, released and nulled, and encoderLock is
 * signalled so that callers blocked in startEncoding or exit wake up.
 */
package com.talrivo.photocollage.video.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.talrivo.photocollage.video.MediaType;
import com.talrivo.photocollage.video.encode.AudioEncoder;
import com.talrivo.photocollage.video.encode.BaseEncoder;
import com.talrivo.photocollage.video.encode.VideoEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 混合器类
 */
public class BaseMuxer implements BaseEncoder.EncodeCallback {

    /**
     * Set to null after it is stopped and released, after which startEncoding returns at once.
     */
    protected MediaMuxer muxer;

    /**
     * Null means the file gets only a video track; hasAudio tests exactly this.
     */
    private AudioEncoder audioEncoder;
    private VideoEncoder videoEncoder;

    //记录当前视频时间
    protected long curVideoTime = -1;
    //标记混合器中视频\音频数据是否已经写入文件中
    protected volatile boolean isVideoEncoding, isAudioEncoding;

    //由于对混合器set不能在start 关键帧编码之后，添加同步锁控制。
    private final Object encoderLock = new Object();
    //编码器锁是否已发出唤醒，受encoderLock保护
    private boolean encoderSignalled;

    /**
     * Stays -1 until the first video sample is written; curDuration measures from it.
     */
    protected long videoBeginTime = -1;

    //编码文件路径
    public String path;

    public BaseMuxer(String path) throws IOException {
        this.path = path;
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void setAudioEncoder(AudioEncoder audioEncoder) {
        this.audioEncoder = audioEncoder;
    }

    public void setVideoEncoder(VideoEncoder videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    private boolean hasAudio() {
        return audioEncoder != null;
    }

    /**
     * Assumes a video encoder has been set.
     */
    public void notifyOutputAvailable() {
        videoEncoder.notifyOutputAvailable();
    }

    public AudioEncoder getAudioEncoder() {
        return audioEncoder;
    }

    public VideoEncoder getVideoEncoder() {
        return videoEncoder;
    }

    //开始编码，是否阻塞等待编码完成
    public void startEncoding(boolean wait) {
        if (muxer == null) {
            return;
        }
        // The flag is cleared first so a signal left from an earlier run cannot end the wait at
        // once. The next signal comes from tryStartMuxer when muxing begins, or from
        // onEncodeSignalEnd, whichever sets it first.
        synchronized (encoderLock) {
            encoderSignalled = false;
        }
        if (videoEncoder != null) {
            videoEncoder.runEncoding();
        }
        if (hasAudio()) {
            audioEncoder.runEncoding();
        }
        if (wait) {
            //阻塞等待，直到编码器锁被唤醒
            waitForEncoderComplete();
        }
    }

    //只停止编码，外部需要调用exit才能退出。
    @Deprecated
    public void stopEncoding() {
        if (videoEncoder != null) {
            videoEncoder.stopEncoding();
        }
        if (hasAudio()) {
            audioEncoder.stopEncoding();
        }
    }

    //退出编码，是否阻塞等待编码完成
    public void exit(boolean wait) {
        // Cleared so a wait here needs a fresh signal. If the muxer has already started, that
        // signal comes from onEncodeSignalEnd once the last running track ends and the muxer is
        // released.
        synchronized (encoderLock) {
            encoderSignalled = false;
        }
        if (videoEncoder != null) {
            videoEncoder.exit();
        }

        //退出音频编码
        if (hasAudio()) {
            audioEncoder.exit();
        }

        if (wait) {
            waitForEncoderComplete();
        }
    }

    public boolean isMuxerRunning() {
        // With audio, both tracks must be added: video added and audio not yet gives false.
        if (hasAudio()) {
            return isVideoEncoding && isAudioEncoding;
        } else {
            return isVideoEncoding;
        }
    }

    //开启混合器
    private void tryStartMuxer(MediaType type) {
        // Called only from the synchronized onEncodeFormatChanged, so the object monitor is held
        // for notifyAll. The muxer starts only when the last required track arrives. With audio,
        // whichever of the two comes second calls start; without audio, the video track starts it
        // at once.
        if (type == MediaType.AUDIO) {
            if (!isAudioEncoding){
                Log.e("BaseMuxer", "tryStartMuxer: 666666" );
                isAudioEncoding = true;
                if (isVideoEncoding) {
                    muxer.start();
                    // Wakes the other encoder thread parked in onEncodeFormatChanged; the
                    // encoderLock signal then releases startEncoding callers.
                    notifyAll();
                    synchronized (encoderLock) {
                        encoderSignalled = true;
                        encoderLock.notifyAll();
                    }
                }
            }
        } else {
            if (!isVideoEncoding) {
                Log.e("BaseMuxer", "tryStartMuxer: 777777" );
                isVideoEncoding = true;
                if (!hasAudio() || isAudioEncoding) {
                    muxer.start();
                    notifyAll();
                    synchronized (encoderLock) {
                        encoderSignalled = true;
                        encoderLock.notifyAll();
                    }
                }
            }
        }
    }

    @Override
    public synchronized int onEncodeFormatChanged(BaseEncoder encoder, MediaFormat format) {
        // A later format change would call addTrack on a started MediaMuxer, which refuses it, so
        // this fails early instead.
        if (isMuxerRunning()) {
            throw new IllegalStateException("muxer already started");
        }
        // The encoder stores this index; onFrameEncoded reads it back as encoder.trackIndex.
        int trackIndex = muxer.addTrack(format);
        Log.e("BaseMuxer", "onEncodeFormatChanged: 111111111" );
        //混和器开始
        tryStartMuxer(encoder.getMediaType());

        //直到视频和音频都已经开始混合之后运行到下面. 只要有一个音频或视频处于尚未初始化的状态，就进入等待状态
        while (!isMuxerRunning()) {
            //让出该对象锁
            try {
                // wait releases the monitor so the other encoder can enter and add its track. The
                // 100 ms timeout re-checks the flags even if no notify comes.
                wait(100);
            } catch (InterruptedException e) {
                // Restores the interrupt status before failing, so the encoder thread can still
                // see it.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("interrupted before muxer start", e);
            }
            Log.e("BaseMuxer", "onEncodeFormatChanged: 444444444444" );
        }
        Log.e("BaseMuxer", "onEncodeFormatChanged: 5555555555555" );
        return trackIndex;
    }



    @Override
    public synchronized void onFrameEncoded(BaseEncoder encoder, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        // Only the video flag gates writing. After the video end clears it, audio samples passed
        // here are dropped.
        if (isVideoEncoding) {
            //写入数据到文件
            muxer.writeSampleData(encoder.trackIndex, buffer, bufferInfo);
            if (encoder == videoEncoder) {
                //记录一下刚开始写入数据时视频时间戳
                if (videoBeginTime == -1) {
                    // E.g. a first video sample at 33000 us sets this; a later one at 2033000
                    // makes curDuration 2000000.
                    videoBeginTime = bufferInfo.presentationTimeUs;
                }
                //记录当前的视频时间戳
                curVideoTime = bufferInfo.presentationTimeUs;
            }
        }
    }

    @Override
    public synchronized void onEncodeSignalEnd(BaseEncoder encoder) {
        // Whichever track ends last stops and releases the muxer. The early return ignores a
        // repeated end signal for the same track.
        if (encoder == videoEncoder) {
            //处理视频数据
            if (!isVideoEncoding) {
                return;
            }
            isVideoEncoding = false;
            if (!hasAudio() || !isAudioEncoding) {
                if (muxer != null) {
                    try {
                        // stop may throw IllegalStateException; it is swallowed so release in
                        // finally still runs.
                        muxer.stop();
                    } catch (IllegalStateException e) {
                    } finally {
                        muxer.release();
                    }
                    // Nulling keeps the other end branch from stopping it a second time and makes
                    // startEncoding a no-op.
                    muxer = null;
                }
                synchronized (encoderLock) {
                    encoderSignalled = true;
                    encoderLock.notifyAll();
                }
            }
        } else if (encoder == audioEncoder) {
            //处理音频数据
            if (!isAudioEncoding) {
                return;
            }
            //停止音频编码
            isAudioEncoding = false;
            if (!isVideoEncoding) {
                if (muxer != null) {
                    try {
                        muxer.stop();
                    } catch (IllegalStateException e) {

                    } finally {
                        muxer.release();
                    }
                    muxer = null;
                }
                synchronized (encoderLock) {
                    //发出同步锁唤醒，使编码结束
                    encoderSignalled = true;
                    encoderLock.notifyAll();
                }
            }
        }
    }

    /**
     * In microseconds; before any video sample both values are -1, giving 0.
     */
    public synchronized long curDuration(){
        return curVideoTime - videoBeginTime;
    }

    /**
     * Loops to absorb spurious wakeups. An interrupt only prints the stack trace and returns,
     * possibly with the flag still false.
     */
    private void waitForEncoderComplete() {
        synchronized (encoderLock) {
            try {
                while (!encoderSignalled) {
                    encoderLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
