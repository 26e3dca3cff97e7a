package com.talrivo.photocollage.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import com.talrivo.photocollage.GlobalVal;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.dialog.BackEditDialog;
import com.talrivo.photocollage.dialog.DownloadDialog;
import com.talrivo.photocollage.dialog.ExportDialog;
import com.talrivo.photocollage.doodle.DoodleView1;
import com.talrivo.photocollage.gpuimage.GPUImageView;
import com.talrivo.photocollage.listener.BrushEditCallback;
import com.talrivo.photocollage.listener.SingleClick;
import com.talrivo.photocollage.listener.TextEditCallback;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.util.KeyBoardHeightUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.SingleClickAspect;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ToastUtil;
import com.talrivo.photocollage.util.Tools;
import com.talrivo.photocollage.util.XClickUtil;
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
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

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
     */
    public static float MAX_SIZE;
    public static int EXPORT_IMAGE_W = 1080;
    /**
     * 750:1334 portrait ratio scaled to 1080 wide: 1080 * 1334 = 1440720, / 750 = 1920.96,
     * truncated by the int cast to 1920. The product is computed in int before the float divide
     * and fits easily.
     */
    public static int EXPORT_IMAGE_H = (int) (EXPORT_IMAGE_W * 1334 / 750f);

    public static int EXPORT_VIDEO_W = 720;
    /**
     * Same 750:1334 ratio at 720 wide: 720 * 1334 / 750 = 1280.64, stored as 1280.
     */
    public static int EXPORT_VIDEO_H = (int) (EXPORT_VIDEO_W * 1334 / 750f);
    public static String textTip;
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

    public long brushChangeTime;
    public long tipTime;
    public int editViewW;
    public int editViewH;
    Bitmap projectImage;
    private Bitmap mSrcBitmap;
    public Template template;
    public FrameLayout levelEditView, editView, resultView;
    public FontEditPanel fontEditPanel;
    public StickerEditPanel stickerEditPanel;
    public ColorSelectPanel colorSelectPanel;
    private BrushSizeEditPanel brushSizeEditPanel;
    private BrushOpacityEditPanel brushOpacityEditPanel;
    private BrushPanel brushPanel;
    private GrabCutPanel grabCutPanel;
    public MaterailEditPanel materailEditPanel;
    public BgEditPanel bgEditPanel;
    private OpacityEditPanel opacityEditPanel;
    public TextOutlineEditPanel outlineEditPanel;
    private FilterEditPanel filterEditPanel;
    private NudgeEditPanel nudgeEditPanel;
    public TextSpacingEditPanel spacingEditPanel;
    public TextShadowEditPanel shadowEditPanel;
    public TextColorPickerView touchPointView;
    private GradationView gradationView;
    public KeyboardInputPanel keyboardInputPanel;
    public FrameEditPanel frameEditPanel;
    public ColorPickerPanel colorPickerPanel;
    public CurpieceTool curpieceTool;

    public ExportDialog exportDialog;
    public BackEditDialog backEditDialog;

    public TextTool textTool;
    public StickerTool stickerTool;
    private BrushTool brushTool;
    public BgTool bgTool;
    private StyleTool styleTool;
    public ImageView deleteBtn;
    public OKStickerView currentMoveView;
    public OKStickerView currentTextStickerView;
    private int maxZ = 0;
    public List<ImageEditView1> imageEditViews = new ArrayList<>();
    public List<ScaleImageView> coverImageViews = new ArrayList<>();
    public List<DynamicView> dynamicViews = new ArrayList<>();
    public List<OKStickerView> okStickerViews = new ArrayList<>();
    private int mediaSelectMode = 1001;
    public ImageEditView1 currentImageEditView;
    public ImageEditView1 backgroundVideoView;
    public String sharedPath;
    public boolean hasVideoShare = false;
    public int type;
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
    private int backgroundColor = Color.parseColor("#ffffff");
    private int changeTimes = 0;
    private static final int NONE = 0;

    public static final int STICKER_COLOR = 200;
    public static final int STICKER_MATERIAL = 201;
    public static final int STICKER_NO_MATERIAL = 202;
    private static final int CLICK = 1;
    private float exportRatio = 0;
    private List<Filter> filters = new ArrayList<>();
    private boolean exporting = false;
    private int tTextCount, tStickerCount;
    private int colorMode;
    public ImageView coverView;
    public BrushPreviewView brushPreviewView, eraserPreviewView;
    public VideoExporter videoExporter;
    public DoodleView1 doodleView;
    private String selectGroup;
    public float scaleX = 1.0f, scaleY = 1.0f;

    private HelperView helperView;
    private int templateId;
    private String templatePath;
    public String templateGroup;
    private float previewScale = 1;
    public float startY;
    private boolean hasSave;
    public GPUImageView background;
    private List<OKStickerView> selectViews = new ArrayList<>();
    private boolean showTip = false;

    public List<OKStickerView> stickerEditViews = new ArrayList<>();
    public final Object gradationLock = new Object();
    public int initGradationCount;
    public int gradationCount;

    public CountDownLatch countDownLatch;
    private int videoCount1080 = 0, videoCount720 = 0;
    private List<ImageEditView1> videoviews = new ArrayList<>();
    private boolean hasDone;
    private boolean lock;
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
     */
    static class LooperHandler extends Handler {
        WeakReference<Activity> mWeakReference;

        public LooperHandler(Activity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // The cast means this handler must only be built with an EditActivity; any other
            // Activity throws ClassCastException on the first message.
            EditActivity activity = (EditActivity) mWeakReference.get();
            if (activity != null) {
                activity.saveTmpTemplate();
                // 1000 * 120 = 120000 ms, so after the first save the template is saved every two
                // minutes while the activity is still reachable.
                sendEmptyMessageDelayed(0, 1000 * 120);
            }
        }
    }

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

    private Map<Integer, View> viewMap = new HashMap<>();

    private String placementId = "video";

    private OKStickerView currentStickerEditView;


    @Override
    public void onStart() {
        super.onStart();
        GlobalVal.reset();
    }

    /**
     * Raw screen coordinates from the last handled event of the move handle.
     */
    float lastX = 0, lastY = 0;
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

}
