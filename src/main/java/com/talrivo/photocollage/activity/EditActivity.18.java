package com.talrivo.photocollage.activity;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.template.entity.BaseElement;
import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DecordFailDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.errorfeedback.CollectErrorEvent;
import com.talrivo.photocollage.errorfeedback.Ext;
import com.talrivo.photocollage.errorfeedback.PostMan;
import com.talrivo.photocollage.errorfeedback.ReportBugRequest;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.JacksonUtils;
import com.talrivo.photocollage.util.KeyBoardUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.Tools;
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
import com.talrivo.photocollage.view.panel.FontEditPanel;
import com.talrivo.photocollage.view.panel.FrameEditPanel;
import com.talrivo.photocollage.view.panel.GrabCutPanel;
import com.talrivo.photocollage.view.panel.KeyboardInputPanel;
import com.talrivo.photocollage.view.panel.MaterailEditPanel;
import com.talrivo.photocollage.view.panel.NudgeEditPanel;
import com.talrivo.photocollage.view.panel.OpacityEditPanel;
import com.talrivo.photocollage.view.panel.StickerEditPanel;
import com.talrivo.photocollage.view.tool.BaseTool;
import com.talrivo.photocollage.view.tool.StyleTool;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditActivity extends Activity implements View.OnClickListener, OKStickerView.OnOperationListener,
                                                      KeyboardInputPanel.KeyboardInputPanelCallback, View.OnTouchListener,
                                                      StickerEditPanel.StickerEditPanelCallback,
                                                      SaveTipDialog.SaveDialogCallback,
                                                      ImageEditView1.ImageEditListener1,
                                                      ImageEditView1.BackgroundVideoListener,
                                                      VideoExporter.MediaExportCallback,
                                                      ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback,
                                                      BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback,
                                                      DynamicView.OnOperationListener, GradationView.GradationCallback,
                                                      BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback,
                                                      TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback,
                                                      BackEditDialog.BackEditCallback, NudgeEditPanel.NudgeEditPanelCallback,
                                                      FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback,
                                                      CutoutDisplayView.CutoutDisplayViewCallback,
                                                      GrabCutPanel.GrabCutPanelCallback, ColorPickerPanel.ColorSelectCallback {


    // Kept parallel to imageEditViews: the cover at index n belongs to the edit view at index n.
    public List<ScaleImageView> coverImageViews = new ArrayList<>();
    public List<DynamicView> dynamicViews = new ArrayList<>();
    public List<ImageEditView1> imageEditViews = new ArrayList<>();
    public List<OKStickerView> okStickerViews = new ArrayList<>();
    public List<OKStickerView> stickerEditViews = new ArrayList<>();
    public Template template;//模板对象
    private GradationView gradationView;
    private OKStickerView currentStickerEditView;//当前正在编辑的素材view
    public MaterailEditPanel materailEditPanel;
    public StickerEditPanel stickerEditPanel;//素材编辑
    public FontEditPanel fontEditPanel;//字体编辑
    public KeyboardInputPanel keyboardInputPanel;//键盘输入
    public OKStickerView currentTextStickerView;//当前文字view
    public FrameLayout levelEditView;//素材和文字放置的layout
    private View currentGradationView;
    private StyleTool styleTool;
    private boolean lock;

    @Override
    public void backWard() {
        if (currentGradationView != null) {
            int i = levelEditView.indexOfChild(currentGradationView);
            viewMap.clear();
            for (int j = 0; j < levelEditView.getChildCount(); j++) {
                viewMap.put(j, levelEditView.getChildAt(j));
            }
            // Moves the selected view one step back. Children are moved using the indices saved in
            // viewMap, because each bringChildToFront shifts the live indices. The child just
            // below the selected one goes to the top first, then every child above the selected
            // one follows in order. For example, A,B,C,D with C selected becomes A,C,B,D. At index
            // 0, or when the view is not a child (index -1), the order stays the same.
            for (int j = 0; j < levelEditView.getChildCount(); j++) {
                if (j == i - 1) {
                    levelEditView.bringChildToFront(viewMap.get(j));
                } else if (j >= i + 1) {
                    levelEditView.bringChildToFront(viewMap.get(j));
                }
            }
            // Writes the new stacking positions back into the elements, so each level matches its
            // child index again.
            rearrange();
        }

        // Runs even when nothing is selected. It hides the gradation view, clears the selection
        // borders and brings the top bar back if it was gone.
        gradationView.setVisibility(View.INVISIBLE);
        currentGradationView = null;
        hideAllBorder(true, true);//恢复view原来状态，没有选中框
        if (flTop.getVisibility() == View.GONE) {
            showTop();//显示顶部栏
        }
    }

    // Sets the lock flag on the element behind the selected view and hides the gradation view.
    // Only DynamicView and text or sticker OKStickerView carry a flag; other views are left
    // unchanged.
    @Override
    public void lock(boolean lock) {
        gradationView.setVisibility(View.GONE);
        if (currentGradationView instanceof DynamicView) {
            ((DynamicView) currentGradationView).getElements().lock = lock;
        } else if (currentGradationView instanceof OKStickerView) {
            if (((OKStickerView) currentGradationView).getContentView() instanceof StickerImageView) {
                ((StickerImageView) ((OKStickerView) (currentGradationView)).getContentView()).stickerElement.lock = lock;
            } else if (((OKStickerView) currentGradationView).getContentView() instanceof StrokeTextView) {
                ((StrokeTextView) ((OKStickerView) (currentGradationView)).getContentView()).getTextElement().lock = lock;
            }

        }
    }

    // Stores each child's index as its element's level, with 0 at the back. Children that are
    // neither a DynamicView nor a text or sticker OKStickerView keep their old level.
    private void rearrange() {
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            View childAt = levelEditView.getChildAt(i);
            if (childAt != null) {
                if (childAt instanceof DynamicView) {
                    ((DynamicView) childAt).getElements().level = i;
                } else if (childAt instanceof OKStickerView) {
                    if (((OKStickerView) childAt).getContentView() instanceof StrokeTextView) {
                        ((StrokeTextView) ((OKStickerView) childAt).getContentView()).getTextElement().level = i;
                    } else if (((OKStickerView) childAt).getContentView() instanceof StickerImageView) {
                        ((StickerImageView) ((OKStickerView) childAt).getContentView()).stickerElement.level = i;
                    }
                }
            }
        }
    }

    // Scratch map shared by backWard and resetLevelEditView, and each clears it before use.
    // backWard keys it by child index, resetLevelEditView by element level.
    private Map<Integer, View> viewMap = new HashMap<>();

    // Restores level and lock from the given elements, matched by elementId, then restacks the
    // children by level. Levels must run exactly from 0 to count-1 with no repeats. A repeated
    // level keeps only the last view in viewMap, and a missing level leaves that step with nothing
    // to move.
    private void resetLevelEditView(List<BaseElement> list) {
        try {
            if (levelEditView.getChildCount() > 0) {
                viewMap.clear();
                for (int i = 0; i < levelEditView.getChildCount(); i++) {
                    View childAt = levelEditView.getChildAt(i);
                    int level = -1;
                    if (childAt != null) {
                        if (childAt instanceof DynamicView) {
                            for (BaseElement baseElement : list) {
                                if (baseElement.elementId == ((DynamicView) childAt).getElements().elementId) {
                                    ((DynamicView) childAt).getElements().level = baseElement.level;
                                    ((DynamicView) childAt).getElements().lock = baseElement.lock;
                                    // The media slots of a matched DynamicView leave preview. A
                                    // slot holding video is shown and its cover hidden, a slot
                                    // with other content drops its preview image, and an empty
                                    // slot cancels its preview.
                                    for (ImageEditView1 imageEditView1 : ((DynamicView) childAt).getEditView1List()) {
                                        if (imageEditView1.isHasContent() && imageEditView1.isVideo()) {
                                            imageEditView1.setVisibility(View.VISIBLE);
                                            // coverImageViews and imageEditViews are parallel
                                            // lists, so the edit view's index selects its cover.
                                            coverImageViews.get(imageEditViews.indexOf(imageEditView1)).setVisibility(View.GONE);
                                        } else if (imageEditView1.isHasContent()) {
                                            imageEditView1.cancelPreviewImage();
                                        } else {
                                            imageEditView1.canclePreview();
                                        }
                                    }
                                }
                            }


                            level = ((DynamicView) childAt).getElements().level;
                            Log.e("1111111111", "DynamicView: " + level);
                        } else if (childAt instanceof OKStickerView) {
                            if (((OKStickerView) childAt).getContentView() instanceof StrokeTextView) {
                                for (BaseElement baseElement : list) {
                                    if (baseElement.elementId == ((StrokeTextView) ((OKStickerView) childAt)
                                            .getContentView()).getTextElement().elementId) {
                                        ((StrokeTextView) ((OKStickerView) childAt).getContentView()).getTextElement().level = baseElement.level;
                                        ((StrokeTextView) ((OKStickerView) childAt).getContentView()).getTextElement().lock = baseElement.lock;
                                        break;
                                    }
                                }
                                level = ((StrokeTextView) ((OKStickerView) childAt).getContentView()).getTextElement().level;
                                Log.e("1111111111", "StrokeTextView: " + level);
                            } else if (((OKStickerView) childAt).getContentView() instanceof StickerImageView) {
                                for (BaseElement baseElement : list) {
                                    if (baseElement.elementId == ((StickerImageView) ((OKStickerView) childAt)
                                            .getContentView()).stickerElement.elementId) {
                                        ((StickerImageView) ((OKStickerView) childAt).getContentView()).stickerElement.level = baseElement.level;
                                        ((StickerImageView) ((OKStickerView) childAt).getContentView()).stickerElement.lock = baseElement.lock;
                                        break;
                                    }
                                }
                                level = ((StickerImageView) ((OKStickerView) childAt).getContentView()).stickerElement.level;
                                Log.e("1111111111", "StickerImageView: " + level);
                            }
                        }
                        // Views of any other type are stored under -1, and the loop below never
                        // moves them.
                        viewMap.put(level, childAt);
                    }
                }

                // Bringing levels 0, 1, 2 and so on to the front in turn leaves the highest level
                // on top.
                int count = levelEditView.getChildCount();
                for (int i = 0; i < count; i++) {
                    levelEditView.bringChildToFront(viewMap.get(i));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    // Removes every view whose element id is in the list, together with its element in the
    // template and its entries in the view lists. Null or empty input does nothing.
    private void resetDeleteEditView(List<BaseElement> baseElements) {
        if (baseElements == null || baseElements.size() == 0) {
            return;
        }
        Log.e("EditActivity", "resetDeleteEditView: " + baseElements.size());
        try {
            if (levelEditView.getChildCount() > 0) {
                // Views are collected here and removed after the scan. Removing them inside the
                // index loop would shift the children and skip the next one.
                List<View> deletedViews = new ArrayList<>();
                for (int i = 0; i < levelEditView.getChildCount(); i++) {
                    View childAt = levelEditView.getChildAt(i);
                    if (childAt != null) {
                        if (childAt instanceof DynamicView) {
                            for (BaseElement baseElement : baseElements) {
                                if (baseElement.elementId == ((DynamicView) childAt).getElements().elementId) {
                                    dynamicViews.remove(((DynamicView) childAt));
                                    deletedViews.add(childAt);
                                    List<ImageEditView1> editView1List = ((DynamicView) childAt).getEditView1List();
                                    for (ImageEditView1 imageEditView : editView1List) {
                                        // Each media slot must be present in imageEditViews. The
                                        // same index is removed from coverImageViews so both lists
                                        // stay parallel.
                                        int indexOf = imageEditViews.indexOf(imageEditView);
                                        coverImageViews.remove(indexOf);
                                        imageEditViews.remove(indexOf);
                                        imageEditView.showControView(false);
                                        if (imageEditView.isHasContent() && imageEditView.isVideo()) {
                                            imageEditView.deleteVideoSurface();
                                        }
                                    }
                                    if (template.cutPieceElements != null)
                                        template.cutPieceElements.remove(
                                                ((DynamicView) childAt).getElements());
                                }

                            }
                        } else if (childAt instanceof OKStickerView) {
                            if (((OKStickerView) childAt).getContentView() instanceof StrokeTextView) {
                                for (BaseElement baseElement : baseElements) {
                                    if (baseElement.elementId == ((StrokeTextView) ((OKStickerView) childAt)
                                            .getContentView()).getTextElement().elementId) {
                                        okStickerViews.remove(((OKStickerView) childAt));
                                        deletedViews.add(childAt);
                                        if (template.textElements != null)
                                            template.textElements.remove(((StrokeTextView) ((OKStickerView) childAt)
                                                    .getContentView()).getTextElement());
                                        selectTextVipAssets(false);
                                    }

                                }


                            } else if (((OKStickerView) childAt).getContentView() instanceof StickerImageView) {
                                for (BaseElement baseElement : baseElements) {
                                    if (baseElement.elementId == ((StickerImageView) ((OKStickerView) childAt)
                                            .getContentView()).stickerElement.elementId) {
                                        stickerEditViews.remove((OKStickerView) childAt);
                                        if (template.stickerElements != null)
                                            template.stickerElements.remove(((StickerImageView) ((OKStickerView) childAt)
                                                    .getContentView()).stickerElement);
                                        deletedViews.add(childAt);
                                        selectVipAssets(false);
                                    }

                                }

                            }
                        }

                    }
                }
                Log.e("EditActivity", "resetDeleteEditView: " + deletedViews.size());
                if (deletedViews.size() > 0)
                    for (View deletedView : deletedViews) {
                        levelEditView.removeView(deletedView);
                    }

            }
        } catch (NullPointerException e) {
            Log.e("EditActivity", "resetDeleteEditView: " + e);
            e.printStackTrace();
        }

    }


    @BindView(R.id.fl_top)
    FrameLayout flTop;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;

    // errorType: 1 = crop decode, 2 = edit decode, 3 = encode
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDecodeEncodeErrorPost(final CollectErrorEvent collectErrorEvent) {
        if (isDestroyed()) {
            return;
        }
        if (collectErrorEvent.errorType == 1
                || collectErrorEvent.errorType == 2) {
            if (SharePreferenceUtil.readInt("enter_app") == 1) {
                new DecordFailDialog(this).show();
            }
        }
        // A crop decode error without a video resolution shows the dialog but sends no report.
        if (collectErrorEvent.errorType == 1 && TextUtils.isEmpty(collectErrorEvent.videoResolution)) {
            return;
        }
        ReportBugRequest request = new ReportBugRequest();
        request.appName = Tools.getAppName(this);
        request.appVersion = "1.0.1";
        request.deviceBrand = android.os.Build.MANUFACTURER;
        request.deviceVersion = android.os.Build.MODEL;
        request.os = "" + android.os.Build.VERSION.SDK_INT;
        request.stackTrace = collectErrorEvent.errorTrace;
        Ext ext = new Ext();
        if (imageEditViews != null) {
            // Collects "width*height" for every media slot holding a video, for example
            // "1920*1080", to send with the report.
            for (ImageEditView1 editView1 : imageEditViews) {
                if (editView1.isHasContent()) {
                    MediaElement mediaElement = editView1.getMediaElement();
                    if (mediaElement != null) {
                        if (editView1.isVideo()) {
                            if (ext.videoRes == null) {
                                ext.videoRes = new ArrayList<>();
                            }
                            ext.videoRes.add(mediaElement.videoW + "*" + mediaElement.videoH);
                        }
                    }
                }

            }
        }

        if (collectErrorEvent.errorType == 1) {
            ext.errorType = "crop_decode";
            // For a crop decode error, the failing video's resolution is appended after the edited
            // ones.
            if (!TextUtils.isEmpty(collectErrorEvent.videoResolution)) {
                if (ext.videoRes == null) {
                    ext.videoRes = new ArrayList<>();
                }
                ext.videoRes.add(collectErrorEvent.videoResolution);
            }
        } else if (collectErrorEvent.errorType == 2) {
            ext.errorType = "edit_decode";
        } else if (collectErrorEvent.errorType == 3) {
            ext.errorType = "encode";
        }
        request.ext = JacksonUtils.toJSon(ext);
        // The report is sent and forgotten: both failure and response are ignored.
        PostMan.getInstance().postRequest("report", request, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });

    }

    @Override//素材编辑面板替换
    public void replaceSticker() {
        if (currentStickerEditView != null) {
            if (stickerEditPanel == null) {
                stickerEditPanel = new StickerEditPanel(this, rlMain, this);
            } else {
                rlMain.bringChildToFront(stickerEditPanel.panelView);
            }
            // Scroll offsets are added to the panel's 255dp base, so the edit area stays clear of
            // the panel while it is dragged.
            stickerEditPanel.setListener(new StickerEditPanel.OnScrollListener() {
                @Override
                public void onScroll(float deltaY) {
                    changeEditView(deltaY + DensityUtil.dp2px(255));
                }
            });
            hideTop(DensityUtil.dp2px(255));
            // A ratio of 0 means unset. It is filled from the content size, so 300 wide by 150
            // high gives 2.
            if (((StickerImageView) currentStickerEditView.getContentView()).stickerElement.radio == 0) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.radio = currentStickerEditView.getContentW() / currentStickerEditView.getContentH();
            }
            stickerEditPanel.showStickerEditPanel(((StickerImageView) currentStickerEditView.getContentView()).stickerElement, false);
        }

    }

    @Override
    public void colorSticker() {
        if (currentStickerEditView != null) {
            if (materailEditPanel == null) {
                materailEditPanel = new MaterailEditPanel(this, rlMain, this);
            } else {
                rlMain.bringChildToFront(materailEditPanel.panelView);
            }
            hideTop(DensityUtil.dp2px(255));
            // Assumes the current sticker view holds a StickerImageView; the cast depends on that.
            StickerElement stickerElement = ((StickerImageView) currentStickerEditView.getContentView()).stickerElement;
            materailEditPanel.setListener(new MaterailEditPanel.OnScrollListener() {
                @Override
                public void onScroll(float deltaY) {
                    changeEditView(deltaY + DensityUtil.dp2px(255));
                }
            });
            if (stickerElement != null) {
                // Mode 1 opens the material panel for a sticker; colorText uses mode 0 for text.
                materailEditPanel.showMaterailEditPanel(stickerElement, 1);
            } else {
                materailEditPanel.showMaterailEditPanel((BaseElement) null, 1);
            }
        }


    }

    @Override
    public void keyboardClick() {
        if (keyboardInputPanel == null) {
            keyboardInputPanel = new KeyboardInputPanel(rlMain, this);
        }
        KeyBoardUtil.openKeybord(keyboardInputPanel.editText, EditActivity.this);
        keyboardInputPanel.setNew(false);
        keyboardInputPanel.editText.requestFocus();
    }

    @Override
    public void fontClick() {
        if (currentTextStickerView != null) {
            if (fontEditPanel == null) {
                fontEditPanel = new FontEditPanel(this, rlMain, this);
            } else {
                rlMain.bringChildToFront(fontEditPanel.panelView);
            }
            // The font panel uses 210dp for hiding the top bar and for scrolling, unlike the 255dp
            // of the sticker and color panels.
            hideTop(DensityUtil.dp2px(210));
            TextElement textElement = ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement();
            fontEditPanel.setListener(new FontEditPanel.OnScrollListener() {
                @Override
                public void onScroll(float deltaY) {
                    changeEditView(deltaY + DensityUtil.dp2px(210));
                }
            });
            fontEditPanel.showFontEditPanel(textElement.fontName, textElement.fontFree);
        }
    }

    @Override
    public void colorText() {
        if (currentTextStickerView != null) {
            if (materailEditPanel == null) {
                materailEditPanel = new MaterailEditPanel(this, rlMain, this);
            } else {
                rlMain.bringChildToFront(materailEditPanel.panelView);
            }
            hideTop(DensityUtil.dp2px(255));
            TextElement textElement = ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement();
            materailEditPanel.setListener(new MaterailEditPanel.OnScrollListener() {
                @Override
                public void onScroll(float deltaY) {
                    changeEditView(deltaY + DensityUtil.dp2px(255));
                }
            });
            if (textElement != null) {
                materailEditPanel.showMaterailEditPanel(textElement, 0);
            } else {
                materailEditPanel.showMaterailEditPanel((BaseElement) null, 0);
            }
        }
    }

    @Override
    public void onStyleClick() {
        if (currentTextStickerView != null) {
            if (styleTool == null) {
                styleTool = new StyleTool(rlMain, this);
            } else {
                rlMain.bringChildToFront(styleTool.panelView);
            }
            // A tap while the style tool is already open does nothing.
            if (styleTool.isShow) {
                return;
            }
            // Alignment maps to tool index 0, 1 or 2 for left, center or right. Any other value
            // leaves the tool hidden.
            if ("left".equals(((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().textAlignment)) {
                styleTool.showStyleTool(0);
            } else if ("center".equals(((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().textAlignment)) {
                styleTool.showStyleTool(1);
            } else if ("right".equals(((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().textAlignment)) {
                styleTool.showStyleTool(2);
            }

        }
    }

    @Override
    public void onAlignClick(int alignMode) {
        if (currentTextStickerView != null) {
            ((StrokeTextView) currentTextStickerView.getContentView()).setAlignment(alignMode);
        }
    }
}
