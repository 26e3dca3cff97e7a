package com.talrivo.photocollage.activity;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.Unbinder;
import com.prilaren.feedback.misc.BitmapHelper;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.event.BgChangeEvent;
import com.talrivo.photocollage.bean.template.entity.BackgroundElement;
import com.talrivo.photocollage.bean.template.entity.BaseElement;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.doodle.BaseAction;
import com.talrivo.photocollage.doodle.DoodleView1;
import com.talrivo.photocollage.doodle.MyPath;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DrawableUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.view.BrushPreviewView;
import com.talrivo.photocollage.view.CutoutDisplayView;
import com.talrivo.photocollage.view.DynamicView;
import com.talrivo.photocollage.view.GradationView;
import com.talrivo.photocollage.view.ImageEditView1;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.SaveTipDialog;
import com.talrivo.photocollage.view.ScaleImageView;
import com.talrivo.photocollage.view.StickerImageView;
import com.talrivo.photocollage.view.StrokeTextView;
import com.talrivo.photocollage.view.TextColorPickerView;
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
import com.talrivo.photocollage.view.tool.BaseTool;
import com.talrivo.photocollage.view.tool.BgTool;
import com.talrivo.photocollage.view.tool.BrushTool;
import com.wang.avi.AVLoadingIndicatorView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * Editing screen that implements the callbacks of its panels, dialogs, tools and views. colorMode
 * decides what a picked color is applied to. An autosave loop runs through LooperHandler until
 * onDestroy clears it.
 */
public class EditActivity extends Activity implements
        View.OnClickListener,
        OKStickerView.OnOperationListener,
        KeyboardInputPanel.KeyboardInputPanelCallback,
        View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback,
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
        TextEditCallback, BrushEditCallback,
        DownloadDialog.AssetsDownloadCallback,
        BackEditDialog.BackEditCallback,
        NudgeEditPanel.NudgeEditPanelCallback,
        FrameEditPanel.FrameCallback,
        OpacityEditPanel.OpacityEditPanelCallback,
        CutoutDisplayView.CutoutDisplayViewCallback,
        GrabCutPanel.GrabCutPanelCallback, ColorPickerPanel.ColorSelectCallback {

    /**
     * Posts saveTmpTemplate to itself every 120000 ms (two minutes) while the activity is still
     * reachable.
     */
    private LooperHandler handler;

    public GPUImageView background;

    public ImageEditView1 backgroundVideoView;

    public FrameLayout editView;
    public DoodleView1 doodleView;
    @BindView(R.id.content_view)
    RelativeLayout contentView;
    @BindView(R.id.load_mask)
    View loadMask;
    @BindView(R.id.loading_avi)
    AVLoadingIndicatorView loadingAvi;

    public TextShadowEditPanel shadowEditPanel;
    public TextOutlineEditPanel outlineEditPanel;
    public StickerEditPanel stickerEditPanel;
    public MaterailEditPanel materailEditPanel;
    public FontEditPanel fontEditPanel;
    public BgEditPanel bgEditPanel;
    public FrameEditPanel frameEditPanel;

    public int editViewW;
    public int editViewH;

    /**
     * Starts as white until a color is picked in mode 116 or restored by a background cancel.
     */
    private int backgroundColor = Color.parseColor("#ffffff");
    public ImageView coverView;
    /**
     * The activity owns this snapshot of editView. It is recycled before each replacement and in
     * onDestroy.
     */
    Bitmap projectImage;
    public BrushPreviewView brushPreviewView;
    private BrushTool brushTool;
    public BgTool bgTool;

    private int colorMode;

    private GrabCutPanel grabCutPanel;

    Unbinder unbinder;
    /**
     * 筛选面板
     */
    private FilterEditPanel filterEditPanel;
    private NudgeEditPanel nudgeEditPanel;
    public TextColorPickerView touchPointView;

    private OKStickerView currentStickerEditView;
    public OKStickerView currentTextStickerView;

    public Template template;

    /**
     * Read at the same index as imageEditViews, so onEditHide needs both lists to hold matching
     * entries in the same order.
     */
    public List<ScaleImageView> coverImageViews = new ArrayList<>();

    public List<ImageEditView1> imageEditViews = new ArrayList<>();

    private int maxZ = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (projectImage != null && !projectImage.isRecycled()) {
            projectImage.recycle();
        }
        for (ImageEditView1 imageEditView1 : imageEditViews) {
            imageEditView1.release();
        }
        if (backgroundVideoView != null) backgroundVideoView.release();
        if (bgEditPanel != null)
            bgEditPanel.unregisterEventBus();
        if (stickerEditPanel != null)
            stickerEditPanel.unregisterEventBus();
        if (filterEditPanel != null)
            filterEditPanel.unRegister();
        if (fontEditPanel != null)
            fontEditPanel.unregisterEventBus();
        if (materailEditPanel != null)
            materailEditPanel.unregisterEventBus();
        if (nudgeEditPanel != null)
            nudgeEditPanel.unRegister();
        if (frameEditPanel != null)
            frameEditPanel.unRegisiterEventBus();
        if (brushTool != null)
            brushTool.unregisterEventBus();
        if (bgTool != null)
            bgTool.unRegisiterEventBus();
        if (grabCutPanel != null)
            grabCutPanel.unRegister();
        // Removing pending messages ends the autosave loop. Without this, a message already queued
        // could still fire after destroy.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void readyPlayVideo() {
        try {
            // Playback and hiding the loading mask happen only when the background view holds a
            // video.
            if (backgroundVideoView != null && backgroundVideoView.isHasContent() && backgroundVideoView.isVideo()) {
                backgroundVideoView.playFromHead();
                loadMask.setVisibility(View.GONE);
                loadingAvi.smoothToHide();
                Log.e("EditActivity", "readyPlayVideo: ");
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     * 颜色选择
     */
    @Override
    public void colorSelect(int colorINT) {
        if (touchPointView != null)
            touchPointView.changeCurrentColor(colorINT);
        // colorMode picks the target. 111 is text fill, 112 sticker fill, 113 brush, 114 text
        // stroke, 115 text shadow, 116 background, 117 sticker outline and 118 sticker shadow.
        if (colorMode == 111) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) (currentTextStickerView.getContentView())).getTextElement().textType = 0;
                ((StrokeTextView) (currentTextStickerView.getContentView())).getTextElement().materail = null;
                ((StrokeTextView) (currentTextStickerView.getContentView())).setTextColor(colorINT);
            }
        } else if (colorMode == 112) {
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerColor = colorINT;
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.type = 200;
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.materail = null;
                ((StickerImageView) currentStickerEditView.getContentView()).invalidate();
            }
        } else if (colorMode == 113) {
            if (doodleView != null) {
                doodleView.setColor(colorINT);
                brushPreviewView.setColor(colorINT);
                showBrushPreview();
            }
        } else if (colorMode == 114) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) (currentTextStickerView.getContentView())).setStrokeColor(colorINT);
            }
        } else if (colorMode == 115) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) (currentTextStickerView.getContentView())).setShadowColor(colorINT);
            }
        } else if (colorMode == 116) {

            // A background color replaces both the image and the video. The template is marked
            // type 106 and free so it matches what is now shown.
            backgroundColor = colorINT;
            background.getGPUImage().deleteImage();
            background.setColor(colorINT);
            background.requestRender();
            background.setVisibility(View.VISIBLE);
            backgroundVideoView.deleteVideo();
            template.backgroundElement.backgroundColor = backgroundColor;
            template.backgroundElement.backgroundType = 106;
            template.backgroundElement.free = true;
            EventBus.getDefault().post(new BgChangeEvent(false, false));
        } else if (colorMode == 117) {
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.outlineColor = colorINT;
                currentStickerEditView.getContentView().invalidate();
            }
        } else if (colorMode == 118) {
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.shadowColor = colorINT;
                currentStickerEditView.getContentView().invalidate();
            }
        }
        // resultBm is refreshed after every pick. A color background (116 or 106) is rendered at
        // the edit view size.
        if (colorMode == 116) {
            template.backgroundElement.resultBm = background.getGPUImage().getBitmapWithFilterApplied(editViewW, editViewH);
        } else {
            if (template.backgroundElement != null) {
                if (template.backgroundElement.backgroundType != 108) {
                    if (template.backgroundElement.backgroundType == 106) {
                        template.backgroundElement.resultBm = background.getGPUImage().getBitmapWithFilterApplied(editViewW, editViewH);
                    } else {
                        // Other image types try the unsized call first and fall back to the edit
                        // view size when it returns null.
                        template.backgroundElement.resultBm = background.getGPUImage().getBitmapWithFilterApplied();
                        if (template.backgroundElement.resultBm == null) {
                            template.backgroundElement.resultBm = background.getGPUImage().getBitmapWithFilterApplied(editViewW, editViewH);
                        }
                    }
                } else {
                    // For a video background (108), playback is paused and the cover frame is
                    // decoded with 720 as the size argument.
                    if (template.backgroundElement.mediaElement.videoCoverPath != null) {
                        backgroundVideoView.pause();
                        String coverPath = template.backgroundElement.mediaElement.videoCoverPath;
                        if (!TextUtils.isEmpty(coverPath)) {
                            template.backgroundElement.resultBm = BitmapHelper.decodeFile(coverPath, 720);
                        }
                    }
                }
            }
        }

        // The old snapshot is freed before a new one is taken, so only one exists at a time.
        if (projectImage != null && !projectImage.isRecycled()) {
            projectImage.recycle();
        }
        // coverView is made visible only while the snapshot is drawn, so the capture of editView
        // includes the background bitmap. It is hidden again right after.
        coverView.setVisibility(View.VISIBLE);
        coverView.setImageBitmap(template.backgroundElement.resultBm);
        projectImage = DrawableUtil.createBitmapFromView(editView);
        coverView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCancel(int backColor) {
        // Cancel goes back through colorSelect, so it has the same colorMode-dependent side
        // effects as a new pick.
        colorSelect(backColor);
    }

    @Override
    public void onCancel(BackgroundElement backgroundElement){
        if (backgroundElement !=null){
            // copy is called with the template's element as its argument. The branches below then
            // read only the template's element.
            backgroundElement.copy(template.backgroundElement);
            // The background types match colorSelect: 105 is an image file path, 106 a color, 107
            // a resource background sampled to the edit view size, and 108 a video.
            if (template.backgroundElement.backgroundType == 105) {
                Bitmap bitmap = BitmapFactory.decodeFile(template.backgroundElement.backgroundPath);
                if (bitmap != null) {
                    background.setImage(bitmap);
                    setBackgroundCenterCrop(bitmap.getWidth(), bitmap.getHeight());
                }
            } else if (template.backgroundElement.backgroundType == 106) {
                backgroundColor = template.backgroundElement.backgroundColor;
                background.getGPUImage().deleteImage();
                background.setColor(backgroundColor);
                bgEditPanel.setSelectName(String.valueOf(backgroundColor),template.backgroundElement.backgroundType);
            } else if (template.backgroundElement.backgroundType == 107) {
                bgEditPanel.setSelectName(""+template.backgroundElement.backgroundPath,template.backgroundElement.backgroundType);
                Bitmap bitmap = ImageUtil.decodeSampledBitmap(ResManager.getInstance().bgPath(template.backgroundElement.backgroundPath).getPath(),editViewW, editViewH);
                if (bitmap != null) {
                    background.setImage(bitmap);
                    setBackgroundCenterCrop(bitmap.getWidth(), bitmap.getHeight());
                }
            } else if (template.backgroundElement.backgroundType == 108) {
                // For a video, the GPU background is hidden. Cover, trim range, angle and audio
                // flag are set on the view's media element before setContent, which also receives
                // maxZ.
                background.setVisibility(View.GONE);
                backgroundVideoView.getMediaElement().videoCoverPath = template.backgroundElement.mediaElement.videoCoverPath;
                backgroundVideoView.getMediaElement().startTime = template.backgroundElement.mediaElement.startTime;
                backgroundVideoView.getMediaElement().endTime = template.backgroundElement.mediaElement.endTime;
                backgroundVideoView.getMediaElement().angle = template.backgroundElement.mediaElement.angle;
                backgroundVideoView.getMediaElement().hasAudio = template.backgroundElement.mediaElement.hasAudio;
                backgroundVideoView.setContent(true,template.backgroundElement.mediaElement.videoPath,null,maxZ,false,true,backgroundVideoView.getMediaElement().angle);
            }
        }
    }

    @Override
    public void onCancel(BaseElement baseElement, int type) {
        // type 0 restores a text sticker and type 1 an image sticker. Any other value does
        // nothing.
        if (type==0){
            if (currentTextStickerView!=null){
                TextElement textElement = (TextElement) baseElement;
                ((StrokeTextView)(currentTextStickerView.getContentView())).resetTextColor(textElement);
                // textType 0 means a plain color, so the panel selection is keyed by the color
                // value. Otherwise it is keyed by the materail name.
                if (textElement.textType==0){
                    materailEditPanel.setSelectName(String.valueOf(textElement.textColor));
                }else {
                    materailEditPanel.setSelectName(textElement.materail.name);
                }
            }
        }else if (type==1){
            if (currentStickerEditView!=null){
                StickerElement sticker = ((StickerImageView) currentStickerEditView.getContentView()).stickerElement;
                StickerElement stickerElement= (StickerElement) baseElement;
                stickerElement.copy(sticker);
                // Type 201 with a materail is redrawn from that materail. Any other case only
                // reselects the color in the panel.
                if (sticker.type == 201 && sticker.materail != null) {
                    Bitmap bm = null;
                    // Gradient materails are generated at the content view's current width and
                    // height rather than loaded.
                    if ("Gradient".equals(sticker.materail.group)) {
                        ((StickerImageView) currentStickerEditView.getContentView()).setMaterail(BitmapUtil.createDynamicGradient(sticker.materail.gStartColor, sticker.materail.gMidColor, sticker.materail.gEndColor, sticker.materail.gradientMode, currentStickerEditView.getContentView().getWidth(), currentStickerEditView.getContentView().getHeight()));
                    } else {
                        // The asset copy is tried first. The downloaded file from ResManager is
                        // used only when the asset is missing.
                        bm = ImageUtil.getAssetsImage("materail/" + sticker.materail.name);
                        if (bm == null) {
                            bm = BitmapUtil.compressBitmap(ResManager.getInstance().materailPath(sticker.materail.name).getPath());
                        }
                        ((StickerImageView) currentStickerEditView.getContentView()).setMaterail(bm);
                    }
                    materailEditPanel.setSelectName(stickerElement.materail.name);

                }else {
                    materailEditPanel.setSelectName(String.valueOf(stickerElement.stickerColor));
                }
                currentStickerEditView.getContentView().invalidate();
            }
        }

    }

    @Override
    public void onCancel(Materail materail, int color, int typeMode) {
        if (doodleView != null) {
            // A null materail means a plain brush color.
            if (materail == null) {
                doodleView.setColor(color);
                brushPreviewView.setColor(color);
                materailEditPanel.setSelectName(String.valueOf(color));
            } else {
                doodleView.setMaterail(materail);
                brushPreviewView.setMaterail(materail);
                materailEditPanel.setSelectName(materail.name);
            }
            showBrushPreview();
            // Iterator.remove is used so strokes can be dropped while the list is being walked.
            // Removing through the list itself would throw ConcurrentModificationException.
            Iterator<BaseAction> it = doodleView.getBaseActions().iterator();
            while (it.hasNext()) {
                BaseAction baseAction = it.next();
                if (baseAction instanceof MyPath) {
                    Materail tmp = ((MyPath) baseAction).getMaterail();
                    // Strokes drawn with a materail from a vip color group are removed unless the
                    // allcolorfx item is unlocked. Plain color strokes and other materails stay.
                    if (tmp != null && ConfigManager.getInstance().vipColorGroup.contains(tmp.group)) {
                        if (!VipManager.getInstance().isUnlock("com.talrivo.photocollage.allcolorfx")) {
                            //移除颜色推荐效果的笔迹
                            it.remove();
                        }
                    }
                }
            }
            doodleView.invalidate();
        }
    }

    /**
     * 接收到子面板隐藏的回调
     */
    @Override
    public void onEditHide(int type) {
        Log.e("EditActivity", "onEditHide: " + type);
        coverView.setVisibility(View.INVISIBLE);
        // Video slots show the live view and hide their matching cover image. Image slots and
        // empty slots each cancel their preview.
        for (ImageEditView1 imageEditView: imageEditViews){
            if (imageEditView.isHasContent()&&imageEditView.isVideo()){
                imageEditView.setVisibility(View.VISIBLE);
                coverImageViews.get(imageEditViews.indexOf(imageEditView)).setVisibility(View.INVISIBLE);
            }else if (imageEditView.isHasContent()) {
                imageEditView.cancelPreviewImage();
            }else {
                imageEditView.canclePreview();
            }
        }
        if (touchPointView != null) {
            contentView.removeView(touchPointView);
        }

        // Types 0 and 1 also reposition the move view before their panel is shown again.
        if (type == 0 || type == 1) {
            updateMoveViewLocation();
        }
        // The panel to reopen depends on type. 5 is background, 0/1/2 materail, 3/6 outline and
        // 4/7 shadow. Any other type shows no panel.
        if (type == 5) {
            bgEditPanel.setVisibility(View.VISIBLE);
            changeEditView(bgEditPanel.panelView.getHeight());
        } else if (type == 0
                || type == 1
                || type == 2) {
            materailEditPanel.setVisibility(View.VISIBLE);
            changeEditView(materailEditPanel.panelView.getHeight());
        } else if (type == 3
                || type == 6) {
            outlineEditPanel.setVisibility(View.VISIBLE);
            Log.e("EditActivity", "onEditHide1: ");
            changeEditView(outlineEditPanel.panelView.getHeight());
        } else if (type == 4
                || type == 7) {
            shadowEditPanel.setVisibility(View.VISIBLE);
            changeEditView(shadowEditPanel.panelView.getHeight());
        }
    }

    /**
     * 判断触摸点是否在view上
     */
    private boolean isTouchView(View view, float x, float y) {
        float rotation = view.getRotation();
        Log.e("EditActivity", "isTouchView: rotation: " + rotation);
        // Rotation is cleared for a moment because getLocationOnScreen reports the rotated
        // bounding corner. It is put back right after measuring.
        view.setRotation(0);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        view.setRotation(rotation);
        Log.e("EditActivity", "isTouchView: view.x :" + location[0] + " view.y: " + location[1] + " x: " + x + " y: " + y);
        RectF viewRect = new RectF(location[0], location[1], location[0] + view.getWidth() * view.getScaleX(), location[1] + view.getHeight() * view.getScaleY());
        PointF centrePoint = new PointF();
        centrePoint.x = viewRect.left + viewRect.width() / 2.0f;
        centrePoint.y = viewRect.top + viewRect.height() / 2.0f;
        // Example: with a rotation of 90, a centre at (100,100) and a touch at (110,100), the
        // point maps to (100,90). cos(-90°) is 0 and sin(-90°) is -1.
        float x_5 = (float) (centrePoint.x + (x - centrePoint.x) * Math.cos((0 - view.getRotation()) * Math.PI / 180) - (y - centrePoint.y)
                * Math.sin((0 - view.getRotation()) * Math.PI / 180));
        float y_5 = (float) (centrePoint.y + (x - centrePoint.x) * Math.sin((0 - view.getRotation()) * Math.PI / 180) + (y - centrePoint.y)
                * Math.cos((0 - view.getRotation()) * Math.PI / 180));
        return x_5 >= location[0] && x_5 <= location[0] + view.getWidth() * view.getScaleX() && y_5 >= location[1] && y_5 <= location[1] + view.getHeight() * view.getScaleY();
    }

    static class LooperHandler extends Handler {
        /**
         * A weak reference, so queued autosave messages do not keep a destroyed activity alive.
         */
        WeakReference<Activity> mWeakReference;

        public LooperHandler(Activity mActivity) {
            mWeakReference = new WeakReference<Activity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            //避免内存泄露
            final EditActivity mActivity = (EditActivity) mWeakReference.get();
            // Once the activity is collected, the loop stops because no new message is sent.
            if (mActivity != null) {
                mActivity.saveTmpTemplate();
                sendEmptyMessageDelayed(0, 120000);
            }
        }
    }
}
