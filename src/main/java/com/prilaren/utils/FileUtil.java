/*
 * Static helpers that read and write UTF-8 text, create and delete files, extract a zip archive
 * and save a bitmap as JPEG. Each I/O failure is caught, logged and turned into a null or false
 * result. Every stream is closed in a finally block through close. Before writing, the writers
 * create missing parent directories, so callers may pass paths into folders that do not exist yet.
 */
package com.prilaren.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Plain file helpers. None of them throws: failures are logged and reported through the result.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Reads the whole file as UTF-8. A missing or unreadable file gives null.
     */
    public static String readFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Bytes are collected in 4096-byte chunks and decoded only at the end, so a multi-byte
            // UTF-8 character split across two reads still decodes correctly; the whole file is
            // held in memory.
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "readFile: " + e);
            return null;
        } finally {
            close(is);
        }
    }

    /**
     * Replaces the file with content as UTF-8, creating missing parent directories first.
     */
    public static boolean writeStringToFile(String content, String path) {
        if (content == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is ignored; if the folder cannot be made, opening the stream
            // throws and the method returns false.
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            // Opening the stream truncates an existing file, so its old content is gone even if
            // the write below fails.
            os = new FileOutputStream(file);
            os.write(content.getBytes("UTF-8"));
            os.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writeStringToFile: " + e);
            return false;
        } finally {
            close(os);
        }
    }

    /**
     * Creates an empty file, and its parent directories, unless it already exists.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // createNewFile returns false when the file appeared between the exists check and this
            // call.
            return file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "createFile: " + e);
            return false;
        }
    }

    /**
     * Deletes a file, or a directory with everything inside it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // Children go first because File.delete fails on a non-empty directory; their results
            // are ignored, so the returned value reflects only this file's own delete.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Extracts every entry of the archive under destDir. An entry whose path would leave destDir
     * stops the extraction and gives false.
     */
    public static boolean unZip(String zipPath, String destDir) {
        File dest = new File(destDir);
        if (!dest.exists()) {
            dest.mkdirs();
        }
        ZipInputStream zis = null;
        try {
            // The trailing separator keeps a sibling folder from passing the prefix check: with
            // destDir /a/out, the entry "../outx/f" resolves to /a/outx/f, which starts with
            // "/a/out" but not with "/a/out/".
            String destCanonical = dest.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry entry;
            byte[] buf = new byte[4096];
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // Canonical paths resolve "..", so an entry such as "../../x" is compared by where
                // it really lands.
                if (!out.getCanonicalPath().startsWith(destCanonical)) {
                    Log.e(TAG, "unZip: entry outside target " + entry.getName());
                    // Entries written before this one stay on disk.
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file receives only its own entry's bytes.
                    while ((len = zis.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    close(os);
                }
                zis.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "unZip: " + e);
            return false;
        } finally {
            close(zis);
        }
    }

    /**
     * Writes the bitmap as a JPEG, creating missing parent directories. A null or recycled bitmap
     * gives false.
     */
    public static boolean writeBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Quality is fixed at 90. When compress reports false, the file has already been
            // created and may hold partial data.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.flush();
            return ok;
        } catch (IOException e) {
            Log.e(TAG, "writeBitmapToFile: " + e);
            return false;
        } finally {
            close(os);
        }
    }

    /**
     * Close errors are swallowed so that a finally block never replaces the result or exception of
     * the try it guards.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
