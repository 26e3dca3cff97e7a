/*
 * Creates an H.264 encoder that takes input from a Surface and configures it, shrinking the frame
 * size when configuration fails. It makes up to five attempts, and each failure scales width and
 * height to three quarters. A reduced size is announced on EventBus. Any failure releases the
 * surface and codec, stops the base encode thread and throws.
 */
package com.talrivo.photocollage.video.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.talrivo.photocollage.bean.VideoEncordChangeEvent;
import com.talrivo.photocollage.video.MediaType;

import org.greenrobot.eventbus.EventBus;

/**
 *  @Description 编码单元通过初始化是可能出现编码失败,此时降低宽高值进行重新编码
 */
public class VideoEncoder extends BaseEncoder {

    private static final String MIME_TYPE = "video/avc";
    /**
     * Bits per pixel per frame, used by calcBitRate.
     */
    private static float BPP = 0.50F;
    private int width;
    private int height;
    private int frameRate;
    private Surface inputSurface;

    public VideoEncoder(int width, int height, int frameRate, BaseEncoder.EncodeCallback callback) throws Exception {
        super(callback, MediaType.VIDEO);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        try {
            mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            // With integer math, 1920x1080 becomes 1440x810 and then 1080x607 on successive
            // failures.
            int tryCount = 5;
            while (tryCount > 0) {
                try {
                    configureCodec();
                    break;
                } catch (Exception e) {
                    this.width = this.width * 3 / 4;
                    this.height = this.height * 3 / 4;
                    --tryCount;
                }
            }
            // All five attempts failed; the catch below does the cleanup.
            if (tryCount <= 0) {
                throw new Exception("");
            }
            // The posted event carries the reduced size the encoder was configured with.
            if (this.width != width) {
                EventBus.getDefault().post(new VideoEncordChangeEvent(this.width, this.height));
            }
            // The input surface has to be created after configure and before start.
            inputSurface = mediaCodec.createInputSurface();
            try {
                mediaCodec.start();
            } catch (Exception e) {
                throw new Exception("");
            }
        } catch (Exception e) {
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
            }
            // Ends the encode thread that the base constructor started.
            exit();
            throw new Exception("");
        }
    }

    private void configureCodec() {
        MediaFormat  format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, calcBitRate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10); // 关键帧间隔时间 单位s
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    public void release() {
        // The codec is released before the surface that fed it.
        super.release();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    private int calcBitRate() {
        // For example, 1280x720 at 30 fps gives 0.5 * 30 * 921600 = 13824000 bits per second.
        return (int) (BPP * frameRate * width * height);
    }

}
