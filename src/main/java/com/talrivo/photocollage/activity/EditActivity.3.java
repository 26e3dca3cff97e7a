package com.talrivo.photocollage.activity;
import android.app.Activity;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.MyWorkConfig;
import com.talrivo.photocollage.bean.template.entity.BackgroundElement;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.doodle.DoodleView1;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.JacksonUtils;
import com.talrivo.photocollage.util.MathUtil;
import com.talrivo.photocollage.video.VideoExporter;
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
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Editor screen for a template. prepare resolves the template and queues missing downloads, and
 * createTemplate builds the views and re-enables the controls.
 */
public class EditActivity extends Activity implements View.OnClickListener, OKStickerView.OnOperationListener, KeyboardInputPanel.KeyboardInputPanelCallback, View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback, SaveTipDialog.SaveDialogCallback, ImageEditView1.ImageEditListener1, ImageEditView1.BackgroundVideoListener,
        VideoExporter.MediaExportCallback, ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback, BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback, DynamicView.OnOperationListener, GradationView.GradationCallback, BaseTool.BaseToolCallback, MaterailEditPanel.MaterailEditPanelCallback, TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback,
        BackEditDialog.BackEditCallback, NudgeEditPanel.NudgeEditPanelCallback, FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback, CutoutDisplayView.CutoutDisplayViewCallback, GrabCutPanel.GrabCutPanelCallback, ColorPickerPanel.ColorSelectCallback {

    @BindView(R.id.bt_back)
    ImageView btBack;
    @BindView(R.id.bt_done)
    ImageView btDone;
    @BindView(R.id.bt_background)
    LinearLayout btBackground;
    @BindView(R.id.bt_text)
    LinearLayout btText;
    @BindView(R.id.bt_sticker)
    LinearLayout btSticker;
    @BindView(R.id.bt_preview)
    ImageView btPreview;
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;
    /**
     * Counts failed parses of the saved template file in prepare.
     */
    int initTimes = 0;

    public int editViewW;
    public int editViewH;

    public FrameLayout levelEditView;
    public FrameLayout editView;

    public ImageView deleteBtn;

    public GPUImageView background;
    public ImageEditView1 backgroundVideoView;
    public ImageEditView1 currentImageEditView;

    public DoodleView1 doodleView;

    public int type;

    public String templateGroup;
    private int templateId;
    private String templatePath;


    private int tTextCount;
    private int tStickerCount;
    public Template template;

    /**
     * Scratch map from resolved level to view, cleared and rebuilt on each createTemplate.
     */
    private Map<Integer, View> viewMap = new HashMap<>();


    /**
     * Returns false when no template is obtained: an empty file, five failed parses, or no branch
     * matching the type and group. The buttons are disabled first so nothing can be tapped while
     * the template loads.
     */
    private boolean prepare() {
        Log.e("EditActivity", "prepare: " + System.currentTimeMillis());
        btBack.setEnabled(false);
        btDone.setEnabled(false);
        btBackground.setEnabled(false);
        btText.setEnabled(false);
        btSticker.setEnabled(false);
        // Type 102 loads a bundled template by group and id. Type 101 parses a saved work from
        // templatePath. Type 103 starts from an empty Template.
        if (type == 102) {
            if ("FEED".equals(templateGroup)) {
                template = ConfigManager.getInstance().getFeed("feed" + templateId + ".json");
            } else if ("TEMPLATE".equals(templateGroup)) {
                template = ConfigManager.getInstance().getTemplate("template" + templateId + ".json");
            }

        } else if (type == 101) {
            String json = FileUtil.getStringFromFile(templatePath);
            if (TextUtils.isEmpty(json)) {
                return false;
            }
            template = JacksonUtils.readValue(json, Template.class);
            if (template == null) {
                // retry parsing a limited number of times
                initTimes++;
                if (initTimes < 5) {
                    if (prepare()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                avi.smoothToShow();
            }
            Template source = null;
            if ("FEED".equals(templateGroup)) {
                if (template.templateId > 0) {
                    // The source is looked up with templateId minus one, so templateId 3 reads
                    // "feed2.json". An id of 0 or below leaves source null, and the cut pieces
                    // stay null.
                    source = ConfigManager.getInstance().getFeed("feed" + (template.templateId - 1) + ".json");
                }
            } else if ("TEMPLATE".equals(templateGroup)) {
                if (template.templateId > 0) {
                    source = ConfigManager.getInstance().getTemplate("template" + (template.templateId - 1) + ".json");
                }
            }


            // Only templates without cut pieces are filled in from the source and stamped with
            // version 18. A template that already has pieces keeps its own version.
            if (template.cutPieceElements == null) {
                if (source != null) {
                    template.cutPieceElements = source.cutPieceElements;
                    ArrayList<MediaElement> mediaElements = new ArrayList<>();
                    for (CutPieceElements c : source.cutPieceElements) {
                        mediaElements.addAll(c.mediaElements);
                    }
                    // Constraints are copied by position in the flattened list, so this runs only
                    // when both lists are non-empty and the same length. Otherwise the pieces keep
                    // the source's own media elements.
                    if (template.mediaElements != null && template.mediaElements.size() > 0 && template.mediaElements.size() == mediaElements.size()) {
                        for (int i = 0; i < template.mediaElements.size(); i++) {
                            template.mediaElements.get(i).constraints = mediaElements.get(i).constraints;
                        }
                        // Redistributes the template's media elements over the pieces in order,
                        // each piece taking as many as it held in the source. Example: source
                        // pieces holding 2 and 1 elements give piece 0 elements 0 and 1, and piece
                        // 1 element 2.
                        int k = 0;
                        for (CutPieceElements c : template.cutPieceElements) {
                            ArrayList<MediaElement> e = new ArrayList<>();
                            if (c.mediaElements != null && c.mediaElements.size() > 0) {
                                for (int i = 0; i < c.mediaElements.size(); i++) {
                                    e.add(template.mediaElements.get(k));
                                    k++;

                                }
                            }
                            c.mediaElements = e;
                        }
                    }

                }
                template.version = 18;
            }
        } else if (type == 103) {
            template = new Template();

        }
        if (template == null) {
            return false;
        }
        tTextCount = template.textElements == null ? 0 : template.textElements.size();
        tStickerCount = template.stickerElements == null ? 0 : template.stickerElements.size();

        MyWorkConfig config = new MyWorkConfig();
        ArrayList<String> materailNames = new ArrayList<>();
        ArrayList<String> stickerNames = new ArrayList<>();
        ArrayList<String> filterNames = new ArrayList<>();
        ArrayList<String> decorationNames = new ArrayList<>();
        ArrayList<String> maskNames = new ArrayList<>();
        if (template.backgroundElement != null) {
            if (!TextUtils.isEmpty(template.backgroundElement.backgroundPath) && template.backgroundElement.backgroundType == 107) {
                String bgName = template.backgroundElement.backgroundPath;
                String[] b = bgName.split("\\.");
                // A background name whose part before the first dot is an integer gets a "bg_"
                // prefix, so "12.jpg" becomes "bg_12.jpg". The renamed path is what the download
                // check and the config use.
                if (b != null && b.length > 0 && MathUtil.isInteger(b[0])) {
                    bgName = "bg_" + bgName;
                    template.backgroundElement.backgroundPath = bgName;
                }
                if (ResManager.getInstance().bgState(template.backgroundElement.backgroundPath) != DownloadState.SUCCESS) {
                    config.bgPath = template.backgroundElement.backgroundPath;
                }
                if (template.backgroundElement.filter != null) {
                    if (ResManager.getInstance().filterState(template.backgroundElement.filter.lookUpImage) != DownloadState.SUCCESS) {
                        if (!filterNames.contains(template.backgroundElement.filter.lookUpImage)) {
                            filterNames.add(template.backgroundElement.filter.lookUpImage);
                        }
                    }
                    if (!TextUtils.isEmpty(template.backgroundElement.filter.filterName)) {
                        if (ResManager.getInstance().filterState(template.backgroundElement.filter.filterName) != DownloadState.SUCCESS) {
                            if (!filterNames.contains(template.backgroundElement.filter.filterName)) {
                                filterNames.add(template.backgroundElement.filter.filterName);
                            }
                        }
                    }
                }

            }
        }
        if (template.cutPieceElements != null && template.cutPieceElements.size() > 0) {
            for (CutPieceElements c : template.cutPieceElements) {
                if (!TextUtils.isEmpty(c.decoration)) {
                    if (ResManager.getInstance().decorationState(c.decoration) != DownloadState.SUCCESS) {
                        if (!decorationNames.contains(c.decoration)) {
                            decorationNames.add(c.decoration);
                        }

                    }

                }
                if (c.mediaElements != null && c.mediaElements.size() > 0) {
                    for (MediaElement e : c.mediaElements) {
                        if (e.filter == null) {
                            // A missing filter is taken from the global filter list at filterPos
                            // and stored on the element. Later rendering therefore uses the same
                            // filter that is checked here.
                            e.filter = ConfigManager.getInstance().getFilters().get(e.filterPos);
                        }
                        if (ResManager.getInstance().filterState(e.filter.lookUpImage) != DownloadState.SUCCESS) {
                            if (!filterNames.contains(e.filter.lookUpImage)) {
                                filterNames.add(e.filter.lookUpImage);
                            }

                        }
                        if (!TextUtils.isEmpty(e.filter.filterName)) {
                            if (ResManager.getInstance().filterState(e.filter.filterName) != DownloadState.SUCCESS) {
                                if (!filterNames.contains(e.filter.filterName)) {
                                    filterNames.add(e.filter.filterName);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(e.maskName)) {
                            if (ResManager.getInstance().templateState(e.maskName) != DownloadState.SUCCESS) {
                                if (!maskNames.contains(e.maskName)) {
                                    maskNames.add(e.maskName);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (template.textElements != null && template.textElements.size() > 0) {
            for (TextElement t : template.textElements) {
                if (t.textType == 1) {
                    // A font effect given only by name gets a Materail built from fontFx and
                    // materialGroup, so it goes through the same download check as other
                    // materials.
                    if (t.materail == null && !TextUtils.isEmpty(t.fontFx)) {
                        t.materail = new Materail();
                        t.materail.name = t.fontFx;
                        t.materail.group = t.materialGroup;
                    }
                    if (t.materail != null) {

                        if (ResManager.getInstance().materailState(t.materail) != DownloadState.SUCCESS) {
                            if (!materailNames.contains(t.materail.name))
                                materailNames.add(t.materail.name);

                        }
                    }

                }
            }
        }
        if (template.stickerElements != null && template.stickerElements.size() > 0) {
            for (StickerElement s : template.stickerElements) {

                // Stickers in these two groups are skipped outright, so no sticker or material
                // download is queued for them.
                if ("HanderBrush".equals(s.stickerGroup) || "CutoutTool".equals(s.stickerGroup)) {
                    continue;
                }
                // The group is rewritten before any state check, so a "Brush" sticker is checked
                // and later created as "Shape".
                if ("Brush".equals(s.stickerGroup)) {
                    s.stickerGroup = "Shape";
                }
                if (s.type == 201) {
                    if (s.materail == null && !TextUtils.isEmpty(s.materialName)) {
                        s.materail = new Materail();
                        s.materail.name = s.materialName;
                        s.materail.group = s.materialGroup;
                    }
                    if (s.materail != null) {
                        if (ResManager.getInstance().materailState(s.materail) != DownloadState.SUCCESS) {
                            if (!materailNames.contains(s.materail.name))
                                materailNames.add(s.materail.name);
                        }
                    }
                }
                if (ResManager.getInstance().stickerState(s.stickerName) != DownloadState.SUCCESS) {
                    if (!stickerNames.contains(s.stickerName)) {
                        stickerNames.add(s.stickerName);
                    }
                }
            }
        }

        config.materailPath = materailNames;
        config.stickerPath = stickerNames;
        config.filterPath = filterNames;
        config.decorationPath = decorationNames;
        config.maskPath = maskNames;
        avi.smoothToHide();
        // Every list is deduplicated and holds only resources not yet in SUCCESS state. Empty
        // lists and a null bgPath mean nothing needs downloading, and the template is built at
        // once.
        if (config.bgPath == null && config.materailPath.size() <= 0 && config.stickerPath.size() <= 0 &&
                config.filterPath.size() <= 0 && config.decorationPath.size() <= 0 && config.maskPath.size() <= 0) {
            if (!template.hasBackground) {
                btBackground.setVisibility(View.GONE);
            }
            if (VipManager.getInstance().checkVipResource(template, null)) {
                btPreview.setVisibility(View.GONE);
            }
            initIcon();
            Log.e("EditActivity", "createTemplate: 111111111");
            Log.e("EditActivity", "+++++++++++++:3");
            createTemplate();
            Log.e("EditActivity", "prepare: " + System.currentTimeMillis());
        } else {
            (new DownloadDialog(this, this)).show();
            ResManager.getInstance().downloadMyWork(config);
            if (!template.hasBackground) {
                btBackground.setVisibility(View.GONE);
            }
            if (VipManager.getInstance().checkVipResource(template, null)) {
                btPreview.setVisibility(View.GONE);
            }
            initIcon();
        }
        return true;
    }


    private void initIcon() {
        deleteBtn = new ImageView(this);
        // A 40 dp square. It starts invisible, and a new one is added to editView on every
        // initIcon call.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) DensityUtil.dp2px(40f), (int) DensityUtil.dp2px(40f));
        deleteBtn.setLayoutParams(layoutParams);
        deleteBtn.setScaleType(ImageView.ScaleType.CENTER);
        deleteBtn.setImageDrawable(getResources().getDrawable(R.drawable.edit_text_btn_replace));
        deleteBtn.setVisibility(View.INVISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button acts only while an image piece is selected.
                if (currentImageEditView != null) {
                    replaceCurpiece();
                }

            }
        });
        editView.addView(deleteBtn);
    }

    private void createTemplate() {
        if (template.backgroundElement != null) {
            createBackground();
        } else {
            // With no background in the template, a default element is created, but
            // createBackground is not called for it.
            template.backgroundElement = new BackgroundElement();
            template.backgroundElement.mediaElement = new MediaElement();
            template.backgroundElement.backgroundType = 106;
            template.backgroundElement.backgroundColor = -1;
            template.backgroundElement.free = true;
            template.backgroundElement.mediaElement.maxZ = -1;
        }
        if (template.cutPieceElements != null && template.cutPieceElements.size() > 0) {
            for (CutPieceElements c : template.cutPieceElements) {
                MathUtil.Rect rect = DensityUtil.calculatePosition(c.constraints, editViewW, editViewH);
                createMediaElement((int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height, c);
            }
        }
        if (template.stickerElements != null && template.stickerElements.size() > 0) {
            for (StickerElement s : template.stickerElements) {
                if (s.constraints != null) {
                    MathUtil.Rect rect = DensityUtil.calculatePosition(s.constraints, editViewW, editViewH);
                    if (rect.width < 0 || rect.height < 0) {
                        continue;
                    }
                    // The view rect is widened beyond the computed content rect: the origin moves
                    // back by CONTENT_EDGE_DISTANCE and each side grows by ICON_WIDTH. Rects with
                    // a negative size were skipped just above.
                    rect.x = rect.x - OKStickerView.CONTENT_EDGE_DISTANCE;
                    rect.y = rect.y - OKStickerView.CONTENT_EDGE_DISTANCE;
                    rect.width = rect.width + OKStickerView.ICON_WIDTH;
                    rect.height = rect.height + OKStickerView.ICON_WIDTH;
                    createStickerElement((int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height, s, false);
                }
            }
        }
        if (template.textElements != null && template.textElements.size() > 0) {
            for (TextElement t : template.textElements) {
                if (t.constraints != null) {
                    MathUtil.Rect rect = DensityUtil.calculatePosition(t.constraints, editViewW, editViewH);
                    if (rect.width < 0 || rect.height < 0) {
                        continue;
                    }
                    // Same framing as for stickers. Text views are created after sticker views and
                    // before levels are resolved.
                    rect.x = rect.x - OKStickerView.CONTENT_EDGE_DISTANCE;
                    rect.y = rect.y - OKStickerView.CONTENT_EDGE_DISTANCE;
                    rect.width = rect.width + OKStickerView.ICON_WIDTH;
                    rect.height = rect.height + OKStickerView.ICON_WIDTH;
                    createTextElement((int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height, t);
                }
            }
        }
        // reorder the layered views by their saved level, moving clashing or invalid levels to the next free slot
        if (levelEditView != null && levelEditView.getChildCount() > 0) {
            viewMap.clear();
            for (int i = 0; i < levelEditView.getChildCount(); i++) {
                View view = levelEditView.getChildAt(i);
                int level;
                if (view != null) {
                    if (view instanceof DynamicView) {
                        level = ((DynamicView) view).getElements().level;
                    } else if (view instanceof OKStickerView) {
                        OKStickerView stickerView = (OKStickerView) view;
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            level = ((StrokeTextView) stickerView.getContentView()).getTextElement().level;
                        } else if (stickerView.getContentView() instanceof StickerImageView) {
                            level = ((StickerImageView) stickerView.getContentView()).stickerElement.level;
                        } else {
                            level = -1;
                        }

                    } else {
                        level = -1;
                    }
                    // Each child gets a distinct slot by linear probing. A level that is already
                    // taken, negative, or not below the child count moves up by one, and wraps to
                    // 0 after the last index. There are as many slots as children, so a free one
                    // always exists and the loop ends. Example with three children at levels 1, 1
                    // and 7: the first takes 1, the second moves to 2, and the third wraps to 0.
                    while ((viewMap.containsKey(level) || level >= levelEditView.getChildCount() || level < 0)) {
                        if (level < levelEditView.getChildCount() - 1) {
                            level++;
                        } else {
                            level = 0;
                        }
                    }
                    viewMap.put(level, view);
                }

            }
            int size = levelEditView.getChildCount();
            levelEditView.removeAllViews();

            // Slot order becomes child order, so a higher level is added later and drawn on top.
            // The size is read before removeAllViews because the count is zero afterwards.
            for (int i = 0; i < size; i++) {
                if (viewMap.get(i) != null) {
                    levelEditView.addView(viewMap.get(i));
                }
            }
        }

        // The doodle view is raised last so it stays above the delete button and anything else
        // added to editView before it.
        editView.bringChildToFront(doodleView);
        // Re-enables the buttons disabled in prepare. This is the only place in the class that
        // does so.
        btBack.setEnabled(true);
        btDone.setEnabled(true);
        btBackground.setEnabled(true);
        btText.setEnabled(true);
        btSticker.setEnabled(true);
    }


    public void updateBackgroundFilter() {
        if (template.backgroundElement != null) {
            if (template.backgroundElement.backgroundType == 108) {
                if (template.backgroundElement.filter != null) {
                    backgroundVideoView.getMediaElement().filter = template.backgroundElement.filter;
                    backgroundVideoView.updateVideoParams();
                } else {
                    // Without a template filter, the video falls back to the first filter of the
                    // first group. The filter is set on the view's media element and applied
                    // through updateVideoParams.
                    backgroundVideoView.getMediaElement().filter = ConfigManager.getInstance().getFilterGroup().get(0).filters.get(0);
                    backgroundVideoView.updateVideoParams();
                }
            } else {
                if (template.backgroundElement.filter != null) {
                    String lookUpName = template.backgroundElement.filter.lookUpImage;
                    if (background != null) {
                        background.setFilterName(lookUpName);
                        // Stored intensity is a fraction of maxIntensity, so 0.5 with a maximum of
                        // 0.8 gives 0.4.
                        background.setIntensity(template.backgroundElement.filter.intensity * template.backgroundElement.filter.maxIntensity);
                        background.setStickerFilterName(template.backgroundElement.filter.filterName);
                    }
                } else {
                    if (background != null) {
                        // Without a filter, the background resets to the "original.png" lookup at
                        // full intensity with no sticker filter.
                        background.setFilterName("original.png");
                        background.setIntensity(1);
                        background.setStickerFilterName(null);
                    }
                }
                if (background != null) {
                    // Requests a render so the new filter shows without waiting for another draw.
                    background.requestRender();
                }
            }
        }
    }

    /**
     * Scales the background quad along one axis so the image fills the view at its own aspect
     * ratio. The overflow on that axis falls outside the view.
     */
    private void setBackgroundCenterCrop(int imageWidth, int imageHeight) {
        if (background != null) {
            float imageRadio = imageWidth * 1.0f / imageHeight;
            if (editViewW * 1.0f / editViewH > imageRadio) {
                // The view is wider than the image, so the height is stretched. Example: a
                // 1080x1920 view (0.5625) and a 1000x2000 image (0.5) give s = 2160 / 1920 =
                // 1.125. The scaled height is truncated to whole pixels first.
                float s = (int) (imageHeight * 1.0f / imageWidth * editViewW) * 1.0f / editViewH;
                Log.e("EditActivity", "setBackgroundCenterCrop: " + s + "imageWidth: " + imageWidth + " imageheight: " + imageHeight);
                // The matrix is reset before scaling so repeated calls do not compound.
                Matrix.setIdentityM(background.getGPUImage().getVertexMatrix(), 0);
                Matrix.scaleM(background.getGPUImage().getVertexMatrix(), 0, 1, s, 1);
                background.requestRender();
            } else {
                // The view is as wide as the image or narrower, so the width is stretched.
                // Example: a 1080x1920 view and a 2000x1000 image give s = 3840 / 1080 ≈ 3.56.
                float s = (int) (editViewH * imageRadio) * 1.0f / editViewW;
                Log.e("EditActivity", "setBackgroundCenterCrop1: " + s + "imageWidth: " + imageWidth + " imageheight: " + imageHeight);
                Matrix.setIdentityM(background.getGPUImage().getVertexMatrix(), 0);
                Matrix.scaleM(background.getGPUImage().getVertexMatrix(), 0, s, 1, 1);
                background.requestRender();
            }
        }

    }

}
