/*
 * Shows one media slot of a collage template as a frame: either a still image drawn by a
 * GPUImageView, with a Matrix-scaled StoryImageView cover stacked beneath it, or a video drawn on
 * a VideoTextureView by a VideoTexturePlayerController. setMediaElement and setContent build the
 * child views and load or restore content from the shared MediaElement. The two touch listeners
 * pan and pinch-zoom by multiplying a 4x4 clip-space vertex matrix, push the content back until it
 * covers the [-1, 1] square, and copy the result into mediaElement.videoPos after every event. The
 * video controller is built on a background thread after a delay, and matrix restore, muting and
 * ready callbacks are then posted to the UI thread.
 */
package com.talrivo.photocollage.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prilaren.feedback.misc.BitmapHelper;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.ColorLutUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.MathUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.video.player.VideoTexturePlayerController;
import com.talrivo.photocollage.video.player.VideoTextureView;

import java.io.IOException;
import java.util.Arrays;

/**
 * Describe :具有图片编辑的view
 */

public class ImageEditView1 extends FrameLayout implements
        VideoTexturePlayerController.PlayCallback {
    private static final String TAG = "ImageEditView1";
    /**
     * Receives the taps, selection, deletion, control show/hide and ready-to-play events this cell
     * raises; every call site checks it for null first.
     */
    public ImageEditListener1 editListener;
    /**
     * Created lazily by initImageView and set back to null whenever an image fails to load, so
     * most users check it before use.
     */
    public GPUImageView imageView;
    /**
     * Drawn with ScaleType.MATRIX under the GPU view and shown in its place during preview; its
     * Matrix (tempMatrix) follows the same pan and zoom in pixel space.
     */
    public StoryImageView coverImageView;
    /**
     * Cell size in pixels given to setMediaElement; used for child layout sizes and for turning
     * pixel touch deltas into clip-space deltas.
     */
    public int width, height;
    /**
     * Size of the last decoded bitmap, set by setImage; the center-crop ratios and the cover clamp
     * read it, so they need an image loaded first.
     */
    public int imageWidth, imageHeight;
    private DynamicView dynamicView;
    public MediaElement mediaElement;

    public VideoTextureView getVideoSurfaceView() {
        return videoSurfaceView;
    }

    /**
     * addFlag is the add icon shown while the cell is empty; deleteBtn runs deleteAction on click,
     * and its visibility follows showControView.
     */
    private ImageView deleteBtn, addFlag;
    private Context context;
    private final int ICON_W = 80;
    private final int LINE_W = (int) DensityUtil.dp2px(2);
    /**
     * hasContent becomes true once an image is uploaded or a video controller is ready;
     * isBackground marks a cell whose video ignores touches; isShow mirrors the delete control's
     * state so setViewVisible only reacts to changes.
     */
    public boolean hasContent, isBackground, isShow;
    /**
     * isCenter starts true and both center-crop methods clear it.
     */
    private boolean isVideo, isCenter = true;
    public Bitmap filterBm;
    /**
     * Mask bitmap decoded from the template's maskName, scaled to the cell size, and loaded at
     * most once; the GPU view, the cover and the video controller all get this same object.
     */
    public Bitmap mSrc;
    public MathUtil.Rect exportRect;
    /**
     * Stays null until the background task in initPlayer succeeds, and release sets it back to
     * null, so every user checks it.
     */
    public VideoTexturePlayerController controller;
    public VideoTextureView videoSurfaceView;
    /**
     * Position that play() resumes from; onPlayProgressChanged updates it, and stop, playFromHead
     * and onPlayToEnd reset it to mediaElement.startTime.
     */
    public long playedTime;
    /**
     * Optional top-left position of the add icon; when null, initEmptyView centers the icon.
     */
    private Point addPos;

    /**
     * A null bitmap is ignored, so the cover keeps its current image.
     */
    public void updateCoverImage(Bitmap bitmap) {
        if (bitmap != null) {
            coverImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * addPos is stored after the chained constructor and is only read later, when setMediaElement
     * calls initEmptyView.
     */
    public ImageEditView1(Context context, Point addPos) {
        this(context, null, 0);
        this.addPos = addPos;
    }

    /**
     * Passes a null position, so the add icon will be centered.
     */
    public ImageEditView1(Context context) {
        this(context, (Point) null);
    }

    /**
     * Keeps the context for creating the child views later; no children exist until
     * setMediaElement runs.
     */
    public ImageEditView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public DynamicView getDynamicView() {
        return dynamicView;
    }

    public void setDynamicView(DynamicView dynamicView) {
        this.dynamicView = dynamicView;
    }

    /**
     * Full setup for a template slot: stores the size and element, rebuilds the icons, then loads
     * content by priority: a still image if srcImage exists on disk, else a video if videoPath
     * exists, else the empty state. Background cells only ever load video.
     */
    public void setMediaElement(int width, int height, MediaElement mediaElement, boolean isBackgroundView, boolean restorePreviousMatrix) {
        this.mediaElement = mediaElement;
        this.width = width;
        this.height = height;
        this.isBackground = isBackgroundView;
        // addFlag and deleteBtn are created afresh by the next two calls, and setViewVisible then
        // matches the delete control to hasContent.
        setBackground(null);
        initEmptyView();
        initIconView();
        setViewVisible();
        if (!isBackground) {
            if (imageView == null) {
                initImageView();
            }

            if (mediaElement != null) {
                if (!TextUtils.isEmpty(mediaElement.srcImage) && FileUtil.isFileExists(mediaElement.srcImage)) {
                    // The saved zoom is restored before loading so the pinch lower bound of 1 is
                    // measured from the zoom the user left.
                    imageScale = mediaElement.imageScale;
                    // With showControls false, setImage does not touch the delete control; a
                    // failed decode removes and drops the GPU view, so the vertex copy below is
                    // skipped.
                    if (!setImage(mediaElement.srcImage, mediaElement.useImage, false)) {
                        if (imageView != null) {
                            removeView(imageView);
                            imageView = null;
                        }
                    }
                    // An all-zero videoPos means no matrix was saved; the loop stops at the first
                    // nonzero entry it finds.
                    float[] vPos = mediaElement.videoPos;
                    boolean hasInitMatrix = true;
                    for (float v : vPos) {
                        if (v != 0) {
                            hasInitMatrix = false;
                            break;
                        }
                    }
                    // Saved state: the 16 saved floats go straight into the GPU vertex matrix, and
                    // the cover's 3x3 Matrix is rebuilt from imagePos.
                    if (!hasInitMatrix) {
                        if (imageView != null && imageView.getGPUImage() != null) {
                            System.arraycopy(mediaElement.videoPos, 0, imageView.getGPUImage().getVertexMatrix(), 0, imageView.getGPUImage().getVertexMatrix().length);
                        }
                        setScale(mediaElement.imagePos);
                    } else {
                        // Nothing saved: zoom is reset, the GPU view animates to center crop, and
                        // the cover is set to center crop, which also writes imagePos.
                        imageScale = 1;
                        setImageCenterCrop();
                        setCoverCenterCrop();
                    }
                } else if (!TextUtils.isEmpty(mediaElement.videoPath) && FileUtil.isFileExists(mediaElement.videoPath)) {
                    isVideo = true;
                    if (imageView != null) {
                        imageView.setVisibility(GONE);
                    }
                    initPlayer(mediaElement.videoPath, mediaElement.maxZ, restorePreviousMatrix, false, mediaElement.angle);
                } else {
                    // No usable file: the add icon is raised above the other children so it stays
                    // visible.
                    bringChildToFront(addFlag);
                }
            }
        } else {
            // Background cells restore the previous matrix and pass changeTemp true; an element
            // without a usable video leaves the cell empty.
            if (mediaElement != null) {
                Log.e(TAG, "setMediaElement: " + mediaElement.videoPath);
                if (!TextUtils.isEmpty(mediaElement.videoPath) && FileUtil.isFileExists(mediaElement.videoPath)) {
                    Log.e(TAG, "setMediaElement: " + mediaElement.videoPath);
                    isVideo = true;
                    initPlayer(mediaElement.videoPath, mediaElement.maxZ, true, true, mediaElement.angle);
                }
            }
        }

        // Only foreground cells get a click handler: an empty cell asks the listener to pick
        // content, a filled one reports an edit click with isEdit false.
        if (!isBackground) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasContent && editListener != null) {
                        editListener.onSelect(ImageEditView1.this);
                    } else if (editListener != null) {
                        editListener.onEditViewClick(false, ImageEditView1.this);
                    }
                }
            });
        }
    }

    /**
     * Lighter setup that only builds the icons and the image views; it loads no content and leaves
     * isBackground as it was.
     */
    public void setMediaElement(int width, int height, MediaElement mediaElement) {
        this.mediaElement = mediaElement;
        this.width = width;
        this.height = height;
        setBackground(null);

        initEmptyView();
        initIconView();
        setViewVisible();
        if (imageView == null) {
            initImageView();
        }
    }

    /**
     * The icon is 40x40 pixels, so centering subtracts 20 from each half size with integer
     * division: a 400x300 cell puts it at (180, 130). A new icon is added on every call.
     */
    private void initEmptyView() {
        addFlag = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(40, 40);
        addFlag.setLayoutParams(layoutParams);
        if (addPos != null) {
            addFlag.setX(addPos.x);
            addFlag.setY(addPos.y);
        } else {
            addFlag.setX(width / 2 - 20);
            addFlag.setY(height / 2 - 20);
        }
        addFlag.setImageDrawable(getResources().getDrawable(R.drawable.edit_templates_icon_add));
        addView(addFlag);
    }

    /**
     * The button is 40dp square, placed in the top-right corner by setting x to width minus 40dp,
     * and starts hidden.
     */
    private void initIconView() {
        deleteBtn = new ImageView(context);
        deleteBtn.setLayoutParams(new FrameLayout.LayoutParams((int) DensityUtil.dp2px(40),
                (int) DensityUtil.dp2px(40)));
        deleteBtn.setScaleType(ImageView.ScaleType.CENTER);
        deleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.edit_text_btn_delete));
        deleteBtn.setX(width - (int) DensityUtil.dp2px(40));
        deleteBtn.setY(0);
        deleteBtn.setVisibility(INVISIBLE);

        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAction();
            }
        });
    }

    /**
     * Replaces the cell's content with a video or an image file. For video the player is started
     * even when the file check fails; that check only controls the log line.
     */
    public void setContent(boolean isVideo, String path, String materialPath, int maxZ, boolean restorePreviousMatrix, boolean changeTemp, int angle) {
        this.isVideo = isVideo;
        if (isVideo) {
            if (imageView != null) {
                imageView.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(path) && FileUtil.isFileExists(path)) {
                Log.e(TAG, "setContent: " + path);
            }
            initPlayer(path, maxZ, restorePreviousMatrix, changeTemp, angle);
        } else {
            if (imageView == null) {
                initImageView();
            }

            // With showControls true, a successful load also brings up the delete control; on
            // failure the GPU view is dropped and the method returns before the add icon and
            // controls below are touched.
            if (!setImage(path, materialPath, true)) {
                if (imageView != null) {
                    removeView(imageView);
                    imageView = null;
                }
                return;
            }
            // New images always start unzoomed and center-cropped, discarding any earlier pan or
            // zoom.
            imageScale = 1;
            setImageCenterCrop();
            setCoverCenterCrop();
        }
        // Runs for both content types, so a filled cell never shows the add icon.
        if (addFlag != null) {
            addFlag.setVisibility(View.GONE);
        }
        if (!isBackground) {
            setViewVisible();
        }
    }

    /**
     * Takes the crop frame from MathUtil.getCenterCropFrame, scales the bitmap to the frame's size
     * and moves it to the frame's origin, then saves the 9 values into imagePos so setScale can
     * restore them later. Needs coverImageView and mediaElement to exist.
     */
    private void setCoverCenterCrop() {
        MathUtil.Rect dst = MathUtil.getCenterCropFrame(width, height, (float) imageWidth / imageHeight);
        tempMatrix.reset();
        tempMatrix.postScale(dst.width / imageWidth, dst.height / imageHeight);
        tempMatrix.postTranslate(dst.x, dst.y);
        coverImageView.setImageMatrix(tempMatrix);
        coverImageView.invalidate();
        tempMatrix.getValues(mediaElement.imagePos);
    }

    /**
     * Keeps the bitmap in filterBm and shows the GPU view over the cover; setBitmap only reports
     * whether the bitmap is non-null, and a null bitmap makes this drop the GPU view.
     */
    public void setContent(Bitmap bitmap) {
        filterBm = bitmap;
        if (imageView == null) {
            initImageView();
        }
        imageView.setVisibility(VISIBLE);
        coverImageView.setVisibility(INVISIBLE);
        if (!setBitmap(bitmap)) {
            if (imageView != null) {
                removeView(imageView);
                imageView = null;
            }
        }
    }

    public void setBackgroundVideoListener(BackgroundVideoListener backgroundVideoListener) {
        this.backgroundVideoListener = backgroundVideoListener;
    }

    private long lastClickTime;

    /**
     * Where the current gesture began; a move only counts as a drag once a finger is more than
     * FLIP_DISTANCE away from it on either axis.
     */
    public float startX;
    public float startY;

    /**
     * Straight-line distance in pixels, for example (0, 0) to (3, 4) gives 5; the pinch handlers
     * divide the new spacing by the old one.
     */
    public float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Sets up video playback. The surface is created on the calling thread, while the controller
     * is built on a background thread. Matrix restore, muting and the ready callbacks are then
     * posted back to the UI thread.
     */
    private void initPlayer(String path, int maxZ, boolean restorePreviousMatrix, boolean changeTemp, int angle) {
        // A missing element is created so the path and maxZ have somewhere to live.
        if (mediaElement == null) {
            mediaElement = new MediaElement();
        }
        mediaElement.videoPath = path;
        mediaElement.maxZ = maxZ;
        // The pinch lower bound starts from the zoom saved by saveVideoInfo.
        videoScale = mediaElement.scaleX;
        // One surface per cell, reused by later calls; it is full-cell and non-opaque. Foreground
        // surfaces get the pan and zoom listener, and background surfaces are disabled and not
        // clickable.
        if (videoSurfaceView == null) {
            videoSurfaceView = new VideoTextureView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            videoSurfaceView.setX(0);
            videoSurfaceView.setY(0);
            videoSurfaceView.setLayoutParams(layoutParams);
            videoSurfaceView.setOpaque(false);
            if (!isBackground) {
                videoSurfaceView.setOnTouchListener(videoSurfaceTouchListener);
            } else {
                videoSurfaceView.setEnabled(false);
                videoSurfaceView.setClickable(false);
            }
            addView(videoSurfaceView);
        }
        // The captured surface lets the background task tell whether release or a newer setup
        // replaced videoSurfaceView in the meantime. If so it stops, and a controller built after
        // the swap is released instead of kept.
        final VideoTextureView surface = videoSurfaceView;
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                Log.e("ImageEditView", "run: ");
                try {
                    // The task always waits two seconds before building the controller; an
                    // interrupt is only logged and the task carries on.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (videoSurfaceView != surface) {
                    return;
                }
                try {
                    // Any exception while building or wiring the controller ends in a short toast,
                    // and none of the later steps run.
                    VideoTexturePlayerController created = new VideoTexturePlayerController(context, path, surface, false);
                    if (videoSurfaceView != surface) {
                        created.release();
                        return;
                    }
                    controller = created;
                    // Foreground cells load the mask once if the template names one and pass it to
                    // the controller; background controllers get no mask.
                    if (!isBackground) {
                        if (mSrc == null && mediaElement.maskName != null) {
                            mSrc = ImageUtil.zoomImg(ResManager.getInstance().templatePath(mediaElement.maskName).getPath(), width, height);
                        }
                        controller.mSrc = mSrc;
                    }
                    try {
                        // A filter is applied only when it is not named "None", its lookup image
                        // name is non-empty, and that name exists as a downloaded filter file or
                        // in the bundled "filter" assets. Intensity is scaled by maxIntensity, so
                        // 0.5 with a maximum of 0.8 sends 0.4. An IOException while listing assets
                        // only skips the filter.
                        Filter filter = mediaElement.filter;
                        if (filter != null && !"None".equals(filter.name)) {
                            String name = filter.lookUpImage;
                            try {
                                if (!TextUtils.isEmpty(name)) {
                                    if (ResManager.getInstance().filterPath(name).exists() || Arrays.asList(MyApplication.appContext.getResources().getAssets().list("filter")).contains(name)) {
                                        controller.setFilter(name);
                                        controller.setIntensity(filter.intensity * filter.maxIntensity);
                                        controller.setStickerFilterName(filter.filterName);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Playback position starts at the element's startTime; setCallback routes
                        // progress and end events to this view. A NullPointerException here is
                        // logged, and the UI step below still runs.
                        playedTime = mediaElement.startTime;
                        videoSurfaceView.setMediaElement(mediaElement);
                        controller.setCallback(ImageEditView1.this);
                        videoSurfaceView.controllerCreated();
                        hasContent = true;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    ThreadHelper.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Restore path: a saved matrix is copied back as it is, since it
                                // already includes the saved rotation; otherwise the video is
                                // animated to center crop.
                                if (restorePreviousMatrix) {
                                    float[] matrix = mediaElement.videoPos;
                                    boolean hasInitMatrix = true;
                                    for (float v : matrix) {
                                        if (v != 0) {
                                            hasInitMatrix = false;
                                            break;
                                        }
                                    }
                                    if (!hasInitMatrix) {
                                        System.arraycopy(mediaElement.videoPos, 0, controller.getVertexMatrix(), 0, controller.getVertexMatrix().length);
                                    } else {
                                        setVideoCenterCrop();
                                    }
                                    if (controller != null) {
                                        // The controller is muted exactly when the element has no
                                        // audio.
                                        if (mediaElement.hasAudio) {
                                            controller.setSilent(false);
                                        } else {
                                            controller.setSilent(true);
                                        }
                                    }
                                    // After 600 ms the video is started and paused on an early
                                    // frame, the editor's mask is hidden and a background listener
                                    // is told the video is ready.
                                    videoSurfaceView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                seekToSkipBlack();
                                                if (editListener != null) {
                                                    editListener.hideMask();
                                                }
                                                if (backgroundVideoListener != null) {
                                                    backgroundVideoListener.readyPlayVideo();
                                                }
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 600);
                                } else {
                                    // Same-template path: a saved matrix is turned by the
                                    // difference between the requested and stored angles, for
                                    // example stored 90 and requested 180 gives an extra 90
                                    // degrees about z, and the result is written back to videoPos
                                    // before the new angle is stored.
                                    if (!changeTemp) {
                                        float[] matrix = mediaElement.videoPos;
                                        boolean hasInitMatrix = true;
                                        for (float v : matrix) {
                                            if (v != 0) {
                                                hasInitMatrix = false;
                                                break;
                                            }
                                        }
                                        if (!hasInitMatrix) {
                                            System.arraycopy(mediaElement.videoPos, 0, controller.getVertexMatrix(), 0, controller.getVertexMatrix().length);
                                            android.opengl.Matrix.rotateM(controller.getVertexMatrix(), 0, angle - mediaElement.angle, 0, 0, 1);
                                            System.arraycopy(controller.getVertexMatrix(), 0, mediaElement.videoPos, 0, controller.getVertexMatrix().length);
                                        } else {
                                            setVideoCenterCrop();
                                        }
                                        videoSurfaceView.requestRender(controller.getVideoDecoder().getSurfaceTexture());
                                        mediaElement.angle = angle;
                                    } else {
                                        // With changeTemp the old matrix is dropped; the angle is
                                        // stored first so setVideoCenterCrop swaps the video sides
                                        // for the new rotation.
                                        mediaElement.angle = angle;
                                        setVideoCenterCrop();
                                    }
                                    if (controller != null) {
                                        if (mediaElement.hasAudio) {
                                            controller.setSilent(false);
                                        } else {
                                            controller.setSilent(true);
                                        }
                                    }
                                    // After 600 ms the editor and any background listener are told
                                    // the video can play.
                                    videoSurfaceView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (editListener != null) {
                                                editListener.readyPlay();
                                            }
                                            if (backgroundVideoListener != null) {
                                                backgroundVideoListener.readyPlayVideo();
                                            }
                                        }
                                    }, 600);
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    ToastUtil.showMessageShort("create MediaExtractor fail");
                }
            }
        });
    }

    /**
     * Pauses, then releases the controller and destroys the surface, nulling both; a pending
     * initPlayer task sees the changed surface and stops. The surface stays in the layout unless
     * the caller removes it first, as deleteVideoSurface does.
     */
    public void release() {
        pause();
        if (controller != null) {
            controller.release();
            controller = null;
        }
        if (videoSurfaceView != null) {
            videoSurfaceView.destroy();
            videoSurfaceView = null;
        }
    }

    /**
     * The angle is always added to the element; only a video cell with content also rotates its
     * live matrix. rotateM right-multiplies, so the turn acts on the content's own coordinates
     * before the existing pan and zoom.
     */
    public void setRoration(float angle) {
        if (mediaElement == null) return;
        mediaElement.angle += angle;
        if (isHasContent()) {
            if (isVideo) {
                Log.e(TAG, "setRoration: " + angle);
                android.opengl.Matrix.rotateM(controller.getVertexMatrix(), 0, angle, 0, 0, 1);
            }
        }
    }

    /**
     * Animates the video matrix over 200 ms from identity to a one-axis stretch that center-crops
     * the frame, swapping the video sides for 90 or 270 degrees. For a 400x400 cell and 1920x1080
     * video, viewRatio 1 is below 1.78, so w = 711 and x is scaled to about 1.78 while y stays 1.
     */
    public void setVideoCenterCrop() {
        isCenter = false;
        if (controller != null) {
            float viewRatio = (float) width / height;
            int realWidth = controller.getVideoWidth(), realHeight = controller.getVideoHeight();
            if (mediaElement.angle == 90 || mediaElement.angle == 270) {
                realHeight = controller.getVideoWidth();
                realWidth = controller.getVideoHeight();
            }
            float videoRatio = (float) realWidth / realHeight;
            // Cell wider than the video: y is stretched instead, for example a 400x200 cell with a
            // square video gives h = 400 and a y scale of 400 / 200 = 2.
            if (viewRatio > videoRatio) {
                int h = (int) ((float) realHeight / realWidth * width);
                int cropH = h;
                float scaleY = (float) cropH / height;
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, scaleY);
                valueAnimator.setDuration(200);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            // Each frame rebuilds the matrix from identity, so the animation never
                            // compounds. Rotation is right-multiplied after the scale, so it acts
                            // on the vertices first. The result is copied into videoPos so the
                            // crop persists.
                            float s = Float.parseFloat(animation.getAnimatedValue().toString());
                            android.opengl.Matrix.setIdentityM(controller.getVertexMatrix(), 0);
                            android.opengl.Matrix.scaleM(controller.getVertexMatrix(), 0, 1.0f, s, 1.0f);
                            android.opengl.Matrix.rotateM(controller.getVertexMatrix(), 0, mediaElement.angle, 0, 0, 1);
                            System.arraycopy(controller.getVertexMatrix(), 0, mediaElement.videoPos, 0, controller.getVertexMatrix().length);
                            videoSurfaceView.requestRender(controller.getVideoDecoder().getSurfaceTexture());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
                valueAnimator.start();
                Log.e(TAG, "setVideoCenterCrop: width: " + getWidth() + " height: " + getHeight());
                Log.e(TAG, "setVideoCenterCrop: videoWidth: " + controller.getVideoWidth() + " videoHeight: " + controller.getVideoHeight());
            } else {
                int w = (int) (videoRatio * height);
                int cropW = w;
                float scaleX = (float) cropW / width;
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, scaleX);
                valueAnimator.setDuration(200);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            float s = Float.parseFloat(animation.getAnimatedValue().toString());
                            android.opengl.Matrix.setIdentityM(controller.getVertexMatrix(), 0);
                            android.opengl.Matrix.scaleM(controller.getVertexMatrix(), 0, s, 1.0f, 1.0f);
                            android.opengl.Matrix.rotateM(controller.getVertexMatrix(), 0, mediaElement.angle, 0, 0, 1);
                            System.arraycopy(controller.getVertexMatrix(), 0, mediaElement.videoPos, 0, controller.getVertexMatrix().length);
                            videoSurfaceView.requestRender(controller.getVideoDecoder().getSurfaceTexture());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
                valueAnimator.start();
            }
        }
    }

    /**
     * Same center-crop animation for the still image, with no rotation. For a 300x300 cell and a
     * 600x900 image, 1 > 0.667, so h = 900 / 600 * 300 = 450 and y is scaled by 1.5. Returns right
     * after clearing isCenter if there is no GPU view.
     */
    private void setImageCenterCrop() {
        isCenter = false;
        if (imageView == null) return;
        if ((float) width / height > (float) imageWidth / imageHeight) {
            int h = (int) ((float) imageHeight / imageWidth * width);
            int cropH = h;
            float s = (float) cropH / height;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, s);
            valueAnimator.setDuration(200);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float s = Float.parseFloat(animation.getAnimatedValue().toString());
                        android.opengl.Matrix.setIdentityM(imageView.getGPUImage().getVertexMatrix(), 0);
                        android.opengl.Matrix.scaleM(imageView.getGPUImage().getVertexMatrix(), 0, 1.0f, s, 1.0f);
                        System.arraycopy(imageView.getGPUImage().getVertexMatrix(), 0, mediaElement.videoPos, 0, imageView.getGPUImage().getVertexMatrix().length);
                        imageView.requestRender();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
            valueAnimator.start();
        } else {
            int w = (int) ((float) imageWidth / imageHeight * height);
            int cropW = w;
            float s = (float) cropW / width;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, s);
            valueAnimator.setDuration(200);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float s = Float.parseFloat(animation.getAnimatedValue().toString());
                        android.opengl.Matrix.setIdentityM(imageView.getGPUImage().getVertexMatrix(), 0);
                        android.opengl.Matrix.scaleM(imageView.getGPUImage().getVertexMatrix(), 0, s, 1.0f, 1.0f);
                        System.arraycopy(imageView.getGPUImage().getVertexMatrix(), 0, mediaElement.videoPos, 0, imageView.getGPUImage().getVertexMatrix().length);
                        imageView.requestRender();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Builds the GPU view and the cover at full cell size. mediaElement must already be set
     * because its maskName is read here, and the mask is loaded only once. The cover is added
     * before the GPU view so the GPU view lies on top. The GPU view stays hidden until setImage
     * shows it.
     */
    private void initImageView() {
        imageView = new GPUImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        imageView.setLayoutParams(layoutParams);
        imageView.setClickable(true);
        imageView.setOnTouchListener(imageSurfaceTouchListener);
        if (!TextUtils.isEmpty(mediaElement.maskName)) {
            if (mSrc == null) {
                mSrc = ImageUtil.zoomImg(ResManager.getInstance().templatePath(mediaElement.maskName).getPath(), width, height);
            }
            imageView.setMaskBitmap(mSrc);
        }

        coverImageView = new StoryImageView(context);
        coverImageView.setScaleType(ImageView.ScaleType.MATRIX);
        coverImageView.setLayoutParams(layoutParams);
        coverImageView.setViewWidth(width);
        coverImageView.setViewHeight(height);
        coverImageView.setDrawable(false);
        coverImageView.setBitmap(mSrc);

        addView(coverImageView);
        addView(imageView);
        imageView.setVisibility(GONE);
    }

    /**
     * Set once a finger moves beyond FLIP_DISTANCE from the down point; a lifted finger counts as
     * a tap only while this is false.
     */
    public boolean isMove;

    /**
     * Switches the element to image mode before decoding: srcImage and useImage are recorded and
     * videoPath cleared, so a failed decode still leaves those fields changed. imageRect is reset
     * to the full bitmap bounds for the cover clamp, and the current filter is re-applied after
     * upload.
     */
    private boolean setImage(String path, String materialPath, boolean showControls) {
        setBackground(null);
        if (addFlag != null) {
            addFlag.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.VISIBLE);
        coverImageView.setVisibility(INVISIBLE);
        mediaElement.srcImage = path;
        mediaElement.useImage = materialPath;
        mediaElement.videoPath = null;
        Bitmap bm = BitmapUtil.compressBitmap(path);
        if (bm != null) {
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
            imageRect = new RectF(0, 0, imageWidth, imageHeight);
        } else {
            return false;
        }
        if (imageView == null) {
            return false;
        }
        imageView.setImage(bm);
        updateFilter();
        hasContent = true;
        if (showControls) {
            setViewVisible();
        }

        return true;
    }

    /**
     * Set by any two-finger move in the current gesture, and stops ACTION_UP from counting as a
     * tap.
     */
    public boolean isTwoFinger;
    /**
     * prevX1/prevY1 and prevX2/prevY2 are the first and second pointer positions at the previous
     * event; touch1Id is the first pointer's id then, kept as a float.
     */
    public float prevX1, prevX2, prevY1, prevY2, touch1Id;
    /**
     * Bitmap bounds mapped through tempMatrix on each move to find where the cover's edges ended
     * up.
     */
    public RectF imageRect;
    /**
     * Scratch 4x4 matrices in android.opengl.Matrix's column-major layout, and a homogeneous
     * 4-vector for a transformed corner; shared by both touch listeners.
     */
    public float[] tmpMatrix = new float[16];
    public float[] preMatrix = new float[16];
    public float[] result = new float[4];

    /**
     * Total pinch zoom since the last reset; the listeners never let it fall below 1.
     */
    public float videoScale = 1f;
    public float imageScale = 1f;
    private boolean isPreview = false;

    /**
     * With a filter, the GPU view gets its lookup image, intensity times maxIntensity and sticker
     * name. Without one it is reset to "original.png" at full intensity with no sticker. Unlike
     * initPlayer, a filter named "None" is not treated specially here.
     */
    public void updateFilter() {
        if (mediaElement != null && mediaElement.filter != null) {
            String name = mediaElement.filter.lookUpImage;
            if (imageView != null) {
                imageView.setFilterName(name);
                imageView.setIntensity(mediaElement.filter.intensity * mediaElement.filter.maxIntensity);
                imageView.setStickerFilterName(mediaElement.filter.filterName);
            }
        } else if (imageView != null) {
            imageView.setFilterName("original.png");
            imageView.setIntensity(1.0f);
            imageView.setStickerFilterName(null);
        }
        if (imageView != null) {
            imageView.requestRender();
        }
    }

    /**
     * The raw value is stored on the filter, while the view gets it scaled, for example 0.5 with
     * maxIntensity 0.6 sends 0.3. With no filter the raw value is sent.
     */
    public void setIntensity(float intensity) {
        if (mediaElement != null && mediaElement.filter != null) {
            mediaElement.filter.intensity = intensity;
        }
        if (imageView != null) {
            if (mediaElement != null && mediaElement.filter != null) {
                imageView.setIntensity(intensity * mediaElement.filter.maxIntensity);
            } else {
                imageView.setIntensity(intensity);
            }
            imageView.requestRender();
        }
    }

    /**
     * Puts a filtered snapshot of the GPU image on the cover and hides the GPU view; needs
     * imageView to exist.
     */
    public void previewImage() {
        imageView.setVisibility(GONE);
        coverImageView.setVisibility(VISIBLE);
        coverImageView.setDrawable(true);
        coverImageView.setImageBitmap(imageView.getGPUImage().getBitmapWithFilterApplied());
    }

    /**
     * Only swaps visibility back; the snapshot stays on the cover.
     */
    public void cancelPreviewImage() {
        imageView.setVisibility(VISIBLE);
        coverImageView.setVisibility(INVISIBLE);
    }

    /**
     * Pixel-space transform of the cover, mirroring the GPU pan and zoom and saved into imagePos
     * after every touch event.
     */
    public Matrix tempMatrix = new Matrix();

    /**
     * Threshold in pixels, on either axis from the down point, before a gesture counts as a drag.
     */
    private static final float FLIP_DISTANCE = 30;

    /**
     * Pans and pinch-zooms the still image. Every step left-multiplies a transform onto the GPU
     * vertex matrix, so it acts in clip space after the existing one, and then clamps so the image
     * keeps covering the cell. The cover's pixel Matrix follows the same gesture.
     */
    private OnTouchListener imageSurfaceTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning false when there is no GPU view lets the event go elsewhere.
            if (imageView == null) {
                return false;
            }
            float x = event.getX(), y = event.getY();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                isMove = false;
                isTwoFinger = false;
                startX = event.getX();
                startY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                prevX2 = event.getX(1);
                prevY2 = event.getY(1);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (event.getPointerCount() > 1) {
                    isTwoFinger = true;
                    float x2 = event.getX(1), y2 = event.getY(1);
                    float centerX = (x + x2) / 2, centerY = (y + y2) / 2;
                    float distance = distance(x, y, x2, y2);
                    float lastDistance = distance(prevX1, prevY1, prevX2, prevY2);
                    // Scale is the ratio of new to old finger spacing, for example 200 px from 160
                    // px gives 1.25. If the total would fall below 1, for example 1.1 times 0.8 =
                    // 0.88, the total is set to 1 and this step becomes 1 / 1.1 ≈ 0.909, so the
                    // image returns exactly to its unzoomed size.
                    float scale = distance / lastDistance;
                    float lastScale = imageScale;
                    imageScale *= scale;
                    if (imageScale < 1) {
                        imageScale = 1;
                        scale = 1 / lastScale;
                    }

                    // The translation keeps the pinch center fixed: point p maps to s*p + t, and t
                    // = (1 - s) times the center in clip space, with y flipped. For width 400,
                    // centerX 300 and s 2, the center is at 0.5 and t is -0.5, so 0.5 maps to 0.5.
                    android.opengl.Matrix.setIdentityM(preMatrix, 0);
                    float translateX = -(centerX - width / 2f) / (width / 2f) * (-1 + scale);
                    float translateY = (centerY - height / 2f) / (height / 2f) * (-1 + scale);
                    float translateZ = 0.0f;
                    android.opengl.Matrix.translateM(preMatrix, 0, translateX, translateY, translateZ);
                    android.opengl.Matrix.scaleM(preMatrix, 0, scale, scale, translateZ);

                    android.opengl.Matrix.multiplyMM(tmpMatrix, 0, preMatrix, 0, imageView.getGPUImage().getVertexMatrix(), 0);
                    System.arraycopy(tmpMatrix, 0, imageView.getGPUImage().getVertexMatrix(), 0, imageView.getGPUImage().getVertexMatrix().length);
                    // Clamp: if the transformed top-right corner falls short of 1 on either axis,
                    // the image is shifted by the gap, for example 0.8 gives +0.2. The bottom-left
                    // corner past -1 shifts the other way, and both shifts are added.
                    android.opengl.Matrix.multiplyMV(result, 0, imageView.getGPUImage().getVertexMatrix(), 0, rightTop, 0);
                    Log.e(TAG, "onTouch: X: " + result[0] + " onTouch: Y: " + result[1]);
                    float originOffsetX = Math.max(1 - result[0], 0), originOffsetY = Math.max(1 - result[1], 0);
                    android.opengl.Matrix.multiplyMV(result, 0, imageView.getGPUImage().getVertexMatrix(), 0, leftBottom, 0);
                    float originOffsetX2 = Math.min(-1 - result[0], 0), originOffsetY2 = Math.min(-1 - result[1], 0);
                    Log.e(TAG, "onTouch: offsetX: " + originOffsetX + "onTouch: offsetY: " + originOffsetY);
                    android.opengl.Matrix.setIdentityM(preMatrix, 0);
                    android.opengl.Matrix.translateM(preMatrix, 0, originOffsetX + originOffsetX2, originOffsetY + originOffsetY2, 0);
                    android.opengl.Matrix.multiplyMM(tmpMatrix, 0, preMatrix, 0, imageView.getGPUImage().getVertexMatrix(), 0);
                    System.arraycopy(tmpMatrix, 0, imageView.getGPUImage().getVertexMatrix(), 0, 16);
                    Log.e("ImageEditView", "onTouch: scaleX: " + videoScale);
                    imageView.requestRender();

                    // The cover scales about the same pinch center, then receives the same
                    // translate values, unscaled, as pixel offsets before its own clamp.
                    tempMatrix.postScale(scale, scale, centerX, centerY);
                    tempMatrix.postTranslate(-translateX, translateY);

                    // Clamp for the cover: a left or top edge inside the view is pulled back to 0,
                    // for example left 15 gives -15. Otherwise a right or bottom edge short of the
                    // view size is pushed out to it. The left or top check wins when both apply.
                    if (imageRect != null) {
                        imageRect.left = 0;
                        imageRect.top = 0;
                        imageRect.right = imageWidth;
                        imageRect.bottom = imageHeight;
                        tempMatrix.mapRect(imageRect);
                        float offsetX = 0, offsetY = 0;
                        if (imageRect.left > 0) {
                            offsetX = -imageRect.left;
                        } else if (imageRect.right < getWidth()) {
                            offsetX = getWidth() - imageRect.right;
                        }
                        if (imageRect.top > 0) {
                            offsetY = -imageRect.top;
                        } else if (imageRect.bottom < getHeight()) {
                            offsetY = getHeight() - imageRect.bottom;
                        }
                        tempMatrix.postTranslate(offsetX, offsetY);
                    }

                    coverImageView.setImageMatrix(tempMatrix);
                    coverImageView.invalidate();

                    prevX2 = x2;
                    prevY2 = y2;
                } else if (event.getPointerId(0) == touch1Id) {
                    // 移动
                    if (Math.abs(x - startX) > FLIP_DISTANCE || Math.abs(y - startY) > FLIP_DISTANCE) {
                        isMove = true;
                    }
                    // Pixel deltas become clip-space deltas by dividing by half the cell size,
                    // with y negated because screen y grows downward: a 50 px drag in a 400 px
                    // wide cell moves 0.25.
                    float dx = (x - prevX1) / (width / 2f), dy = -(y - prevY1) / (height / 2f);
                    Log.e(TAG, "dX: " + dx + "dY: " + dy);
                    android.opengl.Matrix.setIdentityM(preMatrix, 0);
                    android.opengl.Matrix.translateM(preMatrix, 0, dx, dy, 0);
                    android.opengl.Matrix.multiplyMM(tmpMatrix, 0, preMatrix, 0, imageView.getGPUImage().getVertexMatrix(), 0);
                    System.arraycopy(tmpMatrix, 0, imageView.getGPUImage().getVertexMatrix(), 0, 16);

                    // Same corner clamp as for the pinch.
                    android.opengl.Matrix.multiplyMV(result, 0, imageView.getGPUImage().getVertexMatrix(), 0, rightTop, 0);
                    Log.e(TAG, "onTouch: X: " + result[0] + " onTouch: Y: " + result[1]);
                    float originOffsetX = Math.max(1 - result[0], 0), originOffsetY = Math.max(1 - result[1], 0);
                    android.opengl.Matrix.multiplyMV(result, 0, imageView.getGPUImage().getVertexMatrix(), 0, leftBottom, 0);
                    float originOffsetX2 = Math.min(-1 - result[0], 0), originOffsetY2 = Math.min(-1 - result[1], 0);
                    Log.e(TAG, "onTouch: offsetX: " + originOffsetX + "onTouch: offsetY: " + originOffsetY);
                    android.opengl.Matrix.setIdentityM(preMatrix, 0);
                    android.opengl.Matrix.translateM(preMatrix, 0, originOffsetX + originOffsetX2, originOffsetY + originOffsetY2, 0);
                    android.opengl.Matrix.multiplyMM(tmpMatrix, 0, preMatrix, 0, imageView.getGPUImage().getVertexMatrix(), 0);
                    System.arraycopy(tmpMatrix, 0, imageView.getGPUImage().getVertexMatrix(), 0, 16);
                    imageView.requestRender();

                    // 移动coverImageView
                    tempMatrix.postTranslate(x - prevX1, y - prevY1);

                    if (imageRect != null) {
                        imageRect.left = 0;
                        imageRect.top = 0;
                        imageRect.right = imageWidth;
                        imageRect.bottom = imageHeight;
                        tempMatrix.mapRect(imageRect);
                        Log.e(TAG, "imageRect: left:" + imageRect.left + " right:" + imageRect.right
                                        + " top:" + imageRect.top + " bottom:" + imageRect.bottom);
                        float offsetX = 0, offsetY = 0;
                        if (imageRect.left > 0) {
                            offsetX = -imageRect.left;
                        } else if (imageRect.right < getWidth()) {
                            offsetX = getWidth() - imageRect.right;
                        }
                        if (imageRect.top > 0) {
                            offsetY = -imageRect.top;
                        } else if (imageRect.bottom < getHeight()) {
                            offsetY = getHeight() - imageRect.bottom;
                        }
                        tempMatrix.postTranslate(offsetX, offsetY);
                    }

                    coverImageView.setImageMatrix(tempMatrix);
                    coverImageView.invalidate();
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // A tap is an up with no pinch and no drag: a filled cell reports an edit click
                // with isEdit true, and an empty one asks for content.
                if (!isTwoFinger) {
                    if (!isMove && hasContent && editListener != null) {
                        editListener.onEditViewClick(true, ImageEditView1.this);
                    } else if (!isMove && !hasContent && editListener != null) {
                        editListener.onSelect(ImageEditView1.this);
                    }
                }
            }

            // After every event the baselines and pointer id are refreshed and both matrices are
            // copied into the element, so state persists without an explicit save. Returning true
            // keeps the rest of the gesture coming here.
            prevX1 = x;
            prevY1 = y;
            touch1Id = event.getPointerId(0);
            System.arraycopy(imageView.getGPUImage().getVertexMatrix(), 0, mediaElement.videoPos, 0, imageView.getGPUImage().getVertexMatrix().length);
            tempMatrix.getValues(mediaElement.imagePos);
            return true;
        }
    };

    /**
     * Corners of the unit quad in homogeneous clip coordinates (w = 1); the listeners transform
     * them to see where the content's corners land.
     */
    public float[] rightTop = new float[]{1, 1, 0, 1};
    public float[] rightBottom = new float[]{1, -1, 0, 1};
    public float[] leftTop = new float[]{-1, 1, 0, 1};
    public float[] leftBottom = new float[]{-1, -1, 0, 1};

    /**
     * Same pan, pinch and clamp as the image listener, applied to the video controller's vertex
     * matrix, with no cover to follow. The zoom is kept in videoScale.
     */
    private OnTouchListener videoSurfaceTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (controller == null) {
                return false;
            }
            float x = event.getX(), y = event.getY();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                isMove = false;
                isTwoFinger = false;
                startX = event.getX();
                startY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                prevX2 = event.getX(1);
                prevY2 = event.getY(1);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (event.getPointerCount() > 1) {
                    isTwoFinger = true;
                    float x2 = event.getX(1), y2 = event.getY(1);
                    float centerX = (x + x2) / 2, centerY = (y + y2) / 2;
                    float distance = distance(x, y, x2, y2);
                    float lastDistance = distance(prevX1, prevY1, prevX2, prevY2);
                    float scale = distance / lastDistance;
                    float lastScale = videoScale;
                    videoScale *= scale;
                    if (videoScale < 1) {
                        videoScale = 1;
                        scale = 1 / lastScale;
                    }
                    android.opengl.Matrix.setIdentityM(preMatrix, 0);
                    android.opengl.Matrix.translateM(preMatrix, 0,
                            -(centerX - width / 2f) / (width / 2f) * (-1 + scale),
                            (centerY - height / 2f) / (height / 2f) * (-1 + scale),
                            0);
                    android.opengl.Matrix.scaleM(preMatrix, 0, scale, scale, 0.0f);
                    android.opengl.Matrix.multiplyMM(tmpMatrix, 0, preMatrix, 0, controller.getVertexMatrix(), 0);
                    System.arraycopy(tmpMatrix, 0, controller.getVertexMatrix(), 0, controller.getVertexMatrix().length);
                    float originOffsetX, originOffsetY, originOffsetX2, originOffsetY2;
                    // Rotation is applied to the content first, so the corner that ends up at the
                    // top-right depends on the angle: rotating (1, -1) by 90 degrees gives (1, 1).
                    // For any other value, such as a negative angle (Java's % keeps the sign) or
                    // one that is not a multiple of 90, no branch runs and result still holds the
                    // last vector computed.
                    if (mediaElement.angle % 360 == 0) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, rightTop, 0);
                    } else if (mediaElement.angle % 360 == 90) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, rightBottom, 0);
                    } else if (mediaElement.angle % 360 == 180) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, leftBottom, 0);
                    } else if (mediaElement.angle % 360 == 270) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, leftTop, 0);
                    }
                    Log.e(TAG, "onTouch: X: " + result[0] + " onTouch: Y: " + result[1]);
                    originOffsetX = Math.max(1 - result[0], 0);
                    originOffsetY = Math.max(1 - result[1], 0);
                    // The diagonally opposite corner is chosen by the same rule to find the
                    // bottom-left edge.
                    if (mediaElement.angle % 360 == 0) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, leftBottom, 0);
                    } else if (mediaElement.angle % 360 == 90) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, leftTop, 0);
                    } else if (mediaElement.angle % 360 == 180) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, rightTop, 0);
                    } else if (mediaElement.angle % 360 == 270) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, rightBottom, 0);
                    }
                    originOffsetX2 = Math.min(-1 - result[0], 0);
                    originOffsetY2 = Math.min(-1 - result[1], 0);
                    Log.e(TAG, "onTouch: offsetX: " + originOffsetX + "onTouch: offsetY: " + originOffsetY);
                    android.opengl.Matrix.setIdentityM(preMatrix, 0);
                    android.opengl.Matrix.translateM(preMatrix, 0, originOffsetX + originOffsetX2, originOffsetY + originOffsetY2, 0);
                    android.opengl.Matrix.multiplyMM(tmpMatrix, 0, preMatrix, 0, controller.getVertexMatrix(), 0);
                    System.arraycopy(tmpMatrix, 0, controller.getVertexMatrix(), 0, 16);
                    Log.e("ImageEditView", "onTouch: scaleX: " + videoScale);
                    videoSurfaceView.requestRender(controller.getVideoDecoder().getSurfaceTexture());
                    prevX2 = x2;
                    prevY2 = y2;
                } else if (event.getPointerId(0) == touch1Id) {
                    if (Math.abs(x - startX) > FLIP_DISTANCE || Math.abs(y - startY) > FLIP_DISTANCE) {
                        isMove = true;
                    }
                    // width / 2 is integer division here, so an odd width such as 401 divides by
                    // 200.
                    float dx = (x - prevX1) / (width / 2), dy = -(y - prevY1) / (height / 2);
                    Log.e(TAG, "dX: " + dx + "dY: " + dy);
                    android.opengl.Matrix.setIdentityM(preMatrix, 0);
                    android.opengl.Matrix.translateM(preMatrix, 0, dx, dy, 0);
                    android.opengl.Matrix.multiplyMM(tmpMatrix, 0, preMatrix, 0, controller.getVertexMatrix(), 0);
                    System.arraycopy(tmpMatrix, 0, controller.getVertexMatrix(), 0, 16);
                    float originOffsetX, originOffsetY, originOffsetX2, originOffsetY2;
                    if (mediaElement.angle % 360 == 0) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, rightTop, 0);
                    } else if (mediaElement.angle % 360 == 90) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, rightBottom, 0);
                    } else if (mediaElement.angle % 360 == 180) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, leftBottom, 0);
                    } else if (mediaElement.angle % 360 == 270) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, leftTop, 0);
                    }
                    Log.e(TAG, "onTouch: X: " + result[0] + " onTouch: Y: " + result[1]);
                    originOffsetX = Math.max(1 - result[0], 0);
                    originOffsetY = Math.max(1 - result[1], 0);

                    if (mediaElement.angle % 360 == 0) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, leftBottom, 0);
                    } else if (mediaElement.angle % 360 == 90) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, leftTop, 0);
                    } else if (mediaElement.angle % 360 == 180) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, rightTop, 0);
                    } else if (mediaElement.angle % 360 == 270) {
                        android.opengl.Matrix.multiplyMV(result, 0, controller.getVertexMatrix(), 0, rightBottom, 0);
                    }
                    originOffsetX2 = Math.min(-1 - result[0], 0);
                    originOffsetY2 = Math.min(-1 - result[1], 0);
                    Log.e(TAG, "onTouch: offsetX: " + originOffsetX + "onTouch: offsetY: " + originOffsetY);
                    android.opengl.Matrix.setIdentityM(preMatrix, 0);
                    android.opengl.Matrix.translateM(preMatrix, 0, originOffsetX + originOffsetX2, originOffsetY + originOffsetY2, 0);
                    android.opengl.Matrix.multiplyMM(tmpMatrix, 0, preMatrix, 0, controller.getVertexMatrix(), 0);
                    System.arraycopy(tmpMatrix, 0, controller.getVertexMatrix(), 0, 16);
                    videoSurfaceView.requestRender(controller.getVideoDecoder().getSurfaceTexture());
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (!isTwoFinger) {
                    if (!isMove && hasContent && editListener != null) {
                        editListener.onEditViewClick(true, ImageEditView1.this);
                    } else if (!isMove && !hasContent && editListener != null) {
                        editListener.onSelect(ImageEditView1.this);
                    }
                }
            }

            // Only videoPos is persisted here; the zoom stays in videoScale until saveVideoInfo
            // copies it.
            prevX1 = x;
            prevY1 = y;
            touch1Id = event.getPointerId(0);
            System.arraycopy(controller.getVertexMatrix(), 0, mediaElement.videoPos, 0, controller.getVertexMatrix().length);
            return true;
        }
    };

    /**
     * Only reports whether the bitmap is non-null; the bitmap is neither stored nor drawn here.
     */
    public boolean setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            return true;
        } else {
            deleteBtn.postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 300);
            return false;
        }
    }

    /**
     * Records the bitmap size even if there is no GPU view to upload to; on success it marks the
     * cell filled and updates the delete control.
     */
    private boolean setImage(Bitmap bm) {
        if (bm == null) {
            return false;
        }
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();

        if (imageView == null) {
            return false;
        }
        imageView.setImage(bm);
        hasContent = true;
        setViewVisible();
        return true;
    }

    /**
     * Empties the cell: pauses, tears down any video, resets the element, hides and clears the GPU
     * image, shows the empty cover and raises the add icon, then reports onDelete. The first
     * setViewVisible hides the delete control because hasContent is already false. A
     * NullPointerException at any step is logged and skips the rest, including the callback.
     */
    public void deleteAction() {
        try {
            pause();
            hasContent = false;
            if (isVideo) {
                if (videoSurfaceView != null) {
                    videoSurfaceView.setVisibility(GONE);
                    removeView(videoSurfaceView);
                }
                release();
                isVideo = false;
            }

            if (mediaElement != null) {
                mediaElement.deleteReset();
            }
            setViewVisible();
            if (imageView != null) {
                imageView.setVisibility(GONE);
                imageView.getGPUImage().deleteImage();
            }
            if (coverImageView != null) {
                coverImageView.setVisibility(VISIBLE);
                coverImageView.setDrawable(false);
                coverImageView.invalidate();
            }
            if (addFlag == null) {
                initEmptyView();
            }
            addFlag.setVisibility(View.VISIBLE);
            bringChildToFront(addFlag);
            setViewVisible();
            if (editListener != null) {
                editListener.onDelete(this);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets only the element's image fields; the views are left as they are, and mediaElement
     * must be non-null.
     */
    public void deleteImage() {
        mediaElement.deleteImageReset();
    }

    /**
     * Tears down the surface first, then resets the element's video fields if there is an element.
     */
    public void deleteVideo() {
        deleteVideoSurface();
        if (mediaElement != null)
            mediaElement.deleteVdieoReset();
    }

    /**
     * Unlike removeVideo, runs whatever isVideo says, clears hasContent, and leaves isVideo
     * unchanged.
     */
    public void deleteVideoSurface() {
        pause();
        hasContent = false;
        if (videoSurfaceView != null) {
            videoSurfaceView.setVisibility(GONE);
            removeView(videoSurfaceView);
        }
        release();
    }


    /**
     * Shows or hides the delete button, raises it, and tells the listener whether icons for this
     * cell are showing.
     */
    public void showControView(boolean isShow) {
        this.isShow = isShow;
        deleteBtn.setVisibility(isShow ? VISIBLE : INVISIBLE);
        bringChildToFront(deleteBtn);
        if (isShow) {
            if (editListener != null) {
                editListener.showIcon(this);
            }
        } else {
            if (editListener != null) {
                editListener.hideIcon(this);
            }
        }
    }

    public boolean isHasContent() {
        return hasContent;
    }

    /**
     * Calls showControView only when isShow disagrees with hasContent, so the listener hears about
     * changes only.
     */
    private void setViewVisible() {
        if (!hasContent) {
            if (isShow)
                showControView(false);
        } else {
            if (!isShow)
                showControView(true);
        }
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Consumes every touch that reaches the frame itself, so such events are not passed up to the
     * parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Never returns null: a missing element is created and kept.
     */
    public MediaElement getMediaElement() {
        if (mediaElement == null) {
            mediaElement = new MediaElement();
        }
        return mediaElement;
    }

    public void setMediaElement(MediaElement mediaElement) {
        this.mediaElement = mediaElement;
    }

    /**
     * Told when the video is ready, 600 ms after the controller's UI step.
     */
    public BackgroundVideoListener backgroundVideoListener;
    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Toggles playback: pauses if playing, else plays from playedTime to endTime, so a paused
     * video resumes where it stopped.
     */
    public void play() {
        if (controller == null) return;
        if (controller.isPlaying()) {
            Log.e("VideoTexture", "pause: 111111111111111111111");
            controller.pause();
        } else {
            controller.play(playedTime, mediaElement.endTime);
        }
    }

    public boolean isPlaying() {
        if (controller != null && controller.isPlaying()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rewinds playedTime, but starts only a stopped controller; a playing video keeps its current
     * position.
     */
    public void playFromHead() {
        playedTime = mediaElement.startTime;
        if (controller != null && !controller.isPlaying()) {
            controller.play(playedTime, mediaElement.endTime);
        }
    }

    /**
     * Only acts on video cells; hasContent is left as it is.
     */
    public void removeVideo() {
        if (isVideo) {
            if (videoSurfaceView != null) {
                videoSurfaceView.setVisibility(GONE);
                removeView(videoSurfaceView);
            }
            release();
            isVideo = false;
        }
    }

    public void pause() {
        Log.e(TAG, "pause: ");
        if (controller != null && controller.isPlaying()) {
            controller.pause();
        }
    }

    public void readyExport() {
        coverImageView.setVisibility(GONE);
    }

    public void cancelExport() {
        coverImageView.setVisibility(VISIBLE);
    }

    /**
     * Rewinds to startTime and seeks there without pausing.
     */
    public void stop() {
        playedTime = mediaElement.startTime;
        if (controller != null) {
            controller.seekTo(playedTime, 0);
        }
    }

    /**
     * Turning preview on raises the surface above its siblings; turning it off changes no order.
     */
    public void setPreview(boolean isPreview) {
        this.isPreview = isPreview;
        if (videoSurfaceView != null && isPreview) {
            bringChildToFront(videoSurfaceView);
        }
    }

    /**
     * Re-applies the element's filter to the controller with the same existence check as
     * initPlayer, but no "None" check. An empty lookup name returns early, and a
     * NullPointerException, such as one from a missing controller, is logged.
     */
    public void updateVideoParams() {
        try {
            Filter filter = mediaElement.filter;
            if (filter != null) {
                String filterName = filter.lookUpImage;
                try {
                    if (TextUtils.isEmpty(filterName)) return;
                    if (ResManager.getInstance().filterPath(filterName).exists() || Arrays.asList(MyApplication.appContext.getResources().getAssets().list("filter")).contains(filterName)) {
                        controller.setFilter(filterName);
                        controller.setStickerFilterName(filter.filterName);
                        controller.setIntensity(filter.intensity * filter.maxIntensity);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills mediaElement.resultBm for export. An image cell gives the filtered GPU bitmap. A video
     * cell gives a result only when isGif is true and videoCoverPath decodes: the cover frame, or
     * with a filter its LUT-graded copy, plus a screen-blended overlay when filterName is set. In
     * every other case resultBm stays null. mediaElement is dereferenced before its null check.
     */
    public void saveImage(boolean isGif) {
        mediaElement.resultBm = null;
        if (mediaElement != null && isHasContent()) {
            if (!isVideo) {
                mediaElement.resultBm = imageView.getGPUImage().getBitmapWithFilterApplied();
            } else {
                if (isGif) {
                    String videoCoverPath = mediaElement.videoCoverPath;
                    if (TextUtils.isEmpty(videoCoverPath)) return;
                    Bitmap bitmap = BitmapHelper.decodeFile(videoCoverPath, 720);
                    if (bitmap != null) {
                        // The LUT comes from the filter's lookUpImage; both the LUT and the source
                        // frame are recycled once the graded copy exists, so only bm is used
                        // afterwards.
                        if (mediaElement != null && mediaElement.filter != null && !"None".equals(mediaElement.filter.name)) {
                            Bitmap filterResourceBitmap = BitmapUtil.compressBitmap(ResManager.getInstance().filterPath(mediaElement.filter.lookUpImage).getPath());
                            Bitmap bm = ColorLutUtil.applyLutToBitmap(bitmap, filterResourceBitmap);
                            if (filterResourceBitmap != null && !filterResourceBitmap.isRecycled()) {
                                filterResourceBitmap.recycle();
                            }
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            if (!TextUtils.isEmpty(mediaElement.filter.filterName)) {
                                Bitmap overlayImage = BitmapUtil.compressBitmap(ResManager.getInstance().filterPath(mediaElement.filter.filterName).getPath());
                                // If the overlay fails to decode, the graded frame is used without
                                // it.
                                if (overlayImage == null) {
                                    mediaElement.resultBm = bm;
                                    return;
                                }
                                bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
                                Canvas canvas = new Canvas(bitmap);
                                canvas.drawBitmap(bm, 0, 0, null);

                                Paint overlayPaint = new Paint();
                                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

                                int destWidth = bm.getWidth();
                                int destHeight = bm.getHeight();
                                int sourceWidth = overlayImage.getWidth();
                                int sourceHeight = overlayImage.getHeight();
                                float destAspectRatio = (float) destWidth / destHeight;
                                int left = 0, right = sourceWidth, top = 0, bottom = sourceHeight;

                                // 按目标宽高比居中裁剪叠加图
                                if ((float) sourceWidth / sourceHeight < destAspectRatio) {
                                    int newSourceHeight = (int) (sourceWidth / destAspectRatio);
                                    top = (sourceHeight - newSourceHeight) / 2;
                                    bottom = top + newSourceHeight;
                                } else {
                                    int newSourceWidth = (int) (sourceHeight * destAspectRatio);
                                    left = (sourceWidth - newSourceWidth) / 2;
                                    right = left + newSourceWidth;
                                }
                                // SCREEN mode blends the overlay over the copy of the graded
                                // frame; bm is then recycled because the result lives in the new
                                // bitmap.
                                canvas.drawBitmap(overlayImage, new Rect(left, top, right, bottom), new Rect(0, 0, destWidth, destHeight), overlayPaint);
                                if (bm != null && !bm.isRecycled()) {
                                    bm.recycle();
                                }
                            } else {
                                bitmap = bm;
                            }
                        }
                        mediaElement.resultBm = bitmap;
                    }
                }
            }
        }
    }

    public void setEditListener(ImageEditListener1 editListener) {
        this.editListener = editListener;
    }

    public ImageEditListener1 getEditListener() {
        return editListener;
    }

    /**
     * Needs a non-null element.
     */
    public String getImageSrcPath() {
        return mediaElement.srcImage;
    }

    public String getVideoPath() {
        if (mediaElement != null) {
            return mediaElement.videoPath;
        }
        return null;
    }

    /**
     * Loads a 9-value Matrix, as written by getValues into imagePos, into the cover; it only acts
     * when the GPU view exists.
     */
    public void setScale(float[] matrix) {
        if (imageView != null) {
            tempMatrix.reset();
            tempMatrix.setValues(matrix);
            coverImageView.setImageMatrix(tempMatrix);
            coverImageView.invalidate();
        }
    }

    public boolean isCenter() {
        return isCenter;
    }

    public boolean isVideoHasAudio() {
        if (controller != null) {
            return controller.isVideoHasAudio();
        }
        return false;
    }

    public void stopSeekThread() {
        if (controller != null) {
            controller.stopSeekThread();
        }
    }

    public void launchSeekThread() {
        if (controller != null) {
            controller.launchSeekThread();
        }
    }

    /**
     * Pivot at the top-left, so the surface scales toward its origin: 0.5 leaves it filling the
     * top-left quarter of its own area.
     */
    public void scaleVideoSurfaceView(float scaleXY) {
        if (videoSurfaceView != null) {
            float scale = scaleXY;
            videoSurfaceView.setX(0);
            videoSurfaceView.setY(0);
            videoSurfaceView.setPivotY(0);
            videoSurfaceView.setPivotX(0);
            videoSurfaceView.setScaleX(scale);
            videoSurfaceView.setScaleY(scale);
        }
    }

    /**
     * Toggles hasAudio and mutes when it becomes false. Nothing changes without a controller. The
     * log shows the value before the toggle.
     */
    public void setSilent() {
        Log.e("VideoTexture", "hasAudio: " + mediaElement.hasAudio);
        if (controller != null) {
            mediaElement.hasAudio = !mediaElement.hasAudio;
            controller.setSilent(!mediaElement.hasAudio);
        }
    }

    /**
     * Notified by initPlayer once a video is ready to play.
     */
    public interface BackgroundVideoListener {
        void readyPlayVideo();
    }

    /**
     * Cell events for the editor: onEditViewClick gets isEdit true from a touch-up tap and false
     * from the click handler. onSelect is for empty cells. showIcon and hideIcon follow the delete
     * control. readyPlay and hideMask come from the two player-ready delays.
     */
    public interface ImageEditListener1 {
        void onEditViewClick(boolean isEdit, ImageEditView1 imageEditItem);

        void onDelete(ImageEditView1 selectImageEditView);

        void onReEdit(ImageEditView1 selectImageEditView);

        void onSelect(ImageEditView1 imageEditItem);

        void showIcon(ImageEditView1 selectImageEditView);

        void hideIcon(ImageEditView1 selectImageEditView);

        void readyPlay();

        void hideMask();
    }

    /**
     * Re-attaches the controller as the surface's renderer when both exist.
     */
    public void resetRenderer() {
        if (videoSurfaceView != null && controller != null)
            videoSurfaceView.setRenderer(controller);
    }

    public void seekToHead() {
        if (controller != null) {
            controller.seekTo(mediaElement.startTime, 0);
        }
    }

    /**
     * Starts a stopped video from startTime. Foreground cells are paused again 100 ms later, so
     * they show a frame just past startTime rather than play on, while background cells keep
     * playing.
     */
    public void seekToSkipBlack() {
        if (controller != null) {
            if (!controller.isPlaying()) {
                controller.play(mediaElement.startTime, mediaElement.endTime);
            }
            if (!isBackground)
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pause();
                    }
                }, 100);
        }
    }

    public VideoTexturePlayerController getController() {
        return controller;
    }

    /**
     * Export helpers swap visibility of the add icon and the GPU view; each needs its view to
     * exist, and cancelExportPrepare also raises the GPU view.
     */
    public void exportPrepare() {
        addFlag.setVisibility(INVISIBLE);
    }

    public void exportVideo() {
        imageView.setVisibility(GONE);
    }

    public void cancelExportPrepare() {
        addFlag.setVisibility(VISIBLE);
        bringChildToFront(imageView);
    }

    public void cancelExportVideo() {
        imageView.setVisibility(VISIBLE);
    }

    /**
     * Stores the position so play() resumes from it.
     */
    @Override
    public void onPlayProgressChanged(long time) {
        Log.e("ImageEditView", "onPlayProgressChanged: " + time);
        playedTime = time;
    }

    /**
     * Loops the clip: rewinds playedTime and, 100 ms later, restarts from startTime unless the
     * controller was released or is already playing.
     */
    @Override
    public void onPlayToEnd() {
        Log.e("play", "onPlayToEnd: ");
        try {
            playedTime = mediaElement.startTime;
            videoSurfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("play", "onPlayToEnd: play");
                    if (controller == null || controller.isPlaying()) return;
                    controller.play(mediaElement.startTime, mediaElement.endTime);
                }
            }, 100);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the empty cover instead of the GPU view and hides the add icon; for a cell without
     * image views the NullPointerException is logged.
     */
    public void preview() {
        try {
            if (addFlag != null)
                addFlag.setVisibility(GONE);
            imageView.setVisibility(View.GONE);
            coverImageView.setVisibility(VISIBLE);
            coverImageView.setDrawable(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always re-shows the add icon, but restores the GPU view only for image content.
     */
    public void canclePreview() {
        if (addFlag != null)
            addFlag.setVisibility(View.VISIBLE);
        if (hasContent && !isVideo) {
            imageView.setVisibility(VISIBLE);
            coverImageView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Saves the pinch zoom into the element for filled image cells; setMediaElement reads it back.
     */
    public void saveLocation() {
        if (!isVideo && mediaElement != null && imageView != null && hasContent) {
            mediaElement.imageScale = imageScale;
        }
    }

    /**
     * Saves the video zoom as both scaleX and scaleY; initPlayer restores videoScale from scaleX.
     */
    public void saveVideoInfo() {
        mediaElement.scaleX = videoScale;
        mediaElement.scaleY = videoScale;
    }
}
