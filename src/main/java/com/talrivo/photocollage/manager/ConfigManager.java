/*
 * Keeps catalogue configuration (template and feed groups, filters, backgrounds, stickers,
 * materials, frames, fonts and id lists) as JSON files in a config folder under the app's files
 * directory, seeded from bundled assets and replaced from the CDN when newer. Each catalogue has a
 * lazy getter that copies the asset if missing, parses with Gson and caches the result, plus an
 * Update method that re-reads the file after a download. init loads the local version.json and
 * fetches the online one; higher online counters trigger downloads, and onConfigDownloaded writes
 * each file, refreshes its cache, records the counter and saves version.json.
 */
package com.talrivo.photocollage.manager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.prilaren.cdn.CdnResManager;
import com.prilaren.feedback.http.ErrorType;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.SharedContext;
import com.talrivo.photocollage.MyApplication;
import com.talrivo.photocollage.R;
import com.talrivo.photocollage.bean.Background;
import com.talrivo.photocollage.bean.BackgroundGroup;
import com.talrivo.photocollage.bean.BgConfig;
import com.talrivo.photocollage.bean.CutPieceConfig;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.FilterGroup;
import com.talrivo.photocollage.bean.Font;
import com.talrivo.photocollage.bean.FrameGroup;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.MaterailConfig;
import com.talrivo.photocollage.bean.MaterialGroup;
import com.talrivo.photocollage.bean.NewAssets;
import com.talrivo.photocollage.bean.NewAssetsGroup;
import com.talrivo.photocollage.bean.PhoneDevices;
import com.talrivo.photocollage.bean.Sticker;
import com.talrivo.photocollage.bean.StickerConfig;
import com.talrivo.photocollage.bean.StickerGroup;
import com.talrivo.photocollage.bean.TemplateAssetsGroup;
import com.talrivo.photocollage.bean.TemplateGroup;
import com.talrivo.photocollage.bean.VersionConfig;
import com.talrivo.photocollage.bean.event.BgUpdateEvent;
import com.talrivo.photocollage.bean.event.FeedDownloadEvent;
import com.talrivo.photocollage.bean.event.FeedUpdateEvent;
import com.talrivo.photocollage.bean.event.MaterailUpdateEvent;
import com.talrivo.photocollage.bean.event.StickerUpdateEvent;
import com.talrivo.photocollage.bean.event.TemplateDownloadEvent;
import com.talrivo.photocollage.bean.event.TemplateUpdateEvent;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.JacksonUtils;
import com.talrivo.photocollage.util.ResourceUtil;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.util.SystemUtil;
import com.talrivo.photocollage.util.ThreadHelper;
import com.talrivo.photocollage.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Single shared instance whose cache fields are filled lazily by the getters on the caller's
 * thread and replaced by the Update methods from OkHttp callback threads. Only onConfigDownloaded
 * and saveVersionState are synchronized; the getters and the public flag fields are read and
 * written without a lock.
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    /**
     * Created inside initDir, so every download method needs initDir to have run first; one client
     * serves all configuration, template and archive requests.
     */
    private OkHttpClient httpClient;
    /**
     * Set by initDir to config/new_assets_image; downloadImage writes archives here and unZipFile
     * extracts them into this same folder.
     */
    public static File assetDir;
    /**
     * Set by initDir to config/template_assets_image; downloadTemplateImage and
     * onDownloadedTemplate use it the way the new-asset path uses assetDir.
     */
    public static File assetTemplateDir;

    /**
     * Shared prefix for both the bundled asset path and the CDN relative path of each catalogue
     * file: "config/" plus "frames.json" gives "config/frames.json" for copyAssets and for
     * getImmediateUpdatingUrlByRelativeUrl alike, while the local copy sits directly in
     * LocalConfigDir without the prefix.
     */
    private static final String CONFIG_FILE_NAME = "config/";
    /**
     * Prefix for single template files in assets and on the CDN; getTemplate("template5.json")
     * reads assets "template_json/template/template5.json" and stores it as
     * templateDir/template5.json.
     */
    private static final String TEMPLATE_FILE_NAME = "template_json/template/";
    private static final String TEMPLATE_MINUS2_CONFIG_FILE_NAME = "story_minus2.json";
    private static final String TEMPLATE_MINUS4_CONFIG_FILE_NAME = "story_minus4.json";
    /**
     * Prefix for single feed files, used by getFeed the same way TEMPLATE_FILE_NAME is used by
     * getTemplate.
     */
    private static final String FEED_FILE_NAME = "template_json/feed/";
    private static final String FEED_MINUS2_CONFIG_FILE_NAME = "feed_minus2.json";
    private static final String FEED_MINUS4_CONFIG_FILE_NAME = "feed_minus4.json";
    private static final String TEMPLATE_CONFIG_FILE_NAME = "template.json";
    private static final String FEED_TEMPLATE_CONFIG_FILE_NAME = "feed.json";
    private static final String FRAME_GROUP_CONFIG_FILE_NAME = "frames.json";
    /**
     * This path and FILTER_CONFIG_FILE_NAME already carry the config/ prefix because they are read
     * straight from the bundle through ResourceUtil and are never copied into LocalConfigDir or
     * downloaded.
     */
    private static final String NO_FRAME_CONFIG_FILE_NAME = "config/frame/frame_none.json";
    private static final String STICKER_GROUP_CONFIG_FILE_NAME = "stickers.json";
    private static final String FILTER_CONFIG_FILE_NAME = "config/filter.json";
    private static final String FILTER_GROUP_CONFIG_FILE_NAME = "new_filter.json";
    private static final String BACKGROUND_GROUP_CONFIG_FILE_NAME = "backgrounds.json";
    private static final String MATERAIL_GROUP_CONFIG_FILE_NAME = "materials.json";
    private static final String TEMPLATE_ASSETS_CONFIG_FILE_NAME = "template_assets.json";
    private static final String NEW_ASSETS_CONFIG_FILE_NAME = "new_assets.json";
    /**
     * Remote folder holding one zip per new-asset list version; onConfigDownloaded appends the
     * version number and ".zip" before asking getConfigUrl for the address.
     */
    private static final String ASSET_FILE_NAME = "new_assets_image/";
    private static final String TEMPLATE_ASSET_FILE_NAME = "template_assets_image/";
    private static final String NEW_TEMPLATE_CONFIG_FILE_NAME = "new_template.json";
    private static final String NEW_FEED_CONFIG_FILE_NAME = "new_feed.json";
    private static final String FEATURE_TEMPLATE_CONFIG_FILE_NAME = "story_featured.json";
    private static final String FEATURE_FEED_CONFIG_FILE_NAME = "feed_featured.json";
    /**
     * Read only by getDevices through ResourceUtil, so it always comes from the bundle and is
     * never refreshed from the network.
     */
    private static final String SAMSUNG_DEVICES = "samSungConfig/samsung_devices.json"; //sumsung机型配置信息
    /**
     * Holds one counter per catalogue; stored as LocalConfigDir/version.json and fetched from
     * config/version.json, and the two copies are compared field by field in
     * onVersionConfigDownloaded.
     */
    private static final String VersionConfigName = "version.json";
    /**
     * Filled by init from the package versionCode and compared in updateCdnAndRateConfig against
     * the "version" and "moreAppVersion" numbers of rate_trail.json.
     */
    public float trailprobVersion;
    private boolean analyseCdn = false;
    /**
     * Stays null until initDir succeeds; initConfig, init and the synchronized onConfigDownloaded
     * test it to decide whether initDir must run first.
     */
    private static File LocalConfigDir;
    /**
     * Folder of single template files (templateN.json) filled by tryCopyTemplates, getTemplate and
     * the two-argument onConfigDownloaded.
     */
    private static File templateDir;
    /**
     * Folder of single feed files (feedN.json), filled the same way as templateDir by the feed
     * methods.
     */
    private static File feedDir;
    /**
     * Cache of feed.json; null until getFeeds parses it, replaced with a new list by
     * getFeedsUpdate.
     */
    private List<TemplateGroup> feedGroups;
    private List<FilterGroup> filterGroup;
    private List<BackgroundGroup> bgGroup;
    private HashMap<String, List<Background>> bgMap = new HashMap<>();
    /**
     * Raised by onDownloaded once a new-asset archive is unpacked, or by onVersionConfigDownloaded
     * when the online and local new-asset counters match.
     */
    public boolean downloadAsset = false;
    private HashMap<String, Template> feedMap = new HashMap<>();
    public HashMap<String, List<Filter>> filterMap = new HashMap<>();
    private HashMap<String, List<CutPieceElements>> frameMap = new HashMap<>();
    private Gson gson = new Gson();
    private List<Filter> filters;
    /**
     * Loaded in init, or created empty when version.json is absent or unreadable; every branch of
     * onConfigDownloaded writes one counter into it and saveVersionState persists it. It must be
     * non-null before onVersionConfigDownloaded or onConfigDownloaded runs, which init ensures.
     */
    private VersionConfig localVersion;
    /**
     * The most recently parsed online version.json; stays null if the online file fails to parse.
     */
    private VersionConfig onlineVersion;
    private List<StickerGroup> stickerGroup;
    private HashMap<String, List<Materail>> materailMap = new HashMap<>();
    private List<MaterialGroup> materailGroup;
    /**
     * Raised together with downloadAsset, either after a successful unzip or when the new-asset
     * counters are equal.
     */
    public boolean newAsset = false;
    public boolean opencvLoad =false;
    /**
     * Starts at 0.2 until rate_trail.json answers; the callback in updateCdnAndRateConfig then
     * sets it from the file or forces it to 0 on any error.
     */
    public double rateProbability =0.2;
    /**
     *  新素材集合。
     */
    private List<NewAssets> newAssets;
    /**
     * Cache of new_assets.json; onConfigDownloaded sets it back to null so that the following
     * getNewAssets call parses the freshly written file.
     */
    private List<NewAssetsGroup> assetsGroups;
    /**
     * Cache of template_assets.json, cleared and reparsed the same way as assetsGroups.
     */
    private List<TemplateAssetsGroup> templateAssetsGroups;
    public boolean showAsset = false;
    /**
     * Cache of template.json; getTemplateGroup searches it by category and saveTemplateConfig
     * writes it back to disk.
     */
    private List<TemplateGroup> templateGroups;

    private HashMap<String, List<Sticker>> stickerMap = new HashMap<>();
    private List<Font> fonts;
    private CutPieceElements noneFrame;
    /**
     * Always begins with the two built-in entries; the sticker getters rebuild the whole list and
     * then append every category flagged isNM, so entries added elsewhere are dropped on each
     * rebuild.
     */
    public List<String> stickerNMGroup = new ArrayList<>();
    private List<PhoneDevices> devices;
    private List<String> templateFeature;
    private List<String> templateMinus2;
    private List<String> templateMinus4;
    private List<String> templateNew;
    private List<String> feedFeature;
    private List<String> feedMinus2;
    private List<String> feedMinus4;
    private List<String> feedNew;
    /**
     * Cache of frames.json; every frame in it receives a CutPieceConfig from
     * initFrameDownloadState before the list is stored.
     */
    private List<FrameGroup> frameGroup;

    /**
     * Raised after a template-asset archive is unpacked, or when the online and local
     * template-asset counters match.
     */
    public boolean templateAsset = false;
    private HashMap<String, Template> templateMap = new HashMap<>();

    private boolean useCloudFlare = false;
    /**
     * Categories of material groups flagged isVip, cleared and refilled whenever materials.json is
     * parsed.
     */
    public List<String> vipColorGroup = new ArrayList<>();

    /**
     * Categories of sticker groups flagged isVip, cleared and refilled whenever stickers.json is
     * parsed.
     */
    public List<String> vipGroup = new ArrayList<>();

    /**
     * Runs once through getInstance; initDir builds the folder tree or ends the process, and the
     * update flag is cleared so tryCopyAssetConfig copies only files that are missing unless the
     * flag is later set true.
     */
    private ConfigManager() {
        initDir();
        SystemUtil.setUpdateConfig(false);
    }

    /**
     * volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed object.
     */
    private static volatile ConfigManager instance;

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists, and the
     * second test inside the lock stops two racing threads from each building one.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 在应用的 files 目录下创建 config 及其子目录；应用上下文不可用时结束进程
     *
     * @return 进程被结束时为 true
     */
    private boolean initDir() {
        // Both the application context and its files directory are needed to place the config
        // folder; when either is missing the else branch ends the process.
        if (MyApplication.appContext != null && MyApplication.appContext.getFilesDir() != null) {
            if (MyApplication.appContext != null && MyApplication.appContext.getFilesDir() != null) {
                LocalConfigDir = new File(MyApplication.appContext.getFilesDir(), "config");
            } else {
                LocalConfigDir = new File(Environment.getExternalStorageDirectory(), "config");
            }
            // Works on FileUtil's story paths rather than on LocalConfigDir, so it does not rely
            // on the folders created below.
            tryCopyMyWork();
            // The shared client comes into being only here, so no download can start before this
            // method has succeeded once.
            httpClient = new OkHttpClient();
            // mkdir creates a single level, so each parent is created before its children: config,
            // then template_json, then template and feed beneath it.
            if (!LocalConfigDir.exists()) {
                LocalConfigDir.mkdir();
            }
            //创建文件夹 config/template_json
            File file = new File(LocalConfigDir, "template_json");
            if (!file.exists()) {
                file.mkdir();
            }
//创建文件夹 config/template_json/template
            templateDir = new File(file, "template");
            if (!templateDir.exists()) {
                templateDir.mkdir();
            }
//创建文件夹 config/template_json/feed
            feedDir = new File(file, "feed");
            if (!feedDir.exists()) {
                feedDir.mkdir();
            }

//创建文件夹 config/new_assets_image
            assetDir = new File(LocalConfigDir, "new_assets_image");
            if (!assetDir.exists()) {
                assetDir.mkdir();
            }

//创建文件夹 config/template_assets_image
            assetTemplateDir = new File(LocalConfigDir, "template_assets_image");
            if (!assetTemplateDir.exists()) {
                assetTemplateDir.mkdir();
            }
            // false tells callers written as "LocalConfigDir == null && initDir()" to carry on,
            // because the folders are now ready.
            return false;
        } else {
            // killProcess normally does not return; System.exit and the true result are reached
            // only if it does.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            return true;
        }
    }

    /**
     * 将 assets 里面的 decorations 目录中的文件 copy 到本地
     */
    private void tryCopyDecorations() {
        // Copies every file of the bundled decorations folder to its ResManager decoration path
        // unless a file already sits there, so local copies are never overwritten. A failure while
        // listing skips all copies, and copyAssetFile swallows its own errors.
        try {
            List<String> decorations = Arrays.asList(SharedContext.context.getResources().getAssets().list("decorations"));
            if (decorations != null && decorations.size() > 0) {
                for (String fileName : decorations) {
                    File file = ResManager.getInstance().decorationPath(fileName);
                    if (!file.exists()) {
                        copyAssetFile("decorations/" + fileName, ResManager.getInstance().decorationPath(fileName).getPath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tryCopyTemplates() {
        // Copies template0.json upward and stops at the first index whose file already exists or
        // on the first exception. Because template0.json exists after any earlier run, later
        // launches break out at index 0 and copy nothing; at most indexes 0 to 367, 368 files, are
        // tried.
        for (int index = 0; index <= 367; index++) {
            try {
                String name = "template" + index + ".json";
                File file = new File(templateDir, name);
                if (!file.exists()) {
                    FileUtil.copyAssets(MyApplication.appContext, "template_json/template/" + name, file.getAbsolutePath());
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    private void tryCopyFeeds() {
        // Same walk as tryCopyTemplates for feed0.json to feed253.json, 254 files at most, ending
        // at the first existing file or the first exception.
        for (int index = 0; index <= 253; index++) {
            try {
                String name = "feed" + index + ".json";
                File file = new File(feedDir, name);
                if (!file.exists()) {
                    FileUtil.copyAssets(MyApplication.appContext, "template_json/feed/" + name, file.getAbsolutePath());
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Same copy-if-absent pass as tryCopyDecorations, over the bundled template folder into
     * ResManager's template paths.
     */
    private void tryCopyFrames() {
        try {
            List<String> frames = Arrays.asList(SharedContext.context.getResources().getAssets().list("template"));
            if (frames != null && frames.size() > 0) {
                for (String fileName : frames) {
                    File file = ResManager.getInstance().templatePath(fileName);
                    if (!file.exists()) {
                        copyAssetFile("template/" + fileName, ResManager.getInstance().templatePath(fileName).getPath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies config/name from the bundle to LocalConfigDir/name when the file is missing, or
     * always while the SystemUtil update flag is set.
     */
    private void tryCopyAssetConfig(String name) {
        File file = new File(LocalConfigDir, name);
        if (SystemUtil.isUpdateConfig() || !file.exists()) {
            copyAssetFile(CONFIG_FILE_NAME + name, file.getPath());
        }
    }

    // 目标不存在时，把 work/、cover/ 中的内容拷贝到 .work/、.cover/ 路径下
    private void tryCopyMyWork() {
        // Each of the four checks looks only at its own destination, so once a dot folder exists
        // it is never refreshed, and one of the two roots can be copied while the other is
        // skipped. The copy result is only logged.
        if (!new File(FileUtil.mStoryFeedPath + ".work").exists()) {
            Log.e(TAG, "tryCopyMyWork: " + FileUtil.getInstance().copy(FileUtil.mStoryFeedPath + "work/", FileUtil.mStoryFeedPath + ".work/"));
        }
        if (!new File(FileUtil.mStoryFeedPath + ".cover").exists()) {
            Log.e(TAG, "tryCopyMyWork: " + FileUtil.getInstance().copy(FileUtil.mStoryFeedPath + "cover/", FileUtil.mStoryFeedPath + ".cover/"));
        }

        if (!new File(FileUtil.mStoryPath + ".work").exists()) {
            Log.e(TAG, "tryCopyMyWork: " + FileUtil.getInstance().copy(FileUtil.mStoryPath + "work/", FileUtil.mStoryPath + ".work/"));
        }

        if (!new File(FileUtil.mStoryPath + ".cover").exists()) {
            Log.e(TAG, "tryCopyMyWork: " + FileUtil.getInstance().copy(FileUtil.mStoryPath + "cover/", FileUtil.mStoryPath + ".cover/"));
        }
    }

    /**
     * 加载各类配置，并将 assets 里面的
     * decorations 目录中的文件 copy 到本地
     * template_json/template/ 目录中的文件 copy 到 filesDir 里面
     * template_json/feed/ 目录中的文件 copy 到 filesDir 里面
     */
    public void initConfig() {
        // Returns early only when initDir reports the process is ending; otherwise the folders
        // exist from here on.
        if (LocalConfigDir == null && initDir()) {
            return;
        }
        // These two entries are replaced by the fresh list getStickerGroup builds below whenever
        // stickers.json parses, since that list starts again with the same pair.
        stickerNMGroup.add("HanderBrush");
        stickerNMGroup.add("CutoutTool");

        // Each getter copies its own bundled JSON on demand, parses it and fills its cache; the
        // bulk copies of decorations and single template and feed files run only after all
        // catalogues are loaded.
        getTemplates();
        getFeeds();

        getFilterGroup();
        getBgGroup();
        getStickerGroup();
        getMaterailGroup();

        getFrameGroup();
        getFonts();

        getTemplateNew();
        getFeedNew();

        tryCopyDecorations();
        tryCopyTemplates();
        tryCopyFeeds();
    }

    /**
     * 初始化的方法 ，适用于在初始化时判断 config 配置文件有无更新的情况。
     */
    public void init() {
        if (LocalConfigDir == null && initDir()) {
            return;
        }
        // Reads the counters saved by earlier downloads; they decide which online files count as
        // newer.
        File file = new File(LocalConfigDir, VersionConfigName);
        if (file.exists()) {
            localVersion = JsonUtil.deserialize(com.prilaren.utils.FileUtil.readFile(file.getPath()), VersionConfig.class);
        }
        // With a missing or unreadable version.json, a fresh VersionConfig supplies its default
        // counters, and any online counter above those defaults triggers a download.
        if (localVersion == null) {
            localVersion = new VersionConfig();
        }
        PackageInfo packageInfo = null;
        try {
            // PackageManager looks up this app's own package; flag 0 asks for no extra data.
            packageInfo = MyApplication.appContext.getPackageManager().getPackageInfo(MyApplication.appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 当前版本号
        trailprobVersion = packageInfo.versionCode;

        /**
         * 更新机型的信息，更新试用的比例
         */
        updateCdnAndRateConfig();

        // The version argument is not used on this path, because downloadConfig hands the body of
        // version.json to onVersionConfigDownloaded instead of onConfigDownloaded.
        downloadConfigFromDispatch(VersionConfigName, 0);
    }

    /**
     * The "?v=" query carries the current time in milliseconds, so each call yields a new address
     * and no cached copy of the file is reused.
     */
    public String getConfigUrl(String fileName) {
        return CdnResManager.getInstance().getResLatestUrlByRelativeUrl(true, fileName) + "?v=" + System.currentTimeMillis();
    }

    public String getUrl(String fileName) {
        return ResManager.getInstance().configUrl(fileName);
    }


    /**
     * Builds the same config/ relative URL as downloadConfigFromRes; in the code shown only
     * version.json is fetched through it.
     */
    private void downloadConfigFromDispatch(String fileName, int version) {
        downloadConfig(fileName, CdnResManager.getInstance().getImmediateUpdatingUrlByRelativeUrl(true, CONFIG_FILE_NAME + fileName), version);
    }

    /**
     * Asynchronous GET of a new-asset archive; the body is streamed into a file named temp in
     * assetDir, renamed to fileName once complete, and handed to onDownloaded for unpacking. Both
     * callbacks run on OkHttp's thread, not on the caller's.
     */
    private void downloadImage(final String fileName, final String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: 请求发送失败" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any earlier file of the same name is removed before the body is read, so no
                // older copy survives even when this download fails.
                File targetFile = new File(assetDir, fileName);
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                // Writing goes to a scratch file first, so the final name appears only after the
                // whole body has been received.
                File tempFile = new File(assetDir, "temp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                com.prilaren.utils.FileUtil.createFile(tempFile.getAbsolutePath());
                response.body().contentLength();
                // A non-2xx reply closes the response and stops here, leaving only the empty
                // scratch file in place.
                if (!response.isSuccessful()) {
                    Log.e(TAG, "onResponse error:" + response.code());
                    response.close();
                    return;
                }

                InputStream is = response.body().byteStream();
                // Copies the body in 2048-byte chunks until read returns -1 at end of stream.
                byte[] buf = new byte[2048];
                int len;
                try {
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    try {
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        is.close();
                        fos.close();
                        // The rename follows closing both streams so the archive is complete;
                        // onDownloaded then goes through unZipFile, which checks that the target
                        // exists.
                        tempFile.renameTo(targetFile);
                        onDownloaded(targetFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "onResponse: 写文件失败" + e.getMessage());
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ex) {
                                Log.e(TAG, "关闭流失败");
                                return;
                            }
                        }
                        fos.close();
                    }
                } catch (IOException e) {
                    // 临时文件无法打开或输出流关闭失败时放弃本次下载
                }
            }
        });
    }

    /**
     * Twin of downloadImage for template-asset archives: same scratch-file and rename steps, but
     * in assetTemplateDir, ending in onDownloadedTemplate.
     */
    private void downloadTemplateImage(final String fileName, final String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: 请求发送失败" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Removes an earlier archive of the same name before downloading, as downloadImage
                // does.
                File targetFile = new File(assetTemplateDir, fileName);
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                File tempFile = new File(assetTemplateDir, "temp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                com.prilaren.utils.FileUtil.createFile(tempFile.getAbsolutePath());
                response.body().contentLength();
                if (!response.isSuccessful()) {
                    Log.e(TAG, "onResponse error:" + response.code());
                    response.close();
                    return;
                }

                InputStream is = response.body().byteStream();
                byte[] buf = new byte[2048];
                int len;
                try {
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    try {
                        // Copies the body in 2048-byte chunks until read returns -1.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        is.close();
                        fos.close();
                        // Renamed only after both streams are closed, then unpacked by
                        // onDownloadedTemplate.
                        tempFile.renameTo(targetFile);
                        onDownloadedTemplate(targetFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "onResponse: 写文件失败" + e.getMessage());
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ex) {
                                Log.e(TAG, "关闭流失败");
                                return;
                            }
                        }
                        fos.close();
                    }
                } catch (IOException e) {
                    // 临时文件无法打开或输出流关闭失败时放弃本次下载
                }
            }
        });
    }

    /**
     * Only a successful unzip resets the two preference entries and raises newAsset and
     * downloadAsset; a failed unzip leaves every flag as it was.
     */
    public void onDownloaded(String path) {
        if (unZipFile(path)) {
            SharePreferenceUtil.save("showAssetTime", 0);
            SharePreferenceUtil.save("showAssert",true);
            newAsset = true;
            downloadAsset = true;
        }

    }

    /**
     * Raises templateAsset only when unZipFile succeeds.
     */
    public void onDownloadedTemplate(String path) {
        if (unZipFile(path)){
            templateAsset = true;
            Log.e(TAG, "onDownloadedTemplate: "+path);
        }
    }

    /**
     * Extracts the archive into its own parent folder, so ".../new_assets_image/12.zip" unpacks
     * into ".../new_assets_image/". The archive is then deleted on a background thread whether or
     * not unpacking worked; a missing file also counts as failure and shows the short toast.
     */
    public boolean unZipFile(String path) {
        boolean success = false;
        final File rawFile = new File(path);
        if (rawFile.exists()) {
            success = com.prilaren.utils.FileUtil.unZip(rawFile.getAbsolutePath(), rawFile.getParent());
            ThreadHelper.runBackground(new Runnable() {
                @Override
                public void run() {
                    com.prilaren.utils.FileUtil.deleteFile(rawFile);
                }
            });
        }
        if (!success) {
            ToastUtil.showMessageShort("unZipFile: false");
        }
        Log.e(TAG, "unZipFile: " + success);
        return success;
    }

    /**
     * Fetches one template or feed file and passes the body to the two-argument
     * onConfigDownloaded; unlike the three-argument overload it records no version.
     */
    private void downloadConfig(final String filename, String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
//        http请求
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onResponse", "onFailure: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        String json = response.body().string();
                        Log.e(TAG, "onResponse: " + json);
                        onConfigDownloaded(json, filename);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    String message = "";
                    message += filename;
                    // The user sees a generic message; the missing file name goes only to the log.
                    ToastUtil.showMessageShort("File missing");
                    Log.e(TAG, "onResponse: " + message);
                    response.close();
                }
            }
        });
    }

    /**
     * Only names beginning with "template" or "feed" are stored; any other name is ignored. The id
     * passed in the event is what remains after removing the prefix and the 5-character ".json"
     * suffix, and the event is posted only when the write succeeded.
     */
    public void onConfigDownloaded(String json, String filename) {
        if (filename.startsWith("template")) {
            File file = new File(templateDir, filename);
            boolean success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            // substring(8, length - 5) drops "template" and ".json": "template12.json" gives "12".
            String name = filename.substring(8, filename.length() - 5);
            if (success) {
                EventBus.getDefault().post(new TemplateDownloadEvent(name));
            }
        } else if (filename.startsWith("feed")) {
            File file = new File(feedDir, filename);
            boolean success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            // substring(4, length - 5) drops "feed" and ".json": "feed7.json" gives "7".
            String name = filename.substring(4, filename.length() - 5);
            if (success) {
                EventBus.getDefault().post(new FeedDownloadEvent(name));
            }
        }
    }

    /**
     * Fetches one catalogue file or version.json; the version argument travels to
     * onConfigDownloaded, which stores it once the file has been written.
     */
    private void downloadConfig(final String filename, String url, final int version) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: 请求发送失败" + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        String json = response.body().string();
                        Log.e(TAG, "onResponse: " + json);
                        // version.json is dispatched separately because it carries counters and is
                        // not a catalogue to store.
                        if (filename.equals(VersionConfigName)) {
                            onVersionConfigDownloaded(json);
                        } else {
                            onConfigDownloaded(json, filename, version);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    response.close();
                }
            }
        });
    }

    /**
     * Each known file name maps to one catalogue: the body is written to LocalConfigDir, the
     * matching Update method reloads the cache, and the counter is stored and saved only when the
     * write succeeds. A failed write keeps the old counter, so the next version check requests the
     * file again; unknown names are ignored.
     */
    public synchronized void onConfigDownloaded(String json, String filename, int version) {
        Log.e(TAG, "onConfigDownloaded: " + filename);
        if (LocalConfigDir == null && initDir()) {
            return;
        }
        boolean success = false;
        // The template event is posted after getTemplatesUpdate, so listeners find the new groups
        // in the cache.
        if (filename.equals(TEMPLATE_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, TEMPLATE_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                getTemplatesUpdate();
                EventBus.getDefault().post(new TemplateUpdateEvent());
                localVersion.TemplateVersion = version;
                saveVersionState();
            }
        } else if (filename.equals(FEED_TEMPLATE_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, FEED_TEMPLATE_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                getFeedsUpdate();
                EventBus.getDefault().post(new FeedUpdateEvent());
                localVersion.FeedVersion = version;
                saveVersionState();

            }
        } else if (filename.equals(MyApplication.appContext.getString(R.string.font_name))) {
            File file = new File(LocalConfigDir, MyApplication.appContext.getString(R.string.font_name));
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.FontVersion = version;
                getFontsUpdate();
                saveVersionState();
            }
        } else if (filename.equals(FRAME_GROUP_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, FRAME_GROUP_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.FrameVersion = version;
                getFrameGroupUpdate();
                saveVersionState();
            }
        } else if (filename.equals(STICKER_GROUP_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, STICKER_GROUP_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.StickerVersion = version;
                getStickerGroupUpdate();
                saveVersionState();
            }
        } else if (filename.equals(BACKGROUND_GROUP_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, BACKGROUND_GROUP_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.BackgroundVersion = version;
                getBgGroupUpdate();
                saveVersionState();
            }
        } else if (filename.equals(FILTER_GROUP_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, FILTER_GROUP_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.FilterVersion = version;
                getFilterGroupUpdate();
                saveVersionState();
            }
        } else if (filename.equals(MATERAIL_GROUP_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, MATERAIL_GROUP_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.MaterialVersion = version;
                getMaterailGroupUpdate();
                saveVersionState();
            }
        } else if (filename.equals(NEW_ASSETS_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, NEW_ASSETS_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());

            // The cache is cleared before getNewAssets so it reparses the new file; the two
            // preference entries are reset so the new list shows again, and the counter is saved
            // before the archive request starts.
            if (success) {
                localVersion.NewAssetVersion = version;
                assetsGroups = null;
                getNewAssets();
                SharePreferenceUtil.save("showAssetTime", 0);
                SharePreferenceUtil.save("showAssert",true);
                saveVersionState();
                // The pictures of the new list's pages: one archive per list version.
                downloadImage(version + ".zip", getConfigUrl(ASSET_FILE_NAME + version + ".zip"));
            }
        }else if (filename.equals(TEMPLATE_ASSETS_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, TEMPLATE_ASSETS_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());

            if (success) {
                localVersion.TemplateAssertVersion = version;
                templateAssetsGroups = null;
                getTemplateAssets();
                saveVersionState();
                // Version 12 fetches "template_assets_image/12.zip" into assetTemplateDir/12.zip,
                // which onDownloadedTemplate then unpacks.
                downloadTemplateImage(version + ".zip", getConfigUrl(TEMPLATE_ASSET_FILE_NAME + version + ".zip"));
            }
        }  else if (filename.equals(NEW_TEMPLATE_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, NEW_TEMPLATE_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.NewTemplateVersion = version;
                getTemplateNewUpdate();
                saveVersionState();
            }
        } else if (filename.equals(NEW_FEED_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, NEW_FEED_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.NewFeedVersion = version;
                getFeedNewUpdate();
                saveVersionState();
            }
        } else if (filename.equals(FEATURE_TEMPLATE_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, FEATURE_TEMPLATE_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.FeatureTemplateVersion = version;
                getTemplateFeatureUpdate();
                saveVersionState();
            }
        } else if (filename.equals(FEATURE_FEED_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, FEATURE_FEED_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.FeatureFeedVersion = version;
                getFeedFeatureUpdate();
                saveVersionState();
            }

        } else if (filename.equals(TEMPLATE_MINUS2_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, TEMPLATE_MINUS2_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.TemplateMinus2Version = version;
                getTemplateMinus2Update();
                saveVersionState();
            }

        } else if (filename.equals(FEED_MINUS2_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, FEED_MINUS2_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.FeedMinus2Version = version;
                getFeedMinus2Update();
                saveVersionState();
            }

        } else if (filename.equals(TEMPLATE_MINUS4_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, TEMPLATE_MINUS4_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.TemplateMinus4Version = version;
                getTemplateMinus4Update();
                saveVersionState();
            }

        } else if (filename.equals(FEED_MINUS4_CONFIG_FILE_NAME)) {
            File file = new File(LocalConfigDir, FEED_MINUS4_CONFIG_FILE_NAME);
            success = com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
            if (success) {
                localVersion.FeedMinus4Version = version;
                getFeedMinus4Update();
                saveVersionState();
            }

        }
    }

    /**
     * Writes the whole localVersion object, so counters stored by earlier downloads are kept;
     * nothing is written if serialization returns null.
     */
    private synchronized void saveVersionState() {
        String json = JsonUtil.serialize(localVersion);
        if (json != null) {
            File file = new File(LocalConfigDir, VersionConfigName);
            com.prilaren.utils.FileUtil.writeStringToFile(json, file.getPath());
        }
    }

    /**
     * Runs on an OkHttp thread. A body that does not parse leaves everything unchanged; otherwise
     * each catalogue whose online counter is strictly greater than the local one is requested,
     * with the online counter passed along to be stored after the write.
     */
    public void onVersionConfigDownloaded(String json) {
        onlineVersion = JsonUtil.deserialize(json, VersionConfig.class);
        if (onlineVersion != null) {
            // Equal new-asset counters mean the local list already matches the online one, so the
            // flags are raised here without any download.
            if (onlineVersion.NewAssetVersion == localVersion.NewAssetVersion){
                newAsset = true;
                showAsset = true;
                downloadAsset = true;
            }
            // Equal template-asset counters raise templateAsset directly, with nothing downloaded.
            if (onlineVersion.TemplateAssertVersion == localVersion.TemplateAssertVersion)  {
                templateAsset = true;
            }
            // Online 5 against local 4 downloads template.json and later stores 5; local 5 or 6
            // requests nothing.
            if (onlineVersion.TemplateVersion > localVersion.TemplateVersion) {
                downloadConfigFromRes(TEMPLATE_CONFIG_FILE_NAME, onlineVersion.TemplateVersion);
            }
            if (onlineVersion.FeedVersion > localVersion.FeedVersion) {
                downloadConfigFromRes(FEED_TEMPLATE_CONFIG_FILE_NAME, onlineVersion.FeedVersion);
            }
            if (onlineVersion.FrameVersion > localVersion.FrameVersion) {
                downloadConfigFromRes(FRAME_GROUP_CONFIG_FILE_NAME, onlineVersion.FrameVersion);
            }
            if (onlineVersion.StickerVersion > localVersion.StickerVersion) {
                downloadConfigFromRes(STICKER_GROUP_CONFIG_FILE_NAME, onlineVersion.StickerVersion);
            }
            if (onlineVersion.BackgroundVersion > localVersion.BackgroundVersion) {
                downloadConfigFromRes(BACKGROUND_GROUP_CONFIG_FILE_NAME, onlineVersion.BackgroundVersion);
            }
            if (onlineVersion.FilterVersion > localVersion.FilterVersion) {
                downloadConfigFromRes(FILTER_GROUP_CONFIG_FILE_NAME, onlineVersion.FilterVersion);
            }
            if (onlineVersion.FontVersion > localVersion.FontVersion) {
                downloadConfigFromRes(MyApplication.appContext.getString(R.string.font_name), onlineVersion.FontVersion);
            }
            if (onlineVersion.MaterialVersion > localVersion.MaterialVersion) {
                downloadConfigFromRes(MATERAIL_GROUP_CONFIG_FILE_NAME, onlineVersion.MaterialVersion);
            }
            if (onlineVersion.NewAssetVersion > localVersion.NewAssetVersion) {
                downloadConfigFromRes(NEW_ASSETS_CONFIG_FILE_NAME, onlineVersion.NewAssetVersion);
            }

            if (onlineVersion.NewTemplateVersion > localVersion.NewTemplateVersion) {
                downloadConfigFromRes(NEW_TEMPLATE_CONFIG_FILE_NAME, onlineVersion.NewTemplateVersion);
            }
            if (onlineVersion.NewFeedVersion > localVersion.NewFeedVersion) {
                downloadConfigFromRes(NEW_FEED_CONFIG_FILE_NAME, onlineVersion.NewFeedVersion);
            }
            if (onlineVersion.FeatureTemplateVersion > localVersion.FeatureTemplateVersion) {
                downloadConfigFromRes(FEATURE_TEMPLATE_CONFIG_FILE_NAME, onlineVersion.FeatureTemplateVersion);
            }

            if (onlineVersion.FeatureFeedVersion > localVersion.FeatureFeedVersion) {
                downloadConfigFromRes(FEATURE_FEED_CONFIG_FILE_NAME, onlineVersion.FeatureFeedVersion);
            }

            if (onlineVersion.TemplateMinus2Version > localVersion.TemplateMinus2Version) {
                downloadConfigFromRes(TEMPLATE_MINUS2_CONFIG_FILE_NAME, onlineVersion.TemplateMinus2Version);
            }

            if (onlineVersion.FeedMinus2Version > localVersion.FeedMinus2Version) {
                downloadConfigFromRes(FEED_MINUS2_CONFIG_FILE_NAME, onlineVersion.FeedMinus2Version);
            }

            if (onlineVersion.TemplateMinus4Version > localVersion.TemplateMinus4Version) {
                downloadConfigFromRes(TEMPLATE_MINUS4_CONFIG_FILE_NAME, onlineVersion.TemplateMinus4Version);
            }

            if (onlineVersion.FeedMinus4Version > localVersion.FeedMinus4Version) {
                downloadConfigFromRes(FEED_MINUS4_CONFIG_FILE_NAME, onlineVersion.FeedMinus4Version);
            }

            // Its own request writes template_assets.json and then fetches the matching archive in
            // onConfigDownloaded.
            if (onlineVersion.TemplateAssertVersion > localVersion.TemplateAssertVersion) {
                downloadConfigFromRes(TEMPLATE_ASSETS_CONFIG_FILE_NAME, onlineVersion.TemplateAssertVersion);
            }

        }
    }


    /**
     * Same URL construction as downloadConfigFromDispatch: the file name is prefixed with config/
     * and resolved through CdnResManager.
     */
    private void downloadConfigFromRes(final String filename, final int version) {
        downloadConfig(filename, CdnResManager.getInstance().getImmediateUpdatingUrlByRelativeUrl(true, CONFIG_FILE_NAME + filename), version);
    }

    /**
     * 首次启动时记录是否为 samsung 机型，并拉取评分与更多应用的开关配置
     */
    private void updateCdnAndRateConfig() {
        // The "first" flag is cleared in this block, so the device match and setRateTrialInfo run
        // on one launch only; the match result is saved as a boolean preference.
        if (SharePreferenceUtil.readTrue("first")) {
            VipManager.getInstance().setRateTrialInfo();
            boolean samsung = false;
            SharePreferenceUtil.save("first", false);
            List<PhoneDevices> mDevices = getDevices();
            // A device matches only when its deviceModel equals SystemUtil's model string exactly;
            // the loop stops at the first match.
            for (PhoneDevices data : mDevices) {
                String devices = data.deviceModel;
                String phoneModel = SystemUtil.getSystemModel();
                if (devices.equals(phoneModel)) {
                    samsung = true;
                    break;
                }
            }
            SharePreferenceUtil.save("samsung", samsung);
        }


        // Requests rate_trail.json on every launch; the callbacks below set rateProbability and
        // the moreAppOpen preference from it.
        HttpManager.getInstance().request(CdnResManager.getInstance().getImmediateUpdatingUrlByRelativeUrl(true, "rate_trail.json")
                , new HttpManager.HttpCallback() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JsonObject jsonElement = (JsonObject) new JsonParser().parse(s);
                            int version = jsonElement.get("version").getAsInt();
                            // With trailprobVersion 30, a file "version" of 30 or less gives
                            // rateProbability 0, while 31 takes the file's rateProbability;
                            // likewise moreAppVersion 31 copies moreAppOpen from the file and 30
                            // or less stores false.
                            if (version <= trailprobVersion){
                                rateProbability=0;
                            }else {
                                rateProbability = jsonElement.get("rateProbability").getAsDouble();
                            }
                            if (jsonElement.get("moreAppVersion").getAsInt() > trailprobVersion){
                                SharePreferenceUtil.save("moreAppOpen",jsonElement.get("moreAppOpen").getAsBoolean());
                            }else {
                                SharePreferenceUtil.save("moreAppOpen",false);
                            }
                        } catch (Exception e) {
                            SharePreferenceUtil.save("moreAppOpen",false);
                            rateProbability=0;
                        }
                    }

                    @Override
                    public void onError(ErrorType er, String msg) {
                        rateProbability=0;
                        SharePreferenceUtil.save("moreAppOpen",false);
                        if (SharePreferenceUtil.readTrue("first")) {
                            VipManager.getInstance().setRateTrialInfo();
                            SharePreferenceUtil.save("first", false);
                        }
                    }
                });
    }

    /**
     * 获取sumsung机型配置信息
     */
    public List<PhoneDevices> getDevices() {
        // Parsed once and cached; if reading the bundled file fails, json stays null, Gson returns
        // null for it, and the next call tries again.
        if (devices == null) {
            String json = null;
            try {
                json = ResourceUtil.getJsonFile(SAMSUNG_DEVICES);
            } catch (IOException e) {
                e.printStackTrace();
            }
            devices = gson.fromJson(json, new TypeToken<List<PhoneDevices>>() {
            }.getType());
        }
        return devices;
    }

    /**
     * Reads template.json without touching the cache and returns null when the file is missing. A
     * parse error deletes the file and returns the empty list. For each id in the first group it
     * calls getTemplate with the id minus one, so "5" loads template4.json, copying or downloading
     * it if absent; an id that is not a number throws.
     */
    public List<TemplateGroup> getTempTemplates() {
        List<TemplateGroup> temp = new ArrayList<>();
        File file = new File(LocalConfigDir, TEMPLATE_CONFIG_FILE_NAME);
        if (!file.exists()) {
            return null;
        }

        try {
            temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<TemplateGroup>>() {
            }.getType());
        } catch (Exception e) {
            file.delete();
        }

        if (temp != null && temp.size() > 0) {
            for (String t : temp.get(0).templates) {
                getTemplate("template" + (Integer.valueOf(t) - 1) + ".json");
            }
        }
        return temp;
    }

    /**
     * Feed counterpart of getTempTemplates: id "3" loads feed2.json, the file is deleted on a
     * parse error, and null is returned when feed.json is missing.
     */
    public List<TemplateGroup> getTempFeeds() {
        List<TemplateGroup> temp = new ArrayList<>();
        File file = new File(LocalConfigDir, FEED_TEMPLATE_CONFIG_FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try {
            temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<TemplateGroup>>() {
            }.getType());

        } catch (Exception e) {
            file.delete();
        }

        if (temp != null && temp.size() > 0) {
            for (String t : temp.get(0).templates) {
                getFeed("feed" + (Integer.valueOf(t) - 1) + ".json");
            }
        }
        return temp;

    }

    /**
     * On first use copies template.json from the bundle if it is missing, parses and caches it. A
     * parse error overwrites the file with the bundled copy and calls itself again to reparse.
     */
    public List<TemplateGroup> getTemplates() {
        if (templateGroups == null) {
            File file = new File(LocalConfigDir, TEMPLATE_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + TEMPLATE_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            try {
                templateGroups = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<TemplateGroup>>() {
                }.getType());
            } catch (Exception e) {
                templateGroups = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + TEMPLATE_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getTemplates();
            }
        }
        return templateGroups;
    }

    /**
     * Loads the groups if needed, then returns the first group whose category equals the argument;
     * null for a null category, no groups or no match.
     */
    public TemplateGroup getTemplateGroup(String category) {
        templateGroups = getTemplates();
        if (category == null || templateGroups == null) {
            return null;
        }

        if (templateGroups.size() < 1) {
            return null;
        }
        for (TemplateGroup templateGroup : templateGroups) {
            if (category.equals(templateGroup.category)) {
                return templateGroup;
            }
        }
        return null;
    }

    /**
     * Same first-match search as getTemplateGroup, over the feed groups.
     */
    public TemplateGroup getFeedGroup(String category) {
        feedGroups = getFeeds();
        if (category == null || feedGroups == null) {
            return null;
        }

        if (feedGroups.size() < 1) {
            return null;
        }
        for (TemplateGroup templateGroup : feedGroups) {
            if (category.equals(templateGroup.category)) {
                return templateGroup;
            }
        }
        return null;
    }

    /**
     * Reloads after a download without falling back to the bundle: a missing or unparseable file
     * keeps the current cache. A new list is assigned, so lists already handed out keep their old
     * contents.
     */
    public void getTemplatesUpdate() {
        List<TemplateGroup> temp = null;
        File file = new File(LocalConfigDir, TEMPLATE_CONFIG_FILE_NAME);
        if (!file.exists()) {
            return;
        }
        try {
            temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<TemplateGroup>>() {
            }.getType());
        } catch (Exception e) {

        }
        if (temp != null) {
            templateGroups = new ArrayList<>(temp);
        }
    }

    /**
     * Lazy load of feed.json with the same copy, parse and recopy-and-retry steps as getTemplates.
     */
    public List<TemplateGroup> getFeeds() {
        if (feedGroups == null) {
            File file = new File(LocalConfigDir, FEED_TEMPLATE_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + FEED_TEMPLATE_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            try {
                feedGroups = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<TemplateGroup>>() {
                }.getType());
            } catch (Exception e) {
                feedGroups = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + FEED_TEMPLATE_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getFeeds();
            }
        }
        return feedGroups;
    }

    /**
     * Replaces the feed cache only when the file parses; otherwise the previous groups stay.
     */
    public void getFeedsUpdate() {
        List<TemplateGroup> temp = null;
        File file = new File(LocalConfigDir, FEED_TEMPLATE_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<TemplateGroup>>() {
                }.getType());
            } catch (Exception e) {

            }
            if (temp != null) {
                feedGroups = new ArrayList<>(temp);
            }
        }

    }

    /**
     * Comes from the bundle through ResourceUtil and is never copied locally or downloaded; a read
     * failure leaves it null so the next call retries.
     */
    public List<Filter> getFilters() {
        if (filters == null) {
            String json = null;
            try {
                json = ResourceUtil.getJsonFile(FILTER_CONFIG_FILE_NAME);
            } catch (IOException e) {
                e.printStackTrace();
            }
            filters = gson.fromJson(json, new TypeToken<List<Filter>>() {
            }.getType());
        }
        return filters;
    }

    /**
     * Lazy load of new_filter.json with the same copy and retry steps as the other getters, except
     * that the parsed list is reversed when MyApplication.rtl is set.
     */
    public List<FilterGroup> getFilterGroup() {
        if (filterGroup == null) {
            File file = new File(LocalConfigDir, FILTER_GROUP_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + FILTER_GROUP_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            try {
                filterGroup = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<FilterGroup>>() {
                }.getType());
                // The cached order is reversed for right-to-left layouts; saveFilterConfig
                // reverses a copy back before writing, so the file keeps its own order.
                if (MyApplication.rtl) {
                    Collections.reverse(filterGroup);
                }
            } catch (Exception e) {
                filterGroup = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + FILTER_GROUP_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getFilterGroup();
            }
        }
        return filterGroup;
    }

    /**
     * Reverses the freshly parsed list under right-to-left as well, so the cache has the same
     * order getFilterGroup would give.
     */
    public void getFilterGroupUpdate() {
        List<FilterGroup> temp = null;
        File file = new File(LocalConfigDir, FILTER_GROUP_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<FilterGroup>>() {
                }.getType());
            } catch (Exception e) {

            }
            if (temp != null) {
                if (MyApplication.rtl) {
                    Collections.reverse(temp);
                }
                filterGroup = new ArrayList<>(temp);
            }
        }

    }

    /**
     * Lazy load of backgrounds.json with the usual copy and retry steps; each background lacking a
     * thumbnail gets its fileName as one, and each group's download states are then worked out on
     * a background thread.
     */
    public List<BackgroundGroup> getBgGroup() {
        if (bgGroup == null) {
            File file = new File(LocalConfigDir, BACKGROUND_GROUP_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + BACKGROUND_GROUP_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            try {
                bgGroup = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<BackgroundGroup>>() {
                }.getType());
                if (bgGroup != null && bgGroup.size() > 0) {
                    for (final BackgroundGroup bg : bgGroup) {
                        // Groups without a backgrounds list are skipped, including the
                        // download-state pass.
                        if (bg.backgrounds == null) {
                            continue;
                        }
                        for (Background b : bg.backgrounds) {
                            if (b.thumbnail == null) {
                                b.thumbnail = b.fileName;
                            }
                        }
                        ThreadHelper.runBackground(new Runnable() {
                            @Override
                            public void run() {
                                // The cast works because Gson builds List fields as ArrayList;
                                // initBgDownloadState posts BgUpdateEvent once the group is done.
                                initBgDownloadState((ArrayList<Background>) bg.backgrounds);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                bgGroup = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + BACKGROUND_GROUP_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getBgGroup();
            }
        }
        return bgGroup;
    }

    /**
     * Does the same thumbnail and download-state work as getBgGroup, but replaces the cache only
     * when the parsed list is non-empty.
     */
    public void getBgGroupUpdate() {
        List<BackgroundGroup> temp = null;
        File file = new File(LocalConfigDir, BACKGROUND_GROUP_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<BackgroundGroup>>() {
                }.getType());
            } catch (Exception e) {

            }
            if (temp != null && temp.size() > 0) {
                for (final BackgroundGroup bg : temp) {
                    if (bg.backgrounds == null) {
                        continue;
                    }
                    for (Background b : bg.backgrounds) {
                        if (b.thumbnail == null) {
                            b.thumbnail = b.fileName;
                        }
                    }
                    ThreadHelper.runBackground(new Runnable() {
                        @Override
                        public void run() {
                            initBgDownloadState((ArrayList<Background>) bg.backgrounds);
                        }
                    });
                }
                bgGroup = new ArrayList<>(temp);
            }
        }

    }

    /**
     * Attaches a CutPieceConfig to every frame lacking one, holding its decoration, the mask of
     * its first media element when there is one, and the frame itself as owner. Unlike the
     * background and sticker versions it checks no files and posts no event.
     */
    private void initFrameDownloadState(ArrayList<CutPieceElements> frames) {

        for (CutPieceElements frame : frames) {
            CutPieceConfig config;
            if (frame.config == null) {
                config = new CutPieceConfig();
                config.decorationName = frame.decoration;
                if (frame.mediaElements != null && frame.mediaElements.size() > 0) {
                    config.maskName = frame.mediaElements.get(0).maskName;
                }
                config.owner = frame;
                frame.config = config;
            }
        }
    }

    /**
     * The BgConfig is created once per background and kept, but its downloadState is recomputed on
     * every call from whether ResManager's file for that background exists; one BgUpdateEvent
     * follows the whole list.
     */
    public void initBgDownloadState(ArrayList<Background> bgs) {
        BgConfig config;
        for (Background bg : bgs) {
            if (bg.config == null) {
                config = new BgConfig();
                config.filename = bg.fileName;
                config.owner = bg;
                bg.config = config;
            }
            File file = ResManager.getInstance().bgPath(bg.fileName);
            if (file.exists()) {
                // The file's presence alone decides the state: present is SUCCESS, absent is FAIL.
                bg.config.downloadState = DownloadState.SUCCESS;
            } else {
                bg.config.downloadState = DownloadState.FAIL;
            }
        }
        EventBus.getDefault().post(new BgUpdateEvent());

    }

    /**
     * Lazy load of the font list, whose file name comes from the font_name string resource; same
     * copy, parse and recopy-and-retry steps as the other getters.
     */
    public List<Font> getFonts() {
        if (fonts == null) {
            File file = new File(LocalConfigDir, MyApplication.appContext.getString(R.string.font_name));
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + MyApplication.appContext.getString(R.string.font_name), file.getAbsolutePath());
            }
            try {
                fonts = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<Font>>() {
                }.getType());
            } catch (Exception e) {
                fonts = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + MyApplication.appContext.getString(R.string.font_name), file.getAbsolutePath());
                return getFonts();
            }
        }
        return fonts;
    }

    /**
     * Replaces the font cache only when the file parses.
     */
    public void getFontsUpdate() {
        List<Font> temp = null;
        File file = new File(LocalConfigDir, MyApplication.appContext.getString(R.string.font_name));
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<Font>>() {
                }.getType());
            } catch (Exception e) {

            }
            if (temp != null) {
                fonts = new ArrayList<>(temp);
            }
        }

    }

    /**
     * Looks in templateDir, then copies the bundled file, and only if both fail starts a network
     * download. The file is read straight away, so a downloaded template is not in this call's
     * result; its arrival is announced later by TemplateDownloadEvent.
     */
    public Template getTemplate(String filename) {
        File file = new File(templateDir, filename);
        if (!file.exists()) {
            FileUtil.copyAssets(MyApplication.appContext, TEMPLATE_FILE_NAME + filename, file.getAbsolutePath());
        }
        if (!file.exists()) {
            downloadConfig(filename, CdnResManager.getInstance().getImmediateUpdatingUrlByRelativeUrl(true, TEMPLATE_FILE_NAME + filename));
        }
        String json = null;
        try {
            json = FileUtil.readFile(file.getAbsolutePath());
        } catch (Exception e) {

        }
        return JacksonUtils.readValue(json, Template.class);
    }

    /**
     * Same three-step lookup as getTemplate for feed files; a download finishing later posts
     * FeedDownloadEvent.
     */
    public Template getFeed(String filename) {
        File file = new File(feedDir, filename);
        if (!file.exists()) {
            FileUtil.copyAssets(MyApplication.appContext, FEED_FILE_NAME + filename, file.getAbsolutePath());
        }
        if (!file.exists()) {
            downloadConfig(filename, CdnResManager.getInstance().getImmediateUpdatingUrlByRelativeUrl(true, FEED_FILE_NAME + filename));
        }
        String json = null;
        try {
            json = FileUtil.readFile(file.getAbsolutePath());
        } catch (Exception e) {

        }
        return JacksonUtils.readValue(json, Template.class);
    }

    /**
     * Creates the StickerConfig once per sticker, then sets its downloadState from whether
     * ResManager's sticker file exists; one StickerUpdateEvent follows the whole list.
     */
    public void initStickerDownloadState(ArrayList<Sticker> stickers) {
        StickerConfig config;
        for (Sticker sticker : stickers) {
            if (sticker.config == null) {
                config = new StickerConfig();
                config.filename = sticker.name;
                config.owner = sticker;
                sticker.config = config;
            }
            File file = ResManager.getInstance().stickerPath(sticker.name);
            if (file.exists()) {
                sticker.config.downloadState = DownloadState.SUCCESS;
            } else {
                sticker.config.downloadState = DownloadState.FAIL;

            }
        }
        EventBus.getDefault().post(new StickerUpdateEvent());
    }

    /**
     * Same pattern as initStickerDownloadState for materials, posting MaterailUpdateEvent when
     * done.
     */
    public void initMaterailDownloadState(ArrayList<Materail> materails) {
        MaterailConfig config;
        for (Materail materail : materails) {
            if (materail.config == null) {
                config = new MaterailConfig();
                config.filename = materail.name;
                config.owner = materail;
                materail.config = config;
            }
            File file = ResManager.getInstance().materailPath(materail.name);
            // Items in the "Color" and "Gradient" groups are marked SUCCESS without any file
            // check; all others depend on the material file existing.
            if (materail.group.equals("Color") || materail.group.equals("Gradient") || file.exists()) {
                materail.config.downloadState = DownloadState.SUCCESS;
            } else {
                materail.config.downloadState = DownloadState.FAIL;

            }
        }
        EventBus.getDefault().post(new MaterailUpdateEvent());
    }

    /**
     * Lazy load of frames.json; download state is attached to every frame on the calling thread
     * before the list is cached.
     */
    public List<FrameGroup> getFrameGroup() {
        if (frameGroup == null) {
            File file = new File(LocalConfigDir, FRAME_GROUP_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, "config/" + FRAME_GROUP_CONFIG_FILE_NAME, file.getAbsolutePath());
            }

            try {
                frameGroup = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<FrameGroup>>() {
                }.getType());
                if (frameGroup != null && frameGroup.size() > 0) {
                    for (FrameGroup fg : frameGroup) {
                        initFrameDownloadState((ArrayList<CutPieceElements>) fg.frames);
                    }
                }
            } catch (Exception e) {
                frameGroup = null;
                FileUtil.copyAssets(MyApplication.appContext, "config/" + FRAME_GROUP_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getFrameGroup();
            }
        }
        return frameGroup;
    }

    /**
     * Replaces the frame cache only when the parsed list is non-empty, after each frame has
     * received its config.
     */
    public void getFrameGroupUpdate() {
        List<FrameGroup> temp = null;
        File file = new File(LocalConfigDir, FRAME_GROUP_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<FrameGroup>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (temp != null && temp.size() > 0) {
                for (FrameGroup fg : temp) {
                    initFrameDownloadState((ArrayList<CutPieceElements>) fg.frames);
                }
                frameGroup = new ArrayList<>(temp);
            }
        }

    }

    /**
     * Parses into a local list and assigns the field at the end, so a parse error leaves the cache
     * null before the recopy and retry. For groups A flagged isVip and B flagged isNM, vipGroup
     * becomes [A] and stickerNMGroup [HanderBrush, CutoutTool, B].
     */
    public List<StickerGroup> getStickerGroup() {
        if (stickerGroup == null) {
            File file = new File(LocalConfigDir, STICKER_GROUP_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + STICKER_GROUP_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            List<StickerGroup> temp = null;
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<StickerGroup>>() {
                }.getType());
                vipGroup = new ArrayList<>();
                stickerNMGroup = new ArrayList<>();
                stickerNMGroup.add("HanderBrush");
                stickerNMGroup.add("CutoutTool");
                if (temp != null && temp.size() > 0) {
                    for (final StickerGroup sg : temp) {
                        if (sg.isVip) {
                            vipGroup.add(sg.category);
                        }
                        if (sg.isNM) {
                            stickerNMGroup.add(sg.category);
                        }
                        // Each group's sticker states are worked out on a background thread, so
                        // they may still be unset when this method returns.
                        ThreadHelper.runBackground(new Runnable() {
                            @Override
                            public void run() {
                                initStickerDownloadState((ArrayList<Sticker>) sg.stickers);
                            }
                        });

                    }
                }
                stickerGroup = temp;
            } catch (Exception e) {
                stickerGroup = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + STICKER_GROUP_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getStickerGroup();
            }
        }
        return stickerGroup;
    }

    /**
     * vipGroup and stickerNMGroup are reset even when the file fails to parse, while stickerGroup
     * keeps its previous value in that case.
     */
    public void getStickerGroupUpdate() {
        List<StickerGroup> temp = null;
        File file = new File(LocalConfigDir, STICKER_GROUP_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<StickerGroup>>() {
                }.getType());
            } catch (Exception e) {
            }
            vipGroup = new ArrayList<>();
            stickerNMGroup = new ArrayList<>();
            stickerNMGroup.add("HanderBrush");
            stickerNMGroup.add("CutoutTool");
            if (temp != null && temp.size() > 0) {
                for (final StickerGroup sg : temp) {
                    if (sg.isVip) {
                        vipGroup.add(sg.category);
                    }
                    if (sg.isNM) {
                        stickerNMGroup.add(sg.category);
                    }
                    ThreadHelper.runBackground(new Runnable() {
                        @Override
                        public void run() {
                            initStickerDownloadState((ArrayList<Sticker>) sg.stickers);
                        }
                    });
                }
                stickerGroup = new ArrayList<>(temp);
            }
        }

    }

    /**
     * Lazy load of materials.json with the usual copy and retry steps, also rebuilding
     * vipColorGroup and working out download states per group on background threads.
     */
    public List<MaterialGroup> getMaterailGroup() {
        if (materailGroup == null) {
            File file = new File(LocalConfigDir, MATERAIL_GROUP_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + MATERAIL_GROUP_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            List<MaterialGroup> temp = null;
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<MaterialGroup>>() {
                }.getType());
                vipColorGroup = new ArrayList<>();

                if (temp != null && temp.size() > 0) {

                    // The picker entry goes in only when the first group has at least two items
                    // and index 1 is not already the picker, so a list saved with it there is not
                    // given a second one.
                    if (temp.get(0) != null && temp.get(0).materails != null
                        && temp.get(0).materails.size() > 1
                        && !"icon_picker.png".equals(temp.get(0).materails.get(1).name)) {
                        Materail materail = new Materail();
                        materail.name = "icon_picker.png";
                        materail.group = "Color";
                        materail.free = true;
                        // Inserted at index 1: a first group [a, b, c] becomes [a,
                        // icon_picker.png, b, c]. It belongs to the Color group, so it is marked
                        // downloaded without a file.
                        temp.get(0).materails.add(1,materail);
                    }

                    for (final MaterialGroup sg : temp) {
                        if (sg.isVip) {
                            vipColorGroup.add(sg.category);

                        }
                        ThreadHelper.runBackground(new Runnable() {
                            @Override
                            public void run() {
                                initMaterailDownloadState((ArrayList<Materail>) sg.materails);
                            }
                        });
                    }
                }
                materailGroup = temp;
            } catch (Exception e) {
                materailGroup = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + MATERAIL_GROUP_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getMaterailGroup();
            }
        }
        return materailGroup;
    }

    /**
     * vipColorGroup is cleared even when parsing fails; the cache is replaced only by a non-empty
     * list, which gets the same picker insertion as getMaterailGroup.
     */
    public void getMaterailGroupUpdate() {
        List<MaterialGroup> temp = null;
        File file = new File(LocalConfigDir, MATERAIL_GROUP_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<MaterialGroup>>() {
                }.getType());
            } catch (Exception e) {
            }
            vipColorGroup = new ArrayList<>();
            if (temp != null && temp.size() > 0) {
                if (temp.get(0) != null && temp.get(0).materails != null
                    && temp.get(0).materails.size() > 1
                    && !"icon_picker.png".equals(temp.get(0).materails.get(1).name)) {
                    Materail materail = new Materail();
                    materail.name = "icon_picker.png";
                    materail.group = "Color";
                    materail.free = true;
                    temp.get(0).materails.add(1,materail);
                }
                for (final MaterialGroup sg : temp) {
                    if (sg.isVip) {
                        vipColorGroup.add(sg.category);
                    }
                    ThreadHelper.runBackground(new Runnable() {
                        @Override
                        public void run() {
                            initMaterailDownloadState((ArrayList<Materail>) sg.materails);
                        }
                    });
                }
                materailGroup = new ArrayList<>(temp);
            }
        }

    }

    /**
     * Lazy load of a list of id strings from story_minus2.json, with the same copy, parse and
     * recopy-and-retry steps as the group getters.
     */
    public List<String> getTemplateMinus2() {
        if (templateMinus2 == null) {
            File file = new File(LocalConfigDir, TEMPLATE_MINUS2_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + TEMPLATE_MINUS2_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            try {
                templateMinus2 = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                templateMinus2 = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + TEMPLATE_MINUS2_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getTemplateMinus2();
            }
        }
        return templateMinus2;
    }

    /**
     * Replaces the cached list only when the new file parses.
     */
    public void getTemplateMinus2Update() {
        List<String> temp = null;
        File file = new File(LocalConfigDir, TEMPLATE_MINUS2_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (temp != null) {
                templateMinus2 = new ArrayList<>(temp);
            }
        }

    }


    /**
     * Lazy load of the id list in story_minus4.json, with the usual copy and retry steps.
     */
    public List<String> getTemplateMinus4() {
        if (templateMinus4 == null) {
            File file = new File(LocalConfigDir, TEMPLATE_MINUS4_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + TEMPLATE_MINUS4_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            try {
                templateMinus4 = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                templateMinus4 = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + TEMPLATE_MINUS4_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getTemplateMinus4();
            }
        }
        return templateMinus4;
    }

    /**
     * Replaces the cached list only when the new file parses.
     */
    public void getTemplateMinus4Update() {
        List<String> temp = null;
        File file = new File(LocalConfigDir, TEMPLATE_MINUS4_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (temp != null) {
                templateMinus4 = new ArrayList<>(temp);
            }
        }

    }

    /**
     * Lazy load of the id list in feed_minus2.json, with the usual copy and retry steps.
     */
    public List<String> getFeedMinus2() {
        if (feedMinus2 == null) {
            File file = new File(LocalConfigDir, FEED_MINUS2_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + FEED_MINUS2_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            try {
                feedMinus2 = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                feedMinus2 = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + FEED_MINUS2_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getFeedMinus2();
            }
        }
        return feedMinus2;
    }

    /**
     * Replaces the cached list only when the new file parses.
     */
    public void getFeedMinus2Update() {
        List<String> temp = null;
        File file = new File(LocalConfigDir, FEED_MINUS2_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (temp != null) {
                feedMinus2 = new ArrayList<>(temp);
            }
        }

    }

    /**
     * Lazy load of the id list in feed_minus4.json, with the usual copy and retry steps.
     */
    public List<String> getFeedMinus4() {
        if (feedMinus4 == null) {
            File file = new File(LocalConfigDir, FEED_MINUS4_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + FEED_MINUS4_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            try {
                feedMinus4 = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                feedMinus4 = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + FEED_MINUS4_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getFeedMinus4();
            }
        }
        return feedMinus4;
    }

    /**
     * Replaces the cached list only when the new file parses.
     */
    public void getFeedMinus4Update() {
        List<String> temp = null;
        File file = new File(LocalConfigDir, FEED_MINUS4_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (temp != null) {
                feedMinus4 = new ArrayList<>(temp);
            }
        }

    }

    /**
     * Lazy load of the id list in story_featured.json, with the usual copy and retry steps.
     */
    public List<String> getTemplateFeature() {
        if (templateFeature == null) {
            File file = new File(LocalConfigDir, FEATURE_TEMPLATE_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + FEATURE_TEMPLATE_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            try {
                templateFeature = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                templateFeature = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + FEATURE_TEMPLATE_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getTemplateFeature();
            }
        }
        return templateFeature;
    }

    /**
     * Replaces the cached list only when the new file parses.
     */
    public void getTemplateFeatureUpdate() {
        List<String> temp = null;
        File file = new File(LocalConfigDir, FEATURE_TEMPLATE_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (temp != null) {
                templateFeature = new ArrayList<>(temp);
            }
        }

    }

    /**
     * Lazy load of the id list in feed_featured.json, with the usual copy and retry steps.
     */
    public List<String> getFeedFeature() {
        if (feedFeature == null) {
            File file = new File(LocalConfigDir, FEATURE_FEED_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + FEATURE_FEED_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            try {
                feedFeature = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                feedFeature = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + FEATURE_FEED_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getFeedFeature();
            }
        }
        return feedFeature;
    }

    /**
     * Replaces the cached list only when the new file parses.
     */
    public void getFeedFeatureUpdate() {
        List<String> temp = null;
        File file = new File(LocalConfigDir, FEATURE_FEED_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (temp != null) {
                feedFeature = new ArrayList<>(temp);
            }
        }

    }


    /**
     * Lazy load of the id list in new_template.json; initConfig calls it at startup.
     */
    public List<String> getTemplateNew() {
        if (templateNew == null) {
            File file = new File(LocalConfigDir, NEW_TEMPLATE_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + NEW_TEMPLATE_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            try {
                templateNew = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                templateNew = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + NEW_TEMPLATE_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getTemplateNew();
            }
        }
        return templateNew;
    }

    /**
     * Replaces the cached list only when the new file parses.
     */
    public void getTemplateNewUpdate() {
        List<String> temp = null;
        File file = new File(LocalConfigDir, NEW_TEMPLATE_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (temp != null) {
                templateNew = new ArrayList<>(temp);
            }
        }

    }

    /**
     * Lazy load of the id list in new_feed.json; initConfig calls it at startup.
     */
    public List<String> getFeedNew() {
        if (feedNew == null) {
            File file = new File(LocalConfigDir, NEW_FEED_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + NEW_FEED_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            try {
                feedNew = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                feedNew = null;
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + NEW_FEED_CONFIG_FILE_NAME, file.getAbsolutePath());
                return getFeedNew();
            }
        }
        return feedNew;
    }

    /**
     * Replaces the cached list only when the new file parses.
     */
    public void getFeedNewUpdate() {
        List<String> temp = null;
        File file = new File(LocalConfigDir, NEW_FEED_CONFIG_FILE_NAME);
        if (file.exists()) {
            try {
                temp = gson.fromJson(FileUtil.readFile(file.getAbsolutePath()), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (temp != null) {
                feedNew = new ArrayList<>(temp);
            }
        }

    }

    /**
     * Read once from the bundle through ResourceUtil and never downloaded; a read failure leaves
     * it null so the next call retries.
     */
    public CutPieceElements getNoneFrame() {
        if (noneFrame == null) {
            String json = null;
            try {
                json = ResourceUtil.getJsonFile(NO_FRAME_CONFIG_FILE_NAME);
            } catch (IOException e) {
                e.printStackTrace();
            }
            noneFrame = gson.fromJson(json, new TypeToken<CutPieceElements>() {
            }.getType());
        }
        return noneFrame;
    }

    /**
     * 保存新素材的集合
     */
    public void setNewAssets(List<NewAssets> temp) {
        // A null argument leaves the previous list in place; otherwise a new list is made, so
        // later changes to the caller's list do not show here.
        if (temp != null) {
            newAssets = new ArrayList<>(temp);
        }
    }

    /**
     * 获取已保存的新素材集合
     */
    public List<NewAssets> getNewAssetsList() {
        // Returns the stored list itself, or null if setNewAssets has never received a list.
        return newAssets;
    }

    /**
     * 获取新素材分组
     */
    public List<NewAssetsGroup> getNewAssets() {
        // Unlike most getters, a parse error deletes the local file and calls itself again, so the
        // retry copies the bundled file afresh; null is returned when the file cannot be read at
        // all.
        if (assetsGroups == null) {
            //新素材的json文件
            File file = new File(LocalConfigDir, NEW_ASSETS_CONFIG_FILE_NAME);
            if (!file.exists()) {
                //如果json文件不存在就从 assets 中复制
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + NEW_ASSETS_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            String json = FileUtil.readFile(file.getAbsolutePath());
            if (json == null) {
                return null;
            }
            try {
                assetsGroups = gson.fromJson(json, new TypeToken<List<NewAssetsGroup>>() {
                }.getType());
            } catch (Exception e) {
                file.delete();
                return getNewAssets();
            }
        }
        return assetsGroups;
    }


    /**
     * Same delete-and-retry handling as getNewAssets, for template_assets.json.
     */
    public List<TemplateAssetsGroup> getTemplateAssets() {
        if (templateAssetsGroups == null) {
            File file = new File(LocalConfigDir, TEMPLATE_ASSETS_CONFIG_FILE_NAME);
            if (!file.exists()) {
                FileUtil.copyAssets(MyApplication.appContext, CONFIG_FILE_NAME + TEMPLATE_ASSETS_CONFIG_FILE_NAME, file.getAbsolutePath());
            }
            String json = FileUtil.readFile(file.getAbsolutePath());
            if (json == null) {
                return null;
            }
            try {
                templateAssetsGroups = gson.fromJson(json, new TypeToken<List<TemplateAssetsGroup>>() {
                }.getType());
            } catch (Exception e) {
                file.delete();
                return getTemplateAssets();
            }
        }
        return templateAssetsGroups;
    }

    /**
     * copy assets 文件夹中的文件， 从 assetPath 路径到 targetPath ， targetPath 为文件路径
     *
     * @param assetPath
     * @param targetPath
     */
    public void copyAssetFile(String assetPath, String targetPath) {
        // Reads the whole asset into one buffer sized by available() and writes it to targetPath,
        // replacing any file there. Every failure is silent, so callers learn nothing and the
        // target may be missing afterwards.
        try {
            InputStream is = MyApplication.appContext.getResources().getAssets().open(assetPath);
            byte[] buffer;
            FileOutputStream fos;
            try {
                int lenght = is.available();
                buffer = new byte[lenght];
                is.read(buffer);
                is.close();
                File targetFile = new File(targetPath);
                fos = new FileOutputStream(targetFile);
            } catch (Exception e) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        Log.e(TAG, "关闭流失败");
                    }
                }
                return;
            }
            fos.write(buffer);
            fos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the cached template groups over template.json and reports success as true; the
     * version counters are left untouched.
     */
    public boolean saveTemplateConfig() {
        File file = new File(LocalConfigDir, TEMPLATE_CONFIG_FILE_NAME);
        try {
            String json = JsonUtil.writeValueAsString(templateGroups);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(json.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the cached feed groups over feed.json; any exception, including a null cache, gives
     * false.
     */
    public boolean saveFeedConfig() {
        File file = new File(LocalConfigDir, FEED_TEMPLATE_CONFIG_FILE_NAME);
        try {
            String json = JsonUtil.writeValueAsString(feedGroups);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(json.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the cached sticker groups over stickers.json; false on any exception.
     */
    public boolean saveStickerConfig() {
        File file = new File(LocalConfigDir, STICKER_GROUP_CONFIG_FILE_NAME);
        try {
            String json = JsonUtil.writeValueAsString(stickerGroup);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(json.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the cached frame groups over frames.json; false on any exception.
     */
    public boolean saveFrameConfig() {
        File file = new File(LocalConfigDir, FRAME_GROUP_CONFIG_FILE_NAME);
        try {
            String json = JsonUtil.writeValueAsString(frameGroup);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(json.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the filter groups over new_filter.json, returning false on any exception.
     */
    public boolean saveFilterConfig() {
        File file = new File(LocalConfigDir, FILTER_GROUP_CONFIG_FILE_NAME);
        try {
            // Under a right-to-left layout the list in memory is reversed, so a copy is reversed
            // back before writing, keeping the file in its original order.
            List<FilterGroup> toSave = filterGroup;
            if (MyApplication.rtl && filterGroup != null) {
                toSave = new ArrayList<>(filterGroup);
                Collections.reverse(toSave);
            }
            String json = JsonUtil.writeValueAsString(toSave);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(json.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the cached material groups over materials.json, including any picker entry inserted
     * at load time.
     */
    public boolean saveMaterialConfig() {
        File file = new File(LocalConfigDir, MATERAIL_GROUP_CONFIG_FILE_NAME);
        try {
            String json = JsonUtil.writeValueAsString(materailGroup);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(json.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the cached background groups over backgrounds.json, including thumbnails filled in
     * from file names at load time.
     */
    public boolean saveBackgroundConfig() {
        File file = new File(LocalConfigDir, BACKGROUND_GROUP_CONFIG_FILE_NAME);
        try {
            String json = JsonUtil.writeValueAsString(bgGroup);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(json.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the cached fonts over the file named by the font_name string resource; false on any
     * exception.
     */
    public boolean saveFontConfig() {
        File file = new File(LocalConfigDir, MyApplication.appContext.getString(R.string.font_name));
        try {
            String json = JsonUtil.writeValueAsString(fonts);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(json.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
