package com.talrivo.photocollage.activity;

import android.animation.Animator;
import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.NewAssets;
import com.talrivo.photocollage.bean.StickerGroup;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.doodle.DoodleView1;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.MathUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.view.CutoutDisplayView;
import com.talrivo.photocollage.view.DynamicView;
import com.talrivo.photocollage.view.GradationView;
import com.talrivo.photocollage.view.ImageEditView1;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.SaveTipDialog;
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
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public class EditActivity extends Activity implements View.OnClickListener,
        OKStickerView.OnOperationListener, KeyboardInputPanel.KeyboardInputPanelCallback,
        View.OnTouchListener,
        StickerEditPanel.StickerEditPanelCallback,
        SaveTipDialog.SaveDialogCallback, ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener, VideoExporter.MediaExportCallback, ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback, BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener, GradationView.GradationCallback, BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback, TextEditCallback, BrushEditCallback , DownloadDialog.AssetsDownloadCallback, BackEditDialog.BackEditCallback, NudgeEditPanel.NudgeEditPanelCallback, FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback, CutoutDisplayView.CutoutDisplayViewCallback, GrabCutPanel.GrabCutPanelCallback, ColorPickerPanel.ColorSelectCallback {
    /**
     * textTip is static, so the last setTip call decides it for every instance.
     */
    public static String textTip;
    public List<ImageEditView1> imageEditViews = new ArrayList<>();
    public float startY;
    public int editViewW, editViewH;
    public FrameLayout editView;
    public ImageEditView1 backgroundVideoView;
    public GPUImageView background;
    public DoodleView1 doodleView;
    public OKStickerView currentTextStickerView;
    public Template template;
    private LooperHandler handler;
    public ImageEditView1 currentImageEditView;
    private BrushPanel brushPanel;
    @BindView(R.id.preview_mask)
    View previewMask;
    @BindView(R.id.preview_group)
    RelativeLayout previewGroup;
    public StickerEditPanel stickerEditPanel;

    private void initNewAsset() {
        String mediaPath = getIntent().getStringExtra("mediaPath");
        String newAssetType = getIntent().getStringExtra("newAssetType");
        // A missing mediaType is treated as 1, the image branch.
        int mediaType = getIntent().getIntExtra("mediaType", 1);
        int position = getIntent().getIntExtra("selectPos", -1);
        // Removing the index means a later call on the same intent reads -1, finds no asset and
        // returns early, so one asset is applied only once.
        getIntent().removeExtra("selectPos");
        String videoCoverPath = getIntent().getStringExtra("videoCoverPath");
        boolean hasAudio = getIntent().getBooleanExtra("hasAudio", true);
        long startTime = getIntent().getLongExtra("startTime", 0);
        // These defaults apply when the caller gives no trim range.
        long endTime = getIntent().getLongExtra("endTime", 1000000);
        int angle = getIntent().getIntExtra("angle", 0);

        NewAssets assets = null;
        // A missing list or an index outside it leaves assets null, so the method does nothing at
        // all.
        if (position >= 0 && ConfigManager.getInstance().getNewAssetsList() != null && position < ConfigManager.getInstance().getNewAssetsList().size()) {
            assets = ConfigManager.getInstance().getNewAssetsList().get(position);
        }
        if (assets == null) {
            return;
        }
        // Without a media path, the asset is applied to the background, a sticker or text. With a
        // path, a media element is created first and the asset is applied to it.
        if (mediaPath == null) {
            if ("BACKGROUND".equals(newAssetType)) {
                if (assets != null && assets.background != null) {
                    onSelectBg(assets.background);
                }
                onReplaceBg();
            }
            if ("STICKER".equals(newAssetType)) {
                hideAllBorder(true, true);
                if (assets != null && assets.sticker != null) {
                    onNewSticker();
                    List<StickerGroup> groups = ConfigManager.getInstance().getStickerGroup();
                    if (groups != null && groups.size() > 0) {
                        // assets is assigned twice, so it is not effectively final. Each lambda
                        // needs a final copy like this one.
                        NewAssets finalAssets = assets;
                        for (StickerGroup sticker : groups) {
                            if (assets.sticker.group.equals(sticker.category)) {
                                // This runs 100 ms later, after onNewSticker. The loop stops at
                                // the first group whose category matches.
                                ThreadHelper.runOnUIThread(() -> {
                                    stickerEditPanel.setSelectGroup(sticker);
                                    stickerEditPanel.setSelectedSticker(finalAssets.sticker);
                                }, 100);
                                break;
                            }
                        }
                    }
                }
            }
            if ("FONT".equals(newAssetType)) {
                addText();
                NewAssets finalAssets1 = assets;
                // The font is applied on a later UI pass, after addText. fontClick runs even when
                // the asset carries no font or no text view exists.
                ThreadHelper.runOnUIThread(() -> {
                    if (finalAssets1 != null && finalAssets1.font != null) {
                        if (currentTextStickerView != null) {
                            ((StrokeTextView) currentTextStickerView.getContentView()).setTypeface(finalAssets1.font.fontName);
                            ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().fontFree = finalAssets1.font.isFree;
                            adjustStickerViewSizeWithTextOfContentView(((StrokeTextView) currentTextStickerView.getContentView()).getTextElement());
                        }
                    }
                    fontClick();
                });
            }
            if ("COLOR".equals(newAssetType)) {
                addText();
                NewAssets finalAssets2 = assets;
                ThreadHelper.runOnUIThread(() -> {
                    if (finalAssets2 != null && finalAssets2.materail != null) {
                        onSelectMaterail(finalAssets2.materail, 0);
                    }
                    colorText();
                });
            }
            handler.sendEmptyMessageDelayed(0, 50);
        } else {
            if (mediaType == 1) {
                if (template.cutPieceElements == null) {
                    template.cutPieceElements = new ArrayList<>();
                }
                // The new element always uses the fixed frame at index 5 of frame group 2. The
                // copy is what the template keeps.
                CutPieceElements cutPieceElements = ConfigManager.getInstance().getFrameGroup().get(2).frames.get(5).copy();
                template.cutPieceElements.add(cutPieceElements);
                MathUtil.Rect rect;
                // Wider areas lay the piece out in 0.5625 of the width. For 1080x1440 the ratio is
                // 0.75, so the width becomes (int)607.5 = 607. For 1080x1920 the ratio is 0.5625,
                // so the full width is used.
                if ((float) editViewW / editViewH > 0.6625f) {
                    rect = DensityUtil.calculatePosition(cutPieceElements.constraints, (int) (editViewW * 0.5625f), editViewH);
                } else {
                    rect = DensityUtil.calculatePosition(cutPieceElements.constraints, editViewW, editViewH);
                }
                createMediaElement(mediaPath, 1, (int) rect.width, (int) rect.height, null, true, 0, 0, 0, cutPieceElements);
                NewAssets finalAssets3 = assets;
                // This relies on createMediaElement having set currentImageEditView.
                currentImageEditView.showControView(true);
                // A filter asset takes precedence over a frame. The filter panel opens even when
                // the asset has no filter.
                if ("FILTER".equals(newAssetType)) {
                    if (assets != null && assets.filter != null) {
                        onFilterSelect(assets.filter, 1);
                    }
                    onFilterClick(1);
                } else if (finalAssets3 != null && finalAssets3.frame != null) {
                    // The frame is applied 200 ms later rather than right after the element is
                    // created.
                    ThreadHelper.runOnUIThread(() -> {
                        onSelectFrame(finalAssets3.frame);
                        onFrameClick();
                    }, 200);
                }
            } else if (assets != null) {
                NewAssets finalAssets4 = assets;
                if (mediaType == 2) {
                    if (template.cutPieceElements == null) {
                        template.cutPieceElements = new ArrayList<>();
                    }
                    CutPieceElements cutPieceElements = ConfigManager.getInstance().getFrameGroup().get(2).frames.get(5).copy();
                    template.cutPieceElements.add(cutPieceElements);
                    MathUtil.Rect rect;
                    if ((float) editViewW / editViewH > 0.6625f) {
                        rect = DensityUtil.calculatePosition(cutPieceElements.constraints, (int) (editViewW * 0.5625f), editViewH);
                    } else {
                        rect = DensityUtil.calculatePosition(cutPieceElements.constraints, editViewW, editViewH);
                    }
                    createMediaElement(mediaPath, 2, (int) rect.width, (int) rect.height, videoCoverPath, hasAudio, angle, startTime, endTime, cutPieceElements);
                    // Video setup waits 200 ms. The frame step then waits another 2000 ms, so it
                    // runs about 2.2 s after the element is created.
                    ThreadHelper.runOnUIThread(() -> {
                        currentImageEditView.showControView(true);
                        if ("FILTER".equals(newAssetType)) {
                            if (finalAssets4 != null && finalAssets4.filter != null) {
                                onFilterSelect(finalAssets4.filter, 1);
                            }
                            onFilterClick(1);
                        } else {
                            ThreadHelper.runOnUIThread(() -> {
                                if (finalAssets4 != null && finalAssets4.frame != null) {
                                    onSelectFrame(finalAssets4.frame);
                                }
                                onFrameClick();
                            }, 2000);
                        }
                    }, 200);
                    handler.sendEmptyMessageDelayed(0, 50);
                }
            }
            handler.sendEmptyMessageDelayed(0, 50);
        }
    }

    private void setTip() {
        // The literal comes first, so a null language falls through to the English default like
        // any unmatched code.
        if ("ru".equals(MyApplication.language)) {
            textTip = "Дважды нажмите,\n чтобы редактировать";
        } else if ("th".equals(MyApplication.language)) {
            textTip = "แตะสองครั้งเพื่อแก้ไข";
        } else if ("pt".equals(MyApplication.language)) {
            textTip = "Clique duas vezes\n para editar";
        } else if ("in".equals(MyApplication.language)) {
            textTip = "Ketuk dua kali \nuntuk mengedit";
        } else {
            textTip = "Double Tap to Edit Text";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("EditActivity", "onResume: ");
        if (template != null) {
            // Background type 108 plays through backgroundVideoView and is resumed here. Any other
            // type, or no background element, re-renders the GPU view instead.
            if (template.backgroundElement == null || template.backgroundElement.backgroundType != 108) {
                background.requestRender();
            } else {
                if (!backgroundVideoView.isPlaying()) {
                    backgroundVideoView.play();
                }
            }
            if (brushPanel != null && brushPanel.isShow) {
                // Posting defers this until the view is laid out. The runnable can run after the
                // activity is destroyed, so that case is checked first.
                editView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!EditActivity.this.isDestroyed()) {
                            doodleView.setVisibility(View.VISIBLE);
                            editView.bringChildToFront(doodleView);
                        }
                    }
                });
            }
        }
        // Video items re-render from their decoder's surface texture and rewind to the start.
        // Image items only re-render, and items without content are skipped.
        for (ImageEditView1 imageEditView : imageEditViews) {
            if (imageEditView.isHasContent() && imageEditView.isVideo()) {
                imageEditView.getVideoSurfaceView().requestRender(imageEditView.getController().getVideoDecoder().getSurfaceTexture());
                imageEditView.seekToHead();
            } else if (imageEditView.isHasContent() && !imageEditView.isVideo()) {
                imageEditView.imageView.requestRender();
            }
        }
        // Only the current item is restarted. The others stay at their first frame.
        if (currentImageEditView != null && currentImageEditView.isHasContent() && currentImageEditView.isVideo()) {
            if (!currentImageEditView.isPlaying()) {
                currentImageEditView.playFromHead();
            }
        }
        // This event is posted on every resume, not only the first.
        EventBus.getDefault().post(new VipStateChangeEvent("com.talrivo.photocollage.allframes"));
    }

    private void initPreview() {
        // Dragging the mask moves the preview. Releasing either snaps it back or throws it off
        // screen.
        previewMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        float dis = event.getY() - startY;
                        // Drags shorter than a quarter of the screen snap back. On a 2400 px
                        // screen that limit is 600 px.
                        if (Math.abs(dis) < DensityUtil.getScreenHeight() / 4f) {
                            previewGroup.animate().setDuration(300).y(0f);
                            previewMask.animate().alpha(1).setDuration(300);
                            return true;
                        }

                        previewMask.animate().alpha(0).setDuration(300);
                        // The drag's sign picks the exit direction: downward drags leave through
                        // the bottom, upward drags through the top.
                        previewGroup.animate().setDuration(300).y(dis > 0 ? DensityUtil.getScreenHeight() : -DensityUtil.getScreenHeight()).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    previewGroup.setVisibility(View.INVISIBLE);
                                    previewMask.setVisibility(View.INVISIBLE);
                                    // The listener is cleared so that later snap-back animations
                                    // on the same animator do not hide the preview again.
                                    previewGroup.animate().setListener(null);
                                    ThreadHelper.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isDestroyed()) {
                                                try {
                                                    previewMask.setAlpha(1f);
                                                    // After 50 ms the group is parked one screen height
                                                    // down, whichever way it left, with the mask opaque
                                                    // again.
                                                    previewGroup.setY(DensityUtil.getScreenHeight());
                                                } catch (NullPointerException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }, 50);
                                } catch (NullPointerException e) {

                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dis1 = event.getY() - startY;
                        // Alpha falls linearly with distance. A drag of half the screen height
                        // gives 0.5.
                        previewMask.setAlpha(1 - Math.abs(dis1) / DensityUtil.getScreenHeight());
                        previewGroup.setY(dis1);
                    // MOVE falls through to default. Every event is consumed, so touches never
                    // reach views below the mask.
                    default:
                        return true;
                }
            }
        });
    }
}
