package com.talrivo.photocollage.activity;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.prilaren.feedback.misc.BitmapHelper;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Font;
import com.talrivo.photocollage.bean.event.BgChangeEvent;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.doodle.DoodleView1;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.DrawableUtil;
import com.talrivo.photocollage.util.ThreadHelper;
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
import com.talrivo.photocollage.view.TextColorPickerView;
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
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * 编辑界面
 */
public class EditActivity extends Activity implements View.OnClickListener,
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


    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    @BindView(R.id.content_view)
    RelativeLayout contentView;
    private int backgroundColor = Color.parseColor("#ffffff");
    public GPUImageView background;

    @BindView(R.id.moveView)
    ImageView moveView;

    public FrameLayout editView;
    public ImageView coverView;

    public List<ScaleImageView> coverImageViews = new ArrayList<>();
    public List<ImageEditView1> imageEditViews = new ArrayList<>();

    public ImageEditView1 backgroundVideoView;
    public MaterailEditPanel materailEditPanel;
    public TextShadowEditPanel shadowEditPanel;
    public TextOutlineEditPanel outlineEditPanel;
    public ColorPickerPanel colorPickerPanel;
    public ColorSelectPanel colorSelectPanel;
    public BgEditPanel bgEditPanel;

    public Template template;

    public TextColorPickerView touchPointView;

    // 颜色选择模式
    private int colorMode;

    /**
     * On-screen scale of editView, used to map touches back into the unscaled snapshot.
     */
    public float scaleX = 1.0f, scaleY = 1.0f;
    public int editViewW, editViewH;
    public DoodleView1 doodleView;
    public OKStickerView currentTextStickerView;
    private OKStickerView currentStickerEditView;


    @Override
    public void setShadowOpacity(float value, int type) {
        // type 2 targets the selected text sticker and type 1 the selected image sticker. Any
        // other type, or no selected view, changes nothing.
        if (type == 2) {
            if (currentTextStickerView != null) {
                StrokeTextView strokeTextView = (StrokeTextView) currentTextStickerView.getContentView();
                strokeTextView.setShadowOpacity(value);
            }
        } else if (type == 1) {
            if (currentStickerEditView != null) {
                StickerImageView stickerImageView = (StickerImageView) currentStickerEditView.getContentView();
                // The sticker stores the value in its element and is redrawn by hand.
                stickerImageView.stickerElement.shadowOpacity = value;
                currentStickerEditView.getContentView().invalidate();
            }
        }
    }

    @Override
    public void setShadowColor(int color, int type) {
        if (type == 2) {
            if (currentTextStickerView != null) {
                StrokeTextView strokeTextView = (StrokeTextView) currentTextStickerView.getContentView();
                strokeTextView.setShadowColor(color);
            }
        } else if (type == 1) {
            if (currentStickerEditView != null) {
                StickerImageView stickerImageView = (StickerImageView) currentStickerEditView.getContentView();
                stickerImageView.stickerElement.shadowColor = color;
                currentStickerEditView.getContentView().invalidate();
            }
        }
    }

    @Override
    public void setWordSpace(float space) {
        if (currentTextStickerView != null) {
            StrokeTextView strokeTextView = (StrokeTextView) currentTextStickerView.getContentView();
            strokeTextView.setMyLetterSpacing(space);
            // Letter spacing changes the text bounds, so the sticker frame is resized to fit.
            adjustStickerViewSizeWithTextOfContentView(strokeTextView.getTextElement());
        }
    }

    @Override
    public void setLineSpace(int space) {
        if (currentTextStickerView != null) {
            StrokeTextView strokeTextView = (StrokeTextView) currentTextStickerView.getContentView();
            strokeTextView.setLineSpace(space);
            // Line spacing changes the text height, so the sticker frame is resized to fit.
            adjustStickerViewSizeWithTextOfContentView(strokeTextView.getTextElement());
        }
    }


    /**
     * 选择字体
     */
    @Override
    public void onSelectFont(int pos) {
        // pos must be a valid index into the configured font list, whose entries are Font objects.
        Font font = (Font) ConfigManager.getInstance().getFonts().get(pos);
        if (currentTextStickerView != null) {
            StrokeTextView strokeTextView = (StrokeTextView) currentTextStickerView.getContentView();
            strokeTextView.setTypeface(font.fontName);
            // The font's free flag is copied onto the text element together with the typeface.
            strokeTextView.getTextElement().fontFree = font.isFree;
            adjustStickerViewSizeWithTextOfContentView(strokeTextView.getTextElement());
        }
    }

    /**
     * 颜色选择相关*******************************************************************************************
     */

    /**
     * 0:文字颜色
     * 1:贴纸颜色
     * 2:涂鸦颜色
     * 3:文字描边颜色
     * 4:文字阴影颜色
     * 5:背景颜色
     * 6:贴纸边框颜色
     * 7:贴纸阴影颜色
     *
     * @param type
     */
    @Override
    public void showColorSelect(int type) {
        // The panel is built once, 180dp high. The edit view is shrunk by the same 180dp, so the
        // panel does not cover it.
        if (colorSelectPanel == null) {
            colorSelectPanel = new ColorSelectPanel(rlMain, (int) DensityUtil.dp2px(180), this);
        }
        changeEditView(DensityUtil.dp2px(180));
        colorSelectPanel.showColorSelectPanel(type);
        // colorMode is type + 111 for types 0 to 7. Types outside that range leave colorMode
        // unchanged, though the panel is still shown.
        if (type == 0) {    // 文字颜色
            colorMode = 111;
            if (materailEditPanel != null) {
                materailEditPanel.setVisibility(View.INVISIBLE);
            }
            if (currentTextStickerView != null) {
                StrokeTextView strokeTextView = (StrokeTextView) currentTextStickerView.getContentView();
                colorSelectPanel.setColor(strokeTextView.textColor);
            }
        } else if (type == 1) {   // 贴纸颜色
            colorMode = 112;
            if (materailEditPanel != null) {
                materailEditPanel.setVisibility(View.INVISIBLE);
            }
            if (currentStickerEditView != null) {
                StickerImageView stickerImageView = (StickerImageView) currentStickerEditView.getContentView();
                colorSelectPanel.setColor(stickerImageView.stickerElement.stickerColor);
            }
        } else if (type == 2) { // 涂鸦颜色
            colorMode = 113;
            if (materailEditPanel != null) {
                materailEditPanel.setVisibility(View.INVISIBLE);
            }
            if (doodleView != null) {
                colorSelectPanel.setColor(doodleView.getColor());
            }
        } else if (type == 3) { // 文字描边颜色
            colorMode = 114;
            if (currentTextStickerView != null) {
                StrokeTextView strokeTextView = (StrokeTextView) currentTextStickerView.getContentView();
                colorSelectPanel.setColor(strokeTextView.getTextElement().outlineColor);
            }
        } else if (type == 4) { // 文字阴影颜色
            colorMode = 115;
            if (currentTextStickerView != null) {
                StrokeTextView strokeTextView = (StrokeTextView) currentTextStickerView.getContentView();
                colorSelectPanel.setColor(strokeTextView.getTextElement().shadowColor);
            }
        } else if (type == 5) { // 背景颜色
            colorMode = 116;
            if (bgEditPanel != null) {
                bgEditPanel.setVisibility(View.INVISIBLE);
            }
            // 106: 纯色背景
            if (template.backgroundElement != null && template.backgroundElement.backgroundType == 106) {
                colorSelectPanel.setColor(template.backgroundElement.backgroundColor);
            }
        } else if (type == 6) { // 贴纸边框颜色
            colorMode = 117;
            if (currentStickerEditView != null) {
                StickerImageView stickerImageView = (StickerImageView) currentStickerEditView.getContentView();
                colorSelectPanel.setColor(stickerImageView.stickerElement.outlineColor);
            }
        } else if (type == 7) { // 贴纸阴影颜色
            colorMode = 118;
            if (currentStickerEditView != null) {
                StickerImageView stickerImageView = (StickerImageView) currentStickerEditView.getContentView();
                colorSelectPanel.setColor(stickerImageView.stickerElement.shadowColor);
            }
        }
    }

    /**
     * Snapshot of the edit area used by the eyedropper. Touch handlers ignore input while it is
     * still null.
     */
    Bitmap projectImage;

    @Override
    public void showColorPicker(int type) {
        if (colorPickerPanel == null) {
            colorPickerPanel = new ColorPickerPanel(this, rlMain, this, template.colorList);
        }
        changeEditView(DensityUtil.dp2px(180));

        // 截取背景图片
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                if (template.backgroundElement != null) {
                    // 108 is the video background case. Playback is paused before the cover frame
                    // is decoded for the snapshot.
                    if (template.backgroundElement.backgroundType == 108) {
                        if (template.backgroundElement.mediaElement.videoCoverPath != null) {
                            // 背景为视频
                            backgroundVideoView.pause();
                            String path = template.backgroundElement.mediaElement.videoCoverPath;
                            if (!TextUtils.isEmpty(path)) {
                                template.backgroundElement.resultBm = BitmapHelper.decodeFile(path, 720);
                            }
                        }
                    } else if (template.backgroundElement.backgroundType == 106) {
                        // 背景是色彩
                        template.backgroundElement.resultBm = background.getGPUImage().getBitmapWithFilterApplied(editViewW, editViewH);
                    } else {
                        // If the unsized capture returns null, it is retried at the edit view's
                        // size.
                        template.backgroundElement.resultBm = background.getGPUImage().getBitmapWithFilterApplied();
                        if (template.backgroundElement.resultBm == null) {
                            template.backgroundElement.resultBm
                                    = background.getGPUImage().getBitmapWithFilterApplied(editViewW, editViewH);
                        }
                    }
                }

                ThreadHelper.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been destroyed while the snapshot was being made.
                        // Touching views then must be avoided.
                        if (isDestroyed()) {
                            return;
                        }
                        // The order here matters. coverView shows the background snapshot, and
                        // video cells are swapped for their cover frames. Only then is editView
                        // drawn into projectImage, and only after that is coverView hidden again.
                        // Hiding it first would leave the background out of the picked colours.
                        if (coverView != null) {
                            coverView.setVisibility(View.VISIBLE);
                            coverView.setImageBitmap(template.backgroundElement.resultBm);
                            // 截取每个ImageEditView1
                            for (ImageEditView1 imageEditView1 : imageEditViews) {
                                if (imageEditView1.isHasContent() && imageEditView1.isVideo()) {
                                    imageEditView1.setVisibility(View.GONE);
                                    String path = imageEditView1.getMediaElement().videoCoverPath;
                                    if (!TextUtils.isEmpty(path)) {
                                        Bitmap bitmap = BitmapUtil.compressBitmap(path);
                                        if (bitmap != null) {
                                            ScaleImageView coverImage
                                                    = coverImageViews.get(imageEditViews.indexOf(imageEditView1));
                                            coverImage.mSrc = imageEditView1.mSrc;
                                            coverImage.setVisibility(View.VISIBLE);
                                            coverImage.setImageBitmap(bitmap);
                                            coverImage.invalidate();
                                        }
                                    }
                                } else if (imageEditView1.isHasContent()) {
                                    imageEditView1.previewImage();
                                } else {
                                    imageEditView1.preview();
                                }
                            }

                            projectImage = DrawableUtil.createBitmapFromView(editView);

                            coverView.setVisibility(View.INVISIBLE);
                            onColorPicker();
                        }
                    }
                });
            }
        });

        if (moveView != null) {
            moveView.setVisibility(View.GONE);
        }
        // 选择文字颜色
        if (type == 0) {
            // colorMode is set before the null check. A later colour pick is therefore routed to
            // this mode even when no panel is shown.
            colorMode = 111;
            if (currentTextStickerView == null) {
                return;
            }
            if (materailEditPanel != null) {
                materailEditPanel.setVisibility(View.INVISIBLE);
            }
            // The picker gets the whole text element here, whereas outline and shadow types pass
            // only a colour value.
            colorPickerPanel.showColorPickerEditPanel(type, ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement());
            return;
        }
        // 贴纸
        if (type == 1) {
            colorMode = 112;
            if (currentStickerEditView == null) {
                return;
            }
            if (materailEditPanel != null) {
                materailEditPanel.setVisibility(View.INVISIBLE);
            }
            colorPickerPanel.showColorPickerEditPanel(type, ((StickerImageView) currentStickerEditView.getContentView()).stickerElement);
            return;
        }

        // 涂鸦颜色
        if (type == 2) {
            colorMode = 113;
            if (doodleView == null) return;
            if (materailEditPanel != null) {
                materailEditPanel.setVisibility(View.INVISIBLE);
            }
            // For doodles the picker gets both the material and the current brush colour.
            colorPickerPanel.showColorPickerEditPanel(type, doodleView.getMaterail(), doodleView.getColor());
            return;
        }

        // 描边颜色
        if (type == 3) {
            colorMode = 114;
            if (currentTextStickerView == null) return;
            if (outlineEditPanel != null) {
                outlineEditPanel.setVisibility(View.INVISIBLE);
            }
            colorPickerPanel.showColorPickerEditPanel(type, ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().outlineColor);
            return;
        }
        // 阴影颜色
        if (type == 4) {
            colorMode = 115;
            if (currentTextStickerView == null) return;
            if (shadowEditPanel != null) {
                shadowEditPanel.setVisibility(View.INVISIBLE);
            }
            colorPickerPanel.showColorPickerEditPanel(type, ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().shadowColor);
            return;
        }
        // 背景颜色
        if (type == 5) {
            colorMode = 116;
            if (bgEditPanel != null) {
                bgEditPanel.setVisibility(View.INVISIBLE);
            }
            if (template.backgroundElement == null) {
                return;
            }
            colorPickerPanel.showColorPickerEditPanel(type, template.backgroundElement);
            return;
        }
        // 贴纸描边
        if (type == 6) {
            colorMode = 117;
            if (currentStickerEditView == null) return;
            if (outlineEditPanel != null) {
                outlineEditPanel.setVisibility(View.INVISIBLE);
            }
            colorPickerPanel.showColorPickerEditPanel(type, ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.outlineColor);
            return;
        }
        // 贴纸阴影
        if (type == 7) {
            colorMode = 118;
            if (currentStickerEditView == null) return;
            if (shadowEditPanel != null) {
                shadowEditPanel.setVisibility(View.INVISIBLE);
            }
            colorPickerPanel.showColorPickerEditPanel(type, ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.shadowColor);
            return;
        }
    }

    /**
     * 拾色器
     */
    public void onColorPicker() {
        // The overlay view is created once and reused. Its listener is replaced on every call, and
        // its point is reset.
        if (touchPointView == null) {
            touchPointView = new TextColorPickerView(this);
        }
        // onColorPicker is reached from a posted UI task, so the activity may be gone by then.
        if (isDestroyed()) return;
        if (contentView != null && touchPointView != null) {
            contentView.addView(touchPointView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            touchPointView.resetPoint();
            touchPointView.listener = new TextColorPickerView.TextColorPickerListener() {
                @Override
                public void onTouchDown(Point screenPoint, PointF point) {
                    if (projectImage != null) {
                        // Maps a screen touch into the unscaled pixel space of projectImage.
                        // Horizontal scale is taken about the view's centre, vertical scale from
                        // its top. Example: editViewW = 1000, scaleX = 0.5, editView.getX() = 0
                        // and screen x = 300 gives (300 - 0 - 500) / 0.5 + 500 = 100. With
                        // editView.getY() = 100, scaleY = 0.5 and screen y = 200, y = (200 - 100)
                        // / 0.5 = 200.
                        int x = (int) (((screenPoint.x - editView.getX() - editViewW / 2.0f) / scaleX) + editViewW / 2.0f);
                        int y = (int) ((screenPoint.y - editView.getY()) / scaleY);
                        // Touches outside the snapshot are dropped, because getPixel throws for
                        // coordinates outside the bitmap.
                        if (x < 0 || y < 0 || x >= projectImage.getWidth() || y >= projectImage.getHeight()) {
                            return;
                        }
                        int color = projectImage.getPixel(x, y);
                        touchPointView.changeCurrentColor(color);
                    }
                }

                @Override
                public void onTouchMove(Point screenPoint, PointF point) {
                    if (projectImage != null) {
                        int x = (int) (((screenPoint.x - editView.getX() - editViewW / 2.0f) / scaleX) + editViewW / 2.0f);
                        int y = (int) ((screenPoint.y - editView.getY()) / scaleY);
                        if (x < 0 || y < 0 || x >= projectImage.getWidth() || y >= projectImage.getHeight()) {
                            return;
                        }
                        int color = projectImage.getPixel(x, y);
                        Log.e("EditActivity", "onTouchMove1: " + projectImage.getHeight() + " " + editView.getX() + " " + screenPoint.y);
                        Log.e("EditActivity", "onTouchMove: " + x + " " + y);
                        touchPointView.changeCurrentColor(color);
                    }
                }

                @Override
                public void onTouchUp(Point screenPoint, PointF point) {
                    if (projectImage != null) {
                        int x = (int) (((screenPoint.x - editView.getX() - editViewW / 2.0f) / scaleX) + editViewW / 2.0f);
                        int y = (int) ((screenPoint.y - editView.getY()) / scaleY);
                        if (x < 0 || y < 0 || x >= projectImage.getWidth() || y >= projectImage.getHeight()) {
                            return;
                        }
                        int color = projectImage.getPixel(x, y);
                        touchPointView.changeCurrentColor(color);
                        // Only lifting the finger commits the colour. Down and move just update
                        // the preview. The commit goes both to the picker panel and through
                        // colorSelect.
                        colorPickerPanel.selectColor(color);
                        colorSelect(color);
                    }
                }
            };
        }
    }


    @Override
    public void onBgColorChange(int color) {
        // The background image is removed before the colour is set, so only the solid colour is
        // rendered. Any background video is also deleted.
        backgroundColor = color;
        background.getGPUImage().deleteImage();
        background.setColor(color);
        background.requestRender();
        background.setVisibility(View.VISIBLE);
        backgroundVideoView.deleteVideo();
        // template.backgroundElement must be non-null here. The template is switched to a
        // solid-colour background (106) and marked free, so it matches what is now shown.
        template.backgroundElement.backgroundColor = backgroundColor;
        template.backgroundElement.backgroundType = 106;
        template.backgroundElement.free = true;

        // Other components learn of the background change through this event.
        EventBus.getDefault().post(new BgChangeEvent(false, false));
    }

    // 当背景编辑面板消失
    @Override
    public void onBgEditHide() {
        // Restores the top bar and calls onFilterClick(0) once the background panel closes.
        showTop();
        onFilterClick(0);
    }

}
