package com.talrivo.photocollage.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.MathUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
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

/**
 * This activity hosts the template editor and receives the callbacks of its panels, dialogs, views
 * and the exporter.
 */
public class EditActivity extends Activity implements View.OnClickListener, OKStickerView.OnOperationListener, KeyboardInputPanel.KeyboardInputPanelCallback, View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback, SaveTipDialog.SaveDialogCallback, ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener, VideoExporter.MediaExportCallback, ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback, BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener, GradationView.GradationCallback, BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback, TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback, BackEditDialog.BackEditCallback, NudgeEditPanel.NudgeEditPanelCallback, FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback, CutoutDisplayView.CutoutDisplayViewCallback, GrabCutPanel.GrabCutPanelCallback, ColorPickerPanel.ColorSelectCallback {
    @BindView(R.id.btn_follow_unlock)
    RelativeLayout btnFollowUnlock;
    @BindView(R.id.loading_avi)
    AVLoadingIndicatorView loadingAvi;
    @BindView(R.id.load_mask)
    View loadMask;
    private String templatePath;
    public Template template;
    public ImageEditView1 currentImageEditView;
    public OKStickerView currentTextStickerView;
    private OKStickerView currentStickerEditView;
    public FrameLayout editView;
    public ImageView deleteBtn;

    /**
     * These three lists are filled together by resetMedia. coverImageViews and imageEditViews stay
     * index-aligned.
     */
    public List<ScaleImageView> coverImageViews = new ArrayList<>();
    public List<DynamicView> dynamicViews = new ArrayList<>();
    public List<ImageEditView1> imageEditViews = new ArrayList<>();

    /**
     * This is the highest z-index handed out so far, raised by one for each media element created.
     */
    private int maxZ = 0;
    public int editViewW;
    public int editViewH;
    public FrameLayout levelEditView;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    @BindView(R.id.cutout_display)
    CutoutDisplayView cutoutDisplayView;

    @Override
    public void onFrameHide() {
        showTop();
        btnFollowUnlock.setVisibility(View.GONE);
        if (currentImageEditView != null) {
            MediaElement mediaElement = currentImageEditView.getMediaElement();
            if (mediaElement != null && !TextUtils.isEmpty(mediaElement.videoPath)) {
                if (FileUtil.isFileExists(mediaElement.videoPath)) {
                    loadMask.setVisibility(View.VISIBLE);
                    loadingAvi.smoothToShow();
                    // The bounds check guards against an edit view that has no cover at the same
                    // index.
                    int index = imageEditViews.indexOf(currentImageEditView);
                    if (index >= 0 && index < coverImageViews.size()) {
                        coverImageViews.get(index).setVisibility(View.GONE);
                    }
                    currentImageEditView.setVisibility(View.VISIBLE);
                    // maxZ is passed unchanged, so the reloaded video keeps the current top
                    // z-index.
                    currentImageEditView.setContent(true, mediaElement.videoPath, null, maxZ, false, true, mediaElement.angle);
                } else {
                    ToastUtil.showMessageLong("Original video has been deleted");
                }
            }
        }
    }

    @Override
    public void onSelectFrame(CutPieceElements currentElements) {
        // The follow-unlock button shows only for an instagram frame that is neither unlocked
        // through "allframes" nor marked "hasFollow". This check runs before the null return, so
        // the button state updates even with no current view.
        if(currentElements.isInstagram && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allframes") && !SharePreferenceUtil.read("hasFollow")){
            btnFollowUnlock.setVisibility(View.VISIBLE);
        }else{
            btnFollowUnlock.setVisibility(View.GONE);
        }
        if (currentImageEditView == null) {
            return;
        }

        CutPieceElements oldElements = currentImageEditView.getDynamicView().getElements();
        float x = currentImageEditView.getDynamicView().getX();
        float y = currentImageEditView.getDynamicView().getY();
        float w = currentImageEditView.getDynamicView().getWidth() * currentImageEditView.getDynamicView().getScaleX();
        float h = currentImageEditView.getDynamicView().getHeight() * currentImageEditView.getDynamicView().getScaleY();
        // Width and height are unscaled here. A view scales about its centre by default, so x plus
        // half the width is the on-screen centre at any scale.
        float centerX = x + currentImageEditView.getDynamicView().getWidth() / 2;
        float centerY = y + currentImageEditView.getDynamicView().getHeight() / 2;

        onDeleteMedia(false);

        currentElements.elementId = oldElements.elementId;

        currentElements.level = oldElements.level;

        // Every new slot takes the content of the old piece's first media element. The old piece
        // must have at least one.
        for(MediaElement mediaElement : currentElements.mediaElements){
            mediaElement.filter = oldElements.mediaElements.get(0).filter;
            mediaElement.srcImage = oldElements.mediaElements.get(0).srcImage;
            mediaElement.videoPath = oldElements.mediaElements.get(0).videoPath;
            mediaElement.videoCoverPath = oldElements.mediaElements.get(0).videoCoverPath;
            mediaElement.hasAudio = oldElements.mediaElements.get(0).hasAudio;
            mediaElement.angle = oldElements.mediaElements.get(0).angle;
            mediaElement.startTime = oldElements.mediaElements.get(0).startTime;
            mediaElement.endTime = oldElements.mediaElements.get(0).endTime;
        }

        if (template.cutPieceElements != null) {
            template.cutPieceElements.add(currentElements);
        }

        MathUtil.Rect currentRect;
        // When the edit area is wider than 212:320 (about 0.6625), constraints are resolved
        // against a width of editViewW × 9/16. For example, 1080 × 1080 resolves against 607 ×
        // 1080.
        if((float) editViewW / editViewH > 212f / 320f){
            currentRect = DensityUtil.calculatePosition(currentElements.constraints, (int)(editViewW * (9f / 16f)), editViewH);
        }else{
            currentRect = DensityUtil.calculatePosition(currentElements.constraints, editViewW, editViewH);
        }

        // The scale keeps the new frame as wide on screen as the old one. It is then capped so the
        // scaled height fits editViewH. For example, w = 150 and a rect width of 200 give a scale
        // of 0.75. A rect height of 1000 with editViewH = 600 would give 750, which is too tall,
        // so the scale becomes 0.6.
        float widthScale = w / currentRect.width;
        if (currentRect.height * widthScale > editViewH) {
            widthScale = editViewH / currentRect.height;
        }
        currentElements.scale = widthScale;

        // The new piece is centred on the old piece's centre. It is sized from the unscaled rect,
        // and the scale is applied to the view afterwards.
        float x1 = centerX - currentRect.width / 2;
        float y1 = centerY - currentRect.height / 2;
        int w1 = (int) currentRect.width;
        int h1 = (int) currentRect.height;
        resetMedia(w1, h1, x1, y1, currentElements);
    }

    @Override
    public void onCancelFrame(CutPieceElements currentElements) {
        btnFollowUnlock.setVisibility(View.GONE);
        if (currentImageEditView != null) {
            onDeleteMedia(false);
            if (template.cutPieceElements != null) {
                template.cutPieceElements.add(currentElements);
            }

            // Cancelling resolves the constraints against the full edit area, with no 9/16 width
            // adjustment. The piece keeps the scale already stored in currentElements.
            MathUtil.Rect currentRect = DensityUtil.calculatePosition(currentElements.constraints, editViewW, editViewH);
            resetMedia((int) currentRect.x, (int) currentRect.y, (int) currentRect.width, (int) currentRect.height, currentElements);
            showTop();
        }
    }

    @Override
    public void onNoneFrameClick() {
        if (currentImageEditView == null) {
            return;
        }
        float ratio = 1.0f;
        if (!currentImageEditView.isHasContent()) {
            // With no content yet, the ratio comes from the cover drawable at the same index,
            // relying on the paired lists.
            int index = imageEditViews.indexOf(currentImageEditView);
            ratio = Float.valueOf(coverImageViews.get(index).getDrawable().getIntrinsicWidth()) / coverImageViews.get(index).getDrawable().getIntrinsicHeight();
        } else {
            if (currentImageEditView.isVideo()) {
                try {
                    ratio = Float.valueOf(currentImageEditView.getController().getVideoWidth()) / currentImageEditView.getController().getVideoHeight();
                } catch (Exception e) {
                    // keep the default ratio when the video size is unavailable
                }
            } else {
                ratio = Float.valueOf(currentImageEditView.getImageWidth()) / currentImageEditView.getImageHeight();
            }
        }

        // The old piece's geometry and elements are read before onDeleteMedia(false) is called.
        CutPieceElements oldElements = currentImageEditView.getDynamicView().getElements();
        float x = currentImageEditView.getDynamicView().getX();
        float y = currentImageEditView.getDynamicView().getY();
        float w = currentImageEditView.getDynamicView().getWidth() * currentImageEditView.getDynamicView().getScaleX();
        float h = currentImageEditView.getDynamicView().getHeight() * currentImageEditView.getDynamicView().getScaleY();
        float centerX = x + currentImageEditView.getDynamicView().getWidth() / 2;
        float centerY = y + currentImageEditView.getDynamicView().getHeight() / 2;

        onDeleteMedia(false);

        CutPieceElements currentElement = ConfigManager.getInstance().getNoneFrame().copy();
        currentElement.elementId = oldElements.elementId;
        currentElement.level = oldElements.level;
        // This sets the height percentage so the piece keeps the media's pixel aspect ratio. For
        // example, a width percentage of 0.5, editViewW = 1000 and ratio = 2 give a height of 250
        // px. With editViewH = 1500, that is a percentage of about 0.167.
        currentElement.constraints.height.percentage = (currentElement.constraints.width.percentage * editViewW / ratio) / editViewH;

        for(MediaElement mediaElement : currentElement.mediaElements){
            mediaElement.filter = oldElements.mediaElements.get(0).filter;
            mediaElement.srcImage = oldElements.mediaElements.get(0).srcImage;
            mediaElement.videoPath = oldElements.mediaElements.get(0).videoPath;
            mediaElement.videoCoverPath = oldElements.mediaElements.get(0).videoCoverPath;
            mediaElement.hasAudio = oldElements.mediaElements.get(0).hasAudio;
            mediaElement.angle = oldElements.mediaElements.get(0).angle;
            mediaElement.startTime = oldElements.mediaElements.get(0).startTime;
            mediaElement.endTime = oldElements.mediaElements.get(0).endTime;
        }

        if (template.cutPieceElements != null) {
            template.cutPieceElements.add(currentElement);
        }

        MathUtil.Rect currentRect = DensityUtil.calculatePosition(currentElement.constraints, editViewW, editViewH);

        // Same sizing rule as onSelectFrame: keep the on-screen width, but never let the scaled
        // height exceed editViewH.
        float widthScale = w / currentRect.width;
        if (currentRect.height * widthScale > editViewH) {
            widthScale = editViewH / currentRect.height;
        }
        currentElement.scale = widthScale;

        float x1 = centerX - currentRect.width / 2;
        float y1 = centerY - currentRect.height / 2;
        int w1 = (int) currentRect.width;
        int h1 = (int) currentRect.height;
        resetMedia(w1, h1, x1, y1, currentElement);
    }

    @Override
    public void showEditTop() {
        btnFollowUnlock.setVisibility(View.GONE);
        showTop();
    }

    /**
     * This overload is picked when x and y are floats. It sizes the piece to editWidth by
     * editHeight at (editX, editY). It then builds one edit view and one cover view for each media
     * element.
     */
    private void resetMedia(int editWidth, int editHeight, float editX, float editY, CutPieceElements currentElements) {
        Log.e("EditActivity", "resetMedia: width: " + editWidth + " height: " + editHeight + " editW: " + editViewW + " editH: " + editViewH);
        final DynamicView dynamicView = new DynamicView(EditActivity.this);
        dynamicView.setLayoutParams(new RelativeLayout.LayoutParams(editWidth, editHeight));
        dynamicView.setX(editX);
        dynamicView.setY(editY);
        dynamicView.setScaleX(currentElements.scale);
        dynamicView.setScaleY(currentElements.scale);
        dynamicView.setRotation(currentElements.rotation);
        dynamicView.setOperationListener(EditActivity.this);
        dynamicView.setElements(currentElements);
        final FrameLayout mediaLayout = new FrameLayout(EditActivity.this);
        if (!TextUtils.isEmpty(currentElements.decoration)) {
            ImageView decorationImg = new ImageView(EditActivity.this);
            decorationImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            decorationImg.setBackground((Drawable) null);
            decorationImg.setImageBitmap(ImageUtil.decodeSampledBitmap(ResManager.getInstance().decorationPath(currentElements.decoration).getPath(), editWidth, editHeight));
            decorationImg.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            mediaLayout.addView(decorationImg);
        }

        if (currentElements.mediaElements != null && currentElements.mediaElements.size() > 0) {
            for (int i = 0; i < currentElements.mediaElements.size(); i++) {
                final MediaElement mediaElement = currentElements.mediaElements.get(i);

                if (mediaElement.filter == null) {
                    mediaElement.filter = (Filter) ConfigManager.getInstance().getFilters().get(mediaElement.filterPos);
                }
                // maxZ only grows, so every media element gets a z-index above all earlier ones.
                maxZ += 1;
                mediaElement.zIndex = maxZ;
                ImageEditView1 imageEditView = new ImageEditView1(EditActivity.this);
                imageEditView.setDynamicView(dynamicView);
                imageEditView.setEditListener(EditActivity.this);
                MathUtil.Rect rect = DensityUtil.calculatePosition(mediaElement.constraints, editWidth, editHeight);
                imageEditView.setX(rect.x);
                imageEditView.setY(rect.y);
                if (!TextUtils.isEmpty(mediaElement.videoPath)) {
                    imageEditView.setMediaElement((int) rect.width, (int) rect.height, mediaElement);
                } else {
                    imageEditView.setMediaElement((int) rect.width, (int) rect.height, mediaElement, false, true);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) rect.width, (int) rect.height);
                Log.e("EditActivity", "createMediaElement: width: " + rect.width + " height: " + rect.height + " x: " + rect.x + " y: " + rect.y);
                imageEditView.setLayoutParams(params);
                // imageEditViews and coverImageViews are appended in the same iteration. A given
                // index therefore pairs an edit view with its own cover, and other methods rely on
                // that pairing.
                imageEditViews.add(imageEditView);
                dynamicView.addImageEditView(imageEditView);
                ScaleImageView coverView = new ScaleImageView(EditActivity.this);
                coverView.setX(rect.x);
                coverView.setY(rect.y);
                coverView.setLayoutParams(params);
                coverView.setBackgroundColor(0x00000000);
                coverView.setSize((int) rect.width, (int) rect.height);
                coverImageViews.add(coverView);
                coverView.setVisibility(View.INVISIBLE);
                // Each view is inserted at index 0, so views added later sit beneath earlier ones.
                // The cover goes in after its edit view, so it ends up directly under it. A
                // decoration added first is pushed to the top of mediaLayout.
                mediaLayout.addView(imageEditView, 0);
                mediaLayout.addView(coverView, 0);
                // an existing video is shown through its cover image until playback is prepared
                if (!TextUtils.isEmpty(mediaElement.videoPath) && FileUtil.isFileExists(mediaElement.videoPath)) {
                    // The mask image is scaled to the element's rect and handed to the cover, so
                    // the cover matches the masked shape.
                    if (!TextUtils.isEmpty(mediaElement.maskName)) {
                        String maskPath = ResManager.getInstance().templatePath(mediaElement.maskName).getPath();
                        coverView.mSrc = ImageUtil.zoomImg(maskPath, (int) rect.width, (int) rect.height);
                    }
                    coverView.setVisibility(View.VISIBLE);
                    imageEditView.setVisibility(View.GONE);
                    Bitmap videoCover = BitmapUtil.compressBitmap(mediaElement.videoCoverPath);
                    coverView.setImageBitmap(videoCover);
                }

                // After the loop, the current edit view is the one for the last media element.
                currentImageEditView = imageEditView;
            }
        }
        dynamicView.addContentView(mediaLayout);

        // A level at or past the child count appends the piece on top. A negative level puts it at
        // the bottom. Any other level inserts it at that child index.
        if (currentElements.level >= levelEditView.getChildCount()) {
            levelEditView.addView(dynamicView);
        } else {
            if (currentElements.level < 0) {
                levelEditView.addView(dynamicView, 0);
            } else {
                levelEditView.addView(dynamicView, currentElements.level);
            }
        }

        dynamicViews.add(dynamicView);
        // The post runs after the views are attached. It reads currentImageEditView when it runs,
        // not when it is posted, and skips the work if that field is null by then.
        rlMain.post(new Runnable() {
            @Override
            public void run() {
                if (currentImageEditView != null) {
                    currentImageEditView.showControView(true);
                }
            }
        });
    }

    /**
     * Four int arguments select this overload, with the order x, y, width, height. The overload
     * above takes width, height, x, y, with float x and y. Swapping the types or the order
     * silently picks the other method.
     */
    private void resetMedia(int dynamicViewX, int dynamicViewY, int dynamicViewWidth, int dynamicViewHeight, CutPieceElements currentElements) {
        DynamicView dynamicView = new DynamicView(EditActivity.this);
        dynamicView.setLayoutParams(new RelativeLayout.LayoutParams(dynamicViewWidth, dynamicViewHeight));
        dynamicView.setX(dynamicViewX);
        dynamicView.setY(dynamicViewY);
        dynamicView.setScaleX(currentElements.scale);
        dynamicView.setScaleY(currentElements.scale);
        dynamicView.setRotation(currentElements.rotation);
        dynamicView.setOperationListener(EditActivity.this);
        dynamicView.setElements(currentElements);
        FrameLayout mediaLayout = new FrameLayout(EditActivity.this);
        if (!TextUtils.isEmpty(currentElements.decoration)) {
            ImageView decorationImg = new ImageView(EditActivity.this);
            decorationImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            decorationImg.setBackground((Drawable) null);
            decorationImg.setImageBitmap(ImageUtil.decodeSampledBitmap(ResManager.getInstance().decorationPath(currentElements.decoration).getPath(), dynamicViewWidth, dynamicViewHeight));
            decorationImg.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            mediaLayout.addView(decorationImg);
        }

        if (currentElements.mediaElements != null && currentElements.mediaElements.size() > 0) {
            for (int i = 0; i < currentElements.mediaElements.size(); i++) {
                MediaElement mediaElement = currentElements.mediaElements.get(i);

                if (mediaElement.filter == null) {
                    mediaElement.filter = (Filter) ConfigManager.getInstance().getFilters().get(mediaElement.filterPos);
                }

                // An existing video shows the loading mask, and a missing file only raises a
                // toast. Either way, the element still gets an edit view.
                if (!TextUtils.isEmpty(mediaElement.videoPath)) {
                    if (FileUtil.isFileExists(mediaElement.videoPath)) {
                        Log.e("EditActivity", "loadMask: 5555555555555");
                        loadMask.setVisibility(View.VISIBLE);
                        loadingAvi.smoothToShow();
                    } else {
                        ToastUtil.showMessageLong("Original video has been deleted");
                    }
                }

                maxZ += 1;
                mediaElement.zIndex = maxZ;
                ImageEditView1 imageEditView = new ImageEditView1(EditActivity.this);
                imageEditView.setDynamicView(dynamicView);
                imageEditView.setEditListener(EditActivity.this);
                MathUtil.Rect rect = DensityUtil.calculatePosition(mediaElement.constraints, dynamicViewWidth, dynamicViewHeight);
                imageEditView.setX(rect.x);
                imageEditView.setY(rect.y);
                imageEditView.setMediaElement((int) rect.width, (int) rect.height, mediaElement, false, false);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) rect.width, (int) rect.height);
                Log.e("EditActivity", "createMediaElement: width: " + rect.width + " height: " + rect.height + " x: " + rect.x + " y: " + rect.y);
                imageEditView.setLayoutParams(params);
                imageEditViews.add(imageEditView);
                dynamicView.addImageEditView(imageEditView);
                ScaleImageView coverView = new ScaleImageView(EditActivity.this);
                coverView.setX(rect.x);
                coverView.setY(rect.y);
                coverView.setLayoutParams(params);
                coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                coverView.setBackgroundColor(0x00000000);
                // Unlike the other overload, the cover is sized to the whole piece rather than to
                // the element's rect.
                coverView.setSize(dynamicViewWidth, dynamicViewHeight);
                coverImageViews.add(coverView);
                coverView.setVisibility(View.INVISIBLE);
                mediaLayout.addView(imageEditView, 0);
                mediaLayout.addView(coverView, 0);
                currentImageEditView = imageEditView;
            }
        }

        dynamicView.addContentView(mediaLayout);
        if (currentElements.level >= levelEditView.getChildCount()) {
            levelEditView.addView(dynamicView);
        } else {
            if (currentElements.level < 0) {
                levelEditView.addView(dynamicView, 0);
            } else {
                levelEditView.addView(dynamicView, currentElements.level);
            }
        }
        dynamicViews.add(dynamicView);
        // The current edit view is used directly here, not inside the post. It must have been set,
        // either by the loop or earlier.
        currentImageEditView.showControView(false);

        rlMain.post(new Runnable() {
            @Override
            public void run() {
                if (currentImageEditView != null) {
                    deleteBtn.setVisibility(View.VISIBLE);
                    editView.bringChildToFront(deleteBtn);
                    resetLocationIcon(currentImageEditView);
                }
            }
        });
    }

    @Override
    public void adjustOpacity(int editType, int opacity) {
        // 2: text sticker, 1: image sticker
        if (editType == 2) {
            if (currentTextStickerView != null) {
                // Opacity runs from 0 to 255 and is mapped to an alpha from 0 to 1; 128 gives
                // about 0.502. Image stickers receive the raw 0–255 value instead.
                currentTextStickerView.getContentView().setAlpha((float) opacity / 255);
            }
        } else if (editType == 1) {
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).setStickAlpha(opacity);
            }
        }
    }

    @Override
    public void dismiss() {
        // The load mask is hidden only when cutoutDisplayView is present.
        if (cutoutDisplayView != null) {
            cutoutDisplayView.setVisibility(View.GONE);
            loadMask.setVisibility(View.GONE);
        }
    }

    @Override
    public void unlockCutout() {
        // The purchase screen is not opened from a destroyed activity.
        if (!isDestroyed()) {
            VipManager.getInstance().toPurchaseActivity(this, "Cutout", "com.talrivo.photocollage.cutouttool");
        }
    }

    @Override
    public void onCancelGrab() {
        // Cancelling a grab removes the sticker being edited, if there is one.
        if (currentStickerEditView != null) {
            onDeleteClick(currentStickerEditView);
        }
    }
}
