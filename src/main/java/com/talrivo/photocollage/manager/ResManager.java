/*
 * Maps each kind of collage resource (sticker, material, background, filter, decoration, template,
 * thumbnails and the OpenCV library) to a local file under the app's files directory and to a CDN
 * URL built from a fixed path prefix plus the file name, then uses that pair for state checks and
 * downloads. State methods report SUCCESS when the file is on disk or bundled in assets, and
 * otherwise ask DownloadHelper about the URL. Single-file downloads hand a DownloadTask to
 * DownloadHelper from a ThreadHelper background job. Filter, cut-piece and saved-work downloads
 * run synchronous downloads one after another and stop at the first error; the last two run on a
 * shared ten-thread pool. Saved-work downloads share a sequence counter with cancel().
 */
package com.talrivo.photocollage.manager;

import android.text.TextUtils;
import android.util.Log;

import com.prilaren.cdn.CdnResManager;
import com.prilaren.utils.SharedContext;
import com.talrivo.photocollage.bean.BgConfig;
import com.talrivo.photocollage.bean.CutPieceConfig;
import com.talrivo.photocollage.bean.Filter;
import com.talrivo.photocollage.bean.Materail;
import com.talrivo.photocollage.bean.MaterailConfig;
import com.talrivo.photocollage.bean.MyWorkConfig;
import com.talrivo.photocollage.bean.NewAssetsConfig;
import com.talrivo.photocollage.bean.OpencvDownloadConfig;
import com.talrivo.photocollage.bean.StickerConfig;
import com.talrivo.photocollage.bean.ThumbnailDownloadConfig;
import com.talrivo.photocollage.download.DownloadHelper;
import com.talrivo.photocollage.download.DownloadState;
import com.talrivo.photocollage.download.DownloadTask;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.util.ThreadHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ResManager {
    /**
     * Built eagerly during class initialization, so the constructor runs the first time ResManager
     * is touched; SharedContext.context must already be set by then, because the constructor
     * dereferences it.
     */
    private static ResManager instance = new ResManager();
    /**
     * Fixed pool of 10 threads shared by downloadCutPiece and downloadMyWork, so at most ten of
     * those jobs run at once and later ones wait in the pool's queue; every other download method
     * here goes through ThreadHelper instead.
     */
    private static ExecutorService downloadService = Executors.newFixedThreadPool(10);

    public static ResManager getInstance() {
        return instance;
    }

    /**
     * Assigned once in the constructor; every state query and download in this class goes through
     * this helper.
     */
    public DownloadHelper downloadHelper;
    /**
     * Chooses the ABI folder for both opencvPath and opencvUrl; both read it at call time, so
     * changing it between downloadOpencv and cancelDownloadOpencv makes the cancel target a
     * different URL.
     */
    public boolean isArmeabiV7 = true;
    /**
     * Root for every local path built here, taken from the app's private files directory; it is
     * public and non-final, so reassigning it moves every path built afterwards.
     */
    public File resourceDir;
    // Each downloadMyWork takes the next number; cancel() stops every work numbered up to now.
    private final AtomicInteger myWorkSeq = new AtomicInteger();
    /**
     * Highest sequence number cancelled so far; volatile because cancel() writes it on the
     * caller's thread while pool threads read it between items. It starts at 0, below the first
     * number incrementAndGet hands out (1), so nothing counts as cancelled until cancel() runs.
     */
    private volatile int cancelledSeq = 0;

    private ResManager() {
        downloadHelper = DownloadHelper.getInstance();
        resourceDir = SharedContext.context.getFilesDir();
    }

    /**
     * Remote path prefixes: each URL method joins one of these with the file name and passes the
     * result to CdnResManager.convertToLatestUrl, so a sticker named "a.png" becomes
     * "/sticker/a.png" before conversion.
     */
    public static final String CONFIG_DOMAIN = "/config/";
    public static final String CONFIG_TEMPLATE_DOMAIN = "/template_json/template/";
    public static final String CONFIG_FEED_DOMAIN = "/template_json/feed/";
    public static final String STICKER_DOMAIN = "/sticker/";
    public static final String MATERAIL_DOMAIN = "/materail/";
    public static final String BACKGROUND_DOMAIN = "/background/";
    public static final String ASSETS_DOMAIN = "/new_assets_image/";
    public static final String FILTER_DOMAIN = "/filter/";
    public static final String DECORATION_DOMAIN = "/decoration/";
    public static final String TEMPLATE_DOMAIN = "/template/";
    /**
     * The thumbnail prefixes are used only for URLs and keep the spelling shown; the local
     * thumbnail folders are named separately in the thumbnail path methods, so renaming one side
     * doesn't move the other.
     */
    public static final String THUMBNAIL_BACKGROUND_DOMAIN = "/thunbnail/background/";
    public static final String THUMBNAIL_STORY_DOMAIN = "/thunbnail/story/";
    public static final String THUMBNAIL_FEED_DOMAIN = "/thunbnail/feed/";
    public static final String THUMBNAIL_STICKER_DOMAIN = "/thunbnail/sticker/";
    public static final String THUMBNAIL_FRAME_DOMAIN = "/thunbnail/frame/";
    public static final String THUMBNAIL_FILTER_DOMAIN = "/thunbnail/filter/";
    public static final String THUMBNAIL_MATERAIL_DOMAIN = "/thunbnail/materail/";
    //jni
    public static final String OPENCV_32_PATH = "/opencv/armeabi-v7a/libopencv_java4.so";
    public static final String OPENCV_64_PATH = "/opencv/arm64-v8a/libopencv_java4.so";

    /**
     * Path methods share one shape: FileUtil.checkDir is given the category folder, then a File
     * for the name inside it is returned without checking that the file exists; the state methods
     * call exists() on the result.
     */
    public File stickerPath(String name) {
        FileUtil.checkDir(resourceDir + "/sticker");
        return new File(resourceDir, "sticker/" + name);
    }

    public File materailPath(String name) {
        FileUtil.checkDir(resourceDir + "/materail");
        return new File(resourceDir, "materail/" + name);
    }

    /**
     * The local folder is "bg", while the remote prefix is "/background/" and bgState looks in the
     * "background/" assets folder; these three names are independent of one another.
     */
    public File bgPath(String name) {
        FileUtil.checkDir(resourceDir + "/bg");
        return new File(resourceDir, "bg/" + name);
    }

    public File newAssetsPath(String name) {
        FileUtil.checkDir(resourceDir + "/new_assets_image");
        return new File(resourceDir, "new_assets_image/" + name);
    }

    public File filterPath(String name) {
        FileUtil.checkDir(resourceDir + "/filter");
        return new File(resourceDir, "filter/" + name);
    }

    public File decorationPath(String name) {
        FileUtil.checkDir(resourceDir + "/decoration");
        return new File(resourceDir, "decoration/" + name);
    }

    public File templatePath(String name) {
        FileUtil.checkDir(resourceDir + "/template");
        return new File(resourceDir, "template/" + name);
    }

    /**
     * Both branches resolve to resourceDir/jni/opencv/<abi>/libopencv_java4.so by putting "/jni"
     * in front of the same constant that opencvUrl sends to the CDN, so the local layout mirrors
     * the remote one under a jni folder.
     */
    public File opencvPath() {
        if (isArmeabiV7) {
            FileUtil.checkDir(resourceDir + "/jni/opencv/armeabi-v7a");
            return new File(resourceDir, "/jni" + OPENCV_32_PATH);
        } else {
            FileUtil.checkDir(resourceDir + "/jni/opencv/arm64-v8a");
            return new File(resourceDir, "/jni" + OPENCV_64_PATH);
        }
    }

    public File thumbnailBgPath(String name) {
        FileUtil.checkDir(resourceDir + "/thumbnail/background");
        // The leading slash in the child does not escape resourceDir: File(parent, child) resolves
        // the child against the parent, which gives resourceDir/thumbnail/background/name.
        return new File(resourceDir, "/thumbnail/background/" + name);
    }

    public File thumbnailStoryPath(String name) {
        FileUtil.checkDir(resourceDir + "/thumbnail/story");
        return new File(resourceDir, "/thumbnail/story/" + name);
    }

    public File thumbnailFeedPath(String name) {
        FileUtil.checkDir(resourceDir + "/thumbnail/feed");
        return new File(resourceDir, "/thumbnail/feed/" + name);
    }

    public File thumbnailStickerPath(String name) {
        FileUtil.checkDir(resourceDir + "/thumbnail/sticker");
        return new File(resourceDir, "/thumbnail/sticker/" + name);
    }

    public File thumbnailMaterailPath(String name) {
        FileUtil.checkDir(resourceDir + "/thumbnail/materail");
        return new File(resourceDir, "/thumbnail/materail/" + name);
    }

    public File thumbnailFramePath(String name) {
        FileUtil.checkDir(resourceDir + "/thumbnail/frame");
        return new File(resourceDir, "/thumbnail/frame/" + name);
    }

    public File thumbnailFilterPath(String name) {
        FileUtil.checkDir(resourceDir + "/thumbnail/filter");
        return new File(resourceDir, "/thumbnail/filter/" + name);
    }

    /**
     * Plain string join with no checkDir call, unlike the typed path methods; a name that contains
     * separators reaches into subfolders, e.g. "sticker/a.png".
     */
    public String resFilePath(String name) {
        return resourceDir + File.separator + name;
    }

    /**
     * Same location as resFilePath, returned as a File, again with no folder check.
     */
    public File picPath(String name) {
        return new File(resourceDir, name);
    }

    public String configUrl(String name) {
        // Every URL method passes true as the first argument to convertToLatestUrl; only the
        // prefix constant and the name vary.
        return CdnResManager.getInstance().convertToLatestUrl(true, CONFIG_DOMAIN + name);
    }

    public String configTemplateUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, CONFIG_TEMPLATE_DOMAIN + name);
    }

    public String configFeedUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, CONFIG_FEED_DOMAIN + name);
    }

    public String stickerUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, STICKER_DOMAIN + name);
    }

    public String materailUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, MATERAIL_DOMAIN + name);
    }

    public String bgUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, BACKGROUND_DOMAIN + name);
    }

    public String newAssetsUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, ASSETS_DOMAIN + name);
    }

    public String filterUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, FILTER_DOMAIN + name);
    }

    public String decorationUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, DECORATION_DOMAIN + name);
    }

    public String templateUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, TEMPLATE_DOMAIN + name);
    }

    public String thumbnailBgUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, THUMBNAIL_BACKGROUND_DOMAIN + name);
    }

    public String thumbnailStoryUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, THUMBNAIL_STORY_DOMAIN + name);
    }

    public String thumbnailFeedUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, THUMBNAIL_FEED_DOMAIN + name);
    }

    public String thumbnailStickerUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, THUMBNAIL_STICKER_DOMAIN + name);
    }

    public String thumbnailFrameUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, THUMBNAIL_FRAME_DOMAIN + name);
    }

    public String thumbnailFilterUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, THUMBNAIL_FILTER_DOMAIN + name);
    }

    public String thumbnailMaterailUrl(String name) {
        return CdnResManager.getInstance().convertToLatestUrl(true, THUMBNAIL_MATERAIL_DOMAIN + name);
    }

    /**
     * Must agree with opencvPath, since both branch on the same isArmeabiV7 flag;
     * cancelDownloadOpencv also recomputes this URL.
     */
    public String opencvUrl() {
        if (isArmeabiV7) {
            return CdnResManager.getInstance().convertToLatestUrl(true, OPENCV_32_PATH);
        } else {
            return CdnResManager.getInstance().convertToLatestUrl(true, OPENCV_64_PATH);
        }
    }

    /**
     * SUCCESS when the file was already downloaded or a bundled copy exists under assets/sticker;
     * only otherwise is DownloadHelper asked, so a file on disk takes precedence over any state
     * the helper holds for the URL. Unlike most state methods, this one has no empty-name
     * shortcut.
     */
    public DownloadState stickerState(String sticker) {
        File file = stickerPath(sticker);
        return file.exists() || ImageUtil.getAssetsImage("sticker/" + sticker) != null ? DownloadState.SUCCESS : downloadHelper.getFileState(stickerUrl(sticker));
    }

    public DownloadState filterState(String filter) {
        // Empty names and "original.png" count as present with no lookup, and the bundled asset is
        // checked before the downloaded file; for example, "" returns SUCCESS before any path is
        // built.
        if (TextUtils.isEmpty(filter) || "original.png".equals(filter) || ImageUtil.getAssetsImage("filter/" + filter) != null) {
            return DownloadState.SUCCESS;
        } else {
            // When neither shortcut applies, the downloaded file is checked before the helper's
            // record for the URL.
            return filterPath(filter).exists() ? DownloadState.SUCCESS : downloadHelper.getFileState(filterUrl(filter));
        }
    }

    public DownloadState decorationState(String decoration) {
        // An empty or null name means nothing is needed, so it reports SUCCESS; the template and
        // thumbnail state methods below follow the same rule.
        if (TextUtils.isEmpty(decoration)) {
            return DownloadState.SUCCESS;
        } else {
            return decorationPath(decoration).exists() ? DownloadState.SUCCESS : downloadHelper.getFileState(decorationUrl(decoration));
        }
    }

    public DownloadState templateState(String template) {
        if (TextUtils.isEmpty(template)) {
            return DownloadState.SUCCESS;
        } else {
            return templatePath(template).exists() ? DownloadState.SUCCESS : downloadHelper.getFileState(templateUrl(template));
        }
    }

    /**
     * Thumbnail state checks have no assets fallback: only the downloaded file or the helper's
     * record for the thumbnail URL counts.
     */
    public DownloadState thumbnalStoryState(String name) {
        if (TextUtils.isEmpty(name)) {
            return DownloadState.SUCCESS;
        } else {
            return thumbnailStoryPath(name).exists() ? DownloadState.SUCCESS : downloadHelper.getFileState(thumbnailStoryUrl(name));
        }
    }

    public DownloadState thumbnalFeedState(String name) {
        if (TextUtils.isEmpty(name)) {
            return DownloadState.SUCCESS;
        } else {
            return thumbnailFeedPath(name).exists() ? DownloadState.SUCCESS : downloadHelper.getFileState(thumbnailFeedUrl(name));
        }
    }

    public DownloadState thumbnalBgState(String name) {
        if (TextUtils.isEmpty(name)) {
            return DownloadState.SUCCESS;
        } else {
            return thumbnailBgPath(name).exists() ? DownloadState.SUCCESS : downloadHelper.getFileState(thumbnailBgUrl(name));
        }
    }

    public DownloadState thumbnalStickerState(String name) {
        if (TextUtils.isEmpty(name)) {
            return DownloadState.SUCCESS;
        } else {
            return thumbnailStickerPath(name).exists() ? DownloadState.SUCCESS : downloadHelper.getFileState(thumbnailStickerUrl(name));
        }
    }

    public DownloadState thumbnalMaterailState(String name) {
        if (TextUtils.isEmpty(name)) {
            return DownloadState.SUCCESS;
        } else {
            return thumbnailMaterailPath(name).exists() ? DownloadState.SUCCESS : downloadHelper.getFileState(thumbnailMaterailUrl(name));
        }
    }

    public DownloadState thumbnalFrameState(String name) {
        if (TextUtils.isEmpty(name)) {
            return DownloadState.SUCCESS;
        } else {
            return thumbnailFramePath(name).exists() ? DownloadState.SUCCESS : downloadHelper.getFileState(thumbnailFrameUrl(name));
        }
    }

    public DownloadState thumbnalFilterState(String name) {
        if (TextUtils.isEmpty(name)) {
            return DownloadState.SUCCESS;
        } else {
            return thumbnailFilterPath(name).exists() ? DownloadState.SUCCESS : downloadHelper.getFileState(thumbnailFilterUrl(name));
        }
    }

    /**
     * The URL and the target file are both derived from config.filename inside the background job,
     * and config travels with the task; the result of DownloadHelper.download is not examined
     * here.
     */
    public void downloadNewAssets(final NewAssetsConfig config) {
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                String url = newAssetsUrl(config.filename);
                Log.e("ResManager", "downloadNewAssets: "+url );
                downloadHelper.download(new DownloadTask(url, newAssetsPath(config.filename), config));
            }
        });
    }

    /**
     * Looks in assets/new_assets_image, the same folder name used locally and in the remote
     * prefix.
     */
    public DownloadState newAssetsState(String newAssets) {
        File file = newAssetsPath(newAssets);
        return file.exists() || ImageUtil.getAssetsImage("new_assets_image/" + newAssets) != null ? DownloadState.SUCCESS : downloadHelper.getFileState(newAssetsUrl(newAssets));
    }

    public void downloadSticker(final StickerConfig config) {
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                String url = stickerUrl(config.filename);
                Log.e("ResManager", "downloadSticker: "+url );
                downloadHelper.download(new DownloadTask(url, stickerPath(config.filename), config));
            }
        });
    }

    public void downloadMaterail(final MaterailConfig config) {
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                String url = materailUrl(config.filename);
                Log.e("ResManager", "downloadMaterail: "+url );
                downloadHelper.download(new DownloadTask(url, materailPath(config.filename), config));
            }
        });
    }

    /**
     * Materials in the "Color" or "Gradient" groups report SUCCESS without any file check; group
     * must be non-null because equals is called on it, and the name is used for the file, the
     * asset and the URL alike.
     */
    public DownloadState materailState(Materail materail) {
        File file = materailPath(materail.name);
        return materail.group.equals("Color") || materail.group.equals("Gradient") || file.exists() || ImageUtil.getAssetsImage("materail/" + materail.name) != null ? DownloadState.SUCCESS : downloadHelper.getFileState(materailUrl(materail.name));
    }

    public void downloadBg(final BgConfig config) {
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                String url = bgUrl(config.filename);
                Log.e("ResManager", "downloadBg: "+url );
                downloadHelper.download(new DownloadTask(url, bgPath(config.filename), config));
            }
        });
    }

    public DownloadState bgState(String bg) {
        File file = bgPath(bg);
        return file.exists() || ImageUtil.getAssetsImage("background/" + bg) != null ? DownloadState.SUCCESS : downloadHelper.getFileState(bgUrl(bg));
    }

    /**
     * Fetches the lookup image and then, if filterName is set, a second file, both with
     * syncDownload on one background thread and both tagged with the same filter object.
     */
    public void downloadFilter(final Filter filter) {
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                // Task count is 1 for the lookup image plus 1 for filterName: filterName "x.png"
                // gives total 2 with indexes 0 and 1, while an empty filterName gives total 1.
                int total = 1;
                if (!TextUtils.isEmpty(filter.filterName)) {
                    total++;
                }
                DownloadTask task = new DownloadTask(filterUrl(filter.lookUpImage), filterPath(filter.lookUpImage), filter);
                task.setCount(total);
                task.setIndex(0);
                // syncDownload reports failure as a non-null message; an IOException is turned
                // into its string, so both kinds of failure reach the same branch.
                String error = null;
                try {
                    error = downloadHelper.syncDownload(task);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = String.valueOf(e);
                }
                if (error != null) {
                    // The filter's state is set to FAIL before task.fail, so whatever fail()
                    // triggers already sees the failed state; the second file is then never tried.
                    filter.downloadState = DownloadState.FAIL;
                    task.fail(error);
                } else {
                    // Reached only when the lookup image succeeded, which keeps the two downloads
                    // in strict order.
                    if (!TextUtils.isEmpty(filter.filterName)) {
                        DownloadTask task1 = new DownloadTask(filterUrl(filter.filterName), filterPath(filter.filterName), filter);
                        task1.setCount(total);
                        task1.setIndex(1);
                        error = null;
                        try {
                            error = downloadHelper.syncDownload(task1);
                        } catch (IOException e) {
                            e.printStackTrace();
                            error = String.valueOf(e);
                        }
                        if (error != null) {
                            filter.downloadState = DownloadState.FAIL;
                            task1.fail(error);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the shared pool, unlike downloadFilter; the decoration is fetched before the mask.
     */
    public void downloadCutPiece(final CutPieceConfig config) {
        downloadService.execute(new Runnable() {
            @Override
            public void run() {
                // Counts only the names present, 0 to 2, so progress indexes stay contiguous: a
                // mask alone gives total 1 and index 0, and both give total 2 with decoration at 0
                // and mask at 1. With neither set, the job does nothing.
                int total = 0;
                if (!TextUtils.isEmpty(config.decorationName)) {
                    total++;
                }
                if (!TextUtils.isEmpty(config.maskName)) {
                    total++;
                }
                String error;
                int index = 0;
                if (!TextUtils.isEmpty(config.decorationName)) {
                    DownloadTask task = new DownloadTask(decorationUrl(config.decorationName), decorationPath(config.decorationName), config);
                    task.setCount(total);
                    task.setIndex(index++);
                    error = null;
                    try {
                        error = downloadHelper.syncDownload(task);
                    } catch (IOException e) {
                        e.printStackTrace();
                        error = String.valueOf(e);
                    }
                    if (error != null) {
                        config.downloadState = DownloadState.FAIL;
                        task.fail(error);
                        // Returning here skips the mask, so a failed decoration ends the whole
                        // job.
                        return;
                    }
                }
                if (!TextUtils.isEmpty(config.maskName)) {
                    // The mask is stored with the template helpers, templateUrl and templatePath,
                    // not the decoration ones.
                    DownloadTask task = new DownloadTask(templateUrl(config.maskName), templatePath(config.maskName), config);
                    task.setCount(total);
                    task.setIndex(index++);
                    error = null;
                    try {
                        error = downloadHelper.syncDownload(task);
                    } catch (IOException e) {
                        e.printStackTrace();
                        error = String.valueOf(e);
                    }
                    if (error != null) {
                        config.downloadState = DownloadState.FAIL;
                        task.fail(error);
                    }
                }
            }
        });
    }

    // Downloads every resource of a saved work in order; stops on the first failure or on cancel()
    public void downloadMyWork(final MyWorkConfig config) {
        // The number is taken on the caller's thread before queueing, so a cancel() made after
        // this call covers the job even if the pool has not started it yet.
        final int seq = myWorkSeq.incrementAndGet();
        downloadService.execute(new Runnable() {
            @Override
            public void run() {
                // Marked ING when the pool starts the job; on cancel the job just returns, so the
                // state stays ING, and nothing in this method sets a success state.
                config.downloadState = DownloadState.ING;
                // Sum of every resource to fetch: 1 for a non-empty bgPath plus each list's size,
                // with null lists counting 0. Example: a background, 2 stickers and 1 mask give 4,
                // fetched as indexes 0 to 3 in the order background, materials, stickers, filters,
                // decorations, masks.
                int total =  (TextUtils.isEmpty(config.bgPath) ? 0 : 1) + (config.materailPath == null ? 0 : config.materailPath.size()) +
                        (config.stickerPath == null ? 0 : config.stickerPath.size()) +
                        (config.filterPath == null ? 0 : config.filterPath.size()) +
                        (config.decorationPath == null ? 0 : config.decorationPath.size()) +
                        (config.maskPath == null ? 0 : config.maskPath.size());
                int index = 0;
                if (!TextUtils.isEmpty(config.bgPath)) {
                    // Cancel is checked before each item, never during one, so a download already
                    // under way finishes before the job stops.
                    if (seq <= cancelledSeq) {
                        return;
                    }
                    DownloadTask task = new DownloadTask(bgUrl(config.bgPath), bgPath(config.bgPath), config);
                    task.setCount(total);
                    task.setIndex(index++);
                    String error = null;
                    try {
                        error = downloadHelper.syncDownload(task);
                    } catch (IOException e) {
                        e.printStackTrace();
                        error = String.valueOf(e);
                    }
                    // The whole work is marked FAIL before task.fail runs, so listeners reached
                    // through the task see the failed state.
                    if (error != null) {
                        config.downloadState = DownloadState.FAIL;
                        task.fail(error);
                        return;
                    }
                }

                // Each list loop follows the background step's pattern: cancel check, a task
                // tagged with the total and the next index, a synchronous download, and a stop on
                // error.
                if (config.materailPath != null && config.materailPath.size() > 0) {
                    for (String name : config.materailPath) {
                        if (seq <= cancelledSeq) {
                            return;
                        }
                        DownloadTask task = new DownloadTask(materailUrl(name), materailPath(name), config);
                        task.setCount(total);
                        task.setIndex(index++);
                        String error = null;
                        try {
                            error = downloadHelper.syncDownload(task);
                        } catch (IOException e) {
                            e.printStackTrace();
                            error = String.valueOf(e);
                        }
                        if (error != null) {
                            config.downloadState = DownloadState.FAIL;
                            task.fail(error);
                            return;
                        }
                    }
                }
                if (config.stickerPath != null && config.stickerPath.size() > 0) {
                    for (String name : config.stickerPath) {
                        if (seq <= cancelledSeq) {
                            return;
                        }
                        DownloadTask task = new DownloadTask(stickerUrl(name), stickerPath(name), config);
                        task.setCount(total);
                        task.setIndex(index++);
                        String error = null;
                        try {
                            error = downloadHelper.syncDownload(task);
                        } catch (IOException e) {
                            e.printStackTrace();
                            error = String.valueOf(e);
                        }
                        if (error != null) {
                            config.downloadState = DownloadState.FAIL;
                            task.fail(error);
                            return;
                        }
                    }
                }
                if (config.filterPath != null && config.filterPath.size() > 0) {
                    for (String name : config.filterPath) {
                        if (seq <= cancelledSeq) {
                            return;
                        }
                        DownloadTask task = new DownloadTask(filterUrl(name), filterPath(name), config);
                        task.setCount(total);
                        task.setIndex(index++);
                        String error = null;
                        try {
                            error = downloadHelper.syncDownload(task);
                        } catch (IOException e) {
                            e.printStackTrace();
                            error = String.valueOf(e);
                        }
                        if (error != null) {
                            config.downloadState = DownloadState.FAIL;
                            task.fail(error);
                            return;
                        }
                    }
                }
                if (config.decorationPath != null && config.decorationPath.size() > 0) {
                    for (String name : config.decorationPath) {
                        if (seq <= cancelledSeq) {
                            return;
                        }
                        DownloadTask task = new DownloadTask(decorationUrl(name), decorationPath(name), config);
                        task.setCount(total);
                        task.setIndex(index++);
                        String error = null;
                        try {
                            error = downloadHelper.syncDownload(task);
                        } catch (IOException e) {
                            e.printStackTrace();
                            error = String.valueOf(e);
                        }
                        if (error != null) {
                            config.downloadState = DownloadState.FAIL;
                            task.fail(error);
                            return;
                        }
                    }
                }
                // Masks use the template URL and folder, as in downloadCutPiece.
                if (config.maskPath != null && config.maskPath.size() > 0) {
                    for (String name : config.maskPath) {
                        if (seq <= cancelledSeq) {
                            return;
                        }
                        DownloadTask task = new DownloadTask(templateUrl(name), templatePath(name), config);
                        task.setCount(total);
                        task.setIndex(index++);
                        String error = null;
                        try {
                            error = downloadHelper.syncDownload(task);
                        } catch (IOException e) {
                            e.printStackTrace();
                            error = String.valueOf(e);
                        }
                        if (error != null) {
                            config.downloadState = DownloadState.FAIL;
                            task.fail(error);
                            return;
                        }
                    }
                }
            }
        });
    }

    public void cancel() {
        // Snapshot of the last number issued: after three calls, numbered 1 to 3, this sets 3, so
        // those jobs stop at their next check, while a later call gets 4 and runs. Only
        // downloadMyWork jobs read it.
        cancelledSeq = myWorkSeq.get();
    }

    public void downloadOpencv() {
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                // A fresh OpencvDownloadConfig goes with each task; the URL and the path both
                // follow isArmeabiV7 as it is when this job runs.
                downloadHelper.download(new DownloadTask(opencvUrl(), opencvPath(), new OpencvDownloadConfig()));
            }
        });
    }

    public void downloadThumbnail(final ThumbnailDownloadConfig config) {
        ThreadHelper.runBackground(new Runnable() {
            @Override
            public void run() {
                String url = null;
                File file = null;
                // Type codes map to thumbnail kinds: 1 story, 2 feed, 3 background, 4 sticker, 5
                // material, 6 frame, 7 filter. Any other value leaves url and file null when the
                // task is built below.
                switch (config.type) {
                    case 3:
                        url = thumbnailBgUrl(config.filename);
                        file = thumbnailBgPath(config.filename);
                        break;
                    case 1:
                        url = thumbnailStoryUrl(config.filename);
                        file = thumbnailStoryPath(config.filename);
                        break;
                    case 2:
                        url = thumbnailFeedUrl(config.filename);
                        file = thumbnailFeedPath(config.filename);
                        break;
                    case 4:
                        url = thumbnailStickerUrl(config.filename);
                        file = thumbnailStickerPath(config.filename);
                        break;
                    case 5:
                        url = thumbnailMaterailUrl(config.filename);
                        file = thumbnailMaterailPath(config.filename);
                        break;
                    case 6:
                        url = thumbnailFrameUrl(config.filename);
                        file = thumbnailFramePath(config.filename);
                        break;
                    case 7:
                        url = thumbnailFilterUrl(config.filename);
                        file = thumbnailFilterPath(config.filename);
                        break;
                }
                downloadHelper.download(new DownloadTask(url, file, config));
            }
        });
    }

    public void cancelDownloadOpencv() {
        // Cancels by URL, recomputed now; it matches the running download only if isArmeabiV7 and
        // the CDN conversion yield the same URL as when downloadOpencv ran.
        downloadHelper.cancel(opencvUrl());
    }
}
