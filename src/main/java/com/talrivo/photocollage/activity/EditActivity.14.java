package com.talrivo.photocollage.activity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.chartboost.sdk.Chartboost;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.ads.IntersUtil;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.dialog.ExportDialog;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DrawableUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.ShareBuilder;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.util.billing.Goods;
import com.talrivo.photocollage.util.billing.GoodsConfig;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.view.CutoutDisplayView;
import com.talrivo.photocollage.view.DynamicView;
import com.talrivo.photocollage.view.GradationView;
import com.talrivo.photocollage.view.ImageEditView1;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.SaveTipDialog;
import com.talrivo.photocollage.view.StickerImageView;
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
import com.talrivo.photocollage.view.tool.StickerTool;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends Activity
		implements View.OnClickListener, OKStickerView.OnOperationListener,
		KeyboardInputPanel.KeyboardInputPanelCallback, View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback,
		SaveTipDialog.SaveDialogCallback, ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener,
		VideoExporter.MediaExportCallback, ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback,
		BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener,
		GradationView.GradationCallback, BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback,
		TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback, BackEditDialog.BackEditCallback,
		NudgeEditPanel.NudgeEditPanelCallback, FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback,
		CutoutDisplayView.CutoutDisplayViewCallback, GrabCutPanel.GrabCutPanelCallback, ColorPickerPanel.ColorSelectCallback {

    public static int EXPORT_VIDEO_W = 720;

    public static int EXPORT_VIDEO_H = (int) (EXPORT_VIDEO_W * 1334 / 750f);

    public ImageView coverView;

    public List<DynamicView> dynamicViews = new ArrayList<>();

    public StickerTool stickerTool;

    public StickerEditPanel stickerEditPanel;

    public GPUImageView background;

    public Template template;

    public ExportDialog exportDialog;

    @BindView(R.id.rl_main)
    RelativeLayout rlMain;

    @BindView(R.id.bt_back)
    ImageView btBack;

    @BindView(R.id.load_mask)
    View loadMask;

    public FrameLayout editView;
    public FrameLayout levelEditView;
    public FrameLayout resultView;
    @BindView(R.id.tip_pro)
    ImageView tipPro;
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;

    private boolean hasSave;

    public BackEditDialog backEditDialog;

    public int editViewW;
    public int editViewH;

    private boolean lock;
    private boolean exporting = false;
    public boolean hasVideoShare = false;

    public VideoExporter videoExporter;

    public List<ImageEditView1> imageEditViews = new ArrayList<>();

    public List<OKStickerView> okStickerViews = new ArrayList<>();

    public List<OKStickerView> stickerEditViews = new ArrayList<>();

    public ImageEditView1 backgroundVideoView;

    private List<ImageEditView1> videoviews = new ArrayList<>();

    private String selectGroup;

    private OKStickerView currentStickerEditView;

    public ImageEditView1 currentImageEditView;

    public int type;

    public long tipTime;

    public String sharedPath;

    @Override
    public void onStickerEditHide() {
        showTop();

        if (currentStickerEditView == null) {
            return;
        }
        if (stickerTool != null && stickerTool.isShow) {
            stickerTool.initStickerTool(
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerGroup);
            return;
        }
        if (stickerTool == null) {
            stickerTool = new StickerTool(rlMain,  this);
        } else {
            rlMain.bringChildToFront(stickerTool.panelView);
        }
        if (!stickerTool.isShow && ((StickerImageView) currentStickerEditView.getContentView()).stickerElement != null) {
            stickerTool.showStickerTool(
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerGroup);
        }
    }

    @Override
    public void onShowTop() {
        showTop();
    }

    @Override
    public void onCancelSticker(StickerElement stickerElement, boolean cancel) {
        if (currentStickerEditView != null) {
            if (cancel) {
                onDeleteClick(currentStickerEditView);
            } else {
                StickerElement selectStickerElement = ((StickerImageView) currentStickerEditView.getContentView())
                        .stickerElement;
                stickerElement.copy(selectStickerElement);
                if (ConfigManager.getInstance().stickerNMGroup.contains(selectStickerElement.stickerGroup)) {
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.type = 202;
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.materail = null;
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerColor =
                            Color.BLACK;
                }
                Bitmap bitmap = ImageUtil
                        .getAssetsImage("sticker/" + selectStickerElement.stickerName);
                if (bitmap == null) {
                    bitmap = BitmapUtil
                            .compressBitmap(ResManager.getInstance()
                                    .stickerPath(selectStickerElement.stickerName).getPath());
                }
                ((StickerImageView) currentStickerEditView.getContentView()).setBitmap(bitmap);
                currentStickerEditView.resetLocationWidthContentViewSize(selectStickerElement.radio);
                stickerTool.showStickerTool(((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerGroup);
            }
        }
        showTop();
        if (stickerEditPanel != null && stickerEditPanel.isShow) {
            stickerEditPanel.hideStickerEditPanel(true);
        }
    }

    @Override
    public void selectVipAssets(boolean vip) {
        if (vip) {
            tipPro.setVisibility(View.VISIBLE);
            tipTime = System.currentTimeMillis();
            tipPro.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() - tipTime >= 2000) {
                                if (tipPro != null) {
                                    tipPro.setVisibility(View.GONE);
                                }
                            }
                        }
                    },
                    2000);
        } else {
            tipPro.setVisibility(View.GONE);
        }
    }

    private void save(final boolean isShare) {
        boolean video = false;
        hideAllBorder(true, true);
        for (ImageEditView1 imageEditView : imageEditViews) {
            if (imageEditView.isHasContent() && (imageEditView.isVideo())) {
                video = true;
            }
        }
        // 108: video background
        video = template.backgroundElement.backgroundType == 108 || video;
        if (video) {
            saveOrExport(isShare, true);
        } else {
            avi.smoothToShow();
            ThreadHelper.runBackground(new Runnable() {
                @Override
                public void run() {
                    layoutResultView();
                    ThreadHelper.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) {
                                resultView.removeAllViewsInLayout();
                                createBackgroundR();
                                createLevelEditViewR();

                                avi.smoothToHide();
                                loadMask.setVisibility(View.GONE);
                                saveOrExport(isShare, false);
                            }
                        }
                    });
                }
            });
        }
    }

    public void saveOrExport(final boolean isShare, boolean video) {
        boolean hasBrush = false;
        if (template.backgroundElement != null
                && template.backgroundElement.backgroundType != 108) {
            coverView.setVisibility(View.VISIBLE);
            if (template.backgroundElement.backgroundType == 106) {
                coverView.setImageBitmap(
                        background.getGPUImage().getBitmapWithFilterApplied(editViewW, editViewH));
            } else {
                coverView.setImageBitmap(background.getGPUImage().getBitmapWithFilterApplied());
            }
        }
        boolean cutout = false;
        if (stickerEditViews != null && stickerEditViews.size() > 0) {
            if (type == 103) {
                for (OKStickerView okStickerView : stickerEditViews) {
                    StickerElement stickerElement =
                            ((StickerImageView) okStickerView.getContentView()).stickerElement;
                    if ("CutoutTool".equals(stickerElement.stickerGroup)) {
                        cutout = true;
                    }
                    if ("HanderBrush".equals(stickerElement.stickerGroup)) {
                        hasBrush = true;
                    }
                }
            }
            for (OKStickerView okStickerView : stickerEditViews) {
                StickerElement stickerElement =
                        ((StickerImageView) okStickerView.getContentView()).stickerElement;
            }
            for (OKStickerView okStickerView : stickerEditViews) {
                ((StickerImageView) okStickerView.getContentView()).stickerElement.stickerName
                        .contains("cutout_");
            }
        }
        if (video) {
            if (exportDialog == null) {
                exportDialog = new ExportDialog(this, new BackEditDialog(this, this));
            }
            exportDialog.show();
            export(isShare);
        } else {
            ThreadHelper.runOnUIThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) {
                                try {
                                    Bitmap coverBitmap = DrawableUtil.createBitmapFromView(resultView);

                                    if (coverBitmap == null) {
                                        ToastUtil.showMessageShort("image error");
                                        return;
                                    }
                                    if (isShare) {
                                        FileUtil.checkDir(FileUtil.mTempPath);
                                        String outputImage = FileUtil.mTempPath + "share.jpg";
                                        ImageUtil.saveBitmap(coverBitmap, outputImage);
                                        coverBitmap.recycle();
                                        hasVideoShare = false;
                                        sharedPath = outputImage;
                                        if (!popAd(true)) {
                                            onShareDone(outputImage, false);
                                        }
                                    } else {
                                        FileUtil.checkDir(FileUtil.mImgDirPath);
                                        String outputImage = FileUtil.mImgDirPath + "story_" + SystemUtil.getDate() + ".jpg";
                                        outputImage = ImageUtil.saveBitmap(coverBitmap, outputImage);
                                        coverBitmap.recycle();
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        intent.setData(Uri.fromFile(new File(outputImage)));
                                        sendBroadcast(intent);
                                        ToastUtil.showMessageShort("Saved to album!");
                                        if (IntersUtil.isLoadedInter()) {
                                            IntersUtil.showInter();
                                        } else {
                                            showChartboostInter();
                                        }
                                    }
                                    loadMask.setVisibility(View.GONE);
                                    coverView.setVisibility(View.INVISIBLE);

                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    100);
        }
    }

    private void showChartboostInter() {
        if (Chartboost.hasInterstitial("Default") && !VipManager.getInstance().isVip()) {
            Chartboost.showInterstitial("Default");
            Log.d("qq", "showInterstitial");
        } else {
            Chartboost.cacheInterstitial("Default");
            Log.d("qq", "cache again");
        }
    }

    public void onShareDone(String sharePath, boolean video) {
        hasVideoShare = false;
        sharedPath = null;
        if (video) {
            new ShareBuilder(this).shareImageToIns(sharePath, "video/*");
            exportDialog.dismiss();
            exportDialog.updateProgree(0);
        } else {
            new ShareBuilder(this).shareImageToIns(sharePath, "image/*");
        }
    }

    @Override
    public void onSave() {
        if (!isDestroyed()) {
            if (selectGroup != null && !hasSave) {
                hasSave = true;
            }
            loadMask.setVisibility(View.VISIBLE);
            ArrayList<String> list = new ArrayList<>();
            lock = VipManager.getInstance().checkVip(template, list);
            if (lock) {
                if (getIntent().getBooleanExtra("isReward", false)) {
                    try {
                        save(false);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    VipManager.getInstance().toPurchaseActivity(this, "Other", list);
                }
            } else {
                try {
                    save(false);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean popAd(boolean isShare) {
        boolean isVip = false;
        for (Goods goods : GoodsConfig.configs.values()) {
            if (VipManager.getInstance().isUnlock(goods.name)) {
                isVip = true;
                break;
            }
        }
        if (isVip) {
            return false;
        }
        SharePreferenceUtil.save("clickDone",
                SharePreferenceUtil.readInt("clickDone") + 1);
        return false;
    }


    private void export(final boolean isShare) {
        exporting = true;
        readyExport();
        if (template.backgroundElement.backgroundType == 108) {
            videoExporter = new VideoExporter(this, videoviews, this,
                    backgroundVideoView, true);
        } else {
            videoExporter = new VideoExporter(this, videoviews, this,
                    (ImageEditView1) null, false);
        }
        ArrayList<View> levelView = new ArrayList<>();
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            View view = levelEditView.getChildAt(i);
            levelView.add(view);
        }
        videoExporter.setOverlayLayer(levelView);
        videoExporter.setBackgroundView(coverView);
        ThreadHelper.runBackground(
                new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.checkDir(FileUtil.mVideoDirPath);
                        final String videoPath =
                                FileUtil.mVideoDirPath + "story_" + SystemUtil.getDate() + ".mp4";
                        videoExporter.export(videoPath,
                                EXPORT_VIDEO_W,
                                EXPORT_VIDEO_H);
                        editView.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isDestroyed()) {
                                            try {
                                                endExport();
                                                if (isShare) {
                                                    hasVideoShare = true;
                                                    sharedPath = videoPath;
                                                    if (!popAd(true)) {
                                                        onShareDone(videoPath, true);
                                                    }
                                                } else {
                                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                    intent.setData(Uri.fromFile(new File(videoPath)));
                                                    sendBroadcast(intent);
                                                    ToastUtil.showMessageShort("Saved to album!");

                                                    exportDialog.dismiss();
                                                    exportDialog.updateProgree(0);
                                                }
                                                if (!isDestroyed()) {
                                                    for (ImageEditView1 imageEditView : imageEditViews) {
                                                        if (!imageEditView.isHasContent()) {
                                                            imageEditView.cancelExportPrepare();
                                                        } else if (imageEditView.isHasContent() && imageEditView.isVideo()) {
                                                            imageEditView.cancelExport();
                                                        }
                                                    }
                                                    if (template.backgroundElement.backgroundType
                                                            != 108) {
                                                        background.setVisibility(View.VISIBLE);
                                                        coverView.setVisibility(View.INVISIBLE);
                                                    } else {
                                                        if (!backgroundVideoView.isPlaying()) {
                                                            backgroundVideoView.play();
                                                        }
                                                    }
                                                    videoExporter = null;
                                                    if (backEditDialog != null && backEditDialog.isShowing()) {
                                                        backEditDialog.dismiss();
                                                    }
                                                }
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                },
                                100);
                    }
                });
    }

    public void endExport() {
        exporting = false;
        loadMask.setVisibility(View.GONE);
    }

    private void readyExport() {
        videoviews.clear();
        if (template.backgroundElement.backgroundType == 108) {
            backgroundVideoView.stop();
            videoviews.add(backgroundVideoView);
        }
        for (DynamicView dynamicView : dynamicViews) {
            dynamicView.saveScale();
            dynamicView.saveLocation(editViewW, editViewH);
        }
        for (OKStickerView okStickerView : okStickerViews) {
            okStickerView.exportLocation(editViewW, editViewH);
        }
        for (OKStickerView okStickerView : stickerEditViews) {
            okStickerView.exportLocation(editViewW, editViewH);
        }
        for (ImageEditView1 imageEditView : imageEditViews) {
            imageEditView.exportPrepare();
            if (imageEditView.isHasContent() && imageEditView.isVideo()) {
                imageEditView.pause();
                imageEditView.readyExport();
                videoviews.add(imageEditView);
            } else if (imageEditView.isHasContent()) {
                imageEditView.previewImage();
            } else {
                imageEditView.preview();
            }
        }
    }

    @Override
    public void onShare() {
        if (!isDestroyed()) {
            loadMask.setVisibility(View.VISIBLE);

            ArrayList<String> list = new ArrayList<>();
            lock = VipManager.getInstance().checkVip(template, list);
            if (lock) {
                VipManager.getInstance().toPurchaseActivity(this, "Other", list);
                return;
            }
            try {
                save(true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap createNoVideoWorkCover() {
        for (ImageEditView1 imageEditView : imageEditViews) {
            if (imageEditView.isHasContent() && !imageEditView.isVideo()) {
                imageEditView.previewImage();
            } else if (!imageEditView.isHasContent()) {
                imageEditView.preview();
            }
        }
        Bitmap coverBitmap = DrawableUtil.createBitmapFromView(editView);
        for (ImageEditView1 imageEditView : imageEditViews) {
            if (imageEditView.isHasContent() && !imageEditView.isVideo()) {
                imageEditView.cancelPreviewImage();
            } else if (!imageEditView.isHasContent()) {
                imageEditView.canclePreview();
            }
        }
        background.setVisibility(View.VISIBLE);
        return coverBitmap;
    }

    @Override
    public void onExportProgressChanged(final float progress) {
        ThreadHelper.runOnUIThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (exportDialog != null) {
                            exportDialog.updateProgree((int) (progress * 100));
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        btBack.callOnClick();
    }

    private void backAction() {
        avi.show();
        SharePreferenceUtil.save("saveTemplate", false);
        for (ImageEditView1 view1 : imageEditViews) {
            if (view1.isHasContent() && view1.isVideo()) {
                view1.pause();
            }
        }
        onBackClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (template.backgroundElement.backgroundType == 108) {
                backgroundVideoView.pause();
            }
            if (currentImageEditView != null) {
                if (currentImageEditView.isVideo() && currentImageEditView.isHasContent()) {
                    currentImageEditView.pause();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
