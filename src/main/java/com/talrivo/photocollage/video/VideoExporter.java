/*
 * Exports the collage as a video file. prepare builds a muxer with a video encoder, adds an audio
 * encoder when mixed sounds exist, and sets up all GL objects on customGlThread. export then steps
 * a microsecond timeline one millisecond at a time, asking each edit view's decoder for its next
 * frame whenever that view has fallen behind. Each decoded frame arrives through onFrameAvailable,
 * which moves to the GL thread so onDraw can composite it through a chain of framebuffers into the
 * encoder surface. decodeSemaphore makes decoding and drawing take turns, and decodeIndex decides
 * when a finished frame is swapped in. setOverlayLayer must be called before export, because
 * prepare sizes the overlay textures from overViews.
 */
package com.talrivo.photocollage.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.talrivo.photocollage.bean.VideoEncordChangeEvent;
import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.errorfeedback.CollectErrorEvent;
import com.talrivo.photocollage.gpuimage.GlUtil;
import com.talrivo.photocollage.jni.AudioMixer;
import com.talrivo.photocollage.jni.SoundInfo;
import com.talrivo.photocollage.manager.LutTextureManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.MathUtil;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.video.decode.Decoder;
import com.talrivo.photocollage.video.encode.AudioEncoder;
import com.talrivo.photocollage.video.encode.VideoEncoder;
import com.talrivo.photocollage.video.gl.CustomGlThread;
import com.talrivo.photocollage.video.gl.CustomSurfaceTexture;
import com.talrivo.photocollage.video.gl.FormatFilter;
import com.talrivo.photocollage.video.gl.FormatFilter1;
import com.talrivo.photocollage.video.gl.FormatFilter2;
import com.talrivo.photocollage.video.gl.FormatFilter3;
import com.talrivo.photocollage.video.gl.GLCore;
import com.talrivo.photocollage.video.gl.GLFrameBuffer;
import com.talrivo.photocollage.video.gl.GLRenderer;
import com.talrivo.photocollage.video.gl.GLRenderer1;
import com.talrivo.photocollage.video.gl.GLSurface;
import com.talrivo.photocollage.video.gl.OverlayFilter;
import com.talrivo.photocollage.video.gl.OverlayFilter1;
import com.talrivo.photocollage.video.gl.OverlayFilter2;
import com.talrivo.photocollage.video.gl.OverlayFilter3;
import com.talrivo.photocollage.video.muxer.BaseMuxer;
import com.talrivo.photocollage.view.DynamicView;
import com.talrivo.photocollage.view.ImageEditView1;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.StickerImageView;
import com.talrivo.photocollage.view.StrokeTextView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoExporter implements Decoder.DecodeCallback, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Frame rate handed to VideoEncoder. The export timeline does not use it; it advances in fixed
     * 1000-microsecond steps.
     */
    private static final int VIDEO_FRAME_RATE = 40;
    /**
     * Used to construct the renderers and filters and to load LUT textures.
     */
    private Context context;
    private MediaExportCallback callback;
    /**
     * Output size in pixels. export sets it first, and onReload can change it later; onDraw reads
     * the current value on every frame.
     */
    public int exportWidth;
    public int exportHeight;
    /**
     * Owns the encoders. It is set to null after exit(), and muxerLock guards that change against
     * onDraw.
     */
    public BaseMuxer muxer;
    public List<ImageEditView1> editViews;
    /**
     * Chooses the final pass in onDraw: the processed background video in frameBuffer3 when true,
     * otherwise backgroundView drawn through a canvas.
     */
    private boolean bHasVideo;
    /**
     * Stays null when no edit view carries audio; export then skips all audio work.
     */
    private AudioMixer audioMixer = null;
    /**
     * Set by cancelExport. Both the timeline loop and the inner audio loop check it, so a cancel
     * ends the export at the next step.
     */
    private boolean requestCancel;

    /**
     * Longest endTime minus startTime over all edit views, in microseconds. It is the end of the
     * timeline and the divisor for progress.
     */
    private long maxDuration;
    private ImageEditView1 backgroundVideoView;
    private ImageView backgroundView;

    public Surface backgroundSurface;
    public SurfaceTexture backgroundSurfaceTexture;
    public int backgroundTextureId = -1;
    /**
     * Counts timeline steps so progress is reported only every 30th step.
     */
    private int count = 0;
    /**
     * Offset of the most recently checked decoder from its element's startTime, clamped at 0.
     * onDraw uses it as the frame's presentation time.
     */
    private long curTime = 0;
    /**
     * zIndex values that have delivered at least one frame. Until it holds as many entries as
     * there are edit views, onDraw only latches transform matrices and skips composing, so views
     * with the same zIndex count as one.
     */
    private Set<Integer> decodeIds = new HashSet<>();

    private LutTextureManager lutTextureManager;
    /**
     * Current timeline position in microseconds; each loop pass in export adds 1000.
     */
    private long decodeTime = 0;

    /**
     * Scratch matrix that is reset, flipped on Y and adjusted by setFilterCenterCrop before each
     * sequence-frame pass.
     */
    private float[] filterVertexMatrix = new float[16];
    /**
     * Presentation time of the last swapped frame. A frame whose curTime is earlier is composed
     * but not swapped, so timestamps never go backwards.
     */
    private long lastTime = 0;
    private boolean maskHasUpdate = false;
    /**
     * Identity matrix with Y flipped, rebuilt on every onDraw and used when drawing a view's mask
     * bitmap.
     */
    private float[] maskMatrix = new float[16];
    /**
     * Makes export's muxer.exit and its reset to null atomic with respect to onDraw's null check
     * and notifyOutputAvailable.
     */
    private final Object muxerLock = new Object();
    public List<View> overViews;
    /**
     * Parallel to overViews: entry i is the canvas target for overlay view i and is backed by
     * overlayTextureId[i].
     */
    public List<SurfaceTexture> overlaySurfaceTextures = new ArrayList<>();
    public List<Surface> overlaySurfaces = new ArrayList<>();
    private int soundId = 1;
    /**
     * Held for a whole composition in onDraw and for all of release, so GL objects are never
     * destroyed in the middle of a frame.
     */
    private final Object surfaceLock = new Object();
    /**
     * Placement matrix for the overlay being drawn; it is reset at the start of each overlay.
     */
    private float[] vertexMatrix = new float[16];

    /**
     * One external OES texture per overlay view, created in prepare with the same indexes as
     * overViews.
     */
    public int[] overlayTextureId;

    /**
     * The single thread that runs every GL call: setup in prepare, each onDraw and the final
     * release.
     */
    private CustomGlThread customGlThread;

    /**
     * EGL window surface over the video encoder's input. prepare treats a null value after GL
     * setup as failure.
     */
    public GLSurface encoderInputSurface;
    public FormatFilter formatFilter;
    public FormatFilter1 formatFilter1;
    public FormatFilter2 formatFilter2;
    public FormatFilter3 formatFilter3;
    public GLRenderer renderer;
    public OverlayFilter overlayFilter;
    public OverlayFilter1 overlayFilter1;
    public OverlayFilter2 overlayFilter2;
    public OverlayFilter3 overlayFilter3;
    /**
     * Framebuffer roles in onDraw: frameBuffer takes a decoded OES frame at video size, 5 holds
     * the LUT result, 6 the sequence frame, 3 the finished background video, 4 a DynamicView cell
     * and 2 the accumulated overlay layer.
     */
    public GLFrameBuffer frameBuffer;
    public GLFrameBuffer frameBuffer2;
    public GLFrameBuffer frameBuffer3;
    public GLFrameBuffer frameBuffer4;
    public GLFrameBuffer frameBuffer5;
    public GLFrameBuffer frameBuffer6;
    /**
     * Canvas target for a view's mask bitmap (mSrc), latched into the OES texture textureId1.
     */
    public SurfaceTexture markSurfaceTexture;
    public Surface markSurface;
    public int textureId1;
    public GLRenderer1 renderer1;
    /**
     * Single-permit semaphore. export holds it around decodeNextPacket and each GL-thread draw
     * holds it around onDraw, so the two never overlap.
     */
    public Semaphore decodeSemaphore;
    /**
     * Decremented once per eligible view on every export step and reset to editViews.size() after
     * a swap. onDraw swaps only when it is zero or below. It starts at 0, so the first frame
     * composed after warm-up is swapped without waiting.
     */
    private volatile int decodeIndex;

    /**
     * Builds the audio mix from the edit views at once. The GL thread and the one-permit semaphore
     * are created here, but no GL object exists until prepare runs.
     */
    public VideoExporter(Context context, List<ImageEditView1> editViews, MediaExportCallback callback, ImageEditView1 backgroundVideoView, boolean bHasVideo) {
        this.context = context;
        this.editViews = editViews;
        this.callback = callback;
        this.backgroundVideoView = backgroundVideoView;
        this.bHasVideo = bHasVideo;
        this.lutTextureManager = new LutTextureManager();
        initAudioMixer();
        customGlThread = new CustomGlThread();
        decodeSemaphore = new Semaphore(1);
    }

    public void setOverlayLayer(List<View> overlayViews) {
        this.overViews = overlayViews;
    }

    public void setBackgroundView(ImageView backgroundView) {
        this.backgroundView = backgroundView;
    }

    /**
     * Registers one sound for each edit view whose view and element both report audio. Ids count
     * up from 1, and each sound starts at startTime and lasts endTime minus startTime. The mixer
     * is created only for the first such view.
     */
    private void initAudioMixer() {
        for (ImageEditView1 editView : editViews) {
            MediaElement element = editView.getMediaElement();
            if (element != null) {
                if (editView.isVideoHasAudio() && editView.getMediaElement().hasAudio) {
                    if (audioMixer == null) {
                        audioMixer = new AudioMixer();
                    }
                    SoundInfo soundInfo = new SoundInfo(
                            soundId++, element.videoPath, element.startTime, 0L, 1.0f, 1.0f,
                            false, false, element.endTime - element.startTime);
                    audioMixer.addSound(soundInfo);

                }
            }
        }
    }

    /**
     * Returns true only when the muxer, encoders and every GL object exist and the decoders have
     * been redirected to this exporter. On any failure it closes the muxer, reports a
     * CollectErrorEvent and returns false.
     */
    private boolean prepare(String videoPath) {
        try {
            muxer = new BaseMuxer(videoPath);
            // If this constructor throws, the outer catch still sees muxer set and reports an
            // encoder failure rather than a muxer failure.
            VideoEncoder videoEncoder = new VideoEncoder(exportWidth, exportHeight, VIDEO_FRAME_RATE, muxer);
            try {
                muxer.setVideoEncoder(videoEncoder);

                // The audio encoder is attached only when the mixer has at least one sound, which
                // keeps the audio track optional.
                if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                    audioMixer.prepare(0); //混音器设置 混音的参数
                    AudioEncoder audioEncoder = new AudioEncoder(muxer);//初始化音频相关的参数
                    muxer.setAudioEncoder(audioEncoder);
                }

                // prepare blocks on this latch until the GL-thread setup has finished or failed,
                // so the checks below see its results.
                final CountDownLatch latch = new CountDownLatch(1);
                customGlThread.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A failure here leaves encoderInputSurface null. makeCurrent below
                            // then throws, the RuntimeException handler counts the latch down, and
                            // the null check after the await handles the failure.
                            encoderInputSurface = new GLSurface(new GLCore(null, 1), muxer.getVideoEncoder().getInputSurface(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //开始转码后初始化相关的渲染器
                        try {
                            encoderInputSurface.makeCurrent();
                            renderer = new GLRenderer(context);
                            renderer.setColor(0xFFFFFF);
                            renderer1 = new GLRenderer1(context);
                            formatFilter = new FormatFilter(context);
                            formatFilter2 = new FormatFilter2(context);
                            formatFilter1 = new FormatFilter1(context);
                            formatFilter3 = new FormatFilter3(context);
                            // Clearing first keeps the lists in the same order as overlayTextureId
                            // when prepare runs again on the same instance.
                            overlaySurfaceTextures.clear();
                            overlaySurfaces.clear();
                            overlayTextureId = new int[overViews.size()];
                            for (int i = 0; i < overViews.size(); i++) {
                                overlayTextureId[i] = GlUtil.genTextureOES();
                                SurfaceTexture surfaceTexture = new SurfaceTexture(overlayTextureId[i]);
                                Surface surface = new Surface(surfaceTexture);
                                overlaySurfaceTextures.add(surfaceTexture);
                                overlaySurfaces.add(surface);
                            }
                            backgroundTextureId = GlUtil.genTextureOES();
                            backgroundSurfaceTexture = new SurfaceTexture(backgroundTextureId);
                            // The background canvas surface is sized to the export resolution
                            // because onDraw scales backgroundView onto it at that size.
                            backgroundSurfaceTexture.setDefaultBufferSize(exportWidth, exportHeight);
                            backgroundSurface = new Surface(backgroundSurfaceTexture);
                            frameBuffer = new GLFrameBuffer();
                            frameBuffer2 = new GLFrameBuffer();
                            frameBuffer3 = new GLFrameBuffer();
                            frameBuffer4 = new GLFrameBuffer();
                            frameBuffer5 = new GLFrameBuffer();
                            frameBuffer6 = new GLFrameBuffer();
                            overlayFilter = new OverlayFilter(context);
                            overlayFilter1 = new OverlayFilter1(context);
                            overlayFilter2 = new OverlayFilter2(context);
                            overlayFilter3 = new OverlayFilter3(context);
                            textureId1 = GlUtil.genTextureOES();
                            markSurfaceTexture = new SurfaceTexture(textureId1);
                            markSurface = new Surface(markSurfaceTexture);


                            for (ImageEditView1 view : editViews) {

                                // Each element gets a fresh OES texture for export decoding, so
                                // the export does not draw into the controller's preview texture.
                                // release deletes these textures.
                                view.getMediaElement().texId = GlUtil.genTextureOES();
                            }

                            for (ImageEditView1 view : editViews) {
                                // Preview seeking stops before the decoders are taken over. After
                                // export, or when prepare fails, launchSeekThread restarts it.
                                view.stopSeekThread();
                            }


                            try {
                                // Pauses the GL thread for one second before the decoders are
                                // rebound; prepare stays blocked on the latch the whole time.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }


                            for (ImageEditView1 view : editViews) {
                                // From here each decoder reports frames to this exporter and
                                // renders into the element's export texture. This exporter takes
                                // the place the controller fills when the decoders are later
                                // handed back.
                                view.getController().getVideoDecoder().setCallback(VideoExporter.this);
                                view.getController().getVideoDecoder().resetVideoDecoder(view.getMediaElement(), view.getMediaElement().texId, VideoExporter.this);
                            }
                            for (ImageEditView1 view : editViews) {
                                try {
                                    // Seeking every decoder to its element's startTime means the
                                    // timeline offset starts near 0. A NullPointerException
                                    // affects only the view that threw it.
                                    view.getController().getVideoDecoder().seekTo(view.getMediaElement().startTime);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                            latch.countDown();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            // The latch is counted down on the failure path too, so prepare never
                            // waits forever after a setup exception.
                            latch.countDown();
                        }
                    }
                });


                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                // Setup failed: the decoders go back to their controllers' textures and callbacks,
                // preview seeking restarts, and the muxer and GL thread are shut down.
                if (encoderInputSurface == null) {
                    for (ImageEditView1 view : editViews) {
                        view.getController().getVideoDecoder().resetVideoDecoder(view.getMediaElement(), view.getController().getTextureId(), view.getController());
                        view.launchSeekThread();
                    }
                    ToastUtil.showMessageShort("create encoderInputSurface failed");
                    muxer.exit(false);
                    muxer = null;
                    customGlThread.shutdown();
                    return false;
                }
                // Example: elements lasting 3,000,000 and 5,000,000 microseconds give maxDuration
                // 5,000,000, so export runs 5001 steps.
                for (ImageEditView1 editView : editViews) {
                    long dur = editView.getMediaElement().endTime - editView.getMediaElement().startTime;
                    if (dur > maxDuration) {
                        maxDuration = dur;
                    }
                }
                return true;
            } catch (Exception e) {
                // Reached for failures after encoder creation, such as attaching the audio
                // encoder. Error code 3 is reported with the resolution written as width*height.
                BaseMuxer baseMuxer = muxer;
                if (baseMuxer != null) {
                    baseMuxer.exit(false);
                    muxer = null;
                }
                customGlThread.shutdown();
                EventBus.getDefault().post(new CollectErrorEvent(3, SystemUtil.getExceptionError(e), exportWidth+"*"+exportHeight));
                return false;
            }
        } catch (Exception e) {
            // A null muxer means the BaseMuxer constructor itself threw; otherwise encoder
            // creation failed and the muxer has to be closed.
            if (muxer == null) {
                ToastUtil.showMessageShort("create Muxer failed");
            } else {
                ToastUtil.showMessageShort("create video encoder failed");
                muxer.exit(false);
                muxer = null;
            }
            EventBus.getDefault().post(new CollectErrorEvent(3, SystemUtil.getExceptionError(e), exportWidth+"*"+exportHeight));
            return false;
        }
    }

    /**
     * Blocks the calling thread for the whole export and returns false only if prepare fails. A
     * cancelled export still finishes the file, restores the decoders and returns true.
     */
    public boolean export(String path, int width, int height) {
        exportWidth = width;
        exportHeight = height;
        boolean ret = prepare(path);
        if (!ret) {
            return false;
        }
        // Encoding starts before the first decode so the encoder is ready when onDraw swaps the
        // first frame.
        muxer.startEncoding(false);
        if (audioMixer != null) {
            audioMixer.prepare(0);
        }
        long time;
        long audioTime = 0;
        int readAudioSamples = 0;
        // One pass is one millisecond of output. Example: maxDuration 2,000,000 gives passes at
        // decodeTime 0, 1000 and so on up to 2,000,000, which is 2001 passes.
        while (!requestCancel && decodeTime <= maxDuration) {
            for (ImageEditView1 editView1 : editViews) {
                if (editView1.getController() != null) {
                    if (editView1.getMediaElement() != null) {
                        if (editView1.getController().getVideoDecoder() != null) {
                            // A view stays eligible while its decoder has not passed endTime and
                            // has not reached end of stream. Views that are no longer eligible
                            // stop decrementing decodeIndex.
                            if (editView1.getController().getVideoDecoder().getCurDecodeTime() <= editView1.getMediaElement().endTime) {
                                if (!editView1.getController().getVideoDecoder().isOutputEOS()) {
                                    long startTime = editView1.getMediaElement().startTime;
                                    // Example: startTime 2,000,000 with the decoder at 2,040,000
                                    // gives time 40,000. That view decodes again once decodeTime
                                    // reaches 40,000.
                                    time = editView1.getController().getVideoDecoder().getCurDecodeTime() - startTime; //实际导出时间
                                    time = time < 0 ? 0 : time;
                                    curTime = time;
                                    Log.e("VideoExport", "export: " + curTime);
                                    // Only views that have fallen behind the timeline decode. A
                                    // view that is ahead still decrements decodeIndex in the else
                                    // branch, so it counts as up to date for this step.
                                    if (time <= decodeTime) {
                                        try {
                                            // If a GL-thread draw holds the permit, this waits
                                            // until the draw has finished before the decoder is
                                            // touched.
                                            decodeSemaphore.acquire();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // Asks the decoder to advance by one frame interval
                                            // beyond its current time. The frame reaches the
                                            // exporter through onFrameAvailable.
                                            boolean bb = editView1.getController().getVideoDecoder().decodeNextPacket(editView1.getController().getVideoDecoder().getCurDecodeTime() + editView1.getController().getFrameInterval());
                                            decodeIndex--;
                                            Log.e("+++++++++", "解码ID：" + editView1.getMediaElement().zIndex + "curTime:" + curTime + "====bb:" + bb);
                                            decodeSemaphore.release();

                                            try {
                                                // Waits 50 ms after each decode before handling the
                                                // next view, with the permit already released so the
                                                // draw can take it.
                                                Thread.sleep(50);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        } catch (IllegalStateException e) {
                                            // A decoder in a bad state or a missing controller
                                            // part is logged, and the permit is given back so
                                            // drawing is not blocked.
                                            e.printStackTrace();
                                            decodeSemaphore.release();
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                            decodeSemaphore.release();
                                        }
                                    } else {
                                        decodeIndex--;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (audioMixer != null && audioMixer.getAudioCount() > 0) {
                while (true) {
                    // Audio position in microseconds from the sample count at 44,100 Hz. Example:
                    // 1024 samples read give 1,000,000 * 1024 / 44,100, which is 23,219
                    // microseconds.
                    audioTime = 1000000L * (readAudioSamples) / 44100;
                    if (requestCancel) {
                        break;  //取消导出
                    }
                    // Audio is fed until it runs past the video timeline, so each pass keeps the
                    // audio level with decodeTime.
                    if (audioTime > decodeTime) {
                        break;
                    }
                    byte[] bytes = audioMixer.readNextFrame(audioTime);
                    if (bytes != null && bytes.length > 0) {
                        // The sample count advances by a quarter of the byte count, which treats
                        // each sample frame as 4 bytes; a 4096-byte frame adds 1024 samples.
                        readAudioSamples = readAudioSamples + bytes.length / 4;
                        muxer.getAudioEncoder().enqueueRawData(bytes, bytes.length, audioTime);
                    }
                }
            }
            if (!requestCancel) {
                if (count % 30 == 0) {
                    // Progress is decodeTime divided by maxDuration, reported every 30 passes on
                    // the export thread. Example: 300,000 of 2,000,000 gives 0.15.
                    callback.onExportProgressChanged((float) decodeTime / maxDuration);
                }
            }
            count++;
            decodeTime = decodeTime + 1 * 1000;
        }

        try {
            // Waits 600 ms after the last step before the muxer is closed.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Once the muxer is closed and set to null under the lock, any later onDraw skips
        // notifyOutputAvailable.
        synchronized (muxerLock) {
            muxer.exit(true);
            muxer = null;
        }
        synchronized (editViews) {
            if (editViews != null) {
                if (editViews.size() > 0) {
                    int i = 0;
                    for (; i < editViews.size(); i++) {
                        ImageEditView1 editView = editViews.get(i);
                        if (editView.getController() != null) {
                            if (editView.getController().getVideoDecoder() != null) {
                                // Hands each decoder back to its controller's callback and
                                // texture, then restarts preview seeking, which undoes the
                                // takeover done in prepare.
                                editView.getController().getVideoDecoder().setCallback(editView.getController());
                                editView.getController().getVideoDecoder().resetVideoDecoder(editView.getMediaElement(), editView.getController().getTextureId(), editView.getController());
                                editView.launchSeekThread();
                            }
                        }
                    }
                }
            }
        }
        // release issues GL calls, so it runs on the GL thread. export waits for it before
        // shutting that thread down, and the finally block counts the latch down even if release
        // throws.
        final CountDownLatch releaseLatch = new CountDownLatch(1);
        customGlThread.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    release();
                } finally {
                    releaseLatch.countDown();
                }
            }
        });
        try {
            releaseLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        customGlThread.shutdown();

        return true;
    }

    public void cancelExport() {
        requestCancel = true;
    }

    public boolean isRequestCancel() {
        return requestCancel;
    }

    /**
     * Runs on the GL thread under surfaceLock so it cannot overlap a frame being composed. It
     * makes the encoder context current first so the framebuffer and texture deletions apply to
     * that context. The encoder surface is released last because the earlier deletions still need
     * its context.
     */
    private void release() {
        synchronized (surfaceLock) {
            if (encoderInputSurface != null) {
                encoderInputSurface.makeCurrent();
            }
            for (SurfaceTexture surfaceTexture : overlaySurfaceTextures) {
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
            }

            for (Surface surface : overlaySurfaces) {
                if (surface != null) {
                    surface.release();
                }
            }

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
            if (frameBuffer4 != null) {
                frameBuffer4.destroyFrameBuffer();
                frameBuffer4 = null;
            }
            if (frameBuffer5 != null) {
                frameBuffer5.destroyFrameBuffer();
                frameBuffer5 = null;
            }
            if (frameBuffer6 != null) {
                frameBuffer6.destroyFrameBuffer();
                frameBuffer6 = null;
            }
            if (overlayFilter != null) {
                overlayFilter.release();
                overlayFilter = null;
            }
            if (overlayFilter1 != null) {
                overlayFilter1.release();
                overlayFilter1 = null;
            }
            if (overlayFilter2 != null) {
                overlayFilter2.release();
                overlayFilter2 = null;
            }
            if (overlayFilter3 != null) {
                overlayFilter3.release();
                overlayFilter3 = null;
            }
            if (backgroundSurface != null) {
                backgroundSurface.release();
                backgroundSurface = null;
            }
            if (backgroundSurfaceTexture != null) {
                backgroundSurfaceTexture.release();
                backgroundSurfaceTexture = null;
            }
            if (markSurface != null) {
                markSurface.release();
                markSurface = null;
            }
            if (markSurfaceTexture != null) {
                markSurfaceTexture.release();
                markSurfaceTexture = null;
            }
            if (overlayTextureId != null) {
                // Deletes the overlay textures, the background and mask textures, and each
                // element's export texture created in prepare.
                GLES20.glDeleteTextures(overlayTextureId.length, overlayTextureId, 0);
            }
            GLES20.glDeleteTextures(2, new int[]{backgroundTextureId, textureId1}, 0);
            for (ImageEditView1 view : editViews) {
                GLES20.glDeleteTextures(1, new int[]{view.getMediaElement().texId}, 0);
            }
            if (encoderInputSurface != null) {
                encoderInputSurface.release();
                encoderInputSurface = null;
            }
        }
    }

    /**
     * Receives export progress from the thread running export, as a fraction of maxDuration.
     */
    public interface MediaExportCallback {
        void onExportProgressChanged(float progress);
    }

    /**
     * Buffer output is not used: frames reach the exporter through SurfaceTexture instead. The
     * method only returns true.
     */
    @Override
    public boolean onFrameDecoded(Decoder decoder, ByteBuffer decodeOutputBuffer, MediaCodec.BufferInfo decodeOutputBufferInfo) {
        return true;
    }

    @Override
    public void onFrameAvailable(final SurfaceTexture surfaceTexture) {

        Log.e("++++++++++", "=====onFrameAvailable: " + decodeTime);
        customGlThread.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holding the permit during onDraw keeps export's decodeNextPacket from
                    // running while the frame is composed.
                    decodeSemaphore.acquire();//将尝试获得凭证 如果有可用的则获取，如果没有可用凭证则会阻塞线程
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                onDraw(((CustomSurfaceTexture) surfaceTexture).getMediaElement(), surfaceTexture);
                decodeSemaphore.release(); //归还凭证
            }
        });
    }

    /**
     * Latches the newest decoded image, then rebuilds the whole output frame from every edit
     * view's last latched texture and the overlays. The frame is swapped into the encoder only
     * when every eligible view has been decoded for the current step.
     */
    public void onDraw(MediaElement mediaElement, SurfaceTexture surfaceTexture) {

        try {
            // Must run before getTransformMatrix and before any draw, so the texture holds this
            // frame and the matrix matches it.
            surfaceTexture.updateTexImage();
            Log.e("+++++++++", "绘制ID：" + mediaElement.zIndex);

            // Warm-up: until every view has delivered a frame, this only stores the transform
            // matrix of the view with the matching zIndex and returns without drawing.
            if (decodeIds.size() < editViews.size()) {
                for (ImageEditView1 view : editViews) {
                    if (view.getMediaElement().zIndex == mediaElement.zIndex) {
                        surfaceTexture.getTransformMatrix(view.getMediaElement().texMatrix);
                        break;
                    }
                }
                decodeIds.add(mediaElement.zIndex);
                return;
            }

            synchronized (surfaceLock) {
                try {
                    Matrix.setIdentityM(maskMatrix, 0);
                    Matrix.scaleM(maskMatrix, 0, 1f, -1f, 1f);

                    encoderInputSurface.makeCurrent();
                    // Background video chain: the OES frame is converted into frameBuffer at video
                    // size, the LUT is applied into frameBuffer5 at export size, and the result,
                    // with or without a sequence frame, is written into frameBuffer3.
                    if (backgroundVideoView != null) {
                        frameBuffer.bindFrameBuffer(backgroundVideoView.getController().getVideoWidth(), backgroundVideoView.getController().getVideoHeight());
                        GLES20.glViewport(0, 0, backgroundVideoView.getController().getVideoWidth(), backgroundVideoView.getController().getVideoHeight());
                        formatFilter.draw(backgroundVideoView.getMediaElement().texMatrix, GlUtil.IDENTITY_MATRIX, backgroundVideoView.getMediaElement().texId);//transformMatrix,vertexMatrix,textureId
                        frameBuffer.unBindFrameBuffer();

                        int lutId = lutTextureManager.getTexture(context, backgroundVideoView.getController().getFilter());
                        int sequenceId = lutTextureManager.getTexture(context, backgroundVideoView.getController().getStickerFilterName());
                        frameBuffer5.bindFrameBuffer(exportWidth, exportHeight);
                        GLES20.glViewport(0, 0, exportWidth, exportHeight);
                        GLES20.glClearColor(0, 0, 0, 0);
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        renderer.draw(null, null, backgroundVideoView.getController().getVertexMatrix(), frameBuffer.getAttachedTexture(), lutId, backgroundVideoView.getController().getIntensity());
                        frameBuffer5.unBindFrameBuffer();
                        // A sequenceId of -1 means the view has no sequence filter, so the LUT
                        // result is copied unchanged into frameBuffer3.
                        if (sequenceId == -1) {
                            frameBuffer3.bindFrameBuffer(exportWidth, exportHeight);
                            GLES20.glViewport(0, 0, exportWidth, exportHeight);
                            formatFilter2.draw(null, null, frameBuffer5.getAttachedTexture());
                            frameBuffer3.unBindFrameBuffer();
                        } else {
                            //绘制序列帧
                            Matrix.setIdentityM(filterVertexMatrix, 0);
                            Matrix.scaleM(filterVertexMatrix, 0, 1f, -1f, 1f);
                            setFilterCenterCrop(exportWidth, exportHeight);
                            frameBuffer6.bindFrameBuffer(exportWidth, exportHeight);
                            GLES20.glViewport(0, 0, exportWidth, exportHeight);
                            GLES20.glClearColor(0, 0, 0, 0);
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                            formatFilter2.draw(null, backgroundVideoView.getController().getFilterVertexMatrix(), sequenceId);
                            frameBuffer6.unBindFrameBuffer();

                            frameBuffer3.bindFrameBuffer(exportWidth, exportHeight);
                            GLES20.glViewport(0, 0, exportWidth, exportHeight);
                            // Blends the LUT result with the sequence frame in frameBuffer6, using
                            // the view's intensity as the mix amount.
                            overlayFilter3.draw(frameBuffer5.getAttachedTexture(), frameBuffer6.getAttachedTexture(), backgroundVideoView.getController().getIntensity());
                            frameBuffer3.unBindFrameBuffer();
                        }
                    }

                    //绘制头、尾、Sticker 和 TextView 等
                    if (overViews != null) {
                        if (overViews.size() > 0) {
                            int index = 0;
                            for (int i = 0; i < overViews.size(); i++) {
                                Matrix.setIdentityM(vertexMatrix, 0);
                                View view = overViews.get(i);
                                // The larger export side; in portrait it is the side of the square
                                // viewport used for overlays.
                                int max = exportWidth > exportHeight ? exportWidth : exportHeight;

                                if (view instanceof DynamicView) {
                                    // The DynamicView's cell rectangle in export pixels.
                                    // frameBuffer4 is sized to this rectangle and cleared before
                                    // the cell's videos are drawn into it.
                                    final MathUtil.Rect rect = DensityUtil.calculatePosition(((DynamicView) view).getElements().constraints, exportWidth, exportHeight);
                                    frameBuffer4.bindFrameBuffer((int) rect.width, (int) rect.height);
                                    GLES20.glClearColor(0, 0, 0, 0);
                                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                    frameBuffer4.unBindFrameBuffer();
                                    for (ImageEditView1 view1 : ((DynamicView) view).getEditView1List()) {
                                        if (view1.isHasContent() && view1.isVideo()) {
                                            Matrix.setIdentityM(vertexMatrix, 0);

                                            // The cell-relative rectangle is computed once and
                                            // cached on the view, so later size changes do not
                                            // move it.
                                            if (view1.exportRect == null) {
                                                view1.exportRect = DensityUtil.calculatePosition(view1.getMediaElement().constraints, (int) rect.width, (int) rect.height);
                                            }
                                            MathUtil.Rect cRect = view1.exportRect;
                                            frameBuffer.bindFrameBuffer(view1.getController().getVideoWidth(), view1.getController().getVideoHeight());
                                            GLES20.glViewport(0, 0, view1.getController().getVideoWidth(), view1.getController().getVideoHeight());
                                            formatFilter.draw(view1.getMediaElement().texMatrix, GlUtil.IDENTITY_MATRIX, view1.getMediaElement().texId);//transformMatrix,vertexMatrix,textureId
                                            frameBuffer.unBindFrameBuffer();

                                            int lutId = lutTextureManager.getTexture(context, view1.getController().getFilter());
                                            int sequenceId = lutTextureManager.getTexture(context, view1.getController().getStickerFilterName());
                                            frameBuffer5.bindFrameBuffer((int) cRect.width, (int) cRect.height);
                                            GLES20.glViewport(0, 0, (int) cRect.width, (int) cRect.height);
                                            GLES20.glClearColor(0, 0, 0, 0);
                                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                            renderer.draw(null, null, view1.getController().getVertexMatrix(), frameBuffer.getAttachedTexture(), lutId, view1.getController().getIntensity());
                                            frameBuffer5.unBindFrameBuffer();
                                            if (sequenceId == -1) {
                                                frameBuffer4.bindFrameBuffer((int) rect.width, (int) rect.height);
                                                // GL viewports start at the bottom left, so y is
                                                // flipped. Example: a cell 600 high with cRect.y 100
                                                // and height 200 gives viewport y 300.
                                                GLES20.glViewport((int) cRect.x, (int) (rect.height - cRect.y - cRect.height), (int) cRect.width, (int) cRect.height);
                                                formatFilter2.draw(null, null, frameBuffer5.getAttachedTexture());
                                            } else {
                                                //绘制序列帧
                                                Matrix.setIdentityM(filterVertexMatrix, 0);
                                                Matrix.scaleM(filterVertexMatrix, 0, 1f, -1f, 1f);
                                                setFilterCenterCrop((int) cRect.width, (int) cRect.height);
                                                frameBuffer6.bindFrameBuffer((int) cRect.width, (int) cRect.height);
                                                GLES20.glViewport(0, 0, (int) cRect.width, (int) cRect.height);
                                                GLES20.glClearColor(0, 0, 0, 0);
                                                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                                formatFilter2.draw(null, view1.getController().getFilterVertexMatrix(),
                                                        sequenceId);
                                                frameBuffer6.unBindFrameBuffer();

                                                frameBuffer4.bindFrameBuffer((int) rect.width, (int) rect.height);
                                                GLES20.glViewport((int) cRect.x, (int) (rect.height - cRect.y - cRect.height), (int) cRect.width, (int) cRect.height);
                                                overlayFilter3.draw(frameBuffer5.getAttachedTexture(), frameBuffer6.getAttachedTexture(), view1.getController().getIntensity());
                                            }

                                            // The mask bitmap is scaled to cRect, drawn into
                                            // markSurface, latched into textureId1 and drawn over
                                            // the video while frameBuffer4 and its viewport are
                                            // still bound.
                                            if (view1.mSrc != null) {
                                                markSurfaceTexture.setDefaultBufferSize((int) cRect.width, (int) cRect.height);
                                                Canvas canvas = markSurface.lockCanvas(null);
                                                canvas.scale((cRect.width) / view1.mSrc.getWidth(), (cRect.height) / view1.mSrc.getHeight());
                                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                                canvas.drawBitmap(view1.mSrc, 0, 0, new Paint());
                                                markSurface.unlockCanvasAndPost(canvas);
                                                markSurfaceTexture.updateTexImage();
                                                maskHasUpdate = true;
                                                renderer1.draw(GlUtil.IDENTITY_MATRIX, maskMatrix, textureId1, true);
                                            }
                                            frameBuffer4.unBindFrameBuffer();
                                        }
                                    }

                                    frameBuffer2.bindFrameBuffer(exportWidth, exportHeight);
                                    Matrix.setIdentityM(vertexMatrix, 0);
                                    // Portrait uses a square viewport with side exportHeight,
                                    // centred horizontally. Example: 720x1280 gives x -280 with
                                    // width and height 1280, and x coordinates are normalised by
                                    // max/2 to match.
                                    if (exportWidth < exportHeight) {
                                        GLES20.glViewport(-(exportHeight - exportWidth) / 2, 0, exportHeight, exportHeight);
                                    } else {
                                        GLES20.glViewport(0, 0, exportWidth, exportHeight);
                                    }
                                    // Only the first overlay drawn in a frame clears frameBuffer2;
                                    // the overlays after it are drawn over it in order.
                                    if (index == 0) {
                                        GLES20.glClearColor(0, 0, 0, 0);
                                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                    }
                                    // Moves the quad to the rect's centre in normalised
                                    // coordinates. Example: 720x1280 with rect.x 60 and width 600
                                    // puts the centre at 360+280 = 640 in the square, which gives
                                    // x 0.
                                    Matrix.translateM(vertexMatrix,
                                            0,
                                            (rect.x + (max - exportWidth) / 2 + rect.width / 2f - max / 2) / (max / 2),
                                            -(rect.y + rect.height / 2f - exportHeight / 2) / (exportHeight / 2),
                                            0);
                                    // Transforms apply to vertices from the last call back: scale
                                    // to the rect's pixel size, rotate by the negated element
                                    // rotation, then translate, so the rotation is about the
                                    // rect's centre.
                                    Matrix.rotateM(vertexMatrix, 0, -((DynamicView) view).getElements().rotation, 0, 0, 1);
                                    Matrix.scaleM(vertexMatrix, 0, rect.width / max,
                                            rect.height / exportHeight, 1f);
                                    Matrix.scaleM(vertexMatrix, 0, view.getScaleX(),
                                            view.getScaleY(), 1f);
                                    // The cell's composed video is drawn first; the view's own
                                    // canvas drawing is drawn over it with the same placement.
                                    formatFilter3.draw(null, vertexMatrix, frameBuffer4.getAttachedTexture());

                                    // The view is drawn on a canvas at rect size, scaled from its
                                    // on-screen size, then latched into overlayTextureId[i].
                                    // UPSIDE_MATRIX is needed because canvas rows start at the
                                    // top.
                                    overlaySurfaceTextures.get(i).setDefaultBufferSize((int) rect.width, (int) rect.height);
                                    Canvas canvas = overlaySurfaces.get(i).lockCanvas(null);
                                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                    canvas.scale(1.0f * rect.width / view.getWidth(), (1.0f * rect.height / view.getHeight()));
                                    view.draw(canvas);
                                    overlaySurfaces.get(i).unlockCanvasAndPost(canvas);
                                    overlaySurfaceTextures.get(i).updateTexImage();

                                    formatFilter1.draw(GlUtil.UPSIDE_MATRIX, vertexMatrix, overlayTextureId[i]);
                                    frameBuffer2.unBindFrameBuffer();
                                    index++;
                                } else if (view instanceof OKStickerView) {
                                    // Text stickers use the same placement maths, positioned from
                                    // the text element's constraints and rotation.
                                    if (((OKStickerView) view).getContentView() instanceof StrokeTextView) {
                                        frameBuffer2.bindFrameBuffer(exportWidth, exportHeight);
                                        if (exportWidth < exportHeight) {
                                            GLES20.glViewport(-(exportHeight - exportWidth) / 2, 0, exportHeight, exportHeight);
                                        } else {
                                            GLES20.glViewport(0, 0, exportWidth, exportHeight);
                                        }
                                        if (index == 0) {
                                            GLES20.glClearColor(0, 0, 0, 0);
                                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                        }

                                        final MathUtil.Rect rect = DensityUtil.calculatePosition(((StrokeTextView) ((OKStickerView) view).getContentView()).getTextElement().constraints, exportWidth, exportHeight);
                                        overlaySurfaceTextures.get(i).setDefaultBufferSize((int) rect.width, (int) rect.height);
                                        // The canvas is locked only while the surface is valid,
                                        // and any error is swallowed, so a failed text draw leaves
                                        // the texture's previous content and the frame still gets
                                        // composed.
                                        synchronized (overlaySurfaces.get(i)) {
                                            try {
                                                if (overlaySurfaces.get(i).isValid()) {
                                                    Canvas canvas = overlaySurfaces.get(i).lockCanvas(null);
                                                    try {
                                                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                                        canvas.scale(1.0f * rect.width / view.getWidth(), (1.0f * rect.height / view.getHeight()));
                                                        view.draw(canvas);
                                                    } finally {
                                                        overlaySurfaces.get(i).unlockCanvasAndPost(canvas);
                                                    }
                                                }
                                            } catch (Throwable e) {
                                            }
                                        }
                                        overlaySurfaceTextures.get(i).updateTexImage();


                                        Matrix.translateM(vertexMatrix,
                                                0,
                                                (rect.x + (max - exportWidth) / 2 + rect.width / 2f - max / 2) / (max / 2),
                                                -(rect.y + rect.height / 2f - exportHeight / 2) / (exportHeight / 2),
                                                0);

                                        Matrix.rotateM(vertexMatrix, 0, -((StrokeTextView) ((OKStickerView) view).getContentView()).getTextElement().roration, 0, 0, 1);
                                        Matrix.scaleM(vertexMatrix, 0, rect.width / max,
                                                rect.height / exportHeight, 1f);
                                        formatFilter1.draw(GlUtil.UPSIDE_MATRIX, vertexMatrix, overlayTextureId[i]);
                                        frameBuffer2.unBindFrameBuffer();
                                        index++;

                                    } else if (((OKStickerView) view).getContentView() instanceof StickerImageView) {
                                        Log.e("33333333333333333333", "onDraw: " + i);
                                        frameBuffer2.bindFrameBuffer(exportWidth, exportHeight);
                                        if (exportWidth < exportHeight) {
                                            GLES20.glViewport(-(exportHeight - exportWidth) / 2, 0, exportHeight, exportHeight);
                                        } else {
                                            GLES20.glViewport(0, 0, exportWidth, exportHeight);
                                        }
                                        if (index == 0) {
                                            GLES20.glClearColor(0, 0, 0, 0);
                                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                                        }
                                        final MathUtil.Rect rect = DensityUtil.calculatePosition(((StickerImageView) ((OKStickerView) view).getContentView()).stickerElement.constraints, exportWidth, exportHeight);
                                        Log.e("videoExport2222", "rect.x: " + rect.x + "rect.y: " + rect.height + "rect.width: " + rect.width + " rect.height: " + rect.height);
                                        overlaySurfaceTextures.get(i).setDefaultBufferSize((int) rect.width, (int) rect.height);
                                        synchronized (overlaySurfaces.get(i)) {
                                            if (overlaySurfaces.get(i).isValid()) {
                                                Canvas canvas = overlaySurfaces.get(i).lockCanvas(null);
                                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                                canvas.scale(1.0f * rect.width / view.getWidth(), (1.0f * rect.height / view.getHeight()));
                                                view.draw(canvas);
                                                overlaySurfaces.get(i).unlockCanvasAndPost(canvas);
                                                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                                                Canvas canvas2 = new Canvas(bitmap);
                                                view.draw(canvas2);
                                                Log.e("videoExport2222", "onDraw: ");
                                            }
                                        }
                                        overlaySurfaceTextures.get(i).updateTexImage();

                                        Matrix.translateM(vertexMatrix,
                                                0,
                                                (rect.x + (max - exportWidth) / 2 + rect.width / 2f - max / 2) / (max / 2),
                                                -(rect.y + rect.height / 2f - exportHeight / 2) / (exportHeight / 2),
                                                0);
                                        Matrix.rotateM(vertexMatrix, 0, -((StickerImageView) ((OKStickerView) view).getContentView()).stickerElement.roration, 0, 0, 1);
                                        Matrix.scaleM(vertexMatrix, 0, rect.width / max,
                                                rect.height / exportHeight, 1f);

                                        formatFilter1.draw(GlUtil.UPSIDE_MATRIX, vertexMatrix, overlayTextureId[i]);

                                        frameBuffer2.unBindFrameBuffer();
                                        index++;

                                    }

                                }

                            }
                        }
                    }

                    // The final pass draws into the encoder surface, since every framebuffer is
                    // unbound by now. The overlay layer in frameBuffer2 is combined with either
                    // the processed video or the static background.
                    if (bHasVideo) {
                        GLES20.glViewport(0, 0, exportWidth, exportHeight);
                        overlayFilter2.draw(frameBuffer3.getAttachedTexture(), frameBuffer2.getAttachedTexture());
                    } else {
                        // Without background video, backgroundView is drawn at export size into
                        // the background surface and latched into backgroundTextureId on every
                        // frame.
                        Canvas canvas = backgroundSurface.lockCanvas(null);
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.scale((1.0f * exportWidth) / backgroundView.getWidth(), (1.0f * exportHeight) / backgroundView.getHeight());
                        backgroundView.draw(canvas);
                        backgroundSurface.unlockCanvasAndPost(canvas);
                        backgroundSurfaceTexture.updateTexImage();

                        GLES20.glViewport(0, 0, exportWidth, exportHeight);
                        overlayFilter.draw(backgroundTextureId, frameBuffer2.getAttachedTexture());

                    }
                    //数据都刷新后 写入缓冲区中
                    if (decodeIndex <= 0 && curTime >= lastTime) {
                        Log.e("VideoExport", "onDraw: " + curTime);
                        // curTime is a microsecond offset and is multiplied by 1000 to make the
                        // surface timestamp.
                        encoderInputSurface.setPresentationTime(curTime * 1000);
                        lastTime = curTime;
                        synchronized (muxerLock) {
                            if (muxer != null) {
                                muxer.getVideoEncoder().notifyOutputAvailable();
                            }
                        }
                        encoderInputSurface.swapBuffers();
                        // Resetting to the number of views makes the next swap wait until export
                        // has checked every view again.
                        decodeIndex = this.editViews.size();
                    }
                } catch (Exception e) {
                    // Any failure while composing drops this frame and is reported as error code 3
                    // with the resolution; the export keeps running.
                    EventBus.getDefault().post(new CollectErrorEvent(3, SystemUtil.getExceptionError(e), exportWidth+"*"+exportHeight));
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales filterVertexMatrix by the aspect ratio along the shorter side. Example: 1920x1080
     * scales y by 1.777; 720x1280 scales x by 1.777. A square size scales x by 1.
     */
    public void setFilterCenterCrop(int videoWidth, int videoHeight) {
        if ((1.0f * videoWidth / videoHeight) > 1) {
            Matrix.scaleM(filterVertexMatrix, 0,
                    1.0f, (int) (1.0f * videoWidth) / (float) videoHeight, 1f);
        } else {
            Matrix.scaleM(filterVertexMatrix, 0,
                    (int) (1.0f * videoHeight) / (float) videoWidth, 1f, 1f);
        }
    }

    /**
     * Runs on the thread that posts the event. Because onDraw reads exportWidth and exportHeight
     * on every frame, a change made during an export affects the frames composed after it.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onReload(VideoEncordChangeEvent event) {
        this.exportWidth = event.exportWidth;
        this.exportHeight = event.exportHeight;
    }
}
