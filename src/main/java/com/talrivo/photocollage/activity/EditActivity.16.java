package com.talrivo.photocollage.activity;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.BindView;
import com.luck.picture.lib.config.PictureMimeType;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.PenType;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.doodle.BaseAction;
import com.talrivo.photocollage.doodle.DoodleView1;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.MathUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.view.BrushPreviewView;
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
import com.talrivo.photocollage.view.panel.TextOutlineEditPanel;
import com.talrivo.photocollage.view.panel.TextShadowEditPanel;
import com.talrivo.photocollage.view.tool.BaseTool;
import com.talrivo.photocollage.view.tool.StickerTool;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit screen that serves as the single callback target for its panels, tools, dialogs, sticker
 * views and the video exporter.
 */
public class EditActivity extends Activity
    implements View.OnClickListener,
        OKStickerView.OnOperationListener,
        KeyboardInputPanel.KeyboardInputPanelCallback,
        View.OnTouchListener,
        StickerEditPanel.StickerEditPanelCallback,
        SaveTipDialog.SaveDialogCallback,
        ImageEditView1.ImageEditListener1,
        ImageEditView1.BackgroundVideoListener,
        VideoExporter.MediaExportCallback,
        ColorSelectPanel.ColorSelectCallback,
        BrushPanel.BrushPanelCallback,
        BgEditPanel.BgEditPanelCallback,
        FilterEditPanel.FilterEditPanelCallback,
        DynamicView.OnOperationListener,
        GradationView.GradationCallback,
        BaseTool.BaseToolCallback,
        MaterailEditPanel.MaterailEditPanelCallback,
        TextEditCallback,
        BrushEditCallback,
        DownloadDialog.AssetsDownloadCallback,
        BackEditDialog.BackEditCallback,
        NudgeEditPanel.NudgeEditPanelCallback,
        FrameEditPanel.FrameCallback,
        OpacityEditPanel.OpacityEditPanelCallback,
        CutoutDisplayView.CutoutDisplayViewCallback,
        GrabCutPanel.GrabCutPanelCallback,
        ColorPickerPanel.ColorSelectCallback {

    @BindView(R.id.bt_preview)
    ImageView btPreview;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;

    public FrameLayout editView;
    public FrameLayout levelEditView;
    public int type;
    public ImageEditView1 backgroundVideoView;
    private GradationView gradationView;
    @BindView(R.id.bt_doodle)
    LinearLayout btDoodle;
    @BindView(R.id.rl_tip)
    RelativeLayout rlTip;

    @BindView(R.id.fl_filter_intensity)
    FrameLayout flFilterIntensity;

    @BindView(R.id.seek_filter)
    AppCompatSeekBar seekFilter;

    @BindView(R.id.moveView)
    ImageView moveView;

    public ImageEditView1 currentImageEditView;

    public DoodleView1 doodleView;


    public BrushPreviewView brushPreviewView;
    public BrushPreviewView eraserPreviewView;

    public Template template;
    /**
     * Reset on every ACTION_DOWN. If still false at ACTION_UP, an unselected move target is
     * cleared.
     */
    boolean isMoveView = false;

    private int mediaSelectMode = 1001;
    public BgEditPanel bgEditPanel;
    private FilterEditPanel filterEditPanel;
    public ColorSelectPanel colorSelectPanel;
    public ColorPickerPanel colorPickerPanel;
    public TextShadowEditPanel shadowEditPanel;
    public TextOutlineEditPanel outlineEditPanel;

    /**
     * Both sticker lists are walked together whenever selection changes.
     */
    public List<OKStickerView> okStickerViews = new ArrayList<>();
    public StickerTool stickerTool;

    public List<OKStickerView> stickerEditViews = new ArrayList<>();

    public OKStickerView currentTextStickerView;
    public OKStickerView currentMoveView;
    private OKStickerView currentStickerEditView;

    public int editViewH;
    public int editViewW;

    /**
     * While true, the next ACTION_DOWN only dismisses the tip.
     */
    private boolean showTip = false;

    /**
     * Time of the last brush or eraser change, read by the delayed hide tasks.
     */
    public long brushChangeTime;

    // Determine whether the touched point lies within the child view, using the parent's rotation and scale
    private boolean isTouchViewWithParent(View childView, View parentView, float x, float y) {
        float rotation = parentView.getRotation();
        Log.e("EditActivity", "isTouchView: rotation: " + rotation);
        // The parent's rotation is cleared only while reading the screen location, so the location
        // is the unrotated top-left. It must be restored straight after, or the parent would stay
        // untilted.
        parentView.setRotation(0); // Temporarily restore tilt to judge
        int[] location = new int[2];
        childView.getLocationOnScreen(location);
        parentView.setRotation(rotation); // Restore tilt
        Log.e("EditActivity", "isTouchView: view.x :" + location[0] + " view.y: " + location[1] + " x: " + x + " y: " + y);
        // Width and height are scaled by the parent's scale, not the child's. A 100 px wide child
        // in a parent scaled 1.5 spans 150 px on screen.
        RectF rectF = new RectF(location[0], location[1], location[0]
                + childView.getWidth() * parentView.getScaleX(), location[1] + childView.getHeight() * parentView.getScaleY());
        // Calculate the center point
        PointF centerPointF = new PointF();
        centerPointF.x = rectF.left + rectF.width() / 2;
        centerPointF.y = rectF.top + rectF.height() / 2; // After calculating the center point of the view, calculate the position of the transformed x, y according to the rotation angle
        // Undo the child's rotation around its centre so the point can be tested against an
        // axis-aligned box. 0.017453292519943295 is π/180, converting degrees to radians. With a
        // child rotated 90°, a touch 10 px right of the centre maps to 10 px above it.
        float newX = (float) (centerPointF.x + (x - centerPointF.x) * Math.cos(-childView.getRotation() * 0.017453292519943295) - (y - centerPointF.y) * Math.sin(-childView.getRotation() * 0.017453292519943295));
        float newY = (float) (centerPointF.y + (x - centerPointF.x) * Math.sin(-childView.getRotation() * 0.017453292519943295) + (y - centerPointF.y) * Math.cos(-childView.getRotation() * 0.017453292519943295));
        // Edges count as inside. The test uses the same scaled bounds as the rectangle above.
        if (newX >= location[0] && newX <= location[0] + childView.getWidth() * parentView.getScaleX() && newY >= location[1]
                && newY <= location[1] + childView.getHeight() * parentView.getScaleY()) {

            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.e("EditActivity", "onTouch4: ");
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isMoveView = false;
            // While the tip is showing, the first ACTION_DOWN only dismisses it and is consumed.
            // It never reaches super, so no child sees that tap.
            if (showTip) {
                showTip = false;
                rlTip.setVisibility(View.GONE);
                return true;
            }

            if (isTouchView(editView, ev.getRawX(), ev.getRawY())) {
                if (levelEditView != null && levelEditView.getChildCount() > 0) {
                    for (int i = 0; i < levelEditView.getChildCount(); i++) {
                        if (isTouchView(levelEditView.getChildAt(i), ev.getRawX(), ev.getRawY())) {
                            break;
                        }
                    }

                    if (gradationView != null && gradationView.getVisibility() == View.VISIBLE) {
                        isTouchView(gradationView, ev.getRawX(), ev.getRawY());
                    }

                    if (bgEditPanel != null && bgEditPanel.isShow) {
                        isTouchView(bgEditPanel.panelView, ev.getRawX(), ev.getRawY());
                    }

                    if (colorSelectPanel != null && colorSelectPanel.isShow) {
                        isTouchView(colorSelectPanel.panelView, ev.getRawX(), ev.getRawY());
                    }

                    if (colorPickerPanel != null && colorPickerPanel.isShow) {
                        isTouchView(colorPickerPanel.panelView, ev.getRawX(), ev.getRawY());
                    }

                    if (outlineEditPanel != null && outlineEditPanel.isShow) {
                        isTouchView(outlineEditPanel.panelView, ev.getRawX(), ev.getRawY());
                    }

                    if (shadowEditPanel != null && shadowEditPanel.isShow) {
                        isTouchView(shadowEditPanel.panelView, ev.getRawX(), ev.getRawY());
                    }

                    if (flFilterIntensity.getVisibility() == View.VISIBLE && isTouchView(flFilterIntensity, ev.getRawX(), ev.getY())) {
                        Log.e("EditActivity", "flFilterIntensity: click");
                    }

                    doodleView.getVisibility();
                }
            } // Check whether the touched area is inside the edit view

            // Check whether the selected element was touched, and control whether its adjustment buttons are shown
            if (isSelectedViewTouch(ev.getRawX(), ev.getRawY())) {
                setStickerSelect(true);
            } else {
                setStickerSelect(false);
            }
        }

       // On release, if isMoveView is still false and the move target is not selected, the move
       // control is dropped and hidden.
       if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (!isMoveView) {
                if (currentMoveView != null
                        && !currentMoveView.isShowBorderAndIcon()) { // If it is not currently selected, hide the move control
                    currentMoveView = null;
                    moveView.setVisibility(View.GONE);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    //    判断选中的元素
    public boolean isSelectedViewTouch(float x, float y) {
        if (currentTextStickerView == null && currentStickerEditView == null) {
            return false;
        }
        // A text sticker takes precedence. When one is set, currentStickerEditView is not tested
        // at all.
        if (currentTextStickerView != null) {
            if (isTouchView(currentTextStickerView, x, y)) {
                return true;
            } else {
                return false;
            }
        } else if (currentStickerEditView != null) {
            if (isTouchView(currentStickerEditView, x, y)) {
                return true;
            }
        }
        return false;
    }

    // Control whether the adjustment button icons are displayed
    private void setStickerSelect(boolean isSelect) {
        // With true, every sticker in both lists is first set to false, then only the current one
        // is set to true. With false, every sticker in both lists gets setSelect(true).
        if (isSelect) {
            for (OKStickerView stickerView : stickerEditViews) {
                stickerView.setSelect(false);
            }
            for (OKStickerView stickerView : okStickerViews) {
                stickerView.setSelect(false);
            }
            // Display adjustment button
            if (currentStickerEditView != null) {
                currentStickerEditView.setSelect(true);
            } else if (currentTextStickerView != null) {
                currentTextStickerView.setSelect(true);
            }

        } else {
            for (OKStickerView stickerView : stickerEditViews) {
                stickerView.setSelect(true);
            }
            for (OKStickerView stickerView : okStickerViews) {
                stickerView.setSelect(true);
            }
        }
    }

    // Draw the drawing actions as a picture
    public Bitmap getBitmap(ArrayList<BaseAction> mActions) {
        // A null list yields null. An empty list yields a fully transparent editViewW × editViewH
        // bitmap. Both sizes must be positive or Bitmap.createBitmap throws. At ARGB_8888, a 1080
        // × 1920 canvas takes about 8.3 MB.
        if (mActions == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(editViewW, editViewH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (BaseAction action : mActions) {
            action.draw(canvas);
        }
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        return bitmap;
    }

    // Show brush preview
    private void showBrushPreview() {
        // Restarts the one-second hide countdown used by the delayed task below.
        brushChangeTime = System.currentTimeMillis();
        brushPreviewView.setVisibility(View.VISIBLE);
        // Raised above the other children so the preview is drawn on top of the content.
        editView.bringChildToFront(brushPreviewView);
        brushPreviewView.circleView.invalidate();
        rlMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each preview call stamps brushChangeTime, and a delayed task hides the preview
                // only if a full second has passed since the latest change. With changes at 0 ms
                // and 600 ms, the task at 1000 ms sees 400 ms and does nothing. The task at 1600
                // ms hides it.
                if (System.currentTimeMillis()- brushChangeTime >= 1000) {
                    if (brushPreviewView != null) {
                        brushPreviewView.setVisibility(View.GONE);
                    }
                }
            }
        }, 1000);
    }

    // Show eraser preview
    private void showEraserPreview() {
        brushChangeTime = System.currentTimeMillis();
        eraserPreviewView.setVisibility(View.VISIBLE);
        editView.bringChildToFront(eraserPreviewView);
        eraserPreviewView.circleView.invalidate();
        rlMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis()- brushChangeTime >= 1000) {
                    if (eraserPreviewView != null) {
                        eraserPreviewView.setVisibility(View.GONE);
                    }
                }
            }
        }, 1000);
    }

    // Brush Panel Callback
    @Override
    public void onUndo() {
        if (doodleView != null) {
            doodleView.back();
        }
    }
    // Brush Panel Callback
    @Override
    public void onRedo() {
        if (doodleView != null) {
            doodleView.recover();
        }
    }
    // Brush Panel Callback
    @Override
    public void onPaintSelect(PenType penType) {
        if (doodleView != null) {
            switch (penType) {
                case PEN:
                    doodleView.setUseBlurMask(false);  // Turn off fog shadow
                    doodleView.setType(DoodleView1.ActionType.Path);

                    brushPreviewView.setUseBlurMask(false);  // Turn off fog shadow
                    // The preview circle is resized to the current brush size on every pen change.
                    ViewGroup.LayoutParams layoutParams = brushPreviewView.circleView.getLayoutParams();
                    layoutParams.width = (int) brushPreviewView.circleView.getSize();
                    layoutParams.height = (int) brushPreviewView.circleView.getSize();
                    brushPreviewView.circleView.setLayoutParams(layoutParams); // Set preview size in real time
                    showBrushPreview();  // Show brush preview

                    break;
                case NITE:
                    doodleView.setUseBlurMask(true);  // Open the fog shadow
                    doodleView.setType(DoodleView1.ActionType.Path);

                    brushPreviewView.setUseBlurMask(true);
                    ViewGroup.LayoutParams layoutParams1 = brushPreviewView.circleView.getLayoutParams();
                    // For the blurred pen the circle is 10 px larger, so a size of 40 gives 50 ×
                    // 50 and the blurred edge stays visible.
                    layoutParams1.width = (int) brushPreviewView.circleView.getSize() + 10;  // 10 pixels more to view fog shadow
                    layoutParams1.height = (int) brushPreviewView.circleView.getSize() + 10;
                    brushPreviewView.circleView.setLayoutParams(layoutParams1); // Set preview size in real time
                    showBrushPreview();  // Show brush preview

                    break;
                // The eraser changes only the drawing mode. No preview is shown or resized.
                case ERASER:
                    doodleView.setUseBlurMask(false);  // Turn off fog shadow
                    doodleView.setType(DoodleView1.ActionType.Earser);
                    break;
            }
        }
    }

    // Brush Panel Callback
    @Override
    public void hideBrushPanel() {
        showTop();
    }

    // Brush Panel Callback: save the brush drawing as a sticker
    @Override
    public void saveDoodle(boolean showEditTool) {
        // The move target is cleared before the doodle layer is hidden, so the move control does
        // not follow an old view.
        currentMoveView = null;
        btPreview.setVisibility(View.VISIBLE);
        btDoodle.setEnabled(true);
        doodleView.setVisibility(View.GONE);
        // 108: video background
        if (template.backgroundElement.backgroundType == 108
                && !backgroundVideoView.isPlaying()) {
            backgroundVideoView.play();
        }
        // Save the brushed image as a sticker file
        if (doodleView.needSaveBrush()) {
            Bitmap bitmap = doodleView.getBitmap();
            // The current time in milliseconds makes each saved brush file name distinct.
            String brushName = "brush_" + System.currentTimeMillis() + ".jpg";
            ThreadHelper.runBackground(new Runnable() {
                @Override
                public void run() {
                    FileUtil.checkDir(ResManager.getInstance().resourceDir + "/sticker/");
                    ImageUtil.saveBitmapPng(bitmap, ResManager.getInstance().resourceDir + "/sticker/" + brushName);
                }
            });
            MathUtil.Rect rect = doodleView.getRect();
            // Without a bitmap or bounds no sticker is created, though the background file write
            // has already been scheduled.
            if (bitmap != null && rect != null) {
                StickerElement stickerElement = new StickerElement();
                stickerElement.stickerName = brushName;
                stickerElement.stickerGroup = "HanderBrush";
                stickerElement.type = 202;
                // Aspect ratio of the drawn area, so 300 × 150 gives 2.
                stickerElement.radio = rect.width / rect.height;

                // The sticker frame grows by one icon width and shifts by half of it on each side,
                // so the drawing keeps its place with room for the handles. For a 200 × 100 area
                // at (50, 80) and an icon width of 40, the frame is 240 × 140 at (30, 60).
                int pmWidth = (int) rect.width + OKStickerView.ICON_WIDTH;
                int pmHeight = (int) rect.height + OKStickerView.ICON_WIDTH;
                int pmLeft = (int) (rect.x - OKStickerView.ICON_WIDTH/2);
                int pmTop = (int) (rect.y - OKStickerView.ICON_WIDTH/2);


                currentStickerEditView = createStickerElement(pmLeft, pmTop, pmWidth, pmHeight, stickerElement, bitmap);

                if (currentStickerEditView != null) {
                    if (showEditTool) {
                        currentStickerEditView.setShowBorderAndIcon(true);
                        // The sticker tool is created once. If it is already visible it is only
                        // re-initialised for the new group. Otherwise it is brought to the front
                        // and shown.
                        if (stickerTool != null && stickerTool.isShow) {
                            stickerTool.initStickerTool(stickerElement.stickerGroup);
                        } else {
                            if (stickerTool == null) {
                                stickerTool = new StickerTool(rlMain, this);
                            } else {
                                rlMain.bringChildToFront(stickerTool.panelView);
                            }
                            stickerTool.showStickerTool(stickerElement.stickerGroup);
                        }
                    }
                    // The list is created on first use, so a template without stickers can still
                    // receive the saved brush.
                    if (template.stickerElements == null) {
                        template.stickerElements = new ArrayList<>();
                    }
                    template.stickerElements.add(stickerElement);

                    // Runs 100 ms later on the UI thread. It reads currentStickerEditView as it
                    // stands at that time.
                    ThreadHelper.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            currentMoveView = currentStickerEditView;
                            updateMoveViewLocation();
                        }
                    }, 100);
                }
            }
        }
    }

    // Replace the content of the current piece
    @Override
    public void replaceCurpiece() {
        // The piece being replaced is taken out of the stored image or video count, since its
        // content is about to be swapped. With three images, one of them the current piece,
        // "imageCount" is saved as 2.
        mediaSelectMode = 1001;
        int imageCount = measureImageCount();
        int videoCount = measureVideoCount();
        if (currentImageEditView != null && currentImageEditView.isHasContent()) {
            if (!currentImageEditView.isVideo()) {
                imageCount = imageCount - 1;
            } else {
                videoCount = videoCount - 1;
            }
        }
        SharePreferenceUtil.save("imageCount", imageCount);
        SharePreferenceUtil.save("videoCount", videoCount);
        gotoSelectPhoto(PictureMimeType.ofAll(), false);
    }


    // Show the filter panel for the given target
    @Override
    public void onFilterClick(int type) {
        // Type 1 is the image, 0 the background and 2 the sticker. The intensity bar is shown only
        // when a filter other than "original.png" is set. Types 2 and 3 always hide it.
        if (type == 1) { // Image
            if (currentImageEditView != null) {
                if (currentImageEditView.getMediaElement() != null && currentImageEditView.getMediaElement().filter != null && !currentImageEditView.getMediaElement().filter.lookUpImage.equals("original.png")) {
                    flFilterIntensity.setVisibility(View.VISIBLE);
                } else {
                    flFilterIntensity.setVisibility(View.GONE);
                }
                // The filter panel is created once. Later calls only bring it to the front before
                // showing it.
                if (filterEditPanel == null) {
                    filterEditPanel = new FilterEditPanel(this, rlMain, this);
                } else {
                    rlMain.bringChildToFront(filterEditPanel.panelView);
                }
                if (currentImageEditView.getMediaElement() != null) {
                    filterEditPanel.showFilterEditPanel(currentImageEditView.getMediaElement().filter, type);
                    if (currentImageEditView.getMediaElement().filter != null) {
                        // Intensity is stored as a fraction and shown in hundredths, so 0.75
                        // becomes 75 on the seek bar.
                        seekFilter.setProgress((int) (currentImageEditView.getMediaElement().filter.intensity * 100));
                    }
                } else {
                    filterEditPanel.showFilterEditPanel((Filter) null, type);
                }
                btPreview.setVisibility(View.GONE);
            }
        } else if (type == 0) { //BG
            if (template.backgroundElement.filter != null
                    && !template.backgroundElement.filter.lookUpImage.equals("original.png")) {
                flFilterIntensity.setVisibility(View.VISIBLE);
            } else {
                flFilterIntensity.setVisibility(View.GONE);
            }
            if (filterEditPanel == null) {
                filterEditPanel = new FilterEditPanel(this, rlMain, this);
            } else {
                rlMain.bringChildToFront(filterEditPanel.panelView);
            }
            if (template.backgroundElement.filter != null) {
                filterEditPanel.showFilterEditPanel(template.backgroundElement.filter, type);
                seekFilter.setProgress((int) (template.backgroundElement.filter.intensity * 100));
            } else {
                filterEditPanel.showFilterEditPanel((Filter) null, type);
            }
            btPreview.setVisibility(View.GONE);
        } else if (type == 2) { //Sticker
            if (currentStickerEditView != null) {
                flFilterIntensity.setVisibility(View.GONE);
                if (filterEditPanel == null) {
                    filterEditPanel = new FilterEditPanel(this, rlMain, this);
                } else {
                    rlMain.bringChildToFront(filterEditPanel.panelView);
                }
                // Assumes the selected sticker's content view is a StickerImageView. Any other
                // view would throw ClassCastException here.
                StickerImageView stickerImageView = (StickerImageView) (currentStickerEditView.getContentView());
                StickerElement stickerElement = stickerImageView.stickerElement;
                if (stickerElement.filter != null) {
                    filterEditPanel.showFilterEditPanel(stickerElement.filter, type);
                } else {
                    filterEditPanel.showFilterEditPanel((Filter) null, type);
                }
                btPreview.setVisibility(View.GONE);
            }
        } else if (type == 3) {
            if (currentImageEditView != null) {
                flFilterIntensity.setVisibility(View.GONE);
                if (filterEditPanel == null) {
                    filterEditPanel = new FilterEditPanel(this, rlMain, this);
                } else {
                    rlMain.bringChildToFront(filterEditPanel.panelView);
                }
                filterEditPanel.showFilterEditPanel((Filter) null, type);
                btPreview.setVisibility(View.GONE);
            }
        }
    }

}
