/*
 * Plays and scrubs a video file by decoding frames into an external OES texture, redrawing them
 * through a lookup-table filter on a surface view, and optionally feeding sound from a second
 * decoder into an AudioTrack. The constructor reads rotation, audio presence, size, frame rate and
 * duration. onGLSurfaceCreated then binds the video decoder to a texture and starts a background
 * seek loop. play() and seekTo() only publish a target time, tag and direction under a shared lock
 * and wake that loop, which seeks or decodes forward until the decoded frame is within one frame
 * interval of the target. release() stops the loop and waits for the audio thread before freeing
 * decoders, GL objects and audio.
 */
package com.talrivo.photocollage.video.player;

import android.content.Context;
import android.graphics.Color;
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

import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.gpuimage.GlUtil;
import com.talrivo.photocollage.manager.LutTextureManager;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.video.MediaType;
import com.talrivo.photocollage.video.decode.Decoder;
import com.talrivo.photocollage.video.gl.FormatFilter;
import com.talrivo.photocollage.video.gl.GLCore;
import com.talrivo.photocollage.video.gl.GLFrameBuffer;
import com.talrivo.photocollage.video.gl.GLRenderer;
import com.talrivo.photocollage.video.gl.GLRenderer1;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


public class VideoPlayerController implements Decoder.DecodeCallback, VideoSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {
    /**
     * Tags say which control moved the target. When the tag differs between two reads of the seek
     * loop, the loop seeks directly instead of decoding forward.
     */
    public static final int SEEK_TAG_LEFT = 0;
    public static final int SEEK_TAG_RIGHT = 1;
    public static final int SEEK_TAG_PLAY = 2;
    public static final int SEEK_TAG_SPLIT = 3;
    public Decoder videoDecoder;
    public Decoder audioDecoder;
    public AudioTrack audioTrack;
    /**
     * Tag last consumed by the seek loop, compared with targetTag to detect a change.
     */
    public int curTag = 0;
    public long duration = 0;
    public PlayCallback callback;
    /**
     * Body of the seek thread. It shows the frame at time 0, then sleeps until woken. On each
     * wake-up it copies the shared target under the lock and steps the decoder until the shown
     * frame is within frameInterval of the target.
     */
    private Runnable seekLoop = new Runnable() {
        @Override
        public void run() {
            long curDecodeTime;
            long targetTime;
            long targetDeltaTime;
            boolean seekTagChanged;

            // Showing the first frame before any request arrives gives the view an image to draw.
            videoDecoder.seekTo(0);
            decodeAndShowNextFrame();

            while (isSeekThreadActive) {
                //等待目标时间更新再继续，以减少无为计算
                synchronized (lock) {
                    try {
                        // Woken by seekTo, the play ticker and stopSeekThread, each of which calls
                        // notifyAll.
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                //取得当前解码帧及前后关键帧的时间戳
                curDecodeTime = videoDecoder.getCurDecodeTime();
                long curKeyFrameTime = videoDecoder.getCurKeyFrameTime();
                long nextKeyFrameTime = videoDecoder.getNextKeyFrameTime();
                synchronized (lock) {
                    // Clamps the target between the first frame time and the duration; for example
                    // a target of -5000 with a first frame at 33000 becomes 33000.
                    targetTime = Math.min(duration, Math.max(videoDecoder.getFirstFrameTime(), VideoPlayerController.this.targetTime));
                    targetDeltaTime = VideoPlayerController.this.targetDeltaTime;
                    // The tag comparison and the update of curTag happen together under the lock,
                    // so a tag change is seen exactly once.
                    seekTagChanged = targetTag != curTag;
                    curTag = targetTag;
                }
                // At 30 fps frameInterval is 33333, so a target 20000 away from the current frame
                // ends the loop without more decoding.
                while (isSeekThreadActive && Math.abs(targetTime - curDecodeTime) >= frameInterval && videoDecoder != null) {
                    //目标在当前关键帧之前、seek的tag变化或目标离下一个关键帧较远时直接seek，否则逐帧向前解码
                    if (targetTime < curKeyFrameTime || seekTagChanged
                            || (targetTime > nextKeyFrameTime && nextKeyFrameTime - curDecodeTime > 160000L)) {
                        videoDecoder.seekTo(targetTime);
                        decodeAndShowNextFrame();
                    } else if (targetTime > curDecodeTime) {
                        if (targetDeltaTime < 0) { //回退时不向前解码
                            break;
                        }
                        try {
                            videoDecoder.decodeVideoNextBuffer();
                        } catch (IllegalStateException ignored) {
                        }
                    } else if (curDecodeTime != curKeyFrameTime) { //已停在关键帧上时不再seek
                        // The target is behind the current frame but not before its key frame, so
                        // the loop seeks instead of decoding forward.
                        videoDecoder.seekTo(targetTime);
                        decodeAndShowNextFrame();
                    }

                    curDecodeTime = videoDecoder.getCurDecodeTime(); //更新视频当前帧显示的时间戳
                    curKeyFrameTime = videoDecoder.getCurKeyFrameTime();
                    nextKeyFrameTime = videoDecoder.getNextKeyFrameTime();
                    // Re-reading the target inside the loop lets a target that moved during
                    // decoding redirect the work without another notify.
                    synchronized (lock) {
                        targetTime = Math.min(duration, Math.max(videoDecoder.getFirstFrameTime(), VideoPlayerController.this.targetTime));
                        targetDeltaTime = VideoPlayerController.this.targetDeltaTime;
                        seekTagChanged = targetTag != curTag;
                        curTag = targetTag;
                    }
                }
            }
            // Lets stopSeekThread's await return once the loop has exited.
            seekThreadExitLatch.countDown();
        }
    };
    private int videoWidth;
    private int videoHeight;
    /**
     * Microseconds per frame, set in the constructor; it is the tolerance used by the seek loop,
     * seekTo and onFrameDecoded.
     */
    public long frameInterval;
  private long prevTime = 0;     //上一次定位的时间
private VideoSurfaceView surfaceView;
private LutTextureManager lutTextureManager;
private GLFrameBuffer frameBuffer;
private GLRenderer renderer;
private GLRenderer1 renderer1;
private FormatFilter formatFilter;
private Context context;
public volatile boolean isPlaying = false;
private volatile boolean isSilent;
/**
 * Name passed to lutTextureManager on every draw; volatile, so a value set on another thread is
 * seen by the drawing thread.
 */
private volatile String filter = "original.png";
private float intensity = 1.0f;


/**
 * Registers as the view's renderer, reads metadata, and creates the decoders and the optional
 * AudioTrack. Any failure in the metadata read or decoder setup propagates as an exception, and
 * the retriever is released in the finally block either way.
 */
public VideoPlayerController(Context context, String path, VideoSurfaceView videoSurfaceView, boolean useHardwareDecoding) 
     throws Exception {

  this.context = context;
  surfaceView = videoSurfaceView;
        Log.e("VideoPlayerController", "onGLSurfaceCreated: 2" );

  surfaceView.setRenderer(this);
  lutTextureManager = new LutTextureManager();

  MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
  int rotation;
  try {
  mRetriever.setDataSource(path);
  String rotationStr = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
  // A missing rotation entry is read as no rotation.
  rotation = rotationStr == null ? 0 : Integer.parseInt(rotationStr);
  videoDecoder = new Decoder(MediaType.VIDEO, path, useHardwareDecoding);
  videoDecoder.setCallback(this);
        // The audio decoder and track are created only when the retriever reports an audio entry,
        // so audioDecoder and audioTrack are either both set or both null.
        String hasAudio = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        if (hasAudio != null) {
            audioDecoder = new Decoder(MediaType.AUDIO, path, false);
            audioDecoder.setCallback(this);
            audioDecoder.startAudioDecoder();
            MediaFormat audioFormat = audioDecoder.getMediaFormat();
            int sampleRateInHz = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            // A channel mask is used directly when present. Otherwise a count of 1 maps to mono, 4
            // to quad, 6 to 5.1 and any other count to stereo.
            int count = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int channelCount = audioFormat.containsKey(MediaFormat.KEY_CHANNEL_MASK)
                    ? audioFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK) : (count == 1 ? AudioFormat.CHANNEL_OUT_MONO : count == 4 ? AudioFormat.CHANNEL_OUT_QUAD : count == 6 ? AudioFormat.CHANNEL_OUT_5POINT1 : AudioFormat.CHANNEL_OUT_STEREO);
            int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
            // The PCM encoding key is read only on Android N and later; earlier releases always
            // use 16-bit PCM.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pcmEncoding = audioFormat.containsKey(MediaFormat.KEY_PCM_ENCODING) ? audioFormat.getInteger(MediaFormat.KEY_PCM_ENCODING) : AudioFormat.ENCODING_PCM_16BIT;
            }
            // Stream mode with the minimum buffer size for these parameters; onFrameDecoded writes
            // each decoded chunk as it arrives.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelCount, pcmEncoding, AudioTrack.getMinBufferSize(sampleRateInHz, channelCount, pcmEncoding), AudioTrack.MODE_STREAM);
        }

        } finally {
            mRetriever.release();
        }
        MediaFormat videoFormat = videoDecoder.getMediaFormat();
        int videoWidth1 = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
        int videoHeight1 = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Rotations of 90 or 270 swap the dimensions, so a 1920x1080 stream with rotation 90
        // yields width 1080 and height 1920.
        videoWidth = rotation % 180 == 0 ? videoWidth1 : videoHeight1;
        videoHeight = rotation % 180 == 0 ? videoHeight1 : videoWidth1;

        // Integer division: 30 fps gives 33333 µs, and a missing frame rate falls back to 24 fps,
        // giving 41666 µs.
        frameInterval = 1000000 /
                (videoFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? videoFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 24);
        // A nonzero duration here is what onGLSurfaceCreated polls for before starting the
        // decoder.
        duration = videoFormat.getLong(MediaFormat.KEY_DURATION);
        Matrix.setIdentityM(vertexMatrix, 0);
        Log.e("VideoPlayerController", "onGLSurfaceCreated: 3" );
    }


    /**
     * Counted down when the audio thread ends. play() and release() wait on it so that a new audio
     * thread or a release never overlaps a previous writer.
     */
    public CountDownLatch playLock;

    /**
     * Returns at once if already playing or if the previous ticker has not yet set stopped.
     * Otherwise it starts a ticker thread that advances the target with the wall clock, while the
     * seek loop does the actual decoding.
     */
    public void play(final long  startTime, final long endTime) {
        if (isPlaying || !stopped) return;
        if (playLock != null) {
            try {
                playLock.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        stopped = false;
        isPlaying = true;
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                // Wall-clock start in microseconds; deltaFrameTime is the elapsed microseconds
                // since then.
                long systemFrameTime = System.currentTimeMillis() * 1000;
                long deltaSystemTime = 0, deltaFrameTime = 0;
                while (isPlaying) {
                    synchronized (lock) {
                        targetTag = SEEK_TAG_PLAY;
                        // The target follows real time, so 0.5 s after start the target is
                        // startTime + about 500000.
                        targetTime = startTime + deltaFrameTime;
                        targetDeltaTime = 0;
                        lock.notifyAll();
                    }
                    if (callback != null) {
                        callback.onPlayProgressChanged(targetTime);
                        // The end check runs only when a callback is set.
                        if (targetTime >= endTime) {
                            Log.e("play", "targetTime: " + targetTime);
                            isPlaying = false;
                            callback.onPlayToEnd();
                            break;
                        }
                    }

                    // Milliseconds until one frame interval after the last tick. If the work took
                    // longer the value is zero or negative and the thread does not sleep.
                    deltaSystemTime = (deltaFrameTime + systemFrameTime + frameInterval)/1000 - System.currentTimeMillis();
                    if (deltaSystemTime > 0) {
                        try {
                            Thread.sleep(deltaSystemTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    deltaFrameTime = System.currentTimeMillis()*1000 - systemFrameTime;
                }
                // Lets the next play() call start.
                stopped = true;
            }
        });
        // Starts the track and moves the audio decoder to startTime so sound begins where the
        // video target begins.
        if (audioDecoder != null && audioTrack != null) {
            audioTrack.play();
            audioDecoder.seekTo(startTime);
            playLock = new CountDownLatch(1);
            ThreadHelper.runBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs until pause clears isPlaying. Decoded audio reaches the track
                        // through onFrameDecoded.
                        while (isPlaying && audioDecoder != null) {
                            try {
                                audioDecoder.decodeAudioNextSeveral();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        if (audioTrack != null) {
                            // stop() is called only on an initialized, non-stopped track, because
                            // AudioTrack.stop throws IllegalStateException on an uninitialized
                            // track.
                            if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                                    try {
                                        audioTrack.stop();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The latch is counted down on both the normal and the exception path, so
                        // waiters on playLock are released either way.
                        playLock.countDown();
                    } catch (Exception e) {
                        playLock.countDown();
                    }
                }
            });
        }
    }

    public volatile boolean stopped = true;

    /**
     * Only clears the flag. The ticker and audio threads exit at their next check, and the seek
     * thread keeps running so scrubbing still works.
     */
    public void pause() {
        isPlaying = false;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * State shared between the caller, the ticker and the seek loop. It is written under lock and
     * volatile for reads outside it.
     */
    public volatile long targetDeltaTime = 0;
    public volatile int targetTag = SEEK_TAG_LEFT;
    public volatile long targetTime = -1;
    public volatile boolean isSeekThreadActive;
    public final Object lock = new Object();
    public CountDownLatch seekThreadExitLatch;


    /**
     * Requests closer than one frame to the current target are dropped. Others stop playback and
     * publish the target. The delta records direction: moving from 2000000 to 1500000 stores
     * -500000, so the seek loop will not decode forward.
     */
    public void seekTo(long targetTime, int seekTag) {
        if (Math.abs(targetTime - this.targetTime) >= frameInterval) {
            isPlaying = false;
            synchronized (lock) {
                this.targetTag = seekTag;
                this.targetTime = targetTime;
                targetDeltaTime = targetTime - prevTime;
                prevTime = targetTime;
                lock.notifyAll();
            }
        }
    }


    /**
     * Calls decodeVideoNextBuffer until it returns true, blocking the calling thread meanwhile.
     */
    public void decodeAndShowNextFrame() {
        while (!videoDecoder.decodeVideoNextBuffer()) ;
    }


    public void launchSeekThread() {
        // Set before the loop starts, so a stopSeekThread() right after has a latch to await.
        seekThreadExitLatch = new CountDownLatch(1);
        isSeekThreadActive = true;
        ThreadHelper.runBackground(seekLoop);
    }

    /**
     * Clearing the flag under the lock before notifyAll ensures a waiting loop wakes and sees it.
     * The wait for exit is bounded to 5 seconds.
     */
    public void stopSeekThread() {
        isPlaying = false;
        synchronized (lock) {
            isSeekThreadActive = false;
            lock.notifyAll();
        }
        if (seekThreadExitLatch != null) {
            try {
                seekThreadExitLatch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * For audio, copies the PCM bytes into the track only while the seek thread is active, and
     * returns false. For video, returns true when not playing or when the frame is within two
     * intervals of the target; with frameInterval 33333 and target 1000000, a frame at 950000
     * differs by 50000, which is under 66666, so it returns true.
     */
    @Override
    public boolean onFrameDecoded(Decoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        long curDecodeTime = decoder.getCurDecodeTime(); //更新视频当前帧显示的时间戳
        if (decoder == audioDecoder) {
            if (isSeekThreadActive && audioTrack != null) {
                byte[] data = new byte[info.size];
                buffer.get(data);
                audioTrack.write(data, 0, data.length);
            }
            return false;
        }
        return !isPlaying || Math.abs(targetTime - curDecodeTime) < frameInterval * 2;
    }


    @Override
    public void onGLSurfaceCreated(MediaElement mMediaElement, GLCore mGLCore) {
      if (renderer == null) {
                Log.e("VideoPlayerController", "onGLSurfaceCreated: 1" );
          renderer = new GLRenderer(context);
                renderer1 = new GLRenderer1(context);

                renderer.setColor(Color.WHITE);
                formatFilter = new FormatFilter(context);
                frameBuffer = new GLFrameBuffer();

                textureId = GlUtil.genTextureOES();

                // Polls every 10 ms until the constructor has set the duration.
                while (duration == 0) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        ToastUtil.showMessageLong(e.toString());
                        ToastUtil.showMessageShort("Can't find a decoder for this video");
                        return;
                    }
                }
                try {
                    videoDecoder.startVideoDecoder(mMediaElement ,textureId, this);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                surfaceView.requestRender(videoDecoder.getSurfaceTexture());
                launchSeekThread();

            }


    }


    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        surfaceView.requestRender(surfaceTexture);
    }

    /**
     * Filled by uploadTexture and read by formatFilter in draw, so the upload must precede the
     * draw.
     */
    private float[] texMatrix = new float[16];

    @Override
    public void onDrawFrame(MediaElement mMediaElement ,  SurfaceTexture surfaceTexture) {
        uploadTexture(surfaceTexture);
        draw(textureId, surfaceView.getWidth(), surfaceView.getHeight());
        
    }

    /**
     * Latches the newest frame into the OES texture and returns its timestamp. If the update
     * throws a RuntimeException, texMatrix keeps its previous values and the timestamp is still
     * returned.
     */
    public long uploadTexture(SurfaceTexture surfaceTexture) {
        try {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
        } catch (RuntimeException e) {
           
        }
        return surfaceTexture.getTimestamp();
    }


  private float[] vertexMatrix = new float[16];

  private int textureId = -1;
 
    /**
     * Two passes. The first draws the OES texture into frameBuffer at video size, applying
     * texMatrix. The second draws that buffer's texture with the lookup table and intensity at
     * surface size. Nothing is drawn until onGLSurfaceCreated has created frameBuffer.
     */
    public void draw(int oesTextureId, int surfaceWidth, int surfaceHeight) {
       
        try {
            Log.e("videopaly", "draw:"  );
            if (frameBuffer != null) {
                frameBuffer.bindFrameBuffer(videoWidth, videoHeight);
                GLES20.glViewport(0, 0, videoWidth, videoHeight);
                formatFilter.draw(texMatrix, GlUtil.IDENTITY_MATRIX, oesTextureId);
                frameBuffer.unBindFrameBuffer();
                int lutTexture = lutTextureManager.getTexture(context, filter);
                GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
                renderer.draw(null, null, vertexMatrix, frameBuffer.getAttachedTexture(), lutTexture, intensity);
            }
            
        } catch (NullPointerException ex) {
        }
    }

    /**
     * The seek thread is stopped before the video decoder is released, so the loop does not call
     * into a released decoder.
     */
    public void release() {
        stopSeekThread();
        videoDecoder.release();
        videoDecoder = null;
        if (frameBuffer != null) {
            frameBuffer.destroyFrameBuffer();
            frameBuffer = null;
        }
        if (formatFilter != null ) {
            formatFilter.release();
            formatFilter = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        lutTextureManager.release();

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
            // Stops the track only while it is playing before releasing it.
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                audioTrack.stop();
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

    public float[] getVertexMatrix() {
        return vertexMatrix;
    }

    public VideoSurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Sets both channel volumes to 0 or 1; it has no effect when the video has no audio track.
     */
    public void setSilent(boolean silent) {
        Log.e("VideoTexture", "setSilent: " + silent);
        if (audioTrack == null) return;
        if (silent) {
            Log.e("VideoTexture", "setSilent: " + silent);
            audioTrack.setStereoVolume(0,0);
        } else audioTrack.setStereoVolume(1,1);
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return filter;
    }

    public void setSurfaceView(VideoSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public int getTextureId() {
        return textureId;
    }

    public long getFrameInterval() {
        return frameInterval;
    }

    /**
     * onPlayProgressChanged gets the target time on each tick. onPlayToEnd fires once when the
     * target reaches endTime, after isPlaying has been cleared.
     */
    public interface PlayCallback {
        void onPlayProgressChanged(long time);
        void onPlayToEnd();
    }

    /**
     * True only when the constructor found audio and built the track.
     */
    public boolean isVideoHasAudio() {
        return audioTrack != null;
    }
}
