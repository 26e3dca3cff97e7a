package com.talrivo.photocollage.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import com.chartboost.sdk.Chartboost;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.prilaren.feedback.misc.BitmapHelper;
import com.talrivo.photocollage.GlobalVal;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.ads.IntersUtil;
import com.talrivo.photocollage.bean.Background;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.Font;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.MyWorkConfig;
import com.talrivo.photocollage.bean.NewAssets;
import com.talrivo.photocollage.bean.PenType;
import com.talrivo.photocollage.bean.Sticker;
import com.talrivo.photocollage.bean.StickerGroup;
import com.talrivo.photocollage.bean.UpdateMyWorkEvent;
import com.talrivo.photocollage.bean.VipStateChangeEvent;
import com.talrivo.photocollage.bean.event.BgChangeEvent;
import com.talrivo.photocollage.bean.event.GrabCutUpdateEvent;
import com.talrivo.photocollage.bean.template.entity.BackgroundElement;
import com.talrivo.photocollage.bean.template.entity.BaseElement;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.bean.template.entity.MediaElement;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DecordFailDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.dialog.ExportDialog;
import com.talrivo.photocollage.dialog.OpencvDownFailDialog;
import com.talrivo.photocollage.dialog.OpencvDownloadDialog;
import com.talrivo.photocollage.doodle.BaseAction;
import com.talrivo.photocollage.doodle.DoodleView1;
import com.talrivo.photocollage.doodle.MyPath;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.errorfeedback.CollectErrorEvent;
import com.talrivo.photocollage.errorfeedback.Ext;
import com.talrivo.photocollage.errorfeedback.PostMan;
import com.talrivo.photocollage.errorfeedback.ReportBugRequest;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.grabcut.GrabCutActivity;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.DownloadCallback;
import com.talrivo.photocollage.listener.SingleClick;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.manager.VipManager;
import com.talrivo.photocollage.util.AutoProgressAnim;
import com.talrivo.photocollage.util.BitmapUtil;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.DrawableUtil;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.JacksonUtils;
import com.talrivo.photocollage.util.KeyBoardHeightUtil;
import com.talrivo.photocollage.util.KeyBoardUtil;
import com.talrivo.photocollage.util.MathUtil;
import com.talrivo.photocollage.util.ShareBuilder;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.SingleClickAspect;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.TextUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.util.Tools;
import com.talrivo.photocollage.util.TypefaceCache;
import com.talrivo.photocollage.util.XClickUtil;
import com.talrivo.photocollage.util.billing.Goods;
import com.talrivo.photocollage.util.billing.GoodsConfig;
import com.talrivo.photocollage.video.VideoExporter;
import com.talrivo.photocollage.view.BrushPreviewView;
import com.talrivo.photocollage.view.CutoutDisplayView;
import com.talrivo.photocollage.view.DynamicView;
import com.talrivo.photocollage.view.GradationView;
import com.talrivo.photocollage.view.HelperView;
import com.talrivo.photocollage.view.ImageEditView1;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.SaveTipDialog;
import com.talrivo.photocollage.view.ScaleImageView;
import com.talrivo.photocollage.view.StickerImageView;
import com.talrivo.photocollage.view.StoryImageView;
import com.talrivo.photocollage.view.StrokeTextView;
import com.talrivo.photocollage.view.TextColorPickerView;
import com.talrivo.photocollage.view.panel.BgEditPanel;
import com.talrivo.photocollage.view.panel.BrushOpacityEditPanel;
import com.talrivo.photocollage.view.panel.BrushPanel;
import com.talrivo.photocollage.view.panel.BrushSizeEditPanel;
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
import com.talrivo.photocollage.view.panel.TextSpacingEditPanel;
import com.talrivo.photocollage.view.tool.BaseTool;
import com.talrivo.photocollage.view.tool.BgTool;
import com.talrivo.photocollage.view.tool.BrushTool;
import com.talrivo.photocollage.view.tool.CurpieceTool;
import com.talrivo.photocollage.view.tool.StickerTool;
import com.talrivo.photocollage.view.tool.StyleTool;
import com.talrivo.photocollage.view.tool.TextTool;
import com.wang.avi.AVLoadingIndicatorView;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import okhttp3.Call;
import okhttp3.Response;
import pub.devrel.easypermissions.EasyPermissions;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Editor screen for a template. prepare resolves the template and queues missing downloads, and
 * createTemplate builds the views and re-enables the controls.
 *
 * Editor screen for a template. It implements the callbacks of its panels, tools, dialogs and
 * views so they all report back here.
 *
 * This is the template editor screen. It receives every picker, video-edit and cutout result and
 * routes each one by request code and mediaSelectMode.
 *
 * 编辑界面
 *
 * Editing screen that implements the callbacks of its panels, dialogs, tools and views. colorMode
 * decides what a picked color is applied to. An autosave loop runs through LooperHandler until
 * onDestroy clears it.
 *
 * Edit screen that serves as the single callback target for its panels, tools, dialogs, sticker
 * views and the video exporter.
 *
 * Hub for the edit screen's panels and dialogs. The current* fields track which text, sticker,
 * media or moved view the callbacks act on, and each may be null.
 *
 * Hosts the editor and is the callback target for every panel and dialog. Panels are created on
 * first use inside rlMain and reused afterwards.
 *
 * This activity hosts the template editor and receives the callbacks of its panels, dialogs, views
 * and the exporter.
 */
public class EditActivity extends Activity implements View.OnClickListener,
        OKStickerView.OnOperationListener, KeyboardInputPanel.
        KeyboardInputPanelCallback, View.OnTouchListener, StickerEditPanel.StickerEditPanelCallback,
        SaveTipDialog.SaveDialogCallback, ImageEditView1.ImageEditListener1,
        ImageEditView1.BackgroundVideoListener, VideoExporter.MediaExportCallback,
        ColorSelectPanel.ColorSelectCallback, BrushPanel.BrushPanelCallback,
        BgEditPanel.BgEditPanelCallback, FilterEditPanel.FilterEditPanelCallback,
        DynamicView.OnOperationListener,
        GradationView.GradationCallback, BaseTool.BaseToolCallback,
        MaterailEditPanel.MaterailEditPanelCallback,
        TextEditCallback, BrushEditCallback, DownloadDialog.AssetsDownloadCallback,
        BackEditDialog.BackEditCallback, NudgeEditPanel.NudgeEditPanelCallback,
        FrameEditPanel.FrameCallback, OpacityEditPanel.OpacityEditPanelCallback,
        CutoutDisplayView.CutoutDisplayViewCallback, GrabCutPanel.GrabCutPanelCallback
        , ColorPickerPanel.ColorSelectCallback {
    private static final String TAG = "EditActivity";
    private static final int SELECT_PHOTO = 1001;
    /**
     * Stays 0 until onCreate runs. It is static, so every instance shares it and the last onCreate
     * wins.
     *
     * Divisor for the relative size sent to the nudge panel. A value of zero makes that size
     * infinite or NaN.
     *
     * Base width that nudge scale factors are multiplied by in onViewSizeChange and onCancelNudge.
     */
    public static float MAX_SIZE;
    /*①导出图片的尺寸*/
    /**
     * 最大导出分辨率
     */
    public static int EXPORT_IMAGE_W = 1080;
    /**
     * 750:1334 portrait ratio scaled to 1080 wide: 1080 * 1334 = 1440720, / 750 = 1920.96,
     * truncated by the int cast to 1920. The product is computed in int before the float divide
     * and fits easily.
     *
     * This is only the starting value: 1080 * 1334 / 750 = 1920.96, truncated to 1920.
     * initContentView overwrites it before the result view is sized.
     *
     * Keeps a 750:1334 aspect ratio. The product 1080 × 1334 = 1440720 is taken in int before the
     * float division, which gives 1920.96, cast down to 1920.
     */
    public static int EXPORT_IMAGE_H = (int) (EXPORT_IMAGE_W * 1334 / 750f);

    /*②导出视频的尺寸*/
    public static int EXPORT_VIDEO_W = 720;
    /**
     * Same 750:1334 ratio at 720 wide: 720 * 1334 / 750 = 1280.64, stored as 1280.
     */
    public static int EXPORT_VIDEO_H = (int) (EXPORT_VIDEO_W * 1334 / 750f);
    /**
     * textTip is static, so the last setTip call decides it for every instance.
     *
     * Static, so the fallback text is shared by all instances.
     */
    public static String textTip;
    //region widget
    @BindView(R.id.content_view)
    RelativeLayout contentView;
    @BindView(R.id.bt_done)
    ImageView btDone;
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;
    @BindView(R.id.load_mask)
    View loadMask;
    @BindView(R.id.black_mask)
    View blackMask;
    @BindView(R.id.loading_back)
    View loadingBack;
    @BindView(R.id.tip_pro)
    ImageView tipPro;
    @BindView(R.id.btn_follow_unlock)
    RelativeLayout btnFollowUnlock;
    @BindView(R.id.tab_lock)
    ImageView tabLock;
    @BindView(R.id.loading_avi)
    AVLoadingIndicatorView loadingAvi;
    @BindView(R.id.mask)
    View mask;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.preview_mask)
    View previewMask;
    @BindView(R.id.preview_imageview)
    ImageView previewImageView;
    @BindView(R.id.preview_loading_view)
    AVLoadingIndicatorView previewLoadingView;
    @BindView(R.id.preview_group)
    RelativeLayout previewGroup;
    //主页面布局
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    @BindView(R.id.resutlt_container)
    FrameLayout resultContainer;

    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.bt_back)
    ImageView btBack;
    @BindView(R.id.bt_background)
    LinearLayout btBackground;
    @BindView(R.id.bt_media)
    LinearLayout btMedia;
    @BindView(R.id.bt_doodle)
    LinearLayout btDoodle;
    @BindView(R.id.bt_sticker)
    LinearLayout btSticker;
    @BindView(R.id.bt_text)
    LinearLayout btText;
    @BindView(R.id.bt_preview)
    ImageView btPreview;
    @BindView(R.id.bt_grab_cut)
    LinearLayout btGrabCut;

    @BindView(R.id.bt_gradation)
    ImageView btGradation;
    @BindView(R.id.rl_tip)
    RelativeLayout rlTip;
    @BindView(R.id.fl_top)
    FrameLayout flTop;
    @BindView(R.id.fl_filter_intensity)
    FrameLayout flFilterIntensity;
    @BindView(R.id.moveView)
    ImageView moveView;

    @BindView(R.id.preview_video_click_mask)
    View videoMask;
    @BindView(R.id.cutout_display)
    CutoutDisplayView cutoutDisplayView;
    //endregion

    //region data

    /**
     * Time of the last brush or eraser change, read by the delayed hide tasks.
     */
    public long brushChangeTime;
    public long tipTime;
    //正在编辑的模板图片的宽度,高度
    /**
     * 编辑画布的宽高
     *
     * Bounds that resetLocationIcon keeps the delete button inside.
     *
     * 画布变换相关
     */
    public int editViewW;
    public int editViewH;
    /**
     * Snapshot of the edit area used by the eyedropper. Touch handlers ignore input while it is
     * still null.
     *
     * The activity owns this snapshot of editView. It is recycled before each replacement and in
     * onDestroy.
     */
    Bitmap projectImage;
    private Bitmap mSrcBitmap;
    //从模板导入的element
    /**
     * 当前的模板
     *
     * 模板使用的素材
     */
    public Template template;//模板对象
    /**
     * 图层容器
     *
     * 展示拼图拼接相关布局
     */
    public FrameLayout levelEditView;//素材和文字放置的layout
    /**
     * 编辑画布
     */
    public FrameLayout editView;
    /**
     * 导出时承载结果布局
     */
    public FrameLayout resultView;
    /**
     * 文本编辑面板
     */
    public FontEditPanel fontEditPanel;//字体编辑
    /**
     * 贴纸编辑面板
     */
    public StickerEditPanel stickerEditPanel;//素材编辑
    /**
     * 颜色选择面板
     */
    public ColorSelectPanel colorSelectPanel;
    /**
     * 笔刷尺寸
     */
    private BrushSizeEditPanel brushSizeEditPanel;
    /**
     * 笔刷透明度
     */
    private BrushOpacityEditPanel brushOpacityEditPanel;
    /**
     * 笔刷面板
     */
    private BrushPanel brushPanel;
    /**
     * 抠图面板
     */
    private GrabCutPanel grabCutPanel;
    /**
     * 素材编辑面板
     */
    public MaterailEditPanel materailEditPanel;
    /**
     * 背景编辑面板
     */
    public BgEditPanel bgEditPanel;
    /**
     * 透明度面板
     */
    private OpacityEditPanel opacityEditPanel;
    /**
     * 文字描边编辑面板
     */
    public TextOutlineEditPanel outlineEditPanel;
    /**
     * 筛选面板
     */
    private FilterEditPanel filterEditPanel;
    /**
     * 微调面板
     */
    private NudgeEditPanel nudgeEditPanel;
    /**
     * 文字间距编辑
     */
    public TextSpacingEditPanel spacingEditPanel;
    /**
     * 文字阴影编辑面板
     */
    public TextShadowEditPanel shadowEditPanel;
    public TextColorPickerView touchPointView;
    private GradationView gradationView;
    public KeyboardInputPanel keyboardInputPanel;//键盘输入
    /**
     * 景框编辑面板
     */
    public FrameEditPanel frameEditPanel;
    public ColorPickerPanel colorPickerPanel;
    public CurpieceTool curpieceTool;

    public ExportDialog exportDialog;
    public BackEditDialog backEditDialog;

    //文字工具栏
    public TextTool textTool;
    public StickerTool stickerTool;
    private BrushTool brushTool;
    public BgTool bgTool;
    /**
     * 风格工具
     */
    private StyleTool styleTool;
    public ImageView deleteBtn;
    /**
     * Target of the small-sticker move handle. updateMoveViewLocation does nothing while it is
     * null.
     */
    public OKStickerView currentMoveView;
    //当前显示文字详情的文字贴纸
    public OKStickerView currentTextStickerView;//当前文字view
    /**
     * This is the highest z-index handed out so far, raised by one for each media element created.
     */
    private int maxZ = 0;
    /**
     * Every cell, text sticker and sticker here loses its border or controls in hideAllBorder.
     */
    public List<ImageEditView1> imageEditViews = new ArrayList<>();
    // Kept parallel to imageEditViews: the cover at index n belongs to the edit view at index n.
    /**
     * Filled in step with imageEditViews, one entry per media element, so the same index refers to
     * the same element in both lists.
     *
     * Kept parallel to imageEditViews: the cover for a slot sits at the same index.
     *
     * Read at the same index as imageEditViews, so onEditHide needs both lists to hold matching
     * entries in the same order.
     *
     * These three lists are filled together by resetMedia. coverImageViews and imageEditViews stay
     * index-aligned.
     */
    public List<ScaleImageView> coverImageViews = new ArrayList<>();
    /**
     * 记录当前拼图中所有的图片控件
     */
    public List<DynamicView> dynamicViews = new ArrayList<>();
    /**
     * Both sticker lists are walked together whenever selection changes.
     *
     * 用来管理全部贴纸控件
     */
    public List<OKStickerView> okStickerViews = new ArrayList<>();
    /**
     * 1001 is the default, so a pick with no prior mode fills the current element slot.
     *
     * 1000 targets the background and 1001 a media item; set before opening the picker or trim
     * page.
     *
     * Set to 1003 before the picker is opened for the grab flow.
     */
    private int mediaSelectMode = 1001;
    public ImageEditView1 currentImageEditView;
    /**
     * 背景视频编辑View
     */
    public ImageEditView1 backgroundVideoView;
    public String sharedPath;
    public boolean hasVideoShare = false;
    /**
     * 标记页面的请求
     */
    public int type;
    /**
     * Shared by every element kind and only ever incremented, so ids stay unique within this
     * activity. The first element created gets 1.
     */
    private int elementId = 0;
    private int okstickClickMode = 0;
    private View currentGradationView;
    public EditActivity editActivity;
    private static final int DOUBLE_CLICK = 2;
    public static final int TOOL_BG = 0, TOOL_MEDIA = 1, TOOL_STICKER = 2, TOOL_NEW = 3;
    public static final int BRUSHCOLOR = 113;
    private static final int CUTOUT_TOOL = 107;
    public static final int OUTLINECOLOR = 114;
    public static final int SHADOWCOLOR = 115;
    public static final int BACKGROUNDCOLOR = 116;
    public static final int STICKERCOLOR = 112;
    public static final int STICKEROUTLINECOLOR = 117;
    public static final int STICKERSHADOWCOLOR = 118;

    public static final int TEXTCOLOR = 111;
    public static final int MY_WORK = 101;
    public static final int TEMPLATE = 102;
    public static final int EMPTY = 103;

    private static final int PRC_PHOTO_PICKER = 100;
    private static final int VIDEO_CROP_REQ = 105;
    private static final int GRADATION_REQ = 106;
    private static final int SELECT_MEDIA = 1002;
    private static final int SELECT_BACKGROUND = 1000;
    private static final int SELECT_GRAB = 1003;
    //当前背景颜色，默认白色
    /**
     * White until a type 106 background replaces it.
     *
     * Starts as white until a color is picked in mode 116 or restored by a background cancel.
     */
    private int backgroundColor = Color.parseColor("#ffffff");
    private int changeTimes = 0;
    private static final int NONE = 0;

    public static final int STICKER_COLOR = 200;
    public static final int STICKER_MATERIAL = 201;
    public static final int STICKER_NO_MATERIAL = 202;
    private static final int CLICK = 1;
    /**
     * Scale from edit-view pixels to export pixels, set by layoutResultView. While it is 0, media
     * matrices are used unscaled.
     */
    private float exportRatio = 0;
    /**
     * Filter copies keyed by name, kept for the life of the activity.
     */
    private List<Filter> filters = new ArrayList<>();
    private boolean exporting = false;
    private int tTextCount, tStickerCount;
    // 颜色选择模式
    private int colorMode;
    /**
     * 背景封面图
     */
    public ImageView coverView;
    public BrushPreviewView brushPreviewView, eraserPreviewView;
    public VideoExporter videoExporter;
    public DoodleView1 doodleView;
    private String selectGroup;
    /**
     * On-screen scale of editView, used to map touches back into the unscaled snapshot.
     */
    public float scaleX = 1.0f, scaleY = 1.0f;

    private HelperView helperView;
    private int templateId;
    private String templatePath;
    /**
     * 当前模板的分组
     */
    public String templateGroup;
    private float previewScale = 1;
    public float startY;
    private boolean hasSave;
    //背景
    /**
     * 图片背景View；
     *
     * 编辑页面背景控件
     */
    public GPUImageView background;
    private List<OKStickerView> selectViews = new ArrayList<>();
    /**
     * While true, the next ACTION_DOWN only dismisses the tip.
     */
    private boolean showTip = false;

    /**
     * Image stickers, whose content views are cast to StickerImageView, while okStickerViews
     * content is cast to StrokeTextView. Putting a view in the wrong list breaks those casts.
     */
    public List<OKStickerView> stickerEditViews = new ArrayList<>();
    /**
     * Guards the increments of initGradationCount made by the thumbnail background tasks.
     */
    public final Object gradationLock = new Object();
    public int initGradationCount;
    /**
     * gradationCount is how many layers are expected to report; initGradationCount is how many
     * have finished.
     */
    public int gradationCount;

    // 工作完成同步锁
    public CountDownLatch countDownLatch;
    /**
     * These are counts of 1080-class and 720-class videos. The result handler lowers them for a
     * replaced video before checking limits.
     */
    private int videoCount1080 = 0, videoCount720 = 0;
    private List<ImageEditView1> videoviews = new ArrayList<>();
    private boolean hasDone;
    private boolean lock;
    /**
     * Counts failed parses of the saved template file in prepare.
     */
    int initTimes = 0;

    static {
        // Must run before any click is handled, because onClick reads onClickJoinPoint and would
        // pass null without it.
        initJoinPoints();
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        // The click body runs only through the advice below, so a call to onClick may do nothing
        // if the same view was clicked again too soon.
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
        onClickAroundAdvice(this, v, point, SingleClickAspect.aspectOf(), (ProceedingJoinPoint) point);
    }

    // Runs the click body only when the clicked view was not clicked again too quickly.
    private static final void onClickAroundAdvice(EditActivity activity, View view, JoinPoint point,
            SingleClickAspect aspect, ProceedingJoinPoint proceedingPoint) {
        // Takes the first View argument. If the arguments hold no View, the click body never runs.
        Object[] args = proceedingPoint.getArgs();
        int length = args.length;
        int i = 0;
        View clickedView;
        while (true) {
            if (i >= length) {
                clickedView = null;
                break;
            }
            Object arg = args[i];
            if (arg instanceof View) {
                clickedView = (View) arg;
                break;
            }
            i++;
        }
        if (clickedView != null) {
            Method method = ((MethodSignature) proceedingPoint.getSignature()).getMethod();
            // Both checks are needed: the method must carry @SingleClick, and its value() sets the
            // minimum interval passed to the fast-double-click test.
            if (method.isAnnotationPresent(SingleClick.class)
                    && !XClickUtil.isFastDoubleClick(clickedView, method.getAnnotation(SingleClick.class).value())) {
                onClick_aroundBody0(activity, view, proceedingPoint);
            }
        }
    }

    private static JoinPoint.StaticPart onClickJoinPoint;
    public static Boolean testMode = false;

    private static void initJoinPoints() {
        Factory factory = new Factory("EditActivity.java", EditActivity.class);
        // These signature strings describe the public void onClick(View v) of this class. Changing
        // that method's name or parameters without updating them leaves the aspect with a wrong
        // signature.
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                "onClick", "com.talrivo.photocollage.activity.EditActivity",
                "android.view.View", "v", "", "void"), 1848);
    }

    /**
     * Holds the activity weakly so queued messages do not keep it reachable. Each message saves a
     * temporary template and queues the next one.
     *
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive.
     */
    static class LooperHandler extends Handler {
        /**
         * A weak reference, so queued autosave messages do not keep a destroyed activity alive.
         */
        WeakReference<Activity> mWeakReference;

        public LooperHandler(Activity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // The cast means this handler must only be built with an EditActivity; any other
            // Activity throws ClassCastException on the first message.
            // The constructor accepts any Activity, but this cast requires an EditActivity.
            //避免内存泄露
            EditActivity activity = (EditActivity) mWeakReference.get();
            // Once the activity is collected, the loop stops because no new message is sent.
            if (activity != null) {
                activity.saveTmpTemplate();
                // 1000 * 120 = 120000 ms, so after the first save the template is saved every two
                // minutes while the activity is still reachable.
                // Re-arms itself every 2 minutes (120000 ms); the cycle stops once the activity
                // has been collected.
                sendEmptyMessageDelayed(0, 1000 * 120);
            }
        }
    }

    /**
     * Posts saveTmpTemplate to itself every 120000 ms (two minutes) while the activity is still
     * reachable.
     */
    private LooperHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        editActivity = this;
        // Binding must follow setContentView, since the @BindView fields are looked up in the
        // inflated layout.
        unbinder = ButterKnife.bind(this);
        // Screen size must be measured before getScreenWidth is read. For example, a 1080 px wide
        // screen gives MAX_SIZE = 1620.
        DensityUtil.calculateScreenSize(this);
        MAX_SIZE = DensityUtil.getScreenWidth() * 1.5f;
        EventBus.getDefault().register(this);
        templateId = getIntent().getIntExtra("templateId", 0);
        templatePath = getIntent().getStringExtra("templatePath");
        // Without the extra, the screen opens as TEMPLATE; templateId falls back to 0 and the
        // string extras may be null.
        type = getIntent().getIntExtra("type", TEMPLATE);
        templateGroup = getIntent().getStringExtra("templateGroup");
        selectGroup = getIntent().getStringExtra("selectGroup");
        // Created before prepare() and the later steps, which may rely on the handler already
        // existing.
        handler = new LooperHandler(this);
        initUi();
        initContentView();

        //prepare&load data
        if (!prepare()) {
            if (!SystemUtil.isNetworkAvailable(this)) {
                ToastUtil.showMessageShort("Please connect network");
            } else {
                ToastUtil.showMessageShort("Downloading");

            }
            // The exit counter is raised only when both newAsset and showAsset are set. It adds
            // one to the stored int each time.
            if (ConfigManager.getInstance().newAsset) {
                if (ConfigManager.getInstance().showAsset)
                    SharePreferenceUtil.save("exitFromEdit", SharePreferenceUtil.readInt("exitFromEdit") + 1);
            }
            finish();
        }
        initPreview();
        initMoveView();
        // flag true means the keyboard is showing, and hight is its height.
        KeyBoardHeightUtil.setKeyBoardHeigthListener(this, new KeyBoardHeightUtil.KeyBoardHigthListener() {
            @Override
            public void keyBoardHigthListener(int hight, boolean flag, View clickView1) {
                if (flag) {
                    try {
                        Log.e(TAG, "keyBoardHigthListener: ");
                        // Built lazily on the first keyboard show and reused afterwards.
                        if (keyboardInputPanel == null)
                            keyboardInputPanel = new KeyboardInputPanel(rlMain, EditActivity.this);
                        if (!keyboardInputPanel.isShowPanel()) {
                            // The panel is placed just above the keyboard. For example, a 2340
                            // screen with a 900 keyboard, an 80 status bar and a 130 navigation
                            // bar gives 2340 - 900 - 80 - 130 = 1230.
                            keyboardInputPanel.setBottomMargin(Tools.screenHeight() - hight - Tools.getStatusBarHeight() -
                                    Tools.getNavigationBarHeight(EditActivity.this));


                            // Prefills the panel with the selected text sticker's text. This
                            // assumes its content view is a StrokeTextView, or the cast throws.
                            if (currentTextStickerView != null) {
                                keyboardInputPanel.showKeyboardPanel(((StrokeTextView) currentTextStickerView.getContentView()).getText().toString());
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    // When the keyboard hides, an open panel commits its text through onDone.
                    if (keyboardInputPanel != null)
                        if (keyboardInputPanel.isShowPanel()) {
                            keyboardInputPanel.onDone();
                        }
                }
            }
        });
        // The first autosave runs 50 ms after creation; the handler then reschedules itself.
        handler.sendEmptyMessageDelayed(0, 50);

        SharePreferenceUtil.save("saveTemplate", true);
        setTip();
        initNewAsset();
    }

    @BindView(R.id.seek_filter)
    AppCompatSeekBar seekFilter;
    Unbinder unbinder;

    // Scratch map shared by backWard and resetLevelEditView, and each clears it before use.
    // backWard keys it by child index, resetLevelEditView by element level.
    /**
     * Scratch map from resolved level to view, cleared and rebuilt on each createTemplate.
     *
     * Scratch snapshot of levelEditView children by index, rebuilt on each reorder.
     *
     * Scratch map from level slot to child, cleared before each reorder.
     */
    private Map<Integer, View> viewMap = new HashMap<>();

    private String placementId = "video";

    //当前编辑贴纸的视图
    private OKStickerView currentStickerEditView;//当前正在编辑的素材view


    @Override
    public void onStart() {
        super.onStart();
        GlobalVal.reset();
    }

    /**
     * Raw screen coordinates from the last handled event of the move handle.
     */
    float lastX = 0, lastY = 0;
    /**
     * Reset on every ACTION_DOWN. If still false at ACTION_UP, an unselected move target is
     * cleared.
     */
    boolean isMoveView = false;

    private void initMoveView() {
        moveView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e(TAG, "onTouch1: ");

                // Gestures with more than one pointer are refused here, so this handle never
                // treats a pinch as a drag.
                if (event.getPointerCount() > 1) {
                    return false;
                }
                isMoveView = true;
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Raw coordinates are used so each delta does not depend on where moveView
                    // itself sits, since it may be repositioned during the drag.
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    if (currentMoveView != null) {
                        // Moves the selected sticker by the distance since the last event. The
                        // anchor advances only when a sticker is selected; otherwise it stays at
                        // the down position.
                        currentMoveView.setTranslate(event.getRawX() - lastX, event.getRawY() - lastY);
                        updateMoveViewLocation();
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                    }
                    // The border and icons are hidden while dragging and only shown again on
                    // ACTION_UP.
                    if (currentMoveView != null)
                        currentMoveView.setShowBorderAndIcon(false);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (currentMoveView != null)
                        currentMoveView.setShowBorderAndIcon(true);

                }
                // Returning true on DOWN is what keeps MOVE and UP events coming to this listener.
                return true;
            }
        });
    }


    private void initNewAsset() {
        String mediaPath = getIntent().getStringExtra("mediaPath");
        String newAssetType = getIntent().getStringExtra("newAssetType");
        // A missing mediaType is treated as 1, the image branch.
        int mediaType = getIntent().getIntExtra("mediaType", 1);
        int position = getIntent().getIntExtra("selectPos", -1);
        // Removing the index means a later call on the same intent reads -1, finds no asset and
        // returns early, so one asset is applied only once.
        getIntent().removeExtra("selectPos");
        String videoCoverPath = getIntent().getStringExtra("videoCoverPath");
        boolean hasAudio = getIntent().getBooleanExtra("hasAudio", true);
        long startTime = getIntent().getLongExtra("startTime", 0);
        // These defaults apply when the caller gives no trim range.
        long endTime = getIntent().getLongExtra("endTime", 1000000);
        int angle = getIntent().getIntExtra("angle", 0);

        NewAssets assets = null;
        // A missing list or an index outside it leaves assets null, so the method does nothing at
        // all.
        if (position >= 0 && ConfigManager.getInstance().getNewAssetsList() != null && position < ConfigManager.getInstance().getNewAssetsList().size()) {
            assets = ConfigManager.getInstance().getNewAssetsList().get(position);
        }
        if (assets == null) {
            return;
        }
        // Without a media path, the asset is applied to the background, a sticker or text. With a
        // path, a media element is created first and the asset is applied to it.
        if (mediaPath == null) {
            if ("BACKGROUND".equals(newAssetType)) {
                if (assets != null && assets.background != null) {
                    onSelectBg(assets.background);
                }
                onReplaceBg();
            }
            if ("STICKER".equals(newAssetType)) {
                hideAllBorder(true, true);
                if (assets != null && assets.sticker != null) {
                    onNewSticker();
                    List<StickerGroup> groups = ConfigManager.getInstance().getStickerGroup();
                    if (groups != null && groups.size() > 0) {
                        // assets is assigned twice, so it is not effectively final. Each lambda
                        // needs a final copy like this one.
                        NewAssets finalAssets = assets;
                        for (StickerGroup sticker : groups) {
                            if (assets.sticker.group.equals(sticker.category)) {
                                // This runs 100 ms later, after onNewSticker. The loop stops at
                                // the first group whose category matches.
                                ThreadHelper.runOnUIThread(() -> {
                                    stickerEditPanel.setSelectGroup(sticker);
                                    stickerEditPanel.setSelectedSticker(finalAssets.sticker);
                                }, 100);
                                break;
                            }
                        }
                    }
                }
            }
            if ("FONT".equals(newAssetType)) {
                addText();
                NewAssets finalAssets1 = assets;
                // The font is applied on a later UI pass, after addText. fontClick runs even when
                // the asset carries no font or no text view exists.
                ThreadHelper.runOnUIThread(() -> {
                    if (finalAssets1 != null && finalAssets1.font != null) {
                        if (currentTextStickerView != null) {
                            ((StrokeTextView) currentTextStickerView.getContentView()).setTypeface(finalAssets1.font.fontName);
                            ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().fontFree = finalAssets1.font.isFree;
                            adjustStickerViewSizeWithTextOfContentView(((StrokeTextView) currentTextStickerView.getContentView()).getTextElement());
                        }
                    }
                    fontClick();
                });
            }
            if ("COLOR".equals(newAssetType)) {
                addText();
                NewAssets finalAssets2 = assets;
                ThreadHelper.runOnUIThread(() -> {
                    if (finalAssets2 != null && finalAssets2.materail != null) {
                        onSelectMaterail(finalAssets2.materail, 0);
                    }
                    colorText();
                });
            }
            handler.sendEmptyMessageDelayed(0, 50);
        } else {
            if (mediaType == 1) {
                if (template.cutPieceElements == null) {
                    template.cutPieceElements = new ArrayList<>();
                }
                // The new element always uses the fixed frame at index 5 of frame group 2. The
                // copy is what the template keeps.
                CutPieceElements cutPieceElements = ConfigManager.getInstance().getFrameGroup().get(2).frames.get(5).copy();
                template.cutPieceElements.add(cutPieceElements);
                MathUtil.Rect rect;
                // Wider areas lay the piece out in 0.5625 of the width. For 1080x1440 the ratio is
                // 0.75, so the width becomes (int)607.5 = 607. For 1080x1920 the ratio is 0.5625,
                // so the full width is used.
                if ((float) editViewW / editViewH > 0.6625f) {
                    rect = DensityUtil.calculatePosition(cutPieceElements.constraints, (int) (editViewW * 0.5625f), editViewH);
                } else {
                    rect = DensityUtil.calculatePosition(cutPieceElements.constraints, editViewW, editViewH);
                }
                createMediaElement(mediaPath, 1, (int) rect.width, (int) rect.height, null, true, 0, 0, 0, cutPieceElements);
                NewAssets finalAssets3 = assets;
                // This relies on createMediaElement having set currentImageEditView.
                currentImageEditView.showControView(true);
                // A filter asset takes precedence over a frame. The filter panel opens even when
                // the asset has no filter.
                if ("FILTER".equals(newAssetType)) {
                    if (assets != null && assets.filter != null) {
                        onFilterSelect(assets.filter, 1);
                    }
                    onFilterClick(1);
                } else if (finalAssets3 != null && finalAssets3.frame != null) {
                    // The frame is applied 200 ms later rather than right after the element is
                    // created.
                    ThreadHelper.runOnUIThread(() -> {
                        onSelectFrame(finalAssets3.frame);
                        onFrameClick();
                    }, 200);
                }
            } else if (assets != null) {
                NewAssets finalAssets4 = assets;
                if (mediaType == 2) {
                    if (template.cutPieceElements == null) {
                        template.cutPieceElements = new ArrayList<>();
                    }
                    CutPieceElements cutPieceElements = ConfigManager.getInstance().getFrameGroup().get(2).frames.get(5).copy();
                    template.cutPieceElements.add(cutPieceElements);
                    MathUtil.Rect rect;
                    if ((float) editViewW / editViewH > 0.6625f) {
                        rect = DensityUtil.calculatePosition(cutPieceElements.constraints, (int) (editViewW * 0.5625f), editViewH);
                    } else {
                        rect = DensityUtil.calculatePosition(cutPieceElements.constraints, editViewW, editViewH);
                    }
                    createMediaElement(mediaPath, 2, (int) rect.width, (int) rect.height, videoCoverPath, hasAudio, angle, startTime, endTime, cutPieceElements);
                    // Video setup waits 200 ms. The frame step then waits another 2000 ms, so it
                    // runs about 2.2 s after the element is created.
                    ThreadHelper.runOnUIThread(() -> {
                        currentImageEditView.showControView(true);
                        if ("FILTER".equals(newAssetType)) {
                            if (finalAssets4 != null && finalAssets4.filter != null) {
                                onFilterSelect(finalAssets4.filter, 1);
                            }
                            onFilterClick(1);
                        } else {
                            ThreadHelper.runOnUIThread(() -> {
                                if (finalAssets4 != null && finalAssets4.frame != null) {
                                    onSelectFrame(finalAssets4.frame);
                                }
                                onFrameClick();
                            }, 2000);
                        }
                    }, 200);
                    handler.sendEmptyMessageDelayed(0, 50);
                }
            }
            handler.sendEmptyMessageDelayed(0, 50);
        }
    }

    private void setTip() {
        // The literal comes first, so a null language falls through to the English default like
        // any unmatched code.
        if ("ru".equals(MyApplication.language)) {
            textTip = "Дважды нажмите,\n чтобы редактировать";
        } else if ("th".equals(MyApplication.language)) {
            textTip = "แตะสองครั้งเพื่อแก้ไข";
        } else if ("pt".equals(MyApplication.language)) {
            textTip = "Clique duas vezes\n para editar";
        } else if ("in".equals(MyApplication.language)) {
            textTip = "Ketuk dua kali \nuntuk mengedit";
        } else {
            textTip = "Double Tap to Edit Text";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("EditActivity", "onResume: ");
        if (template != null) {
            // Background type 108 plays through backgroundVideoView and is resumed here. Any other
            // type, or no background element, re-renders the GPU view instead.
            if (template.backgroundElement == null || template.backgroundElement.backgroundType != 108) {
                background.requestRender();
            } else {
                if (!backgroundVideoView.isPlaying()) {
                    backgroundVideoView.play();
                }
            }
            if (brushPanel != null && brushPanel.isShow) {
                // Posting defers this until the view is laid out. The runnable can run after the
                // activity is destroyed, so that case is checked first.
                editView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!EditActivity.this.isDestroyed()) {
                            doodleView.setVisibility(View.VISIBLE);
                            editView.bringChildToFront(doodleView);
                        }
                    }
                });
            }
        }
        // Video items re-render from their decoder's surface texture and rewind to the start.
        // Image items only re-render, and items without content are skipped.
        for (ImageEditView1 imageEditView : imageEditViews) {
            if (imageEditView.isHasContent() && imageEditView.isVideo()) {
                imageEditView.getVideoSurfaceView().requestRender(imageEditView.getController().getVideoDecoder().getSurfaceTexture());
                imageEditView.seekToHead();
            } else if (imageEditView.isHasContent() && !imageEditView.isVideo()) {
                imageEditView.imageView.requestRender();
            }
        }
        // Only the current item is restarted. The others stay at their first frame.
        if (currentImageEditView != null && currentImageEditView.isHasContent() && currentImageEditView.isVideo()) {
            if (!currentImageEditView.isPlaying()) {
                currentImageEditView.playFromHead();
            }
        }
        // This event is posted on every resume, not only the first.
        EventBus.getDefault().post(new VipStateChangeEvent("com.talrivo.photocollage.allframes"));
    }

    private void initPreview() {
        // Dragging the mask moves the preview. Releasing either snaps it back or throws it off
        // screen.
        previewMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        float dis = event.getY() - startY;
                        // Drags shorter than a quarter of the screen snap back. On a 2400 px
                        // screen that limit is 600 px.
                        if (Math.abs(dis) < DensityUtil.getScreenHeight() / 4f) {
                            previewGroup.animate().setDuration(300).y(0f);
                            previewMask.animate().alpha(1).setDuration(300);
                            return true;
                        }

                        previewMask.animate().alpha(0).setDuration(300);
                        // The drag's sign picks the exit direction: downward drags leave through
                        // the bottom, upward drags through the top.
                        previewGroup.animate().setDuration(300).y(dis > 0 ? DensityUtil.getScreenHeight() : -DensityUtil.getScreenHeight()).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                try {
                                    previewGroup.setVisibility(View.INVISIBLE);
                                    previewMask.setVisibility(View.INVISIBLE);
                                    // The listener is cleared so that later snap-back animations
                                    // on the same animator do not hide the preview again.
                                    previewGroup.animate().setListener(null);
                                    ThreadHelper.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isDestroyed()) {
                                                try {
                                                    previewMask.setAlpha(1f);
                                                    // After 50 ms the group is parked one screen height
                                                    // down, whichever way it left, with the mask opaque
                                                    // again.
                                                    previewGroup.setY(DensityUtil.getScreenHeight());
                                                } catch (NullPointerException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }, 50);
                                } catch (NullPointerException e) {

                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dis1 = event.getY() - startY;
                        // Alpha falls linearly with distance. A drag of half the screen height
                        // gives 0.5.
                        previewMask.setAlpha(1 - Math.abs(dis1) / DensityUtil.getScreenHeight());
                        previewGroup.setY(dis1);
                    // MOVE falls through to default. Every event is consumed, so touches never
                    // reach views below the mask.
                    default:
                        return true;
                }
            }
        });
    }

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
                android.opengl.Matrix.setIdentityM(background.getGPUImage().getVertexMatrix(), 0);
                android.opengl.Matrix.scaleM(background.getGPUImage().getVertexMatrix(), 0, 1, s, 1);
                background.requestRender();
            } else {
                // The view is as wide as the image or narrower, so the width is stretched.
                // Example: a 1080x1920 view and a 2000x1000 image give s = 3840 / 1080 ≈ 3.56.
                float s = (int) (editViewH * imageRadio) * 1.0f / editViewW;
                Log.e("EditActivity", "setBackgroundCenterCrop1: " + s + "imageWidth: " + imageWidth + " imageheight: " + imageHeight);
                android.opengl.Matrix.setIdentityM(background.getGPUImage().getVertexMatrix(), 0);
                android.opengl.Matrix.scaleM(background.getGPUImage().getVertexMatrix(), 0, s, 1, 1);
                background.requestRender();
            }
        }

    }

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

    private void initContentView() {
        Log.e("EditActivity", "+++++++++++++: 1");
        float ratio;
        if ("FEED".equals(templateGroup)) {
            ratio = 1;
        } else {
            ratio = 9 / 16f;
        }
        // These static sizes are shared by every instance and are rewritten here from the template
        // group. A non-FEED template gets 1080 / 0.5625 = 1920 for the image and 720 / 0.5625 =
        // 1280 for the video. A FEED template gets 1080 x 1080 and 720 x 720.
        EXPORT_IMAGE_H = (int) (EXPORT_IMAGE_W / ratio);
        EXPORT_VIDEO_H = (int) (EXPORT_VIDEO_W / ratio);
        // This is the height left for the edit frame: real screen height minus the status bar, the
        // navigation bar and 159 dp of toolbars.
        float viewH = DensityUtil.getScreenRealHeight(this) - Tools.getStatus(this) - Tools.getNavigationBarHeight(this) - DensityUtil.dp2px(166 - 7);
        /*编辑框默认铺满屏幕*/
        float rat = DensityUtil.getScreenWidth() / viewH;
        // Fit the template ratio inside the free area. With screen width 1080, viewH 1600 and
        // ratio 0.5625, rat is 0.675, so the frame is height-bound at 900 x 1600. A narrower
        // screen makes it width-bound, and its height becomes width / ratio.
        if (rat > ratio) {
            editViewW = (int) (ratio * viewH);
            editViewH = (int) viewH;
        } else if (rat < ratio) {
            editViewW = (int) DensityUtil.getScreenWidth();
            editViewH = (int) (DensityUtil.getScreenWidth() / ratio);
        } else {
            editViewW = (int) DensityUtil.getScreenWidth();
            editViewH = (int) viewH;
        }
        Log.e("EditActivity", "initContentView: edit: " + editViewW + " " + editViewH);
        editView = new FrameLayout(this);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(editViewW, editViewH);
        if ("FEED".equals(templateGroup)) {
            editParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            editParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        editView.setLayoutParams(editParams);
        editView.setBackgroundColor(Color.BLACK);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Borders are hidden first. If a sub-panel of the open tool is still showing, the
                // tap stops there and leaves the tool open. Only the first open tool in this chain
                // is checked.
                hideAllBorder(false, true);
                if (textTool != null && textTool.isShow) {
                    if (fontEditPanel != null && fontEditPanel.isShow) return;
                    if (colorSelectPanel != null && colorSelectPanel.isShow) return;
                    if (materailEditPanel != null && materailEditPanel.isShow) return;
                    if (spacingEditPanel != null && spacingEditPanel.isShow) return;
                    if (outlineEditPanel != null && outlineEditPanel.isShow) return;
                    if (shadowEditPanel != null && shadowEditPanel.isShow) return;
                    textTool.hideTool();
                    // Once the tool is closed, borders are hidden again with the first flag set to
                    // true.
                    hideAllBorder(true, true);
                } else if (stickerTool != null && stickerTool.isShow) {
                    if (stickerEditPanel != null && stickerEditPanel.isShow) return;
                    if (materailEditPanel != null && materailEditPanel.isShow) return;
                    stickerTool.hideTool();
                    hideAllBorder(true, true);
                } else if (curpieceTool != null && curpieceTool.isShow) {
                    if (frameEditPanel != null && frameEditPanel.isShow) return;
                    curpieceTool.hideTool();
                    hideAllBorder(true, true);
                } else if (bgTool != null && bgTool.isShow) {
                    if (bgEditPanel != null && bgEditPanel.isShow) return;
                    bgTool.hideTool();
                    hideAllBorder(true, true);
                }
            }
        });


        background = new GPUImageView(this);
        background.setEnabled(false);
        background.setClickable(false);
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        editView.addView(background, bgParams);

        backgroundVideoView = new ImageEditView1(this);
        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(editViewW, editViewH);
        backgroundVideoView.setLayoutParams(params0);
        backgroundVideoView.setBackgroundColor(Color.YELLOW);
        backgroundVideoView.setBackgroundVideoListener(this);
        // The background video view starts with no media element, filling the whole edit frame.
        backgroundVideoView.setMediaElement(editViewW, editViewH, (MediaElement) null, true, true);
        backgroundVideoView.showControView(false);
        // Index 0 puts the background video under the GPUImageView added earlier. Final stacking
        // from bottom to top is video, filtered background, cover, level layer, helper, doodle,
        // then the two brush previews.
        editView.addView(backgroundVideoView, 0);

        coverView = new ImageView(this);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        editView.addView(coverView, new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        levelEditView = new FrameLayout(this);
        editView.addView(levelEditView, bgParams);

        helperView = new HelperView(this);
        editView.addView(helperView, new FrameLayout.LayoutParams(editViewW, editViewH));
        helperView.setVisibility(View.INVISIBLE);

        doodleView = new DoodleView1(this);
        doodleView.setVisibility(View.GONE);
        editView.addView(doodleView, new FrameLayout.LayoutParams(editViewW, editViewH));

        brushPreviewView = new BrushPreviewView(this);
        // Both brush previews are fixed at 90 dp squares centred in the frame and stay hidden
        // until used. The eraser preview is drawn white.
        FrameLayout.LayoutParams borderParams = new FrameLayout.LayoutParams((int) DensityUtil.dp2px(90), (int) DensityUtil.dp2px(90));
        borderParams.gravity = Gravity.CENTER;
        brushPreviewView.setLayoutParams(borderParams);
        brushPreviewView.setVisibility(View.GONE);
        editView.addView(brushPreviewView);

        eraserPreviewView = new BrushPreviewView(this);
        FrameLayout.LayoutParams borderParams1 = new FrameLayout.LayoutParams((int) DensityUtil.dp2px(90), (int) DensityUtil.dp2px(90));
        borderParams1.gravity = Gravity.CENTER;
        eraserPreviewView.setLayoutParams(borderParams1);
        eraserPreviewView.setColor(Color.WHITE);
        eraserPreviewView.setVisibility(View.GONE);
        editView.addView(eraserPreviewView);

        // Index 0 keeps the edit frame below every other child of the content view.
        contentView.addView(editView, 0);
        contentView.setOnClickListener(this);

        resultView = new FrameLayout(this);
        // The result view is sized from the export values assigned above, so this must stay after
        // them. Moving it earlier would size the view with whatever another template left behind.
        resultView.setLayoutParams(new FrameLayout.LayoutParams(EXPORT_IMAGE_W, EXPORT_IMAGE_H));
        resultView.setBackgroundColor(Color.WHITE);
        resultContainer.addView(resultView);
        // INVISIBLE, unlike GONE, keeps the container in layout, so the result view still gets
        // measured at full export size without being seen.
        resultContainer.setVisibility(View.INVISIBLE);
        Log.e("EditActivity", "+++++++++++++: 2");

    }

    private void initUi() {
        btBack.setOnClickListener(this);
        btDone.setOnClickListener(this);
        btBackground.setOnClickListener(this);
        btMedia.setOnClickListener(this);
        btText.setOnClickListener(this);
        btSticker.setOnClickListener(this);
        btGrabCut.setOnClickListener(this);
        videoMask.setOnClickListener(this);
        rlMain.setOnClickListener(this);
        btPreview.setOnClickListener(this);
        loadMask.setOnClickListener(this);
        btDoodle.setOnClickListener(this);
        btnFollowUnlock.setOnClickListener(this);
        mask.setOnClickListener(this);
        btGradation.setOnClickListener(this);
        if ("FEED".equals(templateGroup)) {
            btPreview.setVisibility(View.GONE);
        }

        // The lock icon on the cutout tab follows the same unlock key that the grab cut tap
        // checks.
        if (VipManager.getInstance().isUnlock("com.talrivo.photocollage.cutouttool")) {
            tabLock.setVisibility(View.GONE);
        } else {
            tabLock.setVisibility(View.VISIBLE);
        }

        // On notched screens the preview image is pushed down to 150 dp from the top.
        if (Tools.hasNotchScreen(this)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewImageView.getLayoutParams();
            params.topMargin = (int) DensityUtil.dp2px(150);
            previewImageView.setLayoutParams(params);
        }

        gradationView = new GradationView(this);
        gradationView.setCallback(this);
        gradationView.setVisibility(View.INVISIBLE);
        rlMain.addView(gradationView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        seekFilter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied, so a setProgress call made from code never writes
                // back into a filter.
                if (!fromUser) return;
                // With no image view selected, the slider drives the template background filter.
                // Progress 50 becomes intensity 0.5.
                if (currentImageEditView == null) {
                    if (template.backgroundElement != null && template.backgroundElement.filter != null) {
                        template.backgroundElement.filter.intensity = progress / 100f;
                    }
                    updateBackgroundFilter();
                } else {
                    // A photo takes the intensity directly. A video stores it on its media
                    // element, and then its playback parameters are refreshed.
                    if (!currentImageEditView.isVideo()) {
                        currentImageEditView.setIntensity(progress / 100f);
                    } else {
                        if (currentImageEditView.getMediaElement() != null && currentImageEditView.getMediaElement().filter != null) {
                            currentImageEditView.getMediaElement().filter.intensity = progress / 100f;
                        }
                        currentImageEditView.updateVideoParams();
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // For type 103 the tip appears once: the flag is cleared before the tip is shown, so later
        // launches skip it.
        if (type == 103) {
            if (SharePreferenceUtil.readTrue("firstEmpty")) {
                SharePreferenceUtil.save("firstEmpty", false);
                rlTip.setVisibility(View.VISIBLE);
                showTip = true;
            }
        }
    }

    // Body of onClick(View), woven around by AspectJ
    private static final void onClick_aroundBody0(final EditActivity editActivity, View view, JoinPoint point) {
        switch (view.getId())

        {
            case R.id.bt_back:
                editActivity.backAction();
                break;
            case R.id.bt_done:
                editActivity.onSaveClick();
                break;
            case R.id.bt_background:
                // The tool is created once. On later taps its panel is only raised above the other
                // children of rlMain.
                if (editActivity.bgTool == null) {
                    editActivity.bgTool = new BgTool(editActivity.rlMain, editActivity);
                } else {
                    editActivity.rlMain.bringChildToFront(editActivity.bgTool.panelView);
                }
                // Background type 108 opens the tool with true; every other type opens it with
                // false.
                if (editActivity.template.backgroundElement.backgroundType == 108) {
                    editActivity.bgTool.showBgTool(true);
                } else {
                    editActivity.bgTool.showBgTool(false);
                }
                // A white background of type 106 goes straight to replacing the background once
                // the tool is shown.
                if (editActivity.template.backgroundElement.backgroundType == 106 && editActivity.template.backgroundElement.backgroundColor == Color.WHITE)
                    editActivity.onReplaceBg();
                break;
            case R.id.bt_media:
                editActivity.mediaSelectMode = 1002;
                // The current photo and video counts are written to preferences before the picker
                // opens.
                SharePreferenceUtil.save("imageCount", editActivity.measureImageCount());
                SharePreferenceUtil.save("videoCount", editActivity.measureVideoCount());
                editActivity.gotoSelectPhoto(PictureMimeType.ofAll(), false);
                break;
            case R.id.bt_text:
                editActivity.addText();
                break;
            case R.id.bt_sticker: {
                editActivity.hideAllBorder(true, true);
                editActivity.onStickerBtnClick();
                break;
            }
            case R.id.bt_grab_cut: {
                // Without the unlock, the cutout display is shown over the load mask instead of
                // the panel.
                if (VipManager.getInstance().isUnlock("com.talrivo.photocollage.cutouttool")) {
                    if (editActivity.grabCutPanel == null) {
                        editActivity.grabCutPanel = new GrabCutPanel(editActivity.rlMain, editActivity, editActivity);
                    } else {
                        editActivity.rlMain.bringChildToFront(editActivity.grabCutPanel.panelView);
                    }
                    editActivity.grabCutPanel.showGrabCutPanel();
                } else {
                    editActivity.loadMask.setVisibility(View.VISIBLE);
                    editActivity.cutoutDisplayView.setVisibility(View.VISIBLE);
                    editActivity.cutoutDisplayView.setCutoutDisplayViewCallback(editActivity);
                    editActivity.cutoutDisplayView.initVideo();
                }
                break;
            }
            case R.id.content_view:
                editActivity.hideAllBorder(false, true);
                // After borders are hidden, the selected sticker is dropped only if its border is
                // no longer showing, and the move handle is hidden with it.
                if (editActivity.currentMoveView != null && !editActivity.currentMoveView.isShowBorderAndIcon()) {
                    editActivity.currentMoveView = null;
                    editActivity.moveView.setVisibility(View.GONE);
                }
                break;
            case R.id.bt_preview:
                /*预览*/
                editActivity.previewWork();
                // Preview clears the sticker selection and hides its move handle.
                editActivity.moveView.setVisibility(View.GONE);
                editActivity.currentMoveView = null;
                break;
            case R.id.bt_doodle:
                editActivity.onDoodleBtnClick();
                break;
            case R.id.btn_follow_unlock:
                /*关注开锁*/
                new ShareBuilder(editActivity).jumpToIns();
                // The follow flag is saved and the button hidden in the same tap that starts the
                // jump.
                SharePreferenceUtil.save("hasFollow", true);
                editActivity.btnFollowUnlock.setVisibility(View.GONE);
                break;
            case R.id.preview_video_click_mask:
                editActivity.cancelPreviewWork();
                break;
            case R.id.bt_gradation:
                if (editActivity.brushTool != null && editActivity.brushTool.isShow) {
                    editActivity.brushTool.hideTool();
                    // The doodle is saved after the brush tool closes. The gradation screen then
                    // opens 100 ms later on the UI thread instead of within this call.
                    editActivity.saveDoodle(false);
                    ThreadHelper.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            editActivity.toGradationActivity();
                        }
                    }, 100);
                } else {
                    if (editActivity.filterEditPanel != null && editActivity.filterEditPanel.isShow) {
                        // When hiding reports true, the tap ends here and the gradation screen is
                        // not opened. Otherwise the intensity bar and the filter list are reset
                        // before moving on.
                        boolean closed = editActivity.filterEditPanel.hideFilterEditPanel();
                        if (closed) {
                            return;
                        }
                        editActivity.flFilterIntensity.setVisibility(View.GONE);
                        editActivity.btPreview.setVisibility(View.VISIBLE);
                        editActivity.filters.clear();
                    }
                    editActivity.toGradationActivity();
                }
                break;

        }
    }

    /**
     * This counts filled slots that are not videos. A background of type 105 or 107 adds one more
     * when it has a path. Two filled photo slots, one video slot and such a background give 3.
     */
    private int measureImageCount() {
        try {
            int count = 0;
            for (ImageEditView1 imageEditView : imageEditViews) {
                if (imageEditView.isHasContent() && (!imageEditView.isVideo())) {
                    count++;
                }

            }
            if (template.backgroundElement != null && (template.backgroundElement.backgroundType == 105 || template.backgroundElement.backgroundType == 107)) {
                if (template.backgroundElement.backgroundPath != null) {
                    count++;
                }
            }
            return count;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 0;
    }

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

    /**
     * 处理返回自定义事件
     */
    private void onBackClick() {

        if (cutoutDisplayView != null && cutoutDisplayView.getVisibility() == View.VISIBLE) {
            cutoutDisplayView.dismiss();
            avi.hide();
            return;
        }
        /**
         * 颜色选择取消
         */
        if (colorSelectPanel != null && colorSelectPanel.isShow) {
            colorSelectPanel.hideColorSelectPanel();
            avi.hide();
            return;
        }
        /**
         * 微调取消
         */
        if (nudgeEditPanel != null && nudgeEditPanel.isShow) {
            nudgeEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 文字描边取消
         */
        if (outlineEditPanel != null && outlineEditPanel.isShow) {
            outlineEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 文字阴影取消
         */
        if (shadowEditPanel != null && shadowEditPanel.isShow) {
            shadowEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 文字间距取消
         */
        if (spacingEditPanel != null && spacingEditPanel.isShow) {
            spacingEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 风格取消
         */
        if (styleTool != null && styleTool.isShow) {
            styleTool.hideTool();
            avi.hide();
            return;
        }
        /**
         * 笔刷尺寸取消
         */
        if (brushSizeEditPanel != null && brushSizeEditPanel.isShow) {
            brushSizeEditPanel.onCancel();
            avi.hide();
            return;
        }

        /**
         * 抠图取消
         */
        if (grabCutPanel != null && grabCutPanel.isShow) {
            grabCutPanel.onCancel();
            avi.hide();
            return;
        }

        /**
         * 文本取消
         */
        if (fontEditPanel != null && fontEditPanel.isShow) {
            fontEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 取消贴纸
         */
        if (stickerEditPanel != null && stickerEditPanel.isShow) {
            stickerEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 取消背景
         */
        if (bgEditPanel != null && bgEditPanel.isShow) {
            bgEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 取消景框
         */
        if (frameEditPanel != null && frameEditPanel.isShow) {
            frameEditPanel.onCancel();
            avi.hide();
            onFrameHide();
            return;
        }
        /**
         * 取消素材
         */
        if (materailEditPanel != null && materailEditPanel.isShow) {
            materailEditPanel.onCancel();
            materailEditPanel.hideMaterailEditPanel(true);
            avi.hide();
            return;
        }
        /**
         * 取消笔刷透明度
         */
        if (brushOpacityEditPanel != null && brushOpacityEditPanel.isShow) {
            brushOpacityEditPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 取消笔刷
         */
        if (brushPanel != null && brushPanel.isShow) {
            brushPanel.onCancel();
            avi.hide();
            return;
        }
        /**
         * 取消透明度
         */
        if (opacityEditPanel != null && opacityEditPanel.isShow) {
            opacityEditPanel.onCancel();
            avi.hide();
            return;
        }
        // A false result ends this press before any content or save check runs.
        if (!hideAllBorder(true, true)) {
            avi.hide();
            return;
        }
        // Without a template, the press neither saves nor finishes the activity.
        if (template == null) {
            return;
        }
        /**
         * 图片，视频保存标记
         */
        boolean hasImageVideo = this.type == 101;
        /**
         * 判断图片框是否有内容
         */
        if (imageEditViews.size() > 0) {
            for (ImageEditView1 imageEditView1 : imageEditViews) {
                if (imageEditView1.isHasContent()) {
                    hasImageVideo = true;
                }
            }
        }
        /**
         * 是否涂鸦和抠图
         */
        boolean hasBrushCutout = false;

        /**
         * 判断涂鸦和抠图
         */
        if (!hasImageVideo && template.stickerElements != null && template.stickerElements.size() > 0) {
            for (StickerElement stickerElement : template.stickerElements) {
                if ("CutoutTool".equals(stickerElement.stickerGroup) || "HanderBrush".equals(stickerElement.stickerGroup)) {
                    hasBrushCutout = true;
                }
            }
        }

        /**
         * 判断是否有素材改动
         */
        boolean hasChanges = false;

        /**
         * 新增贴纸、新增文字、背景类型不为106，至少两项成立才算有改动
         */
        if (!hasImageVideo && !hasBrushCutout) {
            int changeCount = 0;
            int stickerCount = template.stickerElements == null ? 0 : template.stickerElements.size();
            int textCount = template.textElements == null ? 0 : template.textElements.size();
            if (stickerCount > tStickerCount) {
                changeCount++;
            }
            if (textCount > tTextCount) {
                changeCount++;
            }
            if (template.backgroundElement != null && template.backgroundElement.backgroundType != 106) {
                changeCount++;
            }
            if (changeCount >= 2) {
                hasChanges = true;
            }
        }

        /**发现无内容，直接退出
         *
         */
        if (!hasImageVideo && !hasBrushCutout && !hasChanges) {
            // Leaving without a save bumps the same "exitFromEdit" counter as the exit path after
            // saving, but only when both config flags are on.
            avi.smoothToHide();
            if (ConfigManager.getInstance().newAsset && ConfigManager.getInstance().showAsset) {
                SharePreferenceUtil.save("exitFromEdit", SharePreferenceUtil.readInt("exitFromEdit") + 1);
            }
            finish();
            return;
        }

        /**
         * 保存项目
         */
        saveProject(true);

    }

    /**
     * 保存工程
     */
    private void saveProject(boolean exitWhenDone) {
        // The count of 2 must match the UI-thread continuations that call countDown: one after the
        // background bitmap is shown in coverView, one after the frame views are swapped to their
        // covers. The writer below waits on this latch, so adding or removing a countDown caller
        // means changing this number.
        countDownLatch = new java.util.concurrent.CountDownLatch(2);

        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                if (template.backgroundElement != null) {
                    // For a 108 background, the video is paused before its cover file is decoded
                    // into resultBm. An empty cover path leaves resultBm as it was.
                    if (template.backgroundElement.backgroundType == 108) {
                        //暂停背景视频后取视频封面
                        if (template.backgroundElement.mediaElement.videoCoverPath != null) {
                            backgroundVideoView.pause();

                            String finalPath1 = template.backgroundElement.mediaElement.videoCoverPath;
                            if (!TextUtils.isEmpty(finalPath1)) {
                                template.backgroundElement.resultBm = BitmapHelper.decodeFile(finalPath1, 720);
                            }
                        }
                    } else if (template.backgroundElement.backgroundType == 106) {
                        // A 106 background is rendered at the edit canvas size. Other types try
                        // the default size first and fall back to the canvas size when that
                        // returns null.
                        template.backgroundElement.resultBm = background.getGPUImage().getBitmapWithFilterApplied(editViewW, editViewH);
                    } else {
                        template.backgroundElement.resultBm = background.getGPUImage().getBitmapWithFilterApplied();
                        if (template.backgroundElement.resultBm == null) {
                            template.backgroundElement.resultBm = background.getGPUImage().getBitmapWithFilterApplied(editViewW, editViewH);
                        }
                    }
                }
                ThreadHelper.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        if (template.backgroundElement != null) {
                            // The rendered background is shown in coverView before this count is
                            // released, so it is in place when editView is captured.
                            coverView.setVisibility(View.VISIBLE);
                            coverView.setImageBitmap(template.backgroundElement.resultBm);
                        }
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }
                    }
                });
            }
        });
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // saveImage runs off the UI thread. If the list changes meanwhile, the
                    // exception is swallowed and the views after that point are left unsaved, but
                    // the countdown still happens.
                    for (ImageEditView1 imageEditView1 : imageEditViews) {
                        imageEditView1.saveImage(true);
                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
                ThreadHelper.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        // index moves in step with imageEditViews and is used as a position in
                        // coverImageViews. Both lists must keep matching order, and
                        // coverImageViews needs an entry at each position whose view is a video
                        // with a result bitmap.
                        int index = 0;
                        for (ImageEditView1 imageEditView1 : imageEditViews) {
                            // Video frames are hidden and their paired cover image is shown
                            // instead. Image frames swap imageView for coverImageView. Empty
                            // frames go to preview. createVideoWorkCover undoes the image and
                            // empty cases after capture.
                            if (imageEditView1.isHasContent() && imageEditView1.isVideo()) {
                                imageEditView1.setVisibility(View.GONE);
                                if (imageEditView1.getMediaElement().resultBm != null) {
                                    ScaleImageView coverImageView = coverImageViews.get(index);
                                    coverImageView.mSrc = imageEditView1.mSrc;
                                    coverImageView.setVisibility(View.VISIBLE);
                                    coverImageView.setImageBitmap(imageEditView1.getMediaElement().resultBm);
                                    coverImageView.invalidate();
                                }
                            } else if (imageEditView1.isHasContent() && !imageEditView1.isVideo()) {
                                if (imageEditView1.getMediaElement().resultBm != null) {
                                    imageEditView1.imageView.setVisibility(View.GONE);
                                    imageEditView1.coverImageView.setVisibility(View.VISIBLE);
                                    imageEditView1.coverImageView.setDrawable(true);
                                    imageEditView1.coverImageView.setImageBitmap(imageEditView1.getMediaElement().resultBm);
                                }
                            } else if (!imageEditView1.isHasContent()) {
                                imageEditView1.preview();
                            }
                            index++;
                        }
                        if (countDownLatch != null) {
                            countDownLatch.countDown();
                        }
                    }
                });
            }
        });

        // Levels are the z-order index inside levelEditView. A view that is not a child there gets
        // -1.
        for (DynamicView dynamicView : dynamicViews) {
            dynamicView.saveScale();
            dynamicView.saveLocation(editViewW, editViewH);
            if (dynamicView.getElements() != null) {
                dynamicView.getElements().level = levelEditView.indexOfChild(dynamicView);
            }
        }

        for (ImageEditView1 imageEditView1 : imageEditViews) {
            imageEditView1.saveLocation();
            if (imageEditView1.isHasContent() && imageEditView1.isVideo()) {
                imageEditView1.saveVideoInfo();
            }
        }

        for (OKStickerView okStickerView : okStickerViews) {
            StrokeTextView textView = ((StrokeTextView) okStickerView.getContentView());
            textView.saveText();
            okStickerView.saveLocation(editViewW, editViewH);
            if (textView.getTextElement() != null) {
                textView.getTextElement().level = levelEditView.indexOfChild(okStickerView);
            }
        }

        for (OKStickerView okStickerView : stickerEditViews) {
            okStickerView.saveLocation(editViewW, editViewH);
            if (((StickerImageView) okStickerView.getContentView()).stickerElement != null) {
                ((StickerImageView) okStickerView.getContentView()).stickerElement.level = levelEditView.indexOfChild(okStickerView);
            }
        }

        // The JSON is taken on the calling thread, after the location and level passes above. The
        // latch is only awaited later, before the JSON is written and the cover is drawn.
        final String json = JacksonUtils.toJSon(template);
        // When serialization yields an empty string, nothing is written, and this method neither
        // hides the indicator nor finishes the activity.
        if (!json.equals("")) {
            final long timeStamp = System.currentTimeMillis();
            String savePath;
            if ("FEED".equals(templateGroup)) {
                FileUtil.checkDir(FileUtil.mStoryFeedPath + ".work/");
                FileUtil.checkDir(FileUtil.mStoryFeedPath + ".cover/");
                savePath = FileUtil.mStoryFeedPath + ".work/" + "work_" + timeStamp;
            } else {
                FileUtil.checkDir(FileUtil.mStoryPath + ".work/");
                FileUtil.checkDir(FileUtil.mStoryPath + ".cover/");
                savePath = FileUtil.mStoryPath + ".work/" + "work_" + timeStamp;
            }
            // Type 101 writes back over the path it was opened from. Any other type creates a new
            // "work_<ms>" file, and its cover uses the same millisecond stamp.
            final String finalSavePath = type == 101 ? templatePath : savePath;
            ThreadHelper.runBackground(new Runnable() {
                @Override
                public void run() {
                    if (countDownLatch != null) {
                        try {
                            // This waits until both continuations have run on the UI thread, so
                            // the cover swaps are in place before createCover captures editView.
                            // If the wait is interrupted, the write and capture go ahead anyway.
                            countDownLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    FileUtil.writeStringToFile(json, finalSavePath);
                    // This runs on the background thread, after the JSON has been written.
                    Bitmap bm = createCover(); //保存缩略图到cover目录
                    if (bm != null) {
                        String coverFile;
                        if (type == 101) {
                            // The cover name reuses the part after the last underscore of the
                            // existing work path, so overwritten work and cover stay paired. For
                            // example, ".work/work_123" gives "123" and then
                            // ".cover/cover_123.jpg".
                            String[] templateNames = finalSavePath.split("_");
                            if ("FEED".equals(templateGroup)) {
                                coverFile = FileUtil.mStoryFeedPath + ".cover/" + "cover_" + templateNames[templateNames.length - 1] + ".jpg";
                            } else {
                                coverFile = FileUtil.mStoryPath + ".cover/" + "cover_" + templateNames[templateNames.length - 1] + ".jpg";
                            }
                        } else {
                            if ("FEED".equals(templateGroup)) {
                                coverFile = FileUtil.mStoryFeedPath + ".cover/" + "cover_" + timeStamp + ".jpg";
                            } else {
                                coverFile = FileUtil.mStoryPath + ".cover/" + "cover_" + timeStamp + ".jpg";
                            }
                        }
                        // The list update event is posted only when a cover bitmap was produced
                        // and saved.
                        ImageUtil.saveBitmap(bm, coverFile);
                        //通知作品列表更新
                        EventBus.getDefault().post(new UpdateMyWorkEvent(templateGroup));

                        if (bm != null && !bm.isRecycled()) {
                            bm.recycle();
                        }
                    }
                    //保存完成后按需退出编辑界面
                    ThreadHelper.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (avi != null) {
                                avi.smoothToHide();
                            }
                            if (exitWhenDone) {
                                if (ConfigManager.getInstance().newAsset && ConfigManager.getInstance().showAsset) {
                                    SharePreferenceUtil.save("exitFromEdit", SharePreferenceUtil.readInt("exitFromEdit") + 1);
                                }
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * With no template this returns null, and the caller then skips the cover file and the update
     * event.
     */
    public Bitmap createCover() {
        Bitmap bm = null;
        if (template == null) {
            return bm;
        }
        bm = createVideoWorkCover();
        return bm;
    }

    /**
     * This captures editView on the calling thread, which in saveProject is a background thread,
     * then posts the preview restore to the UI thread.
     */
    private Bitmap createVideoWorkCover() {
        Bitmap bm = DrawableUtil.createBitmapFromView(editView);
        // The capture above has already finished, so restoring the previews is posted back to the
        // UI thread. Video frames are not restored here.
        ThreadHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                for (ImageEditView1 imageEditView1 : imageEditViews) {
                    if (imageEditView1.isHasContent() && !imageEditView1.isVideo()) {
                        imageEditView1.cancelPreviewImage();
                    } else if (!imageEditView1.isHasContent()) {
                        imageEditView1.canclePreview();
                    }
                }
            }
        });
        return bm;
    }

    /**
     * 处理保存自定义事件
     */
    private void onSaveClick() {
        /**展现保存提示框
         *
         */
        new SaveTipDialog(EditActivity.this, EditActivity.this).show();
    }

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
     * The picker opens only when both storage permissions are held. It allows one item of the
     * kind SelectMode names, and its result returns with request code 188.
     */
    private void gotoSelectPhoto(int SelectMode, boolean camera) {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        if (EasyPermissions.hasPermissions(EditActivity.this, perms)) {
            PictureSelector.create(this)
                    .openGallery(SelectMode)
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

    //region activity lifecycle

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed result only restarts a video in the current slot from its head.
        // The early return also skips the delayed handler message at the end.
        if (resultCode != Activity.RESULT_OK) {
            try {
                if (currentImageEditView != null && currentImageEditView.isHasContent() && currentImageEditView.isVideo()) {
                    currentImageEditView.playFromHead();
                }
            } catch (NullPointerException e){
                e.printStackTrace();
            }
            return;
        }

        switch (requestCode) {
            //相册
            case 188: {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
                // Only the first picked item is used. An empty selection list throws here.
                LocalMedia media = selectList.get(0);
                // 1: image, 2: video
                if (PictureMimeType.isPictureType(media.getPictureType()) == 1) {
                    // 1001: element, 1000: background, 1002: cut piece, 1003: grab cut
                    if (mediaSelectMode == 1001) {
                        if (currentImageEditView != null && currentImageEditView.getMediaElement() != null) {
                            // coverImageViews is indexed in step with imageEditViews, so the
                            // slot's cover is hidden and the slot itself is shown.
                            coverImageViews.get(imageEditViews.indexOf(currentImageEditView)).setVisibility(View.INVISIBLE);
                            currentImageEditView.setVisibility(View.VISIBLE);
                            // The old content is removed before setContent loads the picked image
                            // into the same slot.
                            currentImageEditView.deleteAction();
                            currentImageEditView.setContent(false, media.getPath(), media.getPath(), 0, false, false, 0);

                            if (curpieceTool != null && curpieceTool.isShow) {
                                curpieceTool.initCurpieceTool(false);
                            }

                            if (filterEditPanel != null && filterEditPanel.isShow) {
                                filterEditPanel.updateFilter(currentImageEditView.getMediaElement().filter);
                            }

                            // The intensity control is hidden when there is no filter or the
                            // filter is "original.png", and shown for any other filter.
                            if (currentImageEditView.getMediaElement().filter == null) {
                                flFilterIntensity.setVisibility(View.GONE);
                            } else  if ("original.png".equals(currentImageEditView.getMediaElement().filter.lookUpImage)) {
                                flFilterIntensity.setVisibility(View.GONE);
                            } else {
                                flFilterIntensity.setVisibility(View.VISIBLE);
                            }

                            onFilterClick(3);
                        }
                    } else if (mediaSelectMode == 1000) {
                        backgroundVideoView.deleteVideo();
                        // Both the background video and the background image are cleared before
                        // the new image is applied, so only one background kind remains.
                        background.getGPUImage().deleteImage();
                        Bitmap bitmap = BitmapUtil.compressBitmap(media.getPath());
                        background.setVisibility(View.VISIBLE);
                        background.setImage(bitmap);

                        setBackgroundCenterCrop(bitmap.getWidth(), bitmap.getHeight());
                        template.backgroundElement.backgroundPath = media.getPath();
                        // 105 marks an image background. The video-count check above treats type
                        // 108 with a path as a video background.
                        template.backgroundElement.backgroundType = 105;
                        template.backgroundElement.free = true;
                        if (bgEditPanel != null) {
                            bgEditPanel.hideBgEditPanel(true);
                        }

                        onBgEditHide();
                        EventBus.getDefault().post(new BgChangeEvent(false, false));
                    } else if (mediaSelectMode == 1002) {
                        if (template.cutPieceElements == null) {
                            template.cutPieceElements = new ArrayList<>();
                        }
                        CutPieceElements cutPieceElements = ConfigManager.getInstance().getFrameGroup().get(2).frames.get(5).copy();
                        template.cutPieceElements.add(cutPieceElements);
                        MathUtil.Rect rect;
                        // When the editor is wider than a 0.6625 width-to-height ratio, the cut
                        // piece is laid out against 0.5625 of its width. For example, 1080x1440
                        // gives 0.75, so the layout width is 607.
                        if ((Float.valueOf(editViewW) / (float) editViewH) > 0.6625f) {
                            rect = DensityUtil.calculatePosition(cutPieceElements.constraints, (int) (editViewW * 0.5625f), editViewH);
                        } else {
                            rect = DensityUtil.calculatePosition(cutPieceElements.constraints, editViewW, editViewH);
                        }
                        createMediaElement(media.getPath(), 1, (int) rect.width, (int) rect.height, null, true, 0, 0, 0, cutPieceElements);
                        currentImageEditView.showControView(true);
                        onFilterClick(3);
                    } else if (mediaSelectMode == 1003) {
                        toGrabCutActivity(media.getPath());
                    }
                } else if (PictureMimeType.isPictureType(media.getPictureType()) == 2) {
                    // The counts include the video being replaced. It is subtracted below so that
                    // swapping one video for another is not blocked by its own slot.
                    int videoCount = measureVideoCount();
                    // the video being replaced does not count against the limits
                    if (mediaSelectMode == 1001) {
                        if (currentImageEditView != null && currentImageEditView.isHasContent() && currentImageEditView.isVideo()) {
                            videoCount = videoCount - 1;
                            // Resolution classes by longer side. Either side at 1920 or more
                            // counts as 1080-class, and either side in [1280, 1920) counts as
                            // 720-class. 1920x1080 is 1080-class only, 1280x720 is 720-class only,
                            // and 1920x1280 counts in both.
                            if (currentImageEditView.getController().getVideoWidth() >= 1920 || currentImageEditView.getController().getVideoHeight() >= 1920) {
                                videoCount1080 = videoCount1080 - 1;
                            }
                            if ((currentImageEditView.getController().getVideoWidth() >= 1280 && currentImageEditView.getController().getVideoWidth() < 1920)
                                    || (currentImageEditView.getController().getVideoHeight() >= 1280 && currentImageEditView.getController().getVideoHeight() < 1920)) {
                                videoCount720 = videoCount720 - 1;
                            }
                        }
                    } else if (mediaSelectMode == 1000) {
                        if (template.backgroundElement != null && template.backgroundElement.backgroundType == 108 && template.backgroundElement.backgroundPath != null) {
                            videoCount = videoCount - 1;
                            if (backgroundVideoView.getController().getVideoWidth() >= 1920 || backgroundVideoView.getController().getVideoHeight() >= 1920) {
                                videoCount1080 = videoCount1080 - 1;
                            }
                            if ((backgroundVideoView.getController().getVideoWidth() >= 1280 && backgroundVideoView.getController().getVideoWidth() < 1920) ||
                                    (backgroundVideoView.getController().getVideoHeight() >= 1280 && backgroundVideoView.getController().getVideoHeight() < 1920)) {
                                videoCount720 = videoCount720 - 1;
                            }
                        }
                    }

                    // The per-resolution limits apply only while the "samsung" preference is set.
                    // The total cap below always applies.
                    if(SharePreferenceUtil.read("samsung")){
                        // at most one 1080P video, at most two 720P videos
                        if (media.getWidth() < 1920 && media.getHeight() < 1920 && ((media.getWidth() >= 1280 && media.getWidth() < 1920) || (media.getHeight() >= 1280 && media.getHeight() < 1920))) {
                            if (videoCount1080 >= 1 && videoCount720 >= 1) {
                                ToastUtil.showMessageShort("Please add no more than 2 videos.");
                                return;
                            }
                        }
                        if (videoCount1080 >= 1) {
                            ToastUtil.showMessageShort("Only can add one 1080P video");
                            return;
                        }
                        if (videoCount720 >= 2) {
                            ToastUtil.showMessageShort("Please add no more than 2 videos.");
                            return;
                        }
                    }
                    // This check runs after the replaced video is subtracted. With three videos
                    // placed, replacing one of them gives 2 and passes, while adding a fourth
                    // gives 3 and is refused.
                    if (videoCount >= 3) {
                        ToastUtil.showMessageShort("You can add 3 videos at most.");
                        return;
                    }
                    if (mediaSelectMode == 1001) {
                        // Videos are not placed here. The 105 result branch applies the edited
                        // video according to the same mediaSelectMode.
                        gotoVideoEditPage(media.getPath(), currentImageEditView);
                    } else if (mediaSelectMode == 1000) {
                        if (bgEditPanel != null) {
                            bgEditPanel.hideBgEditPanel(false);
                        }
                        gotoVideoEditPage(media.getPath(), backgroundVideoView);
                    } else if (mediaSelectMode == 1002) {
                        gotoVideoEditPage(media.getPath());
                    }
                }
                break;
            }
            //重新编辑图片
            case 107: {
                String path = intent.getStringExtra("path");
                // If the extra is missing, the ratio defaults to 1, which takes the portrait
                // branch and yields a square sticker.
                float radio = intent.getFloatExtra("imageRadio", 1);
                EventBus.getDefault().post(new GrabCutUpdateEvent(path));

                StickerElement stickerElement;
                // With no sticker under edit, a new CutoutTool sticker is created and added to the
                // template. Otherwise the existing sticker's bitmap, name and ratio are replaced
                // in place.
                if (currentStickerEditView == null) {
                    stickerElement = new StickerElement();
                    stickerElement.stickerName = path;
                    stickerElement.stickerGroup = "CutoutTool";
                    stickerElement.type = 202;
                    stickerElement.stickerColor = Color.BLACK;

                    // The ratio is width over height. For landscape, the width is fixed at half of
                    // editViewW: with editViewW 1080 and ratio 2, that is 540x270. ICON_WIDTH is
                    // added to both sides of the box. The x offset equals the portrait formula
                    // because width is editViewW / 2.
                    if (radio > 1) {
                        int width = editViewW / 2;
                        int height = (int) ((float) width / radio);
                        currentStickerEditView = createStickerElement((editViewW / 2 - OKStickerView.ICON_WIDTH) / 2, (editViewH - (height + OKStickerView.ICON_WIDTH)) / 2, width + OKStickerView.ICON_WIDTH, height + OKStickerView.ICON_WIDTH, stickerElement, true);
                    } else {
                        // For portrait or square, the height is half of editViewW (not of
                        // editViewH) and the width follows from it: a ratio of 0.5 with editViewW
                        // 1080 gives 270x540.
                        int width = (int) ((float) (editViewW / 2) * radio);
                        int height = editViewW / 2;
                        currentStickerEditView = createStickerElement((editViewW - width - OKStickerView.ICON_WIDTH) / 2, (editViewH - (height + OKStickerView.ICON_WIDTH)) / 2, width + OKStickerView.ICON_WIDTH, height + OKStickerView.ICON_WIDTH, stickerElement, true);
                    }
                    // If creation fails, nothing is added to template.stickerElements and no tool
                    // panel is shown.
                    if (currentStickerEditView == null) {
                        return;
                    }
                    currentStickerEditView.setShowBorderAndIcon(true);
                    currentMoveView = currentStickerEditView;
                    updateMoveViewLocation();
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.radio = radio;

                    if (template.stickerElements == null) {
                        template.stickerElements = new ArrayList<>();
                    }
                    template.stickerElements.add(stickerElement);
                } else {
                    stickerElement = ((StickerImageView) currentStickerEditView.getContentView()).stickerElement;
                    stickerElement.stickerName = path;
                    Bitmap bitmap = BitmapUtil.compressBitmap(ResManager.getInstance().stickerPath(path).getPath());
                    if (bitmap == null) {
                        return;
                    }
                    ((StickerImageView) currentStickerEditView.getContentView()).setBitmap(bitmap);
                    // The ratio from the intent is replaced by the one measured from the loaded
                    // bitmap, so the resize matches the actual image.
                    radio = Float.valueOf(bitmap.getWidth()) / bitmap.getHeight();
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.radio = radio;
                    currentStickerEditView.resetLocationWidthContentViewSize(radio);
                }

                if (stickerTool != null && stickerTool.isShow){
                    stickerTool.initStickerTool(stickerElement.stickerGroup);
                } else {
                    // The tool is created on first use. Later it is brought to the front of
                    // rlMain, so views added since do not cover it.
                    if (stickerTool == null) {
                        stickerTool = new StickerTool(rlMain, this);
                    } else {
                        rlMain.bringChildToFront(stickerTool.panelView);
                    }
                    stickerTool.showStickerTool(stickerElement.stickerGroup);
                }

                // A visible grab-cut panel is closed and the top bar restored once the cutout is
                // applied.
                if (grabCutPanel != null && grabCutPanel.isShow) {
                    grabCutPanel.hideGrabCutPanel1();
                    showTop();
                }

                break;
            }
            // result of the video edit page
            case 105:
                String path = intent.getStringExtra("srcPath");
                String videoCoverPath = intent.getStringExtra("videoCoverPath");
                boolean hasAudio = intent.getBooleanExtra("hasAudio", true);
                long startTime = intent.getLongExtra("startTime", 0);
                long endTime = intent.getLongExtra("endTime", 1000000);
                int degrees = intent.getIntExtra("angle", 0);
                Log.e("EditActivity", "loadMask: 3333333333333333");
                // The loading mask stays visible after this method returns. Nothing in this method
                // hides it.
                loadMask.setVisibility(View.VISIBLE);
                loadingAvi.smoothToShow();

                if (mediaSelectMode == 1001) {
                    try {
                        int index = imageEditViews.indexOf(currentImageEditView);
                        coverImageViews.get(index).setVisibility(View.INVISIBLE);
                    } catch (ArrayIndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                    currentImageEditView.setVisibility(View.VISIBLE);
                    // The video is rebuilt only when the slot had no video path, the path changed,
                    // or the angle changed. Re-trimming the same file at the same angle keeps the
                    // existing video and clears only the image and the surface.
                    boolean needRebuild2 = TextUtils.isEmpty(currentImageEditView.getMediaElement().videoPath) || !currentImageEditView.getMediaElement().videoPath.equals(path) || currentImageEditView.getMediaElement().angle != degrees;
                    if (needRebuild2) {
                        currentImageEditView.deleteAction();
                    } else {
                        currentImageEditView.deleteImage();
                        currentImageEditView.deleteVideoSurface();
                    }
                    currentImageEditView.getMediaElement().videoCoverPath = videoCoverPath;
                    currentImageEditView.getMediaElement().startTime = startTime;
                    currentImageEditView.getMediaElement().endTime = endTime;
                    currentImageEditView.getMediaElement().hasAudio = hasAudio;
                    // needRebuild2 is passed through so setContent knows whether the cleared video
                    // must be recreated or reused.
                    currentImageEditView.setContent(true, path, null, maxZ, false, needRebuild2, degrees);

                    if (curpieceTool != null && curpieceTool.isShow) {
                        curpieceTool.initCurpieceTool(true);
                    }

                    if (filterEditPanel != null && filterEditPanel.isShow) {
                        filterEditPanel.updateFilter(currentImageEditView.getMediaElement().filter);
                    }

                    if (currentImageEditView.getMediaElement().filter == null) {
                        flFilterIntensity.setVisibility(View.GONE);
                    } else  if ("original.png".equals(currentImageEditView.getMediaElement().filter.lookUpImage)) {
                        flFilterIntensity.setVisibility(View.GONE);
                    } else {
                        flFilterIntensity.setVisibility(View.VISIBLE);
                    }

                    // As in the other video branches, onFilterClick(3) is posted 20 ms later
                    // rather than called at once as the image branches do.
                    ThreadHelper.runOnUIThread(() -> onFilterClick(3), 20);

                } else if (mediaSelectMode == 1000) {
                    backgroundVideoView.deleteAction();
                    // The background media element is reset and then refilled field by field. Its
                    // filter is taken from backgroundElement.filter so the background filter
                    // carries over to the new video.
                    template.backgroundElement.mediaElement.deleteReset();
                    template.backgroundElement.backgroundPath = path;
                    template.backgroundElement.backgroundType = 108;
                    template.backgroundElement.free = true;

                    // The image background view is hidden because a video now fills the
                    // background.
                    background.setVisibility(View.GONE);
                    template.backgroundElement.mediaElement.videoCoverPath = videoCoverPath;
                    template.backgroundElement.mediaElement.startTime = startTime;
                    template.backgroundElement.mediaElement.endTime = endTime;
                    template.backgroundElement.mediaElement.angle = degrees;
                    template.backgroundElement.mediaElement.videoPath = path;
                    template.backgroundElement.mediaElement.hasAudio = hasAudio;
                    template.backgroundElement.mediaElement.filter = template.backgroundElement.filter;
                    // The media element is attached before setContent, which loads it with the
                    // rebuild flag always true.
                    backgroundVideoView.setMediaElement(template.backgroundElement.mediaElement);
                    backgroundVideoView.setContent(true, path, null, maxZ, false, true, degrees);
                    EventBus.getDefault().post(new BgChangeEvent(true, false));

                    onBgEditHide();

                } else if (mediaSelectMode == 1002) {
                    if (template.cutPieceElements == null) {
                        template.cutPieceElements = new ArrayList<>();
                    }
                    CutPieceElements cutPieceElements = ConfigManager.getInstance().getFrameGroup().get(2).frames.get(5).copy();
                    template.cutPieceElements.add(cutPieceElements);
                    MathUtil.Rect rect;
                    // This uses the same layout rule as the image cut piece: 0.5625 of editViewW
                    // when the editor is wider than 0.6625.
                    if ((Float.valueOf(editViewW) / (float) editViewH) > 0.6625f) {
                        rect = DensityUtil.calculatePosition(cutPieceElements.constraints, (int) (editViewW * 0.5625f), editViewH);
                    } else {
                        rect = DensityUtil.calculatePosition(cutPieceElements.constraints, editViewW, editViewH);
                    }
                    createMediaElement(path, 2, (int) rect.width, (int) rect.height, videoCoverPath, hasAudio, degrees, startTime, endTime, cutPieceElements);
                    ThreadHelper.runOnUIThread(() -> onFilterClick(3), 20);
                }
                break;
            // updated and deleted elements returned to this page
            case 106:
                intent.setClass(this, EditActivity.class);
                ArrayList elements = intent.getParcelableArrayListExtra("elements");
                ArrayList deletes = intent.getParcelableArrayListExtra("deletes");
                // Deleted views are removed before the returned elements are re-layered.
                resetDeleteEditView(deletes);
                resetLevelEditView(elements);
                break;
        }
        // This runs after every OK result, including unhandled request codes, but not after any of
        // the early returns above.
        handler.sendEmptyMessageDelayed(0, 50);
    }

    private void toGrabCutActivity(String path) {
        Intent intent = new Intent(EditActivity.this, GrabCutActivity.class);
        intent.putExtra("path", path);
        // The cutout comes back as request 107 with "path" and "imageRadio" extras, handled above.
        startActivityForResult(intent, 107);
    }

    /**
     * Counts the videos in use and how many of them are 1080p or 720p.
     */
    private int measureVideoCount() {
        // The counters are reset on every call so repeated measurements never accumulate; they are
        // filled as a side effect alongside the returned total.
        try {
            videoCount1080 = 0;
            videoCount720 = 0;
            int count = 0;
            for (ImageEditView1 imageView : imageEditViews) {
                if (imageView.isHasContent() && imageView.isVideo()) {
                    count++;
                    // A video counts as 1080p when either side is at least 1920, so portrait and
                    // landscape clips are treated alike.
                    if (imageView.getController().getVideoWidth() >= 1920 || imageView.getController().getVideoHeight() >= 1920) {
                        videoCount1080++;
                    }
                    // && binds tighter than ||, so this reads as "width in [1280, 1920) or height
                    // in [1280, 1920)". A video can land in both counters: 1280x1920 counts as
                    // 1080p through its height and as 720p through its width, while 1920x1080
                    // counts only as 1080p.
                    if (imageView.getController().getVideoWidth() >= 1280 && imageView.getController().getVideoWidth() < 1920
                            || imageView.getController().getVideoHeight() >= 1280 && imageView.getController().getVideoHeight() < 1920) {
                        videoCount720++;
                    }
                }
            }
            // The background video is counted only when the background type is 108 (video) and a
            // path is set.
            if (template.backgroundElement != null && template.backgroundElement.backgroundType == 108
                    && template.backgroundElement.backgroundPath != null) {
                count++;
                if (backgroundVideoView.getController().getVideoWidth() >= 1920 || backgroundVideoView.getController().getVideoHeight() >= 1920) {
                    videoCount1080++;
                }
                if (backgroundVideoView.getController().getVideoWidth() >= 1280 && backgroundVideoView.getController().getVideoWidth() < 1920
                        || backgroundVideoView.getController().getVideoHeight() >= 1280 && backgroundVideoView.getController().getVideoHeight() < 1920) {
                    videoCount720++;
                }
            }
            return count;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void gotoVideoEditPage(String videoPath, ImageEditView1 editView1) {
        // A null target starts nothing. The cover path is made unique per call by the current time
        // in milliseconds.
        if (editView1 != null) {
            Intent intent = new Intent(this, VideoCropActivity.class);
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("videoCoverPath", FileUtil.getInstance().getWorkSpaceVideoCoverPath() + System.currentTimeMillis() + ".jpg");
            // The earlier trim range, audio flag and angle are passed only when re-editing the
            // clip already in this slot. A different video opens with no prior settings.
            if (videoPath != null && videoPath.equals(editView1.getVideoPath())) {
                intent.putExtra("hasAudio", editView1.getMediaElement().hasAudio);
                intent.putExtra("leftTime", editView1.getMediaElement().startTime);
                intent.putExtra("rightTime", editView1.getMediaElement().endTime);
                intent.putExtra("angle", editView1.getMediaElement().angle);
            }
            // Request code 105 is shared with the single-argument overload, so both results arrive
            // through the same branch.
            startActivityForResult(intent, 105);
        }
    }

    private void gotoVideoEditPage(String videoPath) {
        Intent intent = new Intent(this, VideoCropActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("videoCoverPath", FileUtil.getInstance().getWorkSpaceVideoCoverPath() + System.currentTimeMillis() + ".jpg");
        startActivityForResult(intent, 105);
    }

    /**
     * 预览作品
     */
    private void previewWork() {
        // Videos are stopped and borders and chrome hidden before the scale is measured and the
        // zoom starts. Playback resumes only when the animation ends.
        pauseAllVideo();
        hideAllBorder(true, true);
        llBottom.setVisibility(View.GONE);
        flTop.setVisibility(View.GONE);
        btPreview.setVisibility(View.INVISIBLE);
        videoMask.setVisibility(View.VISIBLE);
        blackMask.setVisibility(View.VISIBLE);
        // Fits the edit view into the screen minus the status bar. If the free area is
        // proportionally wider than the edit view, height limits the scale. For example, 1800 px
        // free height and editViewH 1200 give previewScale 1.5; otherwise width limits it.
        if (DensityUtil.getScreenWidth() / (DensityUtil.getScreenHeight() - Tools.getStatus(this)) > (float) editViewW / editViewH) {
            previewScale = (DensityUtil.getScreenHeight() - Tools.getStatus(this)) / (float) editViewH;
        } else {
            previewScale = DensityUtil.getScreenWidth() / (float) editViewW;
        }

        // Every slot is prepared for export. Filled video slots enter preview mode and empty slots
        // render their preview state, while filled image slots only get exportPrepare.
        for (ImageEditView1 imageView : imageEditViews) {
            imageView.exportPrepare();
            if (imageView.isVideo() && imageView.isHasContent()) {
                imageView.setPreview(true);
            } else if (!imageView.isHasContent()) {
                imageView.preview();
            }
        }
        // Below API 24 the GPUImageView is also resized to the scaled size. On newer versions only
        // contentView's scale changes.
        if (Build.VERSION.SDK_INT < 24) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) background.getLayoutParams();
            layoutParams.width = (int) (editViewW * previewScale);
            layoutParams.height = (int) (editViewH * previewScale);
            background.setLayoutParams(layoutParams);
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, previewScale);
        valueAnimator.setDuration(300);
        float y = DensityUtil.dp2px(44);
        // Ratio of the 44dp top offset to the height left below the edit view. The pivot is set
        // that fraction of editViewH below the edit view's top, which fixes where the zoom is
        // anchored.
        final float dp2px = y / (DensityUtil.getScreenHeight() - Tools.getStatus(this) - editViewH);
        Log.e("EditActivity", "previewWork: " + dp2px);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (contentView != null) {
                    float width = Float.parseFloat(animation.getAnimatedValue().toString());
                    // Updates are skipped once contentView is null.
                    contentView.setPivotY(editView.getY() + editViewH * dp2px);
                    contentView.setScaleX(width);
                    contentView.setScaleY(width);
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Playback starts only after the zoom has finished, so videos begin at the final
                // preview size.
                for (ImageEditView1 imageView : imageEditViews) {
                    if (imageView.isVideo()&&imageView.isHasContent()) {
                        imageView.play();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start(); // 开始执行动画
    }

    private void pauseAllVideo() {
        for (ImageEditView1 imageView : imageEditViews) {
            if (imageView.isVideo() && imageView.isHasContent()) {
                imageView.stop();
            }
        }
    }

    private boolean isChangeImage() {
        boolean result = false;
        // Any slot marked as video counts, whether or not it has content.
        for (ImageEditView1 imageEditView1 : imageEditViews) {
            if (imageEditView1.isVideo()) {
                result = true;
                break;
            }
        }
        // 108: video background
        if (template.backgroundElement.backgroundType == 108) {
            result = true;
        }
        return result;
    }

    @Override
    public void onEditViewClick(boolean changeImage, ImageEditView1 imageView) {
        // A slot already showing its controls is ignored. If hideAllBorder reports false, the
        // selection is abandoned and currentImageEditView is left unchanged.
        if (!imageView.isShow) {
            if (!hideAllBorder(true, true)) {
                return;
            }
            if (flTop.getVisibility() == View.GONE) {
                showTop();
            }
            currentImageEditView = imageView;
            imageView.showControView(true);
        }


    }

    @Override
    public void showIcon(ImageEditView1 imageView) {
        if (imageView != null) {
            try {
                currentImageEditView = imageView;
                Log.e("EditActivity", "showIcon: ");
                // Background video is never auto-played here; only a slot video that is not
                // already playing is started.
                if (imageView.isVideo() && !imageView.isBackground && !imageView.isPlaying()) {
                    Log.e("EditActivity", "showIcon: 111111111111");
                    imageView.play();
                }
                // The tool is created lazily on first selection and then reused.
                if (curpieceTool == null) {
                    curpieceTool = new CurpieceTool(this, rlMain, this);
                }
                if (!curpieceTool.isShow) {
                    curpieceTool.showCurpieceTool(imageView.isVideo());
                }
                deleteBtn.setVisibility(View.VISIBLE);
                editView.bringChildToFront(deleteBtn);
                resetLocationIcon(imageView);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void hideIcon(ImageEditView1 imageView) {
        if (imageView.isVideo() && !imageView.isBackground) {
            imageView.pause();
        }
        imageView.getDynamicView().setSelect(false);
        if (deleteBtn != null) {
            deleteBtn.setVisibility(View.INVISIBLE);
        }
        // The tool is closed only when the view losing its icons is the current selection, so
        // deselecting another view leaves it open.
        if (imageView == currentImageEditView) {
            if (curpieceTool != null && curpieceTool.isShow) {
                Log.e("EditActivity", "hideIcon: ");
                curpieceTool.hideTool();
            }
        }
    }

    @Override
    public void readyPlay() {
        try {
            if (currentImageEditView != null && currentImageEditView.isHasContent() && currentImageEditView.isVideo()) {
                currentImageEditView.playFromHead();
            }
            // The loading mask is cleared whether or not playback was started.
            loadMask.setVisibility(View.GONE);
            loadingAvi.smoothToHide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void editUp(float position) {
        AutoProgressAnim autoProgressAnim = new AutoProgressAnim(500, 1f, new AutoProgressAnim.AutoProgressListener() {
            @Override
            public void onProgressUpdate(float progress) {
                setProgressUp(progress);
            }
        });
        contentView.startAnimation(autoProgressAnim);
        changeEditView(position);
    }

    public void setProgressUp(float progress) {
        // As progress goes from 0 to 1, contentView rises from 44dp to 44dp minus flTop's height.
        // With 44dp = 132 px and flTop = 150 px, progress 0.5 gives y = 57.
        contentView.setY(DensityUtil.dp2px(44) - flTop.getHeight() * progress);
        updateMoveViewLocation();
    }

    public void setProgressDown(float progress) {
        // Mirror of setProgressUp: progress 0 starts fully raised and 1 returns to 44dp.
        contentView.setY(DensityUtil.dp2px(44) - flTop.getHeight() * (1 - progress));
        updateMoveViewLocation();
    }

    public void changeEditView(float position) {
        // 0.5625 is 9:16. FEED templates use 1 and are only centred vertically, never rescaled.
        float scale = 0.5625f;
        if ("FEED".equals(templateGroup)) {
            scale = 1;
        }
        float viewWidth;
        float viewHeight = 0;
        // From API 17 the real screen height is used. On all-screen devices the status bar is
        // subtracted from it as well.
        if (Build.VERSION.SDK_INT >= 17) {
            viewHeight = Tools.getRealHight(this) - position;

            if (DensityUtil.isAllScreenDevice()) {
                viewHeight = DensityUtil.getScreenRealHeight(this) - Tools.getStatus(this) - position;
            }
        } else {
            viewHeight = DensityUtil.getScreenHeight() - position;
        }
        viewWidth = DensityUtil.getScreenWidth();
        float centerScale = viewWidth / viewHeight;
        if ("FEED".equals(templateGroup)) {
            editView.setY((viewHeight - editViewH) / 2);
            updateMoveViewLocation();
        } else {
            float maxWidth, maxHeight;
            // With viewWidth 1080 and viewHeight 1600, centerScale is 0.675, which is above
            // 0.5625, so height limits: maxWidth = 900 and maxHeight = 1600.
            if (centerScale > scale) {
                maxWidth = (int) (scale * viewHeight);
                maxHeight = (int) (viewHeight);
            } else if (centerScale < scale) {
                maxWidth = (int) (DensityUtil.getScreenWidth());
                maxHeight = (int) (DensityUtil.getScreenWidth() / scale);
            } else {
                maxWidth = (int) (DensityUtil.getScreenWidth());
                maxHeight = (int) (viewHeight);
            }
            // X and Y are scaled separately, so the edit view's own proportions are replaced by
            // the target box.
            scaleX = maxWidth / editViewW;
            scaleY = maxHeight / editViewH;

            // A top-centre pivot keeps the top edge in place and the view horizontally centred
            // while scaling.
            editView.setPivotY(0);
            editView.setPivotX(editViewW / 2);
            editView.setScaleX(scaleX);
            editView.setScaleY(scaleY);
            updateMoveViewLocation();
        }

    }

    private void editDown() {
        AutoProgressAnim autoProgressAnim = new AutoProgressAnim(500, 1f, new AutoProgressAnim.AutoProgressListener() {
            @Override
            public void onProgressUpdate(float progress) {
                setProgressDown(progress);
            }
        });
        contentView.startAnimation(autoProgressAnim);
        // Scale and translation snap back to 1 and 0 at once, while contentView itself animates
        // down.
        editView.setPivotY(0);
        editView.setScaleX(1);
        editView.setScaleY(1);
        editView.setTranslationY(0);
    }

    private void viewUp1(View view) {
        // Slides the view up by its own height to hide it. The height is read at call time, so an
        // unlaid-out view (height 0) does not move.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0
                , -view.getHeight());
        translationY.setDuration(500);
        translationY.start();
    }

    private void viewDown1(View view) {
        // Reverse of viewUp1: the view returns from above into place.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -view.getHeight(), 0);
        translationY.setDuration(500);
        translationY.start();
    }

    private void viewUp(View view) {
        // Slides the view up from one height below its place into position.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getHeight(), 0);
        translationY.setDuration(500);
        translationY.start();
    }

    private void viewDown(View view) {
        // Slides the view down by its own height, out of place.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, view.getHeight());
        translationY.setDuration(500);
        translationY.start();
    }

    @Override
    public void onDeleteClick(OKStickerView moveView) {
        // The gradation overlay is hidden when its target is the view being deleted.
        if(currentGradationView!=null&&currentGradationView==moveView){
            gradationView.setVisibility(View.INVISIBLE);
        }
        // Mode 2 holds a StrokeTextView and mode 1 a StickerImageView. Each is removed from its
        // list, from levelEditView and from the template, so all three stay in step.
        if (moveView.mode == 2) {
            currentTextStickerView = null;
            okStickerViews.remove(moveView);
            levelEditView.removeView(moveView);
            if (template.textElements != null) {
                template.textElements.remove(((StrokeTextView) moveView.getContentView()).getTextElement());
            }
            if (keyboardInputPanel != null && keyboardInputPanel.isShowPanel()) {
                KeyBoardUtil.closeKeybord(keyboardInputPanel.editText, this);
                keyboardInputPanel.hideKeyboardPanel();
            }
            selectTextVipAssets(false);
        } else if (moveView.mode == 1) {
            currentStickerEditView = null;
            stickerEditViews.remove(moveView);
            if (template.stickerElements != null) {
                template.stickerElements.remove(((StickerImageView) moveView.getContentView()).stickerElement);
            }
            levelEditView.removeView(moveView);
            selectVipAssets(false);
        }
        hideAllBorder(true, true, true);
        if (flTop.getVisibility() == View.GONE) {
            showTop();
        }
        currentMoveView = null;
        // this.moveView is the ImageView field, not the deleted sticker passed in as moveView.
        this.moveView.setVisibility(View.GONE);
    }

    @Override
    public void onStickerClick(OKStickerView moveView) {
        if (moveView.mode == 2) {
            // Clicking the already selected view does nothing. If hideAllBorder fails, the new
            // selection is not made.
            if (currentTextStickerView != moveView&&hideAllBorder(true,true)) {

                if (flTop.getVisibility() == View.GONE) {
                    showTop();
                }
                moveView.setShowBorderAndIcon(true);
                currentTextStickerView = moveView;
                currentMoveView = currentTextStickerView;
                updateMoveViewLocation();
                if (textTool == null) {
                    textTool = new TextTool(rlMain, this);
                }
                if (!textTool.isShow) {
                    textTool.showTextTool();
                }
            }
        } else if (moveView.mode == 1) {
            if (currentStickerEditView != moveView && hideAllBorder(true, true)) {
                if (flTop.getVisibility() == View.GONE) {
                    showTop();
                }
                moveView.setShowBorderAndIcon(true);
                currentStickerEditView = moveView;
                currentMoveView = currentStickerEditView;
                updateMoveViewLocation();
                if (stickerTool == null) {
                    stickerTool = new StickerTool(rlMain, this);
                } else {
                    // A reused tool's panel is raised above views added since it was created.
                    rlMain.bringChildToFront(stickerTool.panelView);
                }

                if (!stickerTool.isShow) {
                    stickerTool.showStickerTool(((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerGroup);
                }

            }

        }

    }

    @Override
    public void onStickerDoubleClick(OKStickerView moveView) {
        // hideAllBorder runs first, so borders are cleared even when the view is not text.
        if (hideAllBorder(true, true) && moveView.mode == 2) {
            // The keyboard opens only if the input panel is not already showing.
            if (keyboardInputPanel == null || !keyboardInputPanel.isShowPanel()) {
                currentTextStickerView = moveView;
                moveView.setShowBorderAndIcon(true);
                currentMoveView = currentTextStickerView;
                updateMoveViewLocation();
                if (keyboardInputPanel == null) {
                    keyboardInputPanel = new KeyboardInputPanel(rlMain, this);
                }
                KeyBoardUtil.openKeybord(keyboardInputPanel.editText, this);
                // false marks the panel as editing existing text rather than adding new text.
                keyboardInputPanel.setNew(false);
                keyboardInputPanel.editText.requestFocus();

            }
        }
    }

    @Override
    public void onMove(OKStickerView moveView, float l, float t) {
        // Distances between the sticker's centre and the edit view's centre. With editViewW 1080,
        // width 200 and l 430, the centre is 530, 10 px off, so x snaps to 440.
        int moveY = (int) Math.abs(t + moveView.getHeight() / 2 - editViewH / 2);
        int moveX = (int) Math.abs(l + moveView.getWidth() / 2 - editViewW / 2);
        // The helper line shows if either axis snaps. The X branch may hide it first, and the Y
        // check can then show it again.
        if (moveX < 20) {
            helperView.setVisibility(View.VISIBLE);
            moveView.setX((editViewW - moveView.getWidth()) / 2);
        } else {
            helperView.setVisibility(View.INVISIBLE);
        }
        if (moveY < 20) {
            helperView.setVisibility(View.VISIBLE);
            moveView.setY((editViewH - moveView.getHeight()) / 2);
        }
        editView.bringChildToFront(helperView);
        isMoveView = true;
        updateGradationView();
        updateMoveViewLocation();
    }

    private void updateGradationView() {
        // The gradation overlay is repositioned only while it is visible and has a target.
        if (currentGradationView != null && gradationView.getVisibility() == View.VISIBLE) {
            updateGradationLocation();
        }
    }

    private void updateGradationLocation() {

        int location[] = new int[2];

        final float rotation = currentGradationView.getRotation();
        // Rotation is cleared before reading the screen position so location is the unrotated
        // corner. It is restored right after, and the rotated extent comes from measureMinY
        // instead.
        currentGradationView.setRotation(0);

        currentGradationView.getLocationOnScreen(location);

        currentGradationView.setRotation(rotation);
        // measureMinY takes the min over all four corners, so which edge is passed as top or
        // bottom does not change the result.
        RectF rectF = new RectF(location[0], location[1] + currentGradationView.getHeight(), location[0]
                + currentGradationView.getWidth(), location[1]);

        Log.e("EditActivity", "rectF: left: " + rectF.left
                + " right: " + rectF.right
                + " top: " + rectF.top
                + " bottom: " + rectF.bottom);

        Log.e("EditActivity", "rotation: " + rotation);

        int minY = measureMinY(rectF, rotation);

        // Centre the bar over the view, clamped to [0, screenWidth - bar width]. Example: screen
        // 1080, view at x 900 with width 200, bar width 400 gives 900 + 100 + 200 = 1200 > 1080,
        // so x = 680.
        if (location[0] + currentGradationView.getWidth() / 2 + gradationView.getWidth() / 2 > DensityUtil.getScreenWidth()) {
            gradationView.setX(DensityUtil.getScreenWidth() - gradationView.getWidth());
        } else if (location[0] + currentGradationView.getWidth() / 2 - gradationView.getWidth() / 2 < 0) {
            gradationView.setX(0);
        } else {
            gradationView.setX(location[0] + currentGradationView.getWidth() / 2 - gradationView.getWidth() / 2);
        }
        // Place the bar 10dp above the highest rotated corner. If that would reach into the status
        // bar, pin it just below instead.
        if (minY - DensityUtil.dp2px(10) - gradationView.getHeight() < Tools.getStatus(EditActivity.this)) {
            gradationView.setY(Tools.getStatus(EditActivity.this));
        } else {
            gradationView.setY(minY - DensityUtil.dp2px(10) - gradationView.getHeight());
        }
        // Keeps the bar drawn above sibling views added after it.
        rlMain.bringChildToFront(gradationView);
    }

    public void updateMoveViewLocation() {

        // Callbacks can arrive after the activity is gone; touching views then is skipped.
        if (isDestroyed()) {
            return;
        }

        if(currentMoveView == null){
            return;
        }
        if(moveView == null){
            return;
        }

        // The move handle is only shown for stickers that are too small to drag comfortably.
        if (currentMoveView.getWidth() < DensityUtil.dp2px(100) || currentMoveView.getHeight() < DensityUtil.dp2px(100)) {

            moveView.setVisibility(View.VISIBLE);

            int location[] = new int[2];

            final float rotation = currentMoveView.getRotation();
            currentMoveView.setRotation(0);

            currentMoveView.getLocationOnScreen(location);

            currentMoveView.setRotation(rotation);

            RectF rectF = new RectF(location[0], location[1] + currentMoveView.getHeight(), location[0]
                    + currentMoveView.getWidth(), location[1]);

            Log.e("EditActivity", "rectF: left: " + rectF.left
                    + " right: " + rectF.right
                    + " top: " + rectF.top
                    + " bottom: " + rectF.bottom);

            Log.e("EditActivity", "rotation: " + rotation);

            int maxY = measureMaxY(rectF, rotation);

            // Width is multiplied by editView's scale while the 34dp offset below is divided by
            // it; the two are not symmetric, so check both when changing the scaling.
            moveView.setX(location[0] + ((currentMoveView.getWidth() * editView.getScaleX()) / 2) - moveView.getWidth() / 2f);
            moveView.setY(maxY - DensityUtil.dp2px(34) / editView.getScaleY());

        } else {
            moveView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTouchUp() {
        helperView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScale() {
        updateMoveViewLocation();
    }

    @Override
    public void onLongClick(OKStickerView stickerView) {

        try {

            // Stored before the null check so the field follows the latest long-pressed view even
            // when it is null.
            currentGradationView = stickerView;
            if (currentGradationView == null) {
                return;
            }
            if (gradationView == null) {
                return;
            }

            gradationView.setVisibility(View.VISIBLE);

            updateGradationLocation();

            gradationView.initButton();

            // Index 0 is the bottom layer and the last index is the top. With a single child both
            // directions are disabled. indexOfChild returns -1 for a view outside levelEditView,
            // which disables neither.
            int currentIndex = levelEditView.indexOfChild(stickerView);
            if (currentIndex == 0) {
                gradationView.frobidBackward();
            }
            if (currentIndex == levelEditView.getChildCount() - 1) {
                gradationView.forbidFrontward();
            }
        } catch (NullPointerException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onScale(DynamicView dynamicView, float scale) {

        // Every cell inside the dynamic view gets the same scale on both axes.
        for (ImageEditView1 imageEditView1 : dynamicView.getEditView1List()) {
            Log.e("EditActivity", "onScale: dynamicView.w " + dynamicView.getLayoutParams().width + " dynamicView.y " + dynamicView.getLayoutParams().height);
            Log.e("EditActivity", " imageEditView1.w " + imageEditView1.getLayoutParams().width + " imageEditView1.y " + dynamicView.getLayoutParams().height);
            Log.e("EditActivity", " w " + imageEditView1.getWidth() + " y " + imageEditView1.getHeight() + " scale: " + scale);
            imageEditView1.setScaleX(scale);
            imageEditView1.setScaleY(scale);
        }

    }

    @Override
    public void onDynamicViewClick(DynamicView v, float x, float y) {
        if (flTop.getVisibility() == View.GONE) {
            showTop();
        }
        Log.e("EditActivity", "onDynamicViewClick: ");
        // Only the first cell under the touch is handled. An empty cell goes to onSelect and
        // nothing else. A filled cell gets onEditViewClick.
        for (ImageEditView1 imageEditView1 : v.getEditView1List()) {
            if (isTouchViewWithParent(imageEditView1, v, x, y)) {
                if (!imageEditView1.isHasContent() && imageEditView1.getEditListener() != null) {
                    imageEditView1.getEditListener().onSelect(imageEditView1);
                    return;
                }

                if (imageEditView1.getEditListener() != null) {
                    imageEditView1.getEditListener().onEditViewClick(false, imageEditView1);
                }
                break;
            }
        }
    }

    @Override
    public void onLongClick(DynamicView stickerView) {

        try {

            if (stickerView == null) {
                return;
            }

            // Proceeds only once every panel is closed and selections are cleared. Passing true
            // also hides the gradation bar, which is shown again below.
            if (!hideAllBorder(true, true)) {
                return;
            }
            if (flTop.getVisibility() == View.GONE) {
                showTop();
            }

            currentGradationView = stickerView;
            if (currentGradationView == null) {
                return;
            }
            if (gradationView == null) {
                return;
            }

            gradationView.setVisibility(View.VISIBLE);

            updateGradationLocation();

            gradationView.initButton();

            int currentIndex = levelEditView.indexOfChild(stickerView);
            if (currentIndex == 0) {
                gradationView.frobidBackward();
            }
            if (currentIndex == levelEditView.getChildCount() - 1) {
                gradationView.forbidFrontward();
            }
        } catch (NullPointerException e) {

            e.printStackTrace();
        }
    }

    // Smallest y of the rect's corners after rotating it about its center.
    private int measureMinY(RectF origin, float rotate) {
        float[] points = new float[]{
                origin.left, origin.top,
                origin.left, origin.bottom,
                origin.right, origin.top,
                origin.right, origin.bottom};

        Matrix mapMatrix = new Matrix();
        mapMatrix.setRotate(rotate, (origin.left + origin.right) / 2, (origin.top + origin.bottom) / 2);
        mapMatrix.mapPoints(points);

        int minY1 = (int) Math.min(points[1], points[3]);
        int minY2 = (int) Math.min(minY1, points[5]);
        int minY = (int) Math.min(minY2, points[7]);

        Log.e("EditActivity", "measureRect: " + points[0] + " " + points[1] + " " + points[2] + " " + points[3]);

        return minY;
    }

    // Largest y of the rect's corners after rotating it about its center.
    private int measureMaxY(RectF origin, float rotate) {
        float[] points = new float[]{
                origin.left, origin.top,
                origin.left, origin.bottom,
                origin.right, origin.top,
                origin.right, origin.bottom};

        Matrix mapMatrix = new Matrix();
        mapMatrix.setRotate(rotate, (origin.left + origin.right) / 2, (origin.top + origin.bottom) / 2);
        mapMatrix.mapPoints(points);

        int minY1 = (int) Math.max(points[1], points[3]);
        int minY2 = (int) Math.max(minY1, points[5]);
        int minY = (int) Math.max(minY2, points[7]);

        Log.e("EditActivity", "measureRect: " + points[0] + " " + points[1] + " " + points[2] + " " + points[3]);

        return minY;
    }

    @Override
    public boolean onTouchDown() {
        // hideAll false: a touch only closes the filter panel and never hides the gradation bar.
        return hideAllBorder(true, false);
    }

    public boolean hideAllBorder(boolean hideAll, boolean hideGradation) {
        // force false lets panels veto closing.
        return hideAllBorder(hideAll, hideGradation, false);
    }

    // Closes the topmost open panel; returns true only once nothing is left open and all selections are cleared.
    private boolean hideAllBorder(boolean hideAll, boolean hideGradation, boolean force) {

        if (gradationView.getVisibility() == View.VISIBLE) {
            if (hideGradation) {
                gradationView.setVisibility(View.INVISIBLE);
            }
        }


        if (filterEditPanel != null && filterEditPanel.isShow) {
            // Whatever hideFilterEditPanel returns, the panel counts as still closing and false is
            // returned. The intensity bar is reset and filters cleared only when it returns false.
            if(filterEditPanel.hideFilterEditPanel()){
                return false;
            }
            flFilterIntensity.setVisibility(View.GONE);
            btPreview.setVisibility(View.VISIBLE);
            filters.clear();
            return false;
        }

        // With hideAll false only the filter panel is closed; everything below is left as is.
        if (!hideAll) {
            return true;
        }

        if (bgEditPanel != null && bgEditPanel.isShow) {
            if (!bgEditPanel.hideBgEditPanel(force)) {
                return false;
            }
        }

        if (frameEditPanel != null && frameEditPanel.isShow) {
            if (!frameEditPanel.hideFrameEditPanel(force)) {
                return false;
            }
            onFrameHide();
        }

        if (materailEditPanel != null && materailEditPanel.isShow) {
            if (!materailEditPanel.hideMaterailEditPanel(force)) {
                return false;
            }
        }

        if (nudgeEditPanel != null && nudgeEditPanel.isShow) {
            nudgeEditPanel.hideTextEditPanel();
            return false;
        }

        if (stickerEditPanel != null && stickerEditPanel.isShow) {
            if (!stickerEditPanel.hideStickerEditPanel(force)) {
                return false;
            }
        }

        if (brushPanel != null && brushPanel.isShow) {
            brushPanel.hideBurshPanel();
            return false;
        }

        if (fontEditPanel != null && fontEditPanel.isShow) {
            if (!fontEditPanel.hideTextEditPanel(force)) {
                return false;
            }
        }

        if (colorSelectPanel != null && colorSelectPanel.isShow) {
            colorSelectPanel.hideColorSelectPanel();
            return false;
        }

        if (outlineEditPanel != null && outlineEditPanel.isShow) {
            outlineEditPanel.hideTextEditPanel();
            return false;
        }

        if (opacityEditPanel != null && opacityEditPanel.isShow) {
            opacityEditPanel.hideOpacityEditPanel();
            return false;
        }

        if (grabCutPanel != null && grabCutPanel.isShow) {
            grabCutPanel.hideGrabCutPanel();
            return false;
        }


        if (shadowEditPanel != null && shadowEditPanel.isShow) {
            shadowEditPanel.hideTextEditPanel();
            return false;
        }

        if (spacingEditPanel != null && spacingEditPanel.isShow) {
            spacingEditPanel.hideTextEditPanel();
            return false;
        }

        if (styleTool != null && styleTool.isShow) {
            styleTool.hideTool();
            return false;
        }

        if (textTool != null && textTool.isShow) {
            textTool.hideTool();
        }

        if (brushTool != null && brushTool.isShow) {
            // Leaving the brush tool commits the doodle.
            brushTool.hideTool();
            saveDoodle(false);
        }

        if (bgTool != null && bgTool.isShow) {
            bgTool.hideTool();
        }

        if (curpieceTool != null && curpieceTool.isShow) {
            curpieceTool.hideTool();
        }
        if (stickerTool != null && stickerTool.isShow) {
            stickerTool.hideTool();
        }


        for (OKStickerView okStickerView : okStickerViews) {
            okStickerView.setShowBorderAndIcon(false);
        }

        for (OKStickerView okStickerView : stickerEditViews) {
            okStickerView.setShowBorderAndIcon(false);
        }

        for (ImageEditView1 imageEditView1 : imageEditViews) {
            imageEditView1.showControView(false);
        }

        // Cleared last so callbacks from panels closed above still see the selection.
        currentTextStickerView = null;
        currentStickerEditView = null;
        currentImageEditView = null;
        return true;
    }

    @Override
    public void onColorChange(int color, int current) {

        Log.e("EditActivity", "onStickerColorChange: " + color);
        // current: 0 = text, 1 = sticker, 2 = brush
        if (current == 0) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().textType = 0;
                ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().materail = null;
                ((StrokeTextView) currentTextStickerView.getContentView()).setTextColor(color);
            }
        } else if (current == 1) {
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.type = 200;
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.materail = null;
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerColor = color;
                ((StickerImageView) currentStickerEditView.getContentView()).invalidate();
            }
        } else if (current == 2) {
            if (doodleView != null) {
                doodleView.setColor(color);
                // Preview and doodle are kept on the same colour.
                brushPreviewView.setColor(color);
                showBrushPreview();
            }
        }
    }

    // current: 2 = text, 1 = sticker
    @Override
    public void setOutlineSize(float outlineSize, int current) {
        if (current == 2) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) currentTextStickerView.getContentView()).setStrokeWidth(outlineSize);
            }
        } else if (current == 1) {
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.outlineSize = outlineSize;
                // Stroke paths are built lazily, once, the first time a positive outline is set.
                if (outlineSize > 0 && ((StickerImageView) currentStickerEditView.getContentView()).getStrokePaths() == null) {
                    ((StickerImageView) currentStickerEditView.getContentView()).setStrokePaths();
                }
                currentStickerEditView.getContentView().invalidate();
            }
        }
    }

    @Override
    public void setOutlineColor(int outlineColor, int current) {
        if (current == 2) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) currentTextStickerView.getContentView()).setStrokeColor(outlineColor);
            }
        } else if (current == 1) {
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.outlineColor = outlineColor;
                // Colour alone never builds paths; they are built only once an outline size above
                // 0 is set.
                if (((StickerImageView) currentStickerEditView.getContentView()).stickerElement.outlineSize > 0 && ((StickerImageView) currentStickerEditView.getContentView()).getStrokePaths() == null) {
                    ((StickerImageView) currentStickerEditView.getContentView()).setStrokePaths();
                }
                currentStickerEditView.getContentView().invalidate();
            }
        }
    }

    @Override
    public void setShadowSize(float shadowSize, int current) {

        // Same codes as setOutlineSize: 2 is text, 1 is sticker; other values are ignored.
        if (current == 2) {
            if (currentTextStickerView != null) {
                ((StrokeTextView) currentTextStickerView.getContentView()).setShadowRadius(shadowSize);
            }
        } else if (current == 1) {
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.shadowSize = shadowSize;
                currentStickerEditView.getContentView().invalidate();
            }
        }
    }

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

    @Override
    public void onStickerEditHide() {
        showTop();

        if (currentStickerEditView == null) {
            return;
        }
        if (stickerTool != null && stickerTool.isShow) {
            stickerTool.initStickerTool(
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerGroup);
            return;
        }
        if (stickerTool == null) {
            stickerTool = new StickerTool(rlMain,  this);
        } else {
            rlMain.bringChildToFront(stickerTool.panelView);
        }
        if (!stickerTool.isShow && ((StickerImageView) currentStickerEditView.getContentView()).stickerElement != null) {
            stickerTool.showStickerTool(
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerGroup);
        }
    }

    @Override
    public void onShowTop() {
        showTop();
    }

    @Override
    public void onCancelSticker(StickerElement stickerElement, boolean cancel) {
        if (currentStickerEditView != null) {
            if (cancel) {
                onDeleteClick(currentStickerEditView);
            } else {
                StickerElement selectStickerElement = ((StickerImageView) currentStickerEditView.getContentView())
                        .stickerElement;
                stickerElement.copy(selectStickerElement);
                if (ConfigManager.getInstance().stickerNMGroup.contains(selectStickerElement.stickerGroup)) {
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.type = 202;
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.materail = null;
                    ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerColor =
                            Color.BLACK;
                }
                Bitmap bitmap = ImageUtil
                        .getAssetsImage("sticker/" + selectStickerElement.stickerName);
                if (bitmap == null) {
                    bitmap = BitmapUtil
                            .compressBitmap(ResManager.getInstance()
                                    .stickerPath(selectStickerElement.stickerName).getPath());
                }
                ((StickerImageView) currentStickerEditView.getContentView()).setBitmap(bitmap);
                currentStickerEditView.resetLocationWidthContentViewSize(selectStickerElement.radio);
                stickerTool.showStickerTool(((StickerImageView) currentStickerEditView.getContentView()).stickerElement.stickerGroup);
            }
        }
        showTop();
        if (stickerEditPanel != null && stickerEditPanel.isShow) {
            stickerEditPanel.hideStickerEditPanel(true);
        }
    }

    @Override
    public void selectVipAssets(boolean vip) {
        if (vip) {
            tipPro.setVisibility(View.VISIBLE);
            tipTime = System.currentTimeMillis();
            tipPro.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() - tipTime >= 2000) {
                                if (tipPro != null) {
                                    tipPro.setVisibility(View.GONE);
                                }
                            }
                        }
                    },
                    2000);
        } else {
            tipPro.setVisibility(View.GONE);
        }
    }

    private void save(final boolean isShare) {
        boolean video = false;
        hideAllBorder(true, true);
        for (ImageEditView1 imageEditView : imageEditViews) {
            if (imageEditView.isHasContent() && (imageEditView.isVideo())) {
                video = true;
            }
        }
        // 108: video background
        video = template.backgroundElement.backgroundType == 108 || video;
        if (video) {
            saveOrExport(isShare, true);
        } else {
            avi.smoothToShow();
            ThreadHelper.runBackground(new Runnable() {
                @Override
                public void run() {
                    layoutResultView();
                    ThreadHelper.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) {
                                resultView.removeAllViewsInLayout();
                                createBackgroundR();
                                createLevelEditViewR();

                                avi.smoothToHide();
                                loadMask.setVisibility(View.GONE);
                                saveOrExport(isShare, false);
                            }
                        }
                    });
                }
            });
        }
    }

    public void saveOrExport(final boolean isShare, boolean video) {
        boolean hasBrush = false;
        if (template.backgroundElement != null
                && template.backgroundElement.backgroundType != 108) {
            coverView.setVisibility(View.VISIBLE);
            if (template.backgroundElement.backgroundType == 106) {
                coverView.setImageBitmap(
                        background.getGPUImage().getBitmapWithFilterApplied(editViewW, editViewH));
            } else {
                coverView.setImageBitmap(background.getGPUImage().getBitmapWithFilterApplied());
            }
        }
        boolean cutout = false;
        if (stickerEditViews != null && stickerEditViews.size() > 0) {
            if (type == 103) {
                for (OKStickerView okStickerView : stickerEditViews) {
                    StickerElement stickerElement =
                            ((StickerImageView) okStickerView.getContentView()).stickerElement;
                    if ("CutoutTool".equals(stickerElement.stickerGroup)) {
                        cutout = true;
                    }
                    if ("HanderBrush".equals(stickerElement.stickerGroup)) {
                        hasBrush = true;
                    }
                }
            }
            for (OKStickerView okStickerView : stickerEditViews) {
                StickerElement stickerElement =
                        ((StickerImageView) okStickerView.getContentView()).stickerElement;
            }
            for (OKStickerView okStickerView : stickerEditViews) {
                ((StickerImageView) okStickerView.getContentView()).stickerElement.stickerName
                        .contains("cutout_");
            }
        }
        if (video) {
            if (exportDialog == null) {
                exportDialog = new ExportDialog(this, new BackEditDialog(this, this));
            }
            exportDialog.show();
            export(isShare);
        } else {
            ThreadHelper.runOnUIThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) {
                                try {
                                    Bitmap coverBitmap = DrawableUtil.createBitmapFromView(resultView);

                                    if (coverBitmap == null) {
                                        ToastUtil.showMessageShort("image error");
                                        return;
                                    }
                                    if (isShare) {
                                        FileUtil.checkDir(FileUtil.mTempPath);
                                        String outputImage = FileUtil.mTempPath + "share.jpg";
                                        ImageUtil.saveBitmap(coverBitmap, outputImage);
                                        coverBitmap.recycle();
                                        hasVideoShare = false;
                                        sharedPath = outputImage;
                                        if (!popAd(true)) {
                                            onShareDone(outputImage, false);
                                        }
                                    } else {
                                        FileUtil.checkDir(FileUtil.mImgDirPath);
                                        String outputImage = FileUtil.mImgDirPath + "story_" + SystemUtil.getDate() + ".jpg";
                                        outputImage = ImageUtil.saveBitmap(coverBitmap, outputImage);
                                        coverBitmap.recycle();
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        intent.setData(Uri.fromFile(new File(outputImage)));
                                        sendBroadcast(intent);
                                        ToastUtil.showMessageShort("Saved to album!");
                                        if (IntersUtil.isLoadedInter()) {
                                            IntersUtil.showInter();
                                        } else {
                                            showChartboostInter();
                                        }
                                    }
                                    loadMask.setVisibility(View.GONE);
                                    coverView.setVisibility(View.INVISIBLE);

                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    100);
        }
    }

    private void showChartboostInter() {
        if (Chartboost.hasInterstitial("Default") && !VipManager.getInstance().isVip()) {
            Chartboost.showInterstitial("Default");
            Log.d("qq", "showInterstitial");
        } else {
            Chartboost.cacheInterstitial("Default");
            Log.d("qq", "cache again");
        }
    }

    public void onShareDone(String sharePath, boolean video) {
        hasVideoShare = false;
        sharedPath = null;
        if (video) {
            new ShareBuilder(this).shareImageToIns(sharePath, "video/*");
            exportDialog.dismiss();
            exportDialog.updateProgree(0);
        } else {
            new ShareBuilder(this).shareImageToIns(sharePath, "image/*");
        }
    }

    @Override
    public void onSave() {
        if (!isDestroyed()) {
            if (selectGroup != null && !hasSave) {
                hasSave = true;
            }
            loadMask.setVisibility(View.VISIBLE);
            ArrayList<String> list = new ArrayList<>();
            lock = VipManager.getInstance().checkVip(template, list);
            if (lock) {
                if (getIntent().getBooleanExtra("isReward", false)) {
                    try {
                        save(false);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    loadMask.setVisibility(View.GONE);
                    VipManager.getInstance().toPurchaseActivity(this, "Other", list);
                }
            } else {
                try {
                    save(false);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean popAd(boolean isShare) {
        boolean isVip = false;
        for (Goods goods : GoodsConfig.configs.values()) {
            if (VipManager.getInstance().isUnlock(goods.name)) {
                isVip = true;
                break;
            }
        }
        if (isVip) {
            return false;
        }
        SharePreferenceUtil.save("clickDone",
                SharePreferenceUtil.readInt("clickDone") + 1);
        return false;
    }

    private void export(final boolean isShare) {
        exporting = true;
        readyExport();
        if (template.backgroundElement.backgroundType == 108) {
            videoExporter = new VideoExporter(this, videoviews, this,
                    backgroundVideoView, true);
        } else {
            videoExporter = new VideoExporter(this, videoviews, this,
                    (ImageEditView1) null, false);
        }
        ArrayList<View> levelView = new ArrayList<>();
        for (int i = 0; i < levelEditView.getChildCount(); i++) {
            View view = levelEditView.getChildAt(i);
            levelView.add(view);
        }
        videoExporter.setOverlayLayer(levelView);
        videoExporter.setBackgroundView(coverView);
        ThreadHelper.runBackground(
                new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.checkDir(FileUtil.mVideoDirPath);
                        final String videoPath =
                                FileUtil.mVideoDirPath + "story_" + SystemUtil.getDate() + ".mp4";
                        videoExporter.export(videoPath,
                                EXPORT_VIDEO_W,
                                EXPORT_VIDEO_H);
                        editView.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isDestroyed()) {
                                            try {
                                                endExport();
                                                if (isShare) {
                                                    hasVideoShare = true;
                                                    sharedPath = videoPath;
                                                    if (!popAd(true)) {
                                                        onShareDone(videoPath, true);
                                                    }
                                                } else {
                                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                    intent.setData(Uri.fromFile(new File(videoPath)));
                                                    sendBroadcast(intent);
                                                    ToastUtil.showMessageShort("Saved to album!");

                                                    exportDialog.dismiss();
                                                    exportDialog.updateProgree(0);
                                                }
                                                if (!isDestroyed()) {
                                                    for (ImageEditView1 imageEditView : imageEditViews) {
                                                        if (!imageEditView.isHasContent()) {
                                                            imageEditView.cancelExportPrepare();
                                                        } else if (imageEditView.isHasContent() && imageEditView.isVideo()) {
                                                            imageEditView.cancelExport();
                                                        }
                                                    }
                                                    if (template.backgroundElement.backgroundType
                                                            != 108) {
                                                        background.setVisibility(View.VISIBLE);
                                                        coverView.setVisibility(View.INVISIBLE);
                                                    } else {
                                                        if (!backgroundVideoView.isPlaying()) {
                                                            backgroundVideoView.play();
                                                        }
                                                    }
                                                    videoExporter = null;
                                                    if (backEditDialog != null && backEditDialog.isShowing()) {
                                                        backEditDialog.dismiss();
                                                    }
                                                }
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                },
                                100);
                    }
                });
    }

    public void endExport() {
        exporting = false;
        loadMask.setVisibility(View.GONE);
    }

    private void readyExport() {
        videoviews.clear();
        if (template.backgroundElement.backgroundType == 108) {
            backgroundVideoView.stop();
            videoviews.add(backgroundVideoView);
        }
        for (DynamicView dynamicView : dynamicViews) {
            dynamicView.saveScale();
            dynamicView.saveLocation(editViewW, editViewH);
        }
        for (OKStickerView okStickerView : okStickerViews) {
            okStickerView.exportLocation(editViewW, editViewH);
        }
        for (OKStickerView okStickerView : stickerEditViews) {
            okStickerView.exportLocation(editViewW, editViewH);
        }
        for (ImageEditView1 imageEditView : imageEditViews) {
            imageEditView.exportPrepare();
            if (imageEditView.isHasContent() && imageEditView.isVideo()) {
                imageEditView.pause();
                imageEditView.readyExport();
                videoviews.add(imageEditView);
            } else if (imageEditView.isHasContent()) {
                imageEditView.previewImage();
            } else {
                imageEditView.preview();
            }
        }
    }

    @Override
    public void onShare() {
        if (!isDestroyed()) {
            loadMask.setVisibility(View.VISIBLE);

            ArrayList<String> list = new ArrayList<>();
            lock = VipManager.getInstance().checkVip(template, list);
            if (lock) {
                loadMask.setVisibility(View.GONE);
                VipManager.getInstance().toPurchaseActivity(this, "Other", list);
                return;
            }
            try {
                save(true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap createNoVideoWorkCover() {
        for (ImageEditView1 imageEditView : imageEditViews) {
            if (imageEditView.isHasContent() && !imageEditView.isVideo()) {
                imageEditView.previewImage();
            } else if (!imageEditView.isHasContent()) {
                imageEditView.preview();
            }
        }
        Bitmap coverBitmap = DrawableUtil.createBitmapFromView(editView);
        for (ImageEditView1 imageEditView : imageEditViews) {
            if (imageEditView.isHasContent() && !imageEditView.isVideo()) {
                imageEditView.cancelPreviewImage();
            } else if (!imageEditView.isHasContent()) {
                imageEditView.canclePreview();
            }
        }
        background.setVisibility(View.VISIBLE);
        return coverBitmap;
    }

    @Override
    public void onExportProgressChanged(final float progress) {
        ThreadHelper.runOnUIThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (exportDialog != null) {
                            exportDialog.updateProgree((int) (progress * 100));
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        btBack.callOnClick();
    }

    private void backAction() {
        avi.show();
        SharePreferenceUtil.save("saveTemplate", false);
        for (ImageEditView1 view1 : imageEditViews) {
            if (view1.isHasContent() && view1.isVideo()) {
                view1.pause();
            }
        }
        onBackClick();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (template.backgroundElement.backgroundType == 108) {
                backgroundVideoView.pause();
            }
            if (currentImageEditView != null) {
                if (currentImageEditView.isVideo() && currentImageEditView.isHasContent()) {
                    currentImageEditView.pause();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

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

    // Determine whether the touched point lies within the child view, using the parent's rotation and scale
    private boolean isTouchViewWithParent(View childView, View parentView, float x, float y) {
        float rotation = parentView.getRotation();
        Log.e("EditActivity", "isTouchView: rotation: " + rotation);
        // The parent's rotation is cleared only while reading the screen location, so the location
        // is the unrotated top-left. It must be restored straight after, or the parent would stay
        // untilted.
        parentView.setRotation(0); // Temporarily restore tilt to judge
        int[] location = new int[2];
        childView.getLocationOnScreen(location);
        parentView.setRotation(rotation); // Restore tilt
        Log.e("EditActivity", "isTouchView: view.x :" + location[0] + " view.y: " + location[1] + " x: " + x + " y: " + y);
        // Width and height are scaled by the parent's scale, not the child's. A 100 px wide child
        // in a parent scaled 1.5 spans 150 px on screen.
        RectF rectF = new RectF(location[0], location[1], location[0]
                + childView.getWidth() * parentView.getScaleX(), location[1] + childView.getHeight() * parentView.getScaleY());
        // Calculate the center point
        PointF centerPointF = new PointF();
        centerPointF.x = rectF.left + rectF.width() / 2;
        centerPointF.y = rectF.top + rectF.height() / 2; // After calculating the center point of the view, calculate the position of the transformed x, y according to the rotation angle
        // Undo the child's rotation around its centre so the point can be tested against an
        // axis-aligned box. 0.017453292519943295 is π/180, converting degrees to radians. With a
        // child rotated 90°, a touch 10 px right of the centre maps to 10 px above it.
        float newX = (float) (centerPointF.x + (x - centerPointF.x) * Math.cos(-childView.getRotation() * 0.017453292519943295) - (y - centerPointF.y) * Math.sin(-childView.getRotation() * 0.017453292519943295));
        float newY = (float) (centerPointF.y + (x - centerPointF.x) * Math.sin(-childView.getRotation() * 0.017453292519943295) + (y - centerPointF.y) * Math.cos(-childView.getRotation() * 0.017453292519943295));
        // Edges count as inside. The test uses the same scaled bounds as the rectangle above.
        if (newX >= location[0] && newX <= location[0] + childView.getWidth() * parentView.getScaleX() && newY >= location[1]
                && newY <= location[1] + childView.getHeight() * parentView.getScaleY()) {

            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.e("EditActivity", "onTouch4: ");
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isMoveView = false;
            // While the tip is showing, the first ACTION_DOWN only dismisses it and is consumed.
            // It never reaches super, so no child sees that tap.
            if (showTip) {
                showTip = false;
                rlTip.setVisibility(View.GONE);
                return true;
            }

            if (isTouchView(editView, ev.getRawX(), ev.getRawY())) {
                if (levelEditView != null && levelEditView.getChildCount() > 0) {
                    for (int i = 0; i < levelEditView.getChildCount(); i++) {
                        if (isTouchView(levelEditView.getChildAt(i), ev.getRawX(), ev.getRawY())) {
                            break;
                        }
                    }

                    if (gradationView != null && gradationView.getVisibility() == View.VISIBLE) {
                        isTouchView(gradationView, ev.getRawX(), ev.getRawY());
                    }

                    if (bgEditPanel != null && bgEditPanel.isShow) {
                        isTouchView(bgEditPanel.panelView, ev.getRawX(), ev.getRawY());
                    }

                    if (colorSelectPanel != null && colorSelectPanel.isShow) {
                        isTouchView(colorSelectPanel.panelView, ev.getRawX(), ev.getRawY());
                    }

                    if (colorPickerPanel != null && colorPickerPanel.isShow) {
                        isTouchView(colorPickerPanel.panelView, ev.getRawX(), ev.getRawY());
                    }

                    if (outlineEditPanel != null && outlineEditPanel.isShow) {
                        isTouchView(outlineEditPanel.panelView, ev.getRawX(), ev.getRawY());
                    }

                    if (shadowEditPanel != null && shadowEditPanel.isShow) {
                        isTouchView(shadowEditPanel.panelView, ev.getRawX(), ev.getRawY());
                    }

                    if (flFilterIntensity.getVisibility() == View.VISIBLE && isTouchView(flFilterIntensity, ev.getRawX(), ev.getY())) {
                        Log.e("EditActivity", "flFilterIntensity: click");
                    }

                    doodleView.getVisibility();
                }
            } // Check whether the touched area is inside the edit view

            // Check whether the selected element was touched, and control whether its adjustment buttons are shown
            if (isSelectedViewTouch(ev.getRawX(), ev.getRawY())) {
                setStickerSelect(true);
            } else {
                setStickerSelect(false);
            }
        }

       // On release, if isMoveView is still false and the move target is not selected, the move
       // control is dropped and hidden.
       if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (!isMoveView) {
                if (currentMoveView != null
                        && !currentMoveView.isShowBorderAndIcon()) { // If it is not currently selected, hide the move control
                    currentMoveView = null;
                    moveView.setVisibility(View.GONE);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    //    判断选中的元素
    public boolean isSelectedViewTouch(float x, float y) {
        if (currentTextStickerView == null && currentStickerEditView == null) {
            return false;
        }
        // A text sticker takes precedence. When one is set, currentStickerEditView is not tested
        // at all.
        if (currentTextStickerView != null) {
            if (isTouchView(currentTextStickerView, x, y)) {
                return true;
            } else {
                return false;
            }
        } else if (currentStickerEditView != null) {
            if (isTouchView(currentStickerEditView, x, y)) {
                return true;
            }
        }
        return false;
    }

    // Control whether the adjustment button icons are displayed
    private void setStickerSelect(boolean isSelect) {
        // With true, every sticker in both lists is first set to false, then only the current one
        // is set to true. With false, every sticker in both lists gets setSelect(true).
        if (isSelect) {
            for (OKStickerView stickerView : stickerEditViews) {
                stickerView.setSelect(false);
            }
            for (OKStickerView stickerView : okStickerViews) {
                stickerView.setSelect(false);
            }
            // Display adjustment button
            if (currentStickerEditView != null) {
                currentStickerEditView.setSelect(true);
            } else if (currentTextStickerView != null) {
                currentTextStickerView.setSelect(true);
            }

        } else {
            for (OKStickerView stickerView : stickerEditViews) {
                stickerView.setSelect(true);
            }
            for (OKStickerView stickerView : okStickerViews) {
                stickerView.setSelect(true);
            }
        }
    }

    // Draw the drawing actions as a picture
    public Bitmap getBitmap(ArrayList<BaseAction> mActions) {
        // A null list yields null. An empty list yields a fully transparent editViewW × editViewH
        // bitmap. Both sizes must be positive or Bitmap.createBitmap throws. At ARGB_8888, a 1080
        // × 1920 canvas takes about 8.3 MB.
        if (mActions == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(editViewW, editViewH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (BaseAction action : mActions) {
            action.draw(canvas);
        }
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        return bitmap;
    }

    // Show brush preview
    private void showBrushPreview() {
        // Restarts the one-second hide countdown used by the delayed task below.
        brushChangeTime = System.currentTimeMillis();
        brushPreviewView.setVisibility(View.VISIBLE);
        // Raised above the other children so the preview is drawn on top of the content.
        editView.bringChildToFront(brushPreviewView);
        brushPreviewView.circleView.invalidate();
        rlMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each preview call stamps brushChangeTime, and a delayed task hides the preview
                // only if a full second has passed since the latest change. With changes at 0 ms
                // and 600 ms, the task at 1000 ms sees 400 ms and does nothing. The task at 1600
                // ms hides it.
                if (System.currentTimeMillis()- brushChangeTime >= 1000) {
                    if (brushPreviewView != null) {
                        brushPreviewView.setVisibility(View.GONE);
                    }
                }
            }
        }, 1000);
    }

    // Show eraser preview
    private void showEraserPreview() {
        brushChangeTime = System.currentTimeMillis();
        eraserPreviewView.setVisibility(View.VISIBLE);
        editView.bringChildToFront(eraserPreviewView);
        eraserPreviewView.circleView.invalidate();
        rlMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis()- brushChangeTime >= 1000) {
                    if (eraserPreviewView != null) {
                        eraserPreviewView.setVisibility(View.GONE);
                    }
                }
            }
        }, 1000);
    }

    // Brush Panel Callback
    @Override
    public void onUndo() {
        if (doodleView != null) {
            doodleView.back();
        }
    }

    // Brush Panel Callback
    @Override
    public void onRedo() {
        if (doodleView != null) {
            doodleView.recover();
        }
    }

    // Brush Panel Callback
    @Override
    public void onPaintSelect(PenType penType) {
        if (doodleView != null) {
            switch (penType) {
                case PEN:
                    doodleView.setUseBlurMask(false);  // Turn off fog shadow
                    doodleView.setType(DoodleView1.ActionType.Path);

                    brushPreviewView.setUseBlurMask(false);  // Turn off fog shadow
                    // The preview circle is resized to the current brush size on every pen change.
                    ViewGroup.LayoutParams layoutParams = brushPreviewView.circleView.getLayoutParams();
                    layoutParams.width = (int) brushPreviewView.circleView.getSize();
                    layoutParams.height = (int) brushPreviewView.circleView.getSize();
                    brushPreviewView.circleView.setLayoutParams(layoutParams); // Set preview size in real time
                    showBrushPreview();  // Show brush preview

                    break;
                case NITE:
                    doodleView.setUseBlurMask(true);  // Open the fog shadow
                    doodleView.setType(DoodleView1.ActionType.Path);

                    brushPreviewView.setUseBlurMask(true);
                    ViewGroup.LayoutParams layoutParams1 = brushPreviewView.circleView.getLayoutParams();
                    // For the blurred pen the circle is 10 px larger, so a size of 40 gives 50 ×
                    // 50 and the blurred edge stays visible.
                    layoutParams1.width = (int) brushPreviewView.circleView.getSize() + 10;  // 10 pixels more to view fog shadow
                    layoutParams1.height = (int) brushPreviewView.circleView.getSize() + 10;
                    brushPreviewView.circleView.setLayoutParams(layoutParams1); // Set preview size in real time
                    showBrushPreview();  // Show brush preview

                    break;
                // The eraser changes only the drawing mode. No preview is shown or resized.
                case ERASER:
                    doodleView.setUseBlurMask(false);  // Turn off fog shadow
                    doodleView.setType(DoodleView1.ActionType.Earser);
                    break;
            }
        }
    }

    // Brush Panel Callback
    @Override
    public void hideBrushPanel() {
        showTop();
    }

    // Brush Panel Callback: save the brush drawing as a sticker
    @Override
    public void saveDoodle(boolean showEditTool) {
        // The move target is cleared before the doodle layer is hidden, so the move control does
        // not follow an old view.
        currentMoveView = null;
        btPreview.setVisibility(View.VISIBLE);
        btDoodle.setEnabled(true);
        doodleView.setVisibility(View.GONE);
        // 108: video background
        if (template.backgroundElement.backgroundType == 108
                && !backgroundVideoView.isPlaying()) {
            backgroundVideoView.play();
        }
        // Save the brushed image as a sticker file
        if (doodleView.needSaveBrush()) {
            Bitmap bitmap = doodleView.getBitmap();
            // The current time in milliseconds makes each saved brush file name distinct.
            String brushName = "brush_" + System.currentTimeMillis() + ".jpg";
            ThreadHelper.runBackground(new Runnable() {
                @Override
                public void run() {
                    FileUtil.checkDir(ResManager.getInstance().resourceDir + "/sticker/");
                    ImageUtil.saveBitmapPng(bitmap, ResManager.getInstance().resourceDir + "/sticker/" + brushName);
                }
            });
            MathUtil.Rect rect = doodleView.getRect();
            // Without a bitmap or bounds no sticker is created, though the background file write
            // has already been scheduled.
            if (bitmap != null && rect != null) {
                StickerElement stickerElement = new StickerElement();
                stickerElement.stickerName = brushName;
                stickerElement.stickerGroup = "HanderBrush";
                stickerElement.type = 202;
                // Aspect ratio of the drawn area, so 300 × 150 gives 2.
                stickerElement.radio = rect.width / rect.height;

                // The sticker frame grows by one icon width and shifts by half of it on each side,
                // so the drawing keeps its place with room for the handles. For a 200 × 100 area
                // at (50, 80) and an icon width of 40, the frame is 240 × 140 at (30, 60).
                int pmWidth = (int) rect.width + OKStickerView.ICON_WIDTH;
                int pmHeight = (int) rect.height + OKStickerView.ICON_WIDTH;
                int pmLeft = (int) (rect.x - OKStickerView.ICON_WIDTH/2);
                int pmTop = (int) (rect.y - OKStickerView.ICON_WIDTH/2);


                currentStickerEditView = createStickerElement(pmLeft, pmTop, pmWidth, pmHeight, stickerElement, bitmap);

                if (currentStickerEditView != null) {
                    if (showEditTool) {
                        currentStickerEditView.setShowBorderAndIcon(true);
                        // The sticker tool is created once. If it is already visible it is only
                        // re-initialised for the new group. Otherwise it is brought to the front
                        // and shown.
                        if (stickerTool != null && stickerTool.isShow) {
                            stickerTool.initStickerTool(stickerElement.stickerGroup);
                        } else {
                            if (stickerTool == null) {
                                stickerTool = new StickerTool(rlMain, this);
                            } else {
                                rlMain.bringChildToFront(stickerTool.panelView);
                            }
                            stickerTool.showStickerTool(stickerElement.stickerGroup);
                        }
                    }
                    // The list is created on first use, so a template without stickers can still
                    // receive the saved brush.
                    if (template.stickerElements == null) {
                        template.stickerElements = new ArrayList<>();
                    }
                    template.stickerElements.add(stickerElement);

                    // Runs 100 ms later on the UI thread. It reads currentStickerEditView as it
                    // stands at that time.
                    ThreadHelper.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            currentMoveView = currentStickerEditView;
                            updateMoveViewLocation();
                        }
                    }, 100);
                }
            }
        }
    }

    // Replace the content of the current piece
    @Override
    public void replaceCurpiece() {
        // The piece being replaced is taken out of the stored image or video count, since its
        // content is about to be swapped. With three images, one of them the current piece,
        // "imageCount" is saved as 2.
        mediaSelectMode = 1001;
        int imageCount = measureImageCount();
        int videoCount = measureVideoCount();
        if (currentImageEditView != null && currentImageEditView.isHasContent()) {
            if (!currentImageEditView.isVideo()) {
                imageCount = imageCount - 1;
            } else {
                videoCount = videoCount - 1;
            }
        }
        SharePreferenceUtil.save("imageCount", imageCount);
        SharePreferenceUtil.save("videoCount", videoCount);
        gotoSelectPhoto(PictureMimeType.ofAll(), false);
    }

    // Show the filter panel for the given target
    @Override
    public void onFilterClick(int type) {
        // Type 1 is the image, 0 the background and 2 the sticker. The intensity bar is shown only
        // when a filter other than "original.png" is set. Types 2 and 3 always hide it.
        if (type == 1) { // Image
            if (currentImageEditView != null) {
                if (currentImageEditView.getMediaElement() != null && currentImageEditView.getMediaElement().filter != null && !currentImageEditView.getMediaElement().filter.lookUpImage.equals("original.png")) {
                    flFilterIntensity.setVisibility(View.VISIBLE);
                } else {
                    flFilterIntensity.setVisibility(View.GONE);
                }
                // The filter panel is created once. Later calls only bring it to the front before
                // showing it.
                if (filterEditPanel == null) {
                    filterEditPanel = new FilterEditPanel(this, rlMain, this);
                } else {
                    rlMain.bringChildToFront(filterEditPanel.panelView);
                }
                if (currentImageEditView.getMediaElement() != null) {
                    filterEditPanel.showFilterEditPanel(currentImageEditView.getMediaElement().filter, type);
                    if (currentImageEditView.getMediaElement().filter != null) {
                        // Intensity is stored as a fraction and shown in hundredths, so 0.75
                        // becomes 75 on the seek bar.
                        seekFilter.setProgress((int) (currentImageEditView.getMediaElement().filter.intensity * 100));
                    }
                } else {
                    filterEditPanel.showFilterEditPanel((Filter) null, type);
                }
                btPreview.setVisibility(View.GONE);
            }
        } else if (type == 0) { //BG
            if (template.backgroundElement.filter != null
                    && !template.backgroundElement.filter.lookUpImage.equals("original.png")) {
                flFilterIntensity.setVisibility(View.VISIBLE);
            } else {
                flFilterIntensity.setVisibility(View.GONE);
            }
            if (filterEditPanel == null) {
                filterEditPanel = new FilterEditPanel(this, rlMain, this);
            } else {
                rlMain.bringChildToFront(filterEditPanel.panelView);
            }
            if (template.backgroundElement.filter != null) {
                filterEditPanel.showFilterEditPanel(template.backgroundElement.filter, type);
                seekFilter.setProgress((int) (template.backgroundElement.filter.intensity * 100));
            } else {
                filterEditPanel.showFilterEditPanel((Filter) null, type);
            }
            btPreview.setVisibility(View.GONE);
        } else if (type == 2) { //Sticker
            if (currentStickerEditView != null) {
                flFilterIntensity.setVisibility(View.GONE);
                if (filterEditPanel == null) {
                    filterEditPanel = new FilterEditPanel(this, rlMain, this);
                } else {
                    rlMain.bringChildToFront(filterEditPanel.panelView);
                }
                // Assumes the selected sticker's content view is a StickerImageView. Any other
                // view would throw ClassCastException here.
                StickerImageView stickerImageView = (StickerImageView) (currentStickerEditView.getContentView());
                StickerElement stickerElement = stickerImageView.stickerElement;
                if (stickerElement.filter != null) {
                    filterEditPanel.showFilterEditPanel(stickerElement.filter, type);
                } else {
                    filterEditPanel.showFilterEditPanel((Filter) null, type);
                }
                btPreview.setVisibility(View.GONE);
            }
        } else if (type == 3) {
            if (currentImageEditView != null) {
                flFilterIntensity.setVisibility(View.GONE);
                if (filterEditPanel == null) {
                    filterEditPanel = new FilterEditPanel(this, rlMain, this);
                } else {
                    rlMain.bringChildToFront(filterEditPanel.panelView);
                }
                filterEditPanel.showFilterEditPanel((Filter) null, type);
                btPreview.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTrimClick(int type) {
        // Type 0 trims the background video, but only when the background has media. Type 1 trims
        // the selected item.
        if (type == 0) {
            if (template.backgroundElement.mediaElement != null) {
                mediaSelectMode = 1000;
                gotoVideoEditPage(backgroundVideoView.getVideoPath(), backgroundVideoView);
            }
        } else if (type == 1) {
            if (currentImageEditView != null) {
                mediaSelectMode = 1001;
                gotoVideoEditPage(currentImageEditView.getVideoPath(), currentImageEditView);
            }
        }
    }

    @Override
    public void onFrameClick() {
        if (currentImageEditView != null) {
            if (frameEditPanel == null) {
                frameEditPanel = new FrameEditPanel(this, rlMain, this);
            }
            // Opening the frame panel again while it is already showing does nothing.
            if (!frameEditPanel.isShow) {
                // The dynamic view's location is saved before the panel opens and shifts the edit
                // area.
                currentImageEditView.getDynamicView().saveLocation(editViewW, editViewH);
                frameEditPanel.setListener(new FrameEditPanel.OnScrollListener() {
                    @Override
                    public void onScroll(float dis) {
                        // The panel is 255dp tall. Scrolling adds dis to that offset for the edit
                        // area.
                        changeEditView(DensityUtil.dp2px(255) + dis);
                    }
                });
                frameEditPanel.showFrameEditPanel(currentImageEditView.getDynamicView().getElements());
                hideTop(DensityUtil.dp2px(255));
            }
        }
    }

    @Override
    public void onDeleteText() {
        if (currentTextStickerView != null) {
            onDeleteClick(currentTextStickerView);
        }
    }

    @Override
    public void onDeleteSticker() {
        if (currentStickerEditView != null) {
            onDeleteClick(currentStickerEditView);
        }
    }

    @Override
    public void onDuplicate(int stickerType) {
        if (stickerType == 2) {
            if (currentTextStickerView != null) {
                TextElement textElement = new TextElement();
                ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement().copy(textElement);
                textElement.roration = currentTextStickerView.getRotation();
                textElement.alpha = currentTextStickerView.getContentView().getAlpha();

                Log.e("EditActivity", "onDuplicate1: " + textElement.fontSize);
                // place the copy 25dp away, on the side that still fits inside the edit area
                float x;
                float y;
                // If stepping right would pass the right edge, step left instead, clamped at 0.
                // For example, with a width of 1000, x 900 and a view width of 200, x becomes 900
                // minus 25dp.
                if (currentTextStickerView.getX() + currentTextStickerView.getWidth() + DensityUtil.dp2px(25) > levelEditView.getWidth()) {
                    x = currentTextStickerView.getX() - DensityUtil.dp2px(25);
                    if (x < 0) {
                        x = 0;
                    }
                } else {
                    x = currentTextStickerView.getX() + DensityUtil.dp2px(25);
                }
                if (currentTextStickerView.getY() + currentTextStickerView.getHeight() + DensityUtil.dp2px(25) > levelEditView.getHeight()) {
                    y = currentTextStickerView.getY() - DensityUtil.dp2px(25);
                    if (y < 0) {
                        y = 0;
                    }
                } else {
                    y = currentTextStickerView.getY() + DensityUtil.dp2px(25);
                }
                currentTextStickerView.setShowBorderAndIcon(false);

                if (template.textElements == null) {
                    template.textElements = new ArrayList<>();
                }
                // The text element is registered in the template before its view is created. The
                // sticker branch registers its element after creating the view.
                template.textElements.add(textElement);
                // The width and height arguments are read from the original view before
                // currentTextStickerView is reassigned, so the copy gets the original's size.
                currentTextStickerView = createTextElement((int) x, (int) y, currentTextStickerView.getWidth(), currentTextStickerView.getHeight(), textElement);
                if (currentTextStickerView != null) {
                    currentTextStickerView.setShowBorderAndIcon(true);
                    currentMoveView = currentTextStickerView;
                    updateMoveViewLocation();
                }
            }
        } else if (stickerType == 1) {
            if (currentStickerEditView != null) {
                StickerElement stickerElement = new StickerElement();
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.copy(stickerElement);
                stickerElement.roration = currentStickerEditView.getRotation();
                // getStickerAlpha is on a 0..255 scale and the element stores 0..1. For example,
                // 204 becomes 0.8.
                stickerElement.alpha = ((StickerImageView) currentStickerEditView.getContentView()).getStickerAlpha() / 255f;
                // place the copy 25dp away, on the side that still fits inside the edit area
                float x;
                float y;
                if (currentStickerEditView.getX() + currentStickerEditView.getWidth() + DensityUtil.dp2px(25) > levelEditView.getWidth()) {
                    x = currentStickerEditView.getX() - DensityUtil.dp2px(25);
                    if (x < 0) {
                        x = 0;
                    }
                } else {
                    x = currentStickerEditView.getX() + DensityUtil.dp2px(25);
                }
                if (currentStickerEditView.getY() + currentStickerEditView.getHeight() + DensityUtil.dp2px(25) > levelEditView.getHeight()) {
                    y = currentStickerEditView.getY() - DensityUtil.dp2px(25);
                    if (y < 0) {
                        y = 0;
                    }
                } else {
                    y = currentStickerEditView.getY() + DensityUtil.dp2px(25);
                }
                currentStickerEditView.setShowBorderAndIcon(false);
                currentStickerEditView = createStickerElement((int) x, (int) y, currentStickerEditView.getWidth(), currentStickerEditView.getHeight(), stickerElement, true);
                if (currentStickerEditView != null) {
                    currentStickerEditView.setShowBorderAndIcon(true);
                    currentMoveView = currentStickerEditView;
                    updateMoveViewLocation();
                }
                if (template.stickerElements == null) {
                    template.stickerElements = new ArrayList<>();
                }
                template.stickerElements.add(stickerElement);
            }
        }
    }

    @Override
    public void onNudge(final int type) {
        View contentView = null;
        // Type 2 is text, 1 is a sticker, and 0 is the selected media group. A null content view
        // shows no panel.
        if (type == 2) {
            try {
                contentView = currentTextStickerView;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return;
            }
        } else if (type == 1) {
            contentView = currentStickerEditView;
        } else if (type == 0) {
            contentView = currentImageEditView.getDynamicView();
        }
        if (contentView != null) {
            if (nudgeEditPanel == null) {
                nudgeEditPanel = new NudgeEditPanel(this, rlMain, this);
            } else {
                rlMain.bringChildToFront(nudgeEditPanel.panelView);
            }
            hideTop(DensityUtil.dp2px(210));
            // Rotation is normalised to the range (-180, 180] for the panel. For example, 270
            // becomes -90.
            int rotation = (int) (contentView.getRotation() > 180 ? contentView.getRotation() - 360 : contentView.getRotation());
            // The size is passed relative to MAX_SIZE, using the width after scaling. For example,
            // a width of 400 at scale 1.5 with MAX_SIZE 1200 gives 0.5.
            nudgeEditPanel.showNudgeEditPanel(contentView.getWidth() * contentView.getScaleX() / MAX_SIZE, rotation, contentView.getX(), contentView.getY(), type);
        }
    }

    @Override
    public void onDeleteMedia(boolean refreshBackground) {
        if (currentImageEditView != null) {
            dynamicViews.remove(currentImageEditView.getDynamicView());
            levelEditView.removeView(currentImageEditView.getDynamicView());
            for (ImageEditView1 imageEditView1 : currentImageEditView.getDynamicView().getEditView1List()) {
                // coverImageViews and imageEditViews are parallel lists, so the same index is
                // removed from both. Views that are not in the lists are skipped.
                int index = imageEditViews.indexOf(imageEditView1);
                if (index >= 0 && index < imageEditViews.size()) {
                    coverImageViews.remove(index);
                    imageEditViews.remove(index);
                }
                // The control view is hidden for every view in the group, including ones that are
                // not in imageEditViews.
                imageEditView1.showControView(false);
                // Only a view that holds video content has a surface to release.
                if (imageEditView1.isHasContent() && imageEditView1.isVideo()) {
                    imageEditView1.deleteVideoSurface();
                }
            }
            if (template.cutPieceElements != null) {
                // The element list of the removed group is dropped from the template as well.
                template.cutPieceElements.remove(currentImageEditView.getDynamicView().getElements());
            }

            if (refreshBackground) {
                // The borders are hidden and the top bar restored only when a refresh is
                // requested.
                hideAllBorder(true, true, true);
                if (flTop.getVisibility() == View.GONE) {
                    showTop();
                }
            }
        }
    }

    @Override
    public void onOpacityClick(final int opacityType) {
        // 255 (fully opaque) is passed to the panel for any other type, or when nothing is
        // selected.
        int alpha = 255;
        if (opacityType == 2) {
            try {
                if (currentTextStickerView != null) {
                    // View alpha is 0..1 and the panel works on 0..255. For example, 0.5 becomes
                    // 127 after truncation.
                    alpha = (int) (currentTextStickerView.getContentView().getAlpha() * 255f);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return;
            }
        } else if (opacityType == 1) {
            if (currentStickerEditView != null) {
                alpha = ((StickerImageView) currentStickerEditView.getContentView()).getStickerAlpha();
            }
        }
        if (opacityEditPanel == null) {
            opacityEditPanel = new OpacityEditPanel(rlMain, this);
        } else {
            rlMain.bringChildToFront(opacityEditPanel.panelView);
        }
        opacityEditPanel.showBrushOpacityEditPanel(opacityType, alpha);
    }

    @Override
    public void onReplaceBg() {
        if (bgEditPanel == null) {
            // The panel is created once and reused. On reuse it is brought above the other
            // children of rlMain.
            bgEditPanel = new BgEditPanel(this, rlMain, this);
        } else {
            rlMain.bringChildToFront(bgEditPanel.panelView);
        }
        // The scroll listener is replaced on every open.
        bgEditPanel.setListener(new BgEditPanel.OnScrollListener() {
            @Override
            public void onScroll(float dis) {
                changeEditView(DensityUtil.dp2px(255) + dis);
            }
        });
        bgEditPanel.showBgEditPanel(template.backgroundElement);
        hideTop(DensityUtil.dp2px(255));
    }

    @Override
    public void downloadOpencvSo() {
        // The download is started before its progress dialog is shown.
        ResManager.getInstance().downloadOpencv();
        OpencvDownloadDialog dialog = new OpencvDownloadDialog(this, new DownloadCallback() {
            @Override
            public void onDownloadFinished() {
                // A download can finish without the library file existing; in that case nothing
                // happens.
                if (ResManager.getInstance().opencvPath().exists()) {
                    try {
                        // Loading succeeds only from an absolute path. On success, the outline
                        // action that needed the library is run again with argument 1.
                        System.load(ResManager.getInstance().opencvPath().getAbsolutePath());
                        ConfigManager.getInstance().opencvLoad = true;
                        outlineClick(1);
                    } catch (UnsatisfiedLinkError e) {
                        // The flag is reset on a failed load, so a later attempt tries again.
                        ConfigManager.getInstance().opencvLoad = false;
                        ToastUtil.showMessageShort("System load Opencv error,please try again");
                    }
                }
            }

            @Override
            public void onDownloadFailed() {
                OpencvDownFailDialog opencvDownFailDialog = new OpencvDownFailDialog(EditActivity.this, new OpencvDownFailDialog.opencvDownfailCallback() {
                    @Override
                    public void retry() {
                        // Each retry starts a new download and shows a fresh dialog.
                        downloadOpencvSo();
                    }
                }, "Preparing AI plugin for\nStroke Effect");
                opencvDownFailDialog.show();
            }

            @Override
            public void onDownloadCancel() {
                ResManager.getInstance().cancelDownloadOpencv();
            }
        }, 1);
        dialog.show();
    }

    @Override
    public void toAlbum() {
        // Mode 1000 marks the selection as targeting the background; 1001 targets the current
        // item. The same values are used in onTrimClick.
        mediaSelectMode = 1000;
        backgroundVideoView.pause();
        int imageCount = measureImageCount();
        int videoCount = measureVideoCount();
        // the media already used as background is not counted again
        if (template.backgroundElement != null && (template.backgroundElement.backgroundType == 105 || template.backgroundElement.backgroundType == 107) && template.backgroundElement.backgroundPath != null) {
            imageCount--;
        } else if (template.backgroundElement != null && template.backgroundElement.backgroundType == 108 && template.backgroundElement.backgroundPath != null) {
            videoCount--;
        }
        // The adjusted counts are stored before the picker opens, so the picker can read them from
        // preferences.
        SharePreferenceUtil.save("imageCount", imageCount);
        SharePreferenceUtil.save("videoCount", videoCount);
        gotoSelectPhoto(PictureMimeType.ofAll(), false);
    }

    @Override
    public void onSelectBg(Background bg) {
        // The bitmap is sampled down toward the edit area's size. If decoding fails, the
        // background and template are left unchanged.
        Bitmap bgBitmap = ImageUtil.decodeSampledBitmap(ResManager.getInstance().bgPath(bg.fileName).getPath(), editViewW, editViewH);
        if (bgBitmap != null) {
            background.setImage(bgBitmap);
            setBackgroundCenterCrop(bgBitmap.getWidth(), bgBitmap.getHeight());
            background.setVisibility(View.VISIBLE);
            // The background video is removed so the still image shows, and the type becomes 107
            // to match.
            backgroundVideoView.deleteVideo();
            template.backgroundElement.backgroundPath = bg.fileName;
            template.backgroundElement.group = bg.group;
            template.backgroundElement.backgroundType = 107;
            template.backgroundElement.free = bg.free;
            // Listeners are told that the background changed. The two flags are passed as false
            // and true.
            EventBus.getDefault().post(new BgChangeEvent(false, true));
        }
    }

    @Override
    public void onFilterSelect(Filter filter, int type) {
        if (type != 2) {
            Filter filterSelect = null;
            // One copy per filter name is kept, so intensity changes survive reselecting the same
            // filter. The incoming filter is copied rather than modified.
            for (Filter fil : filters) {
                if (filter.name.equals(fil.name)) {
                    filterSelect = fil;
                    break;
                }
            }
            if (filterSelect == null) {
                filterSelect = filter.copy();
                filters.add(filterSelect);
            }
            // The "original.png" lookup hides the intensity slider.
            if ("original.png".equals(filterSelect.lookUpImage)) {
                flFilterIntensity.setVisibility(View.GONE);
            } else {
                flFilterIntensity.setVisibility(View.VISIBLE);
            }
            // Intensity 0..1 maps to seek progress 0..100. For example, 0.75 becomes 75.
            seekFilter.setProgress((int) (filterSelect.intensity * 100));
            if (currentImageEditView != null && currentImageEditView.getMediaElement() != null) {
                currentImageEditView.getMediaElement().filter = filterSelect;
                if (!currentImageEditView.isVideo()) {
                    currentImageEditView.updateFilter();
                } else {
                    currentImageEditView.updateVideoParams();
                }
            } else {
                template.backgroundElement.filter = filterSelect;
                updateBackgroundFilter();
            }
        } else {
            // Type 2 applies the filter straight to the selected sticker without caching it in
            // filters.
            if (currentStickerEditView != null) {
                ((StickerImageView) currentStickerEditView.getContentView()).stickerElement.filter = filter;
                ((StickerImageView) currentStickerEditView.getContentView()).setFilter(filter);
            }
        }
        Log.e("EditActivity", "onFilterSelect: ");
    }

    @Override
    public void onMove(final DynamicView dynamicView, float x, float y) {
        if (flTop.getVisibility() == View.GONE) {
            showTop();
        }
        // The distance is measured between the centre of the dragged view and the centre of the
        // edit area. The view/2 terms use integer division.
        int topDis = (int) Math.abs(y + dynamicView.getHeight() / 2 - editViewH / 2);
        int leftDis = (int) Math.abs(x + dynamicView.getWidth() / 2 - editViewW / 2);
        // snap to the center lines when close enough
        if (leftDis < 20) {
            helperView.setVisibility(View.VISIBLE);
            dynamicView.setX((editViewW - dynamicView.getWidth()) / 2);
        } else {
            helperView.setVisibility(View.INVISIBLE);
        }
        // This branch never hides the helper, so it stays visible when either axis snapped.
        if (topDis < 20) {
            helperView.setVisibility(View.VISIBLE);
            dynamicView.setY((editViewH - dynamicView.getHeight()) / 2);
        }
        editView.bringChildToFront(helperView);
        updateGradationView();
    }

    @Override
    public void front() {
        // The layer choice is closed and the selection cleared even when nothing was selected.
        if (currentGradationView != null) {
            levelEditView.bringChildToFront(currentGradationView);
            Log.e("EditActivity", "front: ");
            rearrange();
        }
        gradationView.setVisibility(View.INVISIBLE);
        currentGradationView = null;
        hideAllBorder(true, true);
        if (flTop.getVisibility() == View.GONE) {
            showTop();
        }
    }

    @Override
    public void back() {
        // bring every other child to the front so the selected one ends up at the bottom
        if (currentGradationView != null) {
            // Snapshot the children first, because every bringChildToFront call changes the child
            // indices. Walking them in the old order keeps the other children in their relative
            // order, and the selected child ends up at index 0.
            viewMap.clear();
            for (int i = 0; i < levelEditView.getChildCount(); i++) {
                viewMap.put(i, levelEditView.getChildAt(i));
            }
            for (int i = 0; i < levelEditView.getChildCount(); i++) {
                if (viewMap.get(i) != currentGradationView) {
                    levelEditView.bringChildToFront(viewMap.get(i));
                }
            }
            rearrange();
        }
        gradationView.setVisibility(View.INVISIBLE);
        currentGradationView = null;
        hideAllBorder(true, true);
        if (flTop.getVisibility() == View.GONE) {
            showTop();
        }
    }

    @Override
    public void frontWard() {
        // move the selected child one level up by reordering it and the children above the next one
        if (currentGradationView != null) {
            // The index is read before the snapshot is taken, so it matches the keys used in
            // viewMap.
            int index = levelEditView.indexOfChild(currentGradationView);
            viewMap.clear();
            for (int i = 0; i < levelEditView.getChildCount(); i++) {
                viewMap.put(i, levelEditView.getChildAt(i));
            }
            // Example with children A, B, C, D and B selected (index 1). Bringing B to the front
            // gives A, C, D, B; bringing D (old index 3) to the front then gives A, C, B, D. So B
            // moves one level up, directly above C. When the selected child is already on top, the
            // order does not change.
            for (int i = 0; i < levelEditView.getChildCount(); i++) {
                if (i == index) {
                    levelEditView.bringChildToFront(viewMap.get(i));
                } else if (i >= index + 2) {
                    levelEditView.bringChildToFront(viewMap.get(i));
                }

            }
            rearrange();
        }
        gradationView.setVisibility(View.INVISIBLE);
        currentGradationView = null;
        hideAllBorder(true, true);
        if (flTop.getVisibility() == View.GONE) {
            showTop();
        }
    }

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

    // errorType: 1 = crop decode, 2 = edit decode, 3 = encode
    @Subscribe(threadMode = ThreadMode.MAIN)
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
        // The report is sent and forgotten: both failure and response are ignored, and the
        // response is closed.
        PostMan.getInstance().postRequest("report", request, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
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

    @Override
    public void outlineClick(int type) {
        // Type 2 edits the selected text sticker and type 1 the selected image sticker. Other
        // types, or no selection, do nothing.
        if (type == 2) {
            if (currentTextStickerView != null) {
                if (outlineEditPanel == null) {
                    outlineEditPanel = new TextOutlineEditPanel(EditActivity.this, rlMain, this);
                } else {
                    // A reused panel is raised above views added since it was built, or it could
                    // be drawn underneath them.
                    rlMain.bringChildToFront(outlineEditPanel.panelView);
                }
                // Hides the top area by the panel's height so the panel has room to show.
                hideTop(DensityUtil.dp2px(210.0F));
                TextElement textElement = ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement();
                outlineEditPanel.showOutlineEditPanel(textElement.outlineSize, textElement.outlineColor, type);
            }
        } else if (type == 1) {
            if (currentStickerEditView != null) {
                if (outlineEditPanel == null) {
                    outlineEditPanel = new TextOutlineEditPanel(EditActivity.this, rlMain, this);
                } else {
                    rlMain.bringChildToFront(outlineEditPanel.panelView);
                }
                hideTop(DensityUtil.dp2px(210.0F));
                StickerElement stickerElement = ((StickerImageView) currentStickerEditView.getContentView()).stickerElement;
                outlineEditPanel.showOutlineEditPanel(stickerElement.outlineSize, stickerElement.outlineColor, type);
            }
        }
    }

    @Override
    public void shadowClick(int type) {
        // Same type mapping as outlineClick. The shadow panel is seeded with size, opacity and
        // colour from the selected element.
        if (type == 2) {
            if (currentTextStickerView != null) {
                if (shadowEditPanel == null) {
                    shadowEditPanel = new TextShadowEditPanel(EditActivity.this, rlMain, this);
                } else {
                    rlMain.bringChildToFront(shadowEditPanel.panelView);
                }
                hideTop(DensityUtil.dp2px(210.0F));
                TextElement textElement = ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement();
                shadowEditPanel.showShadowEditPanel(textElement.shadowSize, textElement.shadowOpacity, textElement.shadowColor, type);
            }
        } else if (type == 1){
            if (currentStickerEditView != null) {
                if (shadowEditPanel == null) {
                    shadowEditPanel = new TextShadowEditPanel(EditActivity.this, rlMain, this);
                } else {
                    rlMain.bringChildToFront(shadowEditPanel.panelView);
                }
                hideTop(DensityUtil.dp2px(210.0F));
                StickerElement stickerElement = ((StickerImageView) currentStickerEditView.getContentView()).stickerElement;
                shadowEditPanel.showShadowEditPanel(stickerElement.shadowSize, stickerElement.shadowOpacity, stickerElement.shadowColor, type);
            }
        }

    }

    @Override
    public void spacingClick() {
        if (currentTextStickerView != null) {
            if (spacingEditPanel == null) {
                spacingEditPanel = new TextSpacingEditPanel(EditActivity.this, rlMain, this);
            } else {
                rlMain.bringChildToFront(spacingEditPanel.panelView);

            }
            hideTop(DensityUtil.dp2px(210.0F));
            TextElement textElement = ((StrokeTextView) currentTextStickerView.getContentView()).getTextElement();
            spacingEditPanel.showSpacingEditPanel(textElement.wordSpacing, textElement.lineSpacing);
        }
    }

    @Override
    public void onBrushClick() {
        if (brushPanel == null) {
            brushPanel = new BrushPanel(rlMain, this);
        } else {
            rlMain.bringChildToFront(brushPanel.panelView);
        }
        hideTop(DensityUtil.dp2px(220.0F));
        brushPanel.showBurshPanel();
    }

    @Override
    public void colorBrush() {
        if (doodleView != null) {
            if (materailEditPanel == null) {
                materailEditPanel = new MaterailEditPanel(EditActivity.this, rlMain, this);
            } else {
                rlMain.bringChildToFront(materailEditPanel.panelView);
            }
            hideTop(DensityUtil.dp2px(255.0F));
            // The listener is replaced on every call. Scrolling adds dy to the 255 dp panel height
            // so the edit area follows the panel as it moves.
            materailEditPanel.setListener(new MaterailEditPanel.OnScrollListener() {
                @Override
                public void onScroll(float dy) {
                    changeEditView(DensityUtil.dp2px(255.0F) + dy);
                }
            });
            materailEditPanel.showMaterailEditPanel(doodleView.getMaterail(), doodleView.getColor(), 2);
        }
    }

    @Override
    public void brushSizeClick() {
        if (doodleView != null) {
            if (brushSizeEditPanel == null) {
                brushSizeEditPanel = new BrushSizeEditPanel(rlMain, this);
            } else {
                rlMain.bringChildToFront(brushSizeEditPanel.panelView);
            }
            hideTop(DensityUtil.dp2px(210.0F));
            // The size shown depends on whether the brush (Path) or the eraser (Earser) is active.
            if (doodleView.getType() == DoodleView1.ActionType.Path) {
                brushSizeEditPanel.showBrushSizeEditPanel(doodleView.getSize());
            } else if (doodleView.getType() == DoodleView1.ActionType.Earser) {
                brushSizeEditPanel.showBrushSizeEditPanel(doodleView.getEraserSize());
            }
        }
    }

    @Override
    public void brushOpacityClick() {
        if (doodleView != null) {
            if (brushOpacityEditPanel == null) {
                brushOpacityEditPanel = new BrushOpacityEditPanel(rlMain, this);
            } else {
                rlMain.bringChildToFront(brushOpacityEditPanel.panelView);
            }
            hideTop(DensityUtil.dp2px(210.0F));
            // The opacity shown follows the same brush/eraser choice as brushSizeClick.
            if (doodleView.getType() == DoodleView1.ActionType.Path) {
                brushOpacityEditPanel.showBrushOpacityEditPanel(doodleView.getCurrentAlpha());
            } else if (doodleView.getType() == DoodleView1.ActionType.Earser) {
                brushOpacityEditPanel.showBrushOpacityEditPanel(doodleView.getCurrentEraserAlpha());
            }
        }
    }

    @Override
    public void hideTool() {
        // After borders are cleared, the move target is dropped only if it no longer shows its
        // border. The move handle is then hidden.
        hideAllBorder(true, true);
        if (currentMoveView != null) {
            if (!currentMoveView.isShowBorderAndIcon()) {
                currentMoveView = null;
                moveView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setBrushSize(int size) {
        if (doodleView == null) return;
        if (doodleView.getType() == DoodleView1.ActionType.Path) {
            doodleView.setSize(size);
            brushPreviewView.setSize(size);
            // With a blur mask the preview circle is made 10 px larger than the brush. A size of
            // 30 gives a 40 × 40 circle.
            if (this.brushPreviewView.circleView.getUseBlurMask()) {
                ViewGroup.LayoutParams layoutParams = this.brushPreviewView.circleView.getLayoutParams();
                layoutParams.height = size + 10;
                layoutParams.width = size + 10;
                this.brushPreviewView.circleView.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = this.brushPreviewView.circleView.getLayoutParams();
                layoutParams.width = size;
                layoutParams.height = size;
                this.brushPreviewView.circleView.setLayoutParams(layoutParams);
            }
            showBrushPreview();
        } else {
            doodleView.setEraserSize(size);
            eraserPreviewView.setSize(size);
            // The eraser preview is reset to full alpha when its size changes.
            eraserPreviewView.setAlpha(255);
            ViewGroup.LayoutParams layoutParams = this.eraserPreviewView.circleView.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            this.eraserPreviewView.circleView.setLayoutParams(layoutParams);
            showEraserPreview();
        }
    }

    @Override
    public void setOpacity(int alpha) {
        if (doodleView == null) return;
        if (doodleView.getType() == DoodleView1.ActionType.Path) {
            doodleView.setCurrentAlpha(alpha);
            brushPreviewView.setAlpha(alpha);
            showBrushPreview();
        } else {
            doodleView.setCurrentEraserAlpha(alpha);
            eraserPreviewView.setAlpha(alpha);
            showEraserPreview();
        }
    }

    @Override
    public void onBrushPanleHide() {
        showTop();
    }

    @Override
    public void onDownloadFinished() {
        Log.e("EditActivity", "onDownloadFinished: ");
        Log.e("EditActivity", "createTemplate: 2222222");
        // Assets are ready, so the template can be built now.
        createTemplate();
    }

    @Override
    public void onDownloadFailed() {
        ToastUtil.showMessageLong("Network Error,Assets download failed");
        // Finishing is posted to the UI thread with a 50 ms delay, after the toast has been
        // queued.
        ThreadHelper.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The exit counter only advances when both asset flags are set. onDownloadCancel
                // applies the same rule.
                if (ConfigManager.getInstance().newAsset && ConfigManager.getInstance().showAsset) {
                    SharePreferenceUtil.save("exitFromEdit", SharePreferenceUtil.readInt("exitFromEdit") + 1);
                }
                finish();
            }
        }, 50L);
    }

    @Override
    public void onDownloadCancel() {
        // The pending download is cancelled before the activity finishes.
        ResManager.getInstance().cancel();
        if (ConfigManager.getInstance().newAsset && ConfigManager.getInstance().showAsset) {
            SharePreferenceUtil.save("exitFromEdit", SharePreferenceUtil.readInt("exitFromEdit") + 1);
        }
        finish();
    }

    @Override
    public void sureBackEdit() {
        // The export dialog is closed and any running export is cancelled before leaving, so
        // neither outlives the screen.
        if (exportDialog != null) {
            exportDialog.dismiss();
        }
        if (videoExporter != null) {
            videoExporter.cancelExport();
        }
        backAction();
    }

    @Override
    public void onViewSizeChange(float scale, int viewType) {
        // The panel sends a scale factor, not pixels. For example, a MAX_SIZE of 1000 and a scale
        // of 0.5 give a width of 500. viewType 0 is the image view, 1 the sticker and 2 the text
        // sticker; any other value is ignored.
        float newViewWidth = MAX_SIZE * scale;
        if (viewType == 0) {
            if (currentImageEditView != null) {
                currentImageEditView.getDynamicView().resetLocationWidthSize(newViewWidth);
                // Only the image case moves the delete button, because resetLocationIcon takes an
                // ImageEditView1.
                resetLocationIcon(currentImageEditView);
            }
        } else if (viewType == 1) {
            if (currentStickerEditView != null) {
                currentStickerEditView.resetLocationWidthSize(newViewWidth);

            }
        } else if (viewType == 2) {
            if (currentTextStickerView != null) {
                currentTextStickerView.resetLocationWidthSize(newViewWidth);

            }
        }
    }

    // Places the delete button at the rotated and scaled top-right corner of the view, kept inside the edit area
    public void resetLocationIcon(ImageEditView1 dynamicView) {
        DynamicView dynamicView1 = dynamicView.getDynamicView();
        dynamicView1.setSelect(true);
        if (deleteBtn != null) {
            // Anchor point before transforming: the view's right edge and top edge, each pulled in
            // by half of the 40 dp delete button, so the button's centre sits just inside that
            // corner.
            float x = dynamicView1.getX() + dynamicView.getX() + dynamicView.width - DensityUtil.dp2px(40.0F) / 2.0F;
            float y = dynamicView1.getY() + dynamicView.getY() + DensityUtil.dp2px(40.0F) / 2.0F;
            Log.e("EditActivity", "showIcon: width : " + dynamicView.width);
            Log.e("EditActivity", "showIcon: x: " + x + " y: " + y + " rotation: " + dynamicView1.getRotation() + " scale: " + dynamicView1.getScaleX());
            float[] point = new float[]{x, y};
            Matrix matrix = new Matrix();
            // Rotation is applied first, then scale, both about the view's centre. getWidth() and
            // getHeight() are ints, so the halving is integer division and an odd size drops half
            // a pixel.
            matrix.setRotate(dynamicView1.getRotation(), dynamicView1.getX() + (dynamicView1.getWidth()) / 2, dynamicView1.getY() + (dynamicView1.getHeight()) / 2);
            matrix.postScale(dynamicView1.getScaleX(), dynamicView1.getScaleY(), dynamicView1.getX() + (dynamicView1.getWidth() ) / 2, dynamicView1.getY() + (dynamicView1.getHeight() ) / 2);
            matrix.mapPoints(point);
            Log.e("EditActivity", "showIcon: opt :" + point[0] + " " + point[1]);
            // Clamps the button to the edit area. With a 40 dp button of 120 px and editViewW
            // 1080, a mapped centre of 1050 gives 1050 + 60 > 1080, so the button is pinned at x =
            // 960. A centre of 40 gives 40 - 60 < 0, so it is pinned at 0.
            if (point[0] + DensityUtil.dp2px(40.0F) / 2.0F > editViewW) {
                deleteBtn.setX(editViewW - DensityUtil.dp2px(40.0F));
            } else if (point[0] - DensityUtil.dp2px(40.0F) / 2.0F < 0) {
                deleteBtn.setX(0);
            } else {
                deleteBtn.setX(point[0] - DensityUtil.dp2px(40.0F) / 2.0F);
            }

            // Same clamp on the vertical axis, against editViewH.
            if (point[1] + DensityUtil.dp2px(40.0F) / 2.0F > editViewH) {
                deleteBtn.setY(editViewH - DensityUtil.dp2px(40.0F));
            } else if (point[1] - DensityUtil.dp2px(40.0F) / 2.0F < 0) {
                deleteBtn.setY(0);
            } else {
                deleteBtn.setY(point[1] - DensityUtil.dp2px(40.0F) / 2.0F);
            }

        }
    }

    @Override
    public void onViewRotate(int value, int viewType) {
        if (viewType == 0) {
            if (currentImageEditView != null) {
                // For images, the inner DynamicView is rotated rather than the wrapper, and the
                // delete button is then moved to match.
                currentImageEditView.getDynamicView().setRotation(value);
                resetLocationIcon(currentImageEditView);
            }
        } else if (viewType == 1) {
            if (currentStickerEditView != null) {
                currentStickerEditView.setRotation(value);
            }
        } else if (viewType == 2) {
            if (currentTextStickerView != null) {
                currentTextStickerView.setRotation(value);

            }
        }
    }

    @Override
    public void onViewLocation(float x, float y, int viewType) {
        if (viewType == 0) {
            if (currentImageEditView != null) {
                // For images, the inner DynamicView is moved rather than the wrapper, and the
                // delete button follows.
                currentImageEditView.getDynamicView().setX(x);
                currentImageEditView.getDynamicView().setY(y);
                resetLocationIcon(currentImageEditView);

            }
        } else if (viewType == 1) {
            if (currentStickerEditView != null) {
                currentStickerEditView.setX(x);
                currentStickerEditView.setY(y);
            }
        } else if (viewType == 2) {
            if (currentTextStickerView != null) {
                currentTextStickerView.setX(x);
                currentTextStickerView.setY(y);
            }
        }
    }

    @Override
    public void onHideNudgeEditPanel() {
        showTop();
    }

    @Override
    public void onCancelNudge(float size, int rotation, float x, float y, int viewType) {
        showTop();
        float newViewWidth = MAX_SIZE * size;
        if (viewType == 0) {
            if (currentImageEditView != null) {
                currentImageEditView.getDynamicView().resetLocationWidthSize(newViewWidth);
                currentImageEditView.getDynamicView().setRotation(rotation);
                currentImageEditView.getDynamicView().setX(x);
                currentImageEditView.getDynamicView().setY(y);

            }
        } else if (viewType == 1) {
            if (currentStickerEditView != null) {
                currentStickerEditView.resetLocationWidthSize(newViewWidth);
                currentStickerEditView.setRotation(rotation);
                currentStickerEditView.setX(x);
                currentStickerEditView.setY(y);
            }
        } else if (viewType == 2) {
            if (currentTextStickerView != null) {
                currentTextStickerView.resetLocationWidthSize(newViewWidth);
                currentTextStickerView.setRotation(rotation);
                currentTextStickerView.setX(x);
                currentTextStickerView.setY(y);
            }
        }
    }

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
