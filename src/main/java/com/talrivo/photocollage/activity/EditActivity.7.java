package com.talrivo.photocollage.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.prilaren.feedback.misc.BitmapHelper;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.UpdateMyWorkEvent;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.util.DrawableUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.JacksonUtils;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.view.CutoutDisplayView;
import com.talrivo.photocollage.view.DynamicView;
import com.talrivo.photocollage.view.GradationView;
import com.talrivo.photocollage.view.ImageEditView1;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.SaveTipDialog;
import com.talrivo.photocollage.view.ScaleImageView;
import com.talrivo.photocollage.view.StickerImageView;
import com.talrivo.photocollage.view.StrokeTextView;
import com.talrivo.photocollage.view.panel.BgEditPanel;
import com.talrivo.photocollage.view.panel.BrushOpacityEditPanel;
import com.talrivo.photocollage.view.panel.BrushPanel;
import com.talrivo.photocollage.view.panel.BrushSizeEditPanel;
import com.talrivo.photocollage.view.panel.ColorPickerPanel;
import com.talrivo.photocollage.view.panel.ColorSelectPanel;
import com.talrivo.photocollage.view.panel.FilterEditPanel;
import com.talrivo.photocollage.view.panel.FontEditPanel;
import com.talrivo.photocollage.view.panel.FrameEditPanel;
import com.talrivo.photocollage.view.panel.GrabCutPanel;
import com.talrivo.photocollage.view.panel.KeyboardInputPanel;
import com.talrivo.photocollage.view.panel.MaterailEditPanel;
import com.talrivo.photocollage.view.panel.NudgeEditPanel;
import com.talrivo.photocollage.view.panel.OpacityEditPanel;
import com.talrivo.photocollage.view.panel.StickerEditPanel;
import com.talrivo.photocollage.view.panel.TextOutlineEditPanel;
import com.talrivo.photocollage.view.panel.TextShadowEditPanel;
import com.talrivo.photocollage.view.panel.TextSpacingEditPanel;
import com.talrivo.photocollage.view.tool.BaseTool;
import com.talrivo.photocollage.view.tool.StyleTool;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.greenrobot.eventbus.EventBus;

public class EditActivity extends Activity implements View.OnClickListener, OKStickerView.OnOperationListener, KeyboardInputPanel.KeyboardInputPanelCallback, View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback, SaveTipDialog.SaveDialogCallback, ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener, VideoExporter.MediaExportCallback, ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback, BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener, GradationView.GradationCallback, BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback, TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback, BackEditDialog.BackEditCallback, NudgeEditPanel.NudgeEditPanelCallback, FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback, CutoutDisplayView.CutoutDisplayViewCallback, GrabCutPanel.GrabCutPanelCallback, ColorPickerPanel.ColorSelectCallback {

    /**
     * 当前的模板
     */
    public Template template;

    /**
     * 当前模板的分组
     */
    public String templateGroup;

    @BindView(R.id.content_view)
    RelativeLayout contentView;
    /**
     * 图片背景View；
     */
    public GPUImageView background;

    /**
     * 背景封面图
     */
    public ImageView coverView;

    /**
     * 图层容器
     */
    public FrameLayout levelEditView;

    /**
     * 背景视频编辑View
     */
    public ImageEditView1 backgroundVideoView;

    public List<ScaleImageView> coverImageViews = new ArrayList<>();

    public List<DynamicView> dynamicViews = new ArrayList<>();
    public List<ImageEditView1> imageEditViews = new ArrayList<>();
    public List<OKStickerView> okStickerViews = new ArrayList<>();
    public List<OKStickerView> stickerEditViews = new ArrayList<>();
    /**
     * 文本编辑面板
     */
    public FontEditPanel fontEditPanel;
    /**
     * 颜色选择面板
     */
    public ColorSelectPanel colorSelectPanel;
    /**
     * 贴纸编辑面板
     */
    public StickerEditPanel stickerEditPanel;
    /**
     * 背景编辑面板
     */
    public BgEditPanel bgEditPanel;
    /**
     * 素材编辑面板
     */
    public MaterailEditPanel materailEditPanel;

    /**
     * 景框编辑面板
     */
    public FrameEditPanel frameEditPanel;
    /**
     * 编辑画布
     */
    public FrameLayout editView;

    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;
    /**
     * 文字阴影编辑面板
     */
    public TextShadowEditPanel shadowEditPanel;

    /**
     * 文字描边编辑面板
     */
    public TextOutlineEditPanel outlineEditPanel;

    /**
     * 文字间距编辑
     */
    public TextSpacingEditPanel spacingEditPanel;

    /**
     * 笔刷尺寸
     */
    private BrushSizeEditPanel brushSizeEditPanel;

    /**
     * 笔刷透明度
     */
    private BrushOpacityEditPanel brushOpacityEditPanel;

    /**
     * 笔刷面板
     */
    private BrushPanel brushPanel;

    /**
     * 透明度面板
     */
    private OpacityEditPanel opacityEditPanel;

    /**
     * 微调面板
     */
    private NudgeEditPanel nudgeEditPanel;

    /**
     * 风格工具
     */
    private StyleTool styleTool;

    @BindView(R.id.cutout_display)
    CutoutDisplayView cutoutDisplayView;

    /**
     * 抠图面板
     */
    private GrabCutPanel grabCutPanel;
    /**
     * 编辑画布的宽高
     */
    public int editViewW;
    public int editViewH;

    /**
     * 标记页面的请求
     */
    public int type;

    private String templatePath;

    private int tStickerCount, tTextCount;

    // 工作完成同步锁
    public java.util.concurrent.CountDownLatch countDownLatch;

    /**
     * 处理返回自定义事件
     */
    private void onBackClick() {

        if (cutoutDisplayView != null && cutoutDisplayView.getVisibility() == View.VISIBLE) {
            cutoutDisplayView.dismiss();
            avi.hide();
            return;
        }
        /**
         * 颜色选择取消
         */
        if (colorSelectPanel != null && colorSelectPanel.isShow) {
            colorSelectPanel.hideColorSelectPanel();
            avi.hide();
            return;
        }
        /**
         * 微调取消
         */
        if (nudgeEditPanel != null && nudgeEditPanel.isShow) {
            nudgeEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 文字描边取消
         */
        if (outlineEditPanel != null && outlineEditPanel.isShow) {
            outlineEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 文字阴影取消
         */
        if (shadowEditPanel != null && shadowEditPanel.isShow) {
            shadowEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 文字间距取消
         */
        if (spacingEditPanel != null && spacingEditPanel.isShow) {
            spacingEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 风格取消
         */
        if (styleTool != null && styleTool.isShow) {
            styleTool.hideTool();
            avi.hide();
            return;
        }
        /**
         * 笔刷尺寸取消
         */
        if (brushSizeEditPanel != null && brushSizeEditPanel.isShow) {
            brushSizeEditPanel.onCancel();
            avi.hide();
            return;
        }

        /**
         * 抠图取消
         */
        if (grabCutPanel != null && grabCutPanel.isShow) {
            grabCutPanel.onCancel();
            avi.hide();
            return;
        }

        /**
         * 文本取消
         */
        if (fontEditPanel != null && fontEditPanel.isShow) {
            fontEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 取消贴纸
         */
        if (stickerEditPanel != null && stickerEditPanel.isShow) {
            stickerEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 取消背景
         */
        if (bgEditPanel != null && bgEditPanel.isShow) {
            bgEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 取消景框
         */
        if (frameEditPanel != null && frameEditPanel.isShow) {
            frameEditPanel.onCancel();
            avi.hide();
            onFrameHide();
            return;
        }
        /**
         * 取消素材
         */
        if (materailEditPanel != null && materailEditPanel.isShow) {
            materailEditPanel.onCancel();
            materailEditPanel.hideMaterailEditPanel(true);
            avi.hide();
            return;
        }
        /**
         * 取消笔刷透明度
         */
        if (brushOpacityEditPanel != null && brushOpacityEditPanel.isShow) {
            brushOpacityEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 取消笔刷
         */
        if (brushPanel != null && brushPanel.isShow) {
            brushPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 取消透明度
         */
        if (opacityEditPanel != null && opacityEditPanel.isShow) {
            opacityEditPanel.onCancel();
            avi.hide();
            return;
        }
        // A false result ends this press before any content or save check runs.
        if (!hideAllBorder(true, true)) {
            avi.hide();
            return;
        }
        // Without a template, the press neither saves nor finishes the activity.
        if (template == null) {
            return;
        }
        /**
         * 图片，视频保存标记
         */
        boolean hasImageVideo = this.type == 101;
        /**
         * 判断图片框是否有内容
         */
        if (imageEditViews.size() > 0) {
            for (ImageEditView1 imageEditView1 : imageEditViews) {
                if (imageEditView1.isHasContent()) {
                    hasImageVideo = true;
                }
            }
        }
        /**
         * 是否涂鸦和抠图
         */
        boolean hasBrushCutout = false;

        /**
         * 判断涂鸦和抠图
         */
        if (!hasImageVideo && template.stickerElements != null && template.stickerElements.size() > 0) {
            for (StickerElement stickerElement : template.stickerElements) {
                if ("CutoutTool".equals(stickerElement.stickerGroup) || "HanderBrush".equals(stickerElement.stickerGroup)) {
                    hasBrushCutout = true;
                }
            }
        }

        /**
         * 判断是否有素材改动
         */
        boolean hasChanges = false;

        /**
         * 新增贴纸、新增文字、背景类型不为106，至少两项成立才算有改动
         */
        if (!hasImageVideo && !hasBrushCutout) {
            int changeCount = 0;
            int stickerCount = template.stickerElements == null ? 0 : template.stickerElements.size();
            int textCount = template.textElements == null ? 0 : template.textElements.size();
            if (stickerCount > tStickerCount) {
                changeCount++;
            }
            if (textCount > tTextCount) {
                changeCount++;
            }
            if (template.backgroundElement != null && template.backgroundElement.backgroundType != 106) {
                changeCount++;
            }
            if (changeCount >= 2) {
                hasChanges = true;
            }
        }

        /**发现无内容，直接退出
         *
         */
        if (!hasImageVideo && !hasBrushCutout && !hasChanges) {
            // Leaving without a save bumps the same "exitFromEdit" counter as the exit path after
            // saving, but only when both config flags are on.
            avi.smoothToHide();
            if (ConfigManager.getInstance().newAsset && ConfigManager.getInstance().showAsset) {
                SharePreferenceUtil.save("exitFromEdit", SharePreferenceUtil.readInt("exitFromEdit") + 1);
            }
            finish();
            return;
        }

        /**
         * 保存项目
         */
        saveProject(true);

    }

    /**
     * 保存工程
     */
    private void saveProject(boolean exitWhenDone) {
        // The count of 2 must match the UI-thread continuations that call countDown: one after the
        // background bitmap is shown in coverView, one after the frame views are swapped to their
        // covers. The writer below waits on this latch, so adding or removing a countDown caller
        // means changing this number.
        countDownLatch = new java.util.concurrent.CountDownLatch(2);

        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                if (template.backgroundElement != null) {
                    // For a 108 background, the video is paused before its cover file is decoded
                    // into resultBm. An empty cover path leaves resultBm as it was.
                    if (template.backgroundElement.backgroundType == 108) {
                        //暂停背景视频后取视频封面
                        if (template.backgroundElement.mediaElement.videoCoverPath != null) {
                            backgroundVideoView.pause();

                            String finalPath1 = template.backgroundElement.mediaElement.videoCoverPath;
                            if (!TextUtils.isEmpty(finalPath1)) {
                                template.backgroundElement.resultBm = BitmapHelper.decodeFile(finalPath1, 720);
                            }
                        }
                    } else if (template.backgroundElement.backgroundType == 106) {
                        // A 106 background is rendered at the edit canvas size. Other types try
                        // the default size first and fall back to the canvas size when that
                        // returns null.
                        template.backgroundElement.resultBm = background.getGPUImage().getBitmapWithFilterApplied(editViewW, editViewH);
                    } else {
                        template.backgroundElement.resultBm = background.getGPUImage().getBitmapWithFilterApplied();
                        if (template.backgroundElement.resultBm == null) {
                            template.backgroundElement.resultBm = background.getGPUImage().getBitmapWithFilterApplied(editViewW, editViewH);
                        }
                    }
                }
                ThreadHelper.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        if (template.backgroundElement != null) {
                            // The rendered background is shown in coverView before this count is
                            // released, so it is in place when editView is captured.
                            coverView.setVisibility(View.VISIBLE);
                            coverView.setImageBitmap(template.backgroundElement.resultBm);
                        }
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }
                    }
                });
            }
        });
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // saveImage runs off the UI thread. If the list changes meanwhile, the
                    // exception is swallowed and the views after that point are left unsaved, but
                    // the countdown still happens.
                    for (ImageEditView1 imageEditView1 : imageEditViews) {
                        imageEditView1.saveImage(true);
                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
                ThreadHelper.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        // index moves in step with imageEditViews and is used as a position in
                        // coverImageViews. Both lists must keep matching order, and
                        // coverImageViews needs an entry at each position whose view is a video
                        // with a result bitmap.
                        int index = 0;
                        for (ImageEditView1 imageEditView1 : imageEditViews) {
                            // Video frames are hidden and their paired cover image is shown
                            // instead. Image frames swap imageView for coverImageView. Empty
                            // frames go to preview. createVideoWorkCover undoes the image and
                            // empty cases after capture.
                            if (imageEditView1.isHasContent() && imageEditView1.isVideo()) {
                                imageEditView1.setVisibility(View.GONE);
                                if (imageEditView1.getMediaElement().resultBm != null) {
                                    ScaleImageView coverImageView = coverImageViews.get(index);
                                    coverImageView.mSrc = imageEditView1.mSrc;
                                    coverImageView.setVisibility(View.VISIBLE);
                                    coverImageView.setImageBitmap(imageEditView1.getMediaElement().resultBm);
                                    coverImageView.invalidate();
                                }
                            } else if (imageEditView1.isHasContent() && !imageEditView1.isVideo()) {
                                if (imageEditView1.getMediaElement().resultBm != null) {
                                    imageEditView1.imageView.setVisibility(View.GONE);
                                    imageEditView1.coverImageView.setVisibility(View.VISIBLE);
                                    imageEditView1.coverImageView.setDrawable(true);
                                    imageEditView1.coverImageView.setImageBitmap(imageEditView1.getMediaElement().resultBm);
                                }
                            } else if (!imageEditView1.isHasContent()) {
                                imageEditView1.preview();
                            }
                            index++;
                        }
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }
                    }
                });
            }
        });

        // Levels are the z-order index inside levelEditView. A view that is not a child there gets
        // -1.
        for (DynamicView dynamicView : dynamicViews) {
            dynamicView.saveScale();
            dynamicView.saveLocation(editViewW, editViewH);
            if (dynamicView.getElements() != null) {
                dynamicView.getElements().level = levelEditView.indexOfChild(dynamicView);
            }
        }

        for (ImageEditView1 imageEditView1 : imageEditViews) {
            imageEditView1.saveLocation();
            if (imageEditView1.isHasContent() && imageEditView1.isVideo()) {
                imageEditView1.saveVideoInfo();
            }
        }

        for (OKStickerView okStickerView : okStickerViews) {
            StrokeTextView textView = ((StrokeTextView) okStickerView.getContentView());
            textView.saveText();
            okStickerView.saveLocation(editViewW, editViewH);
            if (textView.getTextElement() != null) {
                textView.getTextElement().level = levelEditView.indexOfChild(okStickerView);
            }
        }

        for (OKStickerView okStickerView : stickerEditViews) {
            okStickerView.saveLocation(editViewW, editViewH);
            if (((StickerImageView) okStickerView.getContentView()).stickerElement != null) {
                ((StickerImageView) okStickerView.getContentView()).stickerElement.level = levelEditView.indexOfChild(okStickerView);
            }
        }

        // The JSON is taken on the calling thread, after the location and level passes above. The
        // latch is only awaited later, before the JSON is written and the cover is drawn.
        final String json = JacksonUtils.toJSon(template);
        // When serialization yields an empty string, nothing is written, and this method neither
        // hides the indicator nor finishes the activity.
        if (!json.equals("")) {
            final long timeStamp = System.currentTimeMillis();
            String savePath;
            if ("FEED".equals(templateGroup)) {
                FileUtil.checkDir(FileUtil.mStoryFeedPath + ".work/");
                FileUtil.checkDir(FileUtil.mStoryFeedPath + ".cover/");
                savePath = FileUtil.mStoryFeedPath + ".work/" + "work_" + timeStamp;
            } else {
                FileUtil.checkDir(FileUtil.mStoryPath + ".work/");
                FileUtil.checkDir(FileUtil.mStoryPath + ".cover/");
                savePath = FileUtil.mStoryPath + ".work/" + "work_" + timeStamp;
            }
            // Type 101 writes back over the path it was opened from. Any other type creates a new
            // "work_<ms>" file, and its cover uses the same millisecond stamp.
            final String finalSavePath = type == 101 ? templatePath : savePath;
            ThreadHelper.runBackground(new Runnable() {
                @Override
                public void run() {
                    if (countDownLatch != null) {
                        try {
                            // This waits until both continuations have run on the UI thread, so
                            // the cover swaps are in place before createCover captures editView.
                            // If the wait is interrupted, the write and capture go ahead anyway.
                            countDownLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    FileUtil.writeStringToFile(json, finalSavePath);
                    // This runs on the background thread, after the JSON has been written.
                    Bitmap bm = createCover(); //保存缩略图到cover目录
                    if (bm != null) {
                        String coverFile;
                        if (type == 101) {
                            // The cover name reuses the part after the last underscore of the
                            // existing work path, so overwritten work and cover stay paired. For
                            // example, ".work/work_123" gives "123" and then
                            // ".cover/cover_123.jpg".
                            String[] templateNames = finalSavePath.split("_");
                            if ("FEED".equals(templateGroup)) {
                                coverFile = FileUtil.mStoryFeedPath + ".cover/" + "cover_" + templateNames[templateNames.length - 1] + ".jpg";
                            } else {
                                coverFile = FileUtil.mStoryPath + ".cover/" + "cover_" + templateNames[templateNames.length - 1] + ".jpg";
                            }
                        } else {
                            if ("FEED".equals(templateGroup)) {
                                coverFile = FileUtil.mStoryFeedPath + ".cover/" + "cover_" + timeStamp + ".jpg";
                            } else {
                                coverFile = FileUtil.mStoryPath + ".cover/" + "cover_" + timeStamp + ".jpg";
                            }
                        }
                        // The list update event is posted only when a cover bitmap was produced
                        // and saved.
                        ImageUtil.saveBitmap(bm, coverFile);
                        //通知作品列表更新
                        EventBus.getDefault().post(new UpdateMyWorkEvent(templateGroup));

                        if (bm != null && !bm.isRecycled()) {
                            bm.recycle();
                        }
                    }
                    //保存完成后按需退出编辑界面
                    ThreadHelper.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (avi != null) {
                                avi.smoothToHide();
                            }
                            if (exitWhenDone) {
                                if (ConfigManager.getInstance().newAsset && ConfigManager.getInstance().showAsset) {
                                    SharePreferenceUtil.save("exitFromEdit", SharePreferenceUtil.readInt("exitFromEdit") + 1);
                                }
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * With no template this returns null, and the caller then skips the cover file and the update
     * event.
     */
    public Bitmap createCover() {
        Bitmap bm = null;
        if (template == null) {
            return bm;
        }
        bm = createVideoWorkCover();
        return bm;
    }

    /**
     * This captures editView on the calling thread, which in saveProject is a background thread,
     * then posts the preview restore to the UI thread.
     */
    private Bitmap createVideoWorkCover() {
        Bitmap bm = DrawableUtil.createBitmapFromView(editView);
        // The capture above has already finished, so restoring the previews is posted back to the
        // UI thread. Video frames are not restored here.
        ThreadHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                for (ImageEditView1 imageEditView1 : imageEditViews) {
                    if (imageEditView1.isHasContent() && !imageEditView1.isVideo()) {
                        imageEditView1.cancelPreviewImage();
                    } else if (!imageEditView1.isHasContent()) {
                        imageEditView1.canclePreview();
                    }
                }
            }
        });
        return bm;
    }


    /**
     * 处理保存自定义事件
     */
    private void onSaveClick() {
        /**展现保存提示框
         *
         */
        new SaveTipDialog(EditActivity.this, EditActivity.this).show();
    }

}
