/*
 * Pairs a file path with an isChoose flag that can be derived from a list of earlier paths.
 */
package com.velvalix.myapp.bean;

import android.text.TextUtils;

import java.util.List;

public class FileModel {
    public String path;
    public boolean isChoose;

    public FileModel() {
    }

    public FileModel(String path) {
        this.path = path;
    }

    /**
     * Sets isChoose when the path equals any entry of oldPaths, compared with TextUtils.equals so
     * that two nulls also match. A null or empty list gives false.
     */
    public FileModel(String path, List<String> oldPaths) {
        this.path = path;
        if (oldPaths != null && oldPaths.size() > 0) {
            for (String oldPath : oldPaths) {
                if (TextUtils.equals(path, oldPath)) {
                    isChoose = true;
                    return;
                }
            }
        }

        isChoose = false;
    }
}
