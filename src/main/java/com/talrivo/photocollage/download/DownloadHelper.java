/*
 * Runs HTTP file downloads through one shared OkHttpClient, either enqueued (download) or on the
 * calling thread (syncDownload). Both paths use taskMap, keyed by url, to refuse a url whose task
 * is still tracked and not failed. They stream the body into a sibling file with a "temp" suffix,
 * rename it onto the target, and report progress or failure through the DownloadTask. callMap
 * keeps enqueued calls so cancel can reach them, and both maps are synchronized because callbacks
 * run on OkHttp threads. Map entries are removed whenever a download ends.
 */
package com.talrivo.photocollage.download;

import android.util.Log;

import java.io.Closeable;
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
    /**
     * Eager singleton; the private constructor means every caller shares one client and the same
     * two maps.
     */
    private static DownloadHelper instance = new DownloadHelper();
    public static DownloadHelper getInstance() {
        return instance;
    }

    private static final String TAG = "DownloadHelper";
    private OkHttpClient client;
    //key为下载地址
    public Map<String, Call> callMap;
    /**
     * Tasks by url, present only while a download is in flight.
     */
    public Map<String, DownloadTask> taskMap;

    private DownloadHelper() {
        client = new OkHttpClient();
        callMap = Collections.synchronizedMap(new HashMap<String, Call>());
        taskMap = Collections.synchronizedMap(new HashMap<String, DownloadTask>());
    }

    /**
     * The argument is looked up as a taskMap key, which is a url; any url not currently tracked
     * reads as FAIL, including one whose download finished and was removed.
     */
    public DownloadState getFileState(String file) {
        DownloadTask task = taskMap.get(file);
        return task == null ? DownloadState.FAIL : task.state;
    }

    public void download(final DownloadTask downloadTask) {
        DownloadTask temp = taskMap.get(downloadTask.url);
        // 下载状态判断不为空成功失败，就是阻塞
        if (temp != null && temp.state != DownloadState.FAIL) {
            // A duplicate request copies the running task's state into the new task and returns
            // without starting a second call.
            downloadTask.state = temp.state;
            return;
        }
        final Request request = new Request.Builder()
                .url(downloadTask.url)
                .tag(downloadTask.url)
                .build();
        // Registered before enqueue so a second download of the same url arriving meanwhile is
        // refused.
        taskMap.put(downloadTask.url, downloadTask);
        downloadTask.state = DownloadState.ING;
        Call call = client.newCall(request);
        callMap.put(downloadTask.url, call);
        call.enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // 下载失败
                String msg = "下载文件失败" + ": " + downloadTask.file.getName();
                Log.e(TAG, msg);
                downloadTask.fail(msg);
                taskMap.remove(downloadTask.url);
                callMap.remove(downloadTask.url);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 下载成功
                Log.e(TAG, "下载成功，正在写入");
                File targetFile = downloadTask.file;
                // The temp path is the target path with "temp" appended, so photo.jpg is written
                // as photo.jpgtemp and a partial file never sits at the target path.
                File tempFile = new File(targetFile + "temp");
                // 如果下载临时文件已存在，先删除
                if(tempFile.exists()) {
                    tempFile.delete();
                }

                // Sets the denominator used by updateProgress; OkHttp reports -1 when the length
                // is unknown.
                downloadTask.init(response.body().contentLength());

                // 此处一定要加，不然下载404服务器资源
                if(!(response.isSuccessful())){
                    // isSuccessful covers codes 200–299, so any other code, not only 404, takes
                    // this branch and closes the body.
                    String msg = "404 not found---" + downloadTask.url;
                    Log.e(TAG, msg);
                    downloadTask.fail(msg);
                    taskMap.remove(downloadTask.url);
                    callMap.remove(downloadTask.url);
                    response.body().close();
                    return ;
                }

                InputStream in = response.body().byteStream();

                try {
                    // If opening the temp file throws, the outer catch reports the failure; errors
                    // while copying go to the inner catch, which also closes both streams.
                    FileOutputStream out = new FileOutputStream(tempFile);

                    try {
                        // Copies in 2048-byte chunks and reports each chunk's byte count, so
                        // progress follows the bytes written.
                        byte[] b = new byte[2048];
                        int len;
                        while((len = in.read(b)) != -1) {
                            out.write(b, 0, len);
                            downloadTask.updateProgress(len);
                        }
                        out.flush();
                        in.close();
                        out.close();
                        tempFile.renameTo(downloadTask.file);
                        downloadTask.updateProgress(len);
                    } catch (IOException ee) {
                        closeQuietly(in);
                        closeQuietly(out);
                        // 下载失败
                        String msg = "写文件失败" + ": " + downloadTask.file.getName();
                        Log.e(TAG, msg);
                        downloadTask.fail(msg);
                        taskMap.remove(downloadTask.url);
                        callMap.remove(downloadTask.url);
                    }
                } catch (IOException e) {
                    // 下载失败
                    String msg = "写文件失败" + ": " + downloadTask.file.getName();
                    Log.e(TAG, msg);
                    downloadTask.fail(msg);
                    taskMap.remove(downloadTask.url);
                    callMap.remove(downloadTask.url);
                }
                // Runs on every path through the write block, freeing the url so it can be
                // downloaded again.
                taskMap.remove(downloadTask.url);
                callMap.remove(downloadTask.url);
            }
        });
    }

    /**
     * 同步下载
     * @param downloadTask
     * @return 失败时返回错误信息，成功或已在下载时返回null
     * @throws IOException
     */
    public String syncDownload(final DownloadTask downloadTask) throws IOException {
        DownloadTask temp = taskMap.get(downloadTask.url);
        // 下载状态判断不为空成功失败，就是阻塞
        if (temp != null && temp.state != DownloadState.FAIL) {
            return null;
        }
        final Request request = new Request.Builder()
                .url(downloadTask.url)
                .build();
        // Unlike download, no Call is put in callMap, so cancel cannot reach a synchronous
        // download.
        taskMap.put(downloadTask.url, downloadTask);

        Call call = client.newCall(request);
        downloadTask.state = DownloadState.ING;
        Response response;
        try {
            // Blocks the calling thread; a network failure removes the task and rethrows without
            // calling fail, so the task's state stays ING.
            response = call.execute();
        } catch (IOException e) {
            taskMap.remove(downloadTask.url);
            throw e;
        }
        if (response == null)  {
            // resonse空，下载失败
            String msg = "response为空"  + ": " + downloadTask.file.getName();
            Log.e(TAG, msg);
            downloadTask.fail(msg);
            taskMap.remove(downloadTask.url);
            return msg;
        }
        File targetFile = downloadTask.file;
        File tempFile = new File(targetFile + "temp");
        // 如果下载临时文件已存在，先删除
        if(tempFile.exists()) {
            tempFile.delete();
        }

        downloadTask.init(response.body().contentLength());

        // 此处一定要加
        if(!(response.isSuccessful())){
            String msg = "404 not found---" + downloadTask.url;
            Log.e(TAG, msg);
            response.body().close();
            downloadTask.fail(msg);
            taskMap.remove(downloadTask.url);
            return msg;
        }

        InputStream in = response.body().byteStream();
        FileOutputStream out;
        try {
            // If the temp file cannot be opened, the body stream is closed and the task fails; if
            // that close throws, a different message is returned.
            out = new FileOutputStream(tempFile);
        } catch (IOException e) {
            String msg;
            try {
                e.printStackTrace();
                // 下载失败
                msg = "写文件失败" + ": " + downloadTask.file.getName();
                Log.e(TAG, msg);
                if (in != null) {
                    in.close();
                }
                downloadTask.fail(msg);
            } catch (IOException ee) {
                // 下载失败
                msg = "下载错误" + ": " + downloadTask.file.getName();
                Log.e(TAG, msg);
                downloadTask.fail(msg);
            }
            taskMap.remove(downloadTask.url);
            return msg;
        }
        try {
            byte[] b = new byte[2048];
            int len;
            while((len = in.read(b)) != -1) {
                out.write(b, 0, len);
                downloadTask.updateProgress(len);
            }
            out.flush();
            in.close();
            out.close();
            tempFile.renameTo(downloadTask.file);
        } catch (IOException ee) {
            closeQuietly(in);
            closeQuietly(out);
            // 下载失败
            String msg = "写文件失败" + ": " + downloadTask.file.getName();
            Log.e(TAG, msg);
            downloadTask.fail(msg);
            taskMap.remove(downloadTask.url);
            return msg;
        }
        // Success path: the url is freed and null is returned.
        taskMap.remove(downloadTask.url);
        return null;
    }

    public void cancel(String url) {
        // Only enqueued calls are found here; a cancelled call ends in onFailure or in a read
        // error inside onResponse, and both fail the task.
        Call call = callMap.get(url);
        if (call != null && call.isExecuted()) {
            call.cancel();
            callMap.remove(url);
        }
    }

    /**
     * Used on error paths so that a failing close does not replace the error already being
     * reported.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
