package com.talrivo.photocollage.activity;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.BindView;
import com.luck.picture.lib.config.PictureMimeType;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Background;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.event.BgChangeEvent;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.dialog.OpencvDownFailDialog;
import com.talrivo.photocollage.dialog.OpencvDownloadDialog;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.DownloadCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.view.CutoutDisplayView;
import com.talrivo.photocollage.view.DynamicView;
import com.talrivo.photocollage.view.GradationView;
import com.talrivo.photocollage.view.HelperView;
import com.talrivo.photocollage.view.ImageEditView1;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.SaveTipDialog;
import com.talrivo.photocollage.view.ScaleImageView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;

/**
 * Hub for the edit screen's panels and dialogs. The current* fields track which text, sticker,
 * media or moved view the callbacks act on, and each may be null.
 */
public class EditActivity extends Activity implements View.OnClickListener, OKStickerView.OnOperationListener, KeyboardInputPanel.KeyboardInputPanelCallback, View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback, SaveTipDialog.SaveDialogCallback, ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener, VideoExporter.MediaExportCallback, ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback, BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener, GradationView.GradationCallback, BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback, TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback, BackEditDialog.BackEditCallback, NudgeEditPanel.NudgeEditPanelCallback, FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback, CutoutDisplayView.CutoutDisplayViewCallback, GrabCutPanel.GrabCutPanelCallback, ColorPickerPanel.ColorSelectCallback {

    public Template template;

    public FrameLayout editView;

    public FrameLayout levelEditView;

    @BindView(R.id.rl_main)
    RelativeLayout rlMain;

    public int editViewW;

    public int editViewH;

    /**
     * Divisor for the relative size sent to the nudge panel. A value of zero makes that size
     * infinite or NaN.
     */
    public static float MAX_SIZE;

    public GPUImageView background;

    public ImageEditView1 backgroundVideoView;

    public List<ScaleImageView> coverImageViews = new ArrayList<>();

    public List<DynamicView> dynamicViews = new ArrayList<>();

    /**
     * Filter copies keyed by name, kept for the life of the activity.
     */
    private List<Filter> filters = new ArrayList<>();

    public List<ImageEditView1> imageEditViews = new ArrayList<>();

    /**
     * 1000 targets the background and 1001 a media item; set before opening the picker or trim
     * page.
     */
    private int mediaSelectMode = 1001;

    /**
     * Scratch snapshot of levelEditView children by index, rebuilt on each reorder.
     */
    private Map<Integer, View> viewMap = new HashMap<>();

    @BindView(R.id.fl_top)
    FrameLayout flTop;

    @BindView(R.id.fl_filter_intensity)
    FrameLayout flFilterIntensity;

    @BindView(R.id.seek_filter)
    AppCompatSeekBar seekFilter;

    public BgEditPanel bgEditPanel;

    public FrameEditPanel frameEditPanel;

    private OKStickerView currentStickerEditView;

    public OKStickerView currentTextStickerView;

    private HelperView helperView;

    private GradationView gradationView;

    private View currentGradationView;

    public ImageEditView1 currentImageEditView;

    public OKStickerView currentMoveView;


    private NudgeEditPanel nudgeEditPanel;

    private OpacityEditPanel opacityEditPanel;

    @Override
    public void onTrimClick(int type) {
        // Type 0 trims the background video, but only when the background has media. Type 1 trims
        // the selected item.
        if (type == 0) {
            if (template.backgroundElement.mediaElement != null) {
                mediaSelectMode = 1000;
                gotoVideoEditPage(backgroundVideoView.getVideoPath(), backgroundVideoView);
            }
        } else if (type == 1) {
            if (currentImageEditView != null) {
                mediaSelectMode = 1001;
                gotoVideoEditPage(currentImageEditView.getVideoPath(), currentImageEditView);
            }
        }
    }

    @Override
    public void onFrameClick() {
        if (currentImageEditView != null) {
            if (frameEditPanel == null) {
                frameEditPanel = new FrameEditPanel(this, rlMain, this);
            }
            // Opening the frame panel again while it is already showing does nothing.
            if (!frameEditPanel.isShow) {
                // The dynamic view's location is saved before the panel opens and shifts the edit
                // area.
                currentImageEditView.getDynamicView().saveLocation(editViewW, editViewH);
                frameEditPanel.setListener(new FrameEditPanel.OnScrollListener() {
                    @Override
                    public void onScroll(float dis) {
                        // The panel is 255dp tall. Scrolling adds dis to that offset for the edit
                        // area.
                        changeEditView(DensityUtil.dp2px(255) + dis);
                    }
                });
                frameEditPanel.showFrameEditPanel(currentImageEditView.getDynamicView().getElements());
                hideTop(DensityUtil.dp2px(255));
            }
        }
    }

    @Override
    public void onDeleteText() {
        if (currentTextStickerView != null) {
            onDeleteClick(currentTextStickerView);
        }
    }

    @Override
    public void onDeleteSticker() {
        if (currentStickerEditView != null) {
            onDeleteClick(currentStickerEditView);
        }
    }

    @Override
    public void onDuplicate(int stickerType) {
        if (stickerType == 2) {
            if (currentTextStickerView != null) {
                TextElement textElement = new TextElement();
                ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().copy(textElement);
                textElement.roration = currentTextStickerView.getRotation();
                textElement.alpha = currentTextStickerView.getContentView().getAlpha();

                Log.e("EditActivity", "onDuplicate1: " + textElement.fontSize);
                // place the copy 25dp away, on the side that still fits inside the edit area
                float x;
                float y;
                // If stepping right would pass the right edge, step left instead, clamped at 0.
                // For example, with a width of 1000, x 900 and a view width of 200, x becomes 900
                // minus 25dp.
                if (currentTextStickerView.getX() + currentTextStickerView.getWidth() + DensityUtil.dp2px(25) > levelEditView.getWidth()) {
                    x = currentTextStickerView.getX() - DensityUtil.dp2px(25);
                    if (x < 0) {
                        x = 0;
                    }
                } else {
                    x = currentTextStickerView.getX() + DensityUtil.dp2px(25);
                }
                if (currentTextStickerView.getY() + currentTextStickerView.getHeight() + DensityUtil.dp2px(25) > levelEditView.getHeight()) {
                    y = currentTextStickerView.getY() - DensityUtil.dp2px(25);
                    if (y < 0) {
                        y = 0;
                    }
                } else {
                    y = currentTextStickerView.getY() + DensityUtil.dp2px(25);
                }
                currentTextStickerView.setShowBorderAndIcon(false);

                if (template.textElements == null) {
                    template.textElements = new ArrayList<>();
                }
                // The text element is registered in the template before its view is created. The
                // sticker branch registers its element after creating the view.
                template.textElements.add(textElement);
                // The width and height arguments are read from the original view before
                // currentTextStickerView is reassigned, so the copy gets the original's size.
                currentTextStickerView = createTextElement((int) x, (int) y, currentTextStickerView.getWidth(), currentTextStickerView.getHeight(), textElement);
                if (currentTextStickerView != null) {
                    currentTextStickerView.setShowBorderAndIcon(true);
                    currentMoveView = currentTextStickerView;
                    updateMoveViewLocation();
                }
            }
        } else if (stickerType == 1) {
            if (currentStickerEditView != null) {
                StickerElement stickerElement = new StickerElement();
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.copy(stickerElement);
                stickerElement.roration = currentStickerEditView.getRotation();
                // getStickerAlpha is on a 0..255 scale and the element stores 0..1. For example,
                // 204 becomes 0.8.
                stickerElement.alpha = ((StickerImageView) currentStickerEditView.getContentView()).getStickerAlpha() / 255f;
                // place the copy 25dp away, on the side that still fits inside the edit area
                float x;
                float y;
                if (currentStickerEditView.getX() + currentStickerEditView.getWidth() + DensityUtil.dp2px(25) > levelEditView.getWidth()) {
                    x = currentStickerEditView.getX() - DensityUtil.dp2px(25);
                    if (x < 0) {
                        x = 0;
                    }
                } else {
                    x = currentStickerEditView.getX() + DensityUtil.dp2px(25);
                }
                if (currentStickerEditView.getY() + currentStickerEditView.getHeight() + DensityUtil.dp2px(25) > levelEditView.getHeight()) {
                    y = currentStickerEditView.getY() - DensityUtil.dp2px(25);
                    if (y < 0) {
                        y = 0;
                    }
                } else {
                    y = currentStickerEditView.getY() + DensityUtil.dp2px(25);
                }
                currentStickerEditView.setShowBorderAndIcon(false);
                currentStickerEditView = createStickerElement((int) x, (int) y, currentStickerEditView.getWidth(), currentStickerEditView.getHeight(), stickerElement, true);
                if (currentStickerEditView != null) {
                    currentStickerEditView.setShowBorderAndIcon(true);
                    currentMoveView = currentStickerEditView;
                    updateMoveViewLocation();
                }
                if (template.stickerElements == null) {
                    template.stickerElements = new ArrayList<>();
                }
                template.stickerElements.add(stickerElement);
            }
        }
    }

    @Override
    public void onNudge(final int type) {
        View contentView = null;
        // Type 2 is text, 1 is a sticker, and 0 is the selected media group. A null content view
        // shows no panel.
        if (type == 2) {
            try {
                contentView = currentTextStickerView;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return;
            }
        } else if (type == 1) {
            contentView = currentStickerEditView;
        } else if (type == 0) {
            contentView = currentImageEditView.getDynamicView();
        }
        if (contentView != null) {
            if (nudgeEditPanel == null) {
                nudgeEditPanel = new NudgeEditPanel(this, rlMain, this);
            } else {
                rlMain.bringChildToFront(nudgeEditPanel.panelView);
            }
            hideTop(DensityUtil.dp2px(210));
            // Rotation is normalised to the range (-180, 180] for the panel. For example, 270
            // becomes -90.
            int rotation = (int) (contentView.getRotation() > 180 ? contentView.getRotation() - 360 : contentView.getRotation());
            // The size is passed relative to MAX_SIZE, using the width after scaling. For example,
            // a width of 400 at scale 1.5 with MAX_SIZE 1200 gives 0.5.
            nudgeEditPanel.showNudgeEditPanel(contentView.getWidth() * contentView.getScaleX() / MAX_SIZE, rotation, contentView.getX(), contentView.getY(), type);
        }
    }

    @Override
    public void onDeleteMedia(boolean refreshBackground) {
        if (currentImageEditView != null) {
            dynamicViews.remove(currentImageEditView.getDynamicView());
            levelEditView.removeView(currentImageEditView.getDynamicView());
            for (ImageEditView1 imageEditView1 : currentImageEditView.getDynamicView().getEditView1List()) {
                // coverImageViews and imageEditViews are parallel lists, so the same index is
                // removed from both. Views that are not in the lists are skipped.
                int index = imageEditViews.indexOf(imageEditView1);
                if (index >= 0 && index < imageEditViews.size()) {
                    coverImageViews.remove(index);
                    imageEditViews.remove(index);
                }
                // The control view is hidden for every view in the group, including ones that are
                // not in imageEditViews.
                imageEditView1.showControView(false);
                // Only a view that holds video content has a surface to release.
                if (imageEditView1.isHasContent() && imageEditView1.isVideo()) {
                    imageEditView1.deleteVideoSurface();
                }
            }
            if (template.cutPieceElements != null) {
                // The element list of the removed group is dropped from the template as well.
                template.cutPieceElements.remove(currentImageEditView.getDynamicView().getElements());
            }

            if (refreshBackground) {
                // The borders are hidden and the top bar restored only when a refresh is
                // requested.
                hideAllBorder(true, true, true);
                if (flTop.getVisibility() == View.GONE) {
                    showTop();
                }
            }
        }
    }

    @Override
    public void onOpacityClick(final int opacityType) {
        // 255 (fully opaque) is passed to the panel for any other type, or when nothing is
        // selected.
        int alpha = 255;
        if (opacityType == 2) {
            try {
                if (currentTextStickerView != null) {
                    // View alpha is 0..1 and the panel works on 0..255. For example, 0.5 becomes
                    // 127 after truncation.
                    alpha = (int) (currentTextStickerView.getContentView().getAlpha() * 255f);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return;
            }
        } else if (opacityType == 1) {
            if (currentStickerEditView != null) {
                alpha = ((StickerImageView) currentStickerEditView.getContentView()).getStickerAlpha();
            }
        }
        if (opacityEditPanel == null) {
            opacityEditPanel = new OpacityEditPanel(rlMain, this);
        } else {
            rlMain.bringChildToFront(opacityEditPanel.panelView);
        }
        opacityEditPanel.showBrushOpacityEditPanel(opacityType, alpha);
    }

    @Override
    public void onReplaceBg() {
        if (bgEditPanel == null) {
            // The panel is created once and reused. On reuse it is brought above the other
            // children of rlMain.
            bgEditPanel = new BgEditPanel(this, rlMain, this);
        } else {
            rlMain.bringChildToFront(bgEditPanel.panelView);
        }
        // The scroll listener is replaced on every open.
        bgEditPanel.setListener(new BgEditPanel.OnScrollListener() {
            @Override
            public void onScroll(float dis) {
                changeEditView(DensityUtil.dp2px(255) + dis);
            }
        });
        bgEditPanel.showBgEditPanel(template.backgroundElement);
        hideTop(DensityUtil.dp2px(255));
    }

    @Override
    public void downloadOpencvSo() {
        // The download is started before its progress dialog is shown.
        ResManager.getInstance().downloadOpencv();
        OpencvDownloadDialog dialog = new OpencvDownloadDialog(this, new DownloadCallback() {
            @Override
            public void onDownloadFinished() {
                // A download can finish without the library file existing; in that case nothing
                // happens.
                if (ResManager.getInstance().opencvPath().exists()) {
                    try {
                        // Loading succeeds only from an absolute path. On success, the outline
                        // action that needed the library is run again with argument 1.
                        System.load(ResManager.getInstance().opencvPath().getAbsolutePath());
                        ConfigManager.getInstance().opencvLoad = true;
                        outlineClick(1);
                    } catch (UnsatisfiedLinkError e) {
                        // The flag is reset on a failed load, so a later attempt tries again.
                        ConfigManager.getInstance().opencvLoad = false;
                        ToastUtil.showMessageShort("System load Opencv error,please try again");
                    }
                }
            }

            @Override
            public void onDownloadFailed() {
                OpencvDownFailDialog opencvDownFailDialog = new OpencvDownFailDialog(EditActivity.this, new OpencvDownFailDialog.opencvDownfailCallback() {
                    @Override
                    public void retry() {
                        // Each retry starts a new download and shows a fresh dialog.
                        downloadOpencvSo();
                    }
                }, "Preparing AI plugin for\nStroke Effect");
                opencvDownFailDialog.show();
            }

            @Override
            public void onDownloadCancel() {
                ResManager.getInstance().cancelDownloadOpencv();
            }
        }, 1);
        dialog.show();
    }

    @Override
    public void toAlbum() {
        // Mode 1000 marks the selection as targeting the background; 1001 targets the current
        // item. The same values are used in onTrimClick.
        mediaSelectMode = 1000;
        backgroundVideoView.pause();
        int imageCount = measureImageCount();
        int videoCount = measureVideoCount();
        // the media already used as background is not counted again
        if (template.backgroundElement != null && (template.backgroundElement.backgroundType == 105 || template.backgroundElement.backgroundType == 107) && template.backgroundElement.backgroundPath != null) {
            imageCount--;
        } else if (template.backgroundElement != null && template.backgroundElement.backgroundType == 108 && template.backgroundElement.backgroundPath != null) {
            videoCount--;
        }
        // The adjusted counts are stored before the picker opens, so the picker can read them from
        // preferences.
        SharePreferenceUtil.save("imageCount", imageCount);
        SharePreferenceUtil.save("videoCount", videoCount);
        gotoSelectPhoto(PictureMimeType.ofAll(), false);
    }

    @Override
    public void onSelectBg(Background bg) {
        // The bitmap is sampled down toward the edit area's size. If decoding fails, the
        // background and template are left unchanged.
        Bitmap bgBitmap = ImageUtil.decodeSampledBitmap(ResManager.getInstance().bgPath(bg.fileName).getPath(), editViewW, editViewH);
        if (bgBitmap != null) {
            background.setImage(bgBitmap);
            setBackgroundCenterCrop(bgBitmap.getWidth(), bgBitmap.getHeight());
            background.setVisibility(View.VISIBLE);
            // The background video is removed so the still image shows, and the type becomes 107
            // to match.
            backgroundVideoView.deleteVideo();
            template.backgroundElement.backgroundPath = bg.fileName;
            template.backgroundElement.group = bg.group;
            template.backgroundElement.backgroundType = 107;
            template.backgroundElement.free = bg.free;
            // Listeners are told that the background changed. The two flags are passed as false
            // and true.
            EventBus.getDefault().post(new BgChangeEvent(false, true));
        }
    }

    @Override
    public void onFilterSelect(Filter filter, int type) {
        if (type != 2) {
            Filter filterSelect = null;
            // One copy per filter name is kept, so intensity changes survive reselecting the same
            // filter. The incoming filter is copied rather than modified.
            for (Filter fil : filters) {
                if (filter.name.equals(fil.name)) {
                    filterSelect = fil;
                    break;
                }
            }
            if (filterSelect == null) {
                filterSelect = filter.copy();
                filters.add(filterSelect);
            }
            // The "original.png" lookup hides the intensity slider.
            if ("original.png".equals(filterSelect.lookUpImage)) {
                flFilterIntensity.setVisibility(View.GONE);
            } else {
                flFilterIntensity.setVisibility(View.VISIBLE);
            }
            // Intensity 0..1 maps to seek progress 0..100. For example, 0.75 becomes 75.
            seekFilter.setProgress((int) (filterSelect.intensity * 100));
            if (currentImageEditView != null && currentImageEditView.getMediaElement() != null) {
                currentImageEditView.getMediaElement().filter = filterSelect;
                if (!currentImageEditView.isVideo()) {
                    currentImageEditView.updateFilter();
                } else {
                    currentImageEditView.updateVideoParams();
                }
            } else {
                template.backgroundElement.filter = filterSelect;
                updateBackgroundFilter();
            }
        } else {
            // Type 2 applies the filter straight to the selected sticker without caching it in
            // filters.
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.filter = filter;
                ((StickerImageView) currentStickerEditView.getContentView()).setFilter(filter);
            }
        }
        Log.e("EditActivity", "onFilterSelect: ");
    }

    @Override
    public void onMove(final DynamicView dynamicView, float x, float y) {
        if (flTop.getVisibility() == View.GONE) {
            showTop();
        }
        // The distance is measured between the centre of the dragged view and the centre of the
        // edit area. The view/2 terms use integer division.
        int topDis = (int) Math.abs(y + dynamicView.getHeight() / 2 - editViewH / 2);
        int leftDis = (int) Math.abs(x + dynamicView.getWidth() / 2 - editViewW / 2);
        // snap to the center lines when close enough
        if (leftDis < 20) {
            helperView.setVisibility(View.VISIBLE);
            dynamicView.setX((editViewW - dynamicView.getWidth()) / 2);
        } else {
            helperView.setVisibility(View.INVISIBLE);
        }
        // This branch never hides the helper, so it stays visible when either axis snapped.
        if (topDis < 20) {
            helperView.setVisibility(View.VISIBLE);
            dynamicView.setY((editViewH - dynamicView.getHeight()) / 2);
        }
        editView.bringChildToFront(helperView);
        updateGradationView();
    }

    @Override
    public void front() {
        // The layer choice is closed and the selection cleared even when nothing was selected.
        if (currentGradationView != null) {
            levelEditView.bringChildToFront(currentGradationView);
            Log.e("EditActivity", "front: ");
            rearrange();
        }
        gradationView.setVisibility(View.INVISIBLE);
        currentGradationView = null;
        hideAllBorder(true, true);
        if (flTop.getVisibility() == View.GONE) {
            showTop();
        }
    }

    @Override
    public void back() {
        // bring every other child to the front so the selected one ends up at the bottom
        if (currentGradationView != null) {
            // Snapshot the children first, because every bringChildToFront call changes the child
            // indices. Walking them in the old order keeps the other children in their relative
            // order, and the selected child ends up at index 0.
            viewMap.clear();
            for (int i = 0; i < levelEditView.getChildCount(); i++) {
                viewMap.put(i, levelEditView.getChildAt(i));
            }
            for (int i = 0; i < levelEditView.getChildCount(); i++) {
                if (viewMap.get(i) != currentGradationView) {
                    levelEditView.bringChildToFront(viewMap.get(i));
                }
            }
            rearrange();
        }
        gradationView.setVisibility(View.INVISIBLE);
        currentGradationView = null;
        hideAllBorder(true, true);
        if (flTop.getVisibility() == View.GONE) {
            showTop();
        }
    }

    @Override
    public void frontWard() {
        // move the selected child one level up by reordering it and the children above the next one
        if (currentGradationView != null) {
            // The index is read before the snapshot is taken, so it matches the keys used in
            // viewMap.
            int index = levelEditView.indexOfChild(currentGradationView);
            viewMap.clear();
            for (int i = 0; i < levelEditView.getChildCount(); i++) {
                viewMap.put(i, levelEditView.getChildAt(i));
            }
            // Example with children A, B, C, D and B selected (index 1). Bringing B to the front
            // gives A, C, D, B; bringing D (old index 3) to the front then gives A, C, B, D. So B
            // moves one level up, directly above C. When the selected child is already on top, the
            // order does not change.
            for (int i = 0; i < levelEditView.getChildCount(); i++) {
                if (i == index) {
                    levelEditView.bringChildToFront(viewMap.get(i));
                } else if (i >= index + 2) {
                    levelEditView.bringChildToFront(viewMap.get(i));
                }

            }
            rearrange();
        }
        gradationView.setVisibility(View.INVISIBLE);
        currentGradationView = null;
        hideAllBorder(true, true);
        if (flTop.getVisibility() == View.GONE) {
            showTop();
        }
    }
}
