/*
 * Tracks one download through four int state codes, a byte count and a local file, all held in
 * public mutable fields.
 */
package com.ellelor.findme.model;

import java.io.File;

public class DownloadEntry {

    // 开始下载
    public static final int DL_START = 0;

    // 正在下载
    public static final int DL_PROG = 1;

    // 下载成功
    public static final int DL_SUCC = 2;

    // 下载失败
    public static final int DL_FAIL = 3;

    // 下载状态
    public int state;

    // 已下载的大小
    public long progress;

    // 下载后保存在本地的文件
    public File downloadFile;

    public DownloadEntry() {
        state = DL_START;
        progress = 0;
    }

    /**
     * Sets only the state; progress stays 0 and downloadFile stays null.
     */
    public DownloadEntry(int state) {
        this.state = state;
    }
}
