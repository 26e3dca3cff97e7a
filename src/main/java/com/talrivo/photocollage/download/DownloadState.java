/*
 * Download outcome: SUCCESS and FAIL end a task, ING marks one running.
 */
package com.talrivo.photocollage.download;

public enum DownloadState {
    SUCCESS,
    FAIL,
    ING
}
