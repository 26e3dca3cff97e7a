package com.talrivo.photocollage.activity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.event.BgChangeEvent;
import com.talrivo.photocollage.bean.event.GrabCutUpdateEvent;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.grabcut.GrabCutActivity;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.MathUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.view.CutoutDisplayView;
import com.talrivo.photocollage.view.DynamicView;
import com.talrivo.photocollage.view.GradationView;
import com.talrivo.photocollage.view.ImageEditView1;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.SaveTipDialog;
import com.talrivo.photocollage.view.ScaleImageView;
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
import com.talrivo.photocollage.view.tool.CurpieceTool;
import com.talrivo.photocollage.view.tool.StickerTool;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * This is the template editor screen. It receives every picker, video-edit and cutout result and
 * routes each one by request code and mediaSelectMode.
 */
public class EditActivity extends Activity implements View.OnClickListener, OKStickerView.OnOperationListener,
        KeyboardInputPanel.KeyboardInputPanelCallback, View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback,
        SaveTipDialog.SaveDialogCallback, ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener,
        VideoExporter.MediaExportCallback, ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback,
        BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener,
        GradationView.GradationCallback, BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback,
        TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback, BackEditDialog.BackEditCallback,
        NudgeEditPanel.NudgeEditPanelCallback, FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback,
        CutoutDisplayView.CutoutDisplayViewCallback, GrabCutPanel.GrabCutPanelCallback,
        ColorPickerPanel.ColorSelectCallback {

    //region widget
    public GPUImageView background;
     public ImageEditView1 backgroundVideoView;

     public ImageEditView1 currentImageEditView;
     public OKStickerView currentMoveView;
    private OKStickerView currentStickerEditView;
     public Template template;

    private FilterEditPanel filterEditPanel;
     public BgEditPanel bgEditPanel;

     public CurpieceTool curpieceTool;
     public StickerTool stickerTool;

    @BindView(R.id.fl_filter_intensity)
    FrameLayout flFilterIntensity;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    //endregion

    //region data

     public int editViewW;
     public int editViewH;
     public int type;
     public List<ScaleImageView> coverImageViews = new ArrayList<>();
     public List<ImageEditView1> imageEditViews = new ArrayList<>();

    private int maxZ = 0;
    /**
     * 1001 is the default, so a pick with no prior mode fills the current element slot.
     */
    private int mediaSelectMode = 1001;
    /**
     * These are counts of 1080-class and 720-class videos. The result handler lowers them for a
     * replaced video before checking limits.
     */
    private int videoCount1080 = 0;
    private int videoCount720 = 0;
    private LooperHandler handler;
    private GrabCutPanel grabCutPanel;
    @BindView(R.id.load_mask)
    View loadMask;
    @BindView(R.id.loading_avi)
    AVLoadingIndicatorView loadingAvi;

    //endregion

    //region activity lifecycle

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed result only restarts a video in the current slot from its head.
        // The early return also skips the delayed handler message at the end.
        if (resultCode != Activity.RESULT_OK) {
            try {
                if (currentImageEditView != null && currentImageEditView.isHasContent() && currentImageEditView.isVideo()) {
                    currentImageEditView.playFromHead();
                }
            } catch (NullPointerException e){
                e.printStackTrace();
            }
            return;
        }

        switch (requestCode) {
            //相册
            case 188: {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
                // Only the first picked item is used. An empty selection list throws here.
                LocalMedia media = selectList.get(0);
                // 1: image, 2: video
                if (PictureMimeType.isPictureType(media.getPictureType()) == 1) {
                    // 1001: element, 1000: background, 1002: cut piece, 1003: grab cut
                    if (mediaSelectMode == 1001) {
                        if (currentImageEditView != null && currentImageEditView.getMediaElement() != null) {
                            // coverImageViews is indexed in step with imageEditViews, so the
                            // slot's cover is hidden and the slot itself is shown.
                            coverImageViews.get(imageEditViews.indexOf(currentImageEditView)).setVisibility(View.INVISIBLE);
                            currentImageEditView.setVisibility(View.VISIBLE);
                            // The old content is removed before setContent loads the picked image
                            // into the same slot.
                            currentImageEditView.deleteAction();
                            currentImageEditView.setContent(false, media.getPath(), media.getPath(), 0, false, false, 0);

                            if (curpieceTool != null && curpieceTool.isShow) {
                                curpieceTool.initCurpieceTool(false);
                            }

                            if (filterEditPanel != null && filterEditPanel.isShow) {
                                filterEditPanel.updateFilter(currentImageEditView.getMediaElement().filter);
                            }

                            // The intensity control is hidden when there is no filter or the
                            // filter is "original.png", and shown for any other filter.
                            if (currentImageEditView.getMediaElement().filter == null) {
                                flFilterIntensity.setVisibility(View.GONE);
                            } else  if ("original.png".equals(currentImageEditView.getMediaElement().filter.lookUpImage)) {
                                flFilterIntensity.setVisibility(View.GONE);
                            } else {
                                flFilterIntensity.setVisibility(View.VISIBLE);
                            }

                            onFilterClick(3);
                        }
                    } else if (mediaSelectMode == 1000) {
                        backgroundVideoView.deleteVideo();
                        // Both the background video and the background image are cleared before
                        // the new image is applied, so only one background kind remains.
                        background.getGPUImage().deleteImage();
                        Bitmap bitmap = BitmapUtil.compressBitmap(media.getPath());
                        background.setVisibility(View.VISIBLE);
                        background.setImage(bitmap);

                        setBackgroundCenterCrop(bitmap.getWidth(), bitmap.getHeight());
                        template.backgroundElement.backgroundPath = media.getPath();
                        // 105 marks an image background. The video-count check above treats type
                        // 108 with a path as a video background.
                        template.backgroundElement.backgroundType = 105;
                        template.backgroundElement.free = true;
                        if (bgEditPanel != null) {
                            bgEditPanel.hideBgEditPanel(true);
                        }

                        onBgEditHide();
                        EventBus.getDefault().post(new BgChangeEvent(false, false));
                    } else if (mediaSelectMode == 1002) {
                        if (template.cutPieceElements == null) {
                            template.cutPieceElements = new ArrayList<>();
                        }
                        CutPieceElements cutPieceElements = ConfigManager.getInstance().getFrameGroup().get(2).frames.get(5).copy();
                        template.cutPieceElements.add(cutPieceElements);
                        MathUtil.Rect rect;
                        // When the editor is wider than a 0.6625 width-to-height ratio, the cut
                        // piece is laid out against 0.5625 of its width. For example, 1080x1440
                        // gives 0.75, so the layout width is 607.
                        if ((Float.valueOf(editViewW) / (float) editViewH) > 0.6625f) {
                            rect = DensityUtil.calculatePosition(cutPieceElements.constraints, (int) (editViewW * 0.5625f), editViewH);
                        } else {
                            rect = DensityUtil.calculatePosition(cutPieceElements.constraints, editViewW, editViewH);
                        }
                        createMediaElement(media.getPath(), 1, (int) rect.width, (int) rect.height, null, true, 0, 0, 0, cutPieceElements);
                        currentImageEditView.showControView(true);
                        onFilterClick(3);
                    } else if (mediaSelectMode == 1003) {
                        toGrabCutActivity(media.getPath());
                    }
                } else if (PictureMimeType.isPictureType(media.getPictureType()) == 2) {
                    // The counts include the video being replaced. It is subtracted below so that
                    // swapping one video for another is not blocked by its own slot.
                    int videoCount = measureVideoCount();
                    // the video being replaced does not count against the limits
                    if (mediaSelectMode == 1001) {
                        if (currentImageEditView != null && currentImageEditView.isHasContent() && currentImageEditView.isVideo()) {
                            videoCount = videoCount - 1;
                            // Resolution classes by longer side. Either side at 1920 or more
                            // counts as 1080-class, and either side in [1280, 1920) counts as
                            // 720-class. 1920x1080 is 1080-class only, 1280x720 is 720-class only,
                            // and 1920x1280 counts in both.
                            if (currentImageEditView.getController().getVideoWidth() >= 1920 || currentImageEditView.getController().getVideoHeight() >= 1920) {
                                videoCount1080 = videoCount1080 - 1;
                            }
                            if ((currentImageEditView.getController().getVideoWidth() >= 1280 && currentImageEditView.getController().getVideoWidth() < 1920)
                                    || (currentImageEditView.getController().getVideoHeight() >= 1280 && currentImageEditView.getController().getVideoHeight() < 1920)) {
                                videoCount720 = videoCount720 - 1;
                            }
                        }
                    } else if (mediaSelectMode == 1000) {
                        if (template.backgroundElement != null && template.backgroundElement.backgroundType == 108 && template.backgroundElement.backgroundPath != null) {
                            videoCount = videoCount - 1;
                            if (backgroundVideoView.getController().getVideoWidth() >= 1920 || backgroundVideoView.getController().getVideoHeight() >= 1920) {
                                videoCount1080 = videoCount1080 - 1;
                            }
                            if ((backgroundVideoView.getController().getVideoWidth() >= 1280 && backgroundVideoView.getController().getVideoWidth() < 1920) ||
                                    (backgroundVideoView.getController().getVideoHeight() >= 1280 && backgroundVideoView.getController().getVideoHeight() < 1920)) {
                                videoCount720 = videoCount720 - 1;
                            }
                        }
                    }

                    // The per-resolution limits apply only while the "samsung" preference is set.
                    // The total cap below always applies.
                    if(SharePreferenceUtil.read("samsung")){
                        // at most one 1080P video, at most two 720P videos
                        if (media.getWidth() < 1920 && media.getHeight() < 1920 && ((media.getWidth() >= 1280 && media.getWidth() < 1920) || (media.getHeight() >= 1280 && media.getHeight() < 1920))) {
                            if (videoCount1080 >= 1 && videoCount720 >= 1) {
                                ToastUtil.showMessageShort("Please add no more than 2 videos.");
                                return;
                            }
                        }
                        if (videoCount1080 >= 1) {
                            ToastUtil.showMessageShort("Only can add one 1080P video");
                            return;
                        }
                        if (videoCount720 >= 2) {
                            ToastUtil.showMessageShort("Please add no more than 2 videos.");
                            return;
                        }
                    }
                    // This check runs after the replaced video is subtracted. With three videos
                    // placed, replacing one of them gives 2 and passes, while adding a fourth
                    // gives 3 and is refused.
                    if (videoCount >= 3) {
                        ToastUtil.showMessageShort("You can add 3 videos at most.");
                        return;
                    }
                    if (mediaSelectMode == 1001) {
                        // Videos are not placed here. The 105 result branch applies the edited
                        // video according to the same mediaSelectMode.
                        gotoVideoEditPage(media.getPath(), currentImageEditView);
                    } else if (mediaSelectMode == 1000) {
                        if (bgEditPanel != null) {
                            bgEditPanel.hideBgEditPanel(false);
                        }
                        gotoVideoEditPage(media.getPath(), backgroundVideoView);
                    } else if (mediaSelectMode == 1002) {
                        gotoVideoEditPage(media.getPath());
                    }
                }
                break;
            }
            //重新编辑图片
            case 107: {
                String path = intent.getStringExtra("path");
                // If the extra is missing, the ratio defaults to 1, which takes the portrait
                // branch and yields a square sticker.
                float radio = intent.getFloatExtra("imageRadio", 1);
                EventBus.getDefault().post(new GrabCutUpdateEvent(path));

                StickerElement stickerElement;
                // With no sticker under edit, a new CutoutTool sticker is created and added to the
                // template. Otherwise the existing sticker's bitmap, name and ratio are replaced
                // in place.
                if (currentStickerEditView == null) {
                    stickerElement = new StickerElement();
                    stickerElement.stickerName = path;
                    stickerElement.stickerGroup = "CutoutTool";
                    stickerElement.type = 202;
                    stickerElement.stickerColor = Color.BLACK;

                    // The ratio is width over height. For landscape, the width is fixed at half of
                    // editViewW: with editViewW 1080 and ratio 2, that is 540x270. ICON_WIDTH is
                    // added to both sides of the box. The x offset equals the portrait formula
                    // because width is editViewW / 2.
                    if (radio > 1) {
                        int width = editViewW / 2;
                        int height = (int) ((float) width / radio);
                        currentStickerEditView = createStickerElement((editViewW / 2 - OKStickerView.ICON_WIDTH) / 2, (editViewH - (height + OKStickerView.ICON_WIDTH)) / 2, width + OKStickerView.ICON_WIDTH, height + OKStickerView.ICON_WIDTH, stickerElement, true);
                    } else {
                        // For portrait or square, the height is half of editViewW (not of
                        // editViewH) and the width follows from it: a ratio of 0.5 with editViewW
                        // 1080 gives 270x540.
                        int width = (int) ((float) (editViewW / 2) * radio);
                        int height = editViewW / 2;
                        currentStickerEditView = createStickerElement((editViewW - width - OKStickerView.ICON_WIDTH) / 2, (editViewH - (height + OKStickerView.ICON_WIDTH)) / 2, width + OKStickerView.ICON_WIDTH, height + OKStickerView.ICON_WIDTH, stickerElement, true);
                    }
                    // If creation fails, nothing is added to template.stickerElements and no tool
                    // panel is shown.
                    if (currentStickerEditView == null) {
                        return;
                    }
                    currentStickerEditView.setShowBorderAndIcon(true);
                    currentMoveView = currentStickerEditView;
                    updateMoveViewLocation();
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.radio = radio;

                    if (template.stickerElements == null) {
                        template.stickerElements = new ArrayList<>();
                    }
                    template.stickerElements.add(stickerElement);
                } else {
                    stickerElement = ((StickerImageView) currentStickerEditView.getContentView()).stickerElement;
                    stickerElement.stickerName = path;
                    Bitmap bitmap = BitmapUtil.compressBitmap(ResManager.getInstance().stickerPath(path).getPath());
                    if (bitmap == null) {
                        return;
                    }
                    ((StickerImageView) currentStickerEditView.getContentView()).setBitmap(bitmap);
                    // The ratio from the intent is replaced by the one measured from the loaded
                    // bitmap, so the resize matches the actual image.
                    radio = Float.valueOf(bitmap.getWidth()) / bitmap.getHeight();
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.radio = radio;
                    currentStickerEditView.resetLocationWidthContentViewSize(radio);
                }

                if (stickerTool != null && stickerTool.isShow){
                    stickerTool.initStickerTool(stickerElement.stickerGroup);
                } else {
                    // The tool is created on first use. Later it is brought to the front of
                    // rlMain, so views added since do not cover it.
                    if (stickerTool == null) {
                        stickerTool = new StickerTool(rlMain, this);
                    } else {
                        rlMain.bringChildToFront(stickerTool.panelView);
                    }
                    stickerTool.showStickerTool(stickerElement.stickerGroup);
                }

                // A visible grab-cut panel is closed and the top bar restored once the cutout is
                // applied.
                if (grabCutPanel != null && grabCutPanel.isShow) {
                    grabCutPanel.hideGrabCutPanel1();
                    showTop();
                }

                break;
            }
            // result of the video edit page
            case 105:
                String path = intent.getStringExtra("srcPath");
                String videoCoverPath = intent.getStringExtra("videoCoverPath");
                boolean hasAudio = intent.getBooleanExtra("hasAudio", true);
                long startTime = intent.getLongExtra("startTime", 0);
                long endTime = intent.getLongExtra("endTime", 1000000);
                int degrees = intent.getIntExtra("angle", 0);
                Log.e("EditActivity", "loadMask: 3333333333333333");
                // The loading mask stays visible after this method returns. Nothing in this method
                // hides it.
                loadMask.setVisibility(View.VISIBLE);
                loadingAvi.smoothToShow();

                if (mediaSelectMode == 1001) {
                    try {
                        int index = imageEditViews.indexOf(currentImageEditView);
                        coverImageViews.get(index).setVisibility(View.INVISIBLE);
                    } catch (ArrayIndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                    currentImageEditView.setVisibility(View.VISIBLE);
                    // The video is rebuilt only when the slot had no video path, the path changed,
                    // or the angle changed. Re-trimming the same file at the same angle keeps the
                    // existing video and clears only the image and the surface.
                    boolean needRebuild2 = TextUtils.isEmpty(currentImageEditView.getMediaElement().videoPath) || !currentImageEditView.getMediaElement().videoPath.equals(path) || currentImageEditView.getMediaElement().angle != degrees;
                    if (needRebuild2) {
                        currentImageEditView.deleteAction();
                    } else {
                        currentImageEditView.deleteImage();
                        currentImageEditView.deleteVideoSurface();
                    }
                    currentImageEditView.getMediaElement().videoCoverPath = videoCoverPath;
                    currentImageEditView.getMediaElement().startTime = startTime;
                    currentImageEditView.getMediaElement().endTime = endTime;
                    currentImageEditView.getMediaElement().hasAudio = hasAudio;
                    // needRebuild2 is passed through so setContent knows whether the cleared video
                    // must be recreated or reused.
                    currentImageEditView.setContent(true, path, null, maxZ, false, needRebuild2, degrees);

                    if (curpieceTool != null && curpieceTool.isShow) {
                        curpieceTool.initCurpieceTool(true);
                    }

                    if (filterEditPanel != null && filterEditPanel.isShow) {
                        filterEditPanel.updateFilter(currentImageEditView.getMediaElement().filter);
                    }

                    if (currentImageEditView.getMediaElement().filter == null) {
                        flFilterIntensity.setVisibility(View.GONE);
                    } else  if ("original.png".equals(currentImageEditView.getMediaElement().filter.lookUpImage)) {
                        flFilterIntensity.setVisibility(View.GONE);
                    } else {
                        flFilterIntensity.setVisibility(View.VISIBLE);
                    }

                    // As in the other video branches, onFilterClick(3) is posted 20 ms later
                    // rather than called at once as the image branches do.
                    ThreadHelper.runOnUIThread(() -> onFilterClick(3), 20);

                } else if (mediaSelectMode == 1000) {
                    backgroundVideoView.deleteAction();
                    // The background media element is reset and then refilled field by field. Its
                    // filter is taken from backgroundElement.filter so the background filter
                    // carries over to the new video.
                    template.backgroundElement.mediaElement.deleteReset();
                    template.backgroundElement.backgroundPath = path;
                    template.backgroundElement.backgroundType = 108;
                    template.backgroundElement.free = true;

                    // The image background view is hidden because a video now fills the
                    // background.
                    background.setVisibility(View.GONE);
                    template.backgroundElement.mediaElement.videoCoverPath = videoCoverPath;
                    template.backgroundElement.mediaElement.startTime = startTime;
                    template.backgroundElement.mediaElement.endTime = endTime;
                    template.backgroundElement.mediaElement.angle = degrees;
                    template.backgroundElement.mediaElement.videoPath = path;
                    template.backgroundElement.mediaElement.hasAudio = hasAudio;
                    template.backgroundElement.mediaElement.filter = template.backgroundElement.filter;
                    // The media element is attached before setContent, which loads it with the
                    // rebuild flag always true.
                    backgroundVideoView.setMediaElement(template.backgroundElement.mediaElement);
                    backgroundVideoView.setContent(true, path, null, maxZ, false, true, degrees);
                    EventBus.getDefault().post(new BgChangeEvent(true, false));

                    onBgEditHide();

                } else if (mediaSelectMode == 1002) {
                    if (template.cutPieceElements == null) {
                        template.cutPieceElements = new ArrayList<>();
                    }
                    CutPieceElements cutPieceElements = ConfigManager.getInstance().getFrameGroup().get(2).frames.get(5).copy();
                    template.cutPieceElements.add(cutPieceElements);
                    MathUtil.Rect rect;
                    // This uses the same layout rule as the image cut piece: 0.5625 of editViewW
                    // when the editor is wider than 0.6625.
                    if ((Float.valueOf(editViewW) / (float) editViewH) > 0.6625f) {
                        rect = DensityUtil.calculatePosition(cutPieceElements.constraints, (int) (editViewW * 0.5625f), editViewH);
                    } else {
                        rect = DensityUtil.calculatePosition(cutPieceElements.constraints, editViewW, editViewH);
                    }
                    createMediaElement(path, 2, (int) rect.width, (int) rect.height, videoCoverPath, hasAudio, degrees, startTime, endTime, cutPieceElements);
                    ThreadHelper.runOnUIThread(() -> onFilterClick(3), 20);
                }
                break;
            // updated and deleted elements returned to this page
            case 106:
                intent.setClass(this, EditActivity.class);
                ArrayList elements = intent.getParcelableArrayListExtra("elements");
                ArrayList deletes = intent.getParcelableArrayListExtra("deletes");
                // Deleted views are removed before the returned elements are re-layered.
                resetDeleteEditView(deletes);
                resetLevelEditView(elements);
                break;
        }
        // This runs after every OK result, including unhandled request codes, but not after any of
        // the early returns above.
        handler.sendEmptyMessageDelayed(0, 50);
    }

    private void toGrabCutActivity(String path) {
        Intent intent = new Intent(EditActivity.this, GrabCutActivity.class);
        intent.putExtra("path", path);
        // The cutout comes back as request 107 with "path" and "imageRadio" extras, handled above.
        startActivityForResult(intent, 107);
    }

}
