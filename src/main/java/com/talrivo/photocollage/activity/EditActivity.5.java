package com.talrivo.photocollage.activity;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.BindView;
import com.luck.picture.lib.config.PictureMimeType;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.doodle.DoodleView1;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.ShareBuilder;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.ThreadHelper;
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
import com.talrivo.photocollage.view.tool.TextTool;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;

public class EditActivity extends Activity implements View.OnClickListener, OKStickerView.OnOperationListener,
        KeyboardInputPanel.KeyboardInputPanelCallback,
        View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback,
        SaveTipDialog.SaveDialogCallback,
        ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener,
        VideoExporter.MediaExportCallback,
        ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback,
        BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener,
        GradationView.GradationCallback, BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback,
        TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback,
        BackEditDialog.BackEditCallback,NudgeEditPanel.NudgeEditPanelCallback,
        FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback,
        CutoutDisplayView.CutoutDisplayViewCallback,GrabCutPanel.GrabCutPanelCallback,
        ColorPickerPanel.ColorSelectCallback{

    /*①导出图片的尺寸*/
    public static int EXPORT_IMAGE_W = 1080;
    /**
     * This is only the starting value: 1080 * 1334 / 750 = 1920.96, truncated to 1920.
     * initContentView overwrites it before the result view is sized.
     */
    public static int EXPORT_IMAGE_H = (int) (EXPORT_IMAGE_W * 1334 / 750f);
    /*②导出视频的尺寸*/
    public static int EXPORT_VIDEO_W = 720;
    public static int EXPORT_VIDEO_H = (int) (EXPORT_VIDEO_W * 1334 / 750f);
    @BindView(R.id.bt_back)
    ImageView btBack;

    @BindView(R.id.bt_done)
    ImageView btDone;
    @BindView(R.id.bt_background)
    LinearLayout btBackground;
    @BindView(R.id.bt_media)
    LinearLayout btMedia;
    @BindView(R.id.bt_text)
    LinearLayout btText;
    @BindView(R.id.bt_sticker)
    LinearLayout btSticker;

    @BindView(R.id.content_view)
    RelativeLayout contentView;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    @BindView(R.id.resutlt_container)
    FrameLayout resultContainer;
    @BindView(R.id.bt_doodle)
    LinearLayout btDoodle;
    @BindView(R.id.btn_follow_unlock)
    RelativeLayout btnFollowUnlock;
    @BindView(R.id.bt_gradation)
    ImageView btGradation;
    @BindView(R.id.seek_filter)
    AppCompatSeekBar seekFilter;
    @BindView(R.id.fl_filter_intensity)
    FrameLayout flFilterIntensity;
    @BindView(R.id.moveView)
    ImageView moveView;
    @BindView(R.id.preview_video_click_mask)
    View videoMask;
    public ColorSelectPanel colorSelectPanel;
    public TextSpacingEditPanel spacingEditPanel;
    public TextOutlineEditPanel outlineEditPanel;
    public TextShadowEditPanel shadowEditPanel;
    public FrameLayout editView;
    public FrameLayout levelEditView;
    public ImageView coverView;
    @BindView(R.id.preview_imageview)
    ImageView previewImageView;
    public int editViewW, editViewH;  //正在编辑的模板图片的宽度,高度

    public BgEditPanel bgEditPanel;
    public BrushPreviewView brushPreviewView, eraserPreviewView;

    public FrameLayout resultView;
    public OKStickerView currentMoveView;
    public StickerEditPanel stickerEditPanel;
    public BgTool bgTool;
    public TextTool textTool;
    public StickerTool stickerTool;
    public FontEditPanel fontEditPanel;
    public MaterailEditPanel materailEditPanel;
    public CurpieceTool curpieceTool;
    public ImageEditView1 backgroundVideoView;
    public ImageEditView1 currentImageEditView;
    public GPUImageView background;

    private BrushTool brushTool;


    private GradationView gradationView;
    private FilterEditPanel filterEditPanel;

    private HelperView helperView;

    private int backgroundColor = Color.parseColor("#ffffff");


    private List<Filter> filters = new ArrayList<>();
    public Template template;

    public int type;

    public List<ImageEditView1> imageEditViews = new ArrayList<>();


    public DoodleView1 doodleView;
    public FrameEditPanel frameEditPanel;

    private int mediaSelectMode = 1001;
    @BindView(R.id.bt_preview)
    ImageView btPreview;
    @BindView(R.id.rl_tip)
    RelativeLayout rlTip;
    private boolean showTip = false;
    public String templateGroup;

    @BindView(R.id.tab_lock)
    ImageView tabLock;
    @BindView(R.id.bt_grab_cut)
    LinearLayout btGrabCut;
    private GrabCutPanel grabCutPanel;
    @BindView(R.id.load_mask)
    View loadMask;
    @BindView(R.id.cutout_display)
    CutoutDisplayView cutoutDisplayView;
    @BindView(R.id.mask)
    View mask;

    private void initContentView() {
        Log.e("EditActivity", "+++++++++++++: 1");
        float ratio;
        if ("FEED".equals(templateGroup)) {
            ratio = 1;
        } else {
            ratio = 9 / 16f;
        }
        // These static sizes are shared by every instance and are rewritten here from the template
        // group. A non-FEED template gets 1080 / 0.5625 = 1920 for the image and 720 / 0.5625 =
        // 1280 for the video. A FEED template gets 1080 x 1080 and 720 x 720.
        EXPORT_IMAGE_H = (int) (EXPORT_IMAGE_W / ratio);
        EXPORT_VIDEO_H = (int) (EXPORT_VIDEO_W / ratio);
        // This is the height left for the edit frame: real screen height minus the status bar, the
        // navigation bar and 159 dp of toolbars.
        float viewH = DensityUtil.getScreenRealHeight(this) - Tools.getStatus(this) - Tools.getNavigationBarHeight(this) - DensityUtil.dp2px(166 - 7);
        /*编辑框默认铺满屏幕*/
        float rat = DensityUtil.getScreenWidth() / viewH;
        // Fit the template ratio inside the free area. With screen width 1080, viewH 1600 and
        // ratio 0.5625, rat is 0.675, so the frame is height-bound at 900 x 1600. A narrower
        // screen makes it width-bound, and its height becomes width / ratio.
        if (rat > ratio) {
            editViewW = (int) (ratio * viewH);
            editViewH = (int) viewH;
        } else if (rat < ratio) {
            editViewW = (int) DensityUtil.getScreenWidth();
            editViewH = (int) (DensityUtil.getScreenWidth() / ratio);
        } else {
            editViewW = (int) DensityUtil.getScreenWidth();
            editViewH = (int) viewH;
        }
        Log.e("EditActivity", "initContentView: edit: " + editViewW + " " + editViewH);
        editView = new FrameLayout(this);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(editViewW, editViewH);
        if ("FEED".equals(templateGroup)) {
            editParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            editParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        editView.setLayoutParams(editParams);
        editView.setBackgroundColor(Color.BLACK);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Borders are hidden first. If a sub-panel of the open tool is still showing, the
                // tap stops there and leaves the tool open. Only the first open tool in this chain
                // is checked.
                hideAllBorder(false, true);
                if (textTool != null && textTool.isShow) {
                    if (fontEditPanel != null && fontEditPanel.isShow) return;
                    if (colorSelectPanel != null && colorSelectPanel.isShow) return;
                    if (materailEditPanel != null && materailEditPanel.isShow) return;
                    if (spacingEditPanel != null && spacingEditPanel.isShow) return;
                    if (outlineEditPanel != null && outlineEditPanel.isShow) return;
                    if (shadowEditPanel != null && shadowEditPanel.isShow) return;
                    textTool.hideTool();
                    // Once the tool is closed, borders are hidden again with the first flag set to
                    // true.
                    hideAllBorder(true, true);
                } else if (stickerTool != null && stickerTool.isShow) {
                    if (stickerEditPanel != null && stickerEditPanel.isShow) return;
                    if (materailEditPanel != null && materailEditPanel.isShow) return;
                    stickerTool.hideTool();
                    hideAllBorder(true, true);
                } else if (curpieceTool != null && curpieceTool.isShow) {
                    if (frameEditPanel != null && frameEditPanel.isShow) return;
                    curpieceTool.hideTool();
                    hideAllBorder(true, true);
                } else if (bgTool != null && bgTool.isShow) {
                    if (bgEditPanel != null && bgEditPanel.isShow) return;
                    bgTool.hideTool();
                    hideAllBorder(true, true);
                }
            }
        });


        background = new GPUImageView(this);
        background.setEnabled(false);
        background.setClickable(false);
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        editView.addView(background, bgParams);

        backgroundVideoView = new ImageEditView1(this);
        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(editViewW, editViewH);
        backgroundVideoView.setLayoutParams(params0);
        backgroundVideoView.setBackgroundColor(Color.YELLOW);
        backgroundVideoView.setBackgroundVideoListener(this);
        // The background video view starts with no media element, filling the whole edit frame.
        backgroundVideoView.setMediaElement(editViewW, editViewH, (MediaElement) null, true, true);
        backgroundVideoView.showControView(false);
        // Index 0 puts the background video under the GPUImageView added earlier. Final stacking
        // from bottom to top is video, filtered background, cover, level layer, helper, doodle,
        // then the two brush previews.
        editView.addView(backgroundVideoView, 0);

        coverView = new ImageView(this);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        editView.addView(coverView, new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        levelEditView = new FrameLayout(this);
        editView.addView(levelEditView, bgParams);

        helperView = new HelperView(this);
        editView.addView(helperView, new FrameLayout.LayoutParams(editViewW, editViewH));
        helperView.setVisibility(View.INVISIBLE);

        doodleView = new DoodleView1(this);
        doodleView.setVisibility(View.GONE);
        editView.addView(doodleView, new FrameLayout.LayoutParams(editViewW, editViewH));

        brushPreviewView = new BrushPreviewView(this);
        // Both brush previews are fixed at 90 dp squares centred in the frame and stay hidden
        // until used. The eraser preview is drawn white.
        FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams((int) DensityUtil.dp2px(90), (int) DensityUtil.dp2px(90));
        borderParams.gravity = Gravity.CENTER;
        brushPreviewView.setLayoutParams(borderParams);
        brushPreviewView.setVisibility(View.GONE);
        editView.addView(brushPreviewView);

        eraserPreviewView = new BrushPreviewView(this);
        FrameLayout.LayoutParams borderParams1 = new FrameLayout.LayoutParams((int) DensityUtil.dp2px(90), (int) DensityUtil.dp2px(90));
        borderParams1.gravity = Gravity.CENTER;
        eraserPreviewView.setLayoutParams(borderParams1);
        eraserPreviewView.setColor(Color.WHITE);
        eraserPreviewView.setVisibility(View.GONE);
        editView.addView(eraserPreviewView);

        // Index 0 keeps the edit frame below every other child of the content view.
        contentView.addView(editView, 0);
        contentView.setOnClickListener(this);

        resultView = new FrameLayout(this);
        // The result view is sized from the export values assigned above, so this must stay after
        // them. Moving it earlier would size the view with whatever another template left behind.
        resultView.setLayoutParams(new FrameLayout.LayoutParams(EXPORT_IMAGE_W, EXPORT_IMAGE_H));
        resultView.setBackgroundColor(Color.WHITE);
        resultContainer.addView(resultView);
        // INVISIBLE, unlike GONE, keeps the container in layout, so the result view still gets
        // measured at full export size without being seen.
        resultContainer.setVisibility(View.INVISIBLE);
        Log.e("EditActivity", "+++++++++++++: 2");

    }

    private void initUi() {
        btBack.setOnClickListener(this);
        btDone.setOnClickListener(this);
        btBackground.setOnClickListener(this);
        btMedia.setOnClickListener(this);
        btText.setOnClickListener(this);
        btSticker.setOnClickListener(this);
        btGrabCut.setOnClickListener(this);
        videoMask.setOnClickListener(this);
        rlMain.setOnClickListener(this);
        btPreview.setOnClickListener(this);
        loadMask.setOnClickListener(this);
        btDoodle.setOnClickListener(this);
        btnFollowUnlock.setOnClickListener(this);
        mask.setOnClickListener(this);
        btGradation.setOnClickListener(this);
        if ("FEED".equals(templateGroup)) {
            btPreview.setVisibility(View.GONE);
        }

        // The lock icon on the cutout tab follows the same unlock key that the grab cut tap
        // checks.
        if (VipManager.getInstance().isUnlock("com.talrivo.photocollage.cutouttool")) {
            tabLock.setVisibility(View.GONE);
        } else {
            tabLock.setVisibility(View.VISIBLE);
        }

        // On notched screens the preview image is pushed down to 150 dp from the top.
        if (Tools.hasNotchScreen(this)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewImageView.getLayoutParams();
            params.topMargin = (int) DensityUtil.dp2px(150);
            previewImageView.setLayoutParams(params);
        }

        gradationView = new GradationView(this);
        gradationView.setCallback(this);
        gradationView.setVisibility(View.INVISIBLE);
        rlMain.addView(gradationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        seekFilter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied, so a setProgress call made from code never writes
                // back into a filter.
                if (!fromUser) return;
                // With no image view selected, the slider drives the template background filter.
                // Progress 50 becomes intensity 0.5.
                if (currentImageEditView == null) {
                    if (template.backgroundElement != null && template.backgroundElement.filter != null) {
                        template.backgroundElement.filter.intensity = progress / 100f;
                    }
                    updateBackgroundFilter();
                } else {
                    // A photo takes the intensity directly. A video stores it on its media
                    // element, and then its playback parameters are refreshed.
                    if (!currentImageEditView.isVideo()) {
                        currentImageEditView.setIntensity(progress / 100f);
                    } else {
                        if (currentImageEditView.getMediaElement() != null && currentImageEditView.getMediaElement().filter != null) {
                            currentImageEditView.getMediaElement().filter.intensity = progress / 100f;
                        }
                        currentImageEditView.updateVideoParams();
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // For type 103 the tip appears once: the flag is cleared before the tip is shown, so later
        // launches skip it.
        if (type == 103) {
            if (SharePreferenceUtil.readTrue("firstEmpty")) {
                SharePreferenceUtil.save("firstEmpty", false);
                rlTip.setVisibility(View.VISIBLE);
                showTip = true;
            }
        }
    }

    // Body of onClick(View), woven around by AspectJ
    private static final void onClick_aroundBody0(final EditActivity editActivity, View view, JoinPoint point) {
        switch (view.getId())

        {
            case R.id.bt_back:
                editActivity.backAction();
                break;
            case R.id.bt_done:
                editActivity.onSaveClick();
                break;
            case R.id.bt_background:
                // The tool is created once. On later taps its panel is only raised above the other
                // children of rlMain.
                if (editActivity.bgTool == null) {
                    editActivity.bgTool = new BgTool(editActivity.rlMain, editActivity);
                } else {
                    editActivity.rlMain.bringChildToFront(editActivity.bgTool.panelView);
                }
                // Background type 108 opens the tool with true; every other type opens it with
                // false.
                if (editActivity.template.backgroundElement.backgroundType == 108) {
                    editActivity.bgTool.showBgTool(true);
                } else {
                    editActivity.bgTool.showBgTool(false);
                }
                // A white background of type 106 goes straight to replacing the background once
                // the tool is shown.
                if (editActivity.template.backgroundElement.backgroundType == 106 && editActivity.template.backgroundElement.backgroundColor == Color.WHITE)
                    editActivity.onReplaceBg();
                break;
            case R.id.bt_media:
                editActivity.mediaSelectMode = 1002;
                // The current photo and video counts are written to preferences before the picker
                // opens.
                SharePreferenceUtil.save("imageCount", editActivity.measureImageCount());
                SharePreferenceUtil.save("videoCount", editActivity.measureVideoCount());
                editActivity.gotoSelectPhoto(PictureMimeType.ofAll(), false);
                break;
            case R.id.bt_text:
                editActivity.addText();
                break;
            case R.id.bt_sticker: {
                editActivity.hideAllBorder(true, true);
                editActivity.onStickerBtnClick();
                break;
            }
            case R.id.bt_grab_cut: {
                // Without the unlock, the cutout display is shown over the load mask instead of
                // the panel.
                if (VipManager.getInstance().isUnlock("com.talrivo.photocollage.cutouttool")) {
                    if (editActivity.grabCutPanel == null) {
                        editActivity.grabCutPanel = new GrabCutPanel(editActivity.rlMain, editActivity, editActivity);
                    } else {
                        editActivity.rlMain.bringChildToFront(editActivity.grabCutPanel.panelView);
                    }
                    editActivity.grabCutPanel.showGrabCutPanel();
                } else {
                    editActivity.loadMask.setVisibility(View.VISIBLE);
                    editActivity.cutoutDisplayView.setVisibility(View.VISIBLE);
                    editActivity.cutoutDisplayView.setCutoutDisplayViewCallback(editActivity);
                    editActivity.cutoutDisplayView.initVideo();
                }
                break;
            }
            case R.id.content_view:
                editActivity.hideAllBorder(false, true);
                // After borders are hidden, the selected sticker is dropped only if its border is
                // no longer showing, and the move handle is hidden with it.
                if (editActivity.currentMoveView != null && !editActivity.currentMoveView.isShowBorderAndIcon()) {
                    editActivity.currentMoveView = null;
                    editActivity.moveView.setVisibility(View.GONE);
                }
                break;
            case R.id.bt_preview:
                /*预览*/
                editActivity.previewWork();
                // Preview clears the sticker selection and hides its move handle.
                editActivity.moveView.setVisibility(View.GONE);
                editActivity.currentMoveView = null;
                break;
            case R.id.bt_doodle:
                editActivity.onDoodleBtnClick();
                break;
            case R.id.btn_follow_unlock:
                /*关注开锁*/
                new ShareBuilder(editActivity).jumpToIns();
                // The follow flag is saved and the button hidden in the same tap that starts the
                // jump.
                SharePreferenceUtil.save("hasFollow", true);
                editActivity.btnFollowUnlock.setVisibility(View.GONE);
                break;
            case R.id.preview_video_click_mask:
                editActivity.cancelPreviewWork();
                break;
            case R.id.bt_gradation:
                if (editActivity.brushTool != null && editActivity.brushTool.isShow) {
                    editActivity.brushTool.hideTool();
                    // The doodle is saved after the brush tool closes. The gradation screen then
                    // opens 100 ms later on the UI thread instead of within this call.
                    editActivity.saveDoodle(false);
                    ThreadHelper.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            editActivity.toGradationActivity();
                        }
                    }, 100);
                } else {
                    if (editActivity.filterEditPanel != null && editActivity.filterEditPanel.isShow) {
                        // When hiding reports true, the tap ends here and the gradation screen is
                        // not opened. Otherwise the intensity bar and the filter list are reset
                        // before moving on.
                        boolean closed = editActivity.filterEditPanel.hideFilterEditPanel();
                        if (closed) {
                            return;
                        }
                        editActivity.flFilterIntensity.setVisibility(View.GONE);
                        editActivity.btPreview.setVisibility(View.VISIBLE);
                        editActivity.filters.clear();
                    }
                    editActivity.toGradationActivity();
                }
                break;

        }
    }

    /**
     * This counts filled slots that are not videos. A background of type 105 or 107 adds one more
     * when it has a path. Two filled photo slots, one video slot and such a background give 3.
     */
    private int measureImageCount() {
        try {
            int count = 0;
            for (ImageEditView1 imageEditView : imageEditViews) {
                if (imageEditView.isHasContent() && (!imageEditView.isVideo())) {
                    count++;
                }

            }
            if (template.backgroundElement != null && (template.backgroundElement.backgroundType == 105 || template.backgroundElement.backgroundType == 107)) {
                if (template.backgroundElement.backgroundPath != null) {
                    count++;
                }
            }
            return count;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
