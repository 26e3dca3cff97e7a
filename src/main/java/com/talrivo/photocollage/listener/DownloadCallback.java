/*
 * Callback that reports whether a download was cancelled, finished or failed.
 */
package com.talrivo.photocollage.listener;

public interface DownloadCallback {
    void onDownloadCancel();

    void onDownloadFinished();

    void onDownloadFailed();
}
