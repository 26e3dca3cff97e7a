package com.talrivo.photocollage.grabcut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talrivo.photocollage.R;
import com.talrivo.photocollage.dialog.OpencvDownFailDialog;
import com.talrivo.photocollage.dialog.OpencvDownloadDialog;
import com.talrivo.photocollage.listener.DownloadCallback;
import com.talrivo.photocollage.listener.SingleClick;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.view.SeekBar;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * 抠图: the user paints over the person on DoodleView, GrabCut cuts the photo along those
 * strokes, and EraseActivity touches up the result. Started by EditActivity with the photo in the
 * "path" extra (request 107). EraseActivity's result ("path", the cutout file name under
 * resourceDir + "/sticker/", and "imageRadio") is handed back to EditActivity unchanged.
 */
public class GrabCutActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "GrabCutActivity";
    private static final int REQUEST_ERASE = 1;
    /**
     * GrabCut runs on a copy whose longer side is at most this many pixels, and its mask is scaled
     * back up to the photo size.
     */
    private static final int CUT_SIZE = 640;
    private static final int CUT_ITERATIONS = 5;
    /**
     * Initial brush size as a 0..1 progress of DoodleView's MIN_STROKE..MAX_STROKE.
     */
    private static final float DEFAULT_STROKE = 0.3f;

    private DoodleView doodleView;
    private ImageView undoBtn;
    private ImageView redoBtn;
    private View cutBtn;
    private SeekBar seekBar;
    private AVLoadingIndicatorView avi;

    private Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab_cut);
        findViews();

        String path = getIntent().getStringExtra("path");
        if (!TextUtils.isEmpty(path)) {
            // Scaled to at most 1800 px and turned upright by its EXIF orientation.
            bitmap = BitmapUtil.compressBitmap(path);
        }
        if (bitmap == null) {
            ToastUtil.showMessageShort("Invalid image");
            finish();
            return;
        }

        // Bitmaps left by an earlier cutout are dropped; this screen owns the shared state until
        // EraseActivity saves (and clears it) or this screen finishes.
        DoodleManager.getInstance().clearState();
        DoodleManager.getInstance().bitmap = bitmap;

        // init must run before the view is laid out, since onSizeChanged reads the bitmap size.
        doodleView.init(bitmap);
        doodleView.setStrokeProgress(DEFAULT_STROKE);
        doodleView.setCallback(new DoodleView.DrawCallback() {
            @Override
            public void onDraw(int currentNumber, int deleteNumber) {
                resetDoBtns(currentNumber, deleteNumber);
            }
        });
        resetDoBtns(0, 0);
    }

    private void findViews() {
        doodleView = findViewById(R.id.doodle_view);
        avi = findViewById(R.id.loading_avi);
        findViewById(R.id.back_btn).setOnClickListener(this);
        cutBtn = findViewById(R.id.done_btn);
        cutBtn.setOnClickListener(this);
        undoBtn = findViewById(R.id.undo_btn);
        undoBtn.setOnClickListener(this);
        redoBtn = findViewById(R.id.redo_btn);
        redoBtn.setOnClickListener(this);

        seekBar = findViewById(R.id.strokeWidthBar);
        seekBar.setShownValue(DEFAULT_STROKE);
        seekBar.setLidu(0);
        seekBar.setValueChangeListener(new SeekBar.SeekValueChangedListener() {
            @Override
            public void onSeekValueChanged(SeekBar mSeekBar, float value) {
                doodleView.setStrokeProgress(value);
            }

            @Override
            public void onSeekBarTouchUp(SeekBar mSeekBar) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (doodleView != null) {
            doodleView.destroy();
        }
        // Only on a real exit: a recreated screen, or one under EraseActivity, keeps the shared
        // bitmaps that EraseActivity is using.
        if (isFinishing() && bitmap != null) {
            DoodleManager.getInstance().clearState();
        }
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.done_btn:
                onCutClick();
                break;
            case R.id.undo_btn:
                doodleView.undo();
                break;
            case R.id.redo_btn:
                doodleView.redo();
                break;
            default:
                break;
        }
    }

    /**
     * Same look as EraseActivity: a button is grayed and disabled while its stack is empty.
     */
    private void resetDoBtns(int currentNumber, int deleteNumber) {
        undoBtn.setColorFilter(currentNumber > 0 ? Color.TRANSPARENT : Color.GRAY);
        redoBtn.setColorFilter(deleteNumber > 0 ? Color.TRANSPARENT : Color.GRAY);
        undoBtn.setEnabled(currentNumber > 0);
        redoBtn.setEnabled(deleteNumber > 0);
    }

    private void onCutClick() {
        if (!ConfigManager.getInstance().opencvLoad) {
            downloadOpencvSo();
            return;
        }
        final Bitmap doodleBitmap = doodleView.getDoodleBitmap();
        if (doodleBitmap == null) {
            ToastUtil.showMessageShort("Paint over the person you want to keep");
            return;
        }
        // Disabled until the cut finishes, so a second tap cannot start another one.
        cutBtn.setEnabled(false);
        avi.smoothToShow();
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                final Bitmap grabCutBitmap = grabCut(bitmap, doodleBitmap);
                doodleBitmap.recycle();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avi.smoothToHide();
                        cutBtn.setEnabled(true);
                        if (isFinishing() || bitmap.isRecycled()) {
                            if (grabCutBitmap != null) {
                                grabCutBitmap.recycle();
                            }
                            return;
                        }
                        if (grabCutBitmap == null) {
                            ToastUtil.showMessageShort("Cutout failed, please mark the person again");
                            return;
                        }
                        toEraseActivity(grabCutBitmap);
                    }
                });
            }
        });
    }

    private void toEraseActivity(Bitmap grabCutBitmap) {
        DoodleManager manager = DoodleManager.getInstance();
        // A cut made again after coming back from EraseActivity replaces the previous result.
        if (manager.grabCutBitmap != null && manager.grabCutBitmap != grabCutBitmap
                && !manager.grabCutBitmap.isRecycled()) {
            manager.grabCutBitmap.recycle();
        }
        manager.bitmap = bitmap;
        manager.grabCutBitmap = grabCutBitmap;
        Intent intent = new Intent(this, EraseActivity.class);
        // false: EraseActivity leaves DoodleManager alone when it is closed with back, so this
        // screen can cut again with the same photo.
        intent.putExtra("fromEditActivity", false);
        startActivityForResult(intent, REQUEST_ERASE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ERASE && resultCode == Activity.RESULT_OK && data != null) {
            // The saved cutout: "path" (file name) and "imageRadio" go back to EditActivity as is.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Cuts src with GrabCut in mask mode. Painted pixels are sure foreground (GC_FGD) and every
     * other pixel is probable background (GC_PR_BGD), which GrabCut turns into foreground where it
     * matches the painted colours, so a rough scribble over the person is enough. Returns an
     * ARGB_8888 bitmap of src's size holding src's pixels where the cut keeps them and 0
     * (transparent black) elsewhere, or null when the cut fails.
     */
    private Bitmap grabCut(Bitmap src, Bitmap doodle) {
        List<Mat> mats = new ArrayList<>();
        try {
            int width = src.getWidth();
            int height = src.getHeight();

            Mat rgba = new Mat();
            mats.add(rgba);
            Utils.bitmapToMat(src, rgba);
            Mat rgb = new Mat();
            mats.add(rgb);
            Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);

            // The doodle layer has the photo's size, and its alpha channel holds the strokes.
            Mat doodleMat = new Mat();
            mats.add(doodleMat);
            Utils.bitmapToMat(doodle, doodleMat);
            List<Mat> doodleChannels = new ArrayList<>();
            Core.split(doodleMat, doodleChannels);
            mats.addAll(doodleChannels);
            Mat strokes = new Mat();
            mats.add(strokes);
            // The faint anti-aliased rim of a stroke does not count as marked.
            Imgproc.threshold(doodleChannels.get(3), strokes, 127, 255, Imgproc.THRESH_BINARY);

            float scale = Math.min(1f, CUT_SIZE / (float) Math.max(width, height));
            Size cutSize = new Size(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
            Mat smallRgb = new Mat();
            mats.add(smallRgb);
            Imgproc.resize(rgb, smallRgb, cutSize, 0, 0, Imgproc.INTER_AREA);
            Mat smallStrokes = new Mat();
            mats.add(smallStrokes);
            Imgproc.resize(strokes, smallStrokes, cutSize, 0, 0, Imgproc.INTER_NEAREST);
            if (Core.countNonZero(smallStrokes) == 0) {
                return null;
            }

            Mat mask = new Mat(smallStrokes.size(), CvType.CV_8UC1, new Scalar(Imgproc.GC_PR_BGD));
            mats.add(mask);
            mask.setTo(new Scalar(Imgproc.GC_FGD), smallStrokes);

            Mat bgdModel = new Mat();
            mats.add(bgdModel);
            Mat fgdModel = new Mat();
            mats.add(fgdModel);
            long time = System.currentTimeMillis();
            Imgproc.grabCut(smallRgb, mask, new Rect(), bgdModel, fgdModel, CUT_ITERATIONS, Imgproc.GC_INIT_WITH_MASK);
            Log.e(TAG, "grabCut: " + cutSize + " in " + (System.currentTimeMillis() - time) + "ms");

            // Kept: GC_FGD and GC_PR_FGD, as 255 in foreground.
            Mat foreground = new Mat();
            mats.add(foreground);
            Mat probable = new Mat();
            mats.add(probable);
            Core.compare(mask, new Scalar(Imgproc.GC_FGD), foreground, Core.CMP_EQ);
            Core.compare(mask, new Scalar(Imgproc.GC_PR_FGD), probable, Core.CMP_EQ);
            Core.bitwise_or(foreground, probable, foreground);

            Mat alpha = new Mat();
            mats.add(alpha);
            Imgproc.resize(foreground, alpha, new Size(width, height), 0, 0, Imgproc.INTER_LINEAR);
            Imgproc.threshold(alpha, alpha, 127, 255, Imgproc.THRESH_BINARY);
            // The strokes stay kept at full size, even where the small copy lost them.
            Core.bitwise_or(alpha, strokes, alpha);

            byte[] keep = new byte[width * height];
            alpha.get(0, 0, keep);
            int[] pixels = new int[width * height];
            src.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                if (keep[i] == 0) {
                    pixels[i] = 0;
                }
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            return result;
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "grabCut: " + e);
            return null;
        } finally {
            for (Mat mat : mats) {
                mat.release();
            }
        }
    }

    /**
     * As in EditActivity, but with the cutout texts: the cut is tried again once the library is
     * loaded.
     */
    private void downloadOpencvSo() {
        ResManager.getInstance().downloadOpencv();
        OpencvDownloadDialog dialog = new OpencvDownloadDialog(this, new DownloadCallback() {
            @Override
            public void onDownloadFinished() {
                if (ResManager.getInstance().opencvPath().exists()) {
                    try {
                        System.load(ResManager.getInstance().opencvPath().getAbsolutePath());
                        ConfigManager.getInstance().opencvLoad = true;
                        onCutClick();
                    } catch (UnsatisfiedLinkError e) {
                        ConfigManager.getInstance().opencvLoad = false;
                        ToastUtil.showMessageShort("System load Opencv error,please try again");
                    }
                }
            }

            @Override
            public void onDownloadFailed() {
                OpencvDownFailDialog opencvDownFailDialog = new OpencvDownFailDialog(GrabCutActivity.this, new OpencvDownFailDialog.opencvDownfailCallback() {
                    @Override
                    public void retry() {
                        downloadOpencvSo();
                    }
                }, "Preparing AI plugin for\nSmart Cutout");
                opencvDownFailDialog.show();
            }

            @Override
            public void onDownloadCancel() {
                ResManager.getInstance().cancelDownloadOpencv();
            }
        }, OpencvDownloadDialog.OPENCV_CUTOUT);
        dialog.show();
    }
}
