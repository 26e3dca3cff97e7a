package com.talrivo.photocollage.activity;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.luck.picture.lib.config.PictureMimeType;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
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
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.JacksonUtils;
import com.talrivo.photocollage.util.MathUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.view.CutoutDisplayView;
import com.talrivo.photocollage.view.DynamicView;
import com.talrivo.photocollage.view.GradationView;
import com.talrivo.photocollage.view.ImageEditView1;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.SaveTipDialog;
import com.talrivo.photocollage.view.StickerImageView;
import com.talrivo.photocollage.view.StoryImageView;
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

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 编辑界面
 */
public class EditActivity extends Activity implements View.OnClickListener,
        OKStickerView.OnOperationListener, KeyboardInputPanel.KeyboardInputPanelCallback,
        View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback,SaveTipDialog.SaveDialogCallback, ImageEditView1.ImageEditListener1,
        ImageEditView1.BackgroundVideoListener, VideoExporter.MediaExportCallback, ColorSelectPanel.ColorSelectCallback,
        BrushPanel.BrushPanelCallback, BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback,
        DynamicView.OnOperationListener, GradationView.GradationCallback,
        BaseTool.BaseToolCallback,MaterailEditPanel.MaterailEditPanelCallback,TextEditCallback, BrushEditCallback,
        DownloadDialog.AssetsDownloadCallback,BackEditDialog.BackEditCallback,NudgeEditPanel.NudgeEditPanelCallback,
        FrameEditPanel.FrameCallback,OpacityEditPanel.OpacityEditPanelCallback,CutoutDisplayView.CutoutDisplayViewCallback,
        GrabCutPanel.GrabCutPanelCallback,ColorPickerPanel.ColorSelectCallback{

    /**
     * 最大导出分辨率
     */
    public static int EXPORT_IMAGE_W = 1080;
    /**
     * Keeps a 750:1334 aspect ratio. The product 1080 × 1334 = 1440720 is taken in int before the
     * float division, which gives 1920.96, cast down to 1920.
     */
    public static int EXPORT_IMAGE_H = (int) (EXPORT_IMAGE_W * 1334 / 750f);

    /**
     * 画布变换相关
     */
    public int editViewW, editViewH;
    /**
     * Scale from edit-view pixels to export pixels, set by layoutResultView. While it is 0, media
     * matrices are used unscaled.
     */
    private float exportRatio = 0;
    private boolean exporting = false;

    @BindView(R.id.content_view)
    RelativeLayout contentView;
    /**
     * 展示拼图拼接相关布局
     */
    public FrameLayout levelEditView;
    /**
     * 导出时承载结果布局
     */
    public FrameLayout resultView;
    /**
     * 编辑页面背景控件
     */
    public GPUImageView background;

    /**
     * 记录当前拼图中所有的图片控件
     */
    public List<DynamicView> dynamicViews=new ArrayList<DynamicView>();

    public List<ImageEditView1> imageEditViews = new ArrayList<>();
    /**
     * Set to 1003 before the picker is opened for the grab flow.
     */
    private int mediaSelectMode = 1001;

    /**
     * 用来管理全部贴纸控件
     */
    public List<OKStickerView> okStickerViews = new ArrayList<>();
    /**
     * Image stickers, whose content views are cast to StickerImageView, while okStickerViews
     * content is cast to StrokeTextView. Putting a view in the wrong list breaks those casts.
     */
    public List<OKStickerView> stickerEditViews = new ArrayList<>();
    public OKStickerView currentMoveView;
    private OKStickerView currentStickerEditView;

    @BindView(R.id.tab_lock)
    ImageView tabLock;

    /**
     * 模板使用的素材
     */
    public Template template;
    public String templateGroup;
    /**
     * Scratch map from level slot to child, cleared before each reorder.
     */
    private Map<Integer, View> viewMap = new HashMap<>();

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive.
     */
    static class LooperHandler extends Handler {
        WeakReference<Activity> mWeakReference;

        public LooperHandler(Activity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The constructor accepts any Activity, but this cast requires an EditActivity.
            EditActivity activity = (EditActivity) mWeakReference.get();
            if (activity != null) {
                activity.saveTmpTemplate();
                // Re-arms itself every 2 minutes (120000 ms); the cycle stops once the activity
                // has been collected.
                sendEmptyMessageDelayed(0, 2 * 60 * 1000L);
            }
        }
    }

    /**
     * With no sticker being edited, adds a new centred cutout sticker and records it in the
     * template. Otherwise it swaps the bitmap of the sticker being edited and refits its frame to
     * the new aspect ratio.
     */
    @Override
    public void onGrabSelect(String filePath) {
        if(currentStickerEditView==null){
            StickerElement stickerElement=new StickerElement();
            stickerElement.stickerName=filePath;
            stickerElement.stickerGroup="CutoutTool";
            stickerElement.type=202;
            stickerElement.stickerColor=Color.BLACK;
            int left,top,rW,rH;
            float radio= ImageUtil.getImageRadio(ResManager.getInstance().stickerPath(filePath).getPath());
            // The longer side of the content is editViewW/2, and the frame adds ICON_WIDTH on each
            // axis. For editViewW 1000 and radio 2 the content is 500×250; with radio 0.5 it is
            // 250×500. left and top centre the frame in the edit view. A radio of exactly 1 takes
            // the else branch.
            if(radio>1){
                left=(editViewW/2-OKStickerView.ICON_WIDTH)/2;
                top=(editViewH-(OKStickerView.ICON_WIDTH+(int)((editViewW/2)/radio)))/2;
                rW=editViewW/2+OKStickerView.ICON_WIDTH;
                rH=(int)((editViewW/2)/radio)+OKStickerView.ICON_WIDTH;

            }else{
                left=(editViewW-((int)((editViewW/2)*radio)+OKStickerView.ICON_WIDTH))/2;
                top=(editViewH-(OKStickerView.ICON_WIDTH+editViewW/2))/2;
                rW=(int)((editViewW/2)*radio+OKStickerView.ICON_WIDTH);
                rH=OKStickerView.ICON_WIDTH+editViewW/2;
            }
            currentStickerEditView=createStickerElement(left,top,rW,rH,stickerElement,true);
            if(currentStickerEditView!=null){
                currentStickerEditView.setShowBorderAndIcon(true);
                currentMoveView=currentStickerEditView;
                updateMoveViewLocation();
                ((StickerImageView)currentStickerEditView.getContentView()).stickerElement.radio=radio;
                if(template.stickerElements==null){
                    template.stickerElements=new ArrayList<>();
                }
                // Added to the template only when the view was created.
                template.stickerElements.add(stickerElement);
            }
        }else{
            ((StickerImageView)currentStickerEditView.getContentView()).stickerElement.stickerName=filePath;
            Bitmap sticker = BitmapUtil.compressBitmap(ResManager.getInstance().stickerPath(filePath).getPath());
            if (sticker != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).setBitmap(sticker);
                // Float division keeps the fraction; int division would turn a 3:4 image into 0.
                float radio = Float.valueOf(sticker.getWidth()) / sticker.getHeight();
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.radio = radio;
                currentStickerEditView.resetLocationWidthContentViewSize(radio);
            }
        }
    }

    @Override
    public void onHidePanel() {
        hideAllBorder(true, true);
        showTop();
    }

    @Override
    public void onToGrabActivity() {
        mediaSelectMode = 1003;
        gotoSelectPhoto(PictureMimeType.ofImage(), false);
    }

    /**
     * 在后台保存一份临时草稿
     */
    public void saveTmpTemplate() {
        // No draft is written while exporting is true.
        if (!exporting) {
            Log.e("EditActivity", "saveTmpTemplate: ");
            ThreadHelper.runBackground(new Runnable() {
                @Override
                public void run() {
                    // This runs later on a background thread, so by then the activity may be
                    // destroyed or have no template.
                    if (isDestroyed()||template==null) {
                        return;
                    }
                    // Any failure, including a wrong content-view cast, only loses this draft
                    // instead of ending the thread.
                    try {
                        template.templateGroup = templateGroup;
                        for (DynamicView dynamicView : dynamicViews) {
                            dynamicView.saveScale();
                            dynamicView.saveLocation(editViewW, editViewH);
                            if (dynamicView.getElements() != null) {
                                // The level is the view's current index in levelEditView, or -1 if
                                // it is not a child there.
                                dynamicView.getElements().level = levelEditView.indexOfChild(dynamicView);
                            }
                        }
                        for (ImageEditView1 imageEditView : imageEditViews) {
                            imageEditView.saveLocation();
                            if (imageEditView.isHasContent() && imageEditView.isVideo()) {
                                imageEditView.saveVideoInfo();
                            }
                        }
                        for (OKStickerView stickerEditView : okStickerViews) {
                            StrokeTextView textView = (StrokeTextView) stickerEditView.getContentView();
                            textView.saveText();
                            stickerEditView.saveLocation(editViewW, editViewH);
                            if (textView.getTextElement() != null) {
                                textView.getTextElement().level = levelEditView.indexOfChild(stickerEditView);
                            }
                        }
                        for (OKStickerView stickerEditView : stickerEditViews) {
                            stickerEditView.saveLocation(editViewW, editViewH);
                            if (((StickerImageView) stickerEditView.getContentView()).stickerElement != null) {
                                ((StickerImageView) stickerEditView.getContentView()).stickerElement.level = levelEditView.indexOfChild(stickerEditView);
                            }
                        }
                        String jsonTemplate = JacksonUtils.toJSon(template);
                        // A null result means serialization failed; an empty string is skipped as
                        // well, so the previous draft stays.
                        if (jsonTemplate == null) {
                            return;
                        } else if (!jsonTemplate.equals("")) {
                            FileUtil.checkDir(FileUtil.mTempPath);
                            String templateName = FileUtil.mTempPath + "tmp.json";
                            // The JSON is written to a side file first and renamed to tmp.json
                            // after a complete write, so tmp.json is not replaced by a partial
                            // draft.
                            if (FileUtil.writeStringToFile(jsonTemplate, FileUtil.mTempPath + "tmp")) {
                                File file = new File(FileUtil.mTempPath + "tmp");
                                file.renameTo(new File(templateName));
                            }
                        }
                    }catch (Throwable throwable){
                        throwable.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Pushes the current on-screen state into the template elements before export, as
     * saveTmpTemplate does, and also saves each piece's images.
     */
    public void layoutResultView() {

        // For an edit view 720 wide this is 1080 / 720 = 1.5. It must be set before the result
        // views are built, so that media matrices use the current ratio.
        exportRatio = EXPORT_IMAGE_W * 1f / editViewW;
        for (DynamicView dynamicView : dynamicViews) {
            dynamicView.saveScale();
            dynamicView.saveLocation(editViewW, editViewH);
            if (dynamicView.getElements() != null) {
                dynamicView.getElements().level = levelEditView.indexOfChild(dynamicView);
            }
            for(ImageEditView1 imageEditView:dynamicView.getEditView1List()){
                imageEditView.saveImage(false);
            }
        }
        for (ImageEditView1 imageEditView : imageEditViews) {
            imageEditView.saveLocation();
            if (imageEditView.isHasContent() && imageEditView.isVideo()) {
                imageEditView.saveVideoInfo();
            }
        }
        for (OKStickerView stickerEditView : okStickerViews) {
            StrokeTextView textView = (StrokeTextView) stickerEditView.getContentView();
            textView.saveText();
            stickerEditView.saveLocation(editViewW, editViewH);
            if (textView.getTextElement() != null) {
                textView.getTextElement().level = levelEditView.indexOfChild(stickerEditView);
            }
        }
        for (OKStickerView stickerEditView : stickerEditViews) {
            stickerEditView.saveLocation(editViewW, editViewH);
            if (((StickerImageView) stickerEditView.getContentView()).stickerElement != null) {
                ((StickerImageView) stickerEditView.getContentView()).stickerElement.level = levelEditView.indexOfChild(stickerEditView);
            }
        }
    }



    /**
     * Builds the export layout at EXPORT_IMAGE_W × EXPORT_IMAGE_H. Pieces are added first, then
     * stickers, then text, and all are then reordered by saved level. Stickers and text without
     * constraints are skipped.
     */
    private void createLevelEditViewR() {

        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(EXPORT_IMAGE_W,
                EXPORT_IMAGE_H));
        resultView.addView(rootLayout);
        if (template.cutPieceElements != null && template.cutPieceElements.size() > 0) {
            for (CutPieceElements mediaElements : template.cutPieceElements) {
                MathUtil.Rect rect = DensityUtil.calculatePosition(mediaElements.constraints, EXPORT_IMAGE_W, EXPORT_IMAGE_H);
                createMediaElementR((int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height, mediaElements, rootLayout);
            }
        }
        if (template.stickerElements != null && template.stickerElements.size() > 0) {
            for (StickerElement stickerElement : template.stickerElements) {
                if (stickerElement.constraints != null) {
                    MathUtil.Rect rect = DensityUtil.calculatePosition(
                            stickerElement.constraints, EXPORT_IMAGE_W, EXPORT_IMAGE_H);
                    createStickerElementR((int) rect.x, (int) rect.y,
                            (int) rect.width, (int) rect.height, stickerElement, rootLayout);
                }
            }
        }
        if (template.textElements != null && template.textElements.size() > 0) {
            for (TextElement textElement : template.textElements) {
                if (textElement.constraints != null) {
                    MathUtil.Rect rect = DensityUtil.calculatePosition(
                            textElement.constraints, EXPORT_IMAGE_W, EXPORT_IMAGE_H);
                    createTextElementR((int) rect.x, (int) rect.y,
                            (int) rect.width, (int) rect.height, textElement, rootLayout);
                }
            }
        }
        if (rootLayout.getChildCount() > 0) {
            viewMap.clear();
            // 按保存的层级重新排列子控件，层级冲突或越界时寻找下一个空位
            for (int i = 0; i < rootLayout.getChildCount(); i++) {
                View child = rootLayout.getChildAt(i);
                int level = -1;
                if (child != null) {
                    if (child instanceof DynamicView) {
                        level = ((DynamicView) child).getElements().level;
                    } else if (child instanceof StickerImageView) {
                        level = ((StickerImageView) child).stickerElement.level;
                    } else if (child instanceof StrokeTextView) {
                        level = ((StrokeTextView) child).getTextElement().level;
                    }
                    // Moves a clashing or out-of-range level to the next free slot, wrapping to 0
                    // after the last index. The loop always ends because there are as many slots
                    // as children. Example with three children at levels 1, 1 and 5: the first
                    // takes 1, the second moves to 2, and the third wraps to 0. Unknown child
                    // types keep -1 and take the first free slot counting from 0.
                    while (viewMap.containsKey(level) || level >= rootLayout.getChildCount() || level < 0) {
                        if (level >= rootLayout.getChildCount() - 1) {
                            level = 0;
                        } else {
                            level++;
                        }
                    }
                    viewMap.put(level, child);
                }
            }
            int count = rootLayout.getChildCount();
            // Children are re-added in slot order, so a higher level is drawn above a lower one.
            rootLayout.removeAllViews();
            for (int i = 0; i < count; i++) {
                if (viewMap.get(i) != null) {
                    rootLayout.addView(viewMap.get(i));
                }
            }
        }
    }

    /**
     * Zero or negative sizes are skipped, so the element is never added and its level is left
     * unchanged.
     */
    private void createTextElementR(int x, int y, int w, int h, TextElement textElement, FrameLayout levelEditView) {
        if (w <= 0 || h <= 0) {
            return;
        }
        StrokeTextView textView = new StrokeTextView(this);
        textView.setElement(textElement);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(w, h);
        textView.setLayoutParams(lp2);
        textView.setX(x);
        textView.setY(y);
        textView.setRotation(textElement.roration);
        textView.setAlpha(textElement.alpha);
        levelEditView.addView(textView);
        // An element with no saved level takes its insertion index.
        if (textElement.level == -1) {
            textElement.level = levelEditView.indexOfChild(textView);
        }
    }

    private void createStickerElementR(int x, int y, int w, int h, StickerElement stickerElement, FrameLayout levelEditView) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // The bundled asset wins. The downloaded file is tried only if it exists, and the sticker
        // may still be null.
        Bitmap sticker = ImageUtil.getAssetsImage("sticker/" + stickerElement.stickerName, w, h);
        if (sticker == null && ResManager.getInstance().stickerPath(stickerElement.stickerName).exists()) {
            sticker = BitmapUtil.compressBitmap(ResManager.getInstance().stickerPath(stickerElement.stickerName).getPath());
        }
        Bitmap mat = null;
        if (stickerElement.type == 201 && stickerElement.materail != null) {
            if ("Gradient".equals(stickerElement.materail.group)) {
                mat = BitmapUtil.createDynamicGradient(stickerElement.materail.gStartColor, stickerElement.materail.gMidColor, stickerElement.materail.gEndColor, stickerElement.materail.gradientMode, w, h);
            } else {
                mat = ImageUtil.getAssetsImage("materail/" + stickerElement.materail.name, w, h);
                if (mat == null) {
                    mat = ImageUtil.decodeSampledBitmap(ResManager.getInstance().materailPath(stickerElement.materail.name).getPath(), w, h);
                }
            }
        }
        StickerImageView stickerImageView = new StickerImageView(this, sticker, mat, stickerElement);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(w, h);
        stickerImageView.setLayoutParams(lp2);
        stickerImageView.setX(x);
        stickerImageView.setY(y);
        stickerImageView.setRotation(stickerElement.roration);
        // Alpha in 0–1 becomes 0–255; 0.5 gives 127.
        stickerImageView.setStickAlpha((int) (stickerElement.alpha * 255));
        levelEditView.addView(stickerImageView);
        if (stickerElement.level == -1) {
            stickerElement.level = levelEditView.indexOfChild(stickerImageView);
        }
    }

    private void createMediaElementR(int x, int y, int w, int h, CutPieceElements cutPieceElements, FrameLayout parent) {
        DynamicView dynamicView = new DynamicView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        dynamicView.setLayoutParams(lp);
        dynamicView.setX(x);
        dynamicView.setY(y);
        dynamicView.setScaleX(cutPieceElements.scale);
        dynamicView.setScaleY(cutPieceElements.scale);
        dynamicView.setRotation(cutPieceElements.rotation);
        dynamicView.setElements(cutPieceElements);
        FrameLayout contentView = new FrameLayout(this);
        if (!TextUtils.isEmpty(cutPieceElements.decoration)) {
            ImageView decorationImageView = new ImageView(this);
            decorationImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            decorationImageView.setBackground((Drawable) null);
            Bitmap decoration = ImageUtil.decodeSampledBitmap(ResManager.getInstance().decorationPath(cutPieceElements.decoration).getPath(), w, h);
            decorationImageView.setImageBitmap(decoration);
            FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(-1, -1);
            decorationImageView.setLayoutParams(imgLp);
            contentView.addView(decorationImageView);
        }
        if (cutPieceElements.mediaElements != null && cutPieceElements.mediaElements.size() > 0) {
            for (MediaElement mediaElement : cutPieceElements.mediaElements) {
                StoryImageView imageView = new StoryImageView(this);
                // Media positions are relative to the piece's own size, not to the export canvas.
                MathUtil.Rect mediaRect = DensityUtil.calculatePosition(mediaElement.constraints, w, h);
                imageView.setX(mediaRect.x);
                imageView.setY(mediaRect.y);
                FrameLayout.LayoutParams mediaLp = new FrameLayout.LayoutParams((int) mediaRect.width, (int) mediaRect.height);
                imageView.setLayoutParams(mediaLp);
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setViewWidth((int) mediaRect.width);
                imageView.setViewHeight((int) mediaRect.height);
                if (!TextUtils.isEmpty(mediaElement.maskName)) {
                    Bitmap mask = ImageUtil.zoomImg(ResManager.getInstance().templatePath(mediaElement.maskName).getPath(), (int) mediaRect.width, (int) mediaRect.height);
                    imageView.setBitmap(mask);
                }
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                // Only the scale (indices 0 and 4) and translation (2 and 5) of the saved 3×3
                // matrix are multiplied; skew and perspective stay as saved. With exportRatio 1.5,
                // a scale of 0.8 becomes 1.2 and an x offset of 100 becomes 150. imagePos must
                // hold at least 9 values.
                if (exportRatio > 0) {
                    // 按导出比例缩放图片矩阵
                    float[] imageMatrix = new float[9];
                    System.arraycopy(mediaElement.imagePos, 0, imageMatrix, 0, 9);
                    imageMatrix[0] = imageMatrix[0] * exportRatio;
                    imageMatrix[2] = imageMatrix[2] * exportRatio;
                    imageMatrix[4] = imageMatrix[4] * exportRatio;
                    imageMatrix[5] = imageMatrix[5] * exportRatio;
                    matrix.setValues(imageMatrix);
                } else {
                    matrix.setValues(mediaElement.imagePos);
                }
                imageView.setImageMatrix(matrix);
                if (mediaElement.resultBm != null) {
                    imageView.setDrawable(true);
                    imageView.setImageBitmap(mediaElement.resultBm);
                } else {
                    imageView.setDrawable(false);
                }
                // Each media view is inserted at index 0, so the decoration added earlier stays on
                // top and later media sit below earlier ones.
                contentView.addView(imageView, 0);
            }
        }
        dynamicView.addContentView(contentView);
        parent.addView(dynamicView);
        if (cutPieceElements.level == -1) {
            cutPieceElements.level = parent.indexOfChild(dynamicView);
        }
    }

    public void createBackgroundR() {
        ImageView backgroundImageView = new ImageView(this);
        backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(EXPORT_IMAGE_W, EXPORT_IMAGE_H);
        backgroundImageView.setLayoutParams(lp);
        // Without a background element the export background is plain white.
        if (template.backgroundElement == null) {
            backgroundImageView.setBackgroundColor(Color.WHITE);
        } else {
            // Type 106 is rendered at the edit-view size, other types at the filter's default
            // size. CENTER_CROP then fills the export canvas.
            if (template.backgroundElement.backgroundType == 106) {
                backgroundImageView.setImageBitmap(background.getGPUImage().getBitmapWithFilterApplied(editViewW, editViewH));
            } else {
                backgroundImageView.setImageBitmap(background.getGPUImage().getBitmapWithFilterApplied());
            }
        }
        resultView.addView(backgroundImageView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent zipStateChangeEvent) {
        // Only these two event names matter; the lock icon follows whether the cutout tool is
        // unlocked.
        if ("com.talrivo.photocollage.cutouttool".equals(zipStateChangeEvent.name) || "com.talrivo.photocollage.vipforever".equals(zipStateChangeEvent.name)) {
            if (VipManager.getInstance().isUnlock("com.talrivo.photocollage.cutouttool")) {
                tabLock.setVisibility(View.GONE);
            } else {
                tabLock.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onReEdit(ImageEditView1 imageEditView) {

    }

    @Override
    public void onStickerExtraClick(OKStickerView okStickerView) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch on views this listener is attached to.
        return true;
    }
}
