/*
 * Downloads URLs to local files through a single shared instance that reuses the `OkHttpClient`
 * from `RestServiceImpl`. The async `download` writes to `path` + "temp" and then renames the
 * file. It records a per-path state in `stateMap`, keeps a per-URL listener in `listenerMap` that
 * blocks duplicate downloads, and stores each `Call` in `callMap` under a tag so `cancelDownload`
 * can stop it. `synDownload` is the blocking form: it shares the tag map and cancels any earlier
 * call under the same tag.
 */
package com.talrivo.photocollage.util.download;

import android.util.Log;

import com.prilaren.utils.FileUtil;
import com.talrivo.photocollage.http.RestServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    private OkHttpClient client;

    /**
     * `volatile` lets the double-checked lock in `getInstance` publish a fully constructed
     * instance to other threads.
     */
    private static volatile DownloadHelper instance;
    private HashMap<String, Call> callMap;

    /**
     * Keyed by URL; an entry means a download of that URL is in progress.
     */
    public Map<String, ProgressListener> listenerMap;
    /**
     * Keyed by target file path, not by URL.
     */
    public Map<String, DownloadState> stateMap;

    public static DownloadHelper getInstance() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    private DownloadHelper() {
        callMap = new HashMap<>();
        client = RestServiceImpl.getInstance().getOkHttpClient();
        listenerMap = Collections.synchronizedMap(new HashMap<String, ProgressListener>());
        stateMap = Collections.synchronizedMap(new HashMap<String, DownloadState>());
    }

    public void setFileState(String path, DownloadState state) {
        stateMap.put(path, state);
    }

    public DownloadState getFileState(String path) {
        // A path with no entry reports FAIL, so a file never requested looks the same as one that
        // failed.
        return stateMap.get(path) == null ? DownloadState.FAIL : stateMap.get(path);
    }

    public void download(final String tag, final String url, final String path, final ProgressListener progressListener) {
        // A second call for a URL already in progress returns silently, even with a different
        // path, and its listener gets no callbacks.
        if (listenerMap.get(url) != null) {
            return;
        }

        //生成一个请求
        Request request = new Request.Builder().url(url).build();
        //防止重复下载同一个文件
        listenerMap.put(url, progressListener);

        // The state is set before the request is enqueued, so a poll right after `download`
        // returns sees ING.
        stateMap.put(path, DownloadState.ING);

        System.currentTimeMillis();
        //发起请求
        Call call = client.newCall(request);
        // Replaces any earlier call under the same tag, so `cancelDownload(tag)` reaches only the
        // latest one.
        callMap.put(tag, call);
        // OkHttp runs these callbacks on its worker threads, so listener updates arrive off the
        // main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Also reached when `cancelDownload` cancels the call. Removing the URL lets the
                // same URL be downloaded again later.
                e.printStackTrace();
                Log.e(TAG, "onResponse: 下载文件失败" + e.getMessage());
                stateMap.put(path, DownloadState.FAIL);
                listenerMap.remove(url);
                if (progressListener != null) {
                    progressListener.update(tag, 0, 0, DownloadState.FAIL);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;

                File saveFile = new File(path);
                // The old file is removed before the status is checked, so an HTTP error also
                // leaves nothing at `path`.
                if (saveFile.exists()) saveFile.delete();

                // The suffix is appended directly: "/a/b.png" becomes "/a/b.pngtemp".
                File mTempFile = new File(path + "temp");
                if (mTempFile.exists()) mTempFile.delete();
                FileUtil.createFile(mTempFile.getAbsolutePath());

                try {
                    // OkHttp gives -1 when the length is unknown, so listeners may see a total of
                    // -1 during progress.
                    long contentLength = response.body().contentLength();

                    if (response.isSuccessful()) {
                        is = response.body().byteStream();
                    } else {
                        Log.e(TAG, "onResponse error:" + response.code());
                        stateMap.put(path, DownloadState.FAIL);
                        listenerMap.remove(url);
                        if (progressListener != null) {
                            // Failure totals tell cases apart: 0 for a network or copy failure, -1
                            // for an HTTP error status, -2 when the temp file cannot be opened.
                            progressListener.update(tag, 0, -1, DownloadState.FAIL);
                        }
                        response.close();
                        return;
                    }
                    try {
                        // If opening the stream throws, control goes to the outer catch, which
                        // reports total -2.
                        FileOutputStream fos = new FileOutputStream(mTempFile);
                        try {
                            long totalLength = 0;
                            int tLength = 0;
                            // One progress update per chunk read; the chunk size depends on the
                            // stream. For a 10000-byte body read in full 2048-byte chunks, updates
                            // report 2048, 4096, 6144, 8192 and 10000.
                            byte[] cache = new byte[2048];
                            while ((tLength = is.read(cache)) != -1) {
                                fos.write(cache, 0, tLength);
                                totalLength += tLength;

                                //这里刷新进度
                                if (progressListener != null) {
                                    progressListener.update(tag, totalLength, contentLength, DownloadState.ING);
                                }
                            }
                            fos.flush();

                            is.close();
                            fos.close();
                            // The rename comes after both streams close, so a partial file never
                            // appears under `path`.
                            mTempFile.renameTo(saveFile);

                            stateMap.put(path, DownloadState.SUCCESS);
                            if (progressListener != null) {
                                // Reports `contentLength` as both progress and total; with an
                                // unknown length, that is (-1, -1).
                                progressListener.update(tag, contentLength, contentLength, DownloadState.SUCCESS);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "onResponse: 写文件失败" + e.getMessage());
                            stateMap.put(path, DownloadState.FAIL);
                            listenerMap.remove(url);
                            try {
                                fos.close();
                            } catch (IOException e2) {
                                Log.e(TAG, "关闭流失败");
                            }
                            try {
                                is.close();
                            } catch (IOException e2) {
                                Log.e(TAG, "关闭流失败");
                            }
                            if (mTempFile.exists())
                                mTempFile.delete();
                            if (progressListener != null) {
                                progressListener.update(tag, 0, 0, DownloadState.FAIL);
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "onResponse: 写文件失败" + e.getMessage());
                        stateMap.put(path, DownloadState.FAIL);
                        if (saveFile.exists())
                            saveFile.delete();
                        if (mTempFile.exists())
                            mTempFile.delete();
                        if (progressListener != null) {
                            progressListener.update(tag, 0, -2, DownloadState.FAIL);
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e2) {
                                Log.e(TAG, "关闭流失败");
                            }
                        }
                        listenerMap.remove(url);
                    }
                    // Runs after the inner try or catch finishes normally, so the duplicate guard
                    // is also cleared on success.
                    listenerMap.remove(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onResponse: 写文件失败" + e.getMessage());
                    stateMap.put(path, DownloadState.FAIL);
                    listenerMap.remove(url);
                }
            }
        });
    }

    /**
     * Blocks the calling thread. It returns true only after an HTTP success and a full copy to
     * `target` via a `target` + "temp" file. It leaves `stateMap` and `listenerMap` untouched.
     */
    public boolean synDownload(final String tag, final String url, File target) {
        Call call = callMap.get(tag);
        if (call != null) {
            call.cancel();
            callMap.remove(tag);
        }
        Request request = new Request.Builder().url(url).build();
        Response response;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            call = client.newCall(request);
            callMap.put(tag, call);
            response = call.execute();
            if (!response.isSuccessful()) {
                response.close();
                callMap.remove(tag);
                return false;
            }

            // Unlike `download`, this path does not delete an existing `target` first.
            File mTempFile = new File(target.getPath() + "temp");
            if (mTempFile.exists()) mTempFile.delete();

            is = response.body().byteStream();

            fos = new FileOutputStream(mTempFile);

            int len;
            byte[] buf = new byte[2048];

            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }

            fos.flush();

            is.close();
            fos.close();
            mTempFile.renameTo(target);
            callMap.remove(tag);
        } catch (IOException e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                    Log.e(TAG, "关闭流失败");
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    Log.e(TAG, "关闭流失败");
                }
            }
            callMap.remove(tag);
            return false;
        }
        return true;
    }

    /**
     * On an enqueued download, OkHttp delivers cancellation to `onFailure`. On `synDownload`,
     * `execute` throws, so it returns false. The `callMap` entry stays here.
     */
    public void cancelDownload(String tag) {
        Log.e(TAG, "cancelDownload: tag=" +tag);
        if (callMap != null) {
            Call call = callMap.get(tag);
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * `progress` and `total` are byte counts while downloading; on failure, `total` carries the
     * codes 0, -1 or -2.
     */
    public interface ProgressListener {
        void update(String tag, long progress, long total, DownloadState state);
    }
}
