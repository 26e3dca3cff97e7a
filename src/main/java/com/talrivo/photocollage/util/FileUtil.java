package com.talrivo.photocollage.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.prilaren.utils.SharedContext;
import com.talrivo.photocollage.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Paths of the app's work folders and plain file helpers. The story and feed folders hold the
 * saved works (".work/") and their covers (".cover/"); temp holds drafts and share files. All
 * folder paths end with a slash. None of the helpers throws: failures are logged and reported
 * through the result.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Root of the private work folders: the app's files directory, read once when this class is
     * first used.
     */
    private static final String ROOT = rootDir();

    public static String mStoryPath = ROOT + "story/";
    public static String mStoryFeedPath = ROOT + "feed/";
    public static String mTempPath = ROOT + "temp/";
    /**
     * Exported pictures and videos go to the shared Pictures and Movies folders.
     */
    public static String mImgDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            + "/PhotoCollage/";
    public static String mVideoDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            + "/PhotoCollage/";

    private static FileUtil instance;

    private FileUtil() {
    }

    public static FileUtil getInstance() {
        if (instance == null) {
            synchronized (FileUtil.class) {
                if (instance == null) {
                    instance = new FileUtil();
                }
            }
        }
        return instance;
    }

    private static String rootDir() {
        Context context = MyApplication.appContext != null ? MyApplication.appContext : SharedContext.context;
        File dir = context != null ? context.getFilesDir() : Environment.getExternalStorageDirectory();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Folder for the cover frames of picked videos, created if missing.
     */
    public String getWorkSpaceVideoCoverPath() {
        String path = ROOT + "workspace/video_cover/";
        checkDir(path);
        return path;
    }

    /**
     * Copies the contents of folder src into folder dst, recursively, creating dst. A missing
     * source gives false.
     */
    public boolean copy(String src, String dst) {
        File from = new File(src);
        if (!from.exists()) {
            return false;
        }
        return copyFile(from, new File(dst));
    }

    private static boolean copyFile(File from, File to) {
        if (from.isDirectory()) {
            if (!to.exists() && !to.mkdirs()) {
                return false;
            }
            File[] children = from.listFiles();
            boolean ok = true;
            if (children != null) {
                for (File child : children) {
                    ok &= copyFile(child, new File(to, child.getName()));
                }
            }
            return ok;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(from);
            return writeStream(is, to);
        } catch (IOException e) {
            Log.e(TAG, "copy: " + e);
            return false;
        } finally {
            close(is);
        }
    }

    /**
     * Creates the folder, with its parents, when missing.
     */
    public static boolean checkDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Copies the asset at assetPath to the file targetPath. When the asset does not exist nothing
     * is written, so the target stays missing.
     */
    public static boolean copyAssets(Context context, String assetPath, String targetPath) {
        if (context == null) {
            return false;
        }
        InputStream is;
        try {
            is = context.getAssets().open(assetPath);
        } catch (IOException e) {
            // A missing asset is an ordinary answer: callers probe for bundled copies that may not
            // exist.
            return false;
        }
        try {
            return writeStream(is, new File(targetPath));
        } finally {
            close(is);
        }
    }

    /**
     * Writes the stream to a side file and renames it onto target, so target never holds a
     * partial copy.
     */
    private static boolean writeStream(InputStream is, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(target.getPath() + ".part");
        OutputStream os = null;
        try {
            os = new FileOutputStream(temp);
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
            os.close();
            os = null;
            if (target.exists()) {
                target.delete();
            }
            return temp.renameTo(target);
        } catch (IOException e) {
            Log.e(TAG, "write " + target + ": " + e);
            temp.delete();
            return false;
        } finally {
            close(os);
        }
    }

    /**
     * Deletes a file, or a folder with everything inside it.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return com.prilaren.utils.FileUtil.deleteFile(new File(path));
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Reads the whole file as UTF-8. A missing or unreadable file gives null.
     */
    public static String readFile(String path) {
        return com.prilaren.utils.FileUtil.readFile(path);
    }

    /**
     * Same as readFile: the file's text, or null.
     */
    public static String getStringFromFile(String path) {
        return readFile(path);
    }

    /**
     * Replaces the file with content as UTF-8, creating missing parent folders.
     */
    public static boolean writeStringToFile(String content, String path) {
        return com.prilaren.utils.FileUtil.writeStringToFile(content, path);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
