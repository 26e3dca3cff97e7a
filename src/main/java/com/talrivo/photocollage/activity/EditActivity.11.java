package com.talrivo.photocollage.activity;
import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.doodle.DoodleView1;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.Tools;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.view.BrushPreviewView;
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
import com.talrivo.photocollage.view.tool.BgTool;
import com.talrivo.photocollage.view.tool.BrushTool;
import com.talrivo.photocollage.view.tool.CurpieceTool;
import com.talrivo.photocollage.view.tool.StickerTool;
import com.talrivo.photocollage.view.tool.StyleTool;
import com.talrivo.photocollage.view.tool.TextTool;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends Activity implements View.OnClickListener,
        OKStickerView.OnOperationListener, KeyboardInputPanel.KeyboardInputPanelCallback,
        View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback, SaveTipDialog.SaveDialogCallback,
        ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener, VideoExporter.MediaExportCallback,
        ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback, BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback,
        DynamicView.OnOperationListener, GradationView.GradationCallback, BaseTool.BaseToolCallback,
        MaterailEditPanel.MaterailEditPanelCallback, TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback
        , BackEditDialog.BackEditCallback, NudgeEditPanel.NudgeEditPanelCallback, FrameEditPanel.FrameCallback
        , OpacityEditPanel.OpacityEditPanelCallback, CutoutDisplayView.CutoutDisplayViewCallback,GrabCutPanel.GrabCutPanelCallback, ColorPickerPanel.ColorSelectCallback
{
    private View currentGradationView;
    private HelperView helperView;
    private GradationView gradationView;
    /**
     * Target of the small-sticker move handle. updateMoveViewLocation does nothing while it is
     * null.
     */
    public OKStickerView currentMoveView;
    @BindView(R.id.moveView)
    ImageView moveView;
    public ImageEditView1 currentImageEditView;
    public OKStickerView currentTextStickerView;
    private OKStickerView currentStickerEditView;
    public DoodleView1 doodleView;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;

    public FrameLayout editView;
    @BindView(R.id.fl_top)
    FrameLayout flTop;

    public BrushPreviewView brushPreviewView;

    public FrameLayout levelEditView;

    public TextTool textTool;
    private StyleTool styleTool;
    public CurpieceTool curpieceTool;
    public BgTool bgTool;
    private BrushTool brushTool;
    public StickerTool stickerTool;

    /**
     * Every cell, text sticker and sticker here loses its border or controls in hideAllBorder.
     */
    public List<ImageEditView1> imageEditViews = new ArrayList<>();
    public List<OKStickerView> okStickerViews = new ArrayList<>();
    public List<OKStickerView> stickerEditViews = new ArrayList<>();

    public StickerEditPanel stickerEditPanel;
    public MaterailEditPanel materailEditPanel;
    private FilterEditPanel filterEditPanel;
    public FontEditPanel fontEditPanel;
    public ColorSelectPanel colorSelectPanel;
    private BrushPanel brushPanel;
    public TextOutlineEditPanel outlineEditPanel;
    private OpacityEditPanel opacityEditPanel;
    public TextShadowEditPanel shadowEditPanel;
    public TextSpacingEditPanel spacingEditPanel;

    public BgEditPanel bgEditPanel;

    public FrameEditPanel frameEditPanel;
    private GrabCutPanel grabCutPanel;

    private NudgeEditPanel nudgeEditPanel;


    @BindView(R.id.fl_filter_intensity)
    FrameLayout flFilterIntensity;
    @BindView(R.id.bt_preview)
    ImageView btPreview;

    private List<Filter> filters = new ArrayList<>();

    private void updateGradationLocation() {

        int location[] = new int[2];

        final float rotation = currentGradationView.getRotation();
        // Rotation is cleared before reading the screen position so location is the unrotated
        // corner. It is restored right after, and the rotated extent comes from measureMinY
        // instead.
        currentGradationView.setRotation(0);

        currentGradationView.getLocationOnScreen(location);

        currentGradationView.setRotation(rotation);
        // measureMinY takes the min over all four corners, so which edge is passed as top or
        // bottom does not change the result.
        RectF rectF = new RectF(location[0], location[1] + currentGradationView.getHeight(), location[0]
                + currentGradationView.getWidth(), location[1]);

        Log.e("EditActivity", "rectF: left: " + rectF.left
                + " right: " + rectF.right
                + " top: " + rectF.top
                + " bottom: " + rectF.bottom);

        Log.e("EditActivity", "rotation: " + rotation);

        int minY = measureMinY(rectF, rotation);

        // Centre the bar over the view, clamped to [0, screenWidth - bar width]. Example: screen
        // 1080, view at x 900 with width 200, bar width 400 gives 900 + 100 + 200 = 1200 > 1080,
        // so x = 680.
        if (location[0] + currentGradationView.getWidth() / 2 + gradationView.getWidth() / 2 > DensityUtil.getScreenWidth()) {
            gradationView.setX(DensityUtil.getScreenWidth() - gradationView.getWidth());
        } else if (location[0] + currentGradationView.getWidth() / 2 - gradationView.getWidth() / 2 < 0) {
            gradationView.setX(0);
        } else {
            gradationView.setX(location[0] + currentGradationView.getWidth() / 2 - gradationView.getWidth() / 2);
        }
        // Place the bar 10dp above the highest rotated corner. If that would reach into the status
        // bar, pin it just below instead.
        if (minY - DensityUtil.dp2px(10) - gradationView.getHeight() < Tools.getStatus(EditActivity.this)) {
            gradationView.setY(Tools.getStatus(EditActivity.this));
        } else {
            gradationView.setY(minY - DensityUtil.dp2px(10) - gradationView.getHeight());
        }
        // Keeps the bar drawn above sibling views added after it.
        rlMain.bringChildToFront(gradationView);
    }

    public void updateMoveViewLocation() {

        // Callbacks can arrive after the activity is gone; touching views then is skipped.
        if (isDestroyed()) {
            return;
        }

        if(currentMoveView == null){
            return;
        }
        if(moveView == null){
            return;
        }

        // The move handle is only shown for stickers that are too small to drag comfortably.
        if (currentMoveView.getWidth() < DensityUtil.dp2px(100) || currentMoveView.getHeight() < DensityUtil.dp2px(100)) {

            moveView.setVisibility(View.VISIBLE);

            int location[] = new int[2];

            final float rotation = currentMoveView.getRotation();
            currentMoveView.setRotation(0);

            currentMoveView.getLocationOnScreen(location);

            currentMoveView.setRotation(rotation);

            RectF rectF = new RectF(location[0], location[1] + currentMoveView.getHeight(), location[0]
                    + currentMoveView.getWidth(), location[1]);

            Log.e("EditActivity", "rectF: left: " + rectF.left
                    + " right: " + rectF.right
                    + " top: " + rectF.top
                    + " bottom: " + rectF.bottom);

            Log.e("EditActivity", "rotation: " + rotation);

            int maxY = measureMaxY(rectF, rotation);

            // Width is multiplied by editView's scale while the 34dp offset below is divided by
            // it; the two are not symmetric, so check both when changing the scaling.
            moveView.setX(location[0] + ((currentMoveView.getWidth() * editView.getScaleX()) / 2) - moveView.getWidth() / 2f);
            moveView.setY(maxY - DensityUtil.dp2px(34) / editView.getScaleY());

        } else {
            moveView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTouchUp() {
        helperView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScale() {
        updateMoveViewLocation();
    }

    @Override
    public void onLongClick(OKStickerView stickerView) {

        try {

            // Stored before the null check so the field follows the latest long-pressed view even
            // when it is null.
            currentGradationView = stickerView;
            if (currentGradationView == null) {
                return;
            }
            if (gradationView == null) {
                return;
            }

            gradationView.setVisibility(View.VISIBLE);

            updateGradationLocation();

            gradationView.initButton();

            // Index 0 is the bottom layer and the last index is the top. With a single child both
            // directions are disabled. indexOfChild returns -1 for a view outside levelEditView,
            // which disables neither.
            int currentIndex = levelEditView.indexOfChild(stickerView);
            if (currentIndex == 0) {
                gradationView.frobidBackward();
            }
            if (currentIndex == levelEditView.getChildCount() - 1) {
                gradationView.forbidFrontward();
            }
        } catch (NullPointerException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onScale(DynamicView dynamicView, float scale) {

        // Every cell inside the dynamic view gets the same scale on both axes.
        for (ImageEditView1 imageEditView1 : dynamicView.getEditView1List()) {
            Log.e("EditActivity", "onScale: dynamicView.w " + dynamicView.getLayoutParams().width + " dynamicView.y " + dynamicView.getLayoutParams().height);
            Log.e("EditActivity", " imageEditView1.w " + imageEditView1.getLayoutParams().width + " imageEditView1.y " + dynamicView.getLayoutParams().height);
            Log.e("EditActivity", " w " + imageEditView1.getWidth() + " y " + imageEditView1.getHeight() + " scale: " + scale);
            imageEditView1.setScaleX(scale);
            imageEditView1.setScaleY(scale);
        }

    }

    @Override
    public void onDynamicViewClick(DynamicView v, float x, float y) {
        if (flTop.getVisibility() == View.GONE) {
            showTop();
        }
        Log.e("EditActivity", "onDynamicViewClick: ");
        // Only the first cell under the touch is handled. An empty cell goes to onSelect and
        // nothing else. A filled cell gets onEditViewClick.
        for (ImageEditView1 imageEditView1 : v.getEditView1List()) {
            if (isTouchViewWithParent(imageEditView1, v, x, y)) {
                if (!imageEditView1.isHasContent() && imageEditView1.getEditListener() != null) {
                    imageEditView1.getEditListener().onSelect(imageEditView1);
                    return;
                }

                if (imageEditView1.getEditListener() != null) {
                    imageEditView1.getEditListener().onEditViewClick(false, imageEditView1);
                }
                break;
            }
        }
    }

    @Override
    public void onLongClick(DynamicView stickerView) {

        try {

            if (stickerView == null) {
                return;
            }

            // Proceeds only once every panel is closed and selections are cleared. Passing true
            // also hides the gradation bar, which is shown again below.
            if (!hideAllBorder(true, true)) {
                return;
            }
            if (flTop.getVisibility() == View.GONE) {
                showTop();
            }

            currentGradationView = stickerView;
            if (currentGradationView == null) {
                return;
            }
            if (gradationView == null) {
                return;
            }

            gradationView.setVisibility(View.VISIBLE);

            updateGradationLocation();

            gradationView.initButton();

            int currentIndex = levelEditView.indexOfChild(stickerView);
            if (currentIndex == 0) {
                gradationView.frobidBackward();
            }
            if (currentIndex == levelEditView.getChildCount() - 1) {
                gradationView.forbidFrontward();
            }
        } catch (NullPointerException e) {

            e.printStackTrace();
        }
    }

    // Smallest y of the rect's corners after rotating it about its center.
    private int measureMinY(RectF origin, float rotate) {
        float[] points = new float[]{
                origin.left, origin.top,
                origin.left, origin.bottom,
                origin.right, origin.top,
                origin.right, origin.bottom};

        Matrix mapMatrix = new Matrix();
        mapMatrix.setRotate(rotate, (origin.left + origin.right) / 2, (origin.top + origin.bottom) / 2);
        mapMatrix.mapPoints(points);

        int minY1 = (int) Math.min(points[1], points[3]);
        int minY2 = (int) Math.min(minY1, points[5]);
        int minY = (int) Math.min(minY2, points[7]);

        Log.e("EditActivity", "measureRect: " + points[0] + " " + points[1] + " " + points[2] + " " + points[3]);

        return minY;
    }

    // Largest y of the rect's corners after rotating it about its center.
    private int measureMaxY(RectF origin, float rotate) {
        float[] points = new float[]{
                origin.left, origin.top,
                origin.left, origin.bottom,
                origin.right, origin.top,
                origin.right, origin.bottom};

        Matrix mapMatrix = new Matrix();
        mapMatrix.setRotate(rotate, (origin.left + origin.right) / 2, (origin.top + origin.bottom) / 2);
        mapMatrix.mapPoints(points);

        int minY1 = (int) Math.max(points[1], points[3]);
        int minY2 = (int) Math.max(minY1, points[5]);
        int minY = (int) Math.max(minY2, points[7]);

        Log.e("EditActivity", "measureRect: " + points[0] + " " + points[1] + " " + points[2] + " " + points[3]);

        return minY;
    }


    @Override
    public boolean onTouchDown() {
        // hideAll false: a touch only closes the filter panel and never hides the gradation bar.
        return hideAllBorder(true, false);
    }


    public boolean hideAllBorder(boolean hideAll, boolean hideGradation) {
        // force false lets panels veto closing.
        return hideAllBorder(hideAll, hideGradation, false);
    }


    // Closes the topmost open panel; returns true only once nothing is left open and all selections are cleared.
    private boolean hideAllBorder(boolean hideAll, boolean hideGradation, boolean force) {

        if (gradationView.getVisibility() == View.VISIBLE) {
            if (hideGradation) {
                gradationView.setVisibility(View.INVISIBLE);
            }
        }


        if (filterEditPanel != null && filterEditPanel.isShow) {
            // Whatever hideFilterEditPanel returns, the panel counts as still closing and false is
            // returned. The intensity bar is reset and filters cleared only when it returns false.
            if(filterEditPanel.hideFilterEditPanel()){
                return false;
            }
            flFilterIntensity.setVisibility(View.GONE);
            btPreview.setVisibility(View.VISIBLE);
            filters.clear();
            return false;
        }

        // With hideAll false only the filter panel is closed; everything below is left as is.
        if (!hideAll) {
            return true;
        }

        if (bgEditPanel != null && bgEditPanel.isShow) {
            if (!bgEditPanel.hideBgEditPanel(force)) {
                return false;
            }
        }

        if (frameEditPanel != null && frameEditPanel.isShow) {
            if (!frameEditPanel.hideFrameEditPanel(force)) {
                return false;
            }
            onFrameHide();
        }

        if (materailEditPanel != null && materailEditPanel.isShow) {
            if (!materailEditPanel.hideMaterailEditPanel(force)) {
                return false;
            }
        }

        if (nudgeEditPanel != null && nudgeEditPanel.isShow) {
            nudgeEditPanel.hideTextEditPanel();
            return false;
        }

        if (stickerEditPanel != null && stickerEditPanel.isShow) {
            if (!stickerEditPanel.hideStickerEditPanel(force)) {
                return false;
            }
        }

        if (brushPanel != null && brushPanel.isShow) {
            brushPanel.hideBurshPanel();
            return false;
        }

        if (fontEditPanel != null && fontEditPanel.isShow) {
            if (!fontEditPanel.hideTextEditPanel(force)) {
                return false;
            }
        }

        if (colorSelectPanel != null && colorSelectPanel.isShow) {
            colorSelectPanel.hideColorSelectPanel();
            return false;
        }

        if (outlineEditPanel != null && outlineEditPanel.isShow) {
            outlineEditPanel.hideTextEditPanel();
            return false;
        }

        if (opacityEditPanel != null && opacityEditPanel.isShow) {
            opacityEditPanel.hideOpacityEditPanel();
            return false;
        }

        if (grabCutPanel != null && grabCutPanel.isShow) {
            grabCutPanel.hideGrabCutPanel();
            return false;
        }


        if (shadowEditPanel != null && shadowEditPanel.isShow) {
            shadowEditPanel.hideTextEditPanel();
            return false;
        }

        if (spacingEditPanel != null && spacingEditPanel.isShow) {
            spacingEditPanel.hideTextEditPanel();
            return false;
        }

        if (styleTool != null && styleTool.isShow) {
            styleTool.hideTool();
            return false;
        }

        if (textTool != null && textTool.isShow) {
            textTool.hideTool();
        }

        if (brushTool != null && brushTool.isShow) {
            // Leaving the brush tool commits the doodle.
            brushTool.hideTool();
            saveDoodle(false);
        }

        if (bgTool != null && bgTool.isShow) {
            bgTool.hideTool();
        }

        if (curpieceTool != null && curpieceTool.isShow) {
            curpieceTool.hideTool();
        }
        if (stickerTool != null && stickerTool.isShow) {
            stickerTool.hideTool();
        }


        for (OKStickerView okStickerView : okStickerViews) {
            okStickerView.setShowBorderAndIcon(false);
        }

        for (OKStickerView okStickerView : stickerEditViews) {
            okStickerView.setShowBorderAndIcon(false);
        }

        for (ImageEditView1 imageEditView1 : imageEditViews) {
            imageEditView1.showControView(false);
        }

        // Cleared last so callbacks from panels closed above still see the selection.
        currentTextStickerView = null;
        currentStickerEditView = null;
        currentImageEditView = null;
        return true;
    }


    @Override
    public void onColorChange(int color, int current) {

        Log.e("EditActivity", "onStickerColorChange: " + color);
        // current: 0 = text, 1 = sticker, 2 = brush
        if (current == 0) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().textType = 0;
                ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().materail = null;
                ((StrokeTextView) currentTextStickerView.getContentView()).setTextColor(color);
            }
        } else if (current == 1) {
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.type = 200;
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.materail = null;
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerColor = color;
                ((StickerImageView) currentStickerEditView.getContentView()).invalidate();
            }
        } else if (current == 2) {
            if (doodleView != null) {
                doodleView.setColor(color);
                // Preview and doodle are kept on the same colour.
                brushPreviewView.setColor(color);
                showBrushPreview();
            }
        }
    }

    // current: 2 = text, 1 = sticker
    @Override
    public void setOutlineSize(float outlineSize, int current) {
        if (current == 2) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) currentTextStickerView.getContentView()).setStrokeWidth(outlineSize);
            }
        } else if (current == 1) {
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.outlineSize = outlineSize;
                // Stroke paths are built lazily, once, the first time a positive outline is set.
                if (outlineSize > 0 && ((StickerImageView) currentStickerEditView.getContentView()).getStrokePaths() == null) {
                    ((StickerImageView) currentStickerEditView.getContentView()).setStrokePaths();
                }
                currentStickerEditView.getContentView().invalidate();
            }
        }
    }

    @Override
    public void setOutlineColor(int outlineColor, int current) {
        if (current == 2) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) currentTextStickerView.getContentView()).setStrokeColor(outlineColor);
            }
        } else if (current == 1) {
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.outlineColor = outlineColor;
                // Colour alone never builds paths; they are built only once an outline size above
                // 0 is set.
                if (((StickerImageView) currentStickerEditView.getContentView()).stickerElement.outlineSize > 0 && ((StickerImageView) currentStickerEditView.getContentView()).getStrokePaths() == null) {
                    ((StickerImageView) currentStickerEditView.getContentView()).setStrokePaths();
                }
                currentStickerEditView.getContentView().invalidate();
            }
        }
    }

    @Override
    public void setShadowSize(float shadowSize, int current) {

        // Same codes as setOutlineSize: 2 is text, 1 is sticker; other values are ignored.
        if (current == 2) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) currentTextStickerView.getContentView()).setShadowRadius(shadowSize);
            }
        } else if (current == 1) {
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.shadowSize = shadowSize;
                currentStickerEditView.getContentView().invalidate();
            }
        }
    }


}
