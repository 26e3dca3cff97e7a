package com.talrivo.photocollage.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Sticker;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.doodle.DoodleView1;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.DrawableUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ImageUtil;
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
import com.talrivo.photocollage.view.tool.BrushTool;
import com.talrivo.photocollage.view.tool.StickerTool;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen for a template. It implements the callbacks of its panels, tools, dialogs and
 * views so they all report back here.
 */
public class EditActivity extends Activity implements View.OnClickListener, OKStickerView.OnOperationListener
        , KeyboardInputPanel.KeyboardInputPanelCallback, View.OnTouchListener
        , StickerEditPanel.StickerEditPanelCallback, SaveTipDialog.SaveDialogCallback
        , ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener, VideoExporter.MediaExportCallback
        , ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback, BgEditPanel.BgEditPanelCallback,
        FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener, GradationView.GradationCallback,
        BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback, TextEditCallback, BrushEditCallback,
        DownloadDialog.AssetsDownloadCallback, BackEditDialog.BackEditCallback, NudgeEditPanel.NudgeEditPanelCallback,
        FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback,
        CutoutDisplayView.CutoutDisplayViewCallback, GrabCutPanel.GrabCutPanelCallback,
        ColorPickerPanel.ColorSelectCallback {

    public int type;
    @BindView(R.id.content_view)
    RelativeLayout contentView;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    @BindView(R.id.bt_preview)
    ImageView btPreview;
    @BindView(R.id.fl_top)
    FrameLayout flTop;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.bt_doodle)
    LinearLayout btDoodle;
    public FrameLayout editView;
    @BindView(R.id.preview_video_click_mask)
    View videoMask;
    @BindView(R.id.black_mask)
    View blackMask;
    @BindView(R.id.loading_avi)
    AVLoadingIndicatorView loadingAvi;
    public StickerEditPanel stickerEditPanel;
    public GPUImageView background;
    public ImageEditView1 backgroundVideoView;
    private BrushTool brushTool;
    public OKStickerView currentMoveView;
    public DoodleView1 doodleView;
    public int editViewH;
    public int editViewW;
    public FrameLayout levelEditView;
    public StickerTool stickerTool;
    public Template template;
    /**
     * Kept parallel to imageEditViews: the cover for a slot sits at the same index.
     */
    public List<ScaleImageView> coverImageViews = new ArrayList<>();
    /**
     * Guards the increments of initGradationCount made by the thumbnail background tasks.
     */
    public final Object gradationLock = new Object();
    public List<ImageEditView1> imageEditViews = new ArrayList<>();
    private float previewScale = 1.0F;



    /**
     * gradationCount is how many layers are expected to report; initGradationCount is how many
     * have finished.
     */
    public int gradationCount;
    public int initGradationCount;


    /**
     * Renders each layer to a thumbnail in the background. Once all have finished, it opens
     * GradationActivity for result with the layer elements and background info as extras.
     */
    public void toGradationActivity() {
        hideAllBorder(true,true);

        initGradationCount = 0;
        gradationCount = levelEditView.getChildCount();
        ArrayList bgElements = new ArrayList<>();
        loadingAvi.smoothToShow();
        Intent intent = new Intent(EditActivity.this, GradationActivity.class);

        // Without a background only hasBg=false is sent; with one, its element goes along as
        // bgElement.
        if(!template.hasBackground){
            intent.putExtra("hasBg", false);
        }else{
            intent.putExtra("hasBg", true);
            intent.putExtra("bgElement", template.backgroundElement);
        }

        // Each layer thumbnail is saved in the background; the last one to finish opens GradationActivity.
        if (levelEditView.getChildCount() > 0) {
            // Walks from the topmost child down, so bgElements lists layers top first. The
            // thumbnail name keeps the child index, e.g. the child at index 3 writes
            // gradation3.jpg.
            for (int i = levelEditView.getChildCount() - 1; i >= 0; i--) {
                View child = levelEditView.getChildAt(i);
                if(child.getWidth() > 0  && child.getHeight() > 0) {
                    String thumbnailPath = FileUtil.mTempPath + "gradation" + i + ".jpg";
                    if (child != null) {
                        if (child instanceof DynamicView) {
                            DynamicView dynamicView = (DynamicView) child;
                            bgElements.add(dynamicView.getElements());

                            for (ImageEditView1 imageEditView1 : dynamicView.getEditView1List()) {
                                if (imageEditView1.isHasContent() && imageEditView1.isVideo()) {
                                    // The video slot is hidden and its cover frame is shown in its
                                    // place, so the layer bitmap captures a still image.
                                    imageEditView1.setVisibility(View.GONE);
                                    String videoCover = imageEditView1.getMediaElement().videoCoverPath;
                                    if (!TextUtils.isEmpty(videoCover)) {
                                        Bitmap bitmap = BitmapUtil.compressBitmap(videoCover);
                                        if (bitmap != null) {
                                            ScaleImageView imageView = coverImageViews.get(imageEditViews.indexOf(imageEditView1));
                                            imageView.mSrc = imageEditView1.mSrc;
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageBitmap(bitmap);
                                            imageView.invalidate();
                                        }
                                    }
                                }else if (imageEditView1.isHasContent()) {
                                    imageEditView1.previewImage();
                                }else{
                                    imageEditView1.preview();
                                }
                            }

                            ThreadHelper.runBackground(new Runnable() {
                                @Override
                                public void run() {
                                    ImageUtil.saveBitmapPngLow(DrawableUtil.createBitmapFromView(dynamicView), thumbnailPath);

                                    dynamicView.getElements().thumbnail = thumbnailPath;

                                    // Only the increment is under gradationLock. Whichever task
                                    // brings initGradationCount up to gradationCount starts
                                    // GradationActivity on the UI thread, after its own thumbnail
                                    // has been saved.
                                    synchronized (gradationLock){
                                        initGradationCount++;

                                    }

                                    Log.e("EditActivity", "toGradationActivity: "+initGradationCount+" "+gradationCount);
                                    if(initGradationCount == gradationCount){
                                        ThreadHelper.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(!isDestroyed()){
                                                    if(loadingAvi != null){
                                                        loadingAvi.smoothToHide();
                                                    }
                                                    intent.putParcelableArrayListExtra("elements", bgElements);
                                                    // 106 is the request code for the gradation result.
                                                    startActivityForResult(intent, 106);
                                                }
                                            }
                                        });

                                    }


                                }
                            });

                        } else if (child instanceof OKStickerView) {
                            OKStickerView activeView = (OKStickerView) child;

                            if (activeView.getContentView() instanceof StrokeTextView) {
                                bgElements.add(((StrokeTextView) activeView.getContentView()).getTextElement());

                                // Text layers save no thumbnail; their task only counts them as
                                // done.
                                ThreadHelper.runBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (gradationLock){
                                            initGradationCount++;

                                        }

                                        Log.e("EditActivity", "toGradationActivity: "+initGradationCount+" "+gradationCount);

                                        if(initGradationCount == gradationCount){
                                            ThreadHelper.runOnUIThread(() -> {
                                                loadingAvi.smoothToHide();
                                                intent.putParcelableArrayListExtra("elements", bgElements);
                                                startActivityForResult(intent, 106);
                                            });
                                        }

                                    }
                                });
                            } else if (activeView.getContentView() instanceof StickerImageView) {
                                bgElements.add(((StickerImageView) activeView.getContentView()).stickerElement);
                                ThreadHelper.runBackground(new Runnable() {
                                    @Override
                                    public void run() {

                                        Bitmap bitmap = BitmapUtil.createBitmapFromView(activeView.getContentView());
                                        // When the sticker cannot be rendered to a bitmap, the
                                        // counter is not advanced, so GradationActivity is not
                                        // opened. Only the loader is hidden and a low-memory toast
                                        // is shown.
                                        if(bitmap == null){
                                            ThreadHelper.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(!isDestroyed()){
                                                        if(loadingAvi != null){
                                                            loadingAvi.smoothToHide();
                                                        }
                                                        ToastUtil.showMessageShort("Memory is not enough");
                                                    }
                                                }
                                            });
                                        }else {

                                            ImageUtil.saveBitmapPngLow(bitmap, thumbnailPath);
                                            ((StickerImageView) activeView.getContentView()).stickerElement.thumbnail = thumbnailPath;

                                            synchronized (gradationLock){
                                                initGradationCount++;
                                            }

                                            Log.e("EditActivity", "toGradationActivity: " + initGradationCount + " " + gradationCount);


                                            if (initGradationCount == gradationCount) {
                                                ThreadHelper.runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(!isDestroyed()){
                                                            if(loadingAvi != null){
                                                                loadingAvi.smoothToHide();
                                                            }
                                                            intent.putParcelableArrayListExtra("elements", bgElements);
                                                            startActivityForResult(intent, 106);
                                                        }
                                                    }
                                                });

                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }else{
                    // A layer with zero width or height is not drawn into a thumbnail, so it is
                    // taken off the expected count. For example, 4 children with one unmeasured
                    // leaves 3 tasks to wait for.
                    gradationCount--;
                }
            }
        } else {
            // With no layers both counters are 0, so GradationActivity opens at once with an empty
            // elements list.
            if (initGradationCount == gradationCount) {
                intent.putParcelableArrayListExtra("elements", bgElements);
                if(loadingAvi != null){
                    loadingAvi.smoothToHide();
                }
                startActivityForResult(intent, 106);
            }
        }
    }





    /**
     * Enters doodle mode: pauses playing video, hides the preview button, and shows the doodle
     * view and brush tool.
     */
    private void onDoodleBtnClick() {
        // Disabled so repeated taps do not run this setup again; it is not re-enabled here.
        btDoodle.setEnabled(false);

        hideAllBorder(true,true);

        // For background type 108 the background video view is paused, along with every slot
        // holding video.
        if(template.backgroundElement != null && template.backgroundElement.backgroundType == 108){
            backgroundVideoView.pause();
        }
        for (ImageEditView1 imageEditView1 : imageEditViews) {
            if (imageEditView1.isHasContent() && imageEditView1.isVideo()) {
                imageEditView1.pause();
            }
        }
        btPreview.setVisibility(View.GONE);

        doodleView.setVisibility(View.VISIBLE);
        doodleView.initActions();
        // Brought to the front so strokes are drawn above all layers.
        editView.bringChildToFront(doodleView);

        // BrushTool is created once and reused; it is shown only if not already showing.
        if(brushTool == null){
            brushTool = new BrushTool(rlMain, this);
        }

        if(!brushTool.isShow){
            brushTool.showBrushTool();
        }
    }
    private OKStickerView currentStickerEditView;
    /**
     * Adds the default flower sticker centered in the edit view, opens the sticker panel for it
     * and loads its bitmap.
     */
    private void onStickerBtnClick() {
        hideAllBorder(true,true);

        StickerElement element = new StickerElement();
        Sticker sticker = new Sticker();
        sticker.name = "flower_1.png";
        sticker.group = "Flower";


        // Sticker groups listed in stickerNMGroup get type 202 with no material and a black tint.
        if(ConfigManager.getInstance().stickerNMGroup.contains(sticker.group)){
            element.type = 202;
            element.materail = null;
            element.stickerColor = Color.BLACK;
        }

        element.stickerGroup = sticker.group;
        element.stickerName = sticker.name;

        // Centers a box editViewW / 2 + ICON_WIDTH wide and editViewW / 12 + ICON_WIDTH high. For
        // example, with editViewW 1080, editViewH 1920 and ICON_WIDTH 60, the box is 600 x 150 at
        // left 240, top 885.
        int left = (editViewW / 2 - OKStickerView.ICON_WIDTH)/2;
        int top = (editViewH - (editViewW / 12 + OKStickerView.ICON_WIDTH))/2;

        currentStickerEditView = createStickerElement(left, top, editViewW / 2 + OKStickerView.ICON_WIDTH, editViewW / 12 + OKStickerView.ICON_WIDTH, element, true);

        if (currentStickerEditView != null) {
            currentStickerEditView.setShowBorderAndIcon(true);
            currentMoveView = currentStickerEditView;


            if (stickerEditPanel == null) {
                stickerEditPanel = new StickerEditPanel(this, rlMain, this);
            }
            // The panel is reused across clicks, so its scroll listener is replaced each time. The
            // edit area follows the panel by 255dp plus its current translation.
            stickerEditPanel.setListener(new StickerEditPanel.OnScrollListener() {
                @Override
                public void onScroll(float translationY) {
                    changeEditView(DensityUtil.dp2px(255.0f) + translationY);
                }
            });

            stickerEditPanel.setSelectedSticker(sticker);

            // Uses the same 255dp base as the scroll listener.
            hideTop(DensityUtil.dp2px(255.0f));

            ((StickerImageView)currentStickerEditView.getContentView()).stickerElement.radio = 1;

            stickerEditPanel.showStickerEditPanel(((StickerImageView)currentStickerEditView.getContentView()).stickerElement, true);
            // A template without stickers may have no list yet; it is created on first add.
            if(template.stickerElements == null){
                template.stickerElements = new ArrayList<>();
            }
            template.stickerElements.add(element);

            // An open sticker tool is reloaded with the new sticker's group.
            if(stickerTool != null && stickerTool.isShow){
                stickerTool.initStickerTool(((StickerImageView)currentStickerEditView.getContentView()).stickerElement.stickerGroup);
            }

            // The packaged asset is tried first; only when it is absent is the file at
            // ResManager's sticker path decoded.
            Bitmap bitmap = ImageUtil.getAssetsImage("sticker/" + sticker.name);
            Log.e("EditActivity", "onStickerClick: "+sticker.name);

            if(bitmap == null) {
                bitmap = BitmapUtil.compressBitmap(ResManager.getInstance().stickerPath(sticker.name).getPath());
            }

            if(bitmap != null){
                ((StickerImageView)currentStickerEditView.getContentView()).setBitmap(bitmap);
                // Float.valueOf makes this a float division: a 300 x 150 bitmap gives 2.0, and the
                // box is then reshaped to that ratio. If no bitmap loads, radio keeps the 1 set
                // before the panel opened.
                float radio = Float.valueOf(bitmap.getWidth())/bitmap.getHeight();
                ((StickerImageView)currentStickerEditView.getContentView()).stickerElement.radio = radio;

                currentStickerEditView.resetLocationWidthContentViewSize(radio);
            }
        }

    }

    /**
     * Adds an empty sticker element with the same box and panel as onStickerBtnClick, but loads no
     * bitmap.
     */
    private void onNewSticker() {
        hideAllBorder(true,true);

        StickerElement element = new StickerElement();

        int left = (editViewW / 2 - OKStickerView.ICON_WIDTH)/2;
        int top = (editViewH - (editViewW / 12 + OKStickerView.ICON_WIDTH))/2;

        currentStickerEditView = createStickerElement(left, top, editViewW / 2 + OKStickerView.ICON_WIDTH, editViewW / 12 + OKStickerView.ICON_WIDTH, element, true);

        if (currentStickerEditView != null) {
            currentStickerEditView.setShowBorderAndIcon(true);
            currentMoveView = currentStickerEditView;


            if (stickerEditPanel == null) {
                stickerEditPanel = new StickerEditPanel(this, rlMain, this);
            }
            stickerEditPanel.setListener(new StickerEditPanel.OnScrollListener() {
                @Override
                public void onScroll(float translationY) {
                    changeEditView(DensityUtil.dp2px(255.0f) + translationY);
                }
            });

            hideTop(DensityUtil.dp2px(255.0f));

            ((StickerImageView)currentStickerEditView.getContentView()).stickerElement.radio = 6;

            // The radio of 6 set just above matches the new box, whose content is editViewW / 2 by
            // editViewW / 12.
            stickerEditPanel.showStickerEditPanel(((StickerImageView)currentStickerEditView.getContentView()).stickerElement, true);
            if(template.stickerElements == null){
                template.stickerElements = new ArrayList<>();
            }
            template.stickerElements.add(element);


        }
    }




    /**
     * Leaves preview mode, restoring the toolbars and the content scale, then pauses all video.
     */
    private void cancelPreviewWork() {

        llBottom.setVisibility(View.VISIBLE);
        flTop.setVisibility(View.VISIBLE);
        btPreview.setVisibility(View.VISIBLE);
        videoMask.setVisibility(View.INVISIBLE);
        blackMask.setVisibility(View.GONE);

        // Animates the content scale from previewScale back to 1 over 300 ms. contentView is
        // checked because it can be null when an update arrives.
        final ValueAnimator animator = ValueAnimator.ofFloat(previewScale, 1.0f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float s = Float.parseFloat(animation.getAnimatedValue().toString());
                if(contentView != null){
                    contentView.setScaleX(s);
                    contentView.setScaleY(s);
                }
            }
        });
        animator.start();



        // Export preparation is cancelled first. Then each slot leaves preview according to its
        // state: video with content, image with content, or empty.
        for (ImageEditView1 imageEditView1 : imageEditViews) {
            imageEditView1.cancelExportPrepare();
            if (imageEditView1.isVideo() && imageEditView1.isHasContent()) {
                imageEditView1.setPreview(false);
            } else if (imageEditView1.isHasContent() && !imageEditView1.isVideo()) {
                imageEditView1.cancelPreviewImage();
            } else if (!imageEditView1.isHasContent()) {
                imageEditView1.canclePreview();
            }
        }

        // Only below API 24 is the background resized back to the full edit view size here.
        if(Build.VERSION.SDK_INT < 24){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) background.getLayoutParams();
            layoutParams.width = (int) (editViewW * 1.0f);
            layoutParams.height = (int) (editViewH * 1.0f);
            background.setLayoutParams(layoutParams);
        }

        pauseAllVideo();
    }

    private void toMainActivity(){
        Intent intent = new Intent(EditActivity.this, MainActivity.class);

        // From API 21, a shared-element transition names editView "sharedView" + templateId, which
        // MainActivity must use as the matching transition name. Older versions just go back
        // instead of starting MainActivity.
        if(Build.VERSION.SDK_INT >= 21){
            startActivity(intent, ActivityOptions
                    .makeSceneTransitionAnimation(this, editView,"sharedView"+template.templateId)
                    .toBundle());
        }else{
            onBackPressed();
        }
    }


}
