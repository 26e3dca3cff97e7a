/*
 * Lets the user refine a cut-out image by painting on an OpenGL surface: erase mode removes
 * pixels, and unerase mode brings them back from the full source bitmap. Each finger-move segment
 * is drawn by the eraser from frameBuffer1's texture into frameBuffer2, and then the two are
 * swapped, so frameBuffer1 always holds the state on screen. A finished stroke is copied into a
 * new texture on the undo list, and undo/redo copy stored textures back into frameBuffer1.
 * Two-finger gestures pan and zoom by changing vertexMatrix, and invertMatrix maps touches back to
 * image coordinates. GL work is posted to the GL thread, and the calling thread often waits on a
 * CountDownLatch before updating the UI.
 */
package com.talrivo.photocollage.grabcut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.gpuimage.GlUtil;
import com.talrivo.photocollage.listener.SingleClick;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.MathUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.video.gl.GLCore;
import com.talrivo.photocollage.view.SeekBar;
import com.wang.avi.AVLoadingIndicatorView;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.glBindFramebuffer;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glCopyTexImage2D;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glViewport;

/**
 * 擦除操作
 */

public class EraseActivity extends AppCompatActivity implements SGLSurfaceView.Renderer, View.OnClickListener {
    /**
     * When false, each frame is cleared to black instead of drawing the tiled background texture,
     * so the cut-out can be previewed alone.
     */
    private boolean drawBg = true;
    private boolean eraseMode = true;//true: erase, false: unerase
    public SGLSurfaceView surfaceView;
    private ImageView previewBtn;
    private ImageView redoBtn;
    private ImageView undoBtn;

    private Bitmap bitmap;
    private Bitmap grabCutBitmap;

    /**
     * Texture of the full source bitmap; unerase strokes take their pixels from it.
     */
    private int fullTextureId;
    /**
     * Texture of the grab-cut result; it is the baseline state shown when the undo list is empty.
     */
    public int initialTextureId;
    private int bgTextureId;

    //undo,redo操作记录
    public List<Integer> undoTextureIds;
    /**
     * Textures moved here by undo; the whole list is deleted as soon as a new stroke is saved.
     */
    public List<Integer> redoTextureIds;

    private NormalRenderer renderer;
    private EdgeEraser eraser;

    /**
     * Always the framebuffer whose texture is displayed; it trades places with frameBuffer2 after
     * every erase segment.
     */
    public GLFrameBuffer frameBuffer1;
    private GLFrameBuffer frameBuffer2;

    public int surfaceWidth;
    public int surfaceHeight;
    public int bmWidth;
    public int bmHeight;
    private float ratio;
    private FloatBuffer bgCoords;
    /**
     * Maps the image quad into the surface, starting as a fit-center frame and then changed by
     * each pinch gesture.
     */
    public float[] vertexMatrix;
    //brush radius
    public float radius = 0.05f;

    public View strokeWidthPreview;
    public View strokeWidthCircle;

    private View eraseTabBtn;
    private View uneraseTabBtn;
    private SeekBar seekBar;
    private View doneBtn;
    private boolean firstUse = false;
    private boolean fromEditActivity;

    /**
     * Width-to-height ratio of the saved, trimmed result, returned to the caller; e.g. a 300×150
     * trimmed image gives 2.
     */
    public float imageRadio = 1;

    public AVLoadingIndicatorView avi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase);
        findViews();
        bitmap = DoodleManager.getInstance().bitmap;
        grabCutBitmap = DoodleManager.getInstance().grabCutBitmap;

        // Both bitmaps come from the shared DoodleManager; if either one is missing or recycled,
        // there is nothing to edit, so the activity closes before any state is set up.
        if (bitmap == null || bitmap.isRecycled() || grabCutBitmap == null || grabCutBitmap.isRecycled()) {
            ToastUtil.showMessageShort("Invalid bitmap or grabCutBitmap");
            finish();
            return;
        }

        firstUse = getIntent().getBooleanExtra("firstUse", false);
        fromEditActivity = getIntent().getBooleanExtra("fromEditActivity", false);
        bmWidth = bitmap.getWidth();
        bmHeight = bitmap.getHeight();

        // Aspect ratio of the source image, used for the fit-center frame and passed to the
        // eraser.
        ratio = bmWidth / (float) bmHeight;

        undoTextureIds = new ArrayList<>();
        redoTextureIds = new ArrayList<>();
    }

    private void findViews() {
        surfaceView = findViewById(R.id.surfaceView);
        // The surface calls back onGLSurfaceCreated, onDrawFrame and onGLSurfaceDestroyed on this
        // activity.
        surfaceView.setRenderer(this);
        surfaceView.setOnTouchListener(listener);
        avi = findViewById(R.id.loading_avi);
        findViewById(R.id.back_btn).setOnClickListener(this);
        doneBtn = findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(this);
        previewBtn = findViewById(R.id.preview_btn);
        previewBtn.setOnClickListener(this);
        strokeWidthPreview = findViewById(R.id.strokeWidthPreview);
        strokeWidthCircle = findViewById(R.id.strokeWidthCircle);

        strokeWidthPreview.setVisibility(View.INVISIBLE);

        redoBtn = findViewById(R.id.redo_btn);
        undoBtn = findViewById(R.id.undo_btn);

        // Undo and redo start disabled and grey; resetDoBtns enables them once their lists have
        // entries.
        undoBtn.setEnabled(false);
        redoBtn.setEnabled(false);
        undoBtn.setColorFilter(Color.GRAY);
        redoBtn.setColorFilter(Color.GRAY);

        eraseTabBtn = findViewById(R.id.erase_tab_btn);
        uneraseTabBtn = findViewById(R.id.unerase_tab_btn);

        eraseTabBtn.setOnClickListener(this);
        uneraseTabBtn.setOnClickListener(this);

        eraseTabBtn.setSelected(true);

        seekBar = findViewById(R.id.strokeWidthBar);
        seekBar.setShownValue(0.4f);
        seekBar.setLidu(0);
        seekBar.setValueChangeListener(new SeekBar.SeekValueChangedListener() {
            @Override
            public void onSeekValueChanged(SeekBar mSeekBar, float value) {
                strokeWidthPreview.setVisibility(View.VISIBLE);
                // Maps the slider value to the brush radius, e.g. 0.8 → 0.1.
                radius = value / 8;
                // Rescales the value so 0.03 gives a circle scale of 0 and 1 gives 1; e.g. 0.4 →
                // 0.37 / 0.97 ≈ 0.38.
                float radio = (value - 0.03f) / 0.97f;
                strokeWidthCircle.setScaleX(radio);
                strokeWidthCircle.setScaleY(radio);
            }

            @Override
            public void onSeekBarTouchUp(SeekBar mSeekBar) {
                strokeWidthPreview.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shared doodle state is cleared here only when launched from the edit screen; onDoneClick
        // clears it on its own path.
        if (fromEditActivity) {
            DoodleManager.getInstance().clearState();
        }
        surfaceView.destroy();
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //return
            case R.id.back_btn:
                finish();
                break;
            case R.id.done_btn:
                onDoneClick();
                break;
            case R.id.preview_btn:
                // Toggles preview: when selected, the background is black and neither tab shows as
                // selected, while eraseMode keeps its previous value.
                v.setSelected(!v.isSelected());
                drawBg = !v.isSelected();
                eraseTabBtn.setSelected(false);
                uneraseTabBtn.setSelected(false);
                surfaceView.requestRender();
                break;
            case R.id.erase_tab_btn:
                // Turning preview off restores the tiled background; the erase tab ends up
                // selected and strokes remove pixels.
                v.setSelected(false);
                drawBg = true;
                previewBtn.setSelected(false);
                eraseTabBtn.setSelected(true);
                uneraseTabBtn.setSelected(false);
                eraseMode = true;
                break;
            case R.id.unerase_tab_btn:
                // Same as the erase tab, but it selects the unerase tab so strokes restore pixels
                // from the full image.
                v.setSelected(false);
                drawBg = true;
                previewBtn.setSelected(false);
                eraseTabBtn.setSelected(false);
                uneraseTabBtn.setSelected(true);
                eraseMode = false;
                break;
            default:
                break;
        }
    }


    /**
     * Greys out and disables each button whose list is empty; it must run on the UI thread after
     * the GL thread has changed the lists.
     */
    private void resetDoBtns() {
        undoBtn.setColorFilter(undoTextureIds.size() > 0 ? Color.TRANSPARENT : Color.GRAY);
        redoBtn.setColorFilter(redoTextureIds.size() > 0 ? Color.TRANSPARENT : Color.GRAY);

        undoBtn.setEnabled(undoTextureIds.size() > 0);
        redoBtn.setEnabled(redoTextureIds.size() > 0);
    }

    private void onDoneClick() {
        // Disabled so a second tap cannot start another save while this one is running.
        doneBtn.setEnabled(false);
        avi.smoothToShow();
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                final String fileName = "cutout_" + System.currentTimeMillis() + ".png";
                // Reset before saving so a failed trim still returns a ratio of 1.
                imageRadio = 1f;
                // An empty undo list means no stroke is on record, so the grab-cut bitmap is saved
                // directly without reading pixels back from GL.
                if (undoTextureIds.size() != 0) {
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    surfaceView.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("EraseActivity", "run: " + System.currentTimeMillis());
                            frameBuffer1.bindFrameBuffer();
                            // Reads bmWidth × bmHeight pixels from frameBuffer1 while it is bound;
                            // this has to run on the GL thread, which owns the context.
                            Bitmap bitmap = BitmapUtil.saveFrameBufferAsBitmap(bmWidth, bmHeight);
                            frameBuffer1.unBindFrameBuffer();
                            // Trims transparent borders, so the saved PNG and the ratio describe
                            // only the visible cut-out.
                            bitmap = BitmapUtil.cutTransparent(bitmap);
                            if (bitmap != null && bitmap.getHeight() != 0) {
                                imageRadio = 1f * bitmap.getWidth() / bitmap.getHeight();
                            }
                            FileUtil.checkDir(ResManager.getInstance().resourceDir + "/sticker/");
                            ImageUtil.saveBitmapPng(bitmap, ResManager.getInstance().resourceDir + "/sticker/" + fileName);
                            countDownLatch.countDown();
                        }
                    });
                    try {
                        // Blocks this background thread until the GL thread has written the file,
                        // so the result is sent only after the PNG exists.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (DoodleManager.getInstance().grabCutBitmap != null) {
                        Bitmap bitmap = BitmapUtil.cutTransparent(DoodleManager.getInstance().grabCutBitmap);
                        if (bitmap != null && bitmap.getHeight() != 0) {
                            imageRadio = 1f * bitmap.getWidth() / bitmap.getHeight();
                        }
                        FileUtil.checkDir(ResManager.getInstance().resourceDir + "/sticker/");
                        ImageUtil.saveBitmapPng(bitmap, ResManager.getInstance().resourceDir + "/sticker/" + fileName);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avi.smoothToHide();
                        Intent data = new Intent();
                        // Only the file name is returned; the file lives under the resource
                        // directory's sticker folder.
                        data.putExtra("path", fileName);
                        data.putExtra("imageRadio", imageRadio);
                        setResult(Activity.RESULT_OK, data);
                        DoodleManager.getInstance().clearState();
                        finish();
                    }
                });

            }
        });

    }


    /**
     * 擦除操作
     */
    private View.OnTouchListener listener = new View.OnTouchListener() {
        // point1 is the latest touch and point2 the one before it, both in image texture space
        // (0..1, y pointing down); referpos is where the stroke began.
        public float[] point1 = new float[2];
        public float[] point2 = new float[2];
        private float prevX1;
        private float prevX2;
        private float prevY1;
        private float prevY2;
        // Pointer id of the first pointer in the previous event, used to ignore moves that belong
        // to another pointer.
        private float touch1Id;
        // Per-event pinch transform, composed onto tempMatrix, which holds vertexMatrix as it was
        // before this move.
        private float[] postMatrix = new float[16];
        public float[] referpos = new float[2];
        private float[] result = new float[4];
        private float[] tempMatrix = new float[16];
        /**
         * 本次擦除是否有效的标志
         * 出现第二根手指时视为无效操作,不做存盘
         */
        private boolean notinterrupt;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches that arrive before the GL surface has built the matrices are swallowed.
            if (vertexMatrix == null) return true;
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    notinterrupt = true;
                    // Snapshot of the current view transform; pinch moves build on this copy.
                    System.arraycopy(vertexMatrix, 0, tempMatrix, 0, 16);
                    touchDown(x, y);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger turns the stroke into a gesture: the partial erase is rolled
                    // back and will not be saved on release.
                    notinterrupt = false;
                    prevX2 = event.getX(1);
                    prevY2 = event.getY(1);
                    cancelCurErase();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() > 1) {
                        float touch2X = event.getX(1);
                        float touch2Y = event.getY(1);
                        // Ratio of the current finger distance to the previous one, e.g. 200 px →
                        // 300 px gives a scale of 1.5.
                        float scale = MathUtil.distance(x, y, touch2X, touch2Y) /
                                MathUtil.distance(prevX1, prevY1, prevX2, prevY2);
                        //重置为单位矩阵
                        Matrix.setIdentityM(postMatrix, 0);
                        // Pixels are turned into normalised device coordinates with y flipped,
                        // e.g. x = 750 on a 1000-wide surface → 0.5. Because translateM and scaleM
                        // post-multiply, the result first moves the old midpoint to the origin,
                        // then scales, then moves it to the new midpoint.
                        Matrix.translateM(postMatrix, 0, ((x + touch2X) / 2.0f - surfaceWidth / 2) * 2.0f / surfaceWidth, -((y + touch2Y) / 2.0f - surfaceHeight / 2) * 2.0f / surfaceHeight, 0.0f);
                        Matrix.scaleM(postMatrix, 0, scale, scale, 1.0f);
                        Matrix.translateM(postMatrix, 0, (-(prevX1 + prevX2) / 2.0f + surfaceWidth / 2) * 2.0f / surfaceWidth, ((prevY1 + prevY2) / 2.0f - surfaceHeight / 2) * 2.0f / surfaceHeight, 0.0f);
                        // Applies the step onto the previous transform and saves the result back
                        // into tempMatrix, so the next move builds on it step by step.
                        Matrix.multiplyMM(vertexMatrix, 0, postMatrix, 0, tempMatrix, 0);
                        System.arraycopy(vertexMatrix, 0, tempMatrix, 0, 16);
                        surfaceView.requestRender();
                        prevX2 = touch2X;
                        prevY2 = touch2Y;
                    } else {
                        // Continues the stroke only for the same pointer and only if no second
                        // finger has touched since ACTION_DOWN; after a pinch, erasing resumes
                        // only with a new touch.
                        if (event.getPointerId(0) == touch1Id && notinterrupt) {
                            touchMoved(x, y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The inverse is refreshed only when fingers lift, since pinching changes
                    // vertexMatrix and the next stroke needs the new mapping.
                    Matrix.invertM(invertMatrix, 0, vertexMatrix, 0);
                    if (notinterrupt) {
                        saveCurErase();
                    }
                    break;
            }
            // Stored after every event; pinch scaling uses them as the previous first-finger
            // position.
            prevX1 = x;
            prevY1 = y;
            touch1Id = event.getPointerId(0);
            return true;
        }

        public void touchDown(float x, float y) {
            // Screen pixels → normalised coordinates → back through the inverse view matrix. The
            // code treats the result as spanning -1..1 across the image and maps it to 0..1 with y
            // flipped; e.g. the image centre gives (0.5, 0.5).
            Matrix.multiplyMV(result, 0, invertMatrix, 0, new float[]{x * 2.0f / surfaceWidth - 1.0f, 1.0f - y * 2.0f / surfaceHeight, 0, 1}, 0);
            // All three points are the same at touch down, so the first segment begins where the
            // finger landed.
            referpos[0] = point2[0] = point1[0] = (result[0] + 1.0f) / 2.0f;
            referpos[1] = point2[1] = point1[1] = 1.0f - (result[1] + 1.0f) / 2.0f;
        }

        public void touchMoved(float x, float y) {
            Matrix.multiplyMV(result, 0, invertMatrix, 0, new float[]{x * 2.0f / surfaceWidth - 1.0f, 1.0f - y * 2.0f / surfaceHeight, 0, 1}, 0);
            // Shifts the latest point into point2 so each segment runs from the previous touch to
            // the new one.
            point2[0] = point1[0];
            point2[1] = point1[1];
            point1[0] = (result[0] + 1.0f) / 2.0f;
            point1[1] = 1.0f - (result[1] + 1.0f) / 2.0f;
            // Copied because the runnable runs later on the GL thread, while these arrays keep
            // changing on the UI thread.
            final float[] refCopy = referpos.clone();
            final float[] p1Copy = point1.clone();
            final float[] p2Copy = point2.clone();
            surfaceView.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    updateEraseTexture(refCopy, p1Copy, p2Copy);
                    surfaceView.redraw();
                }
            });
        }

    };

    /**
     * Rolls frameBuffer1 back to the last saved snapshot, or to the grab-cut texture if nothing is
     * saved, which drops any partial stroke.
     */
    public void cancelCurErase() {
        surfaceView.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                int cacheTexId = initialTextureId;
                if (undoTextureIds.size() > 0) {
                    cacheTexId = undoTextureIds.get(undoTextureIds.size() - 1);
                }
                GlUtil.copyTexture(cacheTexId, frameBuffer1.getCacheTextureId(), bmWidth, bmHeight);
                surfaceView.redraw();
            }
        });
    }

    /**
     * 每次ACTION_UP的时候清空整个redo缓存
     */
    public void saveCurErase() {
        // Blocks the UI thread until the snapshot is on the undo list, so resetDoBtns sees the new
        // count.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        surfaceView.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // A new stroke makes the undone states unreachable, so their textures are deleted.
                releaseRedoTextures();

                //保存当前texture到undo list
                frameBuffer1.bindFrameBuffer();
                int textureId = GlUtil.genTexture(bmWidth, bmHeight, true);
                glBindTexture(GL_TEXTURE_2D, textureId);
                // Copies from the currently bound framebuffer, which is why frameBuffer1 is bound
                // just before this call.
                glCopyTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, 0, 0, bmWidth, bmHeight, 0);
                undoTextureIds.add(textureId);
                frameBuffer1.unBindFrameBuffer();
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        resetDoBtns();
    }


    /**
     * Undo moves the last snapshot to the redo list and shows the one below it; e.g. undo [A, B] →
     * undo [A], redo [B], A displayed.
     */
    public void undo(View view) {
        Log.e("EraseActivity", "undo: ");
        // Nothing to undo: the button is just put into its disabled look.
        if (undoTextureIds.size() == 0) {
            undoBtn.setEnabled(false);
            undoBtn.setColorFilter(Color.GRAY);
            return;
        }
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        surfaceView.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Integer textureId = undoTextureIds.remove(undoTextureIds.size() - 1);
                redoTextureIds.add(textureId);
                int cacheTexId = initialTextureId;
                if (undoTextureIds.size() > 0) {
                    cacheTexId = undoTextureIds.get(undoTextureIds.size() - 1);
                }
                GlUtil.copyTexture(cacheTexId, frameBuffer1.getCacheTextureId(), bmWidth, bmHeight);
                surfaceView.redraw();
                countDownLatch.countDown();
            }
        });
        try {
            // Unlike save and redo, this waits at most one second before refreshing the buttons.
            countDownLatch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        resetDoBtns();
    }

    /**
     * Moves the most recently undone snapshot back onto the undo list and displays it; e.g. redo
     * [B] → undo [A, B], B displayed.
     */
    public void redo(View view) {
        if (redoTextureIds.size() == 0) {
            redoBtn.setEnabled(false);
            redoBtn.setColorFilter(Color.GRAY);
            return;
        }
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        surfaceView.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Integer textureId = redoTextureIds.remove(redoTextureIds.size() - 1);
                undoTextureIds.add(textureId);
                GlUtil.copyTexture(textureId, frameBuffer1.getCacheTextureId(), bmWidth, bmHeight);
                surfaceView.redraw();
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        resetDoBtns();
    }


    @Override
    public void onGLSurfaceCreated(GLCore glCore) {
        // Setup runs only while renderer is still null.
        if (renderer == null) {
            surfaceWidth = surfaceView.getWidth();
            surfaceHeight = surfaceView.getHeight();
            // Background texture coordinates count one tile per 40-pixel cell, e.g. a 1080 px wide
            // surface gives 27 tiles across.
            int cell = 40;
            float width = surfaceWidth / (float) cell;
            float height = surfaceHeight / (float) cell;
            bgCoords = GlUtil.createFloatBuffer(new float[]{
                    0, 0,
                    width, 0,
                    0, height,
                    width, height
            });
            // An existing view transform is kept; a new one fits the image centred in the surface,
            // and its inverse is needed for the first touch.
            if (vertexMatrix == null) {
                vertexMatrix = new float[16];
                MathUtil.Rect fitCenter = MathUtil.getFitCenterFrame(surfaceWidth, surfaceHeight, ratio);
                MathUtil.getVertexMatrix(vertexMatrix, fitCenter, new MathUtil.Rect(0, 0, surfaceWidth, surfaceHeight));
                Matrix.invertM(invertMatrix, 0, vertexMatrix, 0);
            }

            frameBuffer1 = new GLFrameBuffer();
            frameBuffer2 = new GLFrameBuffer();

            // Both framebuffers match the bitmap size, so erasing works at full image resolution,
            // not at screen resolution.
            frameBuffer1.createFrameBuffer(bmWidth, bmHeight, true);
            frameBuffer2.createFrameBuffer(bmWidth, bmHeight, true);

            fullTextureId = GlUtil.loadTexture(bitmap, -1);
            initialTextureId = GlUtil.loadTexture(grabCutBitmap, -1);
            // Both ping-pong buffers start from the grab-cut result, so the first segment reads
            // valid content whichever buffer it renders into.
            GlUtil.copyTexture(initialTextureId, frameBuffer1.getCacheTextureId(), bmWidth, bmHeight);
            GlUtil.copyTexture(initialTextureId, frameBuffer2.getCacheTextureId(), bmWidth, bmHeight);
            bgTextureId = GlUtil.loadTextureRepart(this, "filter/tile_bg.png");
            renderer = new NormalRenderer();
            eraser = new EdgeEraser();
            eraser.setRatio(ratio);
        }
    }

    /**
     * Inverse of vertexMatrix, mapping screen touches back to image space; it is set at surface
     * creation and on each finger lift.
     */
    public float[] invertMatrix = new float[16];

    @Override
    public void onGLSurfaceDestroyed() {
        glRelease();
    }


    @Override
    public void onDrawFrame() {
        // Rebinds the default framebuffer and the full-surface viewport, because
        // updateEraseTexture leaves the viewport at bitmap size.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        glViewport(0, 0, surfaceWidth, surfaceHeight);
        if (drawBg) {
            renderer.drawBg(bgTextureId, bgCoords);
        } else {
            glClearColor(0, 0, 0, 1);
            glClear(GL_COLOR_BUFFER_BIT);
        }
        renderer.draw(frameBuffer1.getCacheTextureId(), vertexMatrix);
    }

    /**
     * Runs on the GL thread. It renders frameBuffer1's texture plus the new segment into
     * frameBuffer2, then swaps them so the result becomes frameBuffer1. The two buffers are needed
     * because the shader reads one texture while writing the other.
     */
    public void updateEraseTexture(float[] referPos, float[] point1, float[] point2) {
        frameBuffer2.bindFrameBuffer();
        glViewport(0, 0, bmWidth, bmHeight);
        eraser.setRadius(radius);
        eraser.setEraseMode(eraseMode);
        eraser.draw(frameBuffer1.getCacheTextureId(), fullTextureId, referPos, point1, point2);
        frameBuffer2.unBindFrameBuffer();
        GLFrameBuffer tempFrameBuffer = frameBuffer1;
        frameBuffer1 = frameBuffer2;
        frameBuffer2 = tempFrameBuffer;
    }

    /**
     * Frees all GL objects; it runs from onGLSurfaceDestroyed while the context is still current.
     */
    private void glRelease() {
        if (frameBuffer1 != null) {
            frameBuffer1.destroyFrameBuffer();
        }
        if (frameBuffer2 != null) {
            frameBuffer2.destroyFrameBuffer();
        }
        if (renderer != null) {
            renderer.release();
        }
        if (eraser != null) {
            eraser.release();
        }
        releaseUndoTextures();
        releaseRedoTextures();
        // Deletes the three textures that belong to the activity itself.
        glDeleteTextures(3, new int[]{initialTextureId, fullTextureId, bgTextureId}, 0);
    }

    /**
     * glDeleteTextures needs a primitive int array, so the boxed ids are copied out first.
     */
    private void releaseUndoTextures() {
        if (undoTextureIds != null && undoTextureIds.size() > 0) {
            int[] textureArray = new int[undoTextureIds.size()];
            int k = 0;
            for (Integer integer : undoTextureIds) {
                textureArray[k++] = integer;
            }
            glDeleteTextures(textureArray.length, textureArray, 0);
            undoTextureIds.clear();
        }
    }

    /**
     * Called whenever a stroke is saved, and on teardown; it empties the list after deleting the
     * textures.
     */
    public void releaseRedoTextures() {
        if (redoTextureIds != null && redoTextureIds.size() > 0) {
            int[] textureArray = new int[redoTextureIds.size()];
            int k = 0;
            for (Integer integer : redoTextureIds) {
                textureArray[k++] = integer;
            }
            glDeleteTextures(textureArray.length, textureArray, 0);
            redoTextureIds.clear();
        }
    }
}
