/*
 * Measures and deletes chat media under a directory tree, choosing files by the name of the folder
 * that directly contains them. sizeOf and delete recurse the same way; a missing directory yields
 * 0 or is left alone.
 */
package com.ralnozo.ecloud.utils;

import java.io.File;

/**
 * 统计、清理某用户目录（FileHelper.ecloud_root + usercode）下的聊天图片、文件、视频，
 * 按所在目录名区分：images、files、videos（见 FileHelper）
 */
public class FileUtil {
    private static final String IMAGES = "images";
    private static final String FILES = "files";
    private static final String VIDEOS = "videos";

    public static long getTotalSizeOfFilesInDir(File dir) {
        return sizeOf(dir, null);
    }

    public static long getTotalSizeOfImageInDir(File dir) {
        return sizeOf(dir, IMAGES);
    }

    public static long getTotalSizeOfFileInDir(File dir) {
        return sizeOf(dir, FILES);
    }

    public static long getTotalSizeOfVideoInDir(File dir) {
        return sizeOf(dir, VIDEOS);
    }

    public static void deleteImageInDir(File dir) {
        delete(dir, IMAGES);
    }

    public static void deleteFileInDir(File dir) {
        delete(dir, FILES);
    }

    public static void deleteVideoInDir(File dir) {
        delete(dir, VIDEOS);
    }

    /**
     * kind 为 null 时统计全部文件
     */
    private static long sizeOf(File file, String kind) {
        if (file.isFile()) {
            // Only the immediate parent counts: u/c/images/a.jpg matches "images", but
            // u/c/images/x/a.jpg does not.
            return kind == null || kind.equals(file.getParentFile().getName()) ? file.length() : 0;
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child, kind);
            }
        }
        return size;
    }

    /**
     * kind must be non-null; only files are removed, and the folder structure stays.
     */
    private static void delete(File file, String kind) {
        if (file.isFile()) {
            if (kind.equals(file.getParentFile().getName())) {
                file.delete();
            }
            return;
        }
        // listFiles is null for a missing or unreadable path, so the loop is skipped.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, kind);
            }
        }
    }
}
