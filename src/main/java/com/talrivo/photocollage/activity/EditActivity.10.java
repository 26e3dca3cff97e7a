package com.talrivo.photocollage.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.util.AutoProgressAnim;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.KeyBoardUtil;
import com.talrivo.photocollage.util.Tools;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.view.CutoutDisplayView;
import com.talrivo.photocollage.view.DynamicView;
import com.talrivo.photocollage.view.GradationView;
import com.talrivo.photocollage.view.HelperView;
import com.talrivo.photocollage.view.ImageEditView1;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.SaveTipDialog;
import com.talrivo.photocollage.view.StickerImageView;
import com.talrivo.photocollage.view.StrokeTextView;
import com.talrivo.photocollage.view.panel.BgEditPanel;
import com.talrivo.photocollage.view.panel.BrushPanel;
import com.talrivo.photocollage.view.panel.ColorPickerPanel;
import com.talrivo.photocollage.view.panel.ColorSelectPanel;
import com.talrivo.photocollage.view.panel.FilterEditPanel;
import com.talrivo.photocollage.view.panel.FrameEditPanel;
import com.talrivo.photocollage.view.panel.GrabCutPanel;
import com.talrivo.photocollage.view.panel.KeyboardInputPanel;
import com.talrivo.photocollage.view.panel.MaterailEditPanel;
import com.talrivo.photocollage.view.panel.NudgeEditPanel;
import com.talrivo.photocollage.view.panel.OpacityEditPanel;
import com.talrivo.photocollage.view.panel.StickerEditPanel;
import com.talrivo.photocollage.view.tool.BaseTool;
import com.talrivo.photocollage.view.tool.CurpieceTool;
import com.talrivo.photocollage.view.tool.StickerTool;
import com.talrivo.photocollage.view.tool.TextTool;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends Activity implements View.OnClickListener, OKStickerView.OnOperationListener, KeyboardInputPanel.KeyboardInputPanelCallback,
         View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback,
        SaveTipDialog.SaveDialogCallback, ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener, VideoExporter.MediaExportCallback, ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback,
        BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener, GradationView.GradationCallback, BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback, TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback, BackEditDialog.BackEditCallback,
        NudgeEditPanel.NudgeEditPanelCallback, FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback, CutoutDisplayView.CutoutDisplayViewCallback, GrabCutPanel.GrabCutPanelCallback, ColorPickerPanel.ColorSelectCallback {

    public Template template;
    public String templateGroup;
    public List<ImageEditView1> imageEditViews = new ArrayList<>();
    public GPUImageView background;
    public ImageEditView1 backgroundVideoView;
    public ImageEditView1 currentImageEditView;
    boolean isMoveView = false;
    public List<OKStickerView> okStickerViews = new ArrayList<>();
    public List<OKStickerView> stickerEditViews = new ArrayList<>();
    private float previewScale = 1f;
    public float scaleX = 1;
    public float scaleY = 1;
    private int videoCount1080 = 0;
    private int videoCount720 = 0;
    @BindView(R.id.content_view)
    RelativeLayout contentView;
    @BindView(R.id.bt_preview)
    ImageView btPreview;
    @BindView(R.id.black_mask)
    View blackMask;
    @BindView(R.id.fl_top)
    FrameLayout flTop;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.load_mask)
    View loadMask;
    @BindView(R.id.loading_avi)
    AVLoadingIndicatorView loadingAvi;
    @BindView(R.id.moveView)
    ImageView moveView;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    @BindView(R.id.preview_video_click_mask)
    View videoMask;
    public int editViewW;
    public int editViewH;
    public FrameLayout editView;
    public FrameLayout levelEditView;
    public ImageView deleteBtn;
    public CurpieceTool curpieceTool;
    public StickerTool stickerTool;
    public TextTool textTool;
    public KeyboardInputPanel keyboardInputPanel;
    private View currentGradationView;
    private GradationView gradationView;
    private HelperView helperView;
    public OKStickerView currentMoveView;
    private OKStickerView currentStickerEditView;
    public OKStickerView currentTextStickerView;

    /**
     * Counts the videos in use and how many of them are 1080p or 720p.
     */
    private int measureVideoCount() {
        // The counters are reset on every call so repeated measurements never accumulate; they are
        // filled as a side effect alongside the returned total.
        try {
            videoCount1080 = 0;
            videoCount720 = 0;
            int count = 0;
            for (ImageEditView1 imageView : imageEditViews) {
                if (imageView.isHasContent() && imageView.isVideo()) {
                    count++;
                    // A video counts as 1080p when either side is at least 1920, so portrait and
                    // landscape clips are treated alike.
                    if (imageView.getController().getVideoWidth() >= 1920 || imageView.getController().getVideoHeight() >= 1920) {
                        videoCount1080++;
                    }
                    // && binds tighter than ||, so this reads as "width in [1280, 1920) or height
                    // in [1280, 1920)". A video can land in both counters: 1280x1920 counts as
                    // 1080p through its height and as 720p through its width, while 1920x1080
                    // counts only as 1080p.
                    if (imageView.getController().getVideoWidth() >= 1280 && imageView.getController().getVideoWidth() < 1920
                            || imageView.getController().getVideoHeight() >= 1280 && imageView.getController().getVideoHeight() < 1920) {
                        videoCount720++;
                    }
                }
            }
            // The background video is counted only when the background type is 108 (video) and a
            // path is set.
            if (template.backgroundElement != null && template.backgroundElement.backgroundType == 108
                    && template.backgroundElement.backgroundPath != null) {
                count++;
                if (backgroundVideoView.getController().getVideoWidth() >= 1920 || backgroundVideoView.getController().getVideoHeight() >= 1920) {
                    videoCount1080++;
                }
                if (backgroundVideoView.getController().getVideoWidth() >= 1280 && backgroundVideoView.getController().getVideoWidth() < 1920
                        || backgroundVideoView.getController().getVideoHeight() >= 1280 && backgroundVideoView.getController().getVideoHeight() < 1920) {
                    videoCount720++;
                }
            }
            return count;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void gotoVideoEditPage(String videoPath, ImageEditView1 editView1) {
        // A null target starts nothing. The cover path is made unique per call by the current time
        // in milliseconds.
        if (editView1 != null) {
            Intent intent = new Intent(this, VideoCropActivity.class);
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("videoCoverPath", FileUtil.getInstance().getWorkSpaceVideoCoverPath() + System.currentTimeMillis() + ".jpg");
            // The earlier trim range, audio flag and angle are passed only when re-editing the
            // clip already in this slot. A different video opens with no prior settings.
            if (videoPath != null && videoPath.equals(editView1.getVideoPath())) {
                intent.putExtra("hasAudio", editView1.getMediaElement().hasAudio);
                intent.putExtra("leftTime", editView1.getMediaElement().startTime);
                intent.putExtra("rightTime", editView1.getMediaElement().endTime);
                intent.putExtra("angle", editView1.getMediaElement().angle);
            }
            // Request code 105 is shared with the single-argument overload, so both results arrive
            // through the same branch.
            startActivityForResult(intent, 105);
        }
    }

    private void gotoVideoEditPage(String videoPath) {
        Intent intent = new Intent(this, VideoCropActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("videoCoverPath", FileUtil.getInstance().getWorkSpaceVideoCoverPath() + System.currentTimeMillis() + ".jpg");
        startActivityForResult(intent, 105);
    }

    /**
     * 预览作品
     */
    private void previewWork() {
        // Videos are stopped and borders and chrome hidden before the scale is measured and the
        // zoom starts. Playback resumes only when the animation ends.
        pauseAllVideo();
        hideAllBorder(true, true);
        llBottom.setVisibility(View.GONE);
        flTop.setVisibility(View.GONE);
        btPreview.setVisibility(View.INVISIBLE);
        videoMask.setVisibility(View.VISIBLE);
        blackMask.setVisibility(View.VISIBLE);
        // Fits the edit view into the screen minus the status bar. If the free area is
        // proportionally wider than the edit view, height limits the scale. For example, 1800 px
        // free height and editViewH 1200 give previewScale 1.5; otherwise width limits it.
        if (DensityUtil.getScreenWidth() / (DensityUtil.getScreenHeight() - Tools.getStatus(this)) > (float) editViewW / editViewH) {
            previewScale = (DensityUtil.getScreenHeight() - Tools.getStatus(this)) / (float) editViewH;
        } else {
            previewScale = DensityUtil.getScreenWidth() / (float) editViewW;
        }

        // Every slot is prepared for export. Filled video slots enter preview mode and empty slots
        // render their preview state, while filled image slots only get exportPrepare.
        for (ImageEditView1 imageView : imageEditViews) {
            imageView.exportPrepare();
            if (imageView.isVideo() && imageView.isHasContent()) {
                imageView.setPreview(true);
            } else if (!imageView.isHasContent()) {
                imageView.preview();
            }
        }
        // Below API 24 the GPUImageView is also resized to the scaled size. On newer versions only
        // contentView's scale changes.
        if (Build.VERSION.SDK_INT < 24) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) background.getLayoutParams();
            layoutParams.width = (int) (editViewW * previewScale);
            layoutParams.height = (int) (editViewH * previewScale);
            background.setLayoutParams(layoutParams);
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, previewScale);
        valueAnimator.setDuration(300);
        float y = DensityUtil.dp2px(44);
        // Ratio of the 44dp top offset to the height left below the edit view. The pivot is set
        // that fraction of editViewH below the edit view's top, which fixes where the zoom is
        // anchored.
        final float dp2px = y / (DensityUtil.getScreenHeight() - Tools.getStatus(this) - editViewH);
        Log.e("EditActivity", "previewWork: " + dp2px);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (contentView != null) {
                    float width = Float.parseFloat(animation.getAnimatedValue().toString());
                    // Updates are skipped once contentView is null.
                    contentView.setPivotY(editView.getY() + editViewH * dp2px);
                    contentView.setScaleX(width);
                    contentView.setScaleY(width);
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Playback starts only after the zoom has finished, so videos begin at the final
                // preview size.
                for (ImageEditView1 imageView : imageEditViews) {
                    if (imageView.isVideo()&&imageView.isHasContent()) {
                        imageView.play();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start(); // 开始执行动画
    }

    private void pauseAllVideo() {
        for (ImageEditView1 imageView : imageEditViews) {
            if (imageView.isVideo() && imageView.isHasContent()) {
                imageView.stop();
            }
        }
    }

    private boolean isChangeImage() {
        boolean result = false;
        // Any slot marked as video counts, whether or not it has content.
        for (ImageEditView1 imageEditView1 : imageEditViews) {
            if (imageEditView1.isVideo()) {
                result = true;
                break;
            }
        }
        // 108: video background
        if (template.backgroundElement.backgroundType == 108) {
            result = true;
        }
        return result;
    }

    @Override
    public void onEditViewClick(boolean changeImage, ImageEditView1 imageView) {
        // A slot already showing its controls is ignored. If hideAllBorder reports false, the
        // selection is abandoned and currentImageEditView is left unchanged.
        if (!imageView.isShow) {
            if (!hideAllBorder(true, true)) {
                return;
            }
            if (flTop.getVisibility() == View.GONE) {
                showTop();
            }
            currentImageEditView = imageView;
            imageView.showControView(true);
        }


    }

    @Override
    public void showIcon(ImageEditView1 imageView) {
        if (imageView != null) {
            try {
                currentImageEditView = imageView;
                Log.e("EditActivity", "showIcon: ");
                // Background video is never auto-played here; only a slot video that is not
                // already playing is started.
                if (imageView.isVideo() && !imageView.isBackground && !imageView.isPlaying()) {
                    Log.e("EditActivity", "showIcon: 111111111111");
                    imageView.play();
                }
                // The tool is created lazily on first selection and then reused.
                if (curpieceTool == null) {
                    curpieceTool = new CurpieceTool(this, rlMain, this);
                }
                if (!curpieceTool.isShow) {
                    curpieceTool.showCurpieceTool(imageView.isVideo());
                }
                deleteBtn.setVisibility(View.VISIBLE);
                editView.bringChildToFront(deleteBtn);
                resetLocationIcon(imageView);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void hideIcon(ImageEditView1 imageView) {
        if (imageView.isVideo() && !imageView.isBackground) {
            imageView.pause();
        }
        imageView.getDynamicView().setSelect(false);
        if (deleteBtn != null) {
            deleteBtn.setVisibility(View.INVISIBLE);
        }
        // The tool is closed only when the view losing its icons is the current selection, so
        // deselecting another view leaves it open.
        if (imageView == currentImageEditView) {
            if (curpieceTool != null && curpieceTool.isShow) {
                Log.e("EditActivity", "hideIcon: ");
                curpieceTool.hideTool();
            }
        }
    }


    @Override
    public void readyPlay() {
        try {
            if (currentImageEditView != null && currentImageEditView.isHasContent() && currentImageEditView.isVideo()) {
                currentImageEditView.playFromHead();
            }
            // The loading mask is cleared whether or not playback was started.
            loadMask.setVisibility(View.GONE);
            loadingAvi.smoothToHide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void editUp(float position) {
        AutoProgressAnim autoProgressAnim = new AutoProgressAnim(500, 1f, new AutoProgressAnim.AutoProgressListener() {
            @Override
            public void onProgressUpdate(float progress) {
                setProgressUp(progress);
            }
        });
        contentView.startAnimation(autoProgressAnim);
        changeEditView(position);
    }

    public void setProgressUp(float progress) {
        // As progress goes from 0 to 1, contentView rises from 44dp to 44dp minus flTop's height.
        // With 44dp = 132 px and flTop = 150 px, progress 0.5 gives y = 57.
        contentView.setY(DensityUtil.dp2px(44) - flTop.getHeight() * progress);
        updateMoveViewLocation();
    }

    public void setProgressDown(float progress) {
        // Mirror of setProgressUp: progress 0 starts fully raised and 1 returns to 44dp.
        contentView.setY(DensityUtil.dp2px(44) - flTop.getHeight() * (1 - progress));
        updateMoveViewLocation();
    }


    public void changeEditView(float position) {
        // 0.5625 is 9:16. FEED templates use 1 and are only centred vertically, never rescaled.
        float scale = 0.5625f;
        if ("FEED".equals(templateGroup)) {
            scale = 1;
        }
        float viewWidth;
        float viewHeight = 0;
        // From API 17 the real screen height is used. On all-screen devices the status bar is
        // subtracted from it as well.
        if (Build.VERSION.SDK_INT >= 17) {
            viewHeight = Tools.getRealHight(this) - position;

            if (DensityUtil.isAllScreenDevice()) {
                viewHeight = DensityUtil.getScreenRealHeight(this) - Tools.getStatus(this) - position;
            }
        } else {
            viewHeight = DensityUtil.getScreenHeight() - position;
        }
        viewWidth = DensityUtil.getScreenWidth();
        float centerScale = viewWidth / viewHeight;
        if ("FEED".equals(templateGroup)) {
            editView.setY((viewHeight - editViewH) / 2);
            updateMoveViewLocation();
        } else {
            float maxWidth, maxHeight;
            // With viewWidth 1080 and viewHeight 1600, centerScale is 0.675, which is above
            // 0.5625, so height limits: maxWidth = 900 and maxHeight = 1600.
            if (centerScale > scale) {
                maxWidth = (int) (scale * viewHeight);
                maxHeight = (int) (viewHeight);
            } else if (centerScale < scale) {
                maxWidth = (int) (DensityUtil.getScreenWidth());
                maxHeight = (int) (DensityUtil.getScreenWidth() / scale);
            } else {
                maxWidth = (int) (DensityUtil.getScreenWidth());
                maxHeight = (int) (viewHeight);
            }
            // X and Y are scaled separately, so the edit view's own proportions are replaced by
            // the target box.
            scaleX = maxWidth / editViewW;
            scaleY = maxHeight / editViewH;

            // A top-centre pivot keeps the top edge in place and the view horizontally centred
            // while scaling.
            editView.setPivotY(0);
            editView.setPivotX(editViewW / 2);
            editView.setScaleX(scaleX);
            editView.setScaleY(scaleY);
            updateMoveViewLocation();
        }

    }

    private void editDown() {
        AutoProgressAnim autoProgressAnim = new AutoProgressAnim(500, 1f, new AutoProgressAnim.AutoProgressListener() {
            @Override
            public void onProgressUpdate(float progress) {
                setProgressDown(progress);
            }
        });
        contentView.startAnimation(autoProgressAnim);
        // Scale and translation snap back to 1 and 0 at once, while contentView itself animates
        // down.
        editView.setPivotY(0);
        editView.setScaleX(1);
        editView.setScaleY(1);
        editView.setTranslationY(0);
    }

    private void viewUp1(View view) {
        // Slides the view up by its own height to hide it. The height is read at call time, so an
        // unlaid-out view (height 0) does not move.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0
                , -view.getHeight());
        translationY.setDuration(500);
        translationY.start();
    }


    private void viewDown1(View view) {
        // Reverse of viewUp1: the view returns from above into place.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -view.getHeight(), 0);
        translationY.setDuration(500);
        translationY.start();
    }

    private void viewUp(View view) {
        // Slides the view up from one height below its place into position.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getHeight(), 0);
        translationY.setDuration(500);
        translationY.start();
    }


    private void viewDown(View view) {
        // Slides the view down by its own height, out of place.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, view.getHeight());
        translationY.setDuration(500);
        translationY.start();
    }

    @Override
    public void onDeleteClick(OKStickerView moveView) {
        // The gradation overlay is hidden when its target is the view being deleted.
        if(currentGradationView!=null&&currentGradationView==moveView){
            gradationView.setVisibility(View.INVISIBLE);
        }
        // Mode 2 holds a StrokeTextView and mode 1 a StickerImageView. Each is removed from its
        // list, from levelEditView and from the template, so all three stay in step.
        if (moveView.mode == 2) {
            currentTextStickerView = null;
            okStickerViews.remove(moveView);
            levelEditView.removeView(moveView);
            if (template.textElements != null) {
                template.textElements.remove(((StrokeTextView) moveView.getContentView()).getTextElement());
            }
            if (keyboardInputPanel != null && keyboardInputPanel.isShowPanel()) {
                KeyBoardUtil.closeKeybord(keyboardInputPanel.editText, this);
                keyboardInputPanel.hideKeyboardPanel();
            }
            selectTextVipAssets(false);
        } else if (moveView.mode == 1) {
            currentStickerEditView = null;
            stickerEditViews.remove(moveView);
            if (template.stickerElements != null) {
                template.stickerElements.remove(((StickerImageView) moveView.getContentView()).stickerElement);
            }
            levelEditView.removeView(moveView);
            selectVipAssets(false);
        }
        hideAllBorder(true, true, true);
        if (flTop.getVisibility() == View.GONE) {
            showTop();
        }
        currentMoveView = null;
        // this.moveView is the ImageView field, not the deleted sticker passed in as moveView.
        this.moveView.setVisibility(View.GONE);
    }

    @Override
    public void onStickerClick(OKStickerView moveView) {
        if (moveView.mode == 2) {
            // Clicking the already selected view does nothing. If hideAllBorder fails, the new
            // selection is not made.
            if (currentTextStickerView != moveView&&hideAllBorder(true,true)) {

                if (flTop.getVisibility() == View.GONE) {
                    showTop();
                }
                moveView.setShowBorderAndIcon(true);
                currentTextStickerView = moveView;
                currentMoveView = currentTextStickerView;
                updateMoveViewLocation();
                if (textTool == null) {
                    textTool = new TextTool(rlMain, this);
                }
                if (!textTool.isShow) {
                    textTool.showTextTool();
                }
            }
        } else if (moveView.mode == 1) {
            if (currentStickerEditView != moveView && hideAllBorder(true, true)) {
                if (flTop.getVisibility() == View.GONE) {
                    showTop();
                }
                moveView.setShowBorderAndIcon(true);
                currentStickerEditView = moveView;
                currentMoveView = currentStickerEditView;
                updateMoveViewLocation();
                if (stickerTool == null) {
                    stickerTool = new StickerTool(rlMain, this);
                } else {
                    // A reused tool's panel is raised above views added since it was created.
                    rlMain.bringChildToFront(stickerTool.panelView);
                }

                if (!stickerTool.isShow) {
                    stickerTool.showStickerTool(((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerGroup);
                }

            }

        }

    }

    @Override
    public void onStickerDoubleClick(OKStickerView moveView) {
        // hideAllBorder runs first, so borders are cleared even when the view is not text.
        if (hideAllBorder(true, true) && moveView.mode == 2) {
            // The keyboard opens only if the input panel is not already showing.
            if (keyboardInputPanel == null || !keyboardInputPanel.isShowPanel()) {
                currentTextStickerView = moveView;
                moveView.setShowBorderAndIcon(true);
                currentMoveView = currentTextStickerView;
                updateMoveViewLocation();
                if (keyboardInputPanel == null) {
                    keyboardInputPanel = new KeyboardInputPanel(rlMain, this);
                }
                KeyBoardUtil.openKeybord(keyboardInputPanel.editText, this);
                // false marks the panel as editing existing text rather than adding new text.
                keyboardInputPanel.setNew(false);
                keyboardInputPanel.editText.requestFocus();

            }
        }
    }


    @Override
    public void onMove(OKStickerView moveView, float l, float t) {
        // Distances between the sticker's centre and the edit view's centre. With editViewW 1080,
        // width 200 and l 430, the centre is 530, 10 px off, so x snaps to 440.
        int moveY = (int) Math.abs(t + moveView.getHeight() / 2 - editViewH / 2);
        int moveX = (int) Math.abs(l + moveView.getWidth() / 2 - editViewW / 2);
        // The helper line shows if either axis snaps. The X branch may hide it first, and the Y
        // check can then show it again.
        if (moveX < 20) {
            helperView.setVisibility(View.VISIBLE);
            moveView.setX((editViewW - moveView.getWidth()) / 2);
        } else {
            helperView.setVisibility(View.INVISIBLE);
        }
        if (moveY < 20) {
            helperView.setVisibility(View.VISIBLE);
            moveView.setY((editViewH - moveView.getHeight()) / 2);
        }
        editView.bringChildToFront(helperView);
        isMoveView = true;
        updateGradationView();
        updateMoveViewLocation();
    }

    private void updateGradationView() {
        // The gradation overlay is repositioned only while it is visible and has a target.
        if (currentGradationView != null && gradationView.getVisibility() == View.VISIBLE) {
            updateGradationLocation();
        }
    }



}
