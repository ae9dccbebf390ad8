/*
 * Measures and clears the app's internal and external cache directories. getTotalCacheSize adds up
 * the lengths of every file in both trees and formats the total. clearAllCache empties both trees
 * but keeps the two root directories. A null or missing directory counts as 0 bytes and is skipped
 * when clearing.
 */
package com.velvalix.myapp.manager;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存（内部与外部 cache 目录）的大小与清理
 */
public class DataCleanManager {

    /**
     * 缓存总大小，如 "0K"、"12.5KB"、"3.2MB"
     */
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    /**
     * 删除目录中的内容，目录本身保留
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Subdirectories are emptied first because File.delete removes a directory only once
            // it is empty.
            if (child.isDirectory()) deleteDir(child);
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += getFolderSize(child);
        }
        return size;
    }

    private static String getFormatSize(double size) {
        double kb = size / 1024;
        // Each step divides by 1024 and stops at the first unit that reaches 1. For example, 1536
        // bytes is 1.5 kb and gives "1.5KB", 3,355,443 bytes is about 3.2 mb and gives "3.2MB",
        // and anything under 1024 bytes gives "0K".
        if (kb < 1) return "0K";
        double mb = kb / 1024;
        if (mb < 1) return round(kb) + "KB";
        double gb = mb / 1024;
        if (gb < 1) return round(mb) + "MB";
        return round(gb) + "GB";
    }

    private static String round(double value) {
        // Going through Double.toString keeps binary noise out of the BigDecimal. Rounding half-up
        // to two places and then stripping trailing zeros turns 12.50 into "12.5" and 3.00 into
        // "3".
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}
