// Stand-in for the NetEase NIM UIKit (not served here): the kinds of directory StorageUtil keeps under the app's files.
package com.netease.nim.uikit.common.util.storage;

public enum StorageType {
    TYPE_RECORD_TEMP("record/temp"),
    TYPE_TEMP("temp");

    final String path;

    StorageType(String path) {
        this.path = path;
    }
}
