/*
 * Tracks one file download and reports its progress to a DownloadTarget. DownloadHelper calls init
 * with the content length, updateProgress for each chunk written, and fail on errors. Each change
 * of percent, and each failure, posts one lazily built event on the default EventBus. count and
 * index let several tasks share one target, so the target sees a single combined percentage.
 */
package com.talrivo.photocollage.download;

import android.util.Log;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.greenrobot.eventbus.EventBus;

public class DownloadTask {
    private DownloadEvent event;
    private Object extra;
    private DownloadTarget target;
    //下载地址
    public String url;
    //下载的文件
    public File file;

    public DownloadState state;

    /**
     * 下载的任务的个数
     */
    private int count = 1;
    /**
     * Set on the first initEvent call even when reflection fails, so a failed construction is
     * never retried and no event is posted afterwards.
     */
    private boolean hasInitEvent = false;
    /**
     * 队列的索引
     */
    private int index = 0;
    /**
     * 文件大小
     */
    private long totalLength;

    private long length = 0;

    public DownloadTask(String url, File file,DownloadTarget target) {
        this.url = url;
        this.file = file;
        this.target=target;
    }

    /**
     * 设置额外参数
     * @param extra
     */
    public void setExtra(Object extra) {
        this.extra = extra;
    }

    // 通过反射创建target对应的事件，只尝试一次
    private DownloadEvent initEvent() {
        if (hasInitEvent) {
            return event;
        }
        hasInitEvent = true;
        try {
            Constructor<?> constructor = target.getDownloadEventClass().getConstructor(Object.class, Object.class);
            event = (DownloadEvent) constructor.newInstance(target, this.extra);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return event;
    }

    public void init(long totalLength) {
        this.totalLength = totalLength;
    }

    /**
     * 设置任务个数
     * @param count
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public long getTotalLength(){
        return totalLength;
    }

    public void updateProgress(long len) {
        if (target == null) {
            return;
        }
        length += len;
        Log.e("DownloadTask", "count: " + count);
        Log.e("DownloadTask", "index: " + index);
        Log.e("DownloadTask", "length: " + length);
        Log.e("DownloadTask", "totalLength: " + totalLength);
        // Scales this file's share into the batch: with count 4, index 1, length 500 and
        // totalLength 1000, (50 + 100) / 4 = 37.5, which rounds to 38.
        int percent = Math.round((100 * length * 1.0f / totalLength + index * 100)/ count);
        // The target and the event are touched only when the rounded percent changes, so small
        // chunks within one percent post nothing.
        if (percent != target.getPercent()) {
            if (extra == null) {
                target.setPercent(percent);
            } else {
                target.setPercent(percent, extra);
            }
            // SUCCESS is set only when the combined value reaches 100; with count 3 and index 0 it
            // tops out at 33.
            if (percent == 100) {
                state = DownloadState.SUCCESS;
            }

            Log.e("DownloadTask", "updateProgress: 1");
            postEvent();
        }
    }

    public void fail(String msg){
        Log.e("DownloadTask", "fail: " + msg);
        state = DownloadState.FAIL;
        if (target == null) {
            return;
        }

        target.downloadState = DownloadState.FAIL;
        Log.e("DownloadTask", "updateProgress: 2");
        postEvent();
    }

    private void postEvent() {
        if (event == null) {
            initEvent();
        }

        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }
}
