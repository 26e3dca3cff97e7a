/*
 * Per-file download status: finished, failed, or still in progress.
 */
package com.talrivo.photocollage.util.download;

public enum DownloadState {
    SUCCESS, FAIL, ING;
}
