package com.talrivo.photocollage.activity;
import android.app.Activity;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.dialog.ExportDialog;
import com.talrivo.photocollage.doodle.DoodleView1;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.view.BrushPreviewView;
import com.talrivo.photocollage.view.CutoutDisplayView;
import com.talrivo.photocollage.view.DynamicView;
import com.talrivo.photocollage.view.GradationView;
import com.talrivo.photocollage.view.ImageEditView1;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.SaveTipDialog;
import com.talrivo.photocollage.view.StickerImageView;
import com.talrivo.photocollage.view.StrokeTextView;
import com.talrivo.photocollage.view.panel.BgEditPanel;
import com.talrivo.photocollage.view.panel.BrushOpacityEditPanel;
import com.talrivo.photocollage.view.panel.BrushPanel;
import com.talrivo.photocollage.view.panel.BrushSizeEditPanel;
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
import com.talrivo.photocollage.view.panel.TextOutlineEditPanel;
import com.talrivo.photocollage.view.panel.TextShadowEditPanel;
import com.talrivo.photocollage.view.panel.TextSpacingEditPanel;
import com.talrivo.photocollage.view.tool.BaseTool;

/**
 * Hosts the editor and is the callback target for every panel and dialog. Panels are created on
 * first use inside rlMain and reused afterwards.
 */
public class EditActivity extends Activity implements View.OnClickListener, OKStickerView.OnOperationListener, KeyboardInputPanel.KeyboardInputPanelCallback, View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback,
        SaveTipDialog.SaveDialogCallback, ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener, VideoExporter.MediaExportCallback, ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback,
        BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener,
        GradationView.GradationCallback, BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback, TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback, BackEditDialog.BackEditCallback ,NudgeEditPanel.NudgeEditPanelCallback,
        FrameEditPanel.FrameCallback ,OpacityEditPanel.OpacityEditPanelCallback ,CutoutDisplayView.CutoutDisplayViewCallback,GrabCutPanel.GrabCutPanelCallback,ColorPickerPanel.ColorSelectCallback{


    /**
     * Base width that nudge scale factors are multiplied by in onViewSizeChange and onCancelNudge.
     */
    public static float MAX_SIZE;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;

    public ImageEditView1 currentImageEditView;
    private OKStickerView currentStickerEditView;
    public OKStickerView currentTextStickerView;
    public ImageView deleteBtn;
    public OKStickerView currentMoveView;
    @BindView(R.id.moveView)
    ImageView moveView;
    public BrushPreviewView brushPreviewView;
    public BrushPreviewView eraserPreviewView;
    public ExportDialog exportDialog;
    public VideoExporter videoExporter;
    public DoodleView1 doodleView;
    public TextOutlineEditPanel outlineEditPanel;

    public TextShadowEditPanel shadowEditPanel;

    public TextSpacingEditPanel spacingEditPanel;

    public MaterailEditPanel materailEditPanel;

    private BrushSizeEditPanel brushSizeEditPanel;

    private BrushOpacityEditPanel brushOpacityEditPanel;
    private BrushPanel brushPanel;


    /**
     * Bounds that resetLocationIcon keeps the delete button inside.
     */
    public int editViewW;
    public int editViewH;


    @Override
    public void outlineClick(int type) {
        // Type 2 edits the selected text sticker and type 1 the selected image sticker. Other
        // types, or no selection, do nothing.
        if (type == 2) {
            if (currentTextStickerView != null) {
                if (outlineEditPanel == null) {
                    outlineEditPanel = new TextOutlineEditPanel(EditActivity.this, rlMain, this);
                } else {
                    // A reused panel is raised above views added since it was built, or it could
                    // be drawn underneath them.
                    rlMain.bringChildToFront(outlineEditPanel.panelView);
                }
                // Hides the top area by the panel's height so the panel has room to show.
                hideTop(DensityUtil.dp2px(210.0F));
                TextElement textElement = ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement();
                outlineEditPanel.showOutlineEditPanel(textElement.outlineSize, textElement.outlineColor, type);
            }
        } else if (type == 1) {
            if (currentStickerEditView != null) {
                if (outlineEditPanel == null) {
                    outlineEditPanel = new TextOutlineEditPanel(EditActivity.this, rlMain, this);
                } else {
                    rlMain.bringChildToFront(outlineEditPanel.panelView);
                }
                hideTop(DensityUtil.dp2px(210.0F));
                StickerElement stickerElement = ((StickerImageView) currentStickerEditView.getContentView()).stickerElement;
                outlineEditPanel.showOutlineEditPanel(stickerElement.outlineSize, stickerElement.outlineColor, type);
            }
        }
    }

    @Override
    public void shadowClick(int type) {
        // Same type mapping as outlineClick. The shadow panel is seeded with size, opacity and
        // colour from the selected element.
        if (type == 2) {
            if (currentTextStickerView != null) {
                if (shadowEditPanel == null) {
                    shadowEditPanel = new TextShadowEditPanel(EditActivity.this, rlMain, this);
                } else {
                    rlMain.bringChildToFront(shadowEditPanel.panelView);
                }
                hideTop(DensityUtil.dp2px(210.0F));
                TextElement textElement = ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement();
                shadowEditPanel.showShadowEditPanel(textElement.shadowSize, textElement.shadowOpacity, textElement.shadowColor, type);
            }
        } else if (type == 1){
            if (currentStickerEditView != null) {
                if (shadowEditPanel == null) {
                    shadowEditPanel = new TextShadowEditPanel(EditActivity.this, rlMain, this);
                } else {
                    rlMain.bringChildToFront(shadowEditPanel.panelView);
                }
                hideTop(DensityUtil.dp2px(210.0F));
                StickerElement stickerElement = ((StickerImageView) currentStickerEditView.getContentView()).stickerElement;
                shadowEditPanel.showShadowEditPanel(stickerElement.shadowSize, stickerElement.shadowOpacity, stickerElement.shadowColor, type);
            }
        }

    }

    @Override
    public void spacingClick() {
        if (currentTextStickerView != null) {
            if (spacingEditPanel == null) {
                spacingEditPanel = new TextSpacingEditPanel(EditActivity.this, rlMain, this);
            } else {
                rlMain.bringChildToFront(spacingEditPanel.panelView);

            }
            hideTop(DensityUtil.dp2px(210.0F));
            TextElement textElement = ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement();
            spacingEditPanel.showSpacingEditPanel(textElement.wordSpacing, textElement.lineSpacing);
        }
    }

    @Override
    public void onBrushClick() {
        if (brushPanel == null) {
            brushPanel = new BrushPanel(rlMain, this);
        } else {
            rlMain.bringChildToFront(brushPanel.panelView);
        }
        hideTop(DensityUtil.dp2px(220.0F));
        brushPanel.showBurshPanel();
    }

    @Override
    public void colorBrush() {
        if (doodleView != null) {
            if (materailEditPanel == null) {
                materailEditPanel = new MaterailEditPanel(EditActivity.this, rlMain, this);
            } else {
                rlMain.bringChildToFront(materailEditPanel.panelView);
            }
            hideTop(DensityUtil.dp2px(255.0F));
            // The listener is replaced on every call. Scrolling adds dy to the 255 dp panel height
            // so the edit area follows the panel as it moves.
            materailEditPanel.setListener(new MaterailEditPanel.OnScrollListener() {
                @Override
                public void onScroll(float dy) {
                    changeEditView(DensityUtil.dp2px(255.0F) + dy);
                }
            });
            materailEditPanel.showMaterailEditPanel(doodleView.getMaterail(), doodleView.getColor(), 2);
        }
    }

    @Override
    public void brushSizeClick() {
        if (doodleView != null) {
            if (brushSizeEditPanel == null) {
                brushSizeEditPanel = new BrushSizeEditPanel(rlMain, this);
            } else {
                rlMain.bringChildToFront(brushSizeEditPanel.panelView);
            }
            hideTop(DensityUtil.dp2px(210.0F));
            // The size shown depends on whether the brush (Path) or the eraser (Earser) is active.
            if (doodleView.getType() == DoodleView1.ActionType.Path) {
                brushSizeEditPanel.showBrushSizeEditPanel(doodleView.getSize());
            } else if (doodleView.getType() == DoodleView1.ActionType.Earser) {
                brushSizeEditPanel.showBrushSizeEditPanel(doodleView.getEraserSize());
            }
        }
    }

    @Override
    public void brushOpacityClick() {
        if (doodleView != null) {
            if (brushOpacityEditPanel == null) {
                brushOpacityEditPanel = new BrushOpacityEditPanel(rlMain, this);
            } else {
                rlMain.bringChildToFront(brushOpacityEditPanel.panelView);
            }
            hideTop(DensityUtil.dp2px(210.0F));
            // The opacity shown follows the same brush/eraser choice as brushSizeClick.
            if (doodleView.getType() == DoodleView1.ActionType.Path) {
                brushOpacityEditPanel.showBrushOpacityEditPanel(doodleView.getCurrentAlpha());
            } else if (doodleView.getType() == DoodleView1.ActionType.Earser) {
                brushOpacityEditPanel.showBrushOpacityEditPanel(doodleView.getCurrentEraserAlpha());
            }
        }
    }


    @Override
    public void hideTool() {
        // After borders are cleared, the move target is dropped only if it no longer shows its
        // border. The move handle is then hidden.
        hideAllBorder(true, true);
        if (currentMoveView != null) {
            if (!currentMoveView.isShowBorderAndIcon()) {
                currentMoveView = null;
                moveView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setBrushSize(int size) {
        if (doodleView == null) return;
        if (doodleView.getType() == DoodleView1.ActionType.Path) {
            doodleView.setSize(size);
            brushPreviewView.setSize(size);
            // With a blur mask the preview circle is made 10 px larger than the brush. A size of
            // 30 gives a 40 × 40 circle.
            if (this.brushPreviewView.circleView.getUseBlurMask()) {
                ViewGroup.LayoutParams layoutParams = this.brushPreviewView.circleView.getLayoutParams();
                layoutParams.height = size + 10;
                layoutParams.width = size + 10;
                this.brushPreviewView.circleView.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = this.brushPreviewView.circleView.getLayoutParams();
                layoutParams.width = size;
                layoutParams.height = size;
                this.brushPreviewView.circleView.setLayoutParams(layoutParams);
            }
            showBrushPreview();
        } else {
            doodleView.setEraserSize(size);
            eraserPreviewView.setSize(size);
            // The eraser preview is reset to full alpha when its size changes.
            eraserPreviewView.setAlpha(255);
            ViewGroup.LayoutParams layoutParams = this.eraserPreviewView.circleView.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            this.eraserPreviewView.circleView.setLayoutParams(layoutParams);
            showEraserPreview();
        }
    }

    @Override
    public void setOpacity(int alpha) {
        if (doodleView == null) return;
        if (doodleView.getType() == DoodleView1.ActionType.Path) {
            doodleView.setCurrentAlpha(alpha);
            brushPreviewView.setAlpha(alpha);
            showBrushPreview();
        } else {
            doodleView.setCurrentEraserAlpha(alpha);
            eraserPreviewView.setAlpha(alpha);
            showEraserPreview();
        }
    }


    @Override
    public void onBrushPanleHide() {
        showTop();
    }


    @Override
    public void onDownloadFinished() {
        Log.e("EditActivity", "onDownloadFinished: ");
        Log.e("EditActivity", "createTemplate: 2222222");
        // Assets are ready, so the template can be built now.
        createTemplate();
    }

    @Override
    public void onDownloadFailed() {
        ToastUtil.showMessageLong("Network Error,Assets download failed");
        // Finishing is posted to the UI thread with a 50 ms delay, after the toast has been
        // queued.
        ThreadHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The exit counter only advances when both asset flags are set. onDownloadCancel
                // applies the same rule.
                if (ConfigManager.getInstance().newAsset && ConfigManager.getInstance().showAsset) {
                    SharePreferenceUtil.save("exitFromEdit", SharePreferenceUtil.readInt("exitFromEdit") + 1);
                }
                finish();
            }
        }, 50L);
    }
    @Override
    public void onDownloadCancel() {
        // The pending download is cancelled before the activity finishes.
        ResManager.getInstance().cancel();
        if (ConfigManager.getInstance().newAsset && ConfigManager.getInstance().showAsset) {
            SharePreferenceUtil.save("exitFromEdit", SharePreferenceUtil.readInt("exitFromEdit") + 1);
        }
        finish();
    }

    @Override
    public void sureBackEdit() {
        // The export dialog is closed and any running export is cancelled before leaving, so
        // neither outlives the screen.
        if (exportDialog != null) {
            exportDialog.dismiss();
        }
        if (videoExporter != null) {
            videoExporter.cancelExport();
        }
        backAction();
    }

    @Override
    public void onViewSizeChange(float scale, int viewType) {
        // The panel sends a scale factor, not pixels. For example, a MAX_SIZE of 1000 and a scale
        // of 0.5 give a width of 500. viewType 0 is the image view, 1 the sticker and 2 the text
        // sticker; any other value is ignored.
        float newViewWidth = MAX_SIZE * scale;
        if (viewType == 0) {
            if (currentImageEditView != null) {
                currentImageEditView.getDynamicView().resetLocationWidthSize(newViewWidth);
                // Only the image case moves the delete button, because resetLocationIcon takes an
                // ImageEditView1.
                resetLocationIcon(currentImageEditView);
            }
        } else if (viewType == 1) {
            if (currentStickerEditView != null) {
                currentStickerEditView.resetLocationWidthSize(newViewWidth);

            }
        } else if (viewType == 2) {
            if (currentTextStickerView != null) {
                currentTextStickerView.resetLocationWidthSize(newViewWidth);

            }
        }
    }

    // Places the delete button at the rotated and scaled top-right corner of the view, kept inside the edit area
    public void resetLocationIcon(ImageEditView1 dynamicView) {
        DynamicView dynamicView1 = dynamicView.getDynamicView();
        dynamicView1.setSelect(true);
        if (deleteBtn != null) {
            // Anchor point before transforming: the view's right edge and top edge, each pulled in
            // by half of the 40 dp delete button, so the button's centre sits just inside that
            // corner.
            float x = dynamicView1.getX() + dynamicView.getX() + dynamicView.width - DensityUtil.dp2px(40.0F) / 2.0F;
            float y = dynamicView1.getY() + dynamicView.getY() + DensityUtil.dp2px(40.0F) / 2.0F;
            Log.e("EditActivity", "showIcon: width : " + dynamicView.width);
            Log.e("EditActivity", "showIcon: x: " + x + " y: " + y + " rotation: " + dynamicView1.getRotation() + " scale: " + dynamicView1.getScaleX());
            float[] point = new float[]{x, y};
            Matrix matrix = new Matrix();
            // Rotation is applied first, then scale, both about the view's centre. getWidth() and
            // getHeight() are ints, so the halving is integer division and an odd size drops half
            // a pixel.
            matrix.setRotate(dynamicView1.getRotation(), dynamicView1.getX() + (dynamicView1.getWidth()) / 2, dynamicView1.getY() + (dynamicView1.getHeight()) / 2);
            matrix.postScale(dynamicView1.getScaleX(), dynamicView1.getScaleY(), dynamicView1.getX() + (dynamicView1.getWidth() ) / 2, dynamicView1.getY() + (dynamicView1.getHeight() ) / 2);
            matrix.mapPoints(point);
            Log.e("EditActivity", "showIcon: opt :" + point[0] + " " + point[1]);
            // Clamps the button to the edit area. With a 40 dp button of 120 px and editViewW
            // 1080, a mapped centre of 1050 gives 1050 + 60 > 1080, so the button is pinned at x =
            // 960. A centre of 40 gives 40 - 60 < 0, so it is pinned at 0.
            if (point[0] + DensityUtil.dp2px(40.0F) / 2.0F > editViewW) {
                deleteBtn.setX(editViewW - DensityUtil.dp2px(40.0F));
            } else if (point[0] - DensityUtil.dp2px(40.0F) / 2.0F < 0) {
                deleteBtn.setX(0);
            } else {
                deleteBtn.setX(point[0] - DensityUtil.dp2px(40.0F) / 2.0F);
            }

            // Same clamp on the vertical axis, against editViewH.
            if (point[1] + DensityUtil.dp2px(40.0F) / 2.0F > editViewH) {
                deleteBtn.setY(editViewH - DensityUtil.dp2px(40.0F));
            } else if (point[1] - DensityUtil.dp2px(40.0F) / 2.0F < 0) {
                deleteBtn.setY(0);
            } else {
                deleteBtn.setY(point[1] - DensityUtil.dp2px(40.0F) / 2.0F);
            }

        }
    }


    @Override
    public void onViewRotate(int value, int viewType) {
        if (viewType == 0) {
            if (currentImageEditView != null) {
                // For images, the inner DynamicView is rotated rather than the wrapper, and the
                // delete button is then moved to match.
                currentImageEditView.getDynamicView().setRotation(value);
                resetLocationIcon(currentImageEditView);
            }
        } else if (viewType == 1) {
            if (currentStickerEditView != null) {
                currentStickerEditView.setRotation(value);
            }
        } else if (viewType == 2) {
            if (currentTextStickerView != null) {
                currentTextStickerView.setRotation(value);

            }
        }
    }

    @Override
    public void onViewLocation(float x, float y, int viewType) {
        if (viewType == 0) {
            if (currentImageEditView != null) {
                // For images, the inner DynamicView is moved rather than the wrapper, and the
                // delete button follows.
                currentImageEditView.getDynamicView().setX(x);
                currentImageEditView.getDynamicView().setY(y);
                resetLocationIcon(currentImageEditView);

            }
        } else if (viewType == 1) {
            if (currentStickerEditView != null) {
                currentStickerEditView.setX(x);
                currentStickerEditView.setY(y);
            }
        } else if (viewType == 2) {
            if (currentTextStickerView != null) {
                currentTextStickerView.setX(x);
                currentTextStickerView.setY(y);
            }
        }
    }


    @Override
    public void onHideNudgeEditPanel() {
        showTop();
    }

    @Override
    public void onCancelNudge(float size, int rotation, float x, float y, int viewType) {
        showTop();
        float newViewWidth = MAX_SIZE * size;
        if (viewType == 0) {
            if (currentImageEditView != null) {
                currentImageEditView.getDynamicView().resetLocationWidthSize(newViewWidth);
                currentImageEditView.getDynamicView().setRotation(rotation);
                currentImageEditView.getDynamicView().setX(x);
                currentImageEditView.getDynamicView().setY(y);

            }
        } else if (viewType == 1) {
            if (currentStickerEditView != null) {
                currentStickerEditView.resetLocationWidthSize(newViewWidth);
                currentStickerEditView.setRotation(rotation);
                currentStickerEditView.setX(x);
                currentStickerEditView.setY(y);
            }
        } else if (viewType == 2) {
            if (currentTextStickerView != null) {
                currentTextStickerView.resetLocationWidthSize(newViewWidth);
                currentTextStickerView.setRotation(rotation);
                currentTextStickerView.setX(x);
                currentTextStickerView.setY(y);
            }
        }
    }

}
