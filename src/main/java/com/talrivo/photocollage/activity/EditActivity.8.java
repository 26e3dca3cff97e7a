package com.talrivo.photocollage.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.KeyBoardUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.TextUtil;
import com.talrivo.photocollage.util.TypefaceCache;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.view.CutoutDisplayView;
import com.talrivo.photocollage.view.DynamicView;
import com.talrivo.photocollage.view.GradationView;
import com.talrivo.photocollage.view.ImageEditView1;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.SaveTipDialog;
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

import pub.devrel.easypermissions.EasyPermissions;

public class EditActivity extends Activity implements View.OnClickListener, OKStickerView.OnOperationListener, KeyboardInputPanel.KeyboardInputPanelCallback, View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback, SaveTipDialog.SaveDialogCallback, ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener, VideoExporter.MediaExportCallback, ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback, BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener, GradationView.GradationCallback, BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback, TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback, BackEditDialog.BackEditCallback, NudgeEditPanel.NudgeEditPanelCallback, FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback, CutoutDisplayView.CutoutDisplayViewCallback, GrabCutPanel.GrabCutPanelCallback, ColorPickerPanel.ColorSelectCallback {

    public static String textTip;
    public ImageEditView1 currentImageEditView;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    public List<OKStickerView> okStickerViews = new ArrayList<>();
    public Template template;
    public int editViewW;
    public int editViewH;
    public OKStickerView currentMoveView;
    public OKStickerView currentTextStickerView;
    public KeyboardInputPanel keyboardInputPanel;
    private int okstickClickMode = 0;
    private int mediaSelectMode = 1001;
    @BindView(R.id.load_mask)
    View loadMask;
    @BindView(R.id.loading_avi)
    AVLoadingIndicatorView loadingAvi;
    private Bitmap mSrcBitmap;

    /**
     * This adds an empty text element to the template, centres a bordered sticker for it and opens
     * the keyboard for entry.
     */
    private void addText() {
        hideAllBorder(true, true);
        okstickClickMode = 2;
        TextElement textElement = new TextElement();
        textElement.fontSize = 20;
        textElement.textColor = Color.parseColor("#000000");
        textElement.fontName = "LSANS";
        textElement.text = "";
        TextPaint tp = new TextPaint();
        tp.setTextSize(DensityUtil.dp2px(textElement.fontSize));
        tp.setTypeface(TypefaceCache.getInstance().getFont(textElement.fontName));
        // The size is measured from the placeholder textTip rather than the empty text, so the new
        // sticker opens big enough to show the hint. The font and size set just above must match
        // the ones the element carries.
        StaticLayout sl = TextUtil.measure(tp, textTip, 0, 1, 0);
        // The text list is created on first use, so a template without text elements can still
        // take one.
        if (template.textElements == null) {
            template.textElements = new ArrayList<>();
        }
        template.textElements.add(textElement);
        // Both dimensions add OKStickerView.ICON_WIDTH so the border icons fit around the text.
        int stickerHeight = sl.getHeight() + OKStickerView.ICON_WIDTH;
        int top = (editViewH - stickerHeight) / 2;
        int width = (int) (Math.ceil(TextUtil.getMaxLineWidth(sl)) + OKStickerView.ICON_WIDTH);
        // This centres the sticker in the edit area. For example, editViewW 1080 and width 300
        // give left 390. If the sticker is wider than the area, left becomes negative.
        int left = (editViewW - width) / 2;
        currentTextStickerView = this.createTextElement(left, top, width, stickerHeight, textElement);
        // The keyboard and focus setup runs only when a sticker view was created. By then the
        // element is already in template.textElements.
        if (currentTextStickerView != null) {
            currentTextStickerView.setShowBorderAndIcon(true);
            currentMoveView = currentTextStickerView;
            // One input panel is created lazily and reused for every later text edit.
            if (keyboardInputPanel == null) {
                keyboardInputPanel = new KeyboardInputPanel(rlMain, this);
            }
            //打开软键盘
            KeyBoardUtil.openKeybord(keyboardInputPanel.editText, this);
            keyboardInputPanel.setNew(true);
            keyboardInputPanel.editText.requestFocus();
            keyboardInputPanel.editText.setFocusable(true);
            keyboardInputPanel.editText.setFocusableInTouchMode(true);
            // 禁用其他贴纸文字控件，避免用户点击已存在的贴纸文字时触发它们
            for (OKStickerView stickerView : okStickerViews) {
                if (stickerView != currentTextStickerView) {
                    stickerView.getContentView().setEnabled(false);
                }
            }
        }
    }

    /**
     * Deleting an image view drops the held source bitmap.
     */
    @Override
    public void onDelete(ImageEditView1 v) {
        mSrcBitmap = null;
    }

    @Override
    public void hideMask() {
        // A NullPointerException here only prints a stack trace, so a missing mask or indicator
        // view never stops the caller.
        try {
            Log.e("EditActivity", "hideMask: ");
            loadMask.setVisibility(View.GONE);
            loadingAvi.smoothToHide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelect(ImageEditView1 imageEditView) {
        Log.e("EditActivity", "onSelect: " + System.currentTimeMillis());
        // The previous selection is kept unless every border could be hidden.
        boolean isHideSuccess = hideAllBorder(true, false);
        if (isHideSuccess) {
            currentImageEditView = imageEditView;
            // The current image and video counts are stored before the picker opens.
            SharePreferenceUtil.save("imageCount", measureImageCount());
            SharePreferenceUtil.save("videoCount", measureVideoCount());
            mediaSelectMode = 1001;
            gotoSelectPhoto(PictureMimeType.ofAll(), false);
        }

    }

    /**
     * The picker opens only when both storage permissions are held. It allows one image, and its
     * result returns with request code 188.
     */
    private void gotoSelectPhoto(int SelectMode, boolean camera) {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        if (EasyPermissions.hasPermissions(EditActivity.this, perms)) {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(4)// 每行显示个数
                    .maxSelectNum(1)
                    .selectionMode(1)
                    .isCamera(camera)// 是否显示拍照按钮
                    .hideBottomControls(true)
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .forResult(188);
        } else {
            // If permission is missing, this only asks for it with request code 100. The picker is
            // not opened in this call.
            EasyPermissions.requestPermissions(EditActivity.this, "media selection requires the following permissions:\n\n1.Access files on your device\n\n2.camera", 100, perms);
        }
    }

}
