package com.talrivo.photocollage.activity;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.MathUtil;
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
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends Activity implements View.OnClickListener,
        OKStickerView.OnOperationListener, KeyboardInputPanel.KeyboardInputPanelCallback, View.OnTouchListener,
        StickerEditPanel.StickerEditPanelCallback, SaveTipDialog.SaveDialogCallback,ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener,
        VideoExporter.MediaExportCallback, ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback,
        BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener, GradationView.GradationCallback,
        BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback, TextEditCallback, BrushEditCallback,
        DownloadDialog.AssetsDownloadCallback, BackEditDialog.BackEditCallback, NudgeEditPanel.NudgeEditPanelCallback, FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback,
        CutoutDisplayView.CutoutDisplayViewCallback, GrabCutPanel.GrabCutPanelCallback, ColorPickerPanel.ColorSelectCallback {

    //从模板导入的element
    public Template template;
    /**
     * White until a type 106 background replaces it.
     */
    private int backgroundColor = Color.parseColor("#ffffff");
    public OKStickerView currentMoveView;

    @BindView(R.id.fl_top)
    FrameLayout flTop;

    @BindView(R.id.load_mask)
    View loadMask;

    @BindView(R.id.loading_avi)
    AVLoadingIndicatorView loadingAvi;

    @BindView(R.id.bt_preview)
    ImageView btPreview;

    /**
     * Filled in step with imageEditViews, one entry per media element, so the same index refers to
     * the same element in both lists.
     */
    public List<ScaleImageView> coverImageViews = new ArrayList<>();
    public List<DynamicView> dynamicViews = new ArrayList<>();
    /**
     * Shared by every element kind and only ever incremented, so ids stay unique within this
     * activity. The first element created gets 1.
     */
    private int elementId = 0;
    public ImageEditView1 currentImageEditView;
    public List<ImageEditView1> imageEditViews = new ArrayList<>();
    public FrameLayout editView;
    public FrameLayout levelEditView;
    public List<OKStickerView> okStickerViews = new ArrayList<>();
    public List<OKStickerView> stickerEditViews = new ArrayList<>();
    private OKStickerView currentStickerEditView;
    public GPUImageView background;
    public ImageEditView1 backgroundVideoView;
    private int maxZ = 0;
    public int editViewW;
    public int editViewH;

    /**
     * Each branch is picked by backgroundType. For 105 and 107, a failed decode returns early and
     * leaves the previous background in place. Only 107 leaves free unchanged.
     */
    private void createBackground() {
        Log.e("EditActivity", "+++++++++++++:4");

        if (template.backgroundElement.backgroundType == 105) {
            template.backgroundElement.free = true;
            Bitmap bitmap = BitmapUtil.compressBitmap(template.backgroundElement.backgroundPath);
            if (bitmap == null) {
                return;
            }
            background.setImage(bitmap);
            updateBackgroundFilter();
            // Centre crop uses the decoded bitmap's size, which can differ from the source file
            // after compression or sampling.
            setBackgroundCenterCrop(bitmap.getWidth(), bitmap.getHeight());
        } else if (template.backgroundElement.backgroundType == 106) {
            template.backgroundElement.free = true;
            backgroundColor = template.backgroundElement.backgroundColor;
            background.setColor(backgroundColor);
            updateBackgroundFilter();
        } else if (template.backgroundElement.backgroundType == 107) {
            // Decoded with editViewW and editViewH as the target size, so those must be set before
            // this runs.
            Bitmap bitmap = ImageUtil.decodeSampledBitmap(ResManager.getInstance().bgPath(template.backgroundElement.backgroundPath).getPath(), editViewW, editViewH);
            if (bitmap == null) {
                return;
            }
            background.setImage(bitmap);
            updateBackgroundFilter();
            setBackgroundCenterCrop(bitmap.getWidth(), bitmap.getHeight());
        }else if(template.backgroundElement.backgroundType == 108){
            // The video view takes over, so the still background is hidden. Every field is copied
            // before setContent, because setContent reads the angle back from the video view's
            // media element.
            template.backgroundElement.free = true;
            background.setVisibility(View.GONE);
            backgroundVideoView.getMediaElement().videoCoverPath=template.backgroundElement.mediaElement.videoCoverPath;
            backgroundVideoView.getMediaElement().startTime=template.backgroundElement.mediaElement.startTime;
            backgroundVideoView.getMediaElement().endTime=template.backgroundElement.mediaElement.endTime;
            backgroundVideoView.getMediaElement().angle=template.backgroundElement.mediaElement.angle;
            backgroundVideoView.getMediaElement().hasAudio=template.backgroundElement.mediaElement.hasAudio;
            // The filter comes from the background element itself, not from its media element.
            backgroundVideoView.getMediaElement().filter=template.backgroundElement.filter;
            backgroundVideoView.setContent(true, template.backgroundElement.mediaElement.videoPath, (String) null, maxZ,
                    false, true,backgroundVideoView.getMediaElement().angle);
        }

        Log.e("EditActivity", "+++++++++++++:5");
    }

    /**
     * Builds a cut piece at the given position, using the paths already stored in its media
     * elements. Unlike the other overload it does not change currentImageEditView.
     */
    private void createMediaElement(int x, int y, int width, int height, CutPieceElements elements) {
        elementId++;
        elements.elementId = elementId;

        DynamicView dynamicView = new DynamicView(this);
        dynamicView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        dynamicView.setX(x);
        dynamicView.setY(y);
        dynamicView.setScaleX(elements.scale);
        dynamicView.setScaleY(elements.scale);
        Log.e("EditActivity", "createMediaElement: " + elements.scale);
        dynamicView.setRotation(elements.rotation);
        dynamicView.setOperationListener(this);
        dynamicView.setElements(elements);

        Log.e("EditActivity", "createMediaElement: x:" + x + " y;" + y + "width:" + width + " height:" + height + " editW:" + editViewW + " editH:" + editViewH);

        FrameLayout frameLayout = new FrameLayout(this);
        if (!TextUtils.isEmpty(elements.decoration)) {
            ImageView decotation = new ImageView(this);
            decotation.setScaleType(ImageView.ScaleType.CENTER_CROP);
            decotation.setBackground(null);
            decotation.setImageBitmap(ImageUtil.decodeSampledBitmap(ResManager.getInstance().decorationPath(elements.decoration).getPath(), width, height));
            decotation.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            frameLayout.addView(decotation);
        }
        if (elements.mediaElements != null && elements.mediaElements.size() > 0) {
            for (MediaElement mediaElement : elements.mediaElements) {
                // Filled from the config filter list by filterPos only when missing, so a filter
                // already on the element is kept.
                if (mediaElement.filter==null){
                    mediaElement.filter= (Filter) ConfigManager.getInstance().getFilters().get(mediaElement.filterPos);
                }
                // A missing video file only raises a toast. The element is still built with its
                // stored path.
                if (!TextUtils.isEmpty(mediaElement.videoPath)) {
                    if (FileUtil.isFileExists(mediaElement.videoPath)) {
                        Log.e("EditActivity", "loadMask: 11111111111111111");
                        loadMask.setVisibility(View.VISIBLE);
                        loadingAvi.smoothToShow();
                    } else {
                        ToastUtil.showMessageLong("Original video " +
                                "has been deleted");
                    }
                }
                // Incremented before use, so the first media element gets zIndex 1 when maxZ
                // starts at 0. The background video is given the current maxZ without raising it.
                maxZ++;
                mediaElement.zIndex = maxZ;

                ImageEditView1 imageEditView1 = new ImageEditView1(this);
                imageEditView1.setDynamicView(dynamicView);
                imageEditView1.setEditListener(this);
                // Constraints are resolved against this piece's width and height, not the whole
                // edit area.
                MathUtil.Rect constraint = DensityUtil.calculatePosition(mediaElement.constraints, width, height);
                imageEditView1.setX(constraint.x);
                imageEditView1.setY(constraint.y);
                imageEditView1.setMediaElement((int) constraint.width, (int) constraint.height, mediaElement, false, true);
                // One params object sizes both the edit view and its cover, so the two always
                // match in size. Their x and y are set separately, to the same constraint values.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) constraint.width, (int) constraint.height);
                Log.e("EditActivity", "createMediaElement: width: " + constraint.width + " height: " + constraint.height + " x: " + constraint.x + " y: " + constraint.y);
                imageEditView1.setLayoutParams(params);
                imageEditViews.add(imageEditView1);
                dynamicView.addImageEditView(imageEditView1);


                ScaleImageView scaleImageView = new ScaleImageView(this);
                scaleImageView.setX(constraint.x);
                scaleImageView.setY(constraint.y);
                scaleImageView.setLayoutParams(params);
                scaleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                scaleImageView.setBackgroundColor(0);
                scaleImageView.setSize(width, height);
                coverImageViews.add(scaleImageView);
                scaleImageView.setVisibility(View.INVISIBLE);

                // addView at index 0 puts each view at the bottom of the drawing order, so the
                // cover sits under its edit view and each later media element sits under earlier
                // ones. With two media elements A and B the order from bottom up is B cover, B
                // edit view, A cover, A edit view, then the decoration added above.
                frameLayout.addView(imageEditView1, 0);
                frameLayout.addView(scaleImageView, 0);

                imageEditView1.showControView(false);
            }
        }
        // The level is only filled when it is -1, so a level loaded from the template is kept.
        // Right after addView the new view is the last child, so with 3 children already present
        // it gets level 3.
        dynamicView.addContentView(frameLayout);
        levelEditView.addView(dynamicView);
        if (elements.level == -1) {
            elements.level = levelEditView.indexOfChild(dynamicView);
        }
        dynamicViews.add(dynamicView);
    }

    //imagePath 可能是视频或图片的路径
    private void createMediaElement(String imagePath, int type, int width, int height, String videoCoverPath, boolean hasAudio,
                                    int angle, long startTime, long endTime, CutPieceElements elements) {
        elementId++;
        elements.elementId = elementId;
        DynamicView dynamicView = new DynamicView(this);
        dynamicView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        // Integer centring: with editViewW 1080 and width 600, x is 240. A piece wider than the
        // edit area gets a negative x.
        dynamicView.setX((editViewW - width) / 2);
        dynamicView.setY((editViewH - height) / 2);
        dynamicView.setScaleX(elements.scale);
        dynamicView.setScaleY(elements.scale);

        dynamicView.setRotation(elements.rotation);
        dynamicView.setOperationListener(this);
        dynamicView.setElements(elements);


        FrameLayout frameLayout = new FrameLayout(this);
        if (!TextUtils.isEmpty(elements.decoration)) {
            ImageView decotation = new ImageView(this);
            decotation.setScaleType(ImageView.ScaleType.CENTER_CROP);
            decotation.setBackground(null);

            decotation.setImageBitmap(ImageUtil.decodeSampledBitmap(ResManager.getInstance().decorationPath(elements.decoration).getPath(), width, height));
            decotation.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            frameLayout.addView(decotation);
        }

        //加载图片
        if (elements.mediaElements != null && elements.mediaElements.size() > 0) {
            for (MediaElement mediaElement : elements.mediaElements) {
                if (mediaElement.filter==null){
                    mediaElement.filter= (Filter) ConfigManager.getInstance().getFilters().get(mediaElement.filterPos);
                }
                if (type == 1) {
                    Log.e("EditActivity", "createMediaElement: image: "+imagePath);
                    mediaElement.srcImage = imagePath;
                } else if (type == 2) {
                    Log.e("EditActivity", "createMediaElement: video: "+imagePath);
                    mediaElement.videoPath = imagePath;
                    mediaElement.videoCoverPath = videoCoverPath;
                    mediaElement.hasAudio = hasAudio;
                    mediaElement.angle = angle;
                    mediaElement.startTime = startTime;
                    mediaElement.endTime = endTime;
                }
                Log.e("EditActivity", "createMediaElement: videoPath: "+mediaElement.videoPath );
                // This checks videoPath after the type handling, so a type 1 call still shows the
                // mask if the element already held a video path.
                if (!TextUtils.isEmpty(mediaElement.videoPath) ) {
                    if (FileUtil.isFileExists(mediaElement.videoPath)) {
                        Log.e("EditActivity", "loadMask: 2222222222222222");
                        loadMask.setVisibility(View.VISIBLE);
                        loadingAvi.smoothToShow();
                    } else {
                        ToastUtil.showMessageLong("Original video has been deleted");
                    }
                }

                maxZ++;
                mediaElement.zIndex = maxZ;

                ImageEditView1 imageEditView1 = new ImageEditView1(this);
                imageEditView1.setDynamicView(dynamicView);
                imageEditView1.setEditListener(this);
                MathUtil.Rect constraint = DensityUtil.calculatePosition(mediaElement.constraints, width, height);
                imageEditView1.setX(constraint.x);
                imageEditView1.setY(constraint.y);
                imageEditView1.setMediaElement((int) constraint.width, (int) constraint.height, mediaElement, false, false);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) constraint.width, (int) constraint.height);
                Log.e("EditActivity", "createMediaElement: width: " + constraint.width + " height: " + constraint.height + " x: " + constraint.x + " y: " + constraint.y);
                imageEditView1.setLayoutParams(params);

                imageEditViews.add(imageEditView1);
                dynamicView.addImageEditView(imageEditView1);

                ScaleImageView scaleImageView = new ScaleImageView(this);
                scaleImageView.setX(constraint.x);
                scaleImageView.setY(constraint.y);
                scaleImageView.setLayoutParams(params);
                scaleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                scaleImageView.setBackgroundColor(0);
                scaleImageView.setSize(width, height);
                coverImageViews.add(scaleImageView);
                scaleImageView.setVisibility(View.INVISIBLE);

                frameLayout.addView(imageEditView1, 0);
                frameLayout.addView(scaleImageView, 0);


                // After the loop this holds the last media element's view.
                currentImageEditView = imageEditView1;
            }

        }
        dynamicView.addContentView(frameLayout);
        levelEditView.addView(dynamicView);
        if (elements.level == -1) {
            elements.level = levelEditView.indexOfChild(dynamicView);
        }
        dynamicViews.add(dynamicView);
    }

    /**
     * Returns null for a zero or negative size before an id is used, so callers must handle null.
     */
    private OKStickerView createTextElement(int x, int y, int width, int height, TextElement element) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        elementId++;
        element.elementId = elementId;
        OKStickerView mOKStickerView = new OKStickerView(this,
                2);
        mOKStickerView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        mOKStickerView.setX(x);
        mOKStickerView.setY(y);
        mOKStickerView.setRotation(element.roration);
        mOKStickerView.setOperationListener(this);
        mOKStickerView.setShowBorderAndIcon(false);

        StrokeTextView strokeTextView = new StrokeTextView(this);
        strokeTextView.setElement(element);
        mOKStickerView.addContentView(strokeTextView);
        // Alpha is applied to the text view, not to the sticker container.
        strokeTextView.setAlpha(element.alpha);
        okStickerViews.add(mOKStickerView);
        levelEditView.addView(mOKStickerView);
        if (element.level == -1) {
            element.level = levelEditView.indexOfChild(mOKStickerView);
        }
        return mOKStickerView;
    }

    /**
     * The sticker image is first looked up in assets, then in the downloaded resource file. If
     * dp2px(40) returns 120, a 600x500 sticker asks for 360x380, because the width inset is
     * doubled.
     */
    private OKStickerView createStickerElement(int x, int y, int width, int height, StickerElement element, boolean showBorder) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        elementId++;
        element.elementId = elementId;

        OKStickerView currentSticker = new OKStickerView(this,
                1);
        currentSticker.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        currentSticker.setX(x);
        currentSticker.setY(y);
        currentSticker.setRotation(element.roration);
        currentSticker.setShowBorderAndIcon(true);
        currentSticker.setOperationListener(this);

        Bitmap stickerBitmap = ImageUtil.getAssetsImage("sticker/" + element.stickerName,
                width - (int) DensityUtil.dp2px(40) * 2, height - (int) DensityUtil.dp2px(40));
        if (stickerBitmap == null) {
            // Only logs a missing file. Decoding is still tried, and the result may be null.
            if (!(ResManager.getInstance().stickerPath(element.stickerName).exists())) {
                Log.e("EditActivity", "createStickerElement: " + element.stickerName);
            }
            stickerBitmap = BitmapUtil.compressBitmap(ResManager.getInstance().stickerPath(element.stickerName).getPath());
        }
        Bitmap materailBitmap = null;
        if (element.type == 201) {
            // A material is rebuilt from its name and group only when neither is a gradient. A
            // gradient needs an existing materail object that carries its colours.
            if (element.materail == null && !TextUtils.isEmpty(element.materialName) && !"Gradient".equals(element.materialGroup)) {
                Materail materail = new Materail();
                materail.group = element.materialGroup;
                materail.name = element.materialName;
                element.materail = materail;
            }

            if (element.materail != null) {
                if ("Gradient".equals(element.materail.group)) {
                    materailBitmap = BitmapUtil.createDynamicGradient(element.materail.gStartColor, element.materail.gMidColor,
                            element.materail.gEndColor, element.materail.gradientMode,
                            width - (int) DensityUtil.dp2px(40), height - (int) DensityUtil.dp2px(40));
                } else {
                    // Material images inset the width by a single dp2px(40), unlike the sticker
                    // image.
                    materailBitmap = ImageUtil.getAssetsImage("materail/" +
                                    element.materail.name,
                            width - (int) DensityUtil.dp2px(40), height - (int) DensityUtil.dp2px(40));
                    if (materailBitmap == null) {
                        materailBitmap = ImageUtil.decodeSampledBitmap(ResManager.getInstance().materailPath
                                (element.materail.name).getPath(),  width - (int) DensityUtil.dp2px(40), height - (int) DensityUtil.dp2px(40));
                    }
                }
            }
        }

        StickerImageView imageView = new StickerImageView(this, stickerBitmap, materailBitmap, element);
        currentSticker.addContentView(imageView);
        // Alpha runs from 0 to 1 and is scaled to 0 to 255 and truncated, so 0.5 gives 127.
        imageView.setStickAlpha((int) (element.alpha * 255));

        stickerEditViews.add(currentSticker);
        levelEditView.addView(currentSticker);
        if (element.level == -1) {
            element.level = levelEditView.indexOfChild(currentSticker);
        }
        // This overrides the border set at creation. Only a bordered sticker becomes the current
        // move and edit view.
        currentSticker.setShowBorderAndIcon(showBorder);
        if (showBorder) {
            currentMoveView = currentSticker;
            currentStickerEditView = currentSticker;
        }
        return currentSticker;
    }

    /**
     * Uses the given bitmap as is, with no asset lookup and no material. The border is always
     * shown, and currentMoveView is left unchanged.
     */
    private OKStickerView createStickerElement(int x, int y, int width, int height,
                                               StickerElement element, Bitmap bitmap) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        elementId++;
        element.elementId = elementId;

        OKStickerView currentSticker = new OKStickerView(this,
                1);
        currentSticker.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        currentSticker.setX(x);
        currentSticker.setY(y);
        currentSticker.setRotation(element.roration);
        currentSticker.setShowBorderAndIcon(true);
        currentSticker.setOperationListener(this);

        StickerImageView imageView = new StickerImageView(this, bitmap, null, element);
        currentSticker.addContentView(imageView);
        imageView.setStickAlpha((int) (element.alpha * 255));

        stickerEditViews.add(currentSticker);
        levelEditView.addView(currentSticker);
        if (element.level == -1) {
            element.level = levelEditView.indexOfChild(currentSticker);
        }
        currentSticker.setShowBorderAndIcon(true);
        return currentSticker;
    }

    /**
     * Hides the top bar, disables preview and shifts the edit area by f, but only once editView
     * exists.
     */
    private void hideTop(final float f) {
        flTop.setVisibility(View.GONE);
        btPreview.setEnabled(false);
        if (editView != null) {
            editUp(f);
        }
    }

    /**
     * The visibility check makes repeated calls shift the edit area back only once.
     */
    public void showTop() {
        if (flTop.getVisibility() != View.VISIBLE) {
            flTop.setVisibility(View.VISIBLE);
            btPreview.setEnabled(true);
            if (editView != null) {
                editDown();
            }
        }
    }



}
