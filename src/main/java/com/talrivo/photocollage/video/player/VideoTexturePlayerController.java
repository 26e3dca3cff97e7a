/*
 * Plays a video file into a VideoTextureView through OpenGL, with optional sound through an
 * AudioTrack, and supports both timed playback and frame-accurate scrubbing. The constructor
 * probes the file, creates the video decoder and, when the file has audio, an audio decoder and a
 * streaming AudioTrack. onGLSurfaceCreated builds the GL filters and framebuffers, starts the
 * video decoder on an OES texture and launches a seek thread. play() and seekTo() publish a target
 * time, tag and delta under lock; the seek thread waits on that lock and drives the video decoder
 * toward the target. Each new frame triggers a render, and draw() passes it through the LUT,
 * sticker and bitmap mask stages. release() stops the seek thread before freeing the decoders and
 * GL objects.
 */
package com.talrivo.photocollage.video.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.gpuimage.GlUtil;
import com.talrivo.photocollage.manager.LutTextureManager;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.video.MediaType;
import com.talrivo.photocollage.video.decode.Decoder;
import com.talrivo.photocollage.video.gl.FormatFilter;
import com.talrivo.photocollage.video.gl.FormatFilter2;
import com.talrivo.photocollage.video.gl.GLCore;
import com.talrivo.photocollage.video.gl.GLFrameBuffer;
import com.talrivo.photocollage.video.gl.GLRenderer;
import com.talrivo.photocollage.video.gl.GLRenderer1;
import com.talrivo.photocollage.video.gl.OverlayFilter3;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the decode callback for both decoders, as the view's renderer and as the frame listener
 * for the decoder's SurfaceTexture, so all three event sources meet in this one object.
 */
public class VideoTexturePlayerController implements Decoder.DecodeCallback, VideoTextureView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Tags say which control asked for a position; when the tag changes between two targets, the
     * seek loop seeks instead of decoding forward.
     */
    public static final int SEEK_TAG_LEFT = 0;
    public static final int SEEK_TAG_RIGHT = 1;
    public static final int SEEK_TAG_PLAY = 2;
    public static final int SEEK_TAG_SPLIT = 3;

    public Decoder audioDecoder, videoDecoder;
    /**
     * Microseconds per frame, for example 41666 at 24 fps; used as the "close enough" tolerance
     * for seeks and as the playback tick length.
     */
    public long frameInterval;
    /**
     * Stream duration in microseconds; onGLSurfaceCreated waits while this is still zero.
     */
    public long duration = 0;
    public AudioTrack audioTrack;
    public Bitmap mSrc;
    /**
     * Cleared by pause, seekTo, stopSeekThread and on reaching the end; the playback clock thread
     * and the audio thread both exit at their next check once it is false.
     */
    public volatile boolean isPlaying = false;
    public int curTag = SEEK_TAG_LEFT;
    /**
     * Guards targetTag, targetTime and targetDeltaTime, and is the monitor the seek thread waits
     * on for new targets.
     */
    public final Object lock = new Object();
    private VideoTextureView surfaceView;
    private int videoWidth;
    private int videoHeight;
    /**
     * Name of the LUT asset looked up through lutTextureManager on every draw; volatile because it
     * is set from outside the GL thread.
     */
    private volatile String filter = "original.png";

    private float intensity = 1.0f;
    private float[] vertexMatrix = new float[16];
    private Context context;
    public PlayCallback callback;
    private float[] texMatrix = new float[16];
    /**
     * textureId receives decoded video frames; textureId1 backs markSurfaceTexture, which carries
     * the mSrc bitmap into GL.
     */
    private int textureId = -1,textureId1;
    private FormatFilter formatFilter;
    private FormatFilter2 formatFilter2;
    private OverlayFilter3 overlayFilter3;
    private GLFrameBuffer frameBuffer, frameBuffer2, frameBuffer3;
    private GLRenderer renderer;
    private GLRenderer1 renderer1;
    private Surface surface,markSurface;
    private SurfaceTexture markSurfaceTexture;
    private LutTextureManager lutTextureManager;
    private float[] maskMatrix = new float[16];
    private Paint paint = new Paint();
    /**
     * Target time of the previous seekTo call, used to compute targetDeltaTime; play does not
     * update it.
     */
    private long prevTime = 0;

    /**
     * seekThreadExitLatch lets stopSeekThread wait for the seek loop to finish; playLock lets play
     * and release wait until the audio thread has stopped the AudioTrack.
     */
    public CountDownLatch seekThreadExitLatch, playLock;
    public volatile boolean stopped = true;
    private volatile String stickerFilterName = null;


    /**
     * Runs before GL is ready, so it only opens the decoders and reads metadata; the view's
     * onGLSurfaceCreated callback later continues setup through this object.
     */
    public VideoTexturePlayerController(Context context, String videoFilePath, VideoTextureView surfaceView, boolean softwareDecoding) throws Exception {

        this.context = context;
        this.surfaceView = surfaceView;
        Log.e("VideoPlayerController", "onGLSurfaceCreated: 2");
        this.surfaceView.setRenderer(this);
        lutTextureManager = new LutTextureManager();

        MediaFormat videoFormat;

        // The retriever is used only for rotation and for detecting audio, and the finally block
        // releases it even if a decoder constructor throws.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int rotation;
        try {
        retriever.setDataSource(videoFilePath);
        String rotationStr = retriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // A missing rotation entry is read as no rotation.
        rotation = rotationStr == null ? 0 : Integer.parseInt(rotationStr);

        videoDecoder = new Decoder(MediaType.VIDEO, videoFilePath, softwareDecoding);
        videoDecoder.setCallback(this);


        // Audio output is set up only when the file reports an audio track; otherwise audioDecoder
        // and audioTrack stay null and playback is video only.
        if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null) {
            audioDecoder = new Decoder(MediaType.AUDIO, videoFilePath, false);
            audioDecoder.setCallback(this);
            audioDecoder.startAudioDecoder();
            MediaFormat audioFormat = audioDecoder.getMediaFormat();

            int mSampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int audioFormatChannel;
            // A channel mask given by the file is used as is; otherwise the channel count is
            // mapped to a standard output mask.
            if (audioFormat.containsKey(MediaFormat.KEY_CHANNEL_MASK)) {
                audioFormatChannel = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK);
            } else {
                int mChannelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                switch (mChannelCount) {
                    case 1:
                        audioFormatChannel = AudioFormat.CHANNEL_OUT_MONO;
                        break;
                    case 2:
                        audioFormatChannel = AudioFormat.CHANNEL_OUT_STEREO;
                        break;
                    case 4:
                        audioFormatChannel = AudioFormat.CHANNEL_OUT_QUAD;
                        break;
                    case 6:
                        audioFormatChannel = AudioFormat.CHANNEL_OUT_5POINT1;
                        break;
                    // Other channel counts fall back to a stereo mask.
                    default:
                        audioFormatChannel = AudioFormat.CHANNEL_OUT_STEREO;
                }
            }
            int audioFormatEncoding;
            // KEY_PCM_ENCODING is read only on API 24 and above when present; every other case
            // assumes 16-bit PCM.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && audioFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                audioFormatEncoding = audioFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
            } else {
                audioFormatEncoding = AudioFormat.ENCODING_PCM_16BIT;
            }
            // The minimum buffer size is used as the track's buffer, and MODE_STREAM means samples
            // are pushed by write() in onFrameDecoded.
            int trackBufferSize = AudioTrack.getMinBufferSize(mSampleRate, audioFormatChannel, audioFormatEncoding);

            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, audioFormatChannel, audioFormatEncoding,
                    trackBufferSize, AudioTrack.MODE_STREAM);
        }
        } finally {
            retriever.release();
        }

        videoFormat = videoDecoder.getMediaFormat();

        videoWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
        videoHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);

        int tempVideoWidth = videoWidth;
        // A 90 or 270 degree rotation swaps the stored size, for example 1920x1080 rotated 90
        // becomes 1080x1920; this upright size sizes the first framebuffer in draw.
        videoWidth = rotation % 180 == 0 ? videoWidth : videoHeight;
        videoHeight = rotation % 180 == 0 ? videoHeight : tempVideoWidth;

        int fps;
        if (videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            fps = videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        } else {
            // Files with no frame-rate entry are timed as 24 fps.
            fps = 24;
        }

        // Integer microseconds per frame: 1000000 / 30 gives 33333.
        frameInterval = 1000000 / fps;
        duration = videoFormat.getLong(MediaFormat.KEY_DURATION);
        // Identity vertex matrix handed to the LUT renderer in draw; getVertexMatrix exposes this
        // same array.
        Matrix.setIdentityM(vertexMatrix, 0);
        Log.e("VideoPlayerController", "onGLSurfaceCreated: 3");
    }

    /**
     * Starts playback from firstTime and ends at lastTime, both in microseconds, but only while
     * stopped is true and nothing is playing.
     */
    public void play(final long firstTime, final long lastTime) {
        if (stopped && !isPlaying) {

            // Wait for the previous audio thread to stop the AudioTrack. playLock is created before
            // that thread starts.
            if (playLock!=null) {
                try {
                    playLock.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Both flags are set before the threads start so their loops see playback as active.
            stopped = false;
            isPlaying = true;
            // Clock thread: each tick publishes firstTime plus elapsed time as a SEEK_TAG_PLAY
            // target and wakes the seek thread, which decodes up to it.
            ThreadHelper.runBackground(new Runnable() {
                @Override
                public void run() {
                    // Start time in microseconds; it is never advanced, so pastTime is always
                    // total elapsed time and small sleep errors do not add up.
                    long nextCallTime = System.currentTimeMillis() * 1_000;
                    long pastTime = 0;
                    while (isPlaying) {
                        synchronized (lock) {
                            targetTag = SEEK_TAG_PLAY;
                            targetTime = firstTime + pastTime;
                            Log.e("VideoPlay", "gap: " + pastTime);
                            targetDeltaTime = 0;
                            lock.notifyAll();
                        }
                        // The end check sits inside the callback test, so without a callback the
                        // clock runs until isPlaying is cleared elsewhere.
                        if (callback != null) {
                            callback.onPlayProgressChanged(targetTime);
                            if (targetTime >= lastTime) {
                                Log.e("play", "targetTime: " + targetTime);
                                isPlaying = false;
                                callback.onPlayToEnd();
                                return;
                            }
                        }


                        // Sleeps until one frame after the current elapsed time, in milliseconds:
                        // with frameInterval 40000 and pastTime 80000, it wakes about 120 ms after
                        // the start.
                        long sleepTime = (pastTime + nextCallTime + frameInterval) / 1000 - System.currentTimeMillis();
                        if (sleepTime > 0) {
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        pastTime = System.currentTimeMillis() * 1000 - nextCallTime;
                    }
                }
            });

            // Without audio the clock thread alone drives playback.
            if (audioDecoder == null || audioTrack == null) return;

            audioTrack.play();

            // The audio decoder is moved to the same start position so sound starts in step with
            // the first video target.
            audioDecoder.seekTo(firstTime);
            // Created before the audio thread starts, so a later play or release waits on this
            // latch rather than the previous one.
            playLock = new CountDownLatch(1);
            ThreadHelper.runBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        long lastTime = System.currentTimeMillis();
                        // Each call decodes a batch; the samples reach the AudioTrack through
                        // onFrameDecoded, not here.
                        while (isPlaying && audioDecoder != null) {
                            audioDecoder.decodeAudioNextSeveral();
                            lastTime = System.currentTimeMillis();
                        }
                        // The track is stopped only if it is initialized and not already stopped;
                        // the latch is counted down on both the normal and the exception path so
                        // waiters are not left blocked.
                        if (audioTrack != null) {
                            if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED &&
                                    audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                                audioTrack.stop();
                            }
                        }
                        playLock.countDown();
                    } catch (Exception e) {
                        e.printStackTrace();
                        playLock.countDown();
                    }
                }
            });
        }
    }

    /**
     * Only clears the flag; the clock and audio threads end at their next check, while the seek
     * thread keeps running for scrubbing.
     */
    public void pause() {
        isPlaying = false;
        Log.e("VideoTexture", "pause: ");
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Requests closer than one frame to the current target are ignored: with frameInterval 33333
     * and targetTime 1000000, a seek to 1020000 does nothing.
     */
    public void seekTo(long microSeconds, int seekTag) {
        if (Math.abs(microSeconds - targetTime) >= frameInterval) {
            // Any accepted seek stops playback first.
            isPlaying = false;
            synchronized (lock) {
                targetTag = seekTag;
                targetTime = microSeconds;
                // A negative delta marks a backward move; the seek loop uses it to avoid decoding
                // forward while the user drags backward.
                targetDeltaTime = targetTime - prevTime;
                prevTime = targetTime;
                lock.notifyAll();
            }
        }
    }


    /**
     * Blocks the calling thread until the decoder reports true for a buffer.
     */
    public void decodeAndShowNextFrame() {
        while (!videoDecoder.decodeVideoNextBuffer()) ;
    }

    /**
     * Cleared by stopSeekThread; checked by both the outer and inner loops of seekLoop.
     */
    public volatile boolean isSeekThreadActive;
    /**
     * Seek thread body: shows the first frame, then repeatedly waits for a target and moves the
     * decoder until its frame is within frameInterval of it.
     */
    private Runnable seekLoop = new Runnable() {
        @Override
        public void run() {
            try {
                // Decoding from position 0 gives the view a first frame before any seek or play
                // request arrives.
                videoDecoder.seekTo(0);
                decodeAndShowNextFrame();
                long curDecodeTime, curKeyFrameTime, nextKeyFrameTime;
                long realTargetTime;
                long realTargetDeltaTime;
                boolean actualStatusChanged;
                while (isSeekThreadActive) {
                    // wait for a new seek or play target
                    synchronized (lock) {
                        try {
                            // Waits with no timeout; it wakes on seekTo, on each play tick and on
                            // stopSeekThread.
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    curDecodeTime = videoDecoder.getCurDecodeTime();
                    curKeyFrameTime = videoDecoder.getCurKeyFrameTime();
                    nextKeyFrameTime = videoDecoder.getNextKeyFrameTime();

                    synchronized (lock) {
                        // The target is clamped to the first frame time and the duration, so
                        // out-of-range requests show the first or last frame.
                        realTargetTime = Math.min(duration, Math.max(videoDecoder.getFirstFrameTime(), targetTime));
                        realTargetDeltaTime = targetDeltaTime;
                        actualStatusChanged = (targetTag != curTag);
                        curTag = targetTag;
                    }

                    // decode or seek until the decoded frame is within one frame of the target
                    while (isSeekThreadActive && Math.abs(realTargetTime - curDecodeTime) >= frameInterval && videoDecoder != null) {

                        // Seeks when the target is behind the current key frame, when the tag
                        // changed, or when it lies past the next key frame and that key frame is
                        // over 160000 µs ahead. For example, current 1.0 s, next key frame 2.0 s
                        // and target 2.5 s give a gap of 1.0 s, so it seeks; with the next key
                        // frame at 1.1 s it decodes forward instead.
                        if (realTargetTime < curKeyFrameTime || actualStatusChanged || realTargetTime > nextKeyFrameTime && nextKeyFrameTime - curDecodeTime > 160000L) {
                            videoDecoder.seekTo(realTargetTime);
                            decodeAndShowNextFrame();
                        } else if (realTargetTime > curDecodeTime) {
                            // During a backward drag, a target still ahead of the shown frame is
                            // left as is rather than decoded toward.
                            if (realTargetDeltaTime < 0) {
                                break;
                            }
                            try {
                                // Decodes a single buffer forward; an IllegalStateException from
                                // the decoder is ignored and the loop re-reads the positions.
                                videoDecoder.decodeVideoNextBuffer();
                            } catch (IllegalStateException e) {

                            }
                        } else if (curDecodeTime != curKeyFrameTime) {
                            videoDecoder.seekTo(realTargetTime);
                            decodeAndShowNextFrame();
                        }

                        curDecodeTime = videoDecoder.getCurDecodeTime();
                        curKeyFrameTime = videoDecoder.getCurKeyFrameTime();
                        nextKeyFrameTime = videoDecoder.getNextKeyFrameTime();


                        // The target is re-read after every step so a newer seek or play tick
                        // redirects the loop at once.
                        synchronized (lock) {
                            realTargetTime = Math.min(duration, Math.max(videoDecoder.getFirstFrameTime(), targetTime));
                            realTargetDeltaTime = targetDeltaTime;
                            actualStatusChanged = (targetTag != curTag);
                            curTag = targetTag;
                        }
                    }
                }
                // Lets stopSeekThread return; a NullPointerException, for example once
                // videoDecoder is null, also ends the loop and counts down.
                seekThreadExitLatch.countDown();
            } catch (NullPointerException e) {
                e.printStackTrace();
                seekThreadExitLatch.countDown();
            }
        }
    };


    /**
     * The latch is created before the thread starts so stopSeekThread always waits on the current
     * run.
     */
    public void launchSeekThread() {
        seekThreadExitLatch = new CountDownLatch(1);
        isSeekThreadActive = true;
        ThreadHelper.runBackground(seekLoop);
    }


    public void stopSeekThread() {
        isPlaying = false;
        // The flag is cleared and notifyAll is called while holding the lock, so a thread blocked
        // in lock.wait() wakes and sees it.
        synchronized (lock) {
            isSeekThreadActive = false;
            lock.notifyAll();
        }
        if (seekThreadExitLatch != null) {
            try {
                // Waits at most 5 seconds, so release can continue even if the seek thread is
                // still busy.
                seekThreadExitLatch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Starts at -1 before any request; written under lock by play and seekTo and read by the seek
     * loop and onFrameDecoded.
     */
    public volatile long targetTime = -1, targetDeltaTime = 0;
    public volatile int targetTag = SEEK_TAG_LEFT;

    /**
     * Both methods are called from the playback clock thread, not from the UI thread.
     */
    public interface PlayCallback {
        void onPlayToEnd();
        void onPlayProgressChanged(long curTime);
    }



    /**
     * Scales onto filterVertexMatrix as it stands, so onGLSurfaceCreated resets it to identity
     * first; for a 1080x720 view the ratio 1.5 exceeds 1, so the y axis is scaled by 1.5.
     */
    public void setFilterCenterCrop(int width, int height) {
        if (((float) width / height) > 1.0f) {
            Matrix.scaleM(filterVertexMatrix, 0, 1.0f, (int) (width * 1.0f) / (float) height, 1.0f);
        } else {
            Matrix.scaleM(filterVertexMatrix, 0, (int) (height * 1.0f) / (float) width, 1.0f, 1.0f);
        }
    }

    /**
     * The boolean goes back to the Decoder: audio always returns false, and video returns true
     * when not playing or when the frame is within two frame intervals of targetTime.
     */
    @Override
    public boolean onFrameDecoded(Decoder decoder, ByteBuffer decodeOutputByteBuffer, MediaCodec.BufferInfo info) {
        long curTime = decoder.getCurDecodeTime();

        if (decoder == audioDecoder) {
            // Audio is written only while the seek thread is active; info.size bytes are copied
            // from the output buffer into the track.
            if (isSeekThreadActive && audioTrack != null) {
                byte[] audio = new byte[info.size];
                decodeOutputByteBuffer.get(audio);
                audioTrack.write(audio, 0, audio.length);
            }
            Log.e("videoPlay", "onFrameDecoded:11111 false");
            return false;
        } else {
            Log.e("videoPlay", "onFrameDecoded:2222 " + isPlaying);
            Log.e("videoPlay", "onFrameDecoded:3333 " + (Math.abs(targetTime - curTime) < (2 * frameInterval)));
            // With frameInterval 40000 and targetTime 1000000, a frame at 930000 is 70000 away,
            // under 80000, so it gives true during playback.
            boolean flag = !isPlaying || Math.abs(targetTime - curTime) < (2 * frameInterval);
            Log.e("videoPlay", "onFrameDecoded: " + flag);
            return flag;
        }
    }

    /**
     * Runs on the view's GL thread; the GL objects must exist before draw, which returns early
     * while frameBuffer is null.
     */
    @Override
    public void onGLSurfaceCreated(MediaElement mediaElement,GLCore core) {
        try {
            renderer = new GLRenderer(context);
            renderer1 = new GLRenderer1(context);
            renderer.setColor(Color.WHITE);

            formatFilter = new FormatFilter(context);
            formatFilter2 = new FormatFilter2(context);
            overlayFilter3 = new OverlayFilter3(context);

            frameBuffer = new GLFrameBuffer();
            frameBuffer2 = new GLFrameBuffer();
            frameBuffer3 = new GLFrameBuffer();
            textureId = GlUtil.genTextureOES();
            textureId1 = GlUtil.genTextureOES();
            markSurfaceTexture = new SurfaceTexture(textureId1);
            // The mask surface is sized to the view so mSrc is drawn at view pixel coordinates.
            markSurfaceTexture.setDefaultBufferSize(surfaceView.getWidth(), surfaceView.getHeight());

            markSurface = new Surface(markSurfaceTexture);

            Matrix.setIdentityM(filterVertexMatrix, 0);
            // The y flip comes first, and the center-crop scale is then applied on top of it.
            Matrix.scaleM(filterVertexMatrix, 0, 1, -1, 1);
            setFilterCenterCrop(surfaceView.getWidth(), surfaceView.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // duration is set in the constructor, so this loop only waits if the file reported a zero
        // duration; the toast is shown only if the sleep is interrupted.
        while (duration == 0) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                ToastUtil.showMessageShort("Can't find a decoder for this video");
                return;
            }
        }

        try {
            // Starts decoding into textureId, passing this controller so new frames reach
            // onFrameAvailable.
            videoDecoder.startVideoDecoder(mediaElement,textureId, this);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Draws once and starts the seek thread, which then shows the first frame.
        surfaceView.requestRender(videoDecoder.getSurfaceTexture());
        launchSeekThread();
    }



    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        Log.e("videoplay", "onFrameAvailable: ");
        surfaceView.requestRender(surfaceTexture);
    }

    @Override
    public void onDrawFrame(MediaElement mediaElement,SurfaceTexture surfaceTexture) {
        Log.e("videoplay", "onDrawFrame: ");
        //update surface texture
        uploadTexture(surfaceTexture);
        //draw surface texture
        draw(textureId, surfaceView.getWidth(), surfaceView.getHeight());
    }


    /**
     * Copies the newest frame into the OES texture and its transform into texMatrix; a
     * RuntimeException is swallowed, and the timestamp is read in either case.
     */
    public long uploadTexture(SurfaceTexture surfaceTexture){
        try {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
        } catch (RuntimeException ex) {
            // the SurfaceTexture may already have been released
        }
        return surfaceTexture.getTimestamp();
    }

    /**
     * Renders in passes: the OES frame into frameBuffer at video size, the LUT at the current
     * intensity into frameBuffer2 at view size, then to the bound target either directly or
     * blended with the sticker texture, and finally the optional mSrc bitmap on top.
     */
    public void draw(int textureId, int width, int height) {
        try {
            // frameBuffer is null before onGLSurfaceCreated and after release, so no drawing
            // happens then.
            if (frameBuffer == null) return;

            // Reset and flipped on every frame so the mask bitmap appears upright.
            Matrix.setIdentityM(maskMatrix, 0);
            Matrix.scaleM(maskMatrix, 0, 1, -1, 1);

            frameBuffer.bindFrameBuffer(videoWidth, videoHeight);
            GLES20.glViewport(0, 0, videoWidth, videoHeight);
            // texMatrix from uploadTexture corrects the decoder's orientation while the frame is
            // copied into the video-sized framebuffer.
            formatFilter.draw(texMatrix, GlUtil.IDENTITY_MATRIX, textureId);
            frameBuffer.unBindFrameBuffer();
            int filterTextureId = lutTextureManager.getTexture(context, filter);
            int textureId2 = lutTextureManager.getTexture(context, stickerFilterName);


            frameBuffer2.bindFrameBuffer(width, height);
            GLES20.glViewport(0, 0, width, height);
            renderer.draw(null, null, vertexMatrix, frameBuffer.getAttachedTexture(), filterTextureId, intensity);
            frameBuffer2.unBindFrameBuffer();

            // A lookup result of -1 skips the sticker blend and draws the filtered frame alone.
            if (textureId2 == -1) {
                GLES20.glViewport(0, 0, width, height);
                formatFilter2.draw(null, null, frameBuffer2.getAttachedTexture());
            } else {

                frameBuffer3.bindFrameBuffer(width, height);
                GLES20.glViewport(0, 0, width, height);
                // The sticker texture is drawn with the cropped, flipped filterVertexMatrix so it
                // fills the view.
                formatFilter2.draw(null, filterVertexMatrix, textureId2);
                frameBuffer3.unBindFrameBuffer();


                GLES20.glViewport(0, 0, width, height);
                overlayFilter3.draw(frameBuffer2.getAttachedTexture(), frameBuffer3.getAttachedTexture(), intensity);
            }

            // The bitmap is painted onto markSurface after a transparent clear, then latched into
            // textureId1 by updateTexImage before renderer1 draws it.
            if (mSrc != null) {
                Canvas surfaceCanvas = markSurface.lockCanvas(null);

                surfaceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                surfaceCanvas.save();
                surfaceCanvas.drawBitmap(mSrc, 0, 0, paint);
                surfaceCanvas.restore();
                markSurface.unlockCanvasAndPost(surfaceCanvas);

                markSurfaceTexture.updateTexImage();

                renderer1.draw(GlUtil.IDENTITY_MATRIX,maskMatrix, textureId1, true);
                Log.e("videopaly", "1: ");
            }else Log.e("videopaly", "2: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops the seek thread before releasing the video decoder so the loop stops using it, then
     * frees GL objects and finally waits for the audio thread before freeing audio.
     */
    public void release() {
        stopSeekThread();
        videoDecoder.release();
        videoDecoder = null;
        if (frameBuffer != null) {
            frameBuffer.destroyFrameBuffer();
            frameBuffer = null;
        }
        if (frameBuffer2 != null) {
            frameBuffer2.destroyFrameBuffer();
            frameBuffer2 = null;
        }
        if (frameBuffer3 != null) {
            frameBuffer3.destroyFrameBuffer();
            frameBuffer3 = null;
        }
        if (formatFilter != null) {
            formatFilter.release();
            formatFilter = null;
        }
        if (formatFilter2 != null) {
            formatFilter2.release();
            formatFilter2 = null;
        }


        if (overlayFilter3!=null){
            overlayFilter3.release();
            overlayFilter3=null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        if (renderer1 != null) {
            renderer1.release();
            renderer1 = null;
        }

        if (markSurfaceTexture != null) {
            markSurfaceTexture.release();
            markSurfaceTexture = null;
        }

        if (markSurface != null) {
            markSurface.release();
            markSurface = null;
        }

        // The textures are deleted but the fields keep their old ids.
        GlUtil.deleteTexture(textureId);
        GlUtil.deleteTexture(textureId1);
        Log.e("GlSurfaceCreate11111", "release: " + System.currentTimeMillis());
        lutTextureManager.release();
        // audioTrack is created together with audioDecoder in the constructor, so it is non-null
        // here whenever audioDecoder is.
        if (audioDecoder != null) {
            // Wait for the audio thread, which ends once isPlaying is cleared.
            if (playLock != null) {
                try {
                    playLock.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            audioDecoder.release();
            audioDecoder = null;
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    public Decoder getAudioDecoder() {
        return audioDecoder;
    }

    public Decoder getVideoDecoder() {
        return videoDecoder;
    }

    public void setCallback(PlayCallback callback) {
        this.callback = callback;
    }

    public int getVideoWidth() {
        return videoWidth;
    }


    public int getVideoHeight() {
        return videoHeight;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns the live array, so changes made by a caller affect the next draw.
     */
    public float[] getVertexMatrix() {
        return vertexMatrix;
    }

    public VideoTextureView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Mutes or restores both channels; it does nothing for files without audio.
     */
    public void setSilent(boolean silent) {
        Log.e("VideoTexture", "setSilent: " + silent);
        if (audioTrack == null) {
            return;
        }
        if (silent) {
            Log.e("VideoTexture", "setSilent: " + silent);
            audioTrack.setStereoVolume(0f, 0f);
        } else {
            audioTrack.setStereoVolume(1f, 1f);
        }
    }

    /**
     * Takes effect on the next draw, which looks up the LUT by this name.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * Takes effect on the next draw; a name whose lookup gives -1 turns the sticker blend off.
     */
    public void setStickerFilterName(String stickerFilterName) {
        this.stickerFilterName = stickerFilterName;
    }

    public String getFilter() {
        return filter;
    }

    public String getStickerFilterName() {
        return stickerFilterName;
    }

    public float getIntensity() {
        return intensity;
    }

    public float[] getFilterVertexMatrix() {
        return filterVertexMatrix;
    }

    public void setSurfaceView(VideoTextureView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public int getTextureId() {
        return textureId;
    }

    public long getFrameInterval() {
        return frameInterval;
    }

    /**
     * True only when the constructor found an audio track and built an AudioTrack.
     */
    public boolean isVideoHasAudio() {
        return audioTrack != null;
    }

    /**
     * Set up in onGLSurfaceCreated and used only for the sticker pass in draw.
     */
    private float[] filterVertexMatrix = new float[16];
}
