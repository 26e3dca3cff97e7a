package com.talrivo.photocollage.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.Sticker;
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
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.KeyBoardUtil;
import com.talrivo.photocollage.util.TextUtil;
import com.talrivo.photocollage.util.TypefaceCache;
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
import com.talrivo.photocollage.view.tool.StickerTool;
import com.talrivo.photocollage.view.tool.TextTool;
import java.util.Iterator;

public class EditActivity extends Activity implements View.OnClickListener, OKStickerView.OnOperationListener, KeyboardInputPanel.KeyboardInputPanelCallback, View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback, SaveTipDialog.SaveDialogCallback, ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener, VideoExporter.MediaExportCallback, ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback, BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener, GradationView.GradationCallback, BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback, TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback, BackEditDialog.BackEditCallback, NudgeEditPanel.NudgeEditPanelCallback, FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback,CutoutDisplayView.CutoutDisplayViewCallback,GrabCutPanel.GrabCutPanelCallback, ColorPickerPanel.ColorSelectCallback {

    @BindView(R.id.tip_pro) ImageView tipPro;
    //当前背景颜色，默认白色
    private int backgroundColor = Color.parseColor("#ffffff");

    //主页面布局
    @BindView(R.id.rl_main) RelativeLayout rlMain;
    @BindView(R.id.content_view) RelativeLayout contentView;

    public DoodleView1 doodleView;
    public BrushPreviewView brushPreviewView;

    //背景
    public GPUImageView background;
    public ImageEditView1 backgroundVideoView;

    public int editViewW;
    public int editViewH;
    private int     maxZ = 0;
    public  long    tipTime;
    public  Template template;
    public  int      type;

    @Override
    public void onCancelBg(BackgroundElement backgroundElement) {
        backgroundElement.copy(template.backgroundElement);
        // 105 decodes the file at full size, 106 is a plain colour, 107 resolves the name through
        // ResManager and samples it down to the edit view size, and 108 is a video. A failed
        // decode returns early, so showTop is not called on that path.
        if (template.backgroundElement.backgroundType == 105) {
            Bitmap bitmap2 = BitmapFactory.decodeFile(template.backgroundElement.backgroundPath);
            if (bitmap2 == null) {
                return;
            }
            background.setImage(bitmap2);
            setBackgroundCenterCrop(bitmap2.getWidth(), bitmap2.getHeight());
        } else if (template.backgroundElement.backgroundType == 106) {
            backgroundColor = template.backgroundElement.backgroundColor;
            // Clears any image first, then applies the colour.
            background.getGPUImage().deleteImage();
            background.setColor(backgroundColor);
        } else if (template.backgroundElement.backgroundType == 107) {
            Bitmap bitmap3 = ImageUtil.decodeSampledBitmap(ResManager.getInstance().bgPath(template.backgroundElement.backgroundPath).getPath(), editViewW, editViewH);
            if (bitmap3 == null) {
                return;
            }
            background.setImage(bitmap3);
            setBackgroundCenterCrop(bitmap3.getWidth(), bitmap3.getHeight());
        } else if (template.backgroundElement.backgroundType == 108) {
            background.setVisibility(View.GONE);
            // The media fields are copied one by one before setContent, which reads the angle back
            // from the view's own element, so the angle must already be set.
            backgroundVideoView.getMediaElement().videoCoverPath = template.backgroundElement.mediaElement.videoCoverPath;
            backgroundVideoView.getMediaElement().startTime = template.backgroundElement.mediaElement.startTime;
            backgroundVideoView.getMediaElement().endTime = template.backgroundElement.mediaElement.endTime;
            backgroundVideoView.getMediaElement().angle = template.backgroundElement.mediaElement.angle;
            backgroundVideoView.getMediaElement().hasAudio = template.backgroundElement.mediaElement.hasAudio;
            // maxZ is passed as the z value for the restored video.
            backgroundVideoView.setContent(true, template.backgroundElement.mediaElement.videoPath, (String) null, maxZ, false, true, backgroundVideoView.getMediaElement().angle);
        }
        showTop();
    }

    @Override
    public void onTextEditHide() {
        showTop();
    }

    @Override
    public void onCancelFont(String str, boolean z) {
        if (currentTextStickerView != null) {
            ((StrokeTextView) currentTextStickerView.getContentView()).setTypeface(str);
            ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().fontFree = z;
            // A font change alters text metrics, so the sticker is resized to fit.
            adjustStickerViewSizeWithTextOfContentView(((StrokeTextView) currentTextStickerView.getContentView()).getTextElement());
        }
    }

    @Override
    public void onCancelOutline(float strokeText, int strokeColor, int type) {
        // type 2 is the current text sticker, type 1 the current image sticker; other values only
        // call showTop.
        if (type == 2) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) currentTextStickerView.getContentView()).setStrokeWidth(strokeText);
                ((StrokeTextView) currentTextStickerView.getContentView()).setStrokeColor(strokeColor);
            }
        } else if (type == 1) {
            if (currentStickerEditView != null) {
                StickerElement stickerElement = ((StickerImageView) currentStickerEditView.getContentView()).stickerElement;
                // The sticker path sets fields directly on the element, so the view is invalidated
                // to redraw.
                stickerElement.outlineSize = strokeText;
                stickerElement.outlineColor = strokeColor;
                currentStickerEditView.getContentView().invalidate();
            }
        }
        showTop();
    }

    @Override
    public void onCancelShadow(float shadowSize, float shadowOpacity, int shadowColor, int type) {
        if (type == 2) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) currentTextStickerView.getContentView()).setShadowRadius(shadowSize);
                ((StrokeTextView) currentTextStickerView.getContentView()).setShadowOpacity(shadowOpacity);
                ((StrokeTextView) currentTextStickerView.getContentView()).setShadowColor(shadowColor);
            }
        } else if (type == 1) {
            if (currentStickerEditView != null) {
                // Same split as the outline cancel: type 2 text, type 1 sticker.
                StickerElement stickerElement = ((StickerImageView) currentStickerEditView.getContentView()).stickerElement;
                stickerElement.shadowSize = shadowSize;
                stickerElement.shadowColor = shadowColor;
                stickerElement.shadowOpacity = shadowOpacity;
                currentStickerEditView.getContentView().invalidate();
            }
        }
        showTop();
    }

    @Override
    public void onCancelSpacing(float spacing, int lineSpacing) {
        if (currentTextStickerView != null) {
            ((StrokeTextView) currentTextStickerView.getContentView()).setMyLetterSpacing(spacing);
            ((StrokeTextView) currentTextStickerView.getContentView()).setLineSpace(lineSpacing);
            // Spacing changes the measured text size, so the sticker is resized.
            adjustStickerViewSizeWithTextOfContentView(((StrokeTextView) currentTextStickerView.getContentView()).getTextElement());
        }
        showTop();
    }

    @Override
    public void selectTextVipAssets(boolean z) {
        if (z) {
            try {
                tipPro.setVisibility(View.VISIBLE);
                tipTime = System.currentTimeMillis();
                tipPro.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only the most recent call may hide the tip. tipTime is re-stamped on
                        // every call, so an older runnable finds less than 2000 ms elapsed and
                        // leaves it shown. Example: shown at 0 ms and again at 1500 ms, the first
                        // runnable runs at 2000 ms, sees 500 ms and does nothing; the second runs
                        // at 3500 ms and hides it.
                        if (System.currentTimeMillis() - tipTime >= 2000 && tipPro != null) {
                            tipPro.setVisibility(View.GONE);
                        }
                    }
                }, 2000);
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        } else {
            tipPro.setVisibility(View.GONE);
        }
    }

    //文字工具栏
    public TextTool textTool;
    //当前显示文字详情的文字贴纸
    public OKStickerView currentTextStickerView;
    public KeyboardInputPanel keyboardInputPanel;

    /**
     * Static, so the fallback text is shared by all instances.
     */
    public static String textTip;

    @Override
    public void onDoneClick(String text, boolean isSetFont) {
        if (currentTextStickerView != null) {
            //处理空文字的情况
            if (text != null && !("").equals(text)) {
                ((StrokeTextView) currentTextStickerView.getContentView()).setText(text);
            } else {
                ((StrokeTextView) currentTextStickerView.getContentView()).setText(textTip);
            }
            //更新贴纸视图的大小
            adjustStickerViewSizeWithTextOfContentView(((StrokeTextView) currentTextStickerView.getContentView()).getTextElement());

            //显示文字工具栏
            if (textTool == null) {
                // The tool is created once, then only brought to the front on later edits.
                textTool = new TextTool(rlMain, this);
            } else {
                rlMain.bringChildToFront(textTool.panelView);
            }
            if (!textTool.isShow) {
                textTool.showTextTool();
            }
            // currentMoveView must point at the edited sticker before its location is updated.
            currentMoveView = currentTextStickerView;
            updateMoveViewLocation();
        }

        // The keyboard panel is closed even when no text sticker is current.
        KeyBoardUtil.closeKeybord(keyboardInputPanel.editText, this);
        keyboardInputPanel.hideKeyboardPanel();
        hideAllBorder(false, true);
        // The font panel opens only after the keyboard panel is hidden.
        if (isSetFont) {
            fontClick();
        }
    }

    @Override
    public void onCancel(String tempString) {
        if (currentTextStickerView != null) {
            // An empty previous text makes cancel delete the sticker. The early return skips
            // closing the keyboard below.
            if (tempString == null || "".equals(tempString)) {
                onDeleteClick(currentTextStickerView);
                return;
            }
            ((StrokeTextView) currentTextStickerView.getContentView()).setText(tempString);
            adjustStickerViewSizeWithTextOfContentView(((StrokeTextView) currentTextStickerView.getContentView()).getTextElement());
        }
        KeyBoardUtil.closeKeybord(keyboardInputPanel.editText, this);
        keyboardInputPanel.hideKeyboardPanel();
    }

    //按文字内容重新计算文字贴纸的大小
    public void adjustStickerViewSizeWithTextOfContentView(TextElement textElement) {
        // The guard reads the current sticker's own element, but the measuring below uses the
        // textElement passed in.
        if (currentTextStickerView != null && ((StrokeTextView) (currentTextStickerView.getContentView())).getTextElement().text != null) {
            TextView textView = ((TextView) (currentTextStickerView.getContentView()));
            TextPaint paint = new TextPaint(textView.getPaint());
            paint.setTypeface(TypefaceCache.getInstance().getFont(textElement.fontName));
            paint.setTextSize(DensityUtil.sp2px(((StrokeTextView) currentTextStickerView.getContentView()).getTextSize()));
            //获取layout
            StaticLayout layout;
            if (textElement.text != null && !("").equals(textElement.text)) {
                layout = TextUtil.measure(paint, textElement.text, 0, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra());
            } else {
                // Empty text is measured as the placeholder, so an empty sticker keeps a usable
                // size.
                layout = TextUtil.measure(paint, "Double Tap to Edit Text", 0, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra());
            }
            // The widest line is rounded up; 120.3 px becomes 121 so the last glyph is not cut
            // off.
            currentTextStickerView.resetLocationWidthContentViewSize((int) Math.ceil(TextUtil.getMaxLineWidth(layout)), layout.getHeight());
        }
    }

    //当前编辑贴纸的视图
    private OKStickerView   currentStickerEditView;
    public  OKStickerView   currentMoveView;
    public  StickerTool     stickerTool;

    @Override
    public void onStickerClick(Sticker sticker) {
        if (currentStickerEditView != null) {
            // Stickers from these groups are reset to type 202 with no material and black colour.
            // The group and name below are written even if no bitmap loads.
            if (ConfigManager.getInstance().stickerNMGroup.contains(sticker.group)) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.type = 202;
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.materail = null;
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerColor = Color.BLACK;
            }
            ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerGroup = sticker.group;
            ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerName = sticker.name;
            // Bundled assets are tried first, then the file resolved by ResManager.
            Bitmap currentStickerBitmap = ImageUtil.getAssetsImage("sticker/" + sticker.name);
            Log.e("EditActivity", "onStickerClick: "+sticker.name);
            if (currentStickerBitmap == null) {
                currentStickerBitmap = BitmapUtil.compressBitmap(ResManager.getInstance().stickerPath(sticker.name).getPath());
            }
            if (currentStickerBitmap != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).setBitmap(currentStickerBitmap);
                // Float.valueOf forces float division; plain int division would give 300 / 200 = 1
                // instead of 1.5 for a 300x200 bitmap. The ratio is stored on the element and
                // drives the sticker view's new size.
                float radio = Float.valueOf(currentStickerBitmap.getWidth()) / currentStickerBitmap.getHeight();
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.radio = radio;
                currentStickerEditView.resetLocationWidthContentViewSize(radio);
                if (stickerTool != null && stickerTool.isShow) {
                    stickerTool.initStickerTool(((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerGroup);
                }
                // The position update is delayed 100 ms so it runs after the resized view has been
                // laid out.
                currentStickerEditView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateMoveViewLocation();
                    }
                }, 100);
            }
        }
    }

    public MaterailEditPanel materailEditPanel;

    @Override
    public void onSelectMaterail(Materail materail, int type) {
        // type 0 is the current text sticker, 1 the current sticker, 2 the brush.
        if (type == 0) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().textType = 1;
                ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().materail = materail;
                // Gradients are rendered at the content view's current width and height; other
                // materials are applied by reference.
                if ("Gradient".equals(materail.group)) {
                    ((StrokeTextView) currentTextStickerView.getContentView()).setMaterialBitmap(materail, BitmapUtil.createDynamicGradient(materail.gStartColor, materail.gMidColor, materail.gEndColor, materail.gradientMode, currentTextStickerView.getContentView().getWidth(), currentTextStickerView.getContentView().getHeight()));
                } else {
                    ((StrokeTextView) currentTextStickerView.getContentView()).setMaterialBitmap(materail);
                }
            }
        } else if (type == 1) {
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.type = 201;
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.materail = materail;
                if ("Gradient".equals(materail.group)) {
                    ((StickerImageView) currentStickerEditView.getContentView()).setMaterail(BitmapUtil.createDynamicGradient(materail.gStartColor, materail.gMidColor, materail.gEndColor, materail.gradientMode, currentStickerEditView.getContentView().getWidth(), currentStickerEditView.getContentView().getHeight()));
                } else {
                    // Bundled asset first, otherwise the downloaded file sampled to the content
                    // view size.
                    Bitmap mb = ImageUtil.getAssetsImage("materail/" + materail.name);
                    if (mb == null) {
                        mb = ImageUtil.decodeSampledBitmap(ResManager.getInstance().materailPath(materail.name).getPath(), currentStickerEditView.getContentView().getWidth(), currentStickerEditView.getContentView().getHeight());
                    }
                    ((StickerImageView) currentStickerEditView.getContentView()).setMaterail(mb);
                }
            }
        } else if (type == 2) {
            if (doodleView != null) {

                doodleView.setMaterail(materail);
                brushPreviewView.setMaterail(materail);
                showBrushPreview();
            }
        }
    }

    @Override
    public void onMaterailEditHide() {
        showTop();
    }

    @Override
    public void onCancelMaterail(BaseElement textElement, int type) {
        if (type == 0) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) currentTextStickerView.getContentView()).resetTextColor((TextElement) textElement);
            }
        } else if (type == 1) {
            if (currentStickerEditView != null) {
                StickerElement stickerElement = ((StickerImageView) currentStickerEditView.getContentView()).stickerElement;
                ((StickerElement) textElement).copy(stickerElement);

                // Only type 201 with a material needs a bitmap rebuilt; other stickers just
                // redraw.
                if (stickerElement.type == 201) {
                    if (stickerElement.materail != null) {
                        if ("Gradient".equals(stickerElement.materail.group)) {
                            ((StickerImageView) currentStickerEditView.getContentView()).setMaterail(BitmapUtil.createDynamicGradient(stickerElement.materail.gStartColor, stickerElement.materail.gMidColor, stickerElement.materail.gEndColor, stickerElement.materail.gradientMode, currentStickerEditView.getContentView().getWidth(), currentStickerEditView.getContentView().getHeight()));
                        } else {
                            Bitmap mb = ImageUtil.getAssetsImage("materail/" + stickerElement.materail.name);
                            if (mb == null) {
                                mb = BitmapUtil.compressBitmap(ResManager.getInstance().materailPath(stickerElement.materail.name).getPath());
                            }
                            ((StickerImageView) currentStickerEditView.getContentView()).setMaterail(mb);
                        }
                    }
                }
                currentStickerEditView.getContentView().invalidate();
            }
        }
        showTop();
        // The panel is hidden after restoring, only if it is still showing.
        if (materailEditPanel != null && materailEditPanel.isShow) {
            materailEditPanel.hideMaterailEditPanel(true);
        }
    }

    @Override
    public void onCancelMaterail(Materail materail, int color, int type) {
        if (type == 2) {
            if (doodleView != null) {
                // A null material means the brush goes back to a plain colour.
                if (materail == null) {
                    doodleView.setColor(color);
                    brushPreviewView.setColor(color);
                } else {
                    doodleView.setMaterail(materail);
                    brushPreviewView.setMaterail(materail);
                }
                showBrushPreview();

                //剔除未解锁VIP颜色的绘画
                Iterator<BaseAction> iterator = doodleView.getBaseActions().iterator();
                while (iterator.hasNext()) {
                    BaseAction action = iterator.next();
                    if (action instanceof MyPath) {
                        Materail materail1 = ((MyPath) action).getMaterail();
                        if (materail1 != null && ConfigManager.getInstance().vipColorGroup.contains(materail1.group) && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allcolorfx")) {
                            iterator.remove();
                        }
                    }
                }
                doodleView.invalidate();
            }
            // Only type 2 refreshes the top bar and hides the panel here.
            showTop();
            if (materailEditPanel != null && materailEditPanel.isShow) {
                materailEditPanel.hideMaterailEditPanel(true);
            }
        }
    }

    @Override
    public boolean onSaveBrush() {
        boolean result = false;
        //检查是否有未解锁VIP颜色的绘画
        for (BaseAction action : doodleView.getBaseActions()) {
            if (action instanceof MyPath) {
                Materail materail1 = ((MyPath) action).getMaterail();
                if (materail1 != null && ConfigManager.getInstance().vipColorGroup.contains(materail1.group) && !VipManager.getInstance().isUnlock("com.talrivo.photocollage.allcolorfx")) {
                    result = true;
                }
            }
        }
        // Returns false if any path still uses a locked VIP colour. An empty action list returns
        // true.
        return !result;
    }

}
