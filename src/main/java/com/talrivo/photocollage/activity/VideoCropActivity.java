/*
 * Lets the user trim a video file to a time range of at most 60 seconds, rotate it in 90-degree
 * steps and toggle its sound before handing the choices back to the caller. onCreate reads the
 * video's metadata, sizes the preview surface and lays out two draggable range handles over a
 * strip of frame thumbnails built on a background thread. The player controller is created on
 * another background thread, shortly after start-up, and nearly every control is inert until it
 * exists. The handles, the play marker and the controller share leftTime, rightTime and
 * playedTime, all in microseconds, and map them to pixels as a fraction of the track width
 * progressW. Done writes a cover frame in the background and returns the range, angle and sound
 * flag as the activity result.
 */
package com.talrivo.photocollage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.utils.FileUtil;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.dialog.WarningDialog;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.util.Tools;
import com.talrivo.photocollage.video.player.VideoPlayerController;
import com.talrivo.photocollage.video.player.VideoSurfaceView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class VideoCropActivity extends AppCompatActivity implements View.OnClickListener, VideoPlayerController.PlayCallback {

    /**
     * Measured in microseconds, the same unit as videoDuration, leftTime and rightTime. Both the
     * red total label and the refusal in onDoneAction compare against it.
     */
    private static final long MAX_DURATION_LIMITED = 60_000_000; // 60s

    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.done_btn)
    ImageView doneBtn;

    @BindView(R.id.rotate_btn)
    ImageView rotateBtn;
    @BindView(R.id.play_btn)
    ImageView playBtn;
    @BindView(R.id.sound_btn)
    ImageView soundBtn;

    @BindView(R.id.total_time_text)
    TextView totalText;

    @BindView(R.id.content_view)
    RelativeLayout contentView;

    @BindView(R.id.play_flag)
    View playFlag;
    @BindView(R.id.left_mask)
    View leftMask;
    @BindView(R.id.right_mask)
    View rightMask;
    @BindView(R.id.loading_view_group)
    RelativeLayout loadingGroup;
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;

    @BindView(R.id.cut_left_flag)
    ImageView leftFlag;
    @BindView(R.id.cut_right_flag)
    ImageView rightFlag;
    @BindView(R.id.progress_thumbnail_container)
    LinearLayout thumbnailContainer;
    /**
     * Filled by the background thumbnail loader and recycled in onDestroy on the UI thread; both
     * sides lock on the list itself.
     */
    public List<Bitmap> thumbnails;

    private ArrayList<View> cells = new ArrayList<>();

    /**
     * Display-oriented size: initContentView swaps the stored width and height for 90 or 270
     * degree rotated videos.
     */
    public int videoWidth, videoHeight;
    private int videoRotation;
    //视频总长度 us
    public long videoDuration;

    /**
     * progressW is the pixel width of the handle track (screen width minus 30dp). oneSecondW is
     * added as extra spacing in the handle drag limits.
     */
    public int oneSecondW, progressW;
    //左右滑块的时间 us
    public long leftTime, rightTime;
    /**
     * Extra user rotation in degrees, always kept to 0, 90, 180 or 270 by onRotateAction. It feeds
     * the GL vertex matrix, the preview aspect in resize and the cover rotation.
     */
    public int angle;
    public long playedTime;

    private Unbinder unbinder;
    public VideoSurfaceView videoSurfaceView;

    public VideoPlayerController controller;
    public String videoPath;
    public String videoCoverPath;
    public boolean hasAudio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        unbinder = ButterKnife.bind(this);

        // A caller that restores an earlier trim passes leftTime, rightTime and angle back in. A
        // rightTime of 0 means "to the end" and is resolved in initProgressView.
        videoPath = getIntent().getStringExtra("videoPath");
        videoCoverPath = getIntent().getStringExtra("videoCoverPath");
        hasAudio = getIntent().getBooleanExtra("hasAudio", true);
        leftTime = getIntent().getLongExtra("leftTime", 0);
        rightTime = getIntent().getLongExtra("rightTime", 0);
        angle = getIntent().getIntExtra("angle", 0);
        Log.e("VideoCropActivity", "onCreate: " + videoPath);
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            ToastUtil.showMessageShort("Video not exists.");
            finish();
        }

        // initContentView must run before initProgressView and generateThumbnails, because it
        // fills videoDuration, videoWidth and videoHeight, which both of them divide by.
        initUI();
        if (!initContentView()) {
            finish();
            return;
        }
        initProgressView();
        // The player is created half a second later, posted through a view, so it starts after the
        // first layout pass; any NullPointerException from views gone by then is caught.
        backBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    initPlayer();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 500);

        generateThumbnails();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Immersive flags are re-applied on every resume, since the system can show the bars again
        // while the activity is in the background.
        hideBottomUIMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
        pause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }

        // The controller is released before the surface view it renders into is destroyed.
        if (controller != null) {
            controller.release();
            controller = null;
        }

        if (videoSurfaceView != null) {
            videoSurfaceView.destroy();
            videoSurfaceView = null;
        }

        if (thumbnails != null) {
            // Recycling under the list's lock keeps the background loader from adding a bitmap in
            // the middle of the loop.
            synchronized (thumbnails) {
                for (Bitmap bitmap : thumbnails) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                thumbnails.clear();
            }
            System.gc();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initUI() {
        backBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        rotateBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        soundBtn.setOnClickListener(this);
        loadingGroup.setOnClickListener(this);
    }

    /**
     * 隐藏虚拟按键
     */
    private void hideBottomUIMenu() {
        // 隐藏虚拟按键
        if (Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            // IMMERSIVE_STICKY lets a swipe reveal the bars only briefly before they hide again by
            // themselves.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 初始化滑块位置
     */
    private void initProgressView() {
        progressW = (int) (DensityUtil.getScreenWidth() - DensityUtil.dp2px(30));
        oneSecondW = (int) ((1f / videoDuration) * progressW);
        //最大时间
        if (rightTime <= 0) {
            rightTime = videoDuration;
        }

        //最大剪切时间
        long maxDuration = rightTime - leftTime;
        if (maxDuration > MAX_DURATION_LIMITED) {

            totalText.setTextColor(Color.RED);
        } else {
            totalText.setTextColor(Color.BLACK);
        }
        totalText.setText(String.format("Total: %.2f", ((rightTime - leftTime) / 1000000f)));

        RelativeLayout.LayoutParams pl1 = (RelativeLayout.LayoutParams) leftFlag.getLayoutParams();
        RelativeLayout.LayoutParams pl2 = (RelativeLayout.LayoutParams) rightFlag.getLayoutParams();
        // Times map to pixels as time / videoDuration * progressW. With a 1080 px screen at
        // density 3, progressW is 990, so leftTime 5 s of a 20 s video gives a left margin of 247
        // px.
        pl1.leftMargin = (int) ((float) leftTime / videoDuration * progressW);
        leftFlag.setLayoutParams(pl1);

        // Mirror of the left margin measured from the right edge: rightTime equal to videoDuration
        // gives 1080 - 990 - 90 = 0 with the numbers above.
        pl2.rightMargin = (int) (DensityUtil.getScreenWidth() - (float) rightTime / videoDuration * progressW - DensityUtil.dp2px(30));
        rightFlag.setLayoutParams(pl2);
        playFlag.setX(leftFlag.getX());


        leftMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets touches on the dimmed masks fall through to the views
                // below.
                return false;
            }
        });
        rightMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        thumbnailContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (controller == null) {
                    return false;
                }
                switch (event.getAction()) {
                    // ACTION_DOWN pauses and then deliberately falls through, so a tap also seeks
                    // just like a drag.
                    case MotionEvent.ACTION_DOWN:
                        pause();
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        // Only touches between the left handle (plus its 15dp width) and the right
                        // handle move the marker; others are ignored but still consumed.
                        if (event.getX() < leftFlag.getX() + DensityUtil.dp2px(15) ||
                                event.getX() > rightFlag.getX()) {
                            break;
                        }
                        playFlag.setX(event.getX());
                        playedTime = (long) ((playFlag.getX() + 2) / progressW * videoDuration);
                        controller.seekTo(playedTime, 0);
                }
                // Returning true keeps the gesture's later MOVE and UP events coming to this
                // listener.
                return true;
            }
        });

        leftFlag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (controller == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pause();
                        playFlag.setVisibility(View.INVISIBLE);
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getRawX();
                        // Stops the left handle from reaching the right handle; the drag position
                        // is raw screen x, used directly as the left margin.
                        if (x > rightFlag.getX() - DensityUtil.dp2px(15) - oneSecondW) {
                            break;
                        }

                        pl1.leftMargin = (int) x;
                        leftFlag.setLayoutParams(pl1);

                        // Both ends are recomputed from the handles' pixel positions. The right
                        // handle's x is shifted back by 15dp so the two handles convert on the
                        // same scale.
                        leftTime = (long) ((leftFlag.getX()) / progressW * videoDuration);
                        rightTime = (long) ((rightFlag.getX() - DensityUtil.dp2px(15)) / progressW * videoDuration);

                        // The preview jumps to the new start so the user sees the frame being
                        // trimmed to.
                        controller.seekTo(leftTime, 0);
                        updateTotalTime();
                        break;
                    case MotionEvent.ACTION_UP:
                        playFlag.setVisibility(View.VISIBLE);
                        // After the drag the play marker reappears at the start of the selected
                        // range.
                        playFlag.setX(leftFlag.getX() + DensityUtil.dp2px(15));
                        break;
                }
                return true;
            }
        });

        rightFlag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (controller == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pause();
                        playFlag.setVisibility(View.INVISIBLE);
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getRawX();
                        // The right handle must stay beyond the left handle plus its 15dp width
                        // and the oneSecondW spacing, and at least 35dp from the screen's right
                        // edge.
                        if (x < leftFlag.getX() + DensityUtil.dp2px(15) + oneSecondW
                                || x > DensityUtil.getScreenWidth() - DensityUtil.dp2px(35)) {
                            break;
                        }
                        // With a 1080 px screen at density 3 (35dp = 105 px), a touch at x = 900
                        // gives a right margin of 75 px.
                        pl2.rightMargin = (int) (DensityUtil.getScreenWidth() - x - DensityUtil.dp2px(35));
                        rightFlag.setLayoutParams(pl2);

                        leftTime = (long) ((leftFlag.getX()) / progressW * videoDuration);
                        rightTime = (long) ((rightFlag.getX() - DensityUtil.dp2px(15)) / progressW * videoDuration);

                        // Here the preview seeks to the new end of the range instead of the start.
                        controller.seekTo(rightTime, 0);
                        updateTotalTime();
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("VideoCrop", "left: " + leftFlag.getX() + " right: " + rightFlag.getX());
                        playFlag.setVisibility(View.VISIBLE);
                        playFlag.setX(leftFlag.getX() + DensityUtil.dp2px(15));
                        break;
                }
                return true;
            }
        });
    }

    private void generateThumbnails() {
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                thumbnails = new ArrayList<>();
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(videoPath);
                // Each cell is 40dp tall with the video's aspect ratio. count cells, plus one,
                // cover the track, and frames are sampled every videoDuration / count
                // microseconds.
                float w = DensityUtil.dp2px(40) * videoWidth / videoHeight;
                float count = (DensityUtil.getScreenWidth() - DensityUtil.dp2px(30)) / w + 1;
                float sep = videoDuration / count;
                // For example, count = 7.3 runs i = 1 to 7, taking seven frames at sep, 2·sep …
                // 7·sep.
                for (int i = 1; i < count; i++) {
                    Bitmap bitmap = mmr.getFrameAtTime((long) (i * sep), MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                    if (bitmap == null) {
                        // A frame that cannot be decoded ends the strip early.
                        break;
                    }
                    // If the activity has been destroyed in the meantime, the frame is recycled
                    // and the loop stops, since onDestroy has already cleared the list.
                    if (isDestroyed()) {
                        bitmap.recycle();
                        break;
                    }
                    // Frames are shrunk so the longer side is 150 px, for example 1920×1080
                    // becomes 150×84. RGB_565 halves memory compared with ARGB_8888.
                    float scale = Math.max(bitmap.getWidth(), bitmap.getHeight());
                    //resize
                    float limitS = 150;
                    if (scale > limitS) {
                        scale /= limitS;
                        int bitmapWidth = (int) (bitmap.getWidth() / scale);
                        int bitmapHeight = (int) (bitmap.getHeight() / scale);
                        Bitmap newBmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(newBmp);
                        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, bitmapWidth, bitmapHeight), null);
                        bitmap.recycle();
                        bitmap = newBmp;
                    }
                    synchronized (thumbnails) {
                        thumbnails.add(bitmap);
                    }
                    final Bitmap thumbnail = bitmap;
                    // Views can only be added on the UI thread; the null check covers a container
                    // unbound by onDestroy before this runs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = new ImageView(VideoCropActivity.this);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            if (thumbnailContainer != null) {
                                thumbnailContainer.addView(imageView, new LinearLayout.LayoutParams((int) w, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                            imageView.setImageBitmap(thumbnail);
                        }
                    });
                }
            }
        });

    }

    public void updateTotalTime() {
        //最大剪切时间
        long maxDuration = rightTime - leftTime;
        if (maxDuration > MAX_DURATION_LIMITED) {
            totalText.setTextColor(Color.RED);
        } else {
            totalText.setTextColor(Color.BLACK);
        }
        // Shown in seconds with two decimals, for example 12,345,678 µs gives "Total: 12.35".
        totalText.setText(String.format("Total: %.2f", (maxDuration / 1000000f)));
    }

    private boolean initContentView() {
        if (videoPath == null) {
            return false;
        }
        //init data
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(videoPath);
            String rotateStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);//视频旋转方向
            String wStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String hStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Missing size or duration makes the video unusable, so the caller finishes the
            // activity. Missing rotation is treated as 0.
            if (TextUtils.isEmpty(wStr) || TextUtils.isEmpty(hStr)
                    || TextUtils.isEmpty(durationStr)) {
                ToastUtil.showMessageShort("Video Error!");
                return false;
            }
            videoRotation = TextUtils.isEmpty(rotateStr) ? 0 : Integer.parseInt(rotateStr);
            if (videoRotation == 90 || videoRotation == 270) {
                videoWidth = Integer.parseInt(hStr);
                videoHeight = Integer.parseInt(wStr);
            } else {
                videoWidth = Integer.parseInt(wStr);
                videoHeight = Integer.parseInt(hStr);
            }
            // The retriever reports milliseconds; the rest of the activity works in microseconds.
            videoDuration = Long.parseLong(durationStr) * 1000;

            if (videoSurfaceView == null) {
                videoSurfaceView = new VideoSurfaceView(this);
            }
            contentView.addView(videoSurfaceView);
            resize();
            return true;
        } catch (Exception e) {
            // Any parse or retriever failure also closes the activity through the false result.
            return false;
        }
    }

    private void resize() {
        //resize
        int maxWidth = (int) (DensityUtil.getScreenWidth());
        // The preview area is the full screen width and the height left after 170dp of controls
        // and the navigation bar.
        int maxHeight = (int) (DensityUtil.getScreenHeight() - DensityUtil.dp2px(170) - Tools.getNavigationBarHeight(this));
        float wh = (float) videoWidth / videoHeight;
        // A quarter-turn swaps the displayed aspect ratio.
        if (angle % 180 != 0) {
            wh = 1 / wh;
        }
        int w, h;
        // Fits the video inside the area. A 1920×1080 video in a 1080×1500 area fills the width
        // and is 607 px tall; after a 90-degree turn it fills the 1500 px height and is 843 px
        // wide.
        if (wh > (float) maxWidth / maxHeight) {
            w = maxWidth;
            h = (int) (maxWidth / wh);
        } else {
            h = maxHeight;
            w = (int) (maxHeight * wh);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoSurfaceView.setLayoutParams(lp);
    }

    public void initPlayer() {
        loadingGroup.setVisibility(View.VISIBLE);
        avi.smoothToShow();

        if (videoSurfaceView != null) {
            ThreadHelper.runBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The controller is built off the UI thread; any failure in construction
                        // lands in the outer catch, which shows a message and removes the spinner.
                        controller = new VideoPlayerController(VideoCropActivity.this,
                                videoPath, videoSurfaceView, true);

                        try {
                            controller.setCallback(VideoCropActivity.this);
                            ThreadHelper.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The sound button's selected state means muted, so it
                                        // mirrors !hasAudio.
                                        if (hasAudio) {
                                            soundBtn.setSelected(false);
                                            controller.setSilent(false);
                                        } else {
                                            soundBtn.setSelected(true);
                                            controller.setSilent(true);
                                        }
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            videoSurfaceView.controllerCreated();
                            //setMatrix
                            android.opengl.Matrix.setRotateM(controller.getVertexMatrix(), 0, angle, 0, 0, 1);

                            //loading
                            backBtn.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingGroup != null) {
                                        loadingGroup.setVisibility(View.INVISIBLE);
                                        avi.smoothToHide();
                                    }
                                    if (!isDestroyed()) {
                                        play();
                                    }
                                }
                            }, 600);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } catch (final Exception e) {
                        ToastUtil.showMessageShort("create MediaExtractor fail");
                        if (backBtn != null) {
                            backBtn.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingGroup.setVisibility(View.INVISIBLE);
                                    avi.smoothToHide();
                                }
                            });
                        }
                    }


                }
            });
        }
    }

    //start play
    public void play() {
        if (controller != null && !controller.isPlaying()) {
            // Plays only the selected range from leftTime to rightTime; playBtn's selected state
            // means playing.
            controller.play(leftTime, rightTime);
            playBtn.setSelected(true);
        }
    }

    //pause
    public void pause() {
        if (controller != null && controller.isPlaying()) {
            controller.pause();
            playBtn.setSelected(false);
        }
    }

    //切换静音
    public void setSilent() {
        // Toggles hasAudio and the button together, so the button's selected state keeps meaning
        // muted.
        if (controller != null) {
            hasAudio = !hasAudio;
            soundBtn.setSelected(!soundBtn.isSelected());
            controller.setSilent(!hasAudio);
        }
    }

    @Override
    public void onClick(View v) {
        // Every button, back included, does nothing until initPlayer has created the controller.
        if (controller == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_btn:
                pause();
                finish();
                break;
            case R.id.done_btn:
                onDoneAction();
                break;
            case R.id.play_btn:
                if (controller.isPlaying()) {
                    pause();
                } else {
                    play();
                }
                break;
            case R.id.rotate_btn:
                onRotateAction();
                break;

            case R.id.sound_btn:
                if (controller != null) {
                    setSilent();
                }
                break;

        }
    }

    private void onDoneAction() {
        pause();
        // Ranges over 60 seconds are refused with a dialog, and the activity stays open.
        if (rightTime - leftTime > MAX_DURATION_LIMITED) {
            new WarningDialog(this, "Video should be no longer than 60 seconds").show();
            return;
        }

        // The cover frame is extracted and written in the background while the result is returned
        // at once, so the cover file may still be being written when the caller receives it.
        ThreadHelper.runBackground(new Runnable() {
            @SneakyThrows
            @Override
            public void run() {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(videoPath);
                if (videoCoverPath != null) {
                    Bitmap bitmap = mmr.getFrameAtTime(leftTime, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                    // The saved cover is turned by 360 - angle, for example 270 for a user angle
                    // of 90.
                    if (angle % 360 != 0) {
                        bitmap = BitmapUtil.rotaingImageView(360 - angle, bitmap);
                    }
                    FileUtil.writeBitmapToFile(bitmap, videoCoverPath);
                    mmr.release();
                }
            }
        });
        Intent data = new Intent(this, EditActivity.class);
        data.putExtra("srcPath", videoPath);
        data.putExtra("videoCoverPath", videoCoverPath);
        data.putExtra("hasAudio", hasAudio);
        data.putExtra("startTime", leftTime);
        data.putExtra("endTime", rightTime);
        data.putExtra("angle", angle);
        data.putExtra("videoW", videoWidth);
        data.putExtra("videoH", videoHeight);

        // The caller receives the source path, trim range in microseconds, angle, sound flag and
        // display-oriented size.
        setResult(RESULT_OK, data);
        finish();
    }

    private void onRotateAction() {
        // Cycles 0 → 90 → 180 → 270 → 0.
        angle = (angle + 90) % 360;
        resize();
        Matrix.setRotateM(controller.getVertexMatrix(), 0, angle, 0, 0, 1);
        // Redraws the current frame, so the rotation shows even while paused.
        videoSurfaceView.requestRender(controller.getVideoDecoder().getSurfaceTexture());
    }

    @Override
    public void onPlayProgressChanged(long playedTime) {
        // Stored first, then read on the UI thread, which sets the marker at playedTime /
        // videoDuration * progressW + 15dp; for 10 s of 20 s with progressW 990 and 15dp = 45 px
        // that is x = 540.
        this.playedTime = playedTime;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    playFlag.setX(((float) VideoCropActivity.this.playedTime / videoDuration) * progressW + DensityUtil.dp2px(15));
                }
            }
        });
    }

    @Override
    public void onPlayToEnd() {
        // Resets to the range start and restarts after 100 ms, so the selected range loops until
        // the user pauses.
        playedTime = leftTime;
        backBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    play();
                }
            }
        }, 100);
    }

}
